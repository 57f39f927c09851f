package com.torrorix.tools.core;

import java.util.Arrays;

/**
 * A map key made of several values; two keys are equal when their values are.
 */
public class SnpsArrayMapKey {

  private final Object[] mValues;

  public SnpsArrayMapKey(Object... pValues) {
    // The array is not copied. Changing it after the key is in a hash map changes the hash and
    // loses the entry.
    mValues = pValues;
  }

  @Override
  public boolean equals(Object pObject) {
    // Compared element by element; nested arrays compare by identity.
    return pObject instanceof SnpsArrayMapKey && Arrays.equals(mValues, ((SnpsArrayMapKey) pObject).mValues);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(mValues);
  }

  @Override
  public String toString() {
    return Arrays.toString(mValues);
  }
}
