package oracle.odi.runtime.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torrorix.dwg.DwgJv;
import com.torrorix.repository.manager.RepositoryManager;

import java.net.ServerSocket;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.config.PoolingAttributes;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.TransactionCallbackWithoutResult;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.core.security.CryptoAlgo;
import oracle.odi.core.security.PasswordStorageConfiguration;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.runtime.agent.invocation.InvocationException;
import oracle.odi.runtime.agent.invocation.RemoteRuntimeAgentInvoker;
import oracle.odi.runtime.jmx.JMXUtil;
import oracle.odi.setup.AuthenticationConfiguration;
import oracle.odi.setup.JdbcProperties;
import oracle.odi.setup.TechnologyName;
import oracle.odi.setup.support.MasterRepositorySetupImpl;
import oracle.odi.setup.support.WorkRepositorySetupImpl;

import org.junit.Test;

/**
 * Starts the standalone agent on a free port over new HSQLDB repositories where its physical
 * agent is declared, asks it whether it is alive over HTTP, then stops it with a kill request.
 */
public class OdiAgentTest {

    @Test
    public void startAnswerAndKill() throws Exception {
        String url = "jdbc:hsqldb:mem:agentmaster" + System.nanoTime();
        String driver = "org.hsqldb.jdbc.JDBCDriver";
        final int port;
        ServerSocket socket = new ServerSocket(0);
        try {
            port = socket.getLocalPort();
        } finally {
            socket.close();
        }
        RepositoryManager.setDefaultDDLScriptsBaseDirectory(null);
        new MasterRepositorySetupImpl().createMasterRepository(new JdbcProperties(url, driver, "SA", new char[0]),
                "SA", new char[0], TechnologyName.HYPERSONIC_SQL, true,
                AuthenticationConfiguration.createStandaloneAuthenticationConfiguration("Secret1".toCharArray()),
                new PasswordStorageConfiguration.InternalPasswordStorageConfiguration(), null, CryptoAlgo.AES128);
        MasterRepositoryDbInfo masterInfo = new MasterRepositoryDbInfo(url, driver, "SA", new char[0],
                new PoolingAttributes());
        final OdiInstance instance = OdiInstance.createInstance(new OdiInstanceConfig(masterInfo, null));
        try {
            instance.getSecurityManager().setCurrentThreadAuthentication(instance.getSecurityManager()
                    .createAuthentication("SUPERVISOR", "Secret1".toCharArray()));
            new WorkRepositorySetupImpl(instance).createWorkRepository(WorkRepository.WorkType.DESIGN,
                    new JdbcProperties("jdbc:hsqldb:mem:agentwork" + System.nanoTime(), driver, "SA", new char[0]),
                    "WORKREP", TechnologyName.HYPERSONIC_SQL, true, new char[0]);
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

        new OdiAgent(masterInfo, "WORKREP").startAgent(true, port, "oraclediagent", "TESTAGENT", "SUPERVISOR",
                "Secret1", JMXUtil.PORT_UNKNOWN, 0, 100);
        RemoteRuntimeAgentInvoker invoker = new RemoteRuntimeAgentInvoker("http://localhost:" + port
                + "/oraclediagent", "SUPERVISOR", "Secret1".toCharArray());
        assertEquals(DwgJv.getSnpsVersion(), invoker.invokeIsAlive());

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
