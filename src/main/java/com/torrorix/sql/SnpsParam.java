package com.torrorix.sql;

/**
 * A bind value for a {@link SnpsQuery}: the value, its java.sql.Types code and the name of the
 * <code>:NAME</code> bind it fills. A parameter without a name fills the binds in order.
 */
public class SnpsParam {

  private Object mValue;
  private int mType;
  private String mName;

  public SnpsParam(Object pValue, int pType) {
    this(pValue, pType, null);
  }

  public SnpsParam(Object pValue, int pType, String pName) {
    mValue = pValue;
    mType = pType;
    mName = pName;
  }

  /** The value as given (a DbInt, DbFloat, String, date, ...). */
  public Object getRawValue() {
    return mValue;
  }

  /** The value as a JDBC driver takes it: null for a null DbInt or DbFloat, a Long or a BigDecimal for those. */
  public Object getValue() {
    if (mValue instanceof DbInt)
      return ((DbInt) mValue).isIsNull() ? null : Long.valueOf(((DbInt) mValue).getLongValue());
    if (mValue instanceof DbFloat)
      return ((DbFloat) mValue).getBigDecimal();
    // A plain java.util.Date becomes a Timestamp with the same milliseconds; the java.sql types
    // are kept.
    if (mValue instanceof java.util.Date && !(mValue instanceof java.sql.Timestamp) && !(mValue instanceof java.sql.Date)
        && !(mValue instanceof java.sql.Time))
      return new java.sql.Timestamp(((java.util.Date) mValue).getTime());
    // For a character column a Boolean is sent as "1" or "0".
    if (mValue instanceof Boolean && (mType == java.sql.Types.VARCHAR || mType == java.sql.Types.CHAR))
      return ((Boolean) mValue).booleanValue() ? "1" : "0";
    return mValue;
  }

  public void setValue(Object pValue) {
    mValue = pValue;
  }

  public int getType() {
    return mType;
  }

  public void setType(int pType) {
    mType = pType;
  }

  public String getName() {
    return mName;
  }

  public void setName(String pName) {
    mName = pName;
  }

  @Override
  public String toString() {
    // Unnamed parameters show as ?=value.
    return (mName == null ? "?" : mName) + "=" + mValue;
  }
}
