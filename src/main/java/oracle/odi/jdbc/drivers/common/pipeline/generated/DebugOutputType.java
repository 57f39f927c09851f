package oracle.odi.jdbc.drivers.common.pipeline.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for debugOutputType complex type: the location where a stage writes its debug
 * output, and the encoding of that file.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "debugOutputType", propOrder = {
    "value"
})
public class DebugOutputType {

    // The debug location is the text content of the element, not a child element.
    @XmlValue
    protected String value;
    // The encoding is an optional attribute; it is null when the attribute is absent from the XML.
    @XmlAttribute(name = "encoding")
    protected String encoding;

    /**
     * Gets the value of the value property: the debug location.
     * 
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets the value of the encoding property.
     * 
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * Sets the value of the encoding property.
     * 
     */
    public void setEncoding(String value) {
        this.encoding = value;
    }

}
