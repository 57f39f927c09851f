package oracle.odi.core.repository;

import oracle.odi.internal.util.MessageHandle;

/**
 * This exception is thrown when an integrity violation is detected during acess to the repository
 *
 */
public class RepositoryIntegrityViolationException extends RepositoryAccessException
{
	/**
	 * Generates a new RepositoryIntegrityViolationException
	 * 
	 * @param pErrorMsg the error message
	 * @param pMsgArgs the message arguments
	 */
	public RepositoryIntegrityViolationException(MessageHandle pErrorMsg, Object... pMsgArgs) {
		// Used when an integrity violation is found without an underlying exception.
		super(pErrorMsg, pMsgArgs);
	}

	/**
	 * Generates a new RepositoryIntegrityViolationException
	 * 
	 * @param pCause the cause of the error
	 * @param pErrorMsg the error message
	 * @param pMsgArgs the message arguments
	 */
	public RepositoryIntegrityViolationException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs) {
		// Keeps the database error as the cause for diagnostics.
		super(pCause, pErrorMsg, pMsgArgs);
	}
}
