/*
 * Generates, replaces and regenerates repository scenarios from a scenario source such as a
 * package, interface, mapping or deployment specification. The public entry points dispatch on a
 * mode: 1 replaces an existing scenario, 2 creates a new one and 3 regenerates one from its
 * recorded source. Each path first checks a security method permission. When materialization is
 * requested, it tries a shortcut-materialized build through getShortcutMaterializedScen, and falls
 * back to the plain SnpGeneratorSQLCIT generator when that yields nothing and the source is not
 * itself a shortcut. Newly generated scenarios then have their variables renumbered through
 * getVarScenList and initVarScen.
 */
package oracle.odi.generation.support;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.DwgDuplicationTools;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.DwgScenSource;
import com.torrorix.dwg.codeinterpretor.SnpGeneratorSQLCIT;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.DwgMapDeploySpec;
import com.torrorix.dwg.dbobj.ISnpShortcutable;
import com.torrorix.dwg.dbobj.SnpDeploySpec;
import com.torrorix.dwg.dbobj.SnpFKXRef;
import com.torrorix.dwg.dbobj.SnpMapping;
import com.torrorix.dwg.dbobj.SnpMethod;
import com.torrorix.dwg.dbobj.SnpPackage;
import com.torrorix.dwg.dbobj.SnpPop;
import com.torrorix.dwg.dbobj.SnpScen;
import com.torrorix.dwg.dbobj.SnpVarScen;
import com.torrorix.dwg.smartie.ISnpSmartExportable;
import com.torrorix.dwg.smartie.SmartExportOrderList;
import com.torrorix.dwg.smartie.SmartExportUtils;
import com.torrorix.language.translator.SnpsTranslatorLang;
import com.torrorix.res.SnpResGen;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.tools.core.exception.SnpsSimpleMessageException;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MappingDescriptorEventHandler;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.shortcuts.support.OdiInternalShortcutServiceImpl;
import oracle.odi.impexp.smartie.IOdiDependencyObject;
import oracle.odi.interfaces.interactive.IInterfaceIssue;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.mapping.persistencepolicy.MappingPersistencePolicyDefault;
import oracle.odi.interfaces.interactive.support.sourceset.computers.SourceSetComputerRetainer;
import oracle.odi.interfaces.interactive.support.sourceset.creators.SourceSetCreatorNew;
import oracle.odi.interfaces.interactive.support.sourceset.nameprovider.SourceSetNameProviderGapFinder;
import oracle.odi.internal.util.OdiLogger;

/**
 * Stateless utility holder; every member is static, and the only shared state is the logger plus
 * the thread-level flags that getShortcutMaterializedScen sets and restores.
 */
public class ScenarioUtils
{
	/**
	 * Logger used by the permission checks to report objects that lack the generate or regenerate
	 * privilege.
	 */
	public static final OdiLogger JAVA_LOGGER = OdiLogger.getLogger("oracle.odi.scenariGeneration");
	
    /**
     * True only when the source implements ISnpShortcutable and reports itself as a shortcut. A
     * null source gives false. Callers use this to decide whether a null materialized result may
     * fall back to plain generation.
     */
    private static boolean isShortcut(DwgScenSource pSource){
    	if(pSource != null && pSource instanceof ISnpShortcutable){
        	ISnpShortcutable sc = (ISnpShortcutable)pSource;
        	if(sc != null && sc.isShortcut()){
        		return true;
        	}    		
    	}
    	return false;
    }

    /**
     * Same test as isShortcut, typed on DwgObject so regenerateScen can apply it to the element
     * pulled from the scenario's links.
     */
    private static boolean isDwgShortcut(DwgObject pSource){
    	if(pSource != null && pSource instanceof ISnpShortcutable){
        	ISnpShortcutable sc = (ISnpShortcutable)pSource;
        	if(sc != null && sc.isShortcut()){
        		return true;
        	}
    	}
    	return false;
    }

    /**
     * Decides whether a source kind can go through the materialized path: a pop, a package, a
     * mapping or a map deployment specification. Because instanceof is false for null, a null
     * source yields false on every branch.
     */
    private static boolean isMaterialized(DwgScenSource pSource){
    	if(pSource != null && 
    			(pSource instanceof SnpPop || 
    			 pSource instanceof SnpPackage )||
    			 pSource instanceof SnpMapping ||
    			 pSource instanceof DwgMapDeploySpec){
    		return true;
    	}
    	return false;
    }

    /**
     * Runs one generation in its own REQUIRES_NEW transaction, so the work commits or rolls back
     * apart from any caller transaction. Inside, DwgObjectTemplate supplies the security token and
     * the master and work connections that every step uses. Any exception is swallowed: the
     * transaction is marked rollback-only and null is returned, so callers see null rather than an
     * error. OdiRuntimeException raised by the template itself is rethrown unchanged.
     */
    public static SnpScen generateScenWithCommit(
    		final OdiInstance pOdiInstance,
            final SnpScen pReplaceScen,
    		final DwgScenSource pScenSource,
            final String pScenName,
            final String pVersion,
    		final boolean pMaterialized,
            final String pScenarioNameFormat,
            final int pMode,
            List<RootIssue> pIssues,
            final DwgSecurityManager SecurityToken,
            final DwgConnectConnection SecurityConnection,
            final DwgConnectConnection RepositoryConnection
        ) throws SecurityAccessException, Exception{
    	Object result = null;
    	try{
	    	result = (new TransactionTemplate(pOdiInstance.getTransactionManager(),
	    			new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRES_NEW)))
	    		.execute(new ITransactionCallback()
					{
				        public Object doInTransaction(ITransactionStatus pStatus)
				        {
				        	DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);		    		
				    		Object obj = template.execute(new IWorkRepositoryDwgObjectCallback() 
				    				{
				    			@Override
				    			public Object doAction(DwgSecurityManager pSecurityToken,
				    					DwgConnectConnection pMasterRepository,
				    					DwgConnectConnection pWorkRepository) {
									try{
										// Mode 2 creates a scenario. The name, version and name
										// format go straight to generateNewScen.
										if(pMode == 2){
											return generateNewScen(pOdiInstance, 
					    							pScenSource,
					    							pScenName,
					    							pVersion,
					    							pScenarioNameFormat, 
					    							pMaterialized,
					    							pIssues,
					    							pSecurityToken,
					    							pMasterRepository,
					    							pWorkRepository);								
										}else if(pMode == 3){
											// Mode 3 needs an existing scenario. It is rebound to
											// the callback's connections so that the permission
											// lookup and reloads in regenerateScen run against
											// this transaction. With no scenario, nothing happens
											// and null is returned.
											if(pReplaceScen != null){
												pReplaceScen.setSecurityConnection(pMasterRepository);
												pReplaceScen.setSecurityToken(pSecurityToken);
												pReplaceScen.setRepositoryConnection(pWorkRepository);
												return regenerateScen(pOdiInstance, 
			    							        	pReplaceScen,
			    									  	pMaterialized,
			    									  	pIssues,
			    									  	pSecurityToken,
			    				    					pMasterRepository,
			    				    					pWorkRepository);								
											}else{
												return null;
											}
										}else if(pMode == 1){
											// Mode 1 replaces pReplaceScen, so a non-null scenario
											// is expected here. Both it and the source are rebound
											// to the transaction's connections before replaceScen
											// deletes or reads them.
											pReplaceScen.setSecurityConnection(pMasterRepository);
											pReplaceScen.setSecurityToken(pSecurityToken);
											pReplaceScen.setRepositoryConnection(pWorkRepository);

											// The source is rebound by its concrete type, since
											// DwgObject and DwgMapDeploySpec each carry their own
											// connection setters.
											if(pScenSource instanceof DwgObject){
												DwgObject dobj = (DwgObject)pScenSource;
												dobj.setSecurityConnection(pMasterRepository);
												dobj.setSecurityToken(pSecurityToken);
												dobj.setRepositoryConnection(pWorkRepository);
											}else if(pScenSource instanceof DwgMapDeploySpec){
												DwgMapDeploySpec mdobj = (DwgMapDeploySpec)pScenSource;
												mdobj.setSecurityConnection(pMasterRepository);
												mdobj.setSecurityToken(pSecurityToken);
												mdobj.setRepositoryConnection(pWorkRepository);
											}
											return replaceScen(pOdiInstance, 
					    							pReplaceScen, 
					    							pScenSource,
					    							pScenName,
					    							pVersion,
					    							pMaterialized, 
					    							pIssues,
					    							pSecurityToken,
					    							pMasterRepository,
					    							pWorkRepository);
										}
									}catch(Exception ex){
										// Rollback-only discards partial changes, such as a
										// deleted old scenario, when generation fails.
										pStatus.setRollbackOnly();
										return null;
									}
				    				// Reached for any mode other than 1, 2 or 3, which leaves the
				    				// transaction untouched and returns null.
				    				return null;
									}
				    				});
				    		return obj;
				        }
				    });
    	}catch(OdiRuntimeException e){
    		throw e;
    	}
    	// The callback's result is either the generated SnpScen or null.
    	return (SnpScen)result;
    }

    /**
     * Convenience overload with no issue list; it forwards null issues to the full overload.
     */
    public static Object generateScen(
    		OdiInstance pOdiInstance,
            SnpScen pReplaceScen,
    		DwgScenSource pScenSource,
            String pScenName,
            String pVersion,
    		boolean pMaterialized,
            String pScenarioNameFormat,
            int pMode,
            final DwgSecurityManager SecurityToken,
            final DwgConnectConnection SecurityConnection,
            final DwgConnectConnection RepositoryConnection
        ) throws SecurityAccessException, Exception{
    	
    	return generateScen(pOdiInstance, 
    			pReplaceScen, 
    			pScenSource,
    			pScenName,
    			pVersion,
    			pMaterialized, 
    			pScenarioNameFormat, 
    			pMode, 
    			null,
    			SecurityToken,
    			SecurityConnection,
    			RepositoryConnection);
    }

    /**
     * Same mode dispatch as generateScenWithCommit, but it runs in the caller's transaction with
     * the caller's connections, and exceptions propagate. It returns null for mode 3 without a
     * scenario and for unknown modes.
     */
    public static Object generateScen(
    		OdiInstance pOdiInstance,
            SnpScen pReplaceScen,
    		DwgScenSource pScenSource,
            String pScenName,
            String pVersion,
    		boolean pMaterialized,
            String pScenarioNameFormat,
            int pMode,
            List<RootIssue> pIssues,
            final DwgSecurityManager SecurityToken,
            final DwgConnectConnection SecurityConnection,
            final DwgConnectConnection RepositoryConnection
        ) throws SecurityAccessException, Exception{
	    Object generatedScen = null;
				if(pMode == 2){
				    return generateNewScen(pOdiInstance, 
							pScenSource, 
							pScenName,
							pVersion,
							pScenarioNameFormat, 
							pMaterialized, 
							pIssues,
							SecurityToken,
							SecurityConnection,
							RepositoryConnection);								
				}else if(pMode == 3){
					if(pReplaceScen != null){
			    		return regenerateScen(pOdiInstance, 
			            	pReplaceScen,
						  	pMaterialized,
						  	pIssues,
						  	SecurityToken,
    						SecurityConnection,
    						RepositoryConnection);								
					}
				}else if(pMode == 1){
			        return replaceScen(pOdiInstance, 
							pReplaceScen, 
							pScenSource,
							pScenName,
							pVersion,
							pMaterialized, 
							pIssues,
							SecurityToken,
							SecurityConnection,
							RepositoryConnection);
				}
		return generatedScen;
    }
    
    /**
     * Rebuilds pScen from pScenSource and returns the new scenario, or null when the generate
     * permission is denied. The old encryption key is captured first because the old scenario may
     * be deleted before the new one exists. Afterwards the key is applied to the result so it
     * stays encrypted the same way.
     */
    public static Object replaceScen(
    		OdiInstance pOdiInstance,
            SnpScen pScen,
    		DwgScenSource pScenSource,
            String pScenName,
            String pVersion,
    		boolean pMaterialized,
            List<RootIssue> issues,
            final DwgSecurityManager SecurityToken,
            final DwgConnectConnection SecurityConnection,
            final DwgConnectConnection RepositoryConnection
        ) throws SecurityAccessException, Exception{
		if(!checkGenScenarioMethodPermission(pScenSource)){
			return null;
		}
    	Object generatedScen = null;
    	boolean isMaterializedShortcut = false;
    	String encryptionKey = null;
    	if(pScen != null){
    		boolean isEncrypted = pScen.isEncrypted();
    		if(isEncrypted){
    			encryptionKey = pScen.getEncryptionKey();
    		}
    	}
    	// The materialized attempt runs first. getShortcutMaterializedScen returns null when the
    	// source has no shortcut dependencies, and in that case control drops to plain generation
    	// below.
    	if(pMaterialized && isMaterialized(pScenSource)){
    		isMaterializedShortcut = true;
    		List<ISnpSmartExportable> elist = new ArrayList<ISnpSmartExportable>();
    		ISnpSmartExportable snpsmart = null;
    		if(pScenSource instanceof ISnpSmartExportable){
    			snpsmart = (ISnpSmartExportable)pScenSource;
    		} else if(pScenSource instanceof DwgMapDeploySpec){
    			DwgMapDeploySpec mapds = (DwgMapDeploySpec)pScenSource;
    			snpsmart = mapds.mMapping;
    		}
    		elist.add(snpsmart);
    		// Mode 1 is passed, but with a non-null pScen this lands in the replace branch of
    		// getShortcutMaterializedScen in the same way any non-3 mode would.
    		generatedScen = getShortcutMaterializedScen(pOdiInstance, 
				elist,
				pScenName,
				pVersion,
				pScen,
				null,
				pScenSource,
				1, // don't care
				issues,
    			SecurityToken,
    			SecurityConnection,
    			RepositoryConnection
    			);	
    		// A shortcut source that produced null keeps the flag set. Plain generation is then
    		// skipped and null is returned, because a shortcut cannot be generated directly.
    		if(generatedScen == null && !isShortcut(pScenSource)){
    			isMaterializedShortcut = false;
    		}
    	}
    	if(!isMaterializedShortcut){
			SnpGeneratorSQLCIT snpGeneratorSQLCIT = new SnpGeneratorSQLCIT(
					SnpsTranslatorLang.getFailSafeInteractor(), 
					SecurityToken, 
					RepositoryConnection, 
					SecurityConnection, 
					pOdiInstance.getMasterRepository().isLegacyIdCompatibleMode());
	        // The old scenario's CEC configuration and variables are handed to the generator so
	        // the replacement keeps them. Only after that is the old row deleted. Deployment-spec
	        // scenarios are not deleted here.
	        if(pScen != null){
	        	snpGeneratorSQLCIT.setCecConfigFromScen(pScen);
	        	Vector<SnpVarScen> scenVars = pScen.getLinkScenVarScen().getInstanceLst();
	        	snpGeneratorSQLCIT.setScenVars(scenVars);
	        	if (pScenSource instanceof SnpDeploySpec){
	        	}else{
	        		pScen.delete();
	        	}
	        }				
			// The true argument marks this as a replacement, unlike the false passed by
			// generateNewScen.
			generatedScen = snpGeneratorSQLCIT.mainGenScenSourceScenario(
						pScenSource, 
						pScenName, 
						pVersion, 
						true, 
						issues);				
			// Replacement variables are reloaded in parameter order and renumbered from 1 so their
			// order has no gaps.
			if(generatedScen != null && generatedScen instanceof SnpScen){
				Vector<SnpVarScen> scenVars = getVarScenList((SnpScen)generatedScen);
				initVarScen(scenVars);			
			}
    	}
    	if(generatedScen != null && encryptionKey != null && generatedScen instanceof SnpScen){
    		((SnpScen)generatedScen).encryptScen(encryptionKey);
    	}
    	return generatedScen;
    }
    
    /**
     * Creates a new scenario and returns it, or null when the generate permission is denied. A
     * null or blank name is derived from the source and pScenarioNameFormat. The name and version
     * are then checked for duplicates before any generation work. The materialized and plain paths
     * follow the same fallback rule as replaceScen.
     */
    public static Object generateNewScen(
    		OdiInstance pOdiInstance,
    		DwgScenSource pScenSource,
            String pScenName,
            String pVersion,
            String pScenarioNameFormat,
    		boolean pMaterialized,
            List<RootIssue> pIssues,
            final DwgSecurityManager SecurityToken,
            final DwgConnectConnection SecurityConnection,
            final DwgConnectConnection RepositoryConnection
        ) throws SecurityAccessException, Exception{
		if(!checkGenScenarioMethodPermission(pScenSource)){
			return null;
		}
		if(pScenName == null || pScenName.trim().length() == 0){
			pScenName = SnpGeneratorSQLCIT.formatScenarioName(pScenSource, pScenarioNameFormat);
		}		
		SnpGeneratorSQLCIT.checkDuplicateScen(pScenName, 
				pVersion, SecurityToken, SecurityConnection, RepositoryConnection);
    	Object generatedScen = null;    
    	boolean isMaterializedShortcut = false;
    	if(pMaterialized && isMaterialized(pScenSource)){
    		isMaterializedShortcut = true;
    		List<ISnpSmartExportable> elist = new ArrayList<ISnpSmartExportable>();
    		ISnpSmartExportable snpsmart = null;
    		if(pScenSource instanceof ISnpSmartExportable){
    			snpsmart = (ISnpSmartExportable)pScenSource;
    		}else if(pScenSource instanceof DwgMapDeploySpec){
    			DwgMapDeploySpec mapds = (DwgMapDeploySpec)pScenSource;
    			snpsmart = mapds.mMapping;
    		}    			
    		
    		elist.add(snpsmart);
        	generatedScen = generateShortcutMaterializedScen(pOdiInstance, 
        			elist,
        			pScenName,
        			pVersion,
        			pScenarioNameFormat,
        			pScenSource,
        			pIssues,
        			SecurityToken,
        			SecurityConnection,
        			RepositoryConnection
        			);
    		// As in replaceScen, only a non-shortcut source may fall back to plain generation
    		// after a null materialized result.
    		if(generatedScen == null && !isShortcut(pScenSource)){
    			isMaterializedShortcut = false;
    		}
    	}
    	if(!isMaterializedShortcut){
			SnpGeneratorSQLCIT snpGeneratorSQLCIT = new SnpGeneratorSQLCIT(
					SnpsTranslatorLang.getFailSafeInteractor(), 
					SecurityToken, 
					RepositoryConnection, 
					SecurityConnection, 
					pOdiInstance.getMasterRepository().isLegacyIdCompatibleMode());
			// null is passed for the scenario number, since no existing scenario is being reused,
			// and false marks this as a fresh generation.
			generatedScen = snpGeneratorSQLCIT.mainGenScenSourceScenario(
						pScenSource, 
						pScenName, 
						pVersion, 
						null, 
						pScenarioNameFormat,
						false,
						pIssues);
			if(generatedScen != null && generatedScen instanceof SnpScen){
				Vector<SnpVarScen> scenVars = getVarScenList((SnpScen)generatedScen);
				initVarScen(scenVars);
			}
    	}
    	return generatedScen;
    }
    
    /**
     * Regenerates an existing scenario in place and returns the regenerated object, or null for a
     * null scenario. The permission denial is thrown as a message exception rather than returned
     * as null. After regeneration the original scenario's external version and global id are
     * carried over, so the rebuilt scenario keeps its identity.
     */
    public static Object regenerateScen(
    		OdiInstance pOdiInstance,
	  		SnpScen pSnpScen,
	  		boolean pMaterialized,
	        List<RootIssue> pIssues,
            final DwgSecurityManager SecurityToken,
            final DwgConnectConnection SecurityConnection,
            final DwgConnectConnection RepositoryConnection
	    ) throws SecurityAccessException, Exception{
		if(pSnpScen == null){
			return null;
		}
		// Its return value is discarded; the call is made for its effect on pSnpScen before the
		// permission check.
		SnpGeneratorSQLCIT.getScenarioSource(pSnpScen);    
		if(!checkReGenScenarioMethodPermission(pSnpScen)){
			throw new SnpsSimpleMessageException(SnpResGen.getString("scenarioReGenerationNoPermission"));
		}

    	boolean isMaterializedShortcut = false;
    	Object regenerated = null;
		// For materialization, the source object is found from the scenario's own foreign keys. A
		// mapping takes precedence over an interface, and an interface over a package. Only the
		// first linked instance is used. If none is found, elist stays empty and the plain path
		// runs.
		if(pMaterialized){
			List<ISnpSmartExportable> elist = new ArrayList<ISnpSmartExportable>();
			DbInt ipop = pSnpScen.getIPop();
			DbInt ipack = pSnpScen.getIPackage();
			DbInt imapping = pSnpScen.getIMapping();
			// setInstanceRetrieve(true) is called before getInstanceLst so the linked mapping is
			// fetched instead of an empty cached list.
			if(imapping != null && !imapping.isIsNull()){
		        pSnpScen.getLinkScenMapping().setInstanceRetrieve( true );
		        Vector maps = pSnpScen.getLinkScenMapping().getInstanceLst();
		        SnpMapping map = null;
		        if(maps.size() > 0){
		        	map = (SnpMapping)maps.get(0);
		        	elist.add(map);
		        }
		        
			}else if(ipop != null && !ipop.isIsNull()){
		        pSnpScen.getLinkScenPop().setInstanceRetrieve( true );
		        Vector pops = pSnpScen.getLinkScenPop().getInstanceLst();
		        SnpPop pop = null;
		        if(pops.size() > 0){
		        	pop = (SnpPop)pops.get(0);
		        	elist.add(pop);
		        }
			}else if(ipack != null && !ipack.isIsNull()){
		        pSnpScen.getLinkScenPackage().setInstanceRetrieve( true );
		        Vector packs = pSnpScen.getLinkScenPackage().getInstanceLst();
		        SnpPackage pack = null;
		        if(packs.size() > 0){
		        	pack = (SnpPackage)packs.get(0);
		        	elist.add(pack);
		        }
			}
	        if(elist.size() > 0){
	        	isMaterializedShortcut = true;
	        	regenerated = regenerateShortcutMaterializedScen(pOdiInstance, 
	        			elist, pSnpScen, pIssues);
	    		// Same fallback rule as the other entry points: a null result for a non-shortcut
	    		// object switches to plain regeneration.
	    		if(regenerated == null && !isDwgShortcut((DwgObject)elist.get(0))){
	    			isMaterializedShortcut = false;
	    		}
	        }
		}
		if(!isMaterializedShortcut){
			SnpGeneratorSQLCIT generator = new SnpGeneratorSQLCIT(
					SnpsTranslatorLang.getFailSafeInteractor(), 
					SecurityToken, 
					RepositoryConnection, 
					SecurityConnection, 
					pOdiInstance.getMasterRepository().isLegacyIdCompatibleMode());
			// The plain generator may return either an SnpScen or an OdiScenario. The scenario
			// text is copied back from whichever form it takes, using the description for an
			// OdiScenario.
			regenerated = generator.regenerate(pSnpScen, pIssues);

	        if(null!=regenerated && regenerated instanceof SnpScen){
	        	pSnpScen.setTxtScen(((SnpScen)regenerated).getTxtScen());
	        }else if(regenerated != null){
	        	pSnpScen.setTxtScen(((OdiScenario)regenerated).getDescription());
	        }
		}

        // For an SnpScen result, the row is marked changed ("U") with initial state 2 and then
        // updated. An OdiScenario result only gets the external version.
        if(regenerated != null && pSnpScen != null && regenerated instanceof SnpScen){
        	((SnpScen)regenerated).setExtVersion(pSnpScen.getExtVersion());
		        ((SnpScen)regenerated).setIndChange("U");
				((SnpScen)regenerated).setInitialState(2);
				((SnpScen)regenerated).setGlobalId(pSnpScen.getGlobalId());
				((SnpScen)regenerated).update();
        }else if(regenerated != null){
        	OdiScenario odiScenario = (OdiScenario)regenerated;
        	odiScenario.setExtVersion(pSnpScen.getExtVersion());
        }
       return regenerated;
    }
    
    /**
     * Mode 3 wrapper. It reuses the scenario's own security token and connections for the final
     * import, and passes no name, version or source because regeneration takes them from the
     * scenario.
     */
    private static SnpScen regenerateShortcutMaterializedScen(
    		OdiInstance pOdiInstance,
    		List<ISnpSmartExportable> pObjectLst,
    		SnpScen pSnpScen,
    		List<RootIssue> pIssues
    		) throws SecurityAccessException, Exception{
    	
    	return getShortcutMaterializedScen(pOdiInstance, 
    			pObjectLst,
    			null,
    			null,
    			pSnpScen,
    			null,
    			null, 
    			3,
    			pIssues,
    			pSnpScen.getSecurityToken(),
    			pSnpScen.getSecurityConnection(),
    			pSnpScen.getRepositoryConnection()
    			);
    }
    
    /**
     * Mode 2 wrapper for a brand-new scenario. A null scenario sends getShortcutMaterializedScen
     * into its new-generation branch.
     */
    private static SnpScen generateShortcutMaterializedScen(
    		OdiInstance pOdiInstance,
    		List<ISnpSmartExportable> pObjectLst,
            String pScenName,
            String pVersion,
            String pScenarioNameFormat,
            DwgScenSource pScenSource,
            List<RootIssue> pIssues,
            final DwgSecurityManager SecurityToken,
            final DwgConnectConnection SecurityConnection,
            final DwgConnectConnection RepositoryConnection
    		) throws SecurityAccessException, Exception{

    	return getShortcutMaterializedScen(pOdiInstance, 
    			pObjectLst,
    			pScenName,
    			pVersion,
    			null,
    			pScenarioNameFormat,
    			pScenSource,
    			2, 
    			pIssues,
    			SecurityToken,
    			SecurityConnection,
    			RepositoryConnection
    			);
    }
    
    /**
     * Builds a scenario as if the source's shortcuts were real objects. Inside a REQUIRES_NEW
     * transaction marked rollback-only from the start, it materializes the shortcut dependencies
     * and generates the scenario. It then exports the scenario and its children into an in-memory
     * object list. That transaction is always rolled back, so the materialized copies never
     * persist. Only the exported list survives, and doImportMaterializedScen imports it afterwards
     * using the caller's connections. The result is null when the first object has no shortcut
     * dependencies.
     */
    private static SnpScen getShortcutMaterializedScen(
    		final OdiInstance pOdiInstance,
    		final List<ISnpSmartExportable> pObjectLst,
            final String pScenName,
            final String pVersion,
            final SnpScen pSnpScen,
            final String pScenarioNameFormat,
            final DwgScenSource pScenSource,
            final int mode,
            List<RootIssue> pIssues,
            final DwgSecurityManager SecurityToken,
            final DwgConnectConnection SecurityConnection,
            final DwgConnectConnection RepositoryConnection
    		) throws SecurityAccessException, Exception{

		// Each global or thread-level flag is captured before being changed so that the finally
		// block restores only what this method turned off. Nested or outer callers that already
		// had a flag set keep it.
		boolean scAccess = DwgObject.getToCheckShortcutAccess();
    	DwgObject.turnShortcutAccessCheckOff();
		// Disable IU update to avoid reset of the Ind_update flag
		Boolean iuDisable = InsertUpdateDeleteHandler.getDisableParentIndUpdate();
		InsertUpdateDeleteHandler.setDisableParentIndUpdate(true);	
		// The thread-local marks the current thread as generating a scenario; the finally block
		// always clears it, whatever its earlier value.
		OdiInternalShortcutServiceImpl.setIsScenGenThreadLocal(true);

		// disable the updates of the mapping descriptors
		Boolean mappingRefUpdateDisable = MappingDescriptorEventHandler.getDisableAction();
		MappingDescriptorEventHandler.setDisableAction(true);	

    	Object result = null;
    	try{
	    	result = (new TransactionTemplate(pOdiInstance.getTransactionManager(),
	    			new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRES_NEW)))
	    		.execute(new ITransactionCallback()
					{
				        public Object doInTransaction(ITransactionStatus pStatus)
				        {
				        	// Rollback-only is set before any work, so every write below,
				        	// including materialization and any old-scenario delete, is discarded
				        	// when the callback returns.
				        	pStatus.setRollbackOnly();
				        	DwgObjectTemplate template = new DwgObjectTemplate(pOdiInstance);
				    		Object obj = template.execute(new IWorkRepositoryDwgObjectCallback() 
				    				{
				    			@Override
				    			public Object doAction(DwgSecurityManager pSecurityToken,
				    					DwgConnectConnection pMasterRepository,
				    					DwgConnectConnection pWorkRepository) {
				    				
									DwgSecurityManager saveSecurityToken = null;
									DwgConnectConnection saveSecurityConnection = null;
									DwgConnectConnection saveRepositoryConnection = null;
				    				
									// pSnpScen is temporarily rebound to this transaction's token
									// and connections so the generator's reads and deletes run
									// inside it. The finally block puts the caller's bindings
									// back.
									if(pSnpScen != null){
										saveSecurityToken = pSnpScen.getSecurityToken();
										saveSecurityConnection = pSnpScen.getSecurityConnection();
										saveRepositoryConnection = pSnpScen.getRepositoryConnection();
										pSnpScen.setSecurityToken(pSecurityToken);
										pSnpScen.setSecurityConnection(pMasterRepository);
										pSnpScen.setRepositoryConnection(pWorkRepository);
									}

									try{

										DwgObject dobj = (DwgObject)pObjectLst.get(0);
										
										// For a non-shortcut object, a dry dependency scan
										// collects shortcut dependencies into shortcutList. If
										// there are none, materializing would change nothing, so
										// null is returned and the caller uses plain generation.
										if(dobj instanceof ISnpShortcutable){
											ISnpShortcutable sc = (ISnpShortcutable)dobj;
											if(sc != null && !sc.isShortcut()){
												HashSet<String> objSet0 = new HashSet<String>();
												HashSet<String> excludeSet0 = new HashSet<String>();
												SmartExportOrderList orderExportLst0 = new SmartExportOrderList();
												HashMap<String, IOdiDependencyObject> objMap0 = new HashMap<String, IOdiDependencyObject>();
										        orderExportLst0.setExportList( pObjectLst, null, null, false );
									    		List shortcutList = new ArrayList<DwgObject>();
										        
												SmartExportUtils.getLstDependencies(pOdiInstance, pObjectLst, orderExportLst0, objMap0,
														objSet0, excludeSet0, null, false, shortcutList,
														false, pSecurityToken, pMasterRepository, pWorkRepository, false, false);
								                if(shortcutList.size() == 0){
								                	return null;
								                }
											}
										}
										
										HashSet<String> objSet = new HashSet<String>();
										HashSet<String> excludeSet = new HashSet<String>();
										SmartExportOrderList orderExportLst = new SmartExportOrderList();
										HashMap<String, IOdiDependencyObject> objMap = new HashMap<String, IOdiDependencyObject>();
										boolean materializeShortcut = true;
								        // Second scan with materializeShortcut set to true. This
								        // resolves the dependencies into concrete objects inside
								        // this throwaway transaction.
								        orderExportLst.setExportList( pObjectLst, null, null, true );
										SmartExportUtils.getLstDependencies(pOdiInstance, pObjectLst, orderExportLst, objMap,
												objSet, excludeSet, null, materializeShortcut, null,
												false, pSecurityToken, pMasterRepository, pWorkRepository, false, false);

										// Refreshing the list and clearing the entity manager make
										// the generator and the finder below read the materialized
										// state instead of stale cached entities.
										SmartExportUtils.refreshObjectLst(pObjectLst, 
				    							pSecurityToken,
				    							pMasterRepository,
				    							pWorkRepository);
										pOdiInstance.getTransactionalEntityManager().clear();
										// For a mapping, the deployment spec is pointed at the
										// refreshed mapping object. The domain Mapping is loaded
										// by global id and its first physical design is requested
										// before generation starts.
										if(dobj instanceof SnpMapping){
											// Materialized version of the scenario
											if(pScenSource != null && pScenSource instanceof DwgMapDeploySpec){
												((DwgMapDeploySpec)pScenSource).mMapping = (SnpMapping)pObjectLst.get(0);
											}
									    	Mapping mapping = (Mapping)pOdiInstance.getTransactionalEntityManager().getFinder(Mapping.class)
									    			.findByGlobalId(dobj.getGlobalId());
									    	mapping.getPhysicalDesign(0, false);
										}
										SnpGeneratorSQLCIT snpGeneratorSQLCIT = new SnpGeneratorSQLCIT(
												SnpsTranslatorLang.getFailSafeInteractor(), 
												pSecurityToken, 
												pWorkRepository, 
												pMasterRepository,
												pOdiInstance.getMasterRepository().isLegacyIdCompatibleMode());
										// The "1" flag tells the generator it is producing a
										// materialized scenario.
										snpGeneratorSQLCIT.setIsMaterialized("1");
										List<DwgObject> scenList = null;
										SnpScen scen = null;
										// New generation uses the materialized first object as the
										// source, unless the caller passed a deployment spec,
										// which is kept so its deployment settings apply.
										if(pSnpScen == null) {
											DwgScenSource source = pScenSource;
											if (!(pScenSource instanceof SnpDeploySpec)
													&& !(pScenSource instanceof DwgMapDeploySpec) && pObjectLst != null && pObjectLst.size() > 0) {
												source = (DwgScenSource) pObjectLst.get(0);
											}
											scen = (SnpScen) snpGeneratorSQLCIT.mainGenScenSourceScenario(source, pScenName,
													pVersion, null, pScenarioNameFormat, false, pIssues);
											if (scen != null) {
												Vector<SnpVarScen> scenVars = getVarScenList(scen);
												initVarScen(scenVars);
											}
										} else if(mode == 3){
												// Regeneration rebuilds the scenario from the
												// materialized objects and copies its text back to
												// pSnpScen.
												SnpScen regenerated = (SnpScen) snpGeneratorSQLCIT.regenerate(pSnpScen, pIssues);
												pSnpScen.setTxtScen(regenerated.getTxtScen());
												scen = regenerated;
										}else{
											// Replacement keeps the old CEC configuration and
											// variables, and deletes the old scenario unless the
											// source is a deployment spec or a mapping. The delete
											// happens only inside the rolled-back transaction; the
											// persistent delete is done later by
											// doImportMaterializedScen.
											snpGeneratorSQLCIT.setCecConfigFromScen(pSnpScen);
											Vector<SnpVarScen> scenVars = pSnpScen.getLinkScenVarScen().getInstanceLst();
											snpGeneratorSQLCIT.setScenVars(scenVars);
											
											DwgScenSource source = (DwgScenSource) pObjectLst.get(0);
											if (source instanceof DwgMapDeploySpec || source instanceof SnpDeploySpec) {
												// no replacements
											} else if (source instanceof SnpMapping) {
												// Materialize
											} else {
												pSnpScen.delete();
											}
											DwgScenSource newSource = source;
											// A mapping being replaced through a deployment spec
											// is rewrapped with that spec's deployment
											// specification, so the regenerated scenario keeps its
											// deployment settings.
											if (source instanceof SnpMapping) {
												if (pScenSource instanceof DwgMapDeploySpec) {
													DwgMapDeploySpec mDs = (DwgMapDeploySpec) pScenSource;
													if (mDs.mDeploySpec != null) {
														newSource = new DwgMapDeploySpec((SnpMapping) source, mDs.mDeploySpec);
													}
												}
											}
											// The old scenario number is reused and true marks a
											// replacement.
											scen = (SnpScen) snpGeneratorSQLCIT.mainGenScenSourceScenario(newSource, pScenName, pVersion,
													pSnpScen.getScenNo(), pScenarioNameFormat, true, pIssues);
										}
										// exportToMemory copies the scenario and its child objects
										// into a detached list that outlives the rollback.
										if(scen != null){
											scenList = new ArrayList<DwgObject>();
											scen.exportToMemory(scenList);
										}
										return scenList;
									}catch(Exception e){
										// For generator failures tied to an interface, the
										// interface's current issues and its name are attached to
										// the exception before it is wrapped, so the caller can
										// report them. Every exception is rethrown as a
										// RuntimeException, which aborts the transaction.
										if(e instanceof SnpGeneratorSQLCIT.SnpGeneratorException){
											SnpGeneratorSQLCIT.SnpGeneratorException cause = (SnpGeneratorSQLCIT.SnpGeneratorException)e;
											long popId = cause.getPopId();
									        IOdiEntityManager manager = pOdiInstance.getTransactionalEntityManager();
									        OdiInterface pop = (OdiInterface)manager.getFinder(OdiInterface.class).findById(popId);
									        if(pop != null){
												InteractiveInterfaceHelperWithActions interactiveHelper = 
														new InteractiveInterfaceHelperWithActions(
																					pop, 
																					pOdiInstance, 
																					manager, 
																					new SourceSetComputerRetainer(pop),
																					new SourceSetCreatorNew(),
																					new SourceSetNameProviderGapFinder(),
																					new MappingPersistencePolicyDefault(),
																					null);
												List<IInterfaceIssue> issues = (List)interactiveHelper.getAllCurrentIssues(); // trigger for all issues
												cause.setIssues(issues);
												cause.setPopName(pop.getName());						           
									        }
										}

										throw new RuntimeException(e);
									}finally{						
										if(pSnpScen != null){
											pSnpScen.setSecurityToken(saveSecurityToken);
											pSnpScen.setSecurityConnection(saveSecurityConnection);
											pSnpScen.setRepositoryConnection(saveRepositoryConnection);
										}
									}
				    			}});
				    		return obj;
				        }
				    });
    	}catch(OdiRuntimeException e){
    		throw e;
    	}finally{
    		if(scAccess){
    			DwgObject.turnShortcutAccessCheckOn();
    		}		
    		if(!iuDisable){
    			InsertUpdateDeleteHandler.setDisableParentIndUpdate(false);
    		}
    		OdiInternalShortcutServiceImpl.setIsScenGenThreadLocal(false);
    		if(!mappingRefUpdateDisable){
    			MappingDescriptorEventHandler.setDisableAction(false);
    		}	
    	}
    	// null means either that there were no shortcut dependencies or that the generator
    	// returned nothing. No import happens in that case.
    	if(result == null){
    		return null;
    	}
    	
    	List<DwgObject> objList = (List<DwgObject>)result;
    	return doImportMaterializedScen(pOdiInstance, objList, pSnpScen, mode, SecurityToken, SecurityConnection, RepositoryConnection);
    }

    /**
     * Persists the exported object list into the repository with the given connections. The
     * existing scenario is reloaded by SCEN_NO because the copy changed in the rolled-back
     * transaction does not reflect the stored row. For mode 3 with a stored scenario, it is
     * regenerated in place from the exported objects. Otherwise any stored scenario is deleted and
     * the list is imported as new rows.
     */
    private static SnpScen doImportMaterializedScen(OdiInstance pOdiInstance, 
		List<DwgObject> pObjectLst, 
		SnpScen pScen,
		int mode, 
    	final DwgSecurityManager pSecToken,
    	final DwgConnectConnection pMasterRepository,
    	final DwgConnectConnection pWorkRepository
    	) throws Exception {
    	SnpScen scen = null;
    	if(pScen != null){
        	scen = (SnpScen)SnpScen.getObjectByIdent(new SnpsParam[] { 
	        		new SnpsParam(pScen.getScenNo(), Types.NUMERIC, "SCEN_NO")},
	        		pWorkRepository
	    			, pMasterRepository
	    			, pSecToken);
    	}
        DwgObject obj = null;
        boolean isdone = false;
        if(pScen != null && scen != null){
        	if(mode == 3){
    			SnpGeneratorSQLCIT snpGeneratorSQLCIT = new SnpGeneratorSQLCIT(
    					SnpsTranslatorLang.getFailSafeInteractor(), 
    					pSecToken, 
						pWorkRepository, 
						pMasterRepository,
    					pOdiInstance.getMasterRepository().isLegacyIdCompatibleMode());
		        snpGeneratorSQLCIT.setIsMaterialized("1");
	        	// Regenerating from pObjectLst applies the materialized content to the stored
	        	// scenario while keeping its row and number.
	        	obj = (SnpScen)snpGeneratorSQLCIT.regenerate(scen, pObjectLst, null);
	        	isdone = true;
        	}else{
        		scen.delete();
        	}
        }
        
        if(!isdone){
		    // The referenced-objects map is computed from the exported list and passed to the
		    // import, so links between the imported objects and existing repository objects can be
		    // resolved.
		    DwgDuplicationTools duplicationTools = new DwgDuplicationTools(
		    		pWorkRepository, 
		    		pMasterRepository, 
		    		pSecToken);
	        Map<String, SnpFKXRef> refObjXRefs = new LinkedHashMap();
	        DwgObject.computeReferencedObjectsMap(pObjectLst, refObjXRefs);
	        duplicationTools.setRefObjXRefsMap(refObjXRefs);
		    // The imported scenario is returned, cast to SnpScen.
		    obj = duplicationTools.synonymImport(
		    		pObjectLst, 
		    		false, 
		    		null, 
		    		true, 
		    		false, 
		    		false, 
		    		false, 
		    		false, 
		    		null, 
		    		null, 
		    		null, 
		    		false);
        }
        
	    return (SnpScen)obj;
    }

    /**
     * Loads a scenario's variables ordered by VAR_PARAM_ORDER, using the scenario's own
     * connections and token. A null scenario gives an empty vector, never null.
     */
    public static Vector<SnpVarScen> getVarScenList(
            SnpScen pScen
        )
            throws SecurityAccessException, SQLException, Exception
    {
        Vector<SnpVarScen> varScenList = new Vector<SnpVarScen>(); 
        if(pScen != null){
        	SnpsParam[] params =  {
				new SnpsParam(
					pScen.getScenNo(),
					Types.INTEGER,
					"SCEN_NO")
			};
	  	    varScenList = SnpVarScen.getObjectLst(params, 
	  	    		pScen.getRepositoryConnection(), 
	  	    		pScen.getSecurityConnection(), 
	  	    		pScen.getSecurityToken(), 
	  	    		"SCEN_NO=:SCEN_NO ORDER BY VAR_PARAM_ORDER ASC");
        }
        return varScenList;
    }

    /**
     * Renumbers the variables consecutively from 1 in list order and saves each one. For example,
     * orders 2, 5 and 9 become 1, 2 and 3. A variable with no VAR_PARAM value gets "1". An empty
     * list does nothing.
     */
    public static void initVarScen(Vector<SnpVarScen> varScenList) throws Exception{
		int i = 1;
		for(SnpVarScen varScen:varScenList){
			if(varScen.getVarParam() == null){
				varScen.setVarParam("1");
			}
			varScen.setVarParamOrder(new DbInt((long) i++));
			varScen.update();
		}
    }

	/**
	 * Decides whether the generate-scenario method is allowed for the source. Deployment specs
	 * always pass. Any other DwgObject is checked through its security token: a missing method
	 * means no restriction, and an unauthorized method means no permission. An exception during
	 * the lookup leaves permission false. A source that is neither a deployment spec nor a
	 * DwgObject also gets false, without a log entry.
	 */
	public static boolean checkGenScenarioMethodPermission(DwgScenSource pScenSource){
		DwgConnectConnection pRepositoryConnection = null;
		DwgConnectConnection pSecurityConnection = null;
		String pMethodName = "generateScen";
		String pObjectName = null;
		SnpsParam[] pObjectIdentifiers = null;
		DwgSecurityManager secManager = null;
		boolean isPermission = false;
		DwgObject dwgObj = null;
		if(pScenSource instanceof SnpDeploySpec || pScenSource instanceof DwgMapDeploySpec){
			return true;
		}else if(pScenSource instanceof DwgObject){
			dwgObj = (DwgObject)pScenSource;
			pRepositoryConnection = dwgObj.getRepositoryConnection();
			pSecurityConnection = dwgObj.getSecurityConnection();
			pObjectName = dwgObj.getClass().getName();
			pObjectIdentifiers = dwgObj.getObjectIdentfiers();
			String pObjectGUID = dwgObj.getGlobalId();
			secManager = dwgObj.getSecurityToken();
			try{
				// no method means that no check applies
				SnpMethod method = secManager.getMethodByObject(
					pRepositoryConnection, 
					pSecurityConnection, 
					pMethodName, 
					pObjectName, 
					pObjectGUID, 
					pObjectIdentifiers);
				isPermission = method == null || method.isAuthorized();
			}catch(Exception e){				
			}
		}
		// Denials are only logged. Callers turn a false result into a null return.
		if(!isPermission && dwgObj != null){
			JAVA_LOGGER.info(pObjectName+" : "+ dwgObj.getObjectInstanceName() + " doesn't have the generate scenario previlege. So this object cannot be generate scenario.");
		}
		return isPermission;
	}

	/**
	 * Same lookup for the regenerate method on a scenario. pSnpScen must be non-null, because its
	 * connections and token are read before any check. A lookup exception or an unauthorized
	 * method yields false, which regenerateScen turns into a thrown message exception.
	 */
	public static boolean checkReGenScenarioMethodPermission(SnpScen pSnpScen){
		DwgConnectConnection pRepositoryConnection = null;
		DwgConnectConnection pSecurityConnection = null;
		String pMethodName = "regenerate";
		String pObjectName = null;
		SnpsParam[] pObjectIdentifiers = null;
		DwgSecurityManager secManager = null;
		boolean isPermission = false;
		pRepositoryConnection = pSnpScen.getRepositoryConnection();
		pSecurityConnection = pSnpScen.getSecurityConnection();
		pObjectName = pSnpScen.getClass().getName();
		pObjectIdentifiers = pSnpScen.getObjectIdentfiers();
		String pObjectGUID = pSnpScen.getGlobalId();
		secManager = pSnpScen.getSecurityToken();
		try{
			// no method means that no check applies
			SnpMethod method = secManager.getMethodByObject(
				pRepositoryConnection, 
				pSecurityConnection, 
				pMethodName, 
				pObjectName, 
				pObjectGUID, 
				pObjectIdentifiers);
			isPermission = method == null || method.isAuthorized();
		}catch(Exception e){				
		}
		// Logs the scenario's class and instance name when regeneration is denied.
		if(!isPermission && pSnpScen != null){
			JAVA_LOGGER.info(pObjectName +" : "+ pSnpScen.getObjectInstanceName()+ " doesn't have the regenerate scenario privilege.");
		}
		return isPermission;
	}
}
