package oracle.odi.domain.root;

import java.util.Locale;
import java.util.MissingResourceException;

import oracle.odi.domain.adapter.IMessageHandle;
import oracle.odi.internal.util.MessageHandle;

/**
 * This class is used to retrieve the (translated) error message of a Root error.
 *
 * It is a simple extension of the MessageHandle base class and adds the extra
 * objects that are needed by root objects
 *
 */
public class RootMessageHandle extends MessageHandle implements IMessageHandle
{
	/**
	 * Object having the error
	 */
	private Object mErrorObject;

	/**
	 * List of arguments to pass to the message.
	 */
	private Object[] mArgs;

	/**
	 * Bundle base name
	 */
	private static final String BUNDLE_BASE_NAME =
			"oracle.odi.domain.mapping.resources.messages";


	/**
	 * Constructor.
	 *
	 * @param messageKey the message key
	 */
	public RootMessageHandle(String messageKey,
							 Object... args)
	{
		// No error object, so getDisplayableObjectName on such a handle gives "".
		this(null, messageKey, args);
	}

	/**
	 * Constructor.
	 *
	 * @param errorObject  the error object
	 * @param messageKey   the message key
	 * @param args         the message arguments
	 */
	public RootMessageHandle(Object errorObject,
							 String messageKey,
							 Object... args)
	{
		super(messageKey);

		this.mErrorObject = errorObject;
		this.mArgs = args;
	}


	public boolean equals(Object obj) {
		if (!(obj instanceof RootMessageHandle)) return false;

		RootMessageHandle other = (RootMessageHandle) obj;

		if (this.getMessageKey() != null) {
			// Equal keys with argument arrays decide equality here by comparing arguments in
			// order.
			if (!this.getMessageKey().equals(other.getMessageKey())) return false;

			//the keys are equals, compare the arguments

			if (this.mArgs != null) {
				if (other.mArgs == null) return false;
				if (this.mArgs.length != other.mArgs.length) return false;
				int argCount = this.mArgs.length;
				for (int index=0; index < argCount; index++) {
					// Arguments are compared with equals; a null argument matches only a null
					// argument.
					if (this.mArgs[index] == null ? other.mArgs[index] != null
							: !this.mArgs[index].equals(other.mArgs[index])) return false;
				}
				//passed
				return true;
			}
		}

		//use the super class equals
		return super.equals(obj);
	}

	public int hashCode() {
		if (this.getMessageKey() != null) {
			// Hashing the key alone stays consistent with equals, since equal handles share a key.
			return this.getMessageKey().hashCode();
		}

		//use the super class hash code
		return super.hashCode();
	}

	/**
	 * Allows to get a translated message.  The message may contain parameters.
	 * The parameters must have been set at creation time.
	 *
	 * @return Translated message for the current Locale.
	 */
	public String getMessage()
	{
		// Messages follow the JVM default locale unless one is given.
		return getMessage(Locale.getDefault());
	}

	/**
	 * Allows to get a translated message in a given Locale.  The message may contain parameters.
	 * The parameters must have been set at creation time.
	 *
	 * @param locale The Locale in which this message should be translated
	 * @return Translated message for the given Locale.
	 */
	public String getMessage(Locale locale)
	{
		//Use the super class definition
		return super.getMessage(locale, this.mArgs);
	}

	/**
	 * Allows to get the arguments.
	 *
	 * @return Array of messages arguments.  Null can be returned
	 */
	public Object[] getMessageArguments()
	{
    return this.mArgs;
	}

	/**
	 * Allows to get the object having the error.  Call can be in the root errors framework to display the object name.
	 *
	 * @return Object having the error
	 */
	public Object getErrorObject()
	{
		return this.mErrorObject;
	}


	/**
	 * Returns the name of the bundle base name from this class, which points to
	 * the default resource bundle.
	 *
	 * @return The name of the bundle base name.
	 */
	protected String getBundleBaseName()
	{
		return BUNDLE_BASE_NAME;
	}

	/**
	 * Gets a resource.  If the key does not have a translation the key itself,
	 * escaped for message formatting, is returned
	 */
	protected String getValue(String pKey, Locale pLocale)
			throws MissingResourceException
	{
		//Check and see if the key is null
		if ( null == pKey) {
			// A null key still produces readable text instead of a lookup failure.
			return "<No exception key>";
		}

		//Try using the default way
		try {
			return super.getValue(pKey, pLocale);

		} catch (Exception ex) {
			//return a substitute message
			String errorMsg = pKey.replaceAll("'", "''").replaceAll("\\{", "'{'");
			return errorMsg;
		}
	}
}
