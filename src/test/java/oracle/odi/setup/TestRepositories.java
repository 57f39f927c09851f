package oracle.odi.setup;

import java.util.concurrent.atomic.AtomicInteger;

import com.torrorix.repository.manager.RepositoryManager;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.config.PoolingAttributes;
import oracle.odi.core.config.WorkRepositoryDbInfo;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.core.security.CryptoAlgo;
import oracle.odi.core.security.PasswordStorageConfiguration;
import oracle.odi.setup.support.MasterRepositorySetupImpl;
import oracle.odi.setup.support.WorkRepositorySetupImpl;

/**
 * Test fixture: a master and a development work repository WORKREP in new in-process HSQLDB
 * databases, created as OdiRepoCreationUtility does, and instances on them logged in as SUPERVISOR.
 */
public final class TestRepositories {
    public static final String DRIVER = "org.hsqldb.jdbc.JDBCDriver";
    public static final String SUPERVISOR_PASSWORD = "Secret1";
    /**
     * The id of the next work repository: the repositories of one JVM take distinct ids, as those of one
     * master do, since the agent caches load plan instances by their id, which ends with it.
     */
    private static final AtomicInteger sNextWorkRepositoryId = new AtomicInteger();

    private final MasterRepositoryDbInfo mMasterInfo;

    private TestRepositories(MasterRepositoryDbInfo pMasterInfo) {
        mMasterInfo = pMasterInfo;
    }

    /**
     * Creates the repositories; pName makes the database names unique.
     */
    public static TestRepositories create(String pName) throws Exception {
        String url = "jdbc:hsqldb:mem:" + pName + "master" + System.nanoTime();
        RepositoryManager.setDefaultDDLScriptsBaseDirectory(null);
        new MasterRepositorySetupImpl().createMasterRepository(new JdbcProperties(url, DRIVER, "SA", new char[0]),
                "SA", new char[0], TechnologyName.HYPERSONIC_SQL, true,
                AuthenticationConfiguration.createStandaloneAuthenticationConfiguration(SUPERVISOR_PASSWORD
                        .toCharArray()), new PasswordStorageConfiguration.InternalPasswordStorageConfiguration(),
                null, CryptoAlgo.AES128);
        TestRepositories repositories = new TestRepositories(new MasterRepositoryDbInfo(url, DRIVER, "SA",
                new char[0], new PoolingAttributes()));
        OdiInstance instance = repositories.login(OdiInstance.createInstance(new OdiInstanceConfig(
                repositories.mMasterInfo, null)));
        try {
            new WorkRepositorySetupImpl(instance).createWorkRepository(WorkRepository.WorkType.DESIGN,
                    new JdbcProperties("jdbc:hsqldb:mem:" + pName + "work" + System.nanoTime(), DRIVER, "SA",
                            new char[0]), sNextWorkRepositoryId.incrementAndGet(), "WORKREP",
                    TechnologyName.HYPERSONIC_SQL, true, new char[0]);
        } finally {
            instance.close();
        }
        return repositories;
    }

    public MasterRepositoryDbInfo getMasterInfo() {
        return mMasterInfo;
    }

    /**
     * @return a new instance on the master and work repositories, logged in as SUPERVISOR on this
     *         thread
     */
    public OdiInstance open() {
        return login(OdiInstance.createInstance(new OdiInstanceConfig(mMasterInfo, new WorkRepositoryDbInfo(
                "WORKREP", new PoolingAttributes()))));
    }

    private OdiInstance login(OdiInstance pInstance) {
        pInstance.getSecurityManager().setCurrentThreadAuthentication(pInstance.getSecurityManager()
                .createAuthentication("SUPERVISOR", SUPERVISOR_PASSWORD.toCharArray()));
        return pInstance;
    }
}
