/*
 * Builds throwaway repositories with TestRepositories, runs procedure scenarios and load plans on
 * an in-process or HTTP agent, then purges their logs and checks the outcome both through entity
 * finders and by counting rows in the work repository tables over plain JDBC. The three tests
 * share helpers: createScenarios sets up topology and two scenarios in one transaction, run and
 * waitForEnd start executions and return their ids, and countRows, countLogRows, findSession and
 * sessionMessage read back the state. assertPurged wraps one purge with checks before and after
 * it. Each scenario test names its in-memory data database with a nanoTime suffix, so tests never
 * share table T.
 */
package oracle.odi.domain.runtime.purge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.torrorix.timer.ISnpsTask;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiProcedureLineCmd;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstance;
import oracle.odi.domain.runtime.lpi.finder.OdiLoadPlanInstanceRunCriteria;
import oracle.odi.domain.runtime.purge.support.PurgeLogServiceImpl;
import oracle.odi.domain.runtime.purge.support.PurgeLogServiceReport;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.Status;
import oracle.odi.domain.runtime.session.finder.IOdiSessionFinder;
import oracle.odi.domain.runtime.session.finder.OdiSessionCriteria;
import oracle.odi.domain.topology.AbstractOdiDataServer;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiContextualSchemaMapping;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiContextFinder;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;
import oracle.odi.domain.util.ObfuscatedString;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.generation.support.OdiScenarioGeneratorImpl;
import oracle.odi.runtime.agent.AgentCredential;
import oracle.odi.runtime.agent.OdiAgent;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.invocation.LoadPlanExecutionInfo;
import oracle.odi.runtime.agent.invocation.LoadPlanStatusInfo;
import oracle.odi.runtime.agent.invocation.RemoteRuntimeAgentInvoker;
import oracle.odi.runtime.agent.loadplan.LoadPlanPurgeTaskFactory;
import oracle.odi.runtime.agent.support.ConfiguredCredentialProvider;
import oracle.odi.runtime.jmx.JMXUtil;
import oracle.odi.setup.TestRepositories;

import org.junit.Test;

/**
 * Purges execution logs. Procedure scenarios run several times by the embedded agent (one fails) are
 * purged through the purge log service by start date, by status and by scenario name: the report
 * lists exactly the purged sessions, the session finder no longer finds them, their step and task
 * logs and parameters are deleted, the other sessions keep theirs, and the scenario reports stay.
 * The agent itself purges the log of a session run at log level 0. Load plan instances and runs
 * are purged through the service with or without their sessions, and by the agent's daily task.
 */
public class PurgeLogTest {

    /**
     * The per-session tables keyed by SESS_NO; assertPurged requires rows in all three before a
     * purge, so each must be written for a session run at the default log level.
     */
    private static final String[] LOG_TABLES = { "SNP_STEP_LOG", "SNP_SESS_TASK_LOG", "SNP_PARAM_SESS" };

    /**
     * Four sessions are purged in three passes, and each pass sees only the survivors of the
     * earlier ones: the date pass takes old1 and old2, the status pass takes failed, the FAIL_T
     * pass then finds nothing, and the LOAD_T pass takes recent.
     */
    @Test
    public void purgeStandaloneSessions() throws Exception {
        // The same URL is handed to createScenarios as the data server's JDBC URL, so the
        // scenarios' inserts reach the database opened here.
        String url = "jdbc:hsqldb:mem:purgedata" + System.nanoTime();
        Connection data = DriverManager.getConnection(url, "SA", "");
        // T is the target of LOAD_T; FAIL_T inserts into a table that is never created, which
        // makes its session end in error.
        data.createStatement().execute("CREATE TABLE T (N INTEGER)");
        final OdiInstance instance = TestRepositories.create("purge").open();
        try {
            createScenarios(instance, url);
            // This agent runs the scenarios inside the test's own OdiInstance, logged in as
            // SUPERVISOR.
            RuntimeAgent agent = new RuntimeAgent(instance, "SUPERVISOR",
                    TestRepositories.SUPERVISOR_PASSWORD.toCharArray());
            // old1 and old2 must both end before the cutoff taken below.
            Number old1 = run(agent, "LOAD_T");
            Number old2 = run(agent, "LOAD_T");
            // The 50 ms gaps on each side of the cutoff keep the end times of old1 and old2 before
            // it and those of recent and failed after it, even with a coarse clock.
            Thread.sleep(50);
            Date cutoff = new Date();
            Thread.sleep(50);
            Number recent = run(agent, "LOAD_T");
            Number failed = run(agent, "FAIL_T");
            // Checking the status right after run relies on the session having ended by the time
            // run returns.
            assertEquals(Status.ERROR, findSession(instance, failed).getStatus());

            // One service serves all the passes, so each pass works on what the earlier ones left.
            PurgeLogServiceImpl service = new PurgeLogServiceImpl(instance);
            OdiSessionCriteria byDate = new OdiSessionCriteria();
            // An end-time criterion selects the sessions that ended before the cutoff, here old1
            // and old2.
            byDate.setEndTime(cutoff);
            assertPurged(instance, service, byDate, new Number[] { old1, old2 }, new Number[] { recent, failed });

            OdiSessionCriteria byStatus = new OdiSessionCriteria();
            byStatus.setStatuses(new Status[] { Status.ERROR });
            // Of the sessions still present, only failed has status ERROR.
            assertPurged(instance, service, byStatus, new Number[] { failed }, new Number[] { recent });

            OdiSessionCriteria byScenario = new OdiSessionCriteria();
            byScenario.setScenarioName("FAIL_T");
            // FAIL_T's only session is already gone, so this pass must report no item and leave
            // recent in place.
            assertPurged(instance, service, byScenario, new Number[0], new Number[] { recent });
            byScenario.setScenarioName("LOAD_T");
            assertPurged(instance, service, byScenario, new Number[] { recent }, new Number[0]);
            // The scenario report row is keyed by SCEN_RUN_NO, which holds the session number, so
            // exactly one row must remain for old1 after its session was purged.
            assertEquals(1, countRows(instance, "SNP_SCEN_REPORT", "SCEN_RUN_NO", old1));
        } finally {
            // The repository instance is closed before the data connection.
            instance.close();
            data.close();
        }
    }

    /**
     * The agent purges the log of a session run at log level 0 when it ends, unless it ends in
     * error.
     */
    @Test
    public void logLevelZeroPurgedByAgent() throws Exception {
        String url = "jdbc:hsqldb:mem:purgelevel" + System.nanoTime();
        Connection data = DriverManager.getConnection(url, "SA", "");
        data.createStatement().execute("CREATE TABLE T (N INTEGER)");
        final OdiInstance instance = TestRepositories.create("purgelevel").open();
        try {
            createScenarios(instance, url);
            RuntimeAgent agent = new RuntimeAgent(instance, "SUPERVISOR",
                    TestRepositories.SUPERVISOR_PASSWORD.toCharArray());
            // The sixth argument is the log level, set to 0 here, whereas run passes null and gets
            // the default.
            Number done = agent.startScenario("LOAD_T", "V1", null, null, "GLOBAL", 0, null, true).getSessionId();
            Number failed = agent.startScenario("FAIL_T", "V1", null, null, "GLOBAL", 0, null, true).getSessionId();
            // The finder returns null because the whole session is gone, not only its log rows.
            assertNull(findSession(instance, done));
            for (String table : LOG_TABLES) {
                assertEquals(table, 0, countLogRows(instance, done, table));
            }
            assertEquals(Status.ERROR, findSession(instance, failed).getStatus());
            // The failed run at the same level keeps at least its task log.
            assertTrue(countLogRows(instance, failed, "SNP_SESS_TASK_LOG") > 0);
        } finally {
            instance.close();
            data.close();
        }
    }

    /**
     * Runs an empty load plan twice on the standalone agent and purges the run of the first instance
     * by criteria with its sessions (the instance of a last run goes too), then the second instance
     * without its sessions; the agent's daily load plan purge task then removes a third run, past the
     * retention (0 days) of its plan, with its instance left without runs, and marks its session for purge.
     * The purge by criteria signals completion to its callback once, not once more per purged session.
     */
    @Test
    public void purgeLoadPlanInstances() throws Exception {
        // Binding port 0 lets the system pick a free port; the socket is closed at once so the
        // agent started below can bind that port.
        final int port;
        ServerSocket socket = new ServerSocket(0);
        try {
            port = socket.getLocalPort();
        } finally {
            socket.close();
        }
        // repositories is kept so that new instances can be opened later and so that it can supply
        // the master repository info to the agent.
        TestRepositories repositories = TestRepositories.create("purgelp");
        final OdiInstance design = repositories.open();
        try {
            // The agent definition, scenario and load plan are committed in one transaction before
            // the agent starts.
            new TransactionTemplate(design.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new ITransactionCallback() {
                        public Object doInTransaction(ITransactionStatus pStatus) {
                            // Name, application name, host and port must match the arguments of
                            // startAgent and the invoker's URL below.
                            OdiPhysicalAgent agent = new OdiPhysicalAgent("PURGEAGENT");
                            agent.setApplicationName("oraclediagent");
                            agent.setHostName("localhost");
                            agent.setHostPort(port);
                            agent.setProtocol("HTTP");
                            design.getTransactionalEntityManager().persist(agent);
                            // EMPTY_SCEN 001 has no content; the load plan step refers to it by
                            // the same Tag.
                            design.getTransactionalEntityManager().persist(
                                    new OdiScenario(new Tag("EMPTY_SCEN", "001")));
                            OdiLoadPlan plan = new OdiLoadPlan("EMPTY_LP");
                            // A retention of 0 days lets the agent's daily purge task treat any
                            // finished run of this plan as past retention.
                            plan.setLogHistoryRetainedNbDays(0);
                            plan.getRootStep().addStepRunScenario("RUN_EMPTY", new Tag("EMPTY_SCEN", "001"),
                                    null, null);
                            design.getTransactionalEntityManager().persist(plan);
                            return null;
                        }
                    });
        } finally {
            design.close();
        }
        // Starts the agent in-process under the name PURGEAGENT on the chosen port, against work
        // repository WORKREP.
        new OdiAgent(repositories.getMasterInfo(), "WORKREP").startAgent(true, port, "oraclediagent", "PURGEAGENT",
                "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD, JMXUtil.PORT_UNKNOWN, 0, 100);
        // The invoker reaches the agent over HTTP at the same port and application name.
        RemoteRuntimeAgentInvoker invoker = new RemoteRuntimeAgentInvoker("http://localhost:" + port
                + "/oraclediagent", "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD.toCharArray());
        OdiInstance instance = null;
        try {
            // waitForEnd returns the load plan instance id once the run is done; each start
            // creates a new instance.
            Number first = waitForEnd(invoker, invoker.invokeStartLoadPlan("EMPTY_LP", "GLOBAL", null, null,
                    "WORKREP"));
            Number second = waitForEnd(invoker, invoker.invokeStartLoadPlan("EMPTY_LP", "GLOBAL", null, null,
                    "WORKREP"));
            instance = repositories.open();
            // The step sessions are read now, because stepSession goes through the load plan
            // instance, which the purges delete.
            Number firstSession = stepSession(instance, first);
            Number secondSession = stepSession(instance, second);

            PurgeLogServiceImpl service = new PurgeLogServiceImpl(instance);
            OdiLoadPlanInstanceRunCriteria criteria = new OdiLoadPlanInstanceRunCriteria();
            criteria.setLpInstId(first);
            // A one-element array lets the anonymous report increment a counter from a final
            // local.
            final int[] completed = new int[1];
            // The subclass counts purgeCompleted calls and still calls super, so the report keeps
            // its base behavior.
            PurgeLogServiceReport report = new PurgeLogServiceReport() {
                public void purgeCompleted() {
                    completed[0]++;
                    super.purgeCompleted();
                }
            };
            // true purges the sessions started by the selected runs as well.
            service.purgeLoadPlanInstanceRuns(criteria, true, report);
            assertEquals("purgeCompleted calls", 1, completed[0]);
            List<String> items = new ArrayList<String>();
            for (PurgeLogServiceReport.PurgedItem item : report.getPurgedItems()) {
                items.add(item.getType());
            }
            // The order is instance, run, then session; the lookups at index 0 and 2 below rely on
            // it.
            assertEquals(Arrays.asList("OdiLoadPlanInstance", "OdiLoadPlanInstanceRun", "OdiSession"), items);
            assertEquals(first.toString(), report.getPurgedItems().get(0).getId());
            assertEquals(firstSession.toString(), report.getPurgedItems().get(2).getId());
            assertNull(instance.getTransactionalEntityManager().getFinder(OdiLoadPlanInstance.class).findById(first));
            assertNull(findSession(instance, firstSession));
            // Step log rows of the first instance are gone while the second instance's rows are
            // untouched.
            assertEquals(0, countRows(instance, "SNP_LPI_STEP_LOG", "I_LP_INST", first));
            assertTrue(countRows(instance, "SNP_LPI_STEP_LOG", "I_LP_INST", second) > 0);

            // false keeps the sessions, so secondSession must still be found afterwards.
            service.purgeLoadPlanInstance(second, false, new PurgeLogServiceReport());
            assertNull(instance.getTransactionalEntityManager().getFinder(OdiLoadPlanInstance.class).findById(second));
            // Deleting the instance also removes all its runs.
            assertEquals(0, countRows(instance, "SNP_LPI_RUN", "I_LP_INST", second));
            assertNotNull(findSession(instance, secondSession));

            Number third = waitForEnd(invoker, invoker.invokeStartLoadPlan("EMPTY_LP", "GLOBAL", null, null,
                    "WORKREP"));
            Number thirdSession = stepSession(instance, third);
            // Leaves a gap between the end of the third run and the purge task's run time.
            Thread.sleep(50);
            // The credential is handed to the task through a ConfiguredCredentialProvider.
            AgentCredential credential = new AgentCredential();
            credential.setOdiUser("SUPERVISOR");
            credential.setOdiDecodedPass(TestRepositories.SUPERVISOR_PASSWORD.toCharArray());
            // The task is created for PURGEAGENT, the agent that ran the load plans.
            final ISnpsTask task = new LoadPlanPurgeTaskFactory(instance, new ConfiguredCredentialProvider(credential),
                    "PURGEAGENT").createTask();
            final Exception[] failure = new Exception[1];
            // The task runs on its own thread and is joined at once; run cannot throw checked
            // exceptions, so any exception is kept in failure and asserted null afterwards.
            Thread scheduler = new Thread() {
                public void run() {
                    try {
                        task.startTask();
                    } catch (Exception e) {
                        failure[0] = e;
                    }
                }
            };
            scheduler.start();
            scheduler.join();
            assertNull(failure[0]);
            // All four load plan tables must be empty for the third instance.
            assertEquals(0, countRows(instance, "SNP_LPI_RUN", "I_LP_INST", third));
            assertEquals(0, countRows(instance, "SNP_LPI_STEP_LOG", "I_LP_INST", third));
            assertEquals(0, countRows(instance, "SNP_LP_INST", "I_LP_INST", third));
            assertEquals(0, countRows(instance, "SNP_LPI_STEP", "I_LP_INST", third));
            // The session left behind must carry a UUID as its message: UUID.toString gives the
            // canonical lowercase form, so the round trip equals the input only when the message
            // is a canonical UUID, and fromString throws if it is not one at all.
            String marker = sessionMessage(instance, thirdSession);
            assertEquals(marker, UUID.fromString(marker).toString());
        } finally {
            // instance is still null if the failure happened before the repository was reopened.
            if (instance != null) {
                instance.close();
            }
            // The agent is stopped even when an assertion fails, so it does not outlive the test.
            invoker.invokeKillAgent(false, 0);
        }
    }

    /** Purges by pCriteria and checks that exactly pPurged went, with their logs, and pKept stay. */
    private static void assertPurged(OdiInstance pInstance, PurgeLogServiceImpl pService, OdiSessionCriteria pCriteria,
            Number[] pPurged, Number[] pKept) throws Exception {
        // Precondition: every session to purge starts with rows in all three tables, otherwise the
        // zero counts afterwards would prove nothing.
        for (Number session : pPurged) {
            for (String table : LOG_TABLES) {
                assertTrue(table + " of session " + session, countLogRows(pInstance, session, table) > 0);
            }
        }
        PurgeLogServiceReport report = new PurgeLogServiceReport("purge");
        pService.purgeStandaloneSessions(pCriteria, report);
        // The ids go into a set, so duplicates would collapse; the size check below compares the
        // report's list length with pPurged to catch them.
        Set<String> reported = new HashSet<String>();
        for (PurgeLogServiceReport.PurgedItem item : report.getPurgedItems()) {
            // A standalone session purge may report only sessions.
            assertEquals("OdiSession", item.getType());
            reported.add(item.getId());
        }
        Set<String> expected = new HashSet<String>();
        for (Number session : pPurged) {
            expected.add(session.toString());
            assertNull(findSession(pInstance, session));
            for (String table : LOG_TABLES) {
                assertEquals(table + " of purged session " + session, 0, countLogRows(pInstance, session, table));
            }
        }
        assertEquals(expected, reported);
        assertEquals(pPurged.length, report.getPurgedItems().size());
        // Kept sessions must still be found and must keep rows in every log table.
        for (Number session : pKept) {
            assertNotNull(findSession(pInstance, session));
            for (String table : LOG_TABLES) {
                assertTrue(table + " of kept session " + session, countLogRows(pInstance, session, table) > 0);
            }
        }
    }

    /**
     * null log level means the default level, which writes the rows counted in LOG_TABLES; the
     * session number is returned.
     */
    private static Number run(RuntimeAgent pAgent, String pScenario) throws Exception {
        ExecutionInfo info = pAgent.startScenario(pScenario, "V1", null, null, "GLOBAL", null, null, true);
        return info.getSessionId();
    }

    /**
     * Polls every 200 ms for up to 30 s; status D ends the wait, R and W keep polling, and any
     * other status fails with the run's message; the instance id is returned, not the run count.
     */
    private static Number waitForEnd(RemoteRuntimeAgentInvoker pInvoker, LoadPlanExecutionInfo pInfo)
            throws Exception {
        long end = System.currentTimeMillis() + 30000L;
        while (true) {
            LoadPlanStatusInfo status = pInvoker.invokeGetLoadPlanStatus(
                    Collections.singletonList(pInfo.getLoadPlanInstanceId()),
                    Collections.singletonList(pInfo.getRunCount()), "WORKREP").get(0);
            if ("D".equals(status.getLoadPlanRunStatus())) {
                return pInfo.getLoadPlanInstanceId();
            }
            assertTrue(status.getLoadPlanRunMessage(), "R".equals(status.getLoadPlanRunStatus())
                    || "W".equals(status.getLoadPlanRunStatus()));
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(200L);
        }
    }

    /** The session run by the only step of the first run of load plan instance pInstanceId. */
    private static Number stepSession(OdiInstance pInstance, Number pInstanceId) {
        OdiLoadPlanInstance lpi = (OdiLoadPlanInstance) pInstance.getTransactionalEntityManager()
                .getFinder(OdiLoadPlanInstance.class).findById(pInstanceId);
        // Run number 1 is the instance's first run, and child 0 is the single step that runs the
        // scenario.
        return lpi.getInstanceRun(1L).getLog(lpi.getRootStep().getChildrenSteps().get(0)).getSessionId();
    }

    /**
     * Only the value is bound; the table and column names are concatenated into the SQL, so
     * callers pass fixed names. count(*) always returns one row, so rs.next is not checked.
     */
    private static int countRows(OdiInstance pInstance, String pTable, String pColumn, Number pValue)
            throws Exception {
        Connection connection = pInstance.getWorkRepository().getDataSource().getConnection();
        try {
            PreparedStatement statement = connection.prepareStatement("select count(*) from " + pTable + " where "
                    + pColumn + " = ?");
            statement.setLong(1, pValue.longValue());
            ResultSet rs = statement.executeQuery();
            rs.next();
            return rs.getInt(1);
        } finally {
            connection.close();
        }
    }

    /** SESS_MESS of session pSessionId, read from the work repository. */
    private static String sessionMessage(OdiInstance pInstance, Number pSessionId) throws Exception {
        // assertTrue fails when the session row no longer exists.
        Connection connection = pInstance.getWorkRepository().getDataSource().getConnection();
        try {
            PreparedStatement statement = connection.prepareStatement("select SESS_MESS from SNP_SESSION where SESS_NO = ?");
            statement.setLong(1, pSessionId.longValue());
            ResultSet rs = statement.executeQuery();
            assertTrue(rs.next());
            return rs.getString(1);
        } finally {
            connection.close();
        }
    }

    /**
     * Returns null once the session is purged; the assertions above rely on that.
     */
    private static OdiSession findSession(OdiInstance pInstance, Number pSessionId) {
        return ((IOdiSessionFinder) pInstance.getTransactionalEntityManager().getFinder(OdiSession.class))
                .findBySessionId(pSessionId);
    }

    /**
     * Every table in LOG_TABLES keys its rows on SESS_NO.
     */
    private static int countLogRows(OdiInstance pInstance, Number pSessionId, String pTable) throws Exception {
        return countRows(pInstance, pTable, "SESS_NO", pSessionId);
    }

    /** Topology on pUrl; scenario LOAD_T inserts into T, scenario FAIL_T inserts into a missing table. */
    private static void createScenarios(final OdiInstance pInstance, final String pUrl) {
        new TransactionTemplate(pInstance.getTransactionManager(), new DefaultTransactionDefinition())
                .execute(new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        IOdiEntityManager em = pInstance.getTransactionalEntityManager();
                        // The HSQL technology is looked up by its code.
                        OdiTechnology techno = ((IOdiTechnologyFinder) em.getFinder(OdiTechnology.class))
                                .findByCode("HYPERSONIC_SQL");
                        OdiContext context = ((IOdiContextFinder) em.getFinder(OdiContext.class)).findDefaultContext();
                        OdiDataServer server = new OdiDataServer(techno, "HSQL_PURGE");
                        server.setUsername("SA");
                        server.setPassword(ObfuscatedString.obfuscate("", pInstance));
                        // The data server points at the test's own in-memory database through
                        // pUrl.
                        server.setConnectionSettings(new AbstractOdiDataServer.JdbcSettings(pUrl,
                                TestRepositories.DRIVER));
                        OdiPhysicalSchema physical = new OdiPhysicalSchema(server);
                        physical.setSchemaName("PUBLIC");
                        physical.setWorkSchemaName("PUBLIC");
                        OdiLogicalSchema logical = new OdiLogicalSchema(techno, "LS_HSQL_PURGE");
                        // Binds the logical schema to the physical schema in the default context,
                        // so the procedure commands resolve to HSQL_PURGE.
                        new OdiContextualSchemaMapping(context, logical, physical);
                        OdiFolder folder = new OdiFolder(new OdiProject("Purge", "PURGE"), "F");
                        OdiUserProcedure load = new OdiUserProcedure(folder, "LOAD_T");
                        load.addLine("insert", command(techno, logical, "INSERT INTO T VALUES (1)"), null, null);
                        OdiUserProcedure fail = new OdiUserProcedure(folder, "FAIL_T");
                        fail.addLine("insert", command(techno, logical, "INSERT INTO NO_SUCH_TABLE VALUES (1)"),
                                null, null);
                        // Technology, context and project are persisted before the scenarios are
                        // generated from the procedures.
                        em.persist(techno);
                        em.persist(context);
                        em.persist(folder.getProject());
                        try {
                            // Both scenarios get version V1, the version that run and
                            // logLevelZeroPurgedByAgent start. The callback cannot throw checked
                            // exceptions, so generation failures are rethrown wrapped.
                            OdiScenarioGeneratorImpl generator = new OdiScenarioGeneratorImpl(pInstance);
                            generator.generateScenario(load, "LOAD_T", "V1");
                            generator.generateScenario(fail, "FAIL_T", "V1");
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        return null;
                    }
                });
    }

    /**
     * Wraps one SQL statement as a procedure line command on the given technology and logical
     * schema.
     */
    private static OdiProcedureLineCmd command(OdiTechnology pTechno, OdiLogicalSchema pLogical, String pSql) {
        return new OdiProcedureLineCmd(null, null, true, null, null, pTechno, pLogical,
                new Expression(pSql, null, Expression.SqlGroupType.NONE));
    }
}
