/*
 * Static entry points that forward scenario and session requests to a RuntimeAgent, so callers
 * outside the agent reach those calls through one class. Each method only reorders or fills in
 * arguments and adds no checks or state, so exceptions raised by the agent pass straight through
 * to the caller.
 */
package oracle.odi.runtime.agent;

import java.util.Properties;

import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.invocation.InvocationException;
import oracle.odi.runtime.agent.invocation.StartupParams;

public class InternalRuntimeAgent
{
  /**
   * Short form that uses the agent overload without invocation properties, parent session or
   * master agent name.
   */
  public static ExecutionInfo startScenario(RuntimeAgent pAgent, String pScenName, String pScenVersion, StartupParams pVariables, String pKeywords, String pContextCode, Integer pLogLevel, String pSessionName, boolean pSynchronous, boolean pDebuggable, boolean pSuspendFirstStep, boolean pDebugDescendants, boolean pBreakOnError)
    throws InvocationException
  {
    return pAgent.startScenario(pScenName, pScenVersion, pVariables, pKeywords, pContextCode, pLogLevel, pSessionName, pSynchronous, pDebuggable, pSuspendFirstStep, pDebugDescendants, pBreakOnError);
  }
  
  /**
   * The long form also passes pAgent itself as the first argument, so the agent receives a
   * reference to itself along with the invocation properties, parent session id and master agent
   * name.
   */
  public static ExecutionInfo startScenario(RuntimeAgent pAgent, String pScenName, String pScenVersion, StartupParams pVariables, String pKeywords, String pContextCode, Integer pLogLevel, String pSessionName, boolean pSynchronous, Properties pInvocationProperties, Long pParentSessionId, String pMasterAgentName, boolean pIsDebuggable, boolean pSuspendFirstStep, boolean pDebugDescendants, boolean pBreakOnError)
    throws InvocationException
  {
    return pAgent.startScenario(pAgent, pScenName, pScenVersion, pVariables, pKeywords, pContextCode, pLogLevel, pSessionName, pSynchronous, pInvocationProperties, pParentSessionId, pMasterAgentName, pIsDebuggable, pSuspendFirstStep, pDebugDescendants, pBreakOnError);
  }
  
  /**
   * Plain start: all four debug flags, namely debuggable, suspend first step, debug descendants
   * and break on error, are passed as false.
   */
  public static ExecutionInfo startSession(RuntimeAgent pRuntimeAgent, long pSessionId, StartupParams pVariables, boolean pSynchronous)
  {
    return startSession(pRuntimeAgent, pSessionId, pVariables, pSynchronous, false, false, false, false);
  }
  
  public static ExecutionInfo startSession(RuntimeAgent pRuntimeAgent, long pSessionId, StartupParams pVariables, boolean pSynchronous, boolean pIsDebuggable, boolean pSuspendFirstStep, boolean pDebugDescendants, boolean pBreakOnError)
  {
    return pRuntimeAgent.startSession(pSessionId, pVariables, pSynchronous, pIsDebuggable, pSuspendFirstStep, pDebugDescendants, pBreakOnError);
  }
  
  /**
   * Passes pKeepSessionParams through unchanged; the overload below, which lacks that parameter,
   * always passes true.
   */
  public static ExecutionInfo restartSession(RuntimeAgent pRuntimeAgent, long pSessionId, StartupParams pVariables, boolean pSynchronous, boolean pKeepSessionParams, Integer pLogLevel, boolean pIsDebuggable, boolean pSuspendFirstStep, boolean pDebugDescendants, boolean pBreakOnError)
  {
    return pRuntimeAgent.restartSession(pSessionId, pVariables, pSynchronous, pKeepSessionParams, pLogLevel, pIsDebuggable, pSuspendFirstStep, pDebugDescendants, pBreakOnError);
  }
  
  /**
   * Same as the restart above with pKeepSessionParams fixed to true, so a call with log level 3
   * becomes restartSession(id, vars, sync, true, 3, ...).
   */
  public static ExecutionInfo restartSession(RuntimeAgent pRuntimeAgent, long pSessionId, StartupParams pVariables, boolean pSynchronous, Integer pLogLevel, boolean pIsDebuggable, boolean pSuspendFirstStep, boolean pDebugDescendants, boolean pBreakOnError)
  {
    return pRuntimeAgent.restartSession(pSessionId, pVariables, pSynchronous, true, pLogLevel, pIsDebuggable, pSuspendFirstStep, pDebugDescendants, pBreakOnError);
  }
  
  public static void setExecutionName(RuntimeAgent pRuntimeAgent, String pName)
  {
    pRuntimeAgent.setExecutionName(pName);
  }
  
  public static void waitForAllRunningTaskToFinish(RuntimeAgent pRuntimeAgent)
  {
    pRuntimeAgent.waitForAllRunningTaskToFinish();
  }
}
