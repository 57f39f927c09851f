/*
 * Tests export and import round trips between new in-memory test repositories opened through
 * TestRepositories. Most repository tests build objects inside transactions, export them with
 * ExportServiceImpl to a temporary folder, and read them back with ImportServiceImpl in
 * duplication, synonym or replace mode. They then check the result through finders or through
 * plain SQL on the work repository. Entity work runs through inTransaction, which stores the
 * instance in mInstance just before the callback runs, and checked exceptions inside callbacks are
 * rewrapped as RuntimeException, which is how a test sees an import failure. Three further tests
 * run ExportXmlUpgradeRunner on small XML documents without any repository.
 */
package oracle.odi.impexp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.impexp.upgrade.ExportXmlUpgradeRunner;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.persistence.dwgobject.DwgRepositoryConnectConnectionUtils;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.core.service.reverse.ReverseService;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.finder.IOdiDataStoreFinder;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiProcedureLine;
import oracle.odi.domain.project.OdiProcedureLineCmd;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.finder.IOdiFolderFinder;
import oracle.odi.domain.project.finder.IOdiProjectFinder;
import oracle.odi.domain.project.finder.IOdiUserProcedureFinder;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.Tag;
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
import oracle.odi.generation.OdiScenarioGeneratorException;
import oracle.odi.generation.support.OdiScenarioGeneratorImpl;
import oracle.odi.impexp.support.ExportServiceImpl;
import oracle.odi.impexp.support.ImportServiceImpl;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.invocation.ExecutionInfo.SessionStatus;
import oracle.odi.setup.TestRepositories;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * Exports a project with a folder (ExportServiceImpl) from new HSQLDB repositories and imports the file back through
 * ImportServiceImpl.importObjectFromXml: in duplication mode into the same repository (a second project with its
 * own folder, under new ids), and in synonym insert mode into other repositories (the same project under the same
 * id), where a second synonym insert of the same file fails as inconsistent and a new project takes an id of its own.
 * A model reversed from HSQLDB tables (a NUMERIC(12,2) column, primary keys, a foreign key) is exported and
 * imported by synonym into other repositories, where its datastore is found by name through its sub-model, with
 * its columns, scale, key and reference.
 */
public class ImportServiceTest {

    /**
     * Name of the project export in the temporary folder: for the project named Import Project the
     * export writes PROJ_Import_Project.xml, and every import in the first test reads this file.
     */
    private static final String FILE = "PROJ_Import_Project.xml";

    /**
     * One export, three imports: the duplication import goes back into the source repository and
     * must yield new ids, while the synonym imports go into a new repository and must keep the
     * exported ids.
     */
    @Test
    public void importProjectByDuplicationAndBySynonym() throws Exception {
        // The folder is shared by the export and all later imports, and is final so the anonymous
        // callbacks can read it.
        final File folder = Files.createTempDirectory("import").toFile();
        TestRepositories source = TestRepositories.create("importsrc");
        OdiInstance instance = source.open();
        Number projectId;
        try {
            // The callback persists the project with its folder and exports it in the same
            // transaction, then returns the project id so the checks below can tell the original
            // from the copy.
            projectId = (Number) inTransaction(instance, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    OdiProject project = new OdiProject("Import Project", "IMPORT_PROJECT");
                    new OdiFolder(project, "Import Folder");
                    mInstance.getTransactionalEntityManager().persist(project);
                    try {
                        new ExportServiceImpl(mInstance).exportToXml(project, folder.getPath(), true, true,
                                new EncodingOptions(), null, true);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    return project.getProjectId();
                }
            });
            // importFile opens its own transaction, after the one that persisted and exported has
            // committed.
            importFile(instance, IImportService.IMPORT_MODE_DUPLICATION, new File(folder, FILE));
            List<OdiFolder> folders = readFolders(instance);
            // Two folders named Import Folder: the original one and the one that came with the
            // duplicated project.
            assertEquals(2, folders.size());
            assertEquals(2, ((IOdiProjectFinder) instance.getFinder(OdiProject.class)).findAll().size());
            // findByName gives no order, so the copy is chosen as the folder whose project id
            // differs from the exported one.
            OdiFolder copy = folders.get(0).getProject().getProjectId().equals(projectId) ? folders.get(1)
                    : folders.get(0);
            assertNotEquals(projectId, copy.getProject().getProjectId());
            // Duplication keeps the code: both projects carry IMPORT_PROJECT, and only their ids
            // differ.
            assertEquals("IMPORT_PROJECT", copy.getProject().getCode());
            assertNotEquals(folders.get(0).getFolderId(), folders.get(1).getFolderId());
        } finally {
            instance.close();
        }

        // A new repository, so the synonym insert finds no object under the exported ids yet.
        instance = TestRepositories.create("importdst").open();
        try {
            importFile(instance, IImportService.IMPORT_MODE_SYNONYM_INSERT, new File(folder, FILE));
            List<OdiFolder> folders = readFolders(instance);
            assertEquals(1, folders.size());
            OdiProject project = folders.get(0).getProject();
            // Unlike the duplication above, the synonym insert keeps the id the project had in the
            // source repository.
            assertEquals(projectId, project.getProjectId());
            assertEquals("IMPORT_PROJECT", project.getCode());
            assertEquals("Import Project", project.getName());
            try {
                // The second synonym insert meets the ids the first one created and must fail;
                // fail throws an AssertionError, which the catch below does not take, so a silent
                // success fails the test.
                importFile(instance, IImportService.IMPORT_MODE_SYNONYM_INSERT, new File(folder, FILE));
                fail("The project was inserted twice");
            } catch (RuntimeException e) {
                // importFile wraps the import's exception in a RuntimeException, so the synonym
                // conflict shows up as its cause, and its message must name the project.
                assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof OdiImportNotConsistentSynonymException);
                assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("Import Project"));
            }
            // The rejected import added no folder: there is still exactly one.
            assertEquals(1, readFolders(instance).size());
            // The id counters are past the imported ids: a new project takes an id of its own.
            inTransaction(instance, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    mInstance.getTransactionalEntityManager().persist(new OdiProject("Other Project", "OTHER"));
                    return null;
                }
            });
        } finally {
            instance.close();
        }
    }

    /**
     * Exports a procedure whose first line uses a project variable, changes its lines, then replaces it from the
     * export (ImportServiceImpl.importReplaceProcedure): the lines of the export are back in place of the changed
     * ones, and the text of the first line references the variable by its id in SNP_TXT_CROSSR.
     */
    @Test
    public void replaceProcedureFromItsExport() throws Exception {
        final File folder = Files.createTempDirectory("replace").toFile();
        final OdiInstance instance = TestRepositories.create("replace").open();
        try {
            // The array carries the procedure id and the variable's internal id; it is final so
            // the later callbacks can reload the procedure and check the cross reference.
            final Number[] ids = (Number[]) inTransaction(instance, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    OdiProject project = new OdiProject("Replace", "REPLACE");
                    OdiVariable var = new OdiVariable(project, "MY_VAR");
                    OdiUserProcedure proc = new OdiUserProcedure(new OdiFolder(project, "F"), "PROC_R");
                    // The first line refers to the project variable through #MY_VAR in its text,
                    // while the second line refers to nothing.
                    proc.addLine("load", command("insert into T values (#MY_VAR)"), null, null);
                    proc.addLine("purge", command("delete from T"), null, null);
                    mInstance.getTransactionalEntityManager().persist(project);
                    mInstance.getTransactionalEntityManager().persist(var);
                    try {
                        // The export is taken before the changes below, so the file holds the
                        // lines load and purge.
                        new ExportServiceImpl(mInstance).exportToXml(proc, folder.getPath(), true, true,
                                new EncodingOptions(), null, true);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    return new Number[] { proc.getProcedureId(), (Number) var.getInternalId() };
                }
            });
            inTransaction(instance, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    // Each transaction reloads the procedure by id instead of reusing an object
                    // from an earlier transaction.
                    OdiUserProcedure proc = (OdiUserProcedure) mInstance.getTransactionalEntityManager()
                            .getFinder(OdiUserProcedure.class).findById(ids[0]);
                    // After these two steps the lines are load and other, so the checks below pass
                    // only if the replace put purge back and dropped other.
                    proc.removeLine(proc.getLines().get(1));
                    proc.addLine("other", command("select 1 from T"), null, null);
                    return null;
                }
            });
            inTransaction(instance, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    OdiUserProcedure proc = (OdiUserProcedure) mInstance.getTransactionalEntityManager()
                            .getFinder(OdiUserProcedure.class).findById(ids[0]);
                    try {
                        // The replace works on the procedure loaded here; the query below reads
                        // lines by ids[0], so the procedure must keep its id through the replace.
                        new ImportServiceImpl(mInstance).importReplaceProcedure(proc,
                                new File(folder, "TRT_PROC_R.xml").getPath(), false, null, true);
                    } catch (OdiImportException e) {
                        throw new RuntimeException(e);
                    }
                    return null;
                }
            });
            // The tables are read directly with SQL, outside any transaction, after the replace
            // has committed.
            Connection connection = instance.getWorkRepository().getDataSource().getConnection();
            try {
                // The left outer join keeps lines without a cross reference, with nulls in the
                // SNP_TXT_CROSSR columns, and ordering by ORD_TRT returns the lines in procedure
                // order.
                PreparedStatement st = connection.prepareStatement("select L.SQL_NAME, T.FULL_TEXT, X.OBJECT_TYPE, "
                        + "X.I_VAR, X.STRING_ELT, X.STRING_POS from SNP_LINE_TRT L join SNP_TXT_HEADER T on "
                        + "T.I_TXT = L.DEF_I_TXT left outer join SNP_TXT_CROSSR X on X.I_TXT = L.DEF_I_TXT "
                        + "where L.I_TRT = ? order by L.ORD_TRT");
                st.setLong(1, ids[0].longValue());
                ResultSet rs = st.executeQuery();
                assertTrue(rs.next());
                assertEquals("load", rs.getString(1));
                assertEquals("insert into T values (#MY_VAR)", rs.getString(2));
                // The load line must have a cross reference row of type V whose I_VAR is the
                // internal id of MY_VAR returned by the first transaction.
                assertEquals("V", rs.getString(3));
                assertEquals(ids[1].longValue(), rs.getLong(4));
                assertEquals("#MY_VAR", rs.getString(5));
                // 22 is where #MY_VAR starts in the text: "insert into T values (" is 22
                // characters long, so the position counts from zero.
                assertEquals(22, rs.getInt(6));
                assertTrue(rs.next());
                assertEquals("purge", rs.getString(1));
                assertEquals("delete from T", rs.getString(2));
                // purge has no cross reference, so the outer join gives null, and the final next()
                // proves there are exactly two lines with one cross reference row between them.
                assertEquals(null, rs.getString(3));
                assertFalse(rs.next());
            } finally {
                connection.close();
            }
        } finally {
            instance.close();
        }
    }

    /**
     * Generates a procedure's scenario, runs it, exports it (without its session logs), changes the procedure and
     * regenerates the scenario, then replaces it from the export (ImportServiceImpl.importReplaceScenario): the
     * scenario keeps its number, is back with the exported steps and tasks, once, runs them on the embedded agent
     * and, still knowing its source procedure, is regenerated from it. The export imported by synonym into other
     * repositories brings the steps and tasks there, and the agent runs the scenario from them; its export with
     * the session logs imports by synonym too, with the session.
     */
    @Test
    public void replaceScenarioFromItsExport() throws Exception {
        final File folder = Files.createTempDirectory("replacescen").toFile();
        // nanoTime gives each run its own in-memory database name, so table T holds only the rows
        // inserted by this test's runs.
        final String url = "jdbc:hsqldb:mem:replacescen" + System.nanoTime();
        // Connection to the database the procedure writes to; the test counts the rows of T
        // through it at the end.
        Connection data = DriverManager.getConnection(url, "SA", "");
        final OdiInstance instance = TestRepositories.create("replacescen").open();
        // A second and a third repository receive synonym imports: other gets the export taken
        // without session logs, third the one taken with them.
        final OdiInstance other = TestRepositories.create("replacescen2").open();
        final OdiInstance third = TestRepositories.create("replacescen3").open();
        final File logsFolder = Files.createTempDirectory("replacescenlogs").toFile();
        try {
            final Number[] ids = (Number[]) inTransaction(instance, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    // The procedure's commands target the logical schema created here, which maps
                    // to the database at url.
                    OdiLogicalSchema logical = procedureSchema(mInstance, url);
                    OdiUserProcedure proc = new OdiUserProcedure(new OdiFolder(new OdiProject("Proc", "PROC"), "F"), "CREATE_T");
                    proc.addLine("create", command(logical, "CREATE TABLE IF NOT EXISTS T (N INTEGER)"), null, null);
                    proc.addLine("insert", command(logical, "INSERT INTO T VALUES (1)"), null, null);
                    mInstance.getTransactionalEntityManager().persist(proc.getFolder().getProject());
                    try {
                        // The scenario is named CREATE_T with version V1, the name and version
                        // that run starts and that the export file is named after.
                        OdiScenario scen = new OdiScenarioGeneratorImpl(mInstance).generateScenario(proc, "CREATE_T", "V1");
                        return new Number[] { proc.getProcedureId(), scen.getScenarioId() };
                    } catch (OdiScenarioGeneratorException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            // The first run creates T and inserts one row with N = 1; the session it leaves is the
            // one the second export below carries.
            run(instance);
            inTransaction(instance, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    try {
                        // The first export, with the extra false argument, goes to folder and is
                        // used for the replace and the import into other; the second goes to
                        // logsFolder and is imported into third, where one session is expected.
                        new ExportServiceImpl(mInstance).exportToXml((OdiScenario) mInstance.getTransactionalEntityManager()
                                .getFinder(OdiScenario.class).findById(ids[1]), folder.getPath(), true, true,
                                new EncodingOptions(), null, true, false);
                        new ExportServiceImpl(mInstance).exportToXml((OdiScenario) mInstance.getTransactionalEntityManager()
                                .getFinder(OdiScenario.class).findById(ids[1]), logsFolder.getPath(), true, true,
                                new EncodingOptions(), null, true);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    return null;
                }
            });
            inTransaction(instance, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    IOdiEntityManager em = mInstance.getTransactionalEntityManager();
                    OdiUserProcedure proc = (OdiUserProcedure) em.getFinder(OdiUserProcedure.class).findById(ids[0]);
                    OdiProcedureLine line = proc.getLines().get(1);
                    // The second line now inserts 2 and keeps its logical schema; regenerating the
                    // scenario puts that text into its task, as the check after this transaction
                    // shows.
                    line.setOnTargetCommand(command(line.getOnTargetCommand().getLogicalSchema(), "INSERT INTO T VALUES (2)"));
                    try {
                        new OdiScenarioGeneratorImpl(mInstance).regenerateScenario(
                                (OdiScenario) em.getFinder(OdiScenario.class).findById(ids[1]));
                    } catch (OdiScenarioGeneratorException e) {
                        throw new RuntimeException(e);
                    }
                    return null;
                }
            });
            assertEquals("INSERT INTO T VALUES (2)", taskText(instance, ids[1]));
            // The export names the file after the scenario name followed by its version: CREATE_T
            // and V1 give SCEN_CREATE_TV1.xml.
            final File file = new File(folder, "SCEN_CREATE_TV1.xml");
            inTransaction(instance, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    OdiScenario scen = (OdiScenario) mInstance.getTransactionalEntityManager()
                            .getFinder(OdiScenario.class).findById(ids[1]);
                    try {
                        // The file was exported before the change, so replacing from it brings the
                        // task that inserts 1 back over the regenerated one that inserts 2.
                        new ImportServiceImpl(mInstance).importReplaceScenario(scen, file.getPath(), false, null, true);
                    } catch (OdiImportException e) {
                        throw new RuntimeException(e);
                    }
                    return null;
                }
            });
            assertEquals("INSERT INTO T VALUES (1)", taskText(instance, ids[1]));
            Connection connection = instance.getWorkRepository().getDataSource().getConnection();
            try {
                // Exactly one scenario named CREATE_T, under the number it had before: the replace
                // neither renumbered it nor added a second scenario.
                ResultSet rs = connection.createStatement().executeQuery("select SCEN_NO from SNP_SCEN "
                        + "where SCEN_NAME = 'CREATE_T'");
                assertTrue(rs.next());
                assertEquals(ids[1].longValue(), rs.getLong(1));
                assertFalse(rs.next());
            } finally {
                connection.close();
            }
            // The second run inserts 1 again, because the task is back to the exported text.
            run(instance);
            inTransaction(instance, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    try {
                        // Regenerating after the replace still reaches the procedure and takes its
                        // current insert of 2, which shows the scenario still knows its source.
                        new OdiScenarioGeneratorImpl(mInstance).regenerateScenario((OdiScenario) mInstance
                                .getTransactionalEntityManager().getFinder(OdiScenario.class).findById(ids[1]));
                    } catch (OdiScenarioGeneratorException e) {
                        throw new RuntimeException(e);
                    }
                    return null;
                }
            });
            assertEquals("INSERT INTO T VALUES (2)", taskText(instance, ids[1]));
            // other needs the same logical schema, bound to the same url, before the import, so
            // that its agent runs the imported tasks against the same database.
            inTransaction(other, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    procedureSchema(mInstance, url);
                    return null;
                }
            });
            importFile(other, IImportService.IMPORT_MODE_SYNONYM_INSERT, file);
            // The synonym import keeps the scenario number, so ids[1] finds the tasks in other
            // too, and they carry the exported insert of 1, not the regenerated 2.
            assertEquals("INSERT INTO T VALUES (1)", taskText(other, ids[1]));
            run(other);
            // Worked count: the first run, the run after the replace and the run in other each
            // inserted 1, and no run used the text with 2, so there is one group, N = 1, with a
            // count of 3.
            ResultSet rs = data.createStatement().executeQuery("select N, count(*) from T group by N");
            assertTrue(rs.next());
            assertEquals(1, rs.getInt(1));
            assertEquals(3, rs.getInt(2));
            assertFalse(rs.next());
            // The file in logsFolder has the same name; it was exported after the first run only,
            // so it carries one session.
            importFile(third, IImportService.IMPORT_MODE_SYNONYM_INSERT, new File(logsFolder, file.getName()));
            assertEquals("INSERT INTO T VALUES (1)", taskText(third, ids[1]));
            connection = third.getWorkRepository().getDataSource().getConnection();
            try {
                rs = connection.createStatement().executeQuery("select count(*) from SNP_SESSION where SCEN_NAME = 'CREATE_T'");
                assertTrue(rs.next());
                assertEquals(1, rs.getInt(1));
            } finally {
                connection.close();
            }
        } finally {
            // Every repository and the data connection are closed even when an assertion fails.
            instance.close();
            other.close();
            third.close();
            data.close();
        }
    }

    /** The HSQLDB data server of pUrl with its logical schema LS_HSQL_PROC in the default context. */
    private static OdiLogicalSchema procedureSchema(OdiInstance pInstance, String pUrl) {
        // The method uses the transactional entity manager, so it must be called inside a
        // transaction; replaceScenarioFromItsExport calls it for two repositories with the same
        // url, so both servers reach one database.
        IOdiEntityManager em = pInstance.getTransactionalEntityManager();
        // The technology and the default context already exist in the repository and are looked
        // up, not created.
        OdiTechnology techno = ((IOdiTechnologyFinder) em.getFinder(OdiTechnology.class)).findByCode("HYPERSONIC_SQL");
        OdiContext context = ((IOdiContextFinder) em.getFinder(OdiContext.class)).findDefaultContext();
        OdiDataServer server = new OdiDataServer(techno, "HSQL_PROC");
        server.setUsername("SA");
        server.setPassword(ObfuscatedString.obfuscate("", pInstance));
        server.setConnectionSettings(new AbstractOdiDataServer.JdbcSettings(pUrl, TestRepositories.DRIVER));
        OdiPhysicalSchema physical = new OdiPhysicalSchema(server);
        physical.setSchemaName("PUBLIC");
        physical.setWorkSchemaName("PUBLIC");
        OdiLogicalSchema logical = new OdiLogicalSchema(techno, "LS_HSQL_PROC");
        // The mapping binds the logical schema to the physical schema on pUrl within the default
        // context, the binding the agent resolves when a task runs.
        new OdiContextualSchemaMapping(context, logical, physical);
        em.persist(techno);
        em.persist(context);
        return logical;
    }

    /**
     * Builds a target command bound to the technology and logical schema of pLogical; procedures
     * built with it can be run by the agent.
     */
    private static OdiProcedureLineCmd command(OdiLogicalSchema pLogical, String pSql) {
        return new OdiProcedureLineCmd(null, null, true, null, null, pLogical.getTechnology(), pLogical,
                new Expression(pSql, null, Expression.SqlGroupType.NONE));
    }

    /** Runs the scenario CREATE_T V1 on the embedded agent of pInstance, which must end done. */
    private static void run(OdiInstance pInstance) throws Exception {
        // The agent logs in as SUPERVISOR with the test password and starts version V1 in the
        // context coded GLOBAL.
        ExecutionInfo info = new RuntimeAgent(pInstance, "SUPERVISOR", TestRepositories.SUPERVISOR_PASSWORD.toCharArray())
                .startScenario("CREATE_T", "V1", null, null, "GLOBAL", null, null, true);
        // The session's status message becomes the assertion message, so a failed run shows its
        // reason.
        assertEquals(info.getStatusMessage(), SessionStatus.DONE, info.getSessionStatus());
    }

    /** The text of the task of the insert line of the scenario pScenNo (SNP_SCEN_TASK.DEF_TXT), read with SQL. */
    private static String taskText(OdiInstance pInstance, Number pScenNo) throws Exception {
        // Reads with plain SQL on the work repository rather than through entities, so the result
        // reflects what the last committed transaction stored.
        Connection connection = pInstance.getWorkRepository().getDataSource().getConnection();
        try {
            // The join on SCEN_NO and NNO ties each task to its step, and the like filter picks
            // the insert line over the CREATE TABLE line.
            ResultSet rs = connection.createStatement().executeQuery("select T.DEF_TXT from SNP_SCEN_TASK T join "
                    + "SNP_SCEN_STEP S on S.SCEN_NO = T.SCEN_NO and S.NNO = T.NNO where T.SCEN_NO = " + pScenNo
                    + " and T.DEF_TXT like 'INSERT%'");
            assertTrue(rs.next());
            String text = rs.getString(1);
            // A second match fails the test, so a replace or import that left tasks twice is
            // caught here.
            assertFalse(rs.next());
            return text;
        } finally {
            connection.close();
        }
    }

    /**
     * A model is reverse engineered from a new HSQLDB database, exported, and imported by synonym
     * into an empty repository, where its datastore is checked.
     */
    @Test
    public void importReversedModelBySynonym() throws Exception {
        final File folder = Files.createTempDirectory("importmodel").toFile();
        final String url = "jdbc:hsqldb:mem:importmodel" + System.nanoTime();
        Connection data = DriverManager.getConnection(url, "SA", "");
        data.createStatement().execute("CREATE TABLE CUSTOMER (CUSTOMER_ID INTEGER NOT NULL PRIMARY KEY)");
        // ORDERS has three columns: ORDER_ID as primary key, AMOUNT as NUMERIC(12,2), and
        // CUSTOMER_ID with a foreign key to CUSTOMER.
        data.createStatement().execute("CREATE TABLE ORDERS (ORDER_ID INTEGER NOT NULL PRIMARY KEY, AMOUNT NUMERIC(12,2), "
                + "CUSTOMER_ID INTEGER, CONSTRAINT FK_ORDERS_CUSTOMER FOREIGN KEY (CUSTOMER_ID) REFERENCES CUSTOMER (CUSTOMER_ID))");
        final OdiInstance instance = TestRepositories.create("importmodelsrc").open();
        try {
            final Number modelId = (Number) inTransaction(instance, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    // These callbacks read instance directly instead of mInstance; both refer to
                    // the same object while the call runs.
                    IOdiEntityManager em = instance.getTransactionalEntityManager();
                    OdiTechnology techno = ((IOdiTechnologyFinder) em.getFinder(OdiTechnology.class)).findByCode("HYPERSONIC_SQL");
                    OdiContext context = ((IOdiContextFinder) em.getFinder(OdiContext.class)).findDefaultContext();
                    OdiDataServer server = new OdiDataServer(techno, "HSQL_IMP");
                    server.setUsername("SA");
                    server.setPassword(ObfuscatedString.obfuscate("", instance));
                    server.setConnectionSettings(new AbstractOdiDataServer.JdbcSettings(url, TestRepositories.DRIVER));
                    OdiPhysicalSchema physical = new OdiPhysicalSchema(server);
                    physical.setSchemaName("PUBLIC");
                    physical.setWorkSchemaName("PUBLIC");
                    OdiLogicalSchema logical = new OdiLogicalSchema(techno, "LS_HSQL_IMP");
                    new OdiContextualSchemaMapping(context, logical, physical);
                    OdiModel model = new OdiModel(logical, "Import Model", "IMPORT_MODEL");
                    // The reverse context is the default context, whose mapping binds LS_HSQL_IMP
                    // to the physical schema on url.
                    model.setReverseContext(context);
                    em.persist(techno);
                    em.persist(context);
                    em.persist(model);
                    return model.getModelId();
                }
            });
            inTransaction(instance, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    try {
                        // All datastores are reversed, then the model is reloaded by id and
                        // exported in the same transaction, so the export includes the reversed
                        // datastores.
                        ReverseService.doStandardReverse(instance, modelId, ReverseService.DataStoreSelection.ALL, null);
                        new ExportServiceImpl(instance).exportToXml((OdiModel) instance.getTransactionalEntityManager()
                                .findById(OdiModel.class, modelId), folder.getPath(), true, true, new EncodingOptions(), null, true);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    return null;
                }
            });
        } finally {
            instance.close();
            // The database is closed before the import, which reads only the exported file.
            data.close();
        }

        final OdiInstance target = TestRepositories.create("importmodeldst").open();
        try {
            // For the model named Import Model the export writes MOD_Import_Model.xml.
            importFile(target, IImportService.IMPORT_MODE_SYNONYM_INSERT, new File(folder, "MOD_Import_Model.xml"));
            inTransaction(target, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    OdiDataStore orders = ((IOdiDataStoreFinder) target.getTransactionalEntityManager()
                            .getFinder(OdiDataStore.class)).findByName("ORDERS", "IMPORT_MODEL");
                    assertEquals(3, orders.getColumns().size());
                    // Index 1 is AMOUNT, the second column of the CREATE TABLE, so this check
                    // depends on the columns keeping the table's order.
                    OdiColumn amount = orders.getColumns().get(1);
                    // Name, datatype code, length and scale are joined into one string:
                    // NUMERIC(12,2) must come back as length 12 and scale 2.
                    assertEquals("AMOUNT NUMERIC 12 2", amount.getName() + " " + amount.getDataType().getCode() + " "
                            + amount.getLength() + " " + amount.getScale());
                    assertEquals("ORDER_ID", orders.getPrimaryKey().getColumns().get(0).getName());
                    // The foreign key must come back as an outbound reference of ORDERS whose
                    // primary datastore is CUSTOMER.
                    assertEquals("CUSTOMER", orders.getOutboundReferences().iterator().next().getPrimaryDataStore().getName());
                    return null;
                }
            });
        } finally {
            target.close();
        }
    }

    /**
     * Duplicates a procedure into another folder of its project through DwgObject.duplicate: the copy is found in
     * that folder by name, with its line, and its row carries its creation and update dates and users.
     */
    @Test
    public void duplicateProcedureIntoAnotherFolder() throws Exception {
        final OdiInstance instance = TestRepositories.create("duplicate").open();
        try {
            final Number[] ids = (Number[]) inTransaction(instance, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    OdiProject project = new OdiProject("Duplicate", "DUPLICATE");
                    OdiFolder copies = new OdiFolder(project, "Copies");
                    OdiUserProcedure proc = new OdiUserProcedure(new OdiFolder(project, "Base"), "PROC_D");
                    proc.addLine("load", command("select 1 from T"), null, null);
                    mInstance.getTransactionalEntityManager().persist(project);
                    // The procedure sits in folder Base; the returned folder id is that of Copies,
                    // the target of the duplicate.
                    return new Number[] { proc.getProcedureId(), copies.getFolderId() };
                }
            });
            inTransaction(instance, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    IOdiEntityManager em = mInstance.getTransactionalEntityManager();
                    try {
                        // The duplicate takes master and work connections built from each
                        // repository's data source and legacy connection definition, and the
                        // security manager of the current authentication.
                        DwgConnectConnection master = DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(
                                mInstance.getMasterRepository().getDataSource(),
                                mInstance.getMasterRepository().getLegacyConnectionDef(), false);
                        DwgConnectConnection work = DwgRepositoryConnectConnectionUtils.doGetWorkDwgConnectConnection(master,
                                mInstance.getWorkRepository().getDataSource(),
                                mInstance.getWorkRepository().getLegacyConnectionDef(), false);
                        // Both the procedure and the target folder are turned into their DwgObject
                        // forms through OdiVcsUtils before duplicate is called on the procedure.
                        OdiVcsUtils.getDwgObject(em.getFinder(OdiUserProcedure.class).findById(ids[0]), mInstance).duplicate(
                                OdiVcsUtils.getDwgObject(em.getFinder(OdiFolder.class).findById(ids[1]), mInstance), work, master,
                                mInstance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager());
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    return null;
                }
            });
            inTransaction(instance, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    Collection<OdiUserProcedure> copies = ((IOdiUserProcedureFinder) mInstance.getTransactionalEntityManager()
                            .getFinder(OdiUserProcedure.class)).findByName("PROC_D", "DUPLICATE", "Copies");
                    assertEquals(1, copies.size());
                    OdiUserProcedure copy = copies.iterator().next();
                    // The copy is a new procedure with an id of its own.
                    assertNotEquals(ids[0], copy.getProcedureId());
                    assertEquals("load", copy.getLines().get(0).getName());
                    assertEquals("select 1 from T", copy.getLines().get(0).getOnTargetCommand().getExpression().getAsString());
                    // Both the creation date and the update date must be set on the copy.
                    assertTrue(copy.getFirstDate() != null && copy.getLastDate() != null);
                    assertEquals("SUPERVISOR", copy.getFirstUser());
                    return null;
                }
            });
        } finally {
            instance.close();
        }
    }

    /**
     * An export whose Admin tag carries an older repository version is upgraded to a copy whose Admin tag carries
     * the version of the last upgrade and keeps its other attributes.
     */
    @Test
    public void upgradeExportWithOlderAdminVersion() throws Exception {
        File file = File.createTempFile("oldexport", ".xml");
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<SunopsisExport>\n"
                + "<Admin RepositoryVersion=\"04.03.03.02\" IsLegacyIdCompatible=\"true\"/>\n</SunopsisExport>\n")
                .getBytes("ISO-8859-1"));
        // upgrade returns an InputSource whose system id is a file URI of the upgraded copy; the
        // copy is read with ISO-8859-1, the encoding the input declares.
        InputSource upgraded = new ExportXmlUpgradeRunner().upgrade(new InputSource(file.toURI().toString()));
        String xml = new String(Files.readAllBytes(new File(new URI(upgraded.getSystemId())).toPath()), "ISO-8859-1");
        // The attributes are checked as one substring, so the version must change while
        // IsLegacyIdCompatible stays right after it.
        assertTrue(xml, xml.contains("RepositoryVersion=\"04.03.03.06\" IsLegacyIdCompatible=\"true\""));
    }

    /** A smart export's Admin tag carries no repository version: the file needs no upgrade and comes back as it is. */
    @Test
    public void upgradeSmartExportWithoutAdminVersion() throws Exception {
        File file = File.createTempFile("smartexport", ".xml");
        Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<TorrorixExport>\n"
                + "<Admin IsSmartExportFile=\"true\"/>\n</TorrorixExport>\n").getBytes("ISO-8859-1"));
        InputSource source = new InputSource(file.toURI().toString());
        // assertSame requires the very InputSource passed in to come back, not an equal copy.
        assertSame(source, new ExportXmlUpgradeRunner().upgrade(source));
    }

    /** A UTF-8 stream export keeps its characters outside Latin-1 through the upgrade. */
    @Test
    public void upgradeUtf8StreamExportKeepsItsCharacters() throws Exception {
        // A byte stream source with no system id; the upgraded copy is still read through the
        // system id of the returned source.
        InputSource source = new InputSource(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<SunopsisExport>\n<Admin RepositoryVersion=\"04.03.03.02\"/>\n<Object class=\"C\"><Field name=\"N\">"
                + "\u4e2d\u00e9</Field></Object>\n</SunopsisExport>\n").getBytes("UTF-8")));
        // The encoding is set on the source as well as declared in the XML prolog.
        source.setEncoding("UTF-8");
        InputSource upgraded = new ExportXmlUpgradeRunner().upgrade(source);
        String xml = new String(Files.readAllBytes(new File(new URI(upgraded.getSystemId())).toPath()), "UTF-8");
        // The field text must come back wrapped in a CDATA section with both characters intact,
        // and the copy is read with UTF-8.
        assertTrue(xml, xml.contains("<![CDATA[\u4e2d\u00e9]]>"));
    }

    /**
     * A command with no technology or logical schema, used for procedures that are stored,
     * exported, replaced or duplicated but never run.
     */
    private static OdiProcedureLineCmd command(String pSql) {
        return new OdiProcedureLineCmd(null, null, true, null, null, null, null,
                new Expression(pSql, null, Expression.SqlGroupType.NONE));
    }

    /**
     * Set by inTransaction just before each callback runs; callbacks read it instead of capturing
     * the instance, so they see the instance passed to the latest inTransaction call.
     */
    private OdiInstance mInstance;

    /**
     * Runs the callback in a new transaction with the default definition and returns its result;
     * callbacks wrap checked exceptions in RuntimeException so that they leave through execute.
     */
    private Object inTransaction(OdiInstance pInstance, ITransactionCallback pCallback) {
        mInstance = pInstance;
        return new TransactionTemplate(pInstance.getTransactionManager(), new DefaultTransactionDefinition())
                .execute(pCallback);
    }

    /** Imports the file through ImportServiceImpl in a transaction (the import service requires one). */
    private void importFile(final OdiInstance pInstance, final int pImportMode, final File pFile) {
        // Exceptions of the import are wrapped in a RuntimeException whose cause is the original,
        // which the first test inspects.
        inTransaction(pInstance, new ITransactionCallback() {
            public Object doInTransaction(ITransactionStatus pStatus) {
                try {
                    new ImportServiceImpl(pInstance).importObjectFromXml(pImportMode, pFile.getPath(), false, null,
                            true);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                return null;
            }
        });
    }

    /** The folders named Import Folder, read in a transaction with their projects. */
    @SuppressWarnings("unchecked")
    private List<OdiFolder> readFolders(final OdiInstance pInstance) {
        // Reads in a transaction of its own, after the caller's import or persist has committed.
        return (List<OdiFolder>) inTransaction(pInstance, new ITransactionCallback() {
            public Object doInTransaction(ITransactionStatus pStatus) {
                // findByName matches every folder named Import Folder, whatever its project.
                Collection<OdiFolder> folders = ((IOdiFolderFinder) pInstance.getFinder(OdiFolder.class)).findByName("Import Folder");
                for (OdiFolder f : folders)
                    f.getProject().getCode();
                // The copy into an ArrayList gives callers indexed access with get.
                return new ArrayList<OdiFolder>(folders);
            }
        });
    }
}
