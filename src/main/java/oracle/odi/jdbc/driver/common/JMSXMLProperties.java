/*
 * Declares the two properties of the JMS XML driver type, each with short and long texts from the
 * description bundle, and publishes them sorted with ODIDriverProperties.compareByName under the
 * JMS XML driver label.
 */
package oracle.odi.jdbc.driver.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import oracle.odi.dataservers.config.IOdiTopologyObjectProperties;
import oracle.odi.dataservers.config.OdiTopologyObjectProperty;

public class JMSXMLProperties extends XmlProperties {
    private static ResourceBundle driverPropDesc =  ResourceBundle
            .getBundle("oracle/odi/jdbc/driver/common/driverPropertiesDesc");

    private static final CommonPropertyValidators.PropertyValidator noOpValidator = new CommonPropertyValidators.NoOpPropertyValidator();

    /**
     * Declared before the static block, so it is already an empty list when the block adds to it;
     * the block later replaces it with the sorted copy.
     */
    private static List<OdiTopologyObjectProperty> JMS_XML_PROPS_LIST = new ArrayList<>();

    public static final String DriverTypeJMSXML = driverPropDesc
            .getString("DriverTypeJMSXML");

    /**
     * Each call wraps the shared static list in a new single-entry map; the list is not copied.
     */
    public static Map<String, List<OdiTopologyObjectProperty>> getAllJmsXmlProperties() {
        Map<String, List<OdiTopologyObjectProperty>> map = new HashMap<>();
        map.put(DriverTypeJMSXML, JMS_XML_PROPS_LIST);
        return map;
    }

    static {
        JMS_XML_PROPS_LIST.add(new OdiTopologyObjectProperty("JMSXML_ROWSEPARATOR", "JMSXML_ROWSEPARATOR", null, null,
                "5B23245D", false, noOpValidator, true,
                driverPropDesc.getString("JmsXmlDriver.jmsRowSepShort"),
                driverPropDesc.getString("JmsXmlDriver.jmsRowSepLong"),
                DriverTypeJMSXML, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.STRING));
        // Uses noOpValidator like the row separator entry, so any value, including null, passes;
        // it passes true where the row separator entry passes false.
        JMS_XML_PROPS_LIST.add(new OdiTopologyObjectProperty("JMS_DESTINATION", "JMS_DESTINATION", null, null, null, true, noOpValidator, true,
                driverPropDesc.getString("JmsXmlDriver.jmsDestShort"),
                driverPropDesc.getString("JmsXmlDriver.jmsDestLong"),
                DriverTypeJMSXML,
                IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.STRING));

        JMS_XML_PROPS_LIST = JMS_XML_PROPS_LIST.stream().sorted(ODIDriverProperties.compareByName).collect(Collectors.toList());
    }
}
