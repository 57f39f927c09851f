/*
 * Exercises version control of repositories against a local Subversion repository that
 * createSubversionRepository builds on disk, plus export diffing and row copying between
 * repositories. Each versioned test first runs configure, which opens a new instance for each
 * settings step. It then works through VersionManagementService, OdiVcsDelegate, DeploymentService
 * or SmartMergeService and checks the outcome in Subversion itself or by finding objects inside
 * inTransaction. tagNewProjectAndModel chains configure, persistProjectAndModel and the full tag
 * T1 and is shared by three tests. The diff and merge tests share project, procedure and command,
 * which look up DIFF_PROJECT, PROC_D and the Hypersonic SQL technology and are called only from
 * inside transactions.
 */
package oracle.odi.core.service.vcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpLineTrt;
import com.torrorix.dwg.dbobj.SnpMerge;
import com.torrorix.dwg.dbobj.SnpUfuncTechno;
import com.torrorix.dwg.diffing.DwgObjectWrapperWithChildren;
import com.torrorix.dwg.diffing.IOdiComparator;
import com.torrorix.dwg.diffing.IOdiDiffNode;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.dwgobject.DwgRepositoryConnectConnectionUtils;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionCallbackWithoutResult;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.service.deployment.DeploymentArchiveType;
import oracle.odi.core.service.deployment.DeploymentService;
import oracle.odi.core.service.diff.SmartDiffService;
import oracle.odi.core.service.merge.OdiSmartMergeException;
import oracle.odi.core.service.merge.SmartMergeService;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsRepositoryInfo;
import oracle.odi.core.service.vcs.generic.delegate.OdiVcsDelegate;
import oracle.odi.core.service.vcs.connection.OdiVcsRepositoryConnectionInfo;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiProcedureLineCmd;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.OdiUserProcedureLine;
import oracle.odi.domain.project.finder.IOdiProjectFinder;
import oracle.odi.domain.project.finder.IOdiUserProcedureFinder;
import oracle.odi.domain.topology.OdiLogicalAgent;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiLogicalAgentFinder;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.impexp.EncodingOptions;
import oracle.odi.impexp.support.ExportServiceImpl;
import oracle.odi.setup.TestRepositories;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;

/**
 * Configures new repositories against a local Subversion repository (file URL, project P with trunk and tags)
 * through VersionManagementService, creates a project and makes a full tag of the whole repository: the
 * objects not yet versioned are added to the trunk, which is copied under tags; the seeded KM templates are there
 * by name, with their global ids and texts; a deployment archive made from the tag applies to a new repository. Also: the smart diff of the exports of a project and its procedure
 * against the repository, after a folder and a line were added there, and a smart merge of the trunk into a repository
 * populated from a branch.
 */
public class SubversionVersionControlTest {

    @Test
    public void fullTagOfTheRepository() throws Exception {
        // The temporary root holds the Subversion repository, the working folders, the home folder
        // set by createSubversionRepository and any archive.
        File root = Files.createTempDirectory("svnvcs").toFile();
        SVNURL url = createSubversionRepository(root);
        OdiVcsRepositoryConnectionInfo connection = OdiVcsRepositoryConnectionInfo
                .createSvnConnectionUsingFileAuthentication(url.toString());
        // With the name "Svn" this creates "Svn Project" (code SVN_PROJECT) and "Svn Model", then
        // the tag T1.
        tagNewProjectAndModel(TestRepositories.create("svnvcs"), connection, new File(root, "work"), "Svn");

        SVNRepository svn = SVNRepositoryFactory.create(url);
        try {
            // Revision -1 asks Subversion for the latest revision.
            assertEquals(SVNNodeKind.DIR, svn.checkPath("P/tags/T1", -1));
            // The project file sits under the work repository tree in a folder named after the
            // project, with the prefix PROJ_ and the space kept.
            assertEquals(SVNNodeKind.FILE, svn.checkPath(
                    "P/tags/T1/Work Repository/Projects/Svn Project/PROJ_Svn Project.xml", -1));
            // A seeded KM template is filed by its name, with the global id a smart merge finds it by, and its text.
            ByteArrayOutputStream template = new ByteArrayOutputStream();
            // Writes the template file at the latest revision into the stream; no properties are
            // wanted, hence null.
            svn.getFile("P/tags/T1/Work Repository/Global Objects/Global Templates/SQL/KMTMP_SqlQuery.GENERIC.xml", -1,
                    null, template);
            // The file text serves as the failure message, so a missing id shows what the file
            // holds.
            assertTrue(template.toString("UTF-8"), template.toString("UTF-8").contains("7c0e5a42-93d1-4b6f-8e2a-000000001003"));
            assertTrue(template.toString("UTF-8"), template.toString("UTF-8").contains("\"TemplateText\""));
        } finally {
            // The session is closed even when an assertion fails.
            svn.closeSession();
        }
    }

    /**
     * A new repository populated from the tag of another one takes the ids of the tagged objects; a project and a
     * model created there afterwards take others.
     */
    @Test
    public void newProjectAndModelAfterARestoreFromATag() throws Exception {
        File root = Files.createTempDirectory("svnrestore").toFile();
        OdiVcsRepositoryConnectionInfo connection = OdiVcsRepositoryConnectionInfo
                .createSvnConnectionUsingFileAuthentication(createSubversionRepository(root).toString());
        tagNewProjectAndModel(TestRepositories.create("svnrestore"), connection, new File(root, "work"), "Svn");

        // A second, empty repository set, configured with populate true and working in its own
        // folder.
        TestRepositories fresh = TestRepositories.create("svnrestorefresh");
        configure(fresh, connection, new File(root, "fresh"), true);
        OdiInstance instance = fresh.open();
        try {
            // Fills the fresh repository from tag T1 with "Svn Project" and "Svn Model"; the
            // instance is closed before the next step opens another.
            VersionManagementService.populateOdiRepositoryFromTag(instance, connection, "T1", false);
        } finally {
            instance.close();
        }
        final OdiInstance odi = fresh.open();
        try {
            // Creates "New Project" (NEW_PROJECT) and "New Model" beside the restored objects.
            persistProjectAndModel(odi, "New");
            new TransactionTemplate(odi.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new TransactionCallbackWithoutResult() {
                        @Override
                        protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
                            // Two projects are expected, the restored "Svn Project" and "New
                            // Project"; any other count means the new one did not stand beside the
                            // restored one.
                            assertEquals(2, ((IOdiProjectFinder) odi.getTransactionalEntityManager()
                                    .getFinder(OdiProject.class)).findAll().size());
                        }
                    });
        } finally {
            odi.close();
        }
    }

    /** A logical agent created in a repository comes with its full tag into a new repository populated from it. */
    @Test
    public void logicalAgentRestoredFromATag() throws Exception {
        File root = Files.createTempDirectory("svnagent").toFile();
        OdiVcsRepositoryConnectionInfo connection = OdiVcsRepositoryConnectionInfo
                .createSvnConnectionUsingFileAuthentication(createSubversionRepository(root).toString());
        TestRepositories source = TestRepositories.create("svnagent");
        // The source is configured without populating, and the agent is persisted before the tag
        // so that the tag holds it.
        configure(source, connection, new File(root, "work"), false);
        final OdiInstance odi = source.open();
        try {
            inTransaction(odi, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    odi.getTransactionalEntityManager().persist(new OdiLogicalAgent("LA_SVN"));
                    return null;
                }
            });
            // Full tag T1 of the whole repository, taken once the agent is stored.
            VersionManagementService.createFullTag(odi, connection, "T1", "full tag", false, false);
        } finally {
            odi.close();
        }
        TestRepositories fresh = TestRepositories.create("svnagentfresh");
        // The target set is configured with populate true in its own working folder, then filled
        // from T1 below.
        configure(fresh, connection, new File(root, "fresh"), true);
        final OdiInstance target = fresh.open();
        try {
            VersionManagementService.populateOdiRepositoryFromTag(target, connection, "T1", false);
            // A missing agent ends the test with a NullPointerException at getName rather than an
            // assertion failure.
            assertEquals("LA_SVN", ((OdiLogicalAgent) inTransaction(target, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    return ((IOdiLogicalAgentFinder) target.getTransactionalEntityManager()
                            .getFinder(OdiLogicalAgent.class)).findByName("LA_SVN");
                }
            })).getName());
        } finally {
            target.close();
        }
    }

    /**
     * An initial deployment archive made from the full tag (its topology objects with their last dates) applied to a
     * new repository gives the tagged project.
     */
    @Test
    public void deploymentArchiveFromAFullTagAppliedToANewRepository() throws Exception {
        // A static switch, so this setting holds for every later use of DeploymentService in this
        // JVM.
        DeploymentService.ENABLE_APPLY_DA_PERFORMANCE_BOOST = false;
        File root = Files.createTempDirectory("svnlabel").toFile();
        OdiVcsRepositoryConnectionInfo connection = OdiVcsRepositoryConnectionInfo
                .createSvnConnectionUsingFileAuthentication(createSubversionRepository(root).toString());
        TestRepositories source = TestRepositories.create("svnlabel");
        tagNewProjectAndModel(source, connection, new File(root, "work"), "Svn");
        // The archive is written under the temporary root.
        File zip = new File(root, "label.zip");
        OdiInstance instance = source.open();
        try {
            // Builds an INITIAL archive named "Label" from tag T1, read through the Subversion
            // connection, into the zip file.
            DeploymentService.createDeploymentArchiveFromLabel(instance, "T1", "Label", null,
                    DeploymentArchiveType.INITIAL, zip.getPath(), connection, false, null, true);
        } finally {
            instance.close();
        }
        // The target is a plain new repository that is never configured for version control, so it
        // can get the project only from the archive.
        final OdiInstance target = TestRepositories.create("svnlabeltarget").open();
        try {
            DeploymentService.applyFullDeploymentArchive(target, zip.getPath(), false, null, true);
            // SVN_PROJECT is the code persistProjectAndModel derived from "Svn".
            assertEquals("Svn Project", ((OdiProject) inTransaction(target, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    return ((IOdiProjectFinder) target.getTransactionalEntityManager().getFinder(OdiProject.class))
                            .findByCode("SVN_PROJECT");
                }
            })).getName());
        } finally {
            target.close();
        }
    }

    /**
     * A smart merge of the trunk into a repository populated from a branch made from a full tag of the trunk brings
     * the trunk's changed line (with its text), its added line and its added folder.
     */
    @Test
    public void smartMergeOfTheTrunkIntoABranchRepository() throws Exception {
        File root = Files.createTempDirectory("svnmerge").toFile();
        OdiVcsRepositoryConnectionInfo connection = OdiVcsRepositoryConnectionInfo
                .createSvnConnectionUsingFileAuthentication(createSubversionRepository(root).toString());
        // The repository info lets OdiVcsDelegate work on the same Subversion repository directly.
        OdiVcsRepositoryInfo info = (OdiVcsRepositoryInfo) connection.getVcsRepositoryInfo();
        TestRepositories trunk = TestRepositories.create("svnmergetrunk");
        TestRepositories branch = TestRepositories.create("svnmergebranch");
        // Only the trunk set is configured now; the branch set waits until branch dev exists.
        configure(trunk, connection, new File(root, "work"), false);
        final OdiInstance odi = trunk.open();
        try {
            // Builds the project, "Folder One" and PROC_D with line "one" in one transaction; the
            // procedure is returned so its folder and project can be reached afterwards.
            OdiUserProcedure proc = (OdiUserProcedure) inTransaction(odi, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    OdiUserProcedure proc = new OdiUserProcedure(new OdiFolder(new OdiProject("Diff Project",
                            "DIFF_PROJECT"), "Folder One"), "PROC_D");
                    proc.addLine("one", command(odi, "SELECT 1 FROM DUAL"), null, null);
                    // Only the project is persisted; the folder, procedure and line are reached
                    // through it.
                    odi.getTransactionalEntityManager().persist(proc.getFolder().getProject());
                    return proc;
                }
            });
            OdiVcsDelegate vcs = new OdiVcsDelegate(odi);
            // The project is added to version control before the procedure that lies under it,
            // then T1 tags the trunk.
            vcs.addToVcs(info, Collections.singletonList(OdiVcsUtils.getDwgObject(proc.getFolder().getProject(), odi)),
                    "add", false, false);
            vcs.addToVcs(info, Collections.singletonList(OdiVcsUtils.getDwgObject(proc, odi)), "add", false, false);
            vcs.createTag(info, "T1", "full tag", false, false);
            // "svnrepo" is the folder the Subversion repository was created in; branch dev is made
            // from tag T1.
            vcs.createBranch(info, "svnrepo", "dev", "T1", "branch dev");
            // The branch set works on dev, so populating it loads the objects as tagged: line
            // "one" with SELECT 1 and only Folder One.
            configure(branch, connection, new File(root, "branch"), false, "dev");
            OdiInstance instance = branch.open();
            try {
                VersionManagementService.populateOdiRepositoryFromBranch(instance, connection, false);
            } finally {
                instance.close();
            }
            // Trunk changes after the branch: line one's text becomes SELECT 11, line two is added
            // and Folder Two is created; the procedure and folder are returned for the version
            // steps below.
            Object[] changed = (Object[]) inTransaction(odi, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    OdiUserProcedureLine line = procedure(odi).getLines().iterator().next();
                    line.setOnTargetCommand(command(odi, "SELECT 11 FROM DUAL"));
                    procedure(odi).addLine("two", command(odi, "SELECT 2 FROM DUAL"), null, null);
                    return new Object[] { procedure(odi), new OdiFolder(project(odi), "Folder Two") };
                }
            });
            // The new folder is added as a new object and the changed procedure gets a new
            // version, so both reach the trunk in Subversion before the merge.
            vcs.addToVcs(info, Collections.singletonList(OdiVcsUtils.getDwgObject((OdiFolder) changed[1], odi)), "add",
                    false, false);
            vcs.createVersion(info, OdiVcsUtils.getDwgObject((OdiUserProcedure) changed[0], odi), "change", false,
                    false);
        } finally {
            odi.close();
        }
        final OdiInstance target = branch.open();
        try {
            // Merges the trunk, as source, into the branch repository under the name M1.
            SnpMerge merge = SmartMergeService.beginMerge(target, "M1", SmartMergeService.MERGE_TYPE_TRUNK, null,
                    SmartMergeService.MERGE_TYPE_BRANCH, true, true);
            // no object of the merge is left in progress, so it cannot be reopened
            try {
                // setMergeInComplete must throw OdiSmartMergeException; fail runs only if it
                // returns.
                SmartMergeService.setMergeInComplete(target, merge);
                fail("A merge with no object in progress is reopened");
            } catch (OdiSmartMergeException expected) {
            }
            // The expected text is the list of "name=command" pairs, a space, then the folder
            // count: line one now SELECT 11, added line two, and 2 folders, Folder One plus the
            // merged Folder Two.
            assertEquals("[one=SELECT 11 FROM DUAL, two=SELECT 2 FROM DUAL] 2", inTransaction(target,
                    new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    List<String> lines = new ArrayList<String>();
                    for (OdiUserProcedureLine line : procedure(target).getLines())
                        lines.add(line.getName() + "=" + line.getOnTargetCommand().getExpression().getAsString());
                    return lines + " " + project(target).getFolders().size();
                }
            }));
        } finally {
            target.close();
        }
    }

    /**
     * The technology row of a user function implementation, read from a repository and inserted into another one as
     * a smart merge does, keeps its technology.
     */
    @Test
    public void userFunctionTechnologyRowInsertedIntoAnotherRepository() throws Exception {
        // Two separate repositories; the user function is created only in the source.
        final OdiInstance source = TestRepositories.create("ufunctechno").open();
        final OdiInstance target = TestRepositories.create("ufunctechnotarget").open();
        try {
            inTransaction(source, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    IOdiTechnologyFinder finder = (IOdiTechnologyFinder) source.getTransactionalEntityManager()
                            .getFinder(OdiTechnology.class);
                    // User function UF_T in a new project, with one implementation mapped to the
                    // Hypersonic SQL technology.
                    OdiUserFunction function = new OdiUserFunction(new OdiProject("UF Project", "UF_PROJECT"), "UF_T",
                            "Group", "UF_T($(x))");
                    function.mapByTechnologyInclusion(function.addImplementation("$(x)"),
                            Collections.singletonList(finder.findByCode("HYPERSONIC_SQL")), finder);
                    source.getTransactionalEntityManager().persist(function.getProject());
                    return null;
                }
            });
            // Reads every SnpUfuncTechno row of the source through its work connection and the
            // current authentication's security manager; checked exceptions are rethrown unchecked
            // because doInTransaction declares none.
            final List rows = (List) inTransaction(source, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    try {
                        return SnpUfuncTechno.getObjectLst(null, workConnection(source), null, source
                                .getSecurityManager().getCurrentAuthentication().getDwgSecurityManager(), null);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            // Each row read from the source is pointed at the target's work connection before
            // insertAction, so it is written there.
            inTransaction(target, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    try {
                        for (Object row : rows) {
                            ((SnpUfuncTechno) row).setRepositoryConnection(workConnection(target));
                            ((SnpUfuncTechno) row).insertAction();
                        }
                        return null;
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            // Reads the target table directly with JDBC: exactly one row, whose technology is
            // HYPERSONIC_SQL, prints as "[HYPERSONIC_SQL]".
            assertEquals("[HYPERSONIC_SQL]", new JdbcTemplate(target.getWorkRepository().getDataSource()).queryForList(
                    "select TECH_INT_NAME from SNP_UFUNC_TECHNO", String.class).toString());
        } finally {
            source.close();
            target.close();
        }
    }

    /**
     * Opens a master repository connection, then the work repository connection on top of it, both
     * with the flag false, for the row API that takes DwgConnectConnection.
     */
    private static DwgConnectConnection workConnection(OdiInstance pInstance) {
        return DwgRepositoryConnectConnectionUtils.doGetWorkDwgConnectConnection(DwgRepositoryConnectConnectionUtils
                .doGetMasterDwgConnectConnection(pInstance.getMasterRepository(), false), pInstance.getWorkRepository(),
                false);
    }

    /** @return a new local Subversion repository under pRoot with the folders trunk, tags and branches of P */
    private static SVNURL createSubversionRepository(File pRoot) throws Exception {
        // Points user.home inside the root for the rest of the JVM, so files kept under the home
        // folder during the test stay in the temporary tree.
        System.setProperty("user.home", new File(pRoot, "home").getPath());
        // Registers the file-based repository access that a file URL needs.
        FSRepositoryFactory.setup();
        // Creates the repository in folder "svnrepo" under the root and returns its file URL.
        SVNURL url = SVNRepositoryFactory.createLocalRepository(new File(pRoot, "svnrepo"), true, false);
        SVNClientManager client = SVNClientManager.newInstance();
        // One commit creates P/trunk, P/tags and P/branches; the last argument also creates the
        // missing parent P.
        client.getCommitClient().doMkDir(new SVNURL[] { url.appendPath("P/trunk", false), url.appendPath("P/tags", false),
                url.appendPath("P/branches", false) }, "layout", null, true);
        // The client manager is disposed once the layout exists.
        client.dispose();
        return url;
    }

    /**
     * Configures the repositories on the trunk of P, with the working folder pWork; the master repository
     * settings are read when an instance opens, so each step takes a new one.
     */
    private static void configure(TestRepositories pRepositories, OdiVcsRepositoryConnectionInfo pConnection,
            File pWork, boolean pPopulate) throws Exception {
        configure(pRepositories, pConnection, pWork, pPopulate, "trunk");
    }

    /** As above, on the branch pBranch of P. */
    private static void configure(TestRepositories pRepositories, OdiVcsRepositoryConnectionInfo pConnection,
            File pWork, boolean pPopulate, String pBranch) throws Exception {
        // The working folder is created before the configuration refers to it.
        pWork.mkdirs();
        OdiInstance instance = pRepositories.open();
        try {
            // Selects Subversion as the versioning application; the instance is closed so that the
            // next one reads this setting.
            VersionManagementService.setVersioningApplication(instance, pConnection);
        } finally {
            instance.close();
        }
        instance = pRepositories.open();
        try {
            // Attaches the repositories to project P on pBranch with the working folder; pPopulate
            // is passed through unchanged.
            VersionManagementService.configure(instance, pConnection, pWork.getPath(), null, pBranch, "P", false,
                    pPopulate, null);
        } finally {
            instance.close();
        }
    }

    /** Configures the repositories, creates project and model pName and makes the full tag T1. */
    private static void tagNewProjectAndModel(TestRepositories pRepositories, OdiVcsRepositoryConnectionInfo pConnection,
            File pWork, String pName) throws Exception {
        configure(pRepositories, pConnection, pWork, false);
        OdiInstance odi = pRepositories.open();
        try {
            // Project and model exist before the tag, so T1 holds them.
            persistProjectAndModel(odi, pName);
            VersionManagementService.createFullTag(odi, pConnection, "T1", "full tag", false, false);
        } finally {
            odi.close();
        }
    }

    /** Persists project "pName Project" and model "pName Model" on a new logical schema of Hypersonic SQL. */
    private static void persistProjectAndModel(final OdiInstance pOdi, final String pName) {
        new TransactionTemplate(pOdi.getTransactionManager(), new DefaultTransactionDefinition())
                .execute(new TransactionCallbackWithoutResult() {
                    @Override
                    protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
                        IOdiEntityManager em = pOdi.getTransactionalEntityManager();
                        OdiTechnology techno = ((IOdiTechnologyFinder) em.getFinder(OdiTechnology.class))
                                .findByCode("HYPERSONIC_SQL");
                        // For "Svn" this gives "Svn Project" with code SVN_PROJECT; the model
                        // becomes "Svn Model", SVN_MODEL, on logical schema LS_SVN.
                        em.persist(new OdiProject(pName + " Project", pName.toUpperCase() + "_PROJECT"));
                        em.persist(techno);
                        em.persist(new OdiModel(new OdiLogicalSchema(techno, "LS_" + pName.toUpperCase()),
                                pName + " Model", pName.toUpperCase() + "_MODEL"));
                    }
                });
    }

    @Test
    public void smartDiffOfExportsReportsOnlyTheAddedFolderAndLine() throws Exception {
        // Temporary folder for the export files that are compared later.
        final File dir = Files.createTempDirectory("smartdiff").toFile();
        final OdiInstance odi = TestRepositories.create("smartdiff").open();
        try {
            // Creates the project, Folder One and PROC_D with line one, and exports the project
            // and the procedure in the same transaction, so the files describe the state before
            // the changes.
            inTransaction(odi, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    OdiUserProcedure proc = new OdiUserProcedure(new OdiFolder(new OdiProject("Diff Project",
                            "DIFF_PROJECT"), "Folder One"), "PROC_D");
                    proc.addLine("one", command(odi, "SELECT 1 FROM DUAL"), null, null);
                    odi.getTransactionalEntityManager().persist(proc.getFolder().getProject());
                    try {
                        ExportServiceImpl export = new ExportServiceImpl(odi);
                        export.exportToXml(proc.getFolder().getProject(), dir.getPath(), true, true,
                                new EncodingOptions(), null, true);
                        export.exportToXml(proc, dir.getPath(), true, true, new EncodingOptions(), null, true);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    return null;
                }
            });
            inTransaction(odi, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    // Folder Two and line two are added after the export; the folder is attached
                    // only through the project found by code.
                    new OdiFolder(project(odi), "Folder Two");
                    procedure(odi).addLine("two", command(odi, "SELECT 2 FROM DUAL"), null, null);
                    return null;
                }
            });
            assertEquals("[NEW SnpFolder Folder Two]", inTransaction(odi, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    // The project was exported as PROJ_Diff_Project.xml, with spaces turned into
                    // underscores; against the current project only the new folder shows.
                    return differences(odi, new File(dir, "PROJ_Diff_Project.xml"), project(odi));
                }
            }));
            // line one, unchanged, is not reported: its text is compared by its content on both sides
            assertEquals("[NEW SnpLineTrt SELECT 2 FROM DUAL]", inTransaction(odi, new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    // The procedure was exported as TRT_PROC_D.xml.
                    return differences(odi, new File(dir, "TRT_PROC_D.xml"), procedure(odi));
                }
            }));
        } finally {
            odi.close();
        }
    }

    /**
     * Finds the diff and merge project by its code through the transactional entity manager, so
     * callers run it inside a transaction.
     */
    private static OdiProject project(OdiInstance pInstance) {
        return ((IOdiProjectFinder) pInstance.getTransactionalEntityManager().getFinder(OdiProject.class))
                .findByCode("DIFF_PROJECT");
    }

    /**
     * Takes the first procedure named PROC_D; iterator().next() throws NoSuchElementException when
     * there is none.
     */
    private static OdiUserProcedure procedure(OdiInstance pInstance) {
        return ((IOdiUserProcedureFinder) pInstance.getTransactionalEntityManager().getFinder(
                OdiUserProcedure.class)).findByName("PROC_D").iterator().next();
    }

    /**
     * Builds a line command on the Hypersonic SQL technology whose expression is pSql with no SQL
     * group; the diff and merge assertions read this text back.
     */
    private static OdiProcedureLineCmd command(OdiInstance pInstance, String pSql) {
        OdiTechnology techno = ((IOdiTechnologyFinder) pInstance.getTransactionalEntityManager().getFinder(
                OdiTechnology.class)).findByCode("HYPERSONIC_SQL");
        return new OdiProcedureLineCmd(null, null, true, null, null, techno, null, new Expression(pSql, null,
                Expression.SqlGroupType.NONE));
    }

    /** The objects under the root that the compare of an export file with an entity finds added or changed. */
    private static String differences(OdiInstance pInstance, File pExport, IOdiEntity pEntity) {
        try {
            // The export file is compared with the repository object; addDifferences reads the
            // right wrapper, which holds the repository side, as the added folder shows there as
            // new.
            IOdiComparator cmp = SmartDiffService.doCompare(pExport.getPath(), OdiVcsUtils.getDwgObject(pEntity,
                    pInstance), null, pInstance);
            List<String> res = new ArrayList<String>();
            // The walk starts at the root's children, so the root object itself is never reported.
            addDifferences(cmp.getRootDiffNode().getChildren(), res);
            return res.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Depth-first: each node is listed before its children, so a new folder precedes anything new
     * under it.
     */
    private static void addDifferences(List<IOdiDiffNode> pNodes, List<String> pRes) {
        for (IOdiDiffNode node : pNodes) {
            DwgObjectWrapperWithChildren right = (DwgObjectWrapperWithChildren) node.getRightWrapper();
            // An unchanged node adds nothing, but its children are still visited.
            if (right.isNew() || right.isDiffWithCompareObj()) {
                // Lines are named by their text and other objects by instance name, so a new line
                // gives "NEW SnpLineTrt SELECT 2 FROM DUAL".
                String name = right.getBaseObject() instanceof SnpLineTrt ? ((SnpLineTrt) right.getBaseObject())
                        .getDefTxt() : right.getBaseObject().getObjectInstanceName();
                pRes.add((right.isNew() ? "NEW " : "CHANGED ") + right.getBaseObject().getClass().getSimpleName()
                        + " " + name);
            }
            addDifferences(node.getChildren(), pRes);
        }
    }

    private static Object inTransaction(OdiInstance pInstance, ITransactionCallback pCallback) {
        // Runs the callback through a TransactionTemplate with the default definition and returns
        // its result; it serves both writes and reads.
        return new TransactionTemplate(pInstance.getTransactionManager(), new DefaultTransactionDefinition())
                .execute(pCallback);
    }
}
