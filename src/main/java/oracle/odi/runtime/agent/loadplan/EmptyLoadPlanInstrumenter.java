package oracle.odi.runtime.agent.loadplan;

import java.sql.Connection;

/**
 * This is an empty class (dummy implementation) loadplan instrumenter. It returns the instrumentation properties unchanged.
 */
public class EmptyLoadPlanInstrumenter implements ILoadPlanInstrumenter
{
    /**
     * {@inheritDoc}
     */
    @Override
    public String doInstrument(Connection pConnection, String instrType, String instrProps)
    {
        // Returning the input unchanged signals to callers that no instrumentation event was
        // consumed, so retry counts never decrease.
        return instrProps;
    }

    @Override
    public boolean isInstrumentationEnabled()
    {
        return false;
    }

}
