/*
 * Holds a session id and two debug flags that are set only by the constructor, with no setters.
 */
package oracle.odi.debugfwk.server.internal.model;

/**
 * Represents the debug configuration parameters. Immutable.
 *
 */
public class DebugConfiguration {

    /**
     * Must be a numeric string, because DebugStateManager passes it to Long.parseLong.
     */
    private String mSessId;

    private boolean mIsSuspendOnFirstStep;
    /**
     * Only applies while a client is connected, unlike the first-step flag.
     */
    private boolean mIsBreakOnError;


	public DebugConfiguration(String pSessId, boolean pIsSuspendOnFirstStep, boolean pIsBreakOnError) {
		mSessId = pSessId;
		this.mIsSuspendOnFirstStep = pIsSuspendOnFirstStep;
		this.mIsBreakOnError = pIsBreakOnError;
	}

    public boolean isSuspendOnFirstStep() {
        return mIsSuspendOnFirstStep;
    }

	public boolean isBreakOnError() {
		return mIsBreakOnError;
	}


    public String getSessId() {
        return mSessId;
    }

}
