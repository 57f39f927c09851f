package oracle.odi.domain.relational;

import oracle.odi.domain.OdiDomainException;

/**
 * A column does not exist into a data store (table, view, etc.)
 * 
 * @deprecated Use method {@link IDataStore#getColumn(String)} instead to test the existence of a column.
 */
@Deprecated
public class ColumnNotFoundException extends OdiDomainException
{
  private String mColumnName;

  private IDataStore<?,?> mDataStore;

  /**
   * Dereferences pDataStore while building the message, so a null data store throws before the
   * exception is created.
   */
  public ColumnNotFoundException(String pColumnName, IDataStore<?,?> pDataStore) {
    super("Unable to find column '" + pColumnName + "' into data store '" + pDataStore.getName() + "'");
    mColumnName = pColumnName;
    mDataStore = pDataStore;
  }

  public String getColumnName()
  {
    return mColumnName;
  }

  public IDataStore<?,?> getDataStore()
  {
    return mDataStore;
  }
}
