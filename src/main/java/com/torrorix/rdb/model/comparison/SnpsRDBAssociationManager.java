package com.torrorix.rdb.model.comparison;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the differences chosen for processing, each with its action, in the order they were
 * added.
 */
public class SnpsRDBAssociationManager
{
    private List<SnpsRDBAssocActionsDiffs> mAssociations = new ArrayList<SnpsRDBAssocActionsDiffs>();

    public SnpsRDBAssociationManager()
    {
    }

    public void addAssociation(SnpsRDBAssocActionsDiffs pAssociation)
    {
        mAssociations.add(pAssociation);
    }

    public List<SnpsRDBAssocActionsDiffs> getAssociations()
    {
        // The live list: duplicates are kept, and changes through it change the manager.
        return mAssociations;
    }
}
