/*
 * Binds the answer of an enterprise scheduler test to XML. JAXB writes the Success, Message and
 * Details fields directly, in that order.
 */
package oracle.odi.runtime.agent.invocation.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for OdiTestEnterpriseSchedulerType complex type: success flag, message and details.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OdiTestEnterpriseSchedulerType", propOrder = {
    "success",
    "message",
    "details"
})
public class OdiTestEnterpriseSchedulerType {

    // A primitive boolean, so an answer without Success reads as false.
    @XmlElement(name = "Success")
    protected boolean success;
    // Required, like Details, in the schema JAXB derives from this class.
    @XmlElement(name = "Message", required = true)
    protected String message;
    @XmlElement(name = "Details", required = true)
    protected String details;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean value) {
        this.success = value;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String value) {
        this.message = value;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String value) {
        this.details = value;
    }

}
