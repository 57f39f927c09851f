/*
 * Reads Spark options from an execution unit's option values and derives mapping-level switches
 * from them. findSparkEU picks the execution unit that runs on the SPARK_PYTHON technology.
 * isCheckpointing, useDataFrames and customImports each look up that unit and then read one option
 * through getEKMOptions or getEKMOptionValueString. Option retrieval errors are logged and
 * swallowed, so callers get whatever was gathered before the failure. isDebugMode reads an
 * environment variable, and getCurrentMappingCheckpointId builds a name from the mapping and
 * physical design names.
 */
package oracle.odi.mapping.generation.spark;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IOptionValue;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.physical.ExecutionUnit;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.mapping.generation.GenerationException;

/**
 * SparkUtils contains common methods for spark component
 */
public class SparkUtils
{

    /**
     * findSparkEU compares this with the internal name of each unit's execution technology.
     */
    private static final String SPARK_TECHNO_NAME = "SPARK_PYTHON";

    public static final String SPARK_PROPERTY_PREFIX = "spark.";

    public static final String SPARK_WORK_DIR = "spark-work-dir";

    public static final String SPARK_PROPERTY_SERVER_INSTANCE_NAME = "serverInstanceName";

    public static final String SPARK_DEFAULT_CONTEXT_TYPE = "SparkContext";

    public static final String SPARK_DEFAULT_CONTEXT_NAME = "sc";

    public static final String SPARK_PROPERTY_DEFAULT_VALUE_TAG = "<fromEUDataServer>";

    /**
     * Option name read by useDataFrames.
     */
    public static final String USE_DATAFRAMES = "spark.useDataFrames";

    /**
     * Option name read by customImports.
     */
    public static final String CUSTOM_IMPORTS = "customPythonImports";

    public static final String STREAMING_MODE = "STREAMING_MODE";

    public static final String STREAMING_PROPERTY_TIMEOUT = "spark.streaming.timeout";

    public static final String STREAMING_PROPERTY_BATCH_DURATION = "spark.batchDuration";

    /**
     * Option name read by isCheckpointing.
     */
    public static final String STREAMING_PROPERTY_CHECKPOINTING = "spark.checkpointing";

    public static final String STREAMING_PROPERTY_STOP_GRACEFULLY = "spark-stop-gracefully";

    public static final String STREAMING_CHECKPOINT_ID = "spark.checkpoint.id";

    private static final Logger LOGGER = Logger.getLogger(SparkUtils.class.getName());

    public static Map<String, String> getEKMOptions(ExecutionUnit eu)
    {
        // LinkedHashMap keeps the options in the order the unit returns them; a repeated name
        // overwrites the earlier value but keeps its first position.
        Map<String, String> ekmOptions = new LinkedHashMap<>();
        try
        {
            for (IOptionValue optValue : eu.getOptionValues())
            {
                if (optValue != null)
                {
                    String optionName = optValue.getName();
                    String optionValue = optValue.getOptionValueString();
                    // A null value becomes an empty string, so every entry has a non-null value
                    // before it is escaped.
                    if (optionValue == null)
                        optionValue = "";
                    ekmOptions.put(optionName,
                            SnpsStringTools.escapeJavaString(optionValue));
                }
            }
        }
        catch (AdapterException | MappingException | GenerationException e)
        {
            // The exception is logged without its cause and the partly filled map is returned, so
            // a failure looks like missing options to callers.
            LOGGER.log(Level.SEVERE, "Failed to retrieve spark ekm options");
        }
        return ekmOptions;
    }

    public static String getEKMOptionValueString(ExecutionUnit eu, String optionName)
    {
        // Stays an empty string when no option has the requested name or retrieval fails before a
        // match.
        String optionValue = "";
        try
        {
            for (IOptionValue optValue : eu.getOptionValues())
            {
                if (optValue != null && optValue.getName().equals(optionName))
                {
                    // There is no break, so when a name appears more than once the last match
                    // wins. Unlike getEKMOptions, this value is neither escaped nor replaced when
                    // null.
                    optionValue = optValue.getOptionValueString();
                }
            }
        }
        catch (AdapterException | MappingException | GenerationException e)
        {
            LOGGER.log(Level.SEVERE, "Failed to retrieve spark ekm option");
        }
        return optionValue;
    }

    protected static ExecutionUnit findSparkEU(MapPhysicalDesign pd) throws AdapterException, MappingException
    {
        for (ExecutionUnit eu : pd.getExecutionUnits())
        {
            // Returns the first unit whose technology internal name is SPARK_PYTHON, or null when
            // none matches.
            if (eu.getExecutionTechnology().getInternalName().equals(SPARK_TECHNO_NAME))
            {
                return eu;
            }
        }
        return null;
    }

    public static boolean isCheckpointing(MapPhysicalDesign pd)
            throws AdapterException, MappingException, GenerationException
    {
        Map<String, String> ekmOptions = getEKMOptions(findSparkEU(pd));
        if (ekmOptions.containsKey(STREAMING_PROPERTY_CHECKPOINTING))
        {
            // Boolean.valueOf is true only for the text true in any letter case, so TRUE gives
            // true while yes or 1 give false. A missing option also yields false.
            return Boolean.valueOf(ekmOptions.get(STREAMING_PROPERTY_CHECKPOINTING));
        }
        return false;
    }

    public static boolean useDataFrames(MapPhysicalDesign pd)
            throws AdapterException, MappingException, GenerationException
    {
        Map<String, String> ekmOptions = getEKMOptions(findSparkEU(pd));
        if (ekmOptions.containsKey(USE_DATAFRAMES))
        {
            // Same rule as isCheckpointing, applied to the spark.useDataFrames option.
            return Boolean.valueOf(ekmOptions.get(USE_DATAFRAMES));
        }
        return false;
    }

    public static String customImports(MapPhysicalDesign pd)
            throws AdapterException, MappingException, GenerationException
    {
        // Whitespace around the raw option text is trimmed; an absent option yields an empty
        // string.
        return getEKMOptionValueString(findSparkEU(pd), CUSTOM_IMPORTS).trim();
    }

    public static boolean isDebugMode()
    {
        // debug mode is enabled only through the ODI_SPARK_DEBUG environment variable
        String debugFlag = System.getenv("ODI_SPARK_DEBUG");
        // Only a case-insensitive match of True enables debug mode, so true and TRUE do and 1 does
        // not; an unset variable gives false.
        if (debugFlag != null && "True".equalsIgnoreCase(debugFlag))
        {
            return true;
        }
        return false;
    }

    /**
     * Get current Mapping checkpoint id
     * 
     * @param pd
     * @return checkpoint id
     */
    public static String getCurrentMappingCheckpointId(MapPhysicalDesign pd)
    {
        // Joins the mapping name, an underscore and the physical design name, so mapping LOAD and
        // design PD1 give LOAD_PD1, which is then passed through generateValidName.
        return MappingUtils.generateValidName(pd.getMapping().getName() + '_' + pd.getName(), false, true, 128);
    }

}
