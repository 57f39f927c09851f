package com.torrorix.rdb.model.comparison;

/**
 * A difference on a table, or on an object of a table.
 */
public interface ISnpsRDBDiffTable extends ISnpsRDBDiff
{
    /**
     * For tables in both models, the name as written in model 1.
     */
    public String getTableName();
}
