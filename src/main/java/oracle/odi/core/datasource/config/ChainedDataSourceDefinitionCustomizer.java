/*
 * Runs a list of customizers on one DataSourceDefinition in list order, so each one sees the
 * changes made by those before it; the no-argument constructor leaves the list empty, so customize
 * then changes nothing.
 */
package oracle.odi.core.datasource.config;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.odi.core.datasource.DataSourceDefinition;

public class ChainedDataSourceDefinitionCustomizer implements IDataSourceDefinitionCustomizer
{
  /**
   * The list of chained customizers
   *
   */
  private List mDefinitionCustomizerChaine;

  public ChainedDataSourceDefinitionCustomizer()
  {
    mDefinitionCustomizerChaine = Collections.EMPTY_LIST;
  }
  
  public ChainedDataSourceDefinitionCustomizer(List pConfigurerChaine)
  {
    mDefinitionCustomizerChaine = pConfigurerChaine;
  }
  
  public ChainedDataSourceDefinitionCustomizer(IDataSourceDefinitionCustomizer[] pCustomizerChaine)
  {
    // Arrays.asList wraps the array, so later writes to its elements show through this list.
    mDefinitionCustomizerChaine = Arrays.asList(pCustomizerChaine);
  }

  /**
   * Invokes customize on each inner configurer
   *
   * @param pDefinition the DataSourceDefinition to customize
   */
  public void customize(DataSourceDefinition pDefinition)
  {
    Iterator iter = mDefinitionCustomizerChaine.iterator();
    
    while (iter.hasNext())
    {
      // An element that is not an IDataSourceDefinitionCustomizer throws ClassCastException here
      // and stops the chain, keeping changes already made.
      IDataSourceDefinitionCustomizer configurer = (IDataSourceDefinitionCustomizer)iter.next();
      configurer.customize(pDefinition);
    }
  }

  /**
   * Injection of customizer chain
   *
   * @param pConfigurers
   */
  public void setDefinitionCustomizerChaine(List pConfigurers)
  {
    mDefinitionCustomizerChaine = pConfigurers;
  }
}
