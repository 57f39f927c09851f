package com.torrorix.framework.context;

import java.util.Locale;

/**
 * Gives the messages of an application by code, in a locale.
 */
public interface SnpsMessageSource {

    /**
     * @param pCode the code of the message.
     * @param pArguments the values put in the {0}, {1} ... of the message, or null.
     * @param pLocale the locale of the message.
     * @throws SnpsNoSuchMessageException if there is no message of the code.
     */
    String getMessage(String pCode, Object[] pArguments, Locale pLocale) throws SnpsNoSuchMessageException;
}
