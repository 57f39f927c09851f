/*
 * Runs named entry points of the Groovy script BuildProcedure.groovy through OdiBuilderRunner.run,
 * passing an OdiInstance and other arguments. It then checks what the script left in the
 * repository or in an HSQLDB data database. Tests that need somewhere to run first call
 * createTopology, which maps LS_SCRIPT in the default context to a data server on a fresh
 * in-memory URL. Most of them then call the script's main to create the project, folder and
 * procedure that later steps look up by name. Other tests cover errors reported from the script,
 * simulation output from ETLHelper, journalizing, technology flags, component registration, logger
 * setup and GroovySource compilation.
 */
package oracle.odi.scripting.odibuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import groovy.lang.Binding;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.finder.IOdiDataStoreFinder;
import oracle.odi.domain.project.OdiJKM;
import oracle.odi.domain.project.OdiJKMLine;
import oracle.odi.domain.project.OdiProcedureLineCmd;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.OdiUserProcedureLine;
import oracle.odi.domain.project.finder.IOdiProjectFinder;
import oracle.odi.domain.project.finder.IOdiUserProcedureFinder;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.topology.AbstractOdiDataServer;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiContextualSchemaMapping;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiContextFinder;
import oracle.odi.domain.topology.finder.IOdiLogicalSchemaFinder;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;
import oracle.odi.domain.util.ObfuscatedString;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.scripting.ETLHelper;
import oracle.odi.scripting.GroovySource;
import oracle.odi.scripting.odixml.OdiXMLParser;
import oracle.odi.setup.TestRepositories;

import org.junit.Test;

/**
 * Runs the builder script BuildProcedure.groovy through OdiBuilderRunner: its main builds a
 * project, a folder and a procedure through the Groovy OdiBuilder; its runProcedure generates the
 * procedure's session through the builder's generate_session and runs it on the agent of this
 * process.
 */
public class OdiBuilderRunnerTest {

    /**
     * Resource path of the builder script; every runner test calls entry points in this one file.
     */
    private static final String SCRIPT = "oracle/odi/scripting/odibuilder/BuildProcedure.groovy";

    @Test
    public void scriptBuildsProjectAndProcedure() throws Exception {
        // The in-memory URL is unique per run. This test never connects to it; only the topology
        // points at it.
        String url = "jdbc:hsqldb:mem:builder" + System.nanoTime();
        OdiInstance instance = TestRepositories.create("builder").open();
        try {
            createTopology(instance, url);
            // main receives the instance, the logical schema name and the SQL text to put on the
            // procedure line's target command.
            OdiBuilderRunner.run(SCRIPT, "main", new Object[] { instance, "LS_SCRIPT", "CREATE TABLE T (N INTEGER)" });
            IOdiEntityManager em = instance.getTransactionalEntityManager();
            // The script must have stored project code SCRIPTPROJ under the name Script project.
            OdiProject project = ((IOdiProjectFinder) em.getFinder(OdiProject.class)).findByCode("SCRIPTPROJ");
            assertEquals("Script project", project.getName());
            // Exactly one procedure SCRIPT_PROC must exist in folder SCRIPTFOLDER of that project.
            // Its first line is named run and holds the SQL unchanged.
            Collection<OdiUserProcedure> procs = ((IOdiUserProcedureFinder) em.getFinder(OdiUserProcedure.class))
                    .findByName("SCRIPT_PROC", "SCRIPTPROJ", "SCRIPTFOLDER");
            assertEquals(1, procs.size());
            OdiUserProcedureLine line = procs.iterator().next().getLines().get(0);
            assertEquals("run", line.getName());
            assertEquals("CREATE TABLE T (N INTEGER)", line.getOnTargetCommand().getExpression().getAsString());
        } finally {
            instance.close();
        }
    }

    @Test
    public void misplacedNodeIsReportedAtItsScriptLine() throws Exception {
        OdiInstance instance = TestRepositories.create("builderline").open();
        try {
            // misplacedProject builds a project outside any transaction, which the builder
            // refuses.
            OdiBuilderRunner.run(SCRIPT, "misplacedProject", new Object[] { instance });
            fail("a project outside a transaction is refused");
        } catch (OdiRuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("SCRIPT SOURCE: BuildProcedure.groovy LINE 74,"));
        } finally {
            instance.close();
        }
    }

    @Test
    public void generatedSessionRunsOnTheAgent() throws Exception {
        String url = "jdbc:hsqldb:mem:buildersess" + System.nanoTime();
        // The data database is opened here first, and this same connection later checks for the
        // table the session made.
        Connection data = DriverManager.getConnection(url, "SA", "");
        OdiInstance instance = TestRepositories.create("buildersess").open();
        try {
            createTopology(instance, url);
            OdiBuilderRunner.run(SCRIPT, "main", new Object[] { instance, "LS_SCRIPT", "CREATE TABLE T (N INTEGER)" });
            // runProcedure generates a session for the procedure that main built and runs it,
            // using the supervisor password.
            OdiBuilderRunner.run(SCRIPT, "runProcedure", new Object[] { instance, TestRepositories.SUPERVISOR_PASSWORD });
            // Table T in schema PUBLIC exists only if the session executed the target command.
            ResultSet rs = data.getMetaData().getTables(null, "PUBLIC", "T", null);
            assertTrue("the session created the table", rs.next());
        } finally {
            instance.close();
            data.close();
        }
    }

    @Test
    public void simulatedSessionIsFormattedAndNotKept() throws Exception {
        OdiInstance instance = TestRepositories.create("buildersimu").open();
        try {
            createTopology(instance, "jdbc:hsqldb:mem:buildersimu" + System.nanoTime());
            OdiBuilderRunner.run(SCRIPT, "main", new Object[] { instance, "LS_SCRIPT", "CREATE TABLE T (N INTEGER)" });
            IOdiEntityManager em = instance.getTransactionalEntityManager();
            OdiUserProcedure proc = ((IOdiUserProcedureFinder) em.getFinder(OdiUserProcedure.class))
                    .findByName("SCRIPT_PROC", "SCRIPTPROJ", "SCRIPTFOLDER").iterator().next();
            OdiContext context = ((IOdiContextFinder) em.getFinder(OdiContext.class)).findDefaultContext();
            // The procedure is simulated in the default context with mode SIMULATION_WITH_RESULTS,
            // and the result is an HTML string.
            String html = (String) ETLHelper.getInstance(instance).generatePackage(proc, context, "SIMULATION_WITH_RESULTS", 5);
            // Steps are numbered from 0 and tasks from 1, and the task's SQL appears in a pre
            // block.
            assertTrue(html, html.contains("<h2>Step 0: SCRIPT_PROC</h2>"));
            assertTrue(html, html.contains("<h3>Task 1: run</h3>"));
            assertTrue(html, html.contains("<pre>CREATE TABLE T (N INTEGER)</pre>"));
            // The simulation must not leave any session stored.
            assertEquals(0, em.getFinder(OdiSession.class).findAll().size());
        } finally {
            instance.close();
        }
    }

    @Test
    public void simulatedSourceCommandSeesTheTargetContextAndSchema() throws Exception {
        final OdiInstance instance = TestRepositories.create("buildersimudest").open();
        try {
            createTopology(instance, "jdbc:hsqldb:mem:buildersimudest" + System.nanoTime());
            // Here main puts an insert into T as the line's target command.
            OdiBuilderRunner.run(SCRIPT, "main", new Object[] { instance, "LS_SCRIPT", "insert into T values (1)" });
            final IOdiEntityManager em = instance.getTransactionalEntityManager();
            // the target command runs in a context of its own; the source command asks for the target's context and schema
            new TransactionTemplate(instance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new ITransactionCallback() {
                        public Object doInTransaction(ITransactionStatus pStatus) {
                            OdiUserProcedureLine line = ((IOdiUserProcedureFinder) em.getFinder(OdiUserProcedure.class))
                                    .findByName("SCRIPT_PROC", "SCRIPTPROJ", "SCRIPTFOLDER").iterator().next().getLines().get(0);
                            // The target command is copied, given the default context as its
                            // execution context, and put back on the line.
                            OdiProcedureLineCmd target = new OdiProcedureLineCmd(line.getOnTargetCommand());
                            target.setExecutionContext(((IOdiContextFinder) em.getFinder(OdiContext.class)).findDefaultContext());
                            line.setOnTargetCommand(target);
                            // The new source command uses the target's technology and logical
                            // schema. Through substitution tags, it asks for the destination
                            // context code and the destination logical schema name.
                            line.setOnSourceCommand(new OdiProcedureLineCmd(null, null, true, null, null,
                                    target.getTechnology(), target.getLogicalSchema(), new Expression(
                                            "select '<?=odiRef.getDestContextCode()?>', '<?=odiRef.getDestLSchemaName()?>' from T",
                                            null, Expression.SqlGroupType.NONE)));
                            return null;
                        }
                    });
            OdiUserProcedure proc = ((IOdiUserProcedureFinder) em.getFinder(OdiUserProcedure.class))
                    .findByName("SCRIPT_PROC", "SCRIPTPROJ", "SCRIPTFOLDER").iterator().next();
            OdiContext context = ((IOdiContextFinder) em.getFinder(OdiContext.class)).findDefaultContext();
            String html = (String) ETLHelper.getInstance(instance).generatePackage(proc, context, "SIMULATION_WITH_RESULTS", 5);
            // Both tags must resolve to the target's values: the default context code and
            // LS_SCRIPT.
            assertTrue(html, html.contains("<pre>select '" + context.getCode() + "', 'LS_SCRIPT' from T</pre>"));
        } finally {
            instance.close();
        }
    }

    @Test
    public void simpleJournalizingStartsWithTheModelsJkm() throws Exception {
        String url = "jdbc:hsqldb:mem:builderjrn" + System.nanoTime();
        Connection data = DriverManager.getConnection(url, "SA", "");
        // The source table CUST is created in the data database before the model is declared on
        // it.
        data.createStatement().execute("CREATE TABLE CUST (ID INTEGER PRIMARY KEY, NAME VARCHAR(20))");
        final OdiInstance instance = TestRepositories.create("builderjrn").open();
        try {
            createTopology(instance, url);
            new TransactionTemplate(instance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new ITransactionCallback() {
                        public Object doInTransaction(ITransactionStatus pStatus) {
                            IOdiEntityManager em = instance.getTransactionalEntityManager();
                            OdiTechnology techno = ((IOdiTechnologyFinder) em.getFinder(OdiTechnology.class))
                                    .findByCode("HYPERSONIC_SQL");
                            // The JKM belongs to a new project. Its three lines carry the start,
                            // subscribe and drop flags, and each command reads journal names or
                            // the subscriber through getJrnInfo.
                            OdiJKM jkm = new OdiJKM(new OdiProject("Jrn project", "JRNPROJ"), "JKM TEST SIMPLE");
                            jkmLine(jkm, "create journal", techno, "create table <%=odiRef.getJrnInfo(\"JRN_FULL_NAME\")%>"
                                    + " (JRN_SUBSCRIBER VARCHAR(100), JRN_FLAG CHAR(1), ID INTEGER)").setStartTableJournal(true);
                            jkmLine(jkm, "subscribe", techno, "create view <%=odiRef.getJrnInfo(\"JRN_FULL_VIEW\")%> as select *"
                                    + " from <%=odiRef.getJrnInfo(\"JRN_FULL_NAME\")%>"
                                    + " where JRN_SUBSCRIBER = '<%=odiRef.getJrnInfo(\"JRN_SUBSCRIBER\")%>'").setSubscribe(true);
                            jkmLine(jkm, "drop journal", techno, "drop table <%=odiRef.getJrnInfo(\"JRN_FULL_NAME\")%>")
                                    .setDropTableJournal(true);
                            // The model sits on LS_SCRIPT, uses this JKM and holds one datastore,
                            // CUST.
                            OdiModel model = new OdiModel(((IOdiLogicalSchemaFinder) em.getFinder(OdiLogicalSchema.class))
                                    .findByName("LS_SCRIPT"), "Jrn model", "JRNMOD");
                            model.setJKM(jkm);
                            new OdiDataStore(model, "CUST");
                            // Only the project and the model are passed to persist; the JKM and
                            // the datastore are reached through them.
                            em.persist(jkm.getProject());
                            em.persist(model);
                            return null;
                        }
                    });
            // startJournal takes the password, the model code, the datastore name and the
            // subscriber SUB1.
            OdiBuilderRunner.run(SCRIPT, "startJournal", new Object[] { instance, TestRepositories.SUPERVISOR_PASSWORD,
                    "JRNMOD", "CUST", "SUB1" });
            // With the J_ and JV_ prefixes from createTopology, the names ending in CUST are the
            // source table, journal table J_CUST and view JV_CUST. Ordering by type and then name
            // puts the two tables before the view.
            ResultSet rs = data.createStatement().executeQuery("select TABLE_NAME, TABLE_TYPE from INFORMATION_SCHEMA.TABLES"
                    + " where TABLE_NAME like '%CUST' order by TABLE_TYPE, TABLE_NAME");
            assertTrue(rs.next());
            assertEquals("CUST", rs.getString(1));
            // J_CUST still exists, so the drop line did not run.
            assertTrue("the journal table is created and not dropped", rs.next());
            assertEquals("J_CUST", rs.getString(1));
            assertTrue(rs.next());
            assertEquals("JV_CUST", rs.getString(1));
            assertEquals("VIEW", rs.getString(2));
            rs = data.createStatement().executeQuery("select VIEW_DEFINITION from INFORMATION_SCHEMA.VIEWS where TABLE_NAME = 'JV_CUST'");
            assertTrue(rs.next());
            // The view definition must filter on the subscriber SUB1.
            assertTrue(rs.getString(1), rs.getString(1).contains("'SUB1'"));
            OdiDataStore datastore = ((IOdiDataStoreFinder) instance.getTransactionalEntityManager()
                    .getFinder(OdiDataStore.class)).findByName("CUST", "JRNMOD");
            // Journalizing must also be recorded on the datastore itself.
            assertTrue(datastore.getCdcDescriptor().isCdcEnabled());
        } finally {
            instance.close();
            data.close();
        }
    }

    @Test
    public void technologyTakesEachJoinCapabilityFromItsOwnAttribute() throws Exception {
        OdiInstance instance = TestRepositories.create("buildertech").open();
        try {
            // technologyJoins sets the join flags of the HYPERSONIC_SQL technology.
            OdiBuilderRunner.run(SCRIPT, "technologyJoins", new Object[] { instance, "HYPERSONIC_SQL" });
            OdiTechnology techno = ((IOdiTechnologyFinder) instance.getTransactionalEntityManager()
                    .getFinder(OdiTechnology.class)).findByCode("HYPERSONIC_SQL");
            // The expected values are not all equal (three true, one false), so a flag copied from
            // the wrong attribute shows up as a mismatch.
            assertEquals(Arrays.asList(true, true, true, false), Arrays.asList(techno.isSupportsOrderedJoin(),
                    techno.isSupportsNonOrderedJoin(), techno.isSupportsMixedJoin(), techno.isSupportsNestedJoinSubselect()));
        } finally {
            instance.close();
        }
    }

    @Test
    public void componentWhoseDefinitionIsRejectedFailsItsRegistration() throws Exception {
        // The component directory holds one jar, badcomp.jar, with a single entry, BADCOMP.xml.
        File dir = Files.createTempDirectory("comp").toFile();
        JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, "badcomp.jar")));
        jar.putNextEntry(new JarEntry("BADCOMP.xml"));
        // a component type outside its list element, which the definition parser refuses
        jar.write("<componentType name=\"BADCOMP\" prefix=\"BAD\" category=\"c\" displayNameKey=\"BADCOMP\"/>"
                .getBytes("UTF-8"));
        // The jar is closed before registration so the entry is complete on disk.
        jar.close();
        OdiInstance instance = TestRepositories.create("buildercomp").open();
        try {
            // registerComponent gets the component name, the directory holding the jar and a
            // separate work directory.
            OdiBuilderRunner.run(SCRIPT, "registerComponent", new Object[] { instance, "BADCOMP", dir.getPath(),
                    Files.createTempDirectory("compwork").toString() });
            fail("a component whose definition is refused is not registered");
        } catch (OdiRuntimeException e) {
            // The error must name the rejected definition file.
            assertTrue(e.getMessage(), e.getMessage().contains("BADCOMP.xml"));
        } finally {
            instance.close();
        }
    }

    @Test
    public void scriptLoggerRegisteredTwiceOnTheSameStreamStillWritesToIt() throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The true argument turns on auto-flush, so logged text reaches the buffer without an
        // explicit flush.
        PrintStream out = new PrintStream(buffer, true);
        try {
            OdiBuilderRunner.registerGroovyScriptLogger(out, "a");
            // A second registration on the same stream under the same name must not stop output.
            OdiBuilderRunner.registerGroovyScriptLogger(out, "a");
            // A message sent through the OdiXMLParser logger must reach the stream.
            OdiXMLParser.JAVA_LOGGER.info("second registration marker");
            assertTrue("stream holds: [" + buffer + "]", buffer.toString().contains("second registration marker"));
        } finally {
            // resetGroovyLog undoes the registration so later tests do not log into this buffer.
            OdiBuilderRunner.resetGroovyLog();
        }
    }

    /** A script run through run() compiles with the import text set before it. */
    @Test
    public void groovySourceRunCompilesWithItsImports() throws Exception {
        // The source names KMScriptClassBase without its package, so only the import text lets it
        // compile.
        GroovySource source = new GroovySource("class ImportedBase extends KMScriptClassBase { def main() { 'ran' } }");
        source.setImportText("import oracle.odi.domain.mapping.generator.KMScriptClassBase\n");
        // run calls main with a null argument and a fresh Binding, and main returns the string
        // ran.
        assertEquals("ran", source.run("main", null, new Binding()));
    }

    /**
     * Adds a JKM line whose command runs pSql on pTechno with no logical schema. It returns the
     * line so the caller can set that line's flag.
     */
    private static OdiJKMLine jkmLine(OdiJKM pJkm, String pName, OdiTechnology pTechno, String pSql) {
        return pJkm.addLine(pName, new OdiProcedureLineCmd(null, null, true, null, null, pTechno, null,
                new Expression(pSql, null, Expression.SqlGroupType.NONE)), null, null);
    }

    /** A data server on pUrl, mapped in the default context to the logical schema LS_SCRIPT, journals prefixed J_ and JV_. */
    static void createTopology(final OdiInstance pInstance, final String pUrl) {
        // Everything is created in one transaction. Only the technology and the context are passed
        // to persist; the server, schemas and mapping are reached through them.
        new TransactionTemplate(pInstance.getTransactionManager(), new DefaultTransactionDefinition())
                .execute(new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        IOdiEntityManager em = pInstance.getTransactionalEntityManager();
                        OdiTechnology techno = ((IOdiTechnologyFinder) em.getFinder(OdiTechnology.class))
                                .findByCode("HYPERSONIC_SQL");
                        OdiContext context = ((IOdiContextFinder) em.getFinder(OdiContext.class)).findDefaultContext();
                        OdiDataServer server = new OdiDataServer(techno, "HSQL_SCRIPT");
                        server.setUsername("SA");
                        // SA is given the same password as the data server in testDataServer's
                        // GOOD_DS case, converted with the instance.
                        server.setPassword(ObfuscatedString.obfuscate("", pInstance));
                        server.setConnectionSettings(new AbstractOdiDataServer.JdbcSettings(pUrl, TestRepositories.DRIVER));
                        // PUBLIC serves as both the data schema and the work schema, so journal
                        // tables and views land beside the source table.
                        OdiPhysicalSchema physical = new OdiPhysicalSchema(server);
                        physical.setSchemaName("PUBLIC");
                        physical.setWorkSchemaName("PUBLIC");
                        // HSQLDB takes no "$" in names
                        physical.setJournalTablePrefix("J_");
                        physical.setJournalViewPrefix("JV_");
                        OdiLogicalSchema logical = new OdiLogicalSchema(techno, "LS_SCRIPT");
                        // The mapping links LS_SCRIPT to this physical schema in the default
                        // context.
                        new OdiContextualSchemaMapping(context, logical, physical);
                        em.persist(techno);
                        em.persist(context);
                        return null;
                    }
                });
    }
}
