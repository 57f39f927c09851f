package oracle.odi.domain.mapping.exception;

/**
 * Exception used to report missing inputs.
 * 
 */
public class RMUnconnectedInputException extends MappingException {
	public RMUnconnectedInputException(String messageKey,
			Object... args) {
		// The message text is built from messageKey and args.
		super(messageKey, args);
	}
}
