// Stand-in for the distributed cache API: a single-member (this JVM) cache; a change of one cache entry.
package com.tangosol.util;

import java.util.EventObject;
import java.util.Map;

public class MapEvent extends EventObject {
  private final Object mKey;
  private final Object mOldValue;
  private final Object mNewValue;

  public MapEvent(Map<?, ?> pMap, Object pKey, Object pOldValue, Object pNewValue) {
    super(pMap);
    mKey = pKey;
    mOldValue = pOldValue;
    mNewValue = pNewValue;
  }

  public Object getKey() { return mKey; }
  public Object getOldValue() { return mOldValue; }
  public Object getNewValue() { return mNewValue; }
}
