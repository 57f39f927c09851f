/*
 * Holds what a scheduled request to a remote agent needs: the target agent URL, a credential
 * provider and the job to run (context code, job name and version, log level, work repository and
 * variables), set through setters and read by subclasses when they start or stop the remote job.
 * connect and disconnect bracket repository access. connect attaches an authentication to the
 * current thread only when none is there. disconnect closes and detaches whatever authentication
 * the thread holds at that point, so the two are called as a pair on the same thread.
 */
package oracle.odi.runtime.agent.scheduler;

import com.torrorix.dwg.dbobj.SnpVarPlanAgent;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.BadCredentialsException;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.IAgentCredentialProvider;

/**
 * Provides common functionality for a AgentRequestTaskAdapter.
 * 
 */
public abstract class AbstractAgentRequestTaskAdapter extends AbstractAgentScheduleTask {

    protected String                    mId;
    protected String                    mRemoteAgentUrl;                             // the URL of the agent to send the
                                                                                     // request to
    protected IAgentCredentialProvider  mCredProvider;
    // The fields that define what to run
    protected String                    mContextCode;
    protected String                    mJobName;
    protected String                    mJobVersion;
    /**
     * Null until setLogLevel is called; subclasses read it through getLogLevel, which a subclass
     * may override to supply a default.
     */
    private Integer                     mLogLevel;
    protected String                    mWorkRepName = null;
    /**
     * Stays null until setVars is called; subclasses then send no startup parameters at all rather
     * than an empty set.
     */
    protected HashMap<String, String>   mVars;

    protected OdiInstance               mOdiInstance;

    public AbstractAgentRequestTaskAdapter(String pId, IAgentCredentialProvider pCredProvider, String pAgentUrl,
            String pWorkRepName, String pAgentName, OdiInstance pOdiInstance) {
        super(pWorkRepName, pAgentName);
        mId = pId;
        mCredProvider = pCredProvider;
        mRemoteAgentUrl = pAgentUrl;
        mOdiInstance = pOdiInstance;
    }

    @Override
    public String getID() {
        return mId;
    }

    @Override
    public void requestStop() {
    }

    public abstract String getJobType();

    public String getRemoteAgentUrl() {
        return mRemoteAgentUrl;
    }

    public void setRemoteAgentUrl(String pRemoteAgentUrl) {
        mRemoteAgentUrl = pRemoteAgentUrl;
    }

    public IAgentCredentialProvider getCredProvider() {
        return mCredProvider;
    }

    public void setCredProvider(IAgentCredentialProvider pCredProvider) {
        mCredProvider = pCredProvider;
    }

    public String getContextCode() {
        return mContextCode;
    }

    public void setContextCode(String pContextCode) {
        mContextCode = pContextCode;
    }

    public String getJobName() {
        return mJobName;
    }

    public void setJobName(String pJobName) {
        mJobName = pJobName;
    }

    public String getJobVersion() {
        return mJobVersion;
    }

    public void setJobVersion(String pJobVersion) {
        mJobVersion = pJobVersion;
    }

    public Integer getLogLevel() {
        return mLogLevel;
    }

    public void setLogLevel(Integer pLogLevel) {
        mLogLevel = pLogLevel;
    }

    public String getWorkRepName() {
        return mWorkRepName;
    }

    public void setWorkRepName(String pWorkRepName) {
        mWorkRepName = pWorkRepName;
    }

    public HashMap<String, String> getVars() {
        return mVars;
    }

    /**
     * Replaces any earlier map. The LinkedHashMap keeps the order of pVars, and a repeated
     * variable name keeps only its last value. pVars must not be null because its iterator is
     * taken directly.
     */
    public void setVars(Collection<SnpVarPlanAgent> pVars) {
        mVars = new LinkedHashMap<String, String>();
        Iterator<SnpVarPlanAgent> iter = pVars.iterator();
        while (iter.hasNext()) {
            SnpVarPlanAgent vpa = iter.next();
            mVars.put(vpa.getVarName(), vpa.getVarValue());
        }
    }

    /**
     * Creates a ODI Authentication instance for utilizing ODI public API
     */
    public OdiInstance connect() throws Exception {

        try {
            // An authentication already bound to this thread is reused as is, so credentials are
            // fetched only when the thread has none.
            if (mOdiInstance.getSecurityManager().getCurrentAuthentication() == null) {
                IAgentCredential cred = mCredProvider.getCredential();
                Authentication auth = mOdiInstance.getSecurityManager().createAuthentication(cred.getOdiUser(),
                        cred.getOdiPassword());
                mOdiInstance.getSecurityManager().setCurrentThreadAuthentication(auth);
            }
        } catch (BadCredentialsException e) {
            // A credential rejection is rethrown as the unchecked OdiRuntimeException, so callers
            // see one failure type.
            throw new OdiRuntimeException(e);
        }

        return mOdiInstance;
    }

    public void disconnect() {
        try {
            // With no instance there is no security manager and nothing to release.
            if (mOdiInstance == null) {
                return;
            }
            if (mOdiInstance.getSecurityManager().getCurrentAuthentication() != null) {
                // Closing first releases the authentication; clearing it afterwards means the next
                // connect on this thread builds a fresh one instead of reusing a closed one.
                mOdiInstance.getSecurityManager().getCurrentAuthentication().close();
                mOdiInstance.getSecurityManager().clearCurrentThreadAuthentication();
            }

        } catch (Exception e) {
            // Any failure while releasing surfaces as OdiRuntimeException.
            throw new OdiRuntimeException(e);
        }
    }
}
