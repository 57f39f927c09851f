package oracle.odi.debugfwk.core;

import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import oracle.odi.debugfwk.core.internal.OdiArtifactRef;

/**
 * Represents a location implementation that provides a way to find a particular line of execution of ODI artifacts
 * and also responsible to convert the location to a string and vice-versa.
 */
public interface ILocation 
{
    // keys of location attributes
    public static final String KEY_SESSION_NO   = "ODI-SessNo";
    /**
     * The attribute keys below index ILocation.getAttributes(). All values are strings, and a key
     * may be absent.
     */
    public static final String KEY_STEP_NO      = "ODI-StepNo";
    public static final String KEY_TASK_NO      = "ODI-TaskNo";
    public static final String KEY_TASK_TYPE    = "ODI-TASK-Type";
    
    //values for the ODI-TASK-Type attribute
    public static final String VAL_TASK_TYPE_PARALLEL = "Parallel-Task";
    /**
     * Only the normal task type blocks step into. StepRequest does not tell the parallel and
     * serial types apart.
     */
    public static final String VAL_TASK_TYPE_SERIAL   = "Serial-Task";
    public static final String VAL_TASK_TYPE_NORMAL   = "Normal-Task";
    
    //Two parameters to determine the exact location. Type could be before and after.
    // And current location, 
    public static final String LOCATION_TYPE_BEFORE = "Before-Execution";
    /**
     * These are the values of KEY_LOCATION_TYPE. StepRequest compares them with equals, so the
     * exact spelling matters.
     */
    public static final String LOCATION_TYPE_AFTER = "After-Execution";
    public static final String KEY_LOCATION_TYPE    = "Current-Execution-Location";
    
    /**
     * These flags are read with Boolean.valueOf, so any value other than a case-insensitive
     * "true", including absence, counts as false.
     */
    public static final String KEY_IS_LAST_STEP     = "Is-Last-Session-Step";
    public static final String KEY_IS_LAST_TASK     = "Is-Last-Step-Task";
    
    /**
     * Gets the ODIArtifactRef for this location implementation
     * @return Artifact reference for this location
     */
    public OdiArtifactRef getRef();
    
    /**
     * Gets the values of this-location attributes that is implementation specific.
     * The implementation must use the constants defined in this interface as key to the values.
     * @return
     */
    @XmlJavaTypeAdapter(value = MapAdapter.class)
    public Map<String, String> getAttributes();
    

    /**
     * Strting representation of this location. The same can be used to intialize a location of the same type using {@link ILocationManager#toLocation(String, Class, Map)}
     * @return
     */
    public String toStringFormat();

}
