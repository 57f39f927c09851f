/*
 * Reloads this agent's configuration on request. Inside a master-repository callback run with
 * auto-commit on, it fetches the agent's SnpAgent record by the agent name. It then passes that
 * record, together with the session information, to AgentContext for refreshing. Any failure
 * inside the callback is wrapped in OdiRuntimeException and propagates out of doProcessRequest. On
 * success, an empty refresh response is returned.
 */
package oracle.odi.runtime.agent.processor.impl;

import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.security.DwgSecurityManager;

import java.util.Map;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.runtime.agent.AgentRequestException;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.execution.AgentContext;
import oracle.odi.runtime.agent.invocation.util.XmlBindHelper;
import oracle.odi.runtime.agent.processor.SimpleAgentRequestProcessor;

public class RefreshAgentConfigRequestProcessor extends SimpleAgentRequestProcessor {
  protected IAgentCredentialProvider mCredProvider;

  /**
   *
   * @param pSessInfo The session information
   * @param pCredProvider the credential provider
   */
  public RefreshAgentConfigRequestProcessor(ISessionInformation pSessInfo, IAgentCredentialProvider pCredProvider) {
    super("OdiRefreshAgentConfig", pSessInfo);
    mCredProvider = pCredProvider;
  }

  @Override
  protected Object doProcessRequest(Map<String, String> pRequest, OdiInstance pOdiInstance) throws AgentRequestException {

    DwgObjectTemplate template = new DwgObjectTemplate(
        pOdiInstance);
    // Auto-commit must be set before execute, since it governs the connection the callback runs
    // on.
    template.setUseAutoCommit(true);
    template
        .execute(new IMasterRepositoryDwgObjectCallback() {
                   @Override
                   public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository) throws
                       SQLMasterReposException {
                     try {
                       // The same master connection is passed as both connection arguments, along
                       // with the callback's security token.
                       SnpAgent snpAgent =
                           SnpAgent.getAgentByName(getAgentName(), pMasterRepository, pMasterRepository,
                                                   pSecurityToken);
                       AgentContext.getInstance()
                                   .refreshAgentConfiguration(getSessionInformation(), snpAgent);
                       // The callback's return value is not used by doProcessRequest.
                       return null;
                     } catch (Exception e) {
                       // Checked and unchecked failures alike are wrapped here, so
                       // SQLMasterReposException never leaves this callback directly.
                       throw new OdiRuntimeException(e);
                     }
                   }
                 });
    return XmlBindHelper.getInstance().createOdiRefreshAgentConfigResponse();
  }
}
