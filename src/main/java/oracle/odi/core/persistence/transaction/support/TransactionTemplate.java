package oracle.odi.core.persistence.transaction.support;

import oracle.odi.core.logging.CorePersistenceLogger;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.ITransactionManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.TransactionException;
import oracle.odi.internal.util.OdiLogger;
import oracle.odi.logging.OdiLevels;

import org.springframework.util.Assert;

/**
 * <p>
 * Transaction template provides the appropriate wrapper around the
 * <code>DefaultTransactionDefinition</code> by providing the support for transaction execution API
 * </p>
 */
public class TransactionTemplate
    extends DefaultTransactionDefinition
{
  private ITransactionManager mTransactionManager;

  /**
   * Constructor.
   * 
   * @param pTransactionManager The transaction manager associated with this template
   */
  public TransactionTemplate(ITransactionManager pTransactionManager)
  {
    Assert.notNull(pTransactionManager, "pTransactionManager cannot be null");
    this.mTransactionManager = pTransactionManager;
  }

  /**
   * Constructor.
   * 
   * @param pTransactionManager The transaction manager associated with this template
   * @param pDefinition The transaction definition
   */
  public TransactionTemplate(ITransactionManager pTransactionManager,
      ITransactionDefinition pDefinition)
  {
    // The manager is not checked for null here, unlike the one-argument constructor.
    super(pDefinition);
    this.mTransactionManager = pTransactionManager;
  }

  /**
   * Rolls back pTx, logging the application exception if the rollback itself fails.
   * 
   * @param pTx the transaction instance
   * @param pThrowable The throwable to be thrown by the code being executed
   * @throws TransactionException
   */
  protected void rollbackOnException(ITransactionStatus pTx, Throwable pThrowable)
      throws TransactionException
  {
    // A failure during rollback replaces the application exception, so that exception is logged
    // first to keep it from being lost.
    try
    {
      this.mTransactionManager.rollback(pTx);
    }
    catch (RuntimeException rollbackException)
    {
      CorePersistenceLogger.LOGGER.log(OdiLevels.ERROR,
          "Application exception overridden by rollback exception", pThrowable);
      throw rollbackException;
    }
    catch (Error err)
    {
      CorePersistenceLogger.LOGGER.log(OdiLevels.ERROR,
          "Application exception overridden by rollback exception", pThrowable);
      throw err;
    }
  }

  /**
   * Main execute routine that runs the callback within a transaction, rolling back on exception
   * and committing otherwise.
   * 
   * @param pAction The call back action to implement the scope
   * @return the return object instance if any in case of Callback impl.
   */
  public Object execute(ITransactionCallback pAction)
  {
    // The template passes itself as the definition, so its current propagation, timeout, name and
    // extended context all apply.
    ITransactionStatus tx = this.mTransactionManager.getTransaction(this);
    Object result = null;
    // Only unchecked exceptions and errors are caught; either one triggers a rollback and is
    // rethrown without commit.
    try
    {
      result = pAction.doInTransaction(tx);
    }
    catch (RuntimeException ex)
    {
      // transactional code threw application exception -> rollback
      this.rollbackOnException(tx, ex);
      // Logging the exception
      OdiLogger.logStackTrace(CorePersistenceLogger.LOGGER, OdiLevels.ERROR, ex);
      // Rethrowing the exception again
      throw ex;
    }
    catch (Error err)
    {
      // transactional code threw error -> rollback
      this.rollbackOnException(tx, err);
      // Rethrowing the error to indicate abnormal operation
      throw err;
    }
    // Commit is reached only when the callback returned normally; the callback may have marked the
    // transaction rollback-only.
    this.mTransactionManager.commit(tx);

    return result;
  }

  protected ITransactionManager getTransactionManager()
  {
    return this.mTransactionManager;
  }

}
