/*
 * Builds a table model from JDBC metadata. reverseTable finds the table and reads its columns,
 * then hands the table to the PK, AK, index and check reversers in that order, and each adds to
 * it. When the AK or index reverser is missing, reverseIndexInfo fills the gap from getIndexInfo:
 * unique indexes become alternate keys and the others plain indexes. The primary key must be read
 * before that step, because reverseIndexInfo skips the index that carries the primary key's name.
 */
package com.torrorix.rdb.model.factories.table;

import com.torrorix.rdb.model.SnpsRDBAK;
import com.torrorix.rdb.model.SnpsRDBColumn;
import com.torrorix.rdb.model.SnpsRDBIndex;
import com.torrorix.rdb.model.SnpsRDBKey;
import com.torrorix.rdb.model.SnpsRDBPK;
import com.torrorix.rdb.model.SnpsRDBTable;
import com.torrorix.rdb.model.factories.ISnpsRDBAKReverser;
import com.torrorix.rdb.model.factories.ISnpsRDBCheckReverser;
import com.torrorix.rdb.model.factories.ISnpsRDBIndexReverser;
import com.torrorix.rdb.model.factories.ISnpsRDBPKReverser;
import com.torrorix.rdb.model.factories.ISnpsRDBTableReverser;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a table from the JDBC metadata of the connection: its comment and columns, then its
 * primary key, alternate keys, indexes and checks through the given reversers. Without an
 * alternate key or index reverser, the unique and non-unique indexes of the JDBC metadata are
 * read instead; without a check reverser, no check is read.
 */
public class SnpsRDBTableReverserJDBC implements ISnpsRDBTableReverser
{
    private Connection mConnection;
    private boolean mReverseComments;
    private ISnpsRDBPKReverser mPKReverser;
    private ISnpsRDBAKReverser mAKReverser;
    private ISnpsRDBIndexReverser mIndexReverser;
    private ISnpsRDBCheckReverser mCheckReverser;

    public SnpsRDBTableReverserJDBC(Connection pConnection, boolean pReverseComments, ISnpsRDBPKReverser pPKReverser,
            ISnpsRDBAKReverser pAKReverser, ISnpsRDBIndexReverser pIndexReverser, ISnpsRDBCheckReverser pCheckReverser)
    {
        mConnection = pConnection;
        mReverseComments = pReverseComments;
        mPKReverser = pPKReverser;
        mAKReverser = pAKReverser;
        mIndexReverser = pIndexReverser;
        mCheckReverser = pCheckReverser;
    }

    public SnpsRDBTable reverseTable(String pCatalog, String pSchema, String pTableName) throws SQLException
    {
        DatabaseMetaData meta = mConnection.getMetaData();
        SnpsRDBTable table = null;
        // Only the first matching row is used. With none the method returns null, which the
        // foreign key reversers' knowsTable treats as an unknown table.
        ResultSet rs = meta.getTables(pCatalog, pSchema, pTableName, null);
        try
        {
            if (rs.next())
            {
                table = new SnpsRDBTable(rs.getString("TABLE_NAME"));
                if (mReverseComments)
                {
                    table.setComment(rs.getString("REMARKS"));
                }
            }
        }
        finally
        {
            rs.close();
        }
        if (table == null)
        {
            return null;
        }
        rs = meta.getColumns(pCatalog, pSchema, table.getTableName(), null);
        try
        {
            while (rs.next())
            {
                // The JDBC name arguments are patterns in which '_' matches any character, so rows
                // of other tables can come back; they are skipped here.
                if (!table.getTableName().equals(rs.getString("TABLE_NAME")))
                {
                    continue;
                }
                // Any NULLABLE value other than columnNoNulls, including columnNullableUnknown,
                // marks the column nullable.
                SnpsRDBColumn col = new SnpsRDBColumn(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), rs.getString("TYPE_NAME"),
                        rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS"), rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls);
                if (mReverseComments)
                {
                    col.setComment(rs.getString("REMARKS"));
                }
                table.addColumn(col);
            }
        }
        finally
        {
            rs.close();
        }
        if (mPKReverser != null)
        {
            mPKReverser.reversePK(mConnection, pCatalog, pSchema, table);
        }
        if (mAKReverser != null)
        {
            mAKReverser.reverseAK(mConnection, pCatalog, pSchema, table);
        }
        if (mIndexReverser != null)
        {
            mIndexReverser.reverseIndex(mConnection, pCatalog, pSchema, table);
        }
        // Runs when at least one of the two reversers is missing, and each flag asks only for the
        // kind no reverser supplied. For example, an AK reverser with a null index reverser reads
        // only the non-unique indexes.
        if (mAKReverser == null || mIndexReverser == null)
        {
            reverseIndexInfo(meta, pCatalog, pSchema, table, mAKReverser == null, mIndexReverser == null);
        }
        if (mCheckReverser != null)
        {
            mCheckReverser.reverseCheck(mConnection, pCatalog, pSchema, table);
        }
        return table;
    }

    private void reverseIndexInfo(DatabaseMetaData pMeta, String pCatalog, String pSchema, SnpsRDBTable pTable, boolean pUnique,
            boolean pNonUnique) throws SQLException
    {
        SnpsRDBPK pk = pTable.getPK();
        Map<String, SnpsRDBKey> keys = new LinkedHashMap<String, SnpsRDBKey>();
        // unique=false returns every index, not just unique ones; approximate=true lets the driver
        // use cached statistics.
        ResultSet rs = pMeta.getIndexInfo(pCatalog, pSchema, pTable.getTableName(), false, true);
        try
        {
            while (rs.next())
            {
                String name = rs.getString("INDEX_NAME");
                // Rows without an INDEX_NAME, such as table statistics rows, get no column and are
                // skipped.
                SnpsRDBColumn col = name == null ? null : pTable.getColumn(rs.getString("COLUMN_NAME"));
                boolean unique = !rs.getBoolean("NON_UNIQUE");
                // Skips columns unknown to the table, the primary key's own index, and kinds not
                // asked for. With pUnique false, a unique row gives true from !pUnique and is
                // skipped.
                if (col == null || (pk != null && name.equals(pk.getKeyName())) || (unique ? !pUnique : !pNonUnique))
                {
                    continue;
                }
                // Rows of one index are grouped by name. The LinkedHashMap keeps the keys in
                // first-seen order, and each key takes its columns in row order.
                SnpsRDBKey key = keys.get(name);
                if (key == null)
                {
                    key = unique ? new SnpsRDBAK(name, pTable) : new SnpsRDBIndex(name, pTable);
                    keys.put(name, key);
                }
                key.addColumn(col);
            }
        }
        finally
        {
            rs.close();
        }
        for (SnpsRDBKey key : keys.values())
        {
            pTable.addKey(key);
        }
    }
}
