/*
 * Builds a model in two passes. First it lists the schema's table names from the JDBC metadata,
 * keeping only the requested ones, matched without regard to case. It closes that cursor and reads
 * each listed table with the table reverser, skipping any that come back null. After every table
 * is in the model, it optionally runs the foreign key reverser once per table, passing the whole
 * model.
 */
package com.torrorix.rdb.model.factories;

import com.torrorix.rdb.model.SnpsRDBModel;
import com.torrorix.rdb.model.SnpsRDBTable;
import com.torrorix.tools.core.progress.SnpsProgressListenerLazy;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Builds the relational model of a catalog and schema of a database: its tables, read with the
 * table reverser, then, if asked, their foreign keys, read with the foreign key reverser.
 */
public class SnpsRDBModelFactoryFromConnection
{
    private Connection mConnection;
    private String mCatalog;
    private String mSchema;
    private boolean mReverseFKs;
    private ISnpsRDBFKReverser mFKReverser;
    private ISnpsRDBTableReverser mTableReverser;
    private SnpsProgressListenerLazy mProgressListener;

    public SnpsRDBModelFactoryFromConnection(Connection pConnection, String pCatalog, String pSchema, boolean pReverseFKs,
            ISnpsRDBFKReverser pFKReverser, ISnpsRDBTableReverser pTableReverser, SnpsProgressListenerLazy pProgressListener)
    {
        mConnection = pConnection;
        mCatalog = pCatalog;
        mSchema = pSchema;
        mReverseFKs = pReverseFKs;
        mFKReverser = pFKReverser;
        mTableReverser = pTableReverser;
        mProgressListener = pProgressListener;
    }

    /**
     * @param pTableNames the names of the tables to read, matched ignoring case; null for all the
     *            tables of the schema
     */
    public SnpsRDBModel createModelIncludingTables(Set<String> pTableNames) throws SQLException
    {
        SnpsRDBModel model = new SnpsRDBModel(mCatalog, mSchema);
        List<String> tableNames = new ArrayList<String>();
        // The "%" pattern matches every table name, and the "TABLE" type leaves out views and the
        // other JDBC table types.
        ResultSet rs = mConnection.getMetaData().getTables(mCatalog, mSchema, "%", new String[] { "TABLE" });
        try
        {
            while (rs.next())
            {
                String tableName = rs.getString("TABLE_NAME");
                if (pTableNames == null || containsIgnoreCase(pTableNames, tableName))
                {
                    tableNames.add(tableName);
                }
            }
        }
        finally
        {
            // All the names are collected and the metadata cursor is closed before any table is
            // read, so the cursor is not held open while the table reverser runs.
            rs.close();
        }
        for (String tableName : tableNames)
        {
            SnpsRDBTable table = mTableReverser.reverseTable(mCatalog, mSchema, tableName);
            // A null result means the database has no such table, and that name is skipped.
            if (table != null)
            {
                model.addTable(table);
            }
        }
        // Foreign keys are read only when the flag is set and a reverser was given; otherwise the
        // model has tables only.
        if (mReverseFKs && mFKReverser != null)
        {
            // The loop runs over a copy of the table list, so it is not disturbed if reverseFK
            // changes the model's tables.
            for (SnpsRDBTable table : new ArrayList<SnpsRDBTable>(model.getTables()))
            {
                mFKReverser.reverseFK(model, table);
            }
        }
        return model;
    }

    /**
     * This is a linear scan that ignores case; for example, "orders" in the set matches a table
     * named "ORDERS".
     */
    private static boolean containsIgnoreCase(Set<String> pNames, String pName)
    {
        for (String name : pNames)
        {
            if (name.equalsIgnoreCase(pName))
            {
                return true;
            }
        }
        return false;
    }
}
