package oracle.odi.runtime.agent.execution.cache;

import com.torrorix.dwg.dbobj.SnpSb;
import com.torrorix.sql.DbInt;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;

/**
 * A local cache that holds session blueprints. The number of cached
 * blueprints and the time they may stay idle are limited; a monitor thread
 * removes the entries beyond these limits.
 */
public class SessionBlueprintCache {
	/**
	 * Every access synchronizes on this map, reads included. A get on an access-ordered
	 * LinkedHashMap reorders its entries.
	 */
	private SbAccessOrderFixedSizeLinkedHashMap mCacheSbMap;
	private Thread mSbMonitorThread;
	/**
	 * Volatile so that the monitor thread sees a shutdown set from another thread.
	 */
	private volatile boolean isShutdown = false;

	private long mSbCacheMaxEntries;
	/**
	 * Held in milliseconds after setCacheConfiguration.
	 */
	private long mSbCacheMaxIdleTime;

	public static final long MAX_CACHE_ENTRIES = 100;
	/**
	 * In seconds, so 600 is ten minutes.
	 */
	public static final long MAX_CACHE_IDLE_TIME = 600;

	public SessionBlueprintCache() {
		this(MAX_CACHE_ENTRIES, MAX_CACHE_IDLE_TIME);
	}

	/**
	 * Constructor
	 * 
	 * @param pSbCacheMaxEntries
	 *            The maximum number of blueprints that can exist within the
	 *            cache (must be >=0, where 0 means unlimited)
	 * @param pSbCacheMaxIdleTime
	 *            The maximum time, in seconds, a blueprint can be idle before
	 *            being eligible for removal from cache (must be >=0, where 0
	 *            means unlimited)
	 */
	public SessionBlueprintCache(long pSbCacheMaxEntries,
			long pSbCacheMaxIdleTime) {
		mCacheSbMap = new SbAccessOrderFixedSizeLinkedHashMap();
		setCacheConfiguration(pSbCacheMaxEntries, pSbCacheMaxIdleTime);

		// Starts the cache monitor task.
		AgentLogger.log(Level.FINE, "agent.sb.cache.monitor.startup");
		mSbMonitorThread = new Thread(new SessionBlueprintCacheMonitor());
		mSbMonitorThread.start();
	}

	/**
	 * Shuts down the cache monitor thread
	 */
	public void shutdownCacheMonitor() {
		this.isShutdown = true;
		// The interrupt wakes the monitor from its sleep, which may be Long.MAX_VALUE, so it can
		// re-check isShutdown.
		mSbMonitorThread.interrupt();
	}

	/**
	 * Adds a blueprint to the cache, keyed by its blueprint number and the
	 * work repository name. Blueprints without a scenario number are not
	 * cached.
	 * 
	 * @param pSb
	 *            The session blueprint to add to the cache.
	 * @param pWorkRepoName
	 *            - the name of the work repository that the session blueprint
	 *            belongs to
	 */
	public void add(SnpSb pSb, String pWorkRepoName) {
		assert (pSb != null);

		// Blueprints without a scenario number are never cached, so get never returns them.
		if (pSb.getScenNo() == null || pSb.getScenNo().isIsNull()) {
			return;
		}

		CacheSb csb = new CacheSb(pSb, pWorkRepoName);
		SbKey sbKey = csb.getSbKey();
		AgentLogger.log(Level.FINE, "agent.sb.cache.add.begin", sbKey);
		synchronized (mCacheSbMap) {
			// Replaces any entry with the same key and sets its access time. removeEldestEntry may
			// then evict the least recently used entry.
			mCacheSbMap.put(sbKey, csb);
		}
		AgentLogger.log(Level.FINE, "agent.sb.cache.add.done", sbKey);
	}

	/**
	 * Retrieves a cached session blueprint with the given blueprint ID (SB_I) .
	 * 
	 * @param sbNo
	 *            - The session blueprint id
	 * @param pWorkRepoName
	 *            - the name of the work repository that the session blueprint
	 *            belongs to
	 * 
	 * @return The cached blueprint, or null if nothing is found.
	 */
	public SnpSb get(DbInt sbNo, String pWorkRepoName) {
		CacheSb csb;
		SnpSb sb;
		// The key is built before the null check so that it can be logged.
		SbKey sbKey = new SbKey(sbNo, pWorkRepoName);
		AgentLogger.log(Level.FINE, "agent.sb.cache.get", sbKey, "n/a", "n/a");

		if (sbNo == null || sbNo.isIsNull()) {
			return null;
		}
		synchronized (mCacheSbMap) {
			csb = mCacheSbMap.get(sbKey);
		}
		sb = (csb == null ? null : csb.getSnpSb());
		if (sb != null)
			AgentLogger.log(Level.FINE, "agent.sb.cache.found", sbKey,
					sb.getScenNo(), sb.getScenSnapshotNo());
		return sb;
	}

	/**
	 * Updates the configuration parameter of the cache, but keeps existing
	 * entries.
	 * 
	 * @param pSbCacheMaxEntries
	 *            The maximum number of blueprints that can exist within the
	 *            cache (must be >=0, where 0 means unlimited)
	 * @param pSbCacheMaxIdleTime
	 *            The maximum time, in seconds, a blueprint can be idle before
	 *            being eligible for removal from cache (must be >=0, where 0
	 *            means unlimited)
	 */
	public void updateCacheConfiguration(long pSbCacheMaxEntries,
			long pSbCacheMaxIdleTime) {
		AgentLogger.log(Level.INFO, "agent.sb.cache.update",
				pSbCacheMaxEntries, pSbCacheMaxIdleTime, mCacheSbMap.size());
		setCacheConfiguration(pSbCacheMaxEntries, pSbCacheMaxIdleTime);
		// Wakes the monitor so the new limits apply now rather than after the current sleep.
		mSbMonitorThread.interrupt();
	}

	/**
	 * Common code to update the cache configuration parameters.
	 * 
	 * @param pSbCacheMaxEntries
	 * @param pSbCacheMaxIdleTime
	 */
	private void setCacheConfiguration(long pSbCacheMaxEntries,
			long pSbCacheMaxIdleTime) {
		assert (pSbCacheMaxEntries >= 0);
		assert (pSbCacheMaxIdleTime >= 0);

		synchronized (mCacheSbMap) {
			mSbCacheMaxEntries = pSbCacheMaxEntries;
			// For example, 600 s becomes 600000 ms.
			mSbCacheMaxIdleTime = pSbCacheMaxIdleTime * 1000; // *1000 to make
																// the idle time
																// relative to
																// ms
		}
	}

	/**
	 * Cleans up the cache content based on the maximum size and idle time
	 * thresholds, and returns the next maintenance interval.
	 * 
	 * @return delay before the next execution of the task
	 */
	private long CleanupCacheAndCalculateSleepTime() {
		// With no idle limit the monitor sleeps until an update or a shutdown interrupts it.
		long sleepTime = (mSbCacheMaxIdleTime > 0 ? mSbCacheMaxIdleTime
				: Long.MAX_VALUE);

		// Cleanup the cache if needed
		synchronized (mCacheSbMap) {

			// Check if we must shrink the cache to meet the size threshold
			// limit
			// Since an access order LinkedHashMap is used, the contents of its
			// values iterator (CacheSbs)
			// will be in order of the LRU queue, thus meaning that the first
			// values() iterator has the LRU
			// entry.
			if (mSbCacheMaxEntries > 0) {
				// Cache contains more entries so need to shrink
				if (mCacheSbMap.size() > mSbCacheMaxEntries)
					AgentLogger.log(Level.FINE,
							"agent.sb.cache.monitor.shrink");

				// The iterator starts at the least recently used entry. Removeability beyond one
				// entry is needed after the limit is lowered, since removeEldestEntry drops at
				// most one entry per put. next() needs no hasNext check because size > max > 0
				// means entries remain.
				Iterator<CacheSb> it = mCacheSbMap.values().iterator();
				while (mCacheSbMap.size() > mSbCacheMaxEntries) {
					CacheSb csb = it.next();
					it.remove();
					AgentLogger.log(Level.FINE, "agent.sb.cache.remove",
							csb.getSbKey());
				}
			}
		}

		// Check if we must remove idle entries
		synchronized (mCacheSbMap) {
			if (mSbCacheMaxIdleTime > 0) {
				AgentLogger.log(Level.FINE,
						"agent.sb.cache.monitor.cleanup.idle.timeout");
				long currentTime = System.currentTimeMillis();
				Iterator<CacheSb> it = mCacheSbMap.values().iterator();
				CacheSb csb;

				// put and get both move an entry to the tail and refresh its time, so iteration
				// follows ascending access time.
				while (it.hasNext()) {
					csb = it.next();
					long idleTime = currentTime - csb.getLastAccessTime();
					// This entry is stillactive. Sinca an access order
					// LinkedHashMap maintains the LRU in a queue, we can also
					// assume
					// that the next entries are still active and thus wait for
					// the remaining time of this entry.
					if (idleTime < mSbCacheMaxIdleTime) {
						// The first entry still active bounds the next wake-up. For example, with
						// a limit of 600000 ms and an idle time of 450000 ms, the monitor sleeps
						// for 150000 ms.
						sleepTime = mSbCacheMaxIdleTime - idleTime;
						break;
					}
					// This entry has been idle for too long, so remove it
					it.remove();
					AgentLogger.log(Level.FINE, "agent.sb.cache.remove",
							csb.getSbKey());
				}
			}
		}

		// Logged in seconds.
		AgentLogger.log(Level.FINE, "agent.sb.cache.monitor.sleep",
				sleepTime / 1000);
		return sleepTime;
	}

	/**
	 * Key of a cached blueprint: blueprint number and work repository name.
	 */
	private static class SbKey {
		private DbInt mSbNo;
		private String mWorkRepoName;

		public SbKey(DbInt pSbNo, String pWorkRepoName) {
			this.mSbNo = pSbNo;
			this.mWorkRepoName = pWorkRepoName;
		}

		/**
		 * Keys match on blueprint number and repository name, and both may be null. hashCode uses
		 * the same fields, so the two stay consistent.
		 */
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj instanceof SbKey) {
				SbKey other = (SbKey) obj;
				return (mSbNo != null ? mSbNo.equals(other.mSbNo)
						: other.mSbNo == null)
						&& (mWorkRepoName != null ? mWorkRepoName
								.equals(other.mWorkRepoName)
								: other.mWorkRepoName == null);
			}
			return false;
		}

		public int hashCode() {
			return (mSbNo != null ? mSbNo.hashCode() : 0)
					^ (mWorkRepoName != null ? mWorkRepoName.hashCode() : 0);
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(mSbNo).append("(").append(mWorkRepoName).append(")");
			return sb.toString();
		}
	}

	/**
	 * Internal class used to cache blueprint information in the cache.
	 */
	private static class CacheSb {
		private SbKey mSbKey;
		private SnpSb mSnpSb;
		private long mLastAccessTime;

		private CacheSb(SnpSb pSnpSb, String pWorkRepoName) {
			// The access time stays 0 until put sets it.
			this.mSbKey = new SbKey(pSnpSb.getSbNo(), pWorkRepoName);
			this.mSnpSb = pSnpSb;
		}

		private SbKey getSbKey() {
			return mSbKey;
		}

		private SnpSb getSnpSb() {
			return mSnpSb;
		}

		private long getLastAccessTime() {
			return mLastAccessTime;
		}

		private void updateLastAccessTime() {
			mLastAccessTime = System.currentTimeMillis();
		}
	}

	/**
	 * Runnable implementation of the cache monitor thread.
	 */
	private class SessionBlueprintCacheMonitor implements Runnable {
		public void run() {
			long sleepTime;
			// An interrupt that arrives during cleanup leaves the flag set, so the next sleep
			// throws at once and the loop re-checks isShutdown.
			while (!isShutdown) {
				try {
					sleepTime = CleanupCacheAndCalculateSleepTime();
					Thread.sleep(sleepTime);
					AgentLogger.log(Level.FINE, "agent.sb.cache.monitor.cleanup");
				} catch (InterruptedException e) {
					// Thread was interrupted. Simply test if we have to stop or
					// resume a cycle of work
				}
			}
			AgentLogger.log(Level.FINE, "agent.sb.cache.monitor.shutdown");
		}
	}

	/**
	 * Internal class used to maintain the LRU order of a LinkedHashMap
	 */
	private class SbAccessOrderFixedSizeLinkedHashMap extends
			LinkedHashMap<SbKey, CacheSb> {
		private static final long serialVersionUID = 1L;

		public SbAccessOrderFixedSizeLinkedHashMap() {
			// true selects access order, which cleanup relies on for its least-recently-used-first
			// iteration.
			super(16, 0.75f, true);
		}

		public CacheSb get(Object key) {
			CacheSb csb = super.get(key);
			// Only hits refresh the time. A miss leaves the map unchanged.
			if (csb != null)
				csb.updateLastAccessTime();
			return csb;
		}

		public CacheSb put(SbKey sbKey, CacheSb csb) {
			csb.updateLastAccessTime();
			CacheSb oldCsb = super.put(sbKey, csb);
			return oldCsb;
		}

		protected boolean removeEldestEntry(Map.Entry<SbKey, CacheSb> eldest) {
			// 0 means unlimited. At most the single eldest entry goes per put.
			boolean remove = (mSbCacheMaxEntries > 0 && size() > mSbCacheMaxEntries);
			if (remove) {
				AgentLogger.log(Level.FINE, "agent.sb.cache.maxsize.reached");
				AgentLogger.log(Level.FINE, "agent.sb.cache.remove", String
						.valueOf(eldest.getKey()));
			}
			return remove;
		}
	}
}
