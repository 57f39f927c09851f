/*
 * Adapter-level VCS failure that adds no state, passing each constructor's cause, message handle
 * and arguments unchanged to the base VCS exception.
 */
package oracle.odi.core.service.vcs.generic.exceptions;

import oracle.odi.internal.util.MessageHandle;

public class OdiVcsAdapterException extends OdiVcsException 
{
	private static final long serialVersionUID = 6041656711301670049L;

	public OdiVcsAdapterException(MessageHandle pErrorMsg, Object... pMsgArgs) 
	{
		super(pErrorMsg, pMsgArgs);
	}

	public OdiVcsAdapterException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs) 
	{
		super(pCause, pErrorMsg, pMsgArgs);
	}
}
