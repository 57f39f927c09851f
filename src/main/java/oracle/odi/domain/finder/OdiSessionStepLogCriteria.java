package oracle.odi.domain.finder;

/**
 * Search criteria for session step log finders. Its single flag decides whether step log records
 * of connect and disconnect steps are left out of the result.
 */
public class OdiSessionStepLogCriteria implements IOdiSearchCriteria
{
	/**
	 * When true, connect and disconnect step records are hidden. The setter can change it after
	 * construction.
	 */
	private boolean hideOnConnectAndDisconnectSteps;
	
	/*
     * <p>
     * Creates an instance of this search criteria.
     * </p>
     * 
     * @param hideOnConnectAndDisconnectSteps
	 * 
	 */
	public OdiSessionStepLogCriteria(boolean hideOnConnectAndDisconnectSteps)
    {
        this.hideOnConnectAndDisconnectSteps = hideOnConnectAndDisconnectSteps;
    }
	
	/*
     * <p>
     * Gets whether step log record for connect and disconnect steps are in the
     * result or not.
     * </p>
     * 
     * @return true when hiding the connect and disconnect steps
	 */	
    public boolean isHideOnConnectAndDisconnectSteps ()
    {
        return hideOnConnectAndDisconnectSteps;
    }

    /*
     * <p>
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
