package com.torrorix.dwg.codeinterpretor;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.snpreference.SnpReferenceInterne;
import com.torrorix.interaction.SnpsInteractor;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.tools.core.SnpsStringTools;
import com.torrorix.tools.core.exception.SnpsSimpleMessageException;

/**
 * Generator of the static control of a datastore through the check knowledge module (CKM) of its
 * model.
 */
public class SnpGeneratorControl extends SnpGeneratorSQLCIT {

    public SnpGeneratorControl(SnpsInteractor pInteractor, DwgSecurityManager pSecurityToken,
                               DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection,
                               boolean pLegacyIdCompatible) {
        // Passes everything on unchanged; control generation adds no state of its own.
        super(pInteractor, pSecurityToken, pRepositoryConnection, pSecurityConnection, pLegacyIdCompatible);
    }

    /** The constraint kinds of the CKM lines: their flag column and the query of the datastore's constraints of that kind. */
    private static final String[][] CONSTRAINTS = {
        { "KCM_PK", "select KEY_NAME, null, null from SNP_KEY where I_TABLE=:I_TABLE and CONS_TYPE='PK' order by KEY_NAME" },
        { "KCM_AK", "select KEY_NAME, I_KEY, null from SNP_KEY where I_TABLE=:I_TABLE and CONS_TYPE='AK' order by KEY_NAME" },
        { "KCM_JOIN", "select FK_NAME, PK_TABLE_NAME, null from SNP_JOIN where I_TABLE_FK=:I_TABLE order by FK_NAME" },
        { "KCM_COND", "select C.COND_NAME, S.FULL_TEXT, M.FULL_TEXT from SNP_COND C left outer join SNP_TXT_HEADER S on S.I_TXT=C.I_TXT_COND_SQL"
                      + " left outer join SNP_TXT_HEADER M on M.I_TXT=C.I_TXT_COND_MESS where C.I_TABLE=:I_TABLE order by C.COND_NAME" },
        { "KCM_NULL", "select COL_NAME, null, null from SNP_COL where I_TABLE=:I_TABLE and COL_MANDATORY='1' order by POS" } };

    /**
     * Writes under the step pNno of the scenario pScenNo the static control of the datastore pITable
     * in the context, numbered from pTaskNo: one task (type C) per line of its model's CKM, in line
     * order; a line flagged for a kind of constraint (primary key, alternate key, reference,
     * condition, mandatory column) once per such constraint of the datastore, as odiRef.getPK,
     * getAK, getFK, getCK or getNotNullCol gives it; a line deleting the errors only when
     * pDeleteErrors. The code blocks are resolved with the check context of the datastore (see
     * CheckReference); a line with no schema of its own runs on the model's. Returns the number of
     * the next task.
     */
    long genCheckTasks(DbInt pScenNo, long pNno, long pTaskNo, DbInt pITable, String pContextCode, boolean pDeleteErrors)
        throws Exception {
        CheckReference ref = new CheckReference(mRepositoryConnection, mSecurityConnection, mSecurityToken);
        ref.mITable = pITable;
        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(mRepositoryConnection.getConnectConnection());
        qry.setSqlTxt("select T.TABLE_NAME, T.RES_NAME, M.COD_MOD, M.LSCHEMA_NAME, M.TECH_INT_NAME, M.I_TRT_KCM"
                      + " from SNP_TABLE T, SNP_MODEL M where M.I_MOD=T.I_MOD and T.I_TABLE=:I_TABLE");
        qry.addParam(pITable, Types.NUMERIC, "I_TABLE");
        DbInt kcm;
        try {
            ResultSet rs = qry.executeQuery();
            // The datastore must exist. With no row, the reads below fail.
            rs.next();
            ref.mTableName = rs.getString("TABLE_NAME");
            ref.mResName = rs.getString("RES_NAME");
            ref.mModCode = rs.getString("COD_MOD");
            ref.mLschemaName = rs.getString("LSCHEMA_NAME");
            ref.mTechno = rs.getString("TECH_INT_NAME");
            // A null I_TRT_KCM gives a null DbInt, which the check below turns into an error
            // naming the model.
            kcm = new DbInt(rs.getLong("I_TRT_KCM"), rs.wasNull());
        } finally {
            qry.close();
        }
        if (DbInt.isNull(kcm)) {
            throw new SnpsSimpleMessageException("The model " + ref.mModCode + " has no check knowledge module.");
        }
        // Code blocks resolve against the given context and the model's logical schema unless a
        // line has its own.
        ref.setCurrentContextCode(pContextCode);
        ref.setLSchemaName(ref.mLschemaName);

        SnpsQuery lines = new SnpsQuery();
        lines.setDbConnection(mRepositoryConnection.getConnectConnection());
        lines.setSqlTxt("select L.SQL_NAME, L.ORD_TRT, L.IND_ERR, L.LOG_LEV_DET, L.IND_LOG_NB, L.IND_LOG_FINAL_CMD, L.KCM_PK, L.KCM_AK,"
                        + " L.KCM_JOIN, L.KCM_COND, L.KCM_NULL, L.KCM_ERR_DEL,"
                        + " L.COL_TECHNO, L.COL_LSCHEMA_NAME, L.COL_CONNECT_ID, L.COL_IND_COMMIT, L.COL_ISOL_LEVEL, C.FULL_TEXT COL_TXT,"
                        + " L.DEF_TECHNO, L.DEF_LSCHEMA_NAME, L.DEF_CONNECT_ID, L.DEF_IND_COMMIT, L.DEF_ISOL_LEVEL, D.FULL_TEXT DEF_TXT"
                        + " from SNP_LINE_TRT L left outer join SNP_TXT_HEADER C on C.I_TXT=L.COL_I_TXT"
                        + " left outer join SNP_TXT_HEADER D on D.I_TXT=L.DEF_I_TXT where L.I_TRT=:I_TRT order by L.ORD_TRT");
        // Lines come in ORD_TRT order, and tasks are numbered in that order.
        lines.addParam(kcm, Types.NUMERIC, "I_TRT");
        SnpsQuery task = new SnpsQuery();
        task.setDbConnection(mRepositoryConnection.getConnectConnection());
        task.setSqlTxt(KM_TASK_INSERT);
        // One interpreter per thread, so generations running in different threads do not share
        // variables.
        SnpCodeInterpretor interpretor = SnpCodeInterpretor.getInstance("CHECK" + Thread.currentThread().getId(), ref,
                                                                        SnpCodeInterpretor.ClasspathSource.NONE);
        long taskNo = pTaskNo;
        try {
            ResultSet rs = lines.executeQuery();
            while (rs.next()) {
                // Lines that delete errors are generated only when pDeleteErrors is set.
                if ("1".equals(rs.getString("KCM_ERR_DEL")) && !pDeleteErrors) {
                    continue;
                }
                // the constraints the line runs on: those of its kind, else none (the line runs once)
                List<String[]> constraints = new ArrayList<String[]>();
                String kind = null;
                for (String[] constraint : CONSTRAINTS) {
                    // The first flagged kind in CONSTRAINTS order wins. Other flags on the same
                    // line are ignored.
                    if (kind == null && "1".equals(rs.getString(constraint[0]))) {
                        kind = constraint[0];
                        // A flagged line whose datastore has no constraint of that kind gets an
                        // empty list, so no task is generated for it.
                        constraints = readConstraints(constraint[1], pITable);
                    }
                }
                if (kind == null) {
                    // An unflagged line gets one task with a null constraint.
                    constraints.add(null);
                }
                for (String[] constraint : constraints) {
                    // Set before each task so the odiRef getters answer for this constraint.
                    ref.mKind = kind;
                    ref.mConstraint = constraint;
                    // Post-increment numbers each task, then moves on. From pTaskNo 10, one
                    // primary key line and an alternate key line with two keys give tasks 10, 11
                    // and 12, and the method returns 13.
                    genKmLineTask(task, rs, pScenNo, pNno, taskNo++, ref, interpretor, ref.mModCode, ref.mTableName, ref.mTechno,
                                  ref.mLschemaName);
                }
            }
        } finally {
            interpretor.remove();
            task.close();
            lines.close();
        }
        // Returns pTaskNo unchanged when no task was generated.
        return taskNo;
    }

    /** The rows (three columns) of a constraint query on the datastore. */
    private List<String[]> readConstraints(String pSql, DbInt pITable) throws Exception {
        List<String[]> res = new ArrayList<String[]>();
        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(mRepositoryConnection.getConnectConnection());
        qry.setSqlTxt(pSql);
        qry.addParam(pITable, Types.NUMERIC, "I_TABLE");
        try {
            ResultSet rs = qry.executeQuery();
            while (rs.next()) {
                res.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(3) });
            }
        } finally {
            qry.close();
        }
        return res;
    }

    /**
     * The check context of the code of the CKM lines on a datastore: odiRef.getTable gives the
     * datastore (TARG_NAME, CT_NAME), its error table (ERR_NAME, named by the error prefix of the
     * physical schema) and the check table (CHECK_NAME); getPK, getAK, getFK, getCK and
     * getNotNullCol the constraint the task runs on; getColList the datastore's columns.
     */
    public static class CheckReference extends SnpReferenceInterne {
        DbInt mITable;
        String mTableName;
        String mResName;
        String mModCode;
        String mLschemaName;
        String mTechno;
        /** The constraint kind (flag column) of the task and its row in CONSTRAINTS' query, null for none. */
        String mKind;
        String[] mConstraint;

        CheckReference(DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection,
                       DwgSecurityManager pSecurityToken) {
            super(1, pRepositoryConnection, pSecurityConnection, pSecurityToken);
        }

        public String getTable(String pProperty) throws Exception {
            // Defaults to mode "L" and the automatic location.
            return getTable("L", pProperty, "A");
        }

        public String getTable(String pProperty, String pLocation) throws Exception {
            return getTable("L", pProperty, pLocation);
        }

        /** The location "A" (automatic) is the data schema for the datastore, the work schema for the others. */
        public String getTable(String pMode, String pProperty, String pLocation) throws Exception {
            // Property names are trimmed and case insensitive.
            String property = pProperty.trim().toUpperCase();
            // RES_NAME is the raw resource name, not a qualified object name.
            if (property.equals("RES_NAME")) {
                return mResName;
            }
            boolean target = property.equals("TARG_NAME") || property.equals("CT_NAME");
            // For ERR_NAME, the "%ERR_PRF" marker goes before the resource name and is resolved by
            // getObjectName.
            String name = target ? mResName : property.equals("ERR_NAME") ? "%ERR_PRF" + mResName : property.equals("CHECK_NAME") ? "SNP_CHECK_TAB" : null;
            if (name == null) {
                throw new SnpsSimpleMessageException("Unknown table property in a check: " + pProperty);
            }
            // Any location other than "A" is used as given.
            String location = !"A".equalsIgnoreCase(pLocation) ? pLocation : target ? "D" : "W";
            return getObjectName(pMode, name, mLschemaName, location);
        }

        /** KEY_NAME, FULL_NAME and MESS of the primary key the task checks. */
        public String getPK(String pProperty) throws Exception {
            return getKey("KCM_PK", "primary", pProperty);
        }

        /** KEY_NAME, FULL_NAME and MESS of the alternate key the task checks. */
        public String getAK(String pProperty) throws Exception {
            return getKey("KCM_AK", "alternate", pProperty);
        }

        private String getKey(String pKind, String pWhat, String pProperty) throws Exception {
            // On a task of another kind, these getters return "", so a line's code can name them
            // without failing.
            if (!pKind.equals(mKind)) {
                return "";
            }
            String property = pProperty.trim().toUpperCase();
            // FULL_NAME is qualified in the data schema. MESS is escaped to sit inside an SQL
            // literal. An unknown property gives "".
            return property.equals("KEY_NAME") ? mConstraint[0] : property.equals("FULL_NAME") ? getObjectName("L", mConstraint[0], "D")
                : property.equals("MESS") ? SnpsStringTools.escapeForSql("The " + pWhat + " key " + mConstraint[0] + " is not unique.") : "";
        }

        /** FK_NAME, PK_TABLE_NAME and MESS of the reference the task checks. */
        public String getFK(String pProperty) {
            if (!"KCM_JOIN".equals(mKind)) {
                return "";
            }
            String property = pProperty.trim().toUpperCase();
            return property.equals("FK_NAME") ? mConstraint[0] : property.equals("PK_TABLE_NAME") ? mConstraint[1]
                : property.equals("MESS") ? SnpsStringTools.escapeForSql("The reference " + mConstraint[0] + " of " + mTableName
                                                                         + " to " + mConstraint[1] + " is not met.") : "";
        }

        /** COND_NAME, COND_SQL and MESS of the condition the task checks. */
        public String getCK(String pProperty) {
            if (!"KCM_COND".equals(mKind)) {
                return "";
            }
            String property = pProperty.trim().toUpperCase();
            // Null condition texts go through replaceNVL before use.
            return property.equals("COND_NAME") ? mConstraint[0] : property.equals("COND_SQL") ? SnpsStringTools.replaceNVL(mConstraint[1])
                : property.equals("MESS") ? SnpsStringTools.escapeForSql(SnpsStringTools.replaceNVL(mConstraint[2])) : "";
        }

        /** COL_NAME and MESS of the mandatory column the task checks. */
        public String getNotNullCol(String pProperty) {
            if (!"KCM_NULL".equals(mKind)) {
                return "";
            }
            String property = pProperty.trim().toUpperCase();
            return property.equals("COL_NAME") ? mConstraint[0]
                : property.equals("MESS") ? SnpsStringTools.escapeForSql("The column " + mConstraint[0] + " must not be null.") : "";
        }

        public String getColList(String pPattern, String pSeparator) throws Exception {
            return getColList("", pPattern, pSeparator, "", "");
        }

        public String getColList(String pStart, String pPattern, String pSeparator, String pEnd) throws Exception {
            return getColList(pStart, pPattern, pSeparator, pEnd, "");
        }

        /**
         * The columns of the datastore in their order, each written by the pattern ([COL_NAME],
         * [COL_HEADING], [DEST_DT], [LONGC], [SCALE] put in), between pStart and pEnd; the selector
         * keeps all ("") the columns, those of the primary key (PK), of the alternate key checked
         * (AK) or the mandatory ones (MAND). Empty when no column is kept.
         */
        public String getColList(String pStart, String pPattern, String pSeparator, String pEnd, String pSelector) throws Exception {
            // A null selector keeps all columns. So does an unknown one, which adds no filter
            // below.
            String selector = pSelector == null ? "" : pSelector.trim().toUpperCase();
            SnpsQuery qry = new SnpsQuery();
            qry.setDbConnection(mRepositoryConnection.getConnectConnection());
            qry.setSqlTxt("select C.COL_NAME, C.COL_HEADING, C.SOURCE_DT, C.LONGC, C.SCALEC from SNP_COL C where C.I_TABLE=:I_TABLE"
                          + (selector.equals("PK") ? " and exists (select 1 from SNP_KEY K, SNP_KEY_COL KC where K.I_TABLE=C.I_TABLE"
                                                      + " and K.CONS_TYPE='PK' and KC.I_KEY=K.I_KEY and KC.I_COL=C.I_COL)"
                             : selector.equals("AK") ? " and exists (select 1 from SNP_KEY_COL KC where KC.I_KEY=:I_KEY and KC.I_COL=C.I_COL)"
                             : selector.equals("MAND") ? " and C.COL_MANDATORY='1'" : "") + " order by C.POS");
            qry.addParam(mITable, Types.NUMERIC, "I_TABLE");
            if (selector.equals("AK")) {
                // The alternate key's id comes from the constraint's second column (I_KEY). On
                // tasks of another kind, 0 is bound.
                qry.addParam("KCM_AK".equals(mKind) ? new DbInt(Long.parseLong(mConstraint[1])) : new DbInt(0), Types.NUMERIC, "I_KEY");
            }
            StringBuilder res = new StringBuilder();
            try {
                ResultSet rs = qry.executeQuery();
                while (rs.next()) {
                    // The separator goes before every column but the first.
                    res.append(res.length() > 0 ? pSeparator : "");
                    // [DEST_DT] is filled from SOURCE_DT. With pattern "[COL_NAME] [DEST_DT]" and
                    // separator ", ", columns A VARCHAR and B NUMBER give "A VARCHAR, B NUMBER".
                    String col = SnpsStringTools.replaceAll(pPattern, "[COL_NAME]", rs.getString("COL_NAME"));
                    col = SnpsStringTools.replaceAll(col, "[COL_HEADING]", SnpsStringTools.replaceNVL(rs.getString("COL_HEADING")));
                    col = SnpsStringTools.replaceAll(col, "[DEST_DT]", SnpsStringTools.replaceNVL(rs.getString("SOURCE_DT")));
                    col = SnpsStringTools.replaceAll(col, "[LONGC]", SnpsStringTools.replaceNVL(rs.getString("LONGC")));
                    res.append(SnpsStringTools.replaceAll(col, "[SCALE]", SnpsStringTools.replaceNVL(rs.getString("SCALEC"))));
                }
            } finally {
                qry.close();
            }
            // pStart and pEnd are added only around a non-empty result.
            return res.length() == 0 ? "" : pStart + res + pEnd;
        }
    }
}
