package oracle.odi.core.datasource.config;

import oracle.odi.core.datasource.DataSourceDefinition;
import oracle.odi.core.datasource.DataSourceDefinitionUtils;
import oracle.odi.core.datasource.provider.DriverManagerDataSourceProvider;
import oracle.odi.core.logging.CoreDataSourceLogger;

/**
 * Subclasses only add settings when the configured provider is compatible with the driver manager
 * provider.
 */
public abstract class DriverManagerDataSourceDefinitionCustomizer implements
                                                                  IDataSourceDefinitionCustomizer 
{
  /**
   * 
   * Customize a definition before its datasource creation only if the provider is
   * DriverManagerDataSourceProvider or one of its superclasses
   *   
   */
  public final void customize(DataSourceDefinition pDefinition)
  {
    try
    {
      // If no provider class is set, the default is DriverManagerDataSourceProvider, so the
      // customization is applied.
      Class providerClass = DataSourceDefinitionUtils.getSettingAsClass(pDefinition.getSettings(),  
                                                           "odi.datasource.provider.class", 
                                                             DriverManagerDataSourceProvider.class);
      // The check passes when the configured class is DriverManagerDataSourceProvider or one of
      // its supertypes, not one of its subclasses.
      if (providerClass.isAssignableFrom(DriverManagerDataSourceProvider.class))
      {
        doCustomize(pDefinition);
      }
      else
      {
        CoreDataSourceLogger.LOGGER.info("Ignoring DataSource customization because provider class was not DriverManagerDataSourceProvider");
      }
    }
    catch (ClassNotFoundException e)
    {
      // A provider class name that cannot be loaded is turned into an unchecked exception, which
      // aborts the customization.
      throw new RuntimeException(e);
    }
  }

  
  /**
   * Customize a DataSourceDefinition.
   * This method is only called if the provider class accepts DriverManagerDataSourceProvider
   * @param pDefinition the built definition
   */
  protected abstract void doCustomize(DataSourceDefinition pDefinition);

}
