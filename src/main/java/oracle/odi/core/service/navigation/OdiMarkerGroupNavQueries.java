package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.marker.OdiMarkerGroup;
import oracle.odi.domain.project.OdiProject;

/**
 * NavigationService Nav class
 */
class OdiMarkerGroupNavQueries
{
  /**
   * Keyed on I_GRP_STATE, the id column of SNP_GRP_STATE.
   */
  private static NavigationService.NavSql getNavSql() {
    return NavigationService.getNavSql(OdiMarkerGroup.class, "I_GRP_STATE");
  }

  private static String getSqlSelect() {
    // This select alone has no leading space; it is the first text in the builder, so nothing runs
    // together.
    String sqlSelect =
        "select t.I_GRP_STATE as ID, t.GRP_STATE_NAME as NAME" +
        getNavSql().getOptionalSqlSelect() +
        " from SNP_GRP_STATE t" +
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
    // Column order must match getSqlSelect.
    List<String> selectList = new ArrayList<String>();
    selectList.add("ID");
    selectList.add("NAME");
    selectList.addAll(getNavSql().getOptionalSelectList());
    return selectList;
  }

  /**
   * NavigationService internal getChildren strategy
   * @param em (injected by NavigationService) - used to create the Query object.
   * @param parentClass (injected by NavigationService) - the class of the parent of the entity.
   * @param parentId (injected by NavigationService) - the id of the parent, needed in the Query.
   * @param childClass (injected by NavigationService) - null
   * @param criteria (injected by NavigationService) - null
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
      // A null parent lists global marker groups, which have no project.
      sqlStr.append(" where t.I_PROJECT is null");
    } else if (parentClass.equals(OdiProject.class)) {
      // A project parent lists that project's marker groups.
      sqlStr.append(" where t.I_PROJECT = ?");
    } else {
      // Any other parent is rejected, so no query is built without a where clause.
      throw new IllegalArgumentException("No such parent: " + parentClass);
    }

    // The order by must come after the where clause.
    sqlStr.append(getSqlOrderBy());

    Query query = em.createNativeQuery(sqlStr.toString());

    // Set parameters

    if (parentClass != null) {
      // Bound only when the where clause has a placeholder; the null-parent branch has none.
      query.setParameter(1, (Number) parentId);
    }

    return query;
  }
}
