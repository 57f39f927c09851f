package com.torrorix.rdb.model.comparison.impl.diff;

import com.torrorix.rdb.model.comparison.ISnpsRDBDiffTable;

/**
 * Base of the differences on a table or on an object of a table.
 */
public abstract class SnpsRDBDiffTableBase implements ISnpsRDBDiffTable
{
    private String mTableName;

    protected SnpsRDBDiffTableBase(String pTableName)
    {
        mTableName = pTableName;
    }

    public String getTableName()
    {
        return mTableName;
    }

    @Override
    public String toString()
    {
        // Subclasses add their own suffix to this text, so it starts every diff's text form, e.g.
        // "SnpsRDBDiffTableComment T".
        return getClass().getSimpleName() + " " + mTableName;
    }
}
