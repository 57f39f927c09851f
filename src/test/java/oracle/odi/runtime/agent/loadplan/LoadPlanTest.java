/*
 * Exercises load plans end to end. A runtime test stores a physical agent record, scenarios and
 * load plans, then closes its OdiInstance. It then starts a standalone OdiAgent on a free port and
 * drives it over HTTP through RemoteRuntimeAgentInvoker. Runs are asynchronous, so waitForEnd
 * polls the status until it leaves the R and W states, and results are then read back from the
 * repository with a fresh instance. The agent record's host, port and application name must match
 * both the startAgent arguments and the invoker URL. The case-step test needs no agent and checks
 * only that a variable set after its step was created is saved.
 */
package oracle.odi.runtime.agent.loadplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.Collections;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.TransactionCallbackWithoutResult;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepCase;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanVariable;
import oracle.odi.domain.runtime.loadplan.finder.IOdiLoadPlanFinder;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstance;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceRun;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepLog;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstanceStepVariable;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.Status;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.runtime.agent.OdiAgent;
import oracle.odi.runtime.agent.invocation.LoadPlanExecutionInfo;
import oracle.odi.runtime.agent.invocation.LoadPlanStatusInfo;
import oracle.odi.runtime.agent.invocation.RemoteRuntimeAgentInvoker;
import oracle.odi.runtime.jmx.JMXUtil;
import oracle.odi.setup.TestRepositories;

import org.junit.Test;

/**
 * Runs load plans on the standalone agent over new HSQLDB repositories, polling their status: a
 * load plan whose root serial step runs an empty scenario ends DONE with the session of its step
 * DONE; one whose step names a missing scenario ends in error, and once the scenario exists the
 * restart of that instance ends DONE.
 */
public class LoadPlanTest {

    @Test
    public void startLoadPlan() throws Exception {
        final int port;
        // Binding port 0 lets the system pick a free port. The socket is closed at once so the
        // agent can bind that port later.
        ServerSocket socket = new ServerSocket(0);
        try {
            port = socket.getLocalPort();
        } finally {
            socket.close();
        }
        TestRepositories repositories = TestRepositories.create("loadplan");
        final OdiInstance instance = repositories.open();
        try {
            new TransactionTemplate(instance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new TransactionCallbackWithoutResult() {
                        @Override
                        protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
                            // The physical agent record says where the started agent listens:
                            // application oraclediagent on localhost at this port over HTTP.
                            OdiPhysicalAgent agent = new OdiPhysicalAgent("TESTAGENT");
                            agent.setApplicationName("oraclediagent");
                            agent.setHostName("localhost");
                            agent.setHostPort(port);
                            agent.setProtocol("HTTP");
                            instance.getTransactionalEntityManager().persist(agent);
                            instance.getTransactionalEntityManager().persist(
                                    new OdiScenario(new Tag("EMPTY_SCEN", "001")));
                            OdiLoadPlan plan = new OdiLoadPlan("EMPTY_LP");
                            // The root step gets one child that runs EMPTY_SCEN version 001.
                            plan.getRootStep().addStepRunScenario("RUN_EMPTY", new Tag("EMPTY_SCEN", "001"),
                                    null, null);
                            instance.getTransactionalEntityManager().persist(plan);
                            // MISSING_LP runs a scenario that is not stored yet, so its first run
                            // fails.
                            OdiLoadPlan missing = new OdiLoadPlan("MISSING_LP");
                            missing.getRootStep().addStepRunScenario("RUN_MISSING",
                                    new Tag("NO_SUCH_SCEN", "001"), null, null);
                            instance.getTransactionalEntityManager().persist(missing);
                        }
                    });
        } finally {
            // This instance is closed before the agent starts. The agent opens the repository
            // itself from the master info and the work repository WORKREP.
            instance.close();
        }

        new OdiAgent(repositories.getMasterInfo(), "WORKREP").startAgent(true, port, "oraclediagent", "TESTAGENT",
                "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD, JMXUtil.PORT_UNKNOWN, 0, 100);
        // The invoker URL repeats the host, port and application name of the agent record.
        RemoteRuntimeAgentInvoker invoker = new RemoteRuntimeAgentInvoker("http://localhost:" + port
                + "/oraclediagent", "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD.toCharArray());
        try {
            // The run message serves as the assertion message, so a failed run shows why.
            LoadPlanStatusInfo done = waitForEnd(invoker, invoker.invokeStartLoadPlan("EMPTY_LP", "GLOBAL", null,
                    null, "WORKREP"));
            assertEquals(done.getLoadPlanRunMessage(), "D", done.getLoadPlanRunStatus());
            checkInstance(repositories, done);

            LoadPlanStatusInfo error = waitForEnd(invoker, invoker.invokeStartLoadPlan("MISSING_LP", "GLOBAL", null,
                    null, "WORKREP"));
            // The failed run must end in E, and its message must name the step that could not run.
            assertEquals("E", error.getLoadPlanRunStatus());
            assertTrue(error.getLoadPlanRunMessage(), error.getLoadPlanRunMessage().contains("RUN_MISSING"));

            // once the scenario exists, a restart of the failed instance runs a second run to DONE
            final OdiInstance design = repositories.open();
            try {
                new TransactionTemplate(design.getTransactionManager(), new DefaultTransactionDefinition())
                        .execute(new TransactionCallbackWithoutResult() {
                            @Override
                            protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
                                design.getTransactionalEntityManager().persist(
                                        new OdiScenario(new Tag("NO_SUCH_SCEN", "001")));
                            }
                        });
            } finally {
                design.close();
            }
            // Restarting the failed instance adds a second run, so its run count is 2. waitForEnd
            // then polls that run, not the first.
            LoadPlanExecutionInfo restart = invoker.invokeRestartLoadPlanInstance(error.getLoadPlanInstanceId(),
                    "WORKREP");
            assertEquals(2, restart.getRunCount());
            LoadPlanStatusInfo restarted = waitForEnd(invoker, restart);
            assertEquals(restarted.getLoadPlanRunMessage(), "D", restarted.getLoadPlanRunStatus());
        } finally {
            // The agent is stopped in finally so it does not keep running after a failed
            // assertion.
            invoker.invokeKillAgent(false, 0);
        }
    }

    @Test
    public void saveLoadPlanWithCaseStepAddedWithoutVariable() throws Exception {
        TestRepositories repositories = TestRepositories.create("loadplancase");
        final OdiInstance instance = repositories.open();
        try {
            new TransactionTemplate(instance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new TransactionCallbackWithoutResult() {
                        @Override
                        protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
                            OdiLoadPlan plan = new OdiLoadPlan("CASE_LP");
                            // the variable is chosen after the case step is added
                            OdiLoadPlanStepCase step = plan.getRootStep().addStepCase("CASE_STEP", null);
                            // The variable is first created on the plan and only then attached as
                            // the step's test variable.
                            step.setTestVariable(plan.addLoadPlanVariable("CASE_VAR",
                                    OdiVariable.DataType.NUMERIC, null, null));
                            instance.getTransactionalEntityManager().persist(plan);
                        }
                    });
            // The plan is read back by name after the transaction has committed. The case step is
            // the first child of the root step.
            OdiLoadPlan plan = ((IOdiLoadPlanFinder) instance.getTransactionalEntityManager()
                    .getFinder(OdiLoadPlan.class)).findByName("CASE_LP");
            OdiLoadPlanStepCase step = (OdiLoadPlanStepCase) plan.getRootStep().getChildrenSteps().get(0);
            assertEquals("CASE_STEP", step.getName());
            assertEquals("CASE_VAR", step.getTestVariable().getName());
        } finally {
            instance.close();
        }
    }

    @Test
    public void stepVariableLogsKeepToTheirStep() throws Exception {
        final int port;
        ServerSocket socket = new ServerSocket(0);
        try {
            port = socket.getLocalPort();
        } finally {
            socket.close();
        }
        TestRepositories repositories = TestRepositories.create("loadplanvar");
        final OdiInstance instance = repositories.open();
        try {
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
                            instance.getTransactionalEntityManager().persist(
                                    new OdiScenario(new Tag("EMPTY_SCEN", "001")));
                            OdiLoadPlan plan = new OdiLoadPlan("VAR_LP");
                            // One plan variable, STEP_VAR, is created along with RUN_A, which sets
                            // it to A. RUN_B looks up the same variable by name and sets it to B.
                            plan.getRootStep().addStepRunScenario("RUN_A", new Tag("EMPTY_SCEN", "001"), null, null)
                                    .addVariable(plan.addLoadPlanVariable("STEP_VAR",
                                            OdiVariable.DataType.SHORT_TEXT, null, null), "A");
                            plan.getRootStep().addStepRunScenario("RUN_B", new Tag("EMPTY_SCEN", "001"), null, null)
                                    .addVariable(plan.getVariableIfExistsInLoadPlan("STEP_VAR"), "B");
                            instance.getTransactionalEntityManager().persist(plan);
                        }
                    });
        } finally {
            instance.close();
        }

        new OdiAgent(repositories.getMasterInfo(), "WORKREP").startAgent(true, port, "oraclediagent", "TESTAGENT",
                "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD, JMXUtil.PORT_UNKNOWN, 0, 100);
        RemoteRuntimeAgentInvoker invoker = new RemoteRuntimeAgentInvoker("http://localhost:" + port
                + "/oraclediagent", "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD.toCharArray());
        // done is assigned inside the try and asserted only after the agent is killed. The kill
        // therefore runs even if waitForEnd fails.
        LoadPlanStatusInfo done;
        try {
            done = waitForEnd(invoker, invoker.invokeStartLoadPlan("VAR_LP", "GLOBAL", null, null, "WORKREP"));
        } finally {
            invoker.invokeKillAgent(false, 0);
        }
        assertEquals(done.getLoadPlanRunMessage(), "D", done.getLoadPlanRunStatus());
        // A new instance reads the finished load plan instance from the repository.
        OdiInstance read = repositories.open();
        try {
            OdiLoadPlanInstance lpi = (OdiLoadPlanInstance) read.getTransactionalEntityManager()
                    .getFinder(OdiLoadPlanInstance.class).findById(done.getLoadPlanInstanceId());
            // The first child step is RUN_A, and its first step variable is STEP_VAR.
            OdiLoadPlanInstanceStepVariable stepVar = lpi.getRootStep().getChildrenSteps().get(0)
                    .getLoadPlanInstanceStepVariables().iterator().next();
            // Exactly one log may be attached. The value logged for RUN_B must not appear under
            // RUN_A.
            assertEquals(1, stepVar.getLoadPlanInstanceStepVariableLogs().size());
        } finally {
            read.close();
        }
    }

    /**
     * The instance and its run read through the finders end DONE, and the session of the step ran.
     */
    private static void checkInstance(TestRepositories pRepositories, LoadPlanStatusInfo pStatus) {
        OdiInstance instance = pRepositories.open();
        try {
            OdiLoadPlanInstance lpi = (OdiLoadPlanInstance) instance.getTransactionalEntityManager()
                    .getFinder(OdiLoadPlanInstance.class).findById(pStatus.getLoadPlanInstanceId());
            assertEquals("EMPTY_LP", lpi.getName());
            // The run is looked up by the run count the status reports, so the check follows the
            // run that was polled.
            OdiLoadPlanInstanceRun run = lpi.getInstanceRun(pStatus.getRunCount());
            assertEquals(OdiLoadPlanInstanceRun.Status.DONE, run.getStatus());
            // The step log of the root's first child holds the id of the session that step
            // started.
            OdiLoadPlanInstanceStepLog log = run.getLog(lpi.getRootStep().getChildrenSteps().get(0));
            assertEquals(OdiLoadPlanInstanceRun.Status.DONE, log.getStatus());
            // The session id is converted to long for findById.
            OdiSession session = (OdiSession) instance.getTransactionalEntityManager().getFinder(OdiSession.class)
                    .findById(log.getSessionId().longValue());
            assertEquals("EMPTY_SCEN", session.getName());
            assertEquals(Status.DONE, session.getStatus());
        } finally {
            instance.close();
        }
    }

    /**
     * Polls the run that pInfo describes until its status is neither R nor W, and returns that
     * status.
     */
    private static LoadPlanStatusInfo waitForEnd(RemoteRuntimeAgentInvoker pInvoker, LoadPlanExecutionInfo pInfo)
            throws Exception {
        // The deadline is 30000 ms, 30 seconds from now; with 200 ms between polls, that allows
        // about 150 polls.
        long end = System.currentTimeMillis() + 30000L;
        while (true) {
            // The status call takes parallel lists of instance ids and run counts plus the work
            // repository name. One pair yields one entry.
            LoadPlanStatusInfo status = pInvoker.invokeGetLoadPlanStatus(
                    Collections.singletonList(pInfo.getLoadPlanInstanceId()),
                    Collections.singletonList(pInfo.getRunCount()), "WORKREP").get(0);
            // Any status other than R or W counts as finished, so an error status returns here
            // just as a done one does.
            if (!"R".equals(status.getLoadPlanRunStatus()) && !"W".equals(status.getLoadPlanRunStatus())) {
                return status;
            }
            // fail throws, so the loop ends once the deadline passes without a final status.
            if (System.currentTimeMillis() > end) {
                fail("The load plan instance " + pInfo.getLoadPlanInstanceId() + " still runs");
            }
            Thread.sleep(200L);
        }
    }
}
