package oracle.odi.jdbc.drivers.common.pipeline.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for stageType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stageType", propOrder = {
    "codeDefinition",
    "props",
    "debugOutput"
})
public class StageType {

    // The builder reads this without a null check, so a stage without it fails with a
    // NullPointerException.
    @XmlElement(required = true)
    protected CodeDefinitionType codeDefinition;
    // Optional; a null value gives the stage an empty Properties.
    protected PropsType props;
    // Optional; a null value gives the stage a null debug location and UTF8 debug encoding.
    protected DebugOutputType debugOutput;
    // Passed to the stage constructor, used in every error message and as the script name when
    // compiling inline code.
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String name;

    /**
     * Gets the value of the codeDefinition property.
     * 
     * @return
     *     possible object is
     *     {@link CodeDefinitionType }
     *     
     */
    public CodeDefinitionType getCodeDefinition() {
        return codeDefinition;
    }

    /**
     * Sets the value of the codeDefinition property.
     * 
     * @param value
     *     allowed object is
     *     {@link CodeDefinitionType }
     *     
     */
    public void setCodeDefinition(CodeDefinitionType value) {
        this.codeDefinition = value;
    }

    /**
     * Gets the value of the props property.
     * 
     * @return
     *     possible object is
     *     {@link PropsType }
     *     
     */
    public PropsType getProps() {
        return props;
    }

    /**
     * Sets the value of the props property.
     * 
     * @param value
     *     allowed object is
     *     {@link PropsType }
     *     
     */
    public void setProps(PropsType value) {
        this.props = value;
    }

    /**
     * Gets the value of the debugOutput property.
     * 
     * @return
     *     possible object is
     *     {@link DebugOutputType }
     *     
     */
    public DebugOutputType getDebugOutput() {
        return debugOutput;
    }

    /**
     * Sets the value of the debugOutput property.
     * 
     * @param value
     *     allowed object is
     *     {@link DebugOutputType }
     *     
     */
    public void setDebugOutput(DebugOutputType value) {
        this.debugOutput = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

}
