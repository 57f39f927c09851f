package oracle.odi.jdbc.drivers.common.pipeline.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for pipeline-stagesType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pipeline-stagesType", propOrder = {
    "ioStage",
    "stage"
})
public class PipelineStagesType {

    // Optional; when absent the builder puts in a default terminal stage for this direction.
    @XmlElement(name = "io-stage")
    protected StageType ioStage;
    // Listed from the source side onward; the builder reverses a copy before chaining, so the
    // order here matters.
    @XmlElement(required = true)
    protected List<StageType> stage;

    /**
     * The terminal stage of the pipeline. A default terminal stage is used when none is given.
     * 
     * @return
     *     possible object is
     *     {@link StageType }
     *     
     */
    public StageType getIoStage() {
        return ioStage;
    }

    /**
     * Sets the value of the ioStage property.
     * 
     * @param value
     *     allowed object is
     *     {@link StageType }
     *     
     */
    public void setIoStage(StageType value) {
        this.ioStage = value;
    }

    /**
     * Gets the value of the stage property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the stage property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getStage().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link StageType }
     * 
     * 
     */
    public List<StageType> getStage() {
        // Lazy creation means this getter never returns null, even after unmarshalling a document
        // with no stage elements.
        if (stage == null) {
            stage = new ArrayList<StageType>();
        }
        return this.stage;
    }

}
