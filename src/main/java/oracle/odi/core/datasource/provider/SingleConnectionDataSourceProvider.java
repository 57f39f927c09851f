/*
 * Creates a Spring SingleConnectionDataSource from the inherited driver, URL and credential fields
 * plus the definition's connection properties. When an edition is set, it wraps the datasource for
 * that edition.
 */
package oracle.odi.core.datasource.provider;

import java.util.Properties;

import javax.sql.DataSource;

import oracle.odi.core.datasource.DataSourceDefinition;
import oracle.odi.core.datasource.DataSourceDefinitionUtils;
import oracle.odi.core.datasource.DataSourceUtils;

import org.springframework.jdbc.datasource.SingleConnectionDataSource;

public class SingleConnectionDataSourceProvider extends
  AbstractDataSourceProvider
{

  @Override
  protected DataSource doCreateDataSource(
    DataSourceDefinition pDatasourceDefinition)
  {
    Properties properties = DataSourceDefinitionUtils.getConnectionProperties(
      pDatasourceDefinition.getSettings());
    // The final true suppresses close, so a caller that closes a connection leaves the single
    // underlying connection open for reuse.
    SingleConnectionDataSource ds = new SingleConnectionDataSource(mDriverClass, 
                                                                   mUrl,
                                                                   mUsername, 
                                                                   mPassword, 
                                                                   true);
    ds.setConnectionProperties(properties);
    String edition = pDatasourceDefinition.getEdition();
    // Without an edition, the plain datasource is returned unwrapped.
    if (edition != null)
	return DataSourceUtils.getEditioningDataSource(ds, edition);    
    else
        return ds;
  }
}
