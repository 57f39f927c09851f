/*
 * Runtime exception whose text is built on demand from an AbstractExceptionKey and string
 * arguments, so the message follows the key's bundle and is not fixed when the exception is
 * constructed. The message getters, toString and both stack-trace printers all go through the
 * key's getLocalizedMessage, while level, error codes and trigger flags are read straight from the
 * key. createLogRecord packs the same key, bundle and arguments into a java.util.logging record so
 * formatting happens later.
 */
package oracle.odi.agent.logging.logFramework;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import oracle.odi.core.exception.OdiRuntimeException;

/**
 *
 * Custom exception class for building and throwing exceptions and
 * errors with support for localized messages.
 *
 */
public class OdiAgentException extends OdiRuntimeException implements LogRecordCreator
{

    // Backing key for this exception to support localization
    private AbstractExceptionKey exceptionKey = null;
    
    // Arguments, if any, for use in generating the exception message
    private String[] exceptionArgs = null;

    public OdiAgentException(AbstractExceptionKey key)
    {
        exceptionKey = key;
    }

    public OdiAgentException(AbstractExceptionKey key, String... msgArgs)
    {
        this(key);
        exceptionArgs = msgArgs;
    }

    public OdiAgentException(AbstractExceptionKey key, Throwable cause, String... msgArgs)
    {
        super(cause);
        exceptionKey = key;
        exceptionArgs = msgArgs;
    }

    @Override
    public String getLocalizedMessage()
    {
        return exceptionKey.getLocalizedMessage(exceptionArgs);
    }
    
    @Override
    public String getMessage()
    {
        // Both getters return the same text, so standard logging and printing show the localized
        // message.
        return getLocalizedMessage();
    }
    
    public String getLongMessage()
    {
    	Throwable cause = getCause();
    	// For example "Agent failed Caused by: Connection refused"; with no cause it returns only
    	// the localized message.
    	return getMessage() + (cause == null ? "" : " Caused by: " + cause.getMessage());
    }

    public final LogRecord createLogRecord(Level level)
    {
        // The record's message is the raw key, not formatted text; a Formatter resolves it against
        // the attached bundle and fills in the parameters later.
        LogRecord r = new LogRecord(level, exceptionKey.key());
        
        // Setup resource bundle info for the resource bundle
        r.setResourceBundleName(exceptionKey.getResourceBundleName());
        r.setResourceBundle(exceptionKey.getResourceBundle());

        // Save the array of parameters for association with the message.
        r.setParameters(exceptionArgs);
        
        // Save the throwable and relevant source class and method info.
        r.setThrown(getCause());
        // Frame 0 is where this exception's stack was captured and becomes the record's source
        // class and method; the record's thrown value is the cause, not this exception.
        StackTraceElement[] stackElements = getStackTrace();
        if (stackElements != null && stackElements.length > 0)
        {
            StackTraceElement last = stackElements[0];
            r.setSourceClassName(last.getClassName());
            r.setSourceMethodName(last.getMethodName());
        }
        
        return r;
    }
    
    public String getFullMessageText()
    {
    	StringWriter sw = new StringWriter();
    	printStackTrace(new PrintWriter(sw));
    	return sw.getBuffer().toString();
    }
    
    @Override
    public void printStackTrace(PrintWriter s)
    {
    	// Locks the writer so other threads printing under the same lock cannot interleave lines.
    	// With a cause, only this message is printed and then the cause's own trace, leaving out
    	// this exception's frames. A nested OdiAgentException gets no "Caused By: " prefix because
    	// it prints its own message first.
    	synchronized (s)
        {
            if (getCause() != null )
            {
            	s.println(getLocalizedMessage());
            	if (! (getCause() instanceof OdiAgentException))
            		s.print("Caused By: ");
                getCause().printStackTrace(s);
            }
            else
            {
                super.printStackTrace(s);
            }
        }    	
    }
    
    @Override
    public void printStackTrace(PrintStream s)
    {
        // Same layout as the PrintWriter variant, for byte streams such as System.err.
        synchronized (s)
        {
            if (getCause() != null )
            {
            	s.println(getLocalizedMessage());
            	if (! (getCause() instanceof OdiAgentException))
            		s.print("Caused By: ");
                getCause().printStackTrace(s);
            }
            else
            {
                super.printStackTrace(s);
            }
        }
    }
    
    /**
     * Returns a String version of the root cause stack trace
     */
    public String getLeafStackTraceAsString()
	{
		Writer result = new StringWriter();
		PrintWriter pw = new PrintWriter(result);
		// Follows getCause() recursively until a throwable has none, so only the deepest cause's
		// trace is returned; with no cause, this exception's own trace is returned.
		Throwable leaf = getLeafCause(this);
		leaf.printStackTrace(pw);
		return result.toString();
	}
    
    public Level getLevel()
    {
        return exceptionKey.getLevel();
    }

    public String toString()
    {
    	
    	String cause = null;
    	if(getCause() != null)
    	{
    		cause = getCause().toString();
    	}
    	return getLocalizedMessage() + (cause == null ? "" : "\nCaused by: " + getCause().toString());
    }
    
    public boolean isErrorTrigger()
    {
       return exceptionKey.isErrorTrigger(); 
    }
    
    public boolean isWarningTrigger()
    {
       return exceptionKey.isWarningTrigger();
    }
    
    public boolean isNotifyTrigger()
    {
       return exceptionKey.isNotifyTrigger();
    }
    
    public int getOdiErrorCode()
    {
    	// This is -1 when the key was built without a code.
    	return exceptionKey.getErrorCode();
    }
    
    public String getStringOdiErrorCode()
    {
    	return exceptionKey.getStringErrorCode();
    }
    
    public AbstractExceptionKey getMessageKey()
    {
    	return exceptionKey;
    }
    
    public String[] getMessageArgs()
    {
    	return exceptionArgs;
    }
    
    private Throwable getLeafCause(Throwable pFromCause)
	{
		if (pFromCause.getCause() == null)
			return pFromCause;
		else
			return getLeafCause(pFromCause.getCause());
	}
}
