/*
 * Holds the property descriptors of the complex-file driver type and the names used for its
 * namespace-prefix option. Class initialization loads the description bundle, resolves the
 * driver-type labels from it, fills COMPLEX_PROP_LIST in the static block and then replaces it
 * with a sorted copy. getAllComplexFileProperties exposes that list keyed by the complex driver
 * label.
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

public class ComplexFileProperties {

    public static ResourceBundle driverPropDesc =  ResourceBundle
            .getBundle("oracle/odi/jdbc/driver/common/driverPropertiesDesc");

    public static final String DriverTypeXML = driverPropDesc
            .getString("DriverTypeXML");
    public static final String DriverTypeComp = driverPropDesc
            .getString("DriverTypeComplex");
    public static final String DriverTypeDB = driverPropDesc
            .getString("DriverTypeExternalDB");

    public static final String PROP_NS_PREFIX_GENERATION = "NSPrefixGeneration";
    public static final String nsPreGen = "ns_prefix_generation";
    static List<OdiTopologyObjectProperty> COMPLEX_PROP_LIST = new ArrayList<OdiTopologyObjectProperty>();

    /**
     * Builds a fresh single-entry map on each call, but the value is the shared static list
     * itself, so changes made through it are visible to every caller.
     */
    public static Map<String, List<OdiTopologyObjectProperty>> getAllComplexFileProperties() {
        Map<String, List<OdiTopologyObjectProperty>> map = new HashMap<>();
        map.put(DriverTypeComp, COMPLEX_PROP_LIST);
        return map;
    }

    /**
     * Accepts only 'xml', 'xsd' or 'auto' in any case; null is rejected.
     */
    public static final CommonPropertyValidators.PropertyValidator nsPrefixGenerationValidator = new CommonPropertyValidators.NSPrefixGenerationValidator();

    static {
        // Static initializers run in textual order, so driverPropDesc and DriverTypeComp are
        // already set when this block reads them.
        COMPLEX_PROP_LIST.add(
                new OdiTopologyObjectProperty(SpecialDriverPropertiesConstants.PROP_TRANSLATOR_TYPE_LNG,
                        SpecialDriverPropertiesConstants.PROP_TRANSLATOR_TYPE_ABR,
                        "TranslatorType",
                        null,
                        new String[] {"", "json"},
                        "",
                        false,
                        new CommonPropertyValidators.NXSDTranslatorTypeValidator(),
                        true,
                        driverPropDesc.getString("ComFileDriver.translatorTypeShort"),
                        driverPropDesc.getString("ComFileDriver.translatorTypeLong"),
                        DriverTypeComp, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.STRING));
        // Collectors.toList builds a new list, so anything added after this line would land in the
        // sorted copy without being re-sorted.
        COMPLEX_PROP_LIST = COMPLEX_PROP_LIST.stream().sorted(ODIDriverProperties.compareByName).collect(Collectors.toList());
    }
}
