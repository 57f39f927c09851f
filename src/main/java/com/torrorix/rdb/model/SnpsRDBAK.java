package com.torrorix.rdb.model;

/**
 * An alternate (unique) key of a table.
 */
public class SnpsRDBAK extends SnpsRDBKey
{
    /**
     * Distinguished from other keys only by class, which the comparator compares.
     */
    public SnpsRDBAK(String pKeyName, SnpsRDBTable pTable)
    {
        super(pKeyName, pTable);
    }
}
