package oracle.odi.runtime.agent.invocation.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for OdiStartType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="OdiStartType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Session" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="ThreadId" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="ThreadCreateTime" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="MasterRepositoryId" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="MasterRepositoryTimestamp" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Status" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="StatusMessage" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ReturnCode" type="{http://www.w3.org/2001/XMLSchema}int" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OdiStartType", propOrder = {
    "session",
    "threadId",
    "threadCreateTime",
    "masterRepositoryId",
    "masterRepositoryTimestamp",
    "status",
    "statusMessage",
    "returnCode"
})
public class OdiStartType {

    // Primitive field, so a missing Session element cannot be told apart from 0. The schema makes
    // the element mandatory anyway.
    @XmlElement(name = "Session")
    protected long session;
    // Mandatory int in the schema. As a primitive it defaults to 0 when unset.
    @XmlElement(name = "ThreadId")
    protected int threadId;
    // Primitive long that defaults to 0 when not set. The schema requires the element.
    @XmlElement(name = "ThreadCreateTime")
    protected long threadCreateTime;
    // Mandatory in the schema. As a primitive it can never be null, only 0 by default.
    @XmlElement(name = "MasterRepositoryId")
    protected int masterRepositoryId;
    // required = true marks the element as mandatory in generated schema, but nothing here stops
    // the field from being null.
    @XmlElement(name = "MasterRepositoryTimestamp", required = true)
    protected String masterRepositoryTimestamp;
    // Required in the schema, yet it can still be null when the object is built in code and
    // setStatus is never called.
    @XmlElement(name = "Status", required = true)
    protected String status;
    // Optional element, so null here means the StatusMessage element was absent.
    @XmlElement(name = "StatusMessage")
    protected String statusMessage;
    // Boxed Integer because ReturnCode is optional. Null means absent, which a primitive int could
    // not tell apart from 0.
    @XmlElement(name = "ReturnCode")
    protected Integer returnCode;

    /**
     * Gets the value of the session property.
     * 
     */
    public long getSession() {
        return session;
    }

    /**
     * Sets the value of the session property.
     * 
     */
    public void setSession(long value) {
        this.session = value;
    }

    /**
     * Gets the value of the threadId property.
     * 
     */
    public int getThreadId() {
        return threadId;
    }

    /**
     * Sets the value of the threadId property.
     * 
     */
    public void setThreadId(int value) {
        this.threadId = value;
    }

    /**
     * Gets the value of the threadCreateTime property.
     * 
     */
    public long getThreadCreateTime() {
        return threadCreateTime;
    }

    /**
     * Sets the value of the threadCreateTime property.
     * 
     */
    public void setThreadCreateTime(long value) {
        this.threadCreateTime = value;
    }

    /**
     * Gets the value of the masterRepositoryId property.
     * 
     */
    public int getMasterRepositoryId() {
        return masterRepositoryId;
    }

    /**
     * Sets the value of the masterRepositoryId property.
     * 
     */
    public void setMasterRepositoryId(int value) {
        this.masterRepositoryId = value;
    }

    /**
     * Gets the value of the masterRepositoryTimestamp property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMasterRepositoryTimestamp() {
        return masterRepositoryTimestamp;
    }

    /**
     * Sets the value of the masterRepositoryTimestamp property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMasterRepositoryTimestamp(String value) {
        this.masterRepositoryTimestamp = value;
    }

    /**
     * Gets the value of the status property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStatus(String value) {
        this.status = value;
    }

    /**
     * Gets the value of the statusMessage property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * Sets the value of the statusMessage property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStatusMessage(String value) {
        this.statusMessage = value;
    }

    /**
     * Gets the value of the returnCode property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getReturnCode() {
        // May return null when no ReturnCode was sent. Unboxing it straight into an int would then
        // throw a NullPointerException.
        return returnCode;
    }

    /**
     * Sets the value of the returnCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setReturnCode(Integer value) {
        this.returnCode = value;
    }

}
