package oracle.odi.runtime.agent.invocation.response;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for OdiGetSessionStatusAckType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="OdiGetSessionStatusAckType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="SessionStatusInfos" type="OdiGetSessionStatusType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OdiGetSessionStatusAckType", propOrder = {
    "sessionStatusInfos"
})
public class OdiGetSessionStatusAckType {

    // Null until first accessed or filled by unmarshalling. Zero SessionStatusInfos elements is
    // valid under the schema.
    @XmlElement(name = "SessionStatusInfos")
    protected List<OdiGetSessionStatusType> sessionStatusInfos;

    /**
     * Gets the value of the sessionStatusInfos property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the sessionStatusInfos property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSessionStatusInfos().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link OdiGetSessionStatusType }
     * 
     * 
     */
    public List<OdiGetSessionStatusType> getSessionStatusInfos() {
        // Replacing null with an empty list here lets callers iterate straight away. An absent
        // element and an empty response look the same to them.
        if (sessionStatusInfos == null) {
            sessionStatusInfos = new ArrayList<OdiGetSessionStatusType>();
        }
        // Returns the live backing list, not a copy, which is why there is no setter.
        return this.sessionStatusInfos;
    }

}
