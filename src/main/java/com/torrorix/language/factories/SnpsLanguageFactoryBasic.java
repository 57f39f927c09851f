package com.torrorix.language.factories;

import com.torrorix.language.SnpsLanguage;

/**
 * Builds a language from its lexical rules given as text, for texts that belong to no technology
 * (operating system commands, tool commands).
 */
public final class SnpsLanguageFactoryBasic {

    private SnpsLanguageFactoryBasic() {
    }

    /**
     * @param pWordSeparators the characters separating the words (kept for the callers: the
     *            SnpsLanguage of this build needs none)
     * @param pObjectDelimiters the characters quoting object names; one character opens and
     *            closes, two are an opening and a closing one
     * @param pLiteralDelimiters the characters quoting literals (not used either)
     */
    public static SnpsLanguage getDefaultLanguage(String pWordSeparators, String pObjectDelimiters,
                                                  String pLiteralDelimiters) {
        char[] first = null;
        char[] last = null;
        // Null or empty leaves the language without delimiters, so names are never delimited. "\""
        // opens and closes with '"', "[]" gives '[' and ']', and characters after the second are
        // ignored.
        if (pObjectDelimiters != null && pObjectDelimiters.length() > 0) {
            first = new char[] { pObjectDelimiters.charAt(0) };
            last = new char[] { pObjectDelimiters.charAt(pObjectDelimiters.length() > 1 ? 1 : 0) };
        }
        // No technology name, and names are not case sensitive, so pKeepCase never causes
        // delimiting.
        return new SnpsLanguage(null, first, last, false);
    }
}
