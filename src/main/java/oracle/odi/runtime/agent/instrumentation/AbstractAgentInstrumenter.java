package oracle.odi.runtime.agent.instrumentation;

import java.sql.Connection;

import oracle.odi.logging.OdiLevels;
import oracle.odi.agent.logging.AgentLogger;

/**
 * Finds the instrumenters of the agent by class name. When an instrumenter class is not deployed,
 * an instance of this class stands for it: instrumentation is disabled and every point returns its
 * keywords unchanged.
 */
public class AbstractAgentInstrumenter implements ISessionInstrumenter, ILoadPlanInstrumenter
{
    /**
     * Protected, so only getAgentInstrumeter and subclasses create one.
     */
    protected AbstractAgentInstrumenter()
    {
    }

    /**
     * Gets an instance of the named instrumenter class, or a disabled instrumenter if it cannot be created.
     */
    public static Object getAgentInstrumeter(String pClassName)
    {
        try
        {
            // Any Exception, such as a missing class or no public no-argument constructor, gives
            // the disabled instrumenter. Errors such as NoClassDefFoundError still propagate.
            return Class.forName(pClassName).newInstance();
        }
        catch (Exception e)
        {
            AgentLogger.log(OdiLevels.FINE, "Agent instrumenter " + pClassName + " is not available; instrumentation is disabled.");
            return new AbstractAgentInstrumenter();
        }
    }

    @Override
    public boolean isInstrumentationEnabled()
    {
        return false;
    }

    @Override
    public String doInstrument(Connection pConnection, String instrType, String instrProps)
    {
        // Returns the keywords unchanged, so the later points receive the same ones.
        return instrProps;
    }
}
