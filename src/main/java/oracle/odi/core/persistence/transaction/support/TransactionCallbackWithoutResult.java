/*
 * Adapts a void transactional action to ITransactionCallback: doInTransaction passes the status to
 * the subclass hook and always returns null.
 */
package oracle.odi.core.persistence.transaction.support;

import oracle.odi.core.persistence.transaction.ITransactionStatus;

/**
 * <p>
 * Transaction callback with no specific return object.
 * </p>
 */
public abstract class TransactionCallbackWithoutResult
    implements ITransactionCallback
{

  @Override
  public Object doInTransaction(final ITransactionStatus pTransactionStatus)
  {
    doInTransactionWithoutResult(pTransactionStatus);
    // The null result is what TransactionTemplate.execute hands back to its caller after
    // committing.
    return null;
  }

  protected abstract void doInTransactionWithoutResult(final ITransactionStatus pTransactionStatus);

}
