/*
 * Builds the native SQL that lists data servers under a technology: rows of SNP_CONNECT for one
 * I_TECHNO whose CONNECT_TYPE is not 'R', returning ID and NAME plus the optional columns, joins
 * and ordering from the NavSql for OdiDataServer. getSelectList gives the returned aliases in
 * select order, and getChildrenQuery checks its arguments, builds the query and binds the
 * technology id.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiTechnology;

class OdiDataServerNavQueries {

  @SuppressWarnings("rawtypes")
  private static NavigationService.NavSql getNavSql() {
    return NavigationService.getNavSql(
      OdiDataServer.class,
      "I_CONNECT"
      );
  }
  
  private static String getSqlStr() {
    // The ORDER BY is completed only by the NavSql order fragment, so that fragment must name at
    // least one column.
    String sqlStr = " select t.I_CONNECT ID, t.CON_NAME NAME" +
        getNavSql().getOptionalSqlSelect() +
      " from SNP_CONNECT t" +
      getNavSql().getOptionalSqlJoin() +
      " where t.I_TECHNO = ? and t.CONNECT_TYPE <> 'R' order by" +
      getNavSql().getOptionalSqlOrder();
    return sqlStr;
  }

  
  public static List<String> getSelectList() {
    List<String> selectList = new ArrayList<String>();
    selectList.add("ID");
    selectList.add("NAME");
    selectList.addAll(getNavSql().getOptionalSelectList());
    return selectList;
  }
  
  @SuppressWarnings("rawtypes")
  static Query getChildrenQuery(
    JpaOdiEntityManager em,
    Class parentClass,
    Serializable parentId,
    Class childClass,
    IOdiSearchCriteria criteria,
    Set<String> authorizedInstances_guid)
  {
    // Rows are never filtered by GLOBAL_ID here, so a non-null authorization set is refused
    // instead of ignored.
    if (null != authorizedInstances_guid) {
      throw new IllegalArgumentException("authorizedInstances should be null, not " + authorizedInstances_guid);
    }
        
    if (null == parentClass) {
      throw new IllegalArgumentException("Missing parent.");
    }

    if (!parentClass.equals(OdiTechnology.class)) {
      throw new IllegalArgumentException("No such parent: " + parentClass);
    }

    Query query = em.createNativeQuery(getSqlStr());
    // parentId must be a Number holding the technology id bound to the single placeholder;
    // anything else fails the cast.
    query.setParameter(1, (Number) parentId);
    return query;
  }
}
