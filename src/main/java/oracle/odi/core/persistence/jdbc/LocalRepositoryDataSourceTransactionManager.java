/*
 * Presents a master data source and an optional work data source as one
 * PlatformTransactionManager, each driven by its own Spring DataSourceTransactionManager.
 * getTransaction begins the work transaction before the master one and rolls the work one back if
 * the master begin fails. commit commits master first, and commits work only after that succeeds,
 * rolling work back if the master commit throws. rollback attempts both. The two statuses travel
 * together in a RepositoryTransactionStatus, which must be passed back to commit or rollback.
 */
package oracle.odi.core.persistence.jdbc;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.NestedTransactionNotSupportedException;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.util.Assert;

public class LocalRepositoryDataSourceTransactionManager implements PlatformTransactionManager {

	private DataSource mMasterDataSource;
	private DataSource mWorkDataSource;
	
    private DataSourceTransactionManager mMasterDataSourceTransactionManager;
    /**
     * Stays null when no work data source was given, so every work-side step checks it before use.
     */
    private DataSourceTransactionManager mWorkDataSourceTransactionManager;

	public LocalRepositoryDataSourceTransactionManager(DataSource pMasterDataSource, DataSource pWorkDataSource) {
		// Only the master is required; a null work data source turns this into a plain
		// single-data-source manager.
		Assert.notNull(pMasterDataSource, "masterDataSource must be set");

		mMasterDataSource = pMasterDataSource;
		mWorkDataSource = pWorkDataSource;
		
		mMasterDataSourceTransactionManager = new DataSourceTransactionManager(mMasterDataSource);
		if (mWorkDataSource != null) {
			mWorkDataSourceTransactionManager = new DataSourceTransactionManager(mWorkDataSource);
		}
	}
	
	public DataSource getMasterDataSource() {
		return mMasterDataSource;
	}
	
	public DataSource getWorkDataSource() {
		return mWorkDataSource;
	}

	public final void commit(TransactionStatus pStatus) throws TransactionException {
		// Accepts only statuses produced by getTransaction of this class, because the two inner
		// statuses are read from it.
		Assert.isInstanceOf(RepositoryTransactionStatus.class, pStatus);
		RepositoryTransactionStatus status = (RepositoryTransactionStatus) pStatus;
		
		try {
			// Master is committed first so that, if it throws, the work transaction can still be
			// rolled back instead of being kept. A failure in the later work commit cannot undo a
			// master commit that already happened.
			mMasterDataSourceTransactionManager.commit(status.mMasterTxStatus);
		} catch(RuntimeException e) {
			if (mWorkDataSourceTransactionManager != null) {
				mWorkDataSourceTransactionManager.rollback(status.mWorkTxStatus);
			}
			throw e;
		} catch(Error e) {
			if (mWorkDataSourceTransactionManager != null) {
				mWorkDataSourceTransactionManager.rollback(status.mWorkTxStatus);
			}
			throw e;
		}
		if (mWorkDataSourceTransactionManager != null) {
			mWorkDataSourceTransactionManager.commit(status.mWorkTxStatus);
		}
	}

	public final TransactionStatus getTransaction(TransactionDefinition pDefinition)	throws TransactionException {
		// Start work transaction first
		TransactionStatus workTransactionStatus = null;
		if (mWorkDataSourceTransactionManager != null) {
			// The copy keeps the caller's propagation, isolation, timeout and read-only settings;
			// only the name differs between the two transactions.
			DefaultTransactionDefinition workTxDef = new DefaultTransactionDefinition(pDefinition);
			workTxDef.setName("ODI Work repository transaction");
			workTransactionStatus = mWorkDataSourceTransactionManager.getTransaction(workTxDef);
		}
		
		DefaultTransactionDefinition masterTxDef = new DefaultTransactionDefinition(pDefinition);
		masterTxDef.setName("ODI Master repository transaction");
		TransactionStatus masterTransactionStatus;
		try {
			masterTransactionStatus = mMasterDataSourceTransactionManager.getTransaction(masterTxDef);
		} catch(RuntimeException e) {
			if (mWorkDataSourceTransactionManager != null) {
				// Undoes the work transaction already begun above, so a failed master begin leaves
				// nothing open.
				mWorkDataSourceTransactionManager.rollback(workTransactionStatus);
			}
			throw e;
		} catch(Error e) {
			if (mWorkDataSourceTransactionManager != null) {
				mWorkDataSourceTransactionManager.rollback(workTransactionStatus);
			}
			throw e;
		}
		
		// workTransactionStatus is null here when no work data source is configured.
		return new RepositoryTransactionStatus(masterTransactionStatus, workTransactionStatus);
	}
	
	public final void rollback(TransactionStatus pStatus) throws TransactionException {
		Assert.isInstanceOf(RepositoryTransactionStatus.class, pStatus);
		RepositoryTransactionStatus status = (RepositoryTransactionStatus) pStatus;
		
		try {
			// The finally block makes the work rollback run even when the master rollback throws;
			// an exception thrown by the work rollback then takes the place of the master one.
			mMasterDataSourceTransactionManager.rollback(status.mMasterTxStatus);
		} finally {
			if (mWorkDataSourceTransactionManager != null) {
				mWorkDataSourceTransactionManager.rollback(status.mWorkTxStatus);
			}
		}
	}
	
	/**
	 * Pairs the master and work statuses; the work status is null when there is no work data
	 * source.
	 */
	private static class RepositoryTransactionStatus implements TransactionStatus {

		private TransactionStatus mMasterTxStatus;
		private TransactionStatus mWorkTxStatus;

		public RepositoryTransactionStatus(TransactionStatus pMasterTxStatus, TransactionStatus pWorkTxStatus) {
			mMasterTxStatus = pMasterTxStatus;
			mWorkTxStatus = pWorkTxStatus;
		}

        public boolean hasSavepoint() {
            // Savepoints are never offered, matching the three savepoint methods below, which all
            // throw.
            return false;
        }

        
        public boolean isCompleted() {
			// Completion, new-transaction and rollback-only states are answered from the master
			// status alone.
			return mMasterTxStatus.isCompleted();
		}

		public boolean isNewTransaction() {
			return mMasterTxStatus.isNewTransaction();
		}

		public boolean isRollbackOnly() {
			return mMasterTxStatus.isRollbackOnly();
		}

		public void setRollbackOnly() {
			// Marks both sides so that a later commit rolls back master and work alike.
			mMasterTxStatus.setRollbackOnly();
			if(mWorkTxStatus!=null) {
				mWorkTxStatus.setRollbackOnly();
			} 
		}

        public Object createSavepoint() throws TransactionException {
            throw new NestedTransactionNotSupportedException("Savepoint are not supported");
        }

        
        public void releaseSavepoint(Object pObj) throws TransactionException {
            throw new NestedTransactionNotSupportedException("Savepoint are not supported");
        }

        
        public void rollbackToSavepoint(Object pObj) throws TransactionException {
            throw new NestedTransactionNotSupportedException("Savepoint are not supported");
        }

        
        public void flush() {
			// Each side is flushed only if present; the work status is null without a work data
			// source.
			if (mMasterTxStatus != null) {
				mMasterTxStatus.flush();
			}
			if (mWorkTxStatus != null) {
				mWorkTxStatus.flush();
			}
		}
		
	}

}
