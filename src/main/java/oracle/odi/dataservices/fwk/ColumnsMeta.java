/*
 * Describes the columns of a managed entity: for each column name, its JDBC type code,
 * nullability, primary-key membership and description. Names are kept in an ordered list and
 * per-column details in a map keyed by name, and addColumnMeta keeps the two in step. The filter
 * methods walk the list and consult the map, so their results follow insertion order. Lookups by
 * name throw IllegalArgumentException for a column that was never added.
 */
package oracle.odi.dataservices.fwk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ColumnsMeta
{
  /**
   * Per-column details; the column name itself is kept only as the map key.
   */
  protected class ColumnInfo
  {
    private int mJdbcType;
    private boolean mNullable;
    private boolean mPartOfPK;
    private String mDescription;

    public ColumnInfo(int pJdbcType, boolean pNullable, boolean pPartOfPK,
                      String pColumnDesription)
    {
      mJdbcType = pJdbcType;
      mNullable = pNullable;
      mPartOfPK = pPartOfPK;
      mDescription = pColumnDesription;
    }

    public String getDescription()
    {
      return mDescription;
    }

    public boolean isPartOfPK()
    {
      return mPartOfPK;
    }

    public int getJdbcType()
    {
      return mJdbcType;
    }

    public boolean isNullable()
    {
      return mNullable;
    }
  }

  /**
   * Column order. Each name appears once, because addColumnMeta removes it before adding it again.
   */
  private List mColumnsName = new ArrayList();
  /**
   * Details by column name. The filter methods take their order from mColumnsName, not from this
   * map's iteration order.
   */
  private Map mColumnsInfos = new LinkedHashMap();

  public ColumnsMeta()
  {
  }

  public ColumnsMeta(String[] pColsName, int[] pJdbcTypes, boolean[] pNullables,
                     String[] pDescriptions, String[] pPKColumns)
  {
    // pPKColumns is not length-checked, since it lists only the key columns. Any name in it that
    // is not in pColsName has no effect.
    if (pColsName.length != pJdbcTypes.length || pColsName.length != pNullables.length ||
        pColsName.length != pDescriptions.length)
    {
      throw new IllegalArgumentException("ColumnsMeta : The Arrays should have equal lengths");
    }
    List pkColumns = Arrays.asList(pPKColumns);
    for (int i = 0; i < pColsName.length; i++)
    {
      // Membership uses String.equals, so key names must match column names exactly, case
      // included. Example: columns ID and NAME with pPKColumns {"ID"} mark ID as a key column and
      // NAME as not.
      boolean isPartOfPK = pkColumns.contains(pColsName[i]);
      addColumnMeta(pColsName[i], pJdbcTypes[i], pNullables[i], isPartOfPK,
                    pDescriptions[i]);
    }
  }

  /**
   * The columns order in the metadata is the order in which it is added by
   * successive calls to this method.
   */
  public void addColumnMeta(String pColumnName, int pJdbcType, boolean pNullable,
                            boolean pPartOfPK, String pColumnDescription)
  {
    // Re-adding an existing name moves it to the end and replaces its details. Adding A, B, then A
    // again gives the order B, A.
    mColumnsName.remove(pColumnName);
    mColumnsName.add(pColumnName);
    mColumnsInfos.put(pColumnName,
                      new ColumnInfo(pJdbcType, pNullable, pPartOfPK, pColumnDescription));
  }

  /**
   * Returns the internal list itself, not a copy. A caller that modifies it changes the column
   * order seen by every other method.
   */
  public List getColumnsName()
  {
    return mColumnsName;
  }

  /**
   * Builds a new list on each call, in column order. The same pattern is used by the three filters
   * below.
   */
  public List getPKColumnsName()
  {
    List pkCols = new ArrayList();
    Iterator iter = mColumnsName.iterator();
    while (iter.hasNext())
    {
      String colName = (String)iter.next();
      ColumnInfo columnInfo = (ColumnInfo)mColumnsInfos.get(colName);
      // columnInfo is non-null as long as the name list and the map stay in step.
      if (columnInfo.isPartOfPK())
        pkCols.add(colName);
    }
    return pkCols;
  }

  public List getNotPKColumnsName()
  {
    List pkCols = new ArrayList();
    Iterator iter = mColumnsName.iterator();
    while (iter.hasNext())
    {
      String colName = (String)iter.next();
      ColumnInfo columnInfo = (ColumnInfo)mColumnsInfos.get(colName);
      if (!columnInfo.isPartOfPK())
        pkCols.add(colName);
    }
    return pkCols;
  }
  
  public List getNullableColumnsName()
  {
    List pkCols = new ArrayList();
    Iterator iter = mColumnsName.iterator();
    while (iter.hasNext())
    {
      String colName = (String)iter.next();
      ColumnInfo columnInfo = (ColumnInfo)mColumnsInfos.get(colName);
      if (columnInfo.isNullable())
        pkCols.add(colName);
    }
    return pkCols;
  }
  
  public List getNotNullableColumnsName()
  {
    List pkCols = new ArrayList();
    Iterator iter = mColumnsName.iterator();
    while (iter.hasNext())
    {
      String colName = (String)iter.next();
      ColumnInfo columnInfo = (ColumnInfo)mColumnsInfos.get(colName);
      if (!columnInfo.isNullable())
        pkCols.add(colName);
    }
    return pkCols;
  }

  /**
   * Returns the JDBC type code stored for the column. An unknown name throws instead of returning
   * a default.
   */
  public int getJDBCType(String pColumnName)
  {
    ColumnInfo info = (ColumnInfo)mColumnsInfos.get(pColumnName);
    if (info == null)
      throw new IllegalArgumentException("Unknown column " + pColumnName);
    return info.getJdbcType();
  }

  public boolean isNullable(String pColumnName)
  {
    ColumnInfo info = (ColumnInfo)mColumnsInfos.get(pColumnName);
    if (info == null)
      throw new IllegalArgumentException("Unknown column " + pColumnName);
    return info.isNullable();
  }

  public boolean isPartOfPK(String pColumnName)
  {
    ColumnInfo info = (ColumnInfo)mColumnsInfos.get(pColumnName);
    if (info == null)
      throw new IllegalArgumentException("Unknown column " + pColumnName);
    return info.isPartOfPK();
  }

  public String getDescription(String pColumnName)
  {
    ColumnInfo info = (ColumnInfo)mColumnsInfos.get(pColumnName);
    if (info == null)
      throw new IllegalArgumentException("Unknown column " + pColumnName);
    return info.getDescription();
  }
}
