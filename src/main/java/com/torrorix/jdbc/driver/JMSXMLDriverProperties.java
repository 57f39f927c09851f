package com.torrorix.jdbc.driver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.dataservers.config.OdiTopologyObjectProperty;
import oracle.odi.jdbc.driver.common.JMSXMLProperties;
import oracle.odi.jdbc.driver.common.ODIDriverProperties;
import oracle.odi.jdbc.driver.common.XmlProperties;

/**
 * Properties of the JMS XML driver: the JMS properties plus those of the XML driver it reads
 * the messages with.
 */
public class JMSXMLDriverProperties extends ODIDriverProperties
{
    @Override
    public List<String> getPropertyCategories()
    {
        // The categories are the keys of the merged map, in that map's order.
        return new ArrayList<String>(getAllProperties().keySet());
    }

    @Override
    public Map<String, List<OdiTopologyObjectProperty>> getAllProperties()
    {
        // Later puts win: an XML or database category replaces a JMS category of the same name.
        Map<String, List<OdiTopologyObjectProperty>> map = JMSXMLProperties.getAllJmsXmlProperties();
        map.putAll(XmlProperties.getAllXMLProperties());
        map.putAll(XmlProperties.getAllDBProperties());
        return map;
    }
}
