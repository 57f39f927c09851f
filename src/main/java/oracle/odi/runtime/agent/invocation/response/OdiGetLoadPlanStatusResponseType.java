package oracle.odi.runtime.agent.invocation.response;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for OdiGetLoadPlanStatusResponseType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="OdiGetLoadPlanStatusResponseType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="LoadPlanStatusResponse" type="OdiLoadPlanStatusType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OdiGetLoadPlanStatusResponseType", propOrder = {
    "loadPlanStatusResponse"
})
public class OdiGetLoadPlanStatusResponseType {

    // Left null until first read, so an instance built from a response with no
    // LoadPlanStatusResponse elements holds no list at all.
    @XmlElement(name = "LoadPlanStatusResponse")
    protected List<OdiLoadPlanStatusType> loadPlanStatusResponse;

    /**
     * Gets the value of the loadPlanStatusResponse property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the loadPlanStatusResponse property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getLoadPlanStatusResponse().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link OdiLoadPlanStatusType }
     * 
     * 
     */
    public List<OdiLoadPlanStatusType> getLoadPlanStatusResponse() {
        // Lazy creation means this getter never returns null. An absent element and an empty
        // sequence both come back as an empty, modifiable list.
        if (loadPlanStatusResponse == null) {
            loadPlanStatusResponse = new ArrayList<OdiLoadPlanStatusType>();
        }
        // Callers get the live list itself, and anything they add is marshalled with this object.
        return this.loadPlanStatusResponse;
    }

}
