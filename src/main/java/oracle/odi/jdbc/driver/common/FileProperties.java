/*
 * Describes the fixed set of properties offered by the simple file driver, each paired with a
 * validator and with short and long texts looked up in the description bundle. The static block
 * fills FIXED_FILE_PROP_LIST and then swaps it for a copy sorted with
 * ODIDriverProperties.compareByName. getAllProperties returns that list under the bundle's file
 * driver label. The three validators hold no state, so one instance of each serves every entry.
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

public class FileProperties {
    /**
     * Not final: the static block reassigns it to the sorted copy, and getAllProperties reads the
     * field at call time.
     */
    private static List<OdiTopologyObjectProperty> FIXED_FILE_PROP_LIST = new ArrayList<OdiTopologyObjectProperty>();


    private static ResourceBundle driverPropDesc =  ResourceBundle
            .getBundle("oracle/odi/jdbc/driver/common/driverPropertiesDesc");

    public static final String DriverTypeFile = driverPropDesc
            .getString("DriverTypeFile");

    /**
     * These fields must stay above the static block: static initializers run in textual order, so
     * moving the block first would pass null validators into the entries.
     */
    static final CommonPropertyValidators.PropertyValidator booleanValidator = new CommonPropertyValidators.BooleanPropertyValidator();
    static final CommonPropertyValidators.PropertyValidator integerValidator = new CommonPropertyValidators.IntegerPropertyValidator();
    static final CommonPropertyValidators.PropertyValidator noOpValidator = new CommonPropertyValidators.NoOpPropertyValidator();

    /**
     * Returns a new map on each call whose one entry is the shared list, not a copy.
     */
    public static Map<String, List<OdiTopologyObjectProperty>> getAllProperties() {
	        Map<String, List<OdiTopologyObjectProperty>> map = new HashMap<>();
        map.put(DriverTypeFile, FIXED_FILE_PROP_LIST);
        return map;
    }

    static {
        //driver properties available for simple file accessor
        FIXED_FILE_PROP_LIST.add(new OdiTopologyObjectProperty("ENCODING", "ENCODING", null, null, null,
                "ISO8859_1", false,
                noOpValidator, true,
                driverPropDesc.getString("FileDriver.encodingShort"),
                driverPropDesc.getString("FileDriver.encodingLong"),
                DriverTypeFile,
                IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.STRING));
        // Boolean entries use booleanValidator, which takes true/y/yes/1 and false/n/no/0 in any
        // case with spaces trimmed, and also null; the 'False' string passed here lowercases to
        // 'false' and passes.
        FIXED_FILE_PROP_LIST.add(new OdiTopologyObjectProperty("TRUNC_FIXED_STRINGS", "TRUNC_FIXED_STRINGS", null, null,
                SpecialDriverPropertiesConstants.booleanList, "False", false, booleanValidator, true,
                driverPropDesc.getString("FileDriver.TfsShort"),
                driverPropDesc.getString("FileDriver.TfsLong"),
                DriverTypeFile, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        FIXED_FILE_PROP_LIST.add(new OdiTopologyObjectProperty("TRUNC_DEL_STRINGS", "TRUNC_DEL_STRINGS", null, null,
                SpecialDriverPropertiesConstants.booleanList, "False", false, booleanValidator, true,
                driverPropDesc.getString("FileDriver.TdsShort"),
                driverPropDesc.getString("FileDriver.TdsLong"),
                DriverTypeFile, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        // OPT differs from the other boolean entries only in passing false rather than true in the
        // argument after the validator.
        FIXED_FILE_PROP_LIST.add(new OdiTopologyObjectProperty("OPT", "OPT", null, null,
                SpecialDriverPropertiesConstants.booleanList, "False", false, booleanValidator, false,
                driverPropDesc.getString("FileDriver.OptShort"),
                driverPropDesc.getString("FileDriver.OptLong"),
                DriverTypeFile, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        FIXED_FILE_PROP_LIST.add(new OdiTopologyObjectProperty("NO_PAD_DEL_NUMERIC", "NO_PAD_DEL_NUMERIC", null, null,
                SpecialDriverPropertiesConstants.booleanList, "False", false, booleanValidator, true,
                driverPropDesc.getString("FileDriver.NpdnShort"),
                driverPropDesc.getString("FileDriver.NpdnLong"),
                DriverTypeFile, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));
        // This entry passes no value strings at all; the no-op validator accepts any input,
        // including null.
        FIXED_FILE_PROP_LIST.add(new OdiTopologyObjectProperty("ERR_FILE_PATH", "ERR_FILE_PATH", null, null, null, null, false,
                noOpValidator, true,
                driverPropDesc.getString("FileDriver.EfpShort"),
                driverPropDesc.getString("FileDriver.EfpLong"),
                DriverTypeFile,
                IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.STRING));
        // String.valueOf(0) yields '0', which integerValidator accepts; a value such as '1.5' or
        // 'abc' would be rejected.
        FIXED_FILE_PROP_LIST.add(new OdiTopologyObjectProperty("MULTIBYTES_MODE", "MULTIBYTES_MODE", null, null, null, String.valueOf(0), false,
                integerValidator, true,
                driverPropDesc.getString("FileDriver.MmShort"),
                driverPropDesc.getString("FileDriver.MmLong"),
                DriverTypeFile, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.NUMERIC));
        FIXED_FILE_PROP_LIST.add(new OdiTopologyObjectProperty("DATA_CONTAINS_LINE_SEPARATOR", "DATA_CONTAINS_LINE_SEPARATOR", null, null,
                SpecialDriverPropertiesConstants.booleanList, "False", false, booleanValidator, true,
                driverPropDesc.getString("FileDriver.DclsShort"),
                driverPropDesc.getString("FileDriver.DclsLong"),
                DriverTypeFile, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));

        FIXED_FILE_PROP_LIST.add(new OdiTopologyObjectProperty("NO_RTRIM_DEL_STRING", "NO_RTRIM_DEL_STRING", null, null,
                SpecialDriverPropertiesConstants.booleanList, "False", false,
                booleanValidator, true,
                driverPropDesc.getString("FileDriver.NrdsShort"),
                driverPropDesc.getString("FileDriver.NrdsLong"),
                DriverTypeFile, IOdiTopologyObjectProperties.OdiTopologyObjectPropertyType.BOOLEAN));

        // Collectors.toList builds a new list, so this line must run after the last add; entries
        // added after it would go into the sorted copy without being re-sorted.
        FIXED_FILE_PROP_LIST = FIXED_FILE_PROP_LIST.stream().sorted(ODIDriverProperties.compareByName).collect(Collectors.toList());
    }
}
