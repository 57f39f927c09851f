package com.torrorix.ldap.model.comparison;

/**
 * An element whose entries are named by different attributes in the two models.
 */
public class SnpsLdapModelCRDifferentElementNames extends SnpsLdapModelComparisonResult
{
    /**
     * The element key as held in the models.
     */
    private String mEltName;

    public SnpsLdapModelCRDifferentElementNames(String pEltName)
    {
        mEltName = pEltName;
    }

    @Override
    public String getDescription()
    {
        return "Different name attributes for element " + mEltName;
    }
}
