/*
 * Wraps one source row as an object array in column order, plus the column metadata needed to look
 * values up by index or by name. The metadata map and list are stored by reference, so every
 * record built from one result set shares them. Values can also be returned as strings through a
 * converter.
 */
package oracle.odi.runtime.agent.execution.sql.concurrent;

import com.torrorix.data.transform.exceptions.DataTransformationException;
import com.torrorix.data.transform.impl.DataTransformerString2Object;

import java.util.List;
import java.util.Map;

import oracle.odi.query.SourceColumn;
import oracle.odi.runtime.agent.execution.IRowRecord;

/**
 * A row record holding the values read from a JDBC result set.
 */
public class JDBCRowRecordImpl implements IRowRecord<Integer>
{
  private Map<String, SourceColumn> mSrcColumns;
  private Object[]                  mValueList;
  private List<SourceColumn>        mSrcColumnsByPos;

  /**
   * Only the references are stored, so the caller must not reuse pValueList for another row.
   */
  public JDBCRowRecordImpl(Map<String, SourceColumn> pSrcColumns, Object[] pValueList, List<SourceColumn> pSrcColumnsByPos)
  {
    mSrcColumns = pSrcColumns;
    mValueList = pValueList;
    mSrcColumnsByPos = pSrcColumnsByPos;
  }

  @Override
  public Object getDataValue(int pIndex)
  {
    // pIndex is 0-based into the value array; an index outside it throws
    // ArrayIndexOutOfBoundsException.
    return mValueList[pIndex];
  }

  @Override
  public String getDataValueAsString(int pIndex)
  {
    Object value = getDataValue(pIndex);
    return getStringValue(value);
  }

  @Override
  public Object getDataValue(String pName)
  {
    // Resolves the name through the column map and then reads the array at the position stored in
    // that column.
    SourceColumn sourceColumn = mSrcColumns.get(pName);
    return mValueList[sourceColumn.getPos()];
  }

  @Override
  public String getDataValueAsString(String pName)
  {
    Object value = getDataValue(pName);
    return getStringValue(value);
  }
  
  @Override
  public String findDataName(int pIndex)
  {
    // Names and types come from the positional list, so they follow the result set's column order.
    return mSrcColumnsByPos.get(pIndex).getName();
  }
  
  @Override
  public int size()
  {
    return mSrcColumnsByPos.size();
  }
  
  @Override
  public Integer getDataType(int pIndex) 
  {
    return mSrcColumnsByPos.get(pIndex).getType();
  }
  
  /**
   * A null value stays null; if the converter throws DataTransformationException, the value's
   * toString() is used instead.
   */
  private String getStringValue(Object pObject)
  {
    if (pObject == null) 
    {
      return null;
    }
    else
    {
      try
      {
        return DataTransformerString2Object.stringValue(pObject);
      }
      catch(DataTransformationException e)
      {
        return pObject.toString();
      }
    }
  }
}
