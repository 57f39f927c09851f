package com.torrorix.dwg.codeinterpretor;

import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.HashSet;
import java.util.Set;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.snpreference.SnpReferenceInterne;
import com.torrorix.interaction.SnpsInteractor;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpTable;

/**
 * Generator of the source of the data services of a model and of its datastores, from the
 * service knowledge module's template.
 */
public class SnpServiceGenerator extends SnpGeneratorSQLCIT {

    public SnpServiceGenerator(SnpsInteractor pInteractor, DwgSecurityManager pSecurityToken,
                    DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection,
                    boolean pLegacyIdCompatible) {
        super(pInteractor, pSecurityToken, pRepositoryConnection, pSecurityConnection, pLegacyIdCompatible);
    }

    /** Writes the service source of a datastore; returns the scripting languages it uses. */
    public Set generateService(SnpTable pTable, String pContextCode, String pTemplate, OutputStream pOut) throws Exception {
        // A datastore's service is generated against the model its link points to.
        SnpModel model = (SnpModel) pTable.getLinkTableModel().getInstance();
        return generate(new SnpServiceReference(this, model, pTable, pContextCode), pTemplate, pTable.getWsName(), pOut);
    }

    /** Writes the service source of a model; returns the scripting languages it uses. */
    public Set generateService(SnpModel pModel, String pContextCode, String pTemplate, OutputStream pOut) throws Exception {
        return generate(new SnpServiceReference(this, pModel, null, pContextCode), pTemplate, pModel.getWsName(), pOut);
    }

    /** Runs the template through the code interpreter of the generation phase and writes the source in UTF-8. */
    private Set generate(SnpServiceReference pRef, String pTemplate, String pName, OutputStream pOut) throws Exception {
        String source = pRef.transform(pTemplate, pName, "SERVICE");
        // The stream is flushed but not closed; closing it is left to the caller.
        pOut.write(source.getBytes("UTF-8"));
        pOut.flush();
        return pRef.getLanguagesUsed();
    }

    /**
     * The reference of the generation phase of a data service: the model, the datastore (none for
     * the model's service) and the context of the generation, read by the template.
     */
    public static class SnpServiceReference extends SnpReferenceInterne {

        private final SnpModel mModel;
        private final SnpTable mTable;
        private final Set<String> mLanguagesUsed = new HashSet<String>();

        SnpServiceReference(SnpServiceGenerator pGenerator, SnpModel pModel, SnpTable pTable, String pContextCode)
            throws Exception {
            super(1, pGenerator.mRepositoryConnection, pGenerator.mSecurityConnection, pGenerator.mSecurityToken);
            setLegacyIdCompatible(pGenerator.mLegacyIdCompatible);
            mModel = pModel;
            mTable = pTable;
            setCurrentContextCode(pContextCode);
            setDestContextCode(pContextCode);
            setLSchemaName(pModel.getLschemaName());
        }

        /** The BSF languages of the journalizing tasks the template wrote. */
        Set<String> getLanguagesUsed() {
            return mLanguagesUsed;
        }

        /** Runs the code blocks of a text with this reference, on an interpreter of its own. */
        String transform(String pText, String pName, String pInstance) throws Exception {
            // The thread id keeps generations on different threads on separate interpreters, for
            // example "SERVICE" on thread 17 gives "SERVICE17".
            String instanceName = pInstance + Thread.currentThread().getId();
            SnpCodeInterpretor interpretor = SnpCodeInterpretor.getInstance(instanceName, this,
                                                                           SnpCodeInterpretor.ClasspathSource.NONE);
            try {
                return interpretor.transform(pText, pName);
            } finally {
                // The interpreter is unregistered even when the transformation throws.
                interpretor.remove();
            }
        }

        /** A column of the model's row (SNP_MODEL), such as WS_NAME or WS_JAVA_PACKAGE; null for another name. */
        public String getModel(String pPropertyName) throws Exception {
            // Null is returned both when the row is missing and when no column has that name; the
            // name is matched ignoring case.
            return readColumn("select * from SNP_MODEL where I_MOD=:ID", mModel.getIMod(), pPropertyName);
        }

        /** A column of the datastore's row (SNP_TABLE), such as RES_NAME or WS_ENTITY_NAME; null for another name. */
        public String getDataStore(String pPropertyName) throws Exception {
            // The model's own service has no datastore, so every property is null there.
            return mTable == null ? null : readColumn("select * from SNP_TABLE where I_TABLE=:ID", mTable.getITable(), pPropertyName);
        }

        private String readColumn(String pSql, Object pId, String pPropertyName) throws Exception {
            SnpsQuery qry = new SnpsQuery();
            qry.setDbConnection(mRepositoryConnection.getConnectConnection());
            qry.setSqlTxt(pSql);
            qry.addParam(pId, Types.NUMERIC, "ID");
            try {
                ResultSet rs = qry.executeQuery();
                if (!rs.next()) {
                    return null;
                }
                ResultSetMetaData meta = rs.getMetaData();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    if (meta.getColumnLabel(i).equalsIgnoreCase(pPropertyName)) {
                        return rs.getString(i);
                    }
                }
                return null;
            } finally {
                qry.close();
            }
        }

        /**
         * The columns of the datastore in their order, each written with the pattern: [NAME] stands
         * for the column NAME of the column's row (SNP_COL), [JDBC_TYPE] for its java.sql.Types
         * code (of the data type's driver name in the model's technology), [NULLABLE] and [PK] for
         * true or false.
         */
        public String getColList(String pStart, String pPattern, String pSeparator, String pEnd) throws Exception {
            if (mTable == null) {
                return "";
            }
            SnpsQuery qry = new SnpsQuery();
            qry.setDbConnection(mRepositoryConnection.getConnectConnection());
            // PK is 'true' when the column belongs to any key whose CONS_TYPE is 'PK'.
            qry.setSqlTxt("select C.*, case when exists (select 1 from SNP_KEY_COL KC, SNP_KEY K where KC.I_COL=C.I_COL"
                          + " and K.I_KEY=KC.I_KEY and K.CONS_TYPE='PK') then cast('true' as varchar(5)) else 'false' end PK"
                          + " from SNP_COL C where C.I_TABLE=:I_TABLE order by C.POS");
            qry.addParam(mTable.getITable(), Types.NUMERIC, "I_TABLE");
            StringBuilder res = new StringBuilder(pStart);
            try {
                ResultSet rs = qry.executeQuery();
                ResultSetMetaData meta = rs.getMetaData();
                // The separator goes only between items. A datastore without columns gives pStart
                // followed by pEnd.
                for (boolean first = true; rs.next(); first = false) {
                    // NULLABLE is true unless COL_MANDATORY is exactly "1", so a null flag counts
                    // as nullable.
                    String item = pPattern.replace("[JDBC_TYPE]", String.valueOf(getJdbcType(rs.getString("SOURCE_DT"))))
                        .replace("[NULLABLE]", String.valueOf(!"1".equals(rs.getString("COL_MANDATORY"))));
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        String value = rs.getString(i);
                        // Placeholders use the upper-cased column label, and a null value becomes
                        // an empty string. For example "[PK]" becomes "true" for a key column.
                        item = item.replace("[" + meta.getColumnLabel(i).toUpperCase() + "]", value == null ? "" : value);
                    }
                    res.append(first ? "" : pSeparator).append(item);
                }
            } finally {
                qry.close();
            }
            return res.append(pEnd).toString();
        }

        /** The java.sql.Types code of a data type of the model's technology, by its driver name; OTHER if unknown. */
        private int getJdbcType(String pSourceDt) throws Exception {
            SnpsQuery qry = new SnpsQuery();
            qry.setDbConnection(mSecurityConnection.getConnectConnection());
            qry.setSqlTxt("select D.DT_DRIVER from SNP_DT D, SNP_TECHNO T where D.I_TECHNO=T.I_TECHNO"
                          + " and T.TECH_INT_NAME=:TECH_INT_NAME and D.DT_SOURCE=:DT_SOURCE");
            // The model's technology is read again with a query for every column looked up.
            qry.addParam(getModel("TECH_INT_NAME"), Types.VARCHAR, "TECH_INT_NAME");
            qry.addParam(pSourceDt, Types.VARCHAR, "DT_SOURCE");
            try {
                ResultSet rs = qry.executeQuery();
                // When the technology has no driver name for the type, the source type name itself
                // is looked up.
                String name = rs.next() && rs.getString(1) != null ? rs.getString(1) : pSourceDt;
                // The name is resolved as a public constant of java.sql.Types. For example
                // "varchar" gives VARCHAR, which is 12.
                return Types.class.getField(name.toUpperCase()).getInt(null);
            } catch (NoSuchFieldException e) {
                return Types.OTHER;
            } finally {
                qry.close();
            }
        }

        /**
         * The Java expressions of the tasks of the model's journalizing knowledge module for a
         * command of its consistent set (EXTEND, LOCK, UNLOCK or PURGE: the lines flagged KJM_EXTEND,
         * ...), in their order, separated by commas: each line's target command, its code blocks
         * resolved here, runs as a JKMTaskJDBC, or as a JKMTaskBSF in the language of a scripting
         * technology, on its transaction (auto commit when none), isolation level and commit setting,
         * ignoring errors when the line does.
         */
        public String getJKMTasks(String pCommand) throws Exception {
            // The command becomes part of a column name in the SQL below, so only these four
            // values may pass.
            if (!pCommand.matches("EXTEND|LOCK|UNLOCK|PURGE")) {
                throw new IllegalArgumentException("Unknown consistent set command " + pCommand);
            }
            SnpsQuery qry = new SnpsQuery();
            qry.setDbConnection(mRepositoryConnection.getConnectConnection());
            qry.setSqlTxt("select L.SQL_NAME, L.DEF_TECHNO, L.DEF_CONNECT_ID, L.DEF_ISOL_LEVEL, L.DEF_IND_COMMIT, L.IND_ERR,"
                          + " T.FULL_TEXT from SNP_LINE_TRT L left outer join SNP_TXT_HEADER T on T.I_TXT=L.DEF_I_TXT"
                          + " where L.I_TRT=:I_TRT and L.KJM_" + pCommand + "='1' order by L.ORD_TRT");
            qry.addParam(mModel.getITrtKjm(), Types.NUMERIC, "I_TRT");
            StringBuilder res = new StringBuilder();
            try {
                ResultSet rs = qry.executeQuery();
                while (rs.next()) {
                    String techno = rs.getString("DEF_TECHNO");
                    // The "SERVICEJKM" prefix keeps this interpreter apart from the "SERVICE" one
                    // that is still running the template on the same thread.
                    String text = transform(rs.getString("FULL_TEXT"), rs.getString("SQL_NAME"), "SERVICEJKM");
                    String connectId = rs.getString("DEF_CONNECT_ID");
                    String isolLevel = rs.getString("DEF_ISOL_LEVEL");
                    // Missing or non-numeric values become -1. For example no connection,
                    // isolation "2", commit "1" and IND_ERR "0" give: -1, 2, 1, "text", false.
                    String args = (connectId == null ? "-1" : connectId) + ", "
                                  + (isolLevel == null || !isolLevel.matches("\\d+") ? "-1" : isolLevel) + ", "
                                  + ("1".equals(rs.getString("DEF_IND_COMMIT")) ? "1" : "0") + ", "
                                  + javaString(text) + ", " + "1".equals(rs.getString("IND_ERR"));
                    // ",\n" goes only between tasks, so a module with no flagged lines yields an
                    // empty string.
                    res.append(res.length() == 0 ? "" : ",\n");
                    // Technologies whose execution channel is "B" run as JKMTaskBSF and are
                    // recorded in the languages returned. An unknown or null technology falls to
                    // JKMTaskJDBC.
                    if (techno != null && "B".equals(getExeChannel(techno))) {
                        mLanguagesUsed.add(techno);
                        res.append("new JKMTaskBSF(").append(javaString(techno.toLowerCase())).append(", ").append(args).append(")");
                    } else {
                        res.append("new JKMTaskJDBC(").append(args).append(")");
                    }
                }
            } finally {
                qry.close();
            }
            return res.toString();
        }

        private String getExeChannel(String pTechno) throws Exception {
            SnpsQuery qry = new SnpsQuery();
            qry.setDbConnection(mSecurityConnection.getConnectConnection());
            qry.setSqlTxt("select EXE_CHANEL from SNP_TECHNO where TECH_INT_NAME=:TECH_INT_NAME");
            qry.addParam(pTechno, Types.VARCHAR, "TECH_INT_NAME");
            try {
                ResultSet rs = qry.executeQuery();
                return rs.next() ? rs.getString(1) : null;
            } finally {
                qry.close();
            }
        }

        /** A Java string literal of the text. */
        private static String javaString(String pText) {
            // Null text becomes the literal null, not the string "null".
            if (pText == null) {
                return "null";
            }
            StringBuilder res = new StringBuilder("\"");
            for (char c : pText.toCharArray()) {
                // Only these five characters are escaped; all others, including other control
                // characters, are copied as they are.
                switch (c) {
                    case '\n': res.append("\\n"); break;
                    case '\r': res.append("\\r"); break;
                    case '\t': res.append("\\t"); break;
                    case '"': res.append("\\\""); break;
                    case '\\': res.append("\\\\"); break;
                    default: res.append(c);
                }
            }
            return res.append('"').toString();
        }
    }
}
