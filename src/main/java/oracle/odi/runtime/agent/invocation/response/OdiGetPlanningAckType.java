package oracle.odi.runtime.agent.invocation.response;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for OdiGetPlanningAckType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="OdiGetPlanningAckType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Scenario" type="ScenarioType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OdiGetPlanningAckType", propOrder = {
    "scenario"
})
public class OdiGetPlanningAckType {

    // Stays null while no Scenario element has been read. The schema allows zero or more of them.
    @XmlElement(name = "Scenario")
    protected List<ScenarioType> scenario;

    /**
     * Gets the value of the scenario property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the scenario property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getScenario().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ScenarioType }
     * 
     * 
     */
    public List<ScenarioType> getScenario() {
        // Creates the list on first access, so callers never have to check for null, even when the
        // response had no scenarios.
        if (scenario == null) {
            scenario = new ArrayList<ScenarioType>();
        }
        // The same list is returned on every call, so changes made through it are changes to this
        // object.
        return this.scenario;
    }

}
