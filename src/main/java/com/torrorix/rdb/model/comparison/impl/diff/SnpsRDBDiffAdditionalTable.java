package com.torrorix.rdb.model.comparison.impl.diff;

/**
 * A table that the model has and the other model has not.
 */
public class SnpsRDBDiffAdditionalTable extends SnpsRDBDiffModelBase
{
    /**
     * Paired with a missing table for the other model number.
     */
    public SnpsRDBDiffAdditionalTable(int pModelNumber, String pTableName)
    {
        super(pModelNumber, pTableName);
    }
}
