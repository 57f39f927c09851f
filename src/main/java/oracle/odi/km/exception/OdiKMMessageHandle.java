/*
 * A message handle for KM exceptions whose text comes from the KM resource bundle, or from an
 * override message given by the caller. getValue uses normal bundle lookup for cause and action
 * keys and when there is no override, and it returns an empty message id when an override exists.
 * For other keys it returns the override, unless the override matches the bundle's English text
 * with its prefix.
 */
package oracle.odi.km.exception;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.odi.internal.util.MessageHandle;

public class OdiKMMessageHandle extends MessageHandle 
{	
   private static final long serialVersionUID = 3853667145749006474L;
	private static final String BUNDLE_BASE_NAME = "oracle/odi/km/resources/messages";
   private String m_OverrideMsg = null;
	 
    public OdiKMMessageHandle(String pMessageKey) 
    {
       super(pMessageKey);
	  }

    public OdiKMMessageHandle(String pMessageKey, String pOverrideMessage) 
    {
       super(pMessageKey);
       m_OverrideMsg = pOverrideMessage;

   	}

	public String getBundleBaseName() 
	{
		return BUNDLE_BASE_NAME;
	}

    protected String getValue(String pKey, Locale pLocale) throws MissingResourceException 
    {
        String fullEnglishMsg;
        String msgPrefix;
        // When the override is null, both constructors behave the same as a plain bundle lookup.
        if (m_OverrideMsg == null || pKey.endsWith(".CAUSE") || pKey.endsWith(".ACTION")) {
            return super.getValue(pKey,pLocale);
        }
        else if (pKey.endsWith((".MSGID"))) {
            return "";
        }
        else {
            ResourceBundle lBundle = ResourceBundle.getBundle(getBundleBaseName(),Locale.ENGLISH);
            if (lBundle == null) {
                return "";
            }
            try {
                msgPrefix = MessageHandle.getMessagePrefix (lBundle.getString(getMessageKey() + ".MSGID"));
                fullEnglishMsg = msgPrefix + lBundle.getString(pKey);
                // Example: if the override equals the prefix plus the English text for this key,
                // the caller passed the stock message, so the text for pLocale is returned with
                // the same prefix.
                if (m_OverrideMsg.equals(fullEnglishMsg))  {
                    return msgPrefix + super.getValue(pKey,pLocale);
                }
            } catch (MissingResourceException mre) {
                // Missing resource - fall back to the override message
            }
            // Also returned when the message id or key is missing from the English bundle.
            return m_OverrideMsg;

        }
    }

}
