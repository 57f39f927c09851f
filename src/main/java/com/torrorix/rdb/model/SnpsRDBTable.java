/*
 * Describes one table for DDL generation and comparison. Columns are keyed by name in insertion
 * order, while keys and checks are plain lists in the order they were added. Keys of every kind
 * share one list, and callers tell them apart with instanceof, as getPK does.
 */
package com.torrorix.rdb.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A relational table: its columns in order, its keys (primary key, alternate keys, foreign
 * keys, indexes), its check constraints and its comment.
 */
public class SnpsRDBTable
{
    private String mTableName;
    private String mComment;
    /**
     * Adding a column whose name is already present replaces it at its original position; names
     * are matched exactly.
     */
    private Map<String, SnpsRDBColumn> mColumns = new LinkedHashMap<String, SnpsRDBColumn>();
    private List<SnpsRDBKey> mKeys = new ArrayList<SnpsRDBKey>();
    private List<SnpsRDBCheck> mChecks = new ArrayList<SnpsRDBCheck>();

    public SnpsRDBTable(String pTableName)
    {
        mTableName = pTableName;
    }

    public String getTableName()
    {
        return mTableName;
    }

    public String getComment()
    {
        return mComment;
    }

    public void setComment(String pComment)
    {
        mComment = pComment;
    }

    public void addColumn(SnpsRDBColumn pColumn)
    {
        mColumns.put(pColumn.getColName(), pColumn);
    }

    public SnpsRDBColumn getColumn(String pColName)
    {
        return mColumns.get(pColName);
    }

    public void removeColumn(String pColName)
    {
        mColumns.remove(pColName);
    }

    /**
     * A live view in insertion order; its size is the count SnpsRDBTableVerifier checks against.
     */
    public Collection<SnpsRDBColumn> getColumns()
    {
        return mColumns.values();
    }

    public void addKey(SnpsRDBKey pKey)
    {
        // No duplicate check is made, and removeKey matches by identity because SnpsRDBKey does
        // not override equals.
        mKeys.add(pKey);
    }

    public void removeKey(SnpsRDBKey pKey)
    {
        mKeys.remove(pKey);
    }

    /**
     * All keys of the table: primary key, alternate keys, foreign keys and indexes.
     */
    public List<SnpsRDBKey> getKeys()
    {
        return mKeys;
    }

    public SnpsRDBPK getPK()
    {
        // Returns the first primary key in list order, or null when the table has none.
        for (SnpsRDBKey key : mKeys)
        {
            if (key instanceof SnpsRDBPK)
            {
                return (SnpsRDBPK) key;
            }
        }
        return null;
    }

    public void addCheck(SnpsRDBCheck pCheck)
    {
        mChecks.add(pCheck);
    }

    public void removeCheck(SnpsRDBCheck pCheck)
    {
        mChecks.remove(pCheck);
    }

    public List<SnpsRDBCheck> getChecks()
    {
        return mChecks;
    }

    @Override
    public String toString()
    {
        return mTableName;
    }
}
