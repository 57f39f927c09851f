package oracle.odi.core.persistence.transaction;

import oracle.odi.core.resources.Messages;

/**
 * <p>
 * The JTA IStandardTransactionManager implementation cannot connect to the database or the
 * connection fails because of a problem in the connection pool.
 * </p>
 * 
 * @see oracle.odi.core.persistence.transaction.TransactionException
 */
public class CannotCreateTransactionException
    extends TransactionException
{

  /**
   * Constructor
   */
  public CannotCreateTransactionException()
  {
    // The message carries no arguments, so callers can only tell this failure apart by type or by
    // the wrapped cause.
    super(Messages.ERR_TRANSACTION_CANT_BE_CREATED);
  }

  /**
   * Constructor
   * 
   * @param pCause the previous Throwable
   */
  public CannotCreateTransactionException(Throwable pCause)
  {
    // The cause keeps the underlying pool or connection error; the message stays the same as the
    // no-argument form.
    super(pCause, Messages.ERR_TRANSACTION_CANT_BE_CREATED);
  }

}
