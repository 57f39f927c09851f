package oracle.odi.debugfwk.client.api;

import oracle.odi.debugfwk.client.IBaseDebuggerObject;
import oracle.odi.debugfwk.core.api.bean.IThreadBean;
import oracle.odi.debugfwk.core.internal.ExecutionThreadKey;

/**
 * IExecutionThread represents a thread scope that is associated with a scenario/procedure/package run  and encapsulates all
 * the task executions that occur as a part of that execution context.
 */
public interface IExecutionThread extends IBaseDebuggerObject {

    /**
     * Thread identifier as a string, separate from the key returned by getThreadkey.
     */
    public String id();

    /**
     * Resuming only makes sense while this returns true.
     */
    public boolean isSuspended();

    /**
     * Tests whether the thread has stopped at a breakpoint.
     *
     * @return {@code true} if the thread is stopped due to a breakpoint and has not been resumed.
     * @throws IncompatibleThreadStateException
     */
    public boolean isAtBreakPoint() throws IncompatibleThreadStateException;

    /**
     * resumes the current suspended thread
     */
    public void resume();


    /**
     * Child threads are spawned from a parent; this links a child back to the thread that started
     * it.
     */
    public IExecutionThread getParentThread();

    public ExecutionThreadKey getThreadkey();

    public int getType();

    public IThreadBean getThreadBean();
}
