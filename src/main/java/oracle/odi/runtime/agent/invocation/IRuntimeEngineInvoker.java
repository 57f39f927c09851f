package oracle.odi.runtime.agent.invocation;

import com.torrorix.dwg.dbobj.SnpConnect;

import java.util.Properties;
import java.util.Set;

/**
 * Invokes operations of the ODI runtime engine.
 */
public interface IRuntimeEngineInvoker {

	/**
	 * The value for indicateOnLogMethod and indicateOnErrorLogMethod invoke
	 * startScenario parameters
	 */
	public enum IndLogMethod {
		/**
		 * These constants travel as the values of the indicateOnLogMethod and
		 * indicateOnErrorLogMethod startScenario parameters, so renaming one changes what is sent.
		 */
		Y, N, E
	}

	/**
	 * The values for the engineInitOptions invoke refreshAgentConfig parameter
	 */
	public enum EngineInitOption {

		/**
		 * The enum names are the values accepted by refreshAgentConfig; pass a set holding one or
		 * both to choose what gets refreshed.
		 */
		ODI_RUNTIME_LIB,
		ENGINE_CONFIG;
	}

	/**
	 * Start a scenario with the given name and version.
	 * 
	 * @param pScenarioCode				the scenario code
	 * @param pScenarioVersion			the scenario version
	 * @param pStartupParams			the startup parameters
	 * @param pLogLevel					the running log level
	 * @param pAgentName				the agent name
	 * @param pSynch					starts the scenario synchronously or not
	 * @param pKeywords					a set of comma separated keywords
	 * @return								return an object with the session id, the master repo id, the master repo timestamp, the session creation thread id, ...
	 * @throws InvocationException
	 */
	ExecutionInfo invokeStartScenario(
		String pScenarioCode,
		String pScenarioVersion,
		StartupParams pStartupParams,
  		String pContextCode,
   		String pSessionName,
		IndLogMethod pIndicateOnLogMethod,
		IndLogMethod pIndicateOnErrorLogMethod,
        Integer pLogLevel,
        String pAgentName, 
		boolean pSynch,
        String pKeywords,
		Properties pPrivateInternalOptions,
		Long pSessionId,
		String pUserName)
		throws InvocationException;

	/**
     * Test to execute a session.
     * 
     * @param pScenarioCode - the scenario code
     * @param pScenarioVersion - the scenario version
     * @param pStartupParams - the startup parameters
     * @param pAgentName - the name of the agent that will execute the test
     * @param pWorkRepository - the work repository to control the test 
	 * @param pPrivateInternalOptions - the private options used to execute the test
     * @param pSessionId -  the id of the session
     * @throws InvocationException
	 */
	void invokeDryrunDeployScenario(
		String pScenarioCode,
		String pScenarioVersion,
		StartupParams pStartupParams,
        String pContextCode,
        String pAgentName,		 
        Integer pLogLevel, 
        String pKeywords,
        String pUserName,
        Properties pPrivateInternalOptions,
        Long pSessionId,
        String pWorkRepository )
        throws InvocationException;
	
	/**
	 * Invoke the runtime engine startSession. 
	 * Return a object with the session id, the master repository id, the master repository timestamp, the session creation thread id, ...
	 * 
	 * @param pSessionId - the id of the session
	 * @param pAgentName - the name of the agent that will execute the session
	 * @param pParams - the startup parameters
	 * @param pSynch - Starts this session synchronously or not.
	 * @param pLogLevel - the running log level
	 * @param pPrivateInternalOptions - the private options
	 * @return session Object that contains the execution information
	 * @throws InvocationException
	 */
	ExecutionInfo invokeStartSession(long pSessionId, 
		StartupParams pParams,
        boolean pSynch,		
		String pAgentName, 
		Integer pLogLevel,
		Properties pPrivateInternalOptions)
		throws InvocationException;

	/**
	 * 
	 * Restart the given session.
	 * @param pSessionId - the id of the session
	 * @param pAgentName - the name of the agent that will execute the session
	 * @param pParams - the startup parameters
	 * @param pSynch - Starts this session synchronously or not.
	 * @param pPrivateInternalOptions - the private options
	 * @param pKillAgentSession - kill the agent sessions belonging to the given session.
	 * @param pLogLevel - the running log level
	 * @return session Object that contains the execution information
	 * @throws InvocationException
	 */
	ExecutionInfo invokeRestartSession(long pSessionId, 
		StartupParams pParams,
        boolean pSynch,		
		String pAgentName, 
		Properties pPrivateInternalOptions,
		boolean pKillAgentSession,
		Integer pLogLevel)
		throws InvocationException;
		
	/**
	 * Stop ODI session.
	 * @param pSessionId - the id of the session	
	 * @param pType - The stop type
	 * @param pAgentName - the name of the agent that will stop the session
	 * @throws InvocationException
	 */
	void invokeStopSession(long pSessionId, StopType pType, String pAgentName)
		throws InvocationException;

	/**
	 * Test a data server connection.
	 * The connection to test can be identified either with its internal ID (pDataServerId is a Number) or with its name (pDataServerId is a String).
	 *  
	 * @param pDataServerId - The identifier/code of the data server.
	 * @param pParams       - the startup parameters
	 * @param pAgentName    - the name of the agent that will execute the test
	 * @return              - Returns the result of the connection test
	 * @throws InvocationException 
	 */
	Object invokeTestDataServer(
		Number pDataServerId,
		StartupParams pParams,
		String pAgentName)
		throws InvocationException;
	/**
	 * This overload tests a connection described directly by its user, password, driver class and
	 * JDBC URL, rather than one looked up by id.
	 */
	Object invokeTestDataServer(
	        String pDataServerId,
	        String pUser,
	        String pPassword,
	        String pJavaDriverClass,
	        String pJdbcUrl,
	        StartupParams pParams,
	        String pAgentName)
	        throws InvocationException;
	/**
	 * This overload tests the connection described by an SnpConnect object.
	 */
	Object invokeTestDataServer(
		SnpConnect pCnx,
		StartupParams pParams,
		String pAgentName)
		throws InvocationException;
	/**
	 * Preview the content of a file.
	 * 
	 * @param pFileStr
	 *            a URI
	 * @param pTechnologyClass
	 *            the technology class name of the technology supporting the
	 *            loading of the URI
	 * @param pRowLimit
	 *            the number of rows to retrieve
	 * @return the preview result
	 * @throws InvocationException
	 */
	Object invokePreviewFile(String pFileStr, String pTechnologyClass,
			Number pRowLimit) throws InvocationException;

	/**
	 * Check if the ODI agent is alive.
	 * @return the agent response
	 * @throws InvocationException
	 */
	String invokeIsAlive()
		throws InvocationException;
	/**
	 * Refresh some of the agent runtime config.
	 * 
	 * @param engineInitOptions the parts of the config to refresh
	 * @param privateInternalOptions the private options
	 * @throws InvocationException 
	 */
   void invokeRefreshAgentConfig(Set<EngineInitOption> engineInitOptions,
         java.util.Properties privateInternalOptions) throws InvocationException;

}
