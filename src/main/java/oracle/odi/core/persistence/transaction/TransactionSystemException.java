package oracle.odi.core.persistence.transaction;

import oracle.odi.internal.util.MessageHandle;

/**
 * <p>
 * Generic class for transaction system exceptions, that is, exceptions reported by the underlying
 * transaction API such as failed to commit.
 * </p>
 * 
 * @see oracle.odi.core.persistence.transaction.TransactionException
 */
public class TransactionSystemException
    extends TransactionException
{

  /**
   * Constructor.
   * 
   * @param pErrorMsg the error msg
   * @param pMsgArgs the args to throw
   */
  public TransactionSystemException(MessageHandle pErrorMsg, Object... pMsgArgs)
  {
    // Used for failures reported by the underlying transaction system, not for misuse by the
    // caller.
    super(pErrorMsg, pMsgArgs);
  }

  /**
   * Constructor
   * 
   * @param pCause the previous Throwable
   * @param pErrorMsg the error msg
   * @param pMsgArgs the args to throw
   */
  public TransactionSystemException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs)
  {
    // The translation from Spring falls back to this form, with the Spring cause, for any
    // exception it cannot categorize.
    super(pCause, pErrorMsg, pMsgArgs);
  }

}
