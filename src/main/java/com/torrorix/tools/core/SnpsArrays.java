package com.torrorix.tools.core;

/**
 * Array helpers.
 */
public final class SnpsArrays {

  private SnpsArrays() {
  }

  /** The index of the first element equal to pValue, or -1. */
  public static int sequentialSearch(int[] pArray, int pValue) {
    for (int i = 0; i < pArray.length; i++)
      if (pArray[i] == pValue)
        return i;
    return -1;
  }

  public static int sequentialSearch(Object[] pArray, Object pValue) {
    for (int i = 0; i < pArray.length; i++)
      if (pValue == null ? pArray[i] == null : pValue.equals(pArray[i]))
        return i;
    return -1;
  }
}
