package oracle.odi.debugfwk.core.internal.state;

/**
 * This is a specialized {@link IExecutionThread} interface that is meant
 * to represent session execution threads.
 *
 */
public interface ISessionExecutionThread extends IExecutionThread {
    /**
     * Returns the session number of the current execution
     * @return
     */
    public String getSessionNo();
}
