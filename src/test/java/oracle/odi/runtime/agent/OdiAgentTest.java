/*
 * Starts a standalone agent over new repositories on a port found free at run time. It checks that
 * the agent's alive call returns the value of DwgJv.getSnpsVersion, then sends a kill request and
 * polls until the alive call fails. The physical agent row is persisted first, with the name,
 * application name, host and port that startAgent and the invoker URL use.
 */
package oracle.odi.runtime.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torrorix.dwg.DwgJv;

import java.net.ServerSocket;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.TransactionCallbackWithoutResult;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.runtime.agent.invocation.InvocationException;
import oracle.odi.runtime.agent.invocation.RemoteRuntimeAgentInvoker;
import oracle.odi.runtime.jmx.JMXUtil;
import oracle.odi.setup.TestRepositories;

import org.junit.Test;

/**
 * Starts the standalone agent on a free port over new HSQLDB repositories where its physical
 * agent is declared, asks it whether it is alive over HTTP, then stops it with a kill request.
 */
public class OdiAgentTest {

    @Test
    public void startAnswerAndKill() throws Exception {
        final int port;
        // Port 0 lets the system pick a free port; the socket is closed right away so the agent
        // can bind that port.
        ServerSocket socket = new ServerSocket(0);
        try {
            port = socket.getLocalPort();
        } finally {
            socket.close();
        }
        TestRepositories repositories = TestRepositories.create("agent");
        final OdiInstance instance = repositories.open();
        // The instance is closed in finally once the agent row is committed, before the agent
        // starts on the same repositories.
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
                        }
                    });
        } finally {
            instance.close();
        }

        // The agent works on work repository WORKREP and is given no known JMX port.
        new OdiAgent(repositories.getMasterInfo(), "WORKREP").startAgent(true, port, "oraclediagent", "TESTAGENT",
                "SUPERVISOR", "Secret1", JMXUtil.PORT_UNKNOWN, 0, 100);
        RemoteRuntimeAgentInvoker invoker = new RemoteRuntimeAgentInvoker("http://localhost:" + port
                + "/oraclediagent", "SUPERVISOR", "Secret1".toCharArray());
        assertEquals(DwgJv.getSnpsVersion(), invoker.invokeIsAlive());

        // The kill request returns before the agent is down, so the loop polls every 200 ms for up
        // to 30 s; an InvocationException from the alive call counts as stopped and ends the test.
        invoker.invokeKillAgent(false, 0);
        long end = System.currentTimeMillis() + 30000L;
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
