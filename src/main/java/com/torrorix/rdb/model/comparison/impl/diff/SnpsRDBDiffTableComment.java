package com.torrorix.rdb.model.comparison.impl.diff;

/**
 * A table whose comment differs between the models.
 */
public class SnpsRDBDiffTableComment extends SnpsRDBDiffTableBase
{
    /**
     * Holds only the table name; the importer copies the whole comment across.
     */
    public SnpsRDBDiffTableComment(String pTableName)
    {
        super(pTableName);
    }
}
