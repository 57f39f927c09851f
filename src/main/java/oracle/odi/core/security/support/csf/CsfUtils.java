package oracle.odi.core.security.support.csf;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.remote.JMXServiceURL;
import javax.sql.DataSource;

import oracle.odi.core.resources.Messages;
import oracle.odi.core.security.AuthenticationServiceException;
import oracle.odi.core.security.PasswordStorageConfiguration;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.core.security.cryptography.IOdiCipher;
import oracle.odi.core.security.support.PasswordStorageConfigurationDao;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.CachingMapDecorator;

/**
 * CSF related Utils
 */
public abstract class CsfUtils
{

    // weblogic mbeanserver name, used whenever we create a jmxservice url
    private static final String sWlserver = "weblogic.management.mbeanservers.domainruntime";

    /**
     * Never called from the code shown; it has no body.
     */
    @SuppressWarnings("unused")
    private void initializeMasterReposInfo()
    {
    }

    // CSF account prefixes
    public static final String DATA_SERVER_CSF_PREFIX    = "OdiDataServer@_";
    /**
     * Each prefix is followed by an object id to form a credential key; for example, connection 42
     * gives "OdiConnection@_42".
     */
    public static final String CONNECTION_CSF_PREFIX     = "OdiConnection@_";
    public static final String ESS_DESIGNTIME_CSF_PREFIX = "OdiEssDesigntime@_";
    public static final String ESS_RUNTIME_CSF_PREFIX    = "OdiEssRuntime@_";
    public static final String USER_CSF_PREFIX           = "OdiUser@_";
    public static final String CONTEXT_CSF_PREFIX        = "OdiContext@_";

    // The master repository ID read from the master in the SNP_LOC_REP table.
    // It is read together with the timestamp in getMasterSignature
    private static int mMasterReposId;

    /**
     * This class holds all data that needs to be stored in the cache of the
     * sDataSourceConf map
     */
    private static class CsfUtilCacheValue
    {

        /**
         * Stays null for internal storage, because create only builds an accessor for a CSF
         * configuration.
         */
        private PasswordStorageConfiguration mPasswordStorageConfiguration;
        private CsfAccessor mCsfAccessor;

        /**
         * @return the PasswordStorageConfiguration
         */
        public PasswordStorageConfiguration getPasswordStorageConfiguration()
        {
            return mPasswordStorageConfiguration;
        }

        /**
         * @param pPasswordStorageConfiguration
         *        the PasswordStorageConfiguration
         */
        public void setPasswordStorageConfiguration(
            PasswordStorageConfiguration pPasswordStorageConfiguration)
        {
            mPasswordStorageConfiguration = pPasswordStorageConfiguration;
        }

        /**
         * @return the mCsfAccessor
         */
        public CsfAccessor getCsfAccessor()
        {
            // Internal storage has no accessor, so callers get an AuthenticationServiceException
            // instead of a null. A CSF configuration cached through initCache without an accessor
            // still returns null here.
            if (mPasswordStorageConfiguration.isInternal())
            {
                throw new AuthenticationServiceException(
                    Messages.ERR_SECURITY_CSF_ACCESSOR_IS_UNAVAILABLE);
            }

            return mCsfAccessor;
        }

        /**
         * @param pCsfAccessor
         *        the mCsfAccessor to set
         */
        public void setCsfAccessor(CsfAccessor pCsfAccessor)
        {
            this.mCsfAccessor = pCsfAccessor;
        }
    }

    // Represents the master rep signature which is composed of master rep
    // timestamp and rep id. So it starts uninitialized
    private static String mMasterReposTimeStamp = null;

    // The master datasource-->master rep signature map
    private static final Map<DataSource, String> sMasterSignatures =
        new ConcurrentHashMap<DataSource, String>();

    // The master datasource-->CsfUtilCacheValue map. Missing entries are
    // created on first lookup by reading the master repository
    private static Map<DataSource, CsfUtilCacheValue> sDataSourceConf =
        new CachingMapDecorator(true)
        {
            // Runs only when a data source has no entry yet. The result is kept until clearCache,
            // so the master repository is read once per data source.
            @Override
            protected Object create(Object pMasterDataSource)
            {
                DataSource masterDataSource = (DataSource) pMasterDataSource;

                CsfUtilCacheValue cacheValue = new CsfUtilCacheValue();

                PasswordStorageConfigurationDao dao =
                    new PasswordStorageConfigurationDao(masterDataSource);

                cacheValue.setPasswordStorageConfiguration(dao.
                    getPasswordStorageConfiguration());

                // Only a CSF configuration gets an accessor. The cast below relies on a
                // non-internal configuration being a CsfPasswordStorageConfiguration.
                if (!cacheValue.getPasswordStorageConfiguration().isInternal())
                {
                    PasswordStorageConfiguration.CsfPasswordStorageConfiguration csfConf =
                        (PasswordStorageConfiguration.CsfPasswordStorageConfiguration)cacheValue.
                            mPasswordStorageConfiguration;

                    JdbcTemplate template = new JdbcTemplate(masterDataSource);
                    // The short id becomes part of the accessor name. queryForInt expects
                    // SNP_LOC_REP to return exactly one row.
                    int masterRepositoryId =
                        template.queryForInt("select REP_SHORT_ID from SNP_LOC_REP");

                    // The accessor is only created when a CSF is used.
                    cacheValue.setCsfAccessor(createCsfAccessor(
                        csfConf, masterRepositoryId, (DataSource)pMasterDataSource));
                }

                return cacheValue;
            }
        };

    /**
     * This method returns the current PasswordStorageConfiguration for the
     * given pMasterDataSource.
     *
     * @param pMasterDataSource
     *        The Master DataSource
     *
     * @return The PasswordStorageConfiguration
     */
    public static PasswordStorageConfiguration getPasswordStorageConfiguration(
        DataSource pMasterDataSource)
    {
        // Never null for a new data source, because the decorator fills the entry. The first call
        // for a data source queries the master repository.
        CsfUtilCacheValue cacheValue = sDataSourceConf.get(pMasterDataSource);

        return cacheValue.getPasswordStorageConfiguration();
    }

    /**
     * Creates a CsfAccessor for the given CSF configuration.
     *
     * @param pCsfConf
     *
     * @param pMasterRepositoryId
     *
     * @param pMasterDataSource
     *
     * @return the newly constructed CsfAccessor
     * @throws SecurityException if the password is empty or cannot be decrypted
     */
    public static CsfAccessor createCsfAccessor(
        PasswordStorageConfiguration.CsfPasswordStorageConfiguration pCsfConf,
        int pMasterRepositoryId,
        DataSource pMasterDataSource)
    {
        JMXServiceURL url = null;
        Map<String, Object> env = new LinkedHashMap<String, Object>();

        char[] pwdClear;

        try
        {
            // At least one of a non-empty stored password or a clear password is required. When
            // both are set, the clear password is used.
            if ((pCsfConf.getPassword() == null || pCsfConf.getPassword().isEmpty())
                    && pCsfConf.getPasswordClear() == null)
                throw new AuthenticationServiceException(Messages.ERROR_CSFPASSWORDSTORAGE_CONFIG_PASSWORD_EMPTY);

            // Use the clear password when it is provided
            if (pCsfConf.getPasswordClear() != null)
            {
                pwdClear = pCsfConf.getPasswordClear();
            }
            else
            {
                // otherwise decrypt the stored password with the master cipher
                Connection conn = null;
                try
                {
                    // This connection is used only to obtain the master cipher. It is closed in
                    // finally, even when decryption fails.
                    conn = pMasterDataSource.getConnection();
                    IOdiCipher masterCipher =
                        CipherFactory.getOdiCipherWithoutOdiInstance(conn, true);
                    pwdClear =
                        masterCipher.decryptPassword(pCsfConf.getPassword().toCharArray());
                }
                finally
                {
                    if (conn != null)
                    {
                        conn.close();
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Every failure above, including the empty-password AuthenticationServiceException,
            // reaches the caller as a SecurityException.
            throw new SecurityException(e);
        }

        // server 1 is WebLogic, server 2 is WebSphere
        if (pCsfConf.getServer() == 1)
        {
            url = WLMbeanServerUtils.createT3JmxServiceUrl(
                pCsfConf.getHost(), pCsfConf.getPort(), sWlserver);

            // WebLogic takes the password as a String, while the WebSphere branch passes the char
            // array.
            env = WLMbeanServerUtils.createT3Env(pCsfConf.getUsername(),
                new String(pwdClear));
        }
        else
            if (pCsfConf.getServer() == 2)
            {
                url = WASMBeanServerUtils.createIIOPJmxServiceUrl(pCsfConf.
                    getHost(), pCsfConf.getPort());

                env = WASMBeanServerUtils.createIIOPEnv(pCsfConf.getUsername(),
                    pwdClear, pCsfConf.getHost(), pCsfConf.getPort());
            }

        // For example, repository short id 5 gives the accessor name "OracleDI-RepId-5".
        CsfAccessor csfAccessor =
            new CsfAccessor(url, env, "OracleDI-RepId-" + pMasterRepositoryId);

        return csfAccessor;
    }

    /**
     * This method returns the current CsfAccessor for the Master
     * DataSource of this CsfUtils
     *
     * @param pMasterDataSource
     * @return The CsfAccessor
     */
    private static CsfAccessor getCsfAccessor(DataSource pMasterDataSource)
    {
        // Loads the cache entry if needed, then throws for internal storage.
        CsfUtilCacheValue cacheValue = sDataSourceConf.get(pMasterDataSource);

        return cacheValue.getCsfAccessor();
    }

    /**
     * Clears the cache
     */
    public static void clearCache()
    {
        // The next lookup for any data source rereads the configuration and builds a new accessor.
        // Master signatures are kept.
        sDataSourceConf.clear();
    }

    /**
     * Clears the cache for the given data source
     * 
     * @param pDataSource
     *        The masterDatasource for which the cache will be cleared. No other
     *        Datasource
     */
    public static void clearCache(DataSource pDataSource)
    {
        // Only the configuration entry is dropped. The signature in sMasterSignatures for this
        // data source stays and is reused.
        sDataSourceConf.remove(pDataSource);
    }

    /**
     * Tells if the repository for the master data source uses CSF
     *
     * @param pMasterDataSource
     *        The master datasource
     * @return True if the repository is CSF-based or false otherwise
     */
    public static boolean isUsingCsf(DataSource pMasterDataSource)
    {
        // The first call for a data source loads its cache entry from the master repository.
        return !getPasswordStorageConfiguration(pMasterDataSource).isInternal();
    }

    /**
     * Tests access to the password storage backend (a-la-csf)
     */
    public static void testPasswordStorageAccess(DataSource pMasterDataSource)
    {
        // Throws AuthenticationServiceException when the repository uses internal storage.
        getCsfAccessor(pMasterDataSource).testServerAccess();
    }

    /**
     * Reads a password from the password storage backend.
     *
     * @param pCredentialKey credential key
     *
     * @return the clear password read by the CSF accessor
     */
    public static char[] getPassword(DataSource pMasterDataSource,
        String pCredentialKey)
    {
        return getCsfAccessor(pMasterDataSource).getPassword(pCredentialKey);
    }

    /**
     * Writes the clear password in the password storage backend.
     *
     * @param pCredentialKey
     *        the credential key (see other methods for the CSF key policy)
     *
     * @param pClearPassword
     *        The clear password
     */
    public static void setPassword(DataSource pMasterDataSource,
        String pCredentialKey, char[] pClearPassword)
    {
        getCsfAccessor(pMasterDataSource).setPassword(pCredentialKey, pClearPassword);
    }

    /**
     * Computes the credential key based on connection id.
     *
     * @param pConnectionId The connection id
     *
     * @return the CSF key
     */
    public static String computeConnectionCredentialKey(long pConnectionId)
    {
        return CONNECTION_CSF_PREFIX + pConnectionId;
    }

    /**
     * computes the credential key based on pDataServerId and DataServerUserName
     *
     * @param pDataServerId dataserver id
     * @param pDataServerUserName the user name
     *
     * @return the CSF key
     */
    public static String computeDataServerCredentialKey(long pDataServerId,
        String pDataServerUserName, DataSource pMasterDataSource)
    {
        // Data server 7, user name U and signature "T_3" give "OdiDataServer@_7_U_T_3". The key
        // changes whenever the user name changes.
        return DATA_SERVER_CSF_PREFIX + pDataServerId + "_" +
         pDataServerUserName + "_" + getMasterSignature(pMasterDataSource);
    }

    /**
     * Computes the credential key
     *
     * @param pDataServerId
     * @return designtime credential key
     */
    public static String computeEssDesigntimeCredentialKey(long pDataServerId)
    {
        return ESS_DESIGNTIME_CSF_PREFIX + pDataServerId;
    }

    /**
     * Computes the credential key
     *
     * @param pDataServerId
     * @return runtime credential key
     */
    public static String computeEssRuntimeCredentialKey(long pDataServerId)
    {
        return ESS_RUNTIME_CSF_PREFIX + pDataServerId;
    }

    /**
     * Computes the credential key
     *
     * @param pContextId
     * @return context credential key
     */
    public static String computeContextCredentialKey(long pContextId)
    {
        return CONTEXT_CSF_PREFIX + pContextId;
    }

    /**
     * Associate a PasswordStorageConfiguration instance with the given
     * master datasource. This method serves the same purpose of initializing
     * the CsfUtils cache, therefore helping create test fixtures
     *
     * @param pMasterDataSource
     * @param pPasswordStorageConfiguration
     * @param pCsfAccessor
     */
    public static void initCache(DataSource pMasterDataSource,
        PasswordStorageConfiguration pPasswordStorageConfiguration,
        CsfAccessor pCsfAccessor)
    {
        // Replaces any entry already cached for this data source, so create is not called for it.
        CsfUtilCacheValue csfCacheValue = new CsfUtilCacheValue();

        csfCacheValue.setPasswordStorageConfiguration(pPasswordStorageConfiguration);
        if (pCsfAccessor != null)
            csfCacheValue.setCsfAccessor(pCsfAccessor);

        sDataSourceConf.put(pMasterDataSource, csfCacheValue);
    }

    // --------------------------------------------------------------------------
    //
    // Delete password methods
    //
    // --------------------------------------------------------------------------

    /**
     * Deletes the password.
     */
    public static void deletePassword(DataSource pMasterDataSource,
        String pCredentialKey)
    {
        getCsfAccessor(pMasterDataSource).deletePassword(pCredentialKey);
    }

    /**
     * This methods returns this master repository timestamp and ID. Works even
     * if the cache is not yet initialized. It is used to build the data server
     * CSF keys. The values are read once per data source and then kept.
     *
     * @return the master rep signature as a string.
     */
    private static String getMasterSignature(DataSource pMasterDataSource)
    {
        // Lock-free lookup first. Once stored, a signature is never recomputed for this data
        // source.
        String signature = sMasterSignatures.get(pMasterDataSource);
        if (signature == null)
        {
            synchronized (sMasterSignatures)
            {
                JdbcTemplate template = new JdbcTemplate(pMasterDataSource);
                // These statics are shared across data sources and hold the values of the last one
                // read.
                mMasterReposId =
                    template.queryForInt("select REP_SHORT_ID from SNP_LOC_REP");
                // Timestamp "T" and short id 3 give the signature "T_3".
                mMasterReposTimeStamp =
                        template.queryForObject("select REP_TIMESTAMP from SNP_LOC_REP",
                            String.class);

                // compose and keep
                signature = mMasterReposTimeStamp + "_" + mMasterReposId;
                sMasterSignatures.put(pMasterDataSource, signature);
            }
        }

        return signature;
    }
}
