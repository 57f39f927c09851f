/*
 * Defines a fixed catalogue of agent log message keys, each a shared static instance that carries
 * a key string, a level from OdiLevels, an event category from MessageEventType and a numeric
 * event id. All instances share one ResourceBundle, loaded once when the class initializes and
 * handed out through the two overridden accessors. Static fields initialize in textual order, so
 * the bundle exists before any key constant is built. Event ids run from 1100 to 1196, and each id
 * appears on only one constant.
 */
package oracle.odi.agent.logging.resources;

import java.util.ResourceBundle;
import java.util.logging.Level;

import oracle.odi.agent.logging.logFramework.AbstractMessageKey;
import oracle.odi.agent.logging.logFramework.MessageEventType;
import oracle.odi.logging.OdiLevels;

/**
 * Subclass of AbstractMessageKey that fixes the resource bundle for all of its keys; the per-key
 * values go to the superclass constructor.
 */
public class AgentEventKey extends AbstractMessageKey 
{
	/**
	 * Fully qualified base name given to ResourceBundle.getBundle, which looks the bundle up on
	 * the class path under this package path and resolves it for the default locale.
	 */
	private final static String bundleName = "oracle.odi.agent.logging.resources.AgentEventMessages";
	/**
	 * Loaded once during class initialization, before any constant below is constructed. If no
	 * bundle with this base name is found, getBundle throws MissingResourceException. Class
	 * initialization then fails with ExceptionInInitializerError, and later use of any constant
	 * gives NoClassDefFoundError.
	 */
	private final static ResourceBundle bundle = ResourceBundle.getBundle (bundleName); 
	
	/**
	 * Passes all four values straight to AbstractMessageKey with no checks of its own. Every
	 * constant below uses a key string identical to its field name and an id not used by any other
	 * constant here.
	 */
	public AgentEventKey(String key, Level level, MessageEventType type, int loggerEventId)
	{
		super(key, level, type, loggerEventId);
	}

	/**
	 * Returns the static name, so every instance reports the same bundle name.
	 */
	@Override
	public String getResourceBundleName() {
		return bundleName;
	}

	/**
	 * Returns the single bundle instance loaded at class initialization rather than looking it up
	 * on each call. Every key of this class therefore reads the same bundle, resolved for the
	 * default locale at that moment.
	 */
	@Override
	public ResourceBundle getResourceBundle() {
		return bundle;
	} 

	/**
	 * Ids start at 1100 and rise by one in declaration order, apart from the gaps noted further
	 * down. Level and category are chosen per key: this cleanup event is CONFIG under Agent, while
	 * the per-step events below are FINE under Session.
	 */
	public static final AgentEventKey AGENT_CLEANED_UP_SESSIONS = new AgentEventKey("AGENT_CLEANED_UP_SESSIONS", OdiLevels.CONFIG, MessageEventType.Agent, 1100);
	public static final AgentEventKey AGENT_COMPLETED_SESSION_FROM_SCENARIO = new AgentEventKey("AGENT_COMPLETED_SESSION_FROM_SCENARIO", OdiLevels.CONFIG, MessageEventType.Session, 1101);
	public static final AgentEventKey AGENT_COMPLETED_SESSION = new AgentEventKey("AGENT_COMPLETED_SESSION", OdiLevels.CONFIG, MessageEventType.Session, 1102);
	public static final AgentEventKey AGENT_COMPLETED_STEP = new AgentEventKey("AGENT_COMPLETED_STEP", OdiLevels.FINE, MessageEventType.Session, 1103);
	public static final AgentEventKey AGENT_CONNECTED_MASTER = new AgentEventKey("AGENT_CONNECTED_MASTER", OdiLevels.FINER, MessageEventType.Agent, 1104);
	public static final AgentEventKey AGENT_CONNECTED_WORK = new AgentEventKey("AGENT_CONNECTED_WORK", OdiLevels.FINER, MessageEventType.Agent, 1105);
	/**
	 * Load plan events use the Loadplan category, separate from the Session category used for
	 * sessions and scenarios.
	 */
	public static final AgentEventKey AGENT_CREATED_PLAN = new AgentEventKey("AGENT_CREATED_PLAN", OdiLevels.FINER, MessageEventType.Loadplan, 1106);	
	public static final AgentEventKey AGENT_CREATED_SESSION = new AgentEventKey("AGENT_CREATED_SESSION", OdiLevels.FINER, MessageEventType.Session, 1107);
	public static final AgentEventKey AGENT_CREATED_SESSION_FROM_SCENARIO = new AgentEventKey("AGENT_CREATED_SESSION_FROM_SCENARIO", OdiLevels.FINER, MessageEventType.Session, 1108);
	public static final AgentEventKey AGENT_DELEGATING_SESSION = new AgentEventKey("AGENT_DELEGATING_SESSION", OdiLevels.FINE, MessageEventType.Session, 1109);
	public static final AgentEventKey AGENT_GOT_SCHEDULES = new AgentEventKey("AGENT_GOT_SCHEDULES", OdiLevels.CONFIG, MessageEventType.Agent, 1110);
	/**
	 * The lifecycle events AGENT_READY, AGENT_STARTING, AGENT_STOPPED and AGENT_STOPPING use INFO.
	 * The routine progress events around them use CONFIG, FINE or FINER.
	 */
	public static final AgentEventKey AGENT_READY = new AgentEventKey("AGENT_READY", OdiLevels.INFO, MessageEventType.Agent, 1111);
	public static final AgentEventKey AGENT_RECVD_COMPUTE_SCHED = new AgentEventKey("AGENT_RECVD_COMPUTE_SCHED", OdiLevels.FINE, MessageEventType.Agent, 1112);
	public static final AgentEventKey AGENT_RECVD_DS_TEST = new AgentEventKey("AGENT_RECVD_DS_TEST", OdiLevels.FINE, MessageEventType.Agent, 1113);
	public static final AgentEventKey AGENT_RECVD_STOP_PLAN = new AgentEventKey("AGENT_RECVD_STOP_PLAN", OdiLevels.FINE, MessageEventType.Loadplan, 1114);	
	public static final AgentEventKey AGENT_RECVD_PING = new AgentEventKey("AGENT_RECVD_PING", OdiLevels.FINE, MessageEventType.Agent, 1115);	
	public static final AgentEventKey AGENT_RECVD_RETRIEVE_SCHED = new AgentEventKey("AGENT_RECVD_RETRIEVE_SCHED", OdiLevels.FINE, MessageEventType.Agent, 1116);	
	public static final AgentEventKey AGENT_RECVD_START_INSTANCE = new AgentEventKey("AGENT_RECVD_START_INSTANCE", OdiLevels.FINE, MessageEventType.Loadplan, 1117);	
	public static final AgentEventKey AGENT_RECVD_START_PLAN = new AgentEventKey("AGENT_RECVD_START_PLAN", OdiLevels.FINE, MessageEventType.Loadplan, 1118);
	public static final AgentEventKey AGENT_RECVD_START_SCEN = new AgentEventKey("AGENT_RECVD_START_SCEN", OdiLevels.FINE, MessageEventType.Session, 1119);	
	public static final AgentEventKey AGENT_RECVD_START_SESS = new AgentEventKey("AGENT_RECVD_START_SESS", OdiLevels.FINE, MessageEventType.Session, 1120);
	public static final AgentEventKey AGENT_RECVD_STOP_SESS = new AgentEventKey("AGENT_RECVD_STOP_SESS", OdiLevels.FINE, MessageEventType.Session, 1121);	
	public static final AgentEventKey AGENT_RESTARTED_SESSIONS = new AgentEventKey("AGENT_RESTARTED_SESSIONS", OdiLevels.CONFIG, MessageEventType.Agent, 1122);
	public static final AgentEventKey AGENT_SENT_REQ = new AgentEventKey("AGENT_SENT_REQ", OdiLevels.FINER, MessageEventType.Agent, 1123);	
	public static final AgentEventKey AGENT_STARTED_PLAN = new AgentEventKey("AGENT_STARTED_PLAN", OdiLevels.CONFIG, MessageEventType.Loadplan, 1124);
	public static final AgentEventKey AGENT_STARTED_SESSION_FROM_SCENARIO = new AgentEventKey("AGENT_STARTED_SESSION_FROM_SCENARIO", OdiLevels.CONFIG, MessageEventType.Session, 1125);	
	public static final AgentEventKey AGENT_STARTED_SESSION = new AgentEventKey("AGENT_STARTED_SESSION", OdiLevels.CONFIG, MessageEventType.Session, 1126);
	public static final AgentEventKey AGENT_STARTED_STEP = new AgentEventKey("AGENT_STARTED_STEP", OdiLevels.FINE, MessageEventType.Session, 1127);	
	public static final AgentEventKey AGENT_STARTING = new AgentEventKey("AGENT_STARTING", OdiLevels.INFO, MessageEventType.Agent, 1128);
	public static final AgentEventKey AGENT_STOPPED = new AgentEventKey("AGENT_STOPPED", OdiLevels.INFO, MessageEventType.Agent, 1129);	
	public static final AgentEventKey AGENT_STOPPING = new AgentEventKey("AGENT_STOPPING", OdiLevels.INFO, MessageEventType.Agent, 1130);
	/**
	 * From here the keys cover failures. The general error and both repository-down events use
	 * ERROR. The general warning uses WARNING, and so does ODI_AGENT_SESSION_ERROR, which is filed
	 * under Agent.
	 */
	public static final AgentEventKey ODI_AGENT_ERROR = new AgentEventKey("ODI_AGENT_ERROR", OdiLevels.ERROR, MessageEventType.Agent, 1131);
	public static final AgentEventKey ODI_AGENT_WARNING = new AgentEventKey("ODI_AGENT_WARNING", OdiLevels.WARNING, MessageEventType.Agent, 1132);
	public static final AgentEventKey ODI_AGENT_WORK_REPO_DOWN = new AgentEventKey("ODI_AGENT_WORK_REPO_DOWN", OdiLevels.ERROR, MessageEventType.Agent, 1133);	
	public static final AgentEventKey ODI_AGENT_SESSION_ERROR = new AgentEventKey("ODI_AGENT_SESSION_ERROR", OdiLevels.WARNING, MessageEventType.Agent, 1134);	
	public static final AgentEventKey ODI_AGENT_MASTER_REPO_DOWN = new AgentEventKey("ODI_AGENT_MASTER_REPO_DOWN", OdiLevels.ERROR, MessageEventType.Agent, 1135);	

	/**
	 * Scheduler startup and migration events continue the numbering at 1136, all INFO under Agent.
	 */
	public static final AgentEventKey AGENT_SCHEDULER_STARTING = new AgentEventKey("AGENT_SCHEDULER_STARTING", OdiLevels.INFO, MessageEventType.Agent, 1136);	
	public static final AgentEventKey AGENT_SCHEDULER_STARTED_FOR_WORKREP = new AgentEventKey("AGENT_SCHEDULER_STARTED_FOR_WORKREP", OdiLevels.INFO, MessageEventType.Agent, 1137);
	public static final AgentEventKey AGENT_SCHEDULER_MIGRATING = new AgentEventKey("AGENT_SCHEDULER_MIGRATING", OdiLevels.INFO, MessageEventType.Agent, 1138);
	/**
	 * Both immediate-stop keys are WARNING under the Agent category.
	 */
	public static final AgentEventKey STOP_SESSION_IMMEDIATE_UNSUPPORTED = new AgentEventKey("STOP_SESSION_IMMEDIATE_UNSUPPORTED", OdiLevels.WARNING, MessageEventType.Agent, 1139);
	public static final AgentEventKey STOP_SESSION_IMMEDIATE_TOOK_MORE_TIME = new AgentEventKey("STOP_SESSION_IMMEDIATE_TOOK_MORE_TIME", OdiLevels.WARNING, MessageEventType.Agent, 1140);
	/**
	 * Load plan start and end use CONFIG. The advancing, continue and per-step events further down
	 * use FINE, and the exception handler start and end use CONFIG again.
	 */
	public static final AgentEventKey ODI_AGENT_LOADPLAN_START = new AgentEventKey("ODI_AGENT_LOADPLAN_START", OdiLevels.CONFIG, MessageEventType.Loadplan, 1141);
	public static final AgentEventKey ODI_AGENT_LOADPLAN_END = new AgentEventKey("ODI_AGENT_LOADPLAN_END", OdiLevels.CONFIG, MessageEventType.Loadplan, 1142);
	public static final AgentEventKey ODI_AGENT_LOADPLAN_ADVANCING_START = new AgentEventKey("ODI_AGENT_LOADPLAN_ADVANCING_START", OdiLevels.FINE, MessageEventType.Loadplan, 1143);
	public static final AgentEventKey ODI_AGENT_LOADPLAN_ADVANCING_END = new AgentEventKey("ODI_AGENT_LOADPLAN_ADVANCING_END", OdiLevels.FINE, MessageEventType.Loadplan, 1144);
	public static final AgentEventKey ODI_AGENT_LOADPLAN_STOP_SESS_AGENT_NOT_FOUND = new AgentEventKey("ODI_AGENT_LOADPLAN_STOP_SESS_AGENT_NOT_FOUND", OdiLevels.WARNING, MessageEventType.Loadplan, 1145);
	public static final AgentEventKey ODI_AGENT_LOADPLAN_STOP_SESS_INVOCATION_ERROR = new AgentEventKey("ODI_AGENT_LOADPLAN_STOP_SESS_INVOCATION_ERROR", OdiLevels.WARNING, MessageEventType.Loadplan, 1146);
	public static final AgentEventKey ODI_AGENT_LOADPLAN_STOPPED = new AgentEventKey("ODI_AGENT_LOADPLAN_STOPPED", OdiLevels.INFO, MessageEventType.Loadplan, 1147);
	/**
	 * The purge events use the Agent category rather than Loadplan. After this id the numbering
	 * skips 1149 and 1150, so the next key is 1151.
	 */
	public static final AgentEventKey ODI_AGENT_LOADPLAN_PURGE_INITIATED = new AgentEventKey("ODI_AGENT_LOADPLAN_PURGE_INITIATED", OdiLevels.INFO, MessageEventType.Agent, 1148);
	public static final AgentEventKey ODI_AGENT_LOADPLAN_INSTANCE_DELETED = new AgentEventKey("ODI_AGENT_LOADPLAN_INSTANCE_DELETED", OdiLevels.WARNING, MessageEventType.Loadplan, 1151);
	public static final AgentEventKey ODI_AGENT_LOADPLAN_CONTINUE_START = new AgentEventKey("ODI_AGENT_LOADPLAN_CONTINUE_START", OdiLevels.FINE, MessageEventType.Loadplan, 1152);
	public static final AgentEventKey ODI_AGENT_SCHEDULE_START_SCEN_ERROR = new AgentEventKey("ODI_AGENT_SCHEDULE_START_SCEN_ERROR", OdiLevels.ERROR, MessageEventType.Agent, 1153);
	public static final AgentEventKey ODI_AGENT_SCHEDULE_START_LOADPLAN_ERROR = new AgentEventKey("ODI_AGENT_SCHEDULE_START_LOADPLAN_ERROR", OdiLevels.ERROR, MessageEventType.Agent, 1154);
	public static final AgentEventKey ODI_AGENT_SCEN_SCHEDULE_INVALID_REPETITION_INTERVAL = new AgentEventKey("ODI_AGENT_SCEN_SCHEDULE_INVALID_REPETITION_INTERVAL", OdiLevels.WARNING, MessageEventType.Agent, 1155);
	public static final AgentEventKey ODI_AGENT_LOADPLAN_SCHEDULE_INVALID_REPETITION_INTERVAL = new AgentEventKey("ODI_AGENT_LOADPLAN_SCHEDULE_INVALID_REPETITION_INTERVAL", OdiLevels.WARNING, MessageEventType.Agent, 1156);
	public static final AgentEventKey ODI_AGENT_MISSING_COHERENCE_CONFIGURATION = new AgentEventKey("ODI_AGENT_MISSING_COHERENCE_CONFIGURATION", OdiLevels.WARNING, MessageEventType.Agent, 1157);
	public static final AgentEventKey ODI_AGENT_LOADPLAN_EXCEPTION_HANDLER_START = new AgentEventKey("ODI_AGENT_LOADPLAN_EXCEPTION_HANDLER_START", OdiLevels.CONFIG, MessageEventType.Loadplan, 1158);
	public static final AgentEventKey ODI_AGENT_LOADPLAN_EXCEPTION_HANDLER_END = new AgentEventKey("ODI_AGENT_LOADPLAN_EXCEPTION_HANDLER_END", OdiLevels.CONFIG, MessageEventType.Loadplan, 1159);
	public static final AgentEventKey ODI_AGENT_LOADPLAN_STEP_START = new AgentEventKey("ODI_AGENT_LOADPLAN_STEP_START", OdiLevels.FINE, MessageEventType.Loadplan, 1160);
	public static final AgentEventKey ODI_AGENT_LOADPLAN_STEP_END = new AgentEventKey("ODI_AGENT_LOADPLAN_STEP_END", OdiLevels.FINE, MessageEventType.Loadplan, 1161);
	public static final AgentEventKey ODI_AGENT_SCHEDULED_TASK_FAILED = new AgentEventKey("ODI_AGENT_SCHEDULED_TASK_FAILED", OdiLevels.ERROR, MessageEventType.Agent, 1162);
	public static final AgentEventKey ODI_AGENT_LOADPLAN_PURGE_FAILED = new AgentEventKey("ODI_AGENT_LOADPLAN_PURGE_FAILED", OdiLevels.ERROR, MessageEventType.Agent, 1163);
	/**
	 * Id 1164 is not used here; numbering resumes at 1165 with the repository version mismatch
	 * error.
	 */
	public static final AgentEventKey ODI_AGENT_MASTER_REPO_VER_MISMATCH = new AgentEventKey("ODI_AGENT_MASTER_REPO_VER_MISMATCH", OdiLevels.ERROR, MessageEventType.Agent, 1165);
	public static final AgentEventKey ODI_AGENT_ENTERPRISE_SCHEDULER_CONNECTION_SUCCESS = new AgentEventKey("ODI_AGENT_ENTERPRISE_SCHEDULER_CONNECTION_SUCCESS", OdiLevels.INFO, MessageEventType.Agent, 1166);
	public static final AgentEventKey ODI_AGENT_ENTERPRISE_SCHEDULER_CONNECTION_FAILURE = new AgentEventKey("ODI_AGENT_ENTERPRISE_SCHEDULER_CONNECTION_FAILURE", OdiLevels.ERROR, MessageEventType.Agent, 1167);
	/**
	 * REST data server test outcomes take ids 1168 to 1175. Auth failure, not found, bad request
	 * and method not allowed are WARNING. Invalid path and unknown are ERROR, while valid path and
	 * allowed methods are INFO.
	 */
	public static final AgentEventKey REST_DATASERVER_TEST_AUTH_FAILED = new AgentEventKey("REST_DATASERVER_TEST_AUTH_FAILED", OdiLevels.WARNING, MessageEventType.Agent, 1168);
	public static final AgentEventKey REST_DATASERVER_TEST_RESOURCE_NOT_FOUND = new AgentEventKey("REST_DATASERVER_TEST_RESOURCE_NOT_FOUND", OdiLevels.WARNING, MessageEventType.Agent, 1169);
	public static final AgentEventKey REST_DATASERVER_TEST_BAD_REQUEST = new AgentEventKey("REST_DATASERVER_TEST_BAD_REQUEST", OdiLevels.WARNING, MessageEventType.Agent, 1170);
	public static final AgentEventKey REST_DATASERVER_TEST_INVALID_PATH = new AgentEventKey("REST_DATASERVER_TEST_INVALID_PATH", OdiLevels.ERROR, MessageEventType.Agent, 1171);
	public static final AgentEventKey REST_DATASERVER_TEST_VALID_PATH = new AgentEventKey("REST_DATASERVER_TEST_VALID_PATH", OdiLevels.INFO, MessageEventType.Agent, 1172);
	public static final AgentEventKey REST_DATASERVER_TEST_METHOD_NOT_ALLOWED = new AgentEventKey("REST_DATASERVER_TEST_METHOD_NOT_ALLOWED", OdiLevels.WARNING, MessageEventType.Agent, 1173);
	public static final AgentEventKey REST_DATASERVER_TEST_UNKNOWN = new AgentEventKey("REST_DATASERVER_TEST_UNKNOWN", OdiLevels.ERROR, MessageEventType.Agent, 1174);
	public static final AgentEventKey REST_DATASERVER_TEST_ALLOWED_METHODS = new AgentEventKey("REST_DATASERVER_TEST_ALLOWED_METHODS", OdiLevels.INFO, MessageEventType.Agent, 1175);

	/**
	 * The HTTP method key and the tool-invocation keys, 1176 to 1180, are all INFO under Agent.
	 */
	public static final AgentEventKey HTTP_METHOD = new AgentEventKey("HTTP_METHOD", OdiLevels.INFO, MessageEventType.Agent, 1176);
	public static final AgentEventKey TOOL_INVOCATION_TIME_MSG_FORMAT = new AgentEventKey("TOOL_INVOCATION_TIME_MSG_FORMAT", OdiLevels.INFO, MessageEventType.Agent, 1177);
	public static final AgentEventKey TOOL_INVOCATION_REQUEST_INFO_MSG_FORMAT = new AgentEventKey("TOOL_INVOCATION_REQUEST_INFO_MSG_FORMAT", OdiLevels.INFO, MessageEventType.Agent, 1178);
	public static final AgentEventKey TOOL_INVOCATION_RESPONSE_INFO_MSG_FORMAT = new AgentEventKey("TOOL_INVOCATION_RESPONSE_INFO_MSG_FORMAT", OdiLevels.INFO, MessageEventType.Agent, 1179);
	public static final AgentEventKey TOOL_INVOCATION_RESPONSE_NOT_AVAILABLE = new AgentEventKey("TOOL_INVOCATION_RESPONSE_NOT_AVAILABLE", OdiLevels.INFO, MessageEventType.Agent, 1180);
	/**
	 * The configuration, file and lookup failures from 1181 to 1188 are all ERROR under Agent.
	 */
	public static final AgentEventKey ORACLE_ODI_HOME_PROPERTY_NOT_DEFINED = new AgentEventKey("ORACLE_ODI_HOME_PROPERTY_NOT_DEFINED", OdiLevels.ERROR, MessageEventType.Agent, 1181);
	public static final AgentEventKey UNABLE_TO_RESOLVE_FILE = new AgentEventKey("UNABLE_TO_RESOLVE_FILE", OdiLevels.ERROR, MessageEventType.Agent, 1182);
	public static final AgentEventKey LOOKUP_OF_CLASS_RETURNED_NULL = new AgentEventKey("LOOKUP_OF_CLASS_RETURNED_NULL", OdiLevels.ERROR, MessageEventType.Agent, 1183);
	public static final AgentEventKey LOOKUP_OF_CLASS_RETURNED_BUT_CLASS_NOT_FOUND = new AgentEventKey("LOOKUP_OF_CLASS_RETURNED_BUT_CLASS_NOT_FOUND", OdiLevels.ERROR, MessageEventType.Agent, 1184);
	public static final AgentEventKey LOOKUP_OF_JAR_RETURNED_NULL = new AgentEventKey("LOOKUP_OF_JAR_RETURNED_NULL", OdiLevels.ERROR, MessageEventType.Agent, 1185);
	public static final AgentEventKey LOOKUP_OF_JAR_RETURNED_BUT_JAR_NOT_FOUND = new AgentEventKey("LOOKUP_OF_JAR_RETURNED_BUT_JAR_NOT_FOUND", OdiLevels.ERROR, MessageEventType.Agent, 1186);
	public static final AgentEventKey FILE_NOT_FOUND = new AgentEventKey("FILE_NOT_FOUND", OdiLevels.ERROR, MessageEventType.Agent, 1187);
	public static final AgentEventKey ONE_OF_SYSTEM_PROPERTIES_MUST_BE_DEFINED = new AgentEventKey("ONE_OF_SYSTEM_PROPERTIES_MUST_BE_DEFINED", OdiLevels.ERROR, MessageEventType.Agent, 1188);

	/**
	 * Mirrors the REST data server test group one for one with a BDC_ prefix, with the same levels
	 * in the same order. Each id is offset by 21, so 1168 becomes 1189 and 1175 becomes 1196.
	 */
	public static final AgentEventKey BDC_REST_DATASERVER_TEST_AUTH_FAILED = new AgentEventKey("BDC_REST_DATASERVER_TEST_AUTH_FAILED", OdiLevels.WARNING, MessageEventType.Agent, 1189);
	public static final AgentEventKey BDC_REST_DATASERVER_TEST_RESOURCE_NOT_FOUND = new AgentEventKey("BDC_REST_DATASERVER_TEST_RESOURCE_NOT_FOUND", OdiLevels.WARNING, MessageEventType.Agent, 1190);
	public static final AgentEventKey BDC_REST_DATASERVER_TEST_BAD_REQUEST = new AgentEventKey("BDC_REST_DATASERVER_TEST_BAD_REQUEST", OdiLevels.WARNING, MessageEventType.Agent, 1191);
	public static final AgentEventKey BDC_REST_DATASERVER_TEST_INVALID_PATH = new AgentEventKey("BDC_REST_DATASERVER_TEST_INVALID_PATH", OdiLevels.ERROR, MessageEventType.Agent, 1192);
	public static final AgentEventKey BDC_REST_DATASERVER_TEST_VALID_PATH = new AgentEventKey("BDC_REST_DATASERVER_TEST_VALID_PATH", OdiLevels.INFO, MessageEventType.Agent, 1193);
	public static final AgentEventKey BDC_REST_DATASERVER_TEST_METHOD_NOT_ALLOWED = new AgentEventKey("BDC_REST_DATASERVER_TEST_METHOD_NOT_ALLOWED", OdiLevels.WARNING, MessageEventType.Agent, 1194);
	public static final AgentEventKey BDC_REST_DATASERVER_TEST_UNKNOWN = new AgentEventKey("BDC_REST_DATASERVER_TEST_UNKNOWN", OdiLevels.ERROR, MessageEventType.Agent, 1195);
	/**
	 * 1196 is the highest id in the class, so a key appended after this line with 1197 collides
	 * with no id above.
	 */
	public static final AgentEventKey BDC_REST_DATASERVER_TEST_ALLOWED_METHODS = new AgentEventKey("BDC_REST_DATASERVER_TEST_ALLOWED_METHODS", OdiLevels.INFO, MessageEventType.Agent, 1196);
}
