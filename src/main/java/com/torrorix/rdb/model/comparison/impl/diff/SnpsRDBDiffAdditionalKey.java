package com.torrorix.rdb.model.comparison.impl.diff;

/**
 * A key or index that the table has in the model and not in the other model.
 */
public class SnpsRDBDiffAdditionalKey extends SnpsRDBDiffModelBase
{
    private String mKeyName;

    /**
     * The comparator pairs it with a missing key for the other model number; indexes count as
     * keys.
     */
    public SnpsRDBDiffAdditionalKey(int pModelNumber, String pTableName, String pKeyName)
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
        return super.toString() + "." + mKeyName;
    }
}
