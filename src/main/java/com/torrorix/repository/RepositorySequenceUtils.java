package com.torrorix.repository;

import com.torrorix.dwg.dbobj.DwgConnectConnection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.impexp.IImportService;

/**
 * Reads and sets the counters of the sequence tables of the repositories (SNP_ENT_ID in the
 * master repository, SNP_ID in a work repository): one row per key (ID_TBL) holding the next
 * value to give (ID_NEXT). The current value of a key is the last one given, ID_NEXT - 1.
 */
public class RepositorySequenceUtils {

    /**
     * @param pSequenceTable SNP_ENT_ID or SNP_ID.
     * @param pKey the key of the counter.
     * @return the current value of the counter, or -1 if the table has no row for the key.
     */
    public static long getCurrentId(String pSequenceTable, String pKey, DwgConnectConnection pConnection)
            throws SQLException {
        // The table name is concatenated into the SQL and only the key is bound, so pSequenceTable
        // must be one of the sequence table names.
        PreparedStatement statement = pConnection.getConnectConnection().testConnection().prepareStatement(
                "select ID_NEXT from " + pSequenceTable + " where ID_TBL = ?");
        try {
            statement.setString(1, pKey);
            ResultSet rs = statement.executeQuery();
            // ID_NEXT 43 gives 42. A missing row gives -1, and a null ID_NEXT reads as 0 and also
            // gives -1. Any counter of 0 or more is therefore above it.
            return rs.next() ? rs.getLong(1) - 1 : -1L;
        } finally {
            statement.close();
        }
    }

    /**
     * Sets the current value of a counter, adding its row if there is none.
     * @return the new current value.
     */
    public static long setIdValue(String pSequenceTable, String pKey, DwgConnectConnection pConnection, long pValue)
            throws SQLException {
        Connection connection = pConnection.getConnectConnection().testConnection();
        PreparedStatement update = connection.prepareStatement(
                "update " + pSequenceTable + " set ID_NEXT = ? where ID_TBL = ?");
        try {
            // The row holds the next value, so setting 42 stores ID_NEXT 43.
            update.setLong(1, pValue + 1);
            update.setString(2, pKey);
            // An update count of 0 means the key has no row yet. It is inserted with ID_SEQ 1 and
            // the same ID_NEXT.
            if (update.executeUpdate() == 0) {
                PreparedStatement insert = connection.prepareStatement(
                        "insert into " + pSequenceTable + " (ID_SEQ, ID_TBL, ID_NEXT) values (1, ?, ?)");
                try {
                    insert.setString(1, pKey);
                    insert.setLong(2, pValue + 1);
                    insert.executeUpdate();
                } finally {
                    insert.close();
                }
            }
        } finally {
            update.close();
        }
        // This commits all work pending on the connection, not only this counter. Under
        // auto-commit each statement is already committed, and commit() would throw.
        if (!connection.getAutoCommit()) {
            connection.commit();
        }
        // The value given is returned as is, not read back.
        return pValue;
    }

    /**
     * Forgets the sequence state held between calls. The counters are read from the sequence
     * tables on every call, so none is held here.
     */
    public static void clear() {
    }

    /**
     * Moves the counter of each table past the ids its rows already hold, for the id mode the
     * repository switches to: in legacy (11g) mode an id is the counter times 1000 plus the short
     * id of the repository, otherwise the id is the counter itself. The id of a table is its
     * one-column primary key, read from the database metadata; tables without one are left as
     * they are. A counter is never moved back.
     * @param pSequenceTable SNP_ENT_ID or SNP_ID.
     * @param pTables the tables of the repository.
     * @param pLegacyIdMode true when switching to legacy (11g) ids.
     * @throws OdiRuntimeException if the counters cannot be read or written.
     */
    public static void updateAllSequences(String pSequenceTable, String[] pTables, DwgConnectConnection pConnection,
            boolean pLegacyIdMode) {
        try {
            moveSequences(pSequenceTable, pTables, pConnection, pLegacyIdMode);
        } catch (SQLException e) {
            throw new OdiRuntimeException(e);
        }
    }

    /**
     * After an import that keeps the exported ids (any mode but duplication), moves the id counters of
     * the master (SNP_ENT_ID) or work (SNP_ID) repository past them, in the id mode of the repository
     * (IND_LEGACY_ID_COMP of SNP_LOC_REP or SNP_LOC_REPW), so that new objects do not take them.
     * @param pImportMode the import mode (IImportService.IMPORT_MODE_*).
     * @param pMaster true for the master repository, false for a work repository.
     */
    public static void moveIdCounters(int pImportMode, boolean pMaster, DwgConnectConnection pConnection) {
        // A duplication import gives the objects new ids, so the counters already lie past them
        // and are left alone.
        if (pImportMode == IImportService.IMPORT_MODE_DUPLICATION) {
            return;
        }
        boolean legacy;
        try {
            Statement statement = pConnection.getConnectConnection().testConnection().createStatement();
            try {
                ResultSet rs = statement.executeQuery("select IND_LEGACY_ID_COMP from "
                        + (pMaster ? "SNP_LOC_REP" : "SNP_LOC_REPW"));
                // No identity row, or any value but "1", means the non-legacy id mode.
                legacy = rs.next() && "1".equals(rs.getString(1));
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new OdiRuntimeException(e);
        }
        // Only the latest model is kept. The table names of each group serve as the counter keys.
        ITableModel model = TableModel.getTableModel(TableModel.getLatestVersion());
        // A work repository keeps the design and the runtime counters in the same SNP_ID table.
        for (int group : pMaster ? new int[] { ITableModel.MASTER } : new int[] { ITableModel.DESIGN, ITableModel.RUNTIME }) {
            updateAllSequences(pMaster ? "SNP_ENT_ID" : "SNP_ID", model.getTables(group), pConnection, legacy);
        }
    }

    private static void moveSequences(String pSequenceTable, String[] pTables, DwgConnectConnection pConnection,
            boolean pLegacyIdMode) throws SQLException {
        Connection connection = pConnection.getConnectConnection().testConnection();
        DatabaseMetaData metaData = connection.getMetaData();
        for (int i = 0; i < pTables.length; i++) {
            String pkColumn = null;
            int pkColumns = 0;
            // Null catalog and schema do not narrow the search. A table name found in several
            // schemas adds the key columns of each and is then skipped below.
            ResultSet keys = metaData.getPrimaryKeys(null, null, pTables[i]);
            try {
                while (keys.next()) {
                    pkColumn = keys.getString("COLUMN_NAME");
                    pkColumns++;
                }
            } finally {
                keys.close();
            }
            // Only a one-column primary key gives an id; composite keys and tables without a key
            // are skipped.
            if (pkColumns != 1) {
                continue;
            }
            PreparedStatement max = connection.prepareStatement("select max(" + pkColumn + ") from " + pTables[i]);
            long maxId;
            try {
                ResultSet rs = max.executeQuery();
                // max() always returns one row. An empty table gives a null max that reads as 0,
                // so a key without a row gets one with ID_NEXT 1.
                if (!rs.next()) {
                    continue;
                }
                maxId = rs.getLong(1);
            } finally {
                max.close();
            }
            // In legacy mode an id of 42017 gives the counter 42 (42017 / 1000, the short id 17
            // dropped). Otherwise the counter is 42017 itself.
            long counter = pLegacyIdMode ? maxId / 1000L : maxId;
            // The counter is written only when it must move forward, so a counter already past the
            // ids keeps its value.
            if (getCurrentId(pSequenceTable, pTables[i], pConnection) < counter) {
                setIdValue(pSequenceTable, pTables[i], pConnection, counter);
            }
        }
    }
}
