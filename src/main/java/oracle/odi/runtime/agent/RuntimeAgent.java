package oracle.odi.runtime.agent;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpLocRep;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.xml.bind.JAXBElement;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.IllegalTransactionStateException;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.security.Authentication;
import oracle.odi.debugfwk.server.InternalAgentDebugService;
import oracle.odi.interfaces.data.impl.BridgeHelper;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.invocation.InvocationException;
import oracle.odi.runtime.agent.invocation.SessionStatusInfo;
import oracle.odi.runtime.agent.invocation.StartupParams;
import oracle.odi.runtime.agent.invocation.StopType;
import oracle.odi.runtime.agent.invocation.WorkRepositoryInfo;
import oracle.odi.runtime.agent.invocation.response.OdiAgentErrorAckType;
import oracle.odi.runtime.agent.invocation.response.OdiCleanStaleSessionsAckType;
import oracle.odi.runtime.agent.invocation.response.OdiGetSessionStatusAckType;
import oracle.odi.runtime.agent.invocation.response.OdiGetSessionStatusType;
import oracle.odi.runtime.agent.invocation.response.OdiStartType;
import oracle.odi.runtime.agent.invocation.util.ArgumentFormatter;
import oracle.odi.runtime.agent.mbeans.SessionInformationBean;
import oracle.odi.runtime.agent.processor.impl.CleanStaleSessionsUtils;
import oracle.odi.runtime.agent.processor.impl.GetSessionStatusRequestProcessor;
import oracle.odi.runtime.agent.processor.impl.KillSessionRequestProcessor;
import oracle.odi.runtime.agent.processor.impl.PreviewFileProcessor;
import oracle.odi.runtime.agent.processor.impl.QueuedSessionsExecutor;
import oracle.odi.runtime.agent.processor.impl.StartScenRequestProcessor;
import oracle.odi.runtime.agent.processor.impl.StartSessRequestProcessor;
import oracle.odi.runtime.agent.processor.impl.TestDataServerProcessor;
import oracle.odi.runtime.agent.processor.impl.TestEnterpriseSchedulerProcessor;
import oracle.odi.runtime.agent.processor.task.IAgentTaskExecutor;
import oracle.odi.runtime.agent.support.ConfiguredCredentialProvider;
import oracle.odi.runtime.agent.support.DefaultAgentTaskExecutor;
import oracle.odi.runtime.agent.support.InternalAgentUtils;

import org.springframework.core.task.SimpleAsyncTaskExecutor;
import org.springframework.core.task.SyncTaskExecutor;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 *
 * Agent implementation to be embedded in an ODI Java Application.
 * Allows to start ODI Scenario synchronously or asynchronously by calling the Java API.
 *
 */
public final class RuntimeAgent{

    private SessionInformationBean mSessionInformation;

    private IAgentCredentialProvider mCredentialProvider;
    private IAgentTaskExecutor mAgentTaskExecutor;
    private QueuedSessionsExecutor mQueuedSessionsExecutor;
    private SimpleAsyncTaskExecutor mSimpleAsyncTaskExecutor;

    private String mWorkrepName;

    private KillSessionRequestProcessor mKillSessionRequestProcessor;
    private StartScenRequestProcessor mStartScenRequestProcessor;
    private StartSessRequestProcessor mStartSessRequestProcessor;
    private TestDataServerProcessor mTestDataServerProcessor;
    private PreviewFileProcessor mPreviewFileProcessor;
    private TestEnterpriseSchedulerProcessor mTestEnterpriseSchedulerProcessor;
    private GetSessionStatusRequestProcessor mGetSessionStatusRequestProcessor;

    private OdiInstance mOdiInstance;
    private String mExecutionName;
    private TransactionTemplate mTransactionTemplate;

    /**
     * Creates a new RuntimeAgent.
     * @param pOdiInstance OdiInstance to use for this session.
     * @param pOdiUser Name of the ODI user to be used for this session.
     * @param pPassword ODI password of pOdiUser
     *
     */
    public RuntimeAgent(OdiInstance pOdiInstance, String pOdiUser, char [] pPassword){
        Assert.notNull(pOdiInstance,"The Odi Instance cannot be null");
        mOdiInstance = pOdiInstance;
        // The transaction template is built once here and shared by every call; the integer passed
        // to the definition is handed through unchanged and its meaning is left to that class.
        mTransactionTemplate = new TransactionTemplate(pOdiInstance.getTransactionManager(),new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_NEVER));
        
        if(mOdiInstance.getWorkRepository() != null){
          mWorkrepName = this.mOdiInstance.getWorkRepository().getName();
        }

        this.mSessionInformation = new SessionInformationBean();
        AgentCredential agentCredential = new AgentCredential();
        agentCredential.setOdiUser(pOdiUser);
        agentCredential.setOdiDecodedPass(pPassword);
        mCredentialProvider = new ConfiguredCredentialProvider(agentCredential);

        // The caller's thread authentication is captured before the agent's own is installed, so
        // the finally block can put it back; without this the constructor would leave the caller's
        // thread logged in as the agent user.
        Authentication prevThreadAuth = null;
        if(mOdiInstance.getSecurityManager().hasCurrentThreadAuthentication()){
          prevThreadAuth = mOdiInstance.getSecurityManager().getCurrentAuthentication();
        }
        try{
          // The agent user must be authenticated on this thread before initSessionInformation
          // reads the master repository, so this call has to stay ahead of it.
          replaceInstanceAuthenticationWithCredentialProvider();

          this.mAgentTaskExecutor =  new DefaultAgentTaskExecutor(new SyncTaskExecutor(), new SimpleAsyncTaskExecutor());
          this.mSimpleAsyncTaskExecutor = new SimpleAsyncTaskExecutor();
          this.mSimpleAsyncTaskExecutor.setDaemon(true);

          mQueuedSessionsExecutor = new QueuedSessionsExecutor(mSessionInformation,mSimpleAsyncTaskExecutor,mCredentialProvider, null);

          initSessionInformation(pOdiInstance);

          initProcessors();
        }finally{
          // Runs even if initialization fails, so the thread never keeps the agent's
          // authentication after the constructor returns or throws.
          replaceInstanceAuthentication(prevThreadAuth);
        }
    }

    private String getWorkrepName() {
        return mWorkrepName;
    }

    /**
     * Stops a given session.
     * @param pSessionId the session number
     * @param pStopType Normal=Stop all children and ask them to stop, Immediate=Kill children and exit the session.
     */
    public void stopSession(final long pSessionId, final StopType pStopType){
      // The kill request runs inside a transaction from the shared template; an illegal
      // transaction state is reported as an OdiAgentException.
      try {
        mTransactionTemplate.execute(new ITransactionCallback() {
          public Object doInTransaction(ITransactionStatus pStatus) {
            testConnectedToWorkRepository();

            // Authentication is saved and restored inside the callback, so the agent user is only
            // active for the duration of the kill request.
            Authentication threadAuthBeforeExec = null;
            if(mOdiInstance.getSecurityManager().hasCurrentThreadAuthentication()){
              threadAuthBeforeExec = mOdiInstance.getSecurityManager().getCurrentAuthentication();
            }
            try{
              replaceInstanceAuthenticationWithCredentialProvider();

              Map<String, String> params = new LinkedHashMap<String, String>();
              params.put("Message", "OdiKillSession");
              // The session id is sent as its decimal text, for example 1234 becomes "1234".
              params.put("SessionId", new Long(pSessionId).toString());
              params.put("StopType", pStopType.toString());

              // execute the request
              mKillSessionRequestProcessor.process(params, mOdiInstance);
            }finally{
              replaceInstanceAuthentication(threadAuthBeforeExec);
            }

            return null;
          }
        });
      }
      catch (IllegalTransactionStateException e) {
        throw new OdiAgentException(AgentExceptionKey.RUNTIME_AGENT_INVOCATION, e);
      }
    }

    /**
     * Restart a session, reusing the existing session.
     * @param pSessionId the session number to be started
     * @param pVariables variables values that together must satisfy all variables declarations
     *        used by the scenario session pSessionId.
     * @param pSynchronous false = asynchronous start, true = synchronous start.
     * @return session startup information.
     * @see #startSession
     */
    public ExecutionInfo restartSession(long pSessionId, StartupParams pVariables,
                                 boolean pSynchronous){
        return restartSession(pSessionId, pVariables, pSynchronous,
                              true, null);
    }

    /**
     * Restart a session, reusing the existing session.
     * @param pSessionId the session number to be started
     * @param pVariables variables values that together must satisfy all variables declarations
     *        used by the scenario session pSessionId.
     * @param pSynchronous false = asynchronous start, true = synchronous start.
     * @param pLogLevel 0-6 session log level. Null means use session log level.
     * @return session startup information.
     * @see #startSession
     */
    public ExecutionInfo restartSession(long pSessionId, StartupParams pVariables,
                                 boolean pSynchronous, Integer pLogLevel){
        return restartSession(pSessionId, pVariables, pSynchronous,
                              true, pLogLevel);
    }

    /**
     * Restart a session. The session must not be running.
     * A complete set of context variables for the session to be restarted must be provided.
     * A new session is created if pKeepSessionParams = false. Otherwise the existing
     * session is reused.
     * @param pSessionId the session number to be started
     * @param pVariables variables values that together must satisfy all variables declarations
     *        used by the scenario session pSessionId.
     * @param pSynchronous false = asynchronous start, true = synchronous start.
     * @param pKeepSessionParams true = reuse existing session. false = create a new session.
     * @return session startup information.
     * @see #startSession
     */
    public ExecutionInfo restartSession(long pSessionId, StartupParams pVariables,
                                 boolean pSynchronous, boolean pKeepSessionParams){
        return restartSession(pSessionId, pVariables, pSynchronous,
                              pKeepSessionParams, null);
    }


      /**
       * Restart a session. The session must not be running.
       * A complete set of context variables for the session to be restarted must be provided.
       * A new session is created if pKeepSessionParams = false. Otherwise the existing
       * session is reused.
       * @param pSessionId the session number to be started
       * @param pVariables variables values that together must satisfy all variables declarations
       *        used by the scenario session pSessionId.
     * @param pSynchronous false = asynchronous start, true = synchronous start.
     * @param pLogLevel 0-6 session log level. Null means use session log level.
     * @param pKeepSessionParams true = reuse existing session. false = create a new session.
       * @return session startup information.
     * @see #startSession
       */

    public ExecutionInfo restartSession(long pSessionId, StartupParams pVariables,
          boolean pSynchronous, boolean pKeepSessionParams, Integer pLogLevel){
      return restartSession( pSessionId,  pVariables,  pSynchronous,
                            pKeepSessionParams, pLogLevel,
                            false, false, false, false);
    }

    /**
     * Restart a session. The session must not be running.
     * A complete set of context variables for the session to be restarted must be provided.
     * A new session is created if pKeepSessionParams = false. Otherwise the existing
     * session is reused.
     * @param pSessionId the session number to be started
     * @param pVariables variables values that together must satisfy all variables declarations
     *        used by the scenario session pSessionId.
     * @param pSynchronous false = asynchronous start, true = synchronous start.
     * @param pKeepSessionParams true = reuse existing session. false = create a new session.
     * @param pLogLevel 0-6 session log level. Null means use session log level.
     * @param pIsDebuggable defines if the session is debuggable or not.
     * @param pSuspendFirstStep defines if the session should be suspended on the first
     *        step. This parameter is concidered only if pIsDebuggable is true.
     * @param pDebugDescendants defines if descendants of the session should be debuggable.
     *        This parameter is concidered only if pIsDebuggable is true.
     * @param pBreakOnError defines if the session should be suspended when an error occurs.
     *        This parameter is concidered only if pIsDebuggable is true.
    
     * @return session startup information.
     * @see #startSession
     */
     ExecutionInfo restartSession(final long pSessionId, final StartupParams pVariables,
                                 final boolean pSynchronous, final boolean pKeepSessionParams,
                                 final Integer pLogLevel,
                                 final boolean pIsDebuggable, final boolean pSuspendFirstStep,
                                 final boolean pDebugDescendants, final boolean pBreakOnError){

      // The transaction state is checked first, so an invalid state fails before the thread
      // authentication is touched.
      checkTransactionStateValidity();
      // Throws IllegalArgumentException when the OdiInstance had no work repository at
      // construction time.
      testConnectedToWorkRepository();
      Authentication threadAuthBeforeExec = null;
      if(mOdiInstance.getSecurityManager().hasCurrentThreadAuthentication()){
        threadAuthBeforeExec = mOdiInstance.getSecurityManager().getCurrentAuthentication();
      }
      try{
        replaceInstanceAuthenticationWithCredentialProvider();

        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("Message", "OdiStartSess");
        params.put("Session", new Long(pSessionId).toString());
        params.put("Synchronous", new Boolean(pSynchronous).toString());
        params.put("WorkRepository", this.mWorkrepName);

        // Restart is always true on this path; startSession sends false with Keep forced to true.
        params.put("Restart", Boolean.TRUE.toString());
        params.put("Keep", new Boolean(pKeepSessionParams).toString());

        // A null log level is put into the map as a null value, not left out, so the processor
        // sees the key with no value; startScenario instead defaults to 5.
        params.put("LogLevel", pLogLevel != null ? pLogLevel.toString() : null);
        params.put("DebugSession",new Boolean(pIsDebuggable).toString());
        params.put("DebugSessionSuspendFirstStep",new Boolean(pSuspendFirstStep).toString());
        params.put("DebugSessionDebugDescendants",new Boolean(pDebugDescendants).toString());
        params.put("DebugSessionBreakOnError",new Boolean(pBreakOnError).toString());
        
        // Convert StartupParams
        if(pVariables != null){
           for(String varName : pVariables.getQNames()){
             params.put(varName, pVariables.getQNameValue(varName));
           }
        }

        // execute the request
        JAXBElement<OdiStartType> response =
          (JAXBElement<OdiStartType>)mStartSessRequestProcessor.process(params, mOdiInstance);

        // The processor result is cast to JAXBElement<OdiStartType> without a check, so any other
        // response type fails here with ClassCastException.
        return buildExecutionInfo(response.getValue());
      }finally{
        replaceInstanceAuthentication(threadAuthBeforeExec);
      }
   }

    /**
     * Runs an empty transaction only to find out whether a transaction may be opened in the
     * current state. An IllegalTransactionStateException is rethrown as an OdiAgentException
     * before any session work or authentication switch happens.
     */
    private void checkTransactionStateValidity() {
      try {
        mTransactionTemplate.execute(new ITransactionCallback() {
          public Object doInTransaction(ITransactionStatus pStatus) {
            return null;
          }
        });
      }
      catch (IllegalTransactionStateException e) {
        throw new OdiAgentException(AgentExceptionKey.RUNTIME_AGENT_INVOCATION, e);
      }
    }

    /**
     * Starts a scenario.
     *
     * @param pScenName           Scenario name to launch
     * @param pScenVersion        Scenario version to launch
     * @param pVariables          variables values that together must satisfy all variables declarations
     *                               used by the scenario session pSessionId. Can be null if no variable passed.
     * @param pKeywords           Scenario keywords
     * @param pContextCode        Context to use
     * @param pLogLevel           Log level code. Can be null, in this case the log level is 5.
     * @param pSessionName        Session name,
     * @param pSynchronous        false = asynchronous start, true = synchronous start.
     * @return ExecutionInfo which contains the start execution info.
     * @see #startSession
     */
    public ExecutionInfo startScenario(String pScenName, String pScenVersion,
        StartupParams pVariables, String pKeywords, String pContextCode, Integer pLogLevel, String pSessionName, boolean pSynchronous) {

        return startScenario(pScenName, pScenVersion,
                             pVariables, pKeywords,
                             pContextCode, pLogLevel,
                             pSessionName, pSynchronous,
                             false, false, false, false);
    }

    /**
     * Starts a scenario.
     * @param pScenName       Scenario name to launch
     * @param pScenVersion    Scenario version to launch
     * @param pVariables      variables values that together must satisfy all variables declarations
     *                           used by the scenario session pSessionId. Can be null if no variable passed.
     * @param pKeywords       Scenario keywords
     * @param pContextCode    Context to use
     * @param pLogLevel       Log level code. Can be null, in this case the log level is 5.
     * @param pSessionName    Session name. Defaults to the scenario name if empty.
     * @param pSynchronous    false = asynchronous start, true = synchronous start.
     * @param pIsDebuggable defines if the session is debuggable or not.
     * @param pSuspendFirstStep defines if the session should be suspended on the first
     *        step. This parameter is concidered only if pIsDebuggable is true.
     * @param pDebugDescendants defines if descendants of the session should be debuggable.
     *        This parameter is concidered only if pIsDebuggable is true.
     * @param pBreakOnError defines if the session should be suspended when an error occurs.
     *        This parameter is concidered only if pIsDebuggable is true.
    
     * @return ExecutionInfo which contains the start execution info.
     * @see #startSession
     */
    ExecutionInfo startScenario(final String pScenName, final String pScenVersion,
        final StartupParams pVariables, final String pKeywords, final String pContextCode, final Integer pLogLevel, String pSessionName, final boolean pSynchronous
            , final boolean pIsDebuggable, final boolean pSuspendFirstStep, final boolean pDebugDescendants, final boolean pBreakOnError) {

        // Fails with IllegalArgumentException on a null, empty or whitespace-only scenario name,
        // before any state is checked.
        Assert.hasText(pScenName, "ScenName must not be empty");
        checkTransactionStateValidity();
        testConnectedToWorkRepository();
        Authentication threadAuthBeforeExec = null;
        if(mOdiInstance.getSecurityManager().hasCurrentThreadAuthentication()){
          threadAuthBeforeExec = mOdiInstance.getSecurityManager().getCurrentAuthentication();
        }
        try{
          replaceInstanceAuthenticationWithCredentialProvider();

          String sessionName = pSessionName;
          // A null or blank session name falls back to the scenario name, e.g. scenario
          // "LOAD_SALES" with no session name runs as session "LOAD_SALES".
          if(!StringUtils.hasText(sessionName)){
            // set default session name to scenario name if not set
            sessionName = pScenName;
          }

          Map<String, String> params = new LinkedHashMap<String, String>();
          params.put("Message", "OdiStartScen");
          params.put("Context", pContextCode);
          params.put("ScenName", pScenName);
          params.put("ScenVersion", pScenVersion);
          params.put("Keywords", pKeywords);
          // With no log level given, 5 is sent as the string "5".
          params.put("LogLevel", pLogLevel != null ? pLogLevel.toString() : String.valueOf(5));
          params.put("Synchronous", new Boolean(pSynchronous).toString());
          params.put("SessionName", sessionName);
          params.put("WorkRepository", this.mWorkrepName);
          params.put("DebugSession",new Boolean(pIsDebuggable).toString());
          params.put("DebugSessionSuspendFirstStep",new Boolean(pSuspendFirstStep).toString());
          params.put("DebugSessionDebugDescendants",new Boolean(pDebugDescendants).toString());
          params.put("DebugSessionBreakOnError",new Boolean(pBreakOnError).toString());
          // Convert StartupParams
          if(pVariables != null){
              for(String varName : pVariables.getQNames()){
                  params.put(varName, pVariables.getQNameValue(varName));
              }
          }

          // execute the request
          JAXBElement<OdiStartType> response =
              (JAXBElement<OdiStartType>)mStartScenRequestProcessor.process(params, mOdiInstance);

          return buildExecutionInfo(response.getValue());
        }finally{
          replaceInstanceAuthentication(threadAuthBeforeExec);
        }
    }

    /**
     * Closes whatever authentication is current on the thread, clears it, then restores the saved
     * one. If authBeforeExec is null the thread is left with no authentication at all. Callers
     * pass the value they captured before calling
     * replaceInstanceAuthenticationWithCredentialProvider, so the order capture, replace, restore
     * must be kept.
     */
    private void replaceInstanceAuthentication(Authentication authBeforeExec){
      Authentication auth = mOdiInstance.getSecurityManager().getCurrentAuthentication();
      if(auth != null){
          auth.close();
      }
      mOdiInstance.getSecurityManager().clearCurrentThreadAuthentication();
      if(authBeforeExec != null){
          mOdiInstance.getSecurityManager().setCurrentThreadAuthentication(authBeforeExec);
      }
    }

    /**
     * Authenticate the configured user on the current thread.
     */
    private void replaceInstanceAuthenticationWithCredentialProvider(){
        // A fresh Authentication is created on every call from the configured credential; it is
        // closed again by replaceInstanceAuthentication.
        String user = this.mCredentialProvider.getCredential().getOdiUser();
        char[] passw = this.mCredentialProvider.getCredential().getOdiPassword();
        Authentication auth = mOdiInstance.getSecurityManager().createAuthentication(user, passw);
        // Any existing thread authentication is only cleared here, not closed; the caller is
        // expected to have saved it so it can be restored later.
        if(mOdiInstance.getSecurityManager().hasCurrentThreadAuthentication()){
            mOdiInstance.getSecurityManager().clearCurrentThreadAuthentication();
        }
        mOdiInstance.getSecurityManager().setCurrentThreadAuthentication(auth);
    }

    /**
     * Test a dataserver using a dataserver id stored into the Master repository.
     * In case of error InvocationException is thrown.
     * @param pDataServerId dataserver id stored in the Master Repository
     * @param pGlobalVariables variables values that together must satisfy all variables declarations used by the url.  Can be null if no variable passed. 
     * @param pTransactionId REQUEST_ID/CUSTOM_ID/TRANSACTION_ID
     * @return dataserver version.
     * @throws InvocationException
     */
    public Object testDataServer(final Number pDataServerId, final StartupParams pGlobalVariables, final String pTransactionId) throws InvocationException{

      Assert.notNull(pDataServerId,"The dataserver ID cannot be null.");

      JAXBElement<?> element = null;

      try {
        element = (JAXBElement<?>)mTransactionTemplate.execute(new ITransactionCallback() {
          public Object doInTransaction(ITransactionStatus pStatus) {

            // The authentication is saved unconditionally here, without checking
            // hasCurrentThreadAuthentication first, so a thread with none ends up with none after
            // the restore.
            Authentication authBeforeExec = mOdiInstance.getSecurityManager().getCurrentAuthentication();
            try{
              replaceInstanceAuthenticationWithCredentialProvider();

              Map<String, String> params = new LinkedHashMap<String, String>();
              params.put("Message", "OdiTestDataServer");
              // Concatenating with "" turns the Number into its toString form, e.g. Long 12
              // becomes "12".
              params.put("DataServerId", "" + pDataServerId);
              params.put("TransactionId", pTransactionId);

              if (pGlobalVariables != null) {
                for (String varName : pGlobalVariables.getQNames()) {
                  params.put(varName, pGlobalVariables.getQNameValue(varName));
                }
              }
              
              // execute the request
              return mTestDataServerProcessor.process(params, mOdiInstance);
            }finally{
                replaceInstanceAuthentication(authBeforeExec);
            }
          }
        });
      }
      catch (IllegalTransactionStateException e) {
        throw new OdiAgentException(AgentExceptionKey.RUNTIME_AGENT_INVOCATION, e);
      }

      // The callback's return value is cast to JAXBElement, and errors come back as a value rather
      // than an exception: an OdiAgentErrorAckType payload is turned into an InvocationException
      // below.
      Object result = element.getValue();

      if(result instanceof OdiAgentErrorAckType){
          throw new InvocationException((OdiAgentErrorAckType)result);
      }

      return result;
    }

    /**
     * Test a dataserver using its properties.
     * In case of error InvocationException is thrown.
     * @param pUser user
     * @param pPassword password
     * @param pDriver driver
     * @param pUrl url
     * @param pTechno technology
     * @param pGlobalVariables variables values that together must satisfy all variables declarations used by the url.
     * @param pTransactionId REQUEST_ID/CUSTOM_ID/TRANSACTION_ID
     * @return dataServer version
     * @throws InvocationException 
     */
    public Object testDataServer(final String pUser, final String pPassword,
                                 final String pDriver, final String pUrl,
                                 final String pTechno, final StartupParams pGlobalVariables, final String pTransactionId) throws InvocationException{
      JAXBElement<?> element = null;

      try {
        element = (JAXBElement<?>)mTransactionTemplate.execute(new ITransactionCallback() {
          public Object doInTransaction(ITransactionStatus pStatus) {

            Authentication authBeforeExec = mOdiInstance.getSecurityManager().getCurrentAuthentication();
            try{
              replaceInstanceAuthenticationWithCredentialProvider();

              Map<String, String> params = new LinkedHashMap<String, String>();
              params.put("Message", "OdiTestDataServer");
              params.put("DataServerUser", pUser);
              // The password is passed through the parameter map as given.
              params.put("DataServerPassword", pPassword);
              params.put("DataServerDriver", pDriver);
              params.put("DataServerUrl", pUrl);
              params.put("DataServerTechno", pTechno);
              params.put("TransactionId", pTransactionId);

              if (pGlobalVariables != null) {
                for (String varName : pGlobalVariables.getQNames()) {
                  params.put(varName, pGlobalVariables.getQNameValue(varName));
                }
              }

              // execute the request
              return mTestDataServerProcessor.process(params, mOdiInstance);
            }finally{
                replaceInstanceAuthentication(authBeforeExec);
            }
          }
        });
      }
      catch (IllegalTransactionStateException e) {
        throw new OdiAgentException(AgentExceptionKey.RUNTIME_AGENT_INVOCATION, e);
      }

      Object result = element.getValue();

      if(result instanceof OdiAgentErrorAckType){
          throw new InvocationException((OdiAgentErrorAckType)result);
      }

      return result;
  }

    /**
     * Test a Data Server using its XML representation.
     * @param pSnpConnect Arbitrary data server configuration.
     * @param pGlobalVariables variables values that together must satisfy all variables declarations used by the url.
     * @param pTransactionId REQUEST_ID/CUSTOM_ID/TRANSACTION_ID
     * @return Technology information.
     * @throws InvocationException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws InvocationTargetException
     * @throws IOException
     * @throws IntrospectionException
     */
    public Object testDataServer(final SnpConnect pSnpConnect, final StartupParams pGlobalVariables, final String pTransactionId)
                                    throws InvocationException, IllegalAccessException,
                                           IllegalArgumentException, InvocationTargetException,
                                           IOException, IntrospectionException{
      JAXBElement<?> element = null;

      // The connection is serialized to XML before the transaction starts, so reflection or IO
      // failures during serialization are thrown straight to the caller, outside any transaction.
      final String xmlSnpConnect = BridgeHelper.getXmlFromSnpConnect(pSnpConnect);

      try {
        element = (JAXBElement<?>)mTransactionTemplate.execute(new ITransactionCallback() {
          public Object doInTransaction(ITransactionStatus pStatus) {

            Authentication authBeforeExec = mOdiInstance.getSecurityManager().getCurrentAuthentication();
            try{
              replaceInstanceAuthenticationWithCredentialProvider();

              Map<String, String> params = new LinkedHashMap<String, String>();
              params.put("Message", "OdiTestDataServer");
              params.put("SnpConnectAsString", xmlSnpConnect);
              params.put("TransactionId", pTransactionId);

              if (pGlobalVariables != null) {
                for (String varName : pGlobalVariables.getQNames()) {
                  params.put(varName, pGlobalVariables.getQNameValue(varName));
                }
              }

              // execute the request
              return mTestDataServerProcessor.process(params, mOdiInstance);
            }finally{
                replaceInstanceAuthentication(authBeforeExec);
            }
          }
        });
      }
      catch (IllegalTransactionStateException e) {
        throw new OdiAgentException(AgentExceptionKey.RUNTIME_AGENT_INVOCATION, e);
      }

      Object result = element.getValue();

      if(result instanceof OdiAgentErrorAckType){
          throw new InvocationException((OdiAgentErrorAckType)result);
      }

      return result;
    }

    /**
     * Test an Enterprise Scheduler using a Enterprise Scheduler name stored into the Master repository.
     * @param pSchedulerName scheduler name
     * @return the processor response value
     */
    public Object testEnterpriseScheduler(final String pSchedulerName){

      // Only null is rejected; an empty scheduler name is passed on unchanged.
      Assert.notNull(pSchedulerName,"The EnterpriseSchedulerName cannot be null.");

      Object result = null;
      try {
        result = mTransactionTemplate.execute(new ITransactionCallback() {
          public Object doInTransaction(ITransactionStatus pStatus) {

            Authentication authBeforeExec = mOdiInstance.getSecurityManager().getCurrentAuthentication();
            try{
              replaceInstanceAuthenticationWithCredentialProvider();

              Map<String, String> params = new LinkedHashMap<String, String>();
              params.put("Message", "OdiTestEnterpriseScheduler");
              // Unlike the data server tests, this result is returned as is, and no error payload
              // is converted to an InvocationException.
              params.put("EnterpriseSchedulerName", "" + pSchedulerName);

              // execute the request
              JAXBElement<?> response = (JAXBElement<?>)mTestEnterpriseSchedulerProcessor.process(params, mOdiInstance);

              return response.getValue();
            }finally{
                replaceInstanceAuthentication(authBeforeExec);
            }
          }
        });
      }
      catch (IllegalTransactionStateException e) {
        throw new OdiAgentException(AgentExceptionKey.RUNTIME_AGENT_INVOCATION, e);
      }

      return result;
    }

    /**
     * Test a dataserver using a dataserver id stored into the Master repository.
     * In case of error InvocationException is thrown.
     * @param pDataServerId dataserver id stored in the Master Repository
     * @param pTransactionId REQUEST_ID/CUSTOM_ID/TRANSACTION_ID
     * @throws InvocationException
     */
    public void testDataServer(final Number pDataServerId, final String pTransactionId) throws InvocationException{
      testDataServer(pDataServerId, null, pTransactionId);
    }

    /**
     * Test a dataserver using a dataserver id stored into the Master repository.
     * In case of error InvocationException is thrown.
     * @param pDataServerId dataserver id stored in the Master Repository
     * @param pGlobalVariables variables values that together must satisfy all variables declarations
     * @throws InvocationException If any recognized exception occurs during this method invocation.
     */
    public void testDataServer(final Number pDataServerId, StartupParams pGlobalVariables) throws InvocationException{
      testDataServer(pDataServerId, pGlobalVariables, null);
    }

    /**
     * Test a dataserver using a dataserver id stored into the Master repository.
     * In case of error InvocationException is thrown.
     * @param pDataServerId dataserver id stored in the Master Repository
     * @return dataserver version.
     * @throws InvocationException If any recognized exception occurs during this method invocation.
     */
    public Object testDataServer(final Number pDataServerId) throws InvocationException{
      return testDataServer(pDataServerId, null, null);
    }

    /**
     * Preview a file.
     * @param pUrl File url.
     * @param pEncoding Desired file encoding.
     * @param pAmount Number of character/bytes read from the file. Default is 8192
     * @return Text read from the file.
     * @throws InvocationException If any recognized exception occurs during this method invocation.
     */
    public Object previewFile(final String pUrl, final String pEncoding, final Number pAmount) throws InvocationException{

      Assert.notNull(pUrl,"The url cannot be null.");
      // A null amount defaults to 8192.
      final Number amount = (pAmount != null) ? pAmount : Integer.valueOf(8192);
      JAXBElement<?> element = null;

      try {
        element = (JAXBElement<?>)mTransactionTemplate.execute(new ITransactionCallback() {
          public Object doInTransaction(ITransactionStatus pStatus) {

            Authentication authBeforeExec = mOdiInstance.getSecurityManager().getCurrentAuthentication();
            try{
              replaceInstanceAuthenticationWithCredentialProvider();

              Map<String, String> params = new LinkedHashMap<String, String>();
              params.put("Message", "OdiPreviewFile");
              params.put("Url", pUrl);
              params.put("Encoding", pEncoding);
              params.put("PreviewAmount", amount.toString());

              // execute the request
              return mPreviewFileProcessor.process(params, mOdiInstance);
            }finally{
                replaceInstanceAuthentication(authBeforeExec);
            }
          }
        });
      }
      catch (IllegalTransactionStateException e) {
        throw new OdiAgentException(AgentExceptionKey.RUNTIME_AGENT_INVOCATION, e);
      }

      Object result = element.getValue();

      if(result instanceof OdiAgentErrorAckType){
          throw new InvocationException((OdiAgentErrorAckType)result);
      }

      return result;
    }
    
    /**
     * Initialize a Hadoop dataServer.
     * @param pDataServerId Id of the data server to initialize
     * @param pInitProps Hadoop configuration.
     * @throws InvocationException If any recognized exception occurs during this method invocation.
     */
    public void initializeDataServer(final Number pDataServerId, final Properties pInitProps) throws InvocationException{
      try {
        // Auto-commit is switched on for this master repository read, so it does not join an
        // enclosing transaction.
        DwgObjectTemplate template = new DwgObjectTemplate(mOdiInstance);
        template.setUseAutoCommit(true);
        final SnpConnect connect = (SnpConnect)template.execute(new IMasterRepositoryDwgObjectCallback() {
            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository) throws SQLMasterReposException {
              try {
                // The data server is looked up by its id; checked failures are wrapped in
                // RuntimeException so the callback signature can stay unchanged, and they reach
                // the catch below.
                return SnpConnect.getObjectByIdent(new SnpsParam[]{new SnpsParam(new DbInt(pDataServerId.longValue()),Types.NUMERIC)}, pMasterRepository, pMasterRepository, pSecurityToken);
              } catch(Exception ex) {
                throw new RuntimeException(ex);
              }
            }
          });

        // Call hadoop initialization using reflection.
        Class<?> clazz = Class.forName("oracle.odi.runtime.hadoop.OdiHadoopServerHelper");
        Method getInstance_method = clazz.getMethod("getInstance", OdiInstance.class, String.class);
        Object hadoopHelper = getInstance_method.invoke(null, mOdiInstance, connect.getConName());
        Method initHadoopServerArtifacts_method = clazz.getMethod("initHadoopServerArtifacts", Properties.class);
        initHadoopServerArtifacts_method.invoke(hadoopHelper, pInitProps);
      } catch (Exception ex) {
        Exception causeEx = ex;
        // Reflection wraps the helper's own exception in InvocationTargetException; it is
        // unwrapped so the reported message names the real cause. A cause that is an Error rather
        // than an Exception is wrapped in a plain Exception.
        if(ex instanceof InvocationTargetException) {
          Throwable causeTh = ((InvocationTargetException) ex).getCause(); 
          causeEx=(causeTh instanceof Exception)?(Exception)causeTh:new Exception(causeTh);
        }
        AgentLogger.log(Level.FINE, AgentLogger.getShortTrace(causeEx), causeEx);
        // Every failure, lookup or reflection, is reported with the code "OdiInitializeDataServer"
        // and the data server id in the message text.
        throw new InvocationException("OdiInitializeDataServer", 0, "(pDataServerId = " + pDataServerId + "): " + causeEx.toString(), causeEx);
      }
    }

    /**
     * Preview a file of a data server.
     * @param pDataServerId DataServer id. Used to build the Hadoop configuration in order to access remote files
     * @param pAmount Number of character/bytes read from the file.
     * @param pTransactionId REQUEST_ID/CUSTOM_ID/TRANSACTION_ID
     * @param pGlobalVariables variables values that together must satisfy all variables declarations used by the url.
     * @return Text read from the file.
     * @throws InvocationException If any recognized exception occurs during this method invocation.
     */
    public Object previewFile(final Number pDataServerId, final Number pAmount, final StartupParams pGlobalVariables, final String pTransactionId) throws InvocationException{

      Assert.notNull(pDataServerId,"The dataserver ID cannot be null.");
      JAXBElement<?> element = null;

      try {
        element = (JAXBElement<?>)mTransactionTemplate.execute(new ITransactionCallback() {
          public Object doInTransaction(ITransactionStatus pStatus) {

            Authentication authBeforeExec = mOdiInstance.getSecurityManager().getCurrentAuthentication();
            try{
              replaceInstanceAuthenticationWithCredentialProvider();

              Map<String, String> params = new LinkedHashMap<String, String>();
              params.put("Message", "OdiPreviewFile");
              params.put("DataServerId", "" + pDataServerId);
              // Unlike the URL variant, no default is applied here: a null amount is sent as the
              // text "null".
              params.put("PreviewAmount", "" + pAmount);
              params.put("TransactionId", pTransactionId);
              if (pGlobalVariables != null) {
                for (String varName : pGlobalVariables.getQNames()) {
                  params.put(varName, pGlobalVariables.getQNameValue(varName));
                }
              }

              // execute the request
              return mPreviewFileProcessor.process(params, mOdiInstance);
            }finally{
                replaceInstanceAuthentication(authBeforeExec);
            }
          }
        });
      }
      catch (IllegalTransactionStateException e) {
        throw new OdiAgentException(AgentExceptionKey.RUNTIME_AGENT_INVOCATION, e);
      }

      Object result = element.getValue();

      if(result instanceof OdiAgentErrorAckType){
          throw new InvocationException((OdiAgentErrorAckType)result);
      }

      return result;
    }

    /**
     * Preview a file of a data server.
     * @param pDataServerId DataServer id. Used to build the Hadoop configuration in order to access remote files
     * @param pAmount Number of character/bytes read from the file.
     * @param pTransactionId REQUEST_ID/CUSTOM_ID/TRANSACTION_ID
     * @throws InvocationException If any recognized exception occurs during this method invocation.
     */
    public void previewFile(final Number pDataServerId, final Number pAmount, final String pTransactionId) throws InvocationException{
      previewFile(pDataServerId, pAmount, null, pTransactionId);
    }

    /**
     * Preview a file of a data server.
     * @param pDataServerId DataServer id. Used to build the Hadoop configuration in order to access remote files
     * @param pAmount Number of character/bytes read from the file.
     * @param pGlobalVariables variables values that together must satisfy all variables declarations used by the url.
     * @throws InvocationException If any recognized exception occurs during this method invocation.
     */
    public void previewFile(final Number pDataServerId, final Number pAmount, final StartupParams pGlobalVariables) throws InvocationException{
        previewFile(pDataServerId, pAmount, pGlobalVariables, null);
    }

    /**
     * Preview a file of a data server.
     * @param pDataServerId DataServer id. Used to build the Hadoop configuration in order to access remote files
     * @param pAmount Number of character/bytes read from the file.
     * @return Text read from the file.
     * @throws InvocationException If any recognized exception occurs during this method invocation.
     */
    public Object previewFile(final Number pDataServerId, final Number pAmount) throws InvocationException{
      return previewFile(pDataServerId, pAmount, null, null);
    }





   /**
     * Starts a session.
     * @param pSessionId the session number to be started
     * @param pVariables variables values that together must satisfy all variables declarations
     * used by the session session pSessionId.
     * @param pSynchronous false = asynchronous start, true = synchronous start.
     * @return session startup information.
     */
     ExecutionInfo startSession(final long pSessionId, final StartupParams pVariables,
                                final boolean pSynchronous, final boolean pIsDebuggable,
                                final boolean pSuspendFirstStep, 
                                final boolean pDebugDescendants, final boolean pBreakOnError){

        // Unlike restartSession, no transaction-state check is done before starting.
        testConnectedToWorkRepository();
        Authentication threadAuthBeforeExec = null;
        if(mOdiInstance.getSecurityManager().hasCurrentThreadAuthentication()){
          threadAuthBeforeExec = mOdiInstance.getSecurityManager().getCurrentAuthentication();
        }
        try{
          replaceInstanceAuthenticationWithCredentialProvider();

          Map<String, String> params = new LinkedHashMap<String, String>();
          params.put("Message", "OdiStartSess");
          params.put("Session", new Long(pSessionId).toString());
          params.put("Synchronous", new Boolean(pSynchronous).toString());
          params.put("WorkRepository", this.mWorkrepName);

          // Restart is false while Keep is always true, so the existing session is started rather
          // than copied.
          params.put("Restart", Boolean.FALSE.toString());
          params.put("Keep", Boolean.TRUE.toString());

          params.put("DebugSession",new Boolean(pIsDebuggable).toString());
          params.put("DebugSessionSuspendFirstStep",new Boolean(pSuspendFirstStep).toString());
          params.put("DebugSessionDebugDescendants",new Boolean(pDebugDescendants).toString());
          params.put("DebugSessionBreakOnError",new Boolean(pBreakOnError).toString());
          

          // Convert StartupParams
          if(pVariables != null){
             for(String varName : pVariables.getQNames()){
               params.put(varName, pVariables.getQNameValue(varName));
             }
          }

          // execute the request
          JAXBElement<OdiStartType> resp = (JAXBElement<OdiStartType>)mStartSessRequestProcessor.process(params, mOdiInstance);

          return buildExecutionInfo(resp.getValue());
        }finally{
          replaceInstanceAuthentication(threadAuthBeforeExec);
        }
    }


    /**
     * Initiate a cleanup operation for stale sessions.
     * @return cleanup info.
     */
    public WorkRepositoryInfo cleanStaleSessions(){

        // Throws IllegalArgumentException when no work repository name was found at construction
        // time.
        Assert.hasText(getWorkrepName(), "The work repository name parameter should not be null or empty");

        
        Authentication threadAuthBeforeExec = null;
        if(mOdiInstance.getSecurityManager().hasCurrentThreadAuthentication()){
          threadAuthBeforeExec = mOdiInstance.getSecurityManager().getCurrentAuthentication();
        }
        try{
          replaceInstanceAuthenticationWithCredentialProvider();
          
           // execute the request
          JAXBElement<OdiCleanStaleSessionsAckType> resp = CleanStaleSessionsUtils.cleanStaleSessions( mOdiInstance, getWorkrepName(), false, false, mSessionInformation, "Internal", mQueuedSessionsExecutor, mCredentialProvider);

          OdiCleanStaleSessionsAckType.WorkRepository cleanedWorkRepository = null;
          WorkRepositoryInfo workRepositoryInfo = null;

          // Only the first work repository entry of the reply is used. With no entries, or a null
          // list, the method returns null.
          if( resp.getValue().getWorkRepository() != null && resp.getValue().getWorkRepository().size() > 0 )
          {
            cleanedWorkRepository = resp.getValue().getWorkRepository().get(0);
            workRepositoryInfo = getWorkRepositoryInfo(cleanedWorkRepository);
          }

          return workRepositoryInfo;
        }finally{
          replaceInstanceAuthentication(threadAuthBeforeExec);
        }
    }

    private WorkRepositoryInfo getWorkRepositoryInfo(OdiCleanStaleSessionsAckType.WorkRepository pWorkRepository) {
        WorkRepositoryInfo workRepositoryInfo =
            new WorkRepositoryInfo(pWorkRepository.getName(),
                                   pWorkRepository.getSession(),
                                   pWorkRepository.getErrorCode(),
                                   pWorkRepository.getErrorMessage());

        return workRepositoryInfo;
    }

    /**
     * Returns session status information for the given session ids.
     * @param pSessionIds session ids
     * @return List of session status info
     * @throws InvocationException If any recognized exception occurs during this method invocation.
     */
    public List<SessionStatusInfo>  getSessionStatus(List<Long> pSessionIds) throws InvocationException {

        testConnectedToWorkRepository();

        Authentication threadAuthBeforeExec = null;
        if(mOdiInstance.getSecurityManager().hasCurrentThreadAuthentication()){
          threadAuthBeforeExec = mOdiInstance.getSecurityManager().getCurrentAuthentication();
        }
        try{
          replaceInstanceAuthenticationWithCredentialProvider();

          Map<String, String> params = new LinkedHashMap<String, String>();
          params.put("Message", "OdiGetSessionStatus");

          // Convert session ids to a csv comma separated list
          StringBuffer sessionIdsAsCSV = new StringBuffer();
          for (Iterator<Long> iterator = pSessionIds.iterator(); iterator.hasNext();) {
              Long sessionId = iterator.next();
              sessionIdsAsCSV.append(sessionId);
              if(iterator.hasNext()){
                  sessionIdsAsCSV.append(",");
              }
          }
          params.put("SessionIds", sessionIdsAsCSV.toString());

          // execute the request
          JAXBElement<OdiGetSessionStatusAckType> response =
              (JAXBElement<OdiGetSessionStatusAckType>)mGetSessionStatusRequestProcessor.process(params, mOdiInstance);

          // Convert result to a List of SessionStatusInfo
          List<OdiGetSessionStatusType> status = response.getValue().getSessionStatusInfos();
          List<SessionStatusInfo> res = new ArrayList<SessionStatusInfo>();
          for (Iterator<OdiGetSessionStatusType> iterator = status.iterator(); iterator.hasNext();) {
              OdiGetSessionStatusType sessionStatusInfo = iterator.next();
              res.add(new SessionStatusInfo(sessionStatusInfo.getSessionId(), sessionStatusInfo.getSessionStatus(), sessionStatusInfo.getSessionReturnCode(), sessionStatusInfo.getSessionMessage()));
          }
          return res;
        }finally{
          replaceInstanceAuthentication(threadAuthBeforeExec);
        }
    }

    /**
     * Throws IllegalArgumentException if the work repository name is null, empty or only
     * whitespace.
     */
    private void testConnectedToWorkRepository() {
      Assert.hasText(this.mWorkrepName, "The instance you used to instantiate this RuntimeAgent must be connected to a work repository to execute this method.");
    }

    /**
     * Must run after the credential provider, task executors and session information are set,
     * because the processors receive those references at construction.
     */
    private void initProcessors() {
        this.mKillSessionRequestProcessor =
             new KillSessionRequestProcessor(mSessionInformation, mCredentialProvider, this);

         this.mStartScenRequestProcessor =
             new StartScenRequestProcessor(mSessionInformation, mAgentTaskExecutor, mQueuedSessionsExecutor, mCredentialProvider, this, InternalAgentDebugService.getInstance());

         this.mStartSessRequestProcessor =
             new StartSessRequestProcessor(mSessionInformation, mAgentTaskExecutor, mQueuedSessionsExecutor, mCredentialProvider, this, InternalAgentDebugService.getInstance());
        
         this.mTestDataServerProcessor = new TestDataServerProcessor(this);
         this.mPreviewFileProcessor = new PreviewFileProcessor(this);
         this.mTestEnterpriseSchedulerProcessor = new TestEnterpriseSchedulerProcessor(this);
         this.mGetSessionStatusRequestProcessor = new GetSessionStatusRequestProcessor(this);

    }

    private void initSessionInformation(OdiInstance pOdiInstance) {
        // Initialize master repository id and timestamp
        DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
        template.setUseAutoCommit(true);

          template.execute(new IMasterRepositoryDwgObjectCallback() {
              public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository) {
              SnpLocRep masterRep = null;
              try {
                  masterRep = SnpLocRep.getMasterLocRep(pMasterRepository, pMasterRepository, pSecurityToken);

                  // The repository short id is cut down to int with a plain cast, so a value
                  // outside the int range would wrap.
                  mSessionInformation.setMasterRepositoryId((int)masterRep.getRepShortId().getLongValue());
              mSessionInformation.setMasterRepositoryTimestamp(masterRep.getRepTimestamp());
              } catch (Exception e) {
                  e.printStackTrace();
              }
            return null;
          }
        });
    }

    private StartScenRequestProcessor getStartScenRequestProcessor() {
        return mStartScenRequestProcessor;
    }

    private OdiInstance getOdiInstance() {
        return mOdiInstance;
    }

    void waitForAllRunningTaskToFinish(){
      // The 0L timeout is passed unchanged to the utility; its meaning there is not defined in
      // this class.
      InternalAgentUtils.waitForAllRunningAgentTaskToFinish(0L, this.mSessionInformation);
    }


    public String getExecutionName() {
        return mExecutionName;
    }


    /**
     * @return Session information bean for this agent.
     */
    public ISessionInformation getSessionInformation() {
      return mSessionInformation;
    }


    public IAgentCredentialProvider getCredentialProvider() {
      return mCredentialProvider;
    }


    void setExecutionName(String pExecutionName) {
        this.mExecutionName = pExecutionName;
    }

    /**
     * Starts a scenario.
     * @param pScenName scenario name
     * @param pScenVersion scenario version
     * @param pVariables variables list
     * @param pKeywords keywords
     * @param pContextCode context code
     * @param pLogLevel session log Level[0-6]
     * @param pSessionName session name
     * @param pSynchronous true for synchronous start
     * @param pInvocationProperties Odi invocation properties
     * @param pParentSessionId parent session id;
     * @param pMasterAgentName invoking <code>RuntimeAgent</code> name. Can be null.
     * @param pIsDebuggable defines if the session is debuggable or not.
     * @param pSuspendFirstStep defines if the session should be suspended on the first
     *        step. This parameter is concidered only if pIsDebuggable is true.
     * @param pDebugDescendants defines if descendants of the session should be debuggable.
     *        This parameter is concidered only if pIsDebuggable is true.
     * @param pBreakOnError defines if the session should be suspended when an error occurs.
     *        This parameter is concidered only if pIsDebuggable is true.
     * @return ExecutionInfo
     * @throws InvocationException 
     */
    ExecutionInfo startScenario(RuntimeAgent pAgent, String pScenName, String pScenVersion, StartupParams pVariables,
                        String pKeywords, String pContextCode, Integer pLogLevel, String pSessionName,
                        boolean pSynchronous, Properties pInvocationProperties,
                        Long pParentSessionId, String pMasterAgentName,
                        boolean pIsDebuggable, boolean pSuspendFirstStep,
                        boolean pDebugDescendants, boolean pBreakOnError) throws InvocationException{

        // This variant does not switch thread authentication or check the work repository; it runs
        // under whatever authentication the calling thread already has. The pAgent argument is not
        // read.
        Assert.hasText(pScenName, "ScenName must not be empty");

        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("Message", "OdiStartScen");
        params.put("Context", pContextCode);
        params.put("ScenName", pScenName);
        params.put("ScenVersion", pScenVersion);
        params.put("Keywords", pKeywords);
        params.put("LogLevel", pLogLevel != null ? pLogLevel.toString() : String.valueOf(5));
        params.put("Synchronous", new Boolean(pSynchronous).toString());
        // No default is applied here; a blank session name is forwarded as is.
        params.put("SessionName", pSessionName);
        params.put("WorkRepository", mWorkrepName);
        params.put("DebugSession",new Boolean(pIsDebuggable).toString());
        params.put("DebugSessionSuspendFirstStep",new Boolean(pSuspendFirstStep).toString());
        params.put("DebugSessionDebugDescendants",new Boolean(pDebugDescendants).toString());
        params.put("DebugSessionBreakOnError",new Boolean(pBreakOnError).toString());
        

        if (pInvocationProperties != null) {

          // Each invocation property key is reformatted by ArgumentFormatter before it is stored.
          // Because variables are added afterwards, a variable with the same resulting name
          // overwrites the property.
          for (Iterator iterator = pInvocationProperties.keySet().iterator(); iterator.hasNext();) {
            String key = (String)iterator.next();
            String value = pInvocationProperties.getProperty(key);
            String essParamName = ArgumentFormatter.formatInvocationProperties(key);
            params.put(essParamName, value);
          }
        }

        // Convert StartupParams
        if(pVariables != null){
            for(String varName : pVariables.getQNames()){
                params.put(varName, pVariables.getQNameValue(varName));
            }
        }
        
        // Added after the variables, so these keys win over any variable with the same name.
        params.put("MasterAgentName", pMasterAgentName);

        if(pParentSessionId != null){
            // The parent session key is only added when a parent id is given.
            params.put("ParentSession", new Long(pParentSessionId).toString());
        }

        StartScenRequestProcessor processor = getStartScenRequestProcessor();

        OdiInstance odiInstance = getOdiInstance();

        // execute the request
        JAXBElement<OdiStartType> response =
            (JAXBElement<OdiStartType>)processor.process(params, odiInstance);

        return buildExecutionInfo(response.getValue());
    }

    /**
     * Copies the start reply field by field into the public ExecutionInfo type, so callers never
     * see the JAXB response class.
     */
    private ExecutionInfo buildExecutionInfo(OdiStartType pResponse) {

        ExecutionInfo execInfo = new ExecutionInfo(pResponse.getSession(),
                                                   pResponse.getThreadId(),
                                                   pResponse.getThreadCreateTime(),
                                                   pResponse.getMasterRepositoryId(),
                                                   pResponse.getMasterRepositoryTimestamp(),
                                                   pResponse.getStatus(),
                                                   pResponse.getStatusMessage(),
                                                   pResponse.getReturnCode());

        return execInfo;
    }


}
