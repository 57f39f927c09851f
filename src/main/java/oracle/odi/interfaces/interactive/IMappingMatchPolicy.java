package oracle.odi.interfaces.interactive;

import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.relational.IColumn;
import oracle.odi.domain.relational.IDataStore;

/**
 * <p>This interface defines a method which indicates whether a certain replacement 
 * should occur when import is done.</p>
 * 
 * <br><br>
 * 
 */
public interface IMappingMatchPolicy
{
  /**
   * <p>Called when a data store is replaced in an interface. It receives the old 
   * column of the target column "TC", and the new DB to "NDB" that is being imported.</p>
   * 
   * @param pTC the target column whose mapping is affected by the change.
   * @param pNDB the new data store that is being imported.
   * @return a new column to be associated in the affected mapping; if this method 
   * returns <code>null</code>, then the mapping is not processed.
   */
  public IColumn<?> getNewColumnForTargetColumn( TargetColumn pTC, IDataStore<?, ?> pNDB );
}
