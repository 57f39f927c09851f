/*
 * Represents a session-level execution thread that records a session number and an ODI identifier,
 * and fixes its type to the session code.
 */
package oracle.odi.debugfwk.core.internal.state.impl;

import oracle.odi.debugfwk.core.internal.ExecutionThreadKey;
import oracle.odi.debugfwk.core.internal.state.IExecutionStage;
import oracle.odi.debugfwk.core.internal.state.ISessionExecutionThread;

/**
 * Implementation of the {@link ISessionExecutionThread} interface.
 *
 */
public class SessionExecutionThread extends AbstractExecutionThread implements ISessionExecutionThread {
    private String sessionNo;
    /**
     * getIdentifier returns this copy; it and the key are both built from the same constructor
     * argument the base class receives.
     */
    private String mOdiIdentifier;

    public SessionExecutionThread(String sessNo, String pOdiIdentifier) {
        // A top-level session has no parent thread, so acquire and release touch only its own
        // lock.
        this(null, sessNo,pOdiIdentifier);
    }

    public SessionExecutionThread(SessionExecutionThread parent,
                                  String pSessionNo,
                                  String pOdiIdentifier) {
        super(parent,pOdiIdentifier);
        sessionNo = pSessionNo;
        mOdiIdentifier = pOdiIdentifier;
        setKey(new ExecutionThreadKey(pOdiIdentifier));
        setType(IExecutionStage.Type.SESSION);
    }

    public String getSessionNo() {
        return sessionNo;
    }

    void setSessionNo(String pSessNo) {
        sessionNo = pSessNo;
    }
    
    public String getIdentifier() {
        return mOdiIdentifier;
    }
}
