package oracle.odi.domain.relational;

import java.util.List;

/**
 * A key into an IDataStore. The type of the key can be : unique key, primary key, foreign key
 * 
 * @param <ColumnType> the column
 */
public interface IKey<ColumnType extends IColumn<?>>
{
  /**
   * @return the list of columns
   */
  public List<ColumnType> getColumns();

  /**
   * @return the name
   */
  public String getName();
}
