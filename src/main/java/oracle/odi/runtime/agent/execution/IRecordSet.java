package oracle.odi.runtime.agent.execution;

import java.util.List;

/**
 * Basic read only access to an Unidirectional DataRecord. 
 */
public interface IRecordSet {


  /**
   * Blocks until a row is available; the end of data is an EOFRowRecordImpl.
   */
  IRowRecord<?> nextRow();

  /**
   * Fills pRecords with rows that are ready and returns how many; 0 means none were ready.
   */
  int nextRows(List<IRowRecord<?>> pRecords);
  
  /**
   * Close the RecordSet.
   */
  void close();

}
