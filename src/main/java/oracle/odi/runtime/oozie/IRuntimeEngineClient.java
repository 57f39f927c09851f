package oracle.odi.runtime.oozie;

/**
 * Abstract interface for generating a custom RuntimeEngineClient to interact with underlying runtime engine APIs.
 *
 */
public interface IRuntimeEngineClient
{
    /**
     * The only info kind defined; a coordinator entry is the one case named in the getInfo
     * contract below.
     */
    public static enum InfoType{ COORDINATOR_INFO };
  
    /**
     * Tests the connection to the target runtime engine.
     * 
     * @param config
     * @return the test result
     * @throws Exception, thrown by the implementation if it failed to generate or execute the runtime engine artifact
     */
    public Object test(Object config) throws Exception;

     /**
     * Generates a runtime engine artifact and starts it. Depending on the runtime engine semantics, this
     * may mean submitting a job for execution.
     * 
     * @param config
     * @param scenInfo
     * @return The runtime artifact id
     * @throws Exception, thrown by the implementation if it failed to generate or execute the runtime engine artifact
     */
    public Object start(Object config, Object scenInfo) throws Exception;

     /**
     * Generates a runtime engine artifact. Depending on the runtime engine semantics, this
     * may mean submitting a job for execution.
     * 
     * @param config
     * @param oldRunId
     *            - the runtime artifact id of the previous run
     * @return The runtime artifact id
      * @throws Exception, thrown by the implementation if it failed to restart the task
     */
    public Object restart(Object config, Object oldRunId) throws Exception;

    /**
     * Stops a runtime engine artifact that was started. 
     * 
     * @param config
     * @param id
     *            - the runtime engine artifact id of the run to be stopped.
     * @return true if the run was stopped successfully, else false.
     * @throws Exception, thrown by the implementation if it failed to stop the execution.
     */
    public boolean stop(Object config, Object id) throws Exception;

    /**
     * Get runtime engine logs that were started. 
     * @param config
     * @param id
     * 
     * @return logs for the id. The returned log is an IDBInfoValues, an OutputStream or an IUserStreamFactory 
     * @throws Exception, thrown by the implementation if it failed to retrieve the logs.
     */
    public Object getLog(Object config, Object id) throws Exception;

    /**
     * Get runtime engine information, includes coordinator info The returned info is an IDBInfoValues, an OutputStream or an IUserStreamFactory
     * 
     * @param config
     * @param id
     * 
     * @return info for the id. The returned log is an IDBInfoValues, an OutputStream or an IUserStreamFactory 
     * @throws Exception, thrown by the implementation if it failed to retrieve the logs.
     */
    public Object getInfo(Object config, Object id) throws Exception;
}
