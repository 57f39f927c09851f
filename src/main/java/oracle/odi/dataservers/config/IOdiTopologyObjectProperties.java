package oracle.odi.dataservers.config;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.odi.jdbc.driver.common.PropertyDetailsFromUrl;

/**
 * 1)Expose the properties 2)Expose property categories 3)Fetch properties
 * details from URL and already selected properties
 */
public interface IOdiTopologyObjectProperties
{
    /**
     * Implementations may throw any checked exception, so callers must handle Exception.
     */
    public PropertyDetailsFromUrl getPropertiesFromURLAndPropList(String Url,
        Properties propList, Logger log) throws Exception;
    
    /**
     * Declares how a property value is typed.
     */
    public enum OdiTopologyObjectPropertyType
    {
        NUMERIC, STRING, CLASSPATH_RESOURCE, FILE, BOOLEAN
    }
    
    /**
     * Each key maps to a list of properties; the list order is set by the implementation.
     */
    public Map<String, List<OdiTopologyObjectProperty>> getAllProperties();
    
    /**
     * Categories are returned as plain strings.
     */
    public List<String> getPropertyCategories();
    
}
