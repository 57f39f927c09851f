package oracle.odi.impexp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrorix.core.SnpsZipTools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiUserProcedure;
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
import oracle.odi.impexp.support.ExportServiceImpl;
import oracle.odi.impexp.support.ImportServiceImpl;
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

    private OdiInstance mInstance;

    @Test
    public void smartImportCreatesThenMerges() throws Exception {
        final File folder = Files.createTempDirectory("smartimport").toFile();
        final File file = new File(folder, "smart.xml");
        mInstance = TestRepositories.create("smartsrc").open();
        try {
            inTransaction(new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    OdiProject project = new OdiProject("Smart Project", "SMART_PROJECT");
                    OdiPackage pack = new OdiPackage(new OdiFolder(project, "Smart Folder"), "Smart Package");
                    mInstance.getTransactionalEntityManager().persist(project);
                    try {
                        new SmartExportServiceImpl(mInstance).exportToXml(
                                Collections.<ISmartExportable> singletonList(pack), folder.getPath(), file.getName(),
                                true, false, new EncodingOptions(), false, null, null, true);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    return null;
                }
            });
        } finally {
            mInstance.close();
        }

        mInstance = TestRepositories.create("smartdst").open();
        try {
            ISmartImportInstanceImpl importer = new ISmartImportInstanceImpl(file.getPath(), null, mInstance);
            IOdiImportObject hierarchy = importer.getSmartImportHierarchy();
            assertEquals(0, hierarchy.getCriticalIssueCount(true, true));
            IOdiSmartImportReport report = importer.runSmartImport(hierarchy, null, null, null, null, true);
            String created = names(report.getWorkObjectCreateCopyList());
            assertTrue(created, created.contains("SNP_PROJECT Smart Project;") && created.contains("SNP_FOLDER Smart Folder;")
                    && created.contains("SNP_PACKAGE "));
            assertPackage();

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
                    new OdiFolder(project, "Smart Folder");
                    mInstance.getTransactionalEntityManager().persist(project);
                    try {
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
        SnpsZipTools.zipDirectoryXmlFiles(folder.getPath(), "solution.zip", folder.getPath(), "UTF-8");

        mInstance = TestRepositories.create("soldst").open();
        try {
            inTransaction(new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    try {
                        new ImportServiceImpl(mInstance).importSolution(IImportService.IMPORT_MODE_DUPLICATION,
                                new File(folder, "solution.zip").getPath(), false, null, null, true);
                    } catch (OdiImportException e) {
                        throw new RuntimeException(e);
                    }
                    return null;
                }
            });
            inTransaction(new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    Collection<OdiFolder> folders = ((IOdiFolderFinder) mInstance.getFinder(OdiFolder.class))
                            .findByName("Smart Folder");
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
     * id, name and folder: no shortcut reference is left in its row, and the export file writes it so.
     */
    @Test
    public void materializeShortcuts() throws Exception {
        final File folder = Files.createTempDirectory("shortcut").toFile();
        mInstance = TestRepositories.create("shortcut").open();
        try {
            final Number[] ids = (Number[]) inTransaction(new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    try {
                        OdiProject project = new OdiProject("Shortcut Project", "SHORTCUT_PROJECT");
                        Mapping base = new Mapping("MAP", new OdiFolder(project, "Base"));
                        Mapping sc1 = new Mapping("MAP", new OdiFolder(project, "Shortcuts 1"), base, null);
                        Mapping sc2 = new Mapping("MAP", new OdiFolder(project, "Shortcuts 2"), base, null);
                        OdiUserProcedure proc = new OdiUserProcedure((OdiFolder) base.getParentFolder(), "PROC");
                        proc.addLine("first");
                        proc.addLine("second");
                        OdiUserProcedure procSc = new OdiUserProcedure((OdiFolder) sc1.getParentFolder(), "PROC", proc);
                        mInstance.getTransactionalEntityManager().persist(project);
                        mInstance.getTransactionalEntityManager().flush();
                        return new Number[] { (Number) base.getInternalId(), (Number) sc1.getInternalId(),
                                (Number) sc2.getInternalId(), (Number) proc.getInternalId(),
                                (Number) procSc.getInternalId() };
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            assertEquals(ids[0].longValue(), mappingRow(ids[1])[0]);
            inTransaction(new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    Mapping sc1 = (Mapping) mInstance.getTransactionalEntityManager().getFinder(Mapping.class)
                            .findById(ids[1]);
                    try {
                        new OdiShortcutServiceImpl(mInstance).materializeShortcutable(sc1, false);
                        new OdiShortcutServiceImpl(mInstance).materializeShortcutable((OdiUserProcedure) mInstance
                                .getTransactionalEntityManager().getFinder(OdiUserProcedure.class).findById(ids[4]),
                                false);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    return null;
                }
            });
            assertEquals(Arrays.asList(null, "MAP", "Shortcuts 1"), Arrays.asList(mappingRow(ids[1])));
            assertEquals(Arrays.asList(null, "PROC", "Shortcuts 1", "first", "second"), procedureRow(ids[4]));
            assertEquals(Arrays.asList(null, "PROC", "Base", "first", "second"), procedureRow(ids[3]));
            final File file = new File(folder, "materialized.xml");
            inTransaction(new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    Mapping sc2 = (Mapping) mInstance.getTransactionalEntityManager().getFinder(Mapping.class)
                            .findById(ids[2]);
                    try {
                        new SmartExportServiceImpl(mInstance).exportToXml(
                                Collections.<ISmartExportable> singletonList(sc2), folder.getPath(), file.getName(),
                                true, false, new EncodingOptions(), true, null, null, true);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    return null;
                }
            });
            assertEquals(Arrays.asList(null, "MAP", "Shortcuts 2"), Arrays.asList(mappingRow(ids[2])));
            String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
            String sc2 = null;
            for (String obj : xml.split("<Object "))
                if (obj.contains("<Field name=\"IMapping\" type=\"com.torrorix.sql.DbInt\"><![CDATA[" + ids[2] + "]]>"))
                    sc2 = obj;
            assertTrue(xml, sc2 != null && sc2.contains("<Field name=\"IScMapping\" type=\"com.torrorix.sql.DbInt\"><![CDATA[null]]></Field>"));
        } finally {
            mInstance.close();
        }
    }

    /** The shortcut reference (I_SC_MAPPING), name and folder name of the mapping of id pId. */
    private Object[] mappingRow(Number pId) throws Exception {
        Connection connection = mInstance.getWorkRepository().getDataSource().getConnection();
        try {
            PreparedStatement st = connection.prepareStatement("select M.I_SC_MAPPING, M.NAME, F.FOLDER_NAME "
                    + "from SNP_MAPPING M join SNP_FOLDER F on F.I_FOLDER = M.I_FOLDER where M.I_MAPPING = ?");
            st.setLong(1, pId.longValue());
            ResultSet rs = st.executeQuery();
            assertTrue(rs.next());
            return new Object[] { rs.getObject(1) == null ? null : ((Number) rs.getObject(1)).longValue(),
                                  rs.getString(2), rs.getString(3) };
        } finally {
            connection.close();
        }
    }

    /** The shortcut reference (I_SC_TRT), name and folder name of the procedure of id pId, then its line names. */
    private List<Object> procedureRow(Number pId) throws Exception {
        Connection connection = mInstance.getWorkRepository().getDataSource().getConnection();
        try {
            PreparedStatement st = connection.prepareStatement("select T.I_SC_TRT, T.TRT_NAME, F.FOLDER_NAME, L.SQL_NAME "
                    + "from SNP_TRT T join SNP_FOLDER F on F.I_FOLDER = T.I_FOLDER "
                    + "left join SNP_LINE_TRT L on L.I_TRT = T.I_TRT where T.I_TRT = ? order by L.ORD_TRT");
            st.setLong(1, pId.longValue());
            ResultSet rs = st.executeQuery();
            List<Object> res = new java.util.ArrayList<Object>();
            while (rs.next()) {
                if (res.isEmpty())
                    res.addAll(Arrays.asList(rs.getObject(1) == null ? null : ((Number) rs.getObject(1)).longValue(),
                                             rs.getString(2), rs.getString(3)));
                res.add(rs.getString(4));
            }
            return res;
        } finally {
            connection.close();
        }
    }

    /** The target holds one Smart Package, in Smart Folder of the one project SMART_PROJECT. */
    private void assertPackage() {
        inTransaction(new ITransactionCallback() {
            public Object doInTransaction(ITransactionStatus pStatus) {
                Collection<OdiProject> projects = ((IOdiProjectFinder) mInstance.getFinder(OdiProject.class)).findAll();
                assertEquals(1, projects.size());
                assertEquals("Smart Project", projects.iterator().next().getName());
                Collection<OdiPackage> packs = ((IOdiPackageFinder) mInstance.getFinder(OdiPackage.class)).findByName(
                        "Smart Package", "SMART_PROJECT", "Smart Folder");
                assertEquals(1, packs.size());
                assertEquals("SMART_PROJECT", packs.iterator().next().getParentFolder().getProject().getCode());
                return null;
            }
        });
    }

    private static String names(List<?> pLines) {
        StringBuilder res = new StringBuilder();
        for (Object line : pLines)
            res.append(((Map<?, ?>) line).get(IOdiSmartImportReport.OBJ_TYPE)).append(' ')
                    .append(((Map<?, ?>) line).get(IOdiSmartImportReport.OBJ_NAME)).append(';');
        return res.toString();
    }

    private Object inTransaction(ITransactionCallback pCallback) {
        return new TransactionTemplate(mInstance.getTransactionManager(), new DefaultTransactionDefinition())
                .execute(pCallback);
    }
}
