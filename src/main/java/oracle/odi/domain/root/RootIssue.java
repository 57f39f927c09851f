package oracle.odi.domain.root;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.internal.util.MessageHandle;
import oracle.odi.mapping.generation.GenerationException;

/**
 * An object representing an Issue.
 * During exception processing, a List of RootIssues are accumulated.
 */
public class RootIssue
{
    //logger
    private static Logger JAVA_LOGGER = MappingUtils.JAVA_LOGGER;


    /**
     * Issue level.
     */
    static public enum Level {
        /**
         * Informational
         */
        INFO,
        /**
         * Warning
         */
        WARNING,
        /**
         * Error
         */
        ERROR,
        /**
         * Fatal - unrecoverable
         */
        FATAL
    };

    //Issue level
    private Level mLevel;

    //Issue message handle - contains resource key, parameters, error object, and in place method to get the message and error object
    private MessageHandle mMessageHandle;

    //Java exception, in the case when this issue was generated from an existing exception
    private Exception mException;

    //Flag is set to true when the exception is converted from Java exception to MappingException
    //Exception converted needs to be tracked so we do not iterate over causes of converted exception
    //more then once!  This will be used in getExceptionCauseMessage.
    private boolean mExceptionConverted = false;

	//Flag is set to true for converted exceptions whose messages include its cause messages
	//(GenerationException)
	private boolean mIncludeCauseMessage = false;

    //For info messages - when display represent the indented level
    //In that case the format of indentation will be indentLevel number of \t characters
    //Default: indentLevel=0, no indentation.
    private String mIndentString = "";

    //static indent level, inc / dec when needed
    //Default: indentLevel=0, no indentation.
    static int mIndentLevel = 0;

    //optional text position in file
    private TextPos mTextPos = null;

    /**
     * Message arguments and error object, only set when the issue is created
     * from an external MessageHandle.
     */
    private Object[] mArgs = null;
    private Object mErrorObject = null;


    //Property indicating if the internal message handle was created or given (external)
	//false for internal messages, true for external message handle
	private boolean mIsExternalMessageHandle = false;

	//Flag indicating that the issue carries a user message
	private boolean mIsUserMessage = false;

	/**
	 * An optional field to store more information on a issue, such as a groovy compilation error
	 * text that is not to be re-formatted.
	 *
	 * Example maybe a multiple line exception text
	 */
	private String mExtraText = null;



	/**
	 * Increase indent for displaying issue hierarchies.
	 */
	public static void incIndentLevel()
	{
		// The indent level is static and shared by every issue created afterwards, so each
		// increment should be paired with decIndentLevel.
		mIndentLevel++;
	}

	/**
	 * Decrease indent for displaying issue hierarchies.
	 */
	public static void decIndentLevel()
	{
		mIndentLevel--;
	}



	/**
	 * Equality uses the level, message handle and exception; a null handle or exception on this
	 * side is not compared against the other issue.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof RootIssue)) return false;

		RootIssue otherIssue = (RootIssue) obj;
		if (this.mLevel != otherIssue.mLevel) return false;
		if (this.mMessageHandle != null) {
			if (!this.mMessageHandle.equals(otherIssue.mMessageHandle)) return false;
		}
		if (this.mException != null) {
			if (!this.mException.equals(otherIssue.mException)) return false;
		}
		return true;
	}

	/**
	 * The hash uses the message handle first, then the exception, so issues that are equal by
	 * handle share a bucket.
	 */
	public int hashCode() {
		if (this.mMessageHandle != null) {
			return this.mMessageHandle.hashCode();
		}

		if (this.mException != null) {
			return this.mException.hashCode();
		}

		return super.hashCode();
	}


	/**
	 * Reset indent for displaying issue hierarchies.
	 */
	public static void resetIndentLevel()
	{
		mIndentLevel = 0;
	}

	/**
	 * Return the correct number of tabs to indent an info issue.
	 *
	 * @return tab indent string
	 */
	public static String getIndentString()
	{
		// Builds one tab per indent level, e.g. level 2 gives "\t\t"; a level of zero or below
		// gives "".
		String str = "";
		for ( int i = 0; i < mIndentLevel; i++)
		{
			str += "\t";
		}

		return str;
	}

    /**
     * Create a RootIssue.
     * @param level the level
     * @param messageKey the message key
     */
    public RootIssue(Level level, String messageKey) {
        this(level, null, messageKey, (Object[])null);
    }

    /**
     * Create a RootIssue given a message key
     * @param level     the issue level
     * @param errorObject
     * @param messageKey
     * @param args
     */
    public RootIssue(Level level, Object errorObject, String messageKey, Object... args) {

        // The indent is captured now from the shared static level, so later inc/dec calls do not
        // change this issue's indentation.
        this.mMessageHandle = new RootMessageHandle(errorObject, messageKey, args);
        this.mLevel = level;
        this.mIndentString = RootIssue.getIndentString();

    }

	/**
	 * Create a RootIssue for a generated exception
	 *   Assumes the Issue level is:  FATAL
	 *
	 * @param ex  The exception
	 */
	public RootIssue(Exception ex) {
		this(ex, null);
	}

	/**
	 * Create a RootIssue for a generated exception
	 *   Assumes the Issue level is:  FATAL
	 *
	 * @param ex the exception
	 * @param obj the object
	 */
	public RootIssue(Exception ex, Object obj) {
		// Exceptions without an explicit level are recorded as FATAL.
		this(ex, obj, Level.FATAL );
	}

	/**
	 * Create a Root issue given an external message handle
	 *
	 * @param level
	 * @param pMessageHandle
	 * @param args
	 * @param errorObject
	 */
	public RootIssue(Level level, MessageHandle pMessageHandle, Object[] args, Object errorObject) {

		// External handles keep their arguments and error object here rather than in the handle,
		// and are formatted with mArgs.
		this.mMessageHandle = pMessageHandle;
		this.mIsExternalMessageHandle = true;
		this.mLevel = level;
		this.mIndentString = RootIssue.getIndentString();
		this.mArgs = args;
		this.mErrorObject = errorObject;
	}

	/**
	 * The level is copied too, so for a cached MappingException issue the cached level replaces
	 * the one passed to the constructor.
	 */
	protected void copyIssue(RootIssue issue) {
		this.mMessageHandle = issue.mMessageHandle;
		this.mException = issue.mException;
		this.mLevel = issue.mLevel;
		this.mTextPos = issue.mTextPos;
	}

    /**
     * Create a RootIssue - for any Java exception.
     *
     * @param ex The exception
     * @param obj the error object
     * @param level  Issue level passed in
     */
    public RootIssue(Exception ex, Object obj, Level level) {
        //set the level
        this.mLevel = level;

        //Get the bundle key and data from the exception, if possible
        if (ex instanceof MappingException) {
            // A cached issue is reused whole, so its key, arguments and text position carry over
            // unchanged.
            MappingException cvtException = (MappingException) ex;
            if (cvtException.getCachedRootIssue() != null) {
                RootIssue cachedIssue = cvtException.getCachedRootIssue();
                copyIssue(cachedIssue);
            } else {
                this.mMessageHandle = new RootMessageHandle(obj, cvtException.getMessageKey(), cvtException.getMessageArguments());
            }
            // Marked converted so the cause walk starts below this exception, whose own text is
            // already given by the message key.
            this.mExceptionConverted = true;
        } else if (ex instanceof AdapterException) {
            AdapterException cvtException = (AdapterException) ex;
            this.mMessageHandle = new RootMessageHandle(obj, cvtException.getMessageKey(), cvtException.getMessageArguments());
            this.mExceptionConverted = true;
        } else if (ex instanceof GenerationException) {
        	GenerationException cvtException = (GenerationException) ex;
        	this.mMessageHandle = new RootMessageHandle(obj, cvtException.getMessageKey(), cvtException.getMessageArguments());
        	// Compile error text is kept verbatim and appended after the message, not
        	// re-formatted.
        	this.mExtraText = cvtException.getCompileErrorMessage();
        	this.mExceptionConverted = true;
        	// Only GenerationException sets this, so only its issues append a "caused by" message.
        	this.mIncludeCauseMessage = true;
        } else {
            // The empty key makes getMessage fall back to the exception's own text.
            this.mMessageHandle = new RootMessageHandle(obj, "");
        }

        //pass the exception through
        this.mException = ex;
    }

	/**
	 * Returns the full sanitized stack trace, or "" when there is no exception.
	 */
	public String getExceptionDetails()
	{
		String msg = "";
		if (this.mException != null) {
			java.io.OutputStream os = new java.io.ByteArrayOutputStream();
			java.io.PrintStream ps = new java.io.PrintStream(os);
            //sanitize the stack trace to remove groovy runtime spam
            org.codehaus.groovy.runtime.StackTraceUtils.sanitize(this.mException);
            this.mException.printStackTrace(ps);
			ps.flush();

			msg = os.toString();
		}

		return msg;

	}

    /**
     * @return  the Issue level
     */
    public Level getLevel() {
        return this.mLevel;
    }

    public void setLevel(Level pLevel)
    {
        mLevel = pLevel;
    }

    /**
     * Get displayable information for the issue
     *
     * @return a detailed information string from the issue.
     */
    public String getDescription()
    {
    	// External handles bypass the RootMessageHandle cast below and format with the stored
    	// arguments.
    	if(this.mIsExternalMessageHandle) {
    	    return (this.mLevel == Level.INFO ? this.mIndentString : "") +
			        (this.mMessageHandle == null ? "" : this.mMessageHandle.getMessage(null, this.mArgs)) +
					(this.mExtraText == null ? "" : ": " + this.mExtraText);
		}

    	String message;
		//Get a pointer to the message handle
		RootMessageHandle messageHandle = (RootMessageHandle) this.mMessageHandle;

		//Default message, if keys are not available, is an empty string
		message = messageHandle == null ? "" : messageHandle.getMessage();

		//Get a pointer to the exception, 'if' one exists
		Exception ex = this.getException();
		if (ex != null) {
			// Adds nothing unless mIncludeCauseMessage is set.
			message += getExceptionCauseMessage(" ");
		}

		// Only INFO issues are indented, so nested info lines show their hierarchy while warnings
		// and errors stay flush.
		return (this.mLevel == Level.INFO ? this.mIndentString : "") +
		        message +
				(this.mExtraText == null ? "" : ": " + this.mExtraText);
    }

    /**
     * Get displayable information for the Issue
     *
     * @return a detailed information string for the issue
     */
    public String getMessage() {
        return this.getMessage(null);
    }

    /**
     * Returns a translated string for the locale
     *
     * @param locale
     * @return a translated string for the locale
     */
    public String getMessage(Locale locale)
    {
    	String msg = null;
    	// Internal handles are always RootMessageHandle instances, which the cast below relies on.
    	if(!this.mIsExternalMessageHandle) {
    		//Root issue created from internal message handle
	    	if ( this.mMessageHandle.getMessageKey() == null || this.mMessageHandle.getMessageKey().length() == 0)
	    	{
	    		//Use the exception text if there is no message key
	    		if (this.mException != null) {
	    			// With no key, the exception text such as "JNPE at ..." becomes the whole
	    			// message.
	    			msg = getExceptionMessage(this.mException);
	    		}
	    	}
	    	else
	    	{
	    		//Default message, if keys are not available, is an empty string
	    		msg = (locale != null) ? this.mMessageHandle.getMessage(locale) : ((RootMessageHandle)this.mMessageHandle).getMessage();
	    	}
    	} else {
    		//Root issue created from external message handle
    		msg = this.mMessageHandle.getMessage(null, this.mArgs);
    	}

        //If there is an exception, get its text message.
        if (this.mException != null) {
            // Cause text goes on a new line here, whereas getDescription joins it with a space.
            msg += getExceptionCauseMessage("\n");
        }

		if (this.mExtraText != null) {
			msg += "\n" + this.mExtraText;
		}

        return msg;
    }

    /**
     * Returns the cause text.
     *
     * @param delimiter string
     * @return the cause text
     */
    private String getExceptionCauseMessage(String delimiter) {

    	//Cause messages are only included for some converted exceptions
        if (!this.mIncludeCauseMessage)
        {
        	// Returning "" keeps both callers able to append the result unconditionally.
        	return "";
        }

    	String msg = "";

        if (this.mException != null) {
            //walk the exception chain; the message of the innermost cause is kept
            Throwable t = mExceptionConverted ? this.mException.getCause() : this.mException;
            while (t != null) {
                // The assignment overwrites, so after the loop only the innermost cause remains;
                // for A caused by B caused by C the result names C.
                msg = delimiter + MappingUtils.getTranslatedString("RootIssue.CausedBy") +": " + getExceptionMessage(t);
                t = t.getCause();
            }
        }
        return msg;
    }

    /**
     * Create error text given an exception.
     *
     * Some exceptions such as null pointer exceptions do not have messages.  In this
     * case get the class name.  Always append the top most part of the stack trace.
     *
     * @param exception the error exception
     * @return the text
     */
    private String getExceptionMessage(Throwable exception) {
        String msg = null;

        if (exception != null) {
            //sanitize the stack trace
            org.codehaus.groovy.runtime.StackTraceUtils.sanitize(exception);

            //handle null pointer exception
            if (exception instanceof java.lang.NullPointerException) {
                StackTraceElement[] steArray = exception.getStackTrace();
                // NullPointerExceptions often carry no message, so the first stack frame
                // identifies where it occurred.
                msg = "JNPE at " + ((steArray == null || steArray.length == 0) ? "<no stack trace>" : exception.getStackTrace()[0].toString());
            }
            //handle index out of bounds exception
			else if (exception instanceof java.lang.IndexOutOfBoundsException) {
				//Search through the stack to find the first element that includes "odi".
				int steArrayIndex = 0;
				// The first frame containing "odi" is preferred over library frames such as
				// collection internals.
				StackTraceElement[] steArray = exception.getStackTrace();
				if (steArray != null && steArray.length > 0) {
					//Loop to find a matching element or the end of the array.

					while (steArrayIndex < steArray.length && steArray[steArrayIndex].toString().indexOf("odi") == -1) {
						steArrayIndex++;
					}

					//Did we fall out of the loop? that means we didn't find anything interesting.
					//Reset steArrayIndex to 0 so we use the first element.

					if (steArrayIndex == steArray.length) {
						// No frame matched, so the top frame is used.
						steArrayIndex = 0;
					}

				}
				msg = "IndexOutOfBoundsException at " + ((steArray == null || steArray.length == 0) ? "<no stack trace>" : steArray[steArrayIndex].toString());
			}
            //handle generic messages
            else {
				//Record the exception message.  This could get overwritten in the next line
				msg = exception.getLocalizedMessage();
				// An empty or null message falls back to the simple class name, e.g.
				// "IllegalStateException at ...".
				if (msg == null || msg.length() == 0) {
					//If we didn't get a message, use the class name.
					msg = exception.getClass().getSimpleName();
                }

                //append the top most trace
                 StackTraceElement[] steArray = exception.getStackTrace();
				msg += " at " + ((steArray == null || steArray.length == 0) ? "<no stack trace>" : exception.getStackTrace()[0].toString());
            }

        }
        return msg;
    }

    /**
     * @return the error object
     */
    public Object getErrorObject() {
    	// Internal issues keep the error object in their RootMessageHandle; external issues keep
    	// it in mErrorObject.
    	if(!this.mIsExternalMessageHandle) {
    		return ((RootMessageHandle)this.mMessageHandle).getErrorObject();
    	} else {
    		return this.mErrorObject;
    	}
    }

	/**
	 * Returns the name of the error object if is a root object, or an empty string.
	 * @return the name of the error object as a string or an empty string.
	 */

	public String getDisplayableObjectName()
	{
		Object errorObject = getErrorObject();

		//Null error object will return an empty string
		if (errorObject != null) {
			//Handle roots
			if (errorObject instanceof IRoot) {
				IRoot root = (IRoot) errorObject;
				// Root objects provide their own display name.
				return root.getDisplayableObjectName();
			} else {
				//Handle everything else - TODO: find a way to get rid of the BAD use of exceptions
				//Try using the getName method on the object

				try {
					// Any other object is named through a public no-argument getName method when
					// it has one.
					Method m = errorObject.getClass().getMethod("getName");
					if (m == null) {
						return "";
					} else {
						//invoke applies the method to the object and returns the result
						Object nameValue = m.invoke(errorObject);
						if (nameValue == null) {
							return "";
						} else {
							return nameValue.toString();
						}
					}
				} catch (NoSuchMethodError | NoSuchMethodException e) {
					// An object with no getName simply has no displayable name.
					return "";
				} catch (Exception e) {
					// Failures while invoking getName are logged and an empty name is returned, so
					// display never throws.
					this.JAVA_LOGGER.warning("Exception getting root issue error object: " + e);
					return "";
				}
			}
		}

		return "";
	}

	public String getMessageKey() {
		return this.mMessageHandle.getMessageKey();
	}

	public Object[] getMessageArguments() {
		if(!this.mIsExternalMessageHandle) {
			return ((RootMessageHandle)this.mMessageHandle).getMessageArguments();
		} else {
			return this.mArgs;
		}
	}


	/**
     * Error message Id, for html and front end use
     * @return the error message id
     */
    public String getMessageID() {
        return this.mMessageHandle.getMessageID();
    }

    /**
     * Error cause message (detailed information), for html and front end use
     * @return error cause
     */
    public String getMessageCause() {
        return this.mMessageHandle.getCause();
    }

    /**
     * Error action message (what to do next), for html and front end use
     * @return the error action
     */
    public String getMessageAction() {
        return this.mMessageHandle.getAction();
    }

    /**
     * Debug printout for the level
     *
     * @param lev the level
     * @return the string
     */
    public String getLevelString(Level lev) {
        String result = "";

        //Use equality to allow this to work with modifications to levels
        if (Level.FATAL == lev) {
            result = "FATAL";

        } else if (Level.ERROR == lev) {
            result = "ERROR";

        } else if (Level.WARNING == lev) {
            result = "WARNING";
        }  else if (Level.INFO == lev) {
            result = "INFO";
        }

        return result;

    }

    /**
     * Determine if Issue is a fatal error.  This is an unrecoverable situation,
     * processing can not continue
     */
    public boolean isFatal() {
        return (this.mLevel == Level.FATAL);
    }

    /**
     * Determine if Issue is an error - a situation that can not succeed, however
     * when exceptions are thrown it still notifies the user that there is a problem
     * and it does not trigger an assert failure in debug mode.  Fatal errors are also
     * errors
     */
    public boolean isError() {
        return ((this.mLevel == Level.ERROR) || (this.mLevel == Level.FATAL));
    }

    /**
     * Determine if Issue is a warning
     */
    public boolean isWarning() {
        return (this.mLevel == Level.WARNING);
    }

    /**
     * Determine if Issue is just information
     */
    public boolean isInfo() {
        return (this.mLevel == Level.INFO);
    }

    /**
     * @return the exception object
     */
    public Exception getException() {
        return this.mException;
    }

	public String toString()
	{
		return toString(true);
	}

    /**
     * Convert the issue into a printable string, optionally prefixed with its level,
     * e.g. "WARNING: ..."
     *
     * @param includeLevel     Flag to add warning level
     * @return a description of the issue
     */
    public String toString(boolean includeLevel) {
        String result = "";

        String description = getDescription();
        boolean nullDescription = (description == null || description.length() == 0);

		//Only add the issue level if the caller requests it.  Info messages
		//never get a level prefix
		if (includeLevel) {
        	// INFO never gets a prefix; other levels read like "ERROR: ...".
        	result = (this.mLevel == Level.INFO) ? "" : getLevelString(this.mLevel) + ": ";
        }

        //Add a result regardless of whether a description exists, or not
        result += description == null ? "" : description;

        //Add the Java exception, if there isn't already a description
        if (nullDescription && getException() != null) {
            // This replaces the level prefix as well, so an issue without a description shows only
            // the stack trace.
            result = "Java Exception thrown:\n";
            java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();
            java.io.PrintWriter writer = new java.io.PrintWriter(os);
            getException().printStackTrace(writer);
            writer.flush();
            result += os.toString();

			//If we got a really long string back, truncate it to 1000 chars.  That way we can still see
			//the top of the stack trace

			if (result.length() > 1000) {
				// Keeps the first 1000 characters, the top of the trace, and marks the cut with
				// "\n...".
				result = result.substring(0, 1000) + "\n...";
			}

        }

        return result;
    }

    /**
     * Static utility to return the text of a List of RootIssues
     *
     * @param issues   List of RootIssues
     * @param includeInfo  Flag to include info messages
     * @return a display string
     */
    static public String displayIssues(List<RootIssue> issues, boolean includeInfo) {
		// WARNING as the threshold hides only INFO issues.
		Level level = Level.WARNING;
		if (includeInfo) {
			level = Level.INFO;
		}

		return displayIssues(issues, level);
    }

	static public boolean isUserMessage(List<RootIssue> issues) {
		// An empty list counts as all user messages and returns true.
		for (RootIssue issue : issues) {
			if (!issue.isUserMessage()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Static utility to return the text of a List of RootIssues
	 *
	 * @param issues   List of RootIssues
	 * @param level  level of message
	 * @return a display string
	 */
	static public String displayIssues(List<RootIssue> issues, Level level) {
		StringBuffer resultBuff = new StringBuffer();

		for (RootIssue issue: issues) {
			//Only display higher or equal priority issues
			if (issue.getLevel().ordinal() >= level.ordinal()) {
				// The level prefix is left out here.
				resultBuff.append(issue.toString(false));
				resultBuff.append("\n");
			}
		}

		return resultBuff.toString();
	}



    /**
     * Static utility to print a List of RootIssues
     *
     * @param issues   List of RootIssues
     * @param ostream  OutputStream to display issues
     * @param includeInfo
     */

    static public void displayIssues(List<RootIssue> issues, OutputStream ostream, boolean includeInfo) {

        	// A null stream sends the text to the class logger instead.
        	if ( ostream != null )
        	{
                java.io.PrintStream pstream = new java.io.PrintStream(ostream);

                //Reset the indent level before printing issues
                RootIssue.resetIndentLevel();

                for (RootIssue issue: issues) {
                	//Skip Info level messages
                	if (!includeInfo && issue.getLevel() == Level.INFO) {
        			    continue;
        		    }

                    pstream.println(issue.toString());
                }
                pstream.flush();
        	}
        	else
               RootIssue.displayIssues(issues, JAVA_LOGGER, includeInfo, java.util.logging.Level.FINEST );
    }

    /**
     * Static utility to print a List of RootIssues
     *
     * @param issues   List of RootIssues
     * @param logger   logger
     * @param includeInfo
     * @param tracelevel
     */
    static public void displayIssues(List<RootIssue> issues, Logger logger, boolean includeInfo, java.util.logging.Level tracelevel) {

        // All issues are collected into one string so they reach the log as a single record.
        java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();

        //Reset the indent level before printing issues
        RootIssue.resetIndentLevel();

        java.io.PrintStream pstream = new java.io.PrintStream(os);
        for (RootIssue issue: issues) {
        	//Skip Info level messages
        	if (!includeInfo && issue.getLevel() == Level.INFO) {
			    continue;
		    }

            pstream.println(issue.toString());
        }
        pstream.flush();
        // Output goes to the given logger at the given trace level.
        logger.log(tracelevel, os.toString());

    }

    /**
     * Static Utility to determine if there are any error or fatal issues in the issues list
     */
    static public boolean isErrorOrFatal(List<RootIssue> issues) {
        boolean result = false;

        if (issues != null) {
            for (RootIssue issue: issues) {
               // FATAL already counts as an error, so this stops at the first ERROR or FATAL
               // issue; a null list gives false.
               if( issue.isError() || issue.isFatal())
			   {
				   //Found an error
                   result = true;
				   break;
			   }
            }
        }

        return result;
    }


    /**
     * Static Utility to determine if there are any fatal issues in the issues list
     */
    static public boolean isFatal(List<RootIssue> issues) {
        boolean result = false;

        if (issues != null) {
            for (RootIssue issue: issues) {
               // Returns false for a null or empty list.
               if( issue.isFatal())
			   {
				   //Found a fatal error
                   result = true;
				   break;
			   }
            }
        }

        return result;
    }

    /**
     * Set the text position.
     * @param pTextPos the text position
     */
    public void setTextPos(TextPos pTextPos)
    {
        mTextPos = pTextPos;
    }

    /**
     * Return the text position.
     * @return the text position.
     */
    public TextPos getTextPos()
    {
        return mTextPos;
    }

    /**
     * Set the isUserMessage flag of the issue.
     * @param value to set
     */
	public void setIsUserMessage(boolean value) {
		mIsUserMessage = value;
	}

	/**
	 * Return whether the issue is a user message.
	 * @return true if the issue is a user message.
	 */
	public boolean isUserMessage()
	{
		if (mException != null) {
			// For MappingException the exception's own flag decides, and the value from
			// setIsUserMessage is not used.
			if (mException instanceof MappingException) {
				MappingException mapEx = (MappingException) mException;
				return mapEx.isUserMessage();
			}
		}

		return mIsUserMessage;
	}

    /**
     * Text position - optional line, column information
     */
	static public class TextPos {

		//Starting line - 1st line if zero
		private int mStartLine = 0;

		//Ending line
		private int mEndLine = 0;

		//Starting line - 1st column if zero
		private int mStartCol = 0;

		//Ending columne
		private int mEndCol = 0;

		/**
		 * Creates a text position.
		 * @param startLine
		 * @param startCol
		 * @param endLine
		 * @param endCol
		 */
		public TextPos(int startLine, int startCol, int endLine, int endCol)
		{
			mStartLine = startLine;
			mStartCol = startCol;
			mEndLine = endLine;
			mEndCol = endCol;
		}

		/**
		 * Start line.
		 * @return the start line
		 */
		public int getStartLine()
		{
			return mStartLine;
		}

		/**
		 * Ending line.
		 * @return the end line
		 */
		public int getEndLine()
		{
			return mEndLine;
		}

		/**
		 * Starting column
		 * @return the starting column
		 */
		public int getStartColumn()
		{
			return mStartCol;
		}

		/**
		 * Ending column
		 * @return the ending column
		 */
		public int getEndColumn()
		{
			return mEndCol;
		}

	}

}
