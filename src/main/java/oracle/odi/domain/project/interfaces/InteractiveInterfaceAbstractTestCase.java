package oracle.odi.domain.project.interfaces;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import junit.framework.TestCase;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.finder.IOdiInterfaceFinder;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiContextFinder;
import oracle.odi.impexp.IImportService;
import oracle.odi.impexp.OdiImportException;
import oracle.odi.impexp.OdiImportNotSupportedException;
import oracle.odi.impexp.support.ImportServiceImpl;
import oracle.odi.interfaces.interactive.IImpacts;
import oracle.odi.interfaces.interactive.InterfaceObjectModification;
import oracle.odi.publicapi.samples.SimpleOdiInstanceHandle;
import oracle.odi.testframework.domain.FinderHelper;

/**
 * Base of the tests of interactive interfaces. setUp connects to the repositories given by the
 * system properties repository.master.driver, repository.master.url, repository.master.username,
 * repository.master.password, repository.work.name, odi.username and odi.password, then builds the
 * topology, the models and the project of the test with its generators; tearDown removes them.
 */
public abstract class InteractiveInterfaceAbstractTestCase extends TestCase {
    /**
     * Folder of the KM files imported into the generated projects, as KM_&lt;KM name&gt;.xml.
     */
    private static final String KM_FOLDER = System.getProperty("oracle.odi.home") + "/sdk/xml-reference/";

    /**
     * Instances kept, by test code, for the tests that do not create their own.
     */
    private static final Map<String, SimpleOdiInstanceHandle> SHARED_INSTANCES = new HashMap<String, SimpleOdiInstanceHandle>();

    /**
     * getIntName returns the constant's name, so each constant must be spelled as the technology
     * code.
     */
    public enum Techno {
        ORACLE;

        /**
         * @return the code of the technology in the repository
         */
        public String getIntName() {
            return name();
        }
    }

    /**
     * Column data types; the name is the data type code looked up in the technology.
     */
    public enum DataType {
        /**
         * The names are looked up as codes, so renaming a constant changes which data type is
         * found.
         */
        NUMBER, VARCHAR, DATE, TIMESTAMP
    }

    public enum KMInfo {
        /**
         * The name forms the file name, e.g. KM_CKM SQL.xml, with its spaces.
         */
        LKM_SQL_SQL("LKM SQL to SQL"), IKM_CONTROL_APPEND("IKM SQL Control Append"), CKM_SQL("CKM SQL");

        private final String mName;

        private KMInfo(final String pName) {
            mName = pName;
        }
    }

    /**
     * Gives the generators the instance, the finders and the topology generator of the test.
     */
    public class OdiInstanceHelper extends FinderHelper {
        /**
         * The instance is read when the helper is built, so setUp builds it only after the handle
         * is set.
         */
        private OdiInstanceHelper() {
            super(InteractiveInterfaceAbstractTestCase.this.getOdiInstance());
        }

        public OdiInstance getOdiInstance() {
            return InteractiveInterfaceAbstractTestCase.this.getOdiInstance();
        }

        public ITopologyGenerator getTopologyGenerator() {
            return mTopologyGenerator;
        }

        /**
         * @return the data type of the technology whose code is the name of pDataType, or null
         */
        public OdiDataType getDataType(final OdiTechnology pTechnology, final DataType pDataType) {
            return pTechnology.getDataType(pDataType.name());
        }

        /**
         * Imports the KMs into the project, in duplication mode.
         */
        public void importsKMs(final OdiProject pProject, final KMInfo[] pKMs) throws OdiImportNotSupportedException,
                                                                                    OdiImportException, IOException {
            IImportService importService = new ImportServiceImpl(getOdiInstance());
            for (KMInfo km : pKMs) {
                // Files are imported in array order. If oracle.odi.home is unset, the path starts
                // with "null/".
                importService.importObjectFromXml(IImportService.IMPORT_MODE_DUPLICATION, KM_FOLDER + "KM_" + km.mName + ".xml", pProject, false);
            }
        }
    }

    private final String mTestCode;
    private final ITopologyGenerator mTopologyGenerator;
    private final IModelGenerator[] mModelGenerators;
    private final IProjectGenerator mProjectGenerator;
    /**
     * false to share one instance among the tests of the same test code.
     */
    private final boolean mCreateInstance;
    private SimpleOdiInstanceHandle mOdiInstanceHandle;
    private OdiInstanceHelper mOdiInstanceHelper;

    protected InteractiveInterfaceAbstractTestCase(final String pTestCode,
                                                   final ITopologyGenerator pTopologyGenerator,
                                                   final IModelGenerator[] pModelGenerators,
                                                   final IProjectGenerator pProjectGenerator) {
        // By default each test gets and releases its own instance.
        this(pTestCode, pTopologyGenerator, pModelGenerators, pProjectGenerator, true);
    }

    protected InteractiveInterfaceAbstractTestCase(final String pTestCode,
                                                   final ITopologyGenerator pTopologyGenerator,
                                                   final IModelGenerator[] pModelGenerators,
                                                   final IProjectGenerator pProjectGenerator,
                                                   final boolean pCreateInstance) {
        mTestCode = pTestCode;
        mTopologyGenerator = pTopologyGenerator;
        mModelGenerators = pModelGenerators;
        mProjectGenerator = pProjectGenerator;
        mCreateInstance = pCreateInstance;
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // When mCreateInstance is true, setUp always connects anew. Otherwise it reuses the handle
        // kept for this test code.
        mOdiInstanceHandle = mCreateInstance ? null : SHARED_INSTANCES.get(mTestCode);
        if (mOdiInstanceHandle == null) {
            mOdiInstanceHandle = SimpleOdiInstanceHandle.create(System.getProperty("repository.master.url"),
                System.getProperty("repository.master.driver"), System.getProperty("repository.master.username"),
                System.getProperty("repository.master.password"), System.getProperty("repository.work.name"),
                System.getProperty("odi.username"), System.getProperty("odi.password"));
            // Shared handles stay in the map and are never released by tearDown.
            if (!mCreateInstance) {
                SHARED_INSTANCES.put(mTestCode, mOdiInstanceHandle);
            }
        }
        mOdiInstanceHelper = new OdiInstanceHelper();
        // All generation runs in one transaction. A checked failure from the project generator is
        // wrapped so it can leave doInTransaction.
        new TransactionTemplate(getOdiInstance().getTransactionManager()).execute(new ITransactionCallback() {
            public Object doInTransaction(ITransactionStatus pStatus) {
                IOdiEntityManager entityManager = getOdiInstance().getTransactionalEntityManager();
                Collection<IOdiEntity> topology = mTopologyGenerator.generateTopology(mOdiInstanceHelper);
                // A null topology persists nothing here.
                if (topology != null) {
                    for (IOdiEntity entity : topology) {
                        entityManager.persist(entity);
                    }
                }
                // The model generators look the logical schemas up.
                entityManager.flush();
                // Models are generated in array order, and tearDown removes them in reverse.
                for (IModelGenerator modelGenerator : mModelGenerators) {
                    modelGenerator.generateModel(mOdiInstanceHelper);
                }
                try {
                    mProjectGenerator.generateProject(mOdiInstanceHelper);
                } catch (Exception e) {
                    throw new OdiRuntimeException(e);
                }
                return null;
            }
        });
    }

    /**
     * Removes the project, the models (last generated first) and the topology of the test.
     */
    @Override
    protected void tearDown() throws Exception {
        try {
            // All removals run in one transaction.
            new TransactionTemplate(getOdiInstance().getTransactionManager()).execute(new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    Collection<IOdiEntity> entities = new ArrayList<IOdiEntity>();
                    // Order of removal: the project first, then models from last generated to
                    // first, then whatever the topology generator adds.
                    entities.add(mOdiInstanceHelper.getProjectFinder().findByCode(mProjectGenerator.getProjectCode()));
                    for (int i = mModelGenerators.length - 1; i >= 0; --i) {
                        entities.add(mOdiInstanceHelper.getModelFinder().findByCode(mModelGenerators[i].getModelCode()));
                    }
                    mTopologyGenerator.addOdiEntitiesToDelete(mOdiInstanceHelper, entities);
                    // Drops every null entry before removeAll.
                    entities.removeAll(Collections.singleton(null));
                    getOdiInstance().getTransactionalEntityManager().removeAll(entities);
                    return null;
                }
            });
        } finally {
            // Only a handle owned by this test is released. Shared ones stay open for later tests.
            if (mCreateInstance) {
                mOdiInstanceHandle.release();
            }
            // Runs in finally, so it runs even when the removal fails.
            super.tearDown();
        }
    }

    /**
     * Valid only after setUp has set the handle.
     */
    public OdiInstance getOdiInstance() {
        return mOdiInstanceHandle.getOdiInstance();
    }

    public ITopologyGenerator getTopologyGenerator() {
        return mTopologyGenerator;
    }

    /**
     * pModelNumber indexes the generators in the order given to the constructor.
     */
    public IModelGenerator getModelGenerator(final int pModelNumber) {
        return mModelGenerators[pModelNumber];
    }

    public IProjectGenerator getProjectGenerator() {
        return mProjectGenerator;
    }

    public IOdiContextFinder getContextFinder() {
        return mOdiInstanceHelper.getContextFinder();
    }

    public IOdiInterfaceFinder getInterfaceFinder() {
        return mOdiInstanceHelper.getInterfaceFinder();
    }

    /**
     * @return the folder of the generated project that has this name
     */
    public OdiFolder getFolder(final String pFolderName) {
        // Returns the first match. A folder name with no match throws NoSuchElementException.
        return mOdiInstanceHelper.getFolderFinder().findByName(pFolderName, mProjectGenerator.getProjectCode()).iterator().next();
    }

    /**
     * @return the data store pDataStoreNumber of the model of generator pModelNumber
     */
    public OdiDataStore getDataStore(final int pModelNumber, final int pDataStoreNumber) {
        return getDataStore(getOdiInstance().getTransactionalEntityManager(), pModelNumber, pDataStoreNumber);
    }

    /**
     * Same as {@link #getDataStore(int, int)}, read through pEntityManager.
     */
    public OdiDataStore getDataStore(final IOdiEntityManager pEntityManager, final int pModelNumber, final int pDataStoreNumber) {
        IModelGenerator modelGenerator = getModelGenerator(pModelNumber);
        // A new FinderHelper reads through pEntityManager rather than the instance's transactional
        // entity manager.
        return new FinderHelper(pEntityManager).getDataStoreFinder().findByName(modelGenerator.getDataStoreName(pDataStoreNumber),
                                                                             modelGenerator.getModelCode());
    }

    /**
     * @return the first object of class pClass that the impacts show as added, or null
     */
    public <T> T findAddedObject(final IImpacts pImpacts, final Class<T> pClass) {
        // Scans in the order getModifications returns, so only the first matching addition is
        // returned.
        for (InterfaceObjectModification modification : pImpacts.getModifications()) {
            if (modification.getModification() == InterfaceObjectModification.Modification.OBJECT_ADDED
                && pClass.isInstance(modification.getModifiedObject())) {
                return pClass.cast(modification.getModifiedObject());
            }
        }
        return null;
    }
}
