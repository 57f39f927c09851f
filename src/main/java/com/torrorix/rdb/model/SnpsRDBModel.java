/*
 * Keeps the tables of one catalog and schema, keyed by name in insertion order. DDL creation,
 * removal and comparison walk getTables in that order, and getKey searches the keys of every
 * table.
 */
package com.torrorix.rdb.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A relational model: the tables of one catalog and schema.
 */
public class SnpsRDBModel
{
    private String mCatalog;
    private String mSchema;
    /**
     * Adding a table whose name is already present replaces it and keeps the original position.
     */
    private Map<String, SnpsRDBTable> mTables = new LinkedHashMap<String, SnpsRDBTable>();

    public SnpsRDBModel(String pCatalog, String pSchema)
    {
        mCatalog = pCatalog;
        mSchema = pSchema;
    }

    public String getCatalog()
    {
        return mCatalog;
    }

    public String getSchema()
    {
        return mSchema;
    }

    public void addTable(SnpsRDBTable pTable)
    {
        mTables.put(pTable.getTableName(), pTable);
    }

    public SnpsRDBTable getTable(String pTableName)
    {
        return mTables.get(pTableName);
    }

    public void removeTable(String pTableName)
    {
        mTables.remove(pTableName);
    }

    public Collection<SnpsRDBTable> getTables()
    {
        // A live view: calling removeTable while iterating it throws
        // ConcurrentModificationException.
        return mTables.values();
    }

    public List<String> getTableNames()
    {
        // A copy, so later changes to the model do not change the returned list.
        return new ArrayList<String>(mTables.keySet());
    }

    /**
     * @return the key or index of that name in any table, or null
     */
    public SnpsRDBKey getKey(String pKeyName)
    {
        for (SnpsRDBTable table : mTables.values())
        {
            for (SnpsRDBKey key : table.getKeys())
            {
                // Names are matched exactly, and when two tables use the same key name, the first
                // in table order wins.
                if (key.getKeyName().equals(pKeyName))
                {
                    return key;
                }
            }
        }
        return null;
    }
}
