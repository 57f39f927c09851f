/*
 * Builds the native SQL queries behind the navigation-tree nodes for user functions. They cover
 * the functions in one group, either under a project or at the global level; the functions whose
 * implementation text references a variable, sequence, user function or marker type; and per-group
 * counts. The list queries combine a shared select, optional fragments from the NavSql for this
 * class and its I_UFUNC key, an optional authorization IN filter and a shared order. They then
 * bind positional parameters. getSelectList names the result columns in the same order as the
 * select.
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
import oracle.odi.domain.finder.OdiUserFunctionCriteria;
import oracle.odi.domain.marker.OdiMarkerType;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.texts.WorkTextOrig;

/**
 * This holds the Native Query String Declarations required for OdiUserFunction
 * 
 *
 */
class OdiUserFunctionNavQueries
{
  private static NavigationService.NavSql getNavSql()
  {
    return NavigationService.getNavSql(OdiUserFunction.class, "I_UFUNC");
  }

  /**
   * Returns the Select Query String
   * 
   * @return String
   */
  private static String getSqlSelect()
  {
    // The left outer join keeps global functions, whose I_PROJECT is null, in the result with a
    // null QUALIFIED_NAME1; an inner join would drop them.
    String sqlSelect =
        " select t.I_UFUNC as ID, t.UFUNC_NAME as NAME, p.PROJECT_NAME as QUALIFIED_NAME1" + getNavSql().getOptionalSqlSelect() + 
        " from SNP_UFUNC t" + 
        " LEFT OUTER JOIN SNP_PROJECT p ON p.I_PROJECT = t.I_PROJECT" 
        + getNavSql().getOptionalSqlJoin();
    return sqlSelect;
  }

  /**
   * Returns an Order By Clause
   * 
   * @return String
   */
  private static String getSqlOrderBy()
  {
    // The CASE ranks rows without a project name as 0 and the rest as 1, so global functions sort
    // before project functions, then by project name; the optional order terms follow the trailing
    // comma.
    return " ORDER BY (CASE WHEN p.PROJECT_NAME IS NULL THEN 0 ELSE 1 END), QUALIFIED_NAME1," +  getNavSql().getOptionalSqlOrder();
  }

  /**
   * Returns the Select List as a List of Strings
   * 
   * @return List&lt;String&gt;
   */
  public static List<String> getSelectList()
  {
    // Names follow the column order of getSqlSelect (ID, NAME, QUALIFIED_NAME1, then the optional
    // columns) and must change together with it.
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
   * @param authorizedInstances
   *          Set&lt;String&gt;
   * 
   * @return Query
   */
  static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId,
      Class childClass, IOdiSearchCriteria criteria, Set<String> authorizedInstances)
  {
    StringBuilder sqlStr = new StringBuilder(getSqlSelect());
    Query query;
    // Null criteria and any type other than OdiUserFunctionCriteria are rejected, because the
    // group name bound to parameter 1 comes from that type.
    if (criteria == null)
    {
      throw new IllegalArgumentException("Criteria cannot be null : ");
    }
    else if (criteria instanceof OdiUserFunctionCriteria)
    {
      sqlStr.append(" where t.GROUP_NAME = ?");
      // A null parent selects global functions with only the group placeholder; a project parent
      // adds a second one, e.g. project 42 and group "G" give "where t.GROUP_NAME = ? and
      // t.I_PROJECT = ?" bound to "G" and 42.
      if (parentClass == null)
      {
        sqlStr.append(" and t.I_PROJECT IS NULL");
      }
      else if (parentClass.equals(OdiProject.class))
      {
        sqlStr.append(" and t.I_PROJECT = ?");
      }
      else
      {
        throw new IllegalArgumentException("No such parent: " + parentClass);
      }
      // The authorization filter on GLOBAL_ID is placed after the WHERE conditions and before
      // ORDER BY; a null set adds no filter.
      if (authorizedInstances != null) 
      {
        sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));
      }      
      sqlStr.append(getSqlOrderBy());
      query = em.createNativeQuery(sqlStr.toString());
      query.setParameter(1, ((OdiUserFunctionCriteria) criteria).getGroupName());
      if (parentClass != null)
      {
        // parentId must be a Number here, or the cast throws ClassCastException.
        query.setParameter(2, (Number) parentId);
      }
    }
    else
    {
      throw new IllegalArgumentException("Invalid Criteria Class : " + criteria.getClass().getName());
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
    StringBuilder sqlStr = new StringBuilder(getSqlSelect());
    Query query;
    if (parentClass == null)
    {
      throw new IllegalArgumentException("Missing parent.");
    }
    else if (parentClass.equals(OdiVariable.class) || parentClass.equals(OdiSequence.class)
        || parentClass.equals(OdiUserFunction.class))
    {
      // The join goes from each function through its implementation rows to the text header of
      // user-function implementation origin, then to that text's cross-reference rows, so only
      // functions whose implementation text references the parent match; the WHERE picks the
      // cross-reference column for the parent's type.
      sqlStr.append(sqlJoinUsedBy);
      if (parentClass.equals(OdiVariable.class))
        sqlStr.append("  where CR.I_VAR = ?");
      else if (parentClass.equals(OdiSequence.class))
        sqlStr.append("  where CR.SEQ_ID  = ?");
      else if (parentClass.equals(OdiUserFunction.class))
        sqlStr.append("  where CR.I_UFUNC  = ?");
    }
    else if (parentClass.equals(OdiMarkerType.class))
    {
      // For a marker type parent the join comes from the NavSql instead of the text
      // cross-reference join.
      sqlStr.append(getNavSql().getSqlJoinUsedByMarkerType());
    }
    else
    {
      throw new IllegalArgumentException("No such parent: " + parentClass);
    }
    if (authorizedInstances != null) 
    {
      sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances, false));
    }          
    sqlStr.append(getSqlOrderBy());
    query = em.createNativeQuery(sqlStr.toString());
    // Parameter 1 is bound to the parent id in every branch, marker type included, and parentId
    // must be a Number.
    query.setParameter(1, (Number) parentId);    

    return query;
  }
  
  /**
   * SQL string for user function groups
   */
  private static String        sqlUserFunctionGroups = " select GROUP_NAME, sum(case when (CONFLICT_IND = 'C' and MERGE_STATUS = 'I' or CHILD_CONFLICT_CNT > 0) then 1 else 0 end), count(*) "
      + "from SNP_UFUNC t"
      + " left outer join SNP_MERGE_OBJECT_W smow on (t.I_UFUNC = smow.I_INSTANCE "
      + "and (CONFLICT_IND = 'C' and MERGE_STATUS = 'I' or CHILD_CONFLICT_CNT > 0) "
      + "and I_OBJECTS = 5500 and PARENT_I_INSTANCE is null and PARENT_I_OBJECTS is null)"
      + " where %s group by GROUP_NAME order by GROUP_NAME";

  /**
   * SQL join for the usedby tab
   */
  private static final String  sqlJoinUsedBy = 
      " inner join SNP_UFUNC_IMPL IMPL on t.I_UFUNC = IMPL.I_UFUNC " +
      " inner join SNP_TXT_HEADER TXT on IMPL.I_TXT_IMPL = TXT.I_TXT and TXT.I_TXT_ORIG = " +  WorkTextOrig.USER_FUNCTION_IMPL_STRING.getOrigTxtId() +
      " inner join SNP_TXT_CROSSR CR on TXT.I_TXT = CR.I_TXT";
  


  /**
   * Returns the query for fetching user function groups
   * 
   * @param em
   *          JpaOdiEntityManager
   * @param parentId
   *          Serializible
   * @param criteria
   *          IOdiSearchCriteria
   * 
   * @return Query
   */
  static Query getUserFunctionGroupsQuery(JpaOdiEntityManager em, Serializable parentId, IOdiSearchCriteria criteria)
  {
    Query query;
    if (parentId == null)
    {
      // The %s slot of the group SQL takes the project condition; per GROUP_NAME it returns the
      // number of rows meeting the conflict condition and count(*). The left outer join keeps
      // functions with no matching merge row, for which the CASE yields 0, e.g. three functions of
      // which one has a matching row give 1 and 3.
      query = em.createNativeQuery(String.format(sqlUserFunctionGroups, "I_PROJECT is null"));
    }
    else
    {
      query = em.createNativeQuery(String.format(sqlUserFunctionGroups, "I_PROJECT = ?"));
      query.setParameter(1, (Number) parentId);
    }

    return query;
  }
}
