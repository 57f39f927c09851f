package oracle.odi.core.datasource.provider;

import oracle.odi.core.datasource.DataSourceDefinition;

/**
 * A IDataSourceProviderSelectionStrategy is an object that selects 
 * a suitable IDataSourceProvider implementation to create datasource
 * with the provided DataSourceDefinition. 
 */
public interface IDataSourceProviderSelectionStrategy {

  /**
   * @return the datasource provider class.
   */
  Class getDataSourceProviderClass(DataSourceDefinition pDatasourceDefinition);
}
