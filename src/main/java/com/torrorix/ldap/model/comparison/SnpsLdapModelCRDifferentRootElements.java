/*
 * Difference recorded when the roots of the two compared models differ; it carries no data, so its
 * description is fixed.
 */
package com.torrorix.ldap.model.comparison;

/**
 * The two models have different roots.
 */
public class SnpsLdapModelCRDifferentRootElements extends SnpsLdapModelComparisonResult
{
    public SnpsLdapModelCRDifferentRootElements()
    {
    }

    @Override
    public String getDescription()
    {
        return "Different root elements";
    }
}
