/*
 * Difference for an element found in only one of the two compared models, described by its name
 * and the side that lacks it.
 */
package com.torrorix.ldap.model.comparison;

/**
 * An element found in one model only.
 */
public class SnpsLdapModelCRMissingElement extends SnpsLdapModelComparisonResult
{
    private String mEltName;
    private boolean mMissingInModel1;

    public SnpsLdapModelCRMissingElement(String pEltName, boolean pMissingInModel1)
    {
        mEltName = pEltName;
        mMissingInModel1 = pMissingInModel1;
    }

    @Override
    public String getDescription()
    {
        // For example, a false flag gives "Element person missing in model 2".
        return "Element " + mEltName + " " + side(mMissingInModel1);
    }
}
