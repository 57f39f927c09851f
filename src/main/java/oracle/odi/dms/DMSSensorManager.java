package oracle.odi.dms;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dms.context.DMSContextManager;
import oracle.dms.context.ExecutionContext;
import oracle.dms.instrument.Noun;
import oracle.dms.instrument.PhaseEvent;
import oracle.dms.instrument.Sensor;
import oracle.dms.instrument.State;

/**
 * Static helpers that keep DMS nouns and sensors for ODI master repositories and agents. Public
 * update and timer methods catch every Throwable and log it at FINE, so monitoring failures never
 * reach the caller.
 */
public class DMSSensorManager {

    private DMSSensorManager ()
    {
    }

    /**
     * The numeric ids are what is published in the response sensor: positive or zero while
     * starting or running, negative for shutdown and failure.
     */
    public enum AgentStatus {

        AGENT_INITIALIZING (0),
        AGENT_INITIALIZED (1),
        AGENT_BEGIN_SHUTDOWN (-1),
        AGENT_SHUTDOWN (-2),
        AGENT_INITIALIZE_FAILED (-3);

        private int stateId;

        private AgentStatus (int id){
            stateId = id;
        }

        private int getStateId () {
            return stateId;
        }
    }


    /**
     * The enum constant names become the DMS sensor names, so renaming a constant changes the
     * published sensor. Every constant needs a case in getAgentNoun's switch, or the default
     * branch skips it and later lookups of that sensor fail.
     */
    public enum AgentSensor {

        // State sensor attributes
        agentState ("LifeCycleState", "Lifecycle State of the ODI Agent application"),
        response ("LifeCycleStateInt", "Integer value of the lifecycle state of the ODI Agent application"),
        startupTimeStamp ("DateTime_Millis", "ODI Agent startup time stamp, milliseconds elapsed since midnight 01-Jan-1970 UTC"),
        shutdownTimeStamp ("DateTime_Millis", "ODI Agent shutdown time stamp, milliseconds elapsed since midnight 01-Jan-1970 UTC"),
        sessionSuccessCount ("ODI_Sessions", "A count of the number of ODI sessions that completed successfully"),
        sessionWarningCount ("ODI_Sessions", "A count of the number of ODI sessions that completed in a warning state "),
        sessionErrorCount ("ODI_Sessions", "A count of the number of ODI sessions that completed in error state"),
        sessionQueuedCount ("ODI_Sessions", "A count of the number of ODI sessions that are in queued state"),
        sessionScheduledCount ("ODI_Sessions", "A count of the number of ODI sessions that are in scheduled state"),
        agentMaxSessions ("ODI_Sessions", "Maximum number of sessions that an Agent can run concurrently"),
        agentActiveSessions ("ODI_Sessions", "Count of active sessions"),
        agentMaxThreads ("Threads", "Maximum number of threads that an Agent can start"),
        agentActiveThreads ("Threads", "Count of active threads"),
        masterRepoExtId ("Master_Repository_ID", "ODI Master Repository External Id"),

        // PhaseEvent sensor attributes
        agentReqProcTimer ("", "Captures time taken by the ODI Agent for processing requests"),
        agentPreExecTimer ("", "Captures time taken by the ODI Agent in the pre-execution processing"),
        agentExecTimer ("", "Captures time taken by the ODI Agent for executing sessions"),
        agentPostExecTimer ("", "Captures time taken by the ODI Agent in the post-execution processing"),
        masterRepositoryResponseTimer ("", "Captures time taken by the ODI Master Repository to respond");

        private String snsrUnit;
        private String snsrDesc;

        private AgentSensor(String unit, String desc) {
            snsrUnit = unit;
            snsrDesc = desc;
        }

        public String getUnit(){
            return snsrUnit;
        }

        public String getDescription(){
            return snsrDesc;
        }

    }


    /**
     * Order matters for consumers: the state string is written first, then a time stamp if one
     * applies, then the numeric id. Failures are logged at FINE and swallowed.
     */
    public static void updateAgentStatus (String mrExtId, String agentName, AgentStatus status)
    {
        String MN = "updateAgentStatus";

        try
        {

            // Update the agentState State sensor with status string
            updateAgentStateSensor(mrExtId, agentName, AgentSensor.agentState, status.toString());

            // Update the startup time stamp, shutdown time stamp based on the status
            if (status == AgentStatus.AGENT_INITIALIZED)
            {
                // Timestamps are written with update, not increment, so each new initialization or
                // shutdown replaces the earlier value.
                updateAgentStateSensor(mrExtId, agentName, AgentSensor.startupTimeStamp, System.currentTimeMillis(), false);
            }
            else if (status == AgentStatus.AGENT_SHUTDOWN)
            {
                updateAgentStateSensor(mrExtId, agentName, AgentSensor.shutdownTimeStamp, System.currentTimeMillis(), false);
            }

            // Update the status ID in the response State sensor
            updateAgentStateSensor(mrExtId, agentName, AgentSensor.response, status.getStateId(), false);

        }
        catch (Throwable t)
        {
            lgr.logp(Level.FINE, CN, MN, t.getMessage(), t);
        }

    }

    public static void updateMasterRepoVersionSensor (String mrExtId, String version)
    {
        String MN = "updateMasterRepoVersionSensor";

        Noun mrNoun = null;

        try
        {
            // createNew is true, so the noun and its version sensor are created if missing.
            mrNoun = getMasterRepoNoun(mrExtId, true);

            Sensor repVersion = mrNoun.getSensor(REPOSITORY_SENSOR_VERSION);

            // If the sensor is missing or of another type, the version is silently not recorded.
            if (repVersion instanceof State)
            {
                ((State)repVersion).update(version);
            }

        }
        catch (Throwable t)
        {
            lgr.logp(Level.FINE, CN, MN, t.getMessage(), t);
        }
    }

    /**
     * Reuses the context already bound to the thread if there is one; otherwise gets one with the
     * requested inheritable flag.
     */
    public static ExecutionContext getExecutionContext (boolean inheritable)
    {
        String MN = "getExecutionContext";

        ExecutionContext ec = null;

        if (DMSContextManager.hasContext())
        {
            ec = ExecutionContext.get();

            if (lgr.isLoggable(Level.FINEST))
            {
                lgr.logp(Level.FINEST, CN, MN, "Execution Context associated to current thread, ECID={0}, CLIENTID={1}, MODULE={2}, ACTION={3}", new Object[]{
                        ec.getECID(),
                        ec.getGlobalValue("client_identifier"),
                        ec.getGlobalValue("Module"),
                        ec.getGlobalValue("Action")});

            }
        }
        else
        {
            ec = ExecutionContext.get(inheritable);

            if (lgr.isLoggable(Level.FINEST))
            {
                lgr.logp(Level.FINEST, CN, MN, "No Execution Context associated, created new Execution Context with inheritable={0}, ECID={1}", new Object[]{Boolean.toString(inheritable), ec.getECID()});
            }

        }

        return ec;

    }

    public static void setModuleTag (String mrExtId, String wrShortId, String entityId)
    {
        String MN = "setModuleTag";

        // For example mrExtId "7", wrShortId "2", entityId "100" give "ODI:7/2/100".
        String moduleTag = "ODI:" + mrExtId + "/" + wrShortId + "/" + entityId;

        ExecutionContext ec = ExecutionContext.get(true);

        ec.setLocalValue("Module", moduleTag);

        lgr.logp(Level.FINEST, CN, MN, "Setting MODULE=" + moduleTag);

        return;
    }

    public static void resetModuleTag ()
    {
        resetTag("Module");

        return;
    }

    public static void setActionTag (String sessId, String stepNno, String stepRunNb, String taskOrdNo)
    {
        String MN = "setActionTag";

        // For example "12/3/1/5", each part joined with "/" in argument order.
        String actionTag = sessId + "/" + stepNno + "/" + stepRunNb + "/" + taskOrdNo;

        ExecutionContext ec = ExecutionContext.get(true);

        ec.setLocalValue("Action", actionTag);

        lgr.logp(Level.FINEST, CN, MN, "ACTION=" + actionTag);

        return;

    }

    public static void resetActionTag ()
    {
        resetTag("Action");

        return;
    }

    private static void resetTag (String key)
    {
        String MN = "resetTag";

        ExecutionContext ec = ExecutionContext.get(true);

        // Setting the local value to null clears the tag rather than storing an empty string.
        ec.setLocalValue(key, null);

        lgr.logp(Level.FINEST, CN, MN, "Reset value of:" + key);

        return;

    }


    public static long startAgentPhaseEventSensor (String mrExtId, String agentName, AgentSensor sensor)
    {
        String MN = "startAgentPhaseEventSensor";
        // Returned when the sensor cannot be reached, so callers always get a token to pass to
        // stopAgentPhaseEventSensor.
        long startTok = MONITOR_DISABLED_STRT_TOK;

        try
        {
            PhaseEvent pheSnsr = getAgentPhaseEventSensor(mrExtId, agentName, sensor);

            // The token returned here must be passed unchanged to stopAgentPhaseEventSensor for
            // the same sensor to close this phase.
            startTok = pheSnsr.start();

            if (lgr.isLoggable(Level.FINE))
            {
                lgr.logp(Level.FINE, CN, MN, LOG_MSGFMT_AGNT_PHESNSR_START, new String[]{sensor.toString(), Long.toString(startTok)});
            }

        }
        catch (Throwable t)
        {
            lgr.logp(Level.FINE, CN, MN, t.getMessage(), t);
        }

        return startTok;

    }

    public static void stopAgentPhaseEventSensor (String mrExtId, String agentName, AgentSensor sensor, long startToken)
    {
        String MN = "stopAgentPhaseEventSensor";

        try
        {
            PhaseEvent pheSnsr = getAgentPhaseEventSensor(mrExtId, agentName, sensor);

            // A failure here, including a mismatched token, is only logged at FINE.
            pheSnsr.stop(startToken);

            if (lgr.isLoggable(Level.FINE))
            {
                lgr.logp(Level.FINE, CN, MN, LOG_MSGFMT_AGNT_PHESNSR_STOP, new String[]{sensor.toString(), Long.toString(startToken)});
            }

        }
        catch (Throwable t)
        {
            lgr.logp(Level.FINE, CN, MN, t.getMessage(), t);
        }

        return;

    }

    // Retrieves the Noun for the specified Master Repository
    // Uses the Master Repository External Id to build the Noun name
    // If the parameter "createNew" is set to true, it will create a new Noun
    // of type ODIMasterRepo, if a Noun cannot be retrieved with the specified name.
    // The Master Repository Noun, if created, will have an associated State Sensor
    // for the Master Repository Version.
    // Setting the "createNew" parameter to false prevents creating a new Noun
    // and instead causes an exception to be thrown if an existing Noun cannot be found.
    private static Noun getMasterRepoNoun (String mrExtId, boolean createNew) throws Exception
    {
        String MN = "getMasterRepoNoun";

        // Blank or whitespace-only ids are rejected before any noun name is built.
        if ((mrExtId == null) || (mrExtId.trim().isEmpty()))
        {
            throw new Exception("No value specified for mrExtId parameter - cannot fetch the Master Repository Noun");
        }

        // For example mrExtId "42" gives the noun name "/Oracle/DI/ODI/MR_42".
        String nounName = ODI_MASTER_REPO_NOUN_PFX + mrExtId;

        Noun mrNoun = Noun.get(nounName);

        // If a Noun is discovered, return the Noun.
        // If no Noun is discovered:
        //      * and "createNew" is set to true, create a new Master Repository Noun and add a State sensor to
        //        monitor the Master Repository version, then return the Noun.
        //      * and "createNew" is set to false, throw an exception and do not create a new Master Repository Noun
        if (mrNoun == null)
        {
            if (createNew == false)
            {
                // Throw an exception if the "createNew" parameter is set to false
                throw new Exception("Cannot fetch Master Repository Noun using Noun name="+ nounName);
            }
            else
            {
                // Create a new Noun
                mrNoun = Noun.create(nounName, ODI_MASTER_REPO_NOUN_TYPE);

                if (mrNoun != null)
                {
                    // Create a State Sensor (string value type) to monitor the Master Repository version
                    State.create(mrNoun, REPOSITORY_SENSOR_VERSION, (byte) 5, "Version Number", "ODI Master Repository Version");

                    lgr.logp(Level.FINE, CN, MN, "Master Repository Noun created, Noun type={0}, Noun name={1}",new String[]{ODI_MASTER_REPO_NOUN_TYPE, nounName});

                }
                else
                {
                    throw new Exception("Unable to create a Master Repository Noun using Noun name="+ nounName);
                }
            }

        }
        return mrNoun;

    }

    // Retrieves the Noun for the specified Agent
    // Uses the Master Repository External Id and Agent name to return the Noun
    // If the parameter "createNew" is set to true, it will create a new Noun of type ODIAgent,
    // if one cannot be retrieved with the specified name.
    // The Agent Noun, if created, will have one sensor per AgentSensor value:
    //    * PhaseEvent sensors for the timers
    //    * State sensors for the Agent state, time stamps, session and thread counts
    //      and the Master Repository External Id.
    // Setting the "createNew" parameter to false prevents creating a new Noun
    // and instead causes an exception to be thrown if an existing Noun cannot be found.
    private static Noun getAgentNoun (String mrExtId, String agentName, boolean createNew) throws Exception
    {
        String MN = "getAgentNoun";

        if ((agentName == null) || (agentName.trim().isEmpty()))
        {
            throw new Exception("No value specified for agentName parameter - cannot fetch the Agent Noun");
        }

        // The repository noun is the parent, so with createNew false a missing repository fails
        // before the agent is looked up.
        Noun mrNoun = getMasterRepoNoun(mrExtId, createNew);

        Noun agentNoun = mrNoun.getChild(agentName);

        // If a Noun is discovered, return the Noun.
        // If no Noun is discovered:
        //      * and "createNew" is set to true, create a new Agent Noun, with it's associated sesnsors and return the Noun.
        //      * and "createNew" is set to false, throw an exception and do not create a new Agent Noun
        if (agentNoun == null)
        {
            if (createNew == false)
            {

                // Throw an exception if the "createNew" parameter is set to false
                throw new Exception("Cannot fetch Agent Noun using Agent name="+ agentName);

            }
            else
            {
                // Create a new Noun
                agentNoun = Noun.create(mrNoun, agentName, AGENT_NOUN_TYPE);

                if (agentNoun == null)
                {
                    throw new Exception("Unable to create a child Agent Noun for parent="+ mrNoun.toString() + ", name=" + agentName);
                }

                // Create State / PhaseEvent Sensors to monitor the state and performance of the agent

                for (AgentSensor snsr : AgentSensor.values())
                {

                    switch (snsr) {

                        // PhaseEvent Sensors - define using the PhaseEvent.create method and
                        // derive the relevant metrics by calling the deriveMetric method and
                        // specifying  the metrics flag.

                        case agentReqProcTimer:
                        case agentPreExecTimer:
                        case agentExecTimer:
                        case agentPostExecTimer:
                        case masterRepositoryResponseTimer:

                            // Timers and numeric State sensors get derived metrics through
                            // deriveMetric with the same flag value; the string State sensors do
                            // not.
                            PhaseEvent.create(agentNoun, snsr.toString(), snsr.getDescription()).deriveMetric(511);

                            break;

                        // State sensors to contain String values

                        case agentState:
                        case masterRepoExtId:

                            // Type code 5 is used for the string sensors here and for the
                            // repository version sensor.
                            State.create(agentNoun, snsr.toString(), (byte) 5, snsr.getUnit(), snsr.getDescription());

                            break;

                        // State sensors to contain int values

                        case response:
                        case agentMaxSessions:
                        case agentMaxThreads:
                        case agentActiveSessions:
                        case agentActiveThreads:

                            // Type code 3 covers the int-valued sensors.
                            State.create(agentNoun, snsr.toString(), (byte) 3, snsr.getUnit(), snsr.getDescription()).deriveMetric(511);

                            break;

                        // State sensors to contain long values

                        case startupTimeStamp:
                        case shutdownTimeStamp:
                        case sessionSuccessCount:
                        case sessionWarningCount:
                        case sessionErrorCount:
                        case sessionQueuedCount:
                        case sessionScheduledCount:

                            // Type code 2 covers the long-valued sensors, including the
                            // millisecond time stamps.
                            State.create(agentNoun, snsr.toString(), (byte) 2, snsr.getUnit(), snsr.getDescription()).deriveMetric(511);

                            break;

                        // Any constant without a case gets no sensor, and later lookups of it
                        // throw "Not a State sensor" or "Not a PhaseEvent sensor".
                        default:
                            break;

                    }

                }

                lgr.logp(Level.FINE, CN, MN, "Noun created for ODI Agent, mrExtId={0}, agentName={1}",new String[]{mrExtId, agentName});

            }

        }

        return agentNoun;

    }

    // The following method should be used to update sensors which contain integer / long values
    public static void updateAgentStateSensor (String mrExtId, String agentName, AgentSensor sensor, double value, boolean increment)
    {
        String MN = "updateAgentStateSensor";

        State stateSnsr = null;

        try
        {

            stateSnsr = getAgentStateSensor(mrExtId, agentName, sensor);

            if (increment)
            {
                // With increment true the value is added to the current one, as for counts;
                // otherwise it replaces it.
                stateSnsr.increment(value);
            }
            else
            {
                stateSnsr.update(value);
            }

            if (lgr.isLoggable(Level.FINE))
            {
                lgr.logp(Level.FINE, CN, MN, LOG_MSGFMT_AGNT_STATESNSR_UPD, new Object[]{sensor.toString(), value});
            }

        }
        catch (Throwable t)
        {
            // The message repeats all inputs so a failed update can be traced from the FINE log
            // alone.
            String msg = "Cannot update DMS sensor for Agent Noun, mrExtId=" + mrExtId + ", agentName=" + agentName + ", sensorName=" + sensor.toString() + ", value=" + value;
            lgr.logp(Level.FINE, CN, MN, msg, t);
        }

    }

    // The following method should be used to update sensors with string values
    public static void updateAgentStateSensor (String mrExtId, String agentName, AgentSensor sensor, Object value)
    {
        String MN = "updateAgentStateSensor";

        State stateSnsr = null;

        try
        {

            stateSnsr = getAgentStateSensor(mrExtId, agentName, sensor);

            stateSnsr.update(value);

            if (lgr.isLoggable(Level.FINE))
            {
                lgr.logp(Level.FINE, CN, MN, LOG_MSGFMT_AGNT_STATESNSR_UPD, new Object[]{sensor.toString(), value});
            }

        }
        catch (Throwable t)
        {
            String msg = "Cannot update DMS sensor for Agent Noun, mrExtId=" + mrExtId + ", agentName=" + agentName + ", sensorName=" + sensor.toString() + ", value=" + value;
            lgr.logp(Level.FINE, CN, MN, msg, t);
        }

    }

    private static State getAgentStateSensor (String mrExtId, String agentName, AgentSensor sensor) throws Exception
    {
        String MN = "getAgentStateSensor";

        Noun agentNoun = null;

        // createNew is true, so the first update for an unknown agent creates the repository and
        // agent nouns with all their sensors.
        agentNoun = getAgentNoun(mrExtId, agentName, true);
        if (agentNoun == null)
        {
            String msg = "Cannot fetch Agent Sensor - got a null Agent Noun, sensor=" + sensor.toString() + ", agentName=" + agentName + ", mrExtId=" + mrExtId;
            throw new Exception(msg);
        }

        State agentStateSnsr = null;

        Sensor snsr = agentNoun.getSensor(sensor.toString());
        // A null sensor fails instanceof too, so a missing sensor and a sensor of the wrong kind
        // raise the same exception.
        if (snsr instanceof State)
        {
            agentStateSnsr = (State)snsr;
            return agentStateSnsr;
        }
        else
        {
            throw new Exception("Not a State sensor,sensor=" + sensor.toString());
        }

    }

    private static PhaseEvent getAgentPhaseEventSensor (String mrExtId, String agentName, AgentSensor sensor) throws Exception
    {
        String MN = "getAgentPhaseEventSensor";

        Noun agentNoun = null;

        agentNoun = getAgentNoun(mrExtId, agentName, true);
        if (agentNoun == null)
        {
            String msg = "Cannot fetch Agent Sensor - got a null Agent Noun, sensor=" + sensor.toString() + ", agentName=" + agentName + ", mrExtId=" + mrExtId;
            throw new Exception(msg);
        }

        PhaseEvent agentPhaseEventSnsr = null;

        Sensor snsr = agentNoun.getSensor(sensor.toString());
        // A missing sensor and a State sensor under this name both raise this exception.
        if (snsr instanceof PhaseEvent)
        {
            agentPhaseEventSnsr = (PhaseEvent)snsr;
            return agentPhaseEventSnsr;
        }
        else
        {
            throw new Exception("Not a PhaseEvent sensor,sensor=" + sensor.toString());
        }

    }


    private static final String CN = DMSSensorManager.class.getName();
    private static final Logger lgr = Logger.getLogger(CN);

    private static final String ODI_NOUN_PFX = "/Oracle/DI/ODI/";
    private static final String ODI_MASTER_REPO_NOUN_TYPE = "ODIMasterRepo";
    private static final String ODI_MASTER_REPO_NOUN_PFX = ODI_NOUN_PFX + "MR_";
    private static final String AGENT_NOUN_TYPE = "ODIAgent";
    private static final String REPOSITORY_SENSOR_VERSION = "masterRepositoryVersion";

    private static final String LOG_MSGFMT_AGNT_STATESNSR_UPD = "Agent State Sensor updated: Sensor={0}, Value={1}";
    private static final String LOG_MSGFMT_AGNT_PHESNSR_START = "Agent PhaseEvent Sensor started: Sensor={0}, Start Token={1}";
    private static final String LOG_MSGFMT_AGNT_PHESNSR_STOP = "Agent PhaseEvent Sensor stopped: Sensor={0}, Start Token={1}";

    private static final long MONITOR_DISABLED_STRT_TOK = 0;

}
