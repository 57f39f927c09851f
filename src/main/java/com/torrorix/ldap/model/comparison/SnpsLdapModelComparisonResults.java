/*
 * Collects the differences found between two LDAP models in the order they are added, and keeps
 * both models so that "model 1" and "model 2" in the descriptions can be matched to them.
 */
package com.torrorix.ldap.model.comparison;

import com.torrorix.ldap.model.SnpsLdapModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The differences found between two LDAP models.
 */
public class SnpsLdapModelComparisonResults
{
    private SnpsLdapModel mModel1;
    private SnpsLdapModel mModel2;
    private List<SnpsLdapModelComparisonResult> mResults = new ArrayList<SnpsLdapModelComparisonResult>();

    public SnpsLdapModelComparisonResults(SnpsLdapModel pModel1, SnpsLdapModel pModel2)
    {
        mModel1 = pModel1;
        mModel2 = pModel2;
    }

    public void addResult(SnpsLdapModelComparisonResult pResult)
    {
        mResults.add(pResult);
    }

    public List<SnpsLdapModelComparisonResult> getResults()
    {
        // Returns the list held here, not a copy, so a caller that changes it changes these
        // results.
        return mResults;
    }

    public SnpsLdapModel getModel1()
    {
        return mModel1;
    }

    public SnpsLdapModel getModel2()
    {
        return mModel2;
    }

    @Override
    public String toString()
    {
        // Puts one description on each line, each followed by a newline, so with no results the
        // text is empty.
        StringBuilder b = new StringBuilder();
        for (SnpsLdapModelComparisonResult result : mResults)
        {
            b.append(result.getDescription()).append('\n');
        }
        return b.toString();
    }
}
