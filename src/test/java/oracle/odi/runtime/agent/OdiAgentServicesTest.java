/*
 * Each end-to-end test follows the same order: it takes a free port, creates fresh HSQLDB
 * repositories, declares the physical agent TESTAGENT on that port inside a transaction, and
 * closes its own OdiInstance. Only then does it start the standalone agent and talk to it through
 * a RemoteRuntimeAgentInvoker built by startAgent, killing the agent in a finally block. The debug
 * test goes further and reaches the agent through a DebuggerInterface, with suspendedThread and
 * currentStage polling the agent's reported threads and stages. The stale-session test prepares a
 * separate in-memory database whose RUNS table records which procedure lines ran, and count reads
 * it back.
 */
package oracle.odi.runtime.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import oracle.odi.agent.logging.logFramework.MessageAttributes;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.debugfwk.client.api.IExecutionStage;
import oracle.odi.debugfwk.client.api.IExecutionThread;
import oracle.odi.debugfwk.client.impl.DebugStateManager;
import oracle.odi.debugfwk.client.impl.DebuggerInterface;
import oracle.odi.debugfwk.core.ILocation;
import oracle.odi.debugfwk.core.internal.ExecutionThreadKey;
import oracle.odi.debugfwk.core.internal.response.JDBCDataResponse;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProcedureLineCmd;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.StepOdiCommand;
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
import oracle.odi.generation.OdiScenarioGeneratorException;
import oracle.odi.generation.support.OdiScenarioGeneratorImpl;
import oracle.odi.runtime.agent.invocation.DebugParams;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.invocation.RemoteRuntimeAgentInvoker;
import oracle.odi.runtime.agent.invocation.SessionStatusInfo;
import oracle.odi.runtime.agent.invocation.response.OdiPreviewFileType;
import oracle.odi.runtime.agent.mbeans.SessionInformationBean;
import oracle.odi.runtime.agent.processor.impl.CleanStaleSessionsTaskFactory;
import oracle.odi.runtime.agent.processor.impl.QueuedSessionsExecutor;
import oracle.odi.runtime.agent.support.ConfiguredCredentialProvider;
import oracle.odi.runtime.jmx.JMXUtil;
import oracle.odi.setup.TestRepositories;

import org.junit.Test;
import org.springframework.core.task.SimpleAsyncTaskExecutor;

/**
 * The standalone agent's services beside its requests, each on new HSQLDB repositories and a free
 * port: a scenario started in debug mode is suspended on its first step, stepped to its second and
 * resumed to DONE by a debugger client over the agent's JMX connector; the agent's MBeans are found
 * over that connector, its metrics read and its status notifications received; a stale session
 * left running on the agent with a step in error to clean up has its clean-up task run when the
 * agent starts, and ends in error as stale; the clean-up task leaves the login of the thread that runs
 * it in place; a file given by its file: URL is previewed by the agent.
 */
public class OdiAgentServicesTest {

    @Test
    public void debugSession() throws Exception {
        // The port is chosen before the repositories exist because declareAgent stores it in the
        // repository and startAgent binds the agent to the same number.
        int port = freePort();
        TestRepositories repositories = TestRepositories.create("agentdebug");
        final OdiInstance instance = repositories.open();
        try {
            declareAgent(instance, port);
            // The design objects and the scenario are built in one transaction, so the generator
            // sees the package before anything is committed.
            new TransactionTemplate(instance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new ITransactionCallback() {
                        public Object doInTransaction(ITransactionStatus pStatus) {
                            IOdiEntityManager em = instance.getTransactionalEntityManager();
                            OdiFolder folder = new OdiFolder(new OdiProject("Debug", "DEBUG"), "F");
                            OdiPackage pack = new OdiPackage(folder, "TWO_STEPS");
                            StepOdiCommand first = new StepOdiCommand(pack, "first");
                            first.setCommandExpression(new Expression("OdiOSCommand -COMMAND=\"true\"", null,
                                    Expression.SqlGroupType.NONE));
                            StepOdiCommand second = new StepOdiCommand(pack, "second");
                            second.setCommandExpression(new Expression("OdiOSCommand -COMMAND=\"true\"", null,
                                    Expression.SqlGroupType.NONE));
                            // Chaining first to second on success gives the scenario exactly two
                            // steps, numbered 0 and 1, which the assertions below check.
                            first.setNextStepAfterSuccess(second);
                            em.persist(folder.getProject());
                            try {
                                new OdiScenarioGeneratorImpl(instance).generateScenario(pack, "TWO_STEPS", "V1");
                            } catch (OdiScenarioGeneratorException e) {
                                throw new RuntimeException(e);
                            }
                            return null;
                        }
                    });
        } finally {
            // The test's instance is closed before the agent starts; the agent works from the
            // repositories' master info rather than from this instance.
            instance.close();
        }
        RemoteRuntimeAgentInvoker invoker = startAgent(repositories, port);
        try {
            // The DebugParams ask for a debug session, which is why the session stops on its first
            // step instead of running straight to the end.
            ExecutionInfo info = invoker.invokeStartScenario("TWO_STEPS", "V1", null, null, "GLOBAL", 5, null, false,
                    "WORKREP", null, new DebugParams(true, false, true));
            // The debugger reaches the agent's JMX connector through the host, port, path and
            // protocol that JMXUtil reports for the running agent; dataReceived is left empty
            // because this test never asks for JDBC data.
            DebuggerInterface debugger = new DebuggerInterface(info.getSessionId(), "TESTAGENT",
                    JMXUtil.getHostName(), Integer.parseInt(JMXUtil.getServerPort()), "SUPERVISOR",
                    TestRepositories.SUPERVISOR_PASSWORD, JMXUtil.getUrlPath(), JMXUtil.getProtocol()) {
                public void dataReceived(JDBCDataResponse pResponse) {
                }
            };
            debugger.connect(30, 1);

            // suspendedThread blocks until the agent reports the session's single thread as
            // suspended, so the stage read next belongs to the suspended point.
            IExecutionThread thread = suspendedThread(debugger);
            IExecutionStage stage = currentStage(debugger, thread);
            // Step numbers come back as strings in the location attributes, so the first step is
            // "0", not the int 0.
            assertEquals("0", stage.getLocation().getAttributes().get(ILocation.KEY_STEP_NO));
            // sendMessage returning true is asserted so that a rejected step request fails here
            // and not later as a timeout in suspendedThread.
            assertTrue(debugger.sendMessage(debugger.createStepRequest(DebuggerInterface.STEP_TO_BEGIN_NEXT_STEP_ID,
                    thread.getThreadBean(), stage.getExecutionStageBean()), stage.getExecutionStageBean(), true));
            thread = suspendedThread(debugger);
            stage = currentStage(debugger, thread);
            assertEquals("1", stage.getLocation().getAttributes().get(ILocation.KEY_STEP_NO));
            // While suspended on step 1 the session is still reported as running (R), not as done
            // or waiting.
            assertEquals("R", status(invoker, info.getSessionId()).getSessionStatus());

            // Resuming the thread lets the second step finish; nothing else suspends it because no
            // further step request is sent.
            debugger.sendMessage(debugger.createThreadBasedRequestMessage(thread.getThreadBean(),
                    DebuggerInterface.RESUME_ID), null);
            // The loop polls every 100 ms for up to 20 seconds; if the session is still R past
            // that deadline, the assertTrue inside it fails.
            long end = System.currentTimeMillis() + 20000L;
            SessionStatusInfo status;
            while ("R".equals((status = status(invoker, info.getSessionId())).getSessionStatus())) {
                assertTrue("The session " + info.getSessionId() + " still runs", System.currentTimeMillis() < end);
                Thread.sleep(100L);
            }
            // The session message is used as the failure text, so an error status shows why the
            // session did not reach D.
            assertEquals(status.getSessionMessage(), "D", status.getSessionStatus());
        } finally {
            invoker.invokeKillAgent(false, 0);
        }
    }

    @Test
    public void agentMBeans() throws Exception {
        int port = freePort();
        TestRepositories repositories = TestRepositories.create("agentmbeans");
        OdiInstance instance = repositories.open();
        try {
            declareAgent(instance, port);
        } finally {
            instance.close();
        }
        RemoteRuntimeAgentInvoker invoker = startAgent(repositories, port);
        Map<String, Object> environment = new HashMap<String, Object>();
        // The JMX credentials are the user and password as a two-element String array, the form
        // the standard JMX connector environment takes.
        environment.put(JMXConnector.CREDENTIALS, new String[] { "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD });
        JMXConnector connector = JMXConnectorFactory.connect(new JMXServiceURL(JMXUtil.getServiceUrl()), environment);
        try {
            MBeanServerConnection connection = connector.getMBeanServerConnection();
            // The MBean names carry application=TESTAGENT, the agent name passed to startAgent.
            assertTrue(connection.isRegistered(new ObjectName(
                    "oracle.odi.agent:name=remoteAgentDebuggerService,type=agent,application=TESTAGENT")));
            // getAttribute returns an Object, so this resolves to assertEquals(Object, Object) and
            // passes only if the attribute is an Integer 0, since no session has been started yet.
            assertEquals(0, connection.getAttribute(new ObjectName(
                    "oracle.odi.agent:name=sessionInformation,type=agent,application=TESTAGENT"), "RunningSessionCount"));
            // The listener runs on a JMX notification thread, so notifications are handed to the
            // test thread through a thread-safe blocking queue.
            final BlockingQueue<Notification> notifications = new LinkedBlockingQueue<Notification>();
            // The listener is registered before the kill request, so the stopping event cannot be
            // sent before anyone listens.
            connection.addNotificationListener(new ObjectName("oracle.odi.agent:type=ODI Agent"),
                    new NotificationListener() {
                        public void handleNotification(Notification pNotification, Object pHandback) {
                            notifications.add(pNotification);
                        }
                    }, null, null);
            // Killing the agent is the event under test here, which is why this test has no kill
            // in its finally block.
            invoker.invokeKillAgent(false, 0);
            Notification notification;
            // Each poll waits up to 20 seconds; notifications whose user-data MSG_KEY is not
            // AGENT_STOPPING are skipped, and a null poll fails the test.
            do {
                notification = notifications.poll(20, TimeUnit.SECONDS);
                assertTrue("No notification that the agent stops", notification != null);
            } while (!AgentEventKey.AGENT_STOPPING.key().equals(((Properties) notification.getUserData())
                    .get(MessageAttributes.MSG_KEY.name())));
        } finally {
            connector.close();
        }
    }

    @Test
    public void staleSessionCleanedAtStart() throws Exception {
        int port = freePort();
        // The nanoTime suffix gives the data database a fresh name on every run, so RUNS starts
        // empty.
        String url = "jdbc:hsqldb:mem:agentstale" + System.nanoTime();
        // This connection stays open for the whole test so RUNS can be created now and counted
        // after the agent has run; it is closed in the last finally.
        Connection data = DriverManager.getConnection(url, "SA", "");
        TestRepositories repositories = TestRepositories.create("agentstale");
        final OdiInstance instance = repositories.open();
        long sessionId;
        try {
            data.createStatement().execute("CREATE TABLE RUNS (LINE VARCHAR(10))");
            declareAgent(instance, port);
            generateProcedure(instance, url);
            Connection work = instance.getWorkRepository().getDataSource().getConnection();
            try {
                // The scenario is first run in-process by a RuntimeAgent, which executes both the
                // main and the clean line before the session is doctored below.
                sessionId = new RuntimeAgent(instance, "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD.toCharArray())
                        .startScenario("STALE", "V1", null, null, "GLOBAL", null, null, true).getSessionId();
                // as if the agent had died once the step had failed, before its clean-up ran
                work.createStatement().execute("UPDATE SNP_SESSION SET SESS_STATUS='R', AGENT_NAME='TESTAGENT', "
                        + "MASTER_AGENT_NAME='TESTAGENT' WHERE SESS_NO=" + sessionId);
                // With the step in error and IS_CLEANED_UP cleared, the step looks as if its
                // clean-up never ran, which the agent's start-up clean-up task looks for.
                work.createStatement().execute("UPDATE SNP_STEP_LOG SET STEP_STATUS='E', IS_CLEANED_UP=NULL WHERE SESS_NO=" + sessionId);
                // The updates are committed explicitly so the agent, which uses its own
                // connections, sees them when it starts.
                work.commit();
            } finally {
                work.close();
            }
            // The in-process run leaves exactly one clean row, the baseline for the count after
            // the agent's clean-up.
            assertEquals(1, count(data, "clean"));
        } finally {
            instance.close();
        }
        RemoteRuntimeAgentInvoker invoker = startAgent(repositories, port);
        try {
            // The deadline is 40 seconds with 200 ms polls, since the clean-up runs only after the
            // agent has finished starting.
            long end = System.currentTimeMillis() + 40000L;
            SessionStatusInfo status;
            while ("R".equals((status = status(invoker, sessionId)).getSessionStatus())) {
                assertTrue("The stale session " + sessionId + " is not cleaned", System.currentTimeMillis() < end);
                Thread.sleep(200L);
            }
            assertEquals("E", status.getSessionStatus());
            // The expected message is the localized stale-session error with the agent name
            // TESTAGENT filled in.
            assertEquals(AgentExceptionKey.CLEAN_STALE_SESSION_ERROR_MSG.getLocalizedMessage("TESTAGENT"),
                    status.getSessionMessage());
            // The clean row count goes from 1 to 2 because the start-up clean-up runs the clean-up
            // line once more, while main, not a clean-up line, stays at 1.
            assertEquals(2, count(data, "clean"));
            assertEquals(1, count(data, "main"));
        } finally {
            invoker.invokeKillAgent(false, 0);
            data.close();
        }
    }

    @Test
    public void stagesOfAThreadNeverFetchedAreEmpty() {
        // A thread whose stages were never requested yields an empty list rather than null;
        // currentStage relies on this through its isEmpty check.
        assertTrue(new DebugStateManager(null).stagesForThread(new ExecutionThreadKey("1")).isEmpty());
    }

    @Test
    public void cleanStaleSessionsTaskKeepsTheCallersLogin() throws Exception {
        OdiInstance instance = TestRepositories.create("agentstaletask").open();
        try {
            // The credential holds the SUPERVISOR login in decoded form, and the same provider is
            // shared by the task factory and the sessions executor.
            AgentCredential credential = new AgentCredential();
            credential.setOdiUser("SUPERVISOR");
            credential.setOdiDecodedPass(TestRepositories.SUPERVISOR_PASSWORD.toCharArray());
            ConfiguredCredentialProvider provider = new ConfiguredCredentialProvider(credential);
            // The task is started on the calling thread of this test, and the assertion right
            // after startTask returns checks that the thread still holds an authentication.
            new CleanStaleSessionsTaskFactory(instance, provider, new SessionInformationBean(),
                    new QueuedSessionsExecutor(new SessionInformationBean(), new SimpleAsyncTaskExecutor(), provider, null),
                    "TESTAGENT", "WORKREP").createTask().startTask();
            assertTrue(instance.getSecurityManager().hasCurrentThreadAuthentication());
        } finally {
            instance.close();
        }
    }

    @Test
    public void previewOfAFileUrlReturnsItsContent() throws Exception {
        int port = freePort();
        // The temp file holds a header line and one data row; deleteOnExit removes it when the JVM
        // exits, since no finally deletes it.
        File file = File.createTempFile("preview", ".csv");
        file.deleteOnExit();
        FileWriter writer = new FileWriter(file);
        try {
            writer.write("ID;NAME\n1;a");
        } finally {
            writer.close();
        }
        TestRepositories repositories = TestRepositories.create("agentpreview");
        OdiInstance instance = repositories.open();
        try {
            declareAgent(instance, port);
        } finally {
            instance.close();
        }
        RemoteRuntimeAgentInvoker invoker = startAgent(repositories, port);
        try {
            // The file is passed as its URI string, for example file:/tmp/preview123.csv, so the
            // agent reads it through a file: URL.
            OdiPreviewFileType preview = (OdiPreviewFileType) invoker.invokePreviewFile(file.toURI().toString(), null, 20);
            assertTrue(preview.getMessage(), preview.isSuccess());
            // Only the start of the details is checked, header line plus newline, so the way the
            // agent renders the data row does not matter.
            assertTrue(preview.getDetails(), preview.getDetails().startsWith("ID;NAME\n"));
        } finally {
            invoker.invokeKillAgent(false, 0);
        }
    }

    private static int count(Connection pData, String pLine) throws Exception {
        // COUNT(*) always returns one row, so a single next() positions on it; pLine is spliced
        // into the SQL and is only ever "main" or "clean" here.
        ResultSet rs = pData.createStatement().executeQuery("SELECT COUNT(*) FROM RUNS WHERE LINE='" + pLine + "'");
        rs.next();
        return rs.getInt(1);
    }

    /**
     * Generates the scenario STALE V1 of a procedure on the HSQLDB database pUrl whose lines main
     * and clean each insert their name into RUNS; the procedure cleans up on error, clean is its
     * clean-up line.
     */
    private static void generateProcedure(final OdiInstance pInstance, final String pUrl) {
        new TransactionTemplate(pInstance.getTransactionManager(), new DefaultTransactionDefinition())
                .execute(new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        IOdiEntityManager em = pInstance.getTransactionalEntityManager();
                        // The technology and default context are looked up from the repository
                        // rather than created, and the data server, schemas and mapping hang off
                        // them.
                        OdiTechnology techno = ((IOdiTechnologyFinder) em.getFinder(OdiTechnology.class))
                                .findByCode("HYPERSONIC_SQL");
                        OdiContext context = ((IOdiContextFinder) em.getFinder(OdiContext.class)).findDefaultContext();
                        OdiDataServer server = new OdiDataServer(techno, "HSQL_STALE");
                        server.setUsername("SA");
                        server.setPassword(ObfuscatedString.obfuscate("", pInstance));
                        // The JDBC URL is pUrl, the test's in-memory database, so the procedure's
                        // inserts land in the RUNS table the test counts.
                        server.setConnectionSettings(new AbstractOdiDataServer.JdbcSettings(pUrl, TestRepositories.DRIVER));
                        OdiPhysicalSchema physical = new OdiPhysicalSchema(server);
                        physical.setSchemaName("PUBLIC");
                        physical.setWorkSchemaName("PUBLIC");
                        OdiLogicalSchema logical = new OdiLogicalSchema(techno, "LS_HSQL_STALE");
                        // Mapping the logical schema to the physical one in the default context is
                        // what lets lines on LS_HSQL_STALE run against pUrl when the scenario runs
                        // in GLOBAL.
                        new OdiContextualSchemaMapping(context, logical, physical);
                        OdiUserProcedure proc = new OdiUserProcedure(new OdiFolder(new OdiProject("Stale", "STALE"), "F"),
                                "STALE");
                        // Clean-up on error makes the clean line run when the procedure fails, the
                        // behavior the stale-session test relies on.
                        proc.setCleanupOnError(true);
                        // The lines are added in order main then clean, and setCleanUp is true
                        // only for clean, so main counts as ordinary work and clean as the
                        // clean-up.
                        for (String line : new String[] { "main", "clean" }) {
                            proc.addLine(line, new OdiProcedureLineCmd(null, null, true, null, null, techno, logical,
                                    new Expression("INSERT INTO RUNS VALUES ('" + line + "')", null,
                                            Expression.SqlGroupType.NONE)), null, null).setCleanUp("clean".equals(line));
                        }
                        // The technology and context are persisted with the project so the
                        // generator sees the whole topology in this transaction.
                        em.persist(techno);
                        em.persist(context);
                        em.persist(proc.getFolder().getProject());
                        try {
                            new OdiScenarioGeneratorImpl(pInstance).generateScenario(proc, "STALE", "V1");
                        } catch (OdiScenarioGeneratorException e) {
                            throw new RuntimeException(e);
                        }
                        return null;
                    }
                });
    }

    /** The session's thread once the agent reports it suspended. */
    private static IExecutionThread suspendedThread(DebuggerInterface pDebugger) throws Exception {
        long end = System.currentTimeMillis() + 20000L;
        while (true) {
            // Each pass asks the agent for its threads first; threads() then reads the list the
            // debugger has built from that reply.
            pDebugger.sendMessage(pDebugger.createThreadBasedRequestMessage(null, DebuggerInterface.GET_THREADS_ID),
                    null);
            List<IExecutionThread> threads = pDebugger.threads();
            // Exactly one suspended thread is required, since the scenario has one session thread;
            // any other state is retried until the 20-second deadline.
            if (threads.size() == 1 && threads.get(0).isSuspended()) {
                return threads.get(0);
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, so the loop ends either by returning the thread or by this failure
                // with the last thread list in its message.
                fail("The session " + pDebugger.sessionId() + " is not suspended: " + threads);
            }
            Thread.sleep(100L);
        }
    }

    /** The innermost execution stage of pThread, as the agent reports it. */
    private static IExecutionStage currentStage(DebuggerInterface pDebugger, IExecutionThread pThread) {
        // The stages are requested fresh on each call, so the list read next reflects where the
        // thread is suspended now.
        pDebugger.sendMessage(pDebugger.createThreadBasedRequestMessage(pThread.getThreadBean(),
                DebuggerInterface.GET_STAGES_ID), null);
        List<IExecutionStage> stages = pDebugger.stateManager().stagesForThread(pThread.getThreadkey());
        assertFalse(stages.isEmpty());
        // The last stage in the list is taken as the innermost one, which carries the current step
        // number.
        return stages.get(stages.size() - 1);
    }

    private static SessionStatusInfo status(RemoteRuntimeAgentInvoker pInvoker, long pSessionId) throws Exception {
        // A singleton id list is sent, so the first entry of the reply is this session's status.
        return pInvoker.invokeGetSessionStatus(Collections.singletonList(pSessionId), "WORKREP").get(0);
    }

    private static int freePort() throws Exception {
        // Port 0 makes the OS pick a free port; the socket is closed before returning so the agent
        // can bind that port.
        ServerSocket socket = new ServerSocket(0);
        try {
            return socket.getLocalPort();
        } finally {
            socket.close();
        }
    }

    /** Declares the physical agent TESTAGENT on pPort, as the scheduler looks it up. */
    private static void declareAgent(final OdiInstance pInstance, final int pPort) {
        new TransactionTemplate(pInstance.getTransactionManager(), new DefaultTransactionDefinition())
                .execute(new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        OdiPhysicalAgent agent = new OdiPhysicalAgent("TESTAGENT");
                        // The application name oraclediagent matches the path in the invoker URL
                        // built by startAgent.
                        agent.setApplicationName("oraclediagent");
                        agent.setHostName("localhost");
                        agent.setHostPort(pPort);
                        agent.setProtocol("HTTP");
                        pInstance.getTransactionalEntityManager().persist(agent);
                        return null;
                    }
                });
    }

    private static RemoteRuntimeAgentInvoker startAgent(TestRepositories pRepositories, int pPort) {
        // The agent name TESTAGENT and application oraclediagent match the declaration, so the
        // agent finds itself in the repository.
        new OdiAgent(pRepositories.getMasterInfo(), "WORKREP").startAgent(true, pPort, "oraclediagent", "TESTAGENT",
                "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD, JMXUtil.PORT_UNKNOWN, 0, 100);
        return new RemoteRuntimeAgentInvoker("http://localhost:" + pPort + "/oraclediagent", "SUPERVISOR",
                TestRepositories.SUPERVISOR_PASSWORD.toCharArray());
    }
}
