package oracle.odi.core.persistence.transaction.support;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.IOdiEntityManagerFactory;
import oracle.odi.core.persistence.support.OdiEntityManagerHolder;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.ITransactionManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.TransactionSystemException;
import oracle.odi.core.persistence.transaction.TransactionUsageException;
import oracle.odi.core.repository.RepositoryAccessException;
import oracle.odi.core.repository.RepositoryAccessExceptionTranslator;
import oracle.odi.core.repository.UncategorizedRepositoryAccessException;
import oracle.odi.core.resources.Messages;

import org.eclipse.persistence.sessions.Session;
import org.springframework.dao.DataAccessException;
import org.springframework.transaction.CannotCreateTransactionException;
import org.springframework.transaction.IllegalTransactionStateException;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.UnexpectedRollbackException;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.Assert;

/**
 * <p>
 * This class provides the interoperability backbone for the transaction management between Spring
 * and ODI by bridging all of the appropriate API calls between them
 * </p>
 */
public class TransactionManagerSpringAdapter
    implements ITransactionManager
{

  private PlatformTransactionManager mSpringTransactionManager;

  private IOdiEntityManagerFactory mOdiEntityManagerFactory;

  /**
   * Constructor.
   * 
   * @param pSpringTransactionManager The Spring Transaction Manager
   * @param pOdiEntityManagerFactory The ODI EntityManagerFactory
   */
  public TransactionManagerSpringAdapter(PlatformTransactionManager pSpringTransactionManager,
      IOdiEntityManagerFactory pOdiEntityManagerFactory)
  {
    // Only the Spring manager is checked; the entity manager factory may be null, but
    // getTransaction uses it as a resource key once an extended context is set.
    Assert.notNull(pSpringTransactionManager, "springTransactionManager must be defined");

    this.mSpringTransactionManager = pSpringTransactionManager;
    this.mOdiEntityManagerFactory = pOdiEntityManagerFactory;
  }

  /**
   * @see oracle.odi.core.persistence.transaction.ITransactionManager#commit(oracle.odi.core.persistence.transaction.ITransactionStatus)
   */
  @Override
  public void commit(ITransactionStatus pStatus)
  {
    // The status must come from this adapter's getTransaction; any other ITransactionStatus
    // implementation fails with ClassCastException.
    TransactionStatus springTxStatus = ((TransactionStatusSpringAdapter) pStatus)
        .getSpringTransactionStatus();

    try
    {
      mSpringTransactionManager.commit(springTxStatus);
    }
    catch (TransactionException springException)
    {
      // Spring exceptions are turned into the ODI ones so callers need not depend on Spring types.
      throw translateSpringTransactionException(springException);
    }
    catch (DataAccessException dataAccessException)
    {
      dataAccessException.printStackTrace();
      // The data access error is translated to a repository exception, with both stack traces
      // printed to standard error before rethrowing.
      RepositoryAccessException ex = translateSpringDataAccessException(dataAccessException);
      ex.printStackTrace();
      throw ex;
    }
  }

  /**
   * @see oracle.odi.core.persistence.transaction.ITransactionManager#rollback(oracle.odi.core.persistence.transaction.ITransactionStatus)
   */
  @Override
  public void rollback(ITransactionStatus pStatus)
  {
    TransactionStatus springTxstatus = ((TransactionStatusSpringAdapter) pStatus)
        .getSpringTransactionStatus();

    try
    {
      // Failures are translated the same way as in commit, but without printing the stack traces.
      mSpringTransactionManager.rollback(springTxstatus);
    }
    catch (TransactionException springException)
    {
      throw translateSpringTransactionException(springException);
    }
    catch (DataAccessException dataAccessException)
    {
      throw translateSpringDataAccessException(dataAccessException);
    }
  }

  private RepositoryAccessException translateSpringDataAccessException(
      DataAccessException dataAccessException)
  {
    RepositoryAccessExceptionTranslator translator = new RepositoryAccessExceptionTranslator();

    RepositoryAccessException repositoryAccessException = translator
        .translateExceptionIfPossible(dataAccessException);
    // When the translator cannot categorize the error, the uncategorized wrapper is built from the
    // error's cause rather than the error itself.
    if (repositoryAccessException == null)
      repositoryAccessException = new UncategorizedRepositoryAccessException(dataAccessException
          .getCause());

    return repositoryAccessException;
  }

  /**
   * @see oracle.odi.core.persistence.transaction.ITransactionManager#getTransaction(oracle.odi.core.persistence.transaction.ITransactionDefinition)
   */
  @Override
  public ITransactionStatus getTransaction(ITransactionDefinition pDefinition)
  {
    if (pDefinition == null)
    {
      // A null definition means the defaults: propagation required and the default timeout.
      pDefinition = new DefaultTransactionDefinition();
    }

    boolean needSynchronization = false;
    OdiEntityManagerHolder emHolder = null;
    boolean boundHere = false;

    // If there is an extended ODI Persistence Context, then synchronize the
    // EntityManager if necessary.
    if (pDefinition.getExtendedPersistentContext() != null)
    {
      IOdiEntityManager extendedEntityManager = pDefinition.getExtendedPersistentContext();

      // Read before Spring starts the transaction; it is true only when no synchronization was
      // active yet, meaning this call opens the outer scope that must later unbind the context.
      needSynchronization = !TransactionSynchronizationManager.isSynchronizationActive();

      // check if there is an active ODI Persistence context already in use
      emHolder = (OdiEntityManagerHolder) TransactionSynchronizationManager
          .getResource(mOdiEntityManagerFactory);
      // An entity manager already bound to the thread for this factory must be the same object,
      // since only one persistence context per factory can be bound to a thread.
      if (emHolder != null)
      {
        // There is an active ODI Persistence context and it should match
        // the ODI Persistence context that was trying to be requested.
        if (extendedEntityManager != emHolder.getOdiEntityManager())
        {
          throw new TransactionUsageException(
              Messages.ERR_TRANSACTION_CANNOT_CREATE_TRANSACTION, emHolder.getOdiEntityManager());
        }
      }
      else
      {
        // create a new ODI Persistence Context holder and push it onto
        // the current thread
        emHolder = new OdiEntityManagerHolder(extendedEntityManager, true);
        // Bound before Spring begins the transaction so that the transaction uses this persistence
        // context.
        TransactionSynchronizationManager.bindResource(mOdiEntityManagerFactory, emHolder);
        boundHere = true;

        // in case of EclipseLink, make sure that the EclipseLink EM/session holder is pushed onto
        // the current thread for this entity management factory context
        Session session = emHolder.getSession();
        if (session != null)
        {
          // The session is bound under its own key as well so code that looks up the EclipseLink
          // session finds this holder.
          TransactionSynchronizationManager.bindResource(session, emHolder);
        }

      }
    }

    ITransactionStatus status = null;

    // Only name, propagation and timeout are passed to Spring; the extended context is handled
    // through the resources bound above.
    TransactionDefinition springTxDef = createSpringTransactionDefinition(pDefinition);
    try
    {
      status = new TransactionStatusSpringAdapter(mSpringTransactionManager
          .getTransaction(springTxDef));
    }
    catch (TransactionException springException)
    {
      // If beginning the transaction fails, the resources bound above are unbound here, since
      // no synchronization has been registered yet.
      if (boundHere)
      {
        TransactionSynchronizationManager.unbindResource(mOdiEntityManagerFactory);
        Session session = emHolder.getSession();
        if (session != null)
        {
          TransactionSynchronizationManager.unbindResource(session);
        }
      }
      throw translateSpringTransactionException(springException);
    }

    // Registered only after Spring started the transaction, because registering needs active
    // synchronization; nested calls skip it so only the outer scope unbinds.
    if (needSynchronization && emHolder != null)
    {
      TransactionSynchronizationManager
          .registerSynchronization(new ExtendedOdiEntityManagerSynchronization(
              mOdiEntityManagerFactory, emHolder));
    }
    return status;
  }

  /**
   * Creates the appropriate Spring {@code TransactionDefinition}.
   * 
   * @param pOdiTransactionDefinition The definition
   * @return The TransactionDefinition
   */
  protected TransactionDefinition createSpringTransactionDefinition(
      ITransactionDefinition pOdiTransactionDefinition)
  {
    org.springframework.transaction.support.DefaultTransactionDefinition def = new org.springframework.transaction.support.DefaultTransactionDefinition();
    def.setName(pOdiTransactionDefinition.getName());
    def.setPropagationBehavior(pOdiTransactionDefinition.getPropagationBehavior());
    def.setTimeout(pOdiTransactionDefinition.getTimeout());
    return def;
  }

  private static class ExtendedOdiEntityManagerSynchronization extends
      TransactionSynchronizationAdapter
  {
    private OdiEntityManagerHolder mEntityManagerHolder;

    private IOdiEntityManagerFactory mEntityManagerFactory;

    /**
     * Synchronization that unbinds the extended ODI persistence context from the current thread
     * once the transaction completes.
     * 
     * @param pEmf The ODI entity manager factory as an extended persistence context
     * @param pEmHolder The current resource holder
     */
    public ExtendedOdiEntityManagerSynchronization(IOdiEntityManagerFactory pEmf,
        OdiEntityManagerHolder pEmHolder)
    {
      this.mEntityManagerFactory = pEmf;
      this.mEntityManagerHolder = pEmHolder;
    }

    /**
     * Unbinds the ODI persistence context, and its session if any, from the current thread.
     * 
     * @see org.springframework.transaction.support.TransactionSynchronization#afterCompletion(int)
     */
    public void afterCompletion(int pStatus)
    {
      // Runs after commit or rollback; unbinds the factory key first, then the session key,
      // undoing both bindings made in getTransaction.
      OdiEntityManagerHolder emHolder = (OdiEntityManagerHolder) TransactionSynchronizationManager
          .unbindResource(mEntityManagerFactory);

      Session session = emHolder.getSession();
      if (session != null)
      {
        TransactionSynchronizationManager.unbindResource(session);
      }
    }
  }

  /*
   * This class is used as an adapter class for
   * org.springframework.transaction.TransactionStatus object by implementing the
   * ITransactionStatus interface.
   */
  private static class TransactionStatusSpringAdapter
      implements ITransactionStatus
  {
    private TransactionStatus mTxStatus;

    /**
     * Constructor.
     * 
     * @param pStatus The transaction status
     */
    public TransactionStatusSpringAdapter(TransactionStatus pStatus)
    {
      this.mTxStatus = pStatus;
    }

    protected TransactionStatus getSpringTransactionStatus()
    {
      return this.mTxStatus;
    }

    /**
     * @see oracle.odi.core.persistence.transaction.ITransactionStatus#isCompleted()
     */
    @Override
    public boolean isCompleted()
    {
      return this.mTxStatus.isCompleted();
    }

    /**
     * @see oracle.odi.core.persistence.transaction.ITransactionStatus#isNewTransaction()
     */
    @Override
    public boolean isNewTransaction()
    {
      return this.mTxStatus.isNewTransaction();
    }

    /**
     * @see oracle.odi.core.persistence.transaction.ITransactionStatus#isRollbackOnly()
     */
    @Override
    public boolean isRollbackOnly()
    {
      return this.mTxStatus.isRollbackOnly();
    }

    /**
     * @see oracle.odi.core.persistence.transaction.ITransactionStatus#setRollbackOnly()
     */
    @Override
    public void setRollbackOnly()
    {
      this.mTxStatus.setRollbackOnly();
    }

  }

  /**
   * Only the cause of the Spring exception is kept; its own message is replaced by an ODI message.
   */
  private oracle.odi.core.persistence.transaction.TransactionException translateSpringTransactionException(
      TransactionException springException)
  {
    oracle.odi.core.persistence.transaction.TransactionException result;

    // the ODI exception classes are fully qualified to distinguish them
    // from the Spring ones of the same name
    if (springException instanceof IllegalTransactionStateException)
    {
      result = new oracle.odi.core.persistence.transaction.IllegalTransactionStateException(
          springException.getCause());
    }
    else if (springException instanceof org.springframework.transaction.TransactionUsageException)
    {
      result = new TransactionUsageException(springException.getCause(),
          Messages.ERR_TRANSACTION_WRONG_API_USAGE);
    }
    else if (springException instanceof UnexpectedRollbackException)
    {
      result = new oracle.odi.core.persistence.transaction.UnexpectedRollbackException(
          springException.getCause());
    }

    else if (springException instanceof CannotCreateTransactionException)
    {
      result = new oracle.odi.core.persistence.transaction.CannotCreateTransactionException(
          springException.getCause());
    }
    else
    {
      // generic conversion result is always TransactionSystemException
      result = new TransactionSystemException(springException.getCause(),
          Messages.ERR_TRANSACTION_UNCATEGORIZED_EXCEPTION);
    }

    return result;
  }
}
