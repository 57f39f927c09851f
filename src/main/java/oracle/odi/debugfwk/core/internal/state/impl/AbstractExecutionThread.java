package oracle.odi.debugfwk.core.internal.state.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

import oracle.odi.debugfwk.core.ILocation;
import oracle.odi.debugfwk.core.internal.DebugLocation;
import oracle.odi.debugfwk.core.internal.ExecutionThreadKey;
import oracle.odi.debugfwk.core.internal.state.IExecutionStage;
import oracle.odi.debugfwk.core.internal.state.IExecutionThread;

/**
 * Base implementation of all state classes used to represent or describe ODI
 * executions.
 * This class is not thread safe and clients are expected to use the
 * {@link #acquire()} and {@link #release()} methods to atomically access and
 * modify it.
 * This class also supports the {@link #suspend()} and {@link #resume()} operations
 * that make it possible for ODI to synchronously execute. 
 */
public abstract class AbstractExecutionThread implements IExecutionThread {
    protected ExecutionThreadKey key;
    protected IExecutionThread parentThread;

    /**
     * A binary lock guarding the whole state object; it is taken through acquire() and release().
     */
    private final Semaphore mThreadLock = new Semaphore(1);
    /**
     * Starts with no permits, so suspend() blocks until resume() releases one.
     */
    private final Semaphore mSuspendLock = new Semaphore(0);

    /**
     * Volatile because the debugger thread changes this flag while the ODI thread reads it.
     */
    protected volatile boolean suspended;
    protected int type;

    protected List<IExecutionStage> frames;

    protected volatile boolean mShouldWaitForJDBCQuery = false;
    protected volatile boolean mTerminated = false;
    
    private String mOdiIdentifier;
    
    protected String lastFrameStep;
    protected String lastFrameTask;

    /**
     * Allocates a new thread state with no parent.
     */
    public AbstractExecutionThread() {
        this(null, null);
    }

    /**
     * Allocates a new thread state as a child state of the specified parent.
     * @param parent
     */
    public AbstractExecutionThread(IExecutionThread parent, String pOdiIdentifier) {
        key = new ExecutionThreadKey(pOdiIdentifier);
        frames = new ArrayList<IExecutionStage>();
        parentThread = parent;
        mOdiIdentifier = pOdiIdentifier;
    }

    /**
     * {@inheritDoc}
     */
    public String getIdentifier() {
        return mOdiIdentifier;
    }

    /**
     * {@inheritDoc}
     */
    public ExecutionThreadKey getKey() {
        return key;
    }

    /**
     * Sets the ThreadKey value
     * @param pKey
     */
    void setKey(ExecutionThreadKey pKey) {
        key = pKey;
    }

    /**
     * {@inheritDoc}
     */
    public IExecutionThread getParentThread() {
        return parentThread;
    }

    /**
     * Sets the parent thread state to the one specified.
     * @param parent
     */
    void setParentThread(IExecutionThread parent) {
        // The parent may be set only once, on a thread that has none yet.
        assert parentThread == null;
        parentThread = parent;
    }

    /**
     * {@inheritDoc}
     */
    public void prepareSuspend() {
        // The flag is set before the ODI thread blocks in suspend(), so a resume() call arriving
        // in between still finds it suspended and releases a permit.
        setSuspended(true);
        mShouldWaitForJDBCQuery = true;
    }

    /**
     * {@inheritDoc}
     */
    public void suspend() throws InterruptedException {
    	// A terminated thread never blocks; a permit released earlier by resume() lets acquire()
    	// return at once.
    	if (!mTerminated)
    		mSuspendLock.acquire();
    }

    /**
     * {@inheritDoc}
     */
    public boolean shouldWaitForJDBCQuery() {
        return mShouldWaitForJDBCQuery;
    }

    /**
     * {@inheritDoc}
     */
    public void resume() {
        // The check keeps repeated resumes from handing out extra permits, which would let a later
        // suspend() pass without waiting.
        if (getSuspended()) {
            setSuspended(false);
            //Resume the thread
            mSuspendLock.release();
        }
    }

    /**
     * {@inheritDoc}
     */
    public void terminate() {
        // The terminated flag must be set before resuming, otherwise the resumed thread could call
        // suspend() and block again.
        mTerminated = true;
    	resume(true);
    }

    /**
     * {@inheritDoc}
     */
    public void resume(boolean pDataDebugDone) {
        // Passing true means datapeeking is finished, so the debugger no longer waits for the JDBC
        // query.
        mShouldWaitForJDBCQuery = !pDataDebugDone;
        resume();
    }

    /**
     * {@inheritDoc}
     */
    public boolean getSuspended() {
        return suspended;
    }

    /**
     * Sets the suspended.
     *
     * @param val
     *            the new suspended
     */
    void setSuspended(boolean val) {
        suspended = val;
    }

    /**
     * {@inheritDoc}
     */
    public void acquire() {
        // The parent is locked before this thread, so locks are always taken from the root
        // downwards and nested threads cannot deadlock.
        if (parentThread != null) parentThread.acquire();
        // The lock is always taken before returning; an interrupt stays pending for the caller.
        mThreadLock.acquireUninterruptibly();
    }

    /**
     * {@inheritDoc}
     */
    public void release() {
        // Releases in the reverse order of acquire().
        mThreadLock.release();
        if (parentThread != null) parentThread.release();
    }

    /**
     * {@inheritDoc}
     */
    public int getType() {
        return type;
    }

    /**
     * Sets the value of the Type field
     * @param pType
     */
    void setType(int pType) {
        // This checks the old value of the type, not pType.
        assert (type == IExecutionStage.Type.SESSION ||
                type == IExecutionStage.Type.SESS_STEP ||
                type == IExecutionStage.Type.SESS_TASK);
        type = pType;
    }

    /**
     * {@inheritDoc}
     */
    public List<IExecutionStage> getFrames() {
        return frames;
    }

    /**
     * Sets new frames.
     * @param pFrames
     */
    void setFrames(List<IExecutionStage> pFrames) {
        frames = pFrames;
    }

    /**
     * {@inheritDoc}
     */
    public void add(IExecutionStage frame) {
        frames.add(frame);
    }

    /**
     * {@inheritDoc}
     */
    public boolean remove(IExecutionStage frame) {
        // Before the frame is dropped, its step or task number is remembered so callers can still
        // tell where execution was; leaving a higher level clears the lower values.
        int type = frame.getType();
        if(type == IExecutionStage.Type.SESS_TASK) {
            lastFrameTask = frame.getLocation().getAttributes().get("ODI-TaskNo");
        } else if(type == IExecutionStage.Type.SESS_STEP) {
            lastFrameTask = null;
            lastFrameStep = frame.getLocation().getAttributes().get("ODI-StepNo");
        } else if(type == IExecutionStage.Type.SESSION) {
            lastFrameTask = null;
            lastFrameStep = null;
        }
        return frames.remove(frame);
    }

    /**
     * {@inheritDoc}
     */
    public void clearFrames() {
        frames.clear();
    }
    
    /**
     * {@inheritDoc}
     */    
    public String getLastFrameStep() {
        return lastFrameStep;
    }

    /**
     * {@inheritDoc}
     */    
    public String getLastFrameTask() {
        return lastFrameTask;
    }
    
    /**
     * {@inheritDoc}
     */        
    public ILocation getCurrentLocation() {
        // When there are no frames, a placeholder location is returned instead of null.
        ILocation currentLocation = new DebugLocation("None", "No-name", Collections.<String, String>emptyMap());
        List<IExecutionStage> frames = getFrames();
        if(frames != null && frames.size() > 0) {
            // The most recently added frame is the innermost, current stage.
            IExecutionStage serverStage = frames.get(frames.size() - 1);
            currentLocation = serverStage.getLocation();
        }
        return currentLocation;
    }
}
