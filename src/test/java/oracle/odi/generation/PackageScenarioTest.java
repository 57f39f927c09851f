package oracle.odi.generation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProcedureLineCmd;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.StepOdiCommand;
import oracle.odi.domain.project.StepOsCommand;
import oracle.odi.domain.project.StepProcedure;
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
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.invocation.ExecutionInfo.SessionStatus;
import oracle.odi.setup.TestRepositories;

import org.junit.Test;

/**
 * Generates the scenario of a package of procedure and tool steps on an HSQLDB logical schema through the
 * scenario generator and starts it synchronously with the embedded agent: the steps run from the
 * first one along their success links, a tool step runs its command, and a failing step hands over
 * to its failure link.
 */
public class PackageScenarioTest {

    /**
     * The first step creates the table and inserts 1; its success link runs the step inserting 2,
     * then the tool step creating the marker file, and the session ends there.
     */
    @Test
    public void stepsFollowSuccessLink() throws Exception {
        String url = "jdbc:hsqldb:mem:packscen" + System.nanoTime();
        Connection data = DriverManager.getConnection(url, "SA", "");
        OdiInstance instance = TestRepositories.create("packscen").open();
        try {
            File marker = marker();
            ExecutionInfo info = generateAndStart(instance, url, "INSERT INTO T VALUES (1)", marker);
            assertEquals(info.getStatusMessage(), SessionStatus.DONE, info.getSessionStatus());
            ResultSet rs = data.createStatement().executeQuery("select N from T order by N");
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
            assertFalse(rs.next());
            assertTrue(marker.delete());
        } finally {
            instance.close();
            data.close();
        }
    }

    /**
     * The first step fails after creating the table; its failure link runs the step inserting 3,
     * and the session ends done.
     */
    @Test
    public void failingStepFollowsFailureLink() throws Exception {
        String url = "jdbc:hsqldb:mem:packscenko" + System.nanoTime();
        Connection data = DriverManager.getConnection(url, "SA", "");
        OdiInstance instance = TestRepositories.create("packscenko").open();
        try {
            File marker = marker();
            ExecutionInfo info = generateAndStart(instance, url, "INSERT INTO NO_SUCH_TABLE VALUES (1)", marker);
            assertEquals(info.getStatusMessage(), SessionStatus.DONE, info.getSessionStatus());
            ResultSet rs = data.createStatement().executeQuery("select N from T");
            assertTrue(rs.next());
            assertEquals(3, rs.getInt(1));
            assertFalse(rs.next());
            assertFalse(marker.exists());
        } finally {
            instance.close();
            data.close();
        }
    }

    /**
     * OS command steps run their command on the operating system: the first touches a marker, its success link
     * runs a command ending in error, whose failure link touches a second marker; the session ends done.
     */
    @Test
    public void osCommandStepsRunTheirCommandAndFollowTheirLinks() throws Exception {
        final OdiInstance instance = TestRepositories.create("packos").open();
        try {
            final File first = marker(), second = marker();
            new TransactionTemplate(instance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new ITransactionCallback() {
                        public Object doInTransaction(ITransactionStatus pStatus) {
                            OdiFolder folder = new OdiFolder(new OdiProject("Os", "OS"), "F");
                            OdiPackage pack = new OdiPackage(folder, "OS_STEPS");
                            StepOsCommand touch = osStep(pack, "touch", "touch " + first.getPath());
                            StepOsCommand fail = osStep(pack, "fail", "false");
                            touch.setNextStepAfterSuccess(fail);
                            fail.setNextStepAfterFailure(osStep(pack, "on failure", "touch " + second.getPath()));
                            instance.getTransactionalEntityManager().persist(folder.getProject());
                            try {
                                new OdiScenarioGeneratorImpl(instance).generateScenario(pack, "OS_STEPS", "V1");
                            } catch (OdiScenarioGeneratorException e) {
                                throw new RuntimeException(e);
                            }
                            return null;
                        }
                    });
            ExecutionInfo info = new RuntimeAgent(instance, "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD.toCharArray())
                    .startScenario("OS_STEPS", "V1", null, null, "GLOBAL", null, null, true);
            assertEquals(info.getStatusMessage(), SessionStatus.DONE, info.getSessionStatus());
            assertTrue(first.delete());
            assertTrue(second.delete());
        } finally {
            instance.close();
        }
    }

    private static StepOsCommand osStep(OdiPackage pPackage, String pName, String pCommand) {
        StepOsCommand step = new StepOsCommand(pPackage, pName);
        step.setCommandExpression(new Expression(pCommand, null, Expression.SqlGroupType.NONE));
        return step;
    }

    /**
     * Creates the topology of pUrl and a package: the first procedure step creates T and
     * runs pFirst, then goes on success to a step inserting 2 and on to a tool step creating
     * pMarker, on failure to a step inserting 3; generates the package's scenario and starts it.
     */
    private static ExecutionInfo generateAndStart(final OdiInstance pInstance, final String pUrl, final String pFirst,
            final File pMarker) throws Exception {
        new TransactionTemplate(pInstance.getTransactionManager(), new DefaultTransactionDefinition())
                .execute(new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        IOdiEntityManager em = pInstance.getTransactionalEntityManager();
                        OdiTechnology techno = ((IOdiTechnologyFinder) em.getFinder(OdiTechnology.class))
                                .findByCode("HYPERSONIC_SQL");
                        OdiContext context = ((IOdiContextFinder) em.getFinder(OdiContext.class)).findDefaultContext();
                        OdiDataServer server = new OdiDataServer(techno, "HSQL_PACK");
                        server.setUsername("SA");
                        server.setPassword(ObfuscatedString.obfuscate("", pInstance));
                        server.setConnectionSettings(new AbstractOdiDataServer.JdbcSettings(pUrl, TestRepositories.DRIVER));
                        OdiPhysicalSchema physical = new OdiPhysicalSchema(server);
                        physical.setSchemaName("PUBLIC");
                        physical.setWorkSchemaName("PUBLIC");
                        OdiLogicalSchema logical = new OdiLogicalSchema(techno, "LS_HSQL_PACK");
                        new OdiContextualSchemaMapping(context, logical, physical);
                        OdiFolder folder = new OdiFolder(new OdiProject("Pack", "PACK"), "F");
                        OdiUserProcedure first = new OdiUserProcedure(folder, "FIRST");
                        first.addLine("create", command(techno, logical, "CREATE TABLE T (N INTEGER)"), null, null);
                        first.addLine("insert", command(techno, logical, pFirst), null, null);
                        OdiUserProcedure ok = new OdiUserProcedure(folder, "OK");
                        ok.addLine("insert", command(techno, logical, "INSERT INTO T VALUES (2)"), null, null);
                        OdiUserProcedure ko = new OdiUserProcedure(folder, "KO");
                        ko.addLine("insert", command(techno, logical, "INSERT INTO T VALUES (3)"), null, null);
                        OdiPackage pack = new OdiPackage(folder, "LOAD_T");
                        StepProcedure step1 = new StepProcedure(pack, first, "step 1");
                        StepProcedure onSuccess = new StepProcedure(pack, ok, "on success");
                        step1.setNextStepAfterSuccess(onSuccess);
                        StepOdiCommand tool = new StepOdiCommand(pack, "marker");
                        tool.setCommandExpression(new Expression("OdiOSCommand -COMMAND=\"touch " + pMarker.getPath() + "\"",
                                null, Expression.SqlGroupType.NONE));
                        onSuccess.setNextStepAfterSuccess(tool);
                        step1.setNextStepAfterFailure(new StepProcedure(pack, ko, "on failure"));
                        em.persist(techno);
                        em.persist(context);
                        em.persist(folder.getProject());
                        try {
                            new OdiScenarioGeneratorImpl(pInstance).generateScenario(pack, "LOAD_T", "V1");
                        } catch (OdiScenarioGeneratorException e) {
                            throw new RuntimeException(e);
                        }
                        return null;
                    }
                });
        RuntimeAgent agent = new RuntimeAgent(pInstance, "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD.toCharArray());
        return agent.startScenario("LOAD_T", "V1", null, null, "GLOBAL", null, null, true);
    }

    private static File marker() throws Exception {
        File marker = File.createTempFile("packscen", ".done");
        marker.delete();
        return marker;
    }

    private static OdiProcedureLineCmd command(OdiTechnology pTechno, OdiLogicalSchema pLogical, String pSql) {
        return new OdiProcedureLineCmd(null, null, true, null, null, pTechno, pLogical, new Expression(pSql, null, Expression.SqlGroupType.NONE));
    }
}
