package com.torrorix.rdb.model.comparison.impl.diff;

/**
 * A column that the table has not in the model and has in the other model.
 */
public class SnpsRDBDiffMissingCol extends SnpsRDBDiffModelBase
{
    private String mColumnName;

    public SnpsRDBDiffMissingCol(int pModelNumber, String pTableName, String pColumnName)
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
        // The name comes after the model suffix, e.g. "SnpsRDBDiffMissingCol T (model 1).C".
        return super.toString() + "." + mColumnName;
    }
}
