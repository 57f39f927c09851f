/*
 * Builds the native SQL query that lists all enterprise schedulers, and the column names of its
 * result. The query selects ID and NAME from SNP_ESS, adds the optional select, join and order
 * fragments that NavigationService gives for OdiEnterpriseScheduler, and has no where clause or
 * parameters. getSelectList names the columns in select order. getChildrenQuery rejects any parent
 * class or authorizedInstances before it creates the query.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.topology.OdiEnterpriseScheduler;

/**
 * Class in which all the queries used to navigate enterprise schedulers are written.
 */
class OdiEnterpriseSchedulerNavQueries {

  private static NavigationService.NavSql getNavSql()
  {
      return NavigationService.getNavSql(OdiEnterpriseScheduler.class, "I_ESS");
  }

  private static String getSqlStr()
  {   
      // The SQL is rebuilt on each call from the current NavSql fragments; "order by" ends with no
      // space and no column, so the optional order fragment supplies both.
      String sqlStr =" select t.I_ESS ID, t.ESS_NAME NAME"
                  + getNavSql().getOptionalSqlSelect()
                  + " from SNP_ESS t" 
                  + getNavSql().getOptionalSqlJoin()
                  + " order by"
                  + getNavSql().getOptionalSqlOrder();
          
      return sqlStr;                       
  }
  
  public static List<String> getSelectList()
  {
    List<String> selectList = new ArrayList<>();
    
    selectList.add("ID");
    selectList.add("NAME");
    // Optional columns follow ID and NAME in the order of the optional select fragment, so
    // positions line up with the query's columns.
    selectList.addAll(getNavSql().getOptionalSelectList());
    
    return selectList;
  }
  
    /**
     * The EnterpriseScheduler has no parent in the navigator.
     * All the EnterpriseScheduler are returned.
     * This is why this query does not have any parameter.
     */
    static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, Class childClass, IOdiSearchCriteria criteria,
                                  Set<String> authorizedInstances) 
    {
        if (authorizedInstances!=null)
        {
            throw new IllegalArgumentException("authorizedInstances should be null, not "+authorizedInstances);
        }
        if (parentClass!=null)
        {
            throw new IllegalArgumentException("The parent of EnterpriseScheduler should be null, not "+parentClass);
        }      
        Query query = em.createNativeQuery(getSqlStr());
        
        return query;
    }
    
}
