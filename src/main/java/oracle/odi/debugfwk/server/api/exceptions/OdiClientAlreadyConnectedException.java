package oracle.odi.debugfwk.server.api.exceptions;

/**
 * A {@link RuntimeException} which represents the fact that 
 * another debug client is already attached to the session
 * you are trying to attach to.
 * 
 */
public class OdiClientAlreadyConnectedException extends RuntimeException{

	/**
	 * Unchecked, so callers of attach are not forced to declare it.
	 */
	private static final long serialVersionUID = 5670609666501869487L;

	public OdiClientAlreadyConnectedException(String message) {
		super(message);
	}
}
