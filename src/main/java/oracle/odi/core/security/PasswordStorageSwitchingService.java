package oracle.odi.core.security;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import oracle.odi.core.security.support.PasswordStorageConfigurationDao;
import oracle.odi.core.security.support.csf.CsfAccessor;
import oracle.odi.core.security.support.csf.CsfUtils;
import oracle.odi.core.security.support.csf.PasswordAccesor;
import oracle.odi.core.security.support.csf.StoredInMasterPasswordAccesor;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Service used to switch from one type of password storage configuration to
 * another.
 * 
 * 
 */
public class PasswordStorageSwitchingService {

    /**
     * The master data source.
     */
    private DataSource mMasterDataSource;
    /**
     * The master DB template.
     */
    private JdbcTemplate mMasterJdbcTemplate;

    /**
     * The repository DAO used to access password storage configuration.
     */
    private PasswordStorageConfigurationDao mPasswordStorageConfigDao;

    /**
     * The list of accessors to retrieve the passwords in internal storage and
     * to copy them in the CSF.
     */
    private List<PasswordAccesor> mPasswordsAccessors;

    /**
     * The transacdtion manager.
     */
    private PlatformTransactionManager mMasterTxManager;

    /**
     * Constructs a new password storage switching service for a master
     * repository.
     * 
     * @param pMasterDataSource The master repository data source.
     */
    public PasswordStorageSwitchingService(DataSource pMasterDataSource) {
        mMasterDataSource = pMasterDataSource;
        mMasterTxManager = new DataSourceTransactionManager(mMasterDataSource);
        mPasswordStorageConfigDao = new PasswordStorageConfigurationDao(mMasterDataSource);
        mMasterJdbcTemplate = new JdbcTemplate(mMasterDataSource);
        this.mPasswordsAccessors = new ArrayList<PasswordAccesor>();
        // Each accessor covers one password column of one master table; the first argument is kept
        // as given. SNP_ESS appears twice for two different columns. Every move reads, writes and
        // deletes in this list order.
        mPasswordsAccessors.add(new StoredInMasterPasswordAccesor(mMasterJdbcTemplate, "OdiDataServer@_",
                "SNP_CONNECT", "I_CONNECT", "PASS"));
        mPasswordsAccessors.add(new StoredInMasterPasswordAccesor(mMasterJdbcTemplate, "OdiEssDesigntime@_",
                "SNP_ESS", "I_ESS", "SECU_CREDENTIALS"));
        mPasswordsAccessors.add(new StoredInMasterPasswordAccesor(mMasterJdbcTemplate, "OdiEssRuntime@_", "SNP_ESS",
                "I_ESS", "SECU_RUNTIME_CREDENTIALS"));
        mPasswordsAccessors.add(new StoredInMasterPasswordAccesor(mMasterJdbcTemplate, "OdiContext@_", "SNP_CONTEXT",
                "I_CONTEXT", "CONF_PASSW"));
    }

    /**
     * Get the current password storage configuration.
     * 
     * @return The current password storage configuration.
     */
    public PasswordStorageConfiguration getCurrentPasswordStorageConfiguration() {
        return mPasswordStorageConfigDao.getPasswordStorageConfiguration();
    }

    /**
     * Switch the master repository to a new password storage configuration.
     * 
     * @param pNewPasswordStorageConfig The new password storage configuration.
     */
    public void switchToNewPasswordStorage(PasswordStorageConfiguration pNewPasswordStorageConfig) {
        PasswordStorageConfiguration oldPasswordStorageConf = getCurrentPasswordStorageConfiguration();

        // Equal configurations return here, so nothing is moved and the cache is not cleared.
        if (oldPasswordStorageConf.equals(pNewPasswordStorageConfig)) {
            return;
        }
        // Fails unless SNP_LOC_REP holds exactly one row, before any storage is touched.
        int masterRepositoryId = mMasterJdbcTemplate.queryForInt("select REP_SHORT_ID from SNP_LOC_REP");
        if (!pNewPasswordStorageConfig.isInternal()) {
            // The new wallet is tested before anything moves, so an unreachable target fails with
            // both storages and the configuration unchanged.
            CsfAccessor newCsfAccessor = CsfUtils.createCsfAccessor((PasswordStorageConfiguration.CsfPasswordStorageConfiguration) pNewPasswordStorageConfig,
                    masterRepositoryId, mMasterDataSource);
            // test new accessor
            newCsfAccessor.testServerAccess();
            // When moving between two wallets, the old one is tested as well. Both must answer
            // before any password is copied.
            if (!oldPasswordStorageConf.isInternal()) {
                CsfAccessor oldCsfAccessor = CsfUtils.createCsfAccessor((PasswordStorageConfiguration.CsfPasswordStorageConfiguration) oldPasswordStorageConf,
                        masterRepositoryId, mMasterDataSource);
                // test old accessor
                oldCsfAccessor.testServerAccess();
                moveFromCsfToCsf(oldCsfAccessor, newCsfAccessor, pNewPasswordStorageConfig);
            }
            // Internal password storage, no old csf accessor
            else {
                // Coming from internal storage there is no old wallet to test.
                moveFromInternalToCsf(newCsfAccessor, pNewPasswordStorageConfig);
            }
        }
        // New internal password storage
        else {
            // Old CSF password storage to new internal
            if (!oldPasswordStorageConf.isInternal()) {
                // test old accessor
                CsfAccessor oldCsfAccessor = CsfUtils.createCsfAccessor((PasswordStorageConfiguration.CsfPasswordStorageConfiguration) oldPasswordStorageConf,
                        masterRepositoryId, mMasterDataSource);
                // The old wallet must answer before passwords are pulled back into internal
                // storage.
                oldCsfAccessor.testServerAccess();
                moveFromCsfToInternal(oldCsfAccessor, pNewPasswordStorageConfig);
            }
        }
        // Reached only when no test or move threw. When both configurations are internal, nothing
        // is moved above and only the cache is cleared.
        CsfUtils.clearCache();
    }

    /**
     * Move password repository stored in CSF to internal password storage.
     * 
     * @param pOldCsfAccessor The old CSF accessor.
     * @param pNewPasswordStorageConfig The new internal password stroage
     *            configuration.
     */
    private void moveFromCsfToInternal(final CsfAccessor pOldCsfAccessor,
            final PasswordStorageConfiguration pNewPasswordStorageConfig) {
        // First we retrieve each password and write it in the internal storage.
        // We also keep track of each taken password for deletion
        final Map<PasswordAccesor, Map<Long, char[]>> passwordsMap = new LinkedHashMap<PasswordAccesor, Map<Long, char[]>>();
        // The wallet reads, the internal writes and the configuration save share one database
        // transaction. If any of them fails, the internal writes roll back and the old
        // configuration stays in force.
        new TransactionTemplate(mMasterTxManager).execute(new TransactionCallback() {
            @Override
            public Object doInTransaction(TransactionStatus pStatus) {
                for (PasswordAccesor passwordAccessor : mPasswordsAccessors) {
                    Map<Long, char[]> userPasswords = passwordAccessor.readPasswordsFromCsf(pOldCsfAccessor);
                    // What was read is kept per accessor so that only those same entries are
                    // deleted from the old wallet later.
                    passwordsMap.put(passwordAccessor, userPasswords);
                    passwordAccessor.writePasswordsToInternal(userPasswords);
                }
                // Finally we save the new configuration
                mPasswordStorageConfigDao.setPasswordStorageConfiguration(pNewPasswordStorageConfig);
                return null;
            }
        });
        // From the taken password, we delete them from the old wallet.
        for (PasswordAccesor passwordAccessor : mPasswordsAccessors) {
            // Deletion starts only after the commit. If it fails partway, the remaining passwords
            // stay in the old wallet as well as in internal storage.
            Map<Long, char[]> userPasswords = passwordsMap.get(passwordAccessor);
            passwordAccessor.deletePasswordsFromCsf(pOldCsfAccessor, userPasswords);
        }
    }

    /**
     * Move passwords from the internal password storage to a CSF password
     * storage.
     * 
     * @param pNewCsfAccessor The new CSF accessor.
     * @param pNewPasswordStorageConfig The new CSF password storage
     *            configuration.
     */
    private void moveFromInternalToCsf(final CsfAccessor pNewCsfAccessor,
            final PasswordStorageConfiguration pNewPasswordStorageConfig) {
        // The insertion-ordered map keeps the accessor order for the delete pass below.
        final Map<PasswordAccesor, Map<Long, char[]>> passwordsMap = new LinkedHashMap<PasswordAccesor, Map<Long, char[]>>();
        // The internal reads, the configuration save and the internal deletes run in one
        // transaction, so the deletes commit only together with the new configuration.
        new TransactionTemplate(mMasterTxManager).execute(new TransactionCallback() {

            @Override
            public Object doInTransaction(TransactionStatus pStatus) {
                // First we retrieve each password and write it in the new
                // wallet.
                // We also keep track of each taken password for deletion in
                // internal storage.
                for (PasswordAccesor passwordAccessor : mPasswordsAccessors) {
                    // All passwords of an accessor are read before any of them is written, so the
                    // same set is both copied and later deleted.
                    Map<Long, char[]> userPasswords = passwordAccessor.readPasswordsFromInternal();
                    // Save them in the wallet
                    passwordAccessor.writePasswordsToCsf(pNewCsfAccessor, userPasswords);
                    passwordsMap.put(passwordAccessor, userPasswords);
                }
                // Once the operation is done for all the passwords, we save the
                // new configuration.
                mPasswordStorageConfigDao.setPasswordStorageConfiguration(pNewPasswordStorageConfig);
                // Last step, we delete the taken password from the internal
                // storage.
                for (PasswordAccesor passwordAccessor : mPasswordsAccessors) {
                    // from the taken password, we delete them from the internal
                    // storage password.
                    Map<Long, char[]> userPasswords = passwordsMap.get(passwordAccessor);
                    // Only entries that were copied to the wallet are deleted. This runs after the
                    // new configuration is saved, within the same transaction.
                    passwordAccessor.deletePasswordsFromInternal(userPasswords);
                }
                return null;
            }
        });

    }

    /**
     * Move passwords from A to B CSF password storage.
     * 
     * @param pOldCsfAccessor The old CSF accessor.
     * @param pNewCsfAccessor The new CSF accessor.
     * @param pNewPasswordStorageConfig The new password storage configuration.
     */
    private void moveFromCsfToCsf(final CsfAccessor pOldCsfAccessor, CsfAccessor pNewCsfAccessor,
            final PasswordStorageConfiguration pNewPasswordStorageConfig) {
        // First we retrieve each password and write it in the new wallet.
        // We also keep track of each taken password for deletion in old wallet.
        final Map<PasswordAccesor, Map<Long, char[]>> passwordsMap = new LinkedHashMap<PasswordAccesor, Map<Long, char[]>>();
        // The copies run outside any transaction and before the configuration changes. The old
        // wallet stays the configured store until every accessor has been copied.
        for (PasswordAccesor passwordAccessor : mPasswordsAccessors) {
            Map<Long, char[]> userPasswords = passwordAccessor.readPasswordsFromCsf(pOldCsfAccessor);
            // Save them in the new wallet
            passwordAccessor.writePasswordsToCsf(pNewCsfAccessor, userPasswords);
            // Kept so that only the copied entries are deleted from the old wallet later.
            passwordsMap.put(passwordAccessor, userPasswords);
        }
        // Once the operation is done for all the passwords, we save the new
        // configuration.
        new TransactionTemplate(mMasterTxManager).execute(new TransactionCallback() {

            @Override
            public Object doInTransaction(TransactionStatus pStatus) {
                // Only the configuration save is transactional in this move.
                mPasswordStorageConfigDao.setPasswordStorageConfiguration(pNewPasswordStorageConfig);
                return null;
            }
        });
        // Last step, we delete the taken password from the old wallet.
        for (PasswordAccesor passwordAccessor : mPasswordsAccessors) {
            // from the taken password, we delete them from the old CSF .
            Map<Long, char[]> userPasswords = passwordsMap.get(passwordAccessor);
            // Runs after the new configuration is committed. A failure here leaves copies behind
            // in the old wallet, but the new wallet already holds them.
            passwordAccessor.deletePasswordsFromCsf(pOldCsfAccessor, userPasswords);
        }
    }
}
