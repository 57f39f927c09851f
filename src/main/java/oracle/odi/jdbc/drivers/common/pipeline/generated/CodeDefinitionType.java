package oracle.odi.jdbc.drivers.common.pipeline.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.eclipse.persistence.oxm.annotations.XmlCDATA;

/**
 * <p>Java class for codeDefinitionType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "codeDefinitionType", propOrder = {
    "javaClass",
    "groovyScript",
    "code",
    "plaintextCode"
})
public class CodeDefinitionType {

    // Parsed values are whitespace-collapsed by the adapter, so surrounding or repeated spaces in
    // the XML never reach the class name.
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String javaClass;
    // Only consulted when neither code nor plaintextCode has text; a file path is tried first,
    // then a classpath resource.
    protected String groovyScript;
    // When this has text it wins over plaintextCode, and it is Base64-decoded before compiling.
    protected String code;
    // Written out as CDATA so script text with angle brackets or ampersands survives without
    // escaping.
    @XmlCDATA
    protected String plaintextCode;
    // Names the charset of the decoded script bytes and of a classpath script; the builder falls
    // back to UTF8 when this has no text.
    @XmlAttribute(name = "encoding")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String encoding;

    /**
     * Fully qualified name of the class implementing this pipeline stage
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getJavaClass() {
        return javaClass;
    }

    /**
     * Sets the value of the javaClass property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setJavaClass(String value) {
        this.javaClass = value;
    }

    /**
     * Filesystem or classpath location of the file containing the implementation of this stage
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGroovyScript() {
        return groovyScript;
    }

    /**
     * Sets the value of the groovyScript property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGroovyScript(String value) {
        this.groovyScript = value;
    }

    /**
     * Base64 encoded implementation of the stage body
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCode() {
        return code;
    }

    /**
     * Sets the value of the code property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCode(String value) {
        this.code = value;
    }

    /**
     * Gets the value of the plaintextCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPlaintextCode() {
        return plaintextCode;
    }

    /**
     * Sets the value of the plaintextCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPlaintextCode(String value) {
        this.plaintextCode = value;
    }

    /**
     * Gets the value of the encoding property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     * Sets the value of the encoding property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEncoding(String value) {
        this.encoding = value;
    }

}
