// Stand-in for the platform security API (JPS): an audit event with its attributes.
package oracle.security.jps.service.audit;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class AuditEvent {
  private final String mEventType;
  private final String mCategory;
  private final boolean mStatus;
  private final String mMessageText;
  private final Map<String, Object> mAttributes = new LinkedHashMap<String, Object>();
  private String mInitiator;

  public AuditEvent(AuditContext pContext, String pEventType, String pCategory, boolean pStatus, String pMessageText) {
    mEventType = pEventType;
    mCategory = pCategory;
    mStatus = pStatus;
    mMessageText = pMessageText;
  }

  public String getMessageText() { return mMessageText; }
  public void setInitiator(String pInitiator) { mInitiator = pInitiator; }
  public void setAttributeString(String pName, String pValue) { mAttributes.put(pName, pValue); }
  public void setAttributeInt(String pName, int pValue) { mAttributes.put(pName, pValue); }
  public void setAttributeDate(String pName, Date pValue) { mAttributes.put(pName, pValue); }

  @Override
  public String toString() {
    return mCategory + "/" + mEventType + " status=" + mStatus + " initiator=" + mInitiator + " " + mMessageText + " " + mAttributes;
  }
}
