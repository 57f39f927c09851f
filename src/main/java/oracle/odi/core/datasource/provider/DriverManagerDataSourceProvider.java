/*
 * Builds a non-pooled DriverManagerDataSource from the connection fields set by the base class's
 * configure, and adds the connection properties taken from the definition's settings. When the
 * definition lists class paths, the driver is loaded through a class loader built from them and
 * the child-first filters. If an edition is set, the result is wrapped in an editioning
 * DataSource.
 */
package oracle.odi.core.datasource.provider;

import java.util.Arrays;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.odi.core.classloading.ClassPathUtils;
import oracle.odi.core.classloading.DataserverClassLoaderConfig;
import oracle.odi.core.datasource.DataSourceDefinition;
import oracle.odi.core.datasource.DataSourceDefinitionUtils;
import oracle.odi.core.datasource.DataSourceUtils;
import oracle.odi.jdbc.datasource.DriverManagerDataSource;

/**
 * {@link DriverManagerDataSource} based implementation.
 *
 */
public class DriverManagerDataSourceProvider extends
        AbstractDataSourceProvider {

    @Override
    protected DataSource doCreateDataSource(
            DataSourceDefinition pDefinition) {

        Properties properties = DataSourceDefinitionUtils.getConnectionProperties(pDefinition.getSettings());
        
        DriverManagerDataSource ds = new DriverManagerDataSource(mDriverClass,
                                                 mUrl,
                                                 mUsername,
                                                 mPassword);
        ds.setConnectionProperties(properties);                                        
        // Null or empty class paths leave the driver class loader unset.
        if (pDefinition.getClassPaths() != null && pDefinition.getClassPaths().length > 0)
        {
            ds.setDriverClassLoader(ClassPathUtils.getOrCreateClassLoader(
                    new DataserverClassLoaderConfig("DriverManagerDataSourceProvider.doCreateDataSource",
                                                    Arrays.asList(pDefinition.getClassPaths()),
                                                    pDefinition.getChildFirstFilters()),
                    "<>"));
        }
        String edition = pDefinition.getEdition();
        if (edition != null)
        {
            return DataSourceUtils.getEditioningDataSource(ds, edition);
        }
        return ds;
    }

}
