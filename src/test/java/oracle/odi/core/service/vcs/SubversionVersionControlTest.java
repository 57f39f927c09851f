package oracle.odi.core.service.vcs;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.TransactionCallbackWithoutResult;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.service.vcs.connection.OdiVcsRepositoryConnectionInfo;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.finder.IOdiProjectFinder;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;
import oracle.odi.setup.TestRepositories;

import org.junit.Test;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;

/**
 * Configures new repositories against a local Subversion repository (file URL, project P with trunk and tags)
 * through VersionManagementService, creates a project and makes a full tag of the whole repository: the
 * objects not yet versioned are added to the trunk, which is copied under tags.
 */
public class SubversionVersionControlTest {

    @Test
    public void fullTagOfTheRepository() throws Exception {
        File root = Files.createTempDirectory("svnvcs").toFile();
        SVNURL url = createSubversionRepository(root);
        OdiVcsRepositoryConnectionInfo connection = OdiVcsRepositoryConnectionInfo
                .createSvnConnectionUsingFileAuthentication(url.toString());
        tagNewProjectAndModel(TestRepositories.create("svnvcs"), connection, new File(root, "work"), "Svn");

        SVNRepository svn = SVNRepositoryFactory.create(url);
        try {
            assertEquals(SVNNodeKind.DIR, svn.checkPath("P/tags/T1", -1));
            assertEquals(SVNNodeKind.FILE, svn.checkPath(
                    "P/tags/T1/Work Repository/Projects/Svn Project/PROJ_Svn Project.xml", -1));
        } finally {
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

        TestRepositories fresh = TestRepositories.create("svnrestorefresh");
        configure(fresh, connection, new File(root, "fresh"), true);
        OdiInstance instance = fresh.open();
        try {
            VersionManagementService.populateOdiRepositoryFromTag(instance, connection, "T1", false);
        } finally {
            instance.close();
        }
        final OdiInstance odi = fresh.open();
        try {
            persistProjectAndModel(odi, "New");
            new TransactionTemplate(odi.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new TransactionCallbackWithoutResult() {
                        @Override
                        protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
                            assertEquals(2, ((IOdiProjectFinder) odi.getTransactionalEntityManager()
                                    .getFinder(OdiProject.class)).findAll().size());
                        }
                    });
        } finally {
            odi.close();
        }
    }

    /** @return a new local Subversion repository under pRoot with the folders trunk, tags and branches of P */
    private static SVNURL createSubversionRepository(File pRoot) throws Exception {
        System.setProperty("user.home", new File(pRoot, "home").getPath());
        FSRepositoryFactory.setup();
        SVNURL url = SVNRepositoryFactory.createLocalRepository(new File(pRoot, "svnrepo"), true, false);
        SVNClientManager client = SVNClientManager.newInstance();
        client.getCommitClient().doMkDir(new SVNURL[] { url.appendPath("P/trunk", false), url.appendPath("P/tags", false),
                url.appendPath("P/branches", false) }, "layout", null, true);
        client.dispose();
        return url;
    }

    /**
     * Configures the repositories on the trunk of P, with the working folder pWork; the master repository
     * settings are read when an instance opens, so each step takes a new one.
     */
    private static void configure(TestRepositories pRepositories, OdiVcsRepositoryConnectionInfo pConnection,
            File pWork, boolean pPopulate) throws Exception {
        pWork.mkdirs();
        OdiInstance instance = pRepositories.open();
        try {
            VersionManagementService.setVersioningApplication(instance, pConnection);
        } finally {
            instance.close();
        }
        instance = pRepositories.open();
        try {
            VersionManagementService.configure(instance, pConnection, pWork.getPath(), null, "trunk", "P", false,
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
                        em.persist(new OdiProject(pName + " Project", pName.toUpperCase() + "_PROJECT"));
                        em.persist(techno);
                        em.persist(new OdiModel(new OdiLogicalSchema(techno, "LS_" + pName.toUpperCase()),
                                pName + " Model", pName.toUpperCase() + "_MODEL"));
                    }
                });
    }
}
