/*
 * Checks after a create that the database metadata lists every column of a model table, and throws
 * SQLException when any are absent.
 */
package com.torrorix.rdb.manager;

import com.torrorix.rdb.model.SnpsRDBModel;
import com.torrorix.rdb.model.SnpsRDBTable;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Verifies that a table created in a database has all the columns of its model.
 */
public class SnpsRDBTableVerifier
{
    public void verifyTable(Connection pConnection, SnpsRDBModel pModel, SnpsRDBTable pTable) throws SQLException
    {
        int found = 0;
        // An empty schema is passed as null so the metadata lookup does not filter on schema; all
        // columns of the table are asked for.
        ResultSet rs = pConnection.getMetaData().getColumns(pModel.getCatalog(), "".equals(pModel.getSchema()) ? null : pModel.getSchema(), pTable.getTableName(), null);
        try
        {
            while (rs.next())
            {
                if (pTable.getColumn(rs.getString("COLUMN_NAME")) != null)
                {
                    found++;
                }
            }
        }
        finally
        {
            rs.close();
        }
        // Only model columns are counted, so extra columns in the database never fail the check.
        if (found != pTable.getColumns().size())
        {
            throw new SQLException("Table " + pTable.getTableName() + " has " + found + " of its " + pTable.getColumns().size()
                    + " columns in the database.");
        }
    }
}
