package oracle.odi.domain.finder;

/**
 * <p>This search critieria allows to configure the way the SessionTaskLog records are fetched:
 * steps for disconnect/connect can be excluded. <p>
 *
 */
public class OdiSessionTaskLogCriteria implements IOdiSearchCriteria
{
	/**
	 * Same flag as in OdiSessionStepLogCriteria, applied to task log records. When true, tasks of
	 * connect and disconnect steps are left out. The flag stays mutable, so an instance shared
	 * between calls carries later changes.
	 */
	private boolean hideOnConnectAndDisconnectSteps;
	
	/**<p>
     * Creates an instance of this search criteria.
     * </p>
     * 
     * @param hideOnConnectAndDisconnectSteps
	 */
	public OdiSessionTaskLogCriteria(boolean hideOnConnectAndDisconnectSteps)
    {
        this.hideOnConnectAndDisconnectSteps = hideOnConnectAndDisconnectSteps;
    }
	
	/*
     * Gets whether step log record for connect and disconnect steps are in the
     * result or not.
     * 
     * @return true when hiding the connect and disconnect steps
	 */	
    public boolean isHideOnConnectAndDisconnectSteps ()
    {
        return hideOnConnectAndDisconnectSteps;
    }

    /**<p>
     * Sets whether step log record for connect and disconnect steps are in the
     * result or not.
     * </p>
     * 
     * @param hideOnConnectAndDisconnectSteps true when hiding the connect and disconnect steps
	 */
    public void setHideOnConnectAndDisconnectSteps (
    						boolean hideOnConnectAndDisconnectSteps)
    {
        this.hideOnConnectAndDisconnectSteps = hideOnConnectAndDisconnectSteps;
    }

}
