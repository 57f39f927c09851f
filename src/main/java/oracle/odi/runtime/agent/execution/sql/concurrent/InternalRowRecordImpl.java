/*
 * Represents a row record that holds no data: each IRowRecord accessor throws
 * UnsupportedOperationException, so an instance can only be recognized by its type.
 */
package oracle.odi.runtime.agent.execution.sql.concurrent;

import oracle.odi.runtime.agent.execution.IRowRecord;

/**
 * Calling any accessor, including size(), fails, so code must check the record's type before
 * reading it.
 */
public class InternalRowRecordImpl implements IRowRecord<Integer>
{

  @Override
  public String findDataName(int pIndex)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public Integer getDataType(int pIndex) 
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public Object getDataValue(int pIndex)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public Object getDataValue(String pName)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getDataValueAsString(int pIndex)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getDataValueAsString(String pName)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public int size()
  {
    throw new UnsupportedOperationException();
  }
}
