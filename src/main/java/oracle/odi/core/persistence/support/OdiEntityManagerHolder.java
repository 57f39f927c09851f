/*
 * Holds one ODI entity manager for a Spring-managed transaction. Alongside it the holder keeps a
 * flag for extended scope, a flag for an active transaction, and the change-notification handle
 * taken when the holder is built. getSession finds the EclipseLink active session behind the
 * entity manager and caches it, but only when the manager is the TopLink-based kind.
 */
package oracle.odi.core.persistence.support;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.OdiChangeNotificationManager;
import oracle.odi.core.persistence.jpa.JpaOdiEntityManager;
import oracle.odi.core.persistence.jpa.toplink.JpaTopLinkOdiEntityManager;

import org.eclipse.persistence.internal.jpa.EntityManagerImpl;
import org.eclipse.persistence.sessions.Session;
import org.springframework.transaction.support.ResourceHolderSupport;
import org.springframework.util.Assert;

/**
 * Implementation of the <code>ResourceHolder</code> interface that
 * encapsulates the Odi <code>IOdiEntityManager</code>.
 *
 */
public class OdiEntityManagerHolder extends ResourceHolderSupport
{
    private final IOdiEntityManager mOdiEntityManager;

    private boolean mExtendedOdiEntityManager;
    private boolean mTransactionActive;
    /**
     * Captured once in the constructor and never refreshed, so it reflects the moment the holder
     * was created on the creating thread.
     */
    private Object mChangeNotificationManagerHandle = null;
    /**
     * Filled lazily by getSession; clear() leaves it set, so a reused holder keeps returning the
     * first session it found.
     */
    private Session mSession = null;

    public OdiEntityManagerHolder(IOdiEntityManager pOdiEntityManager, boolean pExtendedOdiEntityManager)
    {
        Assert.notNull(pOdiEntityManager, "pOdiEntityManager must not be null");
        mOdiEntityManager = pOdiEntityManager;
        mExtendedOdiEntityManager = pExtendedOdiEntityManager;
        mChangeNotificationManagerHandle = OdiChangeNotificationManager.getHandleForTransaction();
    }

    public boolean isExtendedOdiEntityManager()
    {
        return mExtendedOdiEntityManager;
    }

    public IOdiEntityManager getOdiEntityManager()
    {
        return mOdiEntityManager;
    }

    public Object getChangeNotificationManagerHandle()
    {
        return mChangeNotificationManagerHandle;
    }

    public void setTransactionActive(boolean pTransactionActive)
    {
        mTransactionActive = pTransactionActive;
    }

    public boolean isTransactionActive()
    {
        return mTransactionActive;
    }

    @Override
    public void clear()
    {
        super.clear();
        // super.clear resets Spring's synchronized, rollback-only and timeout state; only the
        // active flag is reset here, while the entity manager, handle and cached session stay.
        mTransactionActive = false;
    }

    public Session getSession()
    {
        if (mSession == null)
        {
            IOdiEntityManager lOdiEm = getOdiEntityManager();
            // Any other entity manager kind yields null and nothing is cached, so this check runs
            // again on every call.
            if (!(lOdiEm instanceof JpaTopLinkOdiEntityManager))
            {
                return null;
            }
            // The JPA entity manager underneath must be EclipseLink's EntityManagerImpl, otherwise
            // the cast throws ClassCastException.
            EntityManagerImpl lEm =
                (EntityManagerImpl)((JpaOdiEntityManager)getOdiEntityManager()).getJpaEntityManager();
            mSession = lEm.getActiveSession();
        }
        return mSession;
    }
}
