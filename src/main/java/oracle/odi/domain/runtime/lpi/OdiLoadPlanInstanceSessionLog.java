package oracle.odi.domain.runtime.lpi;

/**
 * Common view of the per-session figures for a load plan instance step.
 */
public interface OdiLoadPlanInstanceSessionLog extends OdiLoadPlanInstanceBaseLog{
    
    /**
     * Returns Id of the session which last instantiated. Corresponds to the latest session attached to this load plan step instance.
     * @return
     */
    public Number getSessionId();

    /**
     * Returns the number of record inserted, updated, deleted by the last session.
     * @return
     */
    public Number getRecordCount();
    /**
     * @return Returns the InsertCount.
     */
    public Number getInsertCount() ;
    /**
     * @return Returns the UpdateCount.
     */
    public Number getUpdateCount() ;
    /**
     * @return Returns the DeleteCount.
     */
    public Number getDeleteCount() ;
    /**
     * @return Returns the ErrorCount.
     */
    public Number getErrorCount() ;

    /**
     * Returns the session keywords which have been executed.
     * @return
     */
    public String getExecutedKeywords();

}
