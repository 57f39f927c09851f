/*
 * Builds a repository connection from master and work repository settings, signs in, and binds
 * that sign-in to the current thread. It then runs a callback against the master repository to
 * look up a named agent's URL. It asks that agent remotely for its schedules from the epoch up to
 * now and walks the returned scenarios. Whatever was opened is closed in the finally block, the
 * authentication before the instance.
 */
package oracle.odi.runtime.agent.invocation.support.sample;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.security.DwgSecurityManager;

import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.config.WorkRepositoryDbInfo;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.security.Authentication;
import oracle.odi.runtime.agent.invocation.InvocationException;
import oracle.odi.runtime.agent.invocation.RemoteRuntimeAgentInvoker;
import oracle.odi.runtime.agent.invocation.SchedulingInfo;

/**
 * Sample showing how to look up an agent in the master repository and retrieve its schedules.
 */

public class OdiGetPlanningInvocation {
  public static void main(String[] args) {

    // 1. Create OdiInstance
    MasterRepositoryDbInfo masterRepositoryDbInfo =
      new MasterRepositoryDbInfo("jdbc:oracle:thin:@dbhost.example:1521:XE", "oracle.jdbc.OracleDriver", "ODIREP",
          "<password>".toCharArray(), null);


    WorkRepositoryDbInfo workRepositoryDbInfo = new WorkRepositoryDbInfo("WORKREP", null);
    OdiInstanceConfig config = new OdiInstanceConfig(masterRepositoryDbInfo, workRepositoryDbInfo);
    // Declared outside the try with null so the finally block closes only what was actually
    // created, even when createInstance or createAuthentication fails.
    OdiInstance instance = null;
    Authentication auth = null;
    try {

      instance = OdiInstance.createInstance(config);
      auth = instance.getSecurityManager().createAuthentication("SUPERVISOR", "TORRORIX".toCharArray());
      instance.getSecurityManager().setCurrentThreadAuthentication(auth);

      final DwgObjectTemplate template = new DwgObjectTemplate(instance);
      // The template hands the callback the master repository connection and security token and
      // returns whatever the callback returns, hence the cast to String.
      String agentUrl = (String) template.execute(new IMasterRepositoryDwgObjectCallback() {
          @Override
          public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository) {
            try {
              return SnpAgent.getAgentByName("OdiSampleAgent", pMasterRepository, pMasterRepository, pSecurityToken).getAgentUrl();
            } catch (Exception e) {          
              // The overriding doAction declares no checked exceptions, so lookup failures are
              // wrapped unchecked; a missing agent would surface here too, as a
              // NullPointerException from getAgentUrl, and end up in the generic catch below.
              throw new OdiRuntimeException(e);
            }
          }
      });

      RemoteRuntimeAgentInvoker remoteRuntimeAgentInvoker =
        new RemoteRuntimeAgentInvoker(agentUrl, "SUPERVISOR", "TORRORIX".toCharArray());

      // Window is 0L (epoch start) to the current time in milliseconds, so every schedule up to
      // now is requested.
      SchedulingInfo schedulingInfo = remoteRuntimeAgentInvoker.invokeGetSchedules(0L, System.currentTimeMillis());

      List<SchedulingInfo.Scenario> scenarios = schedulingInfo.getScenario();

      for (SchedulingInfo.Scenario scenario : scenarios) {
        // Do something with the scenarios
      }
    } catch (InvocationException e) {
      // An InvocationException means the agent answered with an error; it carries the failed
      // request's name and a numeric code.
      System.err.println("Agent NACK received for " + e.getInvocationRequestName());
      int errorCode = e.getCode();
      System.err.print("|Code: " + errorCode);
      e.printStackTrace();

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (auth != null) {
        auth.close();
      }
      if (instance != null) {
        instance.close();
      }
    }
  }
}
