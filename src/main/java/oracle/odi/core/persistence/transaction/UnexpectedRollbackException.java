package oracle.odi.core.persistence.transaction;

import oracle.odi.core.resources.Messages;

/**
 * <p>
 * Thrown when a transaction is committed and it turns out to have been rolled back instead.
 * </p>.
 * 
 * @see oracle.odi.core.persistence.transaction.TransactionException
 */
public class UnexpectedRollbackException
    extends TransactionException
{

  /**
   * Constructor
   */
  public UnexpectedRollbackException()
  {
    // Raised when a commit was requested but the transaction ended in a rollback.
    super(Messages.ERR_TRANSACTION_UNEXPECTED_ROLLBACK);
  }

  /**
   * Constructor
   * 
   * @param pCause the previous Throwable
   */
  public UnexpectedRollbackException(Throwable pCause)
  {
    // The cause is the lower-level error that reported the rollback.
    super(pCause, Messages.ERR_TRANSACTION_UNEXPECTED_ROLLBACK);
  }

}
