package oracle.odi.runtime.agent.loadplan;

import java.sql.Connection;

/**
 * This interface is implemented by the ODI Agent LoadPlan Instrumenter, which helps to instrument blocks of code, for instance to support automated testing of Load Plans.
 */
public interface ILoadPlanInstrumenter
{
    /**
     * This is the prefix of all system properties that are passed to this instrumenter.
     */
    public static final String INSTR_LP_RETRY_PREFIX                   = "odi.agent.loadplan.retry.";

    /**
     * The live instrumentation types are listed below
     */
    // Right before a run scenario step is launched
    public static final String INSTRUMENT_BEFORE_RS_STEP_LAUNCH        = "INSTR_BEFORE_RS_STEP_LAUNCH";

    // Right after a run scenario step is launched
    public static final String INSTRUMENT_AFTER_RS_STEP_LAUNCH         = "INSTR_AFTER_RS_STEP_LAUNCH";

    // Step started, right before it is being logged into master repository. The scenario session is not created!
    public static final String INSTRUMENT_BEFORE_RS_STEP_WAIT_STATUS_LOG = "INSTR_BEFORE_RS_STEP_WAIT_LOG";
    // Step started and logged into master repository. The scenario session is not created!
    public static final String INSTRUMENT_AFTER_RS_STEP_WAIT_STATUS_LOG         = "INSTR_AFTER_RS_STEP_WAIT_LOG";

    // Step variable completed, but not yet reported to master repository or child sessions not updated.
    public static final String INSTRUMENT_BEFORE_RS_STEP_VAR_LOG        = "INSTR_BEFORE_RS_STEP_VAR_LOG";

    // Step variable completed and updated in master repository
    public static final String INSTRUMENT_AFTER_RS_STEP_VAR_LOG         = "INSTR_AFTER_RS_STEP_VAR_LOG";

    // Right after Scenario session update state as Running
    public static final String INSTRUMENT_AFTER_RS_STEP_RUN_STATUS_LOG = "INSTR_AFTER_RS_STEP_RUN_STATUS_LOG";

    // Step is from type Load Plan and Child LPI got logged and put in status Running
    public static final String INSTRUMENT_AFTER_CS_LOGGED              = "INSTR_AFTER_CS_LOGGED";
    
    // Step complete is about to be logged into the master repository, right before connection is committed
    public static final String INSTRUMENT_BEFORE_STEP_COMPLETE_LOGGED          = "INSTR_BEFORE_STEP_COMPLETE_LOGGED";

    // Continue Load Plan about to run
    public static final String INSTRUMENT_FOR_CONTINUE_LOAD_PLAN         = "INSTR_FOR_CONTINUE_LP";

    // Just before Load Plan instance is created
    public static final String INSTRUMENT_BEFORE_LP_INST_CREATION         = "INSTR_BEFORE_LP_INST_CREATION";
    
    // Just before the Load Plan run is logged
    public static final String INSTRUMENT_BEFORE_LP_RUN_LOGGED         = "INSTR_BEFORE_LP_RUN_LOGGED";

    // Just Before Invoke Load Plan information is logged
    public static final String INSTRUMENT_BEFORE_INV_PARAMS_LOGGED     = "INSTR_BEFORE_INV_PARAMS_LOGGED";

    // Just Before Load Plan initial variable values are logged
    public static final String INSTRUMENT_BEFORE_INIT_VAR_VALUES_LOGGED     = "INSTR_BEFORE_INIT_VAR_VALUES_LOGGED";

    // Just Before the lock entry is created
    public static final String INSTRUMENT_BEFORE_LOCK_ENTRY_CREATED     = "INSTR_BEFORE_LOCK_ENTRY_CREATED";

    // Just Before commit of the master repository data source work connection 
    public static final String INSTRUMENT_BEFORE_COMMIT     = "INSTR_BEFORE_COMMIT";
    /**
     * This is for processing an instrumentation event as per the instrumented properties
     * @param pConnection    //Connection Object corresponding to the Master Repository
     * @param instrType  //This indicates the type of the instruments, For e.g. INSTR_BEFORE_RS_STEP_VAR_LOG indicates that this instrumentation is for variable logging
     * @param instrProps //This is a list of instrumentation properties and values separated by a ';'.
     * For e.g. INSTR_BEFORE_RS_STEP_VAR_LOG=2;INSTR_AFTER_CS_LOGGED=1 will instrument the process twice for the variable logging and once for the child session logging.
     * The properties can be interpreted differently based upon the instrument type. In this case it is the number of times the failure should be triggered.
     * NOTE: One must interpret the instrumented values and trigger corresponding lines of code.
     * @return String //returns instruments string with updated values. Return the original string if there is no change.
     */
    public String doInstrument(Connection pConnection, String instrType, String instrProps);

    public boolean isInstrumentationEnabled();

}
