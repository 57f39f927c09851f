/*
 * Wraps, for XML, the run information of a started load plan. JAXB binds the single field
 * directly, and the nested type carries the ids, run count and timestamp.
 */
package oracle.odi.runtime.agent.invocation.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for OdiStartLoadPlanType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OdiStartLoadPlanType", propOrder = {
    "startedRunInformation"
})
public class OdiStartLoadPlanType {

    // Marked required in the schema, yet as an object reference it is null until set.
    @XmlElement(name = "StartedRunInformation", required = true)
    protected OdiLoadPlanInstanceRunInformation startedRunInformation;

    public OdiLoadPlanInstanceRunInformation getStartedRunInformation() {
        return startedRunInformation;
    }

    public void setStartedRunInformation(OdiLoadPlanInstanceRunInformation value) {
        this.startedRunInformation = value;
    }

}
