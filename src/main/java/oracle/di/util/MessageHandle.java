/*
 * Resolves localized text for one message key from a resource bundle whose base name each subclass
 * supplies. Related entries are found by appending .MSGID, .CAUSE, .ACTION or .IMPACT to the key.
 * Only the key is stored, and the bundle is looked up again on each call.
 */
package oracle.di.util;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public abstract class MessageHandle implements Serializable {

	private static final long serialVersionUID = 8988971798895749927L;
	private String mMessageKey;

	protected MessageHandle(String pMessageKey) {
		mMessageKey = pMessageKey;
	}

	public final String getMessageKey() {
		return mMessageKey;
	}

	public final String getMessage(Locale pLocale, Object... pArgs) {
		String msg = getValue(getMessageKey(), pLocale);
		// Substitutes arguments by index, for example "Cannot open {0}" with "a.txt" gives "Cannot
		// open a.txt"; single quotes in the pattern act as quoting.
		msg = MessageFormat.format(msg, pArgs);
		return msg;
	}

	public final String getMessageID() {
		// Not caught here, so a missing .MSGID entry throws MissingResourceException; a value
		// ending in ".MSGID" yields an empty ID.
		String result = getValue(getMessageKey() + ".MSGID", null);
		if (result.endsWith(".MSGID")) {
			result = "";
		}
		return result;
	}
	
	

	public final String getCause ()
	{
		try
		{
			// A missing cause entry gives null instead of an exception; getAction and getImpact do
			// the same.
			return getValue(getMessageKey() + ".CAUSE", null);
		}
		catch(MissingResourceException e)
		{
			return null;
		}
	}

	public final String getAction ()
	{
		try 
		{
			return getValue(getMessageKey() + ".ACTION", null);
		}
		catch(MissingResourceException e)
		{
			return null;
		}
	}

	protected abstract String getBundleBaseName();

	protected String getValue(String pKey, Locale pLocale)
			throws MissingResourceException {
		// A null locale means the JVM default; a missing bundle or key throws
		// MissingResourceException.
		ResourceBundle bundle = ResourceBundle.getBundle(getBundleBaseName()
				,(pLocale != null) ? pLocale : Locale.getDefault());
		if (bundle == null) {
			return null;
		}
		return bundle.getString(pKey) ;
	}


	protected String getMessagePrefix() {
		String msgID = getMessageID();
		String prefix = "";
		if (msgID != null && !msgID.isEmpty() ) {
			// An ID such as ABC-1 gives the prefix "ABC-1: ", and an empty ID gives an empty
			// prefix.
			prefix = getMessagePrefix(msgID);
		}
		return prefix;
	}
	
	protected static String getMessagePrefix(String pMsgId) {
		return pMsgId + ": ";
	}
	
	public String getImpact() {
		try 
		{
			return getValue(getMessageKey() + ".IMPACT", null);
		}
		catch(MissingResourceException e)
		{
			return null;
		}
	}

}
