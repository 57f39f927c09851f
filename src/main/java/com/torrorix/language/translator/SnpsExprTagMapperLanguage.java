package com.torrorix.language.translator;

import com.torrorix.language.SnpsLanguage;

/**
 * Maps the elements of an expression from one language to another: an object name quoted with
 * the delimiters of the source language is quoted with those of the target language.
 */
public class SnpsExprTagMapperLanguage {

    private final SnpsLanguage mSourceLanguage;
    private final SnpsLanguage mTargetLanguage;

    public SnpsExprTagMapperLanguage(SnpsLanguage pSourceLanguage, SnpsLanguage pTargetLanguage) {
        mSourceLanguage = pSourceLanguage;
        mTargetLanguage = pTargetLanguage;
    }

    public SnpsLanguage getSourceLanguage() {
        return mSourceLanguage;
    }

    public SnpsLanguage getTargetLanguage() {
        return mTargetLanguage;
    }

    /**
     * @param pDelimitedName a name with the delimiters of the source language
     * @return the name with the delimiters of the target language
     */
    public String mapDelimitedName(String pDelimitedName) {
        // Drops the first and last characters. A name from findDelimitedNames is always at least
        // two characters long.
        String name = pDelimitedName.substring(1, pDelimitedName.length() - 1);
        // Example: "[Col]" becomes "Col", then takes the target delimiters. With no target
        // language, the bare name is returned.
        return mTargetLanguage == null ? name : mTargetLanguage.addObjectDelimiters(name);
    }
}
