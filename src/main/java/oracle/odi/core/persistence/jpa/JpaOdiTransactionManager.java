package oracle.odi.core.persistence.jpa;

import javax.sql.DataSource;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.OdiChangeNotificationManager;
import oracle.odi.core.persistence.OdiEntityManagerFactoryUtils;
import oracle.odi.core.persistence.jpa.springeclipselink.SessionFactoryUtils;
import oracle.odi.core.persistence.jpa.toplink.JpaTopLinkOdiEntityManager;
import oracle.odi.core.persistence.support.OdiEntityManagerHolder;
import oracle.odi.core.persistence.support.RepositoryConnectionsHandle;
import oracle.odi.core.security.OdiSecurityException;
import oracle.odi.internal.util.OdiLogger;

import org.springframework.dao.DataAccessException;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.dao.support.PersistenceExceptionTranslator;
import org.springframework.jdbc.datasource.ConnectionHolder;
import org.springframework.orm.jpa.EntityManagerFactoryUtils;
import org.springframework.transaction.CannotCreateTransactionException;
import org.springframework.transaction.IllegalTransactionStateException;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionSystemException;
import org.springframework.transaction.support.AbstractPlatformTransactionManager;
import org.springframework.transaction.support.DefaultTransactionStatus;
import org.springframework.transaction.support.SmartTransactionObject;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * {@link org.springframework.transaction.PlatformTransactionManager}
 * implementation for a single JPA EntityManagerFactory. Binds a JPA
 * IOdiEntityManager from the specified factory to the thread, together with
 * the master and work repository JDBC connections when the factory exposes
 * them.
 */
public class JpaOdiTransactionManager extends AbstractPlatformTransactionManager {
   /**
    * Per-transaction state handed back by doGetTransaction. A non-null connection holder means
    * that connection is bound to the thread under its repository DataSource. The "new holder" flag
    * decides whether this manager binds, unbinds and closes the entity manager, or leaves a
    * pre-bound one alone.
    */
   private class JpaTransactionObject implements SmartTransactionObject {
      private OdiEntityManagerHolder mOdiEntityManagerHolder;
      private ConnectionHolder       mMasterConnectionHolder;
      private ConnectionHolder       mWorkConnectionHolder;
      private boolean                mNewOdiEntityManagerHolder;
      private Object                 mTransactionData;

      /**
       * Determines whether we have a work connection holder.
       * 
       * @return true if a work connection holder exists, false otherwise
       */
      public boolean hasWorkConnectionHolder() {
         return mWorkConnectionHolder != null;
      }

      /**
       * Determines whether we have a master connection holder.
       * 
       * @return true if a master connection holder exists, false otherwise
       */
      public boolean hasMasterConnectionHolder() {
         return mMasterConnectionHolder != null;
      }

      /**
       * Sets the holder for the master repository connection for this
       * transaction.
       * 
       * @param pConnectionHolder
       *           the master connection holder that we're currently using for
       *           this transaction
       */
      public void setMasterConnectionHolder(ConnectionHolder pConnectionHolder) {
         mMasterConnectionHolder = pConnectionHolder;
      }

      /**
       * Sets the holder for the work repository connection for this
       * transaction.
       * 
       * @param pConnectionHolder
       *           the work connection holder that we're currently using for
       *           this transaction
       */
      public void setWorkConnectionHolder(ConnectionHolder pConnectionHolder) {
         mWorkConnectionHolder = pConnectionHolder;
      }

      /**
       * Sets the given holder so that we can gain access to the ODI EntityManager
       * subsequently. Also indicates whether or not this is a new holder so 
       * we can close it if necessary.
       * 
       * @param pHolder
       *           the OdiEntityManager holder that our EntityManager can be
       *           retrieved from
       * @param pNewHolder
       *           true if this is a new holder, false otherwise
       */
      public void setOdiEntityManagerHolder(OdiEntityManagerHolder pHolder,
                                            boolean pNewHolder) {
         this.mOdiEntityManagerHolder = pHolder;
         this.mNewOdiEntityManagerHolder = pNewHolder;
      }

      /**
       * Sets the info about this transaction's transaction data that will be
       * stored with this transaction object in order to clean up appropriately
       * at the end of the transaction.
       * 
       * @param pTransactionData
       *          the factory specific transaction data
       */
      public void setTransactionData(Object pTransactionData) {
         this.mTransactionData = pTransactionData;
         // The holder must already be set, since this dereferences it. Marking it active is what
         // hasTransaction, and so isExistingTransaction, reports for later transactions on this
         // thread.
         this.mOdiEntityManagerHolder.setTransactionActive(true);
      }

      /**
       * Retrieves the ODI EntityManager Holder that was created for this
       * transaction.
       * 
       * @return the ODI EntityManager Holder created
       * @see #setOdiEntityManagerHolder(OdiEntityManagerHolder, boolean)
       */
      public OdiEntityManagerHolder getOdiEntityManagerHolder() {
         return mOdiEntityManagerHolder;
      }

      /**
       * Retrieves whether or not the ODI EntityManager Holder is a new instance
       * that was created with this transaction.
       * 
       * @return true if it's a new instance, false otherwise
       * @see #setOdiEntityManagerHolder(OdiEntityManagerHolder, boolean)
       */
      public boolean isNewOdiEntityManagerHolder() {
         return mNewOdiEntityManagerHolder;
      }

      /**
       * Retrieves this transaction's transaction data, as returned by the
       * factory when the transaction was begun and handed back to it for
       * cleanup after the transaction is completed.
       * 
       * @return the transaction data object associated with this transaction
       * 
       * @see #setTransactionData(Object)
       */
      public Object getTransactionData() {
         return this.mTransactionData;
      }

      /**
       * The rollback-only state lives on the JPA EntityTransaction, so any participant marking
       * rollback through the entity manager is seen here as well.
       */
      public boolean isRollbackOnly() {
         javax.persistence.EntityTransaction tx = ((JpaOdiEntityManager) this.mOdiEntityManagerHolder.getOdiEntityManager())
            .getJpaEntityManager().getTransaction();

         return tx.getRollbackOnly();
      }

      public void setRollbackOnly() {
         javax.persistence.EntityTransaction tx = ((JpaOdiEntityManager) this.mOdiEntityManagerHolder.getOdiEntityManager())
            .getJpaEntityManager().getTransaction();

         // The flag is set on the JPA transaction only while it is active. The JDBC holders are
         // marked in all cases, so JDBC code sharing the connections also sees the rollback-only
         // state.
         if (tx.isActive()) {
            tx.setRollbackOnly();
         }
         if (hasMasterConnectionHolder()) {
            getMasterConnectionHolder().setRollbackOnly();
         }
         if (hasWorkConnectionHolder()) {
            getWorkConnectionHolder().setRollbackOnly();
         }
      }

      public boolean hasTransaction() {
         // The holder must exist and be flagged active by setTransactionData. A holder that is
         // only bound to the thread does not count as a running transaction.
         return (this.mOdiEntityManagerHolder != null)
            && this.mOdiEntityManagerHolder.isTransactionActive();
      }

      /**
       * Gets the master connection holder (which is bound to the thread when
       * the factory exposes the repository JDBC connections).
       * 
       * @return the master repository connection holder for this transaction, or
       *         null if none is exposed
       */
      public ConnectionHolder getMasterConnectionHolder() {
         return mMasterConnectionHolder;
      }

      /**
       * Gets the work connection holder (which is bound to the thread when the
       * factory exposes the repository JDBC connections and a work repository
       * exists).
       * 
       * @return the work repository connection holder for this transaction, or
       *         null if none is exposed
       * @see #getMasterConnectionHolder()
       */
      public ConnectionHolder getWorkConnectionHolder() {
         return mWorkConnectionHolder;
      }


      /**
       * Flushes only when both the holder and its entity manager exist, so calling this on an
       * unstarted transaction object does nothing.
       */
      public void flush() {
         if (this.mOdiEntityManagerHolder != null) {
            if (this.mOdiEntityManagerHolder.getOdiEntityManager() != null) {
               this.mOdiEntityManagerHolder.getOdiEntityManager().flush();
            }
         }
      }
   }

   /**
    * A holder for various resources that have been suspended, for example when
    * a new top-level transaction is begun (REQUIRES_NEW).
    */
   private class SuspendedResourcesHolder {
      private OdiEntityManagerHolder mOdiEntityManagerHolder;
      private ConnectionHolder       mMasterConnectionHolder;
      private ConnectionHolder       mWorkConnectionHolder;

      public SuspendedResourcesHolder(OdiEntityManagerHolder pOdiEntityManagerHolder,
                                      ConnectionHolder pMasterConnectionHolder,
                                      ConnectionHolder pWorkConnectionHolder) {
         this.mOdiEntityManagerHolder = pOdiEntityManagerHolder;
         this.mMasterConnectionHolder = pMasterConnectionHolder;
         this.mWorkConnectionHolder = pWorkConnectionHolder;
      }

      /**
       * Gets the master connection that was bound to the thread when this
       * transaction was suspended.
       * 
       * @return the master connection holder, or null if it was not bound to the
       *         thread
       */
      public ConnectionHolder getMasterConnectionHolder() {
         return mMasterConnectionHolder;
      }

      /**
       * Gets the ODI EntityManager holder that was bound to the thread when this
       * transaction was suspended.
       * 
       * @return the odi entity manager holder, or null if it was not bound to the
       *         thread
       */
      public OdiEntityManagerHolder getOdiEntityManagerHolder() {
         return mOdiEntityManagerHolder;
      }

      /**
       * Gets the work connection that was bound to the thread when this
       * transaction was suspended.
       * 
       * @return the work connection holder, or null if it was not bound to the
       *         thread
       */
      public ConnectionHolder getWorkConnectionHolder() {
         return mWorkConnectionHolder;
      }
   }

   private JpaOdiEntityManagerFactory mOdiEntityManagerFactory;

   public JpaOdiTransactionManager(JpaOdiEntityManagerFactory pOdiEntityManagerFactory) {
      org.springframework.util.Assert.notNull(pOdiEntityManagerFactory,
                                              "odiEntityManagerFactory must be set");
      this.mOdiEntityManagerFactory = pOdiEntityManagerFactory;
   }

   /**
    * Order matters here. The entity manager is obtained, the factory transaction is begun, the
    * JDBC connections are exposed, and only then is the entity manager holder bound. On any
    * failure, a newly created entity manager is rolled back and closed.
    */
   protected void doBegin(Object pTransaction, TransactionDefinition pDefinition)
      throws TransactionException {
      JpaTransactionObject txObject = (JpaTransactionObject) pTransaction;

      // A connection holder found on the thread that is not synchronized with a transaction was
      // bound by some other mechanism, such as a DataSourceTransactionManager. Mixing the two
      // would give two owners for the same connection, so begin is refused.
      if ((txObject.hasMasterConnectionHolder() && !txObject.getMasterConnectionHolder().isSynchronizedWithTransaction())
         || (txObject.hasWorkConnectionHolder() && !txObject.getWorkConnectionHolder()
            .isSynchronizedWithTransaction())) {
         throw new IllegalTransactionStateException(
                                                    "Pre-bound JDBC Connection found! JpaOdiTransactionManager does not support "
                                                    + "running within DataSourceTransactionManager if told to manage the DataSource itself. "
                                                    + "It is recommended to use a single JpaOdiTransactionManager for all transactions, "
                                                    + "no matter whether JPA or JDBC access.");
      }

      JpaOdiEntityManager em = null;

      try {
         // A thread-bound holder is reused only if it is not yet synchronized with a transaction.
         // A synchronized one already belongs to a running transaction, so a fresh entity manager
         // and a new holder are created instead.
         if (txObject.getOdiEntityManagerHolder() == null
            || txObject.getOdiEntityManagerHolder().isSynchronizedWithTransaction()) {
            IOdiEntityManager newEm = createOdiEntityManagerForTransaction();
            if (logger.isDebugEnabled()) {
               logger.debug("Opened new IOdiEntityManager [" + newEm
                  + "] for ODI-JPA transaction");
            }
            txObject.setOdiEntityManagerHolder(new OdiEntityManagerHolder(newEm, false), true);
         }

         em = (JpaOdiEntityManager) txObject.getOdiEntityManagerHolder()
            .getOdiEntityManager();

         // Delegate to the factory to begin transaction on
         // EntityManager.
         Object transactionData = getOdiEntityManagerFactory().beginTransaction(em,
                                                                                pDefinition);
         // Must follow the holder setup above, because this marks that holder as
         // transaction-active.
         txObject.setTransactionData(transactionData);

         // Register transaction timeout.
         int timeout = determineTimeout(pDefinition);
         // TIMEOUT_DEFAULT means no explicit timeout, so the holders keep their own default rather
         // than receiving one.
         if (timeout != TransactionDefinition.TIMEOUT_DEFAULT) {
            txObject.getOdiEntityManagerHolder().setTimeoutInSeconds(timeout);
         }

         // Get underlying JDBC connection(s).
         RepositoryConnectionsHandle repHandle = getOdiEntityManagerFactory()
            .getRepositoryJdbcConnections(em, pDefinition.isReadOnly());

         // If non-null, we can bind it to the thread.
         if (repHandle != null) {
            try {
               // Create connection holder for master connection and bind it.
               ConnectionHolder masterHolder = new ConnectionHolder(
                                                                    repHandle.getMasterJdbcConnection());

               if (timeout != TransactionDefinition.TIMEOUT_DEFAULT) {
                  masterHolder.setTimeoutInSeconds(timeout);
               }

               if (logger.isDebugEnabled()) {
                  logger.debug("Exposing ODI-JPA transaction as JDBC transaction ["
                     + masterHolder.getConnectionHandle() + "]");
               }

               // The master connection is bound before the work connection. If anything fails
               // partway, the catch below removes whichever of the two did get bound.
               TransactionSynchronizationManager.bindResource(doGetMasterRepositoryDataSource(),
                                                              masterHolder);
               txObject.setMasterConnectionHolder(masterHolder);

               // A work connection is exposed only when the factory has a work repository
               // DataSource. With master only, the work holder stays null.
               if (hasWorkRepositoryDataSource()) {
                  ConnectionHolder workHolder = new ConnectionHolder(
                                                                     repHandle.getWorkJdbcConnection());

                  if (timeout != TransactionDefinition.TIMEOUT_DEFAULT) {
                     workHolder.setTimeoutInSeconds(timeout);
                  }

                  if (logger.isDebugEnabled()) {
                     logger.debug("Exposing ODI-JPA transaction as JDBC transaction ["
                        + workHolder.getConnectionHandle() + "]");
                  }

                  TransactionSynchronizationManager.bindResource(doGetWorkRepositoryDataSource(),
                                                                 workHolder);
                  txObject.setWorkConnectionHolder(workHolder);
               }
            } catch (Exception e) {
               // If anything goes wrong, unbind our connection holders from the
               // thread before rethrowing.
               if (TransactionSynchronizationManager.hasResource(doGetMasterRepositoryDataSource())) {
                  TransactionSynchronizationManager.unbindResource(doGetMasterRepositoryDataSource());
               }

               if (hasWorkRepositoryDataSource() && TransactionSynchronizationManager.hasResource(doGetWorkRepositoryDataSource())) {
                  TransactionSynchronizationManager.unbindResource(doGetWorkRepositoryDataSource());
               }

               // This rethrow reaches the outer catch, which closes a new entity manager and wraps
               // the error in CannotCreateTransactionException.
               throw e;
            }
         } else if (logger.isDebugEnabled()) {
            logger.debug("Not exposing ODI-JPA transaction ["
               + em
               + "] as JDBC transaction because OdiEntityManagerFactory ["
               + getOdiEntityManagerFactory() + "] does not support JDBC Connection retrieval");
         }

         // Bind the session holder to the thread.
         if (txObject.isNewOdiEntityManagerHolder()) {
            // Only a newly created holder is bound, since a pre-bound one is already on the
            // thread. It is also bound under its EclipseLink session, when there is one, so
            // lookups by either key find the same holder.
            TransactionSynchronizationManager.bindResource(getOdiEntityManagerFactory(),
                                                           txObject.getOdiEntityManagerHolder());

            org.eclipse.persistence.sessions.Session session = txObject
               .getOdiEntityManagerHolder().getSession();
            if (session != null) {
               TransactionSynchronizationManager.bindResource(session,
                                                              txObject.getOdiEntityManagerHolder());
            }
         }

         // Marks the holder as owned by this transaction. A later doBegin that finds it on the
         // thread will then open a new entity manager rather than share this one.
         txObject.getOdiEntityManagerHolder().setSynchronizedWithTransaction(true);
      } catch (TransactionException ex) {
         // TransactionExceptions keep their type; every other exception is wrapped below. In both
         // cases a new entity manager is released first.
         closeEntityManagerAfterFailedBegin(txObject);

         throw ex;
      } catch (Exception ex) {
         closeEntityManagerAfterFailedBegin(txObject);

         throw new CannotCreateTransactionException(
                                                    "Could not open ODI-JPA EntityManager for transaction", ex);
      }
   }

   protected JpaOdiEntityManager createOdiEntityManagerForTransaction() {
      return (JpaOdiEntityManager) getOdiEntityManagerFactory().createOdiEntityManager();
   }

   /**
    * Only a newly created entity manager is rolled back and closed. A pre-bound one belongs to its
    * binder. Rollback failures are only logged, and the close still runs in the finally block.
    */
   protected void closeEntityManagerAfterFailedBegin(JpaTransactionObject pTxObject) {
      if (pTxObject.isNewOdiEntityManagerHolder()) {
         JpaOdiEntityManager em = (JpaOdiEntityManager) pTxObject.getOdiEntityManagerHolder()
            .getOdiEntityManager();
         try {
            if (em.getJpaEntityManager().getTransaction().isActive()) {
               em.getJpaEntityManager().getTransaction().rollback();
            }
         } catch (Throwable ex) {
            logger.debug("Could not rollback EntityManager after failed transaction begin", ex);
         } finally {
            OdiEntityManagerFactoryUtils.closeEntityManager(em);
         }
      }
   }

   protected void doCommit(DefaultTransactionStatus pStatus) throws TransactionException {
      JpaTransactionObject txObject = (JpaTransactionObject) pStatus.getTransaction();
      if (pStatus.isDebug()) {
         logger.debug("Committing ODI-JPA transaction on EntityManager ["
            + txObject.getOdiEntityManagerHolder().getOdiEntityManager() + "]");
      }

      // The cast assumes the factory produced a JpaTopLinkOdiEntityManager. Pre-commit handlers
      // run before the commit, so work they do is part of it.
      JpaTopLinkOdiEntityManager em = (JpaTopLinkOdiEntityManager) txObject
         .getOdiEntityManagerHolder().getOdiEntityManager();
      em.invokePreCommitHandlers();

      try {
         javax.persistence.EntityTransaction tx = ((JpaOdiEntityManager) txObject
            .getOdiEntityManagerHolder().getOdiEntityManager()).getJpaEntityManager()
            .getTransaction();
         tx.commit();
      } catch (javax.persistence.RollbackException ex) {
         logger.error(OdiLogger.getStackTrace(ex));

         // The cause is examined in order: security errors are rethrown unchanged, EclipseLink
         // errors are converted by SessionFactoryUtils, and other runtime causes go through JPA
         // exception conversion. Anything left over becomes a TransactionSystemException.
         if (ex.getCause() instanceof OdiSecurityException) {
            throw (OdiSecurityException) ex.getCause();
         }

         if (ex.getCause() instanceof org.eclipse.persistence.exceptions.EclipseLinkException) {
            throw SessionFactoryUtils
               .convertTopLinkAccessException((org.eclipse.persistence.exceptions.EclipseLinkException) ex
                  .getCause());
         }

         if (ex.getCause() instanceof RuntimeException) {
            DataAccessException dex = EntityManagerFactoryUtils
               .convertJpaAccessExceptionIfPossible((RuntimeException) ex.getCause());

            if (null != dex) {
               throw dex;
            }
         }

         throw new TransactionSystemException("Could not commit ODI-JPA transaction", ex);
      } catch (RuntimeException ex) {
         // Try to convert to a Spring exception.
         throw DataAccessUtils.translateIfNecessary(ex, new PersistenceExceptionTranslator() {
            public DataAccessException translateExceptionIfPossible(RuntimeException ex) {
               return EntityManagerFactoryUtils.convertJpaAccessExceptionIfPossible(ex);
            }
         });
      }
   }

   /**
    * Collects whatever entity manager holder and repository connection holders are already bound
    * to this thread. The work holder is looked up only when a work repository DataSource exists,
    * and missing resources are left null.
    */
   protected Object doGetTransaction() throws TransactionException {
      JpaTransactionObject txObject = new JpaTransactionObject();

      OdiEntityManagerHolder emHolder = (OdiEntityManagerHolder) TransactionSynchronizationManager
         .getResource(getOdiEntityManagerFactory());
      if (emHolder != null) {
         if (logger.isDebugEnabled()) {
            logger.debug("Found thread-bound OdiEntityManager [" + emHolder.getOdiEntityManager()
               + "] for ODI transaction");
         }
         txObject.setOdiEntityManagerHolder(emHolder, false);
      }

      DataSource masterDs = doGetMasterRepositoryDataSource();
      ConnectionHolder masterConHolder = (ConnectionHolder) TransactionSynchronizationManager
         .getResource(masterDs);
      txObject.setMasterConnectionHolder(masterConHolder);

      if (hasWorkRepositoryDataSource()) {
         DataSource workDs = doGetWorkRepositoryDataSource();
         ConnectionHolder workConHolder = (ConnectionHolder) TransactionSynchronizationManager
            .getResource(workDs);
         txObject.setWorkConnectionHolder(workConHolder);
      }

      return txObject;
   }

   protected void doRollback(DefaultTransactionStatus pStatus) throws TransactionException {
      JpaTransactionObject txObject = (JpaTransactionObject) pStatus.getTransaction();

      if (pStatus.isDebug()) {
         logger.debug("Rolling back ODI-JPA transaction on EntityManager ["
            + txObject.getOdiEntityManagerHolder().getOdiEntityManager() + "]");
      }

      try {
         javax.persistence.EntityTransaction tx = ((JpaOdiEntityManager) txObject
            .getOdiEntityManagerHolder().getOdiEntityManager()).getJpaEntityManager()
            .getTransaction();
         if (tx.isActive()) {
            tx.rollback();
         }
      } catch (javax.persistence.PersistenceException ex) {
         throw new TransactionSystemException("Could not roll back ODI-JPA transaction", ex);
      } catch (org.eclipse.persistence.exceptions.DatabaseException ex) {
         throw new TransactionSystemException("Could not roll back ODI-JPA transaction", ex);
      } finally {
         // A pre-bound entity manager outlives this transaction. Its persistence context and
         // pending change notifications are discarded even when rollback fails, so nothing rolled
         // back leaks into later use.
         if (!txObject.isNewOdiEntityManagerHolder()) {
            // Clear all pending inserts/updates/deletes
            // in case of a pre-bound ODI-JPA EntityManager.
            ((JpaOdiEntityManager) txObject.getOdiEntityManagerHolder()
               .getOdiEntityManager()).getJpaEntityManager().clear();

            OdiChangeNotificationManager.clear(txObject.getOdiEntityManagerHolder()
               .getChangeNotificationManagerHandle());
         }

      }
   }

   protected void doSetRollbackOnly(DefaultTransactionStatus pStatus) {
      JpaTransactionObject txObject = (JpaTransactionObject) pStatus.getTransaction();
      if (pStatus.isDebug()) {
         logger.debug("Setting ODI-JPA transaction on EntityManager ["
            + txObject.getOdiEntityManagerHolder().getOdiEntityManager() + "] rollback-only");
      }
      txObject.setRollbackOnly();
   }

   /**
    * Cleanup order: unbind the holder keys this manager bound, clear the holder, unbind and
    * release the JDBC connections, let the factory clean up its transaction data, then close a
    * new, non-extended entity manager.
    */
   protected void doCleanupAfterCompletion(Object pTransaction) {
      JpaTransactionObject txObject = (JpaTransactionObject) pTransaction;

      // Remove the entity manager holder from the thread.
      if (txObject.isNewOdiEntityManagerHolder()) {
         TransactionSynchronizationManager.unbindResource(getOdiEntityManagerFactory());
         org.eclipse.persistence.sessions.Session session = txObject
            .getOdiEntityManagerHolder().getSession();
         if (session != null) {
            TransactionSynchronizationManager.unbindResource(session);
         }
      }
      txObject.getOdiEntityManagerHolder().clear();

      RepositoryConnectionsHandle repHandle = null;

      // Remove the JDBC connection holder from the thread, if exposed.
      if (txObject.hasMasterConnectionHolder()) {
         TransactionSynchronizationManager.unbindResource(doGetMasterRepositoryDataSource());

         // The work connection is unbound and released only together with a master holder, because
         // doBegin exposes work only after master.
         if (txObject.hasWorkConnectionHolder()) {
            TransactionSynchronizationManager.unbindResource(doGetWorkRepositoryDataSource());
            repHandle = new RepositoryConnectionsHandle(txObject.getMasterConnectionHolder()
               .getConnectionHandle(), txObject.getWorkConnectionHolder()
               .getConnectionHandle());
         } else {
            repHandle = new RepositoryConnectionsHandle(txObject.getMasterConnectionHolder()
               .getConnectionHandle());
         }

         try {
            getOdiEntityManagerFactory()
               .releaseRepositoryJdbcConnections(repHandle, (JpaOdiEntityManager) txObject
                  .getOdiEntityManagerHolder().getOdiEntityManager());
         } catch (Exception e) {
            logger.error("Could not close JDBC connections after transaction", e);
         }
      }

      // Let the factory clean up its transaction data.
      getOdiEntityManagerFactory().cleanupTransaction(txObject.getTransactionData());

      if (txObject.isNewOdiEntityManagerHolder()) {
         // An extended entity manager is meant to span several transactions, so it stays open
         // although this transaction created its holder.
         if (txObject.getOdiEntityManagerHolder().isExtendedOdiEntityManager()) {
            logger.debug("Not closing extended ODI-JPA EntityManager after transaction");
         } else {
            JpaOdiEntityManager em = (JpaOdiEntityManager) txObject
               .getOdiEntityManagerHolder().getOdiEntityManager();

            if (logger.isDebugEnabled()) {
               logger.debug("Closing ODI-JPA EntityManager [" + em + "] after transaction");
            }

            OdiEntityManagerFactoryUtils.closeEntityManager(em);
         }
      } else {
         logger.debug("Not closing pre-bound ODI-JPA EntityManager after transaction");
      }
   }

   /**
    * Detaches the current resources from both the transaction object and the thread, so the
    * suspending transaction starts with a clean thread. This assumes an entity manager holder is
    * bound to the factory key.
    */
   protected Object doSuspend(Object pTransaction) {
      JpaTransactionObject txObject = (JpaTransactionObject) pTransaction;

      // Clearing the holder on the transaction object makes hasTransaction false, while the
      // suspended holder keeps its own state.
      txObject.setOdiEntityManagerHolder(null, false);
      OdiEntityManagerHolder entityManagerHolder = (OdiEntityManagerHolder) TransactionSynchronizationManager
         .unbindResource(getOdiEntityManagerFactory());

      org.eclipse.persistence.sessions.Session session = entityManagerHolder.getSession();
      if (session != null) {
         TransactionSynchronizationManager.unbindResource(session);
      }

      txObject.setMasterConnectionHolder(null);
      txObject.setWorkConnectionHolder(null);

      ConnectionHolder masterConnHolder = null;
      ConnectionHolder workConnHolder = null;

      if (TransactionSynchronizationManager.hasResource(doGetMasterRepositoryDataSource())) {
         masterConnHolder = (ConnectionHolder) TransactionSynchronizationManager
            .unbindResource(doGetMasterRepositoryDataSource());
      }

      if (hasWorkRepositoryDataSource()) {
         if (TransactionSynchronizationManager.hasResource(doGetWorkRepositoryDataSource())) {
            workConnHolder = (ConnectionHolder) TransactionSynchronizationManager
               .unbindResource(doGetWorkRepositoryDataSource());
         }
      }

      return new SuspendedResourcesHolder(entityManagerHolder, masterConnHolder,
                                          workConnHolder);
   }

   /**
    * Rebinds exactly what doSuspend unbound, under the same keys. The entity manager holder is
    * assumed non-null, while connection holders are rebound only if they were bound at suspend
    * time.
    */
   protected void doResume(Object pTransaction, Object pSuspendedResources) {
      SuspendedResourcesHolder resourcesHolder = (SuspendedResourcesHolder) pSuspendedResources;

      OdiEntityManagerHolder emHolder = resourcesHolder.getOdiEntityManagerHolder();

      TransactionSynchronizationManager.bindResource(getOdiEntityManagerFactory(), emHolder);

      org.eclipse.persistence.sessions.Session session = emHolder.getSession();
      if (session != null) {
         TransactionSynchronizationManager.bindResource(session, emHolder);
      }

      if (resourcesHolder.getMasterConnectionHolder() != null) {
         TransactionSynchronizationManager
            .bindResource(doGetMasterRepositoryDataSource(),
                          resourcesHolder.getMasterConnectionHolder());
      }

      if (hasWorkRepositoryDataSource()) {
         if (resourcesHolder.getWorkConnectionHolder() != null) {
            TransactionSynchronizationManager
               .bindResource(doGetWorkRepositoryDataSource(),
                             resourcesHolder.getWorkConnectionHolder());
         }
      }
   }

   private DataSource doGetWorkRepositoryDataSource() {
      return getOdiEntityManagerFactory().getWorkRepositoryDataSource();
   }

   private boolean hasWorkRepositoryDataSource() {
      return getOdiEntityManagerFactory().hasWorkRepositoryDataSource();
   }

   private DataSource doGetMasterRepositoryDataSource() {
      return getOdiEntityManagerFactory().getMasterRepositoryDataSource();
   }

   public JpaOdiEntityManagerFactory getOdiEntityManagerFactory() {
      return mOdiEntityManagerFactory;
   }

   /**
    * Returning true means commit is still attempted on a transaction marked rollback-only by a
    * participant. The JPA commit then fails with a RollbackException, which doCommit translates,
    * so the caller gets an exception rather than a silent rollback.
    */
   protected boolean shouldCommitOnGlobalRollbackOnly() {
      return true;
   }

   /**
    * An existing transaction means a thread-bound holder marked active by an earlier doBegin, not
    * just any bound holder.
    */
   protected boolean isExistingTransaction(Object pTransaction) throws TransactionException {
      return ((JpaTransactionObject) pTransaction).hasTransaction();
   }

   /**
    * No JDBC savepoints are used for nested transactions.
    */
   protected boolean useSavepointForNestedTransaction() {
      return false;
   }
}
