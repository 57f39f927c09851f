/*
 * Reports the file driver's property categories and properties, both taken from FileProperties.
 */
package com.torrorix.jdbc.driver.file;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.dataservers.config.OdiTopologyObjectProperty;
import oracle.odi.jdbc.driver.common.FileProperties;
import oracle.odi.jdbc.driver.common.ODIDriverProperties;

/**
 * Properties of the file driver.
 */
public class FileDriverProperties extends ODIDriverProperties
{
    @Override
    public List<String> getPropertyCategories()
    {
        // The categories are the keys of the property map, copied into a new list that the caller
        // may change.
        return new ArrayList<String>(getAllProperties().keySet());
    }

    @Override
    public Map<String, List<OdiTopologyObjectProperty>> getAllProperties()
    {
        return FileProperties.getAllProperties();
    }
}
