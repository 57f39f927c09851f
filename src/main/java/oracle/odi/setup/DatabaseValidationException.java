/*
 * Checked exception for database validation failures, built from a message handle plus format
 * arguments, with an optional cause.
 */
package oracle.odi.setup;

import oracle.odi.exception.OdiCheckedException;
import oracle.odi.internal.util.MessageHandle;

public class DatabaseValidationException extends OdiCheckedException
{			
	public DatabaseValidationException( MessageHandle pErrorMsg, Object... pMsgArgs)
	{
		super( pErrorMsg, pMsgArgs);
	}

	/**
	 * The cause comes first because a varargs parameter must be last.
	 */
	public DatabaseValidationException( Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs)
	{
		super( pCause, pErrorMsg, pMsgArgs);
	}
}
