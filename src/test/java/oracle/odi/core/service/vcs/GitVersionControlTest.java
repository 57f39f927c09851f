/*
 * Runs version control against a bare Git repository kept in a temporary directory. Each test
 * seeds the remote with one commit, then selects Git, clones the remote and configures the
 * repositories on master. Each of those steps opens and closes its own instance, and only after
 * them is the working instance opened. Objects are persisted in one transaction and then added one
 * at a time through the delegate; the result is read straight from the remote's master with JGit,
 * by path. The last test instead holds the repository lock and checks that a refused full tag
 * leaves it held.
 */
package oracle.odi.core.service.vcs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrorix.dwg.DwgObject;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.OdiRepositoryLockManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.TransactionCallbackWithoutResult;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.service.vcs.connection.OdiVcsRepositoryConnectionInfo;
import oracle.odi.core.service.vcs.generic.adapter.impl.OdiVcsRepositoryInfo;
import oracle.odi.core.service.vcs.generic.delegate.OdiVcsDelegate;
import oracle.odi.core.service.vcs.generic.utils.OdiVcsUtils;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;
import oracle.odi.setup.TestRepositories;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.junit.Test;

/**
 * Configures new repositories against a local bare Git repository (file URL) through
 * VersionManagementService (versioning application, clone, configure on branch master), adds a project,
 * a procedure of a folder of the project (filed under the project by its name) and a model to version control through OdiVcsDelegate.addToVcs, and checks with JGit that the remote
 * branch holds a commit with the exported XML file of each; then that another repository cannot configure
 * the same branch.
 */
public class GitVersionControlTest {

    @Test
    public void addProjectToGitBranch() throws Exception {
        // Everything the test writes lives under this directory, including the user.home that
        // createRemote points there.
        File root = Files.createTempDirectory("gitvcs").toFile();
        File remote = createRemote(root);

        TestRepositories repositories = TestRepositories.create("gitvcs");
        OdiVcsRepositoryConnectionInfo connection = OdiVcsRepositoryConnectionInfo
                .createGitConnectionUsingFileAuthentication("file://" + remote.getAbsolutePath());
        // Git must be selected and the remote cloned before configure attaches the repositories to
        // master.
        cloneRepository(repositories, connection, new File(root, "local"));
        configure(repositories, connection);

        final OdiInstance instance = repositories.open();
        try {
            final List<IOdiEntity> entities = new ArrayList<IOdiEntity>();
            new TransactionTemplate(instance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new TransactionCallbackWithoutResult() {
                        @Override
                        protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
                            OdiProject project = new OdiProject("Git Project", "GIT_PROJECT");
                            // Only the project, the technology and the model are persisted; the
                            // procedure is created in a folder of that project.
                            OdiUserProcedure procedure = new OdiUserProcedure(new OdiFolder(project, "Git Folder"), "GIT_PROC");
                            OdiTechnology techno = ((IOdiTechnologyFinder) instance.getTransactionalEntityManager()
                                    .getFinder(OdiTechnology.class)).findByCode("HYPERSONIC_SQL");
                            OdiModel model = new OdiModel(new OdiLogicalSchema(techno, "LS_GIT"), "Git Model", "GIT_MODEL");
                            instance.getTransactionalEntityManager().persist(project);
                            instance.getTransactionalEntityManager().persist(techno);
                            instance.getTransactionalEntityManager().persist(model);
                            // The entities are gathered inside the transaction and added to
                            // version control only after it commits, each in its own addToVcs
                            // call.
                            entities.add(project);
                            entities.add(procedure);
                            entities.add(model);
                        }
                    });
            for (IOdiEntity entity : entities) {
                // Each call gets a one-element list made from one entity, and the commit message
                // names that entity.
                List<DwgObject> objects = Collections.singletonList(OdiVcsUtils.getDwgObject(entity, instance));
                new OdiVcsDelegate(instance).addToVcs((OdiVcsRepositoryInfo) connection.getVcsRepositoryInfo(),
                        objects, "Adding " + entity, false, false);
                // Version information must exist for the entity right after it is added.
                assertNotNull("no version information", OdiVcsUtils.getVersionInformation(entity, instance));
            }
        } finally {
            instance.close();
        }

        // The read goes to the bare remote and not to the local clone, so the file must have been
        // pushed to master.
        String project = read(remote, "refs/heads/master", "Work Repository/Projects/Git Project/PROJ_Git Project.xml");
        assertNotNull("no project file on the remote branch", project);
        // The project code appears as CDATA in the exported XML.
        assertTrue(project, project.contains("<![CDATA[GIT_PROJECT]]>"));
        // A procedure is filed under its project by its name.
        String procedure = read(remote, "refs/heads/master", "Work Repository/Projects/Git Project/Procedures/TRT_GIT_PROC.xml");
        assertNotNull("no procedure file under its project on the remote branch", procedure);
        assertTrue(procedure, procedure.contains("<![CDATA[GIT_PROC]]>"));
        String model = read(remote, "refs/heads/master", "Work Repository/Models/MOD_Git Model.xml");
        assertNotNull("no model file on the remote branch", model);
        assertTrue(model, model.contains("<![CDATA[GIT_MODEL]]>"));

        // A second set of repositories clones the same remote into its own directory.
        TestRepositories fresh = TestRepositories.create("gitvcsfresh");
        OdiVcsRepositoryConnectionInfo freshConnection = OdiVcsRepositoryConnectionInfo
                .createGitConnectionUsingFileAuthentication("file://" + remote.getAbsolutePath());
        // The branch holds the control file of the first repository: another repository may not take it.
        cloneRepository(fresh, freshConnection, new File(root, "fresh"));
        try {
            // configure must throw, with a message containing already configured; reaching fail
            // means that it succeeded.
            configure(fresh, freshConnection);
            fail("The branch of another repository was configured");
        } catch (VersionManagementServiceException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("already configured"));
        }
    }

    /**
     * A data server and a logical schema are versioned objects of their own, filed under the physical and the
     * logical architecture of the master repository.
     */
    @Test
    public void addDataServerAndLogicalSchemaToGitBranch() throws Exception {
        File root = Files.createTempDirectory("gittopo").toFile();
        File remote = createRemote(root);
        TestRepositories repositories = TestRepositories.create("gittopo");
        OdiVcsRepositoryConnectionInfo connection = OdiVcsRepositoryConnectionInfo
                .createGitConnectionUsingFileAuthentication("file://" + remote.getAbsolutePath());
        cloneRepository(repositories, connection, new File(root, "local"));
        configure(repositories, connection);

        final OdiInstance instance = repositories.open();
        try {
            final List<IOdiEntity> entities = new ArrayList<IOdiEntity>();
            new TransactionTemplate(instance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new TransactionCallbackWithoutResult() {
                        @Override
                        protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
                            OdiTechnology techno = ((IOdiTechnologyFinder) instance.getTransactionalEntityManager()
                                    .getFinder(OdiTechnology.class)).findByCode("HYPERSONIC_SQL");
                            // Only the technology is persisted here; the data server and the
                            // logical schema are added to version control from the committed
                            // transaction's objects.
                            OdiDataServer dataServer = new OdiDataServer(techno, "DS_GIT");
                            OdiLogicalSchema schema = new OdiLogicalSchema(techno, "LS_GIT");
                            instance.getTransactionalEntityManager().persist(techno);
                            entities.add(dataServer);
                            entities.add(schema);
                        }
                    });
            for (IOdiEntity entity : entities) {
                new OdiVcsDelegate(instance).addToVcs((OdiVcsRepositoryInfo) connection.getVcsRepositoryInfo(),
                        Collections.singletonList(OdiVcsUtils.getDwgObject(entity, instance)), "Adding " + entity,
                        false, false);
            }
        } finally {
            instance.close();
        }

        // Topology objects go under Master Repository, in the Physical Architecture and Logical
        // Architecture folders.
        String dataServer = read(remote, "refs/heads/master", "Master Repository/Physical Architecture/CONN_DS_GIT.xml");
        assertNotNull("no data server file on the remote branch", dataServer);
        assertTrue(dataServer, dataServer.contains("<![CDATA[DS_GIT]]>"));
        assertNotNull("no logical schema file on the remote branch",
                read(remote, "refs/heads/master", "Master Repository/Logical Architecture/LSC_LS_GIT.xml"));
    }

    /** A full tag refused because another operation holds the repository lock leaves that lock in place. */
    @Test
    public void fullTagRefusedOnALockedRepositoryKeepsTheLock() throws Exception {
        File root = Files.createTempDirectory("gitlock").toFile();
        File remote = createRemote(root);
        TestRepositories repositories = TestRepositories.create("gitlock");
        OdiVcsRepositoryConnectionInfo connection = OdiVcsRepositoryConnectionInfo
                .createGitConnectionUsingFileAuthentication("file://" + remote.getAbsolutePath());
        cloneRepository(repositories, connection, new File(root, "local"));
        configure(repositories, connection);

        OdiInstance instance = repositories.open();
        try {
            // The test takes the lock itself, acting as the other operation.
            OdiRepositoryLockManager.lockRepository(instance);
            try {
                // createFullTag must throw while the lock is held; the catch checks the lock is
                // still there, and finally releases it whatever the outcome.
                VersionManagementService.createFullTag(instance, connection, "T1", "full tag", false, false);
                fail("A full tag was made on a locked repository");
            } catch (VersionManagementServiceException e) {
                assertTrue("the other operation's lock was released", OdiRepositoryLockManager.isRepositoryLocked(instance));
            } finally {
                OdiRepositoryLockManager.unlockRepository(instance);
            }
        } finally {
            instance.close();
        }
    }

    /**
     * Makes a bare remote repository under pRoot with a first commit on master; the VCS configuration files
     * (odivcsconfig.xml, connection file) go under user.home/.odi, in pRoot.
     */
    private static File createRemote(File pRoot) throws Exception {
        // The configuration files land under this directory; the property is JVM-wide and stays
        // set for the rest of the run.
        System.setProperty("user.home", new File(pRoot, "home").getPath());
        File remote = new File(pRoot, "remote.git");
        // The remote is bare so that pushes to master are accepted, since it has no work tree.
        Git.init().setBare(true).setDirectory(remote).call().close();
        // A throwaway clone gives master a first commit, because a freshly initialised repository
        // has no master ref to clone or configure against.
        Git seed = Git.cloneRepository().setURI(remote.toURI().toString()).setDirectory(new File(pRoot, "seed"))
                .call();
        Files.write(new File(seed.getRepository().getWorkTree(), "README").toPath(), "seed".getBytes());
        seed.add().addFilepattern("README").call();
        seed.commit().setMessage("seed").call();
        // The push creates refs/heads/master on the remote.
        seed.push().call();
        seed.close();
        return remote;
    }

    /**
     * Selects Git as versioning application and clones the remote into pLocal. The master repository
     * settings are read when an instance opens, so each step takes a new one.
     */
    private static void cloneRepository(TestRepositories pRepositories, OdiVcsRepositoryConnectionInfo pConnection,
            File pLocal) throws Exception {
        OdiInstance instance = pRepositories.open();
        try {
            VersionManagementService.setVersioningApplication(instance, pConnection);
        } finally {
            instance.close();
        }
        instance = pRepositories.open();
        try {
            VersionManagementService.cloneRemoteRepository(instance, pConnection, pLocal.getAbsolutePath());
        } finally {
            instance.close();
        }
    }

    /** Configures the repositories on the branch master. */
    private static void configure(TestRepositories pRepositories, OdiVcsRepositoryConnectionInfo pConnection)
            throws Exception {
        OdiInstance instance = pRepositories.open();
        try {
            // Only the branch name master is given; every other argument is null or false.
            VersionManagementService.configure(instance, pConnection, null, null, "master", null, false, false,
                    null);
        } finally {
            instance.close();
        }
    }

    /** @return the content of the file pPath in the tree of pRef of the remote, null if none */
    private static String read(File pRemote, String pRef, String pPath) throws Exception {
        Git git = Git.open(pRemote);
        try {
            Repository repository = git.getRepository();
            // resolve returns null for an unknown ref, and the assertion fails then, so a null
            // from read means only that the path is absent.
            ObjectId commit = repository.resolve(pRef);
            assertNotNull(pRef, commit);
            // TreeWalk.forPath returns null when pPath is not in the commit's tree.
            TreeWalk walk = TreeWalk.forPath(repository, pPath, new RevWalk(repository).parseCommit(commit)
                    .getTree());
            // ISO-8859-1 maps each byte to one character, so contains checks on ASCII markers work
            // whatever encoding the file uses.
            return walk == null ? null : new String(repository.open(walk.getObjectId(0)).getBytes(),
                    Charset.forName("ISO-8859-1"));
        } finally {
            // Closes the repository opened by Git.open, even when the ref assertion fails.
            git.close();
        }
    }
}
