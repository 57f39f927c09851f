// Stand-in for the enterprise scheduler client API: one named, typed parameter value.
package oracle.as.scheduler;

public class ParameterInfo implements java.io.Serializable {
  public enum DataType { STRING, INTEGER, LONG, BOOLEAN, DATETIME }

  private final String mName;
  private final DataType mDataType;
  private final Object mValue;
  private final boolean mReadOnly;

  public ParameterInfo(String pName, DataType pDataType, Object pValue, boolean pReadOnly) {
    mName = pName;
    mDataType = pDataType;
    mValue = pValue;
    mReadOnly = pReadOnly;
  }

  public String getName() { return mName; }
  public DataType getDataType() { return mDataType; }
  public Object getValue() { return mValue; }
  public boolean isReadOnly() { return mReadOnly; }
}
