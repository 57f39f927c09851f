/*
 * Seeds the work repository with a finished test session and its tracking rows, and returns the
 * new session number for tests to query. Each of the three public methods passes an anonymous
 * callback to DwgObjectTemplate.execute, which supplies a security token plus master and work
 * repository connections. The callback builds repository objects, binds them to both connections
 * and inserts them one at a time. Rows are written parent first: the session, then session
 * variables and sequences, the step and its log, the tasks and their logs, and last the tracked
 * value rows. Each child copies its keys from an object inserted earlier. The class holds no
 * mutable state; only the string constants are shared, and they also form the command texts stored
 * in the task logs.
 */
package oracle.odi.domain.runtime.session;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SQLWorkReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSeqSess;
import com.torrorix.dwg.dbobj.SnpSessStep;
import com.torrorix.dwg.dbobj.SnpSessStepLv;
import com.torrorix.dwg.dbobj.SnpSessTask;
import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.dwg.dbobj.SnpSessTaskLs;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.dbobj.SnpStepLog;
import com.torrorix.dwg.dbobj.SnpVarSess;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;

/**
 * Contains utility methods for Session Tests
 *
 */
class OdiSessionTestUtils {

    /**
     * Session name and context code written on every created session; the context code also
     * prefixes every variable and sequence name below.
     */
    public static final String SESSION_NAME = "TEST";
    public static final String EXECUTION_CONTEXT = "GLOBAL";
    /**
     * A String plus a char appends the character itself, so this yields GLOBAL.VAR1. The next
     * name, GLOBAL.VAR1_VAR2, starts with this one, so any text holding #GLOBAL.VAR1_VAR2 also
     * contains #GLOBAL.VAR1 as a substring.
     */
    public static final String SESS_VAR1_NAME = EXECUTION_CONTEXT + '.'+"VAR1";
    public static final String SESS_VAR1_VAR2_NAME = EXECUTION_CONTEXT + '.'+"VAR1_VAR2";
    /**
     * These evaluate to GLOBAL.SEQ1 and GLOBAL.SEQ_NATIVE; only the first gets tracked start and
     * end values in the methods below.
     */
    public static final String SESS_SEQ1_NAME = EXECUTION_CONTEXT+'.'+"SEQ1";
    public static final String SESS_SEQ2_NAME = EXECUTION_CONTEXT+'.'+"SEQ_NATIVE";
    /**
     * Concatenation gives Select #GLOBAL.VAR1, #GLOBAL.SEQ1_NEXTVAL, so the source text names the
     * first variable and the first sequence with a _NEXTVAL suffix. The matching target text is
     * Insert #GLOBAL.VAR1.
     */
    public static final String SESS_TASK1_SRC_COMMAND = "Select #"+SESS_VAR1_NAME+", #"+SESS_SEQ1_NAME+"_NEXTVAL";
    public static final String SESS_TASK1_TRG_COMMAND = "Insert #"+ SESS_VAR1_NAME;
    /**
     * These give Select #GLOBAL.VAR1, #GLOBAL.VAR1_VAR2 FROM and Insert #GLOBAL.VAR1,
     * #GLOBAL.VAR1_VAR2. They mention only variables, no sequence, and only the variable-only
     * method uses them.
     */
    public static final String SESS_TASK2_SRC_COMMAND = "Select #"+SESS_VAR1_NAME+", #"+SESS_VAR1_VAR2_NAME +" FROM";
    public static final String SESS_TASK2_TRG_COMMAND = "Insert #"+ SESS_VAR1_NAME+", #"+SESS_VAR1_VAR2_NAME;

    /**
     * Creates an ODI session with one step (with tasks).
     *
     * @param pOdiInstance the odi instance for this session
     * @return odiSessionNo of the session that was created
     */
    public static Long createOdiSessionForTrackingTests(OdiInstance pOdiInstance) {
        // Builds the fullest fixture: one variable, two sequences, one step with two tasks, one
        // variable value row and two sequence value rows. The callback's result comes back through
        // execute as Object and is cast to Long here, so the cast depends on doAction returning
        // the session number.
        return (Long) new DwgObjectTemplate(pOdiInstance).execute(new IWorkRepositoryDwgObjectCallback() {
            // The template hands doAction the security token and both connections. Every object
            // below takes the work repository as its repository connection and the master
            // repository as its security connection.
            @Override
            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                                   DwgConnectConnection pWorkRepository) throws SQLWorkReposException,
                                                                                SQLMasterReposException {
                // All inserts run in one try block, so the first failing insert stops the rest;
                // this code does not delete rows written before the failure.
                try {
                    SnpSession session = new SnpSession(pSecurityToken);
                    session.setRepositoryConnection(pWorkRepository);
                    session.setSecurityConnection(pMasterRepository);
                    // The number from computeNextId must be set before insert, because every later
                    // object reads it back through getSessNo.
                    session.setSessNo(session.computeNextId());
                    session.setSessName(SESSION_NAME);
                    session.setLogLevel(new DbInt(1L));
                    session.setContextCode(EXECUTION_CONTEXT);
                    session.setSessStatus("D");
                    session.insert();

                    // Declares GLOBAL.VAR1 for the session; its name is read back later for the
                    // step-level value row.
                    SnpVarSess varSess = new SnpVarSess(pSecurityToken);
                    varSess.setSecurityConnection(pMasterRepository);
                    varSess.setRepositoryConnection(pWorkRepository);
                    varSess.setVarName(SESS_VAR1_NAME);
                    varSess.setVarDatatype("A");
                    varSess.setSessNo(session.getSessNo());
                    varSess.insert();

                    // Two sequences are declared, with different type flags and increments of 1
                    // and 0. Only this first one, GLOBAL.SEQ1, is referenced later by the
                    // task-level value rows.
                    SnpSeqSess seqSess = new SnpSeqSess(pSecurityToken);
                    seqSess.setSecurityConnection(pMasterRepository);
                    seqSess.setRepositoryConnection(pWorkRepository);
                    seqSess.setSessNo(session.getSessNo());
                    seqSess.setSeqName(SESS_SEQ1_NAME);
                    seqSess.setIndStd("1");//Specific sequence
                    seqSess.setIncr(new DbInt(1L));
                    seqSess.insert();
                    // The second sequence is declared for the session, but no value row refers to
                    // it and the stored command texts never mention GLOBAL.SEQ_NATIVE.
                    SnpSeqSess seqSessNative = new SnpSeqSess(pSecurityToken);
                    seqSessNative.setSecurityConnection(pMasterRepository);
                    seqSessNative.setRepositoryConnection(pWorkRepository);
                    seqSessNative.setSessNo(session.getSessNo());
                    seqSessNative.setSeqName(SESS_SEQ2_NAME);
                    seqSessNative.setIndStd("2");//Native sequence
                    seqSessNative.setIncr(new DbInt(0L));
                    seqSessNative.insert();


                    // Step number 1 is the key that the step log, both tasks and the variable
                    // value row copy through getNno. The two exit-code fields get the fixed values
                    // 000 and 111.
                    SnpSessStep sessionStep1 = new SnpSessStep(pSecurityToken);
                    sessionStep1.setRepositoryConnection(pWorkRepository);
                    sessionStep1.setSecurityConnection(pMasterRepository);
                    sessionStep1.setSessNo(new DbInt(session.getSessNo()));
                    sessionStep1.setNno(new DbInt(1L));
                    sessionStep1.setStepName("TESTSTEP1");
                    sessionStep1.setOkExit("0");
                    sessionStep1.setKoExit("0");
                    sessionStep1.setOkExitCode("000");
                    sessionStep1.setKoExitCode("111");
                    sessionStep1.insert();

                    // The step log records run 1 of step 1, with value tracking set through
                    // strBooleanValue(true). The step-level variable row takes its run number from
                    // here.
                    SnpStepLog sessionStepLog1 = new SnpStepLog(pSecurityToken);
                    sessionStepLog1.setRepositoryConnection(pWorkRepository);
                    sessionStepLog1.setSecurityConnection(pMasterRepository);
                    sessionStepLog1.setSessNo(sessionStep1.getSessNo());
                    sessionStepLog1.setNno(sessionStep1.getNno());
                    sessionStepLog1.setNbRun(new DbInt(1L));
                    sessionStepLog1.setIndValueTrack(DwgObject.strBooleanValue(true));
                    sessionStepLog1.insert();


                    // Tasks 1 and 2 both belong to step 1. Each task's number and step number are
                    // copied into its log row rather than restated.
                    SnpSessTask sessionTask1 = new SnpSessTask(pSecurityToken);
                    sessionTask1.setRepositoryConnection(pWorkRepository);
                    sessionTask1.setSecurityConnection(pMasterRepository);
                    sessionTask1.setSessNo(session.getSessNo());
                    sessionTask1.setNno(sessionStep1.getNno());
                    sessionTask1.setScenTaskNo(new DbInt(1L));
                    sessionTask1.setTaskType("T");
                    sessionTask1.insert();

                    // Run 1 of task 1. The sequence value row for this task copies session, step,
                    // run and task numbers from this object, so its key matches this log.
                    SnpSessTaskLog sessionTaskLog1 = new SnpSessTaskLog(pSecurityToken);
                    sessionTaskLog1.setRepositoryConnection(pWorkRepository);
                    sessionTaskLog1.setSecurityConnection(pMasterRepository);
                    sessionTaskLog1.setSessNo(session.getSessNo());
                    sessionTaskLog1.setScenTaskNo(sessionTask1.getScenTaskNo());
                    sessionTaskLog1.setNno(sessionTask1.getNno());
                    sessionTaskLog1.setNbRun(new DbInt(1L));
                    sessionTaskLog1.setTaskStatus("D");
                    sessionTaskLog1.setIndValueTrack("1");
                    // Only task 1's log carries command text, with GLOBAL.VAR1 and GLOBAL.SEQ1 in
                    // the source and GLOBAL.VAR1 in the target; task 2's log has none set.
                    sessionTaskLog1.setColTxt(SESS_TASK1_SRC_COMMAND);
                    sessionTaskLog1.setDefTxt(SESS_TASK1_TRG_COMMAND);

                    sessionTaskLog1.insert();

                    // The second task differs from the first only in its task number, 2.
                    SnpSessTask sessionTask2 = new SnpSessTask(pSecurityToken);
                    sessionTask2.setRepositoryConnection(pWorkRepository);
                    sessionTask2.setSecurityConnection(pMasterRepository);
                    sessionTask2.setSessNo(session.getSessNo());
                    sessionTask2.setNno(sessionStep1.getNno());
                    sessionTask2.setScenTaskNo(new DbInt(2L));
                    sessionTask2.setTaskType("T");
                    sessionTask2.insert();

                    // Task 2's log mirrors task 1's key fields, run number, status and tracking
                    // flag, but sets no command text.
                    SnpSessTaskLog sessionTaskLog2 = new SnpSessTaskLog(pSecurityToken);
                    sessionTaskLog2.setRepositoryConnection(pWorkRepository);
                    sessionTaskLog2.setSecurityConnection(pMasterRepository);
                    sessionTaskLog2.setSessNo(session.getSessNo());
                    sessionTaskLog2.setScenTaskNo(sessionTask2.getScenTaskNo());
                    sessionTaskLog2.setNno(sessionTask2.getNno());
                    sessionTaskLog2.setNbRun(new DbInt(1L));
                    sessionTaskLog2.setTaskStatus("D");
                    sessionTaskLog2.setIndValueTrack("1");
                    sessionTaskLog2.insert();

                    // One value row per tracked variable for run 1 of step 1; here only
                    // GLOBAL.VAR1, going from FIRST_VALUE to LAST_VALUE.
                    SnpSessStepLv stepLv = new SnpSessStepLv(pSecurityToken);
                    stepLv.setSecurityConnection(pMasterRepository);
                    stepLv.setRepositoryConnection(pWorkRepository);
                    stepLv.setSessNo(session.getSessNo());
                    stepLv.setNno(sessionStep1.getNno());
                    stepLv.setNbRun(sessionStepLog1.getNbRun());
                    stepLv.setVarName(varSess.getVarName());
                    stepLv.setStartShortValue("FIRST_VALUE");
                    stepLv.setEndShortValue("LAST_VALUE");
                    stepLv.insert();

                    // Sequence value rows are keyed per task run; task 1 records GLOBAL.SEQ1
                    // moving from 1 to 5.
                    SnpSessTaskLs taskLs1 = new SnpSessTaskLs(pSecurityToken);
                    taskLs1.setSecurityConnection(pMasterRepository);
                    taskLs1.setRepositoryConnection(pWorkRepository);
                    taskLs1.setSessNo(session.getSessNo());
                    taskLs1.setNno(sessionTaskLog1.getNno());
                    taskLs1.setNbRun(sessionTaskLog1.getNbRun());
                    taskLs1.setScenTaskNo(sessionTaskLog1.getScenTaskNo());
                    taskLs1.setSeqName(seqSess.getSeqName());
                    taskLs1.setStartValue(new DbInt(1L));
                    taskLs1.setEndValue(new DbInt(5L));
                    taskLs1.insert();

                    // Task 2 also tracks GLOBAL.SEQ1, from 5 to 6, so task 1's end value equals
                    // task 2's start value. Both rows take the name from seqSess, and
                    // GLOBAL.SEQ_NATIVE gets no such row.
                    SnpSessTaskLs taskLs2 = new SnpSessTaskLs(pSecurityToken);
                    taskLs2.setSecurityConnection(pMasterRepository);
                    taskLs2.setRepositoryConnection(pWorkRepository);
                    taskLs2.setSessNo(session.getSessNo());
                    taskLs2.setNno(sessionTaskLog2.getNno());
                    taskLs2.setNbRun(sessionTaskLog2.getNbRun());
                    taskLs2.setScenTaskNo(sessionTaskLog2.getScenTaskNo());
                    taskLs2.setSeqName(seqSess.getSeqName());
                    taskLs2.setStartValue(new DbInt(5L));
                    taskLs2.setEndValue(new DbInt(6L));
                    taskLs2.insert();
                    
                    

                    // The long value of the session number is what the caller casts to Long and
                    // hands back to the test.
                    return session.getSessNo().getLongValue();
                } catch (Exception e) {
                    // Any failure, including the checked repository exceptions the signature
                    // declares, leaves wrapped in an unchecked RuntimeException with the original
                    // as its cause.
                    throw new RuntimeException(e);
                }
            }

        });
    }
    
    /**
     * Creates an ODI session with one step (with tasks) that has only sequence tracking infos.
     *
     * @param pOdiInstance the odi instance for this session
     * @return odiSessionNo of the session that was created
     */
    public static Long createOdiSessionForTrackingSequenceOnlyTests(OdiInstance pOdiInstance) {
        // Writes the same rows, keys and values as createOdiSessionForTrackingTests. The only
        // difference is that both task logs set the tracking flag to 2 instead of 1; the step log
        // still uses strBooleanValue(true).
        return (Long) new DwgObjectTemplate(pOdiInstance).execute(new IWorkRepositoryDwgObjectCallback() {
            @Override
            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                                   DwgConnectConnection pWorkRepository) throws SQLWorkReposException,
                                                                                SQLMasterReposException {
                try {
                    SnpSession session = new SnpSession(pSecurityToken);
                    session.setRepositoryConnection(pWorkRepository);
                    session.setSecurityConnection(pMasterRepository);
                    session.setSessNo(session.computeNextId());
                    session.setSessName(SESSION_NAME);
                    session.setLogLevel(new DbInt(1L));
                    session.setContextCode(EXECUTION_CONTEXT);
                    session.setSessStatus("D");
                    session.insert();

                    SnpVarSess varSess = new SnpVarSess(pSecurityToken);
                    varSess.setSecurityConnection(pMasterRepository);
                    varSess.setRepositoryConnection(pWorkRepository);
                    varSess.setVarName(SESS_VAR1_NAME);
                    varSess.setVarDatatype("A");
                    varSess.setSessNo(session.getSessNo());
                    varSess.insert();

                    // Both sequences are declared exactly as in the first method, with the same
                    // type flags and increments.
                    SnpSeqSess seqSess = new SnpSeqSess(pSecurityToken);
                    seqSess.setSecurityConnection(pMasterRepository);
                    seqSess.setRepositoryConnection(pWorkRepository);
                    seqSess.setSessNo(session.getSessNo());
                    seqSess.setSeqName(SESS_SEQ1_NAME);
                    seqSess.setIndStd("1");//Specific sequence
                    seqSess.setIncr(new DbInt(1L));
                    seqSess.insert();
                    SnpSeqSess seqSessNative = new SnpSeqSess(pSecurityToken);
                    seqSessNative.setSecurityConnection(pMasterRepository);
                    seqSessNative.setRepositoryConnection(pWorkRepository);
                    seqSessNative.setSessNo(session.getSessNo());
                    seqSessNative.setSeqName(SESS_SEQ2_NAME);
                    seqSessNative.setIndStd("2");//Native sequence
                    seqSessNative.setIncr(new DbInt(0L));
                    seqSessNative.insert();


                    // Step 1 with tasks 1 and 2, each at run 1, repeats the first method's layout
                    // field for field.
                    SnpSessStep sessionStep1 = new SnpSessStep(pSecurityToken);
                    sessionStep1.setRepositoryConnection(pWorkRepository);
                    sessionStep1.setSecurityConnection(pMasterRepository);
                    sessionStep1.setSessNo(new DbInt(session.getSessNo()));
                    sessionStep1.setNno(new DbInt(1L));
                    sessionStep1.setStepName("TESTSTEP1");
                    sessionStep1.setOkExit("0");
                    sessionStep1.setKoExit("0");
                    sessionStep1.setOkExitCode("000");
                    sessionStep1.setKoExitCode("111");
                    sessionStep1.insert();

                    SnpStepLog sessionStepLog1 = new SnpStepLog(pSecurityToken);
                    sessionStepLog1.setRepositoryConnection(pWorkRepository);
                    sessionStepLog1.setSecurityConnection(pMasterRepository);
                    sessionStepLog1.setSessNo(sessionStep1.getSessNo());
                    sessionStepLog1.setNno(sessionStep1.getNno());
                    sessionStepLog1.setNbRun(new DbInt(1L));
                    sessionStepLog1.setIndValueTrack(DwgObject.strBooleanValue(true));
                    sessionStepLog1.insert();


                    SnpSessTask sessionTask1 = new SnpSessTask(pSecurityToken);
                    sessionTask1.setRepositoryConnection(pWorkRepository);
                    sessionTask1.setSecurityConnection(pMasterRepository);
                    sessionTask1.setSessNo(session.getSessNo());
                    sessionTask1.setNno(sessionStep1.getNno());
                    sessionTask1.setScenTaskNo(new DbInt(1L));
                    sessionTask1.setTaskType("T");
                    sessionTask1.insert();

                    SnpSessTaskLog sessionTaskLog1 = new SnpSessTaskLog(pSecurityToken);
                    sessionTaskLog1.setRepositoryConnection(pWorkRepository);
                    sessionTaskLog1.setSecurityConnection(pMasterRepository);
                    sessionTaskLog1.setSessNo(session.getSessNo());
                    sessionTaskLog1.setScenTaskNo(sessionTask1.getScenTaskNo());
                    sessionTaskLog1.setNno(sessionTask1.getNno());
                    sessionTaskLog1.setNbRun(new DbInt(1L));
                    sessionTaskLog1.setTaskStatus("D");
                    // This flag value, 2 rather than 1, is the one field that sets this fixture
                    // apart from the first method; task 2's log below uses the same value.
                    sessionTaskLog1.setIndValueTrack("2");
                    // The command texts stay the ones that name GLOBAL.SEQ1, so the text still
                    // matches the sequence value rows written below.
                    sessionTaskLog1.setColTxt(SESS_TASK1_SRC_COMMAND);
                    sessionTaskLog1.setDefTxt(SESS_TASK1_TRG_COMMAND);

                    sessionTaskLog1.insert();

                    SnpSessTask sessionTask2 = new SnpSessTask(pSecurityToken);
                    sessionTask2.setRepositoryConnection(pWorkRepository);
                    sessionTask2.setSecurityConnection(pMasterRepository);
                    sessionTask2.setSessNo(session.getSessNo());
                    sessionTask2.setNno(sessionStep1.getNno());
                    sessionTask2.setScenTaskNo(new DbInt(2L));
                    sessionTask2.setTaskType("T");
                    sessionTask2.insert();

                    SnpSessTaskLog sessionTaskLog2 = new SnpSessTaskLog(pSecurityToken);
                    sessionTaskLog2.setRepositoryConnection(pWorkRepository);
                    sessionTaskLog2.setSecurityConnection(pMasterRepository);
                    sessionTaskLog2.setSessNo(session.getSessNo());
                    sessionTaskLog2.setScenTaskNo(sessionTask2.getScenTaskNo());
                    sessionTaskLog2.setNno(sessionTask2.getNno());
                    sessionTaskLog2.setNbRun(new DbInt(1L));
                    sessionTaskLog2.setTaskStatus("D");
                    // Matches task 1's log, so both tasks in this session carry the same tracking
                    // flag.
                    sessionTaskLog2.setIndValueTrack("2");
                    sessionTaskLog2.insert();

                    // The variable value row for GLOBAL.VAR1 is still written, FIRST_VALUE to
                    // LAST_VALUE, as in the first method.
                    SnpSessStepLv stepLv = new SnpSessStepLv(pSecurityToken);
                    stepLv.setSecurityConnection(pMasterRepository);
                    stepLv.setRepositoryConnection(pWorkRepository);
                    stepLv.setSessNo(session.getSessNo());
                    stepLv.setNno(sessionStep1.getNno());
                    stepLv.setNbRun(sessionStepLog1.getNbRun());
                    stepLv.setVarName(varSess.getVarName());
                    stepLv.setStartShortValue("FIRST_VALUE");
                    stepLv.setEndShortValue("LAST_VALUE");
                    stepLv.insert();

                    // Sequence value rows are written as before: 1 to 5 for task 1 and 5 to 6 for
                    // task 2, both on GLOBAL.SEQ1.
                    SnpSessTaskLs taskLs1 = new SnpSessTaskLs(pSecurityToken);
                    taskLs1.setSecurityConnection(pMasterRepository);
                    taskLs1.setRepositoryConnection(pWorkRepository);
                    taskLs1.setSessNo(session.getSessNo());
                    taskLs1.setNno(sessionTaskLog1.getNno());
                    taskLs1.setNbRun(sessionTaskLog1.getNbRun());
                    taskLs1.setScenTaskNo(sessionTaskLog1.getScenTaskNo());
                    taskLs1.setSeqName(seqSess.getSeqName());
                    taskLs1.setStartValue(new DbInt(1L));
                    taskLs1.setEndValue(new DbInt(5L));
                    taskLs1.insert();

                    SnpSessTaskLs taskLs2 = new SnpSessTaskLs(pSecurityToken);
                    taskLs2.setSecurityConnection(pMasterRepository);
                    taskLs2.setRepositoryConnection(pWorkRepository);
                    taskLs2.setSessNo(session.getSessNo());
                    taskLs2.setNno(sessionTaskLog2.getNno());
                    taskLs2.setNbRun(sessionTaskLog2.getNbRun());
                    taskLs2.setScenTaskNo(sessionTaskLog2.getScenTaskNo());
                    taskLs2.setSeqName(seqSess.getSeqName());
                    taskLs2.setStartValue(new DbInt(5L));
                    taskLs2.setEndValue(new DbInt(6L));
                    taskLs2.insert();
                    
                    

                    // Returns the new session number, which execute passes back to be cast to
                    // Long.
                    return session.getSessNo().getLongValue();
                } catch (Exception e) {
                    // As in the first method, every exception is rethrown unchecked, with the
                    // original as its cause.
                    throw new RuntimeException(e);
                }
            }

        });
    }
    
    /**
     * Creates an ODI session with one step (with tasks) that has only variable tracking infos.
     *
     * @param pOdiInstance the odi instance for this session
     * @return odiSessionNo of the session that was created
     */
    public static Long createOdiSessionForTrackingVariableOnlyTests(OdiInstance pOdiInstance) {
        // Builds a fixture with two variables and no sequences: no SnpSeqSess or SnpSessTaskLs
        // rows are written, and both task logs keep tracking flag 1. Task 1's command text comes
        // from the variable-only constants, and each variable gets its own step-level value row.
        return (Long) new DwgObjectTemplate(pOdiInstance).execute(new IWorkRepositoryDwgObjectCallback() {
            @Override
            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                                   DwgConnectConnection pWorkRepository) throws SQLWorkReposException,
                                                                                SQLMasterReposException {
                try {
                    SnpSession session = new SnpSession(pSecurityToken);
                    session.setRepositoryConnection(pWorkRepository);
                    session.setSecurityConnection(pMasterRepository);
                    session.setSessNo(session.computeNextId());
                    session.setSessName(SESSION_NAME);
                    session.setLogLevel(new DbInt(1L));
                    session.setContextCode(EXECUTION_CONTEXT);
                    session.setSessStatus("D");
                    session.insert();

                    SnpVarSess varSess = new SnpVarSess(pSecurityToken);
                    varSess.setSecurityConnection(pMasterRepository);
                    varSess.setRepositoryConnection(pWorkRepository);
                    varSess.setVarName(SESS_VAR1_NAME);
                    varSess.setVarDatatype("A");
                    varSess.setSessNo(session.getSessNo());
                    varSess.insert();

                    // The second variable, GLOBAL.VAR1_VAR2, uses the same datatype code as the
                    // first, and its name begins with GLOBAL.VAR1.
                    SnpVarSess varSess2 = new SnpVarSess(pSecurityToken);
                    varSess2.setSecurityConnection(pMasterRepository);
                    varSess2.setRepositoryConnection(pWorkRepository);
                    varSess2.setVarName(SESS_VAR1_VAR2_NAME);
                    varSess2.setVarDatatype("A");
                    varSess2.setSessNo(session.getSessNo());
                    varSess2.insert();

                    // The step and its exit fields are the same as in the other methods, so step
                    // number 1 again keys everything below.
                    SnpSessStep sessionStep1 = new SnpSessStep(pSecurityToken);
                    sessionStep1.setRepositoryConnection(pWorkRepository);
                    sessionStep1.setSecurityConnection(pMasterRepository);
                    sessionStep1.setSessNo(new DbInt(session.getSessNo()));
                    sessionStep1.setNno(new DbInt(1L));
                    sessionStep1.setStepName("TESTSTEP1");
                    sessionStep1.setOkExit("0");
                    sessionStep1.setKoExit("0");
                    sessionStep1.setOkExitCode("000");
                    sessionStep1.setKoExitCode("111");
                    sessionStep1.insert();

                    SnpStepLog sessionStepLog1 = new SnpStepLog(pSecurityToken);
                    sessionStepLog1.setRepositoryConnection(pWorkRepository);
                    sessionStepLog1.setSecurityConnection(pMasterRepository);
                    // Here the session number is read from the session object rather than from the
                    // step, as the other methods do; the step's number was also built from
                    // session.getSessNo().
                    sessionStepLog1.setSessNo(session.getSessNo());
                    sessionStepLog1.setNno(sessionStep1.getNno());
                    sessionStepLog1.setNbRun(new DbInt(1L));
                    sessionStepLog1.setIndValueTrack(DwgObject.strBooleanValue(true));
                    sessionStepLog1.insert();


                    SnpSessTask sessionTask1 = new SnpSessTask(pSecurityToken);
                    sessionTask1.setRepositoryConnection(pWorkRepository);
                    sessionTask1.setSecurityConnection(pMasterRepository);
                    sessionTask1.setSessNo(session.getSessNo());
                    sessionTask1.setNno(sessionStep1.getNno());
                    sessionTask1.setScenTaskNo(new DbInt(1L));
                    sessionTask1.setTaskType("T");
                    sessionTask1.insert();

                    SnpSessTaskLog sessionTaskLog1 = new SnpSessTaskLog(pSecurityToken);
                    sessionTaskLog1.setRepositoryConnection(pWorkRepository);
                    sessionTaskLog1.setSecurityConnection(pMasterRepository);
                    sessionTaskLog1.setSessNo(session.getSessNo());
                    sessionTaskLog1.setScenTaskNo(sessionTask1.getScenTaskNo());
                    sessionTaskLog1.setNno(sessionTask1.getNno());
                    sessionTaskLog1.setNbRun(new DbInt(1L));
                    sessionTaskLog1.setTaskStatus("D");
                    sessionTaskLog1.setIndValueTrack("1");
                    // The source text names both variables and the target inserts both, matching
                    // the two value rows written below.
                    sessionTaskLog1.setColTxt(SESS_TASK2_SRC_COMMAND);
                    sessionTaskLog1.setDefTxt(SESS_TASK2_TRG_COMMAND);

                    sessionTaskLog1.insert();

                    SnpSessTask sessionTask2 = new SnpSessTask(pSecurityToken);
                    sessionTask2.setRepositoryConnection(pWorkRepository);
                    sessionTask2.setSecurityConnection(pMasterRepository);
                    sessionTask2.setSessNo(session.getSessNo());
                    sessionTask2.setNno(sessionStep1.getNno());
                    sessionTask2.setScenTaskNo(new DbInt(2L));
                    sessionTask2.setTaskType("T");
                    sessionTask2.insert();

                    // Task 2's log again has key fields, status and tracking flag but no command
                    // text.
                    SnpSessTaskLog sessionTaskLog2 = new SnpSessTaskLog(pSecurityToken);
                    sessionTaskLog2.setRepositoryConnection(pWorkRepository);
                    sessionTaskLog2.setSecurityConnection(pMasterRepository);
                    sessionTaskLog2.setSessNo(session.getSessNo());
                    sessionTaskLog2.setScenTaskNo(sessionTask2.getScenTaskNo());
                    sessionTaskLog2.setNno(sessionTask2.getNno());
                    sessionTaskLog2.setNbRun(new DbInt(1L));
                    sessionTaskLog2.setTaskStatus("D");
                    sessionTaskLog2.setIndValueTrack("1");
                    sessionTaskLog2.insert();

                    // GLOBAL.VAR1 goes from FIRST_VALUE to LAST_VALUE for run 1 of step 1.
                    SnpSessStepLv stepLv = new SnpSessStepLv(pSecurityToken);
                    stepLv.setSecurityConnection(pMasterRepository);
                    stepLv.setRepositoryConnection(pWorkRepository);
                    stepLv.setSessNo(session.getSessNo());
                    stepLv.setNno(sessionStep1.getNno());
                    stepLv.setNbRun(sessionStepLog1.getNbRun());
                    stepLv.setVarName(varSess.getVarName());
                    stepLv.setStartShortValue("FIRST_VALUE");
                    stepLv.setEndShortValue("LAST_VALUE");
                    stepLv.insert();

                    // A second row under the same session, step and run, told apart by variable
                    // name. GLOBAL.VAR1_VAR2 goes from SECOND_VALUE to LAST_VALUE, so the two
                    // variables share an end value but not a start value.
                    SnpSessStepLv stepLv2 = new SnpSessStepLv(pSecurityToken);
                    stepLv2.setSecurityConnection(pMasterRepository);
                    stepLv2.setRepositoryConnection(pWorkRepository);
                    stepLv2.setSessNo(session.getSessNo());
                    stepLv2.setNno(sessionStep1.getNno());
                    stepLv2.setNbRun(sessionStepLog1.getNbRun());
                    stepLv2.setVarName(varSess2.getVarName());
                    stepLv2.setStartShortValue("SECOND_VALUE");
                    stepLv2.setEndShortValue("LAST_VALUE");
                    stepLv2.insert();
                    
                    
                    // As in the other methods, the session number returns through execute to be
                    // cast to Long.
                    return session.getSessNo().getLongValue();
                } catch (Exception e) {
                    // Wraps any exception, checked or not, in a RuntimeException that keeps the
                    // original as its cause.
                    throw new RuntimeException(e);
                }
            }

        });
    }
}
