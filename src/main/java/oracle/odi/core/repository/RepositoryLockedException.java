package oracle.odi.core.repository;

import oracle.odi.internal.util.MessageHandle;

/**
 * This exception is thrown when the repository is locked
 *
 */
public class RepositoryLockedException extends RepositoryAccessException
{
	/**
	 * Generates a new RepositoryLockedException
	 * 
	 * @param pErrorMsg the error message
	 * @param pMsgArgs the message arguments
	 */
	public RepositoryLockedException(MessageHandle pErrorMsg, Object... pMsgArgs) {
		// Used when the lock is found without an underlying exception.
		super(pErrorMsg, pMsgArgs);
	}

	/**
	 * Generates a new RepositoryLockedException
	 * 
	 * @param pCause the cause of the error
	 * @param pErrorMsg the error message
	 * @param pMsgArgs the message arguments
	 */
	public RepositoryLockedException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs) {
		// Keeps the underlying error as the cause.
		super(pCause, pErrorMsg, pMsgArgs);
	}
}
