// Stand-in for the distributed cache API: a single-member (this JVM) cache; gives the named caches.
package com.tangosol.net;

import java.util.HashMap;
import java.util.Map;

public final class CacheFactory {
  private static final Map<String, NamedCache> CACHES = new HashMap<String, NamedCache>();

  private CacheFactory() {
  }

  /**
   * The class loader is ignored in this stub; Coherence binds the cache to it.
   */
  public static synchronized NamedCache getCache(String pName, ClassLoader pLoader) {
    NamedCache cache = CACHES.get(pName);
    if (cache == null) {
      cache = new NamedCache();
      CACHES.put(pName, cache);
    }
    return cache;
  }
}
