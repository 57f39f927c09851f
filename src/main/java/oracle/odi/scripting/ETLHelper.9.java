package oracle.odi.scripting;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.codeinterpretor.SnpGenerationSimulation;
import com.torrorix.dwg.codeinterpretor.SnpGeneratorJournalize;
import com.torrorix.dwg.codeinterpretor.SnpGeneratorSQLCIT;
import com.torrorix.dwg.codeinterpretor.SnpSessionXMLOutputter;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpPop;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.dbobj.SnpTable;
import com.torrorix.interaction.SnpsAnswer;
import com.torrorix.interaction.SnpsInteractor;
import com.torrorix.interaction.SnpsQuestion;
import com.torrorix.language.translator.SnpsTranslatorLang;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.tools.core.SimpleMessageFormat;
import com.torrorix.tools.core.SnpsI18NAccessor;
import java.io.ByteArrayInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.TransactionalDwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.bridge.DwgObjectBridgeRegistry;
import oracle.odi.core.persistence.dwgobject.bridge.IDwgObjectBridge;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.generator.MappingGenerator;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.generation.OdiScenarioGeneratorException;
import oracle.odi.mapping.generation.GenerationException;

public class ETLHelper{
	
    private DwgObjectBridgeRegistry mBridgeRegistry = DwgObjectBridgeRegistry.getInstance();

	public static final String UNLOCK_JOURNALISATION = "UNLOCK_JOURNALISATION";

	public static final String START_JOURNALISATION_SIMPLE = "START_JOURNALISATION_SIMPLE";
	

    
    
    /**
     * API call to generate an interface.
     *
     * @param pInterface The interface.
     * @param pContext Context.
     * @param executionType SIMULATION_WITH_RESULTS, SIMULATION_NO_RESULTS, SIMULATION_WITH_XML_RESULTS; any other value executes.
     * @param pLogLevel Level of log.
     * @return An Object value.
     * @throws OdiScenarioGeneratorException Scenario generation errors.
     */
    public Object generateInterface(OdiInterface pInterface, OdiContext pContext, String executionType, int pLogLevel) throws OdiScenarioGeneratorException
    {
    	return generateInterface(pInterface, pContext, executionType, pLogLevel, null);
    }	
    	
    /**
     * In redirect mode the interface is generated through its 12c mapping and issues are filled;
     * the legacy path does not forward issues.
     */
    public Object generateInterface(OdiInterface pInterface, OdiContext pContext, String executionType, int pLogLevel, List<RootIssue> issues) throws OdiScenarioGeneratorException
    {
    	if(OdiInterface.isRedirectMode()){
    		return internalGenerateMapping(pInterface.get12cMappingObject(), pContext, executionType, pLogLevel, issues);		  		  
    	} else {
    		return internalGenerateInterface(pInterface, pContext, executionType, pLogLevel);
    	}
    }   	
    		
    
    
    private Object internalGenerateInterface(OdiInterface pInterface, OdiContext pContext, String executionType, int pLogLevel) throws OdiScenarioGeneratorException
    {   		  	
    	return internalGenerateInterface(pInterface, pContext, executionType, pLogLevel, null);
    }

    /**
     * Shortcut interfaces skip validation. Mode flags nest: XML results imply returnResults, which
     * implies simulation. Any other executionType, null included, means a real run; the
     * literal-first equals keeps null from throwing.
     */
    private Object internalGenerateInterface(OdiInterface pInterface, OdiContext pContext, String executionType, final int pLogLevel, final List<RootIssue> issues) throws OdiScenarioGeneratorException
    {    	    	    	    	
    	if (!pInterface.isShortcut()){
    		validateInterface(pInterface);
    	}

    	final boolean simulation = "SIMULATION_WITH_RESULTS".equals(executionType ) 
    					|| "SIMULATION_NO_RESULTS".equals(executionType)
						|| "SIMULATION_WITH_XML_RESULTS".equals(executionType) ;
    	final boolean returnResults = "SIMULATION_WITH_RESULTS".equals(executionType)
				|| "SIMULATION_WITH_XML_RESULTS".equals(executionType);
    	final boolean xmlResults = "SIMULATION_WITH_XML_RESULTS".equals(executionType);
    	
    	ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition();
    	TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(getOdiInstance(), defaultTransactionDefinition);
    	
    	// Verify Context permission
    	checkPermission(pContext);
    	
    	// The template supplies the security token and both repository connections, and runs the
    	// callback inside one transaction.
    	return template.execute(new IWorkRepositoryDwgObjectCallback() { 
    		
    		public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
    			try
    			{       				
    				// Writes pending entity-manager changes before the bridge reads the legacy
    				// object through the repository connections.
    				getAdapter().getEntityManager().flush();
    				
    				IDwgObjectBridge bridge = mBridgeRegistry.getDwgObjectBridge( pInterface.getClass() );
    				DwgObject dwgSourceObject = bridge.getDwgObject((IRepositoryEntity) pInterface, pMasterRepository, pWorkRepository, pSecurityToken);

    				// Assumes the bridge maps an interface to SnpPop; any other type raises
    				// ClassCastException, which passes out unwrapped.
    				SnpPop myPop = (SnpPop) dwgSourceObject;

    				SnpContext myContext = SnpContext.getContextByCode(pContext.getCode(), pWorkRepository, pMasterRepository, pSecurityToken);

    				SnpGeneratorSQLCIT snpGeneratorSQLCIT = new SnpGeneratorSQLCIT(SnpsTranslatorLang.getFailSafeInteractor(),
    						pSecurityToken, pWorkRepository, pMasterRepository, getOdiInstance().getMasterRepository().isLegacyIdCompatibleMode());

    				if (simulation) {
    					// Simulation builds a session without running it; a null session is
    					// reported in issues with an ERROR level.
    					SnpSession snpSession = snpGeneratorSQLCIT.mainGenPopSimu(myContext, myPop, pLogLevel);
    					if (snpSession == null){
    						issues.add(new RootIssue(RootIssue.Level.ERROR, "Interface generation failed and no session was produced."));
    					}
    					
    					// The session GUID goes into issues only when a list was supplied and a
    					// session exists.
    					if (issues != null && snpSession != null){
    						issues.add(new RootIssue(RootIssue.Level.INFO, snpSession.getGlobalId(), "SESSION_GUID"));
    					}  
    					
    					if (returnResults && snpSession != null){
    						SnpGenerationSimulation gs = new SnpGenerationSimulation(myContext.getRepositoryConnection(), myContext.getSecurityConnection(), myContext.getSecurityToken());
    						// The agent phase runs on the simulated session before it is
    						// serialized, so both XML and rendered output include it.
    						gs.doPhaseAgent(snpSession);
    						SnpSessionXMLOutputter sxo = new SnpSessionXMLOutputter(snpSession);
    						if(xmlResults){
    							return sxo.getOutputResult();
    						}
    						// The label bundle's entries fill the placeholders in the XSL pattern,
    						// so the rendered report uses localized text.
    						Map<String,String> propsMap = convertResourceBundleToMap(SnpsI18NAccessor.getSingleton().getExactBundleForName("oracle.odi.scripting.editframe"));
    						String xslPattern = inputStreamAsString(getClass().getResourceAsStream("/oracle/odi/scripting/sessionsimulation.xsl"));
    				        SimpleMessageFormat smf = new SimpleMessageFormat(xslPattern, true);
    						String formattedXsl = smf.format(propsMap);

    				        // Both the stylesheet and the session XML are encoded as UTF-8 so the
    				        // transform reads them with one encoding.
    				        ByteArrayInputStream bais = new ByteArrayInputStream(formattedXsl.getBytes("UTF-8"));
    				        ByteArrayInputStream xmlInputStream = new ByteArrayInputStream(sxo.getOutputResult().getBytes("UTF-8"));
    				        String genResult = ETLHelper.doXMLTransform(xmlInputStream, bais);
    				        return genResult;
    					}
    					
    					DbInt sessionNumber = snpSession.getSessNo();
    					return sessionNumber;
    				} else {
    					SnpSession sess = snpGeneratorSQLCIT.mainGenPop(myContext, myPop, pLogLevel);
    					DbInt sessionNumber = sess.getSessNo();
    					return sessionNumber;
    				}
    			}
    			catch (RuntimeException ex)
    			{
    				throw ex;
    			}
    			catch (Exception e)
    			{
    				throw new RuntimeException(e);
    			}
    		}
    	});
    }

 private Object internalGenerateMapping(final Mapping mapping, OdiContext pContext, String executionType, int pLogLevel)
 {
	 return internalGenerateMapping(mapping, pContext, executionType, pLogLevel, null);
 }
 
 /**
  * Unlike the interface path, no validation runs here, and the transaction comes from the
  * instance's transaction manager.
  */
 private Object internalGenerateMapping(final Mapping mapping, OdiContext pContext, String executionType, final int pLogLevel, final List<RootIssue> issues)
  {
    	if (!mapping.isShortcut()){
    	}

    	final boolean simulation = "SIMULATION_WITH_RESULTS".equals(executionType ) 
    					|| "SIMULATION_NO_RESULTS".equals(executionType)
						|| "SIMULATION_WITH_XML_RESULTS".equals(executionType) ;
    	final boolean returnResults = "SIMULATION_WITH_RESULTS".equals(executionType)
				|| "SIMULATION_WITH_XML_RESULTS".equals(executionType);
    	
    	
    	// Verify Context permission
    	checkPermission(pContext);
    	
    	return new TransactionTemplate(
                getOdiInstance().getTransactionManager()).execute(new ITransactionCallback()
                {
                    public Object doInTransaction(
                            ITransactionStatus pStatus)
                    {
    			try
    			{       				
    				getAdapter().getEntityManager().flush();
    				
    				MappingGenerator mappingGen = MappingGenerator.getInstance();
 
    				if (simulation) {

    					// The generator always gets a list; when the caller passed null, the
    					// collected issues are discarded.
    					List<RootIssue> issues2 = issues;
    					if (issues2 == null)
    					{
    						issues2 = new ArrayList<RootIssue>();
    					}
    					
    					if (returnResults){
       						// Both SIMULATION_WITH_RESULTS and SIMULATION_WITH_XML_RESULTS return
       						// XML here, with no stylesheet rendering. Only physical design 0 is
       						// used.
       						return mappingGen.generateSessionXML(getOdiInstance(), mapping.getPhysicalDesign(0), null, issues2, true);    						
    					} else {
    						OdiSession session = mappingGen.generateSession(getOdiInstance(), mapping.getPhysicalDesign(0));      					
    						// The session id is converted to DbInt through its string form; the
    						// result is null when no session was produced.
    						return session!=null? DbInt.valueOf(session.getSessionId().toString()):null;    						
    					}
    				} 
    	        
    				// Reached only by real runs, yet it makes the same call as
    				// SIMULATION_NO_RESULTS, so the two differ only by not being flagged as
    				// simulation.
    				OdiSession session = mappingGen.generateSession(getOdiInstance(), mapping.getPhysicalDesign(0));      					
    				return session!=null? DbInt.valueOf(session.getSessionId().toString()):null;    						
    			}
    			
    			catch (RuntimeException ex)
    			{
    				throw ex;
    			}
    			catch (Exception e)
    			{
    				throw new RuntimeException(e);
    			}
    		}
    	});
    }

	/**
	   * API call to generate a journalization scenario.
	   *
	   * @param pModelCode Code name of the model that contains the datastore you wish to journalize.
	   * @param pDatastoreName Name of the datastore to control journalization with.
	   * @param pContext {@link OdiContext} Context.
	   * @param pExecutionType {@link String} The execution type. Simulation values: SIMULATION_WITH_RESULTS, SIMULATION_NO_RESULTS, SIMULATION_WITH_XML_RESULTS; any other value executes.
	   * @param pJournalizeOperation {@link String} One of the available journalization operations.
	   * Allowed values: START_JOURNALISATION_SIMPLE, START_JOUNALISATION_CONSISTENT, END_JOURNALISATION,
	   * CREATE_SUBSCRIBER, DELETE_SUBSCRIBER, PURGE_JOURNALISATION, EXTEND_JOURNALISATION.
	   * @param subscriber {@link String} Subscriber name.
	   * @param pLogLevel Level of log.
	   * @return An Object value.
	   * @throws GenerationException Thrown if the datastore cannot be found.
	   */
	  public Object journalizeDatastore(String pModelCode, String pDatastoreName, OdiContext pContext, String pExecutionType, String pJournalizeOperation, String subscriber, int pLogLevel) throws GenerationException
	  {
		    // find the datastore by name within the model
		    OdiDataStore datastore = getDataStoreFinder().findByName(pDatastoreName, pModelCode);

		    // A missing datastore fails before any transaction starts; the message carries both
		    // lookup keys.
		    if(datastore == null) throw new GenerationException("Cannot find datastore with model code & name: " + pModelCode + ", " + pDatastoreName);
		    
		    return journalizeDatastore(
		    		datastore,
		    	      pContext,
		    	      pExecutionType,
		    	      pJournalizeOperation,
		    	      subscriber,
		    	      pLogLevel);
	  }
	  
	/**
	 * Same mode flags as generateInterface. pJournalizeOperation must not be null, since it is the
	 * receiver of equals.
	 */
	public Object journalizeDatastore(OdiDataStore pDatastore, OdiContext pContext, String pExecutionType,
			final String pJournalizeOperation, String subscriber, final int pLogLevel) throws GenerationException {
		final boolean simulation = "SIMULATION_WITH_RESULTS".equals(pExecutionType) || "SIMULATION_NO_RESULTS".equals(pExecutionType)
				|| "SIMULATION_WITH_XML_RESULTS".equals(pExecutionType);

		final boolean returnResults = "SIMULATION_WITH_RESULTS".equals(pExecutionType)
				|| "SIMULATION_WITH_XML_RESULTS".equals(pExecutionType);

		final boolean xmlResults = "SIMULATION_WITH_XML_RESULTS".equals(pExecutionType);

		final ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition();

		TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(getOdiInstance(), defaultTransactionDefinition);
		
		this.getAdapter().getEntityManager().isOpen();

		this.checkPermission(pContext);

		// Final copies let the anonymous callback capture these values.
		final OdiDataStore datastore = pDatastore;

		final String subscriberFinal = subscriber;

		Object result = template.execute(new IWorkRepositoryDwgObjectCallback() {

			public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
				SnpTable snpTable = null;
				try {
					getAdapter().getEntityManager().flush();
					IDwgObjectBridge bridge = mBridgeRegistry.getDwgObjectBridge(datastore.getClass());
					// Assumes the bridge maps a datastore to SnpTable. Once snpTable is set, any
					// later failure triggers the rollback below.
					DwgObject dwgSourceObject = bridge.getDwgObject((IRepositoryEntity) datastore, pMasterRepository, pWorkRepository, pSecurityToken);
					snpTable = (SnpTable) dwgSourceObject;

					SnpContext snpContext = SnpContext.getContextByCode(pContext.getCode(), pWorkRepository, pMasterRepository, pSecurityToken);

					SnpSession snpSession = null;

					// Answers every question of the generator with code 1
					SnpsInteractor interactor = new SnpsInteractor() {
						public SnpsAnswer interact(SnpsQuestion pQuestion) {
							SnpsAnswer result = new SnpsAnswer() {
								public int getAnswerCode() {
									return 1;
								}

								public String getAnswerString() {
									return "Go to directly to start, do not collect $200";
								}
							};
							return result;
						}
					};

					// Unlike the interface path, the custom interactor above answers every
					// generator question, so generation never waits for input.
					SnpGeneratorJournalize snpGeneratorCtrl = new SnpGeneratorJournalize(interactor, snpTable.getSecurityToken(), snpTable
							.getRepositoryConnection(), snpTable.getSecurityConnection(), snpTable.getOdiInstance().getMasterRepository()
							.isLegacyIdCompatibleMode());

					// Each operation maps to a fixed pattern of positional boolean flags. The
					// operation strings are matched exactly and case-sensitively, as written.
					// Simulate and run branches must keep identical flag patterns.
					if (simulation) {
						if(pJournalizeOperation.equals(START_JOURNALISATION_SIMPLE))
						snpSession = snpGeneratorCtrl.mainGenJrnlDataStoreSimu(snpContext, snpTable, pLogLevel,
								 false, true, true, false, subscriberFinal, false, false, false,false,false,false);						
						else if(pJournalizeOperation.equals("START_JOUNALISATION_CONSISTENT"))
							snpSession = snpGeneratorCtrl.mainGenJrnlDataStoreSimu(snpContext, snpTable, pLogLevel,
									false, true, false, false, subscriberFinal, false, false, false, false, false, false);
						else if(pJournalizeOperation.equals("END_JOURNALISATION"))
							snpSession = snpGeneratorCtrl.mainGenJrnlDataStoreSimu(snpContext, snpTable, pLogLevel,
									true, false, false, false, subscriberFinal, false, false, false, false,false,false);							
						else if(pJournalizeOperation.equals("CREATE_SUBSCRIBER"))
							snpSession = snpGeneratorCtrl.mainGenJrnlDataStoreSimu(snpContext, snpTable, pLogLevel,
									false, false, true, false, subscriberFinal, false, false, false, false, false, false);
						else if(pJournalizeOperation.equals("DELETE_SUBSCRIBER"))
							snpSession = snpGeneratorCtrl.mainGenJrnlDataStoreSimu(snpContext, snpTable, pLogLevel,
									false, false, false, true, subscriberFinal, false, false, false,false,false,false);								
						else if(pJournalizeOperation.equals("PURGE_JOURNALISATION"))
							snpSession = snpGeneratorCtrl.mainGenJrnlDataStoreSimu(snpContext, snpTable, pLogLevel,
									false, false, false, false, subscriberFinal, false, false, false,true,false,false);							
						else if(pJournalizeOperation.equals("EXTEND_JOURNALISATION"))
							snpSession = snpGeneratorCtrl.mainGenJrnlDataStoreSimu(snpContext, snpTable, pLogLevel,
									false, false, false, false, subscriberFinal, true, false, false,false,false,false);											
					} else {
						// An operation matching none of the branches leaves snpSession null, so
						// the call ends with an exception at the getSessNo call below.
						if(pJournalizeOperation.equals(START_JOURNALISATION_SIMPLE))							
							snpSession = snpGeneratorCtrl.mainGenJrnlDataStore(snpContext, snpTable, pLogLevel,
									false, true, true, false, subscriberFinal, false, false, false,false,false,false);
						else if(pJournalizeOperation.equals("START_JOUNALISATION_CONSISTENT"))
						snpSession = snpGeneratorCtrl.mainGenJrnlDataStore(snpContext, snpTable, pLogLevel,
								false, true, false, false, subscriberFinal, false, false, false, false, false, false);
						else if(pJournalizeOperation.equals("END_JOURNALISATION"))
						snpSession = snpGeneratorCtrl.mainGenJrnlDataStore(snpContext, snpTable, pLogLevel,
								true, false, false, false, subscriberFinal, false, false, false,false,false,false);							
						else if(pJournalizeOperation.equals("CREATE_SUBSCRIBER"))
						snpSession = snpGeneratorCtrl.mainGenJrnlDataStore(snpContext, snpTable, pLogLevel,
								false, false, true, false, subscriberFinal, false, false, false,false,false,false);
						else if(pJournalizeOperation.equals("DELETE_SUBSCRIBER"))
						snpSession = snpGeneratorCtrl.mainGenJrnlDataStore(snpContext, snpTable, pLogLevel,
								false, false, false, true, subscriberFinal, false, false, false,false,false,false);								
						else if(pJournalizeOperation.equals("PURGE_JOURNALISATION"))
						snpSession = snpGeneratorCtrl.mainGenJrnlDataStore(snpContext, snpTable, pLogLevel,
								false, false, false, false, subscriberFinal, false, false, false,true,false,false);							
						else if(pJournalizeOperation.equals("EXTEND_JOURNALISATION"))
						snpSession = snpGeneratorCtrl.mainGenJrnlDataStore(snpContext, snpTable, pLogLevel,
								false, false, false, false, subscriberFinal, true, false, false, false, false, false);
					}	

					// Results are built only for simulation modes, since returnResults is never
					// true otherwise.
					if (returnResults && snpSession != null) {
						SnpGenerationSimulation gs = new SnpGenerationSimulation(snpContext.getRepositoryConnection(), snpContext.getSecurityConnection(),
								snpContext.getSecurityToken());
						gs.doPhaseAgent(snpSession);					

						SnpSessionXMLOutputter sxo = new SnpSessionXMLOutputter(snpSession);

						if (xmlResults) {
							return sxo.getOutputResult();
						}

						Map<String, String> propsMap = convertResourceBundleToMap(SnpsI18NAccessor.getSingleton()
								.getExactBundleForName("oracle.odi.scripting.editframe"));
						String xslPattern = inputStreamAsString(getClass().getResourceAsStream("/oracle/odi/scripting/sessionsimulation.xsl"));
						SimpleMessageFormat smf = new SimpleMessageFormat(xslPattern, true);
						String formattedXsl = smf.format(propsMap);

						ByteArrayInputStream bais = new ByteArrayInputStream(formattedXsl.getBytes("UTF-8"));
						ByteArrayInputStream xmlInputStream = new ByteArrayInputStream(sxo.getOutputResult().getBytes("UTF-8"));
						String genResult = ETLHelper.doXMLTransform(xmlInputStream, bais);						
						return genResult;
					}

					// Reached for SIMULATION_NO_RESULTS and real runs. Returns the session number
					// rather than the session.
					DbInt sessionNumber = snpSession.getSessNo();

					return sessionNumber;
				} catch (Exception e) {
					// Rolls back the table's repository JDBC connection before rethrowing. A
					// failed rollback is only printed, so the original exception still propagates.
					if (snpTable != null) {
						try {
							snpTable.getRepositoryConnection().getConnectConnection().getdBConnection().rollback();
						} catch (SQLException sqlex) {
							sqlex.printStackTrace();
						}
					}
					// Here every exception, runtime ones included, is wrapped, unlike the
					// interface path.
					throw new RuntimeException(e);
				}
			}
		});

		return result;

	}

	/**
	 * Marks the datastore as journalized through its legacy table object, checking permission on
	 * the datastore itself rather than on a context. Returns the SnpTable, not the OdiDataStore.
	 */
	public Object setDatastoreJournalized(final OdiDataStore pDatastore) throws GenerationException {
		

		final ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition();

		TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(getOdiInstance(), defaultTransactionDefinition);

		this.getAdapter().getEntityManager().isOpen();

		this.checkPermission(pDatastore);

		Object result = template.execute(new IWorkRepositoryDwgObjectCallback() {

			public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
				SnpTable snpTable = null;
				try {
					// Pending entity changes are flushed first so the bridge reads the current
					// datastore state.
					getAdapter().getEntityManager().flush();
					IDwgObjectBridge bridge = mBridgeRegistry.getDwgObjectBridge(pDatastore.getClass());
					DwgObject dwgSourceObject = bridge.getDwgObject((IRepositoryEntity) pDatastore, pMasterRepository, pWorkRepository, pSecurityToken);
					snpTable = (SnpTable) dwgSourceObject;					
					snpTable.journalizeTable();					
					return snpTable;
				} catch (Exception e) {
					if (snpTable != null) {
						try {
							snpTable.getRepositoryConnection().getConnectConnection().getdBConnection().rollback();
						} catch (SQLException sqlex) {
							sqlex.printStackTrace();
						}
					}
					throw new RuntimeException(e);
				}
			}
		});

		return result;

	}
}
