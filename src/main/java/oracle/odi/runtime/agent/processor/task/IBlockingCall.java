package oracle.odi.runtime.agent.processor.task;

/**
 * Contract for blocking execution calls (loadbalancing, repository, CRL calls, etc)
 */
public interface IBlockingCall {
    /**
     * This is invoked by the listener when this call is blocking the execution and needs to be unblocked.
     */
    public void unblock(String pMessage);
}
