/*
 * Loads one repository model into a DwgModel with two queries on one SnpsQuery. The first query
 * reads the tables with their columns in position order; the second reads the primary and
 * alternate keys with their columns in key position order. The first pass fills two maps, table id
 * to table and column id to column, and the second pass uses them to attach each key to its table
 * and each key column to its column object. Catalog and schema come from the physical schema of
 * the model's logical schema in its reverse context, and they stay null when the model has no
 * reverse context.
 */
package com.torrorix.adh.rdb.model.factory;

import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpPschema;
import com.torrorix.rdb.model.SnpsRDBAK;
import com.torrorix.rdb.model.SnpsRDBColumn;
import com.torrorix.rdb.model.SnpsRDBKey;
import com.torrorix.rdb.model.SnpsRDBPK;
import com.torrorix.rdb.model.SnpsRDBTable;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.tools.core.progress.SnpsProgressListenerLazy;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the relational model of a repository model from its datastores (SNP_TABLE), their
 * columns (SNP_COL) and their primary and alternate keys (SNP_KEY, SNP_KEY_COL).
 */
public class DwgRDBModelFactory
{
    public DwgModel createRDBModelFromSnpModel(SnpModel pSnpModel, SnpsProgressListenerLazy pProgressListener) throws Exception
    {
        String catalog = null;
        String schema = null;
        if (pSnpModel.getRevContext() != null)
        {
            // The security connection is passed for both connection arguments of the lookup.
            SnpPschema pschema = SnpPschema.getSnpPSchemaCont(pSnpModel.getLschemaName(), pSnpModel.getRevContext(),
                    pSnpModel.getSecurityConnection(), pSnpModel.getSecurityConnection(), pSnpModel.getSecurityToken());
            catalog = pschema.getCatalogName();
            schema = pschema.getSchemaName();
        }
        DwgModel model = new DwgModel(catalog, schema);
        // These maps, filled in the first pass, are how the second pass finds tables and columns
        // by their repository ids.
        Map<Long, SnpsRDBTable> tables = new HashMap<Long, SnpsRDBTable>();
        Map<Long, SnpsRDBColumn> columns = new HashMap<Long, SnpsRDBColumn>();
        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(pSnpModel.getRepositoryConnection().getConnectConnection());
        try
        {
            // The outer join keeps a table that has no columns: it gives one row whose column
            // fields are null. Ordering by table keeps each table's rows together.
            qry.setSqlTxt("select T.I_TABLE, T.TABLE_NAME, C.I_COL, C.COL_NAME, C.SOURCE_DT, C.LONGC, C.SCALEC, C.COL_MANDATORY"
                    + " from SNP_TABLE T left outer join SNP_COL C on C.I_TABLE=T.I_TABLE where T.I_MOD=:I_MOD order by T.I_TABLE, C.POS");
            qry.addParam(pSnpModel.getIMod(), Types.NUMERIC, "I_MOD");
            ResultSet rs = qry.executeQuery();
            while (rs.next())
            {
                Long iTable = Long.valueOf(rs.getLong(1));
                SnpsRDBTable table = tables.get(iTable);
                // The first row of a table creates it and adds it to the model once; later rows
                // reuse it from the map.
                if (table == null)
                {
                    table = new SnpsRDBTable(rs.getString(2));
                    tables.put(iTable, table);
                    model.addTable(table);
                }
                // A null column name marks the single row of a table with no columns.
                if (rs.getString(4) != null)
                {
                    String dtCode = rs.getString(5);
                    // The column is mandatory only when COL_MANDATORY is "1"; any other value,
                    // null included, makes it nullable. A null length or scale is read by getInt
                    // as 0.
                    SnpsRDBColumn col = new SnpsRDBColumn(rs.getString(4), DwgModel.getDataType(dtCode), dtCode, rs.getInt(6), rs.getInt(7),
                            !"1".equals(rs.getString(8)));
                    table.addColumn(col);
                    columns.put(Long.valueOf(rs.getLong(3)), col);
                }
            }
            // Inner joins mean that only keys with at least one column are read, and the filter
            // keeps only PK and AK.
            qry.setSqlTxt("select K.I_KEY, K.I_TABLE, K.KEY_NAME, K.CONS_TYPE, KC.I_COL from SNP_TABLE T, SNP_KEY K, SNP_KEY_COL KC"
                    + " where K.I_TABLE=T.I_TABLE and KC.I_KEY=K.I_KEY and T.I_MOD=:I_MOD and K.CONS_TYPE in ('PK', 'AK') order by K.I_KEY, KC.POS");
            // No parameter is added for this query; the I_MOD parameter added for the first query
            // is not added again.
            rs = qry.executeQuery();
            Map<Long, SnpsRDBKey> keys = new HashMap<Long, SnpsRDBKey>();
            while (rs.next())
            {
                Long iKey = Long.valueOf(rs.getLong(1));
                SnpsRDBKey key = keys.get(iKey);
                if (key == null)
                {
                    SnpsRDBTable table = tables.get(Long.valueOf(rs.getLong(2)));
                    // CONS_TYPE "PK" gives a primary key; the only other value the filter lets
                    // through, "AK", gives an alternate key.
                    key = "PK".equals(rs.getString(4)) ? new SnpsRDBPK(rs.getString(3), table) : new SnpsRDBAK(rs.getString(3), table);
                    table.addKey(key);
                    keys.put(iKey, key);
                }
                // Key columns are appended in KC.POS order, and each is the same object the table
                // holds.
                key.addColumn(columns.get(Long.valueOf(rs.getLong(5))));
            }
        }
        finally
        {
            // The query is closed whether or not either pass fails.
            qry.close();
        }
        return model;
    }
}
