package com.torrorix.rdb.model.comparison.impl.diff;

/**
 * A check constraint that the table has not in the model and has in the other model.
 */
public class SnpsRDBDiffMissingCheck extends SnpsRDBDiffModelBase
{
    private String mCheckName;

    public SnpsRDBDiffMissingCheck(int pModelNumber, String pTableName, String pCheckName)
    {
        super(pModelNumber, pTableName);
        mCheckName = pCheckName;
    }

    public String getCheckName()
    {
        return mCheckName;
    }

    @Override
    public String toString()
    {
        // The name comes after the model suffix, e.g. "SnpsRDBDiffMissingCheck T (model 1).CK".
        return super.toString() + "." + mCheckName;
    }
}
