package oracle.odi.runtime.agent.execution.debug;

import oracle.odi.debugfwk.server.api.ISuspendableComponent;
import oracle.odi.runtime.agent.execution.ISessionStepContext;

/**
 * Defines the debuggable session step interface which is a wrapper of the corresponding session
 * step.
 * 
 */
public interface IDebuggableSessionStep extends ISuspendableComponent, ISessionStepContext {

    /**
     * Gets the the debuggable session which the current debuggable session step belongs to.
     * 
     * @return the debuggable session which the current debuggable session step belongs to
     */
    public IDebuggableSession getDebuggableSession();
}
