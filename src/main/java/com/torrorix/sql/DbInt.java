package com.torrorix.sql;

import java.io.Serializable;

/**
 * A nullable integer column value of a repository table (numeric ids, counters, sizes). A null
 * column reads as a DbInt whose isIsNull() is true.
 */
public class DbInt implements Serializable, Comparable<DbInt> {

  private long mValue;
  private boolean mIsNull;

  /** A null value. */
  public DbInt() {
    // mValue stays 0; equals and hashCode ignore it while null.
    mIsNull = true;
  }

  public DbInt(long pValue) {
    this(pValue, false);
  }

  public DbInt(long pValue, boolean pIsNull) {
    mValue = pValue;
    mIsNull = pIsNull;
  }

  /** The long value of pValue (null when pValue is null). */
  public DbInt(Number pValue) {
    this(pValue == null ? 0L : pValue.longValue(), pValue == null);
  }

  /** A copy of the value (null when pValue is null). */
  public DbInt(DbInt pValue) {
    this(pValue == null ? 0L : pValue.mValue, pValue == null || pValue.mIsNull);
  }

  /** Parses a decimal string; a null string gives a null value. */
  public static DbInt valueOf(String pValue) {
    if (pValue == null)
      return new DbInt();
    // Surrounding blanks are allowed; other non-decimal text throws NumberFormatException.
    return new DbInt(Long.parseLong(pValue.trim()));
  }

  /** True for null and for a DbInt holding null. */
  public static boolean isNull(DbInt pValue) {
    return pValue == null || pValue.isIsNull();
  }

  public int getValue() {
    // Narrows to int: values outside the int range keep only their low 32 bits.
    return (int) mValue;
  }

  public long getLongValue() {
    return mValue;
  }

  public void setValue(long pValue) {
    mValue = pValue;
    mIsNull = false;
  }

  public void setValue(long pValue, boolean pIsNull) {
    mValue = pValue;
    mIsNull = pIsNull;
  }

  public boolean isIsNull() {
    return mIsNull;
  }

  public void setIsNull(boolean pIsNull) {
    mIsNull = pIsNull;
  }

  @Override
  public boolean equals(Object pObject) {
    if (!(pObject instanceof DbInt))
      return false;
    DbInt other = (DbInt) pObject;
    // Two nulls are equal whatever value they hold, as hashCode gives them both 0.
    return mIsNull ? other.mIsNull : (!other.mIsNull && mValue == other.mValue);
  }

  @Override
  public int hashCode() {
    return mIsNull ? 0 : (int) (mValue ^ (mValue >>> 32));
  }

  /** Null values sort first. */
  public int compareTo(DbInt pOther) {
    if (mIsNull || pOther.mIsNull)
      return (mIsNull ? 0 : 1) - (pOther.mIsNull ? 0 : 1);
    return mValue < pOther.mValue ? -1 : (mValue == pOther.mValue ? 0 : 1);
  }

  @Override
  public String toString() {
    return mIsNull ? "null" : String.valueOf(mValue);
  }
}
