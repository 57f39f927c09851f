package com.torrorix.framework.context.support;

import com.torrorix.framework.context.SnpsMessageSource;
import com.torrorix.framework.context.SnpsNoSuchMessageException;

import java.util.Locale;

/**
 * Reads the messages of a message source in the default locale.
 */
public class SnpsMessageSourceAccessor {

    private SnpsMessageSource mMessageSource;

    public SnpsMessageSourceAccessor(SnpsMessageSource pMessageSource) {
        mMessageSource = pMessageSource;
    }

    /**
     * @throws SnpsNoSuchMessageException if there is no message of the code.
     */
    public String getMessage(String pCode) throws SnpsNoSuchMessageException {
        // The default locale is read on each call, so changing it affects later messages. No
        // arguments are passed.
        return mMessageSource.getMessage(pCode, null, Locale.getDefault());
    }
}
