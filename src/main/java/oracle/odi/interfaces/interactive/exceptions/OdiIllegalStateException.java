package oracle.odi.interfaces.interactive.exceptions;

import oracle.odi.exception.OdiUncheckedException;
import oracle.odi.internal.util.MessageHandle;

/**
 * Indicates an illegal state when calling an ODI Interface
 * Interactive API.
 * 
 * @deprecated  as ODI Interfaces Interactive APIs have been deprecated.
 *
 */
@Deprecated
public class OdiIllegalStateException extends OdiUncheckedException
{
	public OdiIllegalStateException(MessageHandle pErrorMsg, Object ... pMsgArgs) {
		super(pErrorMsg, pMsgArgs);
	}

	/**
	 * The key is wrapped in an InterfaceExceptionMsgHandle, so a plain message key is enough.
	 */
	public OdiIllegalStateException(String pErrorMsgKey, Object ... pMsgArgs) {
		super(new InterfaceExceptionMsgHandle(pErrorMsgKey), pMsgArgs);
	}

}
