package oracle.odi.runtime.agent.instrumentation;

import java.sql.Connection;

/**
 * Instrumentation of session execution: hooks called at given points of a session, used to inject
 * failures in tests.
 */
public interface ISessionInstrumenter
{
    public static enum SessionInstrumentType
    {
        INSTR_BEFORE_SESSION_PREPARE,
        INSTR_BEFORE_SESSION_STEP,
        INSTR_AFTER_SESSION_STEP,
        INSTR_BEFORE_SESSION_COMPLETE;

        public String instrumentTypeString()
        {
            // The string is the constant's name, so renaming a constant changes what instrumenters
            // receive.
            return name();
        }

        /**
         * The type string of this point for the given session step, so that a step can be
         * instrumented on its own.
         */
        public String instrumentTypeString(String pStepName)
        {
            // For example, INSTR_BEFORE_SESSION_STEP with step "Load" gives
            // "INSTR_BEFORE_SESSION_STEP:Load".
            return name() + ":" + pStepName;
        }
    }

    public boolean isInstrumentationEnabled();

    /**
     * Runs the instrumentation of the given point.
     * @param pConnection connection to the work repository
     * @param instrType the point, one of the {@link SessionInstrumentType} strings
     * @param instrProps the instrumentation keywords
     * @return the keywords for the next points
     */
    public String doInstrument(Connection pConnection, String instrType, String instrProps);
}
