/*
 * Cipher-related VCS failure with no added state; both constructors pass the optional cause,
 * message handle and varargs arguments straight to the base VCS exception.
 */
package oracle.odi.core.service.vcs.generic.exceptions;

import oracle.odi.internal.util.MessageHandle;

public class OdiVcsCipherException extends OdiVcsException 
{
	private static final long serialVersionUID = -8029868784537697279L;

	public OdiVcsCipherException(MessageHandle pErrorMsg, Object... pMsgArgs) 
	{
		super(pErrorMsg, pMsgArgs);
	}

	public OdiVcsCipherException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs) 
	{
		super(pCause, pErrorMsg, pMsgArgs);
	}

}
