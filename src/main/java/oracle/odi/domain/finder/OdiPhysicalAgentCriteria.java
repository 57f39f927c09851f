package oracle.odi.domain.finder;

/**
 * <p>  Search Criteria for Physical Agent.</p>
 *
 */
public class OdiPhysicalAgentCriteria implements IOdiSearchCriteria
{
    /**
     * <p>The type of engine agent it can be ODI.OA or ODI.OZ.</p>
     * 
     */
    public enum PhysicalAgentEngineType
    {
        /** : ODI.OA. */
        ODI_OA ("ODI.OA"),
        /** : ODI.OZ. */
        ODI_OZ ("ODI.OZ");

        /**
         * Value stored in the repository for this constant. For example, ODI_OZ maps to "ODI.OZ".
         * Compare against this string, not name(), which has an underscore instead of a dot.
         */
        private String engineType;

        PhysicalAgentEngineType (String engineType)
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
    private PhysicalAgentEngineType engineType = null;

    /**
     * The user must provide the engine type it can be ODI.OA or ODI.OZ.
     * 
     * @param engineType engine type
     */
    public OdiPhysicalAgentCriteria (PhysicalAgentEngineType engineType)
    {
        this.engineType = engineType;
    }

    /**
     * <p>Gets engine type.</p>
     * 
     * @return engine type
     */
    public PhysicalAgentEngineType getEngineType ()
    {
        return engineType;
    }

    /**
     * <p>Sets engine type.</p>
     * 
     * @param engineType engine type
     */
    public void setEngineType (PhysicalAgentEngineType engineType)
    {
        this.engineType = engineType;
    }
}
