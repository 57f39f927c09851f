package com.torrorix.rdb.model;

/**
 * A non-unique index of a table.
 */
public class SnpsRDBIndex extends SnpsRDBKey
{
    /**
     * Created only when indexes are asked for, after all tables exist.
     */
    public SnpsRDBIndex(String pKeyName, SnpsRDBTable pTable)
    {
        super(pKeyName, pTable);
    }
}
