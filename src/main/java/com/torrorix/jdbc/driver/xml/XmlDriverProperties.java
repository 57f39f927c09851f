package com.torrorix.jdbc.driver.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.dataservers.config.OdiTopologyObjectProperty;
import oracle.odi.jdbc.driver.common.ODIDriverProperties;
import oracle.odi.jdbc.driver.common.XmlProperties;

/**
 * Properties of the XML driver: the XML properties and those of the external database.
 * Each call hands out its own lists, so a caller may remove items from them.
 */
public class XmlDriverProperties extends ODIDriverProperties
{
    @Override
    public List<String> getPropertyCategories()
    {
        // The categories are the keys of a new HashMap, so their order is not fixed.
        return new ArrayList<String>(getAllProperties().keySet());
    }

    @Override
    public Map<String, List<OdiTopologyObjectProperty>> getAllProperties()
    {
        // Each list is copied, so callers can change it without touching the shared lists. A
        // missing category makes the ArrayList copy throw NullPointerException.
        Map<String, List<OdiTopologyObjectProperty>> map = new HashMap<String, List<OdiTopologyObjectProperty>>();
        map.put(XmlProperties.DriverTypeXML,
                new ArrayList<OdiTopologyObjectProperty>(XmlProperties.getAllXMLProperties().get(XmlProperties.DriverTypeXML)));
        map.put(XmlProperties.DriverTypeDB,
                new ArrayList<OdiTopologyObjectProperty>(XmlProperties.getAllDBProperties().get(XmlProperties.DriverTypeDB)));
        return map;
    }
}
