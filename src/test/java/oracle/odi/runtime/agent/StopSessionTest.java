/*
 * Tests session stops on a generated two-step package scenario: the first step runs a shell sleep
 * and the second creates a marker file. Because the marker only appears if the second step runs,
 * its absence shows that no step ran after the stopped one. The two session tests run the scenario
 * on an in-process RuntimeAgent and poll its status. The load plan test declares a physical agent,
 * starts a standalone agent on a free port, and uses the remote invoker to start, stop and check
 * the run, reading the step log through new instances. Helpers poll with deadlines and fail when a
 * session never runs or never ends.
 */
package oracle.odi.runtime.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.util.Collections;

import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionCallbackWithoutResult;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.StepOdiCommand;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstance;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepLog;
import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.OdiSessionStepLog;
import oracle.odi.domain.runtime.session.Status;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.generation.OdiScenarioGeneratorException;
import oracle.odi.generation.support.OdiScenarioGeneratorImpl;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.invocation.LoadPlanExecutionInfo;
import oracle.odi.runtime.agent.invocation.LoadPlanStatusInfo;
import oracle.odi.runtime.agent.invocation.RemoteRuntimeAgentInvoker;
import oracle.odi.runtime.agent.invocation.SessionStatusInfo;
import oracle.odi.runtime.agent.invocation.StopType;
import oracle.odi.runtime.jmx.JMXUtil;
import oracle.odi.setup.TestRepositories;

import org.junit.Test;

/**
 * Starts the scenario of a package whose first tool step runs a long OS command asynchronously on the
 * embedded agent and stops its session through the agent's stop API: an immediate stop ends the
 * session in error at once, a normal stop lets the running step finish and runs no further step;
 * the session and its step log carry the stop message. A load plan running that scenario on the
 * standalone agent, stopped immediately, ends its run as stopped and stops the step's session.
 */
public class StopSessionTest {

    @Test
    public void stopImmediate() throws Exception {
        OdiInstance instance = TestRepositories.create("stopimm").open();
        try {
            File marker = marker();
            RuntimeAgent agent = agent(instance);
            // sleep 30 keeps the first step busy well past the 15 s limit checked below, so a
            // quick end proves the stop did not wait for the step.
            long sessionId = startPackage(instance, agent, "sleep 30", marker);
            long start = System.currentTimeMillis();
            // Timing starts after startPackage returned, that is once the session has status R.
            agent.stopSession(sessionId, StopType.IMMEDIATE);
            SessionStatusInfo status = waitForEnd(agent, sessionId);
            assertTrue("stopped after " + (System.currentTimeMillis() - start) + " ms",
                    System.currentTimeMillis() - start < 15000L);
            checkStopped(instance, status, marker, AgentExceptionKey.SESSION_STOP_IMMEDIATE_ERROR,
                    AgentExceptionKey.STEP_STOP_IMMEDIATE_ERROR);
        } finally {
            instance.close();
        }
    }

    @Test
    public void stopNormal() throws Exception {
        OdiInstance instance = TestRepositories.create("stopnorm").open();
        try {
            File marker = marker();
            RuntimeAgent agent = agent(instance);
            // A 3 s sleep lets the normal stop wait for the running step to finish, well inside
            // waitForEnd's 40 s limit.
            long sessionId = startPackage(instance, agent, "sleep 3", marker);
            // After a normal stop the running step ends, and checkStopped expects that step's log
            // in error with the normal stop message and no marker step.
            agent.stopSession(sessionId, StopType.NORMAL);
            checkStopped(instance, waitForEnd(agent, sessionId), marker, AgentExceptionKey.SESSION_STOP_NORMAL_ERROR,
                    AgentExceptionKey.STEP_STOP_NORMAL_ERROR);
        } finally {
            instance.close();
        }
    }

    /**
     * A load plan whose step runs the long scenario on the standalone agent is stopped immediately: its
     * run ends in error as stopped, and the step's session is stopped on the agent at once.
     */
    @Test
    public void stopLoadPlan() throws Exception {
        final int port;
        // Port 0 lets the system pick a free port; the socket is closed at once so the agent can
        // bind it.
        ServerSocket socket = new ServerSocket(0);
        try {
            port = socket.getLocalPort();
        } finally {
            socket.close();
        }
        TestRepositories repositories = TestRepositories.create("stoplp");
        final OdiInstance instance = repositories.open();
        File marker = marker();
        try {
            // The scenario is generated first, so the load plan below can reference it by the tag
            // LONG V1.
            generate(instance, "sleep 30", marker);
            new TransactionTemplate(instance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new TransactionCallbackWithoutResult() {
                        @Override
                        protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
                            OdiPhysicalAgent agent = new OdiPhysicalAgent("TESTAGENT");
                            agent.setApplicationName("oraclediagent");
                            agent.setHostName("localhost");
                            agent.setHostPort(port);
                            agent.setProtocol("HTTP");
                            instance.getTransactionalEntityManager().persist(agent);
                            OdiLoadPlan plan = new OdiLoadPlan("LONG_LP");
                            // The load plan has one child step running scenario LONG V1; stepLog
                            // relies on it being the first child of the root step.
                            plan.getRootStep().addStepRunScenario("RUN_LONG", new Tag("LONG", "V1"), null, null);
                            instance.getTransactionalEntityManager().persist(plan);
                        }
                    });
        } finally {
            // Closed before the agent starts; later repository reads open new instances through
            // stepLog.
            instance.close();
        }
        // A standalone agent is needed here so the load plan can be started and stopped through
        // the remote invoker.
        new OdiAgent(repositories.getMasterInfo(), "WORKREP").startAgent(true, port, "oraclediagent", "TESTAGENT",
                "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD, JMXUtil.PORT_UNKNOWN, 0, 100);
        RemoteRuntimeAgentInvoker invoker = new RemoteRuntimeAgentInvoker("http://localhost:" + port
                + "/oraclediagent", "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD.toCharArray());
        try {
            // The returned info holds the instance id and run count that identify this run in
            // every later call.
            LoadPlanExecutionInfo info = invoker.invokeStartLoadPlan("LONG_LP", "GLOBAL", null, null, "WORKREP");
            // The stop is sent only once the step's session has status R, so there is a running
            // session for it to end.
            long sessionId = waitForStepSession(repositories, invoker, info);
            long start = System.currentTimeMillis();
            invoker.invokeStopLoadPlan(info.getLoadPlanInstanceId(), info.getRunCount(), StopType.IMMEDIATE, "WORKREP");
            // Status is read right after the stop call returns, so the run must already be in
            // error with the stopped message by then.
            LoadPlanStatusInfo status = invoker.invokeGetLoadPlanStatus(
                    Collections.singletonList(info.getLoadPlanInstanceId()),
                    Collections.singletonList(info.getRunCount()), "WORKREP").get(0);
            assertEquals(status.getLoadPlanRunMessage(), "E", status.getLoadPlanRunStatus());
            assertEquals(AgentExceptionKey.LOADPLAN_STOPPED_ERROR.getLocalizedMessage(), status.getLoadPlanRunMessage());
            long end = System.currentTimeMillis() + 40000L;
            SessionStatusInfo session;
            // Polls every 100 ms for up to 40 s while the session has status R, then requires
            // under 15 s from the stop request.
            while ("R".equals((session = invoker.invokeGetSessionStatus(Collections.singletonList(sessionId), "WORKREP")
                    .get(0)).getSessionStatus())) {
                assertTrue("The session " + sessionId + " still runs", System.currentTimeMillis() < end);
                Thread.sleep(100L);
            }
            assertTrue("stopped after " + (System.currentTimeMillis() - start) + " ms",
                    System.currentTimeMillis() - start < 15000L);
            assertEquals(session.getSessionMessage(), "E", session.getSessionStatus());
            // The session message starts with the immediate stop text filled with scenario LONG,
            // the session id and user SUPERVISOR.
            assertTrue(session.getSessionMessage(), session.getSessionMessage()
                    .startsWith(AgentExceptionKey.SESSION_STOP_IMMEDIATE_ERROR.getLocalizedMessage("LONG",
                            String.valueOf(sessionId), "SUPERVISOR")));
            // The run's step log is in error too, and the marker step never ran.
            assertEquals(OdiLoadPlanInstanceRun.Status.ERROR, stepLog(repositories, info).getStatus());
            assertFalse(marker.exists());
        } finally {
            // Killing the agent in finally shuts it down even when an assertion fails.
            invoker.invokeKillAgent(false, 0);
        }
    }

    /** Waits until the step of the load plan run has a running session and returns it. */
    private static long waitForStepSession(TestRepositories pRepositories, RemoteRuntimeAgentInvoker pInvoker,
            LoadPlanExecutionInfo pInfo) throws Exception {
        // Polls every 100 ms for up to 20 s.
        long end = System.currentTimeMillis() + 20000L;
        while (true) {
            // the agent writes the step's log when the step starts, after the start request returns
            OdiLoadPlanInstanceStepLog log = stepLog(pRepositories, pInfo);
            // Before the step starts there is either no log or no session id yet, and both cases
            // keep polling.
            Number sessionId = log == null ? null : log.getSessionId();
            // The step session must also report status R before the method returns.
            if (sessionId != null && "R".equals(pInvoker.invokeGetSessionStatus(
                    Collections.singletonList(sessionId.longValue()), "WORKREP").get(0).getSessionStatus())) {
                Thread.sleep(500L);
                return sessionId.longValue();
            }
            if (System.currentTimeMillis() > end) {
                fail("The step of the load plan instance " + pInfo.getLoadPlanInstanceId() + " runs no session");
            }
            Thread.sleep(100L);
        }
    }

    /** The log of the load plan run's only step, read on a new instance. */
    private static OdiLoadPlanInstanceStepLog stepLog(TestRepositories pRepositories, LoadPlanExecutionInfo pInfo) {
        // A new instance is opened and closed on every call, so each poll reads through a new
        // instance.
        OdiInstance instance = pRepositories.open();
        try {
            OdiLoadPlanInstance lpi = (OdiLoadPlanInstance) instance.getTransactionalEntityManager()
                    .getFinder(OdiLoadPlanInstance.class).findById(pInfo.getLoadPlanInstanceId());
            // Reads the log of the root step's first child for this run; waitForStepSession treats
            // a null result as the step not started yet.
            return lpi.getInstanceRun(pInfo.getRunCount()).getLog(lpi.getRootStep().getChildrenSteps().get(0));
        } finally {
            instance.close();
        }
    }

    /** The session ended in error with the stop message, its step log says so, the next step did not run. */
    private static void checkStopped(OdiInstance pInstance, SessionStatusInfo pStatus, File pMarker,
            AgentExceptionKey pSessionStop, AgentExceptionKey pStepStop) {
        // The session message is the assertion text, so a failure shows why the session ended.
        assertEquals(pStatus.getSessionMessage(), "E", pStatus.getSessionStatus());
        // The expected prefix is the localized stop message filled with scenario name LONG, the
        // session id and user SUPERVISOR.
        assertTrue(pStatus.getSessionMessage(), pStatus.getSessionMessage().startsWith(pSessionStop.getLocalizedMessage(
                "LONG", String.valueOf(pStatus.getSessionId()), "SUPERVISOR")));
        // Only the second step creates the marker, so its absence shows that step never ran.
        assertFalse(pMarker.exists());
        OdiSession session = (OdiSession) pInstance.getTransactionalEntityManager().getFinder(OdiSession.class)
                .findById(pStatus.getSessionId());
        assertEquals(Status.ERROR, session.getStatus());
        // The first step log is the wait step's; its error message must start with the step stop
        // text filled with step name wait and the user.
        OdiSessionStepLog log = session.getSessionStepLogs().get(0);
        assertEquals(Status.ERROR, log.getStatus());
        assertTrue(log.getErrorMessage(), log.getErrorMessage().startsWith(pStepStop.getLocalizedMessage("wait",
                "SUPERVISOR")));
        // Exactly one step log, because the marker step never got one.
        assertEquals(1, session.getSessionStepLogs().size());
    }

    /**
     * In-process agent working on the given instance, logged in as SUPERVISOR.
     */
    private static RuntimeAgent agent(OdiInstance pInstance) {
        return new RuntimeAgent(pInstance, "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD.toCharArray());
    }

    /**
     * Generates the scenario of a package whose first tool step runs pCommand and then creates
     * pMarker, starts it asynchronously and returns its session once it runs.
     */
    private static long startPackage(OdiInstance pInstance, RuntimeAgent pAgent, String pCommand, File pMarker)
            throws Exception {
        generate(pInstance, pCommand, pMarker);
        // The loop below waits until the session has status R, polling every 100 ms for up to 20
        // s.
        ExecutionInfo info = pAgent.startScenario("LONG", "V1", null, null, "GLOBAL", null, null, false);
        long end = System.currentTimeMillis() + 20000L;
        while (!"R".equals(status(pAgent, info.getSessionId()).getSessionStatus())) {
            if (System.currentTimeMillis() > end) {
                fail("The session " + info.getSessionId() + " does not run");
            }
            Thread.sleep(100L);
        }
        Thread.sleep(500L);
        return info.getSessionId();
    }

    /** Generates the scenario LONG V1 of a package: a tool step running pCommand, then one creating pMarker. */
    private static void generate(final OdiInstance pInstance, final String pCommand, final File pMarker) {
        new TransactionTemplate(pInstance.getTransactionManager(), new DefaultTransactionDefinition())
                .execute(new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        IOdiEntityManager em = pInstance.getTransactionalEntityManager();
                        OdiFolder folder = new OdiFolder(new OdiProject("Stop", "STOP"), "F");
                        OdiPackage pack = new OdiPackage(folder, "LONG");
                        StepOdiCommand wait = new StepOdiCommand(pack, "wait");
                        // pCommand is placed inside double quotes in the OdiOSCommand text, so it
                        // must not contain double quotes itself.
                        wait.setCommandExpression(new Expression("OdiOSCommand -COMMAND=\"" + pCommand + "\"", null,
                                Expression.SqlGroupType.NONE));
                        StepOdiCommand touch = new StepOdiCommand(pack, "marker");
                        touch.setCommandExpression(new Expression("OdiOSCommand -COMMAND=\"touch " + pMarker.getPath()
                                + "\"", null, Expression.SqlGroupType.NONE));
                        // The marker step is linked only to the success of the wait step, so a
                        // stopped wait step leaves the marker absent.
                        wait.setNextStepAfterSuccess(touch);
                        em.persist(folder.getProject());
                        try {
                            // Generation runs inside the transaction, and its checked exception is
                            // wrapped because doInTransaction cannot throw it.
                            new OdiScenarioGeneratorImpl(pInstance).generateScenario(pack, "LONG", "V1");
                        } catch (OdiScenarioGeneratorException e) {
                            throw new RuntimeException(e);
                        }
                        return null;
                    }
                });
    }

    private static SessionStatusInfo waitForEnd(RuntimeAgent pAgent, long pSessionId) throws Exception {
        // Polls every 100 ms for up to 40 s; any status other than R, W or Q counts as ended and
        // is returned.
        long end = System.currentTimeMillis() + 40000L;
        while (true) {
            SessionStatusInfo status = status(pAgent, pSessionId);
            if (!"R".equals(status.getSessionStatus()) && !"W".equals(status.getSessionStatus())
                    && !"Q".equals(status.getSessionStatus())) {
                return status;
            }
            if (System.currentTimeMillis() > end) {
                fail("The session " + pSessionId + " still runs");
            }
            Thread.sleep(100L);
        }
    }

    private static SessionStatusInfo status(RuntimeAgent pAgent, long pSessionId) throws Exception {
        // Asks for one session id and returns the single entry of the result.
        return pAgent.getSessionStatus(Collections.singletonList(pSessionId)).get(0);
    }

    private static File marker() throws Exception {
        // createTempFile gives a unique path, and deleting the file at once leaves a path that
        // exists only if the marker step runs.
        File marker = File.createTempFile("stopsess", ".done");
        marker.delete();
        return marker;
    }
}
