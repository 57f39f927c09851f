package com.torrorix.dwg.codeinterpretor;

import java.sql.Types;
import java.util.Vector;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSessTask;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.snpreference.SnpReferenceInterne;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsParam;

/**
 * Simulates the run of a generated session without executing it: the agent phase substitutes the
 * "<? ?>" blocks of the source and target texts of each task, as the agent would before running
 * it, and keeps the result in the task so the session can be written out with its final texts.
 */
public class SnpGenerationSimulation {

    protected final DwgConnectConnection mRepositoryConnection;
    protected final DwgConnectConnection mSecurityConnection;
    protected final DwgSecurityManager mSecurityToken;

    public SnpGenerationSimulation(DwgConnectConnection pRepositoryConnection, DwgConnectConnection pSecurityConnection,
                                   DwgSecurityManager pSecurityToken) {
        mRepositoryConnection = pRepositoryConnection;
        mSecurityConnection = pSecurityConnection;
        mSecurityToken = pSecurityToken;
    }

    /** Runs the agent phase over the texts of every task of the session. */
    public void doPhaseAgent(SnpSession pSession) throws Exception {
        Vector tasks = SnpSessTask.getObjectLst(new SnpsParam[] { new SnpsParam(pSession.getSessNo(), Types.NUMERIC, "SESS_NO") },
                                                mRepositoryConnection, mSecurityConnection, mSecurityToken,
                                                "SESS_NO=:SESS_NO order by NNO, SCEN_TASK_NO");
        SnpReferenceInterne snpRef = new SnpReferenceInterne(3, mRepositoryConnection, mSecurityConnection, mSecurityToken);
        String instanceName = "SIMU" + pSession.getSessNo();
        SnpCodeInterpretor interpretor = SnpCodeInterpretor.getInstance(instanceName, snpRef, SnpCodeInterpretor.ClasspathSource.NONE);
        interpretor.setTagDebut("<?");
        interpretor.setTagFin("?>");
        try {
            for (Object o : tasks) {
                SnpSessTask task = (SnpSessTask) o;
                String taskName = task.getTaskName1() + " - " + task.getTaskName2() + " - " + task.getTaskName3();
                snpRef.setTaskName3Internal(task.getTaskName3());
                snpRef.setDestContextCode(task.getDefContextCode());
                snpRef.setDestLSchemaName(task.getDefLschemaName());
                snpRef.setCurrentContextCode(task.getColContextCode());
                snpRef.setLSchemaName(task.getColLschemaName());
                task.setColTxt(interpretor.transform(task.getColTxt(), taskName));
                snpRef.setCurrentContextCode(task.getDefContextCode());
                snpRef.setLSchemaName(task.getDefLschemaName());
                task.setDefTxt(interpretor.transform(task.getDefTxt(), taskName));
                task.update();
            }
        } finally {
            interpretor.remove();
        }
    }
}
