package oracle.odi.core.persistence.transaction;

import oracle.odi.core.resources.Messages;
import oracle.odi.internal.util.MessageHandle;

/**
 * <p>
 * Thrown for illegal transaction state.
 * </p>
 * 
 * @see oracle.odi.core.persistence.transaction.TransactionException
 */
public class IllegalTransactionStateException
    extends TransactionUsageException
{

  /**
   * Constructor.
   * 
   * @param pErrorMsg the error msg
   * @param pMsgArgs the args to throw
   */
  public IllegalTransactionStateException(MessageHandle pErrorMsg, Object... pMsgArgs)
  {
    // The arguments fill the placeholders of pErrorMsg in order; passing none leaves them
    // unfilled.
    super(pErrorMsg, pMsgArgs);
  }

  /**
   * Constructor
   * 
   * @param pCause the previous Throwable
   * @param pErrorMsg the error msg
   * @param pMsgArgs the args to throw
   */
  public IllegalTransactionStateException(Throwable pCause, MessageHandle pErrorMsg,
      Object... pMsgArgs)
  {
    // Same as the two-argument form but keeps pCause as the chained cause.
    super(pCause, pErrorMsg, pMsgArgs);
  }

  /**
   * Constructor
   * 
   * @param pCause the previous Throwable
   */
  public IllegalTransactionStateException(Throwable pCause)
  {
    // Used when translating a lower-level illegal-state error, where only the cause is known, so a
    // general message is chosen.
    super(pCause, Messages.ERR_TRANSACTION_GENERAL_ILLEGAL_STATE);
  }

}
