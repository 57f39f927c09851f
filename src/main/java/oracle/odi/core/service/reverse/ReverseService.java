package oracle.odi.core.service.reverse;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.codeinterpretor.SnpGeneratorReverse;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.dbobj.SnpTable;
import com.torrorix.dwg.reverse.Reverse;
import com.torrorix.jdbc.driver.SnpsDrivers;
import com.torrorix.language.translator.SnpsTranslatorLang;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.tools.core.SnpsStringPair;

import java.io.File;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.datasource.dwgobject.support.DwgConnectConnectionCreatorImpl;
import oracle.odi.core.persistence.dwgobject.DwgRepositoryConnectConnectionUtils;
import oracle.odi.core.persistence.dwgobject.bridge.OdiDataStoreDwgObjectBridge;
import oracle.odi.core.persistence.dwgobject.bridge.OdiModelDwgObjectBridge;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.core.security.cryptography.IOdiCipher;
import oracle.odi.domain.adapter.topology.IConnectionInfo;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.finder.IOdiDataStoreFinder;
import oracle.odi.domain.model.finder.IOdiModelFinder;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiContextualAgentMapping;
import oracle.odi.domain.topology.OdiContextualSchemaMapping;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiLogicalAgent;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.finder.IOdiContextualAgentMappingFinder;
import oracle.odi.domain.topology.finder.IOdiContextualSchemaMappingFinder;
import oracle.odi.runtime.agent.InternalRuntimeAgent;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.invocation.support.InternalRemoteRuntimeAgentInvoker;

public class ReverseService {

    /**
     * 
     * The following enum defines the various possible ways of adding tables to the model
     *
     */
    public static enum DataStoreSelection {
        ALL,
        EXISTING,
        NEW,
        SELECTED
    }
    
    //UTIL Variables
    static boolean isJ2eeComplaintProperty = false;

    /**
     * 
     * This method performs the reversal of the model with input modelid
     *
     * @param  pOdiInstance The OdiInstance that is to be passed in the form of a method parameter
     * @param  pModelId the Model Id for which the reverse is to be performed
     * @param  pDataStoreSelection If we would like to find all the datastore for the model as part reversal or only the selected one
     * @param  pDataStoreList If pDataStoreSelection has been set to SELECTED, then the list of datastore (old or new or both) that has to be reversed has to be specified here
     * @return The OdiModel that has been reversed
     */
    public static OdiModel doStandardReverse(
        OdiInstance pOdiInstance,
        Serializable pModelId,
        DataStoreSelection pDataStoreSelection,
        List<OdiDataStoreNameAndType> pDataStoreList
    )   throws Exception{
        //Save the property and just set the J2EE13Compliant property
        String oracleJdbcJ2EE13Compliant = System.getProperty("oracle.jdbc.J2EE13Compliant");
        // The property is read before this check so the finally block can put back the caller's
        // value even when the flag skips the override.
        if(!isJ2eeComplaintProperty){
            setJ2EE13CompliantProperty("false");
        }
        Vector<SnpsStringPair> revTableLst = null;

        OdiModel rOdiModel = null;
        SnpModel snpModel = (SnpModel) getSnpObjectFromOdiObjectId(
            pOdiInstance,
            pModelId,
            true
        );
        try{
            // When no repository object exists for the id, nothing is reversed and null is
            // returned, but the property is still restored.
            if (snpModel != null) {
                boolean getMetaDataPhaseDone = false;
    
                switch (pDataStoreSelection) {
                    // ALL matches tables by the model's reverse pattern and object type rather
                    // than by an explicit list, so it uses the pattern overload of getMetaData.
                    case ALL:
                        // case of import all tables
                        revTableLst = snpModel.getExistingTables();
                        Reverse.populateRevForTable(snpModel, revTableLst);
                        Reverse.getMetaData(
                            snpModel,
                            snpModel.getRevObjPatt(),
                            new String[] { snpModel.getRevObjType() },
                            snpModel.getRepositoryConnection(),
                            snpModel.getSecurityConnection(),
                            snpModel.getSecurityToken(),
                            null,
                            new DwgConnectConnectionCreatorImpl(pOdiInstance),
                            null,
                            null
                        );
                        getMetaDataPhaseDone = true;
                        break;
                    case NEW:
                        // Only new tables
                        revTableLst = Reverse.getNewTables(
                                                    snpModel,
                                                    new DwgConnectConnectionCreatorImpl(pOdiInstance)
                                                );
                        break;
                    case EXISTING:
                        // Existing tables only
                        revTableLst = snpModel.getExistingTables();
                        break;
                    case SELECTED:
                        // The user selects a subset of new and existing tables to be reversed
                        revTableLst = convertDataStoreListToSnpsStringPair(pDataStoreList);
                        break;
                    default:
                        break;
                }
                
                // Every selection other than ALL reaches here; ALL has already run the
                // pattern-based getMetaData and must not run it again. A null revTableLst (no case
                // matched) is passed on as is.
                if (!getMetaDataPhaseDone) {
                    Reverse.populateRevForTable(snpModel, revTableLst);
                    Reverse.getMetaData(
                        snpModel,
                        revTableLst,
                        snpModel.getRepositoryConnection(),
                        snpModel.getSecurityConnection(),
                        snpModel.getSecurityToken(),
                        null,
                        new DwgConnectConnectionCreatorImpl(pOdiInstance),
                        null,
                        null
                    );
                }
                // Phase 2 resolves shortcuts and writes the gathered metadata into the repository,
                // so it has to follow getMetaData.
                doPhase2Reverse(snpModel);
                IOdiModelFinder finder = (IOdiModelFinder) pOdiInstance.getTransactionalEntityManager().getFinder(OdiModel.class);
                // The model is loaded again after phase 2 so the returned object reflects what
                // phase 2 wrote through the repository connections.
                rOdiModel = (OdiModel)finder.findById(pModelId);
            }
        }finally{
            //restore the J2EE13Compliant property to the original one before returning
            setJ2EE13CompliantProperty(oracleJdbcJ2EE13Compliant);
        }
        return rOdiModel;
    }

    /**
     * 
     * This method is to get the list of datastore that are avaialble for reversal and not in ODI repository previously
     *
     * @param  pOdiInstance The OdiInstance that is to be passed in the form of a method parameter
     * @param  pModelId The ID of the model for which the new datastore has to be retrived
     * @return List of OdiDataStoreNameAndType which are new as part of reverse
     */
    public static List<OdiDataStoreNameAndType> getNewDataStores(
        OdiInstance pOdiInstance,
        Serializable pModelId
    ) throws Exception{
        Vector<SnpsStringPair> revTableLst = null;
        List<OdiDataStoreNameAndType> dsList = new LinkedList<OdiDataStoreNameAndType>();
       
        SnpModel snpModel = (SnpModel) getSnpObjectFromOdiObjectId(
            pOdiInstance,
            pModelId,
            true
        );
        if (snpModel != null) {
            revTableLst = Reverse.getNewTables(snpModel, new DwgConnectConnectionCreatorImpl(pOdiInstance));
            // Each pair holds the table name and its type as a string; the type string is turned
            // into a DataStoreType for the caller.
            for(SnpsStringPair currTable : revTableLst){
                String tableName = currTable.getName();
                OdiDataStore.DataStoreType dsType =OdiDataStoreNameAndType.convertStringValueToEnumValue(currTable.getValue());
                dsList.add(new OdiDataStoreNameAndType(tableName, dsType));
            }
        }
        // Returns an empty list, never null, when the model is not found.
        return dsList;
    }
    
    /**
     * This method performs the reversal of a delimited file datastore
     *
     * @param  pOdiInstance The OdiInstance that is to be passed in the form of a method parameter
     * @param  pDataStoreId The Id of the file datastore.
     * @return The Odi FileDataStore that has been reversed
     */
    public static OdiDataStore doFileReverse(OdiInstance pOdiInstance, Serializable pDataStoreId) throws Exception{
        OdiDataStore rOdiDs = null;
        IOdiDataStoreFinder finder = (IOdiDataStoreFinder) pOdiInstance.getTransactionalEntityManager().getFinder(OdiDataStore.class);
         
        OdiDataStore odiDataStore = (OdiDataStore)finder.findById(pDataStoreId);
        if(odiDataStore != null){
            OdiDataStore.FileDescriptor fileDescriptor = odiDataStore.getFileDescriptor();
            // Only delimited files are reversed; for other formats the datastore is just reloaded
            // and returned unchanged.
            if(fileDescriptor.getFormat().equals(OdiDataStore.FileDescriptor.Format.DELIMITED)){
                OdiModel odiModel = odiDataStore.getModel();
                 SnpModel snpModel = (SnpModel) getSnpObjectFromOdiObjectId(
                     pOdiInstance,
                     odiModel.getModelId(),
                     true
                 );
                SnpTable snpTable =(SnpTable)getSnpObjectFromOdiObjectId(pOdiInstance, pDataStoreId, false);
                // For non-standard reverse types nothing is reversed, yet the datastore is still
                // reloaded and returned.
                if(odiModel.getReverseType().equals(OdiModel.ReverseType.STANDARD)){
                    Vector<SnpsStringPair> revTableLst = new Vector<SnpsStringPair>();
                    revTableLst.addElement(new SnpsStringPair(snpTable.getResName(), snpTable.getTableType()));
                    // File-driver data servers read the file through the table itself; other
                    // drivers reverse the single table through getMetaData with a one-element
                    // list.
                    if(isFileDriverAndNotNull(pOdiInstance, odiModel)){
                        snpTable.fileDataStoreReversePhase1();
                    } else{
                        Reverse.getMetaData(
                            snpModel,
                            revTableLst,
                            snpTable.getRepositoryConnection(),
                            snpTable.getSecurityConnection(),
                            snpTable.getSecurityToken(),
                            null,
                            new DwgConnectConnectionCreatorImpl(pOdiInstance),
                            null,
                            null
                        );
                    }
                    doPhase2Reverse(snpModel);
                }
            }
            // Refreshed from the repository so the result carries the values written by phase 2.
            pOdiInstance.getTransactionalEntityManager().refresh(odiDataStore);
            rOdiDs = odiDataStore;
        }
        return rOdiDs;
    }

    /**
     * This method performs the reversal of an HDFS or Kafka datastore
     *
     * @param  pOdiInstance The OdiInstance that is to be passed in the form of a method parameter
     * @param  pDataStoreId The Id of the hdfs datastore.
     * @return The Odi HDFS FileDataStore that has been reversed
     */
    public static OdiDataStore doHDFSReverse(OdiInstance pOdiInstance, Serializable pDataStoreId) throws Exception{

        OdiDataStore rOdiDs = null;
        IOdiDataStoreFinder finder = (IOdiDataStoreFinder) pOdiInstance.getTransactionalEntityManager().getFinder(OdiDataStore.class);
        
        OdiDataStore odiDataStore = (OdiDataStore)finder.findById(pDataStoreId);
        if(odiDataStore != null){
        
            OdiModel odiModel = odiDataStore.getModel();
            SnpModel snpModel = (SnpModel) getSnpObjectFromOdiObjectId(
                pOdiInstance,
                odiModel.getModelId(),
                true
            );
            SnpTable snpTable = (SnpTable)getSnpObjectFromOdiObjectId(pOdiInstance, pDataStoreId, false);
                           
            // Phase 1 fills the table's metadata in memory; phase 2 then stores it through the
            // model.
            snpTable.HDFSKafkaDataStoreReversePhase1();
           
            doPhase2Reverse(snpModel);
          
            rOdiDs = (OdiDataStore)finder.findById(odiDataStore.getDataStoreId());
        }
        return rOdiDs;
    }

    /**
     * This method performs the customized reversal of the model with the input modelid
     *
     * @param  pOdiInstance The OdiInstance that is to be passed in the form of a method parameter
     * @param  pModelId The Id of the model
     * @param  logLevel The Logging level at which the reverse log has to be captured
     * @return The ExecutionInfo of the invocation
     */
    public static ExecutionInfo doCustomReverse(
        OdiInstance pOdiInstance,
        Serializable pModelId,
        Integer logLevel
    ) throws Exception{
        IOdiModelFinder finder = (IOdiModelFinder) pOdiInstance.getTransactionalEntityManager().getFinder(OdiModel.class);         
        OdiModel pOdiModel = (OdiModel)finder.findById(pModelId);
        ExecutionInfo execInfo = null;
        // Only models whose reverse type is CUSTOMIZED are handled; otherwise null is returned and
        // no session is created.
        if (pOdiModel != null && pOdiModel.getReverseType().equals(OdiModel.ReverseType.CUSTOMIZED)) {

            SnpSession snpSession = null;
            SnpModel snpModel =
                (SnpModel) getSnpObjectFromOdiObjectId(
                        pOdiInstance,
                        pModelId,
                        true
                    );
            SnpGeneratorReverse snpGeneratorReverse =
                new SnpGeneratorReverse
                    (
                       SnpsTranslatorLang.getFailSafeInteractor(),
                       snpModel.getSecurityToken(),
                       snpModel.getRepositoryConnection(),
                       snpModel.getSecurityConnection(),
                       pOdiInstance.getMasterRepository().isLegacyIdCompatibleMode()
                    );
            OdiContext revCtx = pOdiModel.getReverseContext();
            SnpContext snpContext = revCtx == null ? null : SnpContext
                        .getContextByCode
                            (
                                revCtx.getCode(),
                                snpModel.getRepositoryConnection(),
                                snpModel.getSecurityConnection(),
                                snpModel.getSecurityToken()
                                );
            OdiLogicalAgent rLAgent = pOdiModel.getReverseAgent();
             // Without a reverse context no session is generated or started, and null is returned.
             if (revCtx != null) {
                 // The physical agent is resolved before the session is generated and committed,
                 // so a missing mapping leaves no session behind.
                 OdiPhysicalAgent pAgent = rLAgent == null ? null : getPhysicalAgent(rLAgent, revCtx, pOdiInstance);
                 if (rLAgent != null && pAgent == null) {
                     throw new IllegalStateException("No physical agent is mapped to logical agent "
                         + rLAgent.getName() + " in context " + revCtx.getCode());
                 }
                 snpSession =
                     snpGeneratorReverse
                         .mainGenReverse
                             (
                                 snpContext,
                                 snpModel,
                                 logLevel
                             );
                 // The generated session is committed first so the agent, which reads it from the
                 // repository on another connection, can see it.
                 snpModel
                 .getRepositoryConnection()
                 .getConnectConnection()
                 .getdBConnection()
                 .commit();
                 String odiUser = pOdiInstance.getSecurityManager().getCurrentAuthentication().getUserName();
                 Authentication auth = pOdiInstance.getSecurityManager().getCurrentAuthentication();
                 IOdiCipher odiCipher = CipherFactory.getOdiTransientCipher();
                 // The user's password is decrypted only to let the agent authenticate as the
                 // current user.
                 char[] odiPassword = odiCipher.decryptPassword(auth.getLoginUserPasswordCipherText());
                 // With no reverse agent the session runs in this process; otherwise it is sent to
                 // the physical agent mapped to the logical agent in the reverse context.
                 if (rLAgent == null) {
                     RuntimeAgent runtimeAgent = new RuntimeAgent
                                    (
                                        pOdiInstance,
                                        odiUser,
                                        odiPassword
                                        );
                     execInfo = InternalRuntimeAgent.startSession(
                                                            runtimeAgent,
                                                            snpSession.getSessNo().getLongValue(),
                                                            null,
                                                            false
                                                          );
                 } else {
                     // pAgent was checked above, so a mapping is present for the URL lookup below.
                     InternalRemoteRuntimeAgentInvoker remoteRuntimeAgentInvoker =
                         new InternalRemoteRuntimeAgentInvoker(
                                                pAgent.getURLString(),
                                                odiUser,
                                                odiPassword
                                              );
                     execInfo = remoteRuntimeAgentInvoker.invokeStartSession
                                        (
                                            snpSession.getSessNo().getLongValue(),
                                            null,
                                            true,
                                            pOdiInstance.getWorkRepository().getName(),
                                            logLevel
                                       );
                 }
             }
        }
        return execInfo;
    }
    
    /**
     * 
     * This method is for performing a Cobol Copy Book Reverse
     *
     * @param  pOdiInstance The OdiInstance that is to be passed in the form of a method parameter
     * @param  pDataStoreId The Id of the datastore to be reversed
     * @param  pathAndNameOfCopyBookFile The name of the copy book file path
     * @param  encoding The encoding used by the Copy Book File
     * @param  copyBookisEbcdic Whether the Copy book contains ebcdic data or not
     * @param  dataIsEbcdic Whther the data files containing ebcdic data or not
     * @return The reversed datastore
     */
    public static OdiDataStore doCobolCopyBookReverse(
        OdiInstance pOdiInstance,
        Serializable pDataStoreId,
        String pathAndNameOfCopyBookFile,
        String encoding,
        boolean copyBookisEbcdic,
        boolean dataIsEbcdic
    ) throws Exception{
        IOdiDataStoreFinder finder = (IOdiDataStoreFinder) pOdiInstance.getTransactionalEntityManager().getFinder(OdiDataStore.class);
        OdiDataStore odiDataStore = (OdiDataStore)finder.findById(pDataStoreId);
        OdiDataStore rOdiDs = null;

        if (odiDataStore != null) {
            OdiModel odiModel = odiDataStore.getModel();
            SnpModel snpModel =
                (SnpModel) getSnpObjectFromOdiObjectId(
                    pOdiInstance,
                    odiModel.getModelId(),
                    true
                );
            SnpTable snpTable = (SnpTable)getSnpObjectFromOdiObjectId(pOdiInstance, pDataStoreId, false);

            Vector<SnpsStringPair> revTableLst = new Vector<SnpsStringPair>();
            revTableLst.addElement(new SnpsStringPair(snpTable.getResName(), snpTable.getTableType()));

            // The copy book is parsed only for file-driver data servers; for any other driver the
            // datastore is returned reloaded but not reversed.
            if(isFileDriverAndNotNull(pOdiInstance, odiModel)){
                snpTable
                .copyBookDataStoreReversePhase1(
                    new File(pathAndNameOfCopyBookFile).toURI().toURL(),
                    copyBookisEbcdic,
                    dataIsEbcdic,
                    encoding
                 );
                doPhase2Reverse(snpModel);
            }
            rOdiDs = (OdiDataStore)finder.findById(odiDataStore.getDataStoreId());
        }
        return rOdiDs;
    }

    /**
     * Shared second phase of every reverse: shortcut conflicts are always materialized, then the
     * collected metadata is written to the repository.
     */
    private static void doPhase2Reverse(SnpModel snpModel) throws Exception{
        Reverse.reverseManageShortcut(
            snpModel,
            Reverse.ShortcutConflictMode.ALWAYS_MATERIALIZE,
            false,
            snpModel.getRepositoryConnection(),
            snpModel.getSecurityConnection(),
            snpModel.getSecurityToken(),
            null,
            null
        );
        Reverse.setMetaData(
            snpModel,
            false,
            snpModel.getRepositoryConnection(),
            snpModel.getSecurityConnection(),
            snpModel.getSecurityToken(),
            null,
            null,
            null
        );
    }
    
    /**
     * Builds the repository object for a model (isModel true) or a datastore (false), using the
     * master and work repository connections and the current user's security token. Callers must
     * pass an id of the matching kind.
     */
    private static DwgObject getSnpObjectFromOdiObjectId(
        OdiInstance pOdiInstance,
        Serializable pEntityId,
        boolean isModel
    )   {
        DwgConnectConnection secConn =
                DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection
                    (
                        pOdiInstance.getMasterRepository(),
                        false
                    );
        DwgConnectConnection workrepConn =
                DwgRepositoryConnectConnectionUtils.doGetWorkDwgConnectConnection
                    (
                        secConn,
                        pOdiInstance.getWorkRepository(),
                        false
                    );
        DwgSecurityManager securityToken =
                pOdiInstance.getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();

        DwgObject snpObject = null;
        if (isModel) {
            snpObject =
                new OdiModelDwgObjectBridge()
                    .getDwgObject(
                        pEntityId,
                        secConn,
                        workrepConn,
                        securityToken
                    );
        } else {
            snpObject =
                new OdiDataStoreDwgObjectBridge()
                    .getDwgObject(
                        pEntityId,
                        secConn,
                        workrepConn,
                        securityToken
                    );
        }
        return snpObject;
    }

    /**
     * Keeps list order and duplicates; each entry becomes a name/type pair with the type in its
     * string form.
     */
    private static Vector<SnpsStringPair> convertDataStoreListToSnpsStringPair(
        List<OdiDataStoreNameAndType> odiDataStoreLst
    ){
        Vector<SnpsStringPair> revDsLst = new Vector<SnpsStringPair>();
        Iterator<OdiDataStoreNameAndType> odiDataStoreLstItr = odiDataStoreLst.iterator();
        while(odiDataStoreLstItr.hasNext()){
            OdiDataStoreNameAndType currentDs = odiDataStoreLstItr.next();
            SnpsStringPair stringPair = new SnpsStringPair(
                currentDs.getDataStoreName(),
                OdiDataStoreNameAndType.convertEnumValueToStringValue(
                    currentDs.getType()
                    )
                );
            revDsLst.add(stringPair);
        }
        return revDsLst;
    }

    /**
     * Returns null when the logical agent has no mapping in the given context.
     */
    private static OdiPhysicalAgent getPhysicalAgent(
        OdiLogicalAgent lAgent,
        OdiContext context,
        OdiInstance pOdiInstance
    ){
        OdiPhysicalAgent odiPhysicalAgent = null;
        IOdiContextualAgentMappingFinder finder = 
            (IOdiContextualAgentMappingFinder) pOdiInstance.getTransactionalEntityManager().getFinder(OdiContextualAgentMapping.class);
        
        OdiContextualAgentMapping ctxAgentMapping = finder.findByLogicalAgent(
                                                        lAgent.getName(),
                                                        context.getCode()
                                                    );

        if (ctxAgentMapping != null) {
            odiPhysicalAgent = ctxAgentMapping.getPhysicalAgent();
        }
        return odiPhysicalAgent;
    }

    /**
     * Requires the model to have a logical schema and reverse context, and a schema mapping for
     * them to exist; only the driver name may be null, which counts as not a file driver.
     */
    private static boolean isFileDriverAndNotNull(
        OdiInstance pOdiInstance,
        OdiModel 
        odiModel
    ){
        IOdiContextualSchemaMappingFinder finder =
            (IOdiContextualSchemaMappingFinder) pOdiInstance.getTransactionalEntityManager().getFinder
            (
                OdiContextualSchemaMapping.class
            );
        OdiContextualSchemaMapping ctxSchemaMapping = finder.findByLogicalSchema(
                                                                    odiModel.getLogicalSchema().getName(),
                                                                    odiModel.getReverseContext().getCode()
                                                                );
        OdiPhysicalSchema odiPSchema = ctxSchemaMapping.getPhysicalSchema();
        OdiDataServer odiDataServer = odiPSchema.getDataServer();
        IConnectionInfo connInfo = odiDataServer.getConnectionInfo();
        String driverName = connInfo.getDriverName();
        if(driverName!= null && SnpsDrivers.isSnpsFileDriver(driverName)){
            return true;
        }
        return false;
    }

    /**
     * A null value means no previous setting existed, so the property is set to "true" instead of
     * being cleared.
     */
    private static void setJ2EE13CompliantProperty(String oracleJdbcJ2EE13Compliant){
        if(oracleJdbcJ2EE13Compliant != null){
            System.setProperty("oracle.jdbc.J2EE13Compliant", oracleJdbcJ2EE13Compliant);
        }else{
            System.setProperty("oracle.jdbc.J2EE13Compliant","true");
        } 
    }
}
