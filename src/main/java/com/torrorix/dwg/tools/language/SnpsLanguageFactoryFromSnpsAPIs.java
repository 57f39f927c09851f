package com.torrorix.dwg.tools.language;

import com.torrorix.language.SnpsLanguage;
import com.torrorix.language.factories.SnpsLanguageFactoryBasic;

/**
 * The language of the commands of the tools (OdiFileCopy "-FILE=..." ...): words separated as in
 * operating system commands, names quoted with double quotes.
 */
public final class SnpsLanguageFactoryFromSnpsAPIs {

    /**
     * Built once when the class loads; every call returns this same instance.
     */
    private static final SnpsLanguage LANGUAGE =
        SnpsLanguageFactoryBasic.getDefaultLanguage(",()+*-/$|<>;!=&{}`\\^%.#:\"' \t\r\n", "\"", "");

    private SnpsLanguageFactoryFromSnpsAPIs() {
    }

    public static SnpsLanguage getSnpsAPIsLanguage() {
        return LANGUAGE;
    }
}
