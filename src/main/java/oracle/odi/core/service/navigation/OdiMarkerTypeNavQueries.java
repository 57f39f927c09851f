package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.marker.OdiMarkerGroup;
import oracle.odi.domain.marker.OdiMarkerType;

/**
 * NavigationService Nav class
 */
class OdiMarkerTypeNavQueries
{
  /**
   * Keyed on I_STATE, the id column of SNP_STATE2.
   */
  private static NavigationService.NavSql getNavSql() {
    return NavigationService.getNavSql(OdiMarkerType.class, "I_STATE");
  }

  private static String getSqlSelect() {
    // ICON_RES is selected without an alias, so its result column keeps that name, which matches
    // the select list.
    String sqlSelect =
        " select t.I_STATE as ID, t.STATE_NAME as NAME, t.ICON_RES" +
        getNavSql().getOptionalSqlSelect() +
        " from SNP_STATE2 t" +
        getNavSql().getOptionalSqlJoin();
    return sqlSelect;
  }

  private static String getSqlOrderBy() {
    return " order by" + getNavSql().getOptionalSqlOrder();
  }

  /**
   * SelectList from the query but with the "t." removed.
   */
  public static List<String> getSelectList() {
    // ICON_RES is third, the same position it has in the select.
    List<String> selectList = new ArrayList<String>();
    selectList.add("ID");
    selectList.add("NAME");
    selectList.add("ICON_RES");
    selectList.addAll(getNavSql().getOptionalSelectList());
    return selectList;
  }

  /**
   * NavigationService internal getChildren strategy
   * @param em (injected by NavigationService) - used to create the Query object.
   * @param parentClass (injected by NavigationService) - the class of the parent of the entity.
   * @param parentId (injected by NavigationService) - the id of the parent, needed in the Query.
   * @param childClass (injected by NavigationService) - null
   * @param criteria (injected by NavigationService) - null.
   * @param authorizedInstances (injected by NavigationService) - not used.
   * @returns a Query object without Pagination or IncludeParentExpressions.
   */
  @SuppressWarnings("unchecked")
  static Query getChildrenQuery(JpaOdiEntityManager em,
                                Class parentClass,
                                Serializable parentId,
                                Class childClass,
                                IOdiSearchCriteria criteria,
                                Set<String> authorizedInstances) {
    // Statement Building
    StringBuilder sqlStr = new StringBuilder(getSqlSelect());

    // Add parent where clause
    if (parentClass == null) {
      // Marker types always belong to a group; there is no listing without a parent.
      throw new IllegalArgumentException("Missing parent.");
    }
    
    // Filtered on I_GRP_STATE, the foreign key to the marker group.
    if (parentClass.equals(OdiMarkerGroup.class)) {
      sqlStr.append(" where t.I_GRP_STATE = ?");
    } else {
      throw new IllegalArgumentException("No such parent: " + parentClass);
    }

    // The order by follows the where clause.
    sqlStr.append(getSqlOrderBy());

    Query query = em.createNativeQuery(sqlStr.toString());

    // Set parameters
    query.setParameter(1, (Number) parentId);

    // There is always one parameter here, the group id.
    return query;
  }
}
