package oracle.odi.testframework;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import junit.framework.TestCase;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.model.finder.IOdiModelFinder;
import oracle.odi.domain.model.finder.IOdiModelFolderFinder;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiLogicalSchemaFinder;
import oracle.odi.publicapi.samples.SimpleOdiInstanceHandle;
import oracle.odi.testframework.domain.CodeHelper;
import oracle.odi.testframework.domain.FinderHelper;
import oracle.odi.testframework.domain.TopologyDomainHelper;

/**
 * Base of the tests that run on an ODI instance. setUp connects to the repositories given by the
 * system properties repository.master.driver, repository.master.url, repository.master.username,
 * repository.master.password, repository.work.name, odi.username and odi.password; tearDown
 * removes the entities the test lists in computeOdiEntitiesToDelete, then releases the instance.
 * The codes of the test's objects are built from a code base.
 */
public abstract class AbstractOdiInstanceTestCase extends TestCase
{
    private final String mCodeBase;

    private SimpleOdiInstanceHandle mOdiInstanceHandle;

    /**
     * pCodeBase is the prefix from which getCode builds the codes of the test's objects.
     */
    protected AbstractOdiInstanceTestCase(String pCodeBase)
    {
        mCodeBase = pCodeBase;
    }

    @Override
    protected void setUp() throws Exception
    {
        super.setUp();
        // The URL comes before the driver here. A missing system property is passed on as null.
        mOdiInstanceHandle = SimpleOdiInstanceHandle.create(System.getProperty("repository.master.url"),
            System.getProperty("repository.master.driver"), System.getProperty("repository.master.username"),
            System.getProperty("repository.master.password"), System.getProperty("repository.work.name"),
            System.getProperty("odi.username"), System.getProperty("odi.password"));
    }

    @Override
    protected void tearDown() throws Exception
    {
        try
        {
            // All the listed entities are removed in one transaction, so a failure on one leaves
            // the others in place too.
            new TransactionTemplate(getOdiInstance().getTransactionManager()).execute(new ITransactionCallback()
            {
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    Collection<IOdiEntity> entities = new ArrayList<IOdiEntity>();
                    computeOdiEntitiesToDelete(entities);
                    // This drops every null entry. A test can list a field whose entity was never
                    // created without breaking the removal.
                    entities.removeAll(Collections.singleton(null));
                    getOdiInstance().getTransactionalEntityManager().removeAll(entities);
                    return null;
                }
            });
        }
        finally
        {
            // The release runs even when the removal throws, so the instance is not kept after a
            // failed test.
            mOdiInstanceHandle.release();
            super.tearDown();
        }
    }

    /**
     * Adds to the collection the entities that the test created and that tearDown must remove;
     * null entries are skipped. Lists nothing here.
     */
    protected void computeOdiEntitiesToDelete(Collection<IOdiEntity> pEntitiesToDelete)
    {
    }

    public OdiInstance getOdiInstance()
    {
        // The handle is null before setUp, so the finders and getOdiInstance can only be used once
        // setUp has run.
        return mOdiInstanceHandle.getOdiInstance();
    }

    /**
     * The code of the test's object of the given index, built from the code base.
     */
    public String getCode(int pIdx)
    {
        return CodeHelper.buildCode(mCodeBase, pIdx);
    }

    public IOdiModelFinder getModelFinder()
    {
        // Each call builds a new FinderHelper on the current instance. Callers may cache the
        // finder they get for the length of a test.
        return new FinderHelper(getOdiInstance()).getModelFinder();
    }

    public IOdiModelFolderFinder getModelFolderFinder()
    {
        return new FinderHelper(getOdiInstance()).getModelFolderFinder();
    }

    public IOdiLogicalSchemaFinder getLogicalSchemaFinder()
    {
        return new FinderHelper(getOdiInstance()).getLogicalSchemaFinder();
    }

    public OdiTechnology findOracleTechnology()
    {
        return TopologyDomainHelper.findOracleTechnology(getOdiInstance().getTransactionalEntityManager());
    }

    /**
     * The data type of the technology that has the given code, or null.
     */
    public static OdiDataType getNativeType(OdiTechnology pTechnology, String pDataTypeCode)
    {
        // This is static and needs no instance, only the technology.
        return pTechnology.getDataType(pDataTypeCode);
    }
}
