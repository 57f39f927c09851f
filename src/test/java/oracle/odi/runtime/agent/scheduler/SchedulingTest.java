/*
 * Runs a full scheduling round trip against a standalone agent in this JVM. One transaction writes
 * a physical agent on a free local port, a logical agent mapped to it in the default context, an
 * empty scenario and a one-time schedule. The agent is then started, and a remote invoker over
 * HTTP waits for it to answer, asks it to reload schedules and polls the planning until the
 * scenario shows up with the expected fields. Fresh repository instances are then read until a
 * single session of the scenario is DONE. Finally the agent is asked to stop, and the test waits
 * until it no longer answers.
 */
package oracle.odi.runtime.agent.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.Calendar;
import java.util.Collection;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.TransactionCallbackWithoutResult;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.OdiScenarioSchedule;
import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.domain.runtime.scheduling.ExplicitDate;
import oracle.odi.domain.runtime.scheduling.Recurrence;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.Status;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiContextualAgentMapping;
import oracle.odi.domain.topology.OdiLogicalAgent;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.topology.finder.IOdiContextFinder;
import oracle.odi.runtime.agent.OdiAgent;
import oracle.odi.runtime.agent.invocation.InvocationException;
import oracle.odi.runtime.agent.invocation.RemoteRuntimeAgentInvoker;
import oracle.odi.runtime.agent.invocation.SchedulingInfo;
import oracle.odi.runtime.jmx.JMXUtil;
import oracle.odi.setup.TestRepositories;

import org.junit.Test;

/**
 * Schedules an empty scenario on the logical agent mapped, in the default context, to a standalone
 * agent: a one-time run a few seconds ahead. The started agent lists the schedule in its planning
 * with that run time, then runs it, which creates a session of the scenario.
 */
public class SchedulingTest {

    @Test
    public void scheduledScenarioIsPlannedAndRun() throws Exception {
        // Declared final so the anonymous transaction callback can read it; it is assigned inside
        // the try below.
        final int port;
        // Binding port 0 lets the operating system pick a free port. The socket is closed at once
        // so the agent can bind that port later. The same number goes into the physical agent row.
        ServerSocket socket = new ServerSocket(0);
        try {
            port = socket.getLocalPort();
        } finally {
            socket.close();
        }
        TestRepositories repositories = TestRepositories.create("sched");
        final OdiInstance instance = repositories.open();
        // Milliseconds are cleared and the time is moved 20 seconds ahead, so 10:00:05.734 becomes
        // 10:00:25.000. The planned begin date is later compared with this value to the
        // millisecond.
        final Calendar runTime = Calendar.getInstance();
        runTime.set(Calendar.MILLISECOND, 0);
        runTime.add(Calendar.SECOND, 20);
        try {
            // All topology and scenario rows are written in one transaction, committed when the
            // callback returns and before the agent is started.
            new TransactionTemplate(instance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new TransactionCallbackWithoutResult() {
                        @Override
                        protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
                            IOdiEntityManager em = instance.getTransactionalEntityManager();
                            OdiPhysicalAgent agent = new OdiPhysicalAgent("SCHEDAGENT");
                            agent.setApplicationName("oraclediagent");
                            agent.setHostName("localhost");
                            agent.setHostPort(port);
                            agent.setProtocol("HTTP");
                            em.persist(agent);
                            OdiLogicalAgent logicalAgent = new OdiLogicalAgent("SCHEDAGENT");
                            em.persist(logicalAgent);
                            // The default context is used both for the mapping and as the
                            // schedule's context code, so the logical agent name in the schedule
                            // resolves to this physical agent.
                            OdiContext context = ((IOdiContextFinder) em.getFinder(OdiContext.class))
                                    .findDefaultContext();
                            em.persist(new OdiContextualAgentMapping(context, logicalAgent, agent));
                            OdiScenario scenario = new OdiScenario(new Tag("EMPTY_SCEN", "001"));
                            em.persist(scenario);
                            // The recurrence holds one explicit date, so the planning should show
                            // a single run at runTime.
                            em.persist(new OdiScenarioSchedule(scenario, context.getCode(), "SCHEDAGENT",
                                    Recurrence.createSimpleRecurrence(new ExplicitDate(runTime))));
                        }
                    });
        } finally {
            instance.close();
        }

        // Starts the agent on the chosen port with the application name and agent name stored in
        // the physical agent row. It logs in as the supervisor on WORKREP, using the master info
        // of the same repositories.
        new OdiAgent(repositories.getMasterInfo(), "WORKREP").startAgent(true, port, "oraclediagent",
                "SCHEDAGENT", "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD, JMXUtil.PORT_UNKNOWN, 0, 100);
        // The URL is built from the same host, port and application name as the physical agent
        // row.
        RemoteRuntimeAgentInvoker invoker = new RemoteRuntimeAgentInvoker("http://localhost:" + port
                + "/oraclediagent", "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD.toCharArray());
        try {
            // the agent answers the planning once its scheduler has started; a planning update
            // before that would start a second scheduler for the work repository
            long end = System.currentTimeMillis() + 30000L;
            // Retries every 200 ms. An InvocationException is swallowed until the 30-second
            // deadline has passed, then rethrown to fail the test.
            while (true) {
                try {
                    invoker.invokeGetSchedules(System.currentTimeMillis(), System.currentTimeMillis() + 1000L);
                    break;
                } catch (InvocationException e) {
                    if (System.currentTimeMillis() > end) {
                        throw e;
                    }
                }
                Thread.sleep(200L);
            }
            // Makes the agent reload its schedules from the repository, which picks up the one
            // committed above.
            invoker.invokeUpdateSchedules();
            SchedulingInfo.Schedule planned = null;
            // Polls a one-hour planning window for an entry named after the scenario. This reuses
            // the deadline of the first wait, so both waits together get 30 seconds.
            while (planned == null && System.currentTimeMillis() < end) {
                for (SchedulingInfo.Schedule schedule : invoker.invokeGetSchedules(System.currentTimeMillis(),
                        System.currentTimeMillis() + 3600000L).getSchedules()) {
                    if ("EMPTY_SCEN".equals(schedule.getName())) {
                        planned = schedule;
                    }
                }
                Thread.sleep(200L);
            }
            // If the deadline passed without a match, planned is still null, and this fails before
            // the field checks below could dereference it.
            assertTrue("The scheduled scenario is not in the planning", planned != null);
            assertEquals("001", planned.getVersion());
            assertEquals(SchedulingInfo.JOB_TYPE_SCENARIO, planned.getJobType());
            assertEquals(runTime.getTimeInMillis(), planned.getBeginDate());

            // the run creates a session of the scenario, which ends DONE
            end = System.currentTimeMillis() + 60000L;
            // A new instance is opened and closed on each pass so that every read sees sessions
            // the agent has committed since the last one.
            while (true) {
                OdiInstance reader = repositories.open();
                try {
                    Collection<?> sessions = reader.getTransactionalEntityManager().getFinder(OdiSession.class)
                            .findAll();
                    if (!sessions.isEmpty()) {
                        OdiSession session = (OdiSession) sessions.iterator().next();
                        // A second session fails the test at once, since the one-time schedule
                        // should run only once.
                        assertEquals(1, sessions.size());
                        assertEquals("EMPTY_SCEN", session.getName());
                        if (session.getStatus() == Status.DONE) {
                            break;
                        }
                    }
                } finally {
                    reader.close();
                }
                // Checked after the read, so a session that reaches DONE right at the deadline
                // still passes.
                if (System.currentTimeMillis() > end) {
                    fail("The scheduled scenario did not run to DONE");
                }
                Thread.sleep(1000L);
            }
        } finally {
            // Sent in a finally block, so the agent is stopped even when an assertion above
            // failed.
            invoker.invokeKillAgent(false, 0);
        }
        long end = System.currentTimeMillis() + 30000L;
        // The first isAlive call that throws means the agent is gone and ends the test
        // successfully. Answers past 30 seconds fail it.
        while (true) {
            try {
                invoker.invokeIsAlive();
            } catch (InvocationException e) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("The agent still answers after the kill request");
            }
            Thread.sleep(200L);
        }
    }
}
