package oracle.odi.dataservices.fwk;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/******************************************************************************
 ** Handles to messages                                                       *
 ******************************************************************************
 *
 * This is a class that is used to access to the values associated with properties for a message.
 * Each message is retrieved through a message key using the resource bundle with the
 * message keys and values.
 * <p> Each resource bundle is assumed to be in the classpath.
 *
 */

public class OdiSKMMessageHandle implements Serializable {

    /** Serial version UID to allow Java Serialization of this class,
     *  do not change it
     */
    private static final long serialVersionUID = 3700038847913133375L;

    /**
     * Base name of the message bundle, resolved from the classpath for each lookup through
     * ResourceBundle.getBundle.
     */
    private static final String BUNDLE_BASE_NAME = "oracle/odi/dataservices/fwk/resources/messages";

    /**
     * To override properties
     *
     */
    private String m_OverrideMsg = null;

    /**
     * Holds the message key; bundle lookups without an override are delegated to it.
     */
    private InternalMessageHandle m_MessageHandle;

    /** Construct a new MessageHandle instance.
     *
     * @param pMessageKey The base message key used to construct all properties
     * to retrieve the various information associated with this message. It is the name "base".
     */
    public OdiSKMMessageHandle(String pMessageKey) {
        m_MessageHandle = new InternalMessageHandle(pMessageKey);
    }

    /**
     * When an override text is given, it replaces every value except the .CAUSE and .ACTION
     * properties, and the message then has no separate ID.
     */
    public OdiSKMMessageHandle(String pMessageKey, String pOverrideMessage) {
        m_MessageHandle = new InternalMessageHandle(pMessageKey);
        m_OverrideMsg = pOverrideMessage;
    }

    /**
     * 
     * @return this bundle name to use
     */
    private String getBundleBaseName() {
        return BUNDLE_BASE_NAME;
    }

    /** Retrieves the value of a property, taking the override message into account.
     *
     * @param  pKey        The key to get the value for.
     * @param locale		Locale
     * @return             The value of the key
     * @exception MissingResourceException   If the key is not found into the resource file
     */
    protected String getValue(String pKey, Locale locale)
            throws MissingResourceException {
        // Override message for key pKey ?
        if (m_OverrideMsg != null && !pKey.endsWith(".CAUSE") && !pKey.endsWith(".ACTION")) {
            // Is it the MsgID ?
            if (pKey.endsWith(".MSGID")) {
                // yes, no separate msg ID
                return "";
            }

            // The override is compared with the English bundle text, prefix included. Only an
            // exact match lets the localized text be used instead, so that an already-translated
            // or customised override is never swapped out.
            try {
                // m_OverrideMsg is the full English message and we do emulate the "double substitutions".
                // we must not store the full message, with params substitutions
                // so, to emulate the double substitution, we must change the params in m_OverrideMsg and new params to make it identical to English msg
                // else we store a MSG in the correct language instead of English.
                ResourceBundle bundle = ResourceBundle.getBundle(getBundleBaseName(), Locale.ENGLISH);
                // The MSGID is always read from the English bundle, whatever the requested locale;
                // a missing key ends in the catch below.
                String msgPrefix = m_MessageHandle.getMessagePrefix(bundle.getString(getMessageKey() + ".MSGID"));
                String fullEnglishMsg = msgPrefix + bundle.getString(pKey);

                // The full message is the same than the English one ? So we suppose we can replace the full message
                if (m_OverrideMsg.equals(fullEnglishMsg)) {
                    // For example, if the English MSGID is "E1" and the value is "Bad {0}", an
                    // override of "E1: Bad {0}" returns the same prefix followed by the value for
                    // the requested locale.
                    return msgPrefix + m_MessageHandle.getValue(pKey, locale);
                }
            } catch (MissingResourceException e)		// Do nothing, fullEngMsg is not good anyway 
            { /* nothing*/
            }
            // A mismatch or a missing English key returns the override unchanged.
            return m_OverrideMsg;
        } else {
            return m_MessageHandle.getValue(pKey, locale);
        }
    }

    /** Retrieves the message corresponding to the Message handle
     *
     *
     * @return             The hard coded key message or the message.
     */
    protected final String getMessage(Locale pLocale, Object... pArgs) {
        // The result goes through MessageFormat, override text included, so braces and apostrophes
        // in it are read as pattern syntax. A missing key is not caught here.
        String msg = getValue(getMessageKey(), pLocale);
        msg = MessageFormat.format(msg, pArgs);
        return msg;
    }

    /** Retrieves the Id of the message if any.
     *
     *
     * @return             The message ID, or an empty string.
     */
    protected final String getMessageID() {
        String result;
        try {
            // A null locale falls back to the JVM default in the inner lookup. With an override
            // set, this yields "".
            result = getValue(getMessageKey() + ".MSGID", null);
        } catch (MissingResourceException e) {
            result = "";
        }
        // A value ending in ".MSGID" is treated as having no ID.
        if (result.endsWith(".MSGID")) {
            result = "";
        }

        return result;
    }

    /** Supposed to provide the prefix text used by the getMessage method
     * @return the prefix, can be empty, contains the message Id followed by ": ".
     */
    protected String getMessagePrefix() {
        // The ID is "" when it is missing or an override is set, and then no prefix is added.
        String msgID = getMessageID();
        if (msgID == null || msgID.isEmpty()) {
            return "";
        } else {
            return m_MessageHandle.getMessagePrefix(msgID);
        }
    }

    /** gets the message key of the message handle
     *
     */
    public final String getMessageKey() {
        return m_MessageHandle.mMessageKey;
    }

    /**
     * Handles to a messages.
     * Usually equivalent to the interface of a resource bundle.
     * Each message selected through a message key will be accessible with
     * a resource bundle name.
     *
     */
    private class InternalMessageHandle implements Serializable {
        private String mMessageKey;

        /**
         * Construct a Message handling method
         */
        protected InternalMessageHandle(String pMessageKey) {
            mMessageKey = pMessageKey;
        }

        /** gets the message key of the message handle
         *
         */
        public final String getMessageKey() {
            return mMessageKey;
        }

        /** Retrieves the value of a property from the message resource bundle.
         *
         * @param  key         the key from which the value is retrieved.
         * @param  locale          The locale to use to select the resource bundle
         * from which the property value is extracted.
         *
         * @return             The Property value
         *
         * @exception          MissingResourceException thrown when resource bundle name is unavailable
         *                   or if property is not found.
         */
        protected String getValue(String key, Locale locale) throws MissingResourceException {
            // getBundle throws MissingResourceException rather than returning null when no bundle
            // is found.
            ResourceBundle myRb = ResourceBundle.getBundle(getBundleBaseName(),
                    locale != null ? locale : Locale.getDefault());

            if (myRb == null) {
                return null;
            } else {
                return myRb.getString(key);
            }
        }

        /**
         * Formats the message depending on its pMsgId
         * @param pMsgId can be null
         */
        protected String getMessagePrefix(String pMsgId) {
            // The format is "<id>: "; a null ID gives "null: ".
            return pMsgId + ": ";
        }
    }
}
