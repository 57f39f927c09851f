package oracle.odi.core.security;

import javax.sql.DataSource;

import oracle.odi.core.security.support.PasswordStorageConfigurationDao;
import oracle.odi.core.security.support.csf.CsfAccessor;
import oracle.odi.core.security.support.csf.CsfUtils;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Service used to identify and fix password storage issues of a repository,
 * such as when a repository is locked with password storage being configured on
 * an unavailable wallet.
 * 
 * 
 */
public class PasswordStorageRecoveryService {

    /** The JDBC template used to execute DB queries. */
    private JdbcTemplate mMasterJdbcTemplate;
    /** The master reposotiry data source. */
    private DataSource mMasterDataSource;
    /** The repository DAO used to access password storage configuration. */
    private PasswordStorageConfigurationDao mPasswordStorageConfigDao;
    /** The transaction manager. */
    private DataSourceTransactionManager mMasterTxManager;

    /**
     * Constructs a new rercovery service for a master repository.
     * 
     * @param pMasterDataSource The master repository datasource.
     */
    public PasswordStorageRecoveryService(DataSource pMasterDataSource) {
        // The DAO, the JDBC template and the transaction manager are all built on this one data
        // source, so every step of this service works against the same master repository.
        mMasterDataSource = pMasterDataSource;
        mMasterTxManager = new DataSourceTransactionManager(mMasterDataSource);
        mPasswordStorageConfigDao = new PasswordStorageConfigurationDao(mMasterDataSource);
        mMasterJdbcTemplate = new JdbcTemplate(mMasterDataSource);

    }

    /**
     * Check if the repository is configured to use external password storage.
     * 
     * @return True if repository is configured to use external password storage.
     */
    public boolean isUsingExternalPasswordStorage() {
        // The configuration is read again on each call; this service keeps no copy of it.
        return !mPasswordStorageConfigDao.getPasswordStorageConfiguration().isInternal();
    }

    /**
     * Check if external password storage is accessible. It returns false if
     * repository is using internal password storage.
     * 
     * @return True if the repository external password is accessible.
     */
    public boolean isExternalPasswordStorageAccessible() {
        if (!isUsingExternalPasswordStorage()) {
            return false;
        }
        // The cast relies on the check above. Any configuration that is not internal must be the
        // CSF kind, or a ClassCastException is thrown here.
        PasswordStorageConfiguration.CsfPasswordStorageConfiguration conf = (PasswordStorageConfiguration.CsfPasswordStorageConfiguration) mPasswordStorageConfigDao
                .getPasswordStorageConfiguration();
        // queryForInt requires exactly one row in SNP_LOC_REP and throws otherwise. The short id
        // scopes the CSF accessor to this master repository.
        int masterRepositoryId = mMasterJdbcTemplate.queryForInt("select REP_SHORT_ID from SNP_LOC_REP");
        CsfAccessor csfAccessor = CsfUtils.createCsfAccessor(conf, masterRepositoryId, mMasterDataSource);
        try {
            csfAccessor.testServerAccess();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Reset the repository to use internal password storage.
     */
    public void resetToInternalPasswordStorage() {
        new TransactionTemplate(mMasterTxManager).execute(new TransactionCallback() {
            @Override
            public Object doInTransaction(TransactionStatus pStatus) {
                // Only the stored configuration is rewritten. No password is read from the wallet,
                // so this step does not need the wallet to be reachable.
                mPasswordStorageConfigDao.setPasswordStorageConfiguration(new PasswordStorageConfiguration.InternalPasswordStorageConfiguration());
                // Cleared inside the same callback as the save, so state built from the old CSF
                // configuration is not reused afterwards.
                CsfUtils.clearCache();
                return null;
            }
        });

    }
}
