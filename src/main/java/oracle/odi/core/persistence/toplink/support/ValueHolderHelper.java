/*
 * Loads a lazily held value, translating load failures and checking read permission on the result.
 * getValue first loads through getValueWithExceptionTranslation. If the holder's session chain
 * yields a SecurityManager and the value is an IRepositoryEntity, it has that manager check READ
 * permission on the entity before returning it.
 */
package oracle.odi.core.persistence.toplink.support;

import oracle.odi.core.repository.RepositoryAccessException;
import oracle.odi.core.repository.RepositoryAccessExceptionTranslator;
import oracle.odi.core.security.Permission;
import oracle.odi.core.security.PermissionDeniedException;
import oracle.odi.core.security.PermissionType;
import oracle.odi.domain.IRepositoryEntity;

import org.eclipse.persistence.indirection.ValueHolderInterface;

public abstract class ValueHolderHelper {

    /**
     * The value is loaded before any check; if no manager is found or the value is not a
     * repository entity, it is returned unchecked.
     */
    public static Object getValue(ValueHolderInterface pValueHolder) throws PermissionDeniedException {
        Object value = getValueWithExceptionTranslation(pValueHolder);
        
        oracle.odi.core.security.SecurityManager secMgr = SecurityHelper.getOdiSecurityManager(pValueHolder);

        if (secMgr == null) {
            return value;
        }

        if (!(value instanceof IRepositoryEntity)) {
            return value;
        }

        IRepositoryEntity object = (IRepositoryEntity)value;
        secMgr.checkPermission(Permission.getInstancePermission(PermissionType.READ, object));

        return value;
    }

    private static Object getValueWithExceptionTranslation(ValueHolderInterface pValueHolder) {
        try {
            return pValueHolder.getValue();
        }
        catch(RuntimeException e) {
            // The translator is looked up along the holder's session chain; if it is absent or
            // returns null, the original exception is rethrown unchanged.
            RepositoryAccessExceptionTranslator translator = (RepositoryAccessExceptionTranslator) SessionPropertyHelper.getFromValueHolder(pValueHolder, SessionPropertyHelper.EXCEPTION_TRANSLATOR_PROP_NAME);
            if (translator != null) {
                RepositoryAccessException accessException = translator.translateExceptionIfPossible(e);
                throw accessException == null ? e : accessException;
            } else {
                throw e;
            }
        }
    }
}
