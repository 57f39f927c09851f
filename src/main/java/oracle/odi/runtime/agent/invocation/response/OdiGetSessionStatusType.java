/*
 * JAXB maps the status of one session to and from XML. Field access means JAXB reads and writes
 * the four fields directly, in the propOrder sequence, so the accessors serve Java callers only.
 */
package oracle.odi.runtime.agent.invocation.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for OdiGetSessionStatusType complex type: the status of one session.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OdiGetSessionStatusType", propOrder = {
    "sessionId",
    "sessionStatus",
    "sessionReturnCode",
    "sessionMessage"
})
public class OdiGetSessionStatusType {

    // A primitive, so an answer without SessionId unmarshals as 0 rather than null.
    @XmlElement(name = "SessionId")
    protected long sessionId;
    // The only element marked required in the schema JAXB derives from this class.
    @XmlElement(name = "SessionStatus", required = true)
    protected String sessionStatus;
    // Optional, so it stays null when the answer omits it, as does SessionMessage.
    @XmlElement(name = "SessionReturnCode")
    protected String sessionReturnCode;
    @XmlElement(name = "SessionMessage")
    protected String sessionMessage;

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long value) {
        this.sessionId = value;
    }

    public String getSessionStatus() {
        return sessionStatus;
    }

    public void setSessionStatus(String value) {
        this.sessionStatus = value;
    }

    public String getSessionReturnCode() {
        return sessionReturnCode;
    }

    public void setSessionReturnCode(String value) {
        this.sessionReturnCode = value;
    }

    public String getSessionMessage() {
        return sessionMessage;
    }

    public void setSessionMessage(String value) {
        this.sessionMessage = value;
    }

}
