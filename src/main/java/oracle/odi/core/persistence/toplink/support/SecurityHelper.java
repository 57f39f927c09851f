/*
 * Finds the SecurityManager stored under one session property key, starting either from a session
 * or from a lazy value holder. setSecurityManagerProperty stores it.
 * findSecurityManagerFromSession checks a session and then its broker, and moves up through parent
 * sessions until a manager turns up or the chain ends. getOdiSecurityManager first unwraps the
 * value holder to a DatabaseValueHolder and searches from that holder's session.
 */
package oracle.odi.core.persistence.toplink.support;

import java.util.HashSet;

import org.eclipse.persistence.indirection.ValueHolderInterface;
import org.eclipse.persistence.internal.indirection.BackupValueHolder;
import org.eclipse.persistence.internal.indirection.DatabaseValueHolder;
import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.sessions.Session;

public abstract class SecurityHelper {

    /**
     * Session property key shared by the setter and every lookup here.
     */
    private static String ODI_SECURITY_PROPERTY = "ODI_SECURITY_MANAGER";

    public static void setSecurityManagerProperty(Session pSession, oracle.odi.core.security.SecurityManager pSecurityManager) {
        pSession.setProperty(ODI_SECURITY_PROPERTY, pSecurityManager);
    }

    /**
     * Returns null when the holder is neither a database nor a backup value holder, or when no
     * session in the chain carries a manager.
     */
    public static oracle.odi.core.security.SecurityManager getOdiSecurityManager(ValueHolderInterface pValueHolder) {
        DatabaseValueHolder databaseValueHolder = getDataBaseValueHolder(pValueHolder);

        if (databaseValueHolder != null) {
            return findSecurityManagerFromSession(databaseValueHolder.getSession());
        }

        return null;
    }

    private static DatabaseValueHolder getDataBaseValueHolder(ValueHolderInterface pValueHolder) {
        if (pValueHolder instanceof DatabaseValueHolder) {
            return (DatabaseValueHolder)pValueHolder;
        }

        if (pValueHolder instanceof BackupValueHolder) {
            BackupValueHolder backupHolder = (BackupValueHolder)pValueHolder;

            // A backup holder is resolved through its unit-of-work holder; the cast throws
            // ClassCastException if that holder is not a DatabaseValueHolder.
            return (DatabaseValueHolder) backupHolder.getUnitOfWorkValueHolder();
        }

        return null;
    }

    public static oracle.odi.core.security.SecurityManager findSecurityManagerFromSession(AbstractSession pSession) {
        // The processed set ends the walk if a parent chain loops back to a visited session.
        // Example: unit of work, then client session, then server session; each one and its broker
        // are checked in turn, and the first manager found is returned.
        HashSet<AbstractSession> processed = new HashSet<AbstractSession>();
        AbstractSession currentSession = pSession;

        while (currentSession != null && !processed.contains(currentSession)) {
            oracle.odi.core.security.SecurityManager sm = internalFindSecurityManagerFromSessionOneLevel(currentSession);

            if (sm != null) {
                return sm;
            } else {
                processed.add(currentSession);
                currentSession = currentSession.getParent();
            }
        }

        return null;
    }

    private static oracle.odi.core.security.SecurityManager findSecurityManagerFromSessionOneLevel(AbstractSession pSession) {
        oracle.odi.core.security.SecurityManager secMgr = null;
        secMgr = (oracle.odi.core.security.SecurityManager)pSession.getProperty(ODI_SECURITY_PROPERTY);
        if (secMgr != null) {
            return secMgr;
        }
        AbstractSession pBroker = pSession.getBroker();
        if (pBroker == null) {
            return null;
        }
        secMgr = (oracle.odi.core.security.SecurityManager)pBroker.getProperty(ODI_SECURITY_PROPERTY);
        if (secMgr != null) {
            return secMgr;
        }

        return null;
    }

    /**
     * The session's own property wins over its broker's; with no broker, a session without the
     * property yields null.
     */
    private static oracle.odi.core.security.SecurityManager internalFindSecurityManagerFromSessionOneLevel(AbstractSession pSession) {
        oracle.odi.core.security.SecurityManager secMgr = null;
        secMgr = (oracle.odi.core.security.SecurityManager)pSession.getProperty(ODI_SECURITY_PROPERTY);
        if (secMgr != null) {
            return secMgr;
        }
        AbstractSession pBroker = pSession.getBroker();
        if (pBroker == null) {
            return null;
        }
        return (oracle.odi.core.security.SecurityManager)pBroker.getProperty(ODI_SECURITY_PROPERTY);
    }
}
