/*
 * Wraps, for XML, the run information of a stopped load plan. JAXB binds the single field
 * directly, and the nested type carries the ids, run count and timestamp.
 */
package oracle.odi.runtime.agent.invocation.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for OdiStopLoadPlanType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OdiStopLoadPlanType", propOrder = {
    "stoppedRunInformation"
})
public class OdiStopLoadPlanType {

    // Marked required in the schema, yet as an object reference it is null until set.
    @XmlElement(name = "StoppedRunInformation", required = true)
    protected OdiLoadPlanInstanceRunInformation stoppedRunInformation;

    public OdiLoadPlanInstanceRunInformation getStoppedRunInformation() {
        return stoppedRunInformation;
    }

    public void setStoppedRunInformation(OdiLoadPlanInstanceRunInformation value) {
        this.stoppedRunInformation = value;
    }

}
