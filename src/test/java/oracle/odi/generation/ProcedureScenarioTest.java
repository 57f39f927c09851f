/*
 * Generates procedure scenarios in a fresh test repository and runs them synchronously on the
 * embedded agent. Most tests point a data server at a per-test in-memory HSQLDB database and read
 * results back through their own JDBC connection. The tests cover lines running in order, a
 * failing line that ends the session in error with the database's message, and lines on the
 * Operating System and Groovy technologies. One test replaces a scenario through ScenarioUtils,
 * working with low-level repository objects and connections obtained from DwgObjectTemplate.
 * Another test generates a scenario and persists more objects within the same transaction.
 */
package oracle.odi.generation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Collections;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.dbobj.SnpTrt;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsParam;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiProcedureLineCmd;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.finder.IOdiProjectFinder;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.OdiScenarioSchedule;
import oracle.odi.domain.runtime.scenario.finder.IOdiScenarioFinder;
import oracle.odi.domain.topology.AbstractOdiDataServer;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiContextualSchemaMapping;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiContextFinder;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;
import oracle.odi.domain.util.ObfuscatedString;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.generation.support.OdiScenarioGeneratorImpl;
import oracle.odi.generation.support.ScenarioUtils;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.invocation.ExecutionInfo.SessionStatus;
import oracle.odi.runtime.agent.invocation.SessionStatusInfo;
import oracle.odi.setup.TestRepositories;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * Generates the scenario of a procedure whose lines run on an HSQLDB logical schema through the
 * scenario generator, and starts it synchronously with the embedded agent: its two lines create a
 * table and insert a row in the target database, in line order. A line with bad SQL ends the
 * session in error, as the agent reports it, with the database's error in the session message.
 */
public class ProcedureScenarioTest {

    /**
     * The two lines run in order: the table is created first, then the insert puts 1 into it, and
     * that value is read back.
     */
    @Test
    public void generateAndRun() throws Exception {
        // The nanoTime suffix keeps each run's database separate; the data server points at the
        // same url.
        String url = "jdbc:hsqldb:mem:procscen" + System.nanoTime();
        Connection data = DriverManager.getConnection(url, "SA", "");
        OdiInstance instance = TestRepositories.create("procscen").open();
        try {
            ExecutionInfo info = generateAndStart(instance, url, "CREATE TABLE T (N INTEGER)", "INSERT INTO T VALUES (1)");
            assertEquals(info.getStatusMessage(), SessionStatus.DONE, info.getSessionStatus());
            ResultSet rs = data.createStatement().executeQuery("select N from T");
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
        } finally {
            instance.close();
            data.close();
        }
    }

    /**
     * The create line succeeds and the insert fails on a missing table, so the session ends in
     * error. The agent's status record gives the code E and a message naming the scenario and
     * carrying the database error.
     */
    @Test
    public void failingLineEndsInError() throws Exception {
        String url = "jdbc:hsqldb:mem:procscenko" + System.nanoTime();
        Connection data = DriverManager.getConnection(url, "SA", "");
        OdiInstance instance = TestRepositories.create("procscenko").open();
        try {
            // Created only to query the session's status after the run.
            RuntimeAgent agent = new RuntimeAgent(instance, "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD.toCharArray());
            ExecutionInfo info = generateAndStart(instance, url, "CREATE TABLE T (N INTEGER)", "INSERT INTO NO_SUCH_TABLE VALUES (1)");
            assertEquals(SessionStatus.ERROR, info.getSessionStatus());
            // Looks up the finished session by its id; the one-element list yields one status
            // entry.
            SessionStatusInfo status = agent.getSessionStatus(Collections.singletonList(info.getSessionId())).get(0);
            assertEquals("E", status.getSessionStatus());
            // The message names the failing session, CREATE_T, which is also the procedure and
            // scenario name.
            assertTrue(status.getSessionMessage(), status.getSessionMessage().startsWith("Session execution error: CREATE_T"));
            // The database error text is passed through into the session message.
            assertTrue(status.getSessionMessage(), status.getSessionMessage().contains("object not found: NO_SUCH_TABLE"));
        } finally {
            instance.close();
            data.close();
        }
    }

    /**
     * A line on the seeded Operating System technology runs as an operating system command, a line on the seeded
     * Groovy technology as a Groovy script, and the session ends done.
     */
    @Test
    public void osAndGroovyLinesRun() throws Exception {
        final OdiInstance instance = TestRepositories.create("procscript").open();
        // Both lines write their flag files into this temporary directory, which the finally block
        // deletes.
        final File dir = Files.createTempDirectory("procscript").toFile();
        try {
            new TransactionTemplate(instance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new ITransactionCallback() {
                        public Object doInTransaction(ITransactionStatus pStatus) {
                            IOdiEntityManager em = instance.getTransactionalEntityManager();
                            IOdiTechnologyFinder technos = (IOdiTechnologyFinder) em.getFinder(OdiTechnology.class);
                            OdiUserProcedure proc = new OdiUserProcedure(new OdiFolder(new OdiProject("Script", "SCRIPT"), "F"),
                                    "P_SCRIPT");
                            // The line has no logical schema; on the OPERATING_SYSTEM technology,
                            // touch runs as a shell command and creates os.flag.
                            proc.addLine("os", command(technos.findByCode("OPERATING_SYSTEM"), null, "touch " + dir + "/os.flag"),
                                    null, null);
                            // The Groovy line writes "ran " plus the session name from odiRef. The
                            // session takes the scenario's name, so the file should read "ran
                            // P_SCRIPT".
                            proc.addLine("groovy", command(technos.findByCode("GROOVY"), null, "new File('" + dir
                                    + "/groovy.flag').text = 'ran ' + odiRef.getSession('SESS_NAME')"), null, null);
                            em.persist(proc.getFolder().getProject());
                            try {
                                // The procedure itself is the source of the scenario; no package
                                // is involved.
                                new OdiScenarioGeneratorImpl(instance).generateScenario(proc, "P_SCRIPT", "V1");
                            } catch (OdiScenarioGeneratorException e) {
                                throw new RuntimeException(e);
                            }
                            return null;
                        }
                    });
            // Synchronous start, so both files exist, if at all, by the time the assertions run.
            ExecutionInfo info = new RuntimeAgent(instance, "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD.toCharArray())
                    .startScenario("P_SCRIPT", "V1", null, null, "GLOBAL", null, null, true);
            assertEquals(info.getStatusMessage(), SessionStatus.DONE, info.getSessionStatus());
            assertTrue(new File(dir, "os.flag").exists());
            assertEquals("ran P_SCRIPT", new String(Files.readAllBytes(new File(dir, "groovy.flag").toPath()), "UTF-8"));
        } finally {
            instance.close();
            FileUtils.deleteQuietly(dir);
        }
    }

    /**
     * Replacing a procedure's scenario (ScenarioUtils.generateScenWithCommit, replace mode) deletes the old
     * scenario with the rows it holds under its number, and the new one runs on the embedded agent.
     */
    @Test
    public void replaceDropsOldScenarioRows() throws Exception {
        String url = "jdbc:hsqldb:mem:procscenrepl" + System.nanoTime();
        Connection data = DriverManager.getConnection(url, "SA", "");
        final OdiInstance instance = TestRepositories.create("procscenrepl").open();
        try {
            // IF NOT EXISTS lets the replaced scenario run again on the same database without
            // failing on the existing T.
            generateAndStart(instance, url, "CREATE TABLE IF NOT EXISTS T (N INTEGER)", "INSERT INTO T VALUES (1)");
            // The callback gets the security token and the master and work connections. It returns
            // the old scenario, found by code and version, and the procedure row named CREATE_T,
            // along with the token and connections for the replacement call.
            Object[] old = (Object[]) new DwgObjectTemplate(instance).execute(new IWorkRepositoryDwgObjectCallback() {
                public Object doAction(DwgSecurityManager pToken, DwgConnectConnection pMaster, DwgConnectConnection pWork) {
                    try {
                        return new Object[] { SnpScen.getScenarionByCodeAndVersion("CREATE_T", "V1", pWork, pMaster, pToken),
                                SnpTrt.getObjectLst(new SnpsParam[] { new SnpsParam("CREATE_T", Types.VARCHAR, "TRT_NAME") },
                                        pWork, pMaster, pToken, "TRT_NAME=:TRT_NAME").get(0), pToken, pMaster, pWork };
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            SnpScen scen = (SnpScen) old[0];
            // Regenerates CREATE_T V1 from the procedure row in replace mode, passing in the token
            // and connections fetched above.
            SnpScen replaced = ScenarioUtils.generateScenWithCommit(instance, scen, (SnpTrt) old[1], "CREATE_T", "V1", false,
                    null, 1, null, (DwgSecurityManager) old[2], (DwgConnectConnection) old[3], (DwgConnectConnection) old[4]);
            // The replacement must exist and carry a different scenario number from the old one.
            assertTrue(replaced != null && replaced.getScenNo().getLongValue() != scen.getScenNo().getLongValue());
            // A plain JDBC connection to the work repository, closed in the inner finally after
            // the counts.
            Connection work = instance.getWorkRepository().getDataSource().getConnection();
            try {
                // None of these repository tables may still hold rows under the old scenario
                // number.
                for (String table : new String[] { "SNP_SCEN", "SNP_SCEN_STEP", "SNP_SCEN_TASK", "SNP_VAR_SCEN" }) {
                    ResultSet rs = work.createStatement().executeQuery("select count(*) from " + table + " where SCEN_NO = "
                            + scen.getScenNo().getLongValue());
                    rs.next();
                    assertEquals(table, 0, rs.getInt(1));
                }
            } finally {
                work.close();
            }
            ExecutionInfo info = new RuntimeAgent(instance, "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD.toCharArray())
                    .startScenario("CREATE_T", "V1", null, null, "GLOBAL", null, null, true);
            assertEquals(info.getStatusMessage(), SessionStatus.DONE, info.getSessionStatus());
            // Two rows: one from the first run before the replacement, one from the replaced
            // scenario's run.
            ResultSet rs = data.createStatement().executeQuery("select count(*) from T");
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
        } finally {
            instance.close();
            data.close();
        }
    }

    /**
     * One transaction generates a procedure's scenario and then persists a schedule of it and a
     * project, which take their ids from the repository sequences after the generation took its own.
     */
    @Test
    public void generateThenPersistInOneTransaction() throws Exception {
        // Needs no data server, because the scenario is generated and scheduled but never run.
        final OdiInstance instance = TestRepositories.create("procscensched").open();
        try {
            new TransactionTemplate(instance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new ITransactionCallback() {
                        public Object doInTransaction(ITransactionStatus pStatus) {
                            IOdiEntityManager em = instance.getTransactionalEntityManager();
                            OdiTechnology techno = ((IOdiTechnologyFinder) em.getFinder(OdiTechnology.class))
                                    .findByCode("HYPERSONIC_SQL");
                            OdiUserProcedure proc = new OdiUserProcedure(new OdiFolder(new OdiProject("Sched",
                                    "SCHED"), "F"), "P_SCHED");
                            // No logical schema is given for this line, and the line never runs.
                            proc.addLine("one", command(techno, null, "SELECT 1 FROM DUAL"), null, null);
                            em.persist(proc.getFolder().getProject());
                            OdiScenario scenario;
                            try {
                                // Generation takes ids from the repository sequences inside this
                                // same open transaction.
                                scenario = new OdiScenarioGeneratorImpl(instance).generateScenario(proc, "P_SCHED", "V1");
                            } catch (OdiScenarioGeneratorException e) {
                                throw new RuntimeException(e);
                            }
                            // The schedule and the project below take their ids after the
                            // generation has taken its own, and both must persist within the same
                            // transaction.
                            em.persist(new OdiScenarioSchedule(scenario, "GLOBAL", "SCHEDAGENT"));
                            // A project persisted after the generation, read back by code after
                            // commit.
                            em.persist(new OdiProject("After", "AFTER"));
                            return null;
                        }
                    });
            IOdiEntityManager em = instance.getTransactionalEntityManager();
            // Read after the transaction commits; the schedule must be attached to the latest
            // P_SCHED scenario with the logical agent set above.
            OdiScenario scenario = ((IOdiScenarioFinder) em.getFinder(OdiScenario.class)).findLatestByName("P_SCHED");
            assertEquals("SCHEDAGENT", scenario.getScenarioSchedules().iterator().next().getLogicalAgentName());
            assertEquals("After", ((IOdiProjectFinder) em.getFinder(OdiProject.class)).findByCode("AFTER").getName());
        } finally {
            instance.close();
        }
    }

    /** Creates the topology of pUrl and a procedure of two lines, generates its scenario and starts it. */
    private static ExecutionInfo generateAndStart(final OdiInstance pInstance, final String pUrl, final String pLine1,
            final String pLine2) throws Exception {
        // Everything is built and the scenario generated in one transaction, which ends before the
        // agent starts the scenario.
        new TransactionTemplate(pInstance.getTransactionManager(), new DefaultTransactionDefinition())
                .execute(new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        IOdiEntityManager em = pInstance.getTransactionalEntityManager();
                        OdiTechnology techno = ((IOdiTechnologyFinder) em.getFinder(OdiTechnology.class))
                                .findByCode("HYPERSONIC_SQL");
                        OdiContext context = ((IOdiContextFinder) em.getFinder(OdiContext.class)).findDefaultContext();
                        OdiDataServer server = new OdiDataServer(techno, "HSQL_PROC");
                        server.setUsername("SA");
                        server.setPassword(ObfuscatedString.obfuscate("", pInstance));
                        server.setConnectionSettings(new AbstractOdiDataServer.JdbcSettings(pUrl, TestRepositories.DRIVER));
                        OdiPhysicalSchema physical = new OdiPhysicalSchema(server);
                        physical.setSchemaName("PUBLIC");
                        physical.setWorkSchemaName("PUBLIC");
                        OdiLogicalSchema logical = new OdiLogicalSchema(techno, "LS_HSQL_PROC");
                        new OdiContextualSchemaMapping(context, logical, physical);
                        OdiUserProcedure proc = new OdiUserProcedure(new OdiFolder(new OdiProject("Proc", "PROC"), "F"),
                                "CREATE_T");
                        // pLine1 runs before pLine2, so a failure in pLine2 still leaves pLine1's
                        // effect in place.
                        proc.addLine("create", command(techno, logical, pLine1), null, null);
                        proc.addLine("insert", command(techno, logical, pLine2), null, null);
                        // Only the technology, context and project are persisted; the server,
                        // schemas, mapping and procedure are built attached to them.
                        em.persist(techno);
                        em.persist(context);
                        em.persist(proc.getFolder().getProject());
                        try {
                            // Generated as CREATE_T version V1, the same name and version the
                            // tests start and look up.
                            new OdiScenarioGeneratorImpl(pInstance).generateScenario(proc, "CREATE_T", "V1");
                        } catch (OdiScenarioGeneratorException e) {
                            throw new RuntimeException(e);
                        }
                        return null;
                    }
                });
        RuntimeAgent agent = new RuntimeAgent(pInstance, "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD.toCharArray());
        // GLOBAL context; the final true waits for the session to end, so callers can check
        // results right away.
        return agent.startScenario("CREATE_T", "V1", null, null, "GLOBAL", null, null, true);
    }

    /**
     * Builds a procedure line command running pSql on pTechno and pLogical as a plain expression;
     * pLogical is null for the script and schedule tests.
     */
    private static OdiProcedureLineCmd command(OdiTechnology pTechno, OdiLogicalSchema pLogical, String pSql) {
        return new OdiProcedureLineCmd(null, null, true, null, null, pTechno, pLogical, new Expression(pSql, null, Expression.SqlGroupType.NONE));
    }
}
