/*
 * Stores and reads, in a mapping's hidden property, the global ids of two companion reusable
 * mappings: one for shape and one for a temp table. The getters pull the id out through
 * IncompatiblePropUtil and resolve it to a ReusableMapping through the mapping adapter's entity
 * manager. The setters read the hidden property map, change one key and write the map back. Every
 * method catches exceptions and logs them as warnings instead of throwing. Failures surface as
 * null, or as false from isTempMapping.
 */
package oracle.odi.domain.mapping.compatibility;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.odi.adapter.OdiAdapter;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.project.interfaces.compatibility.IncompatiblePropUtil;

/**
 * Helper class to handle the compatible mappings. The compatible mapping
 * refers to some internal reusable mappings whose global ids are stored in
 * the hidden property of the mapping.
 */
public class CompatibleMappingHelper {

    /**
     * Shares the mapping package's logger, so every exception caught below is logged there as a
     * warning rather than reaching the caller.
     */
    private static Logger JAVA_LOGGER = MappingUtils.JAVA_LOGGER;

    /**
     * Hidden-property keys that hold the global ids of the shape and temp-table reusable mappings;
     * getRmsRmtGuidFromHiddenProp reads the same keys from the raw XML string.
     */
    public static final String TEMP_REUSABLE_MAPPING_FOR_SHAPE = "TEMP_REUSABLE_MAPPING_FOR_SHAPE";
    public static final String TEMP_REUSABLE_MAPPING_FOR_TEMP_TABLE = "TEMP_REUSABLE_MAPPING_FOR_TEMP_TABLE";

    /**
     * Reads the shape id into a throwaway map and resolves it with the adapter's ReusableMapping
     * finder by global id. Returns null for a null mapping, an absent id, or any exception, which
     * is logged rather than thrown.
     */
    public static ReusableMapping getReusableMappingForShape(Mapping mapping)
    {
        if (mapping == null)
        {
            return null;
        }

        ReusableMapping rmShape = null;

        try
        {
            Map<String, String> propMap = new LinkedHashMap<String, String>();
            String rmShapeId = IncompatiblePropUtil.getIncompatible11gPropFrom12cObject(mapping, propMap, TEMP_REUSABLE_MAPPING_FOR_SHAPE);

            if (rmShapeId != null)
            {
                OdiAdapter adapter = (OdiAdapter) mapping.getAdapter();
                rmShape = (ReusableMapping) adapter.getEntityManager().getFinder(ReusableMapping.class).findByGlobalId(rmShapeId);
            }
        }
        catch (Exception e)
        {
            JAVA_LOGGER.log(Level.WARNING, "Exception occurred.", e);
        }
        return rmShape;
    }

    /**
     * Read-modify-write of the hidden property map, so other keys are kept and only the shape key
     * changes. A null rms puts null under the key rather than removing it.
     */
    public static void setReusableMappingForShape(Mapping mapping, ReusableMapping rms)
    {
        if (mapping == null)
        {
            return;
        }

        try
        {
            Map<String, String> propMap = IncompatiblePropUtil.getHiddenPropMap(mapping);
            propMap.put(TEMP_REUSABLE_MAPPING_FOR_SHAPE, (rms == null ? null : rms.getGlobalId()));
            IncompatiblePropUtil.setToHiddenProperty(mapping, propMap);
        }
        catch (Exception e)
        {
            JAVA_LOGGER.log(Level.WARNING, "Exception occurred.", e);
        }
    }

    /**
     * Same read-modify-write as setReusableMappingForShape, but on the temp-table key; the two
     * setters touch separate keys.
     */
    public static void setReusableMappingForTempTable(Mapping mapping, ReusableMapping rmt)
    {
        if (mapping == null)
        {
            return;
        }

        try
        {
            Map<String, String> propMap = IncompatiblePropUtil.getHiddenPropMap(mapping);
            propMap.put(TEMP_REUSABLE_MAPPING_FOR_TEMP_TABLE, (rmt == null ? null : rmt.getGlobalId()));
            IncompatiblePropUtil.setToHiddenProperty(mapping, propMap);
        }
        catch (Exception e)
        {
            JAVA_LOGGER.log(Level.WARNING, "Exception occurred.", e);
        }
    }

    /**
     * Mirror of getReusableMappingForShape for the temp-table key; returns null on a null mapping,
     * a missing id or a logged exception.
     */
    public static ReusableMapping getReusableMappingForTempTable(Mapping mapping)
    {
        if (mapping == null)
        {
            return null;
        }

        ReusableMapping rmTempTable = null;

        try
        {
            Map<String, String> propMap = new LinkedHashMap<String, String>();
            String rmTempTableId = IncompatiblePropUtil.getIncompatible11gPropFrom12cObject(mapping,
                propMap, TEMP_REUSABLE_MAPPING_FOR_TEMP_TABLE);

            if (rmTempTableId != null)
            {
                OdiAdapter adapter = (OdiAdapter) mapping.getAdapter();
                rmTempTable = (ReusableMapping) adapter.getEntityManager().getFinder(ReusableMapping.class).findByGlobalId(rmTempTableId);
            }
        }
        catch (Exception e)
        {
            JAVA_LOGGER.log(Level.WARNING, "Exception occurred.", e);
        }
        return rmTempTable;
    }

    /**
     * @param hiddenProp     hidden property which is wrapped by xml format.
     *                       See IncompatiblePropUtil for detail.
     */
    public static String[] getRmsRmtGuidFromHiddenProp(String hiddenProp)
    {
        // The result is null when the input is null, cannot be unwrapped, or holds neither key.
        // Otherwise it is a two-element array with the shape guid at index 0 and the temp-table
        // guid at index 1, and either may be null. Example: a property holding only the temp-table
        // key yields {null, guid}.
        String[] guids = null;
        if (hiddenProp != null)
        {
            try
            {
                Map<String, String> map = IncompatiblePropUtil.unwrapFromXML(hiddenProp);
                String rmsGuid = map.get(TEMP_REUSABLE_MAPPING_FOR_SHAPE);
                String rmtGuid = map.get(TEMP_REUSABLE_MAPPING_FOR_TEMP_TABLE);
                if (rmsGuid != null || rmtGuid != null)
                {
                    guids = new String[2];
                    guids[0] = rmsGuid;
                    guids[1] = rmtGuid;
                }
            }
            catch (Exception e)
            {
                JAVA_LOGGER.log(Level.WARNING, "Exception occurred.", e);
            }
        }
        return guids;
    }

    /**
     * @see #getRmsRmtGuidFromHiddenProp(String)
     */
    public static String getRmsGuidFromHiddenProp(String hiddenProp)
    {
        String[] guids = getRmsRmtGuidFromHiddenProp(hiddenProp);
        // A null array means neither guid was found, so null is returned instead of indexing into
        // it.
        if (guids != null)
        {
            return guids[0];
        }
        return null;
    }

    /**
     * @see #getRmsRmtGuidFromHiddenProp(String)
     */
    public static String getRmtGuidFromHiddenProp(String hiddenProp)
    {
        String[] guids = getRmsRmtGuidFromHiddenProp(hiddenProp);
        if (guids != null)
        {
            return guids[1];
        }
        return null;
    }

    /**
     * It checks the hidden property of the mapping to see if its database
     * schema is set to something other than an existing datastore schema,
     * i.e. it comes from a temp Datastore in 11g.
     */
    public static boolean isTempMapping(Mapping mapping)
    {
        if (mapping == null)
        {
            return false;
        }

        try
        {
            Map<String, String> propMap = IncompatiblePropUtil.getHiddenPropMap(mapping);
            String schema = propMap.get("databaseSchema");
            // Only a missing key or the value EXISTING counts as a regular mapping; any other
            // non-null schema value marks it as a temp mapping.
            if (schema == null || "EXISTING".equals(schema))
            {
                return false;
            }
            return true;
        }
        catch (Exception e)
        {
            // On failure the mapping is treated as not temporary.
            JAVA_LOGGER.log(Level.WARNING, "Exception occurred.", e);
        }
        return false;
    }

}
