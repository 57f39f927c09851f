/*
 * Holds the begin date and status of a session node for navigation. The status can be set
 * directly, or from its raw string data value, which ServiceUtils converts through the "status"
 * property of OdiSession.
 */
package oracle.odi.core.service.navigation;

import java.sql.Timestamp;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.service.utils.ServiceUtils;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.Status;

class OdiSessionNavData extends NavigationDataImpl implements ISessionNavData
{
  public OdiSessionNavData()
  {
   
  }

  private Timestamp beginDate = null;
  private Status status = null;
  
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

  void setStatus(OdiInstance odiInstance, String status)
  {
    // A null raw value leaves the current status unchanged instead of clearing it.
    if (status == null)
      return;
    this.status =
        (Status)ServiceUtils.getObjectValueFromDataValue(odiInstance, OdiSession.class,
          "status", status);
  }
}
