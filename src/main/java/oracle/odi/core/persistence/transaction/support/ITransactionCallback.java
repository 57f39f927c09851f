package oracle.odi.core.persistence.transaction.support;

import oracle.odi.core.persistence.transaction.ITransactionStatus;

/**
 * <p>
 * Callback holding the code to be executed inside a transaction.
 * </p>
 */
public interface ITransactionCallback
{
  /**
   * Gets called by the TransactionTemplate within the transaction.
   * @param pStatus The status of the current transaction
   * @return the return value if any
   */
  Object doInTransaction(ITransactionStatus pStatus);
}
