/*
 * Holds one step-log row for navigation: the step id, begin date and status. It also rebuilds the
 * row's composite key from the raw query result, using column positions looked up by alias.
 */
package oracle.odi.core.service.navigation;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Map;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.utils.ServiceUtils;
import oracle.odi.domain.runtime.session.OdiSessionStepLog;
import oracle.odi.domain.runtime.session.Status;

class OdiSessionStepLogNavData
    extends NavigationDataImpl
    implements ISessionStepLogNavData, ICompositeIdNavDataHelper
{
  private Number stepId = null;
  private Timestamp beginDate = null;
  private Status status = null;

  @Override
  public Number getStepId()
  {
    return stepId;
  }

  @Override
  public void setStepId(Number stepId)
  {
    this.stepId = stepId;
  }

  @Override
  public Timestamp getBeginDate()
  {
    return beginDate;
  }

  @Override
  public void setBeginDate(Timestamp beginDate)
  {
    this.beginDate = beginDate;
  }

  @Override
  public Status getStatus()
  {
    return status;
  }

  @Override
  public void setStatus(Status status)
  {
    this.status = status;
  }

  /**
   * Converts the stored status string into a Status through the "status" attribute of
   * OdiSessionStepLog; a null string leaves the current status unchanged.
   */
  void setStatus(OdiInstance odiInstance, String status)
  {
    if(status == null) return;
    this.status = (Status)ServiceUtils.getObjectValueFromDataValue(odiInstance, OdiSessionStepLog.class, "status", status);
  }

  /*
   * (non-Javadoc)
   * @see
   * oracle.odi.core.service.navigation.ICompositeIdNavDataHelper#getCompositeId
   * (java.lang.Object[], java.util.Map)
   */
  @Override
  public Serializable getCompositeId(Object[] result,
      Map<String, Integer> selectMap)
  {
    // selectMap maps each alias to its column index. A missing alias makes get return null, and
    // unboxing that null throws a NullPointerException. The key order is NNO, SESS_NO, NB_RUN,
    // which differs from the task log key.
    Number nno = (Number) result[selectMap.get("NNO")]; //$NON-NLS-1
    Number sessId = (Number) result[selectMap.get("SESS_NO")]; //$NON-NLS-1
    Number runCount = (Number) result[selectMap.get("NB_RUN")]; //$NON-NLS-1
    
    return new Serializable[]{nno, sessId, runCount};
  }

}
