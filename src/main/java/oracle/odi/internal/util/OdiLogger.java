package oracle.odi.internal.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.di.util.DiLogger;

/**
 * The logger of the product: a DiLogger (trace, debug, info, error on plain texts or message handles)
 * bound to a java.util.logging logger, one per name.
 */
public class OdiLogger extends DiLogger {

  /**
   * Hashtable is synchronized, so threads can look up loggers concurrently. It takes no null key,
   * so a null name throws NullPointerException.
   */
  private static final Map<String, OdiLogger> sLoggers = new Hashtable<String, OdiLogger>();

  protected OdiLogger(Logger pLogger) {
    super(pLogger);
  }

  public static OdiLogger getLogger(String pName) {
    OdiLogger logger = sLoggers.get(pName);
    if (logger == null) {
      // Each name gets one OdiLogger, wrapping the java.util.logging logger of the same name.
      logger = new OdiLogger(Logger.getLogger(pName));
      sLoggers.put(pName, logger);
    }
    return logger;
  }

  public static OdiLogger getLogger(Class<?> pClass) {
    return getLogger(pClass.getName());
  }

  /** Logs a text at the SEVERE level; {0}-style arguments are filled from pArgs. */
  public void error(String pMsg, Object... pArgs) {
    // The array becomes the parameters of the log record, so {0} in the text is filled from
    // pArgs[0].
    getJavaLogger().log(Level.SEVERE, pMsg, pArgs);
  }

  /** Logs a text and the exception (may be null) at the SEVERE level. */
  public void error(Throwable pException, String pMsg) {
    getJavaLogger().log(Level.SEVERE, pMsg, pException);
  }

  /** Logs a text at the WARNING level. */
  public void warn(String pMsg, Object... pArgs) {
    getJavaLogger().log(Level.WARNING, pMsg, pArgs);
  }

  /** The stack trace of an exception as text. */
  public static String getStackTrace(Throwable pThrowable) {
    StringWriter w = new StringWriter();
    // printStackTrace also writes the chain of causes.
    pThrowable.printStackTrace(new PrintWriter(w));
    return w.toString();
  }
}
