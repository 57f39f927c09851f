package com.torrorix.helpers.crypto.thread;

import java.util.ArrayList;
import java.util.List;

/**
 * A daemon thread doing cryptographic work for the agent. The running ones are stopped together
 * (interrupted) when the agent shuts down.
 */
public class SnpsCryptoThread extends Thread {

    private static final List<SnpsCryptoThread> sRunning = new ArrayList<SnpsCryptoThread>();

    public SnpsCryptoThread(Runnable pTarget, String pName) {
        super(pTarget, pName);
        // As a daemon, a running crypto thread does not keep the JVM alive.
        setDaemon(true);
    }

    @Override
    public void run() {
        synchronized (sRunning) {
            // A thread is registered only while its run is in progress, so one created but not
            // started is not interrupted.
            sRunning.add(this);
        }
        try {
            super.run();
        } finally {
            synchronized (sRunning) {
                // Removed in finally, so a thread ended by an exception does not stay in the list.
                sRunning.remove(this);
            }
        }
    }

    /**
     * Interrupts every running crypto thread.
     */
    public static void requestStopAll() {
        synchronized (sRunning) {
            for (SnpsCryptoThread thread : sRunning) {
                // Interrupting only asks: the target stops only if it checks its interrupt status
                // or is in a blocking call.
                thread.interrupt();
            }
        }
    }
}
