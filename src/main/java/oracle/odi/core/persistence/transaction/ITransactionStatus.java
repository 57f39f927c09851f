package oracle.odi.core.persistence.transaction;

/**
 * <p>
 * Each returned transaction has to be used as an opaque argument for the commit and rollback API.
 * <code>ITransactionStatus</code> provides controlled access to the status of the transaction.
 * </p>
 */
public interface ITransactionStatus
{

  /**
   * Return whether the present transaction is a new one or participating in an existing
   * transaction, or potentially a non-transactional one.
   */
  boolean isNewTransaction();

  /**
   * Return whether the present transaction is(or has been) marked as rollback-only.
   */
  boolean isRollbackOnly();

  /**
   * Set the transaction rollback-only. This instructs the transaction manager that the only
   * possible outcome of the transaction may be a rollback, as alternative to throwing an exception
   * which would in turn trigger a rollback.
   */
  void setRollbackOnly();

  /**
   * Return whether the transaction is completed, that is, committed or rolled back.
   */
  boolean isCompleted();
}
