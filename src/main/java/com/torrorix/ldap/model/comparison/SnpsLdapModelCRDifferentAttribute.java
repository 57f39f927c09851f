package com.torrorix.ldap.model.comparison;

/**
 * An attribute that holds a list of values in one model and a single value in the other.
 */
public class SnpsLdapModelCRDifferentAttribute extends SnpsLdapModelComparisonResult
{
    private String mEltName;
    private String mAttrName;
    /**
     * True when the attribute is a list in model 2, false when it is single-valued there; model 1
     * holds the other form.
     */
    private boolean mListOfInModel2;

    public SnpsLdapModelCRDifferentAttribute(String pEltName, String pAttrName, boolean pListOfInModel2)
    {
        mEltName = pEltName;
        mAttrName = pAttrName;
        mListOfInModel2 = pListOfInModel2;
    }

    @Override
    public String getDescription()
    {
        return "Attribute " + mEltName + "." + mAttrName + " is " + (mListOfInModel2 ? "a list" : "single-valued") + " in model 2 only";
    }
}
