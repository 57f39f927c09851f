package oracle.odi.core.persistence.jpa.springeclipselink;

import org.eclipse.persistence.exceptions.DatabaseException;
import org.springframework.dao.UncategorizedDataAccessException;

/**
 * Subclass of UncategorizedDataAccessException for JDBC exceptions that translates the EclipseLink
 * equivalent exceptions. Converts EclipseLink DatabaseException to a
 * UncategorizedDataAccessException subclass, with the internal exception of the
 * DatabaseException being the root cause.
 *
 */
public class EclipseLinkJdbcException extends UncategorizedDataAccessException {

    /**	
     * Constructor for EclipseLinkJdbcException.
     * @param ex DatabaseException the exception to wrap
     */
    public EclipseLinkJdbcException(DatabaseException ex) {
        // Only the message of the DatabaseException goes into the text. Its internal exception
        // becomes the root cause, and the DatabaseException itself is not kept.
        super("JDBC exception on EclipseLink data access: " + ex.getMessage(), ex.getInternalException());
    }
    
}
