package com.torrorix.rdb.model;

/**
 * The primary key of a table.
 */
public class SnpsRDBPK extends SnpsRDBKey
{
    /**
     * getPK returns the first such key in the table's key order.
     */
    public SnpsRDBPK(String pKeyName, SnpsRDBTable pTable)
    {
        super(pKeyName, pTable);
    }
}
