/*
 * Tests repository creation against in-memory HSQLDB databases. The first test creates a master
 * with standalone authentication and logs in as the supervisor to create a design work repository
 * through it. It then reopens an instance on both repositories and reads the master tables over
 * plain JDBC to check the repository type, install flag, first user and registered work
 * repository. The second test exports the master of a TestRepositories fixture, with an added
 * context, to a zip in a temporary folder. It then creates a new master from that zip, logs in
 * with the new configuration's password, and checks that the context came across and that a new
 * one can be stored.
 */
package oracle.odi.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.torrorix.repository.manager.RepositoryManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.config.PoolingAttributes;
import oracle.odi.core.config.WorkRepositoryDbInfo;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.CryptoAlgo;
import oracle.odi.core.security.PasswordStorageConfiguration;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.finder.IOdiContextFinder;
import oracle.odi.impexp.EncodingOptions;
import oracle.odi.impexp.resource.ZipFileImportExportResource;
import oracle.odi.impexp.support.ExportServiceImpl;
import oracle.odi.setup.support.MasterRepositorySetupImpl;
import oracle.odi.setup.support.WorkRepositorySetupImpl;

import org.junit.Test;

/**
 * Creates a master and a work repository in in-process HSQLDB databases as OdiRepoCreationUtility does, opens
 * instances on them, logs in as the supervisor and reads back the rows the creation wrote.
 */
public class RepositoryCreationTest {

    /**
     * Does the same steps as TestRepositories.create, but by hand, so it can check each stage and
     * the rows written.
     */
    @Test
    public void createRepositoriesAndLogin() throws Exception {
        // System.nanoTime gives each run its own in-memory database names, so tests in one JVM do
        // not share a database.
        String url = "jdbc:hsqldb:mem:master" + System.nanoTime();
        String workUrl = "jdbc:hsqldb:mem:work" + System.nanoTime();
        String driver = "org.hsqldb.jdbc.JDBCDriver";
        // Same call that TestRepositories.create makes before creating a master.
        RepositoryManager.setDefaultDDLScriptsBaseDirectory(null);
        // The supervisor's password comes from the standalone authentication configuration; the
        // same password is used for every login below.
        new MasterRepositorySetupImpl().createMasterRepository(new JdbcProperties(url, driver, "SA", new char[0]),
                "SA", new char[0], TechnologyName.HYPERSONIC_SQL, true,
                AuthenticationConfiguration.createStandaloneAuthenticationConfiguration("Secret1".toCharArray()),
                new PasswordStorageConfiguration.InternalPasswordStorageConfiguration(), null, CryptoAlgo.AES128);

        // No work repository is configured yet because WORKREP does not exist; this instance only
        // serves to log in and create it.
        OdiInstance instance = OdiInstance.createInstance(new OdiInstanceConfig(
                new MasterRepositoryDbInfo(url, driver, "SA", new char[0], null), null, 0, null, true), null,
                "ODISA_HSQL");
        try {
            // The supervisor login is bound to this thread before the work repository is created
            // through this instance.
            Authentication auth = instance.getSecurityManager().createAuthentication("SUPERVISOR",
                    "Secret1".toCharArray());
            instance.getSecurityManager().setCurrentThreadAuthentication(auth);
            assertNotNull(auth);
            new WorkRepositorySetupImpl(instance).createWorkRepository(WorkRepository.WorkType.DESIGN,
                    new JdbcProperties(workUrl, driver, "SA", new char[0]), "WORKREP", TechnologyName.HYPERSONIC_SQL,
                    true, new char[0]);
        } finally {
            instance.close();
        }

        // A second instance, now naming WORKREP, checks that the work repository is found by name
        // and keeps the DESIGN type it was created with.
        instance = OdiInstance.createInstance(new OdiInstanceConfig(new MasterRepositoryDbInfo(url, driver, "SA",
                new char[0], null), new WorkRepositoryDbInfo("WORKREP", new PoolingAttributes())));
        try {
            instance.getSecurityManager().setCurrentThreadAuthentication(instance.getSecurityManager()
                    .createAuthentication("SUPERVISOR", "Secret1".toCharArray()));
            assertEquals("WORKREP", instance.getWorkRepository().getName());
            assertEquals(WorkRepository.WorkType.DESIGN, instance.getWorkRepository().getType());
        } finally {
            instance.close();
        }

        // The in-memory database lives on in this JVM after the instances close, so a plain
        // connection with the same URL reads what setup wrote.
        Connection connection = DriverManager.getConnection(url, "SA", "");
        try {
            // SNP_LOC_REP holds the master's own row; type M and an install flag of 1 are expected
            // after a complete creation.
            ResultSet rs = connection.createStatement().executeQuery("select REP_TYPE, IND_INSTALL_OK "
                    + "from SNP_LOC_REP");
            assertTrue(rs.next());
            assertEquals("M", rs.getString(1));
            assertEquals("1", rs.getString(2));
            // The user with internal id 1 is expected to be the supervisor created together with
            // the master.
            rs = connection.createStatement().executeQuery("select WUSER_NAME from SNP_USER where I_WUSER = 1");
            assertTrue(rs.next());
            assertEquals("SUPERVISOR", rs.getString(1));
            // The work repository created above is registered in the master with type W.
            rs = connection.createStatement().executeQuery("select REP_NAME, REP_TYPE from SNP_REM_REP");
            assertTrue(rs.next());
            assertEquals("WORKREP", rs.getString(1));
            assertEquals("W", rs.getString(2));
        } finally {
            connection.close();
        }
    }

    /**
     * Exports the master repository of new HSQLDB repositories (a context added) in a zip file, creates a master
     * repository from that export (MasterRepositorySetupImpl with an import source), logs in to it as the
     * supervisor with the password of the authentication configuration, finds the context there and adds another.
     */
    @Test
    public void createMasterFromExportAndLogin() throws Exception {
        // The export writes master.zip into this new temporary directory, and the creation further
        // down reads it from there.
        final File folder = Files.createTempDirectory("masterexport").toFile();
        final OdiInstance source = TestRepositories.create("exportedmaster").open();
        try {
            // The extra context is committed in its own transaction before the export runs in a
            // separate one, so the exported master contains it.
            new TransactionTemplate(source.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new ITransactionCallback() {
                        public Object doInTransaction(ITransactionStatus pStatus) {
                            source.getTransactionalEntityManager().persist(new OdiContext("Exported", "EXPORTED"));
                            return null;
                        }
                    });
            new TransactionTemplate(source.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new ITransactionCallback() {
                        public Object doInTransaction(ITransactionStatus pStatus) {
                            try {
                                new ExportServiceImpl(source).exportMasterInZipfile(folder.getPath(), "master.zip",
                                        true, new EncodingOptions(), false, false);
                            } catch (IOException e) {
                                // The callback cannot throw a checked exception, so an IOException
                                // from the export is wrapped and surfaces as a test failure.
                                throw new RuntimeException(e);
                            }
                            return null;
                        }
                    });
        } finally {
            source.close();
        }

        String url = "jdbc:hsqldb:mem:importedmaster" + System.nanoTime();
        String driver = "org.hsqldb.jdbc.JDBCDriver";
        // This overload takes the zip as its import source. The login further down uses the
        // password of this new authentication configuration, not the one of the exported master.
        // Its boolean result must be true.
        assertTrue(new MasterRepositorySetupImpl().createMasterRepository(url, driver, "SA", new char[0], 2,
                TechnologyName.HYPERSONIC_SQL, null, true,
                AuthenticationConfiguration.createStandaloneAuthenticationConfiguration("Secret2".toCharArray()),
                new PasswordStorageConfiguration.InternalPasswordStorageConfiguration(),
                new ZipFileImportExportResource(new File(folder, "master.zip"))));
        // No work repository is given, so this instance works on the imported master only.
        final OdiInstance instance = OdiInstance.createInstance(new OdiInstanceConfig(
                new MasterRepositoryDbInfo(url, driver, "SA", new char[0], new PoolingAttributes()), null));
        try {
            instance.getSecurityManager().setCurrentThreadAuthentication(instance.getSecurityManager()
                    .createAuthentication("SUPERVISOR", "Secret2".toCharArray()));
            new TransactionTemplate(instance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new ITransactionCallback() {
                        public Object doInTransaction(ITransactionStatus pStatus) {
                            // Looked up by code; the name must have survived the export and import
                            // unchanged.
                            OdiContext context = ((IOdiContextFinder) instance.getTransactionalEntityManager()
                                    .getFinder(OdiContext.class)).findByCode("EXPORTED");
                            assertNotNull(context);
                            assertEquals("Exported", context.getName());
                            return null;
                        }
                    });
            // The id counters are past the imported ids: a new context takes an id of its own.
            new TransactionTemplate(instance.getTransactionManager(), new DefaultTransactionDefinition())
                    .execute(new ITransactionCallback() {
                        public Object doInTransaction(ITransactionStatus pStatus) {
                            instance.getTransactionalEntityManager().persist(new OdiContext("New", "NEW"));
                            return null;
                        }
                    });
        } finally {
            instance.close();
        }
    }
}
