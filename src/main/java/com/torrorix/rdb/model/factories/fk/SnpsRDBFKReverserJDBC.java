/*
 * Reads the foreign keys of a table from the JDBC imported-key metadata. Each metadata row becomes
 * a name, a column, a referenced table and a referenced column. The inherited addFKs then groups
 * these rows into keys, and reverses referenced tables outside the model when that is allowed.
 */
package com.torrorix.rdb.model.factories.fk;

import com.torrorix.rdb.model.SnpsRDBModel;
import com.torrorix.rdb.model.SnpsRDBTable;
import com.torrorix.rdb.model.factories.ISnpsRDBTableReverser;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the foreign keys of a table from the imported keys of the JDBC metadata.
 */
public class SnpsRDBFKReverserJDBC extends SnpsRDBFKReverserBase
{
    private Connection mConnection;

    public SnpsRDBFKReverserJDBC(Connection pConnection, ISnpsRDBTableReverser pTableReverser, boolean pProcessTablesOutsideOfModel)
    {
        super(pTableReverser, pProcessTablesOutsideOfModel);
        mConnection = pConnection;
    }

    public void reverseFK(SnpsRDBModel pModel, SnpsRDBTable pTable) throws SQLException
    {
        // The metadata rows are read first: reversing a referenced table uses the metadata too.
        List<String[]> rows = new ArrayList<String[]>();
        ResultSet rs = mConnection.getMetaData().getImportedKeys(pModel.getCatalog(), pModel.getSchema(), pTable.getTableName());
        try
        {
            while (rs.next())
            {
                String fkName = rs.getString("FK_NAME");
                // Drivers may leave FK_NAME null, so the fallback name joins the two tables:
                // ORDERS referencing CUSTOMERS gives FK_ORDERS_CUSTOMERS. All unnamed columns
                // pointing at one table therefore fall into one key.
                rows.add(new String[] { fkName == null ? "FK_" + pTable.getTableName() + "_" + rs.getString("PKTABLE_NAME") : fkName,
                        rs.getString("FKCOLUMN_NAME"), rs.getString("PKTABLE_NAME"), rs.getString("PKCOLUMN_NAME") });
            }
        }
        finally
        {
            rs.close();
        }
        addFKs(pModel, pTable, rows);
    }
}
