package com.torrorix.rdb.model.comparison.impl.diff;

/**
 * A check constraint that the table has in the model and not in the other model.
 */
public class SnpsRDBDiffAdditionalCheck extends SnpsRDBDiffModelBase
{
    private String mCheckName;

    /**
     * The comparator pairs it with a missing check for the other model number.
     */
    public SnpsRDBDiffAdditionalCheck(int pModelNumber, String pTableName, String pCheckName)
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
        return super.toString() + "." + mCheckName;
    }
}
