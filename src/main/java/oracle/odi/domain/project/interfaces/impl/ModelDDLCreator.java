/*
 * Turns the metadata of a stored model into real database tables. Inside a repository callback it
 * converts the model to a repository object and builds a relational model from it. It then
 * resolves the model's physical schema for a given context, opens a JDBC connection to that data
 * server, and drops and recreates the structure. Exceptions raised inside the callback are wrapped
 * in OdiRuntimeException and unwrapped again by createModel, so callers see the original
 * exception.
 */
package oracle.odi.domain.project.interfaces.impl;

import com.torrorix.adh.rdb.model.factory.DwgModel;
import com.torrorix.adh.rdb.model.factory.DwgRDBModelFactory;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.rdb.manager.SnpsRDBHelper;
import com.torrorix.rdb.manager.SnpsRDBHelperChooser;
import com.torrorix.rdb.manager.SnpsRDBStructCreator;
import com.torrorix.rdb.manager.SnpsRDBTableVerifier;
import com.torrorix.rdb.manager.SnpsRDBTableVerifierLazy;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.tools.core.progress.SnpsProgressListenerLazy;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;

import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.bridge.OdiModelDwgObjectBridge;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.project.interfaces.ITopologyGenerator;
import oracle.odi.domain.project.interfaces.InteractiveInterfaceAbstractTestCase;
import oracle.odi.domain.topology.AbstractOdiDataServer;
import oracle.odi.domain.topology.OdiPhysicalSchema;

public class ModelDDLCreator {
    public ModelDDLCreator() {
        super();
    }

    /**
     * The caller in this document flushes the transactional entity manager before calling, so the
     * model is written out before the repository connections used here look it up.
     */
    public void createModel(final OdiModel pOdiModel, 
                           final InteractiveInterfaceAbstractTestCase.OdiInstanceHelper pInstanceHelper,
                           final ITopologyGenerator pTopologyGenerator,
                           final String pContextName) throws Exception {
        try {
            // The template runs the callback with a security token and the master and work
            // repository connections; whatever the callback throws comes out of execute and is
            // caught below.
            new DwgObjectTemplate(pInstanceHelper.getOdiInstance()).execute(new IWorkRepositoryDwgObjectCallback() {

                @SuppressWarnings("synthetic-access")
                @Override
                public Object doAction(final DwgSecurityManager pSecurityToken,
                                       final DwgConnectConnection pMasterRepository,
                                       final DwgConnectConnection pWorkRepository) {
                    try {
                        // Converts the domain model into its repository object, which the factory
                        // on the next step needs as input.
                        SnpModel model = (SnpModel)new OdiModelDwgObjectBridge().getDwgObject((IRepositoryEntity)pOdiModel, pMasterRepository, pWorkRepository,
                                                                                        pSecurityToken);
                        
                        // The relational model built here is what both removeStructure and
                        // createStructure work from.
                        DwgModel rdbModel = new DwgRDBModelFactory().createRDBModelFromSnpModel(model, new SnpsProgressListenerLazy());
                        
                        // The context is looked up by the code that the topology generator derives
                        // from pContextName, so callers pass the short context name; the resulting
                        // physical schema decides which data server is contacted.
                        OdiPhysicalSchema physicalSchema = pOdiModel.getLogicalSchema().getPhysicalSchema(pInstanceHelper.getContextFinder().findByCode(pTopologyGenerator.getLongContextCode(pContextName)));
                        // Open connection
                        final String url = ((AbstractOdiDataServer.JdbcSettings)physicalSchema.getDataServer().getConnectionSettings()).getJdbcUrl();
                        
                        // Loading the driver class first lets DriverManager.getDriver and
                        // getConnection find a driver for the URL.
                        Class.forName(((AbstractOdiDataServer.JdbcSettings)physicalSchema.getDataServer().getConnectionSettings()).getDriverName());
                        final Driver driver = DriverManager.getDriver(url);
                        // The stored password goes through snpsDecypher before use; the username
                        // is passed as stored.
                        final Connection c1 = DriverManager.getConnection(url, 
                                                                          physicalSchema.getDataServer().getUsername(),
                                                                          DwgObject.snpsDecypher(physicalSchema.getDataServer().getPassword().toString()));
                        try {
                        // The helper is picked from the driver and URL.
                        SnpsRDBHelper helper = SnpsRDBHelperChooser.chooseHelperForDriverAndUrl(driver, url, null);
                        SnpsRDBTableVerifier verifier = new SnpsRDBTableVerifierLazy();
                        SnpsRDBStructCreator creator = new SnpsRDBStructCreator(c1, helper, verifier);
                        // Removing before creating lets the same model be generated again over
                        // tables left by an earlier run.
                        creator.removeStructure(rdbModel, true);
                        creator.createStructure(rdbModel, false, false, true);
                        } finally {
                            // Closing in finally releases the connection even when removing or
                            // creating the structure fails.
                            c1.close();
                        }
                    } catch (Exception e) {
                        // doAction cannot throw checked exceptions, so every failure is wrapped
                        // here and unwrapped by the outer catch.
                        throw new OdiRuntimeException(e);
                    }
                    return null;
                }
            });
        } catch (OdiRuntimeException re) {
            // Rethrows the wrapped cause, so a driver or SQL failure reaches the caller with its
            // own type.
            throw (Exception)re.getCause();
        }
    }
}
