package com.torrorix.rdb.model.comparison.impl.diff;

/**
 * A column whose type, length, scale or nullability differs between the models.
 */
public class SnpsRDBDiffColAttr extends SnpsRDBDiffTableBase
{
    private String mColumnName;

    /**
     * No model number: one entry stands for both models, unlike additional and missing entries.
     */
    public SnpsRDBDiffColAttr(String pTableName, String pColumnName)
    {
        super(pTableName);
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
