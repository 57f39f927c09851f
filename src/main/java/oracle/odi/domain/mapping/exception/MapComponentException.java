package oracle.odi.domain.mapping.exception;

/**
 * Base class for exceptions directly associated with mapping components.
 * 
 */
public class MapComponentException extends MappingException {

    /**
     * The message text is built from messageKey and args, not used as given.
     */
    public MapComponentException(String messageKey, Object... args) {
        super(messageKey, args);

    }

    /**
     * The cause is kept as the chained exception.
     */
    public MapComponentException(String messageKey, Exception cause, Object... args) {
        super(messageKey, cause, args);

    }

}
