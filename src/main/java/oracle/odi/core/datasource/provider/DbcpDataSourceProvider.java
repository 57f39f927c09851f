/*
 * Builds a pooled DataSource backed by a DBCP BasicDataSource, and closes that pool on release.
 * doCreateDataSource copies the connection fields that the base class's configure filled in. It
 * applies each optional pool setting only when its key is present, and wraps the pool in an
 * editioning DataSource when the definition names an edition. doReleaseDataSource peels those
 * editioning wrappers off again to reach the BasicDataSource it closes.
 */
package oracle.odi.core.datasource.provider;

import java.sql.SQLException;

import javax.sql.DataSource;

import oracle.odi.core.datasource.DataSourceDefinition;
import oracle.odi.core.datasource.DataSourceDefinitionUtils;
import oracle.odi.core.datasource.DataSourceUtils;
import oracle.odi.core.datasource.EditioningDataSource;

import org.apache.commons.dbcp.BasicDataSource;

public class DbcpDataSourceProvider extends AbstractDataSourceProvider
{

    @Override
    protected void doReleaseDataSource(
            DataSource pDataSource)
            throws SQLException
    {

        // Loops in case the editioning wrappers are nested. After the loop, the object must be the
        // BasicDataSource made by doCreateDataSource, or the cast below throws ClassCastException.
        while (pDataSource instanceof EditioningDataSource)
        {
            pDataSource = ((EditioningDataSource)pDataSource).getActualDataSource();
        }
        BasicDataSource ds = (BasicDataSource)pDataSource;
        // The base class has already removed the monitoring proxy before calling this, so only
        // editioning wrappers had to be stripped.
        ds.close();
    }

    @Override
    protected DataSource doCreateDataSource(
            DataSourceDefinition pDefinition)
    {
        BasicDataSource ds = new BasicDataSource();
        ds.setDriverClassName(mDriverClass);
        ds.setUrl(mUrl);
        ds.setUsername(mUsername);
        ds.setPassword(mPassword);

        // Extract DBCP settings
        if (pDefinition.getSettings().get("odi.datasource.provider.dbcp.initialeSize")!=null) {
            // Each pool setting is applied only when its key exists in the settings map, so an
            // absent key keeps BasicDataSource's own default. The initial-size key must be spelled
            // initialeSize, as written here.
            ds.setInitialSize(DataSourceDefinitionUtils.getSettingAsInt(
                            pDefinition.getSettings(),
                            "odi.datasource.provider.dbcp.initialeSize",
                            0));
        }

        if (pDefinition.getSettings().get("odi.datasource.provider.dbcp.maxActive")!=null) {
            ds.setMaxActive(DataSourceDefinitionUtils.getSettingAsInt(
                            pDefinition.getSettings(),
                            "odi.datasource.provider.dbcp.maxActive",
                            8));
        }

        if (pDefinition.getSettings().get("odi.datasource.provider.dbcp.maxIdle")!=null) {
            ds.setMaxIdle(DataSourceDefinitionUtils.getSettingAsInt(
                            pDefinition.getSettings(),
                            "odi.datasource.provider.dbcp.maxIdle",
                            8));
        }

        if (pDefinition.getSettings().get("odi.datasource.provider.dbcp.minIdle")!=null) {
            ds.setMinIdle(DataSourceDefinitionUtils.getSettingAsInt(
                            pDefinition.getSettings(),
                            "odi.datasource.provider.dbcp.minIdle",
                            0));
        }

        if (pDefinition.getSettings().get("odi.datasource.provider.dbcp.maxWait")!=null) {
            // maxWait is read as a long and, per DBCP, is measured in milliseconds.
            ds.setMaxWait(DataSourceDefinitionUtils.getSettingAsLong(
                            pDefinition.getSettings(),
                            "odi.datasource.provider.dbcp.maxWait",
                            -1));
        }

        if (pDefinition.getSettings().get("odi.datasource.provider.dbcp.poolPreparedStatements")!=null) {
            ds.setPoolPreparedStatements(DataSourceDefinitionUtils.getSettingAsBoolean(
                            pDefinition.getSettings(),
                            "odi.datasource.provider.dbcp.poolPreparedStatements",
                            false));
        }

        if (pDefinition.getSettings().get("odi.datasource.provider.dbcp.maxOpenedPreparedStatements")!=null) {
            ds.setMaxOpenPreparedStatements(DataSourceDefinitionUtils.getSettingAsInt(
                            pDefinition.getSettings(),
                            "odi.datasource.provider.dbcp.maxOpenedPreparedStatements",
                            0));

        }

        if (pDefinition.getSettings().get("odi.datasource.provider.dbcp.validationQuery")!=null) {
            ds.setValidationQuery(DataSourceDefinitionUtils.getSettingAsString(
                            pDefinition.getSettings(),
                            "odi.datasource.provider.dbcp.validationQuery",
                            null));

        }

        if (pDefinition.getSettings().get("odi.datasource.provider.dbcp.minEvictableIdleTimeMillis")!=null) {
            // The fallback of 1800000 ms is 30 minutes.
            ds.setMinEvictableIdleTimeMillis(DataSourceDefinitionUtils.getSettingAsLong(
                            pDefinition.getSettings(),
                            "odi.datasource.provider.dbcp.minEvictableIdleTimeMillis",
                            1800000));
        }

        String edition = pDefinition.getEdition();
        if (edition != null)
        {
            // When an edition is set, callers get the editioning wrapper rather than the pool
            // itself, and doReleaseDataSource strips that wrapper before closing.
            return DataSourceUtils.getEditioningDataSource(ds, edition);
        }
        return ds;
    }
}
