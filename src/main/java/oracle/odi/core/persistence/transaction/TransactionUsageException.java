package oracle.odi.core.persistence.transaction;

import oracle.odi.internal.util.MessageHandle;

/**
 * <p>
 * This class represents show that transaction was badly used by API caller
 * </p>.
 * 
 * @see oracle.odi.core.persistence.transaction.TransactionException
 * 
 */
public class TransactionUsageException
    extends TransactionException
{

  /**
   * Constructor.
   * 
   * @param pErrorMsg the error msg
   * @param pMsgArgs the args to throw
   */
  public TransactionUsageException(MessageHandle pErrorMsg, Object... pMsgArgs)
  {
    // Signals misuse by the caller, such as asking for a transaction bound to a different
    // persistence context.
    super(pErrorMsg, pMsgArgs);
  }

  /**
   * Constructor
   * 
   * @param pCause the previous Throwable
   * @param pErrorMsg the error msg
   * @param pMsgArgs the args to throw
   */
  public TransactionUsageException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs)
  {
    // Keeps the cause when the misuse was detected by a lower layer.
    super(pCause, pErrorMsg, pMsgArgs);
  }

}
