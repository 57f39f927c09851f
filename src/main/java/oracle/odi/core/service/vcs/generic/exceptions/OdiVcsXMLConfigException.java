/*
 * Raised for VCS XML configuration problems; both constructors forward the optional cause, message
 * handle and arguments unchanged to the base VCS exception.
 */
package oracle.odi.core.service.vcs.generic.exceptions;

import oracle.odi.internal.util.MessageHandle;

public class OdiVcsXMLConfigException extends OdiVcsException
{
	private static final long serialVersionUID = -8821908353889728883L;

	public OdiVcsXMLConfigException(MessageHandle pErrorMsg,Object... pMsgArgs) 
	{
		super(pErrorMsg, pMsgArgs);
	}
	
	public OdiVcsXMLConfigException(Throwable pCause,MessageHandle pErrorMsg, Object... pMsgArgs) 
	{
		super(pCause, pErrorMsg, pMsgArgs);
	}

}
