/*
 * Collects shared keys and codes for agent invocation requests: parameter names, message type
 * names, error texts and codes, JNDI and Coherence property names, log level bounds, Hadoop
 * configuration keys, class names of optional libraries, and HTTP Basic authentication header
 * parts. Every field of an interface is implicitly public, static and final, so the entries
 * written without public are just as visible. All of them are compile-time constants, which javac
 * copies into the classes that use them, so changing a value means recompiling those classes.
 * Nothing here holds state or needs calls in any order.
 */
package oracle.odi.runtime.agent.invocation.request.support;

/**
 * A class that implements this interface can name every constant without qualification; other code
 * refers to them as IOdiConstants.NAME.
 */
public interface IOdiConstants
{
    /**
     * Each PARAMETER_ value is the literal key text, and several differ from what the constant
     * name suggests, so match keys by the value, not the name.
     */
    String          PARAMETER_LOG_LEVEL                             = "LogLevel";
    String          PARAMETER_SESS_LOG                              = "SessLog";
    String          PARAMETER_STEP_LOG                              = "StepLog";
    String          PARAMETER_VERSION                               = "Version";
    String          PARAMETER_MESSAGE                               = "Message";
    String          PARAMETER_SYNCHRONOUS                           = "Synchronous";
    String          PARAMETER_SESSION_NAME                          = "SessionName";
    String          PARAMETER_KEYWORDS                              = "Keywords"; 
    String          PARAMETER_SCEN_NAME                             = "ScenName";
    String          PARAMETER_SCEN_VERSION                          = "ScenVersion";
    String          PARAMETER_CONTEXT                               = "Context";
    String          PARAMETER_MASTER_AGENT_NAME                     = "MasterAgentName";
    String          PARAMETER_MASTER_REPOSITORY_SIGNATURE           = "MasterRepositorySignature";
    String          PARAMETER_PARENT_SESSION                        = "ParentSession";
    String          PARAMETER_PARENT_SESSION_GUID                   = "ParentSessionGuid";
    String          PARAMETER_SESSION                               = "Session";
    String          PARAMETER_CLASS_NAME                            = "ClassName";
    String          PARAMETER_OBJECT_ID                             = "ObjectId";
    String          PARAMETER_METHOD                                = "Method";
    String          PARAMETER_SESSION_ID                            = "SessionId";
    String          PARAMETER_SESSION_CREATE_TIME                   = "SessionCreateTime";
    String          PARAMETER_END                                   = "End";
    String          PARAMETER_BEGIN                                 = "Begin";
    String          PARAMETER_CODE                                  = "Code";
    String          PARAMETER_RESULT                                = "Result";
    String          PARAMETER_ODI_PASS                              = "OdiPass";
    String          PARAMETER_ODI_USER                              = "OdiUser";
    String          PARAMETER_ESS_REQUEST_ID                              = "EssRequestId";
    String          PARAMETER_ESS_REQUEST_EXECUTION_CONTEXT              = "EssRequestExecutionContext";
    String          PARAMETER_ESS_RUN_AS_USER                             = "EssRunAsUser";
    String          PARAMETER_ESS_SUBMITTER                             = "EssSubmitter";
    String          PARAMETER_SCHEDULER_NAME                        = "SchedulerName";
    String          PARAMETER_DRIVER                                = "Driver";
    String          PARAMETER_CONNECT_AGENT                         = "ConnectAgent";
    /**
     * Pass and User are keys separate from OdiPass and OdiUser above and from DataServerPassword
     * and DataServerUser below; none of the three pairs share text.
     */
    String          PARAMETER_PASS                                  = "Pass";
    String          PARAMETER_USER                                  = "User";
    String          PARAMETER_URL                                   = "Url";
    String          PARAMETER_ENCODING                              = "Encoding";
    String          PARAMETER_WORK_REPOSITORY                       = "WorkRepository";
    String          PARAMETER_PARAMETER                             = "Parameter";
    /**
     * The key text is just Keep.
     */
    String          PARAMETER_KEEP_SESS_PARAMS                      = "Keep";
    String          PARAMETER_DATASERVER_ID                         = "DataServerId";
    String          PARAMETER_DATASERVER_USER                       = "DataServerUser";
    String          PARAMETER_DATASERVER_PASSWORD                   = "DataServerPassword";
    String          PARAMETER_DATASERVER_DRIVER                     = "DataServerDriver";
    String          PARAMETER_DATASERVER_URL                        = "DataServerUrl";
    String          PARAMETER_DATASERVER_TECHNO                     = "DataServerTechno";
    String          PARAMETER_SNPCONNECT_AS_STRING                  = "SnpConnectAsString";
    String          PARAMETER_TABLE_ID                              = "TableId";
    String          PARAMETER_PREVIEW_AMOUNT                        = "PreviewAmount";
    String          PARAMETER_ENTERPRISE_SCHEDULER_NAME             = "EnterpriseSchedulerName";
    String          PARAMETER_TRANSACTION_ID                        = "TransactionId";
    String          PARAMETER_IMMEDIATE                             = "Immediate";
    String          PARAMETER_MAX_WAIT                              = "MaxWait";
    /**
     * The key text is StopType, without Session.
     */
    String          PARAMETER_STOP_SESSION_TYPE                     = "StopType";
    String          PARAMETER_RUN_AS_USER                           = "RunAsUser";
    String          PARAMETER_RESTART                               = "Restart";
    /**
     * This value is upper case with an underscore, unlike the mixed-case keys around it.
     */
    String          PARAMETER_STARTUP_VARIABLES                     = "STARTUP_VARIABLES";
    String          PARAMETER_RESTART_ALL_TASKS_IN_FAILED_STEP      = "RestartAllTasksInFailedStep";
    /**
     * The key text is SessionIds; the AS_CSV suffix appears only in the constant name, as with
     * LoadPlanIds and SessionStepNbRuns below.
     */
    String          PARAMETER_SESSION_IDS_AS_CSV                    = "SessionIds";
    String          PARAMETER_LOAD_PLAN_NAME                        = "LoadPlanName";
    String          PARAMETER_LOGICAL_SCHEMA                        = "LogicalSchema";
    String          PARAMETER_LOAD_PLAN_INSTANCE_ID                 = "LoadPlanInstanceId";
    String          PARAMETER_LOAD_PLAN_INSTANCE_RUN_COUNT          = "LoadPlanInstanceRunCount";
    String          PARAMETER_LOAD_PLAN_INSTANCE_STOP_TYPE          = "LoadPlanInstanceStopType";
    String          PARAMETER_LOAD_PLAN_SUMMARY                     = "LoadPlanSummary";
    /**
     * This value contains an underscore, unlike the other load plan keys.
     */
    String          PARAMETER_LOAD_PLAN_SESSIONS                    = "LoadPlan_Sessions";
    String          PARAMETER_LOCATION                              = "Location";
    String          PARAMETER_DEBUG_SESSION                         = "DebugSession";
    String          PARAMETER_DEBUG_SESSION_SUSPEND_FIRST_STEP      = "DebugSessionSuspendFirstStep";
    String          PARAMETER_DEBUG_SESSION_DEBUG_DESC              = "DebugSessionDebugDescendants";
    String          PARAMETER_DEBUG_SESSION_BREAK_ON_ERROR          = "DebugSessionBreakOnError";
    String          PARAMETER_CHECK_HEADER_AUTH_SUPPORT             = "CheckHeaderAuth";
    String          PARAMETER_SUPPORTS_HEADER_AUTH                  = "SupportsHeaderAuth";
    String          PARAMETER_LOAD_PLAN_ID_RUN_AS_CSV               = "LoadPlanIds";
    String          PARAMETER_ECID                                  = "Ecid"; 
    String          PARAMETER_SESSION_STEP_NBRUN_AS_CSV             = "SessionStepNbRuns";
    String          PARAMETER_SESSION_STEP_IND_LOG_METHOD           = "SessionStepIndLogMethod"; 
    
    
    // -----------------------------------------------------------------------------------------------------------------------------------
    // -
    // -  MESSAGE TYPES
    // -
    // ---------------------------------------------

    String          MESSAGE_ODI_START_SCEN                  = "OdiStartScen";
    String          MESSAGE_ODI_START_SESS                  = "OdiStartSess";
    String          MESSAGE_ODI_REMOTE_OBJECT_REQUEST       = "OdiRemoteObjectRequest";
    String          MESSAGE_ODI_KILL_SESSION                = "OdiKillSession";
    String          MESSAGE_ODI_COMPUTE_PLANNING            = "OdiComputePlanning";
    String          MESSAGE_ODI_GET_PLANNING                = "OdiGetPlanning";
    String          MESSAGE_ODI_ALIVE                       = "OdiAlive";
    String          MESSAGE_ODI_KILL_AGENT                  = "OdiKillAgent";
    String          MESSAGE_ODI_TEST_DATASERVER             = "OdiTestDataServer";
    String          MESSAGE_ODI_PREVIEW_FILE                = "OdiPreviewFile";
    String          MESSAGE_ODI_TEST_ENTERPRISE_SCHEDULER   = "OdiTestEnterpriseScheduler";
    String          MESSAGE_ODI_CLEAN_STALE_SESSIONS        = "OdiCleanStaleSessions";
    String          MESSAGE_ODI_GET_JMX_SERVICE_INFO        = "OdiGetJMXServiceInfo";
    String          MESSAGE_ODI_GET_SESSION_STATUS          = "OdiGetSessionStatus";
    /**
     * The start, stop and restart load plan message names end in Request, while
     * MESSAGE_ODI_GET_LOADPLAN_STATUS and the other message types do not.
     */
    String          MESSAGE_ODI_START_LOADPLAN              = "OdiStartLoadPlanRequest";
    String          MESSAGE_ODI_STOP_LOADPLAN               = "OdiStopLoadPlanRequest";
    String          MESSAGE_ODI_RESTART_LOADPLAN_INSTANCE   = "OdiRestartLoadPlanInstanceRequest";
    String          MESSAGE_ODI_GET_LOADPLAN_STATUS         = "OdiGetLoadPlanStatus";
    String          MESSAGE_ODI_START_OWB_JOB               = "OdiStartOwbJob";
    String          MESSAGE_ODI_REFRESH_AGENT_CONFIG        = "OdiRefreshAgentConfig";
    String          MESSAGE_ODI_INITIALIZE_DATA_SERVER      = "OdiInitializeDataServer";

    
    /**
     * The {0} placeholder follows java.text.MessageFormat style; formatting it with
     * PARAMETER_SCEN_NAME as the argument gives "parameter ScenName is mandatory".
     */
    final static String         ERROR_MESSAGE_MISSING_MANDATORY_PATTERN = "parameter {0} is mandatory";
    final static String         ERROR_MESSAGE_GENERIC                  = "Unexpected error";
    final static String         ERROR_MESSAGE_NOT_SCHEDULED             = "request for scheduler can't be invoked (scheduled mode is disabled)";
    final static String         EMPTY_STRING                            = "";
    
    /**
     * The six error codes are pairwise distinct, so each int maps back to exactly one constant;
     * ERROR_CODE_NO_RUNNING_SESSION is 1 rather than five digits.
     */
    public final static int     ERROR_CODE_NOT_SCHEDULED                = 10001;
    public final static int     ERROR_CODE_RUNTIME                      = 99999;
    public final static int     ERROR_CODE_WRONG_NAME                   = 77777;
    public final static int     ERROR_CODE_NO_RUNNING_SESSION           = 1;
    public final static int     ERROR_CODE_CONNECTION                   = 66666;
    public final static int     ERROR_CODE_REPOSITORY_DOWN              = 55555;
    
    final static String         MASTER_CONNECT_ID           = "0";
    /**
     * These two keys use the PARAM_ prefix instead of PARAMETER_, so a search by the longer prefix
     * misses them.
     */
    public final static String  PARAM_AGENT_NAME            = "AgentName";
    public final static String  PARAM_REPOSITORY_URL        = "RepositoryUrl";
    
    // -----------------------------------------------------------------------------------------------------------------------------------
    // -
    // -  CONSTANTS
    // -

    // JNDI key and value.
    final static String         JNDI_KEY_MASTER_DATASOURCE              = "java:comp/env/config/JndiMasterDataSource";
    /**
     * Both JNDI names sit under java:comp/env, the component's own environment naming context, so
     * they resolve against entries declared for the deployed component.
     */
    final static String         JNDI_IS_STANDARD                        = "java:comp/env/config/IsJndiStandard";
    
    /**
     * Property name used by Coherence for the local cluster port.
     */
    final static String         PROP_COHERENCE_LOCALPORT                = "tangosol.coherence.localport";
    final static String         PROP_COHERENCE_WKA                      = "oracle.odi.coherence.wkaN";
    /**
     * Concatenating two constants still yields a compile-time constant: oracle.odi.coherence.wkaN
     * plus .port gives oracle.odi.coherence.wkaN.port.
     */
    final static String         PROP_COHERENCE_WKA_PORT                 = PROP_COHERENCE_WKA+".port";
    /**
     * This is PROP_COHERENCE_WKA without its final N, so it is a prefix of both PROP_COHERENCE_WKA
     * and PROP_COHERENCE_WKA_PORT.
     */
    final static String         PROP_PATTERN_COHERENCE_WKA              = "oracle.odi.coherence.wka";
    
    /**
     * General levels span 0 to 6; the default of 5 is one below the top, and the debug level
     * equals MAX_LOG_LEVEL.
     */
    final static int            DEFAULT_LOG_LEVEL                       = 5;
    final static int            DEBUG_LOG_LEVEL                         = 6;
    final static int            MIN_LOG_LEVEL                           = 0;
    final static int            MAX_LOG_LEVEL                           = 6;
    /**
     * The load plan range has the same top, 6, as the general range but a minimum one higher, so
     * level 0 lies in the general range yet below the load plan minimum.
     */
    final static int            MIN_LOADPLAN_LOG_LEVEL                  = 1;
    final static int            MAX_LOADPLAN_LOG_LEVEL                  = 6;
    
    // Hadoop Properties
    final static String         FS_HDFS_IMPL                            = "fs.hdfs.impl"; 
    /**
     * The fs.* names are Hadoop Configuration keys: fs.file.impl and fs.hdfs.impl name the
     * FileSystem class for a URI scheme, and fs.defaultFS holds the default file system URI.
     */
    final static String         FS_FILE_IMPL                            = "fs.file.impl";
    final static String         FS_DEFAULTFS                            = "fs.defaultFS"; 
    final static String         FS_FTP_DATA_CONNECTION_MODE             = "fs.ftp.data.connection.mode";
    final static String         LOCAL_PASSIVE                           = "local_passive";
    final static String         LOCAL_ACTIVE                            = "local_active";
    /**
     * A fixed forward slash, independent of File.separator, which is a backslash on Windows.
     */
    final static String         PATH_SEPARATOR                          = "/";
    /**
     * Class names are held as strings, so this interface compiles and loads without those classes;
     * resolving one by name, as Class.forName does, throws ClassNotFoundException when the class
     * is absent.
     */
    final static String         ODI_OOZIE_RUNTIME_ENGINE_CLIENT_CLASS   = "oracle.odi.runtime.oozie.impl.OdiOozieRuntimeEngineClient";
    final static String         ODI_OOZIE_RUNTIME_ENGINE_INVOKER_CLASS  = "oracle.odi.runtime.engine.invocation.RemoteRuntimeEngineInvoker";

    // classes handled as optional libraries    
    public static final String ODI_HADOOP_SERVER_HELPER_CLASS   = "oracle.odi.runtime.hadoop.OdiHadoopServerHelper";
    public static final String ODI_HDFS_CLIENT_CLASS            = "oracle.odi.hdfs.client.api.impl.OdiHDFSClient";
    public static final String ODI_MULTI_HDFS_CLIENT_CLASS      = "oracle.odi.hdfs.client.api.impl.OdiMultiHDFSClient";
    public static final String OOZIE_CLIENT_CLASS               = "org.apache.oozie.client.OozieClient";
    public static final String PIG_EXECUTOR_CLASS               = "oracle.odi.runtime.agent.execution.interpreter.pig.AbstractOdiPigExecutor";
    public static final String PIG_LATIN_CLASS                  = "oracle.odi.piglatin.ROWNUM";
    public static final String ODI_KAFKA_CLIENT_CLASS           = "oracle.odi.kafka.client.api.impl.OdiKafkaClient";

    // Basic authentication header parts
    public final static String AUTH_BASIC                   = "Basic ";
    /**
     * The header value is AUTH_BASIC, including its trailing space, followed by the Base64 of
     * user, AUTH_VALUE_SEPARATOR and password: user u with password p joins to u:p, encodes to
     * dTpw, and gives Basic dTpw.
     */
    public final static String AUTH_HEADER                  = "Authorization";
    public final static String AUTH_VALUE_SEPARATOR         = ":";
  
}
