/*
 * Drives RuntimeAgent, the agent that runs inside this process, against repositories built by
 * TestRepositories. Each test opens its own OdiInstance and closes it in a finally block.
 * Repository content is written inside TransactionTemplate callbacks before the agent is called,
 * so the agent reads committed data. Data servers come from createDataServer, which hands back
 * only the stored id. The Big Data Cloud check instead calls the processor's private method by
 * reflection and reads what the agent logger published. The scenario tests start runs and then
 * read each session back through getSessionStatus.
 */
package oracle.odi.runtime.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpConnectProp;
import com.torrorix.dwg.dbobj.SnpLinkConnectPropConnect;
import com.torrorix.dwg.dbobj.generated.GeneratedSnpConnectProp;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.StepOdiCommand;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.domain.topology.AbstractOdiDataServer;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;
import oracle.odi.domain.util.ObfuscatedString;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.generation.OdiScenarioGeneratorException;
import oracle.odi.generation.support.OdiScenarioGeneratorImpl;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.invocation.ExecutionInfo.SessionStatus;
import oracle.odi.runtime.agent.invocation.SessionStatusInfo;
import oracle.odi.runtime.agent.invocation.response.OdiTestDataServerType;
import oracle.odi.runtime.agent.processor.impl.TestDataServerProcessor;
import oracle.odi.setup.TestRepositories;

import org.junit.Test;

/**
 * The embedded agent over new HSQLDB repositories. Tests HYPERSONIC_SQL data servers declared on a
 * separate in-memory HSQLDB database: the right password gives the database details, a wrong one
 * fails the request with the driver's SQLException as its cause; an unsaved Big Data Cloud data
 * server is tested on the URL it holds. Starts a scenario synchronously:
 * an unknown one is not prepared, a stored (empty) one runs to DONE. A failing tool step ends the
 * session in error with a message whose placeholders are all filled.
 */
public class RuntimeAgentTest {

    @Test
    public void testDataServer() throws Exception {
        TestRepositories repositories = TestRepositories.create("runtime");
        OdiInstance instance = repositories.open();
        try {
            // System.nanoTime makes the in-memory database name unique per run. Both data servers
            // point at this same database, so they differ only in their password.
            String url = "jdbc:hsqldb:mem:runtimeds" + System.nanoTime();
            // GOOD_DS gets the password the database accepts for SA and WRONG_DS a different one.
            // Each id is read after its own transaction has committed.
            Number goodId = createDataServer(instance, "GOOD_DS", url, "");
            Number wrongId = createDataServer(instance, "WRONG_DS", url, "NotThePassword");

            // The agent logs in as SUPERVISOR with the password TestRepositories set up, passed as
            // a char array.
            RuntimeAgent agent = new RuntimeAgent(instance, "SUPERVISOR",
                    TestRepositories.SUPERVISOR_PASSWORD.toCharArray());
            // A successful test returns an OdiTestDataServerType whose details describe the
            // database it reached.
            OdiTestDataServerType answer = (OdiTestDataServerType) agent.testDataServer(goodId, null, null);
            assertTrue(answer.isSuccess());
            // The details double as the assertion message, so a failure shows what the agent
            // returned. Here they must name the HSQLDB engine.
            assertTrue(answer.getDetails(), answer.getDetails().contains("HSQL Database Engine"));
            try {
                agent.testDataServer(wrongId, null, null);
                fail("A data server with a wrong password passed the test");
            } catch (ExecutionException e) {
                assertEquals("OdiTestDataServer", e.getRequestName());
                // The driver's SQLException sits two causes deep: the ExecutionException wraps an
                // exception that wraps it in turn.
                assertTrue(e.getCause().getCause() instanceof SQLException);
            }
        } finally {
            // Closing in finally releases the repository even when an assertion fails.
            instance.close();
        }
    }

    /**
     * An unsaved Big Data Cloud data server is tested on the URL it holds.
     */
    @Test
    public void testUnsavedBigDataCloudDataServer() throws Exception {
        final OdiInstance instance = TestRepositories.create("runtimebdc").open();
        final List<String> messages = new ArrayList<String>();
        // The handler collects the raw message text of each record before any formatting, so it
        // can be compared with a plain string below.
        Handler handler = new Handler() {
            public void publish(LogRecord pRecord) {
                messages.add(pRecord.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger logger = AgentLogger.getLogger();
        // The logger's level is saved and lowered to FINER so the URL trace is published. The
        // finally block removes the handler and restores the level, so later tests see the logger
        // unchanged.
        Level level = logger.getLevel();
        logger.setLevel(Level.FINER);
        logger.addHandler(handler);
        try {
            // The data server is built in memory and never persisted, so the processor must work
            // only from the properties attached to this object.
            final SnpConnect connect = new SnpConnect();
            connect.setConName("UNSAVED_BDC");
            connect.setUserName("U");
            Vector<SnpConnectProp> props = new Vector<SnpConnectProp>();
            // Only the base URL and the service instance are set. The expected URL below holds a
            // literal null segment between clustermgmt and instances.
            props.add(connectProp(AbstractOdiDataServer.BigDataCloudConnectionSettings.BDC_URL, "https://127.0.0.1:1"));
            props.add(connectProp(AbstractOdiDataServer.BigDataCloudConnectionSettings.SERVICE_INSTANCE, "INST"));
            // The properties reach the connection through a link object whose instance list holds
            // them.
            SnpLinkConnectPropConnect link = new SnpLinkConnectPropConnect(connect);
            link.setInstanceLst(props);
            connect.setLinkConnectPropConnect(link);
            // testBDCRestDS is looked up by its parameter types and made accessible, since the
            // test calls it directly rather than through an agent request.
            final Method testBdc = TestDataServerProcessor.class.getDeclaredMethod("testBDCRestDS", OdiInstance.class,
                    SnpConnect.class);
            testBdc.setAccessible(true);
            // The call runs inside a transaction and any exception is caught. For an
            // InvocationTargetException, its cause is the processor's own exception, and it is
            // kept only to enrich the assertion message.
            Object failure = new TransactionTemplate(instance.getTransactionManager(),
                    new DefaultTransactionDefinition()).execute(new ITransactionCallback() {
                        public Object doInTransaction(ITransactionStatus pStatus) {
                            try {
                                testBdc.invoke(new TestDataServerProcessor(), instance, connect);
                                return null;
                            } catch (Exception e) {
                                return e.getCause();
                            }
                        }
                    });
            assertTrue(messages + " " + failure, messages.contains("Testing dataserver for BDC REST URL : "
                    + "https://127.0.0.1:1/bdcsce/api/v1.1/clustermgmt/null/instances/INST/jobs/summary"));
        } finally {
            logger.removeHandler(handler);
            logger.setLevel(level);
            instance.close();
        }
    }

    @Test
    public void startScenario() throws Exception {
        TestRepositories repositories = TestRepositories.create("runtimescen");
        final OdiInstance instance = repositories.open();
        try {
            RuntimeAgent agent = new RuntimeAgent(instance, "SUPERVISOR",
                    TestRepositories.SUPERVISOR_PASSWORD.toCharArray());
            try {
                // The scenario does not exist yet, so the start must fail in preparation and no
                // session runs.
                agent.startScenario("EMPTY_SCEN", "001", null, null, "GLOBAL", null, null, true);
                fail("A scenario that does not exist was started");
            } catch (PreparationException e) {
                // the session is not prepared
            }

            // The empty scenario is committed in its own transaction before the second start, so
            // the agent can find it.
            new TransactionTemplate(instance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new ITransactionCallback() {
                        public Object doInTransaction(ITransactionStatus pStatus) {
                            instance.getTransactionalEntityManager().persist(
                                    new OdiScenario(new Tag("EMPTY_SCEN", "001")));
                            return null;
                        }
                    });
            // The same call now comes back once the run has finished, with status DONE.
            ExecutionInfo info = agent.startScenario("EMPTY_SCEN", "001", null, null, "GLOBAL", null, null, true);
            assertEquals(SessionStatus.DONE, info.getSessionStatus());
            // getSessionStatus takes a list of ids and answers with a list. Its single entry must
            // name the same session and carry the letter D, the form the status takes in that
            // answer.
            SessionStatusInfo status = agent.getSessionStatus(Collections.singletonList(info.getSessionId())).get(0);
            assertEquals(info.getSessionId(), status.getSessionId());
            assertEquals("D", status.getSessionStatus());
        } finally {
            instance.close();
        }
    }

    @Test
    public void failingStepMessage() throws Exception {
        final OdiInstance instance = TestRepositories.create("runtimefail").open();
        try {
            new TransactionTemplate(instance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new ITransactionCallback() {
                        public Object doInTransaction(ITransactionStatus pStatus) {
                            // The project, folder and package are built in memory as a chain of
                            // parents.
                            OdiPackage pack = new OdiPackage(new OdiFolder(new OdiProject("Fail", "FAIL"), "F"), "FAIL");
                            // The only step runs the OS command false, which exits with a non-zero
                            // status, so the tool step fails.
                            new StepOdiCommand(pack, "fail").setCommandExpression(new Expression(
                                    "OdiOSCommand -COMMAND=\"false\"", null, Expression.SqlGroupType.NONE));
                            // Only the project is passed to persist; the folder, package and step
                            // are reached through it.
                            instance.getTransactionalEntityManager().persist(pack.getParentFolder().getProject());
                            try {
                                // The scenario is generated in the same transaction. Its checked
                                // exception is rethrown unchecked because doInTransaction declares
                                // none.
                                new OdiScenarioGeneratorImpl(instance).generateScenario(pack, "FAIL", "001");
                            } catch (OdiScenarioGeneratorException e) {
                                throw new RuntimeException(e);
                            }
                            return null;
                        }
                    });
            RuntimeAgent agent = new RuntimeAgent(instance, "SUPERVISOR",
                    TestRepositories.SUPERVISOR_PASSWORD.toCharArray());
            ExecutionInfo info = agent.startScenario("FAIL", "001", null, null, "GLOBAL", null, null, true);
            assertEquals(SessionStatus.ERROR, info.getSessionStatus());
            String message = agent.getSessionStatus(Collections.singletonList(info.getSessionId())).get(0)
                    .getSessionMessage();
            // The message must hold the step failure text built from "fail" and "1", then the tool
            // error text, each followed by a newline.
            assertTrue(message, message.contains(AgentExceptionKey.STEP_FAIL_MESSAGE.getLocalizedMessage("fail", "1")
                    + "\n" + AgentExceptionKey.ODI_TOOL_ERROR.getLocalizedMessage() + "\n"));
            // The regex finds any {n} placeholder left unfilled; (?s) lets .* cross the newlines
            // in the message.
            assertFalse(message, message.matches("(?s).*\\{\\d+\\}.*"));
        } finally {
            instance.close();
        }
    }

    /**
     * Builds a connection property with no backing generated record. The value is written to both
     * the value field and the export value field.
     */
    private static SnpConnectProp connectProp(String pKey, String pValue) throws Exception {
        SnpConnectProp prop = new SnpConnectProp((GeneratedSnpConnectProp) null);
        prop.setPropKey(pKey);
        prop.setPropValue(pValue);
        prop.setPropValue_export(pValue);
        return prop;
    }

    /**
     * Stores a HYPERSONIC_SQL data server on pUrl, with user SA and pPassword, in its own
     * transaction. The server object comes back from execute, and its id is read after the commit.
     */
    private static Number createDataServer(final OdiInstance pInstance, final String pName, final String pUrl,
            final String pPassword) {
        return ((OdiDataServer) new TransactionTemplate(pInstance.getTransactionManager(),
                new DefaultTransactionDefinition()).execute(new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        OdiTechnology techno = ((IOdiTechnologyFinder) pInstance.getTransactionalEntityManager()
                                .getFinder(OdiTechnology.class)).findByCode("HYPERSONIC_SQL");
                        OdiDataServer server = new OdiDataServer(techno, pName);
                        server.setConnectionSettings(new AbstractOdiDataServer.JdbcSettings(pUrl,
                                TestRepositories.DRIVER));
                        server.setUsername("SA");
                        // The password is converted together with the instance before it is set on
                        // the server.
                        server.setPassword(ObfuscatedString.obfuscate(pPassword, pInstance));
                        pInstance.getTransactionalEntityManager().persist(server);
                        return server;
                    }
                })).getDataServerId();
    }
}
