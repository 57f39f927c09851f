/*
 * Builds the native query that lists the step logs of one session. Step names come from the
 * scenario steps, optionally unioned with the session's own preparation and post-processing steps,
 * and the whole result is sorted by execution order. getChildrenQuery accepts only an OdiSession
 * parent and binds the session number to each placeholder it appends.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Query;

import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.domain.finder.IOdiSearchCriteria;
import oracle.odi.domain.finder.OdiSessionStepLogCriteria;
import oracle.odi.domain.runtime.session.OdiSession;

class OdiSessionStepLogNavQueries
{
  /**
   * Step names are found in SNP_SB_STEP by matching both the scenario number and the step number.
   * The single placeholder takes the session number.
   */
  private static final String sqlSelect =
      " select ST.STEP_NAME NAME,"
          + " SL.NNO, SL.SESS_NO, SL.NB_RUN, SL.STEP_BEG, SL.STEP_STATUS STATUS, SL.EXECUTION_ORDER" //$NON-NLS-1
          + " from SNP_STEP_LOG SL join SNP_SB_STEP ST on (SL.SB_NO=ST.SB_NO and SL.NNO=ST.NNO)" //$NON-NLS-1
          + " where SL.SESS_NO = ?"; //$NON-NLS-1

  /**
   * This branch selects the same seven columns in the same order, as UNION requires, and has its
   * own session-number placeholder. UNION also removes rows that are identical in both branches.
   */
  private static final String sqlUnion =
      " UNION select SESSSTEP.STEP_NAME NAME,"
          + " SL.NNO, SL.SESS_NO, SL.NB_RUN, SL.STEP_BEG, SL.STEP_STATUS, SL.EXECUTION_ORDER" //$NON-NLS-1
          + " from SNP_STEP_LOG SL join SNP_SESS_STEP SESSSTEP on (SL.SESS_NO=SESSSTEP.SESS_NO and SL.NNO=SESSSTEP.NNO)" //$NON-NLS-1
          + " where SL.SESS_NO=? and (SL.NNO = -1 or SL.NNO = 2147483647)"; //$NON-NLS-1

  /**
   * Appended after the optional UNION, it orders the combined result rather than one branch.
   */
  private static final String sqlOrder = " order by EXECUTION_ORDER"; //$NON-NLS-1

  private static final List<String> selectList = new ArrayList<String>();
  static
  {
    selectList.add("NAME"); //$NON-NLS-1
    selectList.add("NNO"); //$NON-NLS-1
    selectList.add("SESS_NO"); //$NON-NLS-1
    selectList.add("NB_RUN");//$NON-NLS-1
    selectList.add("BEGIN_DATE"); //$NON-NLS-1
    selectList.add("STATUS"); //$NON-NLS-1
  }

  static public List<String> getSelectList()
  {
    return selectList;
  }

  /**
   * The checks run in this order: criteria present and of the step-log type, no authorized
   * instances, then a parent that is exactly OdiSession.
   */
  static Query getChildrenQuery(JpaOdiEntityManager em,
      Class parentClass, Serializable parentId, Class childClass,
      IOdiSearchCriteria criteria, Set<String> authorizedInstances)
  {      
    if (criteria == null)
    {
      throw new IllegalArgumentException("Criteria cannot be null"); //$NON-NLS-1
    }
    else if (!(criteria instanceof OdiSessionStepLogCriteria))
    {
      throw new IllegalArgumentException("No such criteria: " //$NON-NLS-1
          + criteria.getClass());
    }
        
    if(authorizedInstances != null)
    {
      throw new IllegalArgumentException("authorizedInstances should be null, not " //$NON-NLS-1
              + authorizedInstances);
    }

    if (parentClass == null)
    {
      throw new IllegalArgumentException("Missing parent."); //$NON-NLS-1
    }
    
    if (!parentClass.equals(OdiSession.class))
    {
        throw new IllegalArgumentException("No such parent: " + parentClass); //$NON-NLS-1
    }
    
    StringBuilder sqlStr = new StringBuilder(sqlSelect);
    boolean isHideOnConnectAndDisconnectSteps = ((OdiSessionStepLogCriteria) criteria).isHideOnConnectAndDisconnectSteps();
    if (!isHideOnConnectAndDisconnectSteps)
    {
      // Step log for preparation/post-processing tasks (SNP_STEP_LOG.NNO  = -1/Integer.MAX_VALUE) 
      // are stored in SNP_SESS_STEP instead of SNP_SB_STEP
      sqlStr.append(sqlUnion);
    }
    sqlStr.append(sqlOrder);
    Query query = em.createNativeQuery(sqlStr.toString());
    // The same session number fills both placeholders. The second is bound only when the union was
    // appended, because the number of bound parameters must match the placeholders in the text.
    query.setParameter(1, (Number) parentId);
    if (!isHideOnConnectAndDisconnectSteps)
    {
      query.setParameter(2, (Number) parentId);
    }
    return query;
  }
}
