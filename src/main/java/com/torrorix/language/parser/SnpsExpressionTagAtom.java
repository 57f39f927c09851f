package com.torrorix.language.parser;

/**
 * One piece of the text of an expression tag: plain text, or a parameter placeholder "$(name)".
 */
public class SnpsExpressionTagAtom {

    /** Atom of plain text. */
    public static final int ATOM_TEXT = 1;

    /** Atom standing for a parameter of a function. */
    public static final int ATOM_PARAMETER = 2;

    /**
     * ATOM_TEXT or ATOM_PARAMETER, as set by parseAtoms.
     */
    private final int mAtomType;

    private final String mTxt;

    public SnpsExpressionTagAtom(int pAtomType, String pTxt) {
        mAtomType = pAtomType;
        mTxt = pTxt;
    }

    public int getAtomType() {
        return mAtomType;
    }

    /**
     * @return the text of a text atom, the parameter name of a parameter atom.
     */
    public String getTxt() {
        return mTxt;
    }
}
