package com.torrorix.rdb.model.comparison.impl.diff;

import com.torrorix.rdb.model.comparison.ISnpsRDBDiffModel;

/**
 * Base of the differences on a table object that one model has and the other has not, seen from
 * the model of the given number.
 */
public abstract class SnpsRDBDiffModelBase extends SnpsRDBDiffTableBase implements ISnpsRDBDiffModel
{
    /**
     * The importer compares this number with the target model number to tell a missing object from
     * an additional one.
     */
    private int mModelNumber;

    protected SnpsRDBDiffModelBase(int pModelNumber, String pTableName)
    {
        super(pTableName);
        mModelNumber = pModelNumber;
    }

    public int getModelNumber()
    {
        return mModelNumber;
    }

    @Override
    public String toString()
    {
        return super.toString() + " (model " + mModelNumber + ")";
    }
}
