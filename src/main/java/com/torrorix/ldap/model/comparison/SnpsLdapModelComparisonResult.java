package com.torrorix.ldap.model.comparison;

/**
 * One difference found by comparing two LDAP models. Where it applies, the flag tells whether
 * the object is missing from the first model (true) or from the second (false).
 */
public abstract class SnpsLdapModelComparisonResult
{
    public abstract String getDescription();

    @Override
    public String toString()
    {
        return getDescription();
    }

    /**
     * False means the object is missing from model 2.
     */
    static String side(boolean pMissingInModel1)
    {
        return pMissingInModel1 ? "missing in model 1" : "missing in model 2";
    }
}
