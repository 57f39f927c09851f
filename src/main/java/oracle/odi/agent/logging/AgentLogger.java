package oracle.odi.agent.logging;

import com.torrorix.tools.core.SnpsStringTools;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.core.ojdl.logging.ODLLogger;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.logFramework.OdiMessage;

/**
 * Static facade over one lazily created ODLLogger; every method creates that logger on first use.
 */
public class AgentLogger
{
    public static final String RESOURCE_BUNDLE_NAME = 
      "oracle/odi/agent/logging/agent_logging";
    public static final String AGENT_LOGGER_NAME = "oracle.odi.agent";
  
    /**
   * Logger.  The initialization is lazy, done on first use.
   */
  private static ODLLogger LOGGER = null;
  private static final String NULL_CLASS_NAME = null;
  private static final String NULL_METHOD_NAME = null;
  public static final Object[] EMPTY_ARR = new Object[0];
  
  /**
   * The private constructor prevents instantiation of this class.
   */
  private AgentLogger()
  {
  }
  
  /**
   * Synchronized so concurrent first calls create the logger only once; a failure is rethrown
   * unchecked.
   */
  public static synchronized void initLogEnvironment()
  {
    //if already initialized just return
    if (LOGGER != null)
    {
      return;
    }
    
    try
    {
      LOGGER = ODLLogger.getODLLogger("oracle.odi.agent", 
        "oracle/odi/agent/logging/agent_logging");
    }
    catch(Throwable t)
    {
      //The stack trace is printed directly since the logger could not be created
      t.printStackTrace();
      // The stack trace is printed first because no logger exists yet to report the failure.
      throw new RuntimeException(t);
    }
    
    if (LOGGER == null)
    {
      throw new RuntimeException(
        "oracle.odi.agent Logger is null, resource bundle: oracle/odi/agent/logging/agent_logging");
    }
  }
  
  
  /**
   * Logs through the exception's own bundle and key; any failure while formatting is logged as a
   * plain warning instead of propagating.
   */
  public static void log(Level level, OdiAgentException ex)
  {
    ODLLogger lgr = getODLLogger();

    try
    {
      lgr.logrb(level, null, NULL_CLASS_NAME, NULL_METHOD_NAME, 
        ex.getMessageKey().getResourceBundleName(), 
        ex.getMessageKey().key(), ex.getMessageArgs(), null, ex);
    }
    catch (Exception e)
    {
      // Uses the plain-message overload, so this fallback does not depend on a resource bundle.
      log(Level.WARNING, e.getLocalizedMessage(), e);
    }
  }

  
    public static void log(OdiAgentException ex)
    {
      log(ex.getLevel(), ex);
    }

  
  static void log(OdiMessage msg) 
  {
    ODLLogger lgr = getODLLogger();
    try
    {
      lgr.logrb(msg.getLevel(), NULL_CLASS_NAME, NULL_METHOD_NAME, 
        msg.getKey().getResourceBundleName(), msg.getKey().key(), 
        msg.getParameters());
    }
    catch (Exception e)
    {
      log(Level.WARNING, e.getLocalizedMessage(), e);
    }    
  }
 
  
  public static void logLeafStackTrace(OdiAgentException ex)
  {
    try
    {
      log(ex.getLevel(), ex.getLeafStackTraceAsString());
    }
    catch (Exception e)
    {
      log(Level.WARNING, e.getLocalizedMessage(), e);
    }    
  }


  public static void logStackTrace(Level pLevel, Throwable pThrow)
  {
    Writer result = new StringWriter();
    PrintWriter pw = new PrintWriter(result);
    pThrow.printStackTrace(pw);

    log(pLevel, result.toString());
  }


    /**
   * Log a message at a specific log level.
   * 
   * @param level - The log level
   * @param message - The message
   * 
   */
  public static void log(final Level level, final String message)
  {
    getODLLogger().logp(level, NULL_CLASS_NAME, NULL_METHOD_NAME, 
      SnpsStringTools.replaceNVL(message));
  }
  
  /**
   * Log a message at a specific log level.
   * 
   * @param level - The log level
   * @param message - The message
   * @param thrown - The Throwable that represents the exception thrown.
   */
  public static void log(final Level level, final String message, 
                         final Throwable thrown)
  {
    // Class and method arguments are swapped relative to the other overloads, but both are null,
    // so the output is the same.
    getODLLogger().logp(level, NULL_METHOD_NAME, NULL_CLASS_NAME, 
      SnpsStringTools.replaceNVL(message), thrown);
  }

  
  /**
   * Log a message at a specific log level.
   * 
   * @param level - The log level
   * @param message - The message
   * @param thrown - The Throwable that represents the exception thrown.
   */
  public static void log(final Level level, final Throwable thrown, 
                         final String message, final Object... msgArgs)
  {
    getODLLogger().logp(level, NULL_CLASS_NAME, NULL_METHOD_NAME, 
      SnpsStringTools.replaceNVL(message),msgArgs, thrown);
  }
  
  
    /**
   * Support log messages using parameter substitution.
   * 
   * @param level - The log level.
   * @param msg - The message to be logged.
   * @param params - Parameters, used for substitution.
   */
  public static void log(final Level level, final String msg, 
                         final Object... params)
  {
    getODLLogger().logp(level, NULL_CLASS_NAME, NULL_METHOD_NAME, 
      SnpsStringTools.replaceNVL(msg), params);
  }

  
  /**
   * Logs a message for a given log level using a specific message key.
   * 
   * @param level - The log level
   * @param bundleBase - the bundle's base name
   * @param msgKey - a unique key within the bundle
   * @param args - any parameters associated with the log message
   */
  public static void log(final Level level, final String bundleBase, 
                          final String msgKey, final Object[] args)
  {
    getODLLogger().logrb(level, NULL_CLASS_NAME, NULL_METHOD_NAME, bundleBase, 
      msgKey, args);
  }
  
  // ******************** Info Logging *********************
 
  
  /**
   * Log a message at a level of {@code Level.INFO}.
   * 
   * @param msg The message
   */
  public static void info(final String msg)
  {
    getODLLogger().logp(Level.INFO, NULL_CLASS_NAME, NULL_METHOD_NAME, 
      SnpsStringTools.replaceNVL(msg));
  }
  
  /**
   * Log a message at a level of {@code Level.INFO} using a message key.
   * 
   * @param bundleBase bundle base name
   * @param msgKey unique key within the bundle
   * @param args any parameters associated with the log message
   */
  public static void info(final String bundleBase, final String msgKey, 
                          final Object[] args)
  {
    getODLLogger().logrb(Level.INFO, NULL_CLASS_NAME, NULL_METHOD_NAME,
        bundleBase, msgKey, args);
  }
  
  
  //******************** Fine Logging *********************
  
  /**
   * Log a message at a level of {@code Level#FINE}.
   * 
   * @param msg - The message
   */
  public static void fine(final String msg)
  {
    getODLLogger().logp(Level.FINE, NULL_CLASS_NAME, NULL_METHOD_NAME, 
      SnpsStringTools.replaceNVL(msg));
  }

  
  /**
   * Log a message at a level of {@code Level#FINER}.
   * 
   * @param msg - The message
   */
  public static void finer(final String msg)
  {
    getODLLogger().logp(Level.FINER, NULL_CLASS_NAME, NULL_METHOD_NAME, 
      SnpsStringTools.replaceNVL(msg));
  }
  
   /**
   * Log a message at a level of {@code Level#FINEST}.
   * 
   * @param msg - The message
   */
  public static void finest(final String msg)
  {
    getODLLogger().logp(Level.FINEST, NULL_CLASS_NAME, NULL_METHOD_NAME, 
      SnpsStringTools.replaceNVL(msg));
  }
  
  //******************** Warning Logging *********************
 
 /**
   * Log a message at a level of {@code Level#WARNING}.
   * 
   * @param msg The message
   */
  public static void warning(final String msg)
  {
    getODLLogger().logp(Level.WARNING, NULL_CLASS_NAME, NULL_METHOD_NAME, 
      SnpsStringTools.replaceNVL(msg));
  }

  /**
   * Log a message at a level of {@code Level#WARNING}.
   * 
   * @param msg - The message
   * @param msgArgs - arguments to support parameter substitution.
   */
  public static void warning(final String msg, Object... msgArgs)
  {
    getODLLogger().logp(Level.WARNING, NULL_CLASS_NAME, NULL_METHOD_NAME, 
      SnpsStringTools.replaceNVL(msg), msgArgs);
  }

  /**
   * Log a message at a level of {@code Level#WARNING} with a message key.
   * 
   * @param bundleBase - base name
   * @param msgKey - unique key within the bundle corresponding to the message
   * @param args - any parameters associated with the log message
   */
  public static void warning(final String bundleBase, final String msgKey, 
                             final Object[] args)
  {
    getODLLogger().logrb(Level.WARNING, NULL_CLASS_NAME, NULL_METHOD_NAME, 
      bundleBase, msgKey, args);
  }
  
  //******************** Severe Logging *********************
  
  /**
   * Log a message at a level of {@code Level#SEVERE}.
   * 
   * @param t - The Throwable that represents the error
   * @param msg - The message
   */
  public static void severe(final Throwable t, final String msg)
  {
    getODLLogger().logp(Level.SEVERE, NULL_CLASS_NAME, NULL_METHOD_NAME, 
      SnpsStringTools.replaceNVL(msg),t);
  }
  
    
  /**
   * Log a message at a level of {@code Level.SEVERE} using a message key.
   * 
   * @param thrown the Throwable that represents the error
   * @param bundleBase base name for the resource bundle
   * @param msgKey key (unique) within the resource bundle
   * @param args any parameter associated with the log message
   */
public static void severe(Throwable thrown, String bundleBase, 
                             String msgKey, Object[] args)
  {
      // Uses the overload that takes a Throwable, so the error is attached to the keyed message.
      getODLLogger().logrb(Level.SEVERE, null, NULL_CLASS_NAME, NULL_METHOD_NAME,
          bundleBase, msgKey, args, null, thrown);
  }
     
  /**
     * Log a message at a level of {@code Level.SEVERE} using a message key.
     * This is for messages where no Throwable object exists to represent the error message.
     * 
     * @param bundleBase base name for the resource bundle
     * @param msgKey key (unique) within the resource bundle
     * @param args any parameter associated with the log message
     */
  public static void severe(final String bundleBase, final String msgKey, 
                            final Object[] args)
  {
      getODLLogger().logrb(Level.SEVERE, NULL_CLASS_NAME, NULL_METHOD_NAME, 
          bundleBase, msgKey, args);
    }
  
/**
  * Retrieve a short debug representation of an exception trace.
  */
 public static String getShortTrace(Throwable th) {
	    // Example: an NPE raised in Foo.bar gives the class name, ": null", the first frame, then
	    // the frame of whoever called this method.
	    StringBuilder sb = new StringBuilder(th.getClass().getName() + ": " + th.getMessage());
	    //fetch first trace string from the exception
	    StackTraceElement[] thTraces = th.getStackTrace();
	    if (thTraces != null && thTraces.length > 0) {
	        sb.append("\n  at ").append(thTraces[0].toString());
	    }
	    //location of the caller of this method
	    StackTraceElement[] logTraces = new Exception().getStackTrace();
	    // Index 0 is this method's own frame, so index 1 is its caller.
	    if (logTraces != null && logTraces.length > 1) {
	        sb.append("\n  ... at ").append(logTraces[1].toString()).append("...");
	    }
	    return sb.toString();
	}  
  
  public static boolean isLoggable(final Level level)
  {
    return getODLLogger().isLoggable(level);
  }
  
  /**
   * Obtain the agent logger.
   * 
   * @return The agent logger.
   */
  public static Logger getLogger()
  {
    return getODLLogger();
  }
  
  /**
   * The null check outside the lock is only a shortcut; initLogEnvironment checks again while
   * holding the lock.
   */
  private static ODLLogger getODLLogger()
  {
    if (LOGGER == null)
    {
      initLogEnvironment();
    }
    
    return LOGGER;
  }
}
