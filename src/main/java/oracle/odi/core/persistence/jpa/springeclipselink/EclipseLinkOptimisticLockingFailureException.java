package oracle.odi.core.persistence.jpa.springeclipselink;

import org.eclipse.persistence.exceptions.OptimisticLockException;
import org.springframework.orm.ObjectOptimisticLockingFailureException;

/**
 * An EclipseLink optimistic lock failure, as a Spring data access exception naming the object.
 */
public class EclipseLinkOptimisticLockingFailureException extends ObjectOptimisticLockingFailureException {

    public EclipseLinkOptimisticLockingFailureException(OptimisticLockException ex) {
        // The failing object may be absent, and Object.class then stands in for its class. The
        // identifier is passed as null.
        super(ex.getObject() != null ? ex.getObject().getClass() : Object.class, null, ex.getMessage(), ex);
    }
}
