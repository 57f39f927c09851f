package oracle.odi.debugfwk.core.internal.state;

import java.util.List;

import oracle.odi.debugfwk.core.ILocation;
import oracle.odi.debugfwk.core.internal.ExecutionThreadKey;

/**
 * This interface is used to encapsulate the details related to an ODI execution
 * at any given time. This includes the execution ID and the variables being
 * modified within that execution.
 * The hierarchy of this state data is as follows:
 * IExecutionThread / ExecutionThread Session
 * \
 * +- IExecutionStage / SessionExecutionStage (session state)
 * ...\
 * ......+- ISessExecutionThread / SessExecutionThread (session step)
 * .........\
 * ..........+- IExecutionStage / SessStepExecutionStage (session step state)
 * .............\
 * ..............+- IExecutionThread / TaskExecutionThread (session task)
 *                ...\
 *                ......+- IExecutionStage / TaskExecutionStage (session task state)
 */
public interface IExecutionThread {

    /**
     * ODI session identifier for this execution
     * @return
     */
    public String getIdentifier();

    /**
     * Returns an execution thread key representing the ODI session, step and task
     * @return
     */
    public ExecutionThreadKey getKey();

    /**
     * This method returns a parent to this state or null if there is none.
     * E.g. a task state will have its step state as parent and this in turn will
     * have a session as the parent. All states above have no parent
     * @return
     */
    public IExecutionThread getParentThread();

    /**
     * Gets the current location within the executing code
     * @return
     */
    public ILocation getCurrentLocation();

    /**
     * Should be called by a specific thread at the end of the debug loop
     */
    public void prepareSuspend();

    /**
     * Suspends this thread unless it has been terminated.
     * @throws InterruptedException
     */
    public void suspend() throws InterruptedException;

    /**
     * Resumes this thread if it is suspended.
     */
    public void resume();

    /**
     * Is called to resume the execution of this thread. A boolean may be
     * specified depending if there should be a wait step for a data debug window
     * If false, method will create a check wait, otherwise, it will
     * automatically resume the execution.
     * This method should only be called upon a suspended state
     */
    public void resume(boolean datadbg);

    /**
     * Terminates this thread. This call will implicitly resume it.
     */
    public void terminate();

    /**
     * Should the debugger wait for the Data Debug windows to resume
     * execution.
     * @return
     */
    public boolean shouldWaitForJDBCQuery();

    /**
     * Gets the suspended.
     *
     * @return the suspended
     */
    public boolean getSuspended();

    /**
     * Acquire locks the parent chain first and then this thread, so callers always take locks from
     * the root downwards; release undoes them in the reverse order.
     */
    public void acquire();
    public void release();

    /**
     * One of the IExecutionStage.Type codes.
     */
    public int getType();

    /**
     * Adds a variable extending state to the current execution
     * @param frame Frame to add
     */
    public void add(IExecutionStage frame);

    /**
     * Removes a frame extension.
     * @param frame
     * @return
     */
    public boolean remove(IExecutionStage frame);

    /**
     * Returns the frame or null if none.
     * @return
     */
    public List<IExecutionStage> getFrames();

    /**
     * Clears the frames set
     */
    public void clearFrames();

    /**
     * The step number recorded when a step frame was last removed, or null once the session frame
     * has been removed.
     */
    public String getLastFrameStep();

    /**
     * The task number recorded when a task frame was last removed; it is cleared when a step or
     * session frame is removed.
     */
    public String getLastFrameTask();
}
