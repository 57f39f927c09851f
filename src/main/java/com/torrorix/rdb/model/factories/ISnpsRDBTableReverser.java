package com.torrorix.rdb.model.factories;

import com.torrorix.rdb.model.SnpsRDBTable;

import java.sql.SQLException;

/**
 * Reads the structure of one table of a database: its columns, keys, indexes and checks.
 */
public interface ISnpsRDBTableReverser
{
    /**
     * @return the table, or null if the database has no such table
     */
    public SnpsRDBTable reverseTable(String pCatalog, String pSchema, String pTableName) throws SQLException;
}
