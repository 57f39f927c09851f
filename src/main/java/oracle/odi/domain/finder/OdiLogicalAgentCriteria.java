package oracle.odi.domain.finder;

/**
 * <p>  Search Criteria for Logical Agent.</p>
 *
 */
public class OdiLogicalAgentCriteria implements IOdiSearchCriteria
{
    /**
     * <p>The type of engine agent it can be ODI.OA or ODI.OZ.</p>
     * 
     */
    public enum LogicalAgentEngineType
    {
        /** : ODI.OA. */
        ODI_OA ("ODI.OA"),
        /** : ODI.OZ. */
        ODI_OZ ("ODI.OZ");

        /**
         * Value stored in the repository for this constant. For example, ODI_OA maps to "ODI.OA".
         * Compare against this string, not name(), which has an underscore instead of a dot.
         */
        private String engineType;

        LogicalAgentEngineType (String engineType)
        {
            this.engineType = engineType;
        }

        /**
         * <p>Gets persisted value.</p>
         * 
         * @return persisted value
         */
        public String getPersistedValue ()
        {
            return engineType;
        }
    }

    /**
     * Neither the constructor nor the setter rejects null, so code reading this criteria must
     * handle a missing engine type.
     */
    private LogicalAgentEngineType engineType = null;

    /**
     * The user must provide the engine type it can be ODI.OA or ODI.OZ.
     * 
     * @param engineType logical agent engine type
     */
    public OdiLogicalAgentCriteria (LogicalAgentEngineType engineType)
    {
        this.engineType = engineType;
    }

    /**
     * <p>Gets engine type.</p>
     * 
     * @return engine type
     */
    public LogicalAgentEngineType getEngineType ()
    {
        return engineType;
    }

    /**
     * <p>Sets engine type.</p>
     * 
     * @param engineType engine type
     */
    public void setEngineType (LogicalAgentEngineType engineType)
    {
        this.engineType = engineType;
    }
}
