package oracle.odi.core.datasource.config;

import oracle.odi.core.datasource.DataSourceDefinition;

/**
 * A hook for adjusting a DataSourceDefinition's settings before its DataSource is built.
 */
public interface IDataSourceDefinitionCustomizer
{
  /**
   * Method called before instance creation
   * @param pDefinition the DataSourceDefinition to customize
   */
  public void customize(DataSourceDefinition pDefinition);
  
}
