package oracle.odi.runtime.agent.invocation.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for OdiAgentInstanceInfo complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="OdiAgentInstanceInfo">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Protocol" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Host" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Port" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="UrlPath" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="ServiceUrl" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="AgentType" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="WLSDomain" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OdiAgentInstanceInfo", propOrder = {
    "protocol",
    "host",
    "port",
    "urlPath",
    "serviceUrl",
    "agentType",
    "wlsDomain"
})
public class OdiAgentInstanceInfo {

    // All seven elements are required Strings and must stay in the propOrder sequence, which
    // matches the schema sequence.
    @XmlElement(name = "Protocol", required = true)
    protected String protocol;
    @XmlElement(name = "Host", required = true)
    protected String host;
    // Port is carried as a String, not a number, so no range or numeric check happens during
    // binding.
    @XmlElement(name = "Port", required = true)
    protected String port;
    @XmlElement(name = "UrlPath", required = true)
    protected String urlPath;
    @XmlElement(name = "ServiceUrl", required = true)
    protected String serviceUrl;
    @XmlElement(name = "AgentType", required = true)
    protected String agentType;
    // The field is wlsDomain but the XML name is WLSDomain and the accessors are getWLSDomain and
    // setWLSDomain; propOrder refers to the field name.
    @XmlElement(name = "WLSDomain", required = true)
    protected String wlsDomain;

    /**
     * Gets the value of the protocol property.
     * 
     * @return possible object is {@link String }
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * Sets the value of the protocol property.
     * 
     * @param value allowed object is {@link String }
     */
    public void setProtocol(String value) {
        this.protocol = value;
    }

    /**
     * Gets the value of the host property.
     * 
     * @return possible object is {@link String }
     */
    public String getHost() {
        return host;
    }

    /**
     * Sets the value of the host property.
     * 
     * @param value allowed object is {@link String }
     */
    public void setHost(String value) {
        this.host = value;
    }

    /**
     * Gets the value of the port property.
     * 
     * @return possible object is {@link String }
     */
    public String getPort() {
        return port;
    }

    /**
     * Sets the value of the port property.
     * 
     * @param value allowed object is {@link String }
     */
    public void setPort(String value) {
        this.port = value;
    }

    /**
     * Gets the value of the urlPath property.
     * 
     * @return possible object is {@link String }
     */
    public String getUrlPath() {
        return urlPath;
    }

    /**
     * Sets the value of the urlPath property.
     * 
     * @param value allowed object is {@link String }
     */
    public void setUrlPath(String value) {
        this.urlPath = value;
    }

    /**
     * Gets the value of the serviceUrl property.
     * 
     * @return possible object is {@link String }
     */
    public String getServiceUrl() {
        return serviceUrl;
    }

    /**
     * Sets the value of the serviceUrl property.
     * 
     * @param value allowed object is {@link String }
     */
    public void setServiceUrl(String value) {
        this.serviceUrl = value;
    }

    /**
     * Gets the value of the agentType property.
     * 
     * @return possible object is {@link String }
     */
    public String getAgentType() {
        return agentType;
    }

    /**
     * Sets the value of the agentType property.
     * 
     * @param value allowed object is {@link String }
     */
    public void setAgentType(String value) {
        this.agentType = value;
    }

    /**
     * Gets the value of the wlsDomain property.
     * 
     * @return possible object is {@link String }
     */
    public String getWLSDomain() {
        // Accessor name follows the XML element WLSDomain rather than the field name.
        return wlsDomain;
    }

    /**
     * Sets the value of the wlsDomain property.
     * 
     * @param value allowed object is {@link String }
     */
    public void setWLSDomain(String value) {
        this.wlsDomain = value;
    }

}
