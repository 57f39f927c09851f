package com.torrorix.rdb.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A key or index of a table, on an ordered list of its columns.
 */
public abstract class SnpsRDBKey
{
    private String mKeyName;
    private SnpsRDBTable mTable;
    private List<SnpsRDBColumn> mColumns = new ArrayList<SnpsRDBColumn>();

    /**
     * The key is not added to its table here; call addKey on the table.
     */
    protected SnpsRDBKey(String pKeyName, SnpsRDBTable pTable)
    {
        mKeyName = pKeyName;
        mTable = pTable;
    }

    public String getKeyName()
    {
        return mKeyName;
    }

    public SnpsRDBTable getTable()
    {
        return mTable;
    }

    public void addColumn(SnpsRDBColumn pColumn)
    {
        mColumns.add(pColumn);
    }

    /**
     * The live list: changes through it change the key.
     */
    public List<SnpsRDBColumn> getColumns()
    {
        return mColumns;
    }

    /**
     * The names of the key columns, in order.
     */
    public List<String> getColumnNames()
    {
        // A new list each call, in the order columns were added.
        List<String> names = new ArrayList<String>();
        for (SnpsRDBColumn col : mColumns)
        {
            names.add(col.getColName());
        }
        return names;
    }

    @Override
    public String toString()
    {
        return mKeyName;
    }
}
