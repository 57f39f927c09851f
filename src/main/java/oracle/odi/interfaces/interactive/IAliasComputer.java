package oracle.odi.interfaces.interactive;

import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.relational.IDataStore;

/**
 * <p> Instances of this interface are used to provide new aliases when importing data
 * stores</p>
 * 
 * <br/><br/>
 * 
 */
public interface IAliasComputer
{
  /**
   * <p>Returns the alias to be used when importing a data store.</p>
   * 
   * @param pDataStore
   *        the data store being imported.
   * @param pSourceSet
   *        the dataset to which the data store is associated.
   * @return the alias of the imported data store.
   */
  public String computeAliasForDataStore( IDataStore<?, ?> pDataStore, DataSet pSourceSet );

}
