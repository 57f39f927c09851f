/*
 * Maps a technology name to a new driver-properties object for technologies whose drivers have
 * their own property set. Names are compared ignoring case. FILE and ORACLE_OBJECT_STORAGE share
 * the file driver properties, and the queue and topic JMS XML variants share one class.
 */
package oracle.odi.runtime.topology;

import com.torrorix.jdbc.driver.JMSXMLDriverProperties;
import com.torrorix.jdbc.driver.file.FileDriverProperties;
import com.torrorix.jdbc.driver.ldap.LDAPDriverProperties;
import com.torrorix.jdbc.driver.xml.XmlDriverProperties;

import java.util.Locale;

import oracle.odi.core.resources.Messages;
import oracle.odi.dataservers.config.IOdiTopologyObjectProperties;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.jdbc.driver.file.complex.ComplexFileDriverProperties;

public class SpecialDriverProperties {
    public SpecialDriverProperties() {
        super();
    }

    public static IOdiTopologyObjectProperties getPropertiesForTechno(String techName) throws Exception {
        // Stays null for JMSQUEUE and JMSTOPIC, whose branch creates nothing, so those names
        // return null rather than an object.
        IOdiTopologyObjectProperties odiDriverObj = null;
        if ("COMPLEX_FILE".equalsIgnoreCase(techName)) {
            odiDriverObj = new ComplexFileDriverProperties();
        } else if ("FILE".equalsIgnoreCase(techName) || "ORACLE_OBJECT_STORAGE".equalsIgnoreCase(techName)) {
            odiDriverObj = new FileDriverProperties();
        } else if ("LDAP".equalsIgnoreCase(techName)) {
            odiDriverObj = new LDAPDriverProperties();
        } else if ("XML".equalsIgnoreCase(techName)) {
            odiDriverObj = new XmlDriverProperties();
        } else if ("JMS_QUEUE_XML".equalsIgnoreCase(techName) || "JMS_TOPIC_XML".equalsIgnoreCase(techName)) {
            odiDriverObj = new JMSXMLDriverProperties();
        } else if ("JMSQUEUE".equalsIgnoreCase(techName) || "JMSTOPIC".equalsIgnoreCase(techName)) {
        } else {
            // Any other name, including null, which fails every equalsIgnoreCase test, raises an
            // exception with the ERR_NON_SPECIAL_DRIVER message in the default locale.
            throw new Exception(ErrorMessageUtils.buildErrorMessage(Locale.getDefault(),
                                                                    Messages.ERR_NON_SPECIAL_DRIVER,
                                                                    techName));
        }
        return odiDriverObj;
    }
}
