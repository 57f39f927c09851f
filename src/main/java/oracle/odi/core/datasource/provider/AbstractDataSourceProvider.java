/*
 * Turns a DataSourceDefinition into a ready DataSource for subclasses, which supply
 * doCreateDataSource and may override doReleaseDataSource. configure reads the common connection
 * settings into protected fields before it calls doCreateDataSource, so subclasses can use mUrl,
 * mUsername, mPassword and mDriverClass there. It then applies the login timeout and, when a
 * monitor is given, puts a monitoring proxy in front of the result. releaseDataSource and
 * getNativeDataSource strip that proxy before reaching the provider's own object, and configure
 * calls releaseDataSource first whenever a DataSource already exists.
 */
package oracle.odi.core.datasource.provider;

import javax.sql.DataSource;

import oracle.odi.core.datasource.DataSourceDefinition;
import oracle.odi.core.datasource.DataSourceDefinitionUtils;
import oracle.odi.core.datasource.monitoring.IJdbcResourceMonitor;
import oracle.odi.core.datasource.monitoring.MonitoringProxyCreator;
import oracle.odi.core.logging.CoreDataSourceLogger;
import oracle.odi.logging.OdiLevels;

import org.springframework.jdbc.datasource.DelegatingDataSource;

/**
 * Base implementation that takes care of basic initialization and properties
 * extraction.
 * 
 */
public abstract class AbstractDataSourceProvider implements IDataSourceProvider
{
    /**
     * Holds what getDataSource returns: the provider's own DataSource, or the monitoring proxy
     * around it when configure was given a listener; null until configure first succeeds.
     */
    private DataSource        mDataSource;

    /**
     * JDBC url.
     */
    protected String  mUrl;

    /**
     * Login.
     */
    protected String  mUsername;

    /**
     * Password.
     */
    protected String  mPassword;

    /**
     * JDBC driver class.
     */
    protected String  mDriverClass;

    /**
     * Login timeout.
     */
    protected int     mLoginTimeout;

    /**
     * Auto commit.
     */
    protected boolean mAutoCommit;

    /**
     * JNDI encoding.
     */
    protected boolean mJndiEnc;

    
    /**
     * Resource monitoring listener.
     */
    protected IJdbcResourceMonitor mJdbcResourceListener;

    /* (non-Javadoc)
     * @see oracle.odi.core.datasource.provider.IDataSourceProvider#configure(oracle.odi.core.datasource.DataSourceDefinition,
     * oracle.odi.core.datasource.monitoring.IJdbcResourceMonitor)
     */
    @Override
    public final void configure(
            DataSourceDefinition pDefinition,
            IJdbcResourceMonitor pJdbcResourceListener) {

        // Reconfiguring releases the earlier DataSource first. This runs before
        // mJdbcResourceListener is replaced, so the release unwraps the proxy with the same
        // listener that built it.
        if (mDataSource != null)
        {
            CoreDataSourceLogger.LOGGER
                    .finer("Resetting DataSource Provider configuration");
            releaseDataSource();
        }

        if (CoreDataSourceLogger.LOGGER
                .isLoggable(OdiLevels.FINER))
        {
            CoreDataSourceLogger.LOGGER.log(
                    OdiLevels.FINER,
                    "Configuring DataSource for definition: {0}",
                    pDefinition);
        }
        
        // Minimum configuration
        mUrl = pDefinition.getUrl();
        mUsername = DataSourceDefinitionUtils.getSettingAsString(
                pDefinition.getSettings(),
                "odi.datasource.connection.username", null);
        mPassword = DataSourceDefinitionUtils.getSettingAsString(
                pDefinition.getSettings(),
                "odi.datasource.connection.password", null);
        mDriverClass = DataSourceDefinitionUtils.getSettingAsString(
                pDefinition.getSettings(),
                "odi.datasource.connection.driverClass", "");
        // A URL ending exactly in WSDL or wsdl (a mixed case such as Wsdl does not match) is
        // replaced with a fixed file-driver URL and driver class, overriding whatever driver class
        // was configured.
        if(mUrl!=null && (mUrl.endsWith("WSDL") || mUrl.endsWith("wsdl"))){
        	mUrl="jdbc:snps:dbfile";
        	mDriverClass="com.torrorix.jdbc.driver.file.FileDriver";
        }

        // A missing login timeout setting gives 0, and JNDI encoding defaults to true when its
        // setting is absent.
        mLoginTimeout = DataSourceDefinitionUtils.getSettingAsInt(
                pDefinition.getSettings(),
                "odi.datasource.connection.loginTimeout", 0);
        mJndiEnc = DataSourceDefinitionUtils.getSettingAsBoolean(
                pDefinition.getSettings(),
                "odi.datasource.jndi.enc", true);

        try
        {
            // Any exception thrown by the subclass is logged at FINE and rethrown wrapped in a
            // RuntimeException, so configure stops before the timeout and proxy steps.
            mDataSource = doCreateDataSource(pDefinition);
        }
        catch (Exception e)
        {
            if (CoreDataSourceLogger.LOGGER
                    .isLoggable(OdiLevels.FINE))
            {
                CoreDataSourceLogger.LOGGER
                        .log(
                                OdiLevels.FINE,
                                "Unexpected error while configuring DataSource",
                                e);
            }
            throw new RuntimeException(e);
        }

        // Apply the login timeout.
        // Not all DataSource implementation support this, so in order not to fail
        // This is simply ignored
        try
		{
			mDataSource.setLoginTimeout(mLoginTimeout);
		}
        catch (Exception e)
        {
                if (CoreDataSourceLogger.LOGGER
                        .isLoggable(OdiLevels.FINE))
                {
                    CoreDataSourceLogger.LOGGER
                            .log(
                                    OdiLevels.FINE,
                                    "Unable to apply login timeout to DataSource",
                                    e);
                }
        }

        // Wrap the DataSource in a monitoring proxy when a listener is given
        mJdbcResourceListener = pJdbcResourceListener;
        if (mJdbcResourceListener != null) {
            // The listener is told about the unproxied DataSource. releaseDataSource later
            // recovers this same object through getActualDataSource and passes it to
            // aboutToReleaseDataSource.
            DataSource notProxiedDataSource = mDataSource;
            mDataSource = MonitoringProxyCreator.newDebugProxyInstance(mDataSource, mJdbcResourceListener);
            mJdbcResourceListener.dataSourceCreated(notProxiedDataSource);
        }

    }

    /* (non-Javadoc)
     * @see oracle.odi.core.datasource.provider.IDataSourceProvider#getDataSource()
     */
    @Override
    public DataSource getDataSource()
    {
        return mDataSource;
    }

    /* (non-Javadoc)
     * @see oracle.odi.core.datasource.provider.IDataSourceProvider#releaseDataSource()
     */
    @Override
    public final void releaseDataSource()
    {
        if (mDataSource == null)
        {
            return;
        }
        if (CoreDataSourceLogger.LOGGER
                .isLoggable(OdiLevels.FINER))
        {
            CoreDataSourceLogger.LOGGER.log(
                    OdiLevels.FINER,
                    "Releasing DataSource {0}[{1}]",
                    new Object[] { mDataSource.toString(), mUrl });
        }

        // doReleaseDataSource always receives the subclass's own DataSource, never the proxy, so
        // subclasses can cast it to their concrete type.
        DataSource createdDataSource = mDataSource;
        if (mJdbcResourceListener != null) {
        	createdDataSource =  MonitoringProxyCreator.getActualDataSource(mDataSource);
        	mJdbcResourceListener.aboutToReleaseDataSource(createdDataSource);
        }
    	
        try
        {
            doReleaseDataSource(createdDataSource);
        }
        catch (Exception e)
        {
            if (CoreDataSourceLogger.LOGGER
                    .isLoggable(OdiLevels.FINER))
            {
                CoreDataSourceLogger.LOGGER.log(
                        OdiLevels.FINER,
                        "Unexpected error while releasing DataSource {0}[{1}]",
                        new Object[] { mDataSource.toString(), mUrl });
            }
            // Release errors are logged at FINER and rethrown wrapped in a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    
    /**
     * Returns the native data source where the real connections are created,
     * Spring is in fact adding many layers of wrappers.
     * @return the native datasource
     */
    protected DataSource getNativeDataSource() {
        // Starts from the configured DataSource, unwrapped when a monitoring listener is set.
        DataSource nativeDs = mDataSource;
        
        // The proxy is unwrapped only when a listener is set, because getActualDataSource casts
        // the invocation handler and Proxy.getInvocationHandler rejects an object that is not a
        // proxy.
        if (mJdbcResourceListener != null) {
            nativeDs = MonitoringProxyCreator.getActualDataSource(mDataSource);
        }

        // Remove any Delegating DataSource
        while (nativeDs instanceof DelegatingDataSource)
        {
            // Follows nested DelegatingDataSource targets until a non-delegating one remains. For
            // example, two stacked wrappers take two passes.
            nativeDs = ((DelegatingDataSource)nativeDs).getTargetDataSource();
        }
        return nativeDs;
    }

    
    /**
     * Create the underlying provider datasource.
     * @param pDefinition dataSource definition
     * @return new {@link DataSource} instance
     */
    protected abstract DataSource doCreateDataSource(DataSourceDefinition pDefinition)
                        throws Exception;

    /**
     * Release the underlying provider datasource.
     * @param pDataSource {@link DataSource}
     */
    protected void doReleaseDataSource(DataSource pDataSource) throws Exception
    {
        // Does nothing by default, for providers that hold no resources needing release.
        ;
    }
}
