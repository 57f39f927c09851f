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
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiModelFolder;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiJKM;
import oracle.odi.domain.project.OdiRKM;
import oracle.odi.domain.project.OdiSKM;

/**
 * NavigationService Nav class
 */
class OdiModelNavQueries
{
  private static NavigationService.NavSql getNavSql() {
    return NavigationService.getNavSql(OdiModel.class, "I_MOD");
  }

  /**
   * With the outer join, models without a folder still appear, with a null QUALIFIED_NAME1.
   */
  private static String getSqlSelect() {
    // Note: outer join with SNP_MOD_FOLDER is because SNP_MODEL.I_MOD_FOLDER can be null
    String sqlSelect =
        " select t.I_MOD as ID, t.MOD_NAME as NAME, t.IND_JRN_METHOD, mf.MOD_FOLDER_NAME as QUALIFIED_NAME1" +
        getNavSql().getOptionalSqlSelect() +
        " from SNP_MODEL t left outer join SNP_MOD_FOLDER mf on (t.I_MOD_FOLDER = mf.I_MOD_FOLDER)" +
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
    // IND_JRN_METHOD and QUALIFIED_NAME1 sit at positions 3 and 4, the same as in the select.
    List<String> selectList = new ArrayList<String>();
    selectList.add("ID");
    selectList.add("NAME");
    selectList.add("IND_JRN_METHOD");
    selectList.add("QUALIFIED_NAME1");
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
  static Query getChildrenQuery(JpaOdiEntityManager em,
                                Class parentClass,
                                Serializable parentId,
                                Class childClass,
                                IOdiSearchCriteria criteria,
                                Set<String> authorizedInstances) {
    // Statement Building
    StringBuilder sqlStr = new StringBuilder(getSqlSelect());

    // A null parent lists models that are in no folder.
    if (parentClass == null) {
      sqlStr.append(" where t.I_MOD_FOLDER is null");
    } else if (parentClass.equals(OdiModelFolder.class)) {
      // A folder parent lists that folder's models.
      sqlStr.append(" where t.I_MOD_FOLDER = ?");
    } else {
      throw new IllegalArgumentException("No such parent: " + parentClass);
    }

    if (authorizedInstances != null) {
      // A null set means no filtering; otherwise rows are limited by GLOBAL_ID.
      sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));
    }

    sqlStr.append(getSqlOrderBy());

    Query query = em.createNativeQuery(sqlStr.toString());

    // Set parameters
    if (parentClass != null) {
      // Bound only when a folder parent put a placeholder in the where clause.
      query.setParameter(1, (Number) parentId);
    }

    return query;
  }

  /**
   * NavigationService internal getUsedBy strategy.
   * @param em - the JpaOdiEntityManager, injected by NavigationService
   */
  @SuppressWarnings("unchecked")
  static Query getUsedByQuery(JpaOdiEntityManager em,
                              Class parentClass,
                              Serializable parentId,
                              Class childClass,
                              IOdiSearchCriteria criteria,
                              Set<String> authorizedInstances) {

    // Statement Building
    StringBuilder sqlStr = new StringBuilder(getSqlSelect());

    // Add parent where clause
    if (parentClass == null) {
      // Checked before the equals calls below, which would otherwise throw NullPointerException.
      throw new IllegalArgumentException("Missing parent.");
    }
    
    if (parentClass.equals(OdiCKM.class)) {
      sqlStr.append(" where t.I_TRT_KCM = ?");
    } else if (parentClass.equals(OdiJKM.class)) {
      sqlStr.append(" where t.I_TRT_KJM = ?");
    } else if (parentClass.equals(OdiRKM.class)) {
      // For RKM usage, only models with REV_TYPE 'C' are counted.
      sqlStr.append(" where t.I_TRT_KDM = ? and t.REV_TYPE = 'C'");
    } else if (parentClass.equals(OdiSKM.class)) {
      sqlStr.append(" where t.I_TRT_SKM = ?");
    } else if (parentClass.equals(OdiMarkerType.class)) {
      // Marker-type usage is written as a join supplied by NavSql, not as a where clause on t.
      sqlStr.append(getNavSql().getSqlJoinUsedByMarkerType());
    } else {
      throw new IllegalArgumentException("No such parent: " + parentClass);
    }

    if (authorizedInstances != null) {
      sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));
    }

    sqlStr.append(getSqlOrderBy());

    Query query = em.createNativeQuery(sqlStr.toString());

    // Set parameters
    query.setParameter(1, (Number) parentId);

    return query;
  }
}
