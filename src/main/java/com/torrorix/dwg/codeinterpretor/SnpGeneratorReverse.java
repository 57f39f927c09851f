/*
 * Builds the blueprint and session that reverse-engineer a model with its reverse knowledge module
 * (RKM). mainGenReverse takes a blueprint number and a session number up front, then writes rows
 * in this order: the blueprint, its single step 0, one task per selected RKM line through
 * genRkmTasks, and finally a waiting session tied to the blueprint by SB_NO. genRkmTasks receives
 * the table, owner column and owner number as parameters, so its task insert is not bound to the
 * blueprint tables. Both methods use the repository and security connections and the security
 * token held by the superclass.
 */
package com.torrorix.dwg.codeinterpretor;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.UUID;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpLschema;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpSb;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.dwg.dbobj.SnpUeOrig;
import com.torrorix.interaction.SnpsInteractor;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;

/**
 * Generator of the customized reverse-engineering session of a model, from the reverse knowledge
 * module of the model.
 */
public class SnpGeneratorReverse extends SnpGeneratorSQLCIT {

    public SnpGeneratorReverse(SnpsInteractor pInteractor, DwgSecurityManager pSecurityToken,
                    DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection,
                    boolean pLegacyIdCompatible) {
        super(pInteractor, pSecurityToken, pRepositoryConnection, pSecurityConnection, pLegacyIdCompatible);
    }

    /**
     * Writes the waiting session that reverses pModel with its RKM in the context pContext, and its
     * blueprint: one step (type RM) on the model, its logical schema and the context, and one
     * reverse task per RKM line (see genRkmTasks). The target of a reverse task is the work
     * repository, whose SNP_REV_TABLE and SNP_REV_COL the RKM fills for the second phase of the reverse.
     */
    public SnpSession mainGenReverse(SnpContext pContext, SnpModel pModel, int pLogLevel) throws Exception {
        // Both numbers are taken before any row is written; sbNo is the key that links the
        // blueprint, step, tasks and session rows together.
        DbInt sbNo = new SnpSb(mSecurityToken).computeNextId(mRepositoryConnection, mSecurityConnection, mSecurityToken);
        DbInt sessNo = new SnpSession(mSecurityToken).computeNextId(mRepositoryConnection, mSecurityConnection, mSecurityToken);
        // The model's technology, found through its logical schema, lets genRkmTasks decide
        // whether a line that has no schema of its own falls back to the model's schema.
        String modelLschema = pModel.getLschemaName();
        String modelTechno = SnpLschema.getLschemaByName(modelLschema, mSecurityConnection, mSecurityConnection, mSecurityToken)
            .getTechnoObject().getTechIntName();
        // One query object is reused for every statement: clearParams runs before each new SQL
        // text, and the finally block closes the query even when an insert fails.
        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(mRepositoryConnection.getConnectConnection());
        try {
            // Because the join goes through I_TRT_KDM, a model with no module set (or an unknown
            // I_MOD) returns no row and ends in the exception below.
            qry.setSqlTxt("select M.MOD_NAME, T.I_TRT, T.TRT_NAME from SNP_MODEL M, SNP_TRT T where M.I_MOD=:I_MOD and T.I_TRT=M.I_TRT_KDM");
            qry.addParam(pModel.getIMod(), Types.NUMERIC, "I_MOD");
            ResultSet rs = qry.executeQuery();
            if (!rs.next()) {
                throw new IllegalStateException("The model " + pModel.getCodMod() + " has no reverse knowledge module.");
            }
            String modName = rs.getString("MOD_NAME");
            // No null flag is needed here, because the I_TRT value comes from the joined SNP_TRT
            // row.
            DbInt iTrt = new DbInt(rs.getLong("I_TRT"));
            String trtName = rs.getString("TRT_NAME");

            qry.clearParams();
            // FIRST_DATE and LAST_DATE are taken from the database clock, not the JVM's.
            qry.setSqlTxt("insert into SNP_SB (GLOBAL_ID, SB_NO, I_TRT, FIRST_DATE, LAST_DATE) values (:GLOBAL_ID, :SB_NO, :I_TRT,"
                          + " CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)");
            qry.addParam(UUID.randomUUID().toString(), Types.VARCHAR, "GLOBAL_ID");
            qry.addParam(sbNo, Types.NUMERIC, "SB_NO");
            qry.addParam(iTrt, Types.NUMERIC, "I_TRT");
            qry.executeUpdate();

            qry.clearParams();
            // The step is numbered 0, and that is the pNno passed to genRkmTasks, so the tasks
            // hang under this step; the step is named after the model.
            qry.setSqlTxt("insert into SNP_SB_STEP (SB_NO, NNO, GLOBAL_ID, STEP_NAME, STEP_TYPE, CONTEXT_CODE, LSCHEMA_NAME, MOD_CODE,"
                          + " OK_EXIT, KO_EXIT, KO_RETRY) values (:SB_NO, 0, :GLOBAL_ID, :STEP_NAME, 'RM', :CONTEXT_CODE,"
                          + " :LSCHEMA_NAME, :MOD_CODE, '1', '1', 0)");
            qry.addParam(sbNo, Types.NUMERIC, "SB_NO");
            qry.addParam(UUID.randomUUID().toString(), Types.VARCHAR, "GLOBAL_ID");
            qry.addParam(modName, Types.VARCHAR, "STEP_NAME");
            qry.addParam(pContext.getContextCode(), Types.VARCHAR, "CONTEXT_CODE");
            qry.addParam(modelLschema, Types.VARCHAR, "LSCHEMA_NAME");
            qry.addParam(pModel.getCodMod(), Types.VARCHAR, "MOD_CODE");
            qry.executeUpdate();

            // Tasks go into SNP_SB_TASK keyed by SB_NO, under step 0 of this blueprint.
            genRkmTasks("SNP_SB_TASK", "SB_NO", sbNo, 0, pModel.getIMod(), iTrt, trtName, modelLschema, modelTechno);

            qry.clearParams();
            // The session is written with status 'W' and SYNCHRO '0', is named after the model,
            // and points to the blueprint through the same SB_NO.
            qry.setSqlTxt("insert into SNP_SESSION (SESS_NO, GLOBAL_ID, SB_NO, SESS_NAME, CONTEXT_CODE, LOG_LEVEL, USER_NAME, SESS_STATUS,"
                          + " SYNCHRO, FIRST_DATE, LAST_DATE) values (:SESS_NO, :GLOBAL_ID, :SB_NO, :SESS_NAME, :CONTEXT_CODE, :LOG_LEVEL,"
                          + " :USER_NAME, 'W', '0', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)");
            qry.addParam(sessNo, Types.NUMERIC, "SESS_NO");
            qry.addParam(UUID.randomUUID().toString(), Types.VARCHAR, "GLOBAL_ID");
            qry.addParam(sbNo, Types.NUMERIC, "SB_NO");
            qry.addParam(modName, Types.VARCHAR, "SESS_NAME");
            qry.addParam(pContext.getContextCode(), Types.VARCHAR, "CONTEXT_CODE");
            qry.addParam(new DbInt(pLogLevel), Types.NUMERIC, "LOG_LEVEL");
            qry.addParam(mSecurityToken.getUserName(), Types.VARCHAR, "USER_NAME");
            qry.executeUpdate();
        } finally {
            qry.close();
        }
        // The session just inserted is reloaded by its number, so the caller gets it as a
        // repository object.
        return (SnpSession) SnpSession.getObjectByIdent(new SnpsParam[] { new SnpsParam(sessNo, Types.NUMERIC, "SESS_NO") },
                                                         mRepositoryConnection, mSecurityConnection, mSecurityToken);
    }

    /**
     * Writes the reverse tasks (type R) of the RKM pITrt of the model pIMod under the step pNno of the
     * session blueprint or scenario whose number pOwnerNo goes into pOwnerColumn of pTaskTable
     * (SNP_SB_TASK by SB_NO, SNP_SCEN_TASK by SCEN_NO): one per RKM line in line order, carrying the
     * line's source and target commands as written, their technology, logical schema (the model's
     * when the line gives none on the model's technology), context (none: the session's) and commit
     * settings. A line tied to options is generated when one of them is a checkbox checked by the
     * model's option values, else by default.
     */
    void genRkmTasks(String pTaskTable, String pOwnerColumn, DbInt pOwnerNo, long pNno, DbInt pIMod, DbInt pITrt, String pTrtName,
                     String pModelLschema, String pModelTechno) throws Exception {
        SnpsQuery qry = new SnpsQuery();
        qry.setDbConnection(mRepositoryConnection.getConnectConnection());
        // A second query reads the lines while qry inserts tasks on the same repository
        // connection.
        SnpsQuery lines = new SnpsQuery();
        lines.setDbConnection(mRepositoryConnection.getConnectConnection());
        try {
            // A line with no option links is always kept. A linked line is kept when any of its
            // checkbox (type 'C') options is '1'; the model's own value in SNP_UE_USED overrides
            // the default through coalesce. For example, a checkbox that defaults to '1' but is
            // set to '0' on the model excludes the line, unless another linked checkbox gives '1'.
            lines.setSqlTxt("select L.SQL_NAME, L.ORD_TRT, L.IND_ERR, L.LOG_LEV_DET, L.IND_LOG_NB, L.IND_LOG_FINAL_CMD,"
                            + " L.COL_TECHNO, L.COL_LSCHEMA_NAME, L.COL_CONTEXT_CODE, L.COL_CONNECT_ID, L.COL_IND_COMMIT, L.COL_ISOL_LEVEL, C.FULL_TEXT COL_TXT,"
                            + " L.DEF_TECHNO, L.DEF_LSCHEMA_NAME, L.DEF_CONTEXT_CODE, L.DEF_CONNECT_ID, L.DEF_IND_COMMIT, L.DEF_ISOL_LEVEL, D.FULL_TEXT DEF_TXT"
                            + " from SNP_LINE_TRT L left outer join SNP_TXT_HEADER C on C.I_TXT=L.COL_I_TXT"
                            + " left outer join SNP_TXT_HEADER D on D.I_TXT=L.DEF_I_TXT where L.I_TRT=:I_TRT"
                            + " and (not exists (select 1 from SNP_LINE_TRT_UE LU where LU.I_LINE_TRT=L.I_LINE_TRT)"
                            + " or exists (select 1 from SNP_LINE_TRT_UE LU, SNP_USER_EXIT UE left outer join SNP_UE_USED UU"
                            + " on UU.I_USER_EXIT=UE.I_USER_EXIT and UU.I_UE_ORIG=:I_UE_ORIG and UU.I_INSTANCE=:I_MOD"
                            + " where LU.I_LINE_TRT=L.I_LINE_TRT and UE.I_USER_EXIT=LU.I_USER_EXIT and UE.UE_TYPE='C'"
                            + " and coalesce(UU.SHORT_VALUE, UE.SHORT_VALUE)='1')) order by L.ORD_TRT");
            lines.addParam(pITrt, Types.NUMERIC, "I_TRT");
            lines.addParam(SnpUeOrig.MODEL_ORIG.getIUeOrig(), Types.NUMERIC, "I_UE_ORIG");
            lines.addParam(pIMod, Types.NUMERIC, "I_MOD");
            // :TASK_NAME1 is bound twice in the values list, so TASK_NAME1 and TASK_NAME2 both
            // receive pTrtName; :OWNER_NO fills whichever owner column the caller named.
            qry.setSqlTxt("insert into " + pTaskTable + " (" + pOwnerColumn + ", NNO, SCEN_TASK_NO, GLOBAL_ID, ORD_TRT, TASK_TYPE, EXE_CHANNEL, TASK_NAME1,"
                          + " TASK_NAME2, TASK_NAME3, IND_ERR, LOG_LEV_DET, IND_LOG_NB, IND_LOG_FINAL_CMD, COL_IND_ENC, DEF_IND_ENC,"
                          + " COL_TECH_INT_NAME, COL_LSCHEMA_NAME, COL_CONTEXT_CODE, COL_CONNECT_ID, COL_IND_COMMIT, COL_ISOL_LEVEL, COL_TXT,"
                          + " DEF_TECH_INT_NAME, DEF_LSCHEMA_NAME, DEF_CONTEXT_CODE, DEF_CONNECT_ID, DEF_IND_COMMIT, DEF_ISOL_LEVEL, DEF_TXT)"
                          + " values (:OWNER_NO, :NNO, :SCEN_TASK_NO, :GLOBAL_ID, :ORD_TRT, 'R', :EXE_CHANNEL, :TASK_NAME1, :TASK_NAME1,"
                          + " :TASK_NAME3, :IND_ERR, :LOG_LEV_DET, :IND_LOG_NB, :IND_LOG_FINAL_CMD, '0', '0', :COL_TECH_INT_NAME,"
                          + " :COL_LSCHEMA_NAME, :COL_CONTEXT_CODE, :COL_CONNECT_ID, :COL_IND_COMMIT, :COL_ISOL_LEVEL, :COL_TXT,"
                          + " :DEF_TECH_INT_NAME, :DEF_LSCHEMA_NAME, :DEF_CONTEXT_CODE, :DEF_CONNECT_ID, :DEF_IND_COMMIT, :DEF_ISOL_LEVEL, :DEF_TXT)");
            ResultSet rs = lines.executeQuery();
            // Task numbers restart at 1 on each call and run consecutively in ORD_TRT order
            // whatever the gaps; lines with ORD_TRT 10, 20 and 40 become tasks 1, 2 and 3.
            for (long taskNo = 1; rs.next(); taskNo++) {
                // the task runs on the channel of the technology of its target, else of its source
                String techno = rs.getString(rs.getString("DEF_TECHNO") != null ? "DEF_TECHNO" : "COL_TECHNO");
                // Clearing the parameters drops the previous row's bindings before this row
                // rebinds the same names.
                qry.clearParams();
                qry.addParam(pOwnerNo, Types.NUMERIC, "OWNER_NO");
                qry.addParam(new DbInt(pNno), Types.NUMERIC, "NNO");
                qry.addParam(new DbInt(taskNo), Types.NUMERIC, "SCEN_TASK_NO");
                qry.addParam(UUID.randomUUID().toString(), Types.VARCHAR, "GLOBAL_ID");
                // A null ORD_TRT stays null, because the DbInt is built with the wasNull flag.
                qry.addParam(new DbInt(rs.getLong("ORD_TRT"), rs.wasNull()), Types.NUMERIC, "ORD_TRT");
                // When neither side has a technology, EXE_CHANNEL is left null and no technology
                // lookup is made.
                qry.addParam(techno == null ? null : SnpTechno.getSnpTechnoByTechIntName(techno, mSecurityConnection,
                             mSecurityConnection, mSecurityToken).getExeChanel(), Types.VARCHAR, "EXE_CHANNEL");
                qry.addParam(pTrtName, Types.VARCHAR, "TASK_NAME1");
                qry.addParam(rs.getString("SQL_NAME"), Types.VARCHAR, "TASK_NAME3");
                // These four line settings are copied unchanged as strings.
                for (String col : new String[] { "IND_ERR", "LOG_LEV_DET", "IND_LOG_NB", "IND_LOG_FINAL_CMD" }) {
                    qry.addParam(rs.getString(col), Types.VARCHAR, col);
                }
                for (String side : new String[] { "COL_", "DEF_" }) {
                    String sideTechno = rs.getString(side + "TECHNO");
                    qry.addParam(sideTechno, Types.VARCHAR, side + "TECH_INT_NAME");
                    String lschema = rs.getString(side + "LSCHEMA_NAME");
                    // Example: a line whose COL_TECHNO equals the model's technology and whose
                    // COL_LSCHEMA_NAME is null gets the model's schema, while a null schema on any
                    // other technology stays null.
                    qry.addParam(lschema == null && pModelTechno.equals(sideTechno) ? pModelLschema : lschema, Types.VARCHAR,
                                 side + "LSCHEMA_NAME");
                    // Context codes are copied as written, so a null context lets the task use the
                    // session's context; TXT is null when the line has no text header.
                    for (String col : new String[] { "CONTEXT_CODE", "CONNECT_ID", "IND_COMMIT", "ISOL_LEVEL", "TXT" }) {
                        qry.addParam(rs.getString(side + col), Types.VARCHAR, side + col);
                    }
                }
                qry.executeUpdate();
            }
        } finally {
            // Both queries are closed in the finally block even when a row fails to insert.
            lines.close();
            qry.close();
        }
    }
}
