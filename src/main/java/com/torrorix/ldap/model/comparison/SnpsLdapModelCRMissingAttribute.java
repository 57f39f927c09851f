/*
 * Difference for an attribute of an element that is found in only one of the two models.
 */
package com.torrorix.ldap.model.comparison;

/**
 * An attribute of an element found in one model only.
 */
public class SnpsLdapModelCRMissingAttribute extends SnpsLdapModelComparisonResult
{
    private String mEltName;
    private String mAttrName;
    private boolean mMissingInModel1;

    public SnpsLdapModelCRMissingAttribute(String pEltName, String pAttrName, boolean pMissingInModel1)
    {
        mEltName = pEltName;
        mAttrName = pAttrName;
        mMissingInModel1 = pMissingInModel1;
    }

    @Override
    public String getDescription()
    {
        // For example, element person, attribute mail and a true flag give "Attribute person.mail
        // missing in model 1".
        return "Attribute " + mEltName + "." + mAttrName + " " + side(mMissingInModel1);
    }
}
