package oracle.odi.generation;

import oracle.odi.domain.resources.Messages;
import oracle.odi.exception.OdiCheckedException;

/**
 * Exception thrown by the GeneratorService whenever any exception occurs while
 * generating the DDL code.
 * 
 */
public class DDLGeneratorServiceException extends OdiCheckedException {

	/**
	 * Constructor.
	 * 
	 * @param pMessage
	 *            error message
	 * @param pCause
	 *            Cause for the exception.
	 */
	public DDLGeneratorServiceException(String pMessage, Throwable pCause) {
		// The text and the cause go in as message arguments for the shared DDL service message
		// handle.
		super(pCause, Messages.ERR_GENERATION_DDL_SERVICE_EXCEPTION, pMessage);
	}

	/**
	 * Constructor. This constructor accepts only single input object.
	 * 
	 * @param pMessage
	 *            error message
	 */
	public DDLGeneratorServiceException(String pMessage) {
		super(Messages.ERR_GENERATION_DDL_SERVICE_EXCEPTION, pMessage);
	}

	/**
	 * Constructor. This constructor accepts only single input object.
	 * 
	 * @param pCause
	 *            Cause for the exception.
	 */
	public DDLGeneratorServiceException(Throwable pCause) {
		// Throws NullPointerException if the cause is null, because its class name becomes the
		// single message argument.
		super(pCause, Messages.ERR_GENERATION_DDL_SERVICE_EXCEPTION, new Object[] {pCause.getClass().getName()});
	}

}
