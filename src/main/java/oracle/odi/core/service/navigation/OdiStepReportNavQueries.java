/*
 * Builds the native query listing the step report rows of one scenario run, ordered by NNO then
 * NB_RUN. getChildrenQuery accepts only an OdiScenarioReport parent and binds its two-part id.
 * getSelectList names the columns in select order, using the aliases NAME, BEGIN_DATE and STATUS.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.runtime.scenario.OdiScenarioReport;

class OdiStepReportNavQueries {

  /**
   * The whole statement is fixed, so neither childClass nor criteria change it; neither is read.
   */
  private static final String sqlSelect =  
    "select SCEN_NO, SCEN_RUN_NO, NNO, NB_RUN, STEP_NAME as NAME, "+
    "STEP_BEG as BEGIN_DATE, STEP_STATUS as STATUS from SNP_STEP_REPORT "+
    "where SCEN_NO = ? and SCEN_RUN_NO = ? "+
    "order by NNO, NB_RUN";
  
  private static final List<String> selectList = new ArrayList<String>();

  static {
    selectList.add("SCEN_NO");
    selectList.add("SCEN_RUN_NO");
    selectList.add("NNO");
    selectList.add("NB_RUN");
    selectList.add("NAME");
    selectList.add("BEGIN_DATE");
    selectList.add("STATUS");
  }
  
  public static List<String> getSelectList() {
    return selectList;
  }  

  /**
   * Returns an Query.
   * 
   * When one parent:
   * parentId = {SCEN_NO, SCEN_RUN_NO}
   * 
   * @param em - Entity Manager
   * @param parentClass - Parent Class
   * @param parentId - id of parent, flattenned out if composite.
   * @param childClass - Child Class
   * @param criteria - Search Criteria
   * @return Query
   */
  static Query getChildrenQuery(JpaOdiEntityManager em, Class parentClass, Serializable parentId,
                                Class childClass, IOdiSearchCriteria criteria, Set<String> authorizedInstances) {

    // Checked before the parent, so a non-null set is rejected even when parentClass is also
    // invalid.
    if (authorizedInstances != null) {
      throw new IllegalArgumentException("authorizedInstances should be null, not " + authorizedInstances);
    }

    StringBuilder sqlStr = new StringBuilder(sqlSelect);

    // OdiScenarioReport is the only accepted parent; its branch is empty because the SQL needs no
    // change.
    if (parentClass == null) {
    
    throw new IllegalArgumentException("Missing parent.");
    
    } else if (parentClass.equals(OdiScenarioReport.class)) {

    } else {
    
    throw new IllegalArgumentException("No such parent: " + parentClass);
    
    }

    // Example: parentId {12, 4} binds SCEN_NO=12 and SCEN_RUN_NO=4; anything other than a
    // Serializable array of at least two elements fails here or at binding.
    Serializable[] ids = (Serializable[])parentId;

    Query q = em.createNativeQuery(sqlStr.toString());

    q.setParameter(1, ids[0]);
    q.setParameter(2, ids[1]);
    
    return q;
  }

}
