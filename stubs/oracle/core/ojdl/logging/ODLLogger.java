// Stand-in for the diagnostic logger: a java.util.logging Logger with a resource bundle.
package oracle.core.ojdl.logging;

import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class ODLLogger extends Logger {
  protected ODLLogger(String pName, String pBundleName) {
    super(pName, pBundleName);
  }

  public static synchronized ODLLogger getODLLogger(String pName, String pBundleName) {
    Logger existing = LogManager.getLogManager().getLogger(pName);
    if (existing instanceof ODLLogger) {
      return (ODLLogger) existing;
    }
    ODLLogger logger = new ODLLogger(pName, pBundleName);
    LogManager.getLogManager().addLogger(logger);
    return logger;
  }

  public void logrb(Level pLevel, Object pContext, String pClass, String pMethod, String pBundleName, String pKey,
      Object[] pParams, Object pSupplemental, Throwable pThrown) {
    if (!isLoggable(pLevel)) {
      return;
    }
    LogRecord record = new LogRecord(pLevel, pKey);
    record.setLoggerName(getName());
    record.setSourceClassName(pClass);
    record.setSourceMethodName(pMethod);
    record.setParameters(pParams);
    record.setThrown(pThrown);
    if (pBundleName != null) {
      record.setResourceBundleName(pBundleName);
      record.setResourceBundle(ResourceBundle.getBundle(pBundleName));
    }
    log(record);
  }

  public void logp(Level pLevel, String pClass, String pMethod, String pMsg, Object[] pParams, Throwable pThrown) {
    if (!isLoggable(pLevel)) {
      return;
    }
    LogRecord record = new LogRecord(pLevel, pMsg);
    record.setLoggerName(getName());
    record.setSourceClassName(pClass);
    record.setSourceMethodName(pMethod);
    record.setParameters(pParams);
    record.setThrown(pThrown);
    log(record);
  }
}
