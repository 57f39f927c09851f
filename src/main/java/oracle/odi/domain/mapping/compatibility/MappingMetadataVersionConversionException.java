package oracle.odi.domain.mapping.compatibility;

import java.util.Locale;

import oracle.odi.domain.root.RootMessageHandle;

/**
 * A MappingMetadataVersionConversionException occurs if there is error in the conversion of mapping
 * metadata between 12C and 11G.
 *
 */
public class MappingMetadataVersionConversionException extends Exception {
    
    private RootMessageHandle mMessageHandle;
    
    /**
     * Default constructor.
     * 
     */
    public MappingMetadataVersionConversionException() {
        // Passes a null message key, so the handle is built with no key and no arguments.
        this(null);
    }
    
    public MappingMetadataVersionConversionException(String messageKey, Object... args) {
        super(messageKey);
        mMessageHandle = new RootMessageHandle(messageKey, args);
    }
    
    public MappingMetadataVersionConversionException(Throwable cause) {
        // Null key and empty arguments; the message comes from the handle, not from the cause.
        this(null, cause, new Object[0]);
    }
    
    /**
     * The key doubles as the raw Throwable message, while getMessage is overridden to return the
     * resolved handle text instead.
     */
    public MappingMetadataVersionConversionException(String messageKey, Throwable cause, Object... args) {
        super(messageKey, cause);
        mMessageHandle = new RootMessageHandle(messageKey, args);
    }
    
    /**
     * Returns the Exception's message in the the default locale.
     * 
     * @return message
     */
    @Override
    public String getMessage() {
        // Both getMessage and getLocalizedMessage return the default-locale text from the handle,
        // never the raw key passed to super.
        return mMessageHandle.getMessage();
    }
    
    /**
     * Returns the Exception's message in the the specified locale.
     * 
     * @param locale
     *            the message's locale
     * @return message
     */
    public String getMessage(Locale locale) {
        return mMessageHandle.getMessage(locale);
    }
    
    /**
     * Returns the Exception's untranslated message key
     * 
     * @return message key
     */
    public String getMessageKey() {
        return mMessageHandle.getMessageKey();
    }
    
    /**
     * Returns the Exception's message arguments.
     * 
     * @return message arguments
     */
    public Object[] getMessageArguments() {
        return mMessageHandle.getMessageArguments();
    }
    
    /**
     * Returns the Exception's message id.
     * 
     * @return message id
     */
    public String getMessageID() {
        return mMessageHandle.getMessageID();
    }
    
    /**
     * Returns the Exception's message cause.
     * 
     * @return message cause
     */
    public String getMessageCause() {
        return mMessageHandle.getCause();
    }
    
    public String getMessageAction() {
        return mMessageHandle.getAction();
    }
    
    @Override
    public String getLocalizedMessage() {
        // Same as getMessage(); use getMessage(Locale) for another locale.
        return mMessageHandle.getMessage();
    }

}
