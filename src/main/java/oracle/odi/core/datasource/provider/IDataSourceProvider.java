package oracle.odi.core.datasource.provider;

import javax.sql.DataSource;

import oracle.odi.core.datasource.DataSourceDefinition;
import oracle.odi.core.datasource.monitoring.IJdbcResourceMonitor;

/**
 * Implementations hand out a datasource built from the definition given to configure.
 */
public interface IDataSourceProvider
{


  /**
   * @return the wanted datasource.
   */
  DataSource getDataSource();
  /**
   * Releases the datasource once it is not used anymore.
   */
  void releaseDataSource();
  
  /**
   * Configures the datasource provider.
   * @param pDefinition the DataSourceDefinition associated with
   * the datasource that is provided by this IDataSourceProvider
   */
  void configure(DataSourceDefinition pDefinition, IJdbcResourceMonitor pJdbcResourceMonitor);
}
