/*
 * Reads the primary key of a table from the JDBC metadata of the connection given at construction.
 * Its columns are ordered by KEY_SEQ, and only those the table model holds are kept.
 */
package com.torrorix.rdb.model.factories.pk;

import com.torrorix.rdb.model.SnpsRDBColumn;
import com.torrorix.rdb.model.SnpsRDBPK;
import com.torrorix.rdb.model.SnpsRDBTable;
import com.torrorix.rdb.model.factories.ISnpsRDBPKReverser;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.TreeMap;

/**
 * Reads the primary key of a table from the JDBC metadata of the connection.
 */
public class SnpsRDBPKReverserJDBC implements ISnpsRDBPKReverser
{
    private Connection mConnection;

    public SnpsRDBPKReverserJDBC(Connection pConnection)
    {
        mConnection = pConnection;
    }

    public void reversePK(Connection pConnection, String pCatalog, String pSchema, SnpsRDBTable pTable) throws SQLException
    {
        String pkName = null;
        // Keyed by KEY_SEQ so that values() gives the columns in key order, whatever order the
        // driver returns the rows in; a repeated KEY_SEQ keeps the last column.
        TreeMap<Short, String> colNames = new TreeMap<Short, String>();
        ResultSet rs = mConnection.getMetaData().getPrimaryKeys(pCatalog, pSchema, pTable.getTableName());
        try
        {
            while (rs.next())
            {
                pkName = rs.getString("PK_NAME");
                colNames.put(rs.getShort("KEY_SEQ"), rs.getString("COLUMN_NAME"));
            }
        }
        finally
        {
            rs.close();
        }
        // No metadata rows means no primary key, so the table gets no key.
        if (colNames.isEmpty())
        {
            return;
        }
        // Without a PK_NAME the key is named after the table, for example ORDERS gives PK_ORDERS.
        SnpsRDBPK pk = new SnpsRDBPK(pkName == null ? "PK_" + pTable.getTableName() : pkName, pTable);
        for (String colName : colNames.values())
        {
            SnpsRDBColumn col = pTable.getColumn(colName);
            if (col != null)
            {
                pk.addColumn(col);
            }
        }
        pTable.addKey(pk);
    }
}
