package oracle.odi.core.persistence.transaction;

/**
 * <p>
 * This interface defines the specification for a Transaction Manager. It is used to seperate the
 * boundaries of transactional operations as getTransaction, commit and rollback, HOWEVER the
 * implementation of the transactional operations is dedicated to the persistence service, so
 * developers don't have to worry about the appropriate persistence service in order to implement
 * transactions.
 * </p>
 */
public interface ITransactionManager
{

  /**
   * This method returns a currently active transcation or creates a new one, according to the
   * specified propagation behavior
   * 
   * @param pDefinition The Transaction definition to use
   * @return the status object representing the new or current transaction
   * @throws TransactionException in case of lookup, creation, or system errors
   * @throws IllegalTransactionStateException if the given transaction definition cannot be
   *           executed (for example, if a currently active transaction is in conflict with the
   *           specified propagation behavior)
   * 
   * @see oracle.odi.core.persistence.transaction.ITransactionDefinition
   * 
   */
  public ITransactionStatus getTransaction(ITransactionDefinition pDefinition);

  /**
   * This method commits the given transaction, with regard to its status.
   * 
   * @param status The status of a transaction
   * @throws TransactionException in case of commit or system errors
   * @throws UnexpectedRollbackException in case of an unexpected rollback that the transaction
   *           coordinator initiated
   * @throws IllegalTransactionStateException if the transaction has already been completed (that
   *           is, committed or rolled back)
   * 
   * @see oracle.odi.core.persistence.transaction.ITransactionStatus
   * 
   */
  public void commit(ITransactionStatus status);

  /**
   * This method performs a rollback of the given transaction.
   * 
   * @param status The status of a transaction
   * @throws TransactionException in case of rollback or system errors
   * @throws IllegalTransactionStateException if the transaction has already been completed (that
   *           is, committed or rolled back)
   * 
   * @see oracle.odi.core.persistence.transaction.ITransactionStatus
   * 
   */
  public void rollback(ITransactionStatus status);
}
