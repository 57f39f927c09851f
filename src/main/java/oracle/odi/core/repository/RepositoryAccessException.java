package oracle.odi.core.repository;

import oracle.odi.exception.OdiUncheckedException;
import oracle.odi.internal.util.MessageHandle;

/**
 * This exception is a super class for all the exceptions that can happen during repository access.
 * It is an unchecked exception. If an exception is thrown, you can attempt to get the cause from the 
 * exception.
 *
 */
public abstract class RepositoryAccessException extends OdiUncheckedException
{
	/**
	 * Generates a new RepositoryAccessException
	 * 
	 * @param pErrorMsg the error message
	 * @param pMsgArgs the message arguments
	 */
	protected RepositoryAccessException(MessageHandle pErrorMsg, Object...pMsgArgs) {
		// Constructor for failures that have no underlying cause.
		super(pErrorMsg, pMsgArgs);
	}

	/**
	 * Generates a new RepositoryAccessException
	 * 
	 * @param pCause the cause of the error
	 * @param pErrorMsg the error message
	 * @param pMsgArgs the message arguments
	 */
	protected RepositoryAccessException(Throwable pCause, MessageHandle pErrorMsg, Object...pMsgArgs) {
		// The cause is passed on so that callers can inspect the original error.
		super(pCause, pErrorMsg, pMsgArgs);
	}
}
