package oracle.odi.core.service.vcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import java.io.File;
import java.nio.file.Files;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.TransactionCallbackWithoutResult;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.service.vcs.connection.OdiVcsRepositoryConnectionInfo;
import oracle.odi.domain.project.OdiProject;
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
 * objects not yet versioned are added to the trunk, which is copied under tags; the seeded KM templates are there
 * by name, with their global ids and texts.
 */
public class SubversionVersionControlTest {

    @Test
    public void fullTagOfTheRepository() throws Exception {
        File root = Files.createTempDirectory("svnvcs").toFile();
        System.setProperty("user.home", new File(root, "home").getPath());
        FSRepositoryFactory.setup();
        SVNURL url = SVNRepositoryFactory.createLocalRepository(new File(root, "svnrepo"), true, false);
        SVNClientManager client = SVNClientManager.newInstance();
        client.getCommitClient().doMkDir(new SVNURL[] { url.appendPath("P/trunk", false), url.appendPath("P/tags", false),
                url.appendPath("P/branches", false) }, "layout", null, true);
        client.dispose();

        new File(root, "work").mkdirs();
        TestRepositories repositories = TestRepositories.create("svnvcs");
        OdiVcsRepositoryConnectionInfo connection = OdiVcsRepositoryConnectionInfo
                .createSvnConnectionUsingFileAuthentication(url.toString());
        OdiInstance instance = repositories.open();
        try {
            VersionManagementService.setVersioningApplication(instance, connection);
        } finally {
            instance.close();
        }
        instance = repositories.open();
        try {
            VersionManagementService.configure(instance, connection, new File(root, "work").getPath(), null, "trunk", "P",
                    false, false, null);
        } finally {
            instance.close();
        }
        final OdiInstance odi = repositories.open();
        try {
            new TransactionTemplate(odi.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new TransactionCallbackWithoutResult() {
                        @Override
                        protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
                            odi.getTransactionalEntityManager().persist(new OdiProject("Svn Project", "SVN_PROJECT"));
                        }
                    });
            VersionManagementService.createFullTag(odi, connection, "T1", "full tag", false, false);
        } finally {
            odi.close();
        }

        SVNRepository svn = SVNRepositoryFactory.create(url);
        try {
            assertEquals(SVNNodeKind.DIR, svn.checkPath("P/tags/T1", -1));
            assertEquals(SVNNodeKind.FILE, svn.checkPath(
                    "P/tags/T1/Work Repository/Projects/Svn Project/PROJ_Svn Project.xml", -1));
            // A seeded KM template is filed by its name, with the global id a smart merge finds it by, and its text.
            ByteArrayOutputStream template = new ByteArrayOutputStream();
            svn.getFile("P/tags/T1/Work Repository/Global Objects/Global Templates/SQL/KMTMP_SqlQuery.GENERIC.xml", -1,
                    null, template);
            assertTrue(template.toString("UTF-8"), template.toString("UTF-8").contains("7c0e5a42-93d1-4b6f-8e2a-000000001003"));
            assertTrue(template.toString("UTF-8"), template.toString("UTF-8").contains("\"TemplateText\""));
        } finally {
            svn.closeSession();
        }
    }
}
