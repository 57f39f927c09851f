/*
 * Binds the status of one load plan run to XML: the instance id and run number sit beside status,
 * return code and message. JAXB reads and writes the fields directly in propOrder order.
 */
package oracle.odi.runtime.agent.invocation.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for OdiLoadPlanStatusType complex type: the status of one load plan run.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OdiLoadPlanStatusType", propOrder = {
    "loadPlanInstanceId",
    "loadPlanRunNumber",
    "loadPlanStatus",
    "loadPlanReturnCode",
    "loadPlanMessage"
})
public class OdiLoadPlanStatusType {

    // A primitive, as is LoadPlanRunNumber, so an absent element reads as 0.
    @XmlElement(name = "LoadPlanInstanceId")
    protected long loadPlanInstanceId;
    @XmlElement(name = "LoadPlanRunNumber")
    protected long loadPlanRunNumber;
    // The only element the derived schema marks as required.
    @XmlElement(name = "LoadPlanStatus", required = true)
    protected String loadPlanStatus;
    // Optional text that stays null when left out; as a String it gets no numeric check.
    @XmlElement(name = "LoadPlanReturnCode")
    protected String loadPlanReturnCode;
    // Optional, and null when the answer carries no message.
    @XmlElement(name = "LoadPlanMessage")
    protected String loadPlanMessage;

    public long getLoadPlanInstanceId() {
        return loadPlanInstanceId;
    }

    public void setLoadPlanInstanceId(long value) {
        this.loadPlanInstanceId = value;
    }

    public long getLoadPlanRunNumber() {
        return loadPlanRunNumber;
    }

    public void setLoadPlanRunNumber(long value) {
        this.loadPlanRunNumber = value;
    }

    public String getLoadPlanStatus() {
        return loadPlanStatus;
    }

    public void setLoadPlanStatus(String value) {
        this.loadPlanStatus = value;
    }

    public String getLoadPlanReturnCode() {
        return loadPlanReturnCode;
    }

    public void setLoadPlanReturnCode(String value) {
        this.loadPlanReturnCode = value;
    }

    public String getLoadPlanMessage() {
        return loadPlanMessage;
    }

    public void setLoadPlanMessage(String value) {
        this.loadPlanMessage = value;
    }

}
