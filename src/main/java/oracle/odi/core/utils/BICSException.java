package oracle.odi.core.utils;

import oracle.odi.exception.OdiUncheckedException;
import oracle.odi.internal.util.MessageHandle;

/**
 * Exception thrown when a BICS operation error occurs.
 */
public class BICSException extends OdiUncheckedException
{

	/**
	 * Constructor.
	 * </p>
	 * @param pErrorMsg the error message
	 * @param pMsgArgs optional list of items that can be used as substitution values.
	 */
	public BICSException(MessageHandle pErrorMsg, Object... pMsgArgs)
	{
		super(pErrorMsg, pMsgArgs);
	}

	/**
	 * Constructor.
	 * </p>
	 * @param pCause the causing exception, if any.
	 */
	public BICSException(Throwable pCause)
	{
		super(pCause, null);
		// With assertions on, building from a cause alone fails at once, so this constructor is
		// meant only for cases that should not happen.
		assert false;
	}

}
