/*
 * Exercises export, import and shortcut materialization end to end against repositories built by
 * TestRepositories.create and opened into the shared mInstance field. Each test builds objects
 * inside a callback run by inTransaction. It then checks the outcome in two ways: through the
 * domain finders inside a later transaction, and by reading work-repository tables over plain JDBC
 * through mappingRow and rows. Every helper reads mInstance, so a test must assign it before
 * calling them, and each finally block closes the current instance before the next one replaces
 * it. Export files go to temp directories and are read back from disk, so each export call must
 * return before the matching import or XML scan starts.
 */
package oracle.odi.impexp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrorix.core.SnpsZipTools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProcedureLineCmd;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.ProcedureOption;
import oracle.odi.domain.project.StepProcedure;
import oracle.odi.domain.project.StepVariable;
import oracle.odi.domain.project.finder.IOdiFolderFinder;
import oracle.odi.domain.project.finder.IOdiPackageFinder;
import oracle.odi.domain.project.finder.IOdiProjectFinder;
import oracle.odi.impexp.smartie.IOdiImportObject;
import oracle.odi.impexp.smartie.IOdiSmartImportReport;
import oracle.odi.impexp.smartie.ISmartExportable;
import oracle.odi.impexp.smartie.impl.ISmartImportInstanceImpl;
import oracle.odi.impexp.smartie.impl.SmartExportServiceImpl;
import oracle.odi.impexp.smartie.impl.SmartImportServiceImpl;
import oracle.odi.domain.shortcuts.support.OdiShortcutServiceImpl;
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
import oracle.odi.impexp.support.ExportServiceImpl;
import oracle.odi.impexp.support.ImportServiceImpl;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.invocation.ExecutionInfo.SessionStatus;
import oracle.odi.setup.TestRepositories;

import org.junit.Test;

/**
 * Smart exports a package with its folder and project (SmartExportServiceImpl) from new HSQLDB repositories and
 * smart imports the file (ISmartImportInstanceImpl, default actions) into other new repositories: the project, folder
 * and package are created there and the report names them as created; importing the file again
 * (SmartImportServiceImpl.importObjectsFromXml) matches them by global id and merges them (the default action),
 * creating no duplicate. Also imports a project exported (ExportServiceImpl) and zipped as a solution through
 * ImportServiceImpl.importSolution (SnpSolution.importFromZip) into new repositories by duplication.
 */
public class SmartImportTest {

    /**
     * The instance that every helper and callback works on; tests reassign it when they switch
     * from a source repository to a target one, so helpers always act on whichever repository was
     * opened last.
     */
    private OdiInstance mInstance;

    @Test
    public void smartImportCreatesThenMerges() throws Exception {
        // The export writes smart.xml here, and the import later reads it back from the same path
        // in a separate repository.
        final File folder = Files.createTempDirectory("smartimport").toFile();
        final File file = new File(folder, "smart.xml");
        // The source repository is closed in the finally block before the target is created, so
        // the file is the only thing carried from one to the other.
        mInstance = TestRepositories.create("smartsrc").open();
        try {
            // The export runs inside the same transaction as the persist and after it, so the
            // objects it reads are the ones just handed to the entity manager.
            inTransaction(new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    OdiProject project = new OdiProject("Smart Project", "SMART_PROJECT");
                    // Only the project is persisted below; the folder and package are reached from
                    // it, which the later assertions on the imported package rely on.
                    OdiPackage pack = new OdiPackage(new OdiFolder(project, "Smart Folder"), "Smart Package");
                    mInstance.getTransactionalEntityManager().persist(project);
                    try {
                        // Only the package is exported explicitly; the project and folder reach
                        // the file as its parents, as the created-list assertion checks. The
                        // seventh argument is false here, while materializeShortcuts passes true
                        // for its materialized export.
                        new SmartExportServiceImpl(mInstance).exportToXml(
                                Collections.<ISmartExportable> singletonList(pack), folder.getPath(), file.getName(),
                                true, false, new EncodingOptions(), false, null, null, true);
                    } catch (IOException e) {
                        // doInTransaction cannot throw the checked IOException, so it is wrapped;
                        // the unchecked exception leaves the template and fails the test.
                        throw new RuntimeException(e);
                    }
                    return null;
                }
            });
        } finally {
            mInstance.close();
        }

        // A differently named target repository, so the project, folder and package do not exist
        // there before the first import.
        mInstance = TestRepositories.create("smartdst").open();
        try {
            ISmartImportInstanceImpl importer = new ISmartImportInstanceImpl(file.getPath(), null, mInstance);
            IOdiImportObject hierarchy = importer.getSmartImportHierarchy();
            // The analysis of the file against the empty target must report no critical issues
            // before anything is imported.
            assertEquals(0, hierarchy.getCriticalIssueCount(true, true));
            // Runs the import on the hierarchy just analysed, without changing the default action
            // of any node.
            IOdiSmartImportReport report = importer.runSmartImport(hierarchy, null, null, null, null, true);
            // names flattens the report's create list into "TYPE NAME;" entries; for example, the
            // project becomes "SNP_PROJECT Smart Project;". The package check below matches only
            // the "SNP_PACKAGE " prefix, so any package name passes it.
            String created = names(report.getWorkObjectCreateCopyList());
            assertTrue(created, created.contains("SNP_PROJECT Smart Project;") && created.contains("SNP_FOLDER Smart Folder;")
                    && created.contains("SNP_PACKAGE "));
            // The first check: exactly one project and one package after the creating import.
            assertPackage();

            // The same file is imported again through the other service. The assertPackage call
            // that follows still requires exactly one project and one matching package, so an
            // import that made a second copy fails there.
            new SmartImportServiceImpl(mInstance).importObjectsFromXml(file.getPath(), null, true);
            assertPackage();
        } finally {
            mInstance.close();
        }
    }

    @Test
    public void importSolutionZipByDuplication() throws Exception {
        final File folder = Files.createTempDirectory("solution").toFile();
        mInstance = TestRepositories.create("solsrc").open();
        try {
            inTransaction(new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    OdiProject project = new OdiProject("Smart Project", "SMART_PROJECT");
                    // The folder exists only as a child of the project; the target check below
                    // finds it by name and follows it back to the project.
                    new OdiFolder(project, "Smart Folder");
                    mInstance.getTransactionalEntityManager().persist(project);
                    try {
                        // Writes the project's XML export files into the temp directory; the zip
                        // step afterwards packs every XML file found there.
                        new ExportServiceImpl(mInstance).exportToXml(project, folder.getPath(), true, true,
                                new EncodingOptions(), null, true);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    return null;
                }
            });
        } finally {
            mInstance.close();
        }
        // Runs after the source instance is closed and builds solution.zip, UTF-8 encoded, in the
        // same directory it reads from.
        SnpsZipTools.zipDirectoryXmlFiles(folder.getPath(), "solution.zip", folder.getPath(), "UTF-8");

        mInstance = TestRepositories.create("soldst").open();
        try {
            inTransaction(new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    try {
                        // The solution is imported in duplication mode inside its own transaction,
                        // and the import exception is wrapped for the same reason as the
                        // IOException above.
                        new ImportServiceImpl(mInstance).importSolution(IImportService.IMPORT_MODE_DUPLICATION,
                                new File(folder, "solution.zip").getPath(), false, null, null, true);
                    } catch (OdiImportException e) {
                        throw new RuntimeException(e);
                    }
                    return null;
                }
            });
            // The check runs in a separate transaction that starts after the import's transaction
            // has completed.
            inTransaction(new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    Collection<OdiFolder> folders = ((IOdiFolderFinder) mInstance.getFinder(OdiFolder.class))
                            .findByName("Smart Folder");
                    // Exactly one folder of that name must exist, and it must belong to the
                    // project with code SMART_PROJECT.
                    assertEquals(1, folders.size());
                    assertEquals("SMART_PROJECT", folders.iterator().next().getProject().getCode());
                    return null;
                }
            });
        } finally {
            mInstance.close();
        }
    }

    /**
     * Two shortcuts of a mapping in another folder: the first is materialized (OdiShortcutServiceImpl), the second
     * smart exported with shortcuts materialized (SmartExportServiceImpl). Each becomes a real mapping under its own
     * id, name and folder: no shortcut reference is left in its row, and the export file writes it so. A shortcut of
     * a procedure in another folder and one of a datastore in another model are materialized the same way: each
     * holds copies of the lines or columns of its base under its own id, in its own folder or model.
     */
    @Test
    public void materializeShortcuts() throws Exception {
        final File folder = Files.createTempDirectory("shortcut").toFile();
        mInstance = TestRepositories.create("shortcut").open();
        try {
            // The returned ids are, by index: 0 base mapping, 1 first shortcut, 2 second shortcut,
            // 3 base procedure, 4 procedure shortcut, 5 base datastore, 6 datastore shortcut, 7
            // Model 2.
            final Number[] ids = (Number[]) inTransaction(new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    try {
                        OdiProject project = new OdiProject("Shortcut Project", "SHORTCUT_PROJECT");
                        Mapping base = new Mapping("MAP", new OdiFolder(project, "Base"));
                        // Passing base makes sc1, and sc2 below, shortcuts of the mapping in the
                        // Base folder, each placed in its own folder.
                        Mapping sc1 = new Mapping("MAP", new OdiFolder(project, "Shortcuts 1"), base, null);
                        Mapping sc2 = new Mapping("MAP", new OdiFolder(project, "Shortcuts 2"), base, null);
                        OdiUserProcedure proc = new OdiUserProcedure((OdiFolder) base.getParentFolder(), "PROC");
                        proc.addLine("first");
                        proc.addLine("second");
                        // The procedure shortcut sits in sc1's folder, Shortcuts 1, with proc in
                        // Base as its base.
                        OdiUserProcedure procSc = new OdiUserProcedure((OdiFolder) sc1.getParentFolder(), "PROC", proc);
                        OdiTechnology techno = ((IOdiTechnologyFinder) mInstance.getTransactionalEntityManager()
                                .getFinder(OdiTechnology.class)).findByCode("HYPERSONIC_SQL");
                        OdiLogicalSchema logical = new OdiLogicalSchema(techno, "LS_SHORTCUT");
                        OdiModel model1 = new OdiModel(logical, "Model 1", "MODEL_1");
                        OdiModel model2 = new OdiModel(logical, "Model 2", "MODEL_2");
                        OdiDataStore table = new OdiDataStore(model1, "CUSTOMER");
                        new OdiColumn(table, "ID");
                        new OdiColumn(table, "NAME");
                        // The datastore shortcut lives in Model 2 while its base, with the two
                        // columns, lives in Model 1.
                        OdiDataStore tableSc = new OdiDataStore(model2, "CUSTOMER", table);
                        mInstance.getTransactionalEntityManager().persist(techno);
                        mInstance.getTransactionalEntityManager().persist(model1);
                        mInstance.getTransactionalEntityManager().persist(model2);
                        mInstance.getTransactionalEntityManager().persist(project);
                        // Flushes the pending inserts before the ids are read, so each getter
                        // returns the id of a written row.
                        mInstance.getTransactionalEntityManager().flush();
                        return new Number[] { base.getInternalId(), sc1.getInternalId(),
                                sc2.getInternalId(), (Number) proc.getInternalId(),
                                (Number) procSc.getInternalId(), table.getDataStoreId(), tableSc.getDataStoreId(),
                                model2.getModelId() };
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            // Before materialization, sc1's row still refers to the base mapping; mappingRow
            // returns the reference as a long so that it compares with ids[0].longValue().
            assertEquals(ids[0].longValue(), mappingRow(ids[1])[0]);
            inTransaction(new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    // Each shortcut is reloaded by id in a fresh transaction before it is
                    // materialized.
                    Mapping sc1 = (Mapping) mInstance.getTransactionalEntityManager().getFinder(Mapping.class)
                            .findById(ids[1]);
                    try {
                        new OdiShortcutServiceImpl(mInstance).materializeShortcutable(sc1, false);
                        new OdiShortcutServiceImpl(mInstance).materializeShortcutable((OdiUserProcedure) mInstance
                                .getTransactionalEntityManager().getFinder(OdiUserProcedure.class).findById(ids[4]),
                                false);
                        new OdiShortcutServiceImpl(mInstance).materializeShortcutable((OdiDataStore) mInstance
                                .getTransactionalEntityManager().getFinder(OdiDataStore.class).findById(ids[6]), false);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    return null;
                }
            });
            // After materialization, sc1's row has no shortcut reference and keeps its own name
            // MAP and folder Shortcuts 1.
            assertEquals(Arrays.asList(null, "MAP", "Shortcuts 1"), Arrays.asList(mappingRow(ids[1])));
            // The query returns one row per procedure line in ORD_TRT order: shortcut reference,
            // procedure name, folder name and line name.
            String proc = "select T.I_SC_TRT, T.TRT_NAME, F.FOLDER_NAME, L.SQL_NAME from SNP_TRT T join SNP_FOLDER F "
                    + "on F.I_FOLDER = T.I_FOLDER join SNP_LINE_TRT L on L.I_TRT = T.I_TRT where T.I_TRT = ? order by L.ORD_TRT";
            // The former procedure shortcut now holds its own two lines, first then second, in
            // Shortcuts 1, with no reference left.
            assertEquals("[[null, PROC, Shortcuts 1, first], [null, PROC, Shortcuts 1, second]]", rows(proc, ids[4]));
            // The base procedure is unchanged: it is still in Base with its two lines.
            assertEquals("[[null, PROC, Base, first], [null, PROC, Base, second]]", rows(proc, ids[3]));
            // The query returns one row per column, ordered by name so that ID comes before NAME,
            // along with the table's shortcut reference and model id.
            String table = "select T.I_SC_TABLE, T.I_MOD, C.COL_NAME from SNP_TABLE T join SNP_COL C "
                    + "on C.I_TABLE = T.I_TABLE where T.I_TABLE = ? order by C.COL_NAME";
            // Both copied columns belong to the former shortcut, whose model id equals ids[7], the
            // id of Model 2.
            assertEquals("[[null, " + ids[7] + ", ID], [null, " + ids[7] + ", NAME]]", rows(table, ids[6]));
            // sc2 is still a shortcut at this point; only the export with materialization turns it
            // into a real mapping.
            final File file = new File(folder, "materialized.xml");
            inTransaction(new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    Mapping sc2 = (Mapping) mInstance.getTransactionalEntityManager().getFinder(Mapping.class)
                            .findById(ids[2]);
                    try {
                        // The seventh argument is true here, and the checks below depend on it:
                        // both the row and the file lose the shortcut reference.
                        new SmartExportServiceImpl(mInstance).exportToXml(
                                Collections.<ISmartExportable> singletonList(sc2), folder.getPath(), file.getName(),
                                true, false, new EncodingOptions(), true, null, null, true);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    return null;
                }
            });
            // The repository row of sc2 is checked as well as the file, so the export changed the
            // stored mapping and not only its written form.
            assertEquals(Arrays.asList(null, "MAP", "Shortcuts 2"), Arrays.asList(mappingRow(ids[2])));
            String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
            String sc2 = null;
            // Splits the file at each "<Object " tag and keeps the chunk whose IMapping field
            // holds sc2's id; for example, an id of 5 matches CDATA[5]]>. If several chunks match,
            // the last one wins.
            for (String obj : xml.split("<Object "))
                if (obj.contains("<Field name=\"IMapping\" type=\"com.torrorix.sql.DbInt\"><![CDATA[" + ids[2] + "]]>"))
                    sc2 = obj;
            // The whole XML serves as the failure message, so a missing chunk or a non-null
            // IScMapping shows what was written.
            assertTrue(xml, sc2 != null && sc2.contains("<Field name=\"IScMapping\" type=\"com.torrorix.sql.DbInt\"><![CDATA[null]]></Field>"));
        } finally {
            mInstance.close();
        }
    }

    /**
     * A shortcut of a package in another folder is materialized (OdiShortcutServiceImpl): it holds copies of the
     * steps of its base under its own id (a variable step setting PACK.N to 7, then on success a procedure step
     * writing #PACK.N into T, and 8 by the option RUN it checks), with the variable step's value text, the success
     * link and the checked option following the copies, and a copy of the description of its base, while the base
     * keeps its own. The scenario of the materialized package generates and runs: T holds 7 and 8.
     */
    @Test
    public void materializePackageShortcut() throws Exception {
        // nanoTime makes the in-memory database URL unique for each run, so table T does not exist
        // before the scenario creates it.
        String url = "jdbc:hsqldb:mem:packsc" + System.nanoTime();
        // This connection reads T after the scenario run and is closed last in the finally block.
        Connection data = DriverManager.getConnection(url, "SA", "");
        mInstance = TestRepositories.create("packsc").open();
        try {
            // A final copy of the URL so that the anonymous callback can use it.
            final String dataUrl = url;
            final Number[] ids = (Number[]) inTransaction(new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    IOdiEntityManager em = mInstance.getTransactionalEntityManager();
                    OdiTechnology techno = ((IOdiTechnologyFinder) em.getFinder(OdiTechnology.class))
                            .findByCode("HYPERSONIC_SQL");
                    OdiContext context = ((IOdiContextFinder) em.getFinder(OdiContext.class)).findDefaultContext();
                    OdiDataServer server = new OdiDataServer(techno, "HSQL_PACK_SC");
                    server.setUsername("SA");
                    server.setPassword(ObfuscatedString.obfuscate("", mInstance));
                    // The data server points at the same URL as the test's own connection, so the
                    // scenario writes to the database the assertions read.
                    server.setConnectionSettings(new AbstractOdiDataServer.JdbcSettings(dataUrl, TestRepositories.DRIVER));
                    OdiPhysicalSchema physical = new OdiPhysicalSchema(server);
                    physical.setSchemaName("PUBLIC");
                    physical.setWorkSchemaName("PUBLIC");
                    OdiLogicalSchema logical = new OdiLogicalSchema(techno, "LS_PACK_SC");
                    // Maps LS_PACK_SC to the PUBLIC schema on that server in the default context;
                    // the procedure lines and the variable all run through this logical schema.
                    new OdiContextualSchemaMapping(context, logical, physical);
                    OdiProject project = new OdiProject("Pack", "PACK");
                    // The variable is N in project code PACK, which is why the insert line refers
                    // to it as #PACK.N.
                    OdiVariable var = new OdiVariable(project, "N");
                    var.setDataType(OdiVariable.DataType.NUMERIC);
                    var.setLogicalSchema(logical);
                    OdiFolder base = new OdiFolder(project, "Base");
                    OdiUserProcedure proc = new OdiUserProcedure(base, "WRITE");
                    proc.addLine("create", new OdiProcedureLineCmd(null, null, true, null, null, techno, logical,
                            new Expression("CREATE TABLE T (N INTEGER)", null, Expression.SqlGroupType.NONE)), null, null);
                    proc.addLine("insert", new OdiProcedureLineCmd(null, null, true, null, null, techno, logical,
                            new Expression("INSERT INTO T VALUES (#PACK.N)", null, Expression.SqlGroupType.NONE)), null, null);
                    // The third line is generated only when option RUN is checked. RUN is created
                    // here with the value false, and the step below sets it to true, so 8 is
                    // written only through the step's option.
                    proc.addLine("insert 8", new OdiProcedureLineCmd(null, null, true, null, null, techno, logical,
                            new Expression("INSERT INTO T VALUES (8)", null, Expression.SqlGroupType.NONE)), null, null)
                            .addGenerationConditionOption(proc.addOption("RUN", ProcedureOption.OptionType.CHECKBOX, Boolean.FALSE));
                    OdiPackage pack = new OdiPackage(base, "LOAD");
                    pack.setDescription("Loads T");
                    StepVariable set = new StepVariable(pack, var, "set");
                    set.setAction(new StepVariable.SetVariable("7"));
                    StepProcedure write = new StepProcedure(pack, proc, "write");
                    // The procedure has exactly one option, RUN, so index 0 is that option.
                    write.getProcedureOptions().get(0).setValue(Boolean.TRUE);
                    // The success link runs write after set; the expected rows show this link as
                    // the next step of set.
                    set.setNextStepAfterSuccess(write);
                    // The shortcut is a package in the Shortcuts folder, with pack as its base.
                    OdiPackage shortcut = new OdiPackage(new OdiFolder(project, "Shortcuts"), "LOAD", pack);
                    em.persist(techno);
                    em.persist(context);
                    em.persist(project);
                    // Technology, context (which holds the schema mapping) and project are
                    // persisted, then flushed so that both package ids exist.
                    em.flush();
                    // Index 0 is the base package and index 1 the shortcut.
                    return new Number[] { (Number) pack.getInternalId(), (Number) shortcut.getInternalId() };
                }
            });
            inTransaction(new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    try {
                        new OdiShortcutServiceImpl(mInstance).materializeShortcutable((OdiPackage) mInstance
                                .getTransactionalEntityManager().getFinder(OdiPackage.class).findById(ids[1]), false);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    return null;
                }
            });
            // One row per step, ordered by name. The columns are: step name; whether the step has
            // no variable; the text of the variable value; whether it has no procedure; the name
            // of the next step on success (OK_NEXT_STEP holds that step's id as text, hence the
            // cast); and the option value stored for the step.
            String steps = "select S.STEP_NAME, S.I_VAR is null, X.FULL_TEXT, S.I_TRT is null, N.STEP_NAME, U.SHORT_VALUE "
                    + "from SNP_STEP S left join SNP_TXT_HEADER X on X.I_TXT = S.I_TXT_VAR_VALUE left join SNP_STEP N "
                    + "on N.I_PACKAGE = S.I_PACKAGE and cast(N.I_STEP as varchar(20)) = S.OK_NEXT_STEP "
                    + "left join SNP_UE_USED U on U.I_INSTANCE = S.I_STEP where S.I_PACKAGE = ? order by S.STEP_NAME";
            // set has a variable, value 7, no procedure and write as its next step; write has no
            // variable, a procedure, no next step and the RUN checkbox stored as 1.
            String expected = "[[set, false, 7, true, write, null], [write, true, null, false, null, 1]]";
            assertEquals(expected, rows(steps, ids[1]));
            // The same rows for the base show that materialization left the base steps as they
            // were.
            assertEquals(expected, rows(steps, ids[0]));
            // Counts shortcut steps that share a step id or a variable-value text id with a base
            // step. Zero means every copy has its own step and its own text, not a pointer to the
            // base's. The base id is bound as the parameter, and the shortcut id is concatenated
            // into the query.
            assertEquals("[[0]]", rows("select count(*) from SNP_STEP S join SNP_STEP B on B.I_PACKAGE = ? "
                    + "and (B.I_STEP = S.I_STEP or B.I_TXT_VAR_VALUE = S.I_TXT_VAR_VALUE) where S.I_PACKAGE = "
                    + ids[1], ids[0]));
            // The description text is the same, but the shortcut's text id differs from the
            // base's, so the shortcut owns a copy.
            assertEquals("[[Loads T, true]]", rows("select X.FULL_TEXT, P.I_TXT_PACK <> B.I_TXT_PACK from SNP_PACKAGE P "
                    + "join SNP_TXT_HEADER X on X.I_TXT = P.I_TXT_PACK join SNP_PACKAGE B on B.I_PACKAGE = " + ids[0]
                    + " where P.I_PACKAGE = ?", ids[1]));
            // The description is also read through the domain object, not only through the tables.
            assertEquals("Loads T", ((OdiPackage) mInstance.getTransactionalEntityManager().getFinder(OdiPackage.class)
                    .findById(ids[1])).getDescription());
            inTransaction(new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    try {
                        // Generates scenario LOAD_SC, version V1, from the materialized package in
                        // its own transaction, before the agent is asked to run it.
                        new OdiScenarioGeneratorImpl(mInstance).generateScenario((OdiPackage) mInstance
                                .getTransactionalEntityManager().getFinder(OdiPackage.class).findById(ids[1]),
                                "LOAD_SC", "V1");
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    return null;
                }
            });
            ExecutionInfo info = new RuntimeAgent(mInstance, "SUPERVISOR",
                    TestRepositories.SUPERVISOR_PASSWORD.toCharArray()).startScenario("LOAD_SC", "V1", null, null,
                    "GLOBAL", null, null, true);
            // The session must end DONE; its status message becomes the failure text.
            assertEquals(info.getStatusMessage(), SessionStatus.DONE, info.getSessionStatus());
            // Exactly two rows, ordered: 7, which the variable step supplies through #PACK.N, then
            // 8, which the line enabled by RUN writes.
            ResultSet rs = data.createStatement().executeQuery("select N from T order by N");
            assertTrue(rs.next());
            assertEquals(7, rs.getInt(1));
            assertTrue(rs.next());
            assertEquals(8, rs.getInt(1));
            assertFalse(rs.next());
        } finally {
            mInstance.close();
            data.close();
        }
    }

    /** The shortcut reference (I_SC_MAPPING), name and folder name of the mapping of id pId. */
    private Object[] mappingRow(Number pId) throws Exception {
        // Reads directly through the work repository's data source, outside any transaction
        // template, so it sees what earlier transactions stored.
        Connection connection = mInstance.getWorkRepository().getDataSource().getConnection();
        try {
            PreparedStatement st = connection.prepareStatement("select M.I_SC_MAPPING, M.NAME, F.FOLDER_NAME "
                    + "from SNP_MAPPING M join SNP_FOLDER F on F.I_FOLDER = M.I_FOLDER where M.I_MAPPING = ?");
            st.setLong(1, pId.longValue());
            ResultSet rs = st.executeQuery();
            // Fails the test if no mapping has the given id.
            assertTrue(rs.next());
            // The reference is converted to a long so that it compares with the ids' longValue; a
            // missing reference stays null.
            return new Object[] { rs.getObject(1) == null ? null : ((Number) rs.getObject(1)).longValue(),
                                  rs.getString(2), rs.getString(3) };
        } finally {
            connection.close();
        }
    }

    /** The rows of pSql run with the id pId, numbers as longs. */
    private String rows(String pSql, Number pId) throws Exception {
        Connection connection = mInstance.getWorkRepository().getDataSource().getConnection();
        try {
            PreparedStatement st = connection.prepareStatement(pSql);
            // Binds only the first parameter, so each query must have exactly one placeholder; ids
            // placed elsewhere are concatenated into the SQL.
            st.setLong(1, pId.longValue());
            ResultSet rs = st.executeQuery();
            List<List<Object>> res = new ArrayList<List<Object>>();
            while (rs.next()) {
                List<Object> row = new ArrayList<Object>();
                // Every numeric column is turned into a long, so counts, ids and flags print in
                // one form; for example, a count of zero prints as 0 in "[[0]]".
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                    row.add(rs.getObject(i) instanceof Number ? (Object) ((Number) rs.getObject(i)).longValue()
                                                              : rs.getObject(i));
                res.add(row);
            }
            // List.toString gives the "[[a, b], [c, d]]" form that the assertions compare against,
            // with nulls printed as null, and "[]" when there are no rows.
            return res.toString();
        } finally {
            connection.close();
        }
    }

    /** The target holds one Smart Package, in Smart Folder of the one project SMART_PROJECT. */
    private void assertPackage() {
        inTransaction(new ITransactionCallback() {
            public Object doInTransaction(ITransactionStatus pStatus) {
                // findAll must return exactly one project, so a second import that duplicated the
                // project fails here.
                Collection<OdiProject> projects = ((IOdiProjectFinder) mInstance.getFinder(OdiProject.class)).findAll();
                assertEquals(1, projects.size());
                assertEquals("Smart Project", projects.iterator().next().getName());
                // The package is looked up by name under project code SMART_PROJECT and folder
                // Smart Folder, and exactly one must match.
                Collection<OdiPackage> packs = ((IOdiPackageFinder) mInstance.getFinder(OdiPackage.class)).findByName(
                        "Smart Package", "SMART_PROJECT", "Smart Folder");
                assertEquals(1, packs.size());
                assertEquals("SMART_PROJECT", packs.iterator().next().getParentFolder().getProject().getCode());
                return null;
            }
        });
    }

    /**
     * Each report entry is a Map; its OBJ_TYPE and OBJ_NAME values are joined by a space and ended
     * with a semicolon. An empty list gives an empty string.
     */
    private static String names(List<?> pLines) {
        StringBuilder res = new StringBuilder();
        for (Object line : pLines)
            res.append(((Map<?, ?>) line).get(IOdiSmartImportReport.OBJ_TYPE)).append(' ')
                    .append(((Map<?, ?>) line).get(IOdiSmartImportReport.OBJ_NAME)).append(';');
        return res.toString();
    }

    /**
     * Builds a new template with the default definition on each call and returns the callback's
     * result, which the materialization tests cast to Number[].
     */
    private Object inTransaction(ITransactionCallback pCallback) {
        return new TransactionTemplate(mInstance.getTransactionManager(), new DefaultTransactionDefinition())
                .execute(pCallback);
    }
}
