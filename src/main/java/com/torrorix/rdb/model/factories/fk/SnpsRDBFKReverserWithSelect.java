package com.torrorix.rdb.model.factories.fk;

import com.torrorix.rdb.model.SnpsRDBModel;
import com.torrorix.rdb.model.SnpsRDBTable;
import com.torrorix.rdb.model.factories.ISnpsRDBTableReverser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the foreign keys of a table with the select given by the technology. The select takes the
 * schema and the table name as its two bind parameters and returns one row per foreign key
 * column, in column order: the foreign key name, the column, the referenced table and the
 * referenced column.
 */
public class SnpsRDBFKReverserWithSelect extends SnpsRDBFKReverserBase
{
    private Connection mConnection;
    private String mSelect;

    public SnpsRDBFKReverserWithSelect(Connection pConnection, String pSelect, ISnpsRDBTableReverser pTableReverser,
            boolean pProcessTablesOutsideOfModel)
    {
        super(pTableReverser, pProcessTablesOutsideOfModel);
        mConnection = pConnection;
        mSelect = pSelect;
    }

    public void reverseFK(SnpsRDBModel pModel, SnpsRDBTable pTable) throws SQLException
    {
        List<String[]> rows = new ArrayList<String[]>();
        // The select is prepared again on every call and closed in the finally block below.
        PreparedStatement stmt = mConnection.prepareStatement(mSelect);
        try
        {
            // The first bind parameter is the schema of the model. The catalog is not passed to
            // the select.
            stmt.setString(1, pModel.getSchema());
            stmt.setString(2, pTable.getTableName());
            ResultSet rs = stmt.executeQuery();
            while (rs.next())
            {
                // Columns are read by position, so the order of the select's columns matters and
                // their names do not.
                rows.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4) });
            }
            // This close is skipped when reading fails. Closing the statement in the finally block
            // also closes its result set, as JDBC requires.
            rs.close();
        }
        finally
        {
            stmt.close();
        }
        // The statement is already closed when referenced tables are reversed by addFKs.
        addFKs(pModel, pTable, rows);
    }
}
