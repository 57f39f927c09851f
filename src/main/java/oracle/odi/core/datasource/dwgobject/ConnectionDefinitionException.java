package oracle.odi.core.datasource.dwgobject;

import oracle.odi.exception.OdiCheckedException;
import oracle.odi.internal.util.MessageHandle;

/**
 * Exception thrown if any problem occurs while creating a {@link DataSourceDefinition} for a
 * {@link SnpConnect}.
 */
public class ConnectionDefinitionException
    extends OdiCheckedException
{

	/**
   * @param pErrorMsg error message
   * @param pMsgArgs message arguments
   */
	public ConnectionDefinitionException(MessageHandle pErrorMsg, Object... pMsgArgs)
  {
	  // Only the message handle and its arguments are kept; there is no cause, so the failure is
	  // reported at the point this exception is thrown.
	  super(pErrorMsg, pMsgArgs);
  }

	/**
   * @param pCause exception cause
   * @param pErrorMsg error message
   * @param pMsgArgs message arguments
   */
  public ConnectionDefinitionException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs)
  {
    // Keeps the underlying failure as the cause so that its stack trace is not lost when wrapping.
    super(pCause, pErrorMsg, pMsgArgs);
  }

}
