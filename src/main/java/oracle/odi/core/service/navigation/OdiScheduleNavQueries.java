/*
 * Builds the native SQL query that lists schedule rows from SNP_PLAN_AGENT for one parent, which
 * must be a scenario or a load plan. A fixed select prefix is joined to the parent table chosen by
 * the parent class, then a fixed ordering is appended. The parent id is bound as the single
 * positional parameter.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.scenario.OdiScenario;

class OdiScheduleNavQueries
{
  /**
   * Ends with "join ", so a join target must be appended before the ordering; the aliases here
   * match the names in selectList.
   */
  private final static String sqlSelect = 
    "select " +
    "t.I_PLAN_AGENT as ID, " + 
    "t.PLAN_NAME as NAME, " + 
    "t.CONTEXT_CODE as CONTEXT, " + 
    "t.LAGENT_NAME as AGENT, " + 
    "t.STAT_PLAN as STATUS " +
    "from SNP_PLAN_AGENT t " +
    "join "; 

  private final static String scenario = 
    "SNP_SCEN s " +
    "on t.SCEN_VERSION = s.SCEN_VERSION and " +
    "t.SCEN_NAME = s.SCEN_NAME "+
    "and s.SCEN_NO = ?";

  // load plans are matched by name
  private final static String loadPlan = 
    "SNP_LOAD_PLAN s " +
    "on t.SCEN_NAME = s.LOAD_PLAN_NAME and " +
    "t.IND_JOB_TYPE = 'L' "+
    "and s.I_LOAD_PLAN = ?";

  /**
   * Rows come back sorted by context code, then by agent name.
   */
  private final static String sqlOrder = 
    " order by t.CONTEXT_CODE, t.LAGENT_NAME";

  private static final List<String> selectList;
  static
  {
    selectList = new ArrayList<String>();
    selectList.add("ID");
    selectList.add("NAME");
    selectList.add("CONTEXT");
    selectList.add("AGENT");
    selectList.add("STATUS");
  }

  public static List<String> getSelectList()
  {
    return selectList;
  }
  
  @SuppressWarnings({ "rawtypes", "unchecked" })
  static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId, 
                                Class childClass, IOdiSearchCriteria criteria, Set<String> authorizedInstances)
  {
    StringBuilder sqlStr = new StringBuilder(sqlSelect);
    if (parentClass == null)
      throw new IllegalArgumentException("Missing parent.");
    // Each accepted branch appends a join that ends in one ? placeholder. For a scenario parent
    // the text becomes "... join SNP_SCEN s on ... and s.SCEN_NO = ? order by t.CONTEXT_CODE,
    // t.LAGENT_NAME".
    if (parentClass.equals(OdiScenario.class))
    {
      sqlStr.append(scenario);
    }
    else if (parentClass.equals(OdiLoadPlan.class))
    {
      // Only plan-agent rows whose IND_JOB_TYPE is 'L' are joined to the load plan.
      sqlStr.append(loadPlan);
    }
    else
      throw new IllegalArgumentException("No such parent: "+parentClass);    
    sqlStr.append(sqlOrder);

    Query query = em.createNativeQuery(sqlStr.toString());
    // parentId must be a Number; any other Serializable fails here with ClassCastException.
    query.setParameter(1, (Number)parentId);
    return query;
  }  
}
