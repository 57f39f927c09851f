package oracle.odi.debugfwk.server.api.exceptions;

/**
 * A {@link RuntimeException} which represents the fact that an invalid debug client id
 * was passed to a method.
 *
 */
public class OdiInvalidDebugClientIdException extends RuntimeException{

	private static final long serialVersionUID = -4506834564765870529L;

	/**
	 * Unchecked; the message should name the rejected client id.
	 */
	public OdiInvalidDebugClientIdException(String message){
		super(message);

	}

}
