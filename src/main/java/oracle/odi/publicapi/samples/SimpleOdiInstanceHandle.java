package oracle.odi.publicapi.samples;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.config.PoolingAttributes;
import oracle.odi.core.config.WorkRepositoryDbInfo;
import oracle.odi.core.security.Authentication;

/**
 * For the samples: an ODI instance connected to a master (and optionally a work) repository, with
 * an authenticated user set on the current thread. {@link #release()} logs out and closes it.
 */
public class SimpleOdiInstanceHandle {

    private final OdiInstance mOdiInstance;
    private final Authentication mAuthentication;

    private SimpleOdiInstanceHandle(OdiInstance pOdiInstance, Authentication pAuthentication) {
        mOdiInstance = pOdiInstance;
        mAuthentication = pAuthentication;
    }

    /**
     * Connects to a master repository and one of its work repositories.
     */
    public static SimpleOdiInstanceHandle create(String pMasterUrl, String pMasterDriver, String pMasterUser,
                                                 String pMasterPassword, String pWorkRepositoryName,
                                                 String pOdiUser, String pOdiPassword) {
        // A null work repository name connects to the master repository only.
        WorkRepositoryDbInfo workInfo = pWorkRepositoryName == null ? null
            : new WorkRepositoryDbInfo(pWorkRepositoryName, new PoolingAttributes());
        // The master password must not be null, because it is converted to characters here.
        MasterRepositoryDbInfo masterInfo = new MasterRepositoryDbInfo(pMasterUrl, pMasterDriver, pMasterUser,
            pMasterPassword.toCharArray(), new PoolingAttributes());
        OdiInstance odiInstance = OdiInstance.createInstance(new OdiInstanceConfig(masterInfo, workInfo));
        // If authentication fails with a runtime exception, the instance just created is closed
        // before the exception is rethrown, so it is not left open.
        try {
            Authentication auth = odiInstance.getSecurityManager().createAuthentication(pOdiUser, pOdiPassword.toCharArray());
            // The authentication is bound to the calling thread. release() clears it on the thread
            // that calls it, so both should run on the same thread.
            odiInstance.getSecurityManager().setCurrentThreadAuthentication(auth);
            return new SimpleOdiInstanceHandle(odiInstance, auth);
        } catch (RuntimeException e) {
            odiInstance.close();
            throw e;
        }
    }

    /**
     * Connects to a master repository only.
     */
    public static SimpleOdiInstanceHandle create(String pMasterUrl, String pMasterDriver, String pMasterUser,
                                                 String pMasterPassword, String pOdiUser, String pOdiPassword) {
        return create(pMasterUrl, pMasterDriver, pMasterUser, pMasterPassword, null, pOdiUser, pOdiPassword);
    }

    /**
     * Connects to a master repository only, the passwords given as characters.
     */
    public static SimpleOdiInstanceHandle create(String pMasterUrl, String pMasterDriver, String pMasterUser,
                                                 char[] pMasterPassword, String pOdiUser, char[] pOdiPassword) {
        // The character arrays are copied into Strings, and a null array throws
        // NullPointerException.
        return create(pMasterUrl, pMasterDriver, pMasterUser, new String(pMasterPassword), pOdiUser,
                      new String(pOdiPassword));
    }

    public OdiInstance getOdiInstance() {
        return mOdiInstance;
    }

    /**
     * Removes the authentication from the current thread, logs out and closes the instance.
     */
    public void release() {
        // The thread binding is removed and the authentication closed before the instance is
        // closed.
        mOdiInstance.getSecurityManager().clearCurrentThreadAuthentication();
        mAuthentication.close();
        mOdiInstance.close();
    }
}
