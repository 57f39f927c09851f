package com.torrorix.tools.core;

/**
 * A name and its value (a variable and what replaces it, a property and its setting).
 */
public class SnpsStringPair {

  private final String mName;
  private final String mValue;

  public SnpsStringPair(String pName, String pValue) {
    mName = pName;
    mValue = pValue;
  }

  public String getName() {
    return mName;
  }

  public String getValue() {
    return mValue;
  }

  @Override
  public String toString() {
    // Null parts print as "null", for example "name=null".
    return mName + "=" + mValue;
  }
}
