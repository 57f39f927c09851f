/*
 * Builds the native SQL query that lists the data types of one technology for the navigator, and
 * the list of column names for its result. The SQL selects ID and NAME from SNP_DT and adds the
 * optional select, join and order fragments that NavigationService gives for OdiDataType.
 * getSelectList names the same columns in the same order, so a row's values can be read by
 * position. getChildrenQuery accepts only an OdiTechnology parent and binds its id as the query's
 * one parameter.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.topology.OdiTechnology;

/**
 * Class in which all the queries used to navigate data types are written.
 */
class OdiDataTypeNavQueries {

  /**
   * Asks NavigationService for the optional fragments of OdiDataType, keyed on I_DT, the same
   * column the query selects as ID.
   */
  private static NavigationService.NavSql getNavSql()
  {
      return NavigationService.getNavSql(OdiDataType.class, "I_DT");
  }

  private static String getSqlStr()
  {
      // The SQL is rebuilt on each call, and "order by" ends with no space and no column, so the
      // optional order fragment must supply both.
      String sqlStr =" select t.I_DT ID, t.DT_NAME NAME"
                   + getNavSql().getOptionalSqlSelect()
                   + " from SNP_DT t" 
                   + getNavSql().getOptionalSqlJoin()
                   + " where t.I_TECHNO = ? order by"
                   + getNavSql().getOptionalSqlOrder();
      
      return sqlStr;                       
  }
  
  public static List<String> getSelectList()
  {
    List<String> selectList = new ArrayList<>();
    
    selectList.add("ID");
    selectList.add("NAME");
    // Optional columns follow ID and NAME in the order NavigationService gives them, which matches
    // the optional select fragment.
    selectList.addAll(getNavSql().getOptionalSelectList());
    
    return selectList;
  }

    static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass, IOdiSearchCriteria criteria,
                                  Set<String> authorizedInstances) 
    {
        // Parent must be the technology
        if (authorizedInstances!=null)
        {
            throw new IllegalArgumentException("authorizedInstances should be null, not "+authorizedInstances);
        }
        
        if (parentClass==null)
        {
            throw new IllegalArgumentException("Missing parent.");
        }        
        // parentClass is checked for null first, so equals is never called on null.
        if (!parentClass.equals(OdiTechnology.class))
        {
            throw new IllegalArgumentException("No such parent: "+parentClass);
        }
          
        Query query = em.createNativeQuery(getSqlStr());
        
        // The cast throws ClassCastException when the id is not a Number; a technology id of 7
        // binds 7 to t.I_TECHNO.
        query.setParameter(1, (Number)parentId);
        return query;
    }
}
