package oracle.odi.domain.relational;

import java.util.Collection;
import java.util.List;

/**
 * <p>
 * A <code>IDataStore</code> is a generic representation of a datastore, which can be a table, a view, etc.
 * </p>
 * 
 * @param <ColumnType> The type of the column.
 * @param <KeyType> The type of the key.
 */
public interface IDataStore<ColumnType extends IColumn, KeyType extends IKey>
{
  /**
   * @return the name of the table
   */
  public String getName();

  /**
   * @return the list of the columns
   */
  public List<ColumnType> getColumns();

  /**
   * Returns the column with the given name
   * 
   * @param pName the column's name
   * @return the column
   */
  public ColumnType getColumn(String pName);

  /**
   * Returns the list of the keys
   * 
   * @return the list of keys
   */
  public Collection<KeyType> getKeys();

}
