/*
 * Three round-trip tests. Each builds objects in one newly created test repository, writes
 * deployment archives into a new temporary directory, applies them to a second new repository and
 * reads the result back inside transactions. The archive descriptors are also read straight from
 * the zip files, with no instance open. The third test follows a procedure's lines through an
 * initial archive, a patch and its rollback, then checks the log of applied archives in order.
 */
package oracle.odi.core.service.deployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiProcedureLineCmd;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.OdiUserProcedureLine;
import oracle.odi.domain.project.finder.IOdiProjectFinder;
import oracle.odi.domain.project.finder.IOdiUserProcedureFinder;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.setup.TestRepositories;

import org.junit.Test;

/**
 * Creates an initial deployment archive of a project and its folder from new HSQLDB repositories
 * (DeploymentService.createDeploymentArchiveFromRepoInternal), reads its descriptor back
 * (getDeploymentArchive: name, type, source, the project with its global id among the updated objects),
 * applies it to other new repositories (applyFullDeploymentArchive), finds the project with its folder
 * there under the same global id, and checks that applying it again fails (the work repository is no
 * longer empty); a patch archive of the project is then applied there with a rollback archive, made from the rows
 * the initial archive wrote. Second: the public form given only the folder collects its project through the dependency
 * service, and the archive applied to new repositories gives the project with its folder; the archive of the
 * whole repository holds the project. The objects log under the user's home is not kept
 * (ENABLE_APPLY_DA_PERFORMANCE_BOOST off).
 */
public class DeploymentServiceTest {

    @Test
    public void createInitialArchiveAndApplyToOtherRepositories() throws Exception {
        // The flag is static and shared by every test, so each test sets it itself and does not
        // depend on which test ran before.
        DeploymentService.ENABLE_APPLY_DA_PERFORMANCE_BOOST = false;
        // A new temporary directory for each run keeps archive files from clashing, and the patch
        // and rollback archives sit next to the initial one.
        File zip = new File(Files.createTempDirectory("deploy").toFile(), "initial.zip");
        File patch = new File(zip.getParentFile(), "patch.zip"), rollback = new File(zip.getParentFile(), "rollback.zip");
        // The opened instance is closed in the finally block, even when archive creation throws.
        final OdiInstance source = TestRepositories.create("deploysrc").open();
        String globalId;
        try {
            // Only the project is persisted; the folder, built with the project as its parent, is
            // returned so that the folder id and the project id can be read after the commit.
            OdiFolder folder = (OdiFolder) inTransaction(source, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    OdiProject project = new OdiProject("Deploy Project", "DEPLOY_PROJECT");
                    OdiFolder folder = new OdiFolder(project, "Deploy Folder");
                    source.getTransactionalEntityManager().persist(project);
                    return folder;
                }
            });
            // The source's global id is kept so that the project found in the target can be
            // matched to it after deployment.
            globalId = folder.getProject().getGlobalId();
            // The project and its folder are both named, which is why the descriptor later reports
            // two updated objects.
            DeploymentService.createDeploymentArchiveFromRepoInternal(source, Arrays.asList(new OdiObjectId(
                    OdiProject.class, folder.getProject().getProjectId()), new OdiObjectId(OdiFolder.class,
                    folder.getFolderId())), "Deploy", "Deploys a project",
                    DeploymentArchiveType.INITIAL, zip.getPath(), null, true, false, false, false);
            // The patch archive is built now, while the source is still open, but it is applied to
            // the target only after the initial archive.
            DeploymentService.createDeploymentArchiveFromRepo(source, Arrays.asList(new OdiObjectId(OdiProject.class,
                    folder.getProject().getProjectId())), "Patch", null, DeploymentArchiveType.PATCH, patch.getPath(),
                    false, null, false, false);
        } finally {
            source.close();
        }

        IDeploymentArchive archive = DeploymentService.getDeploymentArchive(zip.getPath());
        assertEquals("Deploy", archive.getName());
        assertEquals(DeploymentArchiveType.INITIAL, archive.getType());
        assertEquals(DeploymentArchiveSourceType.ODI, archive.getSourceType());
        assertEquals(2, archive.getUpdatedObjects().size());
        // The first updated object is expected to be the project, ahead of the folder.
        IOdiObjectGuid guid = archive.getUpdatedObjects().get(0);
        assertEquals(OdiProject.class, guid.getType());
        assertEquals(globalId, guid.getGlobalId());
        assertEquals("Deploy Project", guid.getName());
        // The project's object is reported as belonging to the work repository.
        assertEquals("WORK", guid.getObjectRepositoryType());

        final OdiInstance target = TestRepositories.create("deploydst").open();
        try {
            // The target was just created, so its work repository is still empty, as an initial
            // archive requires.
            DeploymentService.applyFullDeploymentArchive(target, zip.getPath(), false, null, true);
            OdiProject project = (OdiProject) inTransaction(target, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    OdiProject project = ((IOdiProjectFinder) target.getFinder(OdiProject.class))
                            .findByCode("DEPLOY_PROJECT");
                    assertNotNull(project);
                    assertEquals(1, project.getFolders().size());
                    // The result is thrown away; the call touches the folder inside the
                    // transaction, so the same read after the transaction returns finds it loaded.
                    project.getFolders().iterator().next().getName();
                    return project;
                }
            });
            assertEquals("Deploy Project", project.getName());
            assertEquals(globalId, project.getGlobalId());
            assertEquals("Deploy Folder", project.getFolders().iterator().next().getName());
            // an initial archive goes only to an empty work repository
            try {
                DeploymentService.applyFullDeploymentArchive(target, zip.getPath(), false, null, true);
                fail("The initial archive was applied twice");
            } catch (DeploymentServiceException e) {
                // This matches on part of the message text, so rewording that message breaks the
                // test.
                assertTrue(e.getMessage(), e.getMessage().contains("not empty"));
            }
            // the rollback archive of a patch is made from the rows the initial archive wrote, with their dates
            DeploymentService.applyPatchDeploymentArchive(target, patch.getPath(), true, rollback.getPath(), false,
                    null, true);
            // Only the rollback archive's type is checked here; what it restores is checked in the
            // third test.
            assertEquals(DeploymentArchiveType.ROLLBACK, DeploymentService.getDeploymentArchive(rollback.getPath())
                    .getType());
        } finally {
            target.close();
        }
    }

    @Test
    public void createArchiveWithDependenciesAndApplyToOtherRepositories() throws Exception {
        DeploymentService.ENABLE_APPLY_DA_PERFORMANCE_BOOST = false;
        File zip = new File(Files.createTempDirectory("deploy").toFile(), "withdeps.zip");
        File wholeZip = new File(zip.getParentFile(), "whole.zip");
        final OdiInstance source = TestRepositories.create("deploydepsrc").open();
        String globalId;
        try {
            OdiFolder folder = (OdiFolder) inTransaction(source, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    OdiProject project = new OdiProject("Dep Project", "DEP_PROJECT");
                    OdiFolder folder = new OdiFolder(project, "Dep Folder");
                    source.getTransactionalEntityManager().persist(project);
                    return folder;
                }
            });
            // only the folder is given: its project comes in as a dependency
            DeploymentService.createDeploymentArchiveFromRepo(source, Arrays.asList(new OdiObjectId(OdiFolder.class,
                    folder.getFolderId())), "DepDeploy", null, DeploymentArchiveType.INITIAL, zip.getPath(), false,
                    null, false, false);
            // The global id is read after the archive is built and is then looked for among the
            // whole-repository archive's entries.
            globalId = folder.getProject().getGlobalId();
            // the whole work repository: its one project, with the date read when the object was read
            DeploymentService.createDeploymentArchiveFromRepo(source, "Whole", null, wholeZip.getPath(), false, null,
                    false);
        } finally {
            source.close();
        }
        // Only the folder was named, yet two updated objects are expected: the folder and the
        // project it depends on.
        assertEquals(2, DeploymentService.getDeploymentArchive(zip.getPath()).getUpdatedObjects().size());
        boolean projectInWhole = false;
        for (IOdiObjectGuid whole : DeploymentService.getDeploymentArchive(wholeZip.getPath()).getUpdatedObjects()) {
            // Any entry with the project's global id sets the flag, and the or-assignment keeps it
            // true once set, whatever order the entries come in.
            projectInWhole |= globalId.equals(whole.getGlobalId());
        }
        assertTrue(projectInWhole);

        final OdiInstance target = TestRepositories.create("deploydepdst").open();
        try {
            DeploymentService.applyFullDeploymentArchive(target, zip.getPath(), false, null, true);
            String folderName = (String) inTransaction(target, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    OdiProject project = ((IOdiProjectFinder) target.getFinder(OdiProject.class))
                            .findByCode("DEP_PROJECT");
                    // If no project with that code reached the target, this line throws and the
                    // test fails.
                    assertEquals(1, project.getFolders().size());
                    return project.getFolders().iterator().next().getName();
                }
            });
            assertEquals("Dep Folder", folderName);
        } finally {
            target.close();
        }
    }

    @Test
    public void patchWithRollbackArchiveThenRollback() throws Exception {
        DeploymentService.ENABLE_APPLY_DA_PERFORMANCE_BOOST = false;
        File dir = Files.createTempDirectory("deploy").toFile();
        String init = new File(dir, "init.zip").getPath(), patch = new File(dir, "patch.zip").getPath();
        String rollback = new File(dir, "rollback.zip").getPath();
        // Both repositories stay open for the whole test, because the source is changed after its
        // first archive has been applied to the target.
        final OdiInstance source = TestRepositories.create("deploypatchsrc").open();
        final OdiInstance target = TestRepositories.create("deploypatchdst").open();
        try {
            // Procedure, folder and project are built in one chain and only the project is
            // persisted; the procedure starts with a single line, one.
            final OdiUserProcedure proc = (OdiUserProcedure) inTransaction(source, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    OdiUserProcedure proc = new OdiUserProcedure(new OdiFolder(new OdiProject("Patch Project",
                            "PATCH_PROJECT"), "Patch Folder"), "PROC_P");
                    proc.addLine("one", command(source, "SELECT 1 FROM DUAL"), null, null);
                    source.getTransactionalEntityManager().persist(proc.getFolder().getProject());
                    return proc;
                }
            });
            // The procedure id is kept because the patch archive names only the procedure.
            OdiObjectId procId = new OdiObjectId(OdiUserProcedure.class, proc.getProcedureId());
            DeploymentService.createDeploymentArchiveFromRepo(source, Arrays.asList(new OdiObjectId(OdiProject.class,
                    proc.getFolder().getProject().getProjectId()), new OdiObjectId(OdiFolder.class, proc.getFolder()
                    .getFolderId()), procId), "PatchInit", null, DeploymentArchiveType.INITIAL, init, false, null,
                    false, false);
            // The target now holds the procedure with line one alone, the state the rollback must
            // bring back.
            DeploymentService.applyFullDeploymentArchive(target, init, false, null, true);
            // Line two is added in the source in its own transaction, so the patch built next
            // carries lines one and two.
            inTransaction(source, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    ((IOdiUserProcedureFinder) source.getTransactionalEntityManager().getFinder(
                            OdiUserProcedure.class)).findByName("PROC_P").iterator().next().addLine("two",
                            command(source, "SELECT 2 FROM DUAL"), null, null);
                    return null;
                }
            });
            DeploymentService.createDeploymentArchiveFromRepo(source, Arrays.asList(procId), "Patch", null,
                    DeploymentArchiveType.PATCH, patch, false, null, false, false);

            // With the rollback flag on, applying the patch also writes the rollback archive to
            // the given path.
            DeploymentService.applyPatchDeploymentArchive(target, patch, true, rollback, false, null, true);
            // Lines are listed in the procedure's order, so the string checks both which lines
            // exist and their order.
            assertEquals("[one, two]", lines(target));
            assertEquals(DeploymentArchiveType.ROLLBACK, DeploymentService.getDeploymentArchive(rollback).getType());
            // the rollback archive holds line one only: line two goes
            DeploymentService.rollbackDeploymentArchive(target, rollback, null, true);
            assertEquals("[one]", lines(target));
            List<String> applied = new ArrayList<String>();
            // The log is expected in the order applied; the rollback keeps the patch's name,
            // Patch, but has type ROLLBACK.
            for (DeploymentArchiveLog log : DeploymentService.listAppliedDeploymentArchives(target)) {
                applied.add(log.getName() + "/" + log.getType());
            }
            assertEquals("[PatchInit/INITIAL, Patch/PATCH, Patch/ROLLBACK]", applied.toString());
        } finally {
            // Both instances are closed even when an assertion fails, the source first.
            source.close();
            target.close();
        }
    }

    /**
     * Looks up the technology with code HYPERSONIC_SQL through the transactional entity manager
     * and wraps the SQL in a command on it; it is only called from inside transactions.
     */
    private static OdiProcedureLineCmd command(OdiInstance pInstance, String pSql) {
        OdiTechnology techno = ((IOdiTechnologyFinder) pInstance.getTransactionalEntityManager().getFinder(
                OdiTechnology.class)).findByCode("HYPERSONIC_SQL");
        return new OdiProcedureLineCmd(null, null, true, null, null, techno, null, new Expression(pSql, null,
                Expression.SqlGroupType.NONE));
    }

    /**
     * Gives the names of the lines of the first procedure found under the name PROC_P, as a list
     * string such as [one, two].
     */
    private static String lines(final OdiInstance pInstance) {
        return (String) inTransaction(pInstance, new ITransactionCallback() {
            public Object doInTransaction(ITransactionStatus pStatus) {
                List<String> res = new ArrayList<String>();
                for (OdiUserProcedureLine line : ((IOdiUserProcedureFinder) pInstance.getTransactionalEntityManager()
                        .getFinder(OdiUserProcedure.class)).findByName("PROC_P").iterator().next().getLines()) {
                    res.add(line.getName());
                }
                return res.toString();
            }
        });
    }

    /**
     * Runs the callback in a new transaction with default settings and returns the callback's
     * result; each entity-manager read and write in these tests goes through it.
     */
    private static Object inTransaction(OdiInstance pInstance, ITransactionCallback pCallback) {
        return new TransactionTemplate(pInstance.getTransactionManager(), new DefaultTransactionDefinition())
                .execute(pCallback);
    }
}
