package com.torrorix.rdb.model.comparison.impl.diff;

/**
 * A table that the model has not and the other model has.
 */
public class SnpsRDBDiffMissingTable extends SnpsRDBDiffModelBase
{
    public SnpsRDBDiffMissingTable(int pModelNumber, String pTableName)
    {
        // Holds only the table name, and toString prints "SnpsRDBDiffMissingTable T (model 1)".
        super(pModelNumber, pTableName);
    }
}
