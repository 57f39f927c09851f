package com.torrorix.language;

/**
 * The lexical rules of the language of a technology that the code generation and the expression
 * parsing need: the delimiters that quote object names and whether object names are case
 * sensitive.
 */
public class SnpsLanguage {

    private String mTechName;

    /**
     * The two arrays are parallel: entry i of the last array closes entry i of the first. If the
     * first array is non-empty, the last must hold at least one entry.
     */
    private char[] mFirstObjectDelimiters;

    private char[] mLastObjectDelimiters;

    private boolean mObjectCaseSensitive;

    /**
     * @param pTechName the internal name of the technology.
     * @param pFirstObjectDelimiters the characters opening a quoted object name, or null if the
     *            language has none.
     * @param pLastObjectDelimiters the characters closing a quoted object name, in the same order.
     * @param pObjectCaseSensitive true if object names are case sensitive.
     */
    public SnpsLanguage(String pTechName, char[] pFirstObjectDelimiters, char[] pLastObjectDelimiters,
            boolean pObjectCaseSensitive) {
        mTechName = pTechName;
        mFirstObjectDelimiters = pFirstObjectDelimiters;
        mLastObjectDelimiters = pLastObjectDelimiters;
        mObjectCaseSensitive = pObjectCaseSensitive;
    }

    public String getTechName() {
        return mTechName;
    }

    public char[] getFirstObjectDelimiters() {
        return mFirstObjectDelimiters;
    }

    public char[] getLastObjectDelimiters() {
        return mLastObjectDelimiters;
    }

    public boolean isObjectCaseSensitive() {
        return mObjectCaseSensitive;
    }

    /**
     * @return the name between the first pair of object delimiters, or the name itself if the
     *         language has none.
     */
    public String addObjectDelimiters(String pName) {
        if (mFirstObjectDelimiters == null || mFirstObjectDelimiters.length == 0) {
            return pName;
        }
        // With the delimiter '"', ORDERS gives "ORDERS". Only the first pair is used.
        return mFirstObjectDelimiters[0] + pName + mLastObjectDelimiters[0];
    }

    /**
     * Delimits a name that is not delimited yet when it must be: when asked to, or when it is not
     * a plain identifier (letters, digits, '_', '$' and '#', not starting with a digit).
     */
    public String addOptionalObjectDelimiters(String pName, boolean pAlways) {
        return addOptionalObjectDelimiters(pName, pAlways, false);
    }

    /**
     * As {@link #addOptionalObjectDelimiters(String, boolean)}; with pKeepCase, a name that is not
     * all upper case is also delimited when object names are case sensitive, so that its case is
     * kept.
     */
    public String addOptionalObjectDelimiters(String pName, boolean pAlways, boolean pKeepCase) {
        // Null and empty names are returned as they are. Only the first character is checked
        // against the opening delimiters.
        if (pName == null || pName.length() == 0 || isDelimited(pName)) {
            return pName;
        }
        // ORDER_ID is kept and "order id" and 1st are delimited. With pKeepCase in a
        // case-sensitive language, Orders is delimited and ORDERS is not.
        boolean delimit = pAlways || !isPlainIdentifier(pName)
                || (pKeepCase && mObjectCaseSensitive && !pName.equals(pName.toUpperCase()));
        return delimit ? addObjectDelimiters(pName) : pName;
    }

    private boolean isDelimited(String pName) {
        if (mFirstObjectDelimiters != null) {
            for (int i = 0; i < mFirstObjectDelimiters.length; i++) {
                if (pName.charAt(0) == mFirstObjectDelimiters[i]) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isPlainIdentifier(String pName) {
        // The caller has already excluded empty names, so charAt(0) is safe. isLetterOrDigit
        // accepts non-ASCII letters too.
        if (Character.isDigit(pName.charAt(0))) {
            return false;
        }
        for (int i = 0; i < pName.length(); i++) {
            char c = pName.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#') {
                return false;
            }
        }
        return true;
    }
}
