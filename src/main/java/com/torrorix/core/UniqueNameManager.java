package com.torrorix.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives names unique within its scope (a session): the first request for a base name gets it, the next
 * ones get it followed by a number.
 */
public class UniqueNameManager {

  private final Map<String, Integer> mCounts = new HashMap<String, Integer>();

  public UniqueNameManager() {
  }

  public synchronized String getUniqueName(String pBaseName) {
    Integer count = mCounts.get(pBaseName);
    mCounts.put(pBaseName, count == null ? 1 : count + 1);
    // The first call for "X" gives "X", the second "X1", the third "X2".
    return count == null ? pBaseName : pBaseName + count;
  }
}
