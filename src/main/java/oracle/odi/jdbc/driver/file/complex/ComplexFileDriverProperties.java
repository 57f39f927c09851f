/*
 * Builds the property catalogue shown for a complex-file data server. It starts from the XML
 * driver's property map and removes eight properties from the XML category list. It then re-adds
 * the namespace prefix property, limited to one value, and merges in the complex-file categories.
 * getPropertyCategories derives its list from the keys of that same map, so categories follow
 * whatever getAllProperties returns.
 */
package oracle.odi.jdbc.driver.file.complex;

import com.torrorix.jdbc.driver.xml.XmlDriverProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.odi.dataservers.config.IOdiTopologyObjectProperties;
import oracle.odi.dataservers.config.OdiTopologyObjectProperty;
import oracle.odi.jdbc.driver.common.ComplexFileProperties;
import oracle.odi.jdbc.driver.common.ODIDriverProperties;

public class ComplexFileDriverProperties extends ODIDriverProperties {

    @Override
    public List<String> getPropertyCategories() {
        // A new list is built on each call, in the iteration order of the map's key set.
        List<String> propCategories = new ArrayList<String>();
        Map<String, List<OdiTopologyObjectProperty>> map = getAllProperties();
        propCategories.addAll(map.keySet());
        return propCategories;
    }

    /**
     * @see ODIDriverProperties#getAllProperties()
     */
    @Override
    @SuppressWarnings("oracle.jdeveloper.java.unchecked-generic-array-creation")
    public Map<String, List<OdiTopologyObjectProperty>> getAllProperties() {

        // The XML category list taken from this map is edited in place below, and the same map is
        // then returned with the complex-file entries added.
        XmlDriverProperties xmlProps = new XmlDriverProperties();
        Map<String, List<OdiTopologyObjectProperty>> compFileProperties = xmlProps.getAllProperties();

        //    	We don't support some of the properties. Remove them from the default properties to hide
        List<OdiTopologyObjectProperty> propList =
            compFileProperties.get(ComplexFileProperties.DriverTypeXML);
        
        List<OdiTopologyObjectProperty> toBeRemoved = new ArrayList<OdiTopologyObjectProperty>();
        for (OdiTopologyObjectProperty property: propList) {
        	// Properties are matched by their long parameter name, and eight names are dropped.
        	if ("ns_prefix_generation".equals(property.getLongParam()) ||
        		"translator_type".equals(property.getLongParam()) ||
        		"log_file".equals(property.getLongParam()) ||
        		"generate_dtd".equals(property.getLongParam()) ||
        		"no_default_ns".equals(property.getLongParam()) ||
        		"add_schema_bundle".equals(property.getLongParam()) ||
        		"add_schema_path".equals(property.getLongParam()) ||
        		"ignore_unknown_elements".equals(property.getLongParam())
        		) {
        		toBeRemoved.add(property);
        	} 

        	// The loop stops as soon as eight matches are collected; a name listed twice counts
        	// twice toward that total.
        	if (toBeRemoved.size() == 8)
        		break;
        }

        // Removal waits until the loop ends, because removing from propList inside the for-each
        // would throw ConcurrentModificationException.
        propList.removeAll(toBeRemoved);
        
        // This re-adds ns_prefix_generation under the short name nspg, with xsd as its only
        // allowed value and its default. That matches the nspg=xsd that ComplexFileDriver appends
        // to every connection URL.
        propList.add(new OdiTopologyObjectProperty
        		("ns_prefix_generation", "nspg",
        		"NSPrefixGeneration", new String[] { "xsd"},
				"xsd",false, ComplexFileProperties.nsPrefixGenerationValidator, false,
				ComplexFileProperties.driverPropDesc.getString("XmlDriver.ncPrefixGenShort"),
				ComplexFileProperties.driverPropDesc.getString("XmlDriver.ncPrefixGenLong"),
				ComplexFileProperties.DriverTypeXML,
				IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.STRING
				));
        // If a key returned here already exists in the map, its list replaces the one edited
        // above.
        compFileProperties.putAll(ComplexFileProperties.getAllComplexFileProperties());
        return compFileProperties;
    }
}
