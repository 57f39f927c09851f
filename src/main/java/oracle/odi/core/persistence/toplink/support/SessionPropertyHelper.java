/*
 * Finds a named property on a session, on its broker, or on the nearest ancestor session that has
 * it, following the same search order as SecurityHelper. getFromValueHolder unwraps a lazy value
 * holder to a DatabaseValueHolder and searches from that holder's session. ValueHolderHelper uses
 * it to fetch the exception translator stored under EXCEPTION_TRANSLATOR_PROP_NAME.
 */
package oracle.odi.core.persistence.toplink.support;

import java.util.HashSet;

import org.eclipse.persistence.indirection.ValueHolderInterface;
import org.eclipse.persistence.internal.indirection.BackupValueHolder;
import org.eclipse.persistence.internal.indirection.DatabaseValueHolder;
import org.eclipse.persistence.internal.sessions.AbstractSession;

public abstract class SessionPropertyHelper {

    /**
     * Property name under which a RepositoryAccessExceptionTranslator is looked up by
     * ValueHolderHelper.
     */
    public static String EXCEPTION_TRANSLATOR_PROP_NAME = "odi.exception.translator";

    /**
     * Checks the session's own property first, then its broker's; returns null when there is no
     * broker or neither holds a value.
     */
    private static Object internalFindFromSession(AbstractSession pSession, String pPropertyName) {
        Object result = pSession.getProperty(pPropertyName);
        if (result != null) {
            return result;
        }

        AbstractSession pBroker = pSession.getBroker();
        if (pBroker == null) {
            return null;
        }

        return  pBroker.getProperty(pPropertyName);
    }

    public static Object findFromSession(AbstractSession pSession, String pPropertyName) {
        HashSet<AbstractSession> processed = new HashSet<AbstractSession>();
        AbstractSession currentSession = pSession;

        // Visited sessions stop a cyclic parent chain; a property whose value is null cannot be
        // told apart from an absent one, so the search continues upward past it.
        while (currentSession != null && !processed.contains(currentSession)) {
            Object value = internalFindFromSession(currentSession, pPropertyName);

            if (value != null) {
                return value;
            } else {
                processed.add(currentSession);
                currentSession = currentSession.getParent();
            }
        }

        return null;
    }

    public static Object getFromValueHolder(ValueHolderInterface pValueHolder, String pPropertyName) {
        DatabaseValueHolder databaseValueHolder = getDataBaseValueHolder(pValueHolder);
        if (databaseValueHolder != null) {
            return findFromSession(databaseValueHolder.getSession(), pPropertyName);
        }

        return null;
    }

    /**
     * A backup holder resolves to its unit-of-work holder, which the cast assumes is a
     * DatabaseValueHolder; any other holder type yields null.
     */
    private static DatabaseValueHolder getDataBaseValueHolder(ValueHolderInterface pValueHolder) {
        if (pValueHolder instanceof DatabaseValueHolder) {
            return (DatabaseValueHolder)pValueHolder;
        }

        if (pValueHolder instanceof BackupValueHolder) {
            BackupValueHolder backupHolder = (BackupValueHolder)pValueHolder;

            return (DatabaseValueHolder) backupHolder.getUnitOfWorkValueHolder();
        }

        return null;
    }
}
