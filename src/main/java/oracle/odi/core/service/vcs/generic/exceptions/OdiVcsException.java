/*
 * Root checked exception of the VCS package, built on the platform's checked exception type; both
 * constructors hand their cause, message handle and format arguments to that superclass.
 */
package oracle.odi.core.service.vcs.generic.exceptions;

import oracle.odi.exception.OdiCheckedException;
import oracle.odi.internal.util.MessageHandle;

public class OdiVcsException extends OdiCheckedException
{

	private static final long serialVersionUID = -3364172694944535412L;

	public OdiVcsException(MessageHandle pErrorMsg, Object... pMsgArgs) 
	{
		super(pErrorMsg, pMsgArgs);
	}

	public OdiVcsException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs) 
	{
		super(pCause, pErrorMsg, pMsgArgs);
	}

}
