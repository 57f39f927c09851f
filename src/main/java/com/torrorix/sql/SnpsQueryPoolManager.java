/*
 * Runs a daemon thread that sweeps the shared statement map from SnpsQuery.getSnpsQueryPool() once
 * a minute. Each sweep closes and removes entries that have no references and whose last-use value
 * is at or before now minus the one-minute lifetime. Managers register in a static list. stopPool
 * flags the pool stopped and asks every registered thread to stop, and only after that does
 * startPool launch a fresh manager.
 */
package com.torrorix.sql;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import oracle.odi.core.logging.CoreSQLLogger;
import oracle.odi.logging.OdiLevels;

public class SnpsQueryPoolManager extends Thread {

	private long timeInMinute = 1;
	private long sleepingInterval = timeInMinute * 60 * 1000; // 1 minute
	private long lifetime = timeInMinute * 60 * 1000; // 1 minute
	private boolean mRun = true;
	private static List sManagers = new Vector();
	private static boolean sStop = false;


	public SnpsQueryPoolManager(String name) {
		super(name);
		sManagers.add(this);
		setDaemon(true);
	}
	
	public static int getPOOL_SIZE() {
		return 0;
	}

	public static void stopPool() {
		sStop = true;
		SnpsQueryPoolManager poolManager;
		for (Iterator i = sManagers.iterator(); i.hasNext();) {
			poolManager = (SnpsQueryPoolManager) i.next();
			poolManager.requestStop();
		}
		sManagers.clear();
	}

	public static void startPool() {

		// Without an earlier stopPool this does nothing, because the flag starts false.
		if (sStop) {
			sStop = false;
			new SnpsQueryPoolManager("QueryPoolManager").start();
		}

	}

	public void requestStop() {
		mRun = false;
		// The interrupt cuts short the sleep in run, and the loop still completes one more sweep
		// before it sees mRun false.
		this.interrupt();
	}

	@Override
	public void run() {
		while (mRun) {
			try {
				Thread.sleep(sleepingInterval);
			} catch (InterruptedException ie) {
			}

			SnpsQueryPoolElement snpsQueryPoolElement = null;
			long actualTime = System.currentTimeMillis();
			HashMap pool = SnpsQuery.getSnpsQueryPool();

			// Holding the map's lock blocks other users of the pool during the sweep. Entries are
			// removed through the iterator, so the key iteration stays valid.
			synchronized (pool)
			{
				if (pool.size() > 0) {
					SnpsQueryPoolKey poolKey = null;
					for (Iterator it = pool.keySet().iterator(); it.hasNext();) {

						poolKey = (SnpsQueryPoolKey) it.next();
						snpsQueryPoolElement =
							(SnpsQueryPoolElement) pool.get(poolKey);

						synchronized (snpsQueryPoolElement) {
							// anything to do ??
							if (snpsQueryPoolElement.getCounter() <= 0 // no reference
								&& snpsQueryPoolElement.getElapsedTimeSinceLastUse()
									<= actualTime - lifetime) // too old
								{
								try {
									if (snpsQueryPoolElement.getStatement() != null) {
										snpsQueryPoolElement.getStatement().close();
										snpsQueryPoolElement.setStatement(null);
									}
								} 
								catch (SQLException ex) {
									CoreSQLLogger.LOGGER.log(OdiLevels.FINE,
										"Error while closing Query", ex);
								} finally {
									// This is in finally so the entry leaves the map even when
									// closing its statement fails.
									it.remove();
								}
							}
						}
					} // for pool hashmap
				}
			}
			System.gc();
		}

	}

}
