package oracle.odi.runtime.agent.execution.job;

import java.util.Date;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OdiJobUtil {
    private static final Logger c_logger = Logger.getLogger(OdiJobUtil.class.getPackage().getName());

    private OdiJobUtil() {
        // Private constructor.  All public methods should be static.
    }

    /**
     * Create a job manager.
     * For parameter information, see {@link OdiJobManager#OdiJobManager}.
     * 
     * @param maxThreadsPerSession
     * @param maxThreads
     * @param reservedThreads
     * @param coreThreads
     * @param keepAliveSecs
     * @return IOdiJobManager
     */
    public static IOdiJobManager createJobManager(int maxThreadsPerSession, long maxThreads, int reservedThreads, long coreThreads, long keepAliveSecs) {
        return new OdiJobManager(maxThreadsPerSession, maxThreads, reservedThreads, coreThreads, keepAliveSecs);
    }

    /**
     * Updates thread pool settings of the given job manager, if any.
     * Dumps all threads when fine logging is enabled.
     *  
     * @param jobMgr
     * @param maxThreadsPerSession zero or negative for no limit.
     * @param maxThreads zero or negative for 1.
     * @param reservedThreads negative for 0.
     * @param coreThreads negative for a default.
     * @param keepAliveSecs zero or negative for 60.
     * 
     */
    public static void updateThreadPoolSettings(IOdiJobManager jobMgr, int maxThreadsPerSession, long maxThreads, int reservedThreads,
            long coreThreads, long keepAliveSecs) {

        Level dumpThreadsLevel = Level.FINE;
        // The dump is built only when FINE is enabled, since collecting every thread's stack is
        // expensive.
        if (getLogger().isLoggable(dumpThreadsLevel)) {
            getLogger().log(dumpThreadsLevel, dumpThreads());
        }

        // A null manager is allowed; only the optional thread dump is produced.
        if (jobMgr != null) {
            ((OdiJobManager) jobMgr).updateThreadPoolSettings(maxThreadsPerSession, maxThreads, reservedThreads, coreThreads, keepAliveSecs);
        }
    }

    public static long getMaxThreads(IOdiJobManager jobMgr) {
        return ((OdiJobManager) jobMgr).getMaxThreads();
    }

    public static long getMaxThreadsPerSession(IOdiJobManager jobMgr) {
        return ((OdiJobManager) jobMgr).getMaxThreadsPerSession();
    }

    public static Logger getLogger() {
        return c_logger;
    }

    /**
     * Arguments are joined without separators and only when the level is enabled, so callers can
     * pass unformatted pieces cheaply; a null array logs an empty message.
     */
    public static void log(Level level, Throwable th, Object... objects) {
        if (getLogger().isLoggable(level)) {
            StringBuilder sb = new StringBuilder(128);

            if (objects != null) {
                for (Object obj : objects) {
                    sb.append(String.valueOf(obj));
                }
            }

            getLogger().log(level, sb.toString(), th);
        }
    }

    public static void logFine(Throwable th, Object... objects) {
        Level level = Level.FINE;
        log(level, th, objects);
    }

    public static void logInfo(Throwable th, Object... objects) {
        Level level = Level.INFO;
        log(level, th, objects);
    }

    public static void logWarning(Throwable th, Object... objects) {
        Level level = Level.WARNING;
        log(level, th, objects);
    }

    public static void logError(Throwable th, Object... objects) {
        Level level = Level.SEVERE;
        log(level, th, objects);
    }

    public static String dumpThreads() {
        StringBuilder sb = new StringBuilder();

        sb.append("Thread dump... at ").append(new Date().toString());
        // Takes a snapshot of all live threads; threads started or ended afterwards are not
        // reflected.
        Map<java.lang.Thread, StackTraceElement[]> threadStackMap = Thread.getAllStackTraces();
        for (Map.Entry<java.lang.Thread, StackTraceElement[]> entry : threadStackMap.entrySet()) {
            Thread thread = entry.getKey();
            sb.append("\nThread: ").append(thread.getId()).append(" - ").
            append(thread).append("  ").append(thread.getState()).append('\n');

            StackTraceElement[] traces = entry.getValue();
            for (StackTraceElement trace : traces) {
                sb.append("\tat ").append(trace).append('\n');
            }
        }

        return sb.toString();
    }

}
