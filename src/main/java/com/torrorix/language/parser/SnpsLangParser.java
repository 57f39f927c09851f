package com.torrorix.language.parser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.torrorix.language.SnpsLanguage;

/**
 * Scans a text of a language: finds the occurrences of the names of expression tags, and the
 * object names quoted with the delimiters of the language. Text in single-quoted string literals
 * is skipped unless asked otherwise.
 */
public class SnpsLangParser {

    private final Collection<SnpsExpressionTag> mTags;
    private final SnpsLanguage mLanguage;
    private final boolean mSkipStringLiterals;

    public SnpsLangParser(Collection<SnpsExpressionTag> pTags, SnpsLanguage pLanguage) {
        this(pTags, pLanguage, true);
    }

    /**
     * @param pTags the tags to look for, or null to look for none
     * @param pLanguage the language of the text
     * @param pSkipStringLiterals true to skip the text of single-quoted string literals
     */
    public SnpsLangParser(Collection<SnpsExpressionTag> pTags, SnpsLanguage pLanguage, boolean pSkipStringLiterals) {
        mTags = pTags;
        mLanguage = pLanguage;
        mSkipStringLiterals = pSkipStringLiterals;
    }

    public SnpsLanguage getLanguage() {
        return mLanguage;
    }

    /**
     * @return true if the character at the position is inside a string literal that is skipped.
     */
    private boolean[] literalMask(String pText) {
        // With literals not skipped, every entry stays false and nothing is masked.
        boolean[] mask = new boolean[pText.length()];
        if (!mSkipStringLiterals) {
            return mask;
        }
        boolean in = false;
        // Each quote flips the state and is masked itself. A doubled quote inside a literal flips
        // twice, so 'it''s' is masked whole. An unclosed quote masks to the end of the text.
        for (int i = 0; i < pText.length(); i++) {
            if (pText.charAt(i) == '\'') {
                in = !in;
                mask[i] = true;
            } else {
                mask[i] = in;
            }
        }
        return mask;
    }

    /**
     * Finds the occurrences of the tag names: a name counts where the characters around it are
     * separators of the tag (or the text ends), outside skipped literals.
     */
    public List<SnpsCrossRef> computeCrossRef(String pText) {
        List<SnpsCrossRef> res = new ArrayList<SnpsCrossRef>();
        if (pText == null || mTags == null) {
            return res;
        }
        // The mask is built once on the original text and shared by all tags.
        boolean[] mask = literalMask(pText);
        for (SnpsExpressionTag tag : mTags) {
            String name = tag.getTagName();
            if (name == null || name.length() == 0) {
                continue;
            }
            boolean cs = tag.isCaseSensitive();
            // Without case, both sides are upper-cased so indexOf can match them.
            String text = cs ? pText : pText.toUpperCase();
            String find = cs ? name : name.toUpperCase();
            // The next search starts one character on, so overlapping occurrences are each found.
            // Tags with the same name each add their own cross reference.
            int pos = text.indexOf(find);
            while (pos >= 0) {
                int end = pos + find.length();
                // Only the first character of a match is tested against the mask. Boundaries are
                // read from the original text, on the characters just before and just after the
                // name.
                if (!mask[pos] && isBoundary(pText, pos - 1, tag) && isBoundary(pText, end, tag)) {
                    res.add(new SnpsCrossRef(pos, pText.substring(pos, end), tag.getObjectReference()));
                }
                pos = text.indexOf(find, pos + 1);
            }
        }
        return res;
    }

    private static boolean isBoundary(String pText, int pIndex, SnpsExpressionTag pTag) {
        // The start and the end of the text count as boundaries.
        if (pIndex < 0 || pIndex >= pText.length()) {
            return true;
        }
        char c = pText.charAt(pIndex);
        String seps = pTag.getSeparators();
        if (seps != null && seps.length() > 1 && seps.indexOf(c) >= 0) {
            return true;
        }
        // Otherwise any character other than a letter, a digit, '_', '$' or '#' ends a name. For
        // "A_B", "A" is not found inside "A_B".
        return !Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#';
    }

    /**
     * Finds the object names quoted with the delimiters of the language.
     * @return for each name, {start, end} where start is the opening delimiter and end is just past
     *         the closing one
     */
    public List<int[]> findDelimitedNames(String pText) {
        List<int[]> res = new ArrayList<int[]>();
        // The opening and closing delimiter arrays are read in pairs: the opening at index d
        // closes with the closing at index d.
        char[] first = mLanguage == null ? null : mLanguage.getFirstObjectDelimiters();
        char[] last = mLanguage == null ? null : mLanguage.getLastObjectDelimiters();
        // With no opening delimiters, or no language, no names are found.
        if (pText == null || first == null || first.length == 0) {
            return res;
        }
        boolean[] mask = literalMask(pText);
        int i = 0;
        while (i < pText.length()) {
            // An opening delimiter inside a skipped literal is ignored; the closing one is
            // searched without the mask.
            int d = mask[i] ? -1 : indexOf(first, pText.charAt(i));
            if (d >= 0) {
                int end = pText.indexOf(last[d], i + 1);
                // An unclosed name stops the scan; the names found before it are kept.
                if (end < 0) {
                    break;
                }
                // Example: in "x [a b] y", the name gives {2, 7}, so substring(2, 7) is "[a b]".
                res.add(new int[] { i, end + 1 });
                i = end + 1;
            } else {
                i++;
            }
        }
        return res;
    }

    private static int indexOf(char[] pChars, char pChar) {
        for (int i = 0; i < pChars.length; i++) {
            if (pChars[i] == pChar) {
                return i;
            }
        }
        return -1;
    }
}
