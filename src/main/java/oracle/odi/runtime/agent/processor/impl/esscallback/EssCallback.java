/*
 * Reports the outcome of a load-plan run or a session to an external enterprise scheduler, and
 * checks that a configured scheduler can be reached. Both update paths read the run's
 * "EssRequestExecutionContext" and "SchedulerName" parameters and stop quietly if the context is
 * empty. Otherwise they load the scheduler definition from the master repository and resolve
 * credentials: the runtime principal first, then the configured principal, then the agent's own
 * credential. They cut the message to 255 characters and pass everything to
 * EssCallbackDelegate.callEjbWithRequestExecutionContextArg. The load-plan path runs inside a
 * DwgObjectTemplate callback and only logs failures, while the session path logs and rethrows
 * them.
 */
package oracle.odi.runtime.agent.processor.impl.esscallback;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpEss;
import com.torrorix.dwg.dbobj.SnpParamLpiRun;
import com.torrorix.dwg.dbobj.SnpParamSess;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;

import java.sql.Types;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.NamingException;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.security.support.csf.SavedUrlPkgPrefixes;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.logging.LoggerUtils;
import oracle.odi.logging.OdiLevels;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.IAgentCredentialProvider;

import weblogic.jndi.Environment;

public class EssCallback
{
	final String SuccessMessageKey = "agent.enterprise_scheduler.connection_success";
	final String FailureMessageKey = "agent.enterprise_scheduler.connection_failure";
	  
	/**
	 * This is to update hosting scheduling application to provide message of completion from Oracle Data Integrator execution
	 * most of the arguments are exactly equivalent to the arguments for the non-load plan version,
	 * except for the arguments: lpId, runNo. They are used to make identity of the load plan instance -- they are not relevant in the non load plan
	 * version.
	 * 
	 * @param odiInstance
	 * @param lpId
	 * @param runNo
	 * @param status
	 * @param message
	 * @param agentCredentialProvider
	 */
    public static void updateEssStatusLoadPlan(final OdiInstance odiInstance, 
			final long lpId, final long runNo, final String status, final String message, 
    		final IAgentCredentialProvider agentCredentialProvider) 
    {
        // The template supplies the security token and repository connections to the callback's
        // doAction when execute is called below.
        final DwgObjectTemplate dwgObjectTemplate = new DwgObjectTemplate(odiInstance);
        // An anonymous class cannot take constructor arguments, so its values are stored through
        // setArgs, which returns this so the callback is built and filled in one expression.
        IWorkRepositoryDwgObjectCallback callback = new IWorkRepositoryDwgObjectCallback()
        {
            long lpId; 
            long runNo;
            String lpStatus = null;
            String lpMessage = null;
            IAgentCredential agentCredential = null;
            
            // Copies the run identity, status, message and credential into fields that doAction
            // reads later; it must run before execute, which the chained call guarantees.
            IWorkRepositoryDwgObjectCallback setArgs(long lpId, long runNo, 
            		String status, String message, IAgentCredential agentCredential)
            {
                this.lpId = lpId; this.runNo = runNo;
                lpStatus = status; lpMessage=message; this.agentCredential=agentCredential;
                return this;
            }
            
            // Runs once per execute with connections owned by the template, and always returns
            // null whether or not the update succeeded.
            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
    				DwgConnectConnection pWorkRepository) 
	        {
                try {
                    // The bind names I_LP_INST and NB_RUN must match the placeholders in the where
                    // clause passed on the next call.
                    SnpsParam[] paramSessKeyRequestNumber = {
                        new SnpsParam(new DbInt(lpId, false), Types.NUMERIC, "I_LP_INST"),
                        new SnpsParam(new DbInt(runNo, false), Types.NUMERIC, "NB_RUN") 
                    };
                    Vector<SnpParamLpiRun> paramRequestNumber = SnpParamLpiRun.getObjectLst(paramSessKeyRequestNumber,
                        pWorkRepository, pMasterRepository, pSecurityToken, "I_LP_INST=:I_LP_INST and NB_RUN=:NB_RUN");
                    String requestExecutionContext = null;
                    String schedulerName = null;
                    // Scans every parameter of the run; if a name occurs more than once, the last
                    // value read wins.
                    for (SnpParamLpiRun p : paramRequestNumber)
                    {
                        if ("EssRequestExecutionContext".equals(p.getParamName()))
                        {
                            requestExecutionContext = p.getParamValue();
                        } else if ("SchedulerName".equals(p.getParamName()))
                        {
                            schedulerName = p.getParamValue();
                        }
                    }
                    // With no request context there is no scheduler request to update, so nothing
                    // is looked up or called and no error is raised.
                    if (requestExecutionContext == null ||
                            "".equals(requestExecutionContext)) {
                        return null;
                    }
                    // The scheduler definition is fetched by the name taken from the run
                    // parameters.
                    SnpEss enterpriseScheduler = SnpEss.getEssSchedulerByName(
                                    schedulerName, pMasterRepository,
                                    pMasterRepository, pSecurityToken);
                            String endpoint = enterpriseScheduler.getProviderUrl();
                            String initialContextFactory = enterpriseScheduler.getInitialCtxFactory();
                            String jndiName = enterpriseScheduler.getAsyncJndiName();
                            String username = null;
                            String password = null;
                            String cypherPassword = null;
                            //try runtime credentials first
                            username = enterpriseScheduler.getSecuRuntimePrincipal();
                            // When a runtime principal exists, its credential is used even if that
                            // credential is null; the configured principal and credential are read
                            // only when no runtime principal is set.
                            if (username != null) {
                                cypherPassword = enterpriseScheduler.getSecuRuntimeCredentials();
                            } else {
                                username = enterpriseScheduler.getSecuPrincipal();
                                cypherPassword = enterpriseScheduler.getSecuCredentials();
                            }
                            // The stored credential is encrypted; a null one leaves the password
                            // null.
                            if (cypherPassword != null) {
                                password = DwgObject.snpsDecypher(cypherPassword,
                                                                  pSecurityToken.getOdiInstance());
                            }
                            //ESS only allows setting status message up to 255 chars
                            if (lpMessage != null && lpMessage.length() > 255) {
                                // For example, a 300-character message is sent as its first 255
                                // characters; shorter or null messages pass unchanged.
                                lpMessage = lpMessage.substring(0,255);
                            }             
                            //check if agentCredential is needed
                            if (username == null && agentCredential != null) {
                                  //no username and password configured in enterprise scheduler, so use
                                  //the agent security credential
                                    username = agentCredential.getOdiUser();    
                                    // The agent credential replaces both user and password, and is
                                    // used only when neither principal is set on the scheduler;
                                    // its password is copied into a String for the lookup
                                    // environment.
                                    password = new String(agentCredential.getOdiPassword());
                            }
                            // The delegate maps the ODI status code to a scheduler status and
                            // makes the remote call.
                            EssCallbackDelegate.callEjbWithRequestExecutionContextArg(endpoint,
                                                                  initialContextFactory,
                                                                  jndiName,
                                                                  username,
                                                                  password,
                                                                  "setAsyncRequestStatus",
                                                                  requestExecutionContext,
                                                                  lpStatus,
                                                                  lpMessage);
                } catch (Exception e)
                {
                    // Failures are logged but swallowed, so execute completes normally and the
                    // load plan is not affected by an unreachable scheduler.
                    AgentLogger.log(OdiLevels.ERROR, LoggerUtils.getNonNullExceptionMessage(e), e);
                }
                return null;
        
	        }
        }.setArgs(lpId, runNo, status, message, agentCredentialProvider.getCredential());
        //trigger the callback to update scheduling application
        dwgObjectTemplate.execute(callback);
	}
	/**
     * This is to update any scheduling application to provide message of completion from Oracle Data Integrator
     *
     * @param sessionId
     * @param sessionStatus
     * @param sessionMessage
     * @throws Exception
     */
    public static void updateEssStatus(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                                          DwgConnectConnection pWorkRepository,
            long sessionId,
            String sessionStatus,
            String sessionMessage,
            IAgentCredentialProvider agentCredentialProvider) throws Exception
    {
        // Follows the same steps as the load-plan callback, but keys the lookup by session number
        // and uses the connections the caller passes in.
        try
        {
            // The bind name SESS_NO must match the placeholder in the where clause below.
            SnpsParam[] paramSessKeyRequestNumber = {new SnpsParam(new DbInt(sessionId, false), Types.NUMERIC, "SESS_NO")};
            Vector<SnpParamSess> paramRequestNumber = SnpParamSess.getObjectLst(paramSessKeyRequestNumber,
                                                                                            pWorkRepository, pMasterRepository, pSecurityToken, "SESS_NO=:SESS_NO");
            String requestExecutionContext = null;
            String schedulerName = null;
            for (SnpParamSess p : paramRequestNumber)
            {
                if ("EssRequestExecutionContext".equals(p.getParamName()))
                {
                    requestExecutionContext = p.getParamValue();
                } else if ("SchedulerName".equals(p.getParamName()))
                {
                    schedulerName = p.getParamValue();
                }
            }
            // An empty or missing request context ends the method without contacting any
            // scheduler.
            if (requestExecutionContext == null ||
                    "".equals(requestExecutionContext)) {
                return;
            }
            SnpEss enterpriseScheduler = SnpEss.getEssSchedulerByName(
                            schedulerName, pMasterRepository,
                            pMasterRepository, pSecurityToken);
                    String endpoint = enterpriseScheduler.getProviderUrl();
                    String initialContextFactory = enterpriseScheduler.getInitialCtxFactory();
                    String jndiName = enterpriseScheduler.getAsyncJndiName();
                    String username = null;
                    String password = null;
                    String cypherPassword = null;
                    //try runtime credentials first
                    username = enterpriseScheduler.getSecuRuntimePrincipal();
                    if (username != null) {
                        cypherPassword = enterpriseScheduler.getSecuRuntimeCredentials();
                    } else {
                        username = enterpriseScheduler.getSecuPrincipal();
                        cypherPassword = enterpriseScheduler.getSecuCredentials();
                    }
                    if (cypherPassword != null) {
                        password = DwgObject.snpsDecypher(cypherPassword,
                                                          pSecurityToken.getOdiInstance());
                    }
                    // The parameter is copied so the caller's message is not changed by the
                    // truncation below.
                    String statusMessageString = sessionMessage;
                    //ESS only allows setting status message up to 255 chars
                    if (statusMessageString != null && statusMessageString.length() > 255) {
                        statusMessageString = statusMessageString.substring(0,255);
                    }                          
                    //check if agentCredential is needed
                    IAgentCredential agentCredential = agentCredentialProvider.getCredential();
                    if (username == null && agentCredential != null) {
                          //no username and password configured in enterprise scheduler, so use
                          //the agent security credential
                            username = agentCredential.getOdiUser();    
                            password = new String(agentCredential.getOdiPassword());
                    }
                    // The guard avoids assembling the arguments when FINE logging is off; the
                    // password is not part of the logged values.
                    if (AgentLogger.isLoggable(OdiLevels.FINE)) {
                        AgentLogger.log(OdiLevels.FINE, 
                                              "agent.ess.callback requestExecutionContext={1} status={2} endpoint={3} username={4}",
                                              requestExecutionContext, sessionStatus, endpoint, username);
                    }
                    EssCallbackDelegate.callEjbWithRequestExecutionContextArg(endpoint,
                                                          initialContextFactory,
                                                          jndiName,
                                                          username,
                                                          password,
                                                          "setAsyncRequestStatus",
                                                          requestExecutionContext,
                                                          sessionStatus,
                                                          statusMessageString);
        }
        catch (Exception e)
        {
            // Logged here and then rethrown unchanged, so the caller still sees the original
            // exception.
            AgentLogger.log(OdiLevels.ERROR, LoggerUtils.getNonNullExceptionMessage(e), e);
            throw e;      
        }
    }
    /**
     * Provides the test result for ESS host application for the given instance of the scheduling application
     * @param pSecurityToken
     * @param pMasterRepository
     * @param agentCredentialProvider
     * @param pEnterpriseSchedulerName
     * @return
     */
	public static String testESSHostApp(DwgSecurityManager pSecurityToken,
			DwgConnectConnection pMasterRepository,
			IAgentCredentialProvider agentCredentialProvider,
			String pEnterpriseSchedulerName) throws RuntimeException
    {
        // Declared outside the try so the failure message can report whichever connection values
        // were resolved before the error; those not reached yet stay null.
        String endpoint = null;
        String initialContextFactory = null;
        String jndiName = null;
        String username = null;
        String password = null;    
        try
        {
            com.torrorix.dwg.dbobj.SnpEss enterpriseScheduler = com.torrorix.dwg.dbobj.SnpEss.getEssSchedulerByName(
                pEnterpriseSchedulerName, pMasterRepository, pMasterRepository, pSecurityToken);
        
            endpoint = enterpriseScheduler.getProviderUrl();
            initialContextFactory = enterpriseScheduler.getInitialCtxFactory();
            jndiName = enterpriseScheduler.getAsyncJndiName();  
            String cypherPassword = null;
            //try runtime credentials first
            username = enterpriseScheduler.getSecuRuntimePrincipal();
            if (username != null) {
                cypherPassword = enterpriseScheduler.getSecuRuntimeCredentials();
            } else {
                username = enterpriseScheduler.getSecuPrincipal();
                cypherPassword = enterpriseScheduler.getSecuCredentials();
            }
            if (cypherPassword != null) {
                  password = DwgObject.snpsDecypher(cypherPassword,
                                                    pSecurityToken.getOdiInstance());
            }
            // A null provider is accepted here and simply means no agent fallback credential is
            // available.
            IAgentCredential agentCredential =  agentCredentialProvider == null ?
                    null : agentCredentialProvider.getCredential();
            if (username == null && agentCredential != null) {
                //no username and password configured in enterprise scheduler, so use
                //the agent security credential
                username = agentCredential.getOdiUser();
                password = new String(agentCredential.getOdiPassword());
            }       
            // Only the JNDI lookup is performed and its result is discarded; success shows that
            // the name resolves at the endpoint with these credentials.
            getAsyncRequest(endpoint, initialContextFactory, jndiName, username, password);
            // The success text is built from the scheduler name, endpoint, context factory, JNDI
            // name and user, never the password.
            return ErrorMessageUtils.buildErrorMessage("oracle.odi.agent.logging.resources.AgentEventMessages",
                    AgentEventKey.ODI_AGENT_ENTERPRISE_SCHEDULER_CONNECTION_SUCCESS.key(),
                       pEnterpriseSchedulerName, endpoint, initialContextFactory, jndiName, username);

         } catch (java.lang.ClassNotFoundException cnfe) {
             // Missing client classes get their own message, with the original exception kept as
             // the cause.
             RuntimeException e = new RuntimeException(
                 "ESS client classes not found in the ODI JEE Agent application classpath. ODI JEE Agent must have the ess.jar included as a shared library reference.");
             e.initCause(cnfe);
             throw e;
        } catch (Exception e2) {
            // Any other failure is wrapped in a RuntimeException whose message names the same
            // connection values, with the original exception as its cause.
            String msg = ErrorMessageUtils.buildErrorMessage("oracle.odi.agent.logging.resources.AgentEventMessages",
                            AgentEventKey.ODI_AGENT_ENTERPRISE_SCHEDULER_CONNECTION_FAILURE.key(),
                            pEnterpriseSchedulerName, endpoint, initialContextFactory, jndiName, username);
            RuntimeException ex = new RuntimeException(msg);
            ex.initCause(e2);
            // Logged before throwing, so the failure is recorded even if the caller ignores it.
            AgentLogger.log(OdiLevels.ERROR, msg, ex);
            throw ex;
        }
    }

	/**
	 * Returns the raw object bound at jndiName without narrowing it to any interface; the
	 * delegate's lookup adds that step.
	 */
	public static Object getAsyncRequest(String url, String ctxFactory, String jndiName, String username,
			String password) throws NamingException
	{
		Object stub = null;
		try
		{
			// URL package prefixes are restored in the finally block
			SavedUrlPkgPrefixes.preWebLogic();
			Environment env = new Environment();
			env.setProviderUrl(url);
			env.setInitialContextFactory(ctxFactory);
			// Without a user name no principal or credential is set, and any password passed in is
			// ignored.
			if (username != null)
			{
				env.setSecurityPrincipal(username);
				env.setSecurityCredentials(password);
			}
			Context ctx = env.getInitialContext();
			stub = ctx.lookup(jndiName);
			// The context is closed after the lookup; the returned stub is still used after
			// closing.
			ctx.close();
		}
		finally
		{
			SavedUrlPkgPrefixes.postWebLogic();
		}

		return stub;
	}
    
}
