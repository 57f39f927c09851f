package oracle.odi.core;

import com.torrorix.jdbc.driver.FileDriver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.sql.DataSource;

import oracle.odi.core.config.UncategorizedConfigurationException;
import oracle.odi.core.datasource.DataSourceDefinition;
import oracle.odi.core.datasource.DataSourceDefinitionUtils;
import oracle.odi.core.datasource.monitoring.IJdbcResourceMonitor;
import oracle.odi.core.datasource.provider.DriverManagerDataSourceProvider;
import oracle.odi.core.datasource.provider.IDataSourceProvider;
import oracle.odi.core.resources.Messages;
import oracle.odi.internal.util.OdiLogger;
import oracle.odi.jdbc.datasource.LoginTimeoutDatasourceAdapter;

import org.springframework.util.CachingMapDecorator;

/**
 * <b>Purpose</b>
 * <p>
 * DataSourceManager offers the services of retrieving and releasing a
 * DataSource described by a DataSourceDefinition. DataSources are fully
 * configured by the DataSourceManager.
 * </p>
 * <p>
 * <b>Configuration</b>
 * <p>
 * Factories for DataSources are IDataSourceProvider class implementations.
 * The provider class is read from the settings of the definition; if none is
 * set, a DriverManagerDataSourceProvider is used. Once the provider is
 * created, it is wrapped in a proxy providing a LoginTimeoutDatasourceAdapter,
 * which sets a login timeout for the connections, and configured with the
 * provided definition.
 * </p> 
 */
public class DataSourceManager
{
    /**
     * System property naming an IJdbcResourceMonitor class. It is read once, in the constructor,
     * so setting it later has no effect on an existing manager.
     */
    public static final String JDBC_RESOURCE_MONITOR_CLASS_PROPERTY = "oracle.odi.core.DataSourceManager.JdbcResourceMonitor";
    
    /** Odi logger for logging messages. */
    private static final OdiLogger LOGGER = OdiLogger
            .getLogger(DataSourceManager.class);

    // The timeout values in seconds. 0 means no timeout
    private int mDefaultLoginTimeout = 0;
    
    // Holds one configured provider per definition. A missing provider is
    // created and configured on first access.
    private Map<DataSourceDefinition, IDataSourceProvider> mDataSourceProviderCache = Collections
            .synchronizedMap(new CachingMapDecorator()
            {
                // Called by the decorator on a get for a definition with no entry yet. The result
                // is stored under that definition, so each definition gets one provider until it
                // is released.
                @Override
                protected Object create(Object pKey)
                {
                    DataSourceDefinition definition = (DataSourceDefinition) pKey;
                    // An exception here propagates out of getDataSource and nothing is stored, so
                    // the next request for the same definition tries again.
                    return createAndConfigureDataSourceProvider(definition);
                }
            });
    
    private IJdbcResourceMonitor mJdbcResourceMonitor;

    private static final String SNPS_XML_DRIVER = "com.torrorix.jdbc.driver.xml.SnpsXmlDriver";
    private static final String COMPLEX_FILE = "oracle.odi.jdbc.driver.file.complex.ComplexFileDriver";

    // Constructor
    /**
     * create new data source manager
     */
    public DataSourceManager()
    {
    	// Only the int constructor sets the timeout, so this one leaves it at 0, which means no
    	// login timeout.
    	super();
        initJdbcResourceMonitor();
    }

    /**
     * create new data source manager
     */
    public DataSourceManager(int pDefaultLoginTimeout)
    {
        mDefaultLoginTimeout = pDefaultLoginTimeout;
        initJdbcResourceMonitor();
    }

    private void initJdbcResourceMonitor()
    {
        // No property means no monitor. A class that fails to load or instantiate also leaves the
        // monitor null, and that failure is logged only at debug level.
        final String className = System.getProperty(JDBC_RESOURCE_MONITOR_CLASS_PROPERTY);
        if (className != null)
        {
            // we should load the listener
            try
            {
                Class<?> jdbcResourceListenerFactoryClass = Class.forName(className);
                // The class needs a public no-argument constructor and must implement
                // IJdbcResourceMonitor. Otherwise the cast fails and the catch below swallows it.
                mJdbcResourceMonitor = (IJdbcResourceMonitor) jdbcResourceListenerFactoryClass.newInstance();
            }
            catch (Exception e)
            {
                LOGGER.debug(e, "Exception raised while loading IJdbcResourceMonitor class {0}. No jdbcResourceMonitor will be used", className);
            }        
        }
        else
        {
            mJdbcResourceMonitor = null;
        }        
    }
    
    public IJdbcResourceMonitor getJdbcResourceMonitor()
    {
        return mJdbcResourceMonitor;
    }
    
    /**
     * Retrieves the DataSource for the specified definition. If no provider
     * exists yet for this definition, it is created and configured.
     * @param pDefinition DataSource definition
     * @return DataSource
     */
    public DataSource getDataSource(DataSourceDefinition pDefinition)
    {
        if (LOGGER.isTraceEnabled())
        {
            LOGGER.trace("DataSource [{0}] is requested", pDefinition.toString());
        }
        // Creates and configures the provider on first use, so the first call for a definition can
        // throw UncategorizedConfigurationException.
        final IDataSourceProvider provider = mDataSourceProviderCache.get(pDefinition);
        return provider.getDataSource();
    }
    
    /**
     * Releases a DataSource and removes the internal provider from the cache. The {@link IDataSourceProvider#releaseDataSource()}
     * is called in advance. 
     * 
     * @param pDefinition The data source definition
     * @return true if found and released, false if not found
     */
    public boolean release(DataSourceDefinition pDefinition)
    {
        // The check and the remove are two separate calls on the synchronized map. They are not
        // one atomic step.
        if (mDataSourceProviderCache.containsKey(pDefinition))
        {
            // Release happens before removal, so a provider whose release throws stays in the
            // cache.
            final IDataSourceProvider provider = mDataSourceProviderCache.get(pDefinition);
            provider.releaseDataSource();
            mDataSourceProviderCache.remove(pDefinition);
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Releases all DataSources. {@link #release(DataSourceDefinition)} is called for each DataSource.
     * 
     * @see #release(DataSourceDefinition)
     */
    public void release()
    {
        if (LOGGER.isTraceEnabled())
        {
            LOGGER.trace("Releasing all DataSources");
        }
        // create a clone of the cache keyset so the actual removing of elements
        // from cache is done on a different set
        final Collection<DataSourceDefinition> definitions = new ArrayList<DataSourceDefinition>(mDataSourceProviderCache.keySet());
        // Iterating the copy lets release(def) remove entries without a
        // ConcurrentModificationException on the live key set.
        for (DataSourceDefinition def : definitions)
        {
            release(def);
        }
        
        // The monitor is closed even when the cache is empty. It is not cleared, so a later
        // getDataSource still passes the closed monitor to new providers.
        if (mJdbcResourceMonitor != null)
        {
            mJdbcResourceMonitor.close();
        }
    }

    private IDataSourceProvider createAndConfigureDataSourceProvider(DataSourceDefinition pDefinition)
    {
        IDataSourceProvider provider = null;
        Class<IDataSourceProvider> providerClass = null;
        try
        {
            providerClass = getProviderClass(pDefinition);
            if (LOGGER.isTraceEnabled())
            {
                LOGGER.trace("Creating new DataSourceProvider from class [{0}]", providerClass.getName());
            }
            // Every provider is wrapped in the timeout proxy before configure, so configure
            // reaches the real provider through the proxy.
            provider = createDataSourceProviderProxy(providerClass.newInstance());
        }
        catch (Exception e)
        {
            LOGGER.debug(e, "Error while creating DataSourceProvider");
            // providerClass is still null when getProviderClass itself failed, for example on an
            // unknown class name. That case gets the general message with no class name.
            if (providerClass != null)
            {
                throw new UncategorizedConfigurationException(e, Messages.ERR_CONFIGURATION_UNABLE_TO_CREATE_PROVIDER, providerClass.getName());
            }
            else
            {
                throw new UncategorizedConfigurationException(e, Messages.ERR_CONFIGURATION_GENERAL_UNABLE_TO_CREATE_PROVIDER);
            }
        }

        // Runs outside the try, so exceptions from configure are not wrapped in
        // UncategorizedConfigurationException.
        provider.configure(pDefinition, mJdbcResourceMonitor);
        return provider;
    }

    /**
     * Creates a proxy for making use of standard datasource provider features like login timeout.
     * 
     * @param pDataSourceProvider Data source provider to proxy
     * @return Proxied datasource provider object
     */
    protected IDataSourceProvider createDataSourceProviderProxy(IDataSourceProvider pDataSourceProvider)
    {
        // Subclasses may override this to supply a different wrapper.
        return new LoginTimeoutDataSourceProviderProxy(pDataSourceProvider, mDefaultLoginTimeout);
    }
    
    /**
     * Determines the DataSourceProvider implementation to use for the given definition. The following steps are used:
     * <ul>
     * <li>Read the value of odi.datasource.provider.class from the settings of pDefinition</li>
     * <li>In case the value is set, return the class of that name, otherwise DriverManagerDataSourceProvider.</li>
     * </ul>
     * 
     * @param pDefinition Definition whose settings are used to select a DataSourceProvider
     * @return DataSourceProvider that is applicable for the given definition
     * @throws ClassNotFoundException If an implementation was explicitly set but the implementation could not be found
     */
    protected Class<IDataSourceProvider> getProviderClass(DataSourceDefinition pDefinition) throws ClassNotFoundException
    {
    	// An empty setting falls back to DriverManagerDataSourceProvider. A set but unknown name
    	// raises ClassNotFoundException.
    	return DataSourceDefinitionUtils.getSettingAsClass(pDefinition.getSettings(), "odi.datasource.provider.class",
    	        DriverManagerDataSourceProvider.class);
    }

	
    // The login timeout is only set for drivers other than the XML, LDAP, File and Complex File drivers.
    private static class LoginTimeoutDataSourceProviderProxy implements IDataSourceProvider
    {
        private IDataSourceProvider mTargetProvider;
        private int mTimeout;
        private LoginTimeoutDatasourceAdapter mTimeoutAdapter;
        private DataSourceDefinition mDefinition;
        
        public LoginTimeoutDataSourceProviderProxy(IDataSourceProvider pTargetProvider, int pTimeout)
        {
            this.mTargetProvider = pTargetProvider;
            this.mTimeout = pTimeout;
        }
        
        public void configure(DataSourceDefinition pDataSourceDefinition, IJdbcResourceMonitor pJdbcResourceMonitor)
        {
            mTargetProvider.configure(pDataSourceDefinition, pJdbcResourceMonitor);
            mDefinition = pDataSourceDefinition;
        }
        public DataSource getDataSource()
        {
            // The adapter is built on the first call and then reused, so the target provider's
            // getDataSource runs only once for each proxy.
            if (mTimeoutAdapter == null)
            {
                mTimeoutAdapter = new LoginTimeoutDatasourceAdapter(mTargetProvider.getDataSource());
                // Requires configure to have run first, since mDefinition is null before that. The
                // driver class names are compared exactly.
                if (!isXMLDriverDefinition(mDefinition) && !isLDAPDriver(mDefinition) && !isFileDriver(mDefinition)
                    && !isComplexFileDriver(mDefinition))
                {
                    // The timeout passed to the manager applies. 0 means no timeout.
                    mTimeoutAdapter.setLoginTimeout(mTimeout);
                }                
            }
            return mTimeoutAdapter;
        }
        public void releaseDataSource()
        {
            // The cached adapter is not cleared, but the manager drops the proxy after release, so
            // it is not reused.
            mTargetProvider.releaseDataSource();
        }
        /**
         * Determines whether the data source definition has to be treated as
         * Xml driver definition.
         *
         * @param pDefinition The data source definition
         * @return True iff the definition contains settings implying an Xml driver
         */
        private boolean isXMLDriverDefinition(DataSourceDefinition pDefinition)
        {
            // A null or missing driverClass setting makes all four checks false, so the timeout is
            // applied.
            String driverName = pDefinition.getSettings().get("odi.datasource.connection.driverClass");
            return SNPS_XML_DRIVER.equals(driverName);
        }
        /**
         * Determines whether the data source definition has to be treated as
         * LDAP definition.
         *
         * @param pDefinition The data source definition
         * @return True iff the definition contains settings implying an LDAP driver
         */
        private boolean isLDAPDriver(DataSourceDefinition pDefinition)
        {
            String driverName = pDefinition.getSettings().get("odi.datasource.connection.driverClass");
            return "com.torrorix.ldap.jdbc.driver.SnpsLdapDriver".equals(driverName);
        }
        /**
         * Determines whether the data source definition has to be treated as
         * Complex File driver definition.
         *
         * @param pDefinition The data source definition
         * @return True iff the definition contains settings implying a Complex File driver
         */
        private boolean isComplexFileDriver(DataSourceDefinition pDefinition)
        {
            String driverName = pDefinition.getSettings().get("odi.datasource.connection.driverClass");
            return COMPLEX_FILE.equals(driverName);
        }
        /**
         * Determines whether the data source definition has to be treated as
         * File driver definition.
         *
         * @param pDefinition The data source definition
         * @return True iff the definition contains settings implying a File driver
         */
        private boolean isFileDriver(DataSourceDefinition pDefinition)
        {
            String driverName = pDefinition.getSettings().get("odi.datasource.connection.driverClass");
            return FileDriver.class.getName().equals(driverName);
        }
    }
}
