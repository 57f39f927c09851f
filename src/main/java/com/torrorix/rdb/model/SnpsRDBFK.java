/*
 * Extends a key with the table it references and a parallel list of referenced column names. The
 * two-argument addColumn appends to both lists, so the i-th key column pairs with the i-th
 * referenced column.
 */
package com.torrorix.rdb.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A foreign key: its columns reference, in order, columns of the referenced table.
 */
public class SnpsRDBFK extends SnpsRDBKey
{
    private String mReferencedTableName;
    private List<String> mReferencedColumnNames = new ArrayList<String>();

    public SnpsRDBFK(String pKeyName, SnpsRDBTable pTable, String pReferencedTableName)
    {
        super(pKeyName, pTable);
        mReferencedTableName = pReferencedTableName;
    }

    public String getReferencedTableName()
    {
        return mReferencedTableName;
    }

    public List<String> getReferencedColumnNames()
    {
        return mReferencedColumnNames;
    }

    public void addColumn(SnpsRDBColumn pColumn, String pReferencedColumnName)
    {
        // Adds to the inherited column list first; using this two-argument form keeps both lists
        // the same length for getAddFK.
        addColumn(pColumn);
        mReferencedColumnNames.add(pReferencedColumnName);
    }
}
