/*
 * Gives the deployer a JNDI name, a repository flag and connection settings read from a
 * DataSourceDefinition. The driver class, username and password come from the definition's
 * settings; username and password fall back to the connection properties "user" and "password".
 */
package oracle.odi.wls.datasource.creator;

import java.util.Properties;

import oracle.odi.core.datasource.DataSourceDefinition;
import oracle.odi.core.datasource.DataSourceDefinitionUtils;

public class DataSourceInfo
{
    private String mJndiName;

    private DataSourceDefinition mDefinition;

    /**
     * When false, the deployer sets the statement cache size to 0.
     */
    private boolean mRepositoryServer;

    public DataSourceInfo(String pJndiName, DataSourceDefinition pDefinition,
        boolean pRepositoryServer)
    {
        mJndiName = pJndiName;
        mDefinition = pDefinition;
        mRepositoryServer = pRepositoryServer;
    }

    public String getJndiName()
    {
        return mJndiName;
    }

    public String getUrl()
    {
        return mDefinition.getUrl();
    }

    /**
     * Passes null as the default, so the result can be null when no driver class is set.
     */
    public String getDriverName()
    {
        return DataSourceDefinitionUtils
            .getSettingAsString(mDefinition.getSettings(),
                "odi.datasource.connection.driverClass", null);
    }

    public String getUsername()
    {
        // Connection properties are fetched again on every call.
        Properties properties =
            DataSourceDefinitionUtils.getConnectionProperties(mDefinition);
        // The explicit setting wins; the "user" property is only the default.
        return DataSourceDefinitionUtils.getSettingAsString(mDefinition
            .getSettings(), "odi.datasource.connection.username",
            properties.getProperty("user"));
    }

    public String getPassword()
    {
        Properties properties =
            DataSourceDefinitionUtils.getConnectionProperties(mDefinition);
        // The explicit setting wins; the "password" property is only the default.
        return DataSourceDefinitionUtils.getSettingAsString(mDefinition
            .getSettings(), "odi.datasource.connection.password",
            properties.getProperty("password"));
    }

    public boolean isRepositoryServer()
    {
        return mRepositoryServer;
    }
}
