package com.torrorix.language;

/**
 * Something that keeps SnpsLanguage objects and must forget them when the languages change.
 */
public interface SnpsLanguageCacherBasic {

    /**
     * Called by SnpsLanguageCache.resetLanguageCache while that class's lock is held.
     */
    void resetLanguageCache();
}
