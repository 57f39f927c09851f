package oracle.odi.agent.logging.logFramework;

/**
 *  For retriving event attributes, developers should use this
 *  as key to retrieve values.
 */
public enum MessageAttributes
{
	MSG_KEY,
	/**
	 * Parameter slots run from 0 to 10, so at most eleven message parameters have their own
	 * attribute.
	 */
	MSG_NPARAMS,
	MSG_PARAM_0,
	MSG_PARAM_1,
	MSG_PARAM_2,
	MSG_PARAM_3,
	MSG_PARAM_4,
	MSG_PARAM_5,
	MSG_PARAM_6,
	MSG_PARAM_7,
	MSG_PARAM_8,
	MSG_PARAM_9,
	MSG_PARAM_10,
	AGENT_NAME,
	WORK_NAME,
	EVENT_SEVERITY,
    EVENT_TYPE,
	STATUS,
	SESSION_ID,
	NAME, //SESSION NAME , LOADPLAN NAME
	CONTEXT_NAME,
	STARTED_TIME, //SESSION START, LOADPLAN START
	RUN_COUNT,    //LOADPLAN RUN COUNT
	LOADPLAN_ID,
	LOADPLAN_NAME
}
