/*
 * Carries a localizable mapping error as a RootMessageHandle built from a message key and
 * arguments. It builds its text through ErrorMessageUtils on every call, instead of using the
 * detail string given to Throwable. Every constructor sets the handle, and setMessageKey replaces
 * it later. The nested MessageHolder uses the same message building for callers that need only
 * text. isUserMessage combines a message-ID check on the handle with a flag the caller sets.
 */
package oracle.odi.domain.mapping.exception;

import java.util.Locale;

import oracle.odi.domain.root.RootIssue;
import oracle.odi.domain.root.RootMessageHandle;
import oracle.odi.internal.util.ErrorMessageUtils;

/**
 * This class is the base class for all exceptions arising from problems with mapping specification and
 * usage.
 * 
 */
public class MappingException extends Exception {

    private RootMessageHandle mMessageHandle;
    private boolean mIsUserMessage = false;

    public MappingException() {
        // With a null argument, Java resolves this to the Throwable constructor, so the result has
        // a null key and a null cause.
        this(null);
    }

    public MappingException(String messageKey, Object... args) {
        // The key also goes to Throwable as its detail message, but the overridden getMessage
        // never returns that string.
        super(messageKey);
        mMessageHandle = new RootMessageHandle(messageKey, args);
    }

    public MappingException(Throwable cause) {
        this(null, cause, new Object[0]);
    }

    public MappingException(String messageKey, Throwable cause, Object... args) {
		super(messageKey, cause);
		mMessageHandle = new RootMessageHandle(messageKey, args);
	}

	@Override
    public String getMessage() {
        return ErrorMessageUtils.buildErrorMessage(Locale.getDefault(), mMessageHandle,
                mMessageHandle.getMessageArguments());
    }

    public String getMessage(Locale locale) {
        return ErrorMessageUtils.buildErrorMessage(locale, mMessageHandle, mMessageHandle.getMessageArguments());
    }

    public String getMessageKey() {
        return mMessageHandle.getMessageKey();
    }

    public void setMessageKey(String messageKey, Object[] args) {
        mMessageHandle = new RootMessageHandle(messageKey, args);
    }

    public Object[] getMessageArguments() {
        return mMessageHandle.getMessageArguments();
    }

    public String getMessageID() {
        return mMessageHandle.getMessageID();
    }

    public String getMessageCause() {
        return mMessageHandle.getCause();
    }

    public String getMessageAction() {
        return mMessageHandle.getAction();
    }

    @Override
    public String getLocalizedMessage() {
        // Throwable.toString and stack traces call this, so they show the default-locale text
        // built from the handle.
        return getMessage();
    }
    
    /**
     * 
     * Holder of a RootMessageHandle, for cases where only an error message needs to be returned.
     */
    public static class MessageHolder {
        RootMessageHandle mMessageHandle = null;

        public void setMessageKey(String messageKey) {
            mMessageHandle = new RootMessageHandle(messageKey);
        }

        public void setMessageKey(String messageKey, Object... args) {
            mMessageHandle = new RootMessageHandle(messageKey, args);
        }

        public String getMessage() {
            // Until setMessageKey is called, the holder reports no message and returns an empty
            // string instead of building one.
            if (mMessageHandle == null) {
                return "";
            }
            return ErrorMessageUtils.buildErrorMessage(Locale.getDefault(), mMessageHandle,
                    mMessageHandle.getMessageArguments());
        }

        public boolean hasMessage() {
            return mMessageHandle != null;
        }
    }

    /**
     * Retrieve an error object associated with this exception. Different exception classes may hold
     * different kinds of error objects.
     * 
     * @return Error object cached by this exception
     */
    public RootIssue getCachedRootIssue() {
        // The base class caches no issue and always returns null.
        return null;
    }

    public void setIsUserMessage(boolean value) {
        mIsUserMessage = value;
    }

    public boolean isUserMessage() {
        // A non-empty message ID on the handle makes this true whatever the flag says; otherwise
        // the value from setIsUserMessage, false by default, decides.
        if (mMessageHandle != null) {
            String msgId = mMessageHandle.getMessageID();
            if (msgId != null && !msgId.isEmpty()) {
                return true;
            }
        }
        return mIsUserMessage;
    }

}
