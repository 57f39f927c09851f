package oracle.odi.domain.adapter.project;

import java.util.List;
import java.util.Set;

import oracle.odi.domain.adapter.topology.ILanguage;

/**
 * Interface for a Knowledge Module.
 * 
 */
public interface IKnowledgeModule extends IProcedure
{

  /**
   * This constant defines the name of the generic local variables internal option group.
   */
  public static final String LOCAL_VARIABLES_GROOVY_SCRIPT = "LOCAL_VARIABLES_GROOVY_SCRIPT$$$";

  /**
   * This enum represents the different types of KMs that exist.
   */
  public enum KMType
  {
    /**
     * A KM used by the mapping itself
     */
    COMPONENT_KM,
    /**
     * An extract KM
     */
    EKM,
    /**
     * A KM used to load data from a source technology to a target technology for staging area processing
     */
    LKM,
    /**
     * An integration KM
     */
    IKM,
    /**
     * A check KM
     */
    CKM,
    /**
     * A journalizing KM
     */
    JKM,
    /**
     * A reverse engineering KM, used to generate metadata (models for instance)
     */
    RKM;

    /**
     * XKM is an alias, not an eighth constant: it is the same instance as COMPONENT_KM, so XKM ==
     * COMPONENT_KM holds, values() lists only seven entries, and valueOf("XKM") throws
     * IllegalArgumentException. Code that switches on KMType must use the COMPONENT_KM label.
     */
    public static final KMType XKM = KMType.COMPONENT_KM;
  };

  /**
   * Integration types are plain strings rather than an enum, so getIntegrationType() results must
   * be compared with equals against these constants; any other string is not rejected by the type
   * system.
   */
  public static final String INTG_TYPE_NONE = "NONE";
  
  /**
   * Integration type value for control-append KMs.
   */
  public static final String INTG_TYPE_CONTROL_APPEND = "CONTROL_APPEND";
 
  /**
   * Integration type value for incremental-update KMs.
   */
  public static final String INTG_TYPE_INCREMENTAL_UPDATE = "INCREMENTAL_UPDATE";
    
  /**
   * The stored value is the spelled-out "SLOWLY_CHANGING_DIMENSION", not "SCD"; comparisons must
   * use the constant rather than its name.
   */
  public static final String INTG_TYPE_SCD = "SLOWLY_CHANGING_DIMENSION";

  /**
   * Unlike the other integration types, this value is for intermediate components that cannot be
   * loaded from the map, or for technologies without expression management, so a KM carrying it is
   * not an integration loader in the usual sense.
   */
  public static final String INTG_TYPE_INTERMEDIATE_COMPONENT = "INTERMEDIATE_COMPONENT";// This integration type is only used for
                                                                                          // components that can't be loaded from the
                                                                                          // map (Filter, Sort...) Or as Integration type for technologies that don't include an expression management

  /**
   * This enum represents the different processing types of KMs.
   */
  public enum ProcessingType
  {
    /** Source processing */
    SOURCE,
    /** Target processing */
    TARGET,
    /**
     * Source and Target processing or data servers common to the logical schema source
     */
    BOTH,
    /** No specific processing when applicable (e.g. all JKMs, all RKMs) */
    NONE
  };

  /**
   * This enum represents the different types of LKMs that exist.
   */
  public enum LKMType
  {
    /** This KM type is used for KMs that are XKMs or other KM that are not loaders */
    NONE,
    /**
     * This KM type enables both source and target temporary data servers processing.
     */
    PERSISTENT,
    /**
     * This KM type enables only the source temporary data server to be processed. Target processing is done upon the execution that handles the target data server.
     */
    TRANSPARENT_SOURCE,
    /**
     * This KM type enables only the target temporary data server to be processed. Source processing is done upon the execution that handles the source data server. Eg. DB2 file without
     * DB2SCRPT.
     */
    TRANSPARENT_TARGET,
    /**
     * This is a special KM type for when both the source and the target temporary data servers are processed in a single execution. This can be done only if both the source and target data
     * servers support transaction parallel processing. It is also required that the next temporary data server encountered after the source temporary data server, in the mapping flow, supports
     * this mode of processing as well. Finally, this is cannot be used for SS0/staging ouput binding yet because staging has advanced processing specific to output binding by control append.
     */
    TRANSPARENT_BOTH
  };

  /**
   * Gets the description of this KM.
   * 
   * @return The description of this KM.
   */
  public String getDescription();

  /**
   * Returns the type of this KM (LKM, IKM, CKM, etc.).
   * 
   * @return The KM type.
   */
  public KMType getKMType();

  /**
   * Returns all the KM lines of this KM.
   * 
   * @return All the KM lines of this KM.
   */
  public List<IProcedureLine> getProcedureLines();

  /**
   * Adds a user option to this KM with the specified name, type, and value.
   * 
   * @param name
   *          The name of the new option.
   * @param type
   *          The type of the option.
   * @param value
   *          The value of the option.
   * @return The new option.
   */
  public IProcedureOption addProcedureOption(String name, Enum type, Object value);

  /**
   * Same as above but with a predefined set of possible values.
   * 
   * @param name
   *          The name of the new option.
   * @param type
   *          The type of the option.
   * @param value
   *          The value of the option.
   * @param values
   *          All possible values that this option can have.
   * @return The new option.
   */
  public IProcedureOption addProcedureOption(String name, Enum type, Object value, Set<String> values);

  /**
   * Returns all options of this KM.
   *
   * @return All user options of this KM.
   */
  @Override
  public List<IProcedureOption> getProcedureOptions();

  /**
   * Returns the option with the specified name, or null if it could not be found.
   * 
   * @param name
   *          The name of the option to be retrieved.
   * @return the option with the specified name.
   */
  @Override
  public IProcedureOption getProcedureOption(String name);

  /**
   * Returns the integration type supported by this KM
   * @return The integration type supported by this KM.
   */
  public String getIntegrationType();

  /**
   * Returns the processing type of this KM
   * @return The processing type of this KM.
   */
  public ProcessingType getProcessingType();

  /**
   * Returns the LKM type of this LKM KM.
   * @return The LKM type of this LKM or NONE for a non-LKM KM
   */
  public LKMType getLKMType();

  /**
   * Indicates whether the KM supports multi-connection or not. Multi-connection means that the KM can take care of operations on several connections, meaning that specifying several journalizing model to
   * work with should be supported.
   *
   * @return True if the KM supports several journalizing model conversely, false
   */
  public boolean isMultiConnectionSupported();

  /**
   * Returns the class name of objects produced by this component KM (XKM)
   * @return the class name of objects produced by this component KM or null for a non XKM KM
   */
  public String getProducedASTClassName();
  
  /**
   * Returns the language used to generate the source code for this KM .
   * <p><b>Note<b>: Only valid for IKM objects- Except for RKMs that can be set at runtime to <i>Any availible language</i></p>
   * @return the language used to generate the source code for this KM
   */
    public ILanguage getSourceLanguage();

    /**
     * Returns the language used to generate the target code for this KM.
     * <p><b>Note<b>: Only valid for IKM objects- Except for RKMs that can be set at runtime to <i>Any availible language</i></p>
     * @return the language used to generate the target code for this KM
     */
      public ILanguage getTargetLanguage();
  
}
