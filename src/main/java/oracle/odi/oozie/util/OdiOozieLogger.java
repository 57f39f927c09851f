package oracle.odi.oozie.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A very basic logger based on java.util.logging.
 */
public class OdiOozieLogger {
    private static final Logger cLog = Logger.getLogger(OdiOozieLogger.class.getName());
    
    /**
     * Get a timestamp string.
     * @return timestamp
     */
    public static String ts() {
        // Milliseconds since the epoch from the local clock, so entries from different hosts can
        // be compared only as far as their clocks agree.
        return "ts: [" + System.currentTimeMillis() + "]  ";
    }
    
    /**
     * Log at INFO level.
     * @param msg
     */
    public static void info(String msg) {
        cLog.info(ts() + msg);
    }
    
    /**
     * Log at SEVERE level.
     * @param msg
     * @param th
     */
    public static void severe(String msg, Throwable th) {
        // The throwable is passed separately so the handler prints its stack trace rather than
        // only its message.
        cLog.log(Level.SEVERE, ts() + msg, th);
    }
}
