/*
 * Signals a failed VCS operation; every constructor delegates to the base VCS exception.
 */
package oracle.odi.core.service.vcs.generic.exceptions;

import oracle.odi.internal.util.MessageHandle;

public class OdiVcsOperationException extends OdiVcsException
{

	/**
	 * The cause-only form supplies a null message handle and a single null format argument.
	 */
	public OdiVcsOperationException(Throwable cause) 
	{
		super(cause, null, new Object[]{null});
	}

	public OdiVcsOperationException(MessageHandle pErrorMsg, Object... pMsgArgs) 
	{
		super(pErrorMsg, pMsgArgs);
	}

	public OdiVcsOperationException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs) 
	{
		super(pCause, pErrorMsg, pMsgArgs);
	}

}
