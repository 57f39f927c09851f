/*
 * Builds the native SQL queries behind the navigation-tree nodes for variables. They return the
 * variables directly under a project or at the global level, and the variables whose refresh query
 * text references a given variable, sequence or user function or that match a marker type. Each
 * query combines a shared select, optional fragments from the NavSql for this class and its I_VAR
 * key, an optional authorization IN filter and a shared order, then binds the parent id to
 * parameter 1.
 */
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
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.texts.WorkTextOrig;

/**
 * This holds the Native Query String Declarations required for OdiVariable
 * 
 * 
 */
class OdiVariableNavQueries
{
  private static NavigationService.NavSql getNavSql()
  {
    return NavigationService.getNavSql(OdiVariable.class, "I_VAR");
  }

  /**
   * Returns the Select Query String
   * 
   * @return String
   */
  private static String getSqlSelect()
  {
    // The left outer join keeps global variables, whose I_PROJECT is null, in the result with a
    // null QUALIFIED_NAME1.
    String sqlSelect =
        " select t.I_VAR as ID, t.VAR_NAME as NAME, p.PROJECT_NAME as QUALIFIED_NAME1" + getNavSql().getOptionalSqlSelect() + 
        " from SNP_VAR t" + 
        " LEFT OUTER JOIN SNP_PROJECT p ON (p.I_PROJECT = t.I_PROJECT)" + 
        getNavSql().getOptionalSqlJoin();
    return sqlSelect;
  }

  /**
   * Returns an Order By Clause
   * 
   * @return String
   */
  private static String getSqlOrderBy()
  {
    // Global variables (CASE value 0) sort before project variables (1), then by project name,
    // then by the optional terms after the trailing comma.
    return " ORDER BY (CASE WHEN p.PROJECT_NAME IS NULL THEN 0 ELSE 1 END), QUALIFIED_NAME1,"
        +  getNavSql().getOptionalSqlOrder();
  }

  /**
   * Returns the Select List as a List of Strings
   * 
   * @return List&lt;String&gt;
   */
  public static List<String> getSelectList()
  {
    // Names follow the column order of getSqlSelect, including the optional columns, and must
    // change together with it.
    List<String> selectList = new ArrayList<String>();
    selectList.add("ID");
    selectList.add("NAME");
    selectList.add("QUALIFIED_NAME1");
    selectList.addAll(getNavSql().getOptionalSelectList());    
    return selectList;
  }

  /**
   * Returns the query for fetching children
   * 
   * @param em
   *          JpaOdiEntityManager
   * @param parentClass
   *          Class
   * @param parentId
   *          Serializible
   * @param childClass
   *          Class
   * @param criteria
   *          IOdiSearchCriteria
   * 
   * @return Query
   */
  static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId,
      Class childClass, IOdiSearchCriteria criteria, Set<String> authorizedInstances)
  {
    StringBuilder sqlStr = new StringBuilder(getSqlSelect());
    Query query;

    // A null parent selects global variables with no placeholder, so the binding below is skipped;
    // an OdiProject parent binds its id to parameter 1.
    if (parentClass == null)
    {
      sqlStr.append(" where t.I_PROJECT is null");
    }
    else if (parentClass.equals(OdiProject.class))
    {
      sqlStr.append(" where t.I_PROJECT = ?");
    }
    else
    {
      throw new IllegalArgumentException("No such parent: " + parentClass);
    }
    // The authorization filter on GLOBAL_ID goes after the WHERE condition and before ORDER BY; a
    // null set adds no filter.
    if (authorizedInstances != null) 
    {
      sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));
    }          
    sqlStr.append(getSqlOrderBy());
    query = em.createNativeQuery(sqlStr.toString());

    if (parentClass != null)
    {
      query.setParameter(1, (Number) parentId);
    }

    return query;
  }

  /**
   * Returns the query for fetching used by
   * 
   * @param em
   *          JpaOdiEntityManager
   * @param parentClass
   *          Class
   * @param parentId
   *          Serializible
   * @param childClass
   *          Class
   * @param criteria
   *          IOdiSearchCriteria
   * @param authorizedInstances
   *          Set&lt;String&gt;          
   * 
   * @return Query
   */
  static Query getUsedByQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId,
      Class childClass, IOdiSearchCriteria criteria, Set<String> authorizedInstances)
  {
    if (parentClass == null)
    {
      throw new IllegalArgumentException("Missing parent.");
    }

    StringBuilder sqlStr = new StringBuilder(getSqlSelect());
    Query query;

    if (parentClass.equals(OdiMarkerType.class))
    {
      sqlStr.append(getNavSql().getSqlJoinUsedByMarkerType());
    }
    else
    {
      // usedByJoins links each variable's refresh query text (I_TXT_VAR_IN) through its text
      // header, limited to the variable refresh query origin, to the cross-reference rows. It
      // already opens the WHERE clause, so each branch below adds its condition with "and", e.g. a
      // sequence parent with id 7 gives "and cxf.SEQ_ID = ?" bound to 7.
      sqlStr.append(usedByJoins);
      if (parentClass.equals(OdiVariable.class))
      {
        sqlStr.append(" and cxf.I_VAR = ?");
      }
      else if (parentClass.equals(OdiSequence.class))
      {
        sqlStr.append(" and cxf.SEQ_ID = ?");
      }
      else if (parentClass.equals(OdiUserFunction.class))
      {
        sqlStr.append(" and cxf.I_UFUNC = ?");
      }
      else
      {
        // Any other parent class throws here before a query is created, so the partly built SQL is
        // discarded.
        throw new IllegalArgumentException("No such parent: " + parentClass);
      }
    }
    if (authorizedInstances != null) 
    {
      sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));
    }                
    sqlStr.append(getSqlOrderBy());
    query = em.createNativeQuery(sqlStr.toString());
    // Parameter 1 is bound in every branch, marker type included; parentId must be a Number or the
    // cast throws.
    query.setParameter(1, (Number) parentId);

    return query;
  }

  /**
   * Common Join for Used By
   */
  private static final String usedByJoins = " JOIN SNP_TXT_HEADER txh ON (t.I_TXT_VAR_IN = txh.I_TXT)"
      + " JOIN SNP_TXT_CROSSR cxf ON (txh.I_TXT = cxf.I_TXT)" + " where txh.I_TXT_ORIG ="
      + WorkTextOrig.VARIABLE_REFRESH_QUERY.getOrigTxtId();
}
