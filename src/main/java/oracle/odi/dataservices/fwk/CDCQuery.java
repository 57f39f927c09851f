/*
 * Immutable input for a change-data-capture read, holding the subscriber name and an optional
 * maximum row count that is null when unset.
 */
package oracle.odi.dataservices.fwk;

public class CDCQuery
{
  private String mSubscriberName = null;
  private Integer mMaxRowCount = null;
  
  public CDCQuery(String pSubscriberName, Integer pMaxRowCount)
  {
    mSubscriberName = pSubscriberName;
    mMaxRowCount = pMaxRowCount;
  }

  public Integer getMaxRowCount()
  {
    return mMaxRowCount;
  }

  public String getSubscriberName()
  {
    return mSubscriberName;
  }
}
