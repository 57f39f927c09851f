// Stand-in for the distributed cache API: a single-member (this JVM) cache; listener of cache entry changes.
package com.tangosol.util;

import java.util.EventListener;

public interface MapListener extends EventListener {
  void entryInserted(MapEvent pEvent);
  void entryUpdated(MapEvent pEvent);
  void entryDeleted(MapEvent pEvent);
}
