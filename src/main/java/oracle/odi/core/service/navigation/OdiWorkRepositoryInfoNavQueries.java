package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.core.service.utils.ServiceUtils;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.topology.OdiWorkRepositoryInfo;

/**
 * Work repositories are listed only at the root level and are ordered by optional columns only.
 */
class OdiWorkRepositoryInfoNavQueries
{
  private static NavigationService.NavSql getNavSql()
  {
    return NavigationService.getNavSql(OdiWorkRepositoryInfo.class, "REP_ID");
  }

  /**
   * Returns the Select Query String
   * 
   * @return String
   */
  private static String getSqlSelect()
  {
    // Only ID and NAME are base columns here; there is no QUALIFIED_NAME1 as in other entities.
    String sqlSelect = " select t.REP_ID ID, t.REP_NAME NAME" + getNavSql().getOptionalSqlSelect() 
        + " from SNP_REM_REP t" + getNavSql().getOptionalSqlJoin();
    return sqlSelect;
  }

  /**
   * Returns an Order By Clause
   * 
   * @return String
   */
  private static String getSqlOrderBy()
  {
    // There is no base sort column, so the optional order text must supply the whole column list
    // after "order by".
    return " order by" + getNavSql().getOptionalSqlOrder();
  }

  /**
   * Returns the Select List as a List of Strings
   * 
   * @return List&lt;String&gt;
   */
  public static List<String> getSelectList()
  {
    List<String> selectList = new ArrayList<String>();
    selectList.add("ID");
    selectList.add("NAME");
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
    if (parentClass != null)
    {
      throw new IllegalArgumentException("The parent of Work Repository should be null, not " + parentClass);
    }

    StringBuilder sqlStr = new StringBuilder(getSqlSelect());
    Query query;
    
    if (authorizedInstances != null) 
    {
      // Unlike other entities there is no prior WHERE clause, so one is opened here and the
      // two-argument IN-list call is used.
      sqlStr.append(" where ");
      sqlStr.append(ServiceUtils.getINListFromSerilizableList("t.GLOBAL_ID", authorizedInstances));
    }                
    sqlStr.append(getSqlOrderBy());
    query = em.createNativeQuery(sqlStr.toString());    
    return query;
  }
}
