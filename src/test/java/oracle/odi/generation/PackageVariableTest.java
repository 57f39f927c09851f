/*
 * Builds a package around the numeric variable PACK.CNT in a fresh test repository, generates its
 * scenario and runs it synchronously on the embedded agent. A procedure fills the table T in a
 * per-test in-memory HSQLDB database, a refresh step counts the rows, two evaluate steps branch on
 * the count, a set step adds 10, and a procedure writes the value into R. Two WRONG steps, which
 * insert -1, sit on the branches that must not be taken. The test reads R back through its own
 * JDBC connection to the same database.
 */
package oracle.odi.generation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.StepProcedure;
import oracle.odi.domain.project.StepVariable;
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
 * Generates the scenario of a package with variable steps on an HSQLDB logical schema and starts it
 * with the embedded agent: a refresh step runs the variable's query on its logical schema, an
 * evaluate step goes on along its success or failure link by comparing the variable's value, a set
 * step increments it, and a procedure step reads the value through the variable's reference.
 */
public class PackageVariableTest {

    /**
     * The first step fills T with 2 rows; the variable is refreshed to count them (2); the evaluation
     * against 3 fails and hands over to the evaluation against 2, which succeeds and goes to the step
     * incrementing the variable by 10, then to the step inserting the variable's value (12) into R.
     */
    @Test
    public void variableStepsRefreshEvaluateAndSet() throws Exception {
        // The nanoTime suffix gives each run its own fresh database. The data server gets the same
        // url, so this connection sees what the steps write.
        String url = "jdbc:hsqldb:mem:packvar" + System.nanoTime();
        Connection data = DriverManager.getConnection(url, "SA", "");
        OdiInstance instance = TestRepositories.create("packvar").open();
        try {
            // Generates the scenario in one transaction and then runs it; the call returns only
            // once the session has ended.
            ExecutionInfo info = generateAndStart(instance, url);
            assertEquals(info.getStatusMessage(), SessionStatus.DONE, info.getSessionStatus());
            // Exactly one row holding 12 proves the path refresh (2), "is three" failing, "is two"
            // succeeding, increment (12), store. Either WRONG step would have put -1 in R.
            ResultSet rs = data.createStatement().executeQuery("select N from R");
            assertTrue(rs.next());
            assertEquals(12, rs.getInt(1));
            assertFalse(rs.next());
        } finally {
            instance.close();
            data.close();
        }
    }

    /**
     * Creates the topology of pUrl, the numeric variable PACK.CNT refreshed by counting T, and the
     * package of the test; generates the package's scenario and starts it.
     */
    private static ExecutionInfo generateAndStart(final OdiInstance pInstance, final String pUrl) throws Exception {
        new TransactionTemplate(pInstance.getTransactionManager(), new DefaultTransactionDefinition())
                .execute(new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        IOdiEntityManager em = pInstance.getTransactionalEntityManager();
                        OdiTechnology techno = ((IOdiTechnologyFinder) em.getFinder(OdiTechnology.class))
                                .findByCode("HYPERSONIC_SQL");
                        OdiContext context = ((IOdiContextFinder) em.getFinder(OdiContext.class)).findDefaultContext();
                        OdiDataServer server = new OdiDataServer(techno, "HSQL_VAR");
                        server.setUsername("SA");
                        server.setPassword(ObfuscatedString.obfuscate("", pInstance));
                        server.setConnectionSettings(new AbstractOdiDataServer.JdbcSettings(pUrl, TestRepositories.DRIVER));
                        OdiPhysicalSchema physical = new OdiPhysicalSchema(server);
                        physical.setSchemaName("PUBLIC");
                        physical.setWorkSchemaName("PUBLIC");
                        OdiLogicalSchema logical = new OdiLogicalSchema(techno, "LS_HSQL_VAR");
                        new OdiContextualSchemaMapping(context, logical, physical);
                        OdiProject project = new OdiProject("Pack", "PACK");
                        // CNT belongs to the project with code PACK, so procedure code refers to
                        // it as #PACK.CNT.
                        OdiVariable cnt = new OdiVariable(project, "CNT");
                        cnt.setDataType(OdiVariable.DataType.NUMERIC);
                        // The refresh query runs on this logical schema, which maps to the test
                        // database.
                        cnt.setLogicalSchema(logical);
                        // Once FILL has run, T holds 2 rows, so the refresh gives 2.
                        cnt.setRefreshQuery(new Expression("select count(*) from T", null, Expression.SqlGroupType.NONE));
                        OdiFolder folder = new OdiFolder(project, "F");
                        OdiUserProcedure fill = new OdiUserProcedure(folder, "FILL");
                        fill.addLine("create", command(techno, logical, "CREATE TABLE T (N INTEGER)"), null, null);
                        fill.addLine("insert", command(techno, logical, "INSERT INTO T VALUES (1)"), null, null);
                        fill.addLine("insert again", command(techno, logical, "INSERT INTO T VALUES (2)"), null, null);
                        // R is created by the first step so that both STORE and WRONG can insert
                        // into it.
                        fill.addLine("create R", command(techno, logical, "CREATE TABLE R (N INTEGER)"), null, null);
                        OdiUserProcedure store = new OdiUserProcedure(folder, "STORE");
                        // At run time #PACK.CNT is replaced by the variable's current value; on
                        // the expected path this gives INSERT INTO R VALUES (12).
                        store.addLine("insert", command(techno, logical, "INSERT INTO R VALUES (#PACK.CNT)"), null, null);
                        OdiUserProcedure wrong = new OdiUserProcedure(folder, "WRONG");
                        // -1 never equals a real count, so any row of -1 shows that a wrong branch
                        // was taken.
                        wrong.addLine("insert", command(techno, logical, "INSERT INTO R VALUES (-1)"), null, null);
                        OdiPackage pack = new OdiPackage(folder, "COUNT_T");
                        StepProcedure first = new StepProcedure(pack, fill, "fill");
                        StepVariable refresh = new StepVariable(pack, cnt, "refresh");
                        refresh.setAction(new StepVariable.RefreshVariable(refresh));
                        first.setNextStepAfterSuccess(refresh);
                        StepVariable isThree = new StepVariable(pack, cnt, "is three");
                        // The refreshed value is 2, and 2 = 3 is false, so this step fails and its
                        // failure link is followed.
                        isThree.setAction(new StepVariable.EvaluateVariable("=", "3"));
                        refresh.setNextStepAfterSuccess(isThree);
                        // Reached only if the count were 3.
                        isThree.setNextStepAfterSuccess(new StepProcedure(pack, wrong, "wrong"));
                        StepVariable isTwo = new StepVariable(pack, cnt, "is two");
                        // 2 = 2 holds, so this step succeeds and control goes on to the increment.
                        isTwo.setAction(new StepVariable.EvaluateVariable("=", "2"));
                        isThree.setNextStepAfterFailure(isTwo);
                        // Reached only if the count were neither 3 nor 2.
                        isTwo.setNextStepAfterFailure(new StepProcedure(pack, wrong, "wrong again"));
                        StepVariable increment = new StepVariable(pack, cnt, "increment");
                        // Per the class comment this step increments CNT, here by 10, so 2 becomes
                        // 12.
                        increment.setAction(new StepVariable.SetVariable(Integer.valueOf(10)));
                        isTwo.setNextStepAfterSuccess(increment);
                        increment.setNextStepAfterSuccess(new StepProcedure(pack, store, "store"));
                        // Only the technology, context and project are persisted; the server,
                        // schemas, mapping, variable, procedures and package are built attached to
                        // them.
                        em.persist(techno);
                        em.persist(context);
                        em.persist(project);
                        try {
                            // The scenario is named COUNT_T, version V1, which is what
                            // startScenario uses below.
                            new OdiScenarioGeneratorImpl(pInstance).generateScenario(pack, "COUNT_T", "V1");
                        } catch (OdiScenarioGeneratorException e) {
                            throw new RuntimeException(e);
                        }
                        return null;
                    }
                });
        RuntimeAgent agent = new RuntimeAgent(pInstance, "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD.toCharArray());
        // GLOBAL context; the final true waits for the session to end, so R can be read right
        // after.
        return agent.startScenario("COUNT_T", "V1", null, null, "GLOBAL", null, null, true);
    }

    /**
     * Builds a procedure line command running pSql on pTechno and pLogical as a plain expression.
     */
    private static OdiProcedureLineCmd command(OdiTechnology pTechno, OdiLogicalSchema pLogical, String pSql) {
        return new OdiProcedureLineCmd(null, null, true, null, null, pTechno, pLogical, new Expression(pSql, null, Expression.SqlGroupType.NONE));
    }
}
