package oracle.odi.core.persistence.jpa.springeclipselink;

import org.eclipse.persistence.exceptions.QueryException;
import org.springframework.dao.InvalidDataAccessResourceUsageException;

/** 
 * Subclass of InvalidDataAccessResourceUsageException for query exceptions,
 * converting EclipseLink equivalent exceptions. Converts EclipseLink QueryException to an
 * InvalidDataAccessResourceUsageException subclass.
 *
 */
public class EclipseLinkQueryException extends InvalidDataAccessResourceUsageException {
    
    /**
     * Constructor for EclipseLinkQueryException.
     * @param ex QueryException the exception to wrap
     */
    public EclipseLinkQueryException(QueryException ex) {
        // Unlike the JDBC wrapper, the QueryException itself is kept as the cause, so its
        // EclipseLink details stay reachable.
        super(ex.getMessage(), ex);
    }

}
