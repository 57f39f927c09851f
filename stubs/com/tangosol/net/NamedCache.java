// Stand-in for the distributed cache API: a single-member (this JVM) cache; a named cache: a concurrent map with per-key locks and entry listeners.
package com.tangosol.net;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import com.tangosol.util.MapEvent;
import com.tangosol.util.MapListener;

/**
 * Entries, key locks and key listeners live in this JVM only, and only put notifies listeners, so
 * removals and timed expiry fire no entryDeleted event, unlike the real cache API, which reports
 * deletions too.
 */
public class NamedCache extends ConcurrentHashMap<Object, Object> {
  private static final Timer EXPIRY = new Timer("cache-expiry", true);

  private final Map<Object, ReentrantLock> mLocks = new ConcurrentHashMap<Object, ReentrantLock>();
  private final Map<Object, List<MapListener>> mListeners = new ConcurrentHashMap<Object, List<MapListener>>();

  public CacheService getCacheService() { return CacheService.LOCAL; }

  private ReentrantLock lockOf(Object pKey) {
    ReentrantLock lock = mLocks.get(pKey);
    if (lock == null) {
      mLocks.putIfAbsent(pKey, new ReentrantLock());
      lock = mLocks.get(pKey);
    }
    return lock;
  }

  public boolean lock(Object pKey, long pWaitMillis) {
    if (pWaitMillis < 0) {
      lockOf(pKey).lock();
      return true;
    }
    try {
      return lockOf(pKey).tryLock(pWaitMillis, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  public boolean lock(Object pKey) { return lock(pKey, -1); }

  public boolean unlock(Object pKey) {
    ReentrantLock lock = lockOf(pKey);
    if (!lock.isHeldByCurrentThread()) {
      return false;
    }
    lock.unlock();
    return true;
  }

  public synchronized void addMapListener(MapListener pListener, Object pKey, boolean pLite) {
    List<MapListener> list = mListeners.get(pKey);
    if (list == null) {
      list = new ArrayList<MapListener>();
      mListeners.put(pKey, list);
    }
    list.add(pListener);
  }

  public Object put(final Object pKey, final Object pValue, long pExpiryMillis) {
    Object old = put(pKey, pValue);
    // An expiry of zero or less never expires here, whereas the real cache API reads zero as the
    // cache's default expiry.
    if (pExpiryMillis > 0) {
      EXPIRY.schedule(new TimerTask() {
        @Override
        public void run() {
          remove(pKey, pValue);
        }
      }, pExpiryMillis);
    }
    return old;
  }

  @Override
  public Object put(Object pKey, Object pValue) {
    Object old = super.put(pKey, pValue);
    List<MapListener> list = mListeners.get(pKey);
    if (list != null) {
      MapEvent event = new MapEvent(this, pKey, old, pValue);
      for (MapListener l : new ArrayList<MapListener>(list)) {
        if (old == null) {
          l.entryInserted(event);
        } else {
          l.entryUpdated(event);
        }
      }
    }
    return old;
  }
}
