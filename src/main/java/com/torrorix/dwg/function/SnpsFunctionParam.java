package com.torrorix.dwg.function;

import java.util.List;

/**
 * Describes a parameter of a tool: its code (such as -FILE), label, help text, type of editor,
 * whether it is mandatory and, for a fixed list, the allowed values.
 */
public class SnpsFunctionParam {

    private String mCode;

    private String mLabel;

    private String mHelp;

    /**
     * Editor type code: SnpsOpenToolFunction passes 0, and SnpsStorageBase passes 5.
     */
    private int mType;

    private boolean mMandatory;

    /**
     * Null when the parameter has no fixed list of allowed values.
     */
    private List mValues;

    public SnpsFunctionParam(String pCode, String pLabel, String pHelp, int pType, boolean pMandatory) {
        this(pCode, pLabel, pHelp, pType, pMandatory, null);
    }

    /**
     * @param pValues the allowed values, each built by {@link SnpsMapForComboBoxHelper#BuildFixList}.
     */
    public SnpsFunctionParam(String pCode, String pLabel, String pHelp, int pType, boolean pMandatory, List pValues) {
        mCode = pCode;
        mLabel = pLabel;
        mHelp = pHelp;
        mType = pType;
        mMandatory = pMandatory;
        mValues = pValues;
    }
}
