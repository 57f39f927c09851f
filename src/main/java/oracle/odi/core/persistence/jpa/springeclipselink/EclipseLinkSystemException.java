package oracle.odi.core.persistence.jpa.springeclipselink;

import org.eclipse.persistence.exceptions.EclipseLinkException;
import org.springframework.dao.UncategorizedDataAccessException;

/**
 * Subclass of UncategorizedDataAccessException for the EclipseLink system exceptions that are
 * not specifically translated. Converts an EclipseLinkException to an
 * UncategorizedDataAccessException subclass, with the original exception being 
 * the root cause.
 *
 */
public class EclipseLinkSystemException extends UncategorizedDataAccessException {

    /**
     * Constructor for EclipseLinkSystemException.
     * @param ex EclipseLinkException
     */
    public EclipseLinkSystemException(EclipseLinkException ex) {
        // The EclipseLinkException itself becomes the cause. Its message is reused unchanged, with
        // no prefix added.
        super(ex.getMessage(), ex);
    }
    
}
