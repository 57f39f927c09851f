package oracle.odi.impexp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.finder.IOdiFolderFinder;
import oracle.odi.domain.project.finder.IOdiProjectFinder;
import oracle.odi.impexp.support.ExportServiceImpl;
import oracle.odi.impexp.support.ImportServiceImpl;
import oracle.odi.setup.TestRepositories;

import org.junit.Test;

/**
 * Exports a project with a folder (ExportServiceImpl) from new HSQLDB repositories and imports the file back through
 * ImportServiceImpl.importObjectFromXml: in duplication mode into the same repository (a second project with its
 * own folder, under new ids), and in synonym insert mode into other repositories (the same project under the same
 * id), where a second synonym insert of the same file fails as inconsistent.
 */
public class ImportServiceTest {

    private static final String FILE = "PROJ_Import_Project.xml";

    @Test
    public void importProjectByDuplicationAndBySynonym() throws Exception {
        final File folder = Files.createTempDirectory("import").toFile();
        TestRepositories source = TestRepositories.create("importsrc");
        OdiInstance instance = source.open();
        Number projectId;
        try {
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
            importFile(instance, IImportService.IMPORT_MODE_DUPLICATION, new File(folder, FILE));
            List<OdiFolder> folders = readFolders(instance);
            assertEquals(2, folders.size());
            assertEquals(2, ((IOdiProjectFinder) instance.getFinder(OdiProject.class)).findAll().size());
            OdiFolder copy = folders.get(0).getProject().getProjectId().equals(projectId) ? folders.get(1)
                    : folders.get(0);
            assertNotEquals(projectId, copy.getProject().getProjectId());
            assertEquals("IMPORT_PROJECT", copy.getProject().getCode());
            assertNotEquals(folders.get(0).getFolderId(), folders.get(1).getFolderId());
        } finally {
            instance.close();
        }

        instance = TestRepositories.create("importdst").open();
        try {
            importFile(instance, IImportService.IMPORT_MODE_SYNONYM_INSERT, new File(folder, FILE));
            List<OdiFolder> folders = readFolders(instance);
            assertEquals(1, folders.size());
            OdiProject project = folders.get(0).getProject();
            assertEquals(projectId, project.getProjectId());
            assertEquals("IMPORT_PROJECT", project.getCode());
            assertEquals("Import Project", project.getName());
            try {
                importFile(instance, IImportService.IMPORT_MODE_SYNONYM_INSERT, new File(folder, FILE));
                fail("The project was inserted twice");
            } catch (RuntimeException e) {
                assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof OdiImportNotConsistentSynonymException);
                assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("Import Project"));
            }
            assertEquals(1, readFolders(instance).size());
        } finally {
            instance.close();
        }
    }

    private OdiInstance mInstance;

    private Object inTransaction(OdiInstance pInstance, ITransactionCallback pCallback) {
        mInstance = pInstance;
        return new TransactionTemplate(pInstance.getTransactionManager(), new DefaultTransactionDefinition())
                .execute(pCallback);
    }

    /** Imports the file through ImportServiceImpl in a transaction (the import service requires one). */
    private void importFile(final OdiInstance pInstance, final int pImportMode, final File pFile) {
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
        return (List<OdiFolder>) inTransaction(pInstance, new ITransactionCallback() {
            public Object doInTransaction(ITransactionStatus pStatus) {
                Collection<OdiFolder> folders = ((IOdiFolderFinder) pInstance.getFinder(OdiFolder.class)).findByName("Import Folder");
                for (OdiFolder f : folders)
                    f.getProject().getCode();
                return new ArrayList<OdiFolder>(folders);
            }
        });
    }
}
