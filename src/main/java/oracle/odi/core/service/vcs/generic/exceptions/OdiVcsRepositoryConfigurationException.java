/*
 * Reports VCS repository configuration problems; the constructors forward to the base VCS
 * exception with a cause, a message handle, or both.
 */
package oracle.odi.core.service.vcs.generic.exceptions;

import oracle.odi.internal.util.MessageHandle;

public class OdiVcsRepositoryConfigurationException extends OdiVcsException {

	private static final long serialVersionUID = 1241872942173444561L;
	
	/**
	 * The cause-only form supplies a null message handle and one null format argument.
	 */
	public OdiVcsRepositoryConfigurationException(Throwable cause) 
	{
		super(cause, null, new Object[]{null});
	}

	public OdiVcsRepositoryConfigurationException(MessageHandle pErrorMsg, Object... pMsgArgs) 
	{
		super(pErrorMsg, pMsgArgs);
	}

	public OdiVcsRepositoryConfigurationException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs) 
	{
		super(pCause, pErrorMsg, pMsgArgs);
	}

}
