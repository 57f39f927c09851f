package com.torrorix.rdb.model.comparison.impl.diff;

/**
 * A column that the table has in the model and not in the other model.
 */
public class SnpsRDBDiffAdditionalCol extends SnpsRDBDiffModelBase
{
    private String mColumnName;

    /**
     * The comparator pairs it with a missing column for the other model number.
     */
    public SnpsRDBDiffAdditionalCol(int pModelNumber, String pTableName, String pColumnName)
    {
        super(pModelNumber, pTableName);
        mColumnName = pColumnName;
    }

    public String getColumnName()
    {
        return mColumnName;
    }

    @Override
    public String toString()
    {
        return super.toString() + "." + mColumnName;
    }
}
