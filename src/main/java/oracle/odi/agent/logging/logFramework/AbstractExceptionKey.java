/*
 * Extends the localized message key with an "ODI-" code string and a notification flag for
 * exceptions. The flag defaults to NONE and is set only by the four-argument constructor, and the
 * three trigger checks read it. The static parser turns a code, bare or prefixed, back into a
 * number.
 */
package oracle.odi.agent.logging.logFramework;

import java.util.logging.Level;

/**
 *
 * Locale-dependent key for OdiAgentException.  Requires a corresponding properties
 * file for each resource.
 *
 */
public abstract class AbstractExceptionKey extends AbstractKey
{

    private static final String ERROR_CODE_PREFIX = "ODI-";
    protected enum  Notify {NONE, ERROR, WARNING};
    private Notify notifier = Notify.NONE;


    protected AbstractExceptionKey(String key, Level level)
    {
        super(key, level);
    }

    protected AbstractExceptionKey(String key, Level level, int code)
    {
        super(key,level,code);
    }

    protected AbstractExceptionKey(String key, Level level, int code, Notify notify)
    {
        // Chains through the three-argument constructor first, so level and code reach AbstractKey
        // before the notifier is overwritten.
        this(key,level,code);     
        this.notifier = notify;
    }

    public boolean isNotifyTrigger()
    {
        return (notifier == Notify.NONE ? false : true);
    }
    
    public boolean isErrorTrigger()
    {
       return (notifier == Notify.ERROR); 
    }
    
    public boolean isWarningTrigger()
    {
       return (notifier == Notify.WARNING); 
    }

	public String getStringErrorCode() {
    	
        // A key built without a code keeps AbstractKey's -1, giving "ODI--1"; code 1234 gives
        // "ODI-1234".
        return ERROR_CODE_PREFIX + getErrorCode();
	}
    
    public static int getErrorCode(String pErrorCode)
    {
    	// 8000 is returned whenever neither parse succeeds: "42" gives 42, "ODI-1234" fails the
    	// first parse and then yields 1234 from the text after the prefix, and "ODI-12x" keeps
    	// 8000.
    	int retcode = 8000;
    	try
    	{
    		retcode = Integer.parseInt(pErrorCode);
    	}
    	catch(NumberFormatException e)
    	{
    		int beginIndex = pErrorCode.indexOf(ERROR_CODE_PREFIX);
    		if(beginIndex != -1)
    		{
    			try
    			{
    				retcode = Integer.parseInt(pErrorCode.substring(beginIndex + ERROR_CODE_PREFIX.length()));
    			}
    			catch(NumberFormatException e1)
    			{}
    		}
    	}
    	return retcode;
    }
    
}
