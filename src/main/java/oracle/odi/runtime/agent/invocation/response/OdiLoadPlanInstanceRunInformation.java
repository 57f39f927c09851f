/*
 * Binds one run of a load plan instance to XML, and the start, restart and stop answers each wrap
 * one. JAXB fills the fields directly, in the propOrder sequence.
 */
package oracle.odi.runtime.agent.invocation.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for OdiLoadPlanInstanceRunInformation complex type: a run of a load plan instance.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OdiLoadPlanInstanceRunInformation", propOrder = {
    "odiLoadPlanInstanceId",
    "runCount",
    "masterRepositoryId",
    "masterRepositoryTimestamp"
})
public class OdiLoadPlanInstanceRunInformation {

    // A primitive, like RunCount, so a missing element reads as 0, not null.
    @XmlElement(name = "OdiLoadPlanInstanceId")
    protected long odiLoadPlanInstanceId;
    @XmlElement(name = "RunCount")
    protected long runCount;
    // An int, unlike the two long identifiers above it; it too reads as 0 when absent.
    @XmlElement(name = "MasterRepositoryId")
    protected int masterRepositoryId;
    // The only required element; being a String, the timestamp is kept as text and never parsed
    // here.
    @XmlElement(name = "MasterRepositoryTimestamp", required = true)
    protected String masterRepositoryTimestamp;

    public long getOdiLoadPlanInstanceId() {
        return odiLoadPlanInstanceId;
    }

    public void setOdiLoadPlanInstanceId(long value) {
        this.odiLoadPlanInstanceId = value;
    }

    public long getRunCount() {
        return runCount;
    }

    public void setRunCount(long value) {
        this.runCount = value;
    }

    public int getMasterRepositoryId() {
        return masterRepositoryId;
    }

    public void setMasterRepositoryId(int value) {
        this.masterRepositoryId = value;
    }

    public String getMasterRepositoryTimestamp() {
        return masterRepositoryTimestamp;
    }

    public void setMasterRepositoryTimestamp(String value) {
        this.masterRepositoryTimestamp = value;
    }

}
