package com.torrorix.rdb.model.factories.check;

import com.torrorix.rdb.model.SnpsRDBCheck;
import com.torrorix.rdb.model.SnpsRDBTable;
import com.torrorix.rdb.model.factories.ISnpsRDBCheckReverser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the check constraints of a table with the select given by the technology. The select
 * takes the schema and the table name as its two bind parameters and returns one row per check:
 * its name, then its condition.
 */
public class SnpsRDBCheckReverserWithSelect implements ISnpsRDBCheckReverser
{
    private String mSelect;

    public SnpsRDBCheckReverserWithSelect(String pSelect)
    {
        mSelect = pSelect;
    }

    public void reverseCheck(Connection pConnection, String pCatalog, String pSchema, SnpsRDBTable pTable) throws SQLException
    {
        PreparedStatement stmt = pConnection.prepareStatement(mSelect);
        try
        {
            stmt.setString(1, pSchema);
            stmt.setString(2, pTable.getTableName());
            ResultSet rs = stmt.executeQuery();
            // One check per row, with no grouping by name: the first column is the name and the
            // second the condition, so duplicate rows give duplicate checks.
            while (rs.next())
            {
                pTable.addCheck(new SnpsRDBCheck(rs.getString(1), rs.getString(2)));
            }
            rs.close();
        }
        finally
        {
            // Runs even when the query or reading fails.
            stmt.close();
        }
    }
}
