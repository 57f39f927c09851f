package com.torrorix.core;

import com.torrorix.sql.SnpsParam;

/**
 * The key of a row of a repository table: its name and the values of its columns.
 */
public class SnpsRdbmsKey {

  private final String mKeyName;
  private final SnpsParam[] mValue;

  /**
   * The array given is held and returned as is, not copied.
   */
  public SnpsRdbmsKey(String pKeyName, SnpsParam[] pValue) {
    mKeyName = pKeyName;
    mValue = pValue;
  }

  public String getKeyName() {
    return mKeyName;
  }

  public SnpsParam[] getValue() {
    return mValue;
  }
}
