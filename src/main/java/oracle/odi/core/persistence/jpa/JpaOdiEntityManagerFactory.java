package oracle.odi.core.persistence.jpa;

import java.sql.SQLException;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.FlushModeType;
import javax.persistence.PersistenceException;
import javax.sql.DataSource;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.IOdiEntityManagerFactory;
import oracle.odi.core.persistence.support.RepositoryConnectionsHandle;
import oracle.odi.core.repository.MasterRepository;
import oracle.odi.core.repository.WorkRepository;

import org.springframework.transaction.InvalidIsolationLevelException;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionException;
import org.springframework.util.Assert;

/**
 * Abstract facade implementation of {@link IOdiEntityManagerFactory} for JPA
 * EntityManager handling.
 * <p>
 * Handles transaction begin as well as Master and Work repository
 * {@link javax.sql.DataSource} retrieval and RepositoryConnectionsHandle management.
 *
 * @see IOdiEntityManagerFactory
 */
public abstract class JpaOdiEntityManagerFactory 
	implements IOdiEntityManagerFactory {

	protected MasterRepository mMasterRepository;
	protected WorkRepository mWorkRepository;

	private EntityManagerFactory mJpaEntityManagerFactory;

	public JpaOdiEntityManagerFactory(
		EntityManagerFactory pJpaEntityManagerFactory, 
		MasterRepository pMasterRepos,
		WorkRepository pWorkRepos) {
		// Work repository may be null; only the JPA factory and master repository are required.
		mJpaEntityManagerFactory = pJpaEntityManagerFactory;
		mMasterRepository = pMasterRepos;
		mWorkRepository = pWorkRepos;

		// To verify the initialization. 
		Assert.notNull(mJpaEntityManagerFactory, "JPA EntityManagerFactory must be set");
		Assert.notNull(mMasterRepository, "Master repository must be set");
	}

	
    /**
     * Wraps the given JPA EntityManager into an IOdiEntityManager.
     */
	protected abstract IOdiEntityManager createOdiEntityManager(EntityManager pJpaEntityManager);

	
    /**
     * {@inheritDoc}
     */
	public IOdiEntityManager createOdiEntityManager() {

		EntityManager em = mJpaEntityManagerFactory.createEntityManager();
		// COMMIT flush mode defers writes until commit instead of flushing before queries.
		em.setFlushMode(FlushModeType.COMMIT);
		
		return createOdiEntityManager(em);
	}


	/**
	 * 
	 * <p> This method would be in charge of beginning the transaction through its own underlying EM
	 * 
	 */
	public Object beginTransaction(JpaOdiEntityManager pEm, TransactionDefinition pDefinition) 
		throws PersistenceException, SQLException, TransactionException {
		
		// Only the default isolation level is accepted, because plain JPA transactions cannot set
		// one.
		if (pDefinition.getIsolationLevel() != TransactionDefinition.ISOLATION_DEFAULT) {
			throw new InvalidIsolationLevelException("Standard JPA does not support custom isolation levels - use a special JpaDialect for your JPA implementation");
		}
		
		// Begins on the wrapped manager's own resource-local transaction, which fails if it is not
		// resource-local or a transaction is already active.
		pEm.getJpaEntityManager().getTransaction().begin();

		// No transaction data is produced, so cleanupTransaction has nothing to release.
		Object transactionData = null;
		return transactionData;
	}


	/**
	 * 
	 * <p> This method release any resources required by a JPA transaction <code>pTransactionData</code> object 
	 * 
	 */
	public void cleanupTransaction(Object pTransactionData) {
		//nothing to do on the transaction data
	}


	/**
	 * No repository JDBC connections handle by default.
	 */
	public RepositoryConnectionsHandle getRepositoryJdbcConnections(JpaOdiEntityManager pEm, boolean pReadOnly) 
			throws PersistenceException, SQLException {
		// Null means no JDBC connection handle is supplied; callers must handle that.
		return null;
	}


	/**
	 * Nothing to release by default.
	 */
	public void releaseRepositoryJdbcConnections(RepositoryConnectionsHandle pRepositoryJdbcConnections, JpaOdiEntityManager pEm)
			throws PersistenceException, SQLException {
	}

	
	/**
	 * @return javax.sql.DataSource the master repository datasource
	 */
	public DataSource getMasterRepositoryDataSource() {
		return mMasterRepository.getDataSource();
	}

	
	/**
	 * @return javax.sql.DataSource the work repository datasource or <code>null</code> if no work repository is configured in this factory
	 * @see #hasWorkRepositoryDataSource()
	 */
	public DataSource getWorkRepositoryDataSource() {
		// Guarded because the work repository is optional.
		if (hasWorkRepositoryDataSource()) {
			return mWorkRepository.getDataSource();
		}
		return null;
	}

	
	/**
	 * @return <code>true</code> if a work repository is configured in this factory <code>false</code> otherwise 
	 */
	public boolean hasWorkRepositoryDataSource() {
		return mWorkRepository != null;
	}


	public EntityManagerFactory getJpaEntityManagerFactory() {
		return mJpaEntityManagerFactory;
	}



	
}
