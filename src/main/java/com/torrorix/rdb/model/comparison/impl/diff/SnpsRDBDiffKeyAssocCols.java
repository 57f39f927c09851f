package com.torrorix.rdb.model.comparison.impl.diff;

/**
 * A key or index whose columns differ between the models.
 */
public class SnpsRDBDiffKeyAssocCols extends SnpsRDBDiffTableBase
{
    private String mKeyName;

    public SnpsRDBDiffKeyAssocCols(String pTableName, String pKeyName)
    {
        super(pTableName);
        mKeyName = pKeyName;
    }

    public String getKeyName()
    {
        return mKeyName;
    }

    @Override
    public String toString()
    {
        // Prints the base text followed by the key name, e.g. "SnpsRDBDiffKeyAssocCols
        // ORDERS.PK_ORDERS".
        return super.toString() + "." + mKeyName;
    }
}
