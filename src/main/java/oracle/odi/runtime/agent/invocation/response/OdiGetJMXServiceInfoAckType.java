package oracle.odi.runtime.agent.invocation.response;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for OdiGetJMXServiceInfoAckType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="OdiGetJMXServiceInfoAckType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Agents" type="{xmlns.oracle.com/odi/OdiAgentMessages/V11}OdiAgentInstanceInfo" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OdiGetJMXServiceInfoAckType", propOrder = {
    "agents"
})
public class OdiGetJMXServiceInfoAckType {

    // Each Agents element binds to one OdiAgentInstanceInfo; zero or more may appear.
    @XmlElement(name = "Agents")
    protected List<OdiAgentInstanceInfo> agents;

    /**
     * Gets the value of the agents property.
     * 
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the agents property.
     * 
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getAgents().add(newItem);
     * </pre>
     * 
     * 
     * <p>Objects of the following type(s) are allowed in the list
     * {@link OdiAgentInstanceInfo }
     * 
     */
    public List<OdiAgentInstanceInfo> getAgents() {
        // Lazy creation means an ack with no Agents elements still returns an empty, modifiable
        // list.
        if (agents == null) {
            agents = new ArrayList<OdiAgentInstanceInfo>();
        }
        return this.agents;
    }

}
