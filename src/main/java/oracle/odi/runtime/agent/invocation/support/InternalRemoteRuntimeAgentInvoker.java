/*
 * Builds agent service requests for a remote runtime agent and adds an optional run-as user entry,
 * under the key "RunAsUser", to the requests it sends. The run-as value lives in one field that
 * the constructors set through setRunAsUser. The three parameter-map factory overrides and the
 * invoke override each copy it into the map when it is not null. The start-scenario, start-session
 * and restart-session overloads each funnel into one full-argument variant, which builds a map,
 * adds debug flags when asked, sends the map through invoke and wraps the OdiStartType reply with
 * buildExecutionInfo.
 */
package oracle.odi.runtime.agent.invocation.support;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.Map;
import java.util.Properties;

import oracle.odi.core.OdiInstance;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.invocation.IRuntimeEngineInvoker;
import oracle.odi.runtime.agent.invocation.ISystemWorkflowInvoker;
import oracle.odi.runtime.agent.invocation.InvocationException;
import oracle.odi.runtime.agent.invocation.RemoteRuntimeAgentInvoker;
import oracle.odi.runtime.agent.invocation.StartupParams;
import oracle.odi.runtime.agent.invocation.StopType;
import oracle.odi.runtime.agent.invocation.response.OdiStartType;

import org.springframework.util.Assert;

/**
 * InternalRemoteRuntimeAgentInvoker
 * This class extends the RemoteRuntimeAgentInvoker by adding support for ...
 * - optional additional user parameter for switching execution user lineage of an ODI session.
 *
 */
public class InternalRemoteRuntimeAgentInvoker extends RemoteRuntimeAgentInvoker implements IRuntimeEngineInvoker{

  /**
   * Null means no run-as user; setRunAsUser stores null in place of any value
   * SnpsStringTools.isEmpty reports as empty, so each null check below tests for no run-as user.
   */
  private String mRunAsUser = null;

  /**
   * Constructor
   *
   * @param odiInst
   * @param pAgentUrl
   * @param pUser
   * @param pPassword
   * @param pAgentName
   * @param pMasterRepoSignature
   */
  public InternalRemoteRuntimeAgentInvoker(OdiInstance odiInst, String pAgentUrl, String pUser, char[] pPassword, String pAgentName, String pMasterRepoSignature)
  {
    super(odiInst, pAgentUrl, pUser, pPassword, pAgentName, pMasterRepoSignature);
  }

  public InternalRemoteRuntimeAgentInvoker(String pAgentUrl, String pUser, char[] pPassword)
  {
    super(pAgentUrl, pUser, pPassword);
  }

  /**
   * Same as the three-argument constructor, then records the run-as user, which an empty runAsUser
   * leaves unset.
   */
  public InternalRemoteRuntimeAgentInvoker(String pAgentUrl, String runAsUser, String pUser, char[] pPassword)
  {
    super(pAgentUrl, pUser, pPassword);
    setRunAsUser(runAsUser);
  }

  /**
   * Package protected constructor without agent URL.
   * @param pUser
   * @param pPassword
   */
  InternalRemoteRuntimeAgentInvoker(String pUser,
      char[] pPassword) {
    super(pUser, pPassword);
  }

  /**
   * Constructor
   *
   * @param pAgentUrl
   * @param pUser
   * @param pPassword
   * @param pAgentName
   * @param pMasterRepoSignature
   */
  public InternalRemoteRuntimeAgentInvoker(String pAgentUrl, String pUser, char[] pPassword, String pAgentName, String pMasterRepoSignature)
  {
    super(pAgentUrl, pUser, pPassword, pAgentName, pMasterRepoSignature);
  }

  /**
   * Same as the five-argument constructor, then records the run-as user through the same
   * empty-to-null rule.
   */
  public InternalRemoteRuntimeAgentInvoker(String pAgentUrl, String runAsUser, String pUser, char[] pPassword, String pAgentName, String pMasterRepoSignature)
  {
    super(pAgentUrl, pUser, pPassword, pAgentName, pMasterRepoSignature);
    setRunAsUser(runAsUser);
  }

  /**
   * Sets or adapts additional user parameter
   * - To switch running as user lineage of an ODI session.
   * This parameter is added to method parameter list of the agent service.
   * An empty value clears the parameter.
   */
  void setRunAsUser(String runAsUser) {
    // The field is read again on every map build and invoke call, so a change here affects all
    // later requests from this instance.
    this.mRunAsUser = SnpsStringTools.isEmpty(runAsUser)
        ? null
        : runAsUser;
  }

  @Override
  protected Map<String,String> createDefaultStartSessParamsMap(long pSessionId, StartupParams pVariables, Properties pInvocationProperties, boolean pSynchronous, String pWorkRepName, boolean pKeepSessionParams, boolean pRestart, Integer pLogLevel){
    // The base class builds the map and this override adds to it in place, so the returned map
    // must be modifiable.
    Map<String,String> map = super.createDefaultStartSessParamsMap(pSessionId, pVariables, pInvocationProperties, pSynchronous, pWorkRepName, pKeepSessionParams, pRestart, pLogLevel);
    if(this.mRunAsUser != null)
      map.put("RunAsUser", this.mRunAsUser);
    return map;
  }

  @Override
  protected Object invoke(Map<String,String> pMethodParams) throws InvocationException {

    // Writes into the caller's map before delegating, so a map that did not come from the factory
    // overrides here still carries the run-as user. When the field is null, any RunAsUser entry
    // already in the map is left as it is.
    if(this.mRunAsUser != null)
      pMethodParams.put("RunAsUser", this.mRunAsUser);

    return super.invoke(pMethodParams);
  }

  @Override
  protected Map<String,String> createDefaultStartScenParamsMap(String pScenName, String pScenVersion, StartupParams pVariables, Properties pInvocationProperties, String pKeywords, String pContextCode, Integer pLogLevel, String pSessionName, boolean pSynchronous, String pWorkRepName){
    Map<String,String> map = super.createDefaultStartScenParamsMap(pScenName,
        pScenVersion,
        pVariables,
        pInvocationProperties,
        pKeywords,
        pContextCode,
        pLogLevel,
        pSessionName,
        pSynchronous,
        pWorkRepName);

    // Same rule as the session map: the entry is added only when a run-as user is set.
    if(this.mRunAsUser != null)
      map.put("RunAsUser", this.mRunAsUser);
    return map;
  }

  /**
   * Adds the run-as user to the stop session parameters.
   *
   * @param pSessionId - mandatory, session id to be stopped
   * @param pStopType  - MANDATORY, describes how to stop the session
   * @param pWorkRepoName -
   * @param pInvocationProperties
   * @return a map of parameters
   */
  @Override
  protected Map<String, String> createDefaultStopSessParamsMap(long pSessionId,
      StopType pStopType,
      String pWorkRepoName,
      Properties pInvocationProperties) {

    Map<String,String> params = super.createDefaultStopSessParamsMap(pSessionId, pStopType, pWorkRepoName, pInvocationProperties);

    // A stop request carries the same run-as user as start requests, so the agent sees one user
    // for both.
    if(this.mRunAsUser != null)
      params.put("RunAsUser", this.mRunAsUser);
    return params;
  }

  // IRuntimeEngineInvoker

  public ExecutionInfo invokeStartScenario(String pScenName, String pScenVersion, StartupParams pVariables, String pKeywords, String pContextCode, Integer pLogLevel, String pSessionName, boolean pSynchronous, String pWorkRepName, Properties pInvocationProperties, Long pParentSession, String pMasterAgentName) throws InvocationException {

    // Non-debug form that passes false for all four debug flags.
    return this.invokeStartScenario(pScenName, pScenVersion, pVariables, pKeywords, pContextCode, pLogLevel, pSessionName, pSynchronous, pWorkRepName, pInvocationProperties, pParentSession, pMasterAgentName, false, false, false, false);
  }

  public ExecutionInfo invokeStartScenario(String pScenName, String pScenVersion, StartupParams pVariables, String pKeywords, String pContextCode, Integer pLogLevel, String pSessionName, boolean pSynchronous, String pWorkRepName, boolean pIsDebuggable, boolean pSuspendFirstStep, boolean pDebugDescendants, boolean pBreakOnError) throws InvocationException{
    // Passes null for both log methods, the invocation properties, the parent session and the
    // master agent name.
    return invokeStartScenario(pScenName, pScenVersion, pVariables, pKeywords, pContextCode, null, null, pLogLevel, pSessionName, pSynchronous, pWorkRepName, null, null, null, pIsDebuggable, pSuspendFirstStep, pDebugDescendants, pBreakOnError);
  }

  public ExecutionInfo invokeStartScenario(String pScenName, String pScenVersion, StartupParams pVariables, String pKeywords, String pContextCode, Integer pLogLevel, String pSessionName, boolean pSynchronous, String pWorkRepName, Properties pInvocationProperties, Long pParentSession, String pMasterAgentName, boolean pIsDebuggable, boolean pSuspendFirstStep, boolean pDebugDescendants, boolean pBreakOnError) throws InvocationException{
    // Same as the full form with no session or step log method.
    return invokeStartScenario(pScenName, pScenVersion, pVariables, pKeywords, pContextCode, null, null, pLogLevel, pSessionName, pSynchronous, pWorkRepName, pInvocationProperties, pParentSession, pMasterAgentName, pIsDebuggable, pSuspendFirstStep, pDebugDescendants, pBreakOnError);
  }

  public ExecutionInfo invokeStartScenario(String pScenName, String pScenVersion,
      StartupParams pVariables,
      String pKeywords,
      String pContextCode, IRuntimeEngineInvoker.IndLogMethod pSessLogMethod,
      IRuntimeEngineInvoker.IndLogMethod pStepLogMethod, Integer pLogLevel,
      String pSessionName,
      boolean pSynchronous,
      String pWorkRepName, Properties pInvocationProperties,
      Long pParentSession, String pMasterAgentName,
      boolean pIsDebuggable, boolean pSuspendFirstStep,
      boolean pDebugDescendants,
      boolean pBreakOnError) throws InvocationException {
    // Spring's Assert.hasText throws IllegalArgumentException for null, empty or whitespace-only
    // text, so no request is built for a blank scenario or repository.
    Assert.hasText(pScenName, "ScenName must not be empty");
    Assert.hasText(pWorkRepName, "WorkRepName must not be empty");
    // A missing log level defaults to 5 here, e.g. null becomes "5" in the request, while the
    // session overloads pass their level through unchanged.
    if (pLogLevel == null) {
      pLogLevel = 5;
    }
    Map<String, String> params = createDefaultStartScenParamsMap(pScenName, pScenVersion, pVariables,
        pInvocationProperties, pKeywords,
        pContextCode, pLogLevel,
        pSessionName, pSynchronous,
        pWorkRepName);
    // The parent session is added only when given, as its decimal text, e.g. 1234 becomes "1234".
    if (pParentSession != null) {
      params.put("ParentSession", pParentSession.toString());
    }
    // Unlike the parent session, the master agent name is written even when it is null.
    params.put("MasterAgentName", pMasterAgentName);
    // Log method entries are added only when given, as the text that toString returns for them.
    if (pSessLogMethod != null) {
      params.put("SessLog", pSessLogMethod.toString());
    }
    if (pStepLogMethod != null) {
      params.put("StepLog", pStepLogMethod.toString());
    }
    // Debug entries are added only when debugging is on, so with pIsDebuggable false the other
    // three flags are dropped even if they are true.
    if (pIsDebuggable) {
      params.put("DebugSession", Boolean.valueOf(pIsDebuggable).toString());
      params.put("DebugSessionSuspendFirstStep", Boolean.valueOf(pSuspendFirstStep).toString());
      params.put("DebugSessionDebugDescendants", Boolean.valueOf(pDebugDescendants).toString());
      params.put("DebugSessionBreakOnError", Boolean.valueOf(pBreakOnError).toString());
    }
    // The cast expects invoke to return an OdiStartType for a start request; any other reply type
    // raises ClassCastException here.
    OdiStartType response = (OdiStartType)invoke(params);
    return buildExecutionInfo(response);
  }

  public ExecutionInfo invokeStartSession(long pSessionId, StartupParams pVariables,
      boolean pSynchronous, String pWorkRepName) throws InvocationException {
    // Starts with log level 5 when the caller gives none.
    return invokeStartSession(pSessionId, pVariables, pSynchronous, pWorkRepName, Integer.valueOf(5));
  }

  public ExecutionInfo invokeStartSession(long pSessionId, StartupParams pVariables,
      boolean pSynchronous, String pWorkRepName, Integer pLogLevel) throws InvocationException {
    Assert.hasText(pWorkRepName, "WorkRepName must not be empty");
    // Passes null invocation properties and all four debug flags false.
    return invokeStartSession(pSessionId, pVariables, pSynchronous, pWorkRepName, pLogLevel, null, false, false, false, false);
  }

  @Override
  public ExecutionInfo invokeStartSession(long pSessionId, StartupParams pVariables,
      boolean pSynchronous, String pWorkRepName,
      Integer pLogLevel, Properties pInvocationProperties) throws InvocationException {
    // When an external engine delegate is set, the whole request goes to it, so the map building
    // here, the RunAsUser entry and the debug flags are not applied.
    if (mExtRtEngineInvokerDelegate != null) {
      return mExtRtEngineInvokerDelegate.invokeStartSession(pSessionId,
          pVariables,
          pSynchronous,
          pWorkRepName,
          pLogLevel,
          pInvocationProperties);
    }
    // Without a delegate, this is the full form with debugging off.
    return invokeStartSession(pSessionId, pVariables, pSynchronous,
        pWorkRepName, pLogLevel,
        pInvocationProperties,
        false, false, false, false);
  }

  public ExecutionInfo invokeStartSession(long pSessionId, StartupParams pVariables,
      boolean pSynchronous, String pWorkRepName,
      Integer pLogLevel, Properties pInvocationProperties,
      boolean pIsDebuggable, boolean pSuspendFirstStep,
      boolean pDebugDescendants,
      boolean pBreakOnError) throws InvocationException {
    Assert.hasText(pWorkRepName, "WorkRepName must not be empty");
    // session parameters are kept when no new variables are given
    Map<String, String> params = createDefaultStartSessParamsMap(pSessionId, pVariables,
        pInvocationProperties, pSynchronous, pWorkRepName,
        pVariables == null, false, pLogLevel);
    // Same debug rule as for scenarios: nothing is added unless pIsDebuggable is true.
    if (pIsDebuggable) {
      params.put("DebugSession", Boolean.valueOf(pIsDebuggable).toString());
      params.put("DebugSessionSuspendFirstStep", Boolean.valueOf(pSuspendFirstStep).toString());
      params.put("DebugSessionDebugDescendants", Boolean.valueOf(pDebugDescendants).toString());
      params.put("DebugSessionBreakOnError", Boolean.valueOf(pBreakOnError).toString());
    }
    // As for scenarios, the reply must be an OdiStartType or the cast fails.
    OdiStartType resp = (OdiStartType)invoke(params);
    return buildExecutionInfo(resp);
  }

  public ExecutionInfo invokeRestartSession(long pSessionId, StartupParams pVariables,
      boolean pSynchronous, String pWorkRepName,
      Properties pInvocationProperties,
      boolean pKeepSessionParams) throws InvocationException {
    // Passes a null log level and all four debug flags false.
    return invokeRestartSession(pSessionId, pVariables, pSynchronous, pWorkRepName, pInvocationProperties, pKeepSessionParams, null, false, false, false, false);
  }

  public ExecutionInfo invokeRestartSession(long pSessionId, StartupParams pVariables,
      boolean pSynchronous, String pWorkRepName,
      boolean pKeepSessionParams,
      Integer pLogLevel, boolean pIsDebuggable, boolean pSuspendFirstStep, boolean pDebugDescendants,
      boolean pBreakOnError) throws InvocationException {
    // Same as the full restart form with no invocation properties.
    return invokeRestartSession(pSessionId, pVariables, pSynchronous, pWorkRepName, null, pKeepSessionParams,  pLogLevel, pIsDebuggable, pSuspendFirstStep, pDebugDescendants, pBreakOnError);
  }

  public ExecutionInfo invokeRestartSession(long pSessionId, StartupParams pVariables,
      boolean pSynchronous, String pWorkRepName, Properties pInvocationProperties,
      boolean pKeepSessionParams,
      Integer pLogLevel, boolean pIsDebuggable, boolean pSuspendFirstStep, boolean pDebugDescendants,
      boolean pBreakOnError) throws InvocationException {
    Assert.hasText(pWorkRepName, "WorkRepName must not be empty");
    // The restart flag is fixed to true, which sets this apart from a plain start. Whether the
    // session's parameters are kept comes from the caller here, not from whether pVariables is
    // null.
    Map<String, String> params = createDefaultStartSessParamsMap(pSessionId, pVariables,
        pInvocationProperties, pSynchronous, pWorkRepName,
        pKeepSessionParams, true,
        pLogLevel);
    if (pIsDebuggable) {
      params.put("DebugSession", Boolean.valueOf(pIsDebuggable).toString());
      params.put("DebugSessionSuspendFirstStep", Boolean.valueOf(pSuspendFirstStep).toString());
      params.put("DebugSessionDebugDescendants", Boolean.valueOf(pDebugDescendants).toString());
      params.put("DebugSessionBreakOnError", Boolean.valueOf(pBreakOnError).toString());
    }
    // Reply handling is the same as for a start: cast to OdiStartType, then buildExecutionInfo.
    OdiStartType resp = (OdiStartType)invoke(params);
    return buildExecutionInfo(resp);
  }


  public String invokeSystemWorkflow(String pSysWfPath, Properties pSysProps) throws Exception {

    // Only a delegate that also implements ISystemWorkflowInvoker can run a system workflow. In
    // every other case, including when no delegate is set, UnsupportedOperationException is
    // thrown.
    if(mExtRtEngineInvokerDelegate != null && mExtRtEngineInvokerDelegate instanceof ISystemWorkflowInvoker)
      return ((ISystemWorkflowInvoker)mExtRtEngineInvokerDelegate).invokeSystemWorkflow(pSysWfPath, pSysProps);

    throw new UnsupportedOperationException("Operation is supported for external engines (e.g. Oozie) only.");
  }
}
