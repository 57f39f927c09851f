/*
 * Exposes one debugger execution thread to the client API by wrapping an IThreadBean and
 * delegating its id, key, type, paused flag and breakpoint flag to that bean. The parent thread is
 * kept here and is not read from the bean. It stays null until package code calls setParent.
 */
package oracle.odi.debugfwk.client.impl;

import oracle.odi.debugfwk.client.BaseDebuggerObject;
import oracle.odi.debugfwk.client.api.IExecutionThread;
import oracle.odi.debugfwk.client.api.IncompatibleThreadStateException;
import oracle.odi.debugfwk.core.api.bean.IThreadBean;
import oracle.odi.debugfwk.core.internal.ExecutionThreadKey;

public class ExecutionThread extends BaseDebuggerObject implements IExecutionThread {

    public ExecutionThread(DebuggerInterface debugger, IThreadBean thread) {
        super(debugger);
        mThread = thread;
    }

    public String id() {
        return mThread.getODIIdentifierForThread();
    }

    public IExecutionThread getParentThread() {
        return mParent;
    }

    public ExecutionThreadKey getThreadkey() {
        return mThread.getThreadKey();
    }

    public int getType() {
        return mThread.getThreadType();
    }

    public boolean isSuspended() {
        return mThread.getPaused();
    }

    public boolean isAtBreakPoint() throws IncompatibleThreadStateException {
        return mThread.getAtBreakPoint();
    }

    public void resume() {

    }

    /**
     * Returns the wrapped bean itself, so callers see its later state changes.
     */
    public IThreadBean getThreadBean() {
        return mThread;
    }

    /**
     * Package-private, so only code in this package can link threads into a parent chain.
     */
    void setParent(IExecutionThread parent) {
        mParent = parent;
    }

    @Override
    public String toString() {
        // Uses the bean's ODI identifier, so logs and UI lists show the same text as id().
        return id();
    }

    private IThreadBean mThread;

    private IExecutionThread mParent;
}
