/*
 * Pairs one difference with the import action chosen for it; SnpsRDBAssociationManager stores
 * these pairs in the order they are added.
 */
package com.torrorix.rdb.model.comparison;

import com.torrorix.rdb.model.comparison.impl.diff.actions.SnpsRDBDiffActionImportDifference;

/**
 * A difference together with the action chosen for it.
 */
public class SnpsRDBAssocActionsDiffs
{
    private SnpsRDBDiffActionImportDifference mAction;
    private ISnpsRDBDiff mDiff;

    public SnpsRDBAssocActionsDiffs(SnpsRDBDiffActionImportDifference pAction, ISnpsRDBDiff pDiff)
    {
        mAction = pAction;
        mDiff = pDiff;
    }

    public SnpsRDBDiffActionImportDifference getAction()
    {
        return mAction;
    }

    public ISnpsRDBDiff getDiff()
    {
        return mDiff;
    }
}
