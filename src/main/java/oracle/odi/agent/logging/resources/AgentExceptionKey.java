/*
 * Declares a fixed catalogue of agent exception keys, each a public static final constant that
 * pairs a key string with an OdiLevels logging level, an integer code and, for some keys, a Notify
 * trigger. The values go unchanged to the AbstractExceptionKey constructors, so this class chooses
 * values and names the message bundle but adds no other behaviour. The bundle is loaded once when
 * the class initializes, and the two overridden accessors return that one base name and that one
 * ResourceBundle instance on every call. Static fields initialize in textual order, so the two
 * bundle fields must stay above every constant.
 */
package oracle.odi.agent.logging.resources;

import java.util.ResourceBundle;
import java.util.logging.Level;

import oracle.odi.agent.logging.logFramework.AbstractExceptionKey;
import oracle.odi.logging.OdiLevels;

/**
 * Keys used to log exceptions raised by the agent.
 */
public class AgentExceptionKey extends AbstractExceptionKey {
	/**
	 * Base name handed to ResourceBundle.getBundle. The standard lookup adds locale suffixes such
	 * as _fr to this base and searches the class path for matching properties files or bundle
	 * classes. Moving or renaming the bundle means changing only this string, because both the
	 * loaded bundle and getResourceBundleName read from it.
	 */
	private static final String bundleName =
		"oracle.odi.agent.logging.resources.AgentExceptionMessages";
	/**
	 * Loaded once, for the default locale in effect when the class initializes. If no bundle with
	 * this base name is found, getBundle throws MissingResourceException, which surfaces as
	 * ExceptionInInitializerError. The class, and with it every constant below, then stays
	 * unusable in that class loader, and later accesses fail with NoClassDefFoundError. Changing
	 * the default locale afterwards does not change the messages this field holds.
	 */
	private static final ResourceBundle bundle =
		ResourceBundle.getBundle(bundleName);

	/**
	 * Builds a key without a Notify trigger by passing key, level and code unchanged to the
	 * three-argument superclass constructor. Nothing here checks the arguments, so a null key or a
	 * code already used by another constant is accepted as given. MALFORMED_REQUEST_ERROR with
	 * code 1413 is an example of this form.
	 */
	public AgentExceptionKey(String key, Level level, int code) {
		super(key, level, code);
	}

	/**
	 * Same as the three-argument form, but also passes notifyTrigger to the superclass. The
	 * constants in this class use only Notify.ERROR or Notify.WARNING here. The trigger is chosen
	 * separately from the Level argument, so codes 1414 to 1426 combine OdiLevels.ERROR with
	 * Notify.WARNING.
	 */
	public AgentExceptionKey(String key, Level level, int code, Notify notifyTrigger) {
		super(key, level, code, notifyTrigger);
	}

	/**
	 * This method returns the exception resource bundle name.
	 * 
	 */
	@Override
	public String getResourceBundleName() {
		// The value is static, so every instance returns the same base name, with no locale
		// suffix, whatever locale the messages were resolved for.
		return bundleName;
	}

	/**
	 * All instances share the single static bundle, so this instance method only exposes a
	 * class-wide value. A subclass of AgentExceptionKey would inherit the same bundle unless it
	 * overrides this method again.
	 */
	@Override
	public ResourceBundle getResourceBundle() {
		// Returns the cached instance rather than calling ResourceBundle.getBundle on every
		// request, so there is no lookup cost per call. Every caller sees the bundle resolved at
		// class initialization.
		return bundle;
	}

	/**
	 * Opens the AGENT_START_ run, codes 1400 to 1412 in strict sequence, all at OdiLevels.ERROR
	 * with Notify.ERROR. Like every constant, it is built during class initialization after
	 * bundleName and bundle have been assigned. If those two fields were moved below this point,
	 * they would still be null while these constructors run.
	 */
	public static final AgentExceptionKey AGENT_START_MASTER_JDBC_ERROR =
		new AgentExceptionKey(
			"AGENT_START_MASTER_JDBC_ERROR",
			OdiLevels.ERROR,
			1400, Notify.ERROR);

	/**
	 * Each constant is its own object, so an identity comparison with == tells this key (1401)
	 * apart from the similarly named AGENT_NOT_A_MASTER_REPO (1415). The shown code defines no
	 * equals method of its own.
	 */
	public static final AgentExceptionKey AGENT_START_NOT_A_MASTER_REPO =
		new AgentExceptionKey(
			"AGENT_START_NOT_A_MASTER_REPO",
			OdiLevels.ERROR,
			1401,Notify.ERROR);

	/**
	 * Its counterpart without START_ is AGENT_INVALID_MASTER_STATE at 1416. For the master-related
	 * pairs the offset is 14: 1400 maps to 1414 and 1402 to 1416.
	 */
	public static final AgentExceptionKey AGENT_START_INVALID_MASTER_STATE =
		new AgentExceptionKey(
			"AGENT_START_INVALID_MASTER_STATE",
			OdiLevels.ERROR,
			1402,Notify.ERROR);
	
	/**
	 * The offset of 14 holds here as well: 1403 plus 14 gives 1417, the code of
	 * AGENT_BAD_MASTER_VERSION.
	 */
	public static final AgentExceptionKey AGENT_START_BAD_MASTER_VERSION =
		new AgentExceptionKey(
			"AGENT_START_BAD_MASTER_VERSION",
			OdiLevels.ERROR,
			1403, Notify.ERROR);
	
	/**
	 * Follows the same pattern: 1404 plus 14 gives 1418 for AGENT_ODI_AUTHENTICATION_ERROR, which
	 * has the same ERROR level but Notify.WARNING instead of Notify.ERROR.
	 */
	public static final AgentExceptionKey AGENT_START_ODI_AUTHENTICATION_ERROR =
		new AgentExceptionKey(
			"AGENT_START_ODI_AUTHENTICATION_ERROR",
			OdiLevels.ERROR,
			1404, Notify.ERROR);

	/**
	 * Breaks the offset pattern. Its counterpart AGENT_NOT_FOUND_IN_MASTER has code 1426 and sits
	 * after the two reachability keys, not at 1405 plus 14 = 1419. The deeper indentation has no
	 * effect on the value.
	 */
	public static final AgentExceptionKey AGENT_START_NOT_FOUND_IN_MASTER =
		new AgentExceptionKey(
				"AGENT_START_NOT_FOUND_IN_MASTER",
				OdiLevels.ERROR,
				1405, Notify.ERROR);
	
	/**
	 * Because 1405's counterpart was placed at the end, the work-related pairs are offset by 13
	 * instead of 14. 1406 maps to AGENT_WORK_JDBC_ERROR at 1419.
	 */
	public static final AgentExceptionKey AGENT_START_WORK_JDBC_ERROR =
		new AgentExceptionKey(
			"AGENT_START_WORK_JDBC_ERROR",
			OdiLevels.ERROR,
			1406,Notify.ERROR);
	
	/**
	 * Offset 13: 1407 maps to AGENT_NOT_A_WORK_REPO at 1420.
	 */
	public static final AgentExceptionKey AGENT_START_NOT_A_WORK_REPO =
		new AgentExceptionKey(
			"AGENT_START_NOT_A_WORK_REPO",
			OdiLevels.ERROR,
			1407,Notify.ERROR);
	
	/**
	 * Offset 13: 1408 maps to AGENT_INVALID_WORK_STATE at 1421.
	 */
	public static final AgentExceptionKey AGENT_START_INVALID_WORK_STATE =
		new AgentExceptionKey(
			"AGENT_START_INVALID_WORK_STATE",
			OdiLevels.ERROR,
			1408,Notify.ERROR);
	
	/**
	 * Offset 13: 1409 maps to AGENT_BAD_WORK_VERSION at 1422.
	 */
	public static final AgentExceptionKey AGENT_START_BAD_WORK_VERSION =
		new AgentExceptionKey(
			"AGENT_START_BAD_WORK_VERSION",
			OdiLevels.ERROR,
			1409,Notify.ERROR);

	/**
	 * Offset 13: 1410 maps to AGENT_WORK_NOT_BOUND_TO_MASTER at 1423. It is also the last START_
	 * key with a counterpart in the 1414 to 1426 block.
	 */
	public static final AgentExceptionKey AGENT_START_WORK_NOT_BOUND_TO_MASTER =
		new AgentExceptionKey(
			"AGENT_START_WORK_NOT_BOUND_TO_MASTER",
			OdiLevels.ERROR,
			1410,Notify.ERROR);

	/**
	 * The two CLEANSING keys, 1411 and 1412, have no counterpart in the 1414 to 1426 block. Both
	 * keep the ERROR level with Notify.ERROR.
	 */
	public static final AgentExceptionKey AGENT_START_CLEANSING_DATABASE_ERROR =
		new AgentExceptionKey(
			"AGENT_START_CLEANSING_DATABASE_ERROR",
			OdiLevels.ERROR,
			1411,Notify.ERROR);

	/**
	 * Ends the START_ run at 1412. The next code, 1413, is built without a trigger.
	 */
	public static final AgentExceptionKey AGENT_START_CLEANSING_UNEXPECTED_ERROR =
		new AgentExceptionKey(
			"AGENT_START_CLEANSING_UNEXPECTED_ERROR",
			OdiLevels.ERROR,
			1412,Notify.ERROR);

	/**
	 * Uses the three-argument constructor, so it is the only key between 1400 and 1428 built
	 * without a Notify trigger. SESSION_MALFORMED_REQUEST_ERROR at 1200 carries the same key
	 * suffix.
	 */
	public static final AgentExceptionKey MALFORMED_REQUEST_ERROR =
		new AgentExceptionKey(
			"MALFORMED_REQUEST_ERROR",
			OdiLevels.ERROR,
			1413);

	/**
	 * Opens the block 1414 to 1426. Every key in it uses OdiLevels.ERROR paired with
	 * Notify.WARNING, so the logged level and the notification trigger differ on purpose. Copying
	 * one of these as a template keeps that split.
	 */
	public static final AgentExceptionKey AGENT_MASTER_JDBC_ERROR =
		new AgentExceptionKey(
			"AGENT_MASTER_JDBC_ERROR",
			OdiLevels.ERROR,
			1414, Notify.WARNING);

	/**
	 * Same master-repository suffix as 1401, but with the WARNING trigger. That trigger choice is
	 * the only difference in arguments apart from key and code.
	 */
	public static final AgentExceptionKey AGENT_NOT_A_MASTER_REPO =
		new AgentExceptionKey(
			"AGENT_NOT_A_MASTER_REPO",
			OdiLevels.ERROR,
			1415,Notify.WARNING);

	/**
	 * 1416, the counterpart of 1402. It also has the ERROR level with Notify.WARNING.
	 */
	public static final AgentExceptionKey AGENT_INVALID_MASTER_STATE =
		new AgentExceptionKey(
			"AGENT_INVALID_MASTER_STATE",
			OdiLevels.ERROR,
			1416,Notify.WARNING);
	
	/**
	 * 1417, the counterpart of 1403 in the same pattern.
	 */
	public static final AgentExceptionKey AGENT_BAD_MASTER_VERSION =
		new AgentExceptionKey(
			"AGENT_BAD_MASTER_VERSION",
			OdiLevels.ERROR,
			1417, Notify.WARNING);
	
	/**
	 * 1418, the counterpart of 1404, and the last master-related key before the work-related ones.
	 */
	public static final AgentExceptionKey AGENT_ODI_AUTHENTICATION_ERROR =
		new AgentExceptionKey(
			"AGENT_ODI_AUTHENTICATION_ERROR",
			OdiLevels.ERROR,
			1418, Notify.WARNING);
	
	/**
	 * 1419 starts the work-related keys of this block, each 13 above its START_ counterpart
	 * because 1405's counterpart is moved to 1426.
	 */
	public static final AgentExceptionKey AGENT_WORK_JDBC_ERROR =
		new AgentExceptionKey(
			"AGENT_WORK_JDBC_ERROR",
			OdiLevels.ERROR,
			1419,Notify.WARNING);
	
	/**
	 * 1420 = 1407 + 13.
	 */
	public static final AgentExceptionKey AGENT_NOT_A_WORK_REPO =
		new AgentExceptionKey(
			"AGENT_NOT_A_WORK_REPO",
			OdiLevels.ERROR,
			1420,Notify.WARNING);
	
	/**
	 * 1421 = 1408 + 13.
	 */
	public static final AgentExceptionKey AGENT_INVALID_WORK_STATE =
		new AgentExceptionKey(
			"AGENT_INVALID_WORK_STATE",
			OdiLevels.ERROR,
			1421,Notify.WARNING);
	
	/**
	 * 1422 = 1409 + 13.
	 */
	public static final AgentExceptionKey AGENT_BAD_WORK_VERSION =
		new AgentExceptionKey(
			"AGENT_BAD_WORK_VERSION",
			OdiLevels.ERROR,
			1422,Notify.WARNING);

	/**
	 * 1423 = 1410 + 13. It closes the mirrored part of the block.
	 */
	public static final AgentExceptionKey AGENT_WORK_NOT_BOUND_TO_MASTER =
		new AgentExceptionKey(
			"AGENT_WORK_NOT_BOUND_TO_MASTER",
			OdiLevels.ERROR,
			1423,Notify.WARNING);

	/**
	 * 1424 and 1425 have no START_ counterpart. They keep the block's ERROR level with
	 * Notify.WARNING.
	 */
	public static final AgentExceptionKey AGENT_HOST_PORT_NOT_REACHABLE =
		new AgentExceptionKey(
			"AGENT_HOST_PORT_NOT_REACHABLE",
			OdiLevels.ERROR,
			1424,Notify.WARNING);

	/**
	 * 1425, built with the same level and trigger as 1424.
	 */
	public static final AgentExceptionKey AGENT_APPLICATION_NOT_REACHABLE =
		new AgentExceptionKey(
			"AGENT_APPLICATION_NOT_REACHABLE",
			OdiLevels.ERROR,
			1425,Notify.WARNING);
	
	/**
	 * The displaced counterpart of AGENT_START_NOT_FOUND_IN_MASTER (1405). It ends the
	 * Notify.WARNING block at 1426.
	 */
	public static final AgentExceptionKey AGENT_NOT_FOUND_IN_MASTER =
		new AgentExceptionKey(
			"AGENT_NOT_FOUND_IN_MASTER",
			OdiLevels.ERROR,
			1426,Notify.WARNING);

	/**
	 * Unlike its neighbours, both the level and the trigger are WARNING. That makes it the first
	 * key in this class built at OdiLevels.WARNING.
	 */
	public static final AgentExceptionKey INVALID_PARAMETERS_ERROR =
		new AgentExceptionKey(
			"INVALID_PARAMETERS_ERROR",
			OdiLevels.WARNING,
			1427,Notify.WARNING);

	/**
	 * The only constant in this class built at OdiLevels.FATAL. It pairs that level with
	 * Notify.ERROR.
	 */
	public static final AgentExceptionKey INTERNAL_UNEXPECTED_ERROR =
		new AgentExceptionKey("INTERNAL_UNEXPECTED_ERROR",
        OdiLevels.FATAL,
        1428, Notify.ERROR);
	
	/**
	 * From 1429 to 1433 the keys use the three-argument constructor and carry no trigger, despite
	 * the different formatting of the calls.
	 */
	public static final AgentExceptionKey AGENT_USER_UNAUTHORIZED_ERROR =
		new AgentExceptionKey("AGENT_USER_UNAUTHORIZED_ERROR",
        OdiLevels.ERROR,
        1429);
	
	/**
	 * 1430 starts three CLEAN_STALE_SESSIONS keys, which differ only in key string and code (1430,
	 * 1431, 1432).
	 */
	public static final AgentExceptionKey AGENT_CLEAN_STALE_SESSIONS_DATABASE_ERROR =
		new AgentExceptionKey("AGENT_CLEAN_STALE_SESSIONS_DATABASE_ERROR",
        OdiLevels.ERROR,
        1430);
	
	/**
	 * 1431, with the same level and constructor form as 1430 and 1432.
	 */
	public static final AgentExceptionKey AGENT_CLEAN_STALE_SESSIONS_ERROR_REPO_DOWN =
		new AgentExceptionKey("AGENT_CLEAN_STALE_SESSIONS_ERROR_REPO_DOWN",
        OdiLevels.ERROR,
        1431);
	
	/**
	 * 1432 is the third key of the stale-session group.
	 */
	public static final AgentExceptionKey AGENT_CLEAN_STALE_SESSIONS_UNEXPECTED_ERROR =
		new AgentExceptionKey("AGENT_CLEAN_STALE_SESSIONS_UNEXPECTED_ERROR",
        OdiLevels.ERROR,
        1432);
	
	/**
	 * 1433 ends the untriggered run that began at 1429.
	 */
	public static final AgentExceptionKey AGENT_CLEAN_STALE_SESS_ALL_WORK_CLEAN_UNSUPPORTED =
		new AgentExceptionKey("AGENT_CLEAN_STALE_SESS_ALL_WORK_CLEAN_UNSUPPORTED",
        OdiLevels.ERROR,
        1433);

	/**
	 * Returns to the four-argument form with Notify.ERROR at 1434.
	 */
	public static final AgentExceptionKey AGENT_JMXPORT_UNAVAILABLE =
		new AgentExceptionKey(
				"AGENT_JMXPORT_UNAVAILABLE",
				OdiLevels.ERROR,
				1434,Notify.ERROR);
	
	/**
	 * 1435 is WARNING in both level and trigger. The next key, 1436, has the same level but no
	 * trigger.
	 */
	public static final AgentExceptionKey AGENT_START_ID_STATISTICS_ERROR =
		new AgentExceptionKey(
			"AGENT_START_ID_STATISTICS_ERROR",
			OdiLevels.WARNING,
			1435, Notify.WARNING);
	
	/**
	 * The key string matches the field name exactly, including its spelling. Each constant in this
	 * class passes its own field name as the key, so a change to one should be made to the other
	 * as well.
	 */
	public static final AgentExceptionKey AGENT_START_RETREIVE_ID_STATISTICS_ERROR =
		new AgentExceptionKey(
			"AGENT_START_RETREIVE_ID_STATISTICS_ERROR",
			OdiLevels.WARNING,
			1436);

	/**
	 * Codes 1437 to 1445 form another untriggered run at OdiLevels.ERROR.
	 */
	public static final AgentExceptionKey AGENT_START_CREDENTIAL_MAP_ERROR =
		new AgentExceptionKey(
			"AGENT_START_CREDENTIAL_MAP_ERROR",
			OdiLevels.ERROR,
			1437);
	
	/**
	 * 1438 to 1440 are the three KILL_AGENT keys, in order master, work, unknown.
	 */
	public static final AgentExceptionKey KILL_AGENT_MASTER_JDBC_ERROR =
		 new AgentExceptionKey(
			"KILL_AGENT_MASTER_JDBC_ERROR",
			OdiLevels.ERROR,
			1438);

	/**
	 * 1439, in the same constructor form as its KILL_AGENT neighbours.
	 */
	public static final AgentExceptionKey KILL_AGENT_WORK_JDBC_ERROR =
		new AgentExceptionKey(
			"KILL_AGENT_WORK_JDBC_ERROR",
			OdiLevels.ERROR,
			1439);

	/**
	 * 1440 ends the KILL_AGENT group.
	 */
	public static final AgentExceptionKey KILL_AGENT_UNKNOWN_ERROR =
		new AgentExceptionKey(
			"KILL_AGENT_UNKNOWN_ERROR",
			OdiLevels.ERROR,
			1440);

	/**
	 * 1441 and 1442 both begin AGENT_START_INVALID_MASTER_REP but lie outside the 1400 to 1412
	 * START_ run, and they have no trigger.
	 */
	public static final AgentExceptionKey AGENT_START_INVALID_MASTER_REP_URL_OR_USERNAME =
		new AgentExceptionKey("AGENT_START_INVALID_MASTER_REP_URL_OR_USERNAME",
				OdiLevels.ERROR,
				1441);

	/**
	 * 1442 follows 1441 in the same form.
	 */
	public static final AgentExceptionKey AGENT_START_INVALID_MASTER_REP_DRIVER =
		new AgentExceptionKey("AGENT_START_INVALID_MASTER_REP_DRIVER",
				OdiLevels.ERROR,
				1442);

	/**
	 * 1443, untriggered, unlike the START_ keys at 1400 to 1412.
	 */
	public static final AgentExceptionKey AGENT_START_ERROR =
		new AgentExceptionKey("AGENT_START_ERROR",
				OdiLevels.ERROR,
				1443);

	/**
	 * 1444, built at the ERROR level with no trigger.
	 */
	public static final AgentExceptionKey MASTER_REPOSITORY_SIGNATURE_MISMATCH =
		new AgentExceptionKey("MASTER_REPOSITORY_SIGNATURE_MISMATCH",
				OdiLevels.ERROR,
				1444);

	/**
	 * 1445 is the last code before the jump to 1460. Codes 1446 to 1459 are not assigned anywhere
	 * in this class.
	 */
	public static final AgentExceptionKey ODI_START_ERROR_INVALID_HTTP_URL =
		new AgentExceptionKey("ODI_START_ERROR_INVALID_HTTP_URL",
				OdiLevels.ERROR,
				1445);
	
	/**
	 * Codes 1460 to 1463 are four CEC keys. Each is WARNING in both level and trigger.
	 */
	public static final AgentExceptionKey AGENT_CEC_FAILED_INSERT =
            new AgentExceptionKey(
                            "AGENT_CEC_FAILED_INSERT",
                            OdiLevels.WARNING, 1460, Notify.WARNING);	
    
    /**
     * 1461, with the same WARNING and WARNING pairing as 1460.
     */
    public static final AgentExceptionKey AGENT_CEC_JOB_STATUS_CHANGED =
            new AgentExceptionKey(
                            "AGENT_CEC_JOB_STATUS_CHANGED",
                            OdiLevels.WARNING, 1461, Notify.WARNING);	
    
    /**
     * 1462, in the same pattern. The shallower indentation changes nothing.
     */
    public static final AgentExceptionKey AGENT_CEC_JOB_NOT_LAST_ITEM =
    new AgentExceptionKey(
                    "AGENT_CEC_JOB_NOT_LAST_ITEM",
                    OdiLevels.WARNING, 1462, Notify.WARNING);  
    
    /**
     * 1463 ends the CEC group.
     */
    public static final AgentExceptionKey AGENT_CEC_JOB_BLOCKED_BY_JOBS =
    new AgentExceptionKey(
                    "AGENT_CEC_JOB_BLOCKED_BY_JOBS",
                    OdiLevels.WARNING, 1463, Notify.WARNING);  

	/**
	 * 1464 and 1465 are untriggered Hadoop data-server keys. Related names appear later at 1599,
	 * 5003 and 5004.
	 */
	public static final AgentExceptionKey NO_HADOOP_DATASERVER_SET =
       new AgentExceptionKey("NO_HADOOP_DATASERVER_SET",
                               OdiLevels.ERROR,
                               1464);
	
    /**
     * 1465 directly follows 1464, with no blank line between it and the next constant.
     */
    public static final AgentExceptionKey ERROR_HADOOP_DATASERVER =
       new AgentExceptionKey("ERROR_HADOOP_DATASERVER",
                               OdiLevels.ERROR,
                               1465);
    /**
     * 1466, at the ERROR level with no trigger.
     */
    public static final AgentExceptionKey ODI_AGENT_PREVIEW_FILE_ERROR =
        new AgentExceptionKey("ODI_AGENT_PREVIEW_FILE_ERROR",
                               OdiLevels.ERROR,
                               1466);
    
    /**
     * 1467 is the highest code in the 14xx series. The load plan keys that follow start at 1500.
     */
    public static final AgentExceptionKey ODI_AGENT_SCRIPTING_JAR_LOC_ERROR =
        new AgentExceptionKey("ODI_AGENT_SCRIPTING_JAR_LOC_ERROR",
                               OdiLevels.ERROR,
                               1467);
    

	// LoadPlan related exceptions
	public static final AgentExceptionKey AGENT_LOADPLAN_SQL_EXCEPTION =
		new AgentExceptionKey("AGENT_LOADPLAN_SQL_EXCEPTION",OdiLevels.ERROR,1500, Notify.ERROR);
	/**
	 * The load plan run from 1500 to 1513 uses OdiLevels.ERROR with Notify.ERROR throughout. Each
	 * key is written on two lines instead of the layout used above.
	 */
	public static final AgentExceptionKey AGENT_LOADPLAN_START_VARIABLES =
		new AgentExceptionKey("AGENT_LOADPLAN_START_VARIABLES",OdiLevels.ERROR,1501, Notify.ERROR);
	/**
	 * 1502, in the same Notify.ERROR form.
	 */
	public static final AgentExceptionKey AGENT_LOADPLAN_INSTANCE_DEFINITION =
		new AgentExceptionKey("AGENT_LOADPLAN_INSTANCE_DEFINITION",OdiLevels.ERROR,1502, Notify.ERROR);
	/**
	 * 1503, continuing the triggered run.
	 */
	public static final AgentExceptionKey AGENT_LOADPLAN_RUN_STATE =
		new AgentExceptionKey("AGENT_LOADPLAN_RUN_STATE",OdiLevels.ERROR,1503, Notify.ERROR);
	/**
	 * 1504 and the two TYPE_MISMATCH keys that follow (1505, 1506) all keep the ERROR trigger.
	 */
	public static final AgentExceptionKey AGENT_LOADPLAN_INSTANCE_VARIABLE_EXCEPTION =
		new AgentExceptionKey("AGENT_LOADPLAN_INSTANCE_VARIABLE_EXCEPTION",OdiLevels.ERROR,1504, Notify.ERROR);
	/**
	 * Declared with the constructor call on the field line. The line break has no effect on the
	 * value, 1505.
	 */
	public static final AgentExceptionKey AGENT_LOADPLAN_INSTANCE_VARIABLE_TYPE_MISMATCH =	new AgentExceptionKey(
			"AGENT_LOADPLAN_INSTANCE_VARIABLE_TYPE_MISMATCH",OdiLevels.ERROR,1505, Notify.ERROR);
	/**
	 * 1506, written in the same one-line style as 1505.
	 */
	public static final AgentExceptionKey AGENT_LOADPLAN_INSTANCE_VARWHEN_TYPE_MISMATCH = new AgentExceptionKey(
			"AGENT_LOADPLAN_INSTANCE_VARWHEN_TYPE_MISMATCH",OdiLevels.ERROR,1506, Notify.ERROR);
	/**
	 * 1507 to 1510 are four INVOCATION keys, all with Notify.ERROR.
	 */
	public static final AgentExceptionKey AGENT_LOADPLAN_INVOCATION_RESTART_NO_PREV_RUNS =
		new AgentExceptionKey("AGENT_LOADPLAN_INVOCATION_RESTART_NO_PREV_RUNS",OdiLevels.ERROR,1507, Notify.ERROR);
	/**
	 * 1508, in the same form as 1507.
	 */
	public static final AgentExceptionKey AGENT_LOADPLAN_INVOCATION_START_NOT_FIRST_RUN =
		new AgentExceptionKey("AGENT_LOADPLAN_INVOCATION_START_NOT_FIRST_RUN",OdiLevels.ERROR,1508, Notify.ERROR);
	/**
	 * 1509, continuing the INVOCATION keys.
	 */
	public static final AgentExceptionKey AGENT_LOADPLAN_INVOCATION_RESTART_PREV_RUN_NO_ERROR =
		new AgentExceptionKey("AGENT_LOADPLAN_INVOCATION_RESTART_PREV_RUN_NO_ERROR",OdiLevels.ERROR,1509, Notify.ERROR);
	/**
	 * 1510 is the last of the four INVOCATION keys.
	 */
	public static final AgentExceptionKey AGENT_LOADPLAN_INVOCATION_PARALLEL_START =
		new AgentExceptionKey("AGENT_LOADPLAN_INVOCATION_PARALLEL_START",OdiLevels.ERROR,1510, Notify.ERROR);
	/**
	 * 1511, still with Notify.ERROR.
	 */
	public static final AgentExceptionKey AGENT_LOADPLAN_VARIABLE_STEP_NOT_LOGGED =
		new AgentExceptionKey("AGENT_LOADPLAN_VARIABLE_STEP_NOT_LOGGED",OdiLevels.ERROR,1511, Notify.ERROR);
	/**
	 * The field name is on its own line and the type on the line before. Java treats the split
	 * declaration the same as the others. Code 1512.
	 */
	public static final AgentExceptionKey
	AGENT_LOADPLAN_VARIABLE_SCENARIO_TYPE_MISMATCH =
		new AgentExceptionKey("AGENT_LOADPLAN_VARIABLE_SCENARIO_TYPE_MISMATCH",OdiLevels.ERROR,1512, Notify.ERROR);
	/**
	 * 1513 is the last load plan key with a trigger before 1540.
	 */
	public static final AgentExceptionKey AGENT_LOADPLAN_BAD_LPINFO =
		new AgentExceptionKey("AGENT_LOADPLAN_BAD_LPINFO",OdiLevels.ERROR,1513, Notify.ERROR);
	/**
	 * From 1514 to 1539 the load plan keys use the three-argument form, so none has a trigger.
	 */
	public static final AgentExceptionKey AGENT_LOADPLAN_INVOCATION_STOP_NO_INSTANCE =
		new AgentExceptionKey("AGENT_LOADPLAN_INVOCATION_STOP_NO_INSTANCE",OdiLevels.ERROR,1514);
	/**
	 * Unlike STOP_SESSION_INVALID_STOP_TYPE at 1267, which passes Notify.ERROR, this stop-type key
	 * passes no trigger.
	 */
	public static final AgentExceptionKey LOADPLAN_INVOCATION_STOP_INVALID_STOP_TYPE =
		new AgentExceptionKey("LOADPLAN_INVOCATION_STOP_INVALID_STOP_TYPE",OdiLevels.ERROR,1515);
	/**
	 * 1516, untriggered like its neighbours.
	 */
	public static final AgentExceptionKey AGENT_LOADPLAN_INVOCATION_START_NO_LOADPLAN =
		new AgentExceptionKey("AGENT_LOADPLAN_INVOCATION_START_NO_LOADPLAN",OdiLevels.ERROR,1516);
	/**
	 * 1517, in the same form.
	 */
	public static final AgentExceptionKey LOADPLAN_INVOCATION_STOP_LOADPLAN_COMPLETED =
		new AgentExceptionKey("LOADPLAN_INVOCATION_STOP_LOADPLAN_COMPLETED",OdiLevels.ERROR,1517);
	/**
	 * 1518 and 1519 differ only in PARALLEL versus SERIAL. SESS_PARALLEL_TASK_ERROR and
	 * SESS_SERIAL_TASK_ERROR at 1297 and 1298 follow the same naming.
	 */
	public static final AgentExceptionKey LOADPLAN_PARALLEL_STEP_ERROR =
		new AgentExceptionKey("LOADPLAN_PARALLEL_STEP_ERROR",OdiLevels.ERROR,1518);
	/**
	 * 1519 pairs with 1518.
	 */
	public static final AgentExceptionKey LOADPLAN_SERIAL_STEP_ERROR =
		new AgentExceptionKey("LOADPLAN_SERIAL_STEP_ERROR",OdiLevels.ERROR,1519);
	/**
	 * 1520 and 1521 are the two CASE step keys.
	 */
	public static final AgentExceptionKey LOADPLAN_CASE_WHEN_ELSE_STEP_ERROR =
		new AgentExceptionKey("LOADPLAN_CASE_WHEN_ELSE_STEP_ERROR",OdiLevels.ERROR,1520);
	/**
	 * 1521 follows 1520.
	 */
	public static final AgentExceptionKey LOADPLAN_CASE_STEP_ERROR =
		new AgentExceptionKey("LOADPLAN_CASE_STEP_ERROR",OdiLevels.ERROR,1521);
	/**
	 * 1522 is the first of the RUN_SCENARIO keys. The others are 1525, 1526, 1536 and 1537.
	 */
	public static final AgentExceptionKey LOADPLAN_RUN_SCENARIO_STEP_ERROR =
		new AgentExceptionKey("LOADPLAN_RUN_SCENARIO_STEP_ERROR",OdiLevels.ERROR,1522);
	/**
	 * 1523, at the ERROR level with no trigger.
	 */
	public static final AgentExceptionKey LOADPLAN_EXCEPTION_STEP_ERROR =
		new AgentExceptionKey("LOADPLAN_EXCEPTION_STEP_ERROR",OdiLevels.ERROR,1523);
	/**
	 * 1524 and 1525 both end in AGENT_NOT_FOUND_ERROR and differ in the middle of the key.
	 */
	public static final AgentExceptionKey LOADPLAN_RUN_PHYSICAL_AGENT_NOT_FOUND_ERROR=
		new AgentExceptionKey("LOADPLAN_RUN_PHYSICAL_AGENT_NOT_FOUND_ERROR",OdiLevels.ERROR,1524);
	/**
	 * 1525, in the same form as 1524.
	 */
	public static final AgentExceptionKey LOADPLAN_RUN_SCENARIO_AGENT_NOT_FOUND_ERROR=
		new AgentExceptionKey("LOADPLAN_RUN_SCENARIO_AGENT_NOT_FOUND_ERROR",OdiLevels.ERROR,1525);
	/**
	 * 1526, untriggered.
	 */
	public static final AgentExceptionKey LOADPLAN_RUN_SCENARIO_INVOCATION_ERROR =
		new AgentExceptionKey("LOADPLAN_RUN_SCENARIO_INVOCATION_ERROR",OdiLevels.ERROR,1526);	
	/**
	 * 1527 and 1528 begin the VAR_REFRESH keys. Others follow at 1533, 1534 and 1557.
	 */
	public static final AgentExceptionKey LOADPLAN_VAR_REFRESH_NO_RESULT =
		new AgentExceptionKey("LOADPLAN_VAR_REFRESH_NO_RESULT",OdiLevels.ERROR,1527);
	/**
	 * 1528, in the same form as 1527.
	 */
	public static final AgentExceptionKey LOADPLAN_VAR_REFRESH_EXCEPTION =
		new AgentExceptionKey("LOADPLAN_VAR_REFRESH_EXCEPTION",OdiLevels.ERROR,1528);
	/**
	 * 1529 ends in VAR_REFRESH_ERROR but begins LOADPLAN_STEP.
	 */
	public static final AgentExceptionKey LOADPLAN_STEP_VAR_REFRESH_ERROR =
		new AgentExceptionKey("LOADPLAN_STEP_VAR_REFRESH_ERROR",OdiLevels.ERROR,1529);	
	/**
	 * 1530, untriggered.
	 */
	public static final AgentExceptionKey LOADPLAN_STOPPED_ERROR =
		new AgentExceptionKey("LOADPLAN_STOPPED_ERROR",OdiLevels.ERROR,1530);
	/**
	 * 1531 and 1532 are the two TIMEOUT keys.
	 */
	public static final AgentExceptionKey LOADPLAN_TIMEOUT_ERROR =
		new AgentExceptionKey("LOADPLAN_TIMEOUT_ERROR",OdiLevels.ERROR,1531);
	/**
	 * 1532 follows 1531.
	 */
	public static final AgentExceptionKey LOADPLAN_TIMEOUT_PARENT_ERROR =
		new AgentExceptionKey("LOADPLAN_TIMEOUT_PARENT_ERROR",OdiLevels.ERROR,1532);
	/**
	 * 1533 continues the VAR_REFRESH keys after the gap at 1529 to 1532.
	 */
	public static final AgentExceptionKey LOADPLAN_VAR_REFRESH_NO_CONNECTION =
		new AgentExceptionKey("LOADPLAN_VAR_REFRESH_NO_CONNECTION",OdiLevels.ERROR,1533);
	/**
	 * 1534 is the last VAR_REFRESH key until 1557.
	 */
	public static final AgentExceptionKey LOADPLAN_VAR_REFRESH_NO_SQL=
		new AgentExceptionKey("LOADPLAN_VAR_REFRESH_NO_SQL",OdiLevels.ERROR,1534);
	/**
	 * 1535 is untriggered, like AGENT_LOADPLAN_INVOCATION_STOP_NO_INSTANCE at 1514.
	 */
	public static final AgentExceptionKey AGENT_LOADPLAN_INVOCATION_NO_LOADPLAN_INSTANCE =
		new AgentExceptionKey("AGENT_LOADPLAN_INVOCATION_NO_LOADPLAN_INSTANCE",OdiLevels.ERROR,1535);
	/**
	 * 1536 and 1537 share their key suffixes with SESSION_PREP_SCEN_NAME_NOT_FOUND and
	 * SESSION_PREP_SCEN_VERSION_NOT_FOUND at 1212 and 1213.
	 */
	public static final AgentExceptionKey LOADPLAN_RUN_SCENARIO_SCEN_NAME_NOT_FOUND =
		new AgentExceptionKey("LOADPLAN_RUN_SCENARIO_SCEN_NAME_NOT_FOUND",OdiLevels.ERROR,1536);
	/**
	 * 1537 follows 1536.
	 */
	public static final AgentExceptionKey LOADPLAN_RUN_SCENARIO_SCEN_VERSION_NOT_FOUND =
		new AgentExceptionKey("LOADPLAN_RUN_SCENARIO_SCEN_VERSION_NOT_FOUND",OdiLevels.ERROR,1537);
	/**
	 * 1538, untriggered.
	 */
	public static final AgentExceptionKey LOADPLAN_UNKNOWN_EXCEPTION =
		new AgentExceptionKey("LOADPLAN_UNKNOWN_EXCEPTION",OdiLevels.ERROR,1538);
	/**
	 * 1539 ends the untriggered load plan run. The next key, at 1540, passes Notify.ERROR.
	 */
	public static final AgentExceptionKey LOADPLAN_CONTINUE_FAILED =
		new AgentExceptionKey("LOADPLAN_CONTINUE_FAILED",OdiLevels.ERROR,1539);
	
	//Agent security related exceptions
	public static final AgentExceptionKey AGENT_HTTP_PORT_UNAVAILABLE=
		new AgentExceptionKey("AGENT_HTTP_PORT_UNAVAILABLE",OdiLevels.ERROR,1540, Notify.ERROR);
	
	/**
	 * 1541 and 1542 differ only in their prefix, and both pass Notify.ERROR, like the 1540 key
	 * above them.
	 */
	public static final AgentExceptionKey LOADPLAN_START_FAILED_ODI_USER_PASSWD_NOT_FOUND = 
	                   new AgentExceptionKey("LOADPLAN_START_FAILED_ODI_USER_PASSWD_NOT_FOUND",OdiLevels.ERROR,1541, Notify.ERROR);
	/**
	 * 1542 follows 1541 in the same form.
	 */
	public static final AgentExceptionKey START_SCENARIO_FAILED_ODI_USER_PASSWD_NOT_FOUND = 
        new AgentExceptionKey("START_SCENARIO_FAILED_ODI_USER_PASSWD_NOT_FOUND",OdiLevels.ERROR,1542, Notify.ERROR);
	
	/**
	 * 1543 to 1545 return to the three-argument form.
	 */
	public static final AgentExceptionKey RUNTIME_AGENT_INVOCATION = 
        new AgentExceptionKey("RUNTIME_AGENT_INVOCATION",OdiLevels.ERROR,1543);	
	
	/**
	 * 1544, untriggered.
	 */
	public static final AgentExceptionKey LOAD_BALANCING_INVOCATION_FAILURE = 
        new AgentExceptionKey("LOAD_BALANCING_INVOCATION_FAILURE",OdiLevels.ERROR,1544);
	
	/**
	 * 1545, untriggered.
	 */
	public static final AgentExceptionKey AGENT_START_MISSING_CREDENTIALS =
		new AgentExceptionKey("AGENT_START_MISSING_CREDENTIALS",OdiLevels.ERROR,1545);
	
	//DBMS lock exceptions
	public static final AgentExceptionKey ACQUIRE_DBMS_LOCK_ERROR_TIMEOUT =
			new AgentExceptionKey("ACQUIRE_DBMS_LOCK_ERROR_TIMEOUT",OdiLevels.ERROR,1546);
	/**
	 * The DBMS lock keys run from 1546 to 1556. The ACQUIRE keys take 1546 to 1551 and 1556, and
	 * the RELEASE keys take 1552 to 1555. None has a trigger.
	 */
	public static final AgentExceptionKey ACQUIRE_DBMS_LOCK_ERROR_DEADLOCK =
			new AgentExceptionKey("ACQUIRE_DBMS_LOCK_ERROR_DEADLOCK",OdiLevels.ERROR,1547);
	/**
	 * 1548, in the same form as its neighbours.
	 */
	public static final AgentExceptionKey ACQUIRE_DBMS_LOCK_ERROR_ILLEGAL_HANDLE =
			new AgentExceptionKey("ACQUIRE_DBMS_LOCK_ERROR_ILLEGAL_HANDLE",OdiLevels.ERROR,1548);
	/**
	 * 1549, untriggered.
	 */
	public static final AgentExceptionKey ACQUIRE_DBMS_LOCK_ERROR_INVALID_PARAMS =
			new AgentExceptionKey("ACQUIRE_DBMS_LOCK_ERROR_INVALID_PARAMS",OdiLevels.ERROR,1549);
	/**
	 * 1550, untriggered.
	 */
	public static final AgentExceptionKey ACQUIRE_DBMS_LOCK_ERROR_UNKNOWN =
			new AgentExceptionKey("ACQUIRE_DBMS_LOCK_ERROR_UNKNOWN",OdiLevels.ERROR,1550);
	/**
	 * 1551 is the last ACQUIRE key before the RELEASE ones.
	 */
	public static final AgentExceptionKey ACQUIRE_DBMS_LOCK_FAILURE =
			new AgentExceptionKey("ACQUIRE_DBMS_LOCK_FAILURE",OdiLevels.ERROR,1551);
	/**
	 * 1552 is the first RELEASE key.
	 */
	public static final AgentExceptionKey RELEASE_DBMS_LOCK_ERROR_ILLEGAL_HANDLE =
			new AgentExceptionKey("RELEASE_DBMS_LOCK_ERROR_ILLEGAL_HANDLE",OdiLevels.ERROR,1552);
	/**
	 * 1553, untriggered.
	 */
	public static final AgentExceptionKey RELEASE_DBMS_LOCK_ERROR_INVALID_PARAMS =
			new AgentExceptionKey("RELEASE_DBMS_LOCK_ERROR_INVALID_PARAMS",OdiLevels.ERROR,1553);
	/**
	 * 1554, untriggered.
	 */
	public static final AgentExceptionKey RELEASE_DBMS_LOCK_ERROR_DO_NOT_OWN_LOCK =
			new AgentExceptionKey("RELEASE_DBMS_LOCK_ERROR_DO_NOT_OWN_LOCK",OdiLevels.ERROR,1554);
	/**
	 * 1555 is the last RELEASE key.
	 */
	public static final AgentExceptionKey RELEASE_DBMS_LOCK_ERROR_UNKNOWN =
			new AgentExceptionKey("RELEASE_DBMS_LOCK_ERROR_UNKNOWN",OdiLevels.ERROR,1555);
	/**
	 * An ACQUIRE key placed after the RELEASE block, so its code, 1556, follows 1555 instead of
	 * 1551.
	 */
	public static final AgentExceptionKey ACQUIRE_DBMS_LOCK_ERROR_LOCKED_BY_OTHER_CONN =
			new AgentExceptionKey("ACQUIRE_DBMS_LOCK_ERROR_LOCKED_BY_OTHER_CONN",OdiLevels.ERROR,1556);

	//Variable related errors
	public static final AgentExceptionKey LOADPLAN_VAR_REFRESH_NULL_VALUE =
		new AgentExceptionKey("LOADPLAN_VAR_REFRESH_NULL_VALUE",OdiLevels.ERROR,1557);

	//Loadplan session errors	
	public static final AgentExceptionKey LOADPLAN_SESS_DELETED_ERROR =
		new AgentExceptionKey("LOADPLAN_SESS_DELETED_ERROR",OdiLevels.ERROR,1558);
	/**
	 * Codes 1559 to 1568 alternate between RESTART and START keys: 1559 RESTART, 1560 START, then
	 * START at 1561, 1563, 1565 and 1567 and RESTART at 1562, 1564, 1566 and 1568. All pass
	 * Notify.ERROR.
	 */
	public static final AgentExceptionKey LOADPLAN_INVOCATION_RESTART_CONTEXT_NOT_FOUND =
		new AgentExceptionKey("LOADPLAN_INVOCATION_RESTART_CONTEXT_NOT_FOUND",OdiLevels.ERROR,1559, Notify.ERROR);
	/**
	 * 1560, START, with Notify.ERROR.
	 */
	public static final AgentExceptionKey LOADPLAN_INVOCATION_START_CONTEXT_NOT_FOUND =
		new AgentExceptionKey("LOADPLAN_INVOCATION_START_CONTEXT_NOT_FOUND",OdiLevels.ERROR,1560, Notify.ERROR);
	/**
	 * 1561, START, with Notify.ERROR.
	 */
	public static final AgentExceptionKey LOADPLAN_INVOCATION_START_CONTEXT_NOT_VIEWABLE= 
		new AgentExceptionKey("LOADPLAN_INVOCATION_START_CONTEXT_NOT_VIEWABLE",OdiLevels.ERROR,1561, Notify.ERROR);
	/**
	 * 1562, RESTART, with Notify.ERROR.
	 */
	public static final AgentExceptionKey LOADPLAN_INVOCATION_RESTART_CONTEXT_NOT_VIEWABLE =
		new AgentExceptionKey("LOADPLAN_INVOCATION_RESTART_CONTEXT_NOT_VIEWABLE",OdiLevels.ERROR,1562, Notify.ERROR);
	/**
	 * 1563, START, with Notify.ERROR.
	 */
	public static final AgentExceptionKey LOADPLAN_INVOCATION_START_NO_EXECUTE_PRIV= 
		new AgentExceptionKey("LOADPLAN_INVOCATION_START_NO_EXECUTE_PRIV",OdiLevels.ERROR,1563, Notify.ERROR);
	/**
	 * 1564, RESTART, with Notify.ERROR.
	 */
	public static final AgentExceptionKey LOADPLAN_INVOCATION_RESTART_NO_RESTART_PRIV =
		new AgentExceptionKey("LOADPLAN_INVOCATION_RESTART_NO_RESTART_PRIV",OdiLevels.ERROR,1564, Notify.ERROR);
	/**
	 * 1565, START, with Notify.ERROR.
	 */
	public static final AgentExceptionKey LOADPLAN_INVOCATION_START_UNKNOWN_ERROR =
		new AgentExceptionKey("LOADPLAN_INVOCATION_START_UNKNOWN_ERROR",OdiLevels.ERROR,1565, Notify.ERROR);
	/**
	 * 1566, RESTART, with Notify.ERROR.
	 */
	public static final AgentExceptionKey LOADPLAN_INVOCATION_RESTART_UNKNOWN_ERROR=
		new AgentExceptionKey("LOADPLAN_INVOCATION_RESTART_UNKNOWN_ERROR",OdiLevels.ERROR,1566, Notify.ERROR);
	/**
	 * 1567, START, with Notify.ERROR.
	 */
	public static final AgentExceptionKey LOADPLAN_INVOCATION_START_SQL_EXCEPTION = 
		new AgentExceptionKey("LOADPLAN_INVOCATION_START_SQL_EXCEPTION",OdiLevels.ERROR,1567, Notify.ERROR);
	/**
	 * 1568 is the last RESTART key. The stop keys that follow drop the trigger.
	 */
	public static final AgentExceptionKey LOADPLAN_INVOCATION_RESTART_SQL_EXCEPTION=
		new AgentExceptionKey("LOADPLAN_INVOCATION_RESTART_SQL_EXCEPTION",OdiLevels.ERROR,1568, Notify.ERROR);
	/**
	 * 1569 to 1573 are untriggered STOP keys, unlike the triggered START and RESTART keys just
	 * above.
	 */
	public static final AgentExceptionKey AGENT_LOADPLAN_INVOCATION_STOP_NO_INSTANCE_RUN =
		new AgentExceptionKey("AGENT_LOADPLAN_INVOCATION_STOP_NO_INSTANCE_RUN",OdiLevels.ERROR,1569);
	/**
	 * 1570, untriggered.
	 */
	public static final AgentExceptionKey LOADPLAN_INVOCATION_STOP_NO_STOP_LP_PRIV =
		new AgentExceptionKey("LOADPLAN_INVOCATION_STOP_NO_STOP_LP_PRIV",OdiLevels.ERROR,1570);
	/**
	 * 1571, untriggered.
	 */
	public static final AgentExceptionKey LOADPLAN_INVOCATION_STOP_NO_STOP_SESS_PRIV =
		new AgentExceptionKey("LOADPLAN_INVOCATION_STOP_NO_STOP_SESS_PRIV",OdiLevels.ERROR,1571);
	/**
	 * 1572, untriggered.
	 */
	public static final AgentExceptionKey LOADPLAN_INVOCATION_STOP_SQL_EXCEPTION =
		new AgentExceptionKey("LOADPLAN_INVOCATION_STOP_SQL_EXCEPTION",OdiLevels.ERROR,1572);
	/**
	 * 1573 ends the STOP keys.
	 */
	public static final AgentExceptionKey LOADPLAN_INVOCATION_STOP_UNKNOWN_EXCEPTION =
		new AgentExceptionKey("LOADPLAN_INVOCATION_STOP_UNKNOWN_EXCEPTION",OdiLevels.ERROR,1573);

	//Exceptions thrown from scheduler
	public static final AgentExceptionKey SCHEDULE_WEEKDAY_NOT_DEFINED =
		new AgentExceptionKey("SCHEDULE_WEEKDAY_NOT_DEFINED",OdiLevels.ERROR,1574);
	/**
	 * 1575 is the second scheduler key, after 1574. Both use the ERROR level with no trigger.
	 */
	public static final AgentExceptionKey SCHEDULE_INVALID_EXCLUDED_DAYS_OF_MONTH =
		new AgentExceptionKey("SCHEDULE_INVALID_EXCLUDED_DAYS_OF_MONTH",OdiLevels.ERROR,1575);
	//Loadplan fatal exception
	public static final AgentExceptionKey LOADPLAN_OPERATION_FATAL_ERROR=
		new AgentExceptionKey("LOADPLAN_OPERATION_FATAL_ERROR",OdiLevels.ERROR,1576, Notify.ERROR);
	
	/**
	 * 1577 has no trigger, though 1576 just above it passes Notify.ERROR.
	 */
	public static final AgentExceptionKey LOADPLAN_PARALLEL_STEP_PARENT_ERROR =
		new AgentExceptionKey("LOADPLAN_PARALLEL_STEP_PARENT_ERROR", OdiLevels.ERROR, 1577);
	
	/**
	 * 1578, untriggered.
	 */
	public static final AgentExceptionKey INVALID_LOADPLAN_LOG_LEVEL_ERROR =
			new AgentExceptionKey("INVALID_LOADPLAN_LOG_LEVEL_ERROR", OdiLevels.ERROR, 1578);
	
	/**
	 * Passes Notify.ERROR, like AGENT_START_NOT_A_MASTER_REPO at 1401, whose key suffix it shares.
	 */
	public static final AgentExceptionKey AGENT_STANDALONE_START_NOT_A_MASTER_REPO =
			new AgentExceptionKey("AGENT_STANDALONE_START_NOT_A_MASTER_REPO", OdiLevels.ERROR, 1579, Notify.ERROR);
	
	//OWB exceptions
	
	public static final AgentExceptionKey OWB_CANNOT_SET_OWB_USER_ROLE =
			new AgentExceptionKey("OWB_CANNOT_SET_OWB_USER_ROLE", OdiLevels.ERROR, 1580);
	
	/**
	 * OWB keys 1580 to 1583 are all untriggered at the ERROR level.
	 */
	public static final AgentExceptionKey OWB_CANNOT_SET_OWB_WORKSPACE =
			new AgentExceptionKey("OWB_CANNOT_SET_OWB_WORKSPACE", OdiLevels.ERROR, 1581);
	
	/**
	 * 1582, untriggered.
	 */
	public static final AgentExceptionKey OWB_UNEXPECTED_ERROR =
			new AgentExceptionKey("OWB_UNEXPECTED_ERROR", OdiLevels.ERROR, 1582);
	
	/**
	 * 1583 ends the OWB keys that sit under the OWB heading.
	 */
	public static final AgentExceptionKey OWB_WORKSPACE_NOT_ENABLED_FOR_ODI=
			new AgentExceptionKey("OWB_WORKSPACE_NOT_ENABLED_FOR_ODI", OdiLevels.ERROR, 1583);
	
	/**
	 * 1584 to 1595 continue as untriggered ERROR keys.
	 */
	public static final AgentExceptionKey AGENT_SSL_CONFIG_PARAM_MISSING=
			new AgentExceptionKey("AGENT_SSL_CONFIG_PARAM_MISSING", OdiLevels.ERROR, 1584);
	
	/**
	 * 1585 and 1586 are the two SESS_ lookup keys, STEP and TASK.
	 */
	public static final AgentExceptionKey SESS_STEP_NOT_FOUND=
			new AgentExceptionKey("SESS_STEP_NOT_FOUND", OdiLevels.ERROR, 1585);
	
	/**
	 * 1586 follows 1585.
	 */
	public static final AgentExceptionKey SESS_TASK_NOT_FOUND=
			new AgentExceptionKey("SESS_TASK_NOT_FOUND", OdiLevels.ERROR, 1586);
	
	/**
	 * 1587 to 1589 are the three OGG keys.
	 */
	public static final AgentExceptionKey OGG_EXECUTION_CONTEXT_NOT_DETERMINED =
	        new AgentExceptionKey("OGG_EXECUTION_CONTEXT_NOT_DETERMINED", OdiLevels.ERROR, 1587);
	
	/**
	 * 1588, untriggered.
	 */
	public static final AgentExceptionKey OGG_UNSUPPORTED_OPERATION =
	        new AgentExceptionKey("OGG_UNSUPPORTED_OPERATION", OdiLevels.ERROR, 1588);
	   
	/**
	 * 1589 ends the OGG keys.
	 */
	public static final AgentExceptionKey OGG_EXECUTION_FAILED =
	        new AgentExceptionKey("OGG_EXECUTION_FAILED", OdiLevels.ERROR, 1589);
	   
	/**
	 * 1590, untriggered.
	 */
	public static final AgentExceptionKey BSF_SCRIPT_FAILED =
	        new AgentExceptionKey("BSF_SCRIPT_FAILED", OdiLevels.ERROR, 1590);
	
	/**
	 * 1591, untriggered.
	 */
	public static final AgentExceptionKey AGENT_NAME_MISMATCH_ERROR =
	        new AgentExceptionKey("AGENT_NAME_MISMATCH_ERROR", OdiLevels.ERROR, 1591);
	
	/**
	 * 1592, untriggered.
	 */
	public static final AgentExceptionKey ODI_AGENT_TEST_DATASERVER_ERROR =
	        new AgentExceptionKey("ODI_AGENT_TEST_DATASERVER_ERROR", OdiLevels.ERROR, 1592);
	
	/**
	 * 1593, untriggered.
	 */
	public static final AgentExceptionKey ODI_AGENT_UNBOUND_PARAMETERS_ERROR =
        new AgentExceptionKey("ODI_AGENT_UNBOUND_PARAMETERS_ERROR", OdiLevels.ERROR, 1593);
	
	/**
	 * 1594, untriggered.
	 */
	public static final AgentExceptionKey ODI_AGENT_DATA_SERVER_CONN_FAILED =
        new AgentExceptionKey("ODI_AGENT_DATA_SERVER_CONN_FAILED", OdiLevels.ERROR, 1594);
	
	/**
	 * 1595 is the last key before the Hadoop heading.
	 */
	public static final AgentExceptionKey ODI_FTP_SCRIPT_FAILURE =
        new AgentExceptionKey("ODI_FTP_SCRIPT_FAILURE", OdiLevels.ERROR, 1595);
	
	//Hadoop exceptions
	public static final AgentExceptionKey PIG_EXECUTION_FAILED =
	      new AgentExceptionKey("PIG_EXECUTION_FAILED", OdiLevels.ERROR, 1596);
    
	/**
	 * 1597 to 1599 finish the 15xx codes. No code from 1600 upward appears in this class except
	 * those at 5000 and above.
	 */
	public static final AgentExceptionKey PIG_SCRIPT_EMPTY =
    	      new AgentExceptionKey("PIG_SCRIPT_EMPTY", OdiLevels.ERROR, 1597);
	
	/**
	 * 1598, untriggered.
	 */
	public static final AgentExceptionKey PIG_ENGINE_FAILED_METHOD =
  	      new AgentExceptionKey("PIG_ENGINE_FAILED_METHOD", OdiLevels.ERROR, 1598);
	
	/**
	 * 1599 shares its name with MISSING_HADOOP_DATASERVER_1 and _2 at 5003 and 5004, but each of
	 * the three is a separate key with its own code.
	 */
	public static final AgentExceptionKey MISSING_HADOOP_DATASERVER =
  	      new AgentExceptionKey("MISSING_HADOOP_DATASERVER", OdiLevels.ERROR, 1599);	
	
	/**
	 * The only key from 5000 upward with a trigger, Notify.ERROR. Codes 5000 and 5001 are declared
	 * near the end of this class, so the 5xxx codes are not in textual order.
	 */
	public static final AgentExceptionKey PIG_MRJOB_EXECUTION_FAILED =
			new AgentExceptionKey(
				"PIG_MRJOB_EXECUTION_FAILED",
				OdiLevels.ERROR, 5002, Notify.ERROR);
	/**
	 * 5003 and 5004 differ only in their numeric suffix.
	 */
	public static final AgentExceptionKey MISSING_HADOOP_DATASERVER_1 =
	      new AgentExceptionKey("MISSING_HADOOP_DATASERVER_1", OdiLevels.ERROR, 5003);
	
	/**
	 * 5004 follows 5003.
	 */
	public static final AgentExceptionKey MISSING_HADOOP_DATASERVER_2 =
	      new AgentExceptionKey("MISSING_HADOOP_DATASERVER_2", OdiLevels.ERROR, 5004);
	
	/**
	 * 5005 to 5008 continue the 5xxx codes in order, all untriggered.
	 */
	public static final AgentExceptionKey SCRIPT_ENGINE_CLASSLOADER_NOT_FOUND = 
	  new AgentExceptionKey("SCRIPT_ENGINE_CLASSLOADER_NOT_FOUND", OdiLevels.ERROR, 5005);	
	
	/**
	 * 5006, untriggered.
	 */
	public static final AgentExceptionKey LOADPLAN_UNRECOVERABLE_EXCEPTION = 
	  new AgentExceptionKey("LOADPLAN_UNRECOVERABLE_EXCEPTION", OdiLevels.ERROR, 5006);	
	
	/**
	 * 5007, untriggered.
	 */
	public static final AgentExceptionKey LOADPLAN_FAILED_AUTH_EXCEPTION = 
			  new AgentExceptionKey("LOADPLAN_FAILED_AUTH_EXCEPTION", OdiLevels.ERROR, 5007);	
	
	/**
	 * 5008 is the highest code in this class.
	 */
	public static final AgentExceptionKey ODI_AGENT_EMPTY_FILE_ERROR = 
			  new AgentExceptionKey("ODI_AGENT_EMPTY_FILE_ERROR", OdiLevels.ERROR, 5008);	
	
	// session related exceptions
	public static final AgentExceptionKey SESSION_MALFORMED_REQUEST_ERROR =
			      new AgentExceptionKey("SESSION_MALFORMED_REQUEST_ERROR",
			                             OdiLevels.ERROR, 1200);

	/**
	 * The session keys 1201 to 1211 share their key suffixes with AGENT_START_ 1400 to 1410, each
	 * exactly 199 lower. For example, 1201 + 199 = 1400. Unlike those keys, none of them has a
	 * trigger.
	 */
	public static final AgentExceptionKey SESSION_MASTER_JDBC_ERROR =
	      new AgentExceptionKey("SESSION_MASTER_JDBC_ERROR",
	                             OdiLevels.ERROR, 1201);

	/**
	 * 1202 + 199 = 1401.
	 */
	public static final AgentExceptionKey SESSION_NOT_A_MASTER_REPO =
	      new AgentExceptionKey("SESSION_NOT_A_MASTER_REPO",
	                             OdiLevels.ERROR, 1202);

	/**
	 * 1203 + 199 = 1402.
	 */
	public static final AgentExceptionKey SESSION_INVALID_MASTER_STATE =
	      new AgentExceptionKey("SESSION_INVALID_MASTER_STATE",
	                             OdiLevels.ERROR, 1203);

	/**
	 * 1204 + 199 = 1403.
	 */
	public static final AgentExceptionKey SESSION_BAD_MASTER_VERSION =
	      new AgentExceptionKey("SESSION_BAD_MASTER_VERSION",
	                             OdiLevels.ERROR, 1204);

	/**
	 * 1205 + 199 = 1404.
	 */
	public static final AgentExceptionKey SESSION_ODI_AUTHENTICATION_ERROR =
	      new AgentExceptionKey("SESSION_ODI_AUTHENTICATION_ERROR",
	                             OdiLevels.ERROR, 1205);

	/**
	 * 1206 + 199 = 1405. The 199 offset holds even where the AGENT_ block at 1414 to 1426 breaks
	 * its own pattern.
	 */
	public static final AgentExceptionKey SESSION_NOT_FOUND_IN_MASTER =
	      new AgentExceptionKey("SESSION_NOT_FOUND_IN_MASTER",
	                             OdiLevels.ERROR, 1206);

	/**
	 * 1207 + 199 = 1406.
	 */
	public static final AgentExceptionKey SESSION_WORK_JDBC_ERROR =
	      new AgentExceptionKey("SESSION_WORK_JDBC_ERROR",
	                             OdiLevels.ERROR, 1207);

	/**
	 * 1208 + 199 = 1407.
	 */
	public static final AgentExceptionKey SESSION_NOT_A_WORK_REPO =
	      new AgentExceptionKey("SESSION_NOT_A_WORK_REPO",
	                             OdiLevels.ERROR, 1208);

	/**
	 * 1209 + 199 = 1408.
	 */
	public static final AgentExceptionKey SESSION_INVALID_WORK_STATE =
	      new AgentExceptionKey("SESSION_INVALID_WORK_STATE",
	                             OdiLevels.ERROR, 1209);

	/**
	 * 1210 + 199 = 1409.
	 */
	public static final AgentExceptionKey SESSION_BAD_WORK_VERSION =
	      new AgentExceptionKey("SESSION_BAD_WORK_VERSION",
	                             OdiLevels.ERROR, 1210);

	/**
	 * 1211 + 199 = 1410. This ends the mirrored session run.
	 */
	public static final AgentExceptionKey SESSION_WORK_NOT_BOUND_TO_MASTER =
	      new AgentExceptionKey("SESSION_WORK_NOT_BOUND_TO_MASTER",
	                             OdiLevels.ERROR, 1211);

	/**
	 * 1212 to 1216 are the SESSION_PREP keys. They are written with the comma leading the next
	 * line, which does not change the arguments.
	 */
	public static final AgentExceptionKey SESSION_PREP_SCEN_NAME_NOT_FOUND =
	      new AgentExceptionKey("SESSION_PREP_SCEN_NAME_NOT_FOUND"
	                            ,OdiLevels.ERROR, 1212);

	/**
	 * 1213, untriggered.
	 */
	public static final AgentExceptionKey SESSION_PREP_SCEN_VERSION_NOT_FOUND =
	      new AgentExceptionKey("SESSION_PREP_SCEN_VERSION_NOT_FOUND"
	                            ,OdiLevels.ERROR, 1213);


	/**
	 * 1214, untriggered.
	 */
	public static final AgentExceptionKey SESSION_PREP_SESSION_CONTEXT_NOT_FOUND =
	      new AgentExceptionKey("SESSION_PREP_SESSION_CONTEXT_NOT_FOUND"
	                            ,OdiLevels.ERROR, 1214);

	/**
	 * 1215 and 1216 both end in AUTHORIZATION_ERROR.
	 */
	public static final AgentExceptionKey SESSION_PREP_SCENARIO_AUTHORIZATION_ERROR =
	      new AgentExceptionKey("SESSION_PREP_SCENARIO_AUTHORIZATION_ERROR"
	                            ,OdiLevels.ERROR, 1215);

	/**
	 * 1216 follows 1215.
	 */
	public static final AgentExceptionKey SESSION_PREP_CONTEXT_AUTHORIZATION_ERROR =
	      new AgentExceptionKey("SESSION_PREP_CONTEXT_AUTHORIZATION_ERROR"
	                            ,OdiLevels.ERROR, 1216);

	/**
	 * One of the few session keys with a trigger, Notify.ERROR. It sits between the untriggered
	 * PREP keys.
	 */
	public static final AgentExceptionKey SESSION_EXECUTION_ERROR =
	      new AgentExceptionKey("SESSION_EXECUTION_ERROR"
							,OdiLevels.ERROR, 1217, Notify.ERROR);


	/**
	 * 1218 and 1219 differ only in MASTER versus WORK. The same split repeats without PREP at 1223
	 * and 1224.
	 */
	public static final AgentExceptionKey SESSION_PREP_ANY_SQL_EXCEPTION_TO_MASTER =
	      new AgentExceptionKey("SESSION_PREP_ANY_SQL_EXCEPTION_TO_MASTER"
	                        ,OdiLevels.ERROR, 1218);

	/**
	 * 1219 pairs with 1218.
	 */
	public static final AgentExceptionKey SESSION_PREP_ANY_SQL_EXCEPTION_TO_WORK =
	      new AgentExceptionKey("SESSION_PREP_ANY_SQL_EXCEPTION_TO_WORK"
	                      ,OdiLevels.ERROR, 1219);

	/**
	 * 1220 has the same suffix as SESSION_OTHER_UNEXPECTED at 1225, but unlike that key it passes
	 * no trigger.
	 */
	public static final AgentExceptionKey SESSION_PREP_OTHER_UNEXPECTED =
	      new AgentExceptionKey("SESSION_PREP_OTHER_UNEXPECTED"
	                        ,OdiLevels.ERROR, 1220);

	/**
	 * 1221, untriggered.
	 */
	public static final AgentExceptionKey SESSION_NOT_FOUND =
	      new AgentExceptionKey("SESSION_NOT_FOUND",
								OdiLevels.ERROR,
								1221);

	/**
	 * 1222, untriggered.
	 */
	public static final AgentExceptionKey SESSION_LOGICAL_SCHEMA_NOT_FOUND =
	      new AgentExceptionKey("SESSION_LOGICAL_SCHEMA_NOT_FOUND",
								OdiLevels.ERROR,
								1222);

	/**
	 * 1223 pairs with 1224, as 1218 pairs with 1219.
	 */
	public static final AgentExceptionKey SESSION_ANY_SQL_EXCEPTION_TO_MASTER =
	      new AgentExceptionKey("SESSION_ANY_SQL_EXCEPTION_TO_MASTER"
	                        ,OdiLevels.ERROR, 1223);

	/**
	 * 1224 pairs with 1223.
	 */
	public static final AgentExceptionKey SESSION_ANY_SQL_EXCEPTION_TO_WORK =
	      new AgentExceptionKey("SESSION_ANY_SQL_EXCEPTION_TO_WORK"
	                      ,OdiLevels.ERROR, 1224);

	/**
	 * 1225 passes Notify.ERROR, unlike 1220.
	 */
	public static final AgentExceptionKey SESSION_OTHER_UNEXPECTED =
			      new AgentExceptionKey("SESSION_OTHER_UNEXPECTED"
			                        ,OdiLevels.ERROR, 1225, Notify.ERROR);

	/**
	 * 1226 to 1229 are built at OdiLevels.WARNING with no trigger. The STEP_ and TASK_ keys up to
	 * 1242 keep that level.
	 */
	public static final AgentExceptionKey STEP_FAIL_MESSAGE =
			      new AgentExceptionKey("STEP_FAIL_MESSAGE"
			    		  				, OdiLevels.WARNING, 1226);

	/**
	 * 1227 and 1228 differ only in SOURCE versus TARGET.
	 */
	public static final AgentExceptionKey TASK_SOURCE_ERROR =
			      new AgentExceptionKey("TASK_SOURCE_ERROR"
			    		  				, OdiLevels.WARNING, 1227);

	/**
	 * 1228 pairs with 1227.
	 */
	public static final AgentExceptionKey TASK_TARGET_ERROR =
			      new AgentExceptionKey("TASK_TARGET_ERROR"
			    		  				, OdiLevels.WARNING, 1228);

	/**
	 * 1229 is followed by 1231. Code 1230 is not assigned in this class.
	 */
	public static final AgentExceptionKey STEP_MODEL_OPERATION_ERROR =
			      new AgentExceptionKey("STEP_MODEL_OPERATION_ERROR"
			    		  				, OdiLevels.WARNING, 1229);	
	/**
	 * 1231, WARNING level, untriggered.
	 */
	public static final AgentExceptionKey STEP_DATASTORE_OPERATION_ERROR =
		      new AgentExceptionKey("STEP_DATASTORE_OPERATION_ERROR"
		    		  				, OdiLevels.WARNING, 1231);
	/**
	 * 1232, WARNING level, untriggered.
	 */
	public static final AgentExceptionKey STEP_PROCEDURE_ERROR =
		      new AgentExceptionKey("STEP_PROCEDURE_ERROR"
		    		  				, OdiLevels.WARNING, 1232);
	/**
	 * 1233 is followed by 1235. Code 1234 is not assigned in this class.
	 */
	public static final AgentExceptionKey STEP_VARIABLE_EVAL_ERROR =
		      new AgentExceptionKey("STEP_VARIABLE_EVAL_ERROR"
		    		  				, OdiLevels.WARNING, 1233);
	/**
	 * 1235, WARNING level, untriggered.
	 */
	public static final AgentExceptionKey STEP_VARIABLE_INC_ERROR =
		      new AgentExceptionKey("STEP_VARIABLE_INC_ERROR"
		    		  				, OdiLevels.WARNING, 1235);
	/**
	 * 1236, WARNING level, untriggered.
	 */
	public static final AgentExceptionKey STEP_VARIABLE_REFRESH_ERROR =
		      new AgentExceptionKey("STEP_VARIABLE_REFRESH_ERROR"
		    		  				, OdiLevels.WARNING, 1236);

	/**
	 * 1237, WARNING level, untriggered.
	 */
	public static final AgentExceptionKey STEP_VARIABLE_SET_ERROR =
		      new AgentExceptionKey("STEP_VARIABLE_SET_ERROR"
		    		  				, OdiLevels.WARNING, 1237);

	/**
	 * 1238 and 1239 differ only in NUM versus PCT.
	 */
	public static final AgentExceptionKey STEP_INTERFACE_MAX_NUM_ERROR =
		      new AgentExceptionKey("STEP_INTERFACE_MAX_NUM_ERROR"
		    		  				, OdiLevels.WARNING, 1238);

	/**
	 * 1239 pairs with 1238.
	 */
	public static final AgentExceptionKey STEP_INTERFACE_MAX_PCT_ERROR =
		      new AgentExceptionKey("STEP_INTERFACE_MAX_PCT_ERROR"
		    		  				, OdiLevels.WARNING, 1239);

	/**
	 * 1240, WARNING level, untriggered.
	 */
	public static final AgentExceptionKey STEP_INTERFACE_ERROR =
		      new AgentExceptionKey("STEP_INTERFACE_ERROR"
		    		  				, OdiLevels.WARNING, 1240);

	/**
	 * 1241, WARNING level, untriggered.
	 */
	public static final AgentExceptionKey ODI_TOOL_ERROR =
		      new AgentExceptionKey("ODI_TOOL_ERROR"
		    		  				, OdiLevels.WARNING, 1241);
	
	/**
	 * 1242 is the last WARNING key of this run.
	 */
	public static final AgentExceptionKey OS_COMMAND_ERROR =
		      new AgentExceptionKey("OS_COMMAND_ERROR"
		    		  				, OdiLevels.WARNING, 1242);
	/**
	 * 1243 to 1251 are all ERROR with Notify.ERROR. The work keys (1243 to 1245) and master keys
	 * (1247 to 1249) mirror each other around 1246: execution, prepared and prep for work, then
	 * prepared, prep and execution for master.
	 */
	public static final AgentExceptionKey SESSION_EXECUTION_ERROR_WORK_REPO_DOWN =
			      new AgentExceptionKey("SESSION_EXECUTION_ERROR_WORK_REPO_DOWN"
			    		  			, OdiLevels.ERROR, 1243, Notify.ERROR);
	
	/**
	 * 1244, the prepared-before-execution key for the work side.
	 */
	public static final AgentExceptionKey SESSION_PREPARED_WORK_REPODOWN_BEFORE_EXECUTION =
			      new AgentExceptionKey("SESSION_PREPARED_WORK_REPODOWN_BEFORE_EXECUTION"
			    		  			, OdiLevels.ERROR, 1244, Notify.ERROR);
	
	/**
	 * 1245, the prep key for the work side.
	 */
	public static final AgentExceptionKey SESSION_PREP_ERROR_WORK_REPO_DOWN =
			      new AgentExceptionKey("SESSION_PREP_ERROR_WORK_REPO_DOWN"
			    		  			, OdiLevels.ERROR, 1245, Notify.ERROR);
	/**
	 * 1246 sits between the work and master keys, with the same level and trigger as both.
	 */
	public static final AgentExceptionKey LOGICAL_SCHEMA_NOT_SPECIFIED =
		      new AgentExceptionKey("LOGICAL_SCHEMA_NOT_SPECIFIED"
		    		  			, OdiLevels.ERROR, 1246, Notify.ERROR);
	
	/**
	 * 1247, the prepared-before-execution key for the master side.
	 */
	public static final AgentExceptionKey SESSION_PREPARED_MASTER_REPODOWN_BEFORE_EXECUTION =
			      new AgentExceptionKey("SESSION_PREPARED_MASTER_REPODOWN_BEFORE_EXECUTION"
			    		  			, OdiLevels.ERROR, 1247, Notify.ERROR);
	
	/**
	 * 1248, the prep key for the master side.
	 */
	public static final AgentExceptionKey SESSION_PREP_ERROR_MASTER_REPO_DOWN =
			      new AgentExceptionKey("SESSION_PREP_ERROR_MASTER_REPO_DOWN"
			    		  			, OdiLevels.ERROR, 1248, Notify.ERROR);

	/**
	 * 1249, the execution key for the master side.
	 */
	public static final AgentExceptionKey SESSION_EXECUTION_ERROR_MASTER_REPO_DOWN =
			      new AgentExceptionKey("SESSION_EXECUTION_ERROR_MASTER_REPO_DOWN"
			    		  			, OdiLevels.ERROR, 1249, Notify.ERROR);
	
	/**
	 * 1250 and 1251 are the two SESSION_STOP keys that pass Notify.ERROR.
	 */
	public static final AgentExceptionKey SESSION_STOP_SESSION_ERROR_SESSION_COMPLETED =
			      new AgentExceptionKey("SESSION_STOP_SESSION_ERROR_SESSION_COMPLETED"
			    		  			, OdiLevels.ERROR, 1250, Notify.ERROR);
	
	/**
	 * 1251 follows 1250.
	 */
	public static final AgentExceptionKey SESSION_STOP_SESSION_ERROR_SESSION_NOT_FOUND =
			      new AgentExceptionKey("SESSION_STOP_SESSION_ERROR_SESSION_NOT_FOUND"
			    		  			, OdiLevels.ERROR, 1251,Notify.ERROR);
	
		/**
		 * 1252 to 1255 drop the trigger again. The extra indentation from here on has no effect.
		 */
		public static final AgentExceptionKey SESSION_STOP_SESSION_ACESS_AUTHORIZATION_ERROR =
			      new AgentExceptionKey("SESSION_STOP_SESSION_ACESS_AUTHORIZATION_ERROR"
			    		  			, OdiLevels.ERROR, 1252);

		/**
		 * 1253, untriggered.
		 */
		public static final AgentExceptionKey SESSION_STOP_SESSION_UNKNOWN_ERROR =
			      new AgentExceptionKey("SESSION_STOP_SESSION_UNKNOWN_ERROR"
			    		  			, OdiLevels.ERROR, 1253);
	
		/**
		 * 1254, untriggered.
		 */
		public static final AgentExceptionKey SESSION_STOP_SESSION_WORK_JDBC_ERROR =
			      new AgentExceptionKey("SESSION_STOP_SESSION_WORK_JDBC_ERROR"
			    		  			, OdiLevels.ERROR, 1254);
	
		/**
		 * 1255 follows 1252, whose key differs by the ACESS segment.
		 */
		public static final AgentExceptionKey SESSION_STOP_SESSION_AUTHORIZATION_ERROR =
			      new AgentExceptionKey("SESSION_STOP_SESSION_AUTHORIZATION_ERROR"
			    		  			, OdiLevels.ERROR, 1255);

		/**
		 * Three stop levels repeat in the same order at three scopes: SESSION at 1256 to 1258,
		 * TASK at 1259 to 1261 and STEP at 1263 to 1265. All nine pass Notify.ERROR.
		 */
		public static final AgentExceptionKey SESSION_STOP_NORMAL_ERROR =
			      new AgentExceptionKey("SESSION_STOP_NORMAL_ERROR"
			    		  			, OdiLevels.ERROR, 1256,Notify.ERROR);
	
		/**
		 * 1257, with Notify.ERROR.
		 */
		public static final AgentExceptionKey SESSION_STOP_IMMEDIATE_ERROR =
			      new AgentExceptionKey("SESSION_STOP_IMMEDIATE_ERROR"
			    		  			, OdiLevels.ERROR, 1257,Notify.ERROR);

		/**
		 * 1258 ends the SESSION triple.
		 */
		public static final AgentExceptionKey SESSION_STOP_ABORT_ERROR =
			      new AgentExceptionKey("SESSION_STOP_ABORT_ERROR"
			    		  			, OdiLevels.ERROR, 1258,Notify.ERROR);

		/**
		 * 1259 begins the TASK triple, with Notify.ERROR.
		 */
		public static final AgentExceptionKey TASK_STOP_NORMAL_ERROR =
			      new AgentExceptionKey("TASK_STOP_NORMAL_ERROR"
			    		  			, OdiLevels.ERROR, 1259,Notify.ERROR);

		/**
		 * 1260, with Notify.ERROR.
		 */
		public static final AgentExceptionKey TASK_STOP_IMMEDIATE_ERROR =
			      new AgentExceptionKey("TASK_STOP_IMMEDIATE_ERROR"
			    		  			, OdiLevels.ERROR, 1260,Notify.ERROR);

		/**
		 * 1261 ends the TASK triple.
		 */
		public static final AgentExceptionKey TASK_STOP_ABORT_ERROR =
			      new AgentExceptionKey("TASK_STOP_ABORT_ERROR"
			    		  			, OdiLevels.ERROR, 1261,Notify.ERROR);
	
		/**
		 * 1262 falls between the TASK and STEP triples and, unlike them, passes no trigger.
		 */
		public static final AgentExceptionKey SESSION_STOP_SESSION_MASTER_JDBC_ERROR =
			      new AgentExceptionKey("SESSION_STOP_SESSION_MASTER_JDBC_ERROR"
			    		  			, OdiLevels.ERROR, 1262);
	
		/**
		 * 1263 begins the STEP triple, with Notify.ERROR.
		 */
		public static final AgentExceptionKey STEP_STOP_NORMAL_ERROR =
			      new AgentExceptionKey("STEP_STOP_NORMAL_ERROR"
			    		  			, OdiLevels.ERROR, 1263, Notify.ERROR);

		/**
		 * 1264, with Notify.ERROR.
		 */
		public static final AgentExceptionKey STEP_STOP_IMMEDIATE_ERROR =
			      new AgentExceptionKey("STEP_STOP_IMMEDIATE_ERROR"
			    		  			, OdiLevels.ERROR, 1264, Notify.ERROR);

		/**
		 * 1265 ends the STEP triple.
		 */
		public static final AgentExceptionKey STEP_STOP_ABORT_ERROR =
			      new AgentExceptionKey("STEP_STOP_ABORT_ERROR"
			    		  			, OdiLevels.ERROR, 1265,Notify.ERROR);

		/**
		 * 1266 to 1268 keep Notify.ERROR.
		 */
		public static final AgentExceptionKey CLEAN_STALE_SESSION_ERROR_MSG =
			      new AgentExceptionKey("CLEAN_STALE_SESSION_ERROR_MSG"
			    		  			, OdiLevels.ERROR, 1266,Notify.ERROR);
		
		/**
		 * 1267, with Notify.ERROR.
		 */
		public static final AgentExceptionKey STOP_SESSION_INVALID_STOP_TYPE =
			      new AgentExceptionKey("STOP_SESSION_INVALID_STOP_TYPE"
			    		  			, OdiLevels.ERROR, 1267,Notify.ERROR);
		
		/**
		 * Here the assignment starts on the line after the field name. Code 1268, with
		 * Notify.ERROR.
		 */
		public static final AgentExceptionKey STOP_ASYNCH_CHILD_SESSION_UNSUPPORTED
			= new AgentExceptionKey("STOP_ASYNCH_CHILD_SESSION_UNSUPPORTED",
				OdiLevels.ERROR, 1268, Notify.ERROR);
		
		/**
		 * 1269 and 1270 are written with the constructor call on the field line and have no
		 * trigger.
		 */
		public static final AgentExceptionKey SESSION_STOP_SESS_RUN_DIFF_AGENT_SAME_NAME = new AgentExceptionKey("SESSION_STOP_SESS_RUN_DIFF_AGENT_SAME_NAME",
																								   OdiLevels.ERROR, 1269);
		
		/**
		 * 1270 follows 1269.
		 */
		public static final AgentExceptionKey SESSION_STOP_SESS_RUN_INTERNAL_AGENT = new AgentExceptionKey("SESSION_STOP_SESS_RUN_INTERNAL_AGENT",
																								 OdiLevels.ERROR, 1270);
	
		/**
		 * 1271 is WARNING in both level and trigger, the same pairing as 1427 and 1460.
		 */
		public static final AgentExceptionKey ASYNC_JNDI_NAME_CANNOT_BE_NULL =
			      new AgentExceptionKey("ASYNC_JNDI_NAME_CANNOT_BE_NULL"
			    		  			, OdiLevels.WARNING, 1271, Notify.WARNING);
		
		/**
		 * 1272 to 1274 are ERROR with Notify.ERROR.
		 */
		public static final AgentExceptionKey LOGICAL_SCHEMA_UNDEFINED =
			      new AgentExceptionKey("LOGICAL_SCHEMA_UNDEFINED"
			    		  			, OdiLevels.ERROR, 1272, Notify.ERROR);
		
		/**
		 * 1273, with Notify.ERROR.
		 */
		public static final AgentExceptionKey INVALID_TECHNOLOGY_FOR_PROCEDURE =
			      new AgentExceptionKey("INVALID_TECHNOLOGY_FOR_PROCEDURE"
		    		  			, OdiLevels.ERROR, 1273, Notify.ERROR);
		
		/**
		 * 1274, with Notify.ERROR.
		 */
		public static final AgentExceptionKey AGENT_EXCEPTION =
			      new AgentExceptionKey("AGENT_EXCEPTION"
		    		  			, OdiLevels.ERROR, 1274, Notify.ERROR);
		
		/**
		 * At OdiLevels.WARNING with no trigger, the same form as STEP_MODEL_OPERATION_ERROR at
		 * 1229.
		 */
		public static final AgentExceptionKey STEP_SUBMODEL_OPERATION_ERROR =
			      new AgentExceptionKey("STEP_SUBMODEL_OPERATION_ERROR"
		    		  			, OdiLevels.WARNING, 1275);
		
		/**
		 * 1276 and 1277 differ only in CONNECT versus DISCONNECT.
		 */
		public static final AgentExceptionKey ON_CONNECT_COMMAND_EXECUTION_ERROR =
			      new AgentExceptionKey("ON_CONNECT_COMMAND_EXECUTION_ERROR"
		    		  			, OdiLevels.ERROR, 1276);
		
		/**
		 * 1277 pairs with 1276.
		 */
		public static final AgentExceptionKey ON_DISCONNECT_COMMAND_EXECUTION_ERROR =
			      new AgentExceptionKey("ON_DISCONNECT_COMMAND_EXECUTION_ERROR"
		    		  			, OdiLevels.ERROR, 1277);
		
		/**
		 * 1278, untriggered.
		 */
		public static final AgentExceptionKey ODI_LOADPLAN_INSTANCE_RUN_DOESNT_EXIST =
			      new AgentExceptionKey("ODI_LOADPLAN_INSTANCE_RUN_DOESNT_EXIST"
		    		  			, OdiLevels.ERROR, 1278);
		
		/**
		 * 1279 and 1280 differ only in SRC versus TGT.
		 */
		public static final AgentExceptionKey SESS_SRC_TASK_CONTEXT_LSCHEMA_MAP_NOT_FOUND = 
				new AgentExceptionKey("SESS_SRC_TASK_CONTEXT_LSCHEMA_MAP_NOT_FOUND",
						OdiLevels.ERROR, 1279);
		
		/**
		 * 1280 pairs with 1279.
		 */
		public static final AgentExceptionKey SESS_TGT_TASK_CONTEXT_LSCHEMA_MAP_NOT_FOUND = 
				new AgentExceptionKey("SESS_TGT_TASK_CONTEXT_LSCHEMA_MAP_NOT_FOUND",
						OdiLevels.ERROR, 1280);
	
		/**
		 * 1281, untriggered.
		 */
		public static final AgentExceptionKey SESSION_SOURCE_TECHNO_NOT_JDBC = 
			      new AgentExceptionKey("SESSION_SOURCE_TECHNO_NOT_JDBC",
							OdiLevels.ERROR, 1281);
		
		/**
		 * 1282, untriggered.
		 */
		public static final AgentExceptionKey SESS_SCEN_TASK_REQ_INVALID_LOGLEVEL = 
			      new AgentExceptionKey("SESS_SCEN_TASK_REQ_INVALID_LOGLEVEL",
							OdiLevels.ERROR, 1282);
		
		/**
		 * 1283 to 1292 are OWB keys, all at the ERROR level.
		 */
		public static final AgentExceptionKey OWB_PREPARATION_ERROR = 
				new AgentExceptionKey("OWB_PREPARATION_ERROR",
								OdiLevels.ERROR, 1283);
		
		/**
		 * 1284, untriggered.
		 */
		public static final AgentExceptionKey OWBJOB_EXECUTION_ERROR = 
				new AgentExceptionKey("OWBJOB_EXECUTION_ERROR",
								OdiLevels.ERROR, 1284);
		
		/**
		 * 1285, untriggered.
		 */
		public static final AgentExceptionKey OWBJOB_AUDIT_RETREIVAL_ERROR = 
				new AgentExceptionKey("OWBJOB_AUDIT_RETREIVAL_ERROR",
								OdiLevels.ERROR, 1285);
		
		/**
		 * 1286 to 1288 are the three OWBJOB_ABORT keys.
		 */
		public static final AgentExceptionKey OWBJOB_ABORT_JOB_NOT_FOUND = 
				new AgentExceptionKey("OWBJOB_ABORT_JOB_NOT_FOUND",
								OdiLevels.ERROR, 1286);
		
		/**
		 * 1287, untriggered.
		 */
		public static final AgentExceptionKey OWBJOB_ABORT_OBJECT_STATE = 
				new AgentExceptionKey("OWBJOB_ABORT_OBJECT_STATE",
								OdiLevels.ERROR, 1287);
		
		/**
		 * 1288 ends the OWBJOB_ABORT keys.
		 */
		public static final AgentExceptionKey OWBJOB_ABORT_EXECUTION_ERROR = 
				new AgentExceptionKey("OWBJOB_ABORT_EXECUTION_ERROR",
								OdiLevels.ERROR, 1288);
		
		/**
		 * The only key in the 1283 to 1292 OWB run that passes Notify.ERROR.
		 */
		public static final AgentExceptionKey CLEAN_STALE_OWB_SESSION_ERROR_MSG = 
				new AgentExceptionKey("CLEAN_STALE_OWB_SESSION_ERROR_MSG",
								OdiLevels.ERROR, 1289, Notify.ERROR);
		
		/**
		 * 1290, untriggered.
		 */
		public static final AgentExceptionKey OWBJOB_AUDIT_LOADING_ERROR = 
				new AgentExceptionKey("OWBJOB_AUDIT_LOADING_ERROR",
								OdiLevels.ERROR, 1290);
		
		/**
		 * 1291, untriggered.
		 */
		public static final AgentExceptionKey OWBJOB_WORKSPACE_NOT_RESOLVED = 
				new AgentExceptionKey("OWBJOB_WORKSPACE_NOT_RESOLVED",
								OdiLevels.ERROR, 1291);

		/**
		 * Its key suffix, EXECUTION_CONTEXT_NOT_DETERMINED, also appears in
		 * OGG_EXECUTION_CONTEXT_NOT_DETERMINED at 1587.
		 */
		public static final AgentExceptionKey OWBJOB_EXECUTION_CONTEXT_NOT_DETERMINED = 
				new AgentExceptionKey("OWBJOB_EXECUTION_CONTEXT_NOT_DETERMINED",
								OdiLevels.ERROR, 1292);
		
		/**
		 * 1293 to 1295 are built at OdiLevels.WARNING with no trigger.
		 */
		public static final AgentExceptionKey ECID_SPAWN_ERROR = 
				new AgentExceptionKey("ECID_SPAWN_ERROR",
										OdiLevels.WARNING, 1293);
		/**
		 * 1294, WARNING level, untriggered.
		 */
		public static final AgentExceptionKey ECID_UNWRAP_FAILED =
				new AgentExceptionKey("ECID_UNWRAP_FAILED",
										OdiLevels.WARNING, 1294);
		/**
		 * 1295, WARNING level, untriggered.
		 */
		public static final AgentExceptionKey MESSAGES_DURING_CLEANUP =
				new AgentExceptionKey("MESSAGES_DURING_CLEANUP",
										OdiLevels.WARNING, 1295);
			
		/**
		 * Back to the ERROR level at 1296, though its key shares the CLEANUP wording with 1295.
		 */
		public static final AgentExceptionKey CLEANUP_TOOL_MESSAGES =
				new AgentExceptionKey("CLEANUP_TOOL_MESSAGES",
										OdiLevels.ERROR, 1296);
		
		/**
		 * 1297 to 1299 are three SESS task keys, PARALLEL, SERIAL and PARALLEL_BRANCH.
		 */
		public static final AgentExceptionKey SESS_PARALLEL_TASK_ERROR =
				new AgentExceptionKey("SESS_PARALLEL_TASK_ERROR",
						OdiLevels.ERROR, 1297);
		
		/**
		 * 1298, untriggered.
		 */
		public static final AgentExceptionKey SESS_SERIAL_TASK_ERROR =
				new AgentExceptionKey("SESS_SERIAL_TASK_ERROR",
						OdiLevels.ERROR, 1298);
		
		/**
		 * 1299 is the highest code in the 12xx series.
		 */
		public static final AgentExceptionKey SESS_PARALLEL_BRANCH_TASK_ERROR =
				new AgentExceptionKey("SESS_PARALLEL_BRANCH_TASK_ERROR",
						OdiLevels.ERROR, 1299);
		
		/**
		 * 5000 is declared here, after the session keys, though 5002 to 5008 appear earlier.
		 */
		public static final AgentExceptionKey SCRIPTING_TECH_ERROR =
			      new AgentExceptionKey("SCRIPTING_TECH_ERROR",
							OdiLevels.ERROR, 5000);
		
		/**
		 * 5001 pairs by name with SESSION_STOP_SESS_RUN_INTERNAL_AGENT at 1270. Its key adds DIFF.
		 */
		public static final AgentExceptionKey SESSION_STOP_SESS_RUN_DIFF_INTERNAL_AGENT= 
				new AgentExceptionKey("SESSION_STOP_SESS_RUN_DIFF_INTERNAL_AGENT",
						OdiLevels.ERROR, 5001);
		
		/**
		 * 1319 follows 1299 in this class. Codes 1300 to 1318 are not assigned here.
		 */
		public static final AgentExceptionKey STEP_VARIABLE_REFRESH_EMPTY_QUERY_ERROR =
			      new AgentExceptionKey("STEP_VARIABLE_REFRESH_EMPTY_QUERY_ERROR"
		    		  			, OdiLevels.WARNING, 1319);
		/**
		 * The last constant, 1320. Nothing in this class checks that codes are unique, so any new
		 * key has to be checked against all the codes listed above.
		 */
		public static final AgentExceptionKey SESSION_NOT_IN_STATUS_TO_START_RESTART =
			      new AgentExceptionKey("SESSION_NOT_IN_STATUS_TO_START_RESTART"
		    		  			, OdiLevels.ERROR, 1320);
}
