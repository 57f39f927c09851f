/*
 * Wraps a java.util.logging Logger with level-named methods that use their own TRACE, DEBUG, INFO,
 * WARNING, ERROR and FATAL levels. Wrappers are cached per logger name in a static map. Methods
 * taking a MessageHandle pass its bundle base name and key to logrb, so the text comes from that
 * bundle. String methods build a DiLogRecord, which works out the calling class and method the
 * first time something reads them.
 */
package oracle.di.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class DiLogger {

    private Logger mLogger;

    protected DiLogger(Logger pLogger) {
        mLogger = pLogger;
    }

    public Logger getJavaLogger() {
        return mLogger;
    }

    public void entering(String pSourceClass, String pSourceMethod,
            Object... pParams) {
        mLogger.entering(pSourceClass, pSourceMethod, pParams);

    }

    public void exiting(String pSourceClass, String pSourceMethod,
            Object pResult) {
        mLogger.exiting(pSourceClass, pSourceMethod, pResult);
    }

    public void exiting(String pSourceClass, String pSourceMethod) {
        mLogger.exiting(pSourceClass, pSourceMethod);
    }

    public void throwing(String pSourceClass, String pSourceMethod,
            Throwable pThrown) {
        mLogger.throwing(pSourceClass, pSourceMethod, pThrown);
    }
    
    

    public void trace(String pMsg, Object... pArgs)
    {
    	// Because pArgs is an array, the null argument selects the Throwable overload, so the
    	// record carries no exception.
    	trace(null,pMsg, pArgs);
    }

    public void trace(MessageHandle pMsg, Object... pArgs) {
        // Source class and method are passed as null; pMsg must not be null, because its bundle
        // name and key are read before logging.
        mLogger.logrb(DiLogLevel.TRACE,null,null,pMsg.getBundleBaseName(), pMsg.getMessageKey(), pArgs);
    }
    
    public void trace(Throwable pException, String pMsg, Object...pArgs) {
		// pMsg is kept as the raw pattern and pArgs as its parameters, so the exception and the
		// arguments travel in one record.
		LogRecord record = new DiLogRecord(DiLogLevel.TRACE, pMsg);
		record.setThrown(pException);
		record.setParameters(pArgs);
		mLogger.log(record);
	}

    public void debug(String pMsg, Object... pArgs) {
    	debug(null,pMsg,pArgs);
    }

    public void debug(Throwable pException, String pMsg, Object...pArgs) {
		LogRecord record = new DiLogRecord(DiLogLevel.DEBUG, pMsg);
		record.setThrown(pException);
		record.setParameters(pArgs);
		mLogger.log(record);
	}
    
    public void debug(MessageHandle pMsg, Object... pArgs) {
        mLogger.logrb(DiLogLevel.DEBUG,null,null, pMsg.getBundleBaseName(), pMsg.getMessageKey(), pArgs);
    }

    /**
     * Logs at INFO, like the string info overloads.
     */
    public void info(MessageHandle pMsg, Object... pArgs) {
        mLogger.logrb(DiLogLevel.INFO,null,null, pMsg.getBundleBaseName(), pMsg.getMessageKey(), pArgs);
    }

	
	public void info(String pMsg, Object...pArgs)
	{
		info(null,pMsg,pArgs);
	}
	
	public void info(Throwable pException, String pMsg, Object...pArgs)
	{
		LogRecord record = new DiLogRecord(DiLogLevel.INFO,pMsg);
    	record.setThrown(pException);
    	record.setParameters(pArgs);
    	mLogger.log(record);
	}

    public void error(MessageHandle pMsg, Object... pArgs) {
       mLogger.logrb(DiLogLevel.ERROR,null,null, pMsg.getBundleBaseName(), pMsg.getMessageKey(), pArgs);
   }
    
    /**
     * Emits two ERROR records: first the plain message with the exception attached, then the
     * bundle message for pMsg without it. The same pArgs are used for both.
     */
    public void error(Throwable pException, String message,MessageHandle pMsg, Object... pArgs) {
    	LogRecord record = new DiLogRecord(DiLogLevel.ERROR,message);
    	record.setThrown(pException);
    	record.setParameters(pArgs);
    	mLogger.log(record);
        mLogger.logrb(DiLogLevel.ERROR, null, null, pMsg.getBundleBaseName(), pMsg.getMessageKey(), pArgs);
    }
    
    public void fatal(MessageHandle pMsg, Object... pArgs) {
        mLogger.logrb(DiLogLevel.FATAL, null, null, pMsg.getBundleBaseName(), pMsg.getMessageKey(), pArgs);
    }
    
    public void warn(MessageHandle pMsg, Object... pArgs) {
        mLogger.logrb(DiLogLevel.WARNING,null,null,pMsg.getBundleBaseName(), pMsg.getMessageKey(), pArgs);
    }


    public void logStackTrace(Level level, Throwable thrown) {
        // Renders the full stack trace, including causes, into memory using the platform default
        // charset. It is logged as one message, regardless of how the handler treats thrown
        // exceptions.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(buffer);
        thrown.printStackTrace(printStream);
        mLogger.log(level, buffer.toString());
    }
    		

    public static void logStackTrace(Logger logger, Level level, Throwable thrown) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream printStream = new PrintStream(buffer);
        thrown.printStackTrace(printStream);
        logger.log(level, buffer.toString());
    }
    		

	public boolean isTraceEnabled() {
		// isLoggable compares numeric values, so TRACE (400, the value of FINER) is enabled only
		// when the effective level is FINER or lower.
		return mLogger.isLoggable(DiLogLevel.TRACE);
	}

	public boolean isDebugEnabled() {
		return mLogger.isLoggable(DiLogLevel.DEBUG);
	}

	public boolean isInfoEnabled() {
		return mLogger.isLoggable(DiLogLevel.INFO);
	}

	public boolean isWarnEnabled() {
		return mLogger.isLoggable(DiLogLevel.WARNING);
	}

	public boolean isErrorEnabled() {
		return mLogger.isLoggable(DiLogLevel.ERROR);
	}

	public boolean isFatalEnabled() {
		return mLogger.isLoggable(DiLogLevel.FATAL);
	}

    public static DiLogger getLogger(String pName) {
    	// A wrapper is created and stored only on the first request for a name; later calls return
    	// the stored one.
    	if ( sLoggers.containsKey(pName) ) {
    		return sLoggers.get(pName);
    	}
    	DiLogger logger = new DiLogger(Logger.getLogger(pName));
    	sLoggers.put(pName, logger);
        return logger;
    }
    
    public static DiLogger getLogger(Class<?> pClass) {
    	// Uses the fully qualified class name, so a class and a string with its name share one
    	// wrapper.
    	return getLogger(pClass.getName());
    }

	/**
	 * Keeps a strong reference to each wrapper, and through it to its Logger, for as long as this
	 * class is loaded.
	 */
	private static final Map<String,DiLogger> sLoggers = new Hashtable<String,DiLogger>();
	
	/**
	 * These levels reuse the standard numeric values, so existing level settings still filter
	 * them, but they print the names TRACE and DEBUG; FATAL is SEVERE plus 100, that is 1100.
	 */
	private static class DiLogLevel extends Level {

		protected DiLogLevel(String pName, int pValue) {
			super(pName, pValue);
		}

		public static final DiLogLevel TRACE = new DiLogLevel("TRACE",Level.FINER.intValue());
		public static final DiLogLevel DEBUG = new DiLogLevel("DEBUG",Level.FINE.intValue());
		public static final DiLogLevel INFO = new DiLogLevel("INFO",Level.INFO.intValue());
		public static final DiLogLevel WARNING = new DiLogLevel("WARNING",Level.WARNING.intValue());
		public static final DiLogLevel ERROR = new DiLogLevel("ERROR",Level.SEVERE.intValue());
		public static final DiLogLevel FATAL = new DiLogLevel("FATAL",Level.SEVERE.intValue()+100);
	}
	
	private static class DiLogRecord extends LogRecord {
		
        /**
         * Stays true until a source name is set explicitly or inference has run once.
         */
        private boolean needToInferCaller = true;
		
        public DiLogRecord(Level level, String msg) {
			super(level, msg);
		}

        /**
         * Get the source class name (may be null).
         * 
         * @return the source class name
         */
        public String getSourceClassName() {
            // The stack walk is deferred until the name is first read, so records whose source is
            // never read don't pay for it.
            if (needToInferCaller) {
                inferCaller();
            }
            return super.getSourceClassName();
        }

        /**
         * Get the source method name (may be null).
         * 
         * @return the source method name
         */
        public String getSourceMethodName() {
            if (needToInferCaller) {
                inferCaller();
            }
            return super.getSourceMethodName();
        }

        
        /**
         * Infers the calling class and method from the first stack frame
         * outside DiLogger that follows a DiLogger frame.
         */
        private void inferCaller() {
            // The flag is cleared first, so inference runs at most once; if no suitable frame is
            // found, both names stay null.
            needToInferCaller = false;
            // Get the stack trace.
            StackTraceElement stack[] = Thread.currentThread().getStackTrace();
            int ix = 0;
            // Skips frames up to the first frame of DiLogger itself; frames of the nested record
            // class have a different class name and are passed over.
            while (ix < stack.length) {
                StackTraceElement frame = stack[ix];
                String cname = frame.getClassName();
                if (cname.equals(DiLogger.class.getName())) {
                    break;
                }
                ix++;
            }
            

            // Then skips consecutive DiLogger frames, for example info(String) calling
            // info(Throwable, String), and takes the first frame beyond them as the caller.
            while (ix < stack.length) {
                StackTraceElement frame = stack[ix];
                String cname = frame.getClassName();
                if (!cname.equals(DiLogger.class.getName())) {
                    // We've found the relevant frame.
                    setSourceClassName(cname);
                    setSourceMethodName(frame.getMethodName());
                    return;
                }

                ix++;
            }
        }

        /**
         * Set the source class name (may be null).
         * 
         * @param sourceClassName
         *            the source class name
         */
        public void setSourceClassName(String sourceClassName) {
            // An explicitly set value wins over inference, since the flag is cleared before the
            // value is stored.
            needToInferCaller = false;
            super.setSourceClassName(sourceClassName);
        }

        /**
         * Set the source method name (may be null).
         * 
         * @param sourceMethodName
         *            the source method name
         */
        public void setSourceMethodName(String sourceMethodName) {
            needToInferCaller = false;
            super.setSourceMethodName(sourceMethodName);
        }

	}
		

}
