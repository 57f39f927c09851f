/*
 * Generates data services for one model in one context. generateDataService stores its options in
 * fields, checks its arguments and runs inside a transactional template. In the callback,
 * getSnpContext turns the context code into a context object, and the model id is turned into a
 * model object. Both go to a WS generator, which generates, compiles and deploys according to the
 * flags. The fields act as per-call state that the callback and getSnpContext read, and each call
 * overwrites them. A WSGenerationException is carried out of the callback inside a
 * RuntimeException and turned into a DataServiceGeneratorException.
 */
package oracle.odi.generation.support;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.tools.task.ISnpsUnpredictableProgressListener;
import com.torrorix.tools.task.SnpsUnpredictableProgressListenerLazy;

import java.io.File;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.TransactionalDwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.bridge.DwgObjectBridgeRegistry;
import oracle.odi.core.persistence.dwgobject.bridge.IDwgObjectBridge;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.dataservices.gen.IWSGenerator;
import oracle.odi.dataservices.gen.WSGenerationException;
import oracle.odi.dataservices.gen.WSGeneratorFactory;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.finder.IOdiContextFinder;
import oracle.odi.generation.DataServiceGeneratorException;
import oracle.odi.generation.IDataServiceGenerator;

import org.springframework.util.Assert;

/**
 * Implementation of {@link IDataServiceGenerator}.
 */
public class DataServiceGeneratorImpl implements IDataServiceGenerator {

    /**
     * Taken from DwgObjectBridgeRegistry.getInstance() in the constructor. It turns domain ids
     * into repository objects.
     */
    private DwgObjectBridgeRegistry mDwgObjectBridgeRegistry;
    private OdiInstance mOdiInstance;
    private Number mModelId;
    private String mContextCode;
    private boolean mGenerateCode;
    private boolean mCompile;
    private boolean mDeploy;
    private boolean mGenerate10xStyleCode;

    private File mTemporaryDirectory;

    public DataServiceGeneratorImpl(OdiInstance pOdiInstance) {
        this.mOdiInstance = pOdiInstance;
        this.mDwgObjectBridgeRegistry = DwgObjectBridgeRegistry.getInstance();
    }

    @Override
    public void generateDataService(Number pModelId, String pContextCode, File pTemporaryDirectory,
            Boolean pGenerateCode, Boolean pCompile, Boolean pDeploy, Boolean pGenerate10xStyleCode)
            throws DataServiceGeneratorException {
        
        // A null flag means true, so passing pCompile as null still compiles.
        this.mGenerateCode = pGenerateCode != null ? pGenerateCode.booleanValue() : true;
        this.mCompile = pCompile != null ? pCompile.booleanValue() : true;
        this.mDeploy = pDeploy != null ? pDeploy.booleanValue() : true;
        this.mGenerate10xStyleCode = pGenerate10xStyleCode != null ? pGenerate10xStyleCode.booleanValue() : true;
        this.mContextCode = pContextCode;
        this.mModelId = pModelId;
        this.mTemporaryDirectory = pTemporaryDirectory;

        // The fields are assigned before these checks, so a call that fails the checks still
        // overwrites them. The Spring Assert checks throw IllegalArgumentException. The directory
        // must exist, and the context code must contain non-whitespace text.
        Assert.isTrue(pTemporaryDirectory != null && pTemporaryDirectory.isDirectory(), "pTemporaryDirectory "
                + pTemporaryDirectory + " must be a directory");
        Assert.hasText(pContextCode, "pContextCode must be set.");
        Assert.notNull(pModelId, "pModelId must not be null.");

        // The transaction definition is built with mandatory propagation; all repository reads and
        // generation run inside this one template call.
        ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_MANDATORY);

        // The work is done in a single execute call on a template built with mandatory
        // propagation.
        TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(mOdiInstance,
                defaultTransactionDefinition);

        try {
            // The callback gets the security token and the master and work repository connections.
            // Its null return value is not used.
            template.execute(new IWorkRepositoryDwgObjectCallback() {
                @Override
                public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                        DwgConnectConnection pWorkRepository) {
                    try {

                        ISnpsUnpredictableProgressListener pgl = new SnpsUnpredictableProgressListenerLazy();

                        // getSnpContext reads mContextCode, which was set above, and returns null
                        // when no context has that code.
                        SnpContext snpContext = getSnpContext(pSecurityToken, pMasterRepository, pWorkRepository);

                        // The IllegalArgumentException is not a WSGenerationException, so it
                        // passes through the outer catch unchanged.
                        Assert.notNull(snpContext, "Context could not be found from pOdiContextCode.");

                        IDwgObjectBridge bridge = mDwgObjectBridgeRegistry.getDwgObjectBridge(OdiModel.class);
                        SnpModel snpModel = null;
                        // Any exception here, including a failed cast to SnpModel, is swallowed.
                        try {
                            snpModel = (SnpModel) bridge.getDwgObject(mModelId, pMasterRepository, pWorkRepository,
                                    pSecurityToken);
                        } catch (Exception e) {
                            // snpModel stays null and is rejected by the check below
                        }
                        Assert.notNull(snpModel, "Model cannot be found found from pModelId.");

                        // The generator is created, configured with the temporary directory,
                        // context code and model, and only then run.
                        IWSGenerator wsgen = WSGeneratorFactory.createWSGenerator(snpModel, mGenerate10xStyleCode);
                        wsgen.configureGenerator(mTemporaryDirectory, mContextCode, snpModel);
                        wsgen.generate(pgl, mGenerateCode, mCompile, mDeploy);

                    } catch (WSGenerationException e) {
                        e.printStackTrace();
                        // doAction declares no checked exceptions, so the checked exception is
                        // wrapped to get it out of the template.
                        throw new RuntimeException(e);
                    }
                    return null;
                }
            });
        } catch (RuntimeException e) {
            // Only a wrapped WSGenerationException becomes DataServiceGeneratorException. Assert
            // failures and template errors are rethrown as they are.
            if (e.getCause() instanceof WSGenerationException) {
                throw new DataServiceGeneratorException(e.getCause(), Messages.ERR_GENERATION_DATA_SERVICE_ERROR);
            } else {
                throw e;
            }
        }
    }

    /**
     * Finds the context by mContextCode through the entity finder, then loads the matching
     * repository object by context id with the connections and token given to the callback.
     */
    private SnpContext getSnpContext(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                                                    DwgConnectConnection pWorkRepository) {
        OdiContext ctx = getContextFinder().findByCode(mContextCode);
        if (ctx != null) {
            IDwgObjectBridge bridge = mDwgObjectBridgeRegistry.getDwgObjectBridge(OdiContext.class);
            SnpContext snpContext = (SnpContext) bridge.getDwgObject(ctx.getContextId(), pMasterRepository,
                    pWorkRepository, pSecurityToken);
            return snpContext;
        }
        return null;
    }

    private IOdiContextFinder getContextFinder() {
        // Gets the finder from the instance's transactional entity manager, so it runs in the same
        // transactional setup as the template.
        return (IOdiContextFinder) mOdiInstance.getTransactionalEntityManager().getFinder(OdiContext.class);
    }

}
