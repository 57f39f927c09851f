package oracle.odi.core.persistence.transaction;

import oracle.odi.exception.OdiUncheckedException;
import oracle.odi.internal.util.MessageHandle;

/**
 * <p>
 * Abstract superclass for all transaction exceptions
 * </p>.
 */
public abstract class TransactionException
    extends OdiUncheckedException
{

  /**
   * Constructor.
   * 
   * @param pErrorMsg Message
   * @param pMsgArgs Arguments for the message
   */
  protected TransactionException(MessageHandle pErrorMsg, Object... pMsgArgs)
  {
    // Protected and abstract: only the specific subclasses are thrown, so callers can catch this
    // type for every transaction failure.
    super(pErrorMsg, pMsgArgs);
  }

  /**
   * Constructor.
   * 
   * @param pCause Exception that caused
   * @param pErrorMsg Message
   * @param pMsgArgs Arguments for the message
   */
  protected TransactionException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs)
  {
    // The cause is chained so the underlying error stays visible in stack traces.
    super(pCause, pErrorMsg, pMsgArgs);
  }
}
