package com.torrorix.language.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * A name an expression may refer to (a column, a variable, a sequence, a user function), with the
 * text it stands for and the object it references. The text of a function is cut into atoms: plain
 * text and "$(name)" parameter placeholders.
 */
public class SnpsExpressionTag {

    private final String mTagName;
    private final String mTagTxt;
    private final boolean mCaseSensitive;
    private final String mCategory;
    private final String mTagType;
    private final boolean mFunction;
    private final String mSeparators;
    private final Object mObjectReference;
    private final boolean mParametersAllowed;
    private final boolean mParametersMandatory;
    private final List<SnpsExpressionTagAtom> mAtoms;

    /**
     * @param pTagName the name the expression uses
     * @param pTagTxt the text the name stands for
     * @param pCaseSensitive true if the name is matched with its case
     * @param pCategory category of the tag (COLUMNS, VARIABLES, SEQUENCES, UFUNC)
     * @param pTagType type code of the tag (C, JC, V, S, F)
     * @param pFunction true if the tag is a function called with parameters
     * @param pSeparators the characters that may surround the name in an expression
     * @param pObjectReference the object the tag references
     */
    public SnpsExpressionTag(String pTagName, String pTagTxt, boolean pCaseSensitive, String pCategory,
                             String pTagType, boolean pFunction, String pSeparators, Object pObjectReference)
        throws SnpsBadAtomSyntaxException {
        // Without the two flags, the tag takes no parameters and need not be called with any.
        this(pTagName, pTagTxt, pCaseSensitive, pCategory, pTagType, pFunction, pSeparators, pObjectReference,
             false, false);
    }

    /**
     * As the 8-argument constructor; pParametersAllowed and pParametersMandatory say whether the
     * function takes parameters and must be called with them.
     */
    public SnpsExpressionTag(String pTagName, String pTagTxt, boolean pCaseSensitive, String pCategory,
                             String pTagType, boolean pFunction, String pSeparators, Object pObjectReference,
                             boolean pParametersAllowed, boolean pParametersMandatory)
        throws SnpsBadAtomSyntaxException {
        mTagName = pTagName;
        mTagTxt = pTagTxt;
        mCaseSensitive = pCaseSensitive;
        mCategory = pCategory;
        mTagType = pTagType;
        mFunction = pFunction;
        mSeparators = pSeparators;
        mObjectReference = pObjectReference;
        mParametersAllowed = pParametersAllowed;
        mParametersMandatory = pParametersMandatory;
        // Parsing here makes a malformed text fail at construction, so every built tag holds its
        // atoms.
        mAtoms = parseAtoms(pTagTxt);
    }

    /** Cuts the text into text atoms and "$(name)" parameter atoms. */
    private static List<SnpsExpressionTagAtom> parseAtoms(String pTxt) throws SnpsBadAtomSyntaxException {
        List<SnpsExpressionTagAtom> atoms = new ArrayList<SnpsExpressionTagAtom>();
        // A null text gives no atoms, and so does an empty one, since the loop never runs.
        if (pTxt == null) {
            return atoms;
        }
        // Example: "NVL($(a), 0)" gives text "NVL(", parameter "a", then text ", 0)".
        int pos = 0;
        while (pos < pTxt.length()) {
            int start = pTxt.indexOf("$(", pos);
            // With no more placeholders, the rest of the text is the last atom.
            if (start < 0) {
                atoms.add(new SnpsExpressionTagAtom(SnpsExpressionTagAtom.ATOM_TEXT, pTxt.substring(pos)));
                break;
            }
            // A placeholder at the very start or right after another one adds no empty text atom.
            if (start > pos) {
                atoms.add(new SnpsExpressionTagAtom(SnpsExpressionTagAtom.ATOM_TEXT, pTxt.substring(pos, start)));
            }
            // The first ')' closes the placeholder, so a name cannot hold ')'. "$(f(x))" gives
            // parameter "f(x" and then text ")".
            int end = pTxt.indexOf(')', start + 2);
            if (end < 0) {
                throw new SnpsBadAtomSyntaxException("Unclosed parameter at position " + start + " in: " + pTxt);
            }
            // "$()" gives a parameter with an empty name.
            atoms.add(new SnpsExpressionTagAtom(SnpsExpressionTagAtom.ATOM_PARAMETER, pTxt.substring(start + 2, end)));
            pos = end + 1;
        }
        return atoms;
    }

    public String getTagName() {
        return mTagName;
    }

    public String getTagTxt() {
        return mTagTxt;
    }

    public boolean isCaseSensitive() {
        return mCaseSensitive;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getTagType() {
        return mTagType;
    }

    public boolean isFunction() {
        return mFunction;
    }

    public String getSeparators() {
        return mSeparators;
    }

    public Object getObjectReference() {
        return mObjectReference;
    }

    public boolean isParametersAllowed() {
        return mParametersAllowed;
    }

    public boolean isParametersMandatory() {
        return mParametersMandatory;
    }

    public List<SnpsExpressionTagAtom> getAtoms() {
        return mAtoms;
    }
}
