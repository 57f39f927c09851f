package oracle.odi.scripting;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.codeinterpretor.OdiGenerationSimulation;
import com.torrorix.dwg.codeinterpretor.OdiSessionXMLOutputter;
import com.torrorix.dwg.codeinterpretor.SnpGeneratorSQLCIT;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpPackage;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.dbobj.SnpTrt;
import com.torrorix.language.translator.SnpsTranslatorLang;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.tools.core.SimpleMessageFormat;
import com.torrorix.tools.core.SnpsI18NAccessor;
import java.io.ByteArrayInputStream;
import java.util.Map;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.TransactionalDwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.bridge.DwgObjectBridgeRegistry;
import oracle.odi.core.persistence.dwgobject.bridge.IDwgObjectBridge;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IProject;
import oracle.odi.domain.dimension.OdiCube;
import oracle.odi.domain.dimension.OdiDimension;
import oracle.odi.domain.dimension.OdiDimensionalModel;
import oracle.odi.domain.dimension.finder.IOdiCubeFinder;
import oracle.odi.domain.dimension.finder.IOdiDimensionFinder;
import oracle.odi.domain.dimension.finder.IOdiDimensionalModelFinder;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.finder.IMapComponentTypeFinder;
import oracle.odi.domain.mapping.finder.IMappingFinder;
import oracle.odi.domain.mapping.finder.IReusableMappingFinder;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiModelFolder;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.model.OdiSubModel;
import oracle.odi.domain.model.finder.IOdiDataStoreFinder;
import oracle.odi.domain.model.finder.IOdiModelFinder;
import oracle.odi.domain.model.finder.IOdiModelFolderFinder;
import oracle.odi.domain.model.finder.IOdiReferenceFinder;
import oracle.odi.domain.model.finder.IOdiSubModelFinder;
import oracle.odi.domain.project.ComponentKMLine;
import oracle.odi.domain.project.ExecutionUnitKM;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiJKM;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.OdiKMTemplate;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.finder.IOdiCKMFinder;
import oracle.odi.domain.project.finder.IOdiFolderFinder;
import oracle.odi.domain.project.finder.IOdiIKMFinder;
import oracle.odi.domain.project.finder.IOdiInterfaceFinder;
import oracle.odi.domain.project.finder.IOdiJKMFinder;
import oracle.odi.domain.project.finder.IOdiKMFinder;
import oracle.odi.domain.project.finder.IOdiKMTemplateFinder;
import oracle.odi.domain.project.finder.IOdiLKMFinder;
import oracle.odi.domain.project.finder.IOdiPackageFinder;
import oracle.odi.domain.project.finder.IOdiSequenceFinder;
import oracle.odi.domain.project.finder.IOdiUserFunctionFinder;
import oracle.odi.domain.project.finder.IOdiUserProcedureFinder;
import oracle.odi.domain.project.finder.IOdiVariableFinder;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.loadplan.finder.IOdiLoadPlanFinder;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.finder.IOdiScenarioFinder;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.finder.IOdiSessionFinder;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiContextualAgentMapping;
import oracle.odi.domain.topology.OdiContextualSchemaMapping;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.topology.OdiFlexField;
import oracle.odi.domain.topology.OdiLogicalAgent;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiRepositoryServer;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiContextFinder;
import oracle.odi.domain.topology.finder.IOdiContextualAgentMappingFinder;
import oracle.odi.domain.topology.finder.IOdiContextualSchemaMappingFinder;
import oracle.odi.domain.topology.finder.IOdiDataServerFinder;
import oracle.odi.domain.topology.finder.IOdiDataTypeFinder;
import oracle.odi.domain.topology.finder.IOdiFlexFieldFinder;
import oracle.odi.domain.topology.finder.IOdiLogicalAgentFinder;
import oracle.odi.domain.topology.finder.IOdiLogicalSchemaFinder;
import oracle.odi.domain.topology.finder.IOdiPhysicalAgentFinder;
import oracle.odi.domain.topology.finder.IOdiPhysicalSchemaFinder;
import oracle.odi.domain.topology.finder.IOdiRepositoryServerFinder;
import oracle.odi.domain.topology.finder.IOdiTechnologyFinder;
import oracle.odi.domain.topology.language.OdiLanguage;
import oracle.odi.domain.topology.language.finder.IOdiLanguageFinder;
import oracle.odi.generation.OdiScenarioGeneratorException;

/**
 * Scripting helper that exposes repository finders, generates scenarios or simulated sessions from
 * packages and procedures, and finds or creates knowledge-module objects.
 */
public class ETLHelper {

    private OdiInstance mOdiInstance = null;
    
    /**
     * The bridge registry is a shared singleton obtained once per helper. It converts domain
     * entities into the lower-level repository objects used for generation.
     */
    private DwgObjectBridgeRegistry mBridgeRegistry = DwgObjectBridgeRegistry.getInstance();
    
	/**
	 * Each finder getter asks the adapter's entity manager for the finder registered for that
	 * entity class and casts it to the matching interface. Nothing is cached here, so each call
	 * goes to the entity manager again.
	 */
	public IOdiTechnologyFinder getTechnologyFinder (){
        return (IOdiTechnologyFinder)getAdapter().getEntityManager().getFinder(OdiTechnology.class);
    }
	
	public IOdiLanguageFinder getLanguageFinder (){
        return (IOdiLanguageFinder) getAdapter().getEntityManager().getFinder(OdiLanguage.class);
    }
    
    public IOdiModelFinder getModelFinder (){
        return (IOdiModelFinder)getAdapter().getEntityManager().getFinder(OdiModel.class);
    }
    
    public IOdiSubModelFinder getSubModelFinder (){
        return (IOdiSubModelFinder)getAdapter().getEntityManager().getFinder(OdiSubModel.class);
    }
    
    public IOdiModelFolderFinder getModelFolderFinder (){
        return (IOdiModelFolderFinder)getAdapter().getEntityManager().getFinder(OdiModelFolder.class);
    }
    
    public IOdiLogicalSchemaFinder getLogicalSchemaFinder (){
        return (IOdiLogicalSchemaFinder)getAdapter().getEntityManager().getFinder(OdiLogicalSchema.class);
    }
    
    public IOdiPhysicalSchemaFinder getPhysicalSchemaFinder (){
        return (IOdiPhysicalSchemaFinder)getAdapter().getEntityManager().getFinder(OdiPhysicalSchema.class);
    }
    
    public IOdiLogicalAgentFinder getLogicalAgentFinder (){
        return (IOdiLogicalAgentFinder)getAdapter().getEntityManager().getFinder(OdiLogicalAgent.class);
    }
    
    public IOdiPhysicalAgentFinder getPhysicalAgentFinder (){
        return (IOdiPhysicalAgentFinder)getAdapter().getEntityManager().getFinder(OdiPhysicalAgent.class);
    }
    
    public IOdiDataServerFinder getDataServerFinder (){
        return (IOdiDataServerFinder)getAdapter().getEntityManager().getFinder(OdiDataServer.class);
    }
    
    public IOdiFlexFieldFinder getFlexFieldFinder (){
        return (IOdiFlexFieldFinder)getAdapter().getEntityManager().getFinder(OdiFlexField.class);
    }
    
    public IOdiScenarioFinder getScenarioFinder (){
        return (IOdiScenarioFinder)getAdapter().getEntityManager().getFinder(OdiScenario.class);
    }
    
    public IOdiContextFinder getContextFinder (){
        return (IOdiContextFinder)getAdapter().getEntityManager().getFinder(OdiContext.class);
    }
    
    public IOdiDataStoreFinder getDataStoreFinder (){
        return (IOdiDataStoreFinder)getAdapter().getEntityManager().getFinder(OdiDataStore.class);
    }
    
    public IOdiDimensionalModelFinder getDimensionalModelFinder (){
        return (IOdiDimensionalModelFinder)getAdapter().getEntityManager().getFinder(OdiDimensionalModel.class);
    }
    
    public IOdiDimensionFinder getDimensionFinder (){
        return (IOdiDimensionFinder)getAdapter().getEntityManager().getFinder(OdiDimension.class);
    }
    
    public IOdiCubeFinder getCubeFinder (){
        return (IOdiCubeFinder)getAdapter().getEntityManager().getFinder(OdiCube.class);
    }
    
    public IOdiLoadPlanFinder getLoadPlanFinder (){
        return (IOdiLoadPlanFinder)getAdapter().getEntityManager().getFinder(OdiLoadPlan.class);
    }
    
    public IOdiDataTypeFinder getDataTypeFinder (){
        return (IOdiDataTypeFinder)getAdapter().getEntityManager().getFinder(OdiDataType.class);
    }
    
    public IOdiRepositoryServerFinder getRepositoryServerFinder (){
        return (IOdiRepositoryServerFinder)getAdapter().getEntityManager().getFinder(OdiRepositoryServer.class);
    }
    
    public IOdiFolderFinder getFolderFinder (){
        return (IOdiFolderFinder)getAdapter().getEntityManager().getFinder(OdiFolder.class);
    }
    
    public IOdiVariableFinder getVariableFinder (){
        return (IOdiVariableFinder)getAdapter().getEntityManager().getFinder(OdiVariable.class);
    }
    
    public IOdiUserFunctionFinder getUserFunctionFinder (){
        return (IOdiUserFunctionFinder)getAdapter().getEntityManager().getFinder(OdiUserFunction.class);
    }
    
    public IOdiCKMFinder getCKMFinder (){
        return (IOdiCKMFinder)getAdapter().getEntityManager().getFinder(OdiCKM.class);
    }
    
    public IOdiIKMFinder getIKMFinder (){
        return (IOdiIKMFinder)getAdapter().getEntityManager().getFinder(OdiIKM.class);
    }
    
    public IOdiKMFinder getKMFinder (){
        return (IOdiKMFinder)getAdapter().getEntityManager().getFinder(OdiKM.class);
    }
    
    public IOdiLKMFinder getLKMFinder (){
        return (IOdiLKMFinder)getAdapter().getEntityManager().getFinder(OdiLKM.class);
    }
    
    public IOdiJKMFinder getJKMFinder (){
        return (IOdiJKMFinder)getAdapter().getEntityManager().getFinder(OdiJKM.class);
    }
    
    public IOdiUserProcedureFinder getUserProcedureFinder (){
        return (IOdiUserProcedureFinder)getAdapter().getEntityManager().getFinder(OdiUserProcedure.class);
    }
    
    public IOdiKMTemplateFinder getKMTemplateFinder (){
        return (IOdiKMTemplateFinder)getAdapter().getEntityManager().getFinder(OdiKMTemplate.class);
    }
    
    public IOdiPackageFinder getPackageFinder (){
        return (IOdiPackageFinder)getAdapter().getEntityManager().getFinder(OdiPackage.class);
    }
    
    public IOdiInterfaceFinder getInterfaceFinder (){
        return (IOdiInterfaceFinder)getAdapter().getEntityManager().getFinder(OdiInterface.class);
    }
    
    public IOdiSequenceFinder getSequenceFinder (){
        return (IOdiSequenceFinder)getAdapter().getEntityManager().getFinder(OdiSequence.class);
    }
    
    public IOdiContextualSchemaMappingFinder getContextualSchemaMappingFinder (){
        return (IOdiContextualSchemaMappingFinder)getAdapter().getEntityManager().getFinder(OdiContextualSchemaMapping.class);
    }
    
    public IOdiContextualAgentMappingFinder getContextualAgentMappingFinder (){
        return (IOdiContextualAgentMappingFinder)getAdapter().getEntityManager().getFinder(OdiContextualAgentMapping.class);
    }
    
    public IOdiReferenceFinder getReferenceFinder (){
        return (IOdiReferenceFinder)getAdapter().getEntityManager().getFinder(OdiReference.class);
    }
    
    public IOdiSessionFinder getSessionFinder (){
        return (IOdiSessionFinder)getAdapter().getEntityManager().getFinder(OdiSession.class);
    }
    
    public IMappingFinder getMappingFinder (){
        return (IMappingFinder)getAdapter().getEntityManager().getFinder(Mapping.class);
    }
    
    public IMapComponentTypeFinder getMapComponentTypeFinder (){
        return (IMapComponentTypeFinder)getAdapter().getEntityManager().getFinder(MapComponentType.class);
    }
    
    public IReusableMappingFinder getReusableMappingFinder (){
        return (IReusableMappingFinder)getAdapter().getEntityManager().getFinder(ReusableMapping.class);
    }
    
    public Object generatePackage(final IOdiEntity pOdiEntity, final OdiContext pContext, String executionType, final int pLogLevel)
            throws OdiScenarioGeneratorException {
    	
        // Only the three SIMULATION_ values select simulation. Any other value, null included,
        // takes the real-generation branch. Calling equals on the literal keeps a null
        // executionType from throwing.
        final boolean simulation       = ("SIMULATION_WITH_RESULTS".equals(executionType) || "SIMULATION_NO_RESULTS".equals(executionType)
        		|| "SIMULATION_WITH_XML_RESULTS".equals(executionType));
        // SIMULATION_NO_RESULTS simulates but returns an empty string. The other two simulation
        // modes build a result.
        final boolean returnResults    = ("SIMULATION_WITH_RESULTS".equals(executionType) || "SIMULATION_WITH_XML_RESULTS".equals(executionType));
        // When this is set, the raw session XML is returned. Otherwise that XML is turned into a
        // string through the XSL stylesheet.
        final boolean xmlResults       = ("SIMULATION_WITH_XML_RESULTS".equals(executionType));
        
        ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition();
        // The callback below runs inside a transaction opened with the default transaction
        // definition. The flush and the generation therefore share one unit of work.
        final TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(getOdiInstance(), defaultTransactionDefinition);

        // Check permission for executing on the context
        checkPermission(pContext);
        
        // The result type depends on the mode. Simulation returns a String, possibly empty, and
        // real generation returns the session number as a DbInt. Callers must check the type
        // before casting.
        return template.execute( 
        new IWorkRepositoryDwgObjectCallback() {
            public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
                try {
                    SnpSession sess = null;
                    // Need to flush all pending changes to the database before generating the package scenario.
                    getAdapter().getEntityManager().flush();
                    
                    //Use a bridge to convert from the entity to a com.torrorix.dwg.dbobj.SnpPackage or SnpTrt object...
                    IDwgObjectBridge bridge;
                    // The bridge is looked up by the entity's runtime class, so the entity's
                    // concrete class must have a registered bridge.
                    bridge = mBridgeRegistry.getDwgObjectBridge(pOdiEntity.getClass());
                    
                    DwgObject dwgSourceObject = bridge.getDwgObject(pOdiEntity,pMasterRepository,pWorkRepository,pSecurityToken);
                    
                    SnpPackage myPackage = null;
                    SnpTrt myProc = null;
                    // Whatever the bridge returns must be either an SnpPackage or an SnpTrt.
                    // Anything that is not a package is cast to SnpTrt, and a different type ends
                    // in a ClassCastException.
                    if (dwgSourceObject instanceof SnpPackage) {
                    	myPackage = (SnpPackage)dwgSourceObject;
                    } else {
                    	myProc = (SnpTrt)dwgSourceObject;
                    }

                    //Use the security token to load the context the package is generated for...
                    SnpContext myContext = SnpContext.getContextByCode(pContext.getCode(), pWorkRepository, pMasterRepository, pSecurityToken);

                    // The generator takes the legacy ID mode from the master repository, so
                    // generated sessions follow the repository's ID scheme.
                    SnpGeneratorSQLCIT snpGeneratorSQLCIT = new SnpGeneratorSQLCIT(SnpsTranslatorLang.getFailSafeInteractor(),pSecurityToken,pWorkRepository,pMasterRepository, getOdiInstance().getMasterRepository().isLegacyIdCompatibleMode());

                    if (simulation) {
                        if (myPackage != null) {
                        	sess = snpGeneratorSQLCIT.mainGenPackageSessionSimu(myContext,myPackage,null,pLogLevel);
                        } else {
                        	sess = snpGeneratorSQLCIT.mainGenTrtSimu(myContext,myProc,pLogLevel);
                        }
                        // The generator may have no current OdiSession, so the context code is
                        // only set when one exists.
                        OdiSession odiSession = snpGeneratorSQLCIT.getOdiCurrentSession();
                        if (odiSession!=null) {
                        	// The context code is copied onto the session so the simulated session
                        	// records which context it was generated for.
                        	odiSession.setContextCode(myContext.getContextCode());
                        }
                        // A null simulated session, or a mode without results, falls through to
                        // the empty-string return.
                        if (returnResults && (sess!=null)) {
                        	OdiGenerationSimulation gs = new OdiGenerationSimulation(myContext.getRepositoryConnection(), myContext.getSecurityConnection(), myContext.getSecurityToken());
                        	gs.doPhaseAgent(mOdiInstance, odiSession, sess);
                        	OdiSessionXMLOutputter sxo = new OdiSessionXMLOutputter(odiSession);
                        	if (xmlResults) {
                        		return sxo.getOutputResult();
                        	} else {
	                            // The stylesheet is a message pattern whose placeholders are
	                            // filled from the editframe resource bundle before the transform.
	                            // Labels in the result therefore come from that bundle.
	                            Map<String,String> propsMap = convertResourceBundleToMap(SnpsI18NAccessor.getSingleton().getExactBundleForName("oracle.odi.scripting.editframe"));
	                            String xslPattern = inputStreamAsString(getClass().getResourceAsStream("/oracle/odi/scripting/sessionsimulation.xsl"));
	                            SimpleMessageFormat smf = new SimpleMessageFormat(xslPattern, true);
	                            String formattedXsl = smf.format(propsMap);
	                            // Stylesheet and session XML are both encoded as UTF-8, so the
	                            // transform reads the same bytes the strings hold.
	                            ByteArrayInputStream bais = new ByteArrayInputStream(formattedXsl.getBytes("UTF-8"));
	                            ByteArrayInputStream xmlInputStream = new ByteArrayInputStream(sxo.getOutputResult().getBytes("UTF-8"));
								String genResult = doXMLTransform(xmlInputStream, bais);
	                            return genResult;
                        	}
                        }
                        return "";
                    } else {
                        if (myPackage != null) {
		                	sess = snpGeneratorSQLCIT.mainGenPackageSession(myContext,myPackage,null,pLogLevel);
		                } else {
		                	sess = snpGeneratorSQLCIT.mainGenTrt(myContext,myProc,pLogLevel);
		                }
                        // The real-generation branch does not check for null, so a null session
                        // here surfaces as a NullPointerException.
                        DbInt sessionNumber = sess.getSessNo();
                        return sessionNumber;
                    }
                }catch(RuntimeException ex){
                    throw  ex;
                }catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }); 
    }
    
    /**
     * Lookup order is the transaction cache by name, then the global object helper by name, then
     * the KM finder by globalId. A new EKM is created only when all three miss. Repeated calls
     * with the same name in one transaction therefore return the same instance instead of creating
     * duplicates.
     */
    public ExecutionUnitKM<ComponentKMLine> findOrCreateEKM(IProject project, String name, String globalId) {
    	// Cache entries are keyed by the ExecutionUnitKM class name and the KM name, with null as
    	// the third key part. The lookup and the insert below must use the same key shape.
    	ExecutionUnitKM<ComponentKMLine> exUnitKM = (ExecutionUnitKM<ComponentKMLine>)getFromTxnCache(ExecutionUnitKM.class.getName(), name, null);
    	if (exUnitKM==null) {
    		exUnitKM = (ExecutionUnitKM<ComponentKMLine>)getOdiAdapter().getGlobalObjectHelper().findKM(IKnowledgeModule.KMType.EKM, name);
    	}
    	// A null globalId skips the global-ID lookup, so only name-based matching applies.
    	if (exUnitKM==null && globalId!=null) {
    		exUnitKM = (ExecutionUnitKM<ComponentKMLine>)getOdiAdapter().getKMFinder().findByGlobalId(globalId);
    		if (exUnitKM!=null) {
    			name = exUnitKM.getName();
    		}
        }
    	if (exUnitKM==null) {
    		// A newly created EKM is cached under the name it was created with, so a later call
    		// with that name finds it before reaching the repository.
    		exUnitKM = new ExecutionUnitKM<ComponentKMLine>(project,name);
    		addToTxnCache(ExecutionUnitKM.class.getName(), name, null, exUnitKM);
    	}
    	return exUnitKM;
    }
    
    /**
     * Lookup and creation use the same name, technology code and language name. A template created
     * here is therefore found by a later call with the same arguments.
     */
    public OdiKMTemplate findOrCreateKMTemplate(String name, String technoCode, String languageName) {
    	OdiKMTemplate template = findKMTemplate(name, technoCode, languageName);
    	if (template==null) {
    		template = createKMTemplate(name, technoCode, languageName);
    	}
    	return template;
    }
    
}
