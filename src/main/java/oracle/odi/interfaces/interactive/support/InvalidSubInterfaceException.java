package oracle.odi.interfaces.interactive.support;

import oracle.odi.exception.OdiUncheckedException;
import oracle.odi.internal.util.MessageHandle;

/**
 * Thrown when trying to perform an operation on an interface with an inappropriate sub-interface kind.
 *
 */
public class InvalidSubInterfaceException extends OdiUncheckedException {

	/**
	 * This is unchecked, so callers are not forced to catch it. The arguments fill in the message
	 * handle.
	 */
	public InvalidSubInterfaceException(MessageHandle pErrorMsg,
			Object... pMsgArgs) {
		super(pErrorMsg, pMsgArgs);
	}

}
