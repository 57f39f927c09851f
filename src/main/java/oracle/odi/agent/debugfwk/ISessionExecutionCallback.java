package oracle.odi.agent.debugfwk;

import com.torrorix.dwg.dbobj.DwgConnectConnection;

import oracle.odi.runtime.agent.execution.debug.IDebuggableSession;
import oracle.odi.runtime.agent.execution.debug.IDebuggableSessionStep;
import oracle.odi.runtime.agent.execution.debug.IDebuggableSessionTask;

/**
 * Interface describing a callback into an execution object of an ODI session.
 */
public interface ISessionExecutionCallback {



    /**
     * On session start
     */
    void onSessionStart (IDebuggableSession pSession) throws InterruptedException;
    
    /**
     * On session end
     */
    void onSessionEnd (IDebuggableSession pSession) throws InterruptedException;
    
    /**
     * On session step start
     */
    void onSessionStepStart (IDebuggableSessionStep pStep) throws InterruptedException;
    
    /**
     * On session step end
     */
    void onSessionStepEnd (IDebuggableSessionStep pStep) throws InterruptedException;    
    
    /**
     * On session step task start
     */
    void onSessionStepTaskStart (IDebuggableSessionTask pStepTask, DwgConnectConnection pSourceConnection, DwgConnectConnection pTargetConnection) 
    throws InterruptedException;
    
    /**
     * On session step task end
     */
    void onSessionStepTaskEnd (IDebuggableSessionTask pStepTask)
    throws InterruptedException;
    
    /**
     * On session step task error
     */
    void onSessionStepTaskError (IDebuggableSessionTask pStepTask)
    throws InterruptedException;
    

    /**
     * On start of invocation of scen tool
     */
    void onStartScenToolInvocation (IDebuggableSessionTask pStepTask, String pScenName, String pScenVersion, String pConnCodeInternal);
    
    /**
     * 
     * @return    boolean indicating whether callback is registered against a task
     *            which is being controlled by debugger
     */
    boolean isBeingDebugged();
}
