package oracle.odi.generation;

import oracle.odi.exception.OdiCheckedException;
import oracle.odi.internal.util.MessageHandle;

/**
 * This exception is raised during the generation of data services.
 * 
 */
public class DataServiceGeneratorException extends OdiCheckedException {

	/**
	 * Constructs this exception object.
	 * 
	 * @param pCause
	 *            another exception causing this one (optional)
	 * @param pErrorMsg
	 *            The message handle for this exception.
	 * @param pMsgArgs
	 *            The arguments of the message (optional)
	 */
	public DataServiceGeneratorException(final Throwable pCause, final MessageHandle pErrorMsg, Object... pMsgArgs) {
		// Every argument is passed on unchanged to the base class.
		super(pCause, pErrorMsg, pMsgArgs);
	}

}
