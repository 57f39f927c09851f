/*
 * A single record held as an ordered map from column name to value, filled either by
 * setColumnValue or one row at a time from a JDBC ResultSet. A column counts as defined when its
 * key is present, even if its value is null; assertColsDefined and getDefinedColumns test exactly
 * that. toString lists the pairs in insertion order.
 */
package oracle.odi.dataservices.fwk;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ManagedEntity
{
  /**
   * Insertion-ordered. Setting an existing column again keeps its original position.
   */
  private Map mColsValues = new LinkedHashMap();

  public ManagedEntity()
  {
  }

  /**
   * Check that columns set contains all the columns of pColumnsName.
   * Else throws an InvalidInputMessageException.
   *
   * @throws InvalidInputMessageException
   */
  public void assertColsDefined(List pColumnsName) throws InvalidInputMessageException
  {
    Iterator it = pColumnsName.listIterator();
    while (it.hasNext())
    {
      String colName = (String)it.next();

      // Tests for the presence of the key, not for a non-null value. The check stops at the first
      // missing name, so the message names only that one, and an empty list always passes.
      if (!mColsValues.containsKey(colName))
      {
        MessageFormat form = new MessageFormat("{0} is mandatory for this operation.");
        Object[] params = {colName};
        throw new InvalidInputMessageException(form.format(params));
      }
    }
  }

  public List getDefinedColumns()
  {
    // Returns a fresh copy, so callers may change it.
    return new ArrayList(mColsValues.keySet());
  }

  /**
   *  return a list of columns with values in the list pColumnList.
   */
  public List getDefinedColumns(List pColumnList)
  {
    // Keeps the order and any duplicates of pColumnList. For [B, A, C] with A and B defined, the
    // result is [B, A].
    List filtered = new ArrayList(pColumnList);
    filtered.retainAll(getDefinedColumns());
    return filtered;
  }

  public boolean isColumnDefined(String pColumnName)
  {
    return mColsValues.containsKey(pColumnName);
  }

  public Object getColumnValue(String pColumnName)
  {
    // Returns null both for an undefined column and for one set to null; isColumnDefined tells the
    // two apart.
    return mColsValues.get(pColumnName);
  }

  public void setColumnValue(String pColumnName, Object pValue)
  {
    mColsValues.put(pColumnName, pValue);
  }

  public void removeColumn(String pColumnName)
  {
    mColsValues.remove(pColumnName);
  }

  /**
   * Return a new ManagedEntity populated from the next record of pResultset
   * If pResultset has no further record returns null
   *
   * @throws SQLException
   */
  public static ManagedEntity createFromResultSet(ResultSet pResultSet,
                                                  List pColumnsList) throws SQLException
  {
    // Moves the cursor forward by one row, so callers must not call next themselves before this.
    if (!pResultSet.next())
      return null;
    ManagedEntity entity = new ManagedEntity();
    for (int idxCol = 0; idxCol < pColumnsList.size(); idxCol++)
    {
      String colName = (String)pColumnsList.get(idxCol);
      // Every listed column is set, so a SQL NULL gives a defined column with a null value. A name
      // that is absent from the result set makes getObject throw SQLException.
      entity.setColumnValue(colName, pResultSet.getObject(colName));
    }
    return entity;
  }

  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(getClass().getName());
    sb.append(" : {");
    Iterator iter = mColsValues.entrySet().iterator();
    while (iter.hasNext())
    {
      Map.Entry entry = (Map.Entry)iter.next();
      sb.append(entry.getKey());
      sb.append("=>");
      sb.append(entry.getValue());
      // The separator is added only between entries, so an empty entity prints as "{ }".
      if (iter.hasNext())
        sb.append(", ");
    }
    sb.append(" }");
    return sb.toString();
  }
}
