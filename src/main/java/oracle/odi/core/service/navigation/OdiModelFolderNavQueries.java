package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.core.service.utils.ServiceUtils;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.marker.OdiMarkerType;
import oracle.odi.domain.model.OdiModelFolder;

/**
 * NavigationService Nav class
 */
class OdiModelFolderNavQueries
{
  /**
   * Keyed on I_MOD_FOLDER.
   */
  private static NavigationService.NavSql getNavSql() {
    return NavigationService.getNavSql(OdiModelFolder.class, "I_MOD_FOLDER");
  }

  /**
   * The where clause is added by the caller, so this select must not contain one.
   */
  private static String getSqlSelect() {
    String sqlSelect =
        " select t.I_MOD_FOLDER as ID, t.MOD_FOLDER_NAME as NAME" +
        getNavSql().getOptionalSqlSelect() +
        " from SNP_MOD_FOLDER t" +
        getNavSql().getOptionalSqlJoin();
    return sqlSelect;
  }

  /**
   * The optional order text must begin with a space.
   */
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
   * @param criteria (injected by NavigationService) - not used.
   * @param authorizedInstances (injected by NavigationService) - set of IDs (note any type as it can be Integer or String, etc).
   *            null is allowed and treated as no filtering. Note - only a sub-set of the query result
   *            should be returned. For example - for ODI objects this list contains the GLOBAL_IDs result
   *            of the combined CREATE/UPDATE rights computation. Given that GLOBAL_ID is a VARCHAR in the
   *            database the normal JOIN with the query result works well.
   * @returns a Query object without Pagination or IncludeParentExpressions.
   */
  @SuppressWarnings("unchecked")
  static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass, IOdiSearchCriteria criteria,
                                Set<String> authorizedInstances_guid) {
    // Statement Building
    StringBuilder sqlStr = new StringBuilder(getSqlSelect()); 

    // A null parent lists the root folders, whose PAR_I_MOD_FOLDER is null.
    if (parentClass == null) {
      sqlStr.append(" where t.PAR_I_MOD_FOLDER is null");
    } else if (parentClass.equals(OdiModelFolder.class)) {
      // A folder parent lists its direct subfolders.
      sqlStr.append(" where t.PAR_I_MOD_FOLDER = ?");
    } else {
      // Any other parent is rejected.
      throw new IllegalArgumentException("No such parent: " + parentClass);
    }

    // A null set means no filtering. The IN text is appended directly after the where clause, so
    // it is built with false, which presumably adds a connector rather than standing alone.
    if (authorizedInstances_guid != null) {
      sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances_guid, false));
    }
    
    // The order by is appended after any authorization filter.
    sqlStr.append(getSqlOrderBy());

    Query query = em.createNativeQuery(sqlStr.toString());

    // Set parameters
    if (parentClass != null) {
      // A root listing has no placeholder, so the id is bound only when there is a parent.
      query.setParameter(1, (Number) parentId);
    }

    return query;
  }
  
 /**
  * NavigationService internal getUsedBy strategy
  * @param em (injected by NavigationService) - used to create the Query object.
  * @param parentClass (injected by NavigationService) - the class of the parent of the entity.
  * @param parentId (injected by NavigationService) - the id of the parent, needed in the Query.
  * @param childClass (injected by NavigationService) - null
  * @param criteria (injected by NavigationService) - null.
  * @param authorizedInstances (injected by NavigationService) - set of IDs (note any type as it can be Integer or String, etc).
  *            null is allowed and treated as no filtering. Note - only a sub-set of the query result
  *            should be returned. For example - for ODI objects this list contains the GLOBAL_IDs result
  *            of the combined CREATE/UPDATE rights computation. Given that GLOBAL_ID is a VARCHAR in the
  *            database the normal JOIN with the query result works well.
  * @returns a Query object without Pagination or IncludeParentExpressions.
  */
  @SuppressWarnings("unchecked")
  static Query getUsedByQuery(JpaOdiEntityManager em,
                              Class parentClass,
                              Serializable parentId,
                              Class childClass,
                              IOdiSearchCriteria criteria,
                              Set<String> authorizedInstances_guid) {
    // Validation
    if (parentClass == null) {
      // Used-by always needs a parent; the null case is rejected before the equals call below.
      throw new IllegalArgumentException("Missing parent.");
    }
    // Statement Building
    StringBuilder sqlStr = new StringBuilder(getSqlSelect());

    // The marker-type join text comes from NavSql, and it must supply the single placeholder bound
    // below.
    if (parentClass.equals(OdiMarkerType.class)) {
      sqlStr.append(getNavSql().getSqlJoinUsedByMarkerType());
    } else {
      throw new IllegalArgumentException("No such parent: " + parentClass);
    }

    if (authorizedInstances_guid != null) {
      // The same optional GLOBAL_ID filter as in getChildrenQuery.
      sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances_guid, false));
    }

    sqlStr.append(getSqlOrderBy());
    
    Query query = em.createNativeQuery(sqlStr.toString());

    // Set parameters
    query.setParameter(1, (Number) parentId);

    return query;
  }
}
