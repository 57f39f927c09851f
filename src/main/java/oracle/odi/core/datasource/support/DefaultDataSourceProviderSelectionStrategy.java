package oracle.odi.core.datasource.support;

import oracle.odi.core.datasource.DataSourceDefinition;
import oracle.odi.core.datasource.DataSourceDefinitionUtils;
import oracle.odi.core.datasource.provider.DriverManagerDataSourceProvider;
import oracle.odi.core.datasource.provider.IDataSourceProviderSelectionStrategy;

/**
 * Default provider selection strategy.
 * It uses the provider class named in the datasource settings, or the fallback provider
 * (DriverManagerDataSourceProvider unless changed) when no provider class is specified.
 * @see IDataSourceProviderSelectionStrategy
 * @see IDataSourceProvider
 */
public class DefaultDataSourceProviderSelectionStrategy implements IDataSourceProviderSelectionStrategy {
  /**
   * Default fallback provider. It is used only when the settings name no provider class, and
   * setFallbackProviderClass can replace it.
   */
  private Class mFallbackProviderClass = DriverManagerDataSourceProvider.class;

  /**
   * Examine the specified data source definition and return an implementation of 
   * IDataSourceProvider which should be used to create and destroy this datasource.
   * The provider is selected from the "odi.datasource.provider.class" setting.
   * 
   * @param pDataSourceDefinition A data source definition which will be used in this data source.
   * @return An IDataSourceProvider implementation which can create data sources with the specified DataSourceDefinition
   * @see IDataSourceProvider
   */
  @Override
  public Class getDataSourceProviderClass(DataSourceDefinition pDataSourceDefinition) {
    try {
      return DataSourceDefinitionUtils.getSettingAsClass(pDataSourceDefinition.getSettings(),
                                                         "odi.datasource.provider.class",
                                                         mFallbackProviderClass);
    } catch (ClassNotFoundException e) {
      // The method declares no checked exceptions, so a provider class named in the settings that
      // cannot be loaded surfaces as an unchecked RuntimeException carrying the
      // ClassNotFoundException as its cause.
      throw new RuntimeException(e);
    }
  }

  /**
   * Set the fallback provider class which is used if the "odi.datasource.provider.class" setting is not
   * specified.
   * @param pClazz a datasource provider class.
   */
  public void setFallbackProviderClass(Class pClazz) {
    // The new class takes effect on the next getDataSourceProviderClass call. It is passed
    // unchecked as the fallback, with no null or type check here.
    mFallbackProviderClass = pClazz;
  }

}
