/*
 * Holds one session's dispatch state: a non-negative id, a job counter that callers change in
 * place through the returned AtomicInteger, and volatile flags for whether it may use, and has
 * used, a reserved thread.
 */
package oracle.odi.runtime.agent.execution.job;

import java.util.concurrent.atomic.AtomicInteger;

public class OdiJobSession implements IOdiJobSession {

    private AtomicInteger mSessionJobCount;
    private long mSessId;
    private volatile boolean mCanRunOnReservedThread = false;
    private volatile boolean mIsOnReservedThread = false;

    public OdiJobSession(long sessId) {
        mSessId = sessId;
        // The check runs after assignment, so a negative id throws before the counter exists; zero
        // is accepted and toString prints it as TBD.
        if (mSessId < 0) {
            throw new IllegalArgumentException("Session Id must not be negative.  Session Id: " + mSessId);
        }
        mSessionJobCount = new AtomicInteger(0);
    }

    public long getSessionId() {
        return mSessId;
    }

    /**
     * Returns the counter itself rather than a snapshot, so every caller's increments and
     * decrements reach all readers.
     */
    public AtomicInteger getSessionJobCount() {
        return mSessionJobCount;
    }

    @Override
    public boolean canRunOnReservedThread() {
        return mCanRunOnReservedThread;
    }

    public void setCanRunOnReservedThread(boolean canRunOnReservedThread) {
        mCanRunOnReservedThread = canRunOnReservedThread;
    }

    @Override
    public boolean isOnReservedThread() {
        return mIsOnReservedThread;
    }

    /**
     * The flag can only be set here, never cleared.
     */
    void setOnReservedThread() {
        mIsOnReservedThread = true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append("\n").append("  Session Id: ").append(getSessionId() == 0 ? "TBD" : getSessionId());
        sb.append("\n").append("  Current session job count: ").append(getSessionJobCount().get());
        sb.append("\n").append("  canRunOnReservedThread: ").append(mCanRunOnReservedThread);
        sb.append("\n").append("  isOnReservedThread: ").append(mIsOnReservedThread);
        return sb.toString();
    }

}
