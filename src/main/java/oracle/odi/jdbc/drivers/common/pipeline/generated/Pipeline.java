package oracle.odi.jdbc.drivers.common.pipeline.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "inputStages",
    "outputStages"
})
@XmlRootElement(name = "pipeline")
public class Pipeline {

    // Null here makes the builder use only the default terminal input stage.
    @XmlElement(name = "input-stages")
    protected PipelineStagesType inputStages;
    // Null here makes the builder use only the default terminal output stage.
    @XmlElement(name = "output-stages")
    protected PipelineStagesType outputStages;

    /**
     * Gets the value of the inputStages property.
     * 
     * @return
     *     possible object is
     *     {@link PipelineStagesType }
     *     
     */
    public PipelineStagesType getInputStages() {
        return inputStages;
    }

    /**
     * Sets the value of the inputStages property.
     * 
     * @param value
     *     allowed object is
     *     {@link PipelineStagesType }
     *     
     */
    public void setInputStages(PipelineStagesType value) {
        this.inputStages = value;
    }

    /**
     * Gets the value of the outputStages property.
     * 
     * @return
     *     possible object is
     *     {@link PipelineStagesType }
     *     
     */
    public PipelineStagesType getOutputStages() {
        return outputStages;
    }

    /**
     * Sets the value of the outputStages property.
     * 
     * @param value
     *     allowed object is
     *     {@link PipelineStagesType }
     *     
     */
    public void setOutputStages(PipelineStagesType value) {
        this.outputStages = value;
    }

}
