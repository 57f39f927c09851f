package oracle.odi.runtime.agent.execution.debug;

import oracle.odi.debugfwk.server.api.ISuspendableComponent;
import oracle.odi.runtime.agent.execution.ISessionContext;
import oracle.odi.runtime.agent.execution.ISessionNavigator;

/**
 * Defines the debuggable session interface which is a wrapper of the session.
 * 
 */
public interface IDebuggableSession extends ISuspendableComponent, ISessionContext {

    /**
     * Gets the session navigator of this debuggable session.
     * 
     * @return the session navigator for this debuggable session
     */
    public ISessionNavigator getSessionNavigator();
}
