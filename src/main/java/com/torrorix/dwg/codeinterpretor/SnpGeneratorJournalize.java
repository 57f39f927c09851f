package com.torrorix.dwg.codeinterpretor;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.interaction.SnpsInteractor;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.dbobj.SnpTable;
import com.torrorix.dwg.snpreference.SnpReferenceInterne;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.tools.core.exception.SnpsSimpleMessageException;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.UUID;

/**
 * Generator of the journalizing sessions of a datastore: start or end its journal, add or drop a
 * subscriber, extend the window or purge the journal, through the journalizing knowledge module
 * of its model.
 */
public class SnpGeneratorJournalize extends SnpGeneratorSQLCIT {

    public SnpGeneratorJournalize(SnpsInteractor pInteractor, DwgSecurityManager pSecurityToken,
                    DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection,
                    boolean pLegacyIdCompatible) {
        super(pInteractor, pSecurityToken, pRepositoryConnection, pSecurityConnection, pLegacyIdCompatible);
    }

    /**
     * Writes the session of the operation on the datastore's journal, ready for the agent (see
     * genJrnlSession), and sets the datastore's journal flag as the operation says: journalized
     * when its journal starts, not when it ends.
     */
    public SnpSession mainGenJrnlDataStore(SnpContext pContext, SnpTable pTable, int pLogLevel, boolean pEndJrnl,
                                           boolean pStartJrnl, boolean pSimpleJrnl, boolean pDropSubscriber,
                                           String pSubscriber, boolean pExtendWindow, boolean pLockSubscriber,
                                           boolean pUnlockSubscriber, boolean pPurgeJrnl, boolean pInstall,
                                           boolean pUninstall) throws Exception {
        SnpSession session = genJrnlSession(pContext, pTable, pLogLevel, pEndJrnl, pStartJrnl, pSimpleJrnl, pDropSubscriber,
                                            pSubscriber, pExtendWindow, pLockSubscriber, pUnlockSubscriber, pPurgeJrnl,
                                            pInstall, pUninstall, true);
        // Only starting or ending the journal changes the datastore's flag. Subscriber, window,
        // lock and purge operations leave it as it is.
        if (pStartJrnl || pEndJrnl) {
            SnpsQuery qry = new SnpsQuery();
            qry.setDbConnection(mRepositoryConnection.getConnectConnection());
            try {
                qry.setSqlTxt("update SNP_TABLE set IND_JRN=:IND_JRN where I_TABLE=:I_TABLE");
                // When both pStartJrnl and pEndJrnl are set, the flag is set to journalized.
                qry.addParam(pStartJrnl ? "1" : "0", Types.VARCHAR, "IND_JRN");
                qry.addParam(pTable.getITable(), Types.NUMERIC, "I_TABLE");
                qry.executeUpdate();
            } finally {
                qry.close();
            }
        }
        return session;
    }

    /** Builds the same session as mainGenJrnlDataStore, with no blueprint and no flag set. */
    public SnpSession mainGenJrnlDataStoreSimu(SnpContext pContext, SnpTable pTable, int pLogLevel, boolean pEndJrnl,
                                               boolean pStartJrnl, boolean pSimpleJrnl, boolean pDropSubscriber,
                                               String pSubscriber, boolean pExtendWindow, boolean pLockSubscriber,
                                               boolean pUnlockSubscriber, boolean pPurgeJrnl, boolean pInstall,
                                               boolean pUninstall) throws Exception {
        return genJrnlSession(pContext, pTable, pLogLevel, pEndJrnl, pStartJrnl, pSimpleJrnl, pDropSubscriber, pSubscriber,
                              pExtendWindow, pLockSubscriber, pUnlockSubscriber, pPurgeJrnl, pInstall, pUninstall, false);
    }

    /**
     * The session of the journalizing knowledge module (JKM) of the datastore's model: one step
     * (type JD) on the datastore, one task per JKM line, in line order, whose own flags match the
     * operation: starting the journal runs the lines that install and create it, simple
     * journalizing (or adding a subscriber) those that subscribe, ending it those that drop and
     * uninstall it, then unsubscribe, extend, lock, unlock and purge as flagged. The code blocks
     * of the lines are resolved for the datastore in the context, odiRef.getJrnInfo giving its
     * journal's names and the subscriber; a line with no schema of its own runs on the model's.
     */
    private SnpSession genJrnlSession(SnpContext pContext, SnpTable pTable, int pLogLevel, boolean pEndJrnl,
                                      boolean pStartJrnl, boolean pSimpleJrnl, boolean pDropSubscriber, String pSubscriber,
                                      boolean pExtendWindow, boolean pLockSubscriber, boolean pUnlockSubscriber,
                                      boolean pPurgeJrnl, boolean pInstall, boolean pUninstall, boolean pRunnable)
        throws Exception {
        // This fails when the model has no JKM, before any scenario row is written.
        JournalizeReference ref = readJrnlReference(pTable.getITable(), pContext.getContextCode());
        // getJrnInfo("JRN_SUBSCRIBER") returns this value, which may be null when the operation
        // has no subscriber.
        ref.mSubscriber = pSubscriber;
        // With no operation flagged, the condition selects no JKM line, so the step is written
        // with no task.
        String flags = jrnlFlags(pEndJrnl, pStartJrnl, pSimpleJrnl, pDropSubscriber, pExtendWindow, pLockSubscriber,
                                 pUnlockSubscriber, pPurgeJrnl, pInstall, pUninstall);

        DbInt scenNo = new SnpScen(mSecurityToken).computeNextId(mRepositoryConnection, mSecurityConnection, mSecurityToken);
        insertScen(scenNo, ref.mTableName, SESSION_SCEN_VERSION, "I_TRT", ref.mKjm);
        SnpsQuery step = new SnpsQuery();
        step.setDbConnection(mRepositoryConnection.getConnectConnection());
        // The step number 0 here must match the pNno passed to genJrnlTasks below, or the tasks
        // hang under a step that does not exist.
        step.setSqlTxt("insert into SNP_SCEN_STEP (SCEN_NO, NNO, GLOBAL_ID, STEP_NAME, STEP_TYPE, OK_EXIT, KO_EXIT, KO_RETRY, MOD_CODE,"
                       + " TABLE_NAME, LSCHEMA_NAME) values (:SCEN_NO, 0, :GLOBAL_ID, :STEP_NAME, 'JD', '1', '1', 0, :MOD_CODE,"
                       + " :TABLE_NAME, :LSCHEMA_NAME)");
        step.addParam(scenNo, Types.NUMERIC, "SCEN_NO");
        step.addParam(UUID.randomUUID().toString(), Types.VARCHAR, "GLOBAL_ID");
        step.addParam(ref.mTableName, Types.VARCHAR, "STEP_NAME");
        step.addParam(ref.mModCode, Types.VARCHAR, "MOD_CODE");
        step.addParam(ref.mTableName, Types.VARCHAR, "TABLE_NAME");
        step.addParam(ref.mLschemaName, Types.VARCHAR, "LSCHEMA_NAME");
        try {
            step.executeUpdate();
        } finally {
            step.close();
        }

        // Tasks are numbered from 1 under step 0.
        genJrnlTasks(scenNo, 0, 1, ref, flags);
        // The scenario is read back by its number, so genSession works from the rows just written.
        return genSession(pContext, (SnpScen) SnpScen.getObjectByIdent(new SnpsParam[] { new SnpsParam(scenNo, Types.NUMERIC, "SCEN_NO") },
                                                                        mRepositoryConnection, mSecurityConnection, mSecurityToken),
                          ref.mTableName, pLogLevel, pRunnable);
    }

    /**
     * The reference of the JKM lines of the datastore pITable in the context: the datastore's and its
     * model's names, logical schema and technology, journalizing method and JKM. Fails when the model
     * has no JKM.
     */
    JournalizeReference readJrnlReference(DbInt pITable, String pContextCode) throws Exception {
        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(mRepositoryConnection.getConnectConnection());
        qry.setSqlTxt("select T.TABLE_NAME, T.RES_NAME, M.COD_MOD, M.LSCHEMA_NAME, M.TECH_INT_NAME, M.I_TRT_KJM, M.IND_JRN_METHOD"
                      + " from SNP_TABLE T, SNP_MODEL M where M.I_MOD=T.I_MOD and T.I_TABLE=:I_TABLE");
        qry.addParam(pITable, Types.NUMERIC, "I_TABLE");
        JournalizeReference ref = new JournalizeReference(mRepositoryConnection, mSecurityConnection, mSecurityToken);
        try {
            ResultSet rs = qry.executeQuery();
            rs.next();
            ref.mTableName = rs.getString("TABLE_NAME");
            ref.mResName = rs.getString("RES_NAME");
            ref.mModCode = rs.getString("COD_MOD");
            ref.mLschemaName = rs.getString("LSCHEMA_NAME");
            ref.mTechno = rs.getString("TECH_INT_NAME");
            // The null flag keeps a missing I_TRT_KJM as a null DbInt rather than 0, which is what
            // the check below tests.
            ref.mKjm = new DbInt(rs.getLong("I_TRT_KJM"), rs.wasNull());
            ref.mJrnMethod = rs.getString("IND_JRN_METHOD");
        } finally {
            qry.close();
        }
        // This check runs after the query is closed, so the failure leaks no open cursor.
        if (DbInt.isNull(ref.mKjm)) {
            throw new SnpsSimpleMessageException("The model " + ref.mModCode + " has no journalizing knowledge module.");
        }
        // The context code must be set before any getJrnInfo call, because readJournalPrefixes
        // resolves the physical schema in this context.
        ref.setCurrentContextCode(pContextCode);
        ref.setLSchemaName(ref.mLschemaName);
        return ref;
    }

    /**
     * The condition on the JKM lines (alias L) that the operation runs: starting the journal runs the
     * lines that install and create it, simple journalizing (or adding a subscriber) those that
     * subscribe, ending it those that drop and uninstall it, then unsubscribe, extend, lock, unlock
     * and purge as flagged.
     */
    static String jrnlFlags(boolean pEndJrnl, boolean pStartJrnl, boolean pSimpleJrnl, boolean pDropSubscriber,
                            boolean pExtendWindow, boolean pLockSubscriber, boolean pUnlockSubscriber, boolean pPurgeJrnl,
                            boolean pInstall, boolean pUninstall) {
        // The seed "1=0" lets every clause start with " or" and selects nothing when no flag is
        // set. Starting alone gives "1=0 or L.KJM_SET_INSTALL='1' or L.KJM_CREATE='1'".
        StringBuilder flags = new StringBuilder("1=0");
        // These names become column names in the SQL text, so only these constants may go in.
        // Install also follows start, and uninstall also follows end. The order here does not
        // order the tasks; ORD_TRT does.
        String[][] operations = { { pStartJrnl || pInstall ? "KJM_SET_INSTALL" : null }, { pStartJrnl ? "KJM_CREATE" : null },
                                  { pSimpleJrnl ? "KJM_SUBSCRIBE" : null }, { pEndJrnl ? "KJM_DROP" : null },
                                  { pEndJrnl || pUninstall ? "KJM_SET_UNINSTALL" : null },
                                  { pDropSubscriber ? "KJM_UNSUBSCRIBE" : null }, { pExtendWindow ? "KJM_EXTEND" : null },
                                  { pLockSubscriber ? "KJM_LOCK" : null }, { pUnlockSubscriber ? "KJM_UNLOCK" : null },
                                  { pPurgeJrnl ? "KJM_PURGE" : null } };
        for (String[] flag : operations) {
            // A null entry is an operation that was not flagged, and it adds no clause.
            if (flag[0] != null) {
                flags.append(" or L.").append(flag[0]).append("='1'");
            }
        }
        return flags.toString();
    }

    /**
     * Writes under the step pNno of the scenario pScenNo one task (type C) per JKM line of pRef's
     * datastore that pFlags selects, in line order, numbered from pTaskNo. The code blocks of the
     * lines are resolved with pRef; a line with no schema of its own runs on the model's. Returns the
     * number of the next task.
     */
    long genJrnlTasks(DbInt pScenNo, long pNno, long pTaskNo, JournalizeReference pRef, String pFlags) throws Exception {
        // With no selected line, the method returns pTaskNo unchanged.
        long taskNo = pTaskNo;
        SnpsQuery lines = new SnpsQuery();
        lines.setDbConnection(mRepositoryConnection.getConnectConnection());
        // pFlags is spliced into the SQL, so it must come from jrnlFlags and use the alias L. The
        // outer joins keep a line that has no source or target text, with a null text.
        lines.setSqlTxt("select L.SQL_NAME, L.ORD_TRT, L.IND_ERR, L.LOG_LEV_DET, L.IND_LOG_NB, L.IND_LOG_FINAL_CMD,"
                        + " L.COL_TECHNO, L.COL_LSCHEMA_NAME, L.COL_CONNECT_ID, L.COL_IND_COMMIT, L.COL_ISOL_LEVEL, C.FULL_TEXT COL_TXT,"
                        + " L.DEF_TECHNO, L.DEF_LSCHEMA_NAME, L.DEF_CONNECT_ID, L.DEF_IND_COMMIT, L.DEF_ISOL_LEVEL, D.FULL_TEXT DEF_TXT"
                        + " from SNP_LINE_TRT L left outer join SNP_TXT_HEADER C on C.I_TXT=L.COL_I_TXT"
                        + " left outer join SNP_TXT_HEADER D on D.I_TXT=L.DEF_I_TXT where L.I_TRT=:I_TRT and (" + pFlags
                        + ") order by L.ORD_TRT");
        lines.addParam(pRef.mKjm, Types.NUMERIC, "I_TRT");
        SnpsQuery task = new SnpsQuery();
        task.setDbConnection(mRepositoryConnection.getConnectConnection());
        task.setSqlTxt(KM_TASK_INSERT);
        // The instance name carries the current thread's id. remove() in the finally block
        // releases it even when a line fails to generate.
        SnpCodeInterpretor interpretor = SnpCodeInterpretor.getInstance("JRNL" + Thread.currentThread().getId(), pRef,
                                                                        SnpCodeInterpretor.ClasspathSource.NONE);
        try {
            ResultSet rs = lines.executeQuery();
            // taskNo ends one past the last task written, which is the value the caller gets back.
            for (; rs.next(); taskNo++) {
                // The model's code, datastore, technology and logical schema are passed as
                // defaults for a line that gives no schema of its own.
                genKmLineTask(task, rs, pScenNo, pNno, taskNo, pRef, interpretor, pRef.mModCode, pRef.mTableName, pRef.mTechno,
                              pRef.mLschemaName);
            }
        } finally {
            interpretor.remove();
            task.close();
            lines.close();
        }
        return taskNo;
    }

    /**
     * The reference of the code of the JKM lines of a datastore: odiRef.getJrnInfo gives the
     * datastore's and its journal's names, the subscriber and the journalizing method.
     */
    public static class JournalizeReference extends SnpReferenceInterne {
        String mTableName;
        String mResName;
        String mModCode;
        String mLschemaName;
        String mTechno;
        String mJrnMethod;
        String mSubscriber;
        DbInt mKjm;

        JournalizeReference(DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection,
                            DwgSecurityManager pSecurityToken) {
            super(1, pRepositoryConnection, pSecurityConnection, pSecurityToken);
        }

        /**
         * TABLE_NAME and FULL_TABLE_NAME: the datastore; JRN_NAME, JRN_VIEW, JRN_DATA_VIEW and
         * JRN_TRIGGER, with their JRN_FULL_ forms qualified in the work schema: the journal's
         * table, view, data view and trigger, named by the journal prefixes of the physical
         * schema; JRN_SUBSCRIBER, JRN_METHOD (S simple, C consistent) and JRN_COD_MOD.
         */
        public String getJrnInfo(String pProperty) throws Exception {
            // The property is trimmed and upper-cased, so " jrn_full_view " resolves like
            // JRN_FULL_VIEW. A null property throws.
            String property = pProperty.trim().toUpperCase();
            boolean full = property.startsWith("JRN_FULL_");
            // The journal object is what remains after the prefix. JRN_FULL_VIEW, JRN_VIEW and a
            // bare VIEW all give VIEW.
            String object = full ? property.substring("JRN_FULL_".length()) : property.substring(property.startsWith("JRN_") ? 4 : 0);
            // These properties are answered before the prefixes are read, so they work even when
            // the schema has no physical schema in the context.
            if (property.equals("TABLE_NAME")) {
                return mTableName;
            } else if (property.equals("FULL_TABLE_NAME")) {
                // The qualified name is built from the resource name, not from the datastore's
                // name.
                return getObjectName("L", mResName, mLschemaName, "D");
            } else if (property.equals("JRN_SUBSCRIBER")) {
                return mSubscriber;
            } else if (property.equals("JRN_METHOD")) {
                return mJrnMethod;
            } else if (property.equals("JRN_COD_MOD")) {
                return mModCode;
            }
            // The prefixes are read on every call for a journal object, and this is where a
            // missing physical schema fails.
            String[] prefixes = readJournalPrefixes();
            String name;
            if (object.equals("NAME")) {
                // For example, a table prefix "P_" with the resource CUSTOMER gives "P_CUSTOMER".
                name = prefixes[0] + mResName;
            } else if (object.equals("VIEW")) {
                name = prefixes[1] + mResName;
            } else if (object.equals("DATA_VIEW")) {
                // The data view uses the view prefix followed by "D". A view prefix "V_" with
                // CUSTOMER gives "V_DCUSTOMER".
                name = prefixes[1] + "D" + mResName;
            } else if (object.equals("TRIGGER")) {
                name = prefixes[2] + mResName;
            } else {
                // The message quotes the property as it was passed, before it was trimmed or
                // upper-cased.
                throw new SnpsSimpleMessageException("Unknown journalizing property: " + pProperty);
            }
            // Only the JRN_FULL_ forms are qualified, and they go in the work schema rather than
            // the data schema.
            return full ? getObjectName("L", name, mLschemaName, "W") : name;
        }

        /** The journal table, view and trigger prefixes of the model's physical schema in the context. */
        private String[] readJournalPrefixes() throws Exception {
            SnpsQuery qry = new SnpsQuery();
            // The physical schema mapping is read through the security connection, not the
            // repository one.
            qry.setDbConnection(mSecurityConnection.getConnectConnection());
            qry.setSqlTxt("select P.JRN_PRF_TAB, P.JRN_PRF_VIE, P.JRN_PRF_TRG from SNP_PSCHEMA P, SNP_PSCHEMA_CONT PC, SNP_LSCHEMA L,"
                          + " SNP_CONTEXT C where PC.I_PSCHEMA=P.I_PSCHEMA and PC.I_LSCHEMA=L.I_LSCHEMA and PC.I_CONTEXT=C.I_CONTEXT"
                          + " and L.LSCHEMA_NAME=:LSCHEMA_NAME and C.CONTEXT_CODE=:CONTEXT_CODE");
            qry.addParam(mLschemaName, Types.VARCHAR, "LSCHEMA_NAME");
            qry.addParam(getCurrentContextCode(), Types.VARCHAR, "CONTEXT_CODE");
            try {
                ResultSet rs = qry.executeQuery();
                // A logical schema with no physical schema in the context is an error that names
                // both.
                if (!rs.next()) {
                    throw new SnpsSimpleMessageException("The logical schema " + mLschemaName + " has no physical schema in context "
                                                         + getCurrentContextCode() + ".");
                }
                // Only the first mapping row is used.
                return new String[] { rs.getString(1), rs.getString(2), rs.getString(3) };
            } finally {
                qry.close();
            }
        }
    }
}
