/*
 * Tests the connection to an enterprise scheduler named in the request. When a credential provider
 * is present, it builds a separate OdiInstance from the caller's repository settings and
 * authenticates the current thread with the provider's credentials. It then runs a master
 * repository callback that calls EssCallback.testESSHostApp and wraps the returned message in a
 * success response. A failure is logged and rethrown as a RuntimeException whose message is the
 * stack trace text. Only an instance created here is closed; the caller's instance is left open.
 */
package oracle.odi.runtime.agent.processor.impl;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.security.Authentication;
import oracle.odi.logging.OdiLevels;
import oracle.odi.runtime.agent.AgentRequestException;
import oracle.odi.runtime.agent.ExecutionException;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.invocation.InvocationException;
import oracle.odi.runtime.agent.invocation.util.XmlBindHelper;
import oracle.odi.runtime.agent.processor.SimpleAgentRequestProcessor;
import oracle.odi.runtime.agent.processor.impl.esscallback.EssCallback;

public class TestEnterpriseSchedulerProcessor extends SimpleAgentRequestProcessor  {

  /**
   * Stays null when the processor is built from a RuntimeAgent, in which case the test runs
   * directly on the instance passed in.
   */
  private IAgentCredentialProvider mCredentialProvider = null;

  public TestEnterpriseSchedulerProcessor(IAgentCredentialProvider pCredentialProvider)
  {
    // No session information is given to the base class by either constructor.
    super("OdiTestEnterpriseScheduler", null);
    mCredentialProvider = pCredentialProvider;
  }

  public TestEnterpriseSchedulerProcessor(RuntimeAgent pInternalAgent)
  {
    super("OdiTestEnterpriseScheduler", null, pInternalAgent);
  }

  @Override
  protected Object doProcessRequest(Map<String, String> pRequest, OdiInstance pOdiInstance)
    throws AgentRequestException
  {
    String id = String.valueOf(pRequest.get("EnterpriseSchedulerName"));
    if(id== null) {
      throw new ExecutionException("OdiTestEnterpriseScheduler", 0, "EnterpriseSchedulerName is null");
    }
    try {
      // An InvocationException is rethrown as an ExecutionException with code 0 under the request
      // name; other runtime failures pass through unchanged.
      return testEnterpriseScheduler(pOdiInstance, id, mCredentialProvider) ;
    } catch (InvocationException e) {
      throw new ExecutionException("OdiTestEnterpriseScheduler", 0, e);
    }
  }

  public static Object testEnterpriseScheduler(final OdiInstance pOdiInstance, final String pSchedulerName,
                                          final IAgentCredentialProvider pCredentialProvider)
    throws InvocationException
  {

    Object result = null;
    OdiInstance odiInstance = pOdiInstance;
    // A separate instance is created only when credentials are supplied, so that their
    // authentication is bound to a fresh instance and not to the caller's.
    if(pCredentialProvider !=null) {
      OdiInstanceConfig config = null;

      OdiInstanceConfig oldConfig = pOdiInstance.getConfig();
      // Reuses the caller's master and work repository connection info, data source timeout and
      // selector for the new instance.
      config = new OdiInstanceConfig(oldConfig.getMasterRepositoryDbInfo(),
                                     oldConfig.getWorkRepositoryDbInfo(),
                                     oldConfig.getDefaultDataSourceTimeout(),
                                     oldConfig.getDataSourceSelector(),
                                     false,
                                     true);
      odiInstance = OdiInstance.createInstance(config);
      // If authentication fails, the new instance is closed before rethrowing so that it is not
      // left open.
      try
        {
          Authentication auth = odiInstance.getSecurityManager().createAuthentication(pCredentialProvider.getCredential().getOdiUser(), pCredentialProvider.getCredential().getOdiPassword());
          odiInstance.getSecurityManager().setCurrentThreadAuthentication(auth);
        }
      catch (RuntimeException e)
        {
          odiInstance.close();
          throw e;
        }
    }
    // Final copies let the anonymous callback below capture these values.
    final String schedulerName = pSchedulerName;
    final IAgentCredentialProvider credentialProvider = pCredentialProvider;
    try {
      // The template runs the callback against the master repository with its security token and
      // connection, and returns whatever the callback returns.
      result = new DwgObjectTemplate(odiInstance).execute(new IMasterRepositoryDwgObjectCallback(){
          @Override
          public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
            {
              String msg = null;
              msg = EssCallback.testESSHostApp(pSecurityToken, pMasterRepository, credentialProvider, schedulerName);
              return XmlBindHelper.getInstance().createOdiTestEnterpriseSchedulerResponse(true, msg, null);
            }
        });
    } catch (Exception e) {
     // The stack trace is rendered into a string so that it can travel in the thrown exception's
     // message.
     AgentLogger.log(OdiLevels.ERROR, e.toString() , e);
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      sw.toString();
      result = XmlBindHelper.getInstance().createOdiTestEnterpriseSchedulerResponse(false, e.getMessage(), sw.toString());
      throw new RuntimeException(sw.toString());
    } finally {
      // Closes only an instance created above, and never the caller's pOdiInstance.
      if((odiInstance != null) && (odiInstance != pOdiInstance)) {
        odiInstance.close();
      }
    }
    return result;
  }
}
