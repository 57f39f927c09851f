package oracle.odi.runtime.agent.processor.task;

/**
 * This interface should be implemented by all the classes which want to listen to any blocking calls during the session execution
 */
public interface IBlockingCallsListener {
    /**
     * Add a blocking call to the container
     */
    public IBlockingCall push(IBlockingCall pBlockingCall);
    
    /**
     * Delete all the blocking calls
     */
    public void clearBlockingCalls();

    /**
     * Get the list of all the current blocking calls
     */
    public IBlockingCall[] getBlockingCalls();

    /**
     * Remove a blocking calls event from the container
     */
    public IBlockingCall pop(IBlockingCall pBlockingCallLast, 
                             IBlockingCall pBlockingCall);

}
