/*
 * Builds packages in a fresh test repository, generates their scenarios and runs each one
 * synchronously on the embedded agent in the GLOBAL context, then checks what the run left behind.
 * Procedure and KM lines run SQL against an in-memory HSQLDB database that the test also opens
 * through its own JDBC connection to read the results. Tool and OS command steps touch temporary
 * marker files, and a marker that exists proves its step ran. A scenario is generated inside a
 * transaction that ends before startScenario is called with the same name and version. The model
 * test chains several transactions through tx and passes the model id from one to the next.
 */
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
import oracle.odi.core.service.reverse.ReverseService;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.finder.IOdiDataStoreFinder;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiJKM;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProcedureLineCmd;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.StepDataStore;
import oracle.odi.domain.project.StepModel;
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
import oracle.odi.scripting.ETLHelper;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.invocation.ExecutionInfo.SessionStatus;
import oracle.odi.setup.TestRepositories;

import org.junit.Test;

/**
 * Generates the scenario of a package of procedure and tool steps on an HSQLDB logical schema through the
 * scenario generator and starts it synchronously with the embedded agent: the steps run from the
 * first one along their success links, a tool step runs its command, and a failing step hands over
 * to its failure link; steps on a model and a datastore reverse the model, control the datastore with
 * the model's CKM and journalize the model with its JKM.
 */
public class PackageScenarioTest {

    /**
     * The first step creates the table and inserts 1; its success link runs the step inserting 2,
     * then the tool step creating the marker file, and the session ends there.
     */
    @Test
    public void stepsFollowSuccessLink() throws Exception {
        // The nanoTime suffix gives each run a fresh in-memory database, so no table from an
        // earlier run can make CREATE TABLE T fail. The data server gets the same url, so the
        // agent and this connection see one database.
        String url = "jdbc:hsqldb:mem:packscen" + System.nanoTime();
        Connection data = DriverManager.getConnection(url, "SA", "");
        // Opens an instance on a newly created test repository; the finally block closes it before
        // the data connection.
        OdiInstance instance = TestRepositories.create("packscen").open();
        try {
            // A path that does not exist yet; only the tool step at the end of the success branch
            // creates it.
            File marker = marker();
            ExecutionInfo info = generateAndStart(instance, url, "INSERT INTO T VALUES (1)", marker);
            // The agent's status message is the assertion message, so a failed run shows its
            // reason.
            assertEquals(info.getStatusMessage(), SessionStatus.DONE, info.getSessionStatus());
            // Ordering by N keeps the check independent of insert order. Exactly the rows 1 and 2
            // prove that step 1 and the success step ran and the failure step did not.
            ResultSet rs = data.createStatement().executeQuery("select N from T order by N");
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
            assertFalse(rs.next());
            // delete returns true only if the file existed, so this proves the tool step ran and
            // also removes the marker.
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
            // The procedure's first line creates T, then this second line fails on the missing
            // table. The step fails, but T is already in place for the failure step.
            ExecutionInfo info = generateAndStart(instance, url, "INSERT INTO NO_SUCH_TABLE VALUES (1)", marker);
            // The step failed, but its failure link leads to a step that succeeds, and the session
            // still ends DONE.
            assertEquals(info.getStatusMessage(), SessionStatus.DONE, info.getSessionStatus());
            // The only row is 3: step 1's insert never took effect and the success branch was
            // skipped.
            ResultSet rs = data.createStatement().executeQuery("select N from T");
            assertTrue(rs.next());
            assertEquals(3, rs.getInt(1));
            assertFalse(rs.next());
            // The tool step sits only on the success branch, so no marker is made.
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
            // Two distinct temporary paths that do not exist yet, one for each touch step.
            final File first = marker(), second = marker();
            new TransactionTemplate(instance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new ITransactionCallback() {
                        public Object doInTransaction(ITransactionStatus pStatus) {
                            OdiFolder folder = new OdiFolder(new OdiProject("Os", "OS"), "F");
                            OdiPackage pack = new OdiPackage(folder, "OS_STEPS");
                            StepOsCommand touch = osStep(pack, "touch", "touch " + first.getPath());
                            // false exits with a non-zero status, which fails this step and sends
                            // control along its failure link.
                            StepOsCommand fail = osStep(pack, "fail", "false");
                            touch.setNextStepAfterSuccess(fail);
                            fail.setNextStepAfterFailure(osStep(pack, "on failure", "touch " + second.getPath()));
                            // The project is the only object persisted; the folder, package and
                            // steps are built attached to it.
                            instance.getTransactionalEntityManager().persist(folder.getProject());
                            try {
                                // The scenario must be in the repository before the agent starts
                                // it by name and version. It is generated here, and this
                                // transaction ends before startScenario.
                                new OdiScenarioGeneratorImpl(instance).generateScenario(pack, "OS_STEPS", "V1");
                            } catch (OdiScenarioGeneratorException e) {
                                throw new RuntimeException(e);
                            }
                            return null;
                        }
                    });
            // Starts OS_STEPS version V1 in the GLOBAL context. The final true makes the call wait
            // for the session to end, so the markers can be checked right after.
            ExecutionInfo info = new RuntimeAgent(instance, "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD.toCharArray())
                    .startScenario("OS_STEPS", "V1", null, null, "GLOBAL", null, null, true);
            assertEquals(info.getStatusMessage(), SessionStatus.DONE, info.getSessionStatus());
            // Both deletes succeed only if the first touch step and the failure branch both ran.
            assertTrue(first.delete());
            assertTrue(second.delete());
        } finally {
            instance.close();
        }
    }

    /**
     * Builds an OS command step whose command is pCommand as a plain expression; links are set by
     * the caller.
     */
    private static StepOsCommand osStep(OdiPackage pPackage, String pName, String pCommand) {
        StepOsCommand step = new StepOsCommand(pPackage, pName);
        step.setCommandExpression(new Expression(pCommand, null, Expression.SqlGroupType.NONE));
        return step;
    }

    /**
     * A package reversing the model (R_NEW, made after the model's first reverse, becomes its
     * datastore), then controlling T_CHK with the model's own CKM (its mandatory NAME is null in row
     * 7, which the error table gets), then starting the model's journal with its own JKM (the journal
     * table of the journalized T_JRN is made). The package's session, generated through the builder,
     * carries the same tasks.
     */
    @Test
    public void modelAndDatastoreStepsReverseControlAndJournalize() throws Exception {
        final String url = "jdbc:hsqldb:mem:packmodel" + System.nanoTime();
        Connection data = DriverManager.getConnection(url, "SA", "");
        // These tables exist before the first reverse, so they become datastores of the model
        // then.
        data.createStatement().execute("CREATE TABLE T_CHK (ID INTEGER NOT NULL PRIMARY KEY, NAME VARCHAR(40))");
        data.createStatement().execute("CREATE TABLE T_JRN (ID INTEGER NOT NULL PRIMARY KEY)");
        // Row 7 has a null NAME and is the only row the not-null check should copy to the error
        // table.
        data.createStatement().execute("INSERT INTO T_CHK VALUES (1, 'ok'), (7, NULL)");
        final OdiInstance instance = TestRepositories.create("packmodel").open();
        try {
            // The model id is returned out of this transaction so that later transactions can
            // reload the model by it.
            final Object modelId = tx(instance, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    IOdiEntityManager em = instance.getTransactionalEntityManager();
                    OdiLogicalSchema logical = topology(instance, em, url);
                    OdiModel model = new OdiModel(logical, "Data", "DATA");
                    // The reverse uses this context to resolve the model's logical schema to the
                    // physical schema and its data server.
                    model.setReverseContext(((IOdiContextFinder) em.getFinder(OdiContext.class)).findDefaultContext());
                    em.persist(model);
                    return model.getModelId();
                }
            });
            tx(instance, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    try {
                        // Standard reverse of all the schema's tables, in its own transaction, so
                        // T_CHK and T_JRN are datastores before the next transaction looks them up
                        // by name.
                        return ReverseService.doStandardReverse(instance, (Number) modelId, ReverseService.DataStoreSelection.ALL, null);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            // R_NEW is created after the first reverse, so its datastore can only appear if the
            // package's reverse step runs.
            data.createStatement().execute("CREATE TABLE R_NEW (ID INTEGER)");
            tx(instance, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    IOdiEntityManager em = instance.getTransactionalEntityManager();
                    // The model is loaded again by id inside this transaction instead of reusing
                    // the object from the earlier one.
                    OdiModel model = (OdiModel) em.findById(OdiModel.class, (Number) modelId);
                    OdiTechnology techno = model.getLogicalSchema().getTechnology();
                    OdiFolder folder = new OdiFolder(new OdiProject("Pack", "PACK"), "F");
                    OdiCKM ckm = new OdiCKM(folder.getProject(), "CKM");
                    // The first CKM line creates the error table with the target's columns and no
                    // rows. With the ERR_ prefix of the physical schema, T_CHK's error table is
                    // ERR_T_CHK.
                    ckm.addLine("errors", command(techno, null, "create table <%=odiRef.getTable(\"L\",\"ERR_NAME\",\"W\")%>"
                            + " as (select * from <%=odiRef.getTable(\"L\",\"TARG_NAME\",\"A\")%>) with no data"), null, null);
                    // Flagged as a mandatory check, this line is tied to the datastore's not-null
                    // columns, and getNotNullCol supplies the column name. With NAME mandatory it
                    // copies row 7 into ERR_T_CHK.
                    ckm.addLine("not null", command(techno, null, "insert into <%=odiRef.getTable(\"L\",\"ERR_NAME\",\"W\")%>"
                            + " select * from <%=odiRef.getTable(\"L\",\"TARG_NAME\",\"A\")%> where <%=odiRef.getNotNullCol(\"COL_NAME\")%> is null"),
                            null, null).setMandatoryCheck(true);
                    model.setCKM(ckm);
                    OdiJKM jkm = new OdiJKM(folder.getProject(), "JKM");
                    // getJrnInfo supplies the journal table's name. With the JT_ prefix and the
                    // PUBLIC schema this becomes PUBLIC.JT_T_JRN, the text checked at the end.
                    jkm.addLine("journal", command(techno, null, "create table <%=odiRef.getJrnInfo(\"JRN_FULL_NAME\")%> (ID INTEGER)"),
                            null, null).setStartTableJournal(true);
                    model.setJKM(jkm);
                    IOdiDataStoreFinder stores = (IOdiDataStoreFinder) em.getFinder(OdiDataStore.class);
                    // Marks NAME mandatory in the repository only. The database column stays
                    // nullable, which is why row 7 could be inserted.
                    stores.findByName("T_CHK", "DATA").getColumn("NAME").setMandatory(true);
                    // Only T_JRN gets a CDC descriptor, so JT_T_JRN is the journal table the run
                    // is expected to create.
                    stores.findByName("T_JRN", "DATA").setCdcDescriptor(new OdiDataStore.CdcDescriptor(true, 1));
                    OdiPackage pack = new OdiPackage(folder, "MODEL_STEPS");
                    // Step chain: reverse, then on success the control of T_CHK, then on success
                    // the journalize step. No failure links are set.
                    StepModel reverse = new StepModel(pack, model, "reverse");
                    reverse.setAction(new StepModel.ReverseModel());
                    StepDataStore control = new StepDataStore(pack, stores.findByName("T_CHK", "DATA"), "control");
                    reverse.setNextStepAfterSuccess(control);
                    StepModel journalize = new StepModel(pack, model, "journalize");
                    journalize.setAction(new StepModel.SimpleJournalizeModel(false, false, true, false, new String[0]));
                    control.setNextStepAfterSuccess(journalize);
                    // Persisting the project is the only persist call for the folder, KMs and
                    // package built on it.
                    em.persist(folder.getProject());
                    try {
                        // The generated scenario becomes the callback's result, but the test
                        // starts it by name and version below.
                        return new OdiScenarioGeneratorImpl(instance).generateScenario(pack, "MODEL_STEPS", "001");
                    } catch (OdiScenarioGeneratorException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            // Runs MODEL_STEPS version 001 synchronously in the GLOBAL context, after the
            // transaction that generated it has ended.
            ExecutionInfo info = new RuntimeAgent(instance, "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD.toCharArray())
                    .startScenario("MODEL_STEPS", "001", null, null, "GLOBAL", null, null, true);
            assertEquals(info.getStatusMessage(), SessionStatus.DONE, info.getSessionStatus());
            // A new transaction looks up R_NEW; finding it proves the package's reverse step ran.
            assertTrue((Boolean) tx(instance, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    return ((IOdiDataStoreFinder) instance.getTransactionalEntityManager().getFinder(OdiDataStore.class))
                            .findByName("R_NEW", "DATA") != null;
                }
            }));
            // ERR_T_CHK holds exactly one row, ID 7, the row whose NAME is null.
            ResultSet rs = data.createStatement().executeQuery("select ID from ERR_T_CHK");
            assertTrue(rs.next());
            assertEquals(7, rs.getInt(1));
            assertFalse(rs.next());
            // executeQuery throws an SQLException if the journal table was not created, so
            // reaching the next line is the check.
            data.createStatement().executeQuery("select ID from JT_T_JRN");
            IOdiEntityManager em = instance.getTransactionalEntityManager();
            // Generates the session text of the only package in the repository in the default
            // context. It must carry the JKM's create statement with the journal table's name
            // resolved.
            String session = (String) ETLHelper.getInstance(instance).generatePackage((OdiPackage) em.getFinder(OdiPackage.class).findAll().iterator().next(),
                    ((IOdiContextFinder) em.getFinder(OdiContext.class)).findDefaultContext(), "SIMULATION_WITH_RESULTS", 5);
            assertTrue(session, session.contains("create table PUBLIC.JT_T_JRN (ID INTEGER)"));
        } finally {
            instance.close();
            data.close();
        }
    }

    /**
     * Runs pWork in a transaction of its own and returns what pWork returns. The model test chains
     * calls so that each callback sees what the previous one persisted.
     */
    private static Object tx(OdiInstance pInstance, ITransactionCallback pWork) {
        return new TransactionTemplate(pInstance.getTransactionManager(), new DefaultTransactionDefinition()).execute(pWork);
    }

    /** The data server of pUrl (error prefix ERR_, journal prefix JT_) and its logical schema in the default context. */
    private static OdiLogicalSchema topology(OdiInstance pInstance, IOdiEntityManager pEm, String pUrl) {
        // The technology is looked up by code in the seeded repository, not created.
        OdiTechnology techno = ((IOdiTechnologyFinder) pEm.getFinder(OdiTechnology.class)).findByCode("HYPERSONIC_SQL");
        OdiDataServer server = new OdiDataServer(techno, "HSQL_MODEL");
        server.setUsername("SA");
        server.setPassword(ObfuscatedString.obfuscate("", pInstance));
        server.setConnectionSettings(new AbstractOdiDataServer.JdbcSettings(pUrl, TestRepositories.DRIVER));
        OdiPhysicalSchema physical = new OdiPhysicalSchema(server);
        physical.setSchemaName("PUBLIC");
        physical.setWorkSchemaName("PUBLIC");
        // These prefixes name the error table ERR_<table> and the journal table JT_<table>, the
        // names the model test reads.
        physical.setErrorTablePrefix("ERR_");
        physical.setJournalTablePrefix("JT_");
        OdiLogicalSchema logical = new OdiLogicalSchema(techno, "LS_MODEL");
        // Maps the logical schema to the physical one in the default context; the reverse and the
        // KM lines reach the data server through this mapping.
        new OdiContextualSchemaMapping(((IOdiContextFinder) pEm.getFinder(OdiContext.class)).findDefaultContext(), logical, physical);
        // Only the technology is persisted; the data server, schemas and mapping are built
        // attached to it.
        pEm.persist(techno);
        return logical;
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
                        // The same kind of topology as topology() builds, without error or journal
                        // prefixes, which no step here needs.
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
                        // The create line runs before the pFirst line, so T exists even when
                        // pFirst fails.
                        first.addLine("create", command(techno, logical, "CREATE TABLE T (N INTEGER)"), null, null);
                        first.addLine("insert", command(techno, logical, pFirst), null, null);
                        OdiUserProcedure ok = new OdiUserProcedure(folder, "OK");
                        // OK and KO each insert one distinguishing value, 2 and 3, so the rows of
                        // T show which branch ran.
                        ok.addLine("insert", command(techno, logical, "INSERT INTO T VALUES (2)"), null, null);
                        OdiUserProcedure ko = new OdiUserProcedure(folder, "KO");
                        ko.addLine("insert", command(techno, logical, "INSERT INTO T VALUES (3)"), null, null);
                        OdiPackage pack = new OdiPackage(folder, "LOAD_T");
                        StepProcedure step1 = new StepProcedure(pack, first, "step 1");
                        StepProcedure onSuccess = new StepProcedure(pack, ok, "on success");
                        step1.setNextStepAfterSuccess(onSuccess);
                        StepOdiCommand tool = new StepOdiCommand(pack, "marker");
                        // The tool step calls OdiOSCommand to touch pMarker; it is reached only
                        // after the success step.
                        tool.setCommandExpression(new Expression("OdiOSCommand -COMMAND=\"touch " + pMarker.getPath() + "\"",
                                null, Expression.SqlGroupType.NONE));
                        onSuccess.setNextStepAfterSuccess(tool);
                        // step1's failure link goes to the KO step. No link leaves it, so the
                        // session ends after it.
                        step1.setNextStepAfterFailure(new StepProcedure(pack, ko, "on failure"));
                        em.persist(techno);
                        em.persist(context);
                        em.persist(folder.getProject());
                        try {
                            // Generated as LOAD_T version V1, the name and version startScenario
                            // uses below.
                            new OdiScenarioGeneratorImpl(pInstance).generateScenario(pack, "LOAD_T", "V1");
                        } catch (OdiScenarioGeneratorException e) {
                            throw new RuntimeException(e);
                        }
                        return null;
                    }
                });
        RuntimeAgent agent = new RuntimeAgent(pInstance, "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD.toCharArray());
        // GLOBAL context; the final true waits for the session to end before the ExecutionInfo is
        // returned.
        return agent.startScenario("LOAD_T", "V1", null, null, "GLOBAL", null, null, true);
    }

    /**
     * createTempFile reserves a unique name, and delete removes the file. The path is left free,
     * so it exists only after a step creates it.
     */
    private static File marker() throws Exception {
        File marker = File.createTempFile("packscen", ".done");
        marker.delete();
        return marker;
    }

    /**
     * Builds a line command on pTechno and pLogical with pSql as a plain expression. pLogical is
     * null for the KM lines of the model test.
     */
    private static OdiProcedureLineCmd command(OdiTechnology pTechno, OdiLogicalSchema pLogical, String pSql) {
        return new OdiProcedureLineCmd(null, null, true, null, null, pTechno, pLogical, new Expression(pSql, null, Expression.SqlGroupType.NONE));
    }
}
