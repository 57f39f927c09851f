/*
 * Reverse-engineers a model in two passes that share state through the static mRevTables map,
 * keyed by model id, which lives between calls and across threads. Only the lookup and removal of
 * a model's entry are synchronized, so two reverses of the same model at once would share one
 * unsynchronized inner map. Phase 1 and getNewTables read the data server over JDBC; they open a
 * connection through the creator only when the caller passes none, and they close only a
 * connection they opened. Phase 2 and resetRevTables work on the repository through SnpsQuery and
 * consume the SNP_REV_TABLE and SNP_REV_COL rows of the model as they go.
 */
package com.torrorix.dwg.reverse;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpCol;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpDt;
import com.torrorix.dwg.dbobj.SnpJoin;
import com.torrorix.dwg.dbobj.SnpKey;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpPschema;
import com.torrorix.dwg.dbobj.SnpSubModel;
import com.torrorix.dwg.dbobj.SnpTable;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsConnection;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.tools.core.SnpsStringPair;
import com.torrorix.tools.core.progress.SnpsProgressListenerLazy;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.Vector;

import oracle.odi.core.datasource.dwgobject.IDwgConnectConnectionCreator;

/**
 * Standard reverse-engineering of a model. Phase 1 (populateRevForTable, getMetaData) reads the
 * datastores, columns, keys and foreign keys of the data server of the model from its JDBC metadata
 * and keeps them for the model; phase 2 (reverseManageShortcut, setMetaData) writes them into the
 * model's datastores (SNP_TABLE, SNP_COL, SNP_KEY, SNP_KEY_COL, SNP_JOIN, SNP_JOIN_COL) and forgets
 * them, with the datastores and columns that a customized or file reverse kept in SNP_REV_TABLE and
 * SNP_REV_COL. resetRevTables forgets what phase 1 kept.
 */
public class Reverse {

  /** How a reversed datastore that is a shortcut in the model is handled. */
  public static enum ShortcutConflictMode {
    /**
     * This is the only mode, and reverseManageShortcut does nothing for any other value, null
     * included.
     */
    ALWAYS_MATERIALIZE
  }

  /** Materializes the shortcut datastores that a reverse is about to update. */
  public static interface IReverseMaterialize {
    /**
     * reverseManageShortcut always passes false for pPromoteObjectsForRelease and ignores the
     * returned table.
     */
    SnpTable materializeTable(SnpTable pTable, boolean pPromoteObjectsForRelease) throws Exception;
  }

  /** Datastore type codes of the repository and the table types of the JDBC metadata. */
  private static final String[][] TABLE_TYPES = { { "T", "TABLE" }, { "V", "VIEW" }, { "ST", "SYSTEM TABLE" }, { "SY", "SYNONYM" }, { "AT", "ALIAS" } };

  /** Datastores read by phase 1, by model id, by datastore name. */
  private static final Map<Long, Map<String, RevTable>> mRevTables = new HashMap<Long, Map<String, RevTable>>();

  /**
   * One datastore of a reverse. mRead is set once readTable finds it on the data server or
   * SNP_REV_TABLE lists it, and setMetaData writes only such entries. mKeys and mFks are keyed by
   * constraint name and keep insertion order, so the primary key comes before the alternate keys.
   */
  private static class RevTable {
    String mName;
    String mType;
    List<RevCol> mCols = new ArrayList<RevCol>();
    Map<String, RevKey> mKeys = new LinkedHashMap<String, RevKey>();
    Map<String, RevFk> mFks = new LinkedHashMap<String, RevFk>();
    boolean mRead;
  }

  /**
   * mDt is the type name as the source gives it. mMandatory is true when JDBC reports
   * columnNoNulls or when SNP_REV_COL holds "1".
   */
  private static class RevCol {
    String mName;
    String mDt;
    int mLength;
    int mScale;
    boolean mMandatory;
  }

  /**
   * mConsType is "PK" or "AK", and mCols lists the column names in key order.
   */
  private static class RevKey {
    String mConsType;
    List<String> mCols = new ArrayList<String>();
  }

  /**
   * mFkCols and mPkCols are parallel lists: the i-th foreign key column references the i-th
   * primary key column.
   */
  private static class RevFk {
    String mPkCatalog;
    String mPkSchema;
    String mPkTable;
    List<String> mFkCols = new ArrayList<String>();
    List<String> mPkCols = new ArrayList<String>();
  }

  /**
   * Creates the model's map on first use and returns the live map, so callers read and change it
   * outside the lock.
   */
  private static Map<String, RevTable> getRevTables(SnpModel pModel) throws Exception {
    Long key = Long.valueOf(pModel.getIMod().getLongValue());
    synchronized (mRevTables) {
      Map<String, RevTable> tables = mRevTables.get(key);
      if (tables == null) {
        tables = new LinkedHashMap<String, RevTable>();
        mRevTables.put(key, tables);
      }
      return tables;
    }
  }

  /**
   * Turns a repository code into a JDBC table type, so "V" gives "VIEW". A value missing from
   * TABLE_TYPES passes through unchanged, which lets a JDBC type name be given directly.
   */
  private static String toJdbcType(String pType) {
    for (String[] type : TABLE_TYPES)
      if (type[0].equals(pType))
        return type[1];
    return pType;
  }

  /**
   * The reverse mapping, so "SYSTEM TABLE" gives "ST". A driver type that is not listed is kept as
   * the driver wrote it.
   */
  private static String toRepositoryType(String pJdbcType) {
    for (String[] type : TABLE_TYPES)
      if (type[1].equals(pJdbcType))
        return type[0];
    return pJdbcType;
  }

  /**
   * Sets the datastores the next getMetaData call reads for the model: the given (name, type)
   * pairs, forgetting those of a previous reverse. A null list sets none.
   */
  public static void populateRevForTable(SnpModel pModel, Vector<SnpsStringPair> pTables) throws Exception {
    Map<String, RevTable> tables = getRevTables(pModel);
    // The map is cleared before the null check, so a null list still forgets the previous reverse.
    tables.clear();
    if (pTables == null)
      return;
    for (SnpsStringPair pair : pTables) {
      // mRead stays false here, so these entries are written only if getMetaData finds them or
      // SNP_REV_TABLE lists them. A later pair with the same name replaces an earlier one.
      RevTable table = new RevTable();
      table.mName = pair.getName();
      table.mType = pair.getValue();
      tables.put(table.mName, table);
    }
  }

  /**
   * Reads the datastores of the data server whose names match pPattern and whose type is one of
   * pTypes (repository type codes).
   * @param pConnection the data server connection to read, or null to open one with pCreator.
   * @param pPschema the physical schema to read, or null for that of the model in its reverse context.
   */
  public static void getMetaData(SnpModel pModel, String pPattern, String[] pTypes, DwgConnectConnection pRepositoryConnection,
                                 DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken,
                                 SnpsProgressListenerLazy pProgressListener, IDwgConnectConnectionCreator pCreator,
                                 Connection pConnection, SnpPschema pPschema) throws Exception {
    // Opens a connection only when none is given. The resulting connection is passed to listTables
    // and to the other getMetaData, so neither of them opens one, and the finally block closes
    // only a connection opened here.
    SnpsConnection data = pConnection != null ? null : openConnection(pModel, pRepositoryConnection, pSecurityConnection, pSecurityToken, pCreator);
    Connection conn = data != null ? data.getdBConnection() : pConnection;
    try {
      Vector<SnpsStringPair> tables = listTables(pModel, pPattern, pTypes, pRepositoryConnection, pSecurityConnection, pSecurityToken,
                                                 pCreator, conn, pPschema);
      getMetaData(pModel, tables, pRepositoryConnection, pSecurityConnection, pSecurityToken, pProgressListener, pCreator, conn, pPschema);
    } finally {
      if (data != null)
        data.disconnect();
    }
  }

  /**
   * Reads the columns, the primary and alternate keys and the foreign keys of the given datastores
   * from the JDBC metadata of the data server of the model. A null list reads nothing.
   * @param pConnection the data server connection to read, or null to open one with pCreator.
   * @param pPschema the physical schema to read, or null for that of the model in its reverse context.
   */
  public static void getMetaData(SnpModel pModel, Vector<SnpsStringPair> pTables, DwgConnectConnection pRepositoryConnection,
                                 DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken,
                                 SnpsProgressListenerLazy pProgressListener, IDwgConnectConnectionCreator pCreator,
                                 Connection pConnection, SnpPschema pPschema) throws Exception {
    if (pTables == null)
      return;
    // When no physical schema is given, it is resolved from the model's logical schema in its
    // reverse context; its catalog and schema then scope every metadata call.
    SnpPschema pschema = pPschema != null ? pPschema : SnpPschema.getSnpPSchemaCont(pModel.getLschemaName(), pModel.getRevContext(),
                                                                                   pSecurityConnection, pSecurityConnection, pSecurityToken);
    SnpsConnection data = pConnection != null ? null : openConnection(pModel, pRepositoryConnection, pSecurityConnection, pSecurityToken, pCreator);
    Connection conn = data != null ? data.getdBConnection() : pConnection;
    Map<String, RevTable> revTables = getRevTables(pModel);
    try {
      DatabaseMetaData meta = conn.getMetaData();
      for (SnpsStringPair pair : pTables) {
        // An entry set by populateRevForTable is reused, so its given type wins over the one in
        // this list.
        RevTable table = revTables.get(pair.getName());
        if (table == null) {
          table = new RevTable();
          table.mName = pair.getName();
          table.mType = pair.getValue();
          revTables.put(table.mName, table);
        }
        readTable(meta, pschema.getCatalogName(), pschema.getSchemaName(), table);
      }
    } finally {
      if (data != null)
        data.disconnect();
    }
  }

  private static void readTable(DatabaseMetaData pMeta, String pCatalog, String pSchema, RevTable pTable) throws SQLException {
    // The table name goes to JDBC as a pattern, where "_" and "%" are wildcards, so "A_B" also
    // matches "AXB". That is why only a row with the exact name counts.
    ResultSet rs = pMeta.getTables(pCatalog, pSchema, pTable.mName, null);
    try {
      boolean found = false;
      while (!found && rs.next())
        found = pTable.mName.equals(rs.getString("TABLE_NAME"));
      // A datastore that is not found keeps mRead and its earlier columns and keys as they were.
      if (!found)
        return;
      // A type that is already known is kept; only a missing one is taken from the driver and
      // mapped to a repository code.
      if (pTable.mType == null)
        pTable.mType = toRepositoryType(rs.getString("TABLE_TYPE"));
    } finally {
      rs.close();
    }
    // Clearing the lists makes a second read replace the earlier metadata instead of appending to
    // it.
    pTable.mRead = true;
    pTable.mCols.clear();
    pTable.mKeys.clear();
    pTable.mFks.clear();
    rs = pMeta.getColumns(pCatalog, pSchema, pTable.mName, null);
    try {
      while (rs.next()) {
        if (!pTable.mName.equals(rs.getString("TABLE_NAME")))
          continue;
        RevCol col = new RevCol();
        col.mName = rs.getString("COLUMN_NAME");
        col.mDt = rs.getString("TYPE_NAME");
        col.mLength = rs.getInt("COLUMN_SIZE");
        col.mScale = rs.getInt("DECIMAL_DIGITS");
        // columnNullableUnknown counts as not mandatory.
        col.mMandatory = rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls;
        pTable.mCols.add(col);
      }
    } finally {
      rs.close();
    }
    RevKey pk = null;
    rs = pMeta.getPrimaryKeys(pCatalog, pSchema, pTable.mName);
    try {
      // The TreeMap orders the columns by KEY_SEQ, because JDBC returns primary key rows ordered
      // by column name. For example, rows (2, "B") and (1, "A") give [A, B].
      Map<Short, String> cols = new TreeMap<Short, String>();
      String pkName = null;
      while (rs.next()) {
        // A key without a name is called "PK_" followed by the table name, for example PK_ORDERS.
        // If no rows come back, pkName stays null and no key is added.
        pkName = rs.getString("PK_NAME") != null ? rs.getString("PK_NAME") : "PK_" + pTable.mName;
        cols.put(Short.valueOf(rs.getShort("KEY_SEQ")), rs.getString("COLUMN_NAME"));
      }
      if (pkName != null) {
        pk = new RevKey();
        pk.mConsType = "PK";
        pk.mCols.addAll(cols.values());
        pTable.mKeys.put(pkName, pk);
      }
    } finally {
      rs.close();
    }
    // The flags ask for unique indexes only and allow approximate statistics.
    rs = pMeta.getIndexInfo(pCatalog, pSchema, pTable.mName, true, true);
    try {
      while (rs.next()) {
        String name = rs.getString("INDEX_NAME");
        // Skips statistic rows, which have no index name, and index parts that have no column
        // name.
        if (name == null || rs.getString("COLUMN_NAME") == null)
          continue;
        RevKey ak = pTable.mKeys.get(name);
        if (ak == null) {
          ak = new RevKey();
          ak.mConsType = "AK";
          pTable.mKeys.put(name, ak);
        }
        // When a unique index has the same name as the primary key, the entry found is the "PK"
        // one, so its columns are not added a second time.
        if ("AK".equals(ak.mConsType))
          ak.mCols.add(rs.getString("COLUMN_NAME"));
      }
    } finally {
      rs.close();
    }
    // the unique index of the primary key is no alternate key
    for (Iterator<RevKey> it = pTable.mKeys.values().iterator(); it.hasNext();) {
      RevKey key = it.next();
      // The comparison follows list order, so a unique index on [A, B] is dropped when the key is
      // [A, B], but one on [B, A] is kept.
      if (pk != null && key != pk && key.mCols.equals(pk.mCols))
        it.remove();
    }
    rs = pMeta.getImportedKeys(pCatalog, pSchema, pTable.mName);
    try {
      while (rs.next()) {
        // An unnamed reference is called "FK_" + table + "_" + primary table, for example
        // FK_ORDERS_CUSTOMERS. All rows with the same name add their columns to one entry.
        String name = rs.getString("FK_NAME") != null ? rs.getString("FK_NAME") : "FK_" + pTable.mName + "_" + rs.getString("PKTABLE_NAME");
        RevFk fk = pTable.mFks.get(name);
        if (fk == null) {
          fk = new RevFk();
          // The catalog, schema and table of the primary side come from the first row of each
          // reference.
          fk.mPkCatalog = rs.getString("PKTABLE_CAT");
          fk.mPkSchema = rs.getString("PKTABLE_SCHEM");
          fk.mPkTable = rs.getString("PKTABLE_NAME");
          pTable.mFks.put(name, fk);
        }
        fk.mFkCols.add(rs.getString("FKCOLUMN_NAME"));
        fk.mPkCols.add(rs.getString("PKCOLUMN_NAME"));
      }
    } finally {
      rs.close();
    }
  }

  /**
   * Finds the connection of the model's logical schema in its reverse context, creates it through
   * pCreator and connects it. The caller must disconnect it.
   */
  private static SnpsConnection openConnection(SnpModel pModel, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection,
                                           DwgSecurityManager pSecurityToken, IDwgConnectConnectionCreator pCreator) throws Exception {
    SnpConnect connect = SnpConnect.getSnpConnect(pModel.getLschemaName(), pModel.getRevContext(), pRepositoryConnection, pSecurityConnection,
                                                  pSecurityToken);
    SnpsConnection data = pCreator.createDwgConnectConnection(connect).getConnectConnection();
    data.connect();
    return data;
  }

  private static Vector<SnpsStringPair> listTables(SnpModel pModel, String pPattern, String[] pTypes, DwgConnectConnection pRepositoryConnection,
                                                   DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken,
                                                   IDwgConnectConnectionCreator pCreator, Connection pConnection, SnpPschema pPschema) throws Exception {
    SnpPschema pschema = pPschema != null ? pPschema : SnpPschema.getSnpPSchemaCont(pModel.getLschemaName(), pModel.getRevContext(),
                                                                                   pSecurityConnection, pSecurityConnection, pSecurityToken);
    String[] types = null;
    // The codes are translated to JDBC types. A null array stays null, which JDBC takes as every
    // table type.
    if (pTypes != null) {
      types = new String[pTypes.length];
      for (int i = 0; i < pTypes.length; i++)
        types[i] = toJdbcType(pTypes[i]);
    }
    SnpsConnection data = pConnection != null ? null : openConnection(pModel, pRepositoryConnection, pSecurityConnection, pSecurityToken, pCreator);
    Connection conn = data != null ? data.getdBConnection() : pConnection;
    Vector<SnpsStringPair> res = new Vector<SnpsStringPair>();
    try {
      // A null pattern becomes "%", which matches every name.
      ResultSet rs = conn.getMetaData().getTables(pschema.getCatalogName(), pschema.getSchemaName(), pPattern == null ? "%" : pPattern, types);
      try {
        while (rs.next())
          res.addElement(new SnpsStringPair(rs.getString("TABLE_NAME"), toRepositoryType(rs.getString("TABLE_TYPE"))));
      } finally {
        rs.close();
      }
    } finally {
      if (data != null)
        data.disconnect();
    }
    return res;
  }

  /**
   * Returns the datastores of the data server matching the model's reverse pattern and type that
   * the model does not hold yet, as (name, type) pairs.
   */
  public static Vector<SnpsStringPair> getNewTables(SnpModel pModel, IDwgConnectConnectionCreator pCreator) throws Exception {
    // Passing no connection and no physical schema makes listTables open its own connection and
    // resolve the schema. Only the model's single reverse type code is listed.
    Vector<SnpsStringPair> all = listTables(pModel, pModel.getRevObjPatt(), new String[] { pModel.getRevObjType() }, pModel.getRepositoryConnection(),
                                            pModel.getSecurityConnection(), pModel.getSecurityToken(), pCreator, null, null);
    Vector<SnpsStringPair> res = new Vector<SnpsStringPair>();
    // Datastores already in the model are matched by RES_NAME (false), not by TABLE_NAME.
    for (SnpsStringPair pair : all)
      if (findTable(pModel, pair.getName(), false) == null)
        res.addElement(pair);
    return res;
  }

  /** Returns the I_TABLE of the model's datastore of the given name (TABLE_NAME, else RES_NAME), or null. */
  private static DbInt findTable(SnpModel pModel, String pName, boolean pTableNameMode) throws Exception {
    SnpsQuery qry = new SnpsQuery();
    qry.setDbConnection(pModel.getRepositoryConnection().getConnectConnection());
    try {
      // The mode only chooses the column that is compared. The name is bound as a parameter, and
      // only the first matching row is read.
      qry.setSqlTxt("select I_TABLE from SNP_TABLE where I_MOD=:I_MOD and " + (pTableNameMode ? "TABLE_NAME" : "RES_NAME") + "=:NAME");
      qry.addParam(pModel.getIMod(), Types.NUMERIC, "I_MOD");
      qry.addParam(pName, Types.VARCHAR, "NAME");
      ResultSet rs = qry.executeQuery();
      return rs.next() ? new DbInt(rs.getLong(1)) : null;
    } finally {
      qry.close();
    }
  }

  /**
   * Handles the reversed datastores (those read by phase 1 and those kept in SNP_REV_TABLE) that
   * are shortcuts in the model: with ALWAYS_MATERIALIZE
   * they are materialized by pMaterializer, or, without one, turned into plain datastores of the
   * model, so that setMetaData updates them.
   */
  public static void reverseManageShortcut(SnpModel pModel, ShortcutConflictMode pMode, boolean pTableNameMode,
                                           DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection,
                                           DwgSecurityManager pSecurityToken, SnpsProgressListenerLazy pProgressListener,
                                           IReverseMaterialize pMaterializer) throws Exception {
    // Any other mode returns at once, before the SNP_REV rows are read or deleted.
    if (pMode != ShortcutConflictMode.ALWAYS_MATERIALIZE)
      return;
    SnpsQuery rev = new SnpsQuery();
    rev.setDbConnection(pRepositoryConnection.getConnectConnection());
    try {
      // This merges the SNP_REV rows into the map and deletes them, so from here they live only in
      // memory until setMetaData writes them.
      readRevRows(rev, pModel, getRevTables(pModel));
    } finally {
      rev.close();
    }
    // Goes over every entry of the map, whether or not it was read, and skips names that the model
    // does not hold.
    for (RevTable table : getRevTables(pModel).values()) {
      DbInt iTable = findTable(pModel, table.mName, pTableNameMode);
      if (iTable == null)
        continue;
      SnpsQuery qry = new SnpsQuery();
      qry.setDbConnection(pRepositoryConnection.getConnectConnection());
      try {
        qry.setSqlTxt("select I_SC_ORIG_TABLE from SNP_TABLE where I_TABLE=:I_TABLE");
        qry.addParam(iTable, Types.NUMERIC, "I_TABLE");
        ResultSet rs = qry.executeQuery();
        rs.next();
        rs.getLong(1);
        // A null I_SC_ORIG_TABLE marks a plain datastore, which needs nothing done.
        if (rs.wasNull())
          continue;
        if (pMaterializer != null) {
          pMaterializer.materializeTable((SnpTable) SnpTable.getObjectByIdent(new SnpsParam[] { new SnpsParam(iTable, Types.NUMERIC, "I_TABLE") },
                                                                               pRepositoryConnection, pSecurityConnection, pSecurityToken), false);
        } else {
          // The update reuses the I_TABLE parameter that is already bound on this query.
          qry.setSqlTxt("update SNP_TABLE set I_SC_ORIG_TABLE=null, SC_ORIG_TABLE_TAG=null where I_TABLE=:I_TABLE");
          qry.executeUpdate();
        }
      } finally {
        qry.close();
      }
    }
  }

  /**
   * Writes the datastores read by phase 1 into the model: a datastore is matched by TABLE_NAME when
   * pTableNameMode is set, else by RES_NAME, and inserted when the model has none; its columns are
   * matched by name, and its primary and alternate keys and its database references are written
   * again, a reference pointing to the model's datastore of the primary table name when there is
   * one. What phase 1 kept for the model is then forgotten.
   * @param pNewTables when not null, receives the inserted datastores.
   * @param pUpdatedTables when not null, receives the updated datastores.
   */
  public static void setMetaData(SnpModel pModel, boolean pTableNameMode, DwgConnectConnection pRepositoryConnection,
                                 DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken,
                                 SnpsProgressListenerLazy pProgressListener, Vector<SnpTable> pNewTables, Vector<SnpTable> pUpdatedTables) throws Exception {
    Map<String, RevTable> revTables = getRevTables(pModel);
    SnpSubModel subModel = pModel.getDefaultSubModel();
    SnpsQuery qry = new SnpsQuery();
    qry.setDbConnection(pRepositoryConnection.getConnectConnection());
    try {
      // The SNP_REV rows are merged first, so they are written in this same pass; they are deleted
      // from the repository here.
      readRevRows(qry, pModel, revTables);
      for (RevTable table : revTables.values()) {
        if (!table.mRead)
          continue;
        DbInt iTable = findTable(pModel, table.mName, pTableNameMode);
        boolean isNew = iTable == null;
        // One query object is shared by every statement, so each statement clears the parameters
        // of the one before.
        qry.clearParams();
        if (isNew) {
          iTable = new SnpTable(pSecurityToken).computeNextId(pRepositoryConnection, pSecurityConnection, pSecurityToken);
          // The single NAME parameter fills TABLE_NAME, RES_NAME and TABLE_ALIAS.
          qry.setSqlTxt("insert into SNP_TABLE (I_TABLE, I_MOD, I_SUB_MODEL, TABLE_NAME, RES_NAME, TABLE_ALIAS, TABLE_TYPE, GLOBAL_ID)"
                        + " values (:I_TABLE, :I_MOD, :I_SUB_MODEL, :NAME, :NAME, :NAME, :TABLE_TYPE, :GLOBAL_ID)");
          qry.addParam(UUID.randomUUID().toString(), Types.VARCHAR, "GLOBAL_ID");
          qry.addParam(iTable, Types.NUMERIC, "I_TABLE");
          qry.addParam(pModel.getIMod(), Types.NUMERIC, "I_MOD");
          // I_SUB_MODEL is bound to null when the model has no default sub-model.
          qry.addParam(subModel == null ? null : subModel.getISmod(), Types.NUMERIC, "I_SUB_MODEL");
          qry.addParam(table.mName, Types.VARCHAR, "NAME");
          qry.addParam(table.mType, Types.VARCHAR, "TABLE_TYPE");
        } else {
          // An existing datastore has only its type rewritten; its names are left as they are.
          qry.setSqlTxt("update SNP_TABLE set TABLE_TYPE=:TABLE_TYPE where I_TABLE=:I_TABLE");
          qry.addParam(table.mType, Types.VARCHAR, "TABLE_TYPE");
          qry.addParam(iTable, Types.NUMERIC, "I_TABLE");
        }
        qry.executeUpdate();
        // Columns are written before keys, because setKeys needs the map from column name to I_COL
        // that setColumns returns.
        Map<String, DbInt> cols = setColumns(qry, iTable, table, pRepositoryConnection, pSecurityConnection, pSecurityToken);
        setKeys(qry, iTable, table, cols, pRepositoryConnection, pSecurityConnection, pSecurityToken);
        Vector<SnpTable> written = isNew ? pNewTables : pUpdatedTables;
        if (written != null)
          written.addElement((SnpTable) SnpTable.getObjectByIdent(new SnpsParam[] { new SnpsParam(iTable, Types.NUMERIC, "I_TABLE") },
                                                                  pRepositoryConnection, pSecurityConnection, pSecurityToken));
      }
      // once all datastores are written, so that a reference finds its primary datastore
      for (RevTable table : revTables.values())
        if (table.mRead)
          setReferences(qry, pModel, findTable(pModel, table.mName, pTableNameMode), table, pTableNameMode, pRepositoryConnection,
                        pSecurityConnection, pSecurityToken);
    } finally {
      qry.close();
    }
    // The clear runs only when every write succeeded; after an exception the read datastores stay
    // in memory.
    revTables.clear();
  }

  /**
   * Adds to what phase 1 read for the model the datastores and columns kept in SNP_REV_TABLE and SNP_REV_COL (by a
   * customized reverse's knowledge module or a file reverse), columns in POS order, and deletes those rows.
   */
  private static void readRevRows(SnpsQuery pQry, SnpModel pModel, Map<String, RevTable> pRevTables) throws Exception {
    pQry.clearParams();
    pQry.setSqlTxt("select TABLE_NAME, TABLE_TYPE from SNP_REV_TABLE where I_MOD=:I_MOD");
    pQry.addParam(pModel.getIMod(), Types.NUMERIC, "I_MOD");
    ResultSet rs = pQry.executeQuery();
    while (rs.next()) {
      RevTable table = pRevTables.get(rs.getString(1));
      if (table == null) {
        table = new RevTable();
        table.mName = rs.getString(1);
        pRevTables.put(table.mName, table);
      }
      // The type comes from SNP_REV_TABLE, else from what was already known, else it is "T".
      table.mType = rs.getString(2) != null ? rs.getString(2) : table.mType != null ? table.mType : "T";
      table.mRead = true;
      // A listed datastore gets its columns only from SNP_REV_COL, while its keys and references
      // from JDBC stay.
      table.mCols.clear();
    }
    pQry.setSqlTxt("select TABLE_NAME, COL_NAME, SOURCE_DT, LONGC, SCALEC, COL_MANDATORY from SNP_REV_COL where I_MOD=:I_MOD order by TABLE_NAME, POS");
    rs = pQry.executeQuery();
    while (rs.next()) {
      RevTable table = pRevTables.get(rs.getString(1));
      // Columns of datastores that are absent or unread are skipped. A datastore read over JDBC
      // but not listed in SNP_REV_TABLE gets these columns added after its own.
      if (table == null || !table.mRead)
        continue;
      RevCol col = new RevCol();
      col.mName = rs.getString(2);
      col.mDt = rs.getString(3);
      col.mLength = rs.getInt(4);
      col.mScale = rs.getInt(5);
      col.mMandatory = "1".equals(rs.getString(6));
      table.mCols.add(col);
    }
    // The rows are deleted as soon as they are read, so each set is used only once.
    deleteRevRows(pQry, pModel);
  }

  private static void deleteRevRows(SnpsQuery pQry, SnpModel pModel) throws Exception {
    pQry.clearParams();
    // The column rows are deleted before the table rows.
    pQry.setSqlTxt("delete from SNP_REV_COL where I_MOD=:I_MOD");
    pQry.addParam(pModel.getIMod(), Types.NUMERIC, "I_MOD");
    pQry.executeUpdate();
    // This delete reuses the I_MOD parameter that is already bound.
    pQry.setSqlTxt("delete from SNP_REV_TABLE where I_MOD=:I_MOD");
    pQry.executeUpdate();
  }

  private static Map<String, DbInt> setColumns(SnpsQuery pQry, DbInt pITable, RevTable pTable, DwgConnectConnection pRepositoryConnection,
                                              DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception {
    // Existing columns are keyed by name. New ones are added to this map, so the map returned
    // holds every column that setKeys may name.
    Map<String, DbInt> cols = new HashMap<String, DbInt>();
    pQry.clearParams();
    pQry.setSqlTxt("select I_COL, COL_NAME from SNP_COL where I_TABLE=:I_TABLE");
    pQry.addParam(pITable, Types.NUMERIC, "I_TABLE");
    ResultSet rs = pQry.executeQuery();
    while (rs.next())
      cols.put(rs.getString(2), new DbInt(rs.getLong(1)));
    // POS counts from 1 in list order, so the third reversed column gets 3. Existing columns that
    // are not in the list keep their rows unchanged.
    int pos = 0;
    for (RevCol col : pTable.mCols) {
      DbInt iCol = cols.get(col.mName);
      pQry.clearParams();
      if (iCol == null) {
        iCol = new SnpCol(pSecurityToken).computeNextId(pRepositoryConnection, pSecurityConnection, pSecurityToken);
        cols.put(col.mName, iCol);
        pQry.setSqlTxt("insert into SNP_COL (I_COL, I_TABLE, COL_NAME, POS, SOURCE_DT, LONGC, SCALEC, COL_MANDATORY, GLOBAL_ID)"
                       + " values (:I_COL, :I_TABLE, :COL_NAME, :POS, :SOURCE_DT, :LONGC, :SCALEC, :COL_MANDATORY, :GLOBAL_ID)");
        pQry.addParam(UUID.randomUUID().toString(), Types.VARCHAR, "GLOBAL_ID");
      } else {
        pQry.setSqlTxt("update SNP_COL set COL_NAME=:COL_NAME, POS=:POS, SOURCE_DT=:SOURCE_DT, LONGC=:LONGC, SCALEC=:SCALEC,"
                       + " COL_MANDATORY=:COL_MANDATORY where I_COL=:I_COL and I_TABLE=:I_TABLE");
      }
      pQry.addParam(iCol, Types.NUMERIC, "I_COL");
      pQry.addParam(pITable, Types.NUMERIC, "I_TABLE");
      pQry.addParam(col.mName, Types.VARCHAR, "COL_NAME");
      pQry.addParam(new DbInt(++pos), Types.NUMERIC, "POS");
      pQry.addParam(col.mDt, Types.VARCHAR, "SOURCE_DT");
      pQry.addParam(new DbInt(col.mLength), Types.NUMERIC, "LONGC");
      pQry.addParam(new DbInt(col.mScale), Types.NUMERIC, "SCALEC");
      pQry.addParam(col.mMandatory ? "1" : "0", Types.VARCHAR, "COL_MANDATORY");
      pQry.executeUpdate();
    }
    return cols;
  }

  private static void setKeys(SnpsQuery pQry, DbInt pITable, RevTable pTable, Map<String, DbInt> pCols, DwgConnectConnection pRepositoryConnection,
                              DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception {
    pQry.clearParams();
    // Only PK and AK keys are replaced, and other constraint types stay. Key columns are deleted
    // before their keys.
    pQry.setSqlTxt("delete from SNP_KEY_COL where I_KEY in (select I_KEY from SNP_KEY where I_TABLE=:I_TABLE and CONS_TYPE in ('PK', 'AK'))");
    pQry.addParam(pITable, Types.NUMERIC, "I_TABLE");
    pQry.executeUpdate();
    pQry.setSqlTxt("delete from SNP_KEY where I_TABLE=:I_TABLE and CONS_TYPE in ('PK', 'AK')");
    pQry.executeUpdate();
    for (Map.Entry<String, RevKey> entry : pTable.mKeys.entrySet()) {
      RevKey key = entry.getValue();
      DbInt iKey = new SnpKey(pSecurityToken).computeNextId(pRepositoryConnection, pSecurityConnection, pSecurityToken);
      pQry.clearParams();
      pQry.setSqlTxt("insert into SNP_KEY (I_KEY, I_TABLE, KEY_NAME, CONS_TYPE, IND_ACTIVE, IND_DB, GLOBAL_ID)"
                     + " values (:I_KEY, :I_TABLE, :KEY_NAME, :CONS_TYPE, '1', '1', :GLOBAL_ID)");
      pQry.addParam(UUID.randomUUID().toString(), Types.VARCHAR, "GLOBAL_ID");
      pQry.addParam(iKey, Types.NUMERIC, "I_KEY");
      pQry.addParam(pITable, Types.NUMERIC, "I_TABLE");
      pQry.addParam(entry.getKey(), Types.VARCHAR, "KEY_NAME");
      pQry.addParam(key.mConsType, Types.VARCHAR, "CONS_TYPE");
      pQry.executeUpdate();
      int pos = 0;
      for (String colName : key.mCols) {
        pQry.clearParams();
        pQry.setSqlTxt("insert into SNP_KEY_COL (I_KEY, I_COL, POS, GLOBAL_ID) values (:I_KEY, :I_COL, :POS, :GLOBAL_ID)");
        pQry.addParam(UUID.randomUUID().toString(), Types.VARCHAR, "GLOBAL_ID");
        pQry.addParam(iKey, Types.NUMERIC, "I_KEY");
        // The column id comes from the map that setColumns returned.
        pQry.addParam(pCols.get(colName), Types.NUMERIC, "I_COL");
        // Key columns get POS from 1 in the order of mCols.
        pQry.addParam(new DbInt(++pos), Types.NUMERIC, "POS");
        pQry.executeUpdate();
      }
    }
  }

  private static void setReferences(SnpsQuery pQry, SnpModel pModel, DbInt pITable, RevTable pTable, boolean pTableNameMode,
                                    DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection,
                                    DwgSecurityManager pSecurityToken) throws Exception {
    pQry.clearParams();
    // Only references of type 'D' in which this datastore is the foreign side are replaced.
    pQry.setSqlTxt("delete from SNP_JOIN_COL where I_JOIN in (select I_JOIN from SNP_JOIN where I_TABLE_FK=:I_TABLE and FK_TYPE='D')");
    pQry.addParam(pITable, Types.NUMERIC, "I_TABLE");
    pQry.executeUpdate();
    pQry.setSqlTxt("delete from SNP_JOIN where I_TABLE_FK=:I_TABLE and FK_TYPE='D'");
    pQry.executeUpdate();
    for (Map.Entry<String, RevFk> entry : pTable.mFks.entrySet()) {
      RevFk fk = entry.getValue();
      // The primary datastore is looked up in the same mode as the datastore itself.
      DbInt iPkTable = findTable(pModel, fk.mPkTable, pTableNameMode);
      DbInt iJoin = new SnpJoin(pSecurityToken).computeNextId(pRepositoryConnection, pSecurityConnection, pSecurityToken);
      pQry.clearParams();
      pQry.setSqlTxt("insert into SNP_JOIN (I_JOIN, I_TABLE_FK, I_TABLE_PK, FK_NAME, PK_CATALOG, PK_SCHEMA, PK_TABLE_NAME, PK_TABLE_ALIAS, FK_TYPE, IND_ACTIVE, GLOBAL_ID)"
                     + " values (:I_JOIN, :I_TABLE_FK, :I_TABLE_PK, :FK_NAME, :PK_CATALOG, :PK_SCHEMA, :PK_TABLE_NAME, :PK_TABLE_NAME, 'D', '1', :GLOBAL_ID)");
      pQry.addParam(UUID.randomUUID().toString(), Types.VARCHAR, "GLOBAL_ID");
      pQry.addParam(iJoin, Types.NUMERIC, "I_JOIN");
      pQry.addParam(pITable, Types.NUMERIC, "I_TABLE_FK");
      pQry.addParam(iPkTable, Types.NUMERIC, "I_TABLE_PK");
      pQry.addParam(entry.getKey(), Types.VARCHAR, "FK_NAME");
      pQry.addParam(fk.mPkCatalog, Types.VARCHAR, "PK_CATALOG");
      pQry.addParam(fk.mPkSchema, Types.VARCHAR, "PK_SCHEMA");
      pQry.addParam(fk.mPkTable, Types.VARCHAR, "PK_TABLE_NAME");
      pQry.executeUpdate();
      for (int i = 0; i < fk.mFkCols.size(); i++) {
        pQry.clearParams();
        // Both column ids are found by subqueries on column name within each datastore, and the
        // primary column's name is also stored as text.
        pQry.setSqlTxt("insert into SNP_JOIN_COL (I_JOIN, I_COL_FK, I_COL_PK, PK_COL_NAME, POS, GLOBAL_ID)"
                       + " values (:I_JOIN, (select I_COL from SNP_COL where I_TABLE=:I_TABLE_FK and COL_NAME=:FK_COL_NAME),"
                       + " (select I_COL from SNP_COL where I_TABLE=:I_TABLE_PK and COL_NAME=:PK_COL_NAME), :PK_COL_NAME, :POS, :GLOBAL_ID)");
        pQry.addParam(UUID.randomUUID().toString(), Types.VARCHAR, "GLOBAL_ID");
        pQry.addParam(iJoin, Types.NUMERIC, "I_JOIN");
        pQry.addParam(pITable, Types.NUMERIC, "I_TABLE_FK");
        pQry.addParam(fk.mFkCols.get(i), Types.VARCHAR, "FK_COL_NAME");
        pQry.addParam(iPkTable, Types.NUMERIC, "I_TABLE_PK");
        pQry.addParam(fk.mPkCols.get(i), Types.VARCHAR, "PK_COL_NAME");
        // POS follows the parallel column lists, starting at 1.
        pQry.addParam(new DbInt(i + 1), Types.NUMERIC, "POS");
        pQry.executeUpdate();
      }
    }
  }

  /**
   * Returns the datatypes of the technology (SNP_DT), by upper-case datatype name.
   */
  public static Map<String, SnpDt> getDataTypesCache(SnpModel pModel, SnpTechno pTechno, DwgConnectConnection pRepositoryConnection,
                                                     DwgConnectConnection pSecurityConnection, DwgSecurityManager pSecurityToken) throws Exception {
    // Names are upper-cased, so two datatypes that differ only in case keep the last one read, and
    // rows without a name are skipped.
    Map<String, SnpDt> res = new HashMap<String, SnpDt>();
    SnpsQuery qry = new SnpsQuery();
    qry.setDbConnection(pSecurityConnection.getConnectConnection());
    try {
      qry.setSqlTxt("select I_DT, DT_NAME from SNP_DT where I_TECHNO=:I_TECHNO");
      qry.addParam(pTechno.getITechno(), Types.NUMERIC, "I_TECHNO");
      ResultSet rs = qry.executeQuery();
      while (rs.next()) {
        if (rs.getString(2) != null)
          res.put(rs.getString(2).toUpperCase(), (SnpDt) SnpDt.getObjectByIdent(
                    new SnpsParam[] { new SnpsParam(new DbInt(rs.getLong(1)), Types.NUMERIC, "I_DT") }, pSecurityConnection, pSecurityConnection, pSecurityToken));
      }
    } finally {
      qry.close();
    }
    return res;
  }

  /**
   * Forgets the datastores that phase 1 read for the model and that were not written yet.
   */
  public static void resetRevTables(SnpModel pModel, DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection,
                                    DwgSecurityManager pSecurityToken, SnpsProgressListenerLazy pProgressListener) throws Exception {
    // The model's in-memory entry is removed under the same lock that getRevTables uses.
    synchronized (mRevTables) {
      mRevTables.remove(Long.valueOf(pModel.getIMod().getLongValue()));
    }
    SnpsQuery qry = new SnpsQuery();
    qry.setDbConnection(pRepositoryConnection.getConnectConnection());
    try {
      // The pending SNP_REV rows of the model are deleted too, so the next phase 2 does not write
      // them.
      deleteRevRows(qry, pModel);
    } finally {
      qry.close();
    }
  }
}
