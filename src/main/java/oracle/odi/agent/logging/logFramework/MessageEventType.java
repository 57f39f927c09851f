/*
 * Event categories whose display text comes from a resource bundle.
 */
package oracle.odi.agent.logging.logFramework;

import com.torrorix.tools.core.SnpsI18NAccessor;

public enum MessageEventType
{
    Agent("MessageEventType.Agent"),
    Session("MessageEventType.Session"),
    Loadplan("MessageEventType.Loadplan");
    
    private static final String BUNDLE_NAME = "oracle.odi.agent.logging.resources.AgentLogging";
    private String mEnumKey;
    
    MessageEventType(String pKey)
    {
        mEnumKey=pKey;
    }
    
    public String toString()
    {
        // Looks up this constant's key in the agent logging bundle through the shared accessor;
        // name() still returns the bare constant.
        return SnpsI18NAccessor.getSingleton().getFailSafeKey(BUNDLE_NAME, mEnumKey);
    }
}
