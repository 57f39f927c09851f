/*
 * Tests export of repository objects to XML files by building objects in fresh test repositories,
 * running an export inside the same transaction, and then checking the written files as plain
 * strings. createAndExport owns the shared OdiInstance for the three tests that use a project,
 * folder, package and context: it opens the instance, creates the objects, hands them to an Export
 * callback and closes the instance in a finally block. The two model tests repeat that open,
 * transaction and close sequence inline because they build a model instead. The helpers read,
 * field and count decode the output and build or count the exact XML fragments the assertions look
 * for.
 */
package oracle.odi.impexp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrorix.core.FileAlreadyExistException;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpTable;
import com.torrorix.dwg.smartie.OdiDependencyObject;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.SnpsParam;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collections;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.TransactionCallbackWithoutResult;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;
import oracle.odi.generation.support.OdiScenarioGeneratorImpl;
import oracle.odi.impexp.smartie.IOdiDependencyObject;
import oracle.odi.impexp.smartie.ISmartExportable;
import oracle.odi.impexp.smartie.impl.DependencyServiceImpl;
import oracle.odi.impexp.smartie.impl.SmartExportServiceImpl;
import oracle.odi.impexp.support.ExportServiceImpl;
import oracle.odi.setup.TestRepositories;

import org.junit.Test;

/**
 * Creates a project with a folder and a package (work repository) and a context (master repository)
 * in new HSQLDB repositories, exports them through ExportServiceImpl.exportToXml and
 * SmartExportServiceImpl.exportToXml, and reads back the XML files written: one Object element per
 * repository object, with its class and its fields (name, code) as Field elements. A smart export of a model
 * writes its sub-model, its datastore and each column once, and leaves out a datastore in the exclude list.
 */
public class ExportServiceTest {

    /**
     * Callback run inside createAndExport's transaction with the freshly created objects; the
     * package parameter also gives the folder through getParentFolder, so no separate folder
     * argument is needed.
     */
    private interface Export {
        void run(OdiProject pProject, OdiPackage pPackage, OdiContext pContext) throws IOException;
    }

    @Test
    public void exportProjectRecursivelyAndContext() throws Exception {
        // A new temporary directory per test means folder.list() sees only the files written by
        // this test.
        final File folder = Files.createTempDirectory("export").toFile();
        createAndExport(new Export() {
            public void run(OdiProject pProject, OdiPackage pPackage, OdiContext pContext) throws IOException {
                ExportServiceImpl service = new ExportServiceImpl(mInstance);
                // The project call passes true as the fourth argument where the context call
                // passes false; the assertions below expect the folder to appear inside the
                // project file.
                service.exportToXml(pProject, folder.getPath(), true, true, new EncodingOptions(), null, true);
                service.exportToXml(pContext, folder.getPath(), true, false, new EncodingOptions(), null, true);
            }
        });
        // File.list gives no defined order, so the names are sorted before being compared as one
        // string.
        String[] files = folder.list();
        Arrays.sort(files);
        // Each expected name joins a type prefix with the object name, spaces turned into
        // underscores: "Export Project" gives PROJ_Export_Project.xml.
        assertEquals("[CONT_Export_Context.xml, PROJ_Export_Project.xml]", Arrays.toString(files));

        String project = read(new File(folder, "PROJ_Export_Project.xml"));
        assertTrue(project, project.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<TorrorixExport>\n"
                + "<Object class=\"com.torrorix.dwg.dbobj.SnpProject\">\n"));
        assertTrue(project, project.contains(field("ProjectCode", "EXPORT_PROJECT")));
        assertTrue(project, project.contains(field("ProjectName", "Export Project")));
        // Greater than zero, not just found: the XML declaration and root element already occupy
        // the start of the file, so the folder object must come after them.
        assertTrue(project, project.indexOf("<Object class=\"com.torrorix.dwg.dbobj.SnpFolder\">") > 0);
        assertTrue(project, project.contains(field("FolderName", "Export Folder")));

        String context = read(new File(folder, "CONT_Export_Context.xml"));
        assertTrue(context, context.contains("<Object class=\"com.torrorix.dwg.dbobj.SnpContext\">\n"));
        assertTrue(context, context.contains(field("ContextCode", "EXPORT_CTX")));
        assertTrue(context, context.contains(field("ContextName", "Export Context")));

        // Without overwrite, exporting again into the same folder fails on the existing file.
        try {
            // A second run builds another context named "Export Context", so its file name matches
            // the CONT_Export_Context.xml already in the folder.
            createAndExport(new Export() {
                public void run(OdiProject pProject, OdiPackage pPackage, OdiContext pContext) throws IOException {
                    new ExportServiceImpl(mInstance).exportToXml(pContext, folder.getPath(), false, false,
                            new EncodingOptions(), null, true);
                }
            });
            // fail throws an AssertionError, which is not a RuntimeException, so this line is not
            // swallowed by the catch below.
            fail("The context file was overwritten");
        } catch (RuntimeException e) {
            // Only the direct cause is checked; if the FileAlreadyExistException were wrapped one
            // level deeper this assertion would fail.
            assertTrue(e.getCause() instanceof FileAlreadyExistException);
        }
    }

    @Test
    public void exportAllScenariosOfAFolderWithMappingScenarios() throws Exception {
        final File folder = Files.createTempDirectory("exportscen").toFile();
        createAndExport(new Export() {
            public void run(OdiProject pProject, OdiPackage pPackage, OdiContext pContext) throws IOException {
                // Mapping creation and scenario generation can throw checked exceptions that
                // Export.run does not declare, so they are rethrown unchecked.
                try {
                    // The mapping is put in the package's folder, which is the same folder whose
                    // scenarios are exported below.
                    Mapping mapping = new Mapping("M_EXPORT", pPackage.getParentFolder(), pContext);
                    mInstance.getTransactionalEntityManager().persist(mapping);
                    new OdiScenarioGeneratorImpl(mInstance).generateScenario(mapping, "M_EXPORT", "001");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                // The package itself has no scenario here, so the only scenario in the folder is
                // the mapping's.
                new ExportServiceImpl(mInstance).exportAllScenarii(pPackage.getParentFolder(), folder.getPath(),
                        false, true, false, false, new EncodingOptions(), false, true, null, true);
            }
        });
        // The single file name is built from the scenario name and version: "M_EXPORT" plus "001"
        // gives SCEN_M_EXPORT001.xml.
        assertEquals("[SCEN_M_EXPORT001.xml]", Arrays.toString(folder.list()));
    }

    @Test
    public void smartExportPackageWithItsContainers() throws Exception {
        final File folder = Files.createTempDirectory("smartexport").toFile();
        createAndExport(new Export() {
            public void run(OdiProject pProject, OdiPackage pPackage, OdiContext pContext) throws IOException {
                // Only the package is listed for export; the assertions check that its project and
                // folder are written into the same file anyway.
                new SmartExportServiceImpl(mInstance).exportToXml(
                        Collections.<ISmartExportable> singletonList(pPackage), folder.getPath(), "smart.xml", true,
                        false, new EncodingOptions(), false, null, null, true);
            }
        });
        String smart = read(new File(folder, "smart.xml"));
        assertTrue(smart, smart.contains("<Admin IsSmartExportFile=\"true\"/>"));
        assertTrue(smart, smart.contains(field("ProjectCode", "EXPORT_PROJECT")));
        assertTrue(smart, smart.contains(field("FolderName", "Export Folder")));
        // The folder field must come before the package object, so containers are written ahead of
        // what they contain.
        assertTrue(smart, smart.indexOf(field("FolderName", "Export Folder")) < smart.indexOf(
                "<Object class=\"com.torrorix.dwg.dbobj.SnpPackage\">"));
    }

    @Test
    public void smartExportModelWritesEachObjectOnce() throws Exception {
        final File folder = Files.createTempDirectory("smartmodel").toFile();
        // This test assigns mInstance itself instead of calling createAndExport, because it needs
        // a model rather than a project.
        mInstance = TestRepositories.create("smartmodel").open();
        try {
            new TransactionTemplate(mInstance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new TransactionCallbackWithoutResult() {
                        @Override
                        protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
                            // The technology is looked up by code in the new repository and then
                            // given to the logical schema of the model.
                            OdiTechnology techno = ((IOdiTechnologyFinder) mInstance.getTransactionalEntityManager()
                                    .getFinder(OdiTechnology.class)).findByCode("HYPERSONIC_SQL");
                            OdiModel model = new OdiModel(new OdiLogicalSchema(techno, "LS_SMART"), "Smart Model", "SMART_MODEL");
                            // The datastore goes into the model's global sub-model, which is why
                            // exactly one SnpSubModel is expected below.
                            OdiDataStore orders = new OdiDataStore(model.getGlobalSubModel(), "ORDERS");
                            new OdiColumn(orders, "ID").setDataTypeCode("INTEGER");
                            new OdiColumn(orders, "LABEL").setDataTypeCode("VARCHAR");
                            mInstance.getTransactionalEntityManager().persist(techno);
                            mInstance.getTransactionalEntityManager().persist(model);
                            try {
                                new SmartExportServiceImpl(mInstance).exportToXml(
                                        Collections.<ISmartExportable> singletonList(model), folder.getPath(), "smart.xml",
                                        true, false, new EncodingOptions(), false, null, null, true);
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
        } finally {
            mInstance.close();
        }
        String smart = read(new File(folder, "smart.xml"));
        // Each count is taken from the Object elements only: one model, its one sub-model, one
        // datastore and its two columns, so any object written twice would raise a count.
        assertEquals(1, count(smart, "SnpModel"));
        assertEquals(1, count(smart, "SnpSubModel"));
        assertEquals(1, count(smart, "SnpTable"));
        assertEquals(2, count(smart, "SnpCol"));
    }

    @Test
    public void smartExportModelLeavesOutExcludedDatastore() throws Exception {
        final File folder = Files.createTempDirectory("smartexclude").toFile();
        mInstance = TestRepositories.create("smartexclude").open();
        try {
            new TransactionTemplate(mInstance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new TransactionCallbackWithoutResult() {
                        @Override
                        protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
                            OdiTechnology techno = ((IOdiTechnologyFinder) mInstance.getTransactionalEntityManager()
                                    .getFinder(OdiTechnology.class)).findByCode("HYPERSONIC_SQL");
                            OdiModel model = new OdiModel(new OdiLogicalSchema(techno, "LS_SMART"), "Smart Model", "SMART_MODEL");
                            // Two datastores with one column each; ITEMS is the one excluded
                            // below, so ORDERS and its single column should remain.
                            new OdiColumn(new OdiDataStore(model.getGlobalSubModel(), "ORDERS"), "ID").setDataTypeCode("INTEGER");
                            new OdiColumn(new OdiDataStore(model.getGlobalSubModel(), "ITEMS"), "LABEL").setDataTypeCode("VARCHAR");
                            mInstance.getTransactionalEntityManager().persist(techno);
                            mInstance.getTransactionalEntityManager().persist(model);
                            // Flushing pushes the pending inserts so that the lookups below, which
                            // query through the repository connections rather than the entity
                            // manager, can find the new model and datastore rows.
                            mInstance.getTransactionalEntityManager().flush();
                            new DwgObjectTemplate(mInstance).execute(new IWorkRepositoryDwgObjectCallback() {
                                public Object doAction(DwgSecurityManager pToken, DwgConnectConnection pMaster,
                                                       DwgConnectConnection pWork) {
                                    try {
                                        // The named parameter COD_MOD is bound into the where
                                        // clause with a VARCHAR value; get(0) takes the first
                                        // match and an empty result throws, which the catch below
                                        // rethrows.
                                        DwgObject smodel = (DwgObject) SnpModel.getObjectLst(new SnpsParam[] { new SnpsParam(
                                                "SMART_MODEL", Types.VARCHAR, "COD_MOD") }, pWork, pMaster, pToken, "COD_MOD=:COD_MOD").get(0);
                                        DwgObject items = (DwgObject) SnpTable.getObjectLst(new SnpsParam[] { new SnpsParam(
                                                "ITEMS", Types.VARCHAR, "TABLE_NAME") }, pWork, pMaster, pToken, "TABLE_NAME=:TABLE_NAME").get(0);
                                        // The first list holds the objects to export and the
                                        // second the objects to leave out, here the ITEMS
                                        // datastore.
                                        new DependencyServiceImpl(mInstance).exportToXml(
                                                Collections.<IOdiDependencyObject> singletonList(new OdiDependencyObject(smodel)),
                                                Collections.<IOdiDependencyObject> singletonList(new OdiDependencyObject(items)),
                                                null, folder.getPath(), "smart.xml", true, false, "1.0",
                                                EncodingOptions.DEFAULT_JAVA_CHARSET, EncodingOptions.DEFAULT_XML_CHARSET, null, false, null, null, false);
                                    } catch (Exception e) {
                                        throw new RuntimeException(e);
                                    }
                                    // The callback has no result to give back, so it returns null.
                                    return null;
                                }
                            });
                        }
                    });
        } finally {
            mInstance.close();
        }
        String smart = read(new File(folder, "smart.xml"));
        assertEquals(1, count(smart, "SnpModel"));
        assertEquals(1, count(smart, "SnpTable"));
        // Datastore names are written as CDATA, so checking for the wrapped name tells ORDERS and
        // ITEMS apart.
        assertTrue(smart, smart.contains("<![CDATA[ORDERS]]>"));
        assertTrue(smart, !smart.contains("<![CDATA[ITEMS]]>"));
        // One column is left because ITEMS's column goes with its excluded datastore.
        assertEquals(1, count(smart, "SnpCol"));
    }

    private static int count(String pXml, String pClass) {
        // A limit of -1 keeps trailing empty strings, so the piece count minus one always equals
        // the match count. For "a<X>b<X>", split gives ["a", "b", ""], length 3, so 2; without -1
        // the trailing empty piece is dropped and the result would be 1. The closing quote in the
        // pattern keeps a class such as SnpCol from matching longer class names.
        return pXml.split("<Object class=\"com.torrorix.dwg.dbobj." + pClass + "\">", -1).length - 1;
    }

    /**
     * Shared with the anonymous callbacks; each test assigns a newly opened instance and closes it
     * in a finally block, but the field is not reset afterwards.
     */
    private OdiInstance mInstance;

    /** Creates the objects in new repositories and runs the export in the same transaction. */
    private void createAndExport(final Export pExport) throws Exception {
        // Each call opens repositories under the same name "export", including the second run in
        // the first test.
        mInstance = TestRepositories.create("export").open();
        try {
            new TransactionTemplate(mInstance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new TransactionCallbackWithoutResult() {
                        @Override
                        protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
                            OdiProject project = new OdiProject("Export Project", "EXPORT_PROJECT");
                            // The folder and package are attached through their constructors; only
                            // the project and context are persisted explicitly.
                            OdiPackage pack = new OdiPackage(new OdiFolder(project, "Export Folder"), "Export Package");
                            OdiContext context = new OdiContext("Export Context", "EXPORT_CTX");
                            mInstance.getTransactionalEntityManager().persist(project);
                            mInstance.getTransactionalEntityManager().persist(context);
                            try {
                                // The export runs in the same transaction as the creation, so the
                                // objects are exported before any commit.
                                pExport.run(project, pack, context);
                            } catch (IOException e) {
                                // An IOException leaves the callback as a RuntimeException, which
                                // is the kind the first test catches.
                                throw new RuntimeException(e);
                            }
                        }
                    });
        } finally {
            // Closing in finally releases the instance even when the export or an assertion inside
            // the callback fails.
            mInstance.close();
        }
    }

    private static String field(String pName, String pValue) {
        // Builds one whole Field line, including the leading tab and trailing newline, so a match
        // checks the value and its layout together. field("ProjectCode", "EXPORT_PROJECT") gives a
        // tab, then <Field name="ProjectCode"
        // type="java.lang.String"><![CDATA[EXPORT_PROJECT]]></Field>, then a newline.
        return "\t<Field name=\"" + pName + "\" type=\"java.lang.String\"><![CDATA[" + pValue + "]]></Field>\n";
    }

    private static String read(File pFile) throws IOException {
        // The bytes are decoded with the export's default Java charset, so the text compared in
        // the assertions matches what was encoded.
        return new String(Files.readAllBytes(pFile.toPath()), Charset.forName(EncodingOptions.DEFAULT_JAVA_CHARSET));
    }
}
