package oracle.odi.core.config;

import java.util.Properties;

import oracle.odi.core.resources.Messages;

import org.apache.commons.lang.BooleanUtils;
import org.springframework.util.StringUtils;

/**
 * The information required to identify the master repository database
 * schema to which a connection is being requested.
 */
public class MasterRepositoryDbInfo
{
    /** Optional. If specified, identifies a JNDI DataSource object to be used to obtain connections */
    private String mJndiName;
    
    /** JDBC url */
    private String mJdbcUrl;
    
    /** Oracle connection edition */
    private String mEdition;
    
    /** JDBC driver class */
    private String mJdbcDriver;
    
    /** JDBC user name */
    private String mJdbcUsername;
    
    /** JDBC password */
    private char[] mJdbcPassword;
    
    /** Pooling data source attributes */
    private PoolingAttributes mPoolingAttributes;
    
    /** SSL properties */
    private boolean isSslEnabled;
    /**
     * These SSL fields are set only through populateSslPropeties; otherwise they stay null and
     * isServerDnMatch stays false.
     */
    private String mCipherSuites;
    private String mSslTrustStore;
    private String mTrustStoreType;
    private String mTrustStorePassword;
    private String mKeyStore;
    private String mKeyStoreType;
    private String mKeyStorePassword;
    private boolean isServerDnMatch;
    private String mAuthService;
    
    /**
     * Constructor that initializes the object for a JNDI DataSource
     * @param pJndiName the JNDI name used to look up the DataSource
     */
    public MasterRepositoryDbInfo(String pJndiName)
    {
        // hasText rejects null, empty and whitespace-only names. This info then carries no JDBC
        // URL or driver.
        if (!StringUtils.hasText(pJndiName)) 
        {
            throw new IllegalConfigurationArgumentException(Messages.ERR_CONFIGURATION_NAME_MUST_BE_NON_NULL, 
                                                            "JNDI name");
        }
        
        mJndiName = pJndiName;
    }
    
    /**
     * Constructor that initializes the object for a JNDI DataSource with pooling information
     * @param pJndiName the JNDI name used to look up the DataSource
     * @param pPoolingAttributes the pooling data source attributes for controlling connection pooling
      */
    public MasterRepositoryDbInfo(String pJndiName, 
                                  PoolingAttributes pPoolingAttributes)
    {
        if (!StringUtils.hasText(pJndiName)) 
        {
            throw new IllegalConfigurationArgumentException(Messages.ERR_CONFIGURATION_NAME_MUST_BE_NON_NULL, 
                                                            "JNDI name");
        }
        
        mJndiName = pJndiName;
        mPoolingAttributes = pPoolingAttributes;
    }

    /**
     * Constructor accepting all connection properties except the Oracle connection edition
     * @param pJdbcUrl the JDBC URL of the database
     * @param pJdbcDriver the JDBC driver class name
     * @param pJdbcUsername the username used to login to the database
     * @param pJdbcPassword the password used to login to the database
     * @param pPoolingAttributes the pooling data source attributes for controlling connection pooling
     */
    public MasterRepositoryDbInfo(String pJdbcUrl, 
                                  String pJdbcDriver, 
                                  String pJdbcUsername,
                                  char[] pJdbcPassword, 
                                  PoolingAttributes pPoolingAttributes)  {
        // The edition is passed as null, and SSL remains disabled.
        this(pJdbcUrl, pJdbcDriver, null, pJdbcUsername, pJdbcPassword, pPoolingAttributes);
    }

    /**
     * Constructor accepting all connection properties including the Oracle connection edition
     * @param pJdbcUrl the JDBC URL of the database
     * @param pJdbcDriver the JDBC driver class name
     * @param pEdition the Oracle database connection edition
     * @param pJdbcUsername the username used to login to the database
     * @param pJdbcPassword the password used to login to the database
     * @param pPoolingAttributes the pooling data source attributes for controlling connection pooling
     * @param pProperties the ssl properties for controlling the SSL configuration
     */
    public MasterRepositoryDbInfo(String pJdbcUrl, 
                                  String pJdbcDriver, 
                                  String pEdition, 
                                  String pJdbcUsername,
                                  char[] pJdbcPassword, 
                                  PoolingAttributes pPoolingAttributes,
                                  Properties pProperties)
                                  {
        this(pJdbcUrl, pJdbcDriver, pEdition, pJdbcUsername, pJdbcPassword, pPoolingAttributes);
        // Passing any non-null properties, even an empty set, marks this info as SSL enabled.
        if (pProperties != null)
        {
            isSslEnabled = true;
            populateSslPropeties(pProperties);
        }
        else
        {
            isSslEnabled = false;
        }
    }
    
    /**
     * Constructor accepting all connection properties including the Oracle connection edition
     * @param pJdbcUrl the JDBC URL of the database
     * @param pJdbcDriver the JDBC driver class name
     * @param pEdition the Oracle database connection edition
     * @param pJdbcUsername the username used to login to the database
     * @param pJdbcPassword the password used to login to the database
     * @param pPoolingAttributes the pooling data source attributes for controlling connection pooling
     */
    public MasterRepositoryDbInfo(String pJdbcUrl, 
                                  String pJdbcDriver, 
                                  String pEdition, 
                                  String pJdbcUsername,
                                  char[] pJdbcPassword, 
                                  PoolingAttributes pPoolingAttributes) 
    {
        // The URL and driver must hold text. The username, password and pooling attributes may be
        // null.
        if (!StringUtils.hasText(pJdbcUrl)) 
        {
            throw new IllegalConfigurationArgumentException(Messages.ERR_CONFIGURATION_NAME_MUST_BE_NON_NULL, 
                                                            "JDBC url");
        }
        
        if (!StringUtils.hasText(pJdbcDriver)) 
        {
            throw new IllegalConfigurationArgumentException(Messages.ERR_CONFIGURATION_NAME_MUST_BE_NON_NULL, 
                                                            "JDBC driver");
        }
        
        mJdbcUrl = pJdbcUrl;
        mJdbcDriver = pJdbcDriver;
        mEdition = pEdition;
        mJdbcUsername = pJdbcUsername;
        mJdbcPassword = pJdbcPassword;
        mPoolingAttributes = pPoolingAttributes;
    }
    
    /**
     * Indicates whether this info identifies the repository through a JNDI DataSource
     */
    public boolean isJndiRepositoryInfo() 
    {
        // Only the JNDI constructors set a name, so this tells the JNDI form apart from the JDBC
        // form.
        return (getJndiName() != null);
    }

    /**
     * Gets the name in the JNDI tree under which the DataSource is bound
     * @return the JNDI name
     */
    public String getJndiName()
    {
        return mJndiName;
    }
    
    /**
     * Gets the JDBC URL of the database
     * @return the JDBC URL
     */
    public String getJdbcUrl()
    {
        return mJdbcUrl;
    }
    
    /**
     * Gets the Oracle Database connection edition
     * @return the edition name
     */
    public String getEdition()
    {
        return mEdition;
    }
    
    /**
     * Gets the JDBC driver class name
     * @return the JDBC driver class name
     */
    public String getJdbcDriver()
    {
        return mJdbcDriver;
    }

    /**
     * Gets the username used to login to the database
     * @return the username used to login to the database
     */
    public String getJdbcUsername()
    {
        return mJdbcUsername;
    }
    
    /**
     * Gets the password used to login to the database
     * @return the password used to login to the database
     */
    public char[] getJdbcPassword()
    {
        // The stored array itself is returned, so a change made by the caller also changes this
        // info.
        return mJdbcPassword;
    }
    
    /**
     * Gets the pooling data source attributes
     * @return the pooling data source attributes
     */
    public PoolingAttributes getPoolingAttributes()
    {
        return mPoolingAttributes;
    }
    
    /**
     * Gets the cipher suites
     * @return the cipher suites
     */
    public String getCipherSuites()
    {
        return mCipherSuites;
    }
    
    /**
     * Gets the SSL trust store path
     * @return the SSL trust store path
     */
    public String getSslTrustStore()
    {
        return mSslTrustStore;
    }

    /**
     * Gets the SSL trust store type
     * @return the SSL trust store type
     */
    public String getTrustStoreType()
    {
        return mTrustStoreType;
    }
    
    /**
     * Gets the SSL trust store password
     * @return the SSL trust store password
     */
    public String getTrustStorePassword()
    {
        return mTrustStorePassword;
    }

    /**
     * Gets the SSL key store path
     * @return the SSL key store path
     */
    public String getKeyStore()
    {
        return mKeyStore;
    }

    /**
     * Gets the SSL key store type
     * @return the SSL key store type
     */
    public String getKeyStoreType()
    {
        return mKeyStoreType;
    }
    
    /**
     * Gets the SSL key store password
     * @return the SSL key store password
     */
    public String getKeyStorePassword()
    {
        return mKeyStorePassword;
    }

    /**
     * Indicates whether a connection to a database using SSL is successful only when the server DN matches the DN of the server certificate
     * @return boolean value of ServerDnMatch attribute
     */
    public boolean isServerDnMatch()
    {
        return isServerDnMatch;
    }
    
    /**
     * Gets the authentication services setting
     * @return the authentication services
     */
    public String getAuthService()
    {
        return mAuthService;
    }
    
    /**
     * Indicates whether the object is ssl enabled
     * @return boolean value of isSslEnabled attribute
     */
    public boolean isSslEnabled()
    {
        return isSslEnabled;
    }
    
    /**
     * Gets the connection properties, including the credentials and SSL settings
     * @return the properties
     */
    public Properties getProperties() 
    {
        // Properties.setProperty throws NullPointerException on a null value, so unset
        // credentials and unset trust store or key store fields are left out.
        Properties props = new Properties();
        
        if (mJdbcUsername != null)
            props.setProperty("user", mJdbcUsername);
        // String.valueOf on a char[] builds the text of the password, e.g. {'a','b'} gives "ab".
        if (mJdbcPassword != null)
            props.setProperty("password", String.valueOf(mJdbcPassword)); 
        
        if (mSslTrustStore != null)
            props.setProperty("javax.net.ssl.trustStore", mSslTrustStore);
        if (mTrustStoreType != null)
            props.setProperty("javax.net.ssl.trustStoreType", mTrustStoreType);
        if (mTrustStorePassword != null)
            props.setProperty("javax.net.ssl.trustStorePassword", mTrustStorePassword);
        if (mKeyStore != null)
            props.setProperty("javax.net.ssl.keyStore", mKeyStore);
        if (mKeyStoreType != null)
            props.setProperty("javax.net.ssl.keyStoreType", mKeyStoreType);
        if (mKeyStorePassword != null)
            props.setProperty("javax.net.ssl.keyStorePassword", mKeyStorePassword);
        if (mAuthService != null)
            props.setProperty("oracle.net.authentication_services", mAuthService);
        if (mCipherSuites != null)
            props.setProperty("oracle.net.ssl_cipher_suites", mCipherSuites);
        // toStringTrueFalse always gives "true" or "false", so the DN match flag is always
        // written, in upper case, e.g. "TRUE".
        String serverDnMatch = BooleanUtils.toStringTrueFalse(isServerDnMatch);
        if(!StringUtils.isEmpty(serverDnMatch))
            props.setProperty("oracle.net.ssl_server_dn_match", serverDnMatch.toUpperCase());
        
        return props;
    }
    
    /**
     * reads the SSL propeties from the connection Props
     */
    public void populateSslPropeties(Properties pProperties) 
    {
        mSslTrustStore = pProperties.getProperty("javax.net.ssl.trustStore");
        mTrustStoreType = pProperties.getProperty("javax.net.ssl.trustStoreType");
        mTrustStorePassword = pProperties.getProperty("javax.net.ssl.trustStorePassword");
        mKeyStore = pProperties.getProperty("javax.net.ssl.keyStore");
        mKeyStoreType = pProperties.getProperty("javax.net.ssl.keyStoreType");
        mKeyStorePassword = pProperties.getProperty("javax.net.ssl.keyStorePassword");
        
        // Empty values leave the previous setting in place rather than clearing it.
        String authService = pProperties.getProperty("oracle.net.authentication_services");
        if (!StringUtils.isEmpty(authService))
            mAuthService = authService;
        
        String cipherSuites = pProperties.getProperty("oracle.net.ssl_cipher_suites");
        if (!StringUtils.isEmpty(cipherSuites))
            mCipherSuites = cipherSuites;

        String serverDnMatch = pProperties.getProperty("oracle.net.ssl_server_dn_match");
        // toBoolean accepts forms such as "true", "yes" and "on" regardless of case; any other
        // text gives false.
        if (!StringUtils.isEmpty(serverDnMatch))
            isServerDnMatch = BooleanUtils.toBoolean(serverDnMatch);
    }
}
