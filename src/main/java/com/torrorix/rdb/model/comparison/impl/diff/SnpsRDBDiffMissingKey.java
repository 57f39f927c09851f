package com.torrorix.rdb.model.comparison.impl.diff;

/**
 * A key or index that the table has not in the model and has in the other model.
 */
public class SnpsRDBDiffMissingKey extends SnpsRDBDiffModelBase
{
    private String mKeyName;

    public SnpsRDBDiffMissingKey(int pModelNumber, String pTableName, String pKeyName)
    {
        super(pModelNumber, pTableName);
        mKeyName = pKeyName;
    }

    public String getKeyName()
    {
        return mKeyName;
    }

    @Override
    public String toString()
    {
        // The name comes after the model suffix, e.g. "SnpsRDBDiffMissingKey T (model 2).K".
        return super.toString() + "." + mKeyName;
    }
}
