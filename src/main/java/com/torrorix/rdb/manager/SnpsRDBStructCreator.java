package com.torrorix.rdb.manager;

import com.torrorix.rdb.model.SnpsRDBFK;
import com.torrorix.rdb.model.SnpsRDBIndex;
import com.torrorix.rdb.model.SnpsRDBKey;
import com.torrorix.rdb.model.SnpsRDBModel;
import com.torrorix.rdb.model.SnpsRDBTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Creates and removes the tables of a relational model in a database, with the DDL of the
 * helper: tables with their primary key, alternate keys and checks, then indexes and foreign keys.
 */
public class SnpsRDBStructCreator
{
    private Connection mConnection;
    private SnpsRDBHelper mHelper;
    private SnpsRDBTableVerifier mVerifier;

    /**
     * The connection is used as given and never closed here; each statement is closed after it
     * runs.
     */
    public SnpsRDBStructCreator(Connection pConnection, SnpsRDBHelper pHelper, SnpsRDBTableVerifier pVerifier)
    {
        mConnection = pConnection;
        mHelper = pHelper;
        mVerifier = pVerifier;
    }

    /**
     * Drops the foreign keys, then the tables of the model.
     *
     * @param pIgnoreErrors a statement that fails (for instance on a table that does not exist)
     *            does not stop the removal
     */
    public void removeStructure(SnpsRDBModel pModel, boolean pIgnoreErrors) throws SQLException
    {
        // All foreign keys are dropped before any table, so a table still referenced by another
        // can be dropped.
        for (SnpsRDBTable table : pModel.getTables())
        {
            for (SnpsRDBKey key : table.getKeys())
            {
                if (key instanceof SnpsRDBFK)
                {
                    execute(mHelper.getDropFK(pModel, (SnpsRDBFK) key), pIgnoreErrors);
                }
            }
        }
        for (SnpsRDBTable table : pModel.getTables())
        {
            execute(mHelper.getDropTable(pModel, table), pIgnoreErrors);
        }
    }

    /**
     * Creates the tables of the model and verifies them, then, if asked, their indexes and
     * foreign keys.
     */
    public void createStructure(SnpsRDBModel pModel, boolean pIgnoreErrors, boolean pCreateIndexes, boolean pCreateFKs)
            throws SQLException
    {
        // Each table is verified right after its create statement, even when a failed create was
        // ignored; a verifier that checks columns then throws if they are not there.
        for (SnpsRDBTable table : pModel.getTables())
        {
            execute(mHelper.getCreateTable(pModel, table), pIgnoreErrors);
            mVerifier.verifyTable(mConnection, pModel, table);
        }
        // Indexes and foreign keys come after every table exists, so a key may reference a table
        // created later. Primary and alternate keys are skipped here.
        for (SnpsRDBTable table : pModel.getTables())
        {
            for (SnpsRDBKey key : table.getKeys())
            {
                if (pCreateIndexes && key instanceof SnpsRDBIndex)
                {
                    execute(mHelper.getCreateIndex(pModel, key), pIgnoreErrors);
                }
                else if (pCreateFKs && key instanceof SnpsRDBFK)
                {
                    execute(mHelper.getAddFK(pModel, (SnpsRDBFK) key), pIgnoreErrors);
                }
            }
        }
    }

    private void execute(String pSQL, boolean pIgnoreErrors) throws SQLException
    {
        Statement stmt = mConnection.createStatement();
        try
        {
            stmt.execute(pSQL);
        }
        catch (SQLException e)
        {
            // An ignored failure leaves no trace, and the next statement still runs.
            if (!pIgnoreErrors)
            {
                throw e;
            }
        }
        finally
        {
            stmt.close();
        }
    }
}
