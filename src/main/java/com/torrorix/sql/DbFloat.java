/*
 * Holds one nullable BigDecimal for a decimal column; a null field stands for SQL NULL and equals
 * only another null.
 */
package com.torrorix.sql;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A nullable decimal column value of a repository table (durations, progress).
 */
public class DbFloat implements Serializable {

  private BigDecimal mValue;

  /** A null value. */
  public DbFloat() {
  }

  public DbFloat(BigDecimal pValue) {
    mValue = pValue;
  }

  public DbFloat(double pValue, boolean pIsNull) {
    // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
    // 0.1000000000000000055511151231257827..., not 0.1.
    mValue = pIsNull ? null : new BigDecimal(pValue);
  }

  public BigDecimal getBigDecimal() {
    return mValue;
  }

  public boolean isIsNull() {
    return mValue == null;
  }

  @Override
  public boolean equals(Object pObject) {
    // BigDecimal.equals also compares scale, so 1.0 and 1.00 are unequal here.
    return pObject instanceof DbFloat && (mValue == null ? ((DbFloat) pObject).mValue == null
                                                          : mValue.equals(((DbFloat) pObject).mValue));
  }

  @Override
  public int hashCode() {
    return mValue == null ? 0 : mValue.hashCode();
  }

  @Override
  public String toString() {
    return mValue == null ? "null" : mValue.toString();
  }
}
