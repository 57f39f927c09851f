package oracle.odi.domain.mapping.exception;

/**
 * Base class for exceptions associated with mapping components that represent physical things.
 * 
 */
public class MapPhysicalException extends MappingException {

    public MapPhysicalException(String messageKey, Object... args) {
        super(messageKey, args);

    }

    /**
     * The cause is kept as the chained exception; args fill the message.
     */
    public MapPhysicalException(String messageKey, Exception cause, Object... args) {
        super(messageKey, cause, args);

    }

}
