package oracle.odi.runtime.agent.invocation.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for OdiAliveAckType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="OdiAliveAckType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Version" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="scheduler" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OdiAliveAckType", propOrder = {
    "version",
    "scheduler"
})
public class OdiAliveAckType {

    // Version is required in the schema, while scheduler is a primitive that is always written.
    @XmlElement(name = "Version", required = true)
    protected String version;
    // Without @XmlElement the element name defaults to the field name, scheduler, which matches
    // the lowercase schema element; a missing element reads back as false.
    protected boolean scheduler;

    /**
     * Gets the value of the version property.
     * 
     * @return possible object is {@link String }
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value allowed object is {@link String }
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Gets the value of the scheduler property.
     * 
     */
    public boolean isScheduler() {
        return scheduler;
    }

    /**
     * Sets the value of the scheduler property.
     * 
     */
    public void setScheduler(boolean value) {
        this.scheduler = value;
    }

}
