package oracle.odi.owb;

import oracle.odi.exception.OdiUncheckedException;
import oracle.odi.internal.util.MessageHandle;

/**
 * Wraps other runtime exceptions (including SQL exceptions) thrown while trying to access information from the OWB Runtime Repository.
 * 
 */
public class OwbAccessException extends OdiUncheckedException {

	/**
	 * Unchecked, so callers need not declare it; the message handle and arguments are passed
	 * unchanged to OdiUncheckedException.
	 */
	public OwbAccessException(MessageHandle pErrorMsg, Object... pMsgArgs) {
		super(pErrorMsg, pMsgArgs);
	}

	public OwbAccessException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs) {
		super(pCause, pErrorMsg, pMsgArgs);
	}

}
