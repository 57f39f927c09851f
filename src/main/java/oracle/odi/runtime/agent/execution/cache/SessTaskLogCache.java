package oracle.odi.runtime.agent.execution.cache;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSessStep;
import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.security.DwgSecurityManager;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;

import oracle.odi.runtime.agent.execution.ISessionStepContext;

/**
 * Holds the task logs of a session step. Task logs are either persisted right away (written to the SNP_SESS_TASK_LOG of Repository)
 * or cached; cached task logs are persisted only when the step terminates with an error, otherwise they are discarded.
 */
public class SessTaskLogCache{

	private HashSet<SnpSessTaskLog> mTaskLogCache = new HashSet<SnpSessTaskLog>();
	private ISessionStepContext sessStep;
	private long sessionLogLevel ;


	public SessTaskLogCache(ISessionStepContext sessStep) {
		this.sessStep = sessStep;
		// The session log level is read once here, so later changes to the session's level do not
		// affect this cache.
		this.sessionLogLevel = sessStep.getSessionContext().getLogLevel().getLongValue();
	}



	/**
	 * Persists the task log to SNP_SESS_TASK_LOG when
	 * 	the IND_LOG_METHOD is null or set to Y and the task is loggable,
	 *  or when the step is restarted and the task log state is not 0.
	 * Otherwise the task log is added to the cache.
	 *  
	 * @param taskLog
	 * @param pRepositoryConnection 
	 * @param pSecurityToken
	 * @param pSecurityConnection
	 * @throws Exception 
	 */
	public void persistOrAddToCache(SnpSessTaskLog taskLog, DwgConnectConnection pRepositoryConnection
			, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken ) throws Exception {

		// True for any IND_LOG_METHOD value other than null or "Y". In that case no task log is
		// written right away unless the restarted-step clause below applies.
		boolean alwaysPersistTaskLog = sessStep.getIndLogMethod()!= null && !sessStep.getIndLogMethod().equals("Y") ;

		//(IND_LOG_METHOD null or Y AND loggable task) OR restarted step whose task log state is different than 0
		if(!alwaysPersistTaskLog && isLoggable(taskLog) || (sessStep.isRestartedStep() && taskLog.getCurrentState() != 0 )){
			persistTaskLog(taskLog, pRepositoryConnection, pSecurityConnection, pSecurityToken);
		}else{
			//add the task log to cache
			mTaskLogCache.add(taskLog);
		}
	}

	public void persistOrAddToCache(SnpSessTaskLog taskLog) throws Exception{
		// Reuses the connection context already carried by the task log.
		persistOrAddToCache(taskLog, taskLog.getRepositoryConnection(), taskLog.getSecurityConnection(),taskLog.getSecurityToken());
	}

	/**
	 * Cleans up the cache based on the IND_LOG_METHOD value based on the current step Status.
	 * 
	 * @param stepStatus
	 * @throws SecurityAccessException 
	 * @throws SnpsInexistantObjectException 
	 * @throws Exception 
	 */
	public void cleanupTaskLogCache( String stepStatus 
			, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection
			, DwgSecurityManager pSecurityToken ) throws SnpsInexistantObjectException, SecurityAccessException, SQLException, Exception{


		// The finally empties the cache even when a persist throws, so logs not yet written are
		// dropped.
		try{
			//only error situations need care, in other cases the cached logs are discarded.
			if( sessStep.getCurrentExecutionStepLog().getStepStatus().equals(SnpSessStep.STATUS_ERROR_CODE)
					&& (sessStep.getIndLogMethod()== null ||sessStep.getIndLogMethod().equals("Y") || sessStep.getIndLogMethod().equals("E"))){

				// No KO next step means this failure ends the session, so every cached log is
				// written, whatever its level.
				boolean stepFailureWouldCauseSessFailure = sessStep.getKoNextStep().isIsNull();
				Iterator<SnpSessTaskLog> iterator = mTaskLogCache.iterator(); 

				while(iterator.hasNext()){
					SnpSessTaskLog taskLog = iterator.next();

					//persist all when there is no step to run on failure
					if(stepFailureWouldCauseSessFailure){
						persistTaskLog(taskLog, pRepositoryConnection,pSecurityConnection, pSecurityToken);
					}else{

						//persist as per defined level.
						if(isLoggable(taskLog)){
							persistTaskLog(taskLog, pRepositoryConnection, pSecurityConnection, pSecurityToken);
						}
					}
				}
			}
		}finally{
			//clears set
			mTaskLogCache.clear();
		}
	}



	/** 
	 * Compares the log level of the task with the session log level.
	 * 
	 * @param taskLog
	 * @return true if the session log level is greater than or equal to the task log level
	 * @throws SecurityAccessException 
	 * @throws SnpsInexistantObjectException 
	 * @throws Exception 
	 */
	public boolean isLoggable(SnpSessTaskLog taskLog) throws SnpsInexistantObjectException, SecurityAccessException, SQLException, Exception{


		// getLogLevDet values that are null or not numeric fall back to 1. For example, a session
		// level of 0 with detail "abc" is not loggable, while a session level of 5 with detail "3"
		// is.
		long taskLogLevel = 1L;//default

		//when the property is not a number keep the default level
		try{
			taskLogLevel = Long.parseLong(taskLog.getLogLevDet());
		}catch(NumberFormatException nfe){
			//ignore any number format expception 
		}
		
		return (sessionLogLevel >=  taskLogLevel) ;

	}


	/**
	 * Sets the given connection context on the task log and persists it.
	 * 
	 * @param taskLog
	 * @param pRepositoryConnection
	 * @param pSecurityConnection
	 * @param pSecurityToken
	 * @throws Exception
	 */
	private void persistTaskLog(SnpSessTaskLog taskLog, DwgConnectConnection pRepositoryConnection
			, DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception{
		
		//set the connection context
		taskLog.setRepositoryConnection(pRepositoryConnection);
		taskLog.setSecurityConnection(pSecurityConnection);
		taskLog.setSecurityToken(pSecurityToken);

		//persist
		persistTaskLog(taskLog);
	}
	
	
	private void persistTaskLog(SnpSessTaskLog taskLog) throws Exception{
		//if state is zero then insert else update
		if(taskLog.getCurrentState() == 0){
			taskLog.insert();
		}else{
			taskLog.update();
		}
	}
	

}
