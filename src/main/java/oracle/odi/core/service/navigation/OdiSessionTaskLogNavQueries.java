/*
 * Builds native SQL queries that list the task log rows under a session step log or under a parent
 * task log, joining each log row to its scenario task definition. getChildrenQuery checks the
 * parent class and criteria and appends the matching where clause. For step logs it can also
 * append a UNION over session tasks. It always orders by SCEN_TASK_NO and then binds positional
 * parameters from the flattened parent id. getSelectList gives the column names used to read
 * result rows; that list is filled once in the static block.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.finder.OdiSessionTaskLogCriteria;
import oracle.odi.domain.runtime.session.OdiSessionStepLog;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog;

class OdiSessionTaskLogNavQueries {

  /**
   * Shared head of every query; the empty NAME column gives each row the same column count as the
   * UNION branch, which repeats it.
   */
  private static final String sqlSelect =  
    " select '' NAME, TL.SESS_NO, TL.NNO, TL.NB_RUN, TL.SCEN_TASK_NO, "+ 
    "SB.TASK_NAME1 QUALIFIED_NAME1, SB.TASK_NAME2 QUALIFIED_NAME2, SB.TASK_NAME3 QUALIFIED_NAME3, "+
    "TL.TASK_STATUS, SB.TASK_TYPE from SNP_SESS_TASK_LOG TL join SNP_SB_TASK SB "+
    "on (SB.SB_NO=TL.SB_NO and SB.NNO=TL.NNO and SB.SCEN_TASK_NO=TL.SCEN_TASK_NO)";
  
  private static final String sqlWhereStepLog = 
    " where TL.NNO = ? and TL.SESS_NO = ? and TL.NB_RUN = ? and SB.PAR_SCEN_TASK_NO IS NULL";
  
  private static final String sqlWhereTaskLog = 
    " where TL.SESS_NO = ? and TL.NNO = ? and TL.NB_RUN = ? and SB.PAR_SCEN_TASK_NO = ?";
  
  /**
   * Added only when connect and disconnect steps are shown; it reads task names from SNP_SESS_TASK
   * instead of SNP_SB_TASK and takes its two placeholders as query parameters 4 and 5.
   */
  private static final String sqlUnion = 
    " UNION select '' NAME, TL.SESS_NO, TL.NNO, TL.NB_RUN, SESS_TASK.SCEN_TASK_NO, "+ 
    "SESS_TASK.TASK_NAME1 QUALIFIED_NAME1, SESS_TASK.TASK_NAME2 QUALIFIED_NAME2, TL.TASK_NAME3 QUALIFIED_NAME3, "+
    "TL.TASK_STATUS STATUS, SESS_TASK.TASK_TYPE from SNP_SESS_TASK_LOG TL join SNP_SESS_TASK SESS_TASK "+
    "on (TL.SCEN_TASK_NO=SESS_TASK.SCEN_TASK_NO and TL.SESS_NO=SESS_TASK.SESS_NO and TL.NNO=SESS_TASK.NNO)"+
    " where TL.NNO = ? and TL.SESS_NO = ? "+ 
    "and (TL.NNO = -1 or TL.NNO = 2147483647)";
  
  private static final String sqlOrder = 
    " order by SCEN_TASK_NO";
  
  /**
   * Lists the result column names in the order sqlSelect produces them.
   */
  private static final List<String> selectList = new ArrayList<String>();

  static {
    selectList.add("NAME");
    selectList.add("SESS_NO");
    selectList.add("NNO");
    selectList.add("NB_RUN");
    selectList.add("SCEN_TASK_NO");
    selectList.add("QUALIFIED_NAME1");
    selectList.add("QUALIFIED_NAME2");
    selectList.add("QUALIFIED_NAME3");
    selectList.add("STATUS");
    selectList.add("TASK_TYPE");
  }
  
  /**
   * Returns the same static list on every call, not a copy.
   */
  public static List<String> getSelectList() {
    return selectList;
  }  
  
  /**
   * Returns an Query.
   *
   * When having two parents:
   * parentId = {NNO, SESS_NO, NB_RUN}
   * 
   * When having three parents:
   * parentId = {SESS_NO, NNO, NB_RUN, SCEN_TASK_NO}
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

    // Defaults to true, so the UNION is left out unless a step-log parent's criteria turns it off;
    // task-log parents never read criteria at all.
    boolean isHideOnConnectAndDisconnectSteps = true;

    if (parentClass == null) {
      throw new IllegalArgumentException("Missing parent.");
    } else if (parentClass.equals(OdiSessionStepLog.class)) {
      if (criteria == null) {
        throw new IllegalArgumentException("Criteria cannot be null for OdiSessionStepLog.class");
      }
      if (criteria instanceof OdiSessionTaskLogCriteria) {
        isHideOnConnectAndDisconnectSteps =
          ((OdiSessionTaskLogCriteria)criteria).isHideOnConnectAndDisconnectSteps();
      } else {
        throw new IllegalArgumentException("No such criteria: " + criteria.getClass());
      }
    }

    // Any non-null set, even an empty one, is rejected, because no instance filtering is applied;
    // a null parentClass has already failed above.
    if (authorizedInstances != null) {
      throw new IllegalArgumentException("authorizedInstances should be null, not " + authorizedInstances);
    }

    StringBuilder sqlStr = new StringBuilder(sqlSelect);

    if (parentClass.equals(OdiSessionStepLog.class)) {

      sqlStr.append(sqlWhereStepLog);

      if(!isHideOnConnectAndDisconnectSteps){
        sqlStr.append(sqlUnion);
      }
      
    } else if (parentClass.equals(OdiSessionTaskLog.class)) {

      sqlStr.append(sqlWhereTaskLog);

    } else {
      
      throw new IllegalArgumentException("No such parent: " + parentClass);
    
    }

    sqlStr.append(sqlOrder);

    Query q = em.createNativeQuery(sqlStr.toString());
    // Throws ClassCastException if parentId is not a Serializable array, and
    // ArrayIndexOutOfBoundsException if it holds fewer elements than the branch below binds.
    Object[] ids = (Serializable[])parentId;

    if (parentClass.equals(OdiSessionStepLog.class)) {
      
      // Example: a step-log parent {3, 100, 1} binds NNO=3, SESS_NO=100, NB_RUN=1; with steps
      // shown, parameters 4 and 5 receive 3 and 100 again for the UNION's NNO and SESS_NO.
      q.setParameter(1, ids[0]);
      q.setParameter(2, ids[1]);
      q.setParameter(3, ids[2]);

      if(!isHideOnConnectAndDisconnectSteps){
        q.setParameter(4, ids[0]);
        q.setParameter(5, ids[1]);    
      }

    } else {
      // Only reached for OdiSessionTaskLog parents, whose id carries SESS_NO first, then NNO,
      // NB_RUN and the parent SCEN_TASK_NO.
      q.setParameter(1, ids[0]);
      q.setParameter(2, ids[1]);
      q.setParameter(3, ids[2]);
      q.setParameter(4, ids[3]);
    }

    return q;
  }

}
