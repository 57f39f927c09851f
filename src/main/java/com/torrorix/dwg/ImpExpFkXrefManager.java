package com.torrorix.dwg;

import com.torrorix.sql.SnpsParam;

/**
 * Keys of the cross references kept during an import or export: an object type and the values of the
 * key of the object.
 */
public final class ImpExpFkXrefManager {

  private ImpExpFkXrefManager() {
  }

  /** "TYPE.value1.value2...". */
  public static String getMapKey(String pObjectType, SnpsParam[] pKey) {
    // Type "TAB" with key values 12 and 3 gives "TAB.12.3". An empty key gives just "TAB", and a
    // null value appends "null".
    StringBuilder res = new StringBuilder(pObjectType);
    for (SnpsParam p : pKey)
      res.append('.').append(p.getRawValue());
    return res.toString();
  }
}
