/*
 * Copies an Oozie job-info JSON reply into audit objects. The top-level fields go onto the given
 * AuditSession. Each element of the "actions" array becomes an AuditSessionStep built for that
 * session. The session and every step carry the same retrieval time. A failing action is logged
 * and skipped so the rest are still processed, and hookUpPreActions runs on the session once the
 * loop ends.
 */
package oracle.odi.runtime.hadoop.audit.retrieve;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.odi.runtime.hadoop.audit.model.AuditSession;
import oracle.odi.runtime.hadoop.audit.model.AuditSessionStep;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class RetrieveWithJsonSimpleParser {

	private static Logger s_logger = Logger.getLogger(RetrieveWithJsonSimpleParser.class.getName());
	
	/**
	 * Parses the content String received from the Web Service call.
	 * Not very sophisticated.
	 */
	public static AuditSession parseUrl(AuditSession pTopSession, String content) throws Exception
	{
		// With null content the session is left untouched, and perform then returns null.
		if (content == null)
			return null;
		
		JSONParser parser = new JSONParser();
		// This single Date is taken once and passed to the session and to every step, so they all
		// share one retrieval timestamp.
		Date retrievalTime = new Date();

		// Malformed text raises ParseException. A top-level value that is not an object fails the
		// cast on the next line. Both errors propagate to perform.
		Object obj = parser.parse(content);
		JSONObject jsonObj = (JSONObject) obj;
		
		updateAuditSession(pTopSession, jsonObj, retrievalTime);
		
		// If "actions" is missing, results is null and the iterator call throws
		// NullPointerException. By then the session fields have already been updated.
		JSONArray results  = (JSONArray) jsonObj.get("actions");
		Iterator<JSONObject> actions = results.iterator();
		
		while (actions.hasNext()) {
		   
			JSONObject action = actions.next();
			// Only errors inside processJSONAction are caught here, so one bad action does not
			// stop the others.
			try {
				processJSONAction(pTopSession, action, retrievalTime);
			} catch (Exception ex) {
				s_logger.log(Level.INFO, "processJSONAction() failed " + (String) action.get("name"), ex);
			}
		}
		
		// This runs once, after every action in the array has been turned into a step.
		pTopSession.hookUpPreActions();
		
		return pTopSession;
	}

	/**
	 * A key that is absent sets the field to null. A value of another JSON type fails its cast
	 * with ClassCastException. For example, "run" must parse as an integer, which json-simple
	 * returns as Long.
	 */
	private static AuditSession updateAuditSession(AuditSession pSession, JSONObject pObj,
			                             Date pRetrievalTime) throws org.json.simple.parser.ParseException {

		pSession.setRetrievalTime(pRetrievalTime);
		pSession.setName((String) pObj.get("appName"));
		pSession.setAppPath((String) pObj.get("appPath"));
		pSession.setConsoleURL((String) pObj.get("consoleUrl"));
		pSession.setUser((String) pObj.get("user"));
		pSession.setExternalId((String) pObj.get("externalId"));
		pSession.setId((String) pObj.get("id"));
		pSession.setRun((Long) pObj.get("run"));
		pSession.setConf((String) pObj.get("conf"));
		pSession.setStartTime((String) pObj.get("startTime"));
		pSession.setEndTime((String) pObj.get("endTime"));
		pSession.setStatus((String) pObj.get("status"));
		
		return pSession;
	}

	private static void processJSONAction(AuditSession pSession,  JSONObject pAction,  Date pRetrievalTime) throws IOException,
			ParseException, Exception  {
		
		s_logger.info("processJSONAction called " + (String) pAction.get("name"));
		

		AuditSessionStep currSessionStep = new AuditSessionStep(pSession); 
		currSessionStep.setRetrievalTime(pRetrievalTime);

		currSessionStep.setName((String) pAction.get("name"));
		currSessionStep.setExternalId((String) pAction.get("externalId"));
		currSessionStep.setType((String) pAction.get("type"));
		currSessionStep.setExternalChildIDs((String) pAction.get("externalChildIDs"));
		currSessionStep.setStatus((String) pAction.get("status"));
		currSessionStep.setTrackerUri((String) pAction.get("trackerUri"));
		currSessionStep.setConf((String) pAction.get("conf"));
		currSessionStep.setStartTime((String) pAction.get("startTime"));
		currSessionStep.setEndTime((String) pAction.get("endTime"));
		// The action's "endTime" is used for both the end time and the action end time.
		currSessionStep.setActionEndTime((String) pAction.get("endTime"));
		currSessionStep.setTransition((String) pAction.get("transition"));
		currSessionStep.setConsoleURL((String) pAction.get("consoleUrl"));
		
		// The error is recorded only when "errorCode" is present and non-null. "errorMessage" may
		// still be null.
		if (pAction.get("errorCode") != null)
			currSessionStep.setInError((String)pAction.get("errorCode"), (String)pAction.get("errorMessage"));
		
		// This is called last, so the step's structure is processed with every field already set.
		currSessionStep.processStepStructure();
		
	}

}
