package com.torrorix.rdb.model.factories;

import com.torrorix.rdb.model.SnpsRDBTable;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Reads the check constraints of a table and adds them to the table.
 */
public interface ISnpsRDBCheckReverser
{
    /**
     * Adds the checks to pTable in place and returns nothing.
     */
    public void reverseCheck(Connection pConnection, String pCatalog, String pSchema, SnpsRDBTable pTable) throws SQLException;
}
