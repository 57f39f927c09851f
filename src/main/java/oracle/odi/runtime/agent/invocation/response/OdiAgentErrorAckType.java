package oracle.odi.runtime.agent.invocation.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for OdiAgentErrorAckType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="OdiAgentErrorAckType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="MessageInvoked" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Code" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="ErrorMessage" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OdiAgentErrorAckType", propOrder = {"messageInvoked", "code", "errorMessage"})
public class OdiAgentErrorAckType {

    // Fields are bound directly because of XmlAccessType.FIELD, so renaming a field changes
    // nothing on the wire but the propOrder strings must be renamed with it.
    @XmlElement(name = "MessageInvoked", required = true)
    protected String messageInvoked;
    // Code is a primitive int, so an absent element reads back as 0 and cannot be told apart from
    // an explicit 0.
    @XmlElement(name = "Code")
    protected int code;
    // Marked required for schema generation; JAXB does not reject a null value when marshalling,
    // it just omits the element.
    @XmlElement(name = "ErrorMessage", required = true)
    protected String errorMessage;

    /**
     * Gets the value of the messageInvoked property.
     * 
     * @return possible object is {@link String }
     */
    public String getMessageInvoked() {
        return messageInvoked;
    }

    /**
     * Sets the value of the messageInvoked property.
     * 
     * @param value allowed object is {@link String }
     */
    public void setMessageInvoked(String value) {
        this.messageInvoked = value;
    }

    /**
     * Gets the value of the code property.
     * 
     */
    public int getCode() {
        return code;
    }

    /**
     * Sets the value of the code property.
     * 
     */
    public void setCode(int value) {
        this.code = value;
    }

    /**
     * Gets the value of the errorMessage property.
     * 
     * @return possible object is {@link String }
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Sets the value of the errorMessage property.
     * 
     * @param value allowed object is {@link String }
     */
    public void setErrorMessage(String value) {
        this.errorMessage = value;
    }

}
