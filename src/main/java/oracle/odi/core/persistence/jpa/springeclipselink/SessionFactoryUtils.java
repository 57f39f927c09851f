package oracle.odi.core.persistence.jpa.springeclipselink;

import org.eclipse.persistence.exceptions.ConcurrencyException;
import org.eclipse.persistence.exceptions.ConversionException;
import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.exceptions.EclipseLinkException;
import org.eclipse.persistence.exceptions.OptimisticLockException;
import org.eclipse.persistence.exceptions.QueryException;
import org.springframework.dao.ConcurrencyFailureException;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.TypeMismatchDataAccessException;

/**
 * Helper class providing exception translation for EclipseLink exceptions.
 * 
 */
public abstract class SessionFactoryUtils {

    /**
     * Convert the given EclipseLinkException to an appropriate exception from the
     * org.springframework.dao hierarchy. Exceptions without a specific translation
     * are wrapped in an EclipseLinkSystemException.
     * @param ex EclipseLinkException that occurred.
     * @return the corresponding DataAccessException instance.
     */
    public static DataAccessException convertTopLinkAccessException(EclipseLinkException ex) {
        // The first matching branch wins, so a subtype must be tested before its supertype.
        // Anything not matched falls through to EclipseLinkSystemException.
        if (ex instanceof DatabaseException) {
            return new EclipseLinkJdbcException((DatabaseException) ex);
        }
        if (ex instanceof OptimisticLockException) {
            return new EclipseLinkOptimisticLockingFailureException((OptimisticLockException) ex);
        }
        if (ex instanceof QueryException) {
            return new EclipseLinkQueryException((QueryException) ex);
        }
        if (ex instanceof ConcurrencyException) {
            // Concurrency and conversion errors map to plain Spring exceptions rather than to
            // EclipseLink-specific subclasses. The original is still kept as the cause.
            return new ConcurrencyFailureException(ex.getMessage(), ex);
        }
        if (ex instanceof ConversionException) {
            return new TypeMismatchDataAccessException(ex.getMessage(), ex);
        }
        else {
            // Fallback
            return new EclipseLinkSystemException(ex);
        }
    }
}
