package com.torrorix.rdb.model.factories;

import com.torrorix.rdb.model.SnpsRDBColumn;
import com.torrorix.rdb.model.SnpsRDBKey;
import com.torrorix.rdb.model.SnpsRDBTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads keys of a table with a select given by the technology. The select takes the schema and
 * the table name as its two bind parameters and returns one row per key column, in column order:
 * the key name first, then the column name.
 */
public abstract class SnpsRDBKeyReverserWithSelect
{
    private String mSelect;

    protected SnpsRDBKeyReverserWithSelect(String pSelect)
    {
        mSelect = pSelect;
    }

    protected abstract SnpsRDBKey createKey(String pKeyName, SnpsRDBTable pTable);

    protected void reverseKeys(Connection pConnection, String pSchema, SnpsRDBTable pTable) throws SQLException
    {
        // Keys keep the order in which their first row arrives, and key names are grouped by exact
        // case.
        Map<String, SnpsRDBKey> keys = new LinkedHashMap<String, SnpsRDBKey>();
        PreparedStatement stmt = pConnection.prepareStatement(mSelect);
        try
        {
            stmt.setString(1, pSchema);
            stmt.setString(2, pTable.getTableName());
            ResultSet rs = stmt.executeQuery();
            while (rs.next())
            {
                String keyName = rs.getString(1);
                SnpsRDBColumn col = pTable.getColumn(rs.getString(2));
                // A row naming a column the table lacks is skipped, so a key whose columns are all
                // unknown is never created.
                if (col == null)
                {
                    continue;
                }
                SnpsRDBKey key = keys.get(keyName);
                if (key == null)
                {
                    key = createKey(keyName, pTable);
                    keys.put(keyName, key);
                }
                key.addColumn(col);
            }
            rs.close();
        }
        finally
        {
            stmt.close();
        }
        // Keys are added only after the whole result has been read, so a query that fails adds
        // none. Example: rows (K1, A), (K1, B), (K2, C) give K1 on A and B, then K2 on C.
        for (SnpsRDBKey key : keys.values())
        {
            pTable.addKey(key);
        }
    }
}
