package com.torrorix.ldap.model.comparison;

/**
 * A link from an element to a child element found in one model only.
 */
public class SnpsLdapModelCRMissingLink extends SnpsLdapModelComparisonResult
{
    private String mEltName;
    private String mLinkName;
    /**
     * True when the link from the element to the child is found only in model 2.
     */
    private boolean mMissingInModel1;

    public SnpsLdapModelCRMissingLink(String pEltName, String pLinkName, boolean pMissingInModel1)
    {
        mEltName = pEltName;
        mLinkName = pLinkName;
        mMissingInModel1 = pMissingInModel1;
    }

    @Override
    public String getDescription()
    {
        return "Link " + mEltName + " -> " + mLinkName + " " + side(mMissingInModel1);
    }
}
