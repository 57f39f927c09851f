package oracle.odi.interfaces.interactive.exceptions;

import oracle.odi.exception.OdiUncheckedException;
import oracle.odi.internal.util.MessageHandle;

/**
 * Indicates a problem with a supplied argument when calling an ODI Interface
 * Interactive API.
 * <p>
 * Typically thrown by an ODI Interactive API call when a problem is detected
 * with a supplied argument.
 * </p>
 * 
 * @deprecated  as ODI Interfaces Interactive APIs have been deprecated.
 *
 */
@Deprecated
public class OdiIllegalArgumentException extends OdiUncheckedException
{
	public OdiIllegalArgumentException(MessageHandle pErrorMsg, Object ... pMsgArgs) {
		super(pErrorMsg, pMsgArgs);
	}

	/**
	 * The key is wrapped in an InterfaceExceptionMsgHandle, so callers can pass a plain message
	 * key instead of building a handle themselves.
	 */
	public OdiIllegalArgumentException(String pErrorMsgKey, Object ... pMsgArgs) {
		super(new InterfaceExceptionMsgHandle(pErrorMsgKey), pMsgArgs);
	}

}
