package oracle.odi.domain.relational.support;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.odi.domain.relational.IColumn;
import oracle.odi.domain.relational.IDataStore;
import oracle.odi.domain.util.Assert;

/**
 * Standard implementation of a data table
 */
public abstract class AbstractOdiDataTable implements IDataStore
{
  /**
   * Kept in insertion order, which is the column position that addColumn and moveColumn work with.
   */
  private List<IColumn> mColumns;

  public AbstractOdiDataTable()
  {
    mColumns = new ArrayList<IColumn>();
  }

  /**
   * The list is used as given, not copied, so later changes by the caller show up in this table.
   */
  public AbstractOdiDataTable(List<IColumn> pColumns)
  {
    Assert.notNull(pColumns, "Columns");
    mColumns = pColumns;
  }

  /**
   * Add a column
   * 
   * @param pName
   * @return the created instance of the column
   */
  public IColumn addColumn(String pName)
  {
    IColumn col = createColumnInternal(pName);

    mColumns.add(col);

    return col;
  }

  /**
   * 
   * Add column at the specified position
   * 
   * @param pPosition
   * @param pName
   * @return the column
   */
  public IColumn addColumn(int pPosition, String pName)
  {
    // pPosition is 1-based: position 1 inserts at the front, and a position of 0 or less than 1
    // gives a negative index and fails.
    IColumn col = createColumnInternal(pName);

    mColumns.add(index(pPosition), col);

    return col;
  }

  /**
   * Linear, case-sensitive search that returns the first match, or null when no column has the
   * name; a column with a null name throws.
   */
  public IColumn getColumn(String pName)
  {
    Iterator<IColumn> iter = mColumns.iterator();
    while (iter.hasNext())
    {
      IColumn col = iter.next();

      if (col.getName().equals(pName))
      {
        return col;
      }
    }

    return null;
  }

  public List<IColumn> getColumns()
  {
    return Collections.unmodifiableList(mColumns);
  }

  /**
   * The column is removed before the position is converted, so pNewPosition refers to the list
   * without it. A column that is not in the list is still added.
   */
  public void moveColumn(int pNewPosition, IColumn pColumn)
  {
    mColumns.remove(pColumn);
    mColumns.add(index(pNewPosition), pColumn);
  }

  /**
   * 
   * adjust the position to real index
   * 
   * @param pPosition
   * @return the zero-based index
   */
  protected int index(int pPosition)
  {
    // Converts a 1-based position to a list index, for example 3 becomes 2.
    return pPosition - 1;
  }

  protected abstract IColumn createColumnInternal(String name);

}
