/*
 * Binds the answer to a method call on an agent-side object to XML. It names the object and
 * method, with a numeric code and an optional result text. JAXB reads all of them straight from
 * the fields.
 */
package oracle.odi.runtime.agent.invocation.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for OdiRemoteObjectRequestAckType complex type: the result of a method called on an agent-side object.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OdiRemoteObjectRequestAckType", propOrder = {
    "objectId",
    "method",
    "code",
    "result"
})
public class OdiRemoteObjectRequestAckType {

    // Required, as is Method.
    @XmlElement(name = "ObjectId", required = true)
    protected String objectId;
    @XmlElement(name = "Method", required = true)
    protected String method;
    // A primitive int, so a missing Code reads as 0.
    @XmlElement(name = "Code")
    protected int code;
    // Optional; null when the answer carries no result.
    @XmlElement(name = "Result")
    protected String result;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String value) {
        this.objectId = value;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String value) {
        this.method = value;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int value) {
        this.code = value;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String value) {
        this.result = value;
    }

}
