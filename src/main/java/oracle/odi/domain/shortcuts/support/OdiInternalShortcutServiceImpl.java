/*
 * Turns shortcuts into real repository objects ("materializing" them) and turns materialized
 * objects back into shortcuts, then repoints the objects that depended on them. Public entry
 * points take either repository objects (SnpTable, SnpPop, SnpMapping and so on) or domain
 * entities. They group them by kind, check permissions unless the user is a supervisor, and run
 * each step in a repository transaction. internalMaterializeShortcutable and
 * internalDeMaterializeShortcutable do the rewiring of consumers, descendant shortcuts, scenario
 * deploy specs and missing references. Interfaces touched on the way are regenerated through
 * resetInterfaces. mPromoteObjectsForRelease is written by each public call and read later by
 * findCandidateShortcutable, and the timing counters are static and shared by all instances.
 */
package oracle.odi.domain.shortcuts.support;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.DwgDuplicationTools;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.SQLWorkReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.ISnpShortcutable;
import com.torrorix.dwg.dbobj.SnpMapping;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpPackage;
import com.torrorix.dwg.dbobj.SnpPop;
import com.torrorix.dwg.dbobj.SnpTable;
import com.torrorix.dwg.dbobj.SnpTrt;
import com.torrorix.dwg.dbobj.SnpTxtCrossR;
import com.torrorix.dwg.reverse.Reverse;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.versioning.DwgMissingRefsRetriever;
import com.torrorix.versioning.SnpsMissingRef;
import com.torrorix.versioning.SnpsMissingRefDeleter;
import com.torrorix.versioning.SnpsMissingRefsManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.TransactionalDwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.WorkRepositoryDwgObjectCallbackWithoutResult;
import oracle.odi.core.persistence.dwgobject.bridge.DwgObjectBridgeRegistry;
import oracle.odi.core.persistence.dwgobject.bridge.IDwgObjectBridge;
import oracle.odi.core.persistence.toplink.handlers.MappingDescriptorEventHandler;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.PermissionType;
import oracle.odi.core.security.cryptography.CipherFactory;
import oracle.odi.core.security.internal.InternalAuthentication;
import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IReleaseTag;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.ObjectAdapterBase;
import oracle.odi.domain.adapter.project.IFolder;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.MappingCompatibilityHelper;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.component.DatastoreComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.finder.IMappingFinder;
import oracle.odi.domain.mapping.finder.IReusableMappingFinder;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.model.OdiReferenceShortcutAdapter;
import oracle.odi.domain.model.finder.IOdiDataStoreFinder;
import oracle.odi.domain.model.finder.IOdiModelFinder;
import oracle.odi.domain.model.finder.IOdiReferenceFinder;
import oracle.odi.domain.project.MapReferenceShortcutAdapter;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiInterfaceShortcutAdapter;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.Step;
import oracle.odi.domain.project.StepDataStore;
import oracle.odi.domain.project.StepDataStoreShortcutAdapter;
import oracle.odi.domain.project.StepInterface;
import oracle.odi.domain.project.StepInterfaceShortcutAdapter;
import oracle.odi.domain.project.StepMapping;
import oracle.odi.domain.project.StepMappingShortcutAdapter;
import oracle.odi.domain.project.StepProcedure;
import oracle.odi.domain.project.StepProcedureShortcutAdapter;
import oracle.odi.domain.project.finder.IOdiInterfaceFinder;
import oracle.odi.domain.project.finder.IOdiPackageFinder;
import oracle.odi.domain.project.finder.IOdiUserProcedureFinder;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.Filter;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.SourceDataStoreShortcutAdapter;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.domain.project.interfaces.compatibility.IncompatiblePropUtil;
import oracle.odi.domain.project.interfaces.compatibility.TempInterfaceHelper;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.finder.IOdiScenarioFinder;
import oracle.odi.domain.shortcuts.IOdiShortcutConsumer;
import oracle.odi.domain.shortcuts.IOdiShortcutService;
import oracle.odi.domain.shortcuts.IOdiShortcutable;
import oracle.odi.domain.shortcuts.OdiShortcutServiceException;
import oracle.odi.domain.texts.WorkTextCrossRef;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.AliasedColumnCrossRef;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.interfaces.interactive.IAutoFixManager;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.VetoActionException;
import oracle.odi.interfaces.interactive.support.IExecutableTextHolder;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.issues.autofixmanager.AutoFixManagerComposer;
import oracle.odi.interfaces.interactive.support.issues.autofixmanager.AutoFixManagerEnableText;
import oracle.odi.interfaces.interactive.support.issues.autofixmanager.AutoFixManagerNewObjects;
import oracle.odi.interfaces.interactive.support.mapping.persistencepolicy.MappingPersistencePolicyDefault;
import oracle.odi.interfaces.interactive.support.sourceset.computers.SourceSetComputerRetainer;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;
import oracle.odi.interfaces.interactive.support.sourceset.creators.SourceSetCreatorNew;
import oracle.odi.interfaces.interactive.support.sourceset.nameprovider.SourceSetNameProviderGapFinder;
import oracle.odi.interfaces.interactive.support.textholder.ExecutableTextHolderFactory;
import oracle.odi.missingref.IMissingRef;
import oracle.odi.missingref.support.MissingRefServiceImpl;

/**
 * Also serves as the materialize callback of Reverse. When the constructor builds its own
 * instance, callers must call close() to release that instance and its authentication.
 */
public class OdiInternalShortcutServiceImpl implements IOdiShortcutService, Reverse.IReverseMaterialize{
	
	/**
	 * Used only to log failures when reading the target datastore of a mapping built from a
	 * temporary interface.
	 */
	private static final Logger JAVA_LOGGER = Logger.getLogger(OdiInternalShortcutServiceImpl.class.getName());
	/**
	 * True only when the constructor built a private instance. close() tears that instance down
	 * only in this case.
	 */
	private boolean mNewOdiInstance = false;
	private OdiInstance mOdiInstance;
	/**
	 * Written at the start of every public materialize call and read deep inside by
	 * findCandidateShortcutable. The value from the most recent call decides whether release-tag
	 * promotion is tried.
	 */
	private boolean mPromoteObjectsForRelease;
	private DwgObjectBridgeRegistry mDwgObjectBridgeRegistry;
	
	/**
	 * Created on first use by deleteEntityMissingReference or deleteMissingReference and reused by
	 * later calls on this instance.
	 */
	MissingRefServiceImpl mref = null;
	/**
	 * Timing counters are static, so they add up across all service instances. They only grow
	 * while isStats is true: resetStats turns it on and computeStats turns it off.
	 */
	private static boolean isStats;
	private static long securityTime;
	private static long materializedTime;
	private static long dupTime;
	private static long fixRefTime;
	private static long releaseTagTime;
	private static long resetinfTime;
	private static long deleteMisRefTime;
	private static long numMaterialized;
	private static long numResetInfCall;
	/**
	 * Captured once in the constructor. When true, every call to doSecurityCheckOnMaterialization
	 * in this class is skipped.
	 */
	private boolean isSupervisor;

	static {
		isStats = false;
		materializedTime = 0;
		securityTime = 0;
		dupTime = 0;	
		fixRefTime = 0;
		releaseTagTime = 0;
		resetinfTime = 0;
		deleteMisRefTime = 0;
		numMaterialized = 0;
		numResetInfCall = 0;
	}

	/**
	 * Public, mutable holder for a map reference's id, global id and qualified name. The
	 * constructor only assigns the three fields.
	 */
	public static class MapRefInfo {
        public Long refId;
        public String refGuid;
        public String qualifiedName;
        public MapRefInfo(Long pRefId, String pRefGuid, String pQualifiedName)
        {
        	refId = pRefId;
        	refGuid = pRefGuid;
        	qualifiedName = pQualifiedName;
        }
	}
	
    /**
     * Per-thread flag that defaults to false. While it is true on a thread, fixScoConsumersOf
     * returns at once on that thread and leaves scenario deploy specs untouched.
     */
    public static final ThreadLocal<Boolean> isScenGenThreadLocal = new ThreadLocal<Boolean>() {
        protected Boolean initialValue() {
            return new Boolean(false);
        }
    };
    
    /**
     * The value stays on the calling thread until it is set again, so a caller that sets true must
     * reset it itself.
     */
    public static void setIsScenGenThreadLocal( Boolean val ){
    	isScenGenThreadLocal.set(val);
    }

    public static Boolean getIsScenGenThreadLocal(){
        return isScenGenThreadLocal.get();
    }
	
	/**
	 * Leaves mOdiInstance and the bridge registry null, so an object built this way cannot run any
	 * repository call.
	 */
	private OdiInternalShortcutServiceImpl(){
		isSupervisor = false;
	}

	/**
	 * Picks the instance all later work runs on. With limited persistence support it builds a
	 * separate full instance and replays the caller's credentials on it; otherwise it reuses the
	 * caller's instance as is.
	 */
	public OdiInternalShortcutServiceImpl(OdiInstance pOdiInstance) {
		if (pOdiInstance.getConfig().isLimitedPersistenceSupport()) {
			// The new config reuses the caller's master and work repository connection info and
			// data source selector, so both instances reach the same repositories.
			OdiInstanceConfig odiInstanceConfig = new OdiInstanceConfig(pOdiInstance.getConfig().getMasterRepositoryDbInfo(), pOdiInstance.getConfig().getWorkRepositoryDbInfo(), 2, pOdiInstance.getConfig().getDataSourceSelector(), false);
			
			mOdiInstance = OdiInstance.createInstance(odiInstanceConfig);
			
			String userName = pOdiInstance.getSecurityManager().getCurrentAuthentication().getUserName();
			// The stored password is encrypted. It is decrypted with the default cipher so that a
			// fresh authentication can be created, and any decryption failure becomes a
			// SecurityAccessException.
			String pwd = ((InternalAuthentication) pOdiInstance.getSecurityManager().getCurrentAuthentication()).getDwgSecurityManager().getUserPassword();
			char[] pwd_clear = null;
			try{
				pwd_clear= CipherFactory.getCipherFactory(pOdiInstance.getSecurityManager()).getDefaultOdiCipher().decryptPassword(pwd.toCharArray());
			}catch(Exception secExp){
				throw new SecurityAccessException(secExp);
			}
			
			// A user name login is preferred. Without one, the external authentication subject is
			// used, and with neither the constructor throws.
			if (userName != null){
				Authentication authentication = mOdiInstance.getSecurityManager().createAuthentication(userName, pwd_clear);
				mOdiInstance.getSecurityManager().setCurrentThreadAuthentication(authentication);
			}else{
				Subject subject = pOdiInstance.getSecurityManager().getCurrentAuthentication().getExternalAuthUserSubject();
			
				if (subject != null){
					Authentication authentication = mOdiInstance.getSecurityManager().createAuthentication(subject);
					mOdiInstance.getSecurityManager().setCurrentThreadAuthentication(authentication);
				}else{
					throw new RuntimeException("Cannot create authentication due to no credential available");
				}
			}
			// Marks the private instance for close(). Without this flag the new instance and its
			// authentication would never be released.
			mNewOdiInstance = true;
		}else{
			mOdiInstance = pOdiInstance;
		}
		
		// Reads the authentication of the instance actually in use, so for a private instance the
		// supervisor flag comes from the replayed login.
		Authentication auth = mOdiInstance.getSecurityManager().getCurrentAuthentication(); 
		if (auth != null) {
			isSupervisor = auth.isSupervisor();
		} else {
			isSupervisor = false;
		}
		
		mDwgObjectBridgeRegistry = DwgObjectBridgeRegistry.getInstance();
	}

	/**
	 * Returns the distinct, non-empty release tag values of all folders and models in the work
	 * repository. The query runs inside a transactional template callback on the work repository
	 * connection.
	 */
	public Collection<String> getAllReleaseValues() {
		TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(
				mOdiInstance, null);
		return (Collection<String>) template
				.execute(new IWorkRepositoryDwgObjectCallback() {
					public Object doAction(DwgSecurityManager pSecurityToken,
							DwgConnectConnection pMasterRepository,
							DwgConnectConnection pWorkRepository) {

						// A tag used by both a folder and a model appears once in the set. Null
						// and empty values are dropped before adding.
						HashSet<String> releaseTags = new HashSet<String>();
						SnpsQuery query = null;
						try {
							query = new SnpsQuery();
							query.setDbConnection(pWorkRepository
									.getConnectConnection());

							// The same SnpsQuery object is reused for the second statement; only
							// its SQL text changes.
							query
									.setSqlTxt("select DISTINCT RELEASE_TAG FROM SNP_FOLDER");
							ResultSet resultSet = query.executeQuery();

							while (resultSet.next()) {
								String releaseValue = resultSet
										.getString("RELEASE_TAG");
								if(releaseValue!=null && releaseValue.length() > 0) {
									releaseTags.add(releaseValue);
								}
							}

							query
									.setSqlTxt("select DISTINCT RELEASE_TAG FROM SNP_MODEL");
							resultSet = query.executeQuery();

							while (resultSet.next()) {
								String releaseValue = resultSet
										.getString("RELEASE_TAG");
								if(releaseValue!=null && releaseValue.length() > 0) {
									releaseTags.add(releaseValue);
								}
							}	
							
						} catch (RuntimeException e) {
							// Runtime exceptions pass through unchanged. Checked ones are
							// rewrapped in a RuntimeException that carries only the message.
							throw e;
						} catch (Exception e) {
							throw new RuntimeException(e.getMessage());
						} finally {
							// The query is closed even on failure. A failure while closing is
							// rethrown and replaces any exception already in flight.
							if (query!=null) {
								try {
									query.close();
								} catch (SQLException e) {
									throw new RuntimeException(e);
								}
							}
						}
						return releaseTags;
					}
				});
	}

	/**
	 * Converts the model to its repository form through a template and delegates the question to
	 * it. A null model fails the assertion before any repository access.
	 */
	public boolean isContainerOfShortcutTables( OdiModel pOdiModel ) throws Exception {
		Assert.notNull(pOdiModel,"pOdiModel");
		
		SnpModel snpModel = (SnpModel)convertToDwg(pOdiModel,mOdiInstance);
		return snpModel.isContainerOfShortcutTables();
	}
	
	public boolean isReferencedByShortcutTables( OdiModel pOdiModel ) throws Exception {
		Assert.notNull(pOdiModel,"pOdiModel");
		
		SnpModel snpModel = (SnpModel)convertToDwg(pOdiModel,mOdiInstance);
		return snpModel.isReferencedByShortcutTables();
	}
	
	/**
	 * Materializes one table shortcut. The table is re-read as a domain datastore by global id
	 * inside a transaction, materialized, and the result converted back to a repository table.
	 */
	public SnpTable materializeTable(SnpTable pTable,
			boolean pPromoteObjectsForRelease)
			throws OdiShortcutServiceException {
		final SnpTable table;

		try {
			table = pTable;
			// Stored before the null check, so even a call rejected for a null shortcut changes
			// the flag that later promotions read.
			mPromoteObjectsForRelease = pPromoteObjectsForRelease;
			
			if (pTable == null) {
				throw new OdiShortcutServiceException(
						"Shortcut must not be null");
			}

			// The domain entity is looked up inside the transaction so it belongs to that
			// transaction's entity manager and is written with it.
			ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(
					0);
			TransactionTemplate template = new TransactionTemplate(
					mOdiInstance.getTransactionManager(),
					defaultTransactionDefinition);
			MaterializeResult ret = (MaterializeResult) template
					.execute(new ITransactionCallback() {
						public Object doInTransaction(
								ITransactionStatus pStatus) {
							OdiDataStore shortcutable = (OdiDataStore) getDataStoreFinder()
									.findByGlobalId(table.getGlobalId());
							try {
								// The callback cannot throw checked exceptions, so
								// OdiShortcutServiceException is wrapped in DomainRuntimeException
								// here and unwrapped again in the outer catch.
								return materializeShortcutable(shortcutable,
										mPromoteObjectsForRelease);
							} catch (OdiShortcutServiceException e) {
								throw new DomainRuntimeException(e);
							}
						}
					});
			
			// The materialized domain object is converted back to its repository form in a
			// separate template call, after the transaction has ended.
			return (SnpTable) convertToDwg((IOdiEntity) ret
					.getMaterializedShortcutable(), mOdiInstance);

		} catch (DomainRuntimeException e) {
			// Restores the original checked exception when the wrapper came from the callback.
			// Other domain runtime exceptions propagate unchanged.
			if (e.getCause() instanceof OdiShortcutServiceException) {
				throw (OdiShortcutServiceException) e.getCause();
			} else {
				throw e;
			}
		} catch (Exception e) {
			throw new OdiShortcutServiceException("Materialize Shortcut Exception", e);
		}
	}

	/**
	 * Same flow as materializeTable, with the shortcut resolved through the interface finder.
	 */
	public SnpPop materializePop(SnpPop pPop,
			boolean pPromoteObjectsForRelease)
			throws OdiShortcutServiceException {
		final SnpPop pop;

		try {
			pop = pPop;
			mPromoteObjectsForRelease = pPromoteObjectsForRelease;
			
			if (pPop == null) {
				throw new OdiShortcutServiceException(
						"Shortcut must not be null");
			}

			ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(
					0);
			TransactionTemplate template = new TransactionTemplate(
					mOdiInstance.getTransactionManager(),
					defaultTransactionDefinition);
			MaterializeResult ret = (MaterializeResult) template
					.execute(new ITransactionCallback() {
						public Object doInTransaction(
								ITransactionStatus pStatus) {
							OdiInterface shortcutable = (OdiInterface) getInterfaceFinder()
									.findByGlobalId(pop.getGlobalId());
							try {
								return materializeShortcutable(shortcutable,
										mPromoteObjectsForRelease);
							} catch (OdiShortcutServiceException e) {
								throw new DomainRuntimeException(e);
							}
						}
					});

			return (SnpPop) convertToDwg((IOdiEntity) ret
					.getMaterializedShortcutable(), mOdiInstance);

		} catch (DomainRuntimeException e) {
			if (e.getCause() instanceof OdiShortcutServiceException) {
				throw (OdiShortcutServiceException) e.getCause();
			} else {
				throw e;
			}
		} catch (Exception e) {
			throw new OdiShortcutServiceException("Materialize Shortcut Exception", e);
		}
	}

	/**
	 * Same flow as materializeTable, with the shortcut resolved through the package finder.
	 */
	public SnpPackage materializePackage(SnpPackage pPackage,
			boolean pPromoteObjectsForRelease)
			throws OdiShortcutServiceException {
		final SnpPackage pack;

		try {
			pack = pPackage;
			mPromoteObjectsForRelease = pPromoteObjectsForRelease;
			
			if (pPackage == null) {
				throw new OdiShortcutServiceException(
						"Shortcut must not be null");
			}

			ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(
					0);
			TransactionTemplate template = new TransactionTemplate(
					mOdiInstance.getTransactionManager(),
					defaultTransactionDefinition);
			MaterializeResult ret = (MaterializeResult) template
					.execute(new ITransactionCallback() {
						public Object doInTransaction(
								ITransactionStatus pStatus) {
							OdiPackage shortcutable = (OdiPackage) getPackageFinder()
									.findByGlobalId(pack.getGlobalId());
							try {
								return materializeShortcutable(shortcutable,
										mPromoteObjectsForRelease);
							} catch (OdiShortcutServiceException e) {
								throw new DomainRuntimeException(e);
							}
						}
					});

			return (SnpPackage) convertToDwg((IOdiEntity) ret
					.getMaterializedShortcutable(), mOdiInstance);

		} catch (DomainRuntimeException e) {
			if (e.getCause() instanceof OdiShortcutServiceException) {
				throw (OdiShortcutServiceException) e.getCause();
			} else {
				throw e;
			}
		} catch (Exception e) {
			throw new OdiShortcutServiceException("Materialize Shortcut Exception", e);
		}
	}

	
	
	/**
	 * Same flow as materializeTable, with the shortcut resolved through the user procedure finder.
	 */
	public SnpTrt materializeTrt(SnpTrt pSnpTrt,
			boolean pPromoteObjectsForRelease)
			throws OdiShortcutServiceException {
		final SnpTrt trt;

		try {
			trt = pSnpTrt;
			mPromoteObjectsForRelease = pPromoteObjectsForRelease;
			
			if (pSnpTrt == null) {
				throw new OdiShortcutServiceException(
						"Shortcut must not be null");
			}

			ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(
					0);
			TransactionTemplate template = new TransactionTemplate(
					mOdiInstance.getTransactionManager(),
					defaultTransactionDefinition);
			MaterializeResult ret = (MaterializeResult) template
					.execute(new ITransactionCallback() {
						public Object doInTransaction(
								ITransactionStatus pStatus) {
							OdiUserProcedure shortcutable = (OdiUserProcedure) getUserProcedureFinder()
									.findByGlobalId(trt.getGlobalId());
							try {
								return materializeShortcutable(shortcutable,
										mPromoteObjectsForRelease);
							} catch (OdiShortcutServiceException e) {
								throw new DomainRuntimeException(e);
							}
						}
					});

			return (SnpTrt) convertToDwg((IOdiEntity) ret
					.getMaterializedShortcutable(), mOdiInstance);

		} catch (DomainRuntimeException e) {
			if (e.getCause() instanceof OdiShortcutServiceException) {
				throw (OdiShortcutServiceException) e.getCause();
			} else {

				throw e;
			}
		} catch (Exception e) {
			throw new OdiShortcutServiceException("Materialize Shortcut Exception", e);
		}
	}
	
	/**
	 * Same flow as materializeTable for a non-reusable mapping. Reusable ones are rejected before
	 * any transaction starts and must go through materializeReusableMapping.
	 */
	public SnpMapping materializeMapping(SnpMapping pSnpMapping,
			boolean pPromoteObjectsForRelease)
			throws OdiShortcutServiceException {
		final SnpMapping mapping;

		try {
			mapping = pSnpMapping;
			mPromoteObjectsForRelease = pPromoteObjectsForRelease;
			
			if (pSnpMapping == null) {
				throw new OdiShortcutServiceException(
						"Shortcut must not be null");
			}
			if (pSnpMapping.isReusable()) {
				throw new OdiShortcutServiceException(
						"Shortcut mapping must not be reusable");
			}
			ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(
					0);
			TransactionTemplate template = new TransactionTemplate(
					mOdiInstance.getTransactionManager(),
					defaultTransactionDefinition);
			MaterializeResult ret = (MaterializeResult) template
					.execute(new ITransactionCallback() {
						public Object doInTransaction(
								ITransactionStatus pStatus) {
							Mapping shortcutable = (Mapping) getMappingFinder()
									.findByGlobalId(mapping.getGlobalId());
							// The mapping is made editable before materializing so that the
							// changes made to it in this transaction can be applied.
							MappingCompatibilityHelper.setCompatibleMappingEditable(shortcutable, true);
							try {
								return materializeShortcutable(shortcutable,
										mPromoteObjectsForRelease);
							} catch (OdiShortcutServiceException e) {
								throw new DomainRuntimeException(e);
							}
						}
					});

			return (SnpMapping) convertToDwg((IOdiEntity) ret
					.getMaterializedShortcutable(), mOdiInstance);

		} catch (DomainRuntimeException e) {
			if (e.getCause() instanceof OdiShortcutServiceException) {
				throw (OdiShortcutServiceException) e.getCause();
			} else {

				throw e;
			}
		} catch (Exception e) {
			throw new OdiShortcutServiceException("Materialize Shortcut Exception", e);
		}
	}

	/**
	 * Counterpart of materializeMapping that accepts only reusable mappings and resolves them
	 * through the reusable mapping finder.
	 */
	public SnpMapping materializeReusableMapping(SnpMapping pSnpMapping,
			boolean pPromoteObjectsForRelease)
			throws OdiShortcutServiceException {
		final SnpMapping mapping;

		try {
			mapping = pSnpMapping;
			mPromoteObjectsForRelease = pPromoteObjectsForRelease;
			if (pSnpMapping == null) {
				throw new OdiShortcutServiceException(
						"Shortcut must not be null");
			}
			if (!pSnpMapping.isReusable()) {
				throw new OdiShortcutServiceException(
						"Shortcut mapping must be reusable");
			}

			ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(
					0);
			TransactionTemplate template = new TransactionTemplate(
					mOdiInstance.getTransactionManager(),
					defaultTransactionDefinition);
			MaterializeResult ret = (MaterializeResult) template
					.execute(new ITransactionCallback() {
						public Object doInTransaction(
								ITransactionStatus pStatus) {
							ReusableMapping shortcutable = (ReusableMapping) getReusableMappingFinder()
									.findByGlobalId(mapping.getGlobalId());
							try {
								return materializeShortcutable(shortcutable,
										mPromoteObjectsForRelease);
							} catch (OdiShortcutServiceException e) {
								throw new DomainRuntimeException(e);
							}
						}
					});

			return (SnpMapping) convertToDwg((IOdiEntity) ret
					.getMaterializedShortcutable(), mOdiInstance);
		} catch (DomainRuntimeException e) {
			if (e.getCause() instanceof OdiShortcutServiceException) {
				throw (OdiShortcutServiceException) e.getCause();
			} else {

				throw e;
			}
		} catch (Exception e) {
			throw new OdiShortcutServiceException("Materialize Shortcut Exception", e);
		}
	}
	
	/**
	 * Materializes a mixed list of repository shortcuts in a fixed order. Tables first, then
	 * procedures, then interfaces one by one, then batched interfaces, mappings, reusable mappings
	 * and finally packages. Each group runs in its own transaction, so a failure in a later group
	 * leaves earlier groups committed. Elements of any other type are ignored.
	 */
	public void materializeSnpShortcutables(
			List<ISnpShortcutable> pSnpShortcutableList,
			boolean pPromoteObjectsForRelease)
			throws OdiShortcutServiceException {
		
		// Slot meaning: 0 tables, 1 procedures, 2 batched interfaces, 3 non-reusable mappings, 4
		// reusable mappings, 5 packages. A slot stays null until its first element arrives, and
		// null slots are skipped later.
		List[] snplists = new List[6];
		List<ISnpShortcutable> subInfList = null;
		
		for ( ISnpShortcutable sc : pSnpShortcutableList ) {
			
			if ( sc instanceof SnpTable ) {
				if ( snplists[0] == null ) {
					snplists[0] = new ArrayList();
				}
				snplists[0].add( (SnpTable) sc );
			} else if ( sc instanceof SnpTrt ) {
				if ( snplists[1] == null ) {
					snplists[1] = new ArrayList();
				}
				snplists[1].add( (SnpTrt) sc );
			} else if ( sc instanceof SnpPop) {  //interface
				SnpPop pop = null;
				try {
					// A failure to read the base object is swallowed. The interface then has no
					// base and goes to the one-by-one list.
					pop = (SnpPop) sc.getShortcutBaseObject();
				} catch (Exception ex ) {
					
				}
				// Only interfaces whose base object has the wstage value "E" are batched. All
				// others, including those with an unreadable base, are materialized one at a time.
				if ( pop != null && "E".equals(pop.getWstage()) ) {
					
					if ( snplists[2] == null ) {
						snplists[2] = new ArrayList();
					}
					snplists[2].add( (SnpPop) sc );
				} else  {
					if ( subInfList == null ){
						subInfList = new ArrayList();
					}
					subInfList.add(sc);
				}
			} else if ( sc instanceof SnpMapping) {
				SnpMapping snpMapping = (SnpMapping) sc;
				if ( !snpMapping.isReusable() ) {
					if ( snplists[3] == null ) {
						snplists[3] = new ArrayList();
					}
					snplists[3].add( (SnpMapping) sc );
				} else {
					if ( snplists[4] == null ) {
						snplists[4] = new ArrayList();
					}
					snplists[4].add( (SnpMapping) sc );
				}
			} else if ( sc instanceof SnpPackage ) {
				if ( snplists[5] == null ) {
					snplists[5] = new ArrayList();
				}
				snplists[5].add( (SnpPackage) sc );

			} 
		}
		
		// Tables and procedures are done before interfaces, mappings and packages, so those later
		// groups see the materialized tables and procedures when their own references are
		// promoted.
		if (snplists[0]!= null) {
			materializeSameSnpShortcutables(snplists[0], pPromoteObjectsForRelease);
		}

		if (snplists[1]!= null) {
			materializeSameSnpShortcutables(snplists[1], pPromoteObjectsForRelease);
		}
		
		// Each of these interfaces goes through materializePop, which opens its own transaction
		// per interface.
		if (subInfList != null) {
			for ( ISnpShortcutable sc : subInfList) {
				materializePop((SnpPop)sc, pPromoteObjectsForRelease);
			}
		}
		
		// Slots 2 to 5 run in index order, so packages come last, after every interface and
		// mapping they might refer to.
		for (int i=2; i<6; i++) {
			
			if ( snplists[i] == null) {
				continue;
			}
			
			materializeSameSnpShortcutables(snplists[i], pPromoteObjectsForRelease);
		}
		
	}
	
	/**
	 * Materializes a list of repository shortcuts of one kind in a single transaction. Interfaces
	 * touched along the way are collected and reset once at the end instead of after each object.
	 */
	private void materializeSameSnpShortcutables(
			final List<ISnpShortcutable> pSnpShortcutableList,
			boolean pPromoteObjectsForRelease)
			throws OdiShortcutServiceException {
		
		try {
			mPromoteObjectsForRelease = pPromoteObjectsForRelease;
			
			ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(
					0);

			TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(
					mOdiInstance, defaultTransactionDefinition);
			template.execute(new IWorkRepositoryDwgObjectCallback(){
				public Object doAction(DwgSecurityManager pSecurityToken,
						DwgConnectConnection pMasterRepository,
						DwgConnectConnection pWorkRepository) {
					
					List<IOdiShortcutable> shortcutableList = new ArrayList<IOdiShortcutable>();
					
					// First pass: resolves each repository object to its domain entity by global
					// id and runs the permission check before anything is changed.
					for (ISnpShortcutable snpsc : pSnpShortcutableList) {
						IOdiShortcutable sc = null;
						if ( snpsc instanceof SnpTable ) {
							sc = (IOdiShortcutable) getDataStoreFinder().findByGlobalId(((SnpTable)snpsc).getGlobalId());
							shortcutableList.add(sc);
						} else if (snpsc instanceof SnpPackage) {
							sc = (IOdiShortcutable) getPackageFinder().findByGlobalId(((SnpPackage)snpsc).getGlobalId());
							shortcutableList.add(sc);
						} else if (snpsc instanceof SnpPop) {
							sc = (IOdiShortcutable) getInterfaceFinder().findByGlobalId(((SnpPop)snpsc).getGlobalId());
							shortcutableList.add(sc);
						} else if (snpsc instanceof SnpTrt) {
							sc = (IOdiShortcutable) getUserProcedureFinder().findByGlobalId(((SnpTrt)snpsc).getGlobalId());
							shortcutableList.add(sc);
						} else if (snpsc instanceof SnpMapping) {
							SnpMapping snpMapping = (SnpMapping) snpsc;
							if (snpMapping.isReusable()) {
								sc = (IOdiShortcutable) getReusableMappingFinder().findByGlobalId(((SnpMapping)snpsc).getGlobalId());
							} else {
								sc = (IOdiShortcutable) getMappingFinder().findByGlobalId(((SnpMapping)snpsc).getGlobalId());
							}
							shortcutableList.add(sc);
						} 
						
						long scTime1 = (isStats)? System.currentTimeMillis():0 ;
						
						if (sc == null) {
							new OdiShortcutServiceException("Shortcut must not be null");
						}

						// Non-supervisors need write access to the shortcut and read access to its
						// base. A denied check fails the whole batch before any entity is
						// modified.
						if (!isSupervisor) {
							doSecurityCheckOnMaterialization(sc);
						}
						
						long scTime2 = (isStats)? System.currentTimeMillis():0 ;
						if (isStats) {
							securityTime += scTime2-scTime1;
						}
					}
					
					Set<OdiInterface> infSet = new HashSet<OdiInterface>();
					
					// Second pass. The i-th domain entity is paired with the i-th repository
					// object, which holds only because every element handed in by
					// materializeSnpShortcutables is one of the five types resolved above.
					int size = shortcutableList.size();
					for (int i=0; i<size; i++) {
						
						long scTime1 = (isStats)? System.currentTimeMillis():0 ;
						
						IOdiShortcutable sc = shortcutableList.get(i);
						ISnpShortcutable snpShortcutable = pSnpShortcutableList.get(i);
						// Attaches the entity to the transactional entity manager so the changes
						// made while materializing are tracked and flushed.
						mOdiInstance.getTransactionalEntityManager().persist(
								(IOdiEntity) sc);
						
						DwgObject dwgobj = (DwgObject)snpShortcutable;
						// The repository object is temporarily bound to this transaction's
						// connections and security token, so the materialization SQL runs inside
						// the current transaction. The finally block restores its original
						// bindings.
						DwgSecurityManager saveSecurityToken = dwgobj.getSecurityToken();
						DwgConnectConnection saveWorkRepository = dwgobj.getRepositoryConnection();
						DwgConnectConnection saveMasterRepository = dwgobj.getSecurityConnection();
						dwgobj.setRepositoryConnection(pWorkRepository);
						dwgobj.setSecurityConnection(pMasterRepository);
						dwgobj.setSecurityToken(pSecurityToken);

						long scTime2 = (isStats)? System.currentTimeMillis():0 ;
						if (isStats) {
							securityTime += scTime2-scTime1;
						}
						
						// The true flag means interfaces needing regeneration are added to infSet
						// instead of being reset immediately.
						try {
							internalMaterializeShortcutable(sc,
									snpShortcutable, true, infSet, false);

						} finally {	
							dwgobj.setRepositoryConnection(saveWorkRepository);
							dwgobj.setSecurityConnection(saveMasterRepository);
							dwgobj.setSecurityToken(saveSecurityToken);
						}
					}
					
					long scTime3 = (isStats)? System.currentTimeMillis():0 ;
					// Resets all interfaces collected for the whole batch once. An interface
					// affected by several shortcuts is therefore regenerated only once.
					resetInterfaces( infSet );
					
					long scTime4 = (isStats)? System.currentTimeMillis():0 ;
					if (isStats) {
						resetinfTime += (scTime4 - scTime3);
						materializedTime+=resetinfTime;
					}
							
					return null;
				}
				});
					
			
		} catch ( Exception e ) {
			
			// Any failure rolls back the template's transaction and is rethrown as a checked
			// materialize exception with its cause.
			e.printStackTrace();
			throw new OdiShortcutServiceException("Materialize Shortcut Exception", e);
		}
	}
	

	/**
	 * Domain counterpart of materializeSnpShortcutables. Entities are grouped the same way, each
	 * group is materialized in its own transaction, and every per-object result is merged into one
	 * MaterializeResult.
	 */
	public MaterializeResult materializeShortcutables(
			List<IOdiShortcutable> pShortcutableList,
			boolean pPromoteObjectsForRelease)
			throws OdiShortcutServiceException {
		
		boolean is11g=false;
		List[] snplists = new List[6];
		List<IOdiShortcutable> subInfList = null;
		
		for ( IOdiShortcutable sc : pShortcutableList ) {
			
			if ( sc instanceof OdiDataStore ) {
				if ( snplists[0] == null ) {
					snplists[0] = new ArrayList();
				}
				snplists[0].add( (OdiDataStore) sc );
			} else if ( sc instanceof OdiUserProcedure ) {
				if ( snplists[1] == null ) {
					snplists[1] = new ArrayList();
				}
				snplists[1].add( (OdiUserProcedure) sc );
			} else if ( sc instanceof OdiInterface) {  //interface
				OdiInterface pop = null;
				// Interfaces whose base has a non-temporary target datastore are batched. Those
				// with a temporary or missing target, or no base, are materialized one by one.
				pop = (OdiInterface) sc.getShortcutBaseObject();
				// interfaces without a temporary target are materialized in a batch, the others one by one
				if ( pop != null && pop.getTargetDataStore()!=null && !pop.getTargetDataStore().isTemporaryDataStore() ) {
					
					if ( snplists[2] == null ) {
						snplists[2] = new ArrayList();
					}
					
					snplists[2].add( (OdiInterface) sc );
				} else  {
					if ( subInfList == null ){
						subInfList = new ArrayList();
					}
					subInfList.add(sc);
				}
			} else if ( sc instanceof Mapping ) {
				if ( snplists[3] == null ) {
					snplists[3] = new ArrayList();
				}
				snplists[3].add( (Mapping) sc );
			} else if ( sc instanceof ReusableMapping ) {
				if ( snplists[4] == null ) {
					snplists[4] = new ArrayList();
				}
				snplists[4].add( (ReusableMapping) sc );
			} else if ( sc instanceof OdiPackage ) {
				if ( snplists[5] == null ) {
					snplists[5] = new ArrayList();
				}
				snplists[5].add( (OdiPackage) sc );

			} 
		}

		// Collects the results of all groups in call order: tables, procedures, single interfaces,
		// then slots 2 to 5.
		MaterializeResult result = new MaterializeResult();

		if (snplists[0]!= null) {
			materializeSameShortcutables(snplists[0], pPromoteObjectsForRelease, result);
		}

		if (snplists[1]!= null) {
			materializeSameShortcutables(snplists[1], pPromoteObjectsForRelease, result);
		}
		
		if (subInfList != null) {
			for ( IOdiShortcutable sc : subInfList) {
				// Each of these interfaces runs in its own transaction through the public
				// single-object path.
				result.append(materializeShortcutable(sc,
						pPromoteObjectsForRelease));
			}
		}
		
		for (int i=2; i<6; i++) {
			
			if ( snplists[i] == null) {
				continue;
			}
			
			materializeSameShortcutables(snplists[i], pPromoteObjectsForRelease, result);
		}

		return result;
		
	}
	
	/**
	 * Materializes a list of domain shortcuts of one kind in one transaction. All permission
	 * checks run before the transaction opens, and the results are appended to the caller's
	 * MaterializeResult.
	 */
	private void materializeSameShortcutables(
			final List<IOdiShortcutable> pShortcutableList,
			boolean pPromoteObjectsForRelease, MaterializeResult result)
			throws OdiShortcutServiceException {
		
		try {
			mPromoteObjectsForRelease = pPromoteObjectsForRelease;
			
			// A null element or a denied permission aborts the group before anything is written.
			for (IOdiShortcutable sc : pShortcutableList) {
				
				long scTime1 = (isStats)? System.currentTimeMillis():0 ;
				
				if (sc == null) {
					throw new OdiShortcutServiceException(
							"Shortcut must not be null");
				}

				if (!isSupervisor) {
					doSecurityCheckOnMaterialization(sc);
				}

				long scTime2 = (isStats)? System.currentTimeMillis():0 ;
				if (isStats) {
					securityTime += scTime2-scTime1;
				}
			}
			
			ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(
					0);

			TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(
					mOdiInstance, defaultTransactionDefinition);
			template.execute(new IWorkRepositoryDwgObjectCallback(){
				public Object doAction(DwgSecurityManager pSecurityToken,
						DwgConnectConnection pMasterRepository,
						DwgConnectConnection pWorkRepository) {
					
					Set<OdiInterface> infSet = new HashSet<OdiInterface>();
				
					for (IOdiShortcutable sc : pShortcutableList) {
						boolean is11g=false;
						
						// Attaches the entity to the transactional entity manager so later changes
						// are part of this transaction.
						mOdiInstance.getTransactionalEntityManager().persist(
								(IOdiEntity) sc);
						
						IOdiShortcutable nsc = sc;
						// When OdiInterface.isRedirectMode() is true, an interface is handled as
						// the Mapping with the same global id, and is11g marks that case for
						// internalMaterializeShortcutable.
						if (OdiInterface.isRedirectMode() && sc instanceof OdiInterface) {
							Mapping map = (Mapping) getMappingFinder().findByGlobalId(((OdiInterface) sc).getGlobalId());
							nsc = map;
							is11g=true;
						}

						long scTime1 = (isStats)? System.currentTimeMillis():0 ;
						// The bridge registered for the entity's class yields the repository
						// object bound to this transaction's connections and token.
						IDwgObjectBridge bridge = mDwgObjectBridgeRegistry
							.getDwgObjectBridge(nsc.getClass());
						ISnpShortcutable snpShortcutable = (ISnpShortcutable) bridge.getDwgObject(
								(IOdiEntity) nsc,
								pMasterRepository,
								pWorkRepository, pSecurityToken);

						long scTime2 = (isStats)? System.currentTimeMillis():0 ;
						if (isStats) {
							securityTime += scTime2-scTime1;
						}
						// Batch mode: the interfaces to regenerate go into infSet and are reset
						// together after the loop.
						result.append(internalMaterializeShortcutable(nsc, snpShortcutable,
								true, infSet, is11g));
					}
					
					long scTime3 = (isStats)? System.currentTimeMillis():0 ;
					resetInterfaces( infSet );
					
					long scTime4 = (isStats)? System.currentTimeMillis():0 ;
					if (isStats) {
						resetinfTime += (scTime4 - scTime3);
						materializedTime+=resetinfTime;
					}
					
					return null;
				}
				});
			
		} catch ( Exception e ) {
			
			e.printStackTrace();
			throw new OdiShortcutServiceException("Materialize Shortcut Exception", e);
		}
	}
	
	/**
	 * Returns the logical schema shared by every datastore reference of the reusable mapping, or
	 * null if two references disagree. References whose datastore or model has no logical schema
	 * are ignored. Example: schemas X, X and none give X; X and Y give null at the second one.
	 */
	private OdiLogicalSchema findAllSameLogicalSchema(ReusableMapping rm) {
		
		OdiLogicalSchema lschema = null;
		
        List<MapReference> refs = rm.internalGetAllReferences();
        
        for ( MapReference ref : refs ) {
        	
        	String interfaceClassName = ref.getDomainInterfaceType();
        	
        	OdiDataStore ds = null;
        	
        	if(ObjectAdapterBase.isTypeEquals(ObjectAdapterBase.DATASTORE_TYPE_FULLNAME, interfaceClassName)){	
        		
        		IModelObject scObj = null; 
        		
        		try {
        			// The shortcut bound to the reference is preferred. The referenced object is
        			// used only when there is no shortcut, and lookup failures are printed and
        			// treated as no object.
        			scObj = ref.getReferencedShortcutObject();
        		} catch (AdapterException e) {
        			e.printStackTrace();
        		}
        		
	            if ( scObj != null ) {
	                ds = (OdiDataStore)scObj;
	            } else {
	                IModelObject refObj = null;
	                try {
	                	refObj = ref.getReferencedObject();
        			} catch (AdapterException e) {
        				e.printStackTrace();
        			}
	                if ( refObj != null )
	                {
	                    ds = (OdiDataStore)refObj;
	                }
	            }

	            if ( ds!= null ) {
		            OdiLogicalSchema ls = ds.getModel().getLogicalSchema();
		            
		            if ( ls!= null ) {
		            	
		            	String lguid = ls.getGlobalId();
		            	
		            	if ( lschema == null ){
		            		lschema = ls;
		            	} else if ( !lschema.getGlobalId().equals(lguid) ) {
		            		
		            		return null; 
		            	} 
		            }  
	            }
        	} 
        }   
        
        return lschema;
    }
	
	/**
	 * Same rule as findAllSameLogicalSchema, but walks the mapping's datastore components. Any
	 * journalized component makes the result null at once.
	 */
	private OdiLogicalSchema findAllSameLogicalSchema1(ReusableMapping rm) {
		
		OdiLogicalSchema lschema = null;
		
        List<IMapComponent> comps = null;
        try {
			comps = rm.getAllComponents();
		} catch (MapComponentException e) {
			e.printStackTrace();
		}
		
	    
	    if (comps != null){
	    	
	    	for (IMapComponent comp : comps) {  
	    		
	    		if (comp instanceof DatastoreComponent) {
	    			DatastoreComponent dscomp = (DatastoreComponent)comp;
	    			
	    			try {
	    				// A failure while asking about journalizing is printed and ignored, and
	    				// the component is then checked like any other.
	    				if ( dscomp.isJournalized() ) {
	    					return null;
	    				}
	    			} catch (Exception e1) {
	    				e1.printStackTrace();
	    			}
	    			
	    			OdiDataStore ds = null;
	        		
	        		try {
	        			// Prefers the shortcut bound to the component and falls back to the bound
	        			// object. Both lookups may fail silently, in which case the component is
	        			// skipped.
	        			ds =  (OdiDataStore)dscomp.getBoundShortcut();
	        			if (ds == null) {
	        				try{
	        					ds = (OdiDataStore)dscomp.getBoundObject();
	        				}catch(MapComponentException ex){
	        					ex.printStackTrace();
	        				}
	        			}
	        		} catch (AdapterException e) {
	        			e.printStackTrace();
	        		}
	        		
		            if ( ds!= null ) {
			            OdiLogicalSchema ls = ds.getModel().getLogicalSchema();
			            if ( ls!= null ) {
			            	
			            	String lguid = ls.getGlobalId();
			            	
			            	if ( lschema == null ){
			            		lschema = ls;
			            	} else if ( !lschema.getGlobalId().equals(lguid) ) {
			            		
			            		return null; 
			            	} 
			            }  
		            }
	    		}
	        } 
	    }
	    
        return lschema;
    }
	
	/**
	 * Prepares a temporary interface for materialization when OdiInterface.isRedirectMode() is
	 * true. The helper reusable mappings named in the hidden properties of the same-id Mapping,
	 * and its target datastore, are materialized first when they are shortcuts. The target's model
	 * then takes the logical schema shared by the shape mapping's datastores.
	 */
	private void handleMaterialize11TempInf(OdiInterface pShortcutable, boolean pPromoteObjectsForRelease ) throws OdiShortcutServiceException {
		Mapping map = (Mapping) getMappingFinder().findByGlobalId(pShortcutable.getGlobalId());
		if (map != null) {
			Map<String, String> propMap = IncompatiblePropUtil.getHiddenPropMap(map);
			if (propMap != null ) {
				
				OdiLogicalSchema logicalSchema = null;
				// These two hidden property keys hold the global ids of the helper reusable
				// mappings. A missing key skips that mapping.
				String rms = propMap.get("TEMP_REUSABLE_MAPPING_FOR_SHAPE");
				String rmt = propMap.get("TEMP_REUSABLE_MAPPING_FOR_TEMP_TABLE");
				
				//materialize reusable mapping
				if (rms != null) {
					ReusableMapping rmsMap = (ReusableMapping) getReusableMappingFinder().findByGlobalId(rms);
					if (rmsMap != null) {
						
						if (rmsMap.isShortcut()) {
							// Passes true as the is11g flag, and runs as its own transaction
							// before the interface's transaction starts.
							materializeShortcutable(rmsMap, pPromoteObjectsForRelease, true);
						}
						
						// Computed whether or not the mapping was a shortcut. It stays null if its
						// datastores disagree on the schema or any of them is journalized.
						logicalSchema = findAllSameLogicalSchema1(rmsMap);
					} 
					
				}
				if (rmt != null) {
					ReusableMapping rmtMap = (ReusableMapping) getReusableMappingFinder().findByGlobalId(rmt);
					if (rmtMap != null) {
						
						if (rmtMap.isShortcut()) {
							materializeShortcutable(rmtMap, pPromoteObjectsForRelease, true);
						}
					} 
				}
				
				//materialize target table
				OdiDataStore ds = null;
				try {
					// Failure to find the target datastore is only logged. The datastore steps are
					// then skipped and the interface is still materialized.
					ds = (OdiDataStore)TempInterfaceHelper.getTargetDataStoreOfMapping(map);
				} catch (Exception ex) {
					JAVA_LOGGER.log(Level.WARNING, "", ex);
				}
				if (ds!= null) {
					if (ds.isShortcut()) {
						materializeShortcutable(ds, pPromoteObjectsForRelease);
					} 
					// The model is reassigned only when a shared schema exists and differs from
					// the model's current one. Example: shared schema with id A and model schema B
					// means the model is set to A.
					if (logicalSchema != null ) {
						String lsguild = ds.getModel().getLogicalSchema().getGlobalId();
						if (!logicalSchema.getGlobalId().equals(lsguild) ) {						
							ds.getModel().setLogicalSchema(logicalSchema);
						} 
					}
				}

			}
			
		}
	}
	
	/**
	 * Public single-object entry point. Materializes the shortcut with the is11g flag off, though
	 * the private overload still switches it on for interfaces when redirect mode is active.
	 */
	public MaterializeResult materializeShortcutable(
			IOdiShortcutable pShortcutable, boolean pPromoteObjectsForRelease)
			throws OdiShortcutServiceException {
		return materializeShortcutable(pShortcutable, pPromoteObjectsForRelease, false);
	}
	
	/**
	 * Materializes one domain shortcut in its own transaction. The permission check and
	 * helper-object materialization run first, outside that transaction.
	 */
	private MaterializeResult materializeShortcutable(
			IOdiShortcutable pShortcutable, boolean pPromoteObjectsForRelease, final boolean pIs11g)
			throws OdiShortcutServiceException {
		
		final IOdiShortcutable shortcutable;
		

		try {		
			
			long scTime1 = (isStats)? System.currentTimeMillis():0 ;
			
			shortcutable = pShortcutable;
			mPromoteObjectsForRelease = pPromoteObjectsForRelease;
			if (shortcutable == null) {
				new OdiShortcutServiceException(
						"Shortcut must not be null");
			}

			if (!isSupervisor) {
				doSecurityCheckOnMaterialization(shortcutable);
			}
			
			long scTime2 = (isStats)? System.currentTimeMillis():0 ;
			if (isStats) {
				securityTime += scTime2-scTime1;
			}
			
			// Helper reusable mappings and the temporary target are materialized before the
			// interface itself, each in its own transaction.
			if (OdiInterface.isRedirectMode() && pShortcutable instanceof OdiInterface) {
				handleMaterialize11TempInf((OdiInterface)pShortcutable, pPromoteObjectsForRelease);
			}
			
			ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(
					0);

			TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(
					mOdiInstance, defaultTransactionDefinition);
			// The callback returns the MaterializeResult from internalMaterializeShortcutable,
			// which the template passes back to this method.
			MaterializeResult result = (MaterializeResult) template.execute(new IWorkRepositoryDwgObjectCallback()
					{

						public Object doAction(DwgSecurityManager pSecurityToken,
								DwgConnectConnection pMasterRepository,
								DwgConnectConnection pWorkRepository) {
							
							boolean is11g = pIs11g;
							IOdiShortcutable nshortcutable = shortcutable;
							// When OdiInterface.isRedirectMode() is true, an interface is handled
							// as the Mapping with the same global id.
							if (OdiInterface.isRedirectMode() && shortcutable instanceof OdiInterface) {
								Mapping map = (Mapping) getMappingFinder().findByGlobalId(((OdiInterface) shortcutable).getGlobalId());
								nshortcutable = map;
								is11g = true;
							}
							
							// Mappings and reusable mappings are made editable first so their
							// changes can be applied in this transaction.
							if (nshortcutable instanceof Mapping ||
								nshortcutable instanceof ReusableMapping	) {
								MapRootContainer root = (MapRootContainer) nshortcutable;
								MappingCompatibilityHelper.setCompatibleMappingEditable(root, true);
							}
							
							long scTime1 = (isStats)? System.currentTimeMillis():0 ;
							IDwgObjectBridge bridge = mDwgObjectBridgeRegistry
									.getDwgObjectBridge(nshortcutable.getClass());
							ISnpShortcutable snpShortcutable = (ISnpShortcutable) bridge.getDwgObject(
									(IOdiEntity) nshortcutable,
									pMasterRepository,
									pWorkRepository, pSecurityToken);
							long scTime2 = (isStats)? System.currentTimeMillis():0 ;
							if (isStats) {
								securityTime += scTime2-scTime1;
							}
							
							// Not batched: interfaces are reset before returning, so infSet can be
							// null.
							return internalMaterializeShortcutable(nshortcutable,
									snpShortcutable, false, null, is11g);
						}
					
					});

			return result;
			
		} catch ( Exception e ) {
			
			e.printStackTrace();
			throw new OdiShortcutServiceException("Materialize Shortcut Exception", e);
		}
	}

	/**
	 * Only a private instance is closed. The thread's authentication is cleared before the
	 * authentication and the instance are closed, and a shared instance is never touched.
	 */
	public void close() {
		if (mNewOdiInstance) {
			Authentication auth = mOdiInstance.getSecurityManager().getCurrentAuthentication();
			mOdiInstance.getSecurityManager().clearCurrentThreadAuthentication();
			auth.close();
			mOdiInstance.close();
		} 
	}

	/**
	 * Convenience overload that lets internalMaterializeShortcutable create the materialized copy
	 * itself.
	 */
	private MaterializeResult internalMaterializeShortcutable(
	        IOdiShortcutable pShortcutable,
	        ISnpShortcutable pSnpShortcutable, boolean isBatchResetInf, Set<OdiInterface> infSet, boolean is11g) {
		
		return internalMaterializeShortcutable(pShortcutable, pSnpShortcutable, null, isBatchResetInf, infSet, is11g);
	}
	
	/**
	 * Formats milliseconds for the statistics printout. Values under one second print raw in ms;
	 * larger ones print as hh:mm:ss with rounded seconds. Example: 3725400 ms gives 3725.4 s, so 1
	 * hour, then 125.4 s left, so 2 minutes, then 5.4 s rounded to 5, printed as
	 * (hh:mm:ss):01:02:05.
	 */
	private static String logElapseTime(double pElapsedTime) {
        String remainPart = null;

        if (pElapsedTime < 1000) {
            remainPart = "(ms): " + String.valueOf(pElapsedTime);
        } else {
            double timeInSeconds = pElapsedTime / 1000;
            double hours = timeInSeconds / 3600;
            long roundhours = (long) hours;
            timeInSeconds -= (roundhours * 3600.0);
            double minutes = timeInSeconds / 60;
            long roundminutes = (long) minutes;
            timeInSeconds -= (roundminutes * 60.0);
            long roundseconds = Math.round(timeInSeconds);
            DecimalFormat myFormatter = new DecimalFormat("00");

            remainPart = "(hh:mm:ss):" + myFormatter.format(roundhours) + ':' +
                    myFormatter.format(roundminutes) + ':' +
                    myFormatter.format(roundseconds);
        }

        return remainPart;
    }
	
	/**
	 * Recursively collects the mappings that reference the reusable mapping, directly or through
	 * other reusable mappings that reference it. Null and shortcut reusable mappings end the
	 * recursion without adding anything.
	 */
	private void getUseMappings(ReusableMapping pReuseableMapping, List<Mapping> pMapList) {
		
		if (pReuseableMapping == null) {
			return;
		}
		if (pReuseableMapping.isShortcut()) {
			return;
		}
		
		Collection<Mapping> mappings = 
			getMappingFinder().findByMapRefRefIdAndType(pReuseableMapping.getBigNumericId(), 
					pReuseableMapping.getDomainInterfaceType());
		if (mappings != null) {
			pMapList.addAll(mappings);
		}
		
		Collection<ReusableMapping> rMappings =
			getReusableMappingFinder().findByMapRefRefGuid(pReuseableMapping.getGlobalId());
		for (ReusableMapping rm : rMappings) {
			getUseMappings(rm, pMapList);
		}
		
	}
	
	/**
	 * Returns the target datastore of a mapping built from a temporary interface, or null when the
	 * is11g flag is off, the object is not a mapping container, the mapping is not of that kind,
	 * or the lookup fails.
	 */
	private static OdiDataStore get11TempTargetDatastore(IOdiShortcutable pShortcutable, boolean is11g) {
		if (!is11g) {
			return null;
		}
		if (!(pShortcutable instanceof MapRootContainer)) {
			return null;
		}
		MapRootContainer map  = (MapRootContainer) pShortcutable;
		if(!map.is11gMapping()){
			return null;
		}
		
		OdiDataStore ds = null;
		
		try {
			ds = (OdiDataStore)TempInterfaceHelper.getTargetDataStoreOfMapping(map);
		}
		catch (Exception e){
			e.printStackTrace();
		}

		return ds;
	}

	/**
	 * Core of materialization. The steps are, in order: make the copy; promote consumers inside it
	 * to release-tag or same-folder candidates; repoint outside consumers of the shortcut to the
	 * copy; rebase descendant shortcuts and fix scenario deploy specs; rework cross-model
	 * datastore references; clear missing references; regenerate interfaces; flush. When
	 * pMatObject is given, that object is used as the copy instead of materializing the shortcut.
	 */
	private MaterializeResult internalMaterializeShortcutable(
	        IOdiShortcutable pShortcutable,
	        ISnpShortcutable pSnpShortcutable,
	        IOdiShortcutable pMatObject, boolean isBatchResetInf, Set<OdiInterface> infSet, boolean is11g) {
		
		// Mapping descriptor event actions are switched off for the whole operation. The finally
		// block switches them back on only if they were on at entry, so a nested call leaves the
		// outer setting alone.
		Boolean disable = MappingDescriptorEventHandler.getDisableAction();
		MappingDescriptorEventHandler.setDisableAction(true);
		
		try {
			long scTime = (isStats)? System.currentTimeMillis():0 ;
			
			final HashSet<IOdiShortcutConsumer> modifiedShortcutConsumers = new HashSet<IOdiShortcutConsumer>();
			final HashSet<IOdiShortcutable>       modifiedDescendants           = new HashSet<IOdiShortcutable>();
			final HashSet<IOdiEntity>               modifiedEntities             = new HashSet<IOdiEntity>();
			final HashSet<IOdiShortcutable>       promotedShortcutables   = new HashSet<IOdiShortcutable>();
	
			long scTime1 = (isStats)? System.currentTimeMillis():0 ;
			// Read before createShortcutCopy, because after the copy the entity is no longer a
			// shortcut and no longer gives its base.
			IOdiShortcutable baseOdiObject = (IOdiShortcutable) pShortcutable.getShortcutBaseObject();
			IOdiShortcutable matObject = pMatObject;
			if (matObject==null) {
				matObject = createShortcutCopy(pShortcutable, pSnpShortcutable);
			}
			boolean matReqResetInf = false;
			boolean isPromoted = false;
			
			// The release tag is assumed non-null; only its value may be null.
			IReleaseTag releaseTag = pShortcutable.getReleaseTag();
			OdiFolder matFolder = getContainerFolder(pShortcutable);
			
			// Promotion needs a release tag value or a container folder. Datastores have no
			// container folder, so they are promoted only when a release tag value is set.
			if ( releaseTag.getValue() != null || matFolder != null ) {
	
				Collection<IOdiShortcutConsumer> containedShortcutConsumers = findShortcutConsumersIn( matObject );
				if ( containedShortcutConsumers != null ) {
					
					// Non-null only for a mapping built from a temporary interface when the is11g
					// flag is on. That datastore is then the only candidate for datastore
					// consumers.
					OdiDataStore specifiedDs = get11TempTargetDatastore(matObject, is11g);
					
					for ( IOdiShortcutConsumer containedShortcutConsumer : containedShortcutConsumers ) {
						
						// The shortcut a consumer holds is preferred over its base object.
						// Consumers with neither are skipped.
						IOdiShortcutable consumedShortcutable = 
							( containedShortcutConsumer.getShortcut() != null ) ? 
									containedShortcutConsumer.getShortcut() : containedShortcutConsumer.getBaseObject();
						if ( consumedShortcutable == null ) {
				            continue;
				        }
						
						IOdiShortcutable candidate = null;
						
						// Matches the consumed datastore against the given temporary target by
						// original identity. Example: the consumer uses datastore G1 and the
						// target's original tag is G1, so the target becomes the candidate. If the
						// tag is null, the original object's global id is compared; with neither,
						// there is no candidate.
						if (  (consumedShortcutable instanceof OdiDataStore) 
								&& (specifiedDs!=null) ){ //for 11G, the target tmp table is given.
							
							
							String dsId = ((OdiDataStore)consumedShortcutable).getGlobalId();
							
							String origGuid = specifiedDs.getShortcutOrigTag();
							if (origGuid == null) {
								OdiDataStore origDs = specifiedDs.getShortcutOrigObject();
								if (origDs!=null) {
									origGuid = origDs.getGlobalId();
								}
							}
							
							if (origGuid !=  null ) {
								if (dsId.equals(origGuid)) {
									candidate = specifiedDs;  //get candidate
								}
							}
							
						} else {
							
							// Looks for a release-tag or same-folder object to replace the
							// consumed one; null means the consumer keeps what it has.
							candidate = findCandidateShortcutable(consumedShortcutable, releaseTag, matFolder);
						}
						
						if ( candidate != null ){
							if ( (consumedShortcutable instanceof OdiInterface) 
									|| consumedShortcutable instanceof OdiDataStore) {
								// matReqResetInf is set only when the copy is an interface and a
								// promoted consumer used an interface or a datastore, because only
								// then must the copy itself be regenerated.
								if (matObject instanceof OdiInterface) {
									matReqResetInf = true;
								}
							} 
							
							// Repoints the consumer to the candidate, and records both the
							// candidate and the consumer for the result and for missing-reference
							// cleanup.
							containedShortcutConsumer.setShortcutable(candidate);
							isPromoted = true;
							promotedShortcutables.add(candidate);
							modifiedShortcutConsumers.add(containedShortcutConsumer);
				        }
					}
				}
			}
			
			long scTime2 = (isStats)? System.currentTimeMillis():0 ;
			
			Map<String, ReusableMapping> rmMap = null;
			Map<String, OdiLogicalSchema> lsMap = null;
			
			// The true flag finds consumers that reference the object as a shortcut, which are the
			// ones that must now point at the real copy.
			Collection<IOdiShortcutConsumer> consumers = findConsumersOf( matObject, true );
			Collection<ReusableMapping> rmCol = new ArrayList<ReusableMapping>();
			
			if ( consumers != null )
			{
				for ( IOdiShortcutConsumer consumer : consumers ) {
					// Only consumers that actually changed are recorded and later cleaned and
					// regenerated.
					if ( consumer.setShortcutable( matObject ) ) {

						if ( rmMap!= null && rmMap.size() > 0 && matObject instanceof ReusableMapping 
								&& consumer instanceof MapReferenceShortcutAdapter ) {
							
							MapReferenceShortcutAdapter mref = (MapReferenceShortcutAdapter) consumer;
							IOdiEntity ent = mref.getConsumerEntity();
							
							if ( ent instanceof Mapping ) {
								Mapping map = (Mapping) ent;
								
								if ( rmMap == null ) {
									// init once rmMap and lsMap
									rmMap = MapReferenceShortcutAdapter.findAllReusableMappings((ReusableMapping)baseOdiObject, (ReusableMapping)matObject, false);
								}
								if ( lsMap == null ) {
									lsMap = MapReferenceShortcutAdapter.findRMLogicalSchema((ReusableMapping)baseOdiObject, (ReusableMapping)matObject, false);
								}
								
								MapReferenceShortcutAdapter.fixReusableChildMapRef(map, null, rmMap, lsMap);
							}
						}
						
						// A reusable mapping that held a map reference to the shortcut is
						// remembered, so the mappings built on it can be fixed below.
						if ( consumer instanceof MapReferenceShortcutAdapter ) {
							MapReferenceShortcutAdapter mref = (MapReferenceShortcutAdapter) consumer;
							IOdiEntity ent = mref.getConsumerEntity();
							
							if ( ent instanceof ReusableMapping ) {
								rmCol.add((ReusableMapping)ent);
							}
						}
						
						modifiedShortcutConsumers.add( consumer );
					}
				}
			}
			
			//refine the logical schema and child references
			if ( rmCol.size() > 0 ) {
				
				// Gathers every mapping that uses one of those reusable mappings, directly or
				// through a chain of reusable mappings.
				List<Mapping> mapList = new ArrayList<Mapping>();
				for ( ReusableMapping rm : rmCol ) {
					getUseMappings(rm, mapList);
				}
				
				
				// Only when the copy is a reusable mapping: each collected mapping gets its child
				// map references fixed. The two lookup maps are computed once from the base and
				// the copy and then reused for every mapping.
				if ( matObject instanceof ReusableMapping 
						&& matObject instanceof ReusableMapping ) {
					
					for ( Mapping map : mapList ) {
						
						if ( lsMap  ==  null) {
							lsMap = MapReferenceShortcutAdapter.findRMLogicalSchema((ReusableMapping) baseOdiObject, (ReusableMapping)matObject, false);
						}
						if ( rmMap == null ) {
							rmMap = MapReferenceShortcutAdapter.findAllReusableMappings((ReusableMapping) baseOdiObject, (ReusableMapping)matObject, false);
						}
						
						MapReferenceShortcutAdapter.fixReusableChildMapRef(map, (ReusableMapping) matObject,
								rmMap, lsMap);
					}
					
				}
			}
			
			// Shortcuts of this shortcut, found transitively. They must be rebased onto the real
			// copy, because their old base is now the copy itself.
			final HashSet<IOdiShortcutable> descendents = new HashSet<IOdiShortcutable>();
			findDescendentShortcuts( pShortcutable, descendents );
			
			// Each descendant is reloaded from the store before it is modified, so earlier changes
			// in this transaction are not overwritten by stale state.
			refreshShortcutObjects(descendents);
			
			Set<Number> descendentIds = new HashSet<Number>();
			
			for ( IOdiShortcutable descendentShortcut : descendents ) {
				
				if ( descendentShortcut instanceof IOdiEntity ) {
					// Internal ids of the descendants, used by fixScoConsumersOf to recognise
					// scenarios built from any of them.
					descendentIds.add((Number)((IOdiEntity) descendentShortcut).getInternalId());
				}
				
				// A descendant whose base really changed is recorded, and its own consumers are
				// repointed to the descendant again, since their shortcut reference must be
				// refreshed.
				if ( descendentShortcut.setShortcutBaseObject( matObject ) ) {
					
					modifiedDescendants.add( descendentShortcut );
					
					consumers = findConsumersOf( descendentShortcut, true );
					
					if ( consumers != null )
					{
						for ( IOdiShortcutConsumer consumer : consumers ) {
							if ( consumer.setShortcutable( descendentShortcut ) ) { 
								modifiedShortcutConsumers.add( consumer );
							}
						} 
					}
	            }
			}
			
			// Only for mappings: scenarios deployed from a physical design of the base are moved
			// to the design of the same name in the copy.
			if ( pShortcutable instanceof Mapping ) {
				fixScoConsumersOf( matObject, baseOdiObject, descendentIds, null);
			}
			
			long scTime2a = (isStats)? System.currentTimeMillis():0 ;
			
			// A materialized datastore may keep outbound references to datastores of other models.
			// Each is repointed to the datastore of the same name in the copy's own model, or
			// deleted when there is none. Example: the copy in model M refers to P in model N; if
			// M has a datastore named like P it becomes the primary, otherwise the reference is
			// removed.
			if ( matObject instanceof OdiDataStore )  {
				//check the materialized shortcutable outbound reference for datastores.
				OdiDataStore ds = (OdiDataStore)matObject;
                OdiModel model = ds.getModel();
				final Vector<OdiReference> rmRefs = new Vector<OdiReference>();
				for ( OdiReference ref : ds.getOutboundReferences() ) {
					OdiDataStore pkStore = ref.getPrimaryDataStore();
					
					// References whose primary datastore is already in the copy's model need no
					// change.
					if ( model.equals(pkStore.getModel()) )  {
						continue;
					}
					
					//get dataStore on the same model in repository
					OdiDataStore localDs = getDataStoreFinder().findByName(pkStore.getName(), model.getCode());
					if ( localDs != null ) {
						// Repointed only when the local datastore was not already in the set, so
						// each local datastore is applied to one reference per call.
						if (promotedShortcutables.add(localDs)) {
	                        IOdiShortcutConsumer consumer= convertToIOdiShortcutConsumer(ref);
	                        consumer.setShortcutable(localDs);
	                    } 
					} else {
						rmRefs.add(ref);
					}
					
				}
				
				// Removal happens after the loop so the outbound reference collection is not
				// changed while it is being iterated.
				for (OdiReference ref : rmRefs) {
	                ds.removeOutboundReference(ref);
	                mOdiInstance.getTransactionalEntityManager().remove(ref);
	            } 
			}
			
			// Collects missing references of interfaces and the ones corrected while expressions
			// are rewritten, so they can be deleted together.
			SnpsMissingRefsManager missingRefsManager = new SnpsMissingRefsManager();
        	// Holds the internal ids of interfaces whose missing references were already loaded,
        	// so each interface is loaded once per call.
        	Set infset = new HashSet<OdiInterface>();
        	
            
			// Every changed consumer's owning entity goes into the result, and its missing
			// references are marked fixed.
			for ( IOdiShortcutConsumer consumer : modifiedShortcutConsumers ) {
				modifiedEntities.add( consumer.getConsumerEntity() );
				
				//delete the missing ref and fix refs to real table
				deleteEntityMissingReference(consumer, missingRefsManager, infset);
		    }
			
			long scTime2b = (isStats)? System.currentTimeMillis():0 ;
			
        	 
        	Set<Mapping> mapSet = new HashSet<Mapping>();
        	if ( matObject instanceof Mapping ) {
        		mapSet.add((Mapping)matObject);
        	}
        	Set<OdiInterface> interfaceSet = new HashSet<OdiInterface>();
        	if ( matObject instanceof OdiInterface ) {
        		if (matReqResetInf ) {
        			interfaceSet.add((OdiInterface)matObject);
        		}
        	}

        	// The copy itself is skipped here, because above it was added only under its own
        	// conditions.
        	for ( Object obj : modifiedEntities ) {
        		if (matObject == obj ) {
        			continue;
        		}
        		if ( obj instanceof OdiInterface ) {
        			interfaceSet.add( (OdiInterface)obj );
        		} else if ( obj instanceof Mapping ) {
        			mapSet.add((Mapping)obj);
        		}
        			
			} 
        	
        	// In batch mode the interfaces are handed to the caller's set for one reset at the
        	// end. Otherwise they are regenerated now.
        	if (interfaceSet.size() >0) {
        		if (isBatchResetInf ) {
        			infSet.addAll(interfaceSet);
        		} else {
        			resetInterfaces( interfaceSet );
        		}
        	}

        	long scTime2c = (isStats)? System.currentTimeMillis():0 ;

			// Missing references recorded against the rebased descendants are marked fixed.
			deleteMissingReference(modifiedDescendants);
			long scTime3 = (isStats)? System.currentTimeMillis():0 ;
			
			// Pushes all pending entity changes to the repository before the result is built, so
			// callers and later batches see them.
			mOdiInstance.getTransactionalEntityManager().flush();
			
			// Interval meaning: dupTime covers the copy and promotion, fixRefTime the repointing,
			// descendants and scenarios, releaseTagTime the datastore references and consumer
			// cleanup, resetinfTime the interface reset, and deleteMisRefTime the descendant
			// cleanup. All are zero when stats are off.
			if (isStats) {
				materializedTime+=(scTime3-scTime);
				dupTime += (scTime2-scTime1);
				fixRefTime += (scTime2a - scTime2);
				releaseTagTime += (scTime2b - scTime2a);
				resetinfTime += (scTime2c - scTime2b);
				deleteMisRefTime += (scTime3 - scTime2c);
				numMaterialized++;
			}
			
			// When the is11g flag is on and the copy is a mapping of that kind, the caller gets
			// the interface with the same global id, since it asked about an interface.
			if (is11g && matObject!=null && matObject instanceof Mapping) {
				if (((Mapping)matObject).is11gMapping()) {  //return interface even in the class is Mapping.
					matObject = (IOdiShortcutable) getInterfaceFinder().findByGlobalId(((Mapping) matObject).getGlobalId());
				}
			}
			
			return new MaterializeResult( matObject,
					promotedShortcutables, modifiedDescendants, modifiedEntities );
		} finally {	
			if (!disable)
				MappingDescriptorEventHandler.setDisableAction(false);
		}
	}

	/**
	 * Clears every counter and starts collecting. Because the counters are static, this resets the
	 * figures of all instances.
	 */
	public static void resetStats() {
		isStats = true;
		materializedTime = 0;
		securityTime = 0;
		dupTime = 0;	
		fixRefTime = 0;
		releaseTagTime = 0;
		resetinfTime = 0;
		deleteMisRefTime = 0;
		numMaterialized = 0;
		numResetInfCall = 0;
	}
	
	/**
	 * Prints the collected figures and switches collection off. securityTime is added into
	 * materializedTime first, so every percentage is a share of that combined total.
	 */
	public static void computeStats() {
		
		if (isStats) {
			
			System.out.println("** Number of Materialized: " +numMaterialized);

			materializedTime += securityTime;

			System.out.println("** Materialized time: "+ logElapseTime(materializedTime));
			// When nothing was recorded, the total is zero and each percentage prints as NaN.
			System.out.println("** Sec time: "+logElapseTime(securityTime)+ " ("+(securityTime*100.0)/materializedTime+"%)");	
			System.out.println("** Dup time: " + logElapseTime(dupTime)+ " (" +(dupTime*100.0)/materializedTime+"%)");	
			System.out.println("** Lookup and Fix Ref Time:" + logElapseTime(fixRefTime)+ " ("+(fixRefTime*100.0)/materializedTime+"%)");
			System.out.println("** Release Tag Time:" + logElapseTime(releaseTagTime)+ " ("+(releaseTagTime*100.0)/materializedTime+"%)");
			System.out.println("** Inf Time:"+ logElapseTime(resetinfTime)+ " ("+(resetinfTime*100.0)/materializedTime+"%)");
			System.out.println("** Del MisRef Time:" + logElapseTime(deleteMisRefTime)+ " ("+(deleteMisRefTime*100.0)/materializedTime+"%)");
			System.out.println("** Number of ResetInf calls:"+ numResetInfCall);			
		}
		isStats= false;
	}
	
	/**
	 * Turns a materialized object back into the given shortcut, looking up the domain objects of both
	 * repository objects first.
	 *
	 * @param pSnpMatObj the materialized repository object
	 * @param pSnpShortcutObj the shortcut repository object
	 * @return the result, or null if one of the objects cannot be found
	 */
	private MaterializeResult internalDeMaterializeShortcutable(
	        ISnpShortcutable pSnpMatObj, ISnpShortcutable pSnpShortcutObj) {
		
		// Either lookup failing by global id yields null without any change; the shortcut is
		// resolved first.
		IOdiShortcutable shortcutObj = (IOdiShortcutable) convertDwgToOdi((DwgObject) pSnpShortcutObj);
		if (shortcutObj == null) {
			return null;
		}
		IOdiShortcutable matObj = (IOdiShortcutable) convertDwgToOdi((DwgObject) pSnpMatObj);
		if (matObj == null)	{
			return null;
		}
		
		// Passes no saved physical designs and asks for missing references to be cleared.
		return internalDeMaterializeShortcutable(matObj, shortcutObj, null, true);
	}

	
	/**
	 * Reverse of internalMaterializeShortcutable. Consumers of the materialized object are pointed
	 * back at the shortcut, and descendants are rebased onto the shortcut's base. Scenario deploy
	 * specs are moved back and interfaces regenerated. Missing references are cleared only when
	 * removeMisRef is true.
	 */
	private MaterializeResult internalDeMaterializeShortcutable(
	        IOdiShortcutable matObj,
	        IOdiShortcutable shortcutObj, Object scoObject, boolean removeMisRef) {
		
		Boolean disable = MappingDescriptorEventHandler.getDisableAction();
		MappingDescriptorEventHandler.setDisableAction(true);
		try {
			final HashSet<IOdiShortcutConsumer> modifiedShortcutConsumers = new HashSet<IOdiShortcutConsumer>();
			final HashSet<IOdiShortcutable>       modifiedDescendants           = new HashSet<IOdiShortcutable>();
			final HashSet<IOdiEntity>               modifiedEntities             = new HashSet<IOdiEntity>();
			final HashSet<IOdiShortcutable>       promotedShortcutables   = new HashSet<IOdiShortcutable>();
			
			Map<String, ReusableMapping> rmMap = null;
			Map<String, OdiLogicalSchema> lsMap = null;
			
			// The shortcut's base is read once here and used for the reusable-mapping maps and the
			// scenario fix.
			IOdiShortcutable baObj = (IOdiShortcutable) shortcutObj.getShortcutBaseObject();
			
			// The false flag finds consumers that reference the materialized object directly and
			// hold no shortcut.
			Collection<IOdiShortcutConsumer> consumers = findConsumersOf( matObj, false );
			Collection<ReusableMapping> rmCol = new ArrayList<ReusableMapping>();
			
			if ( consumers != null )
			{
				for ( IOdiShortcutConsumer consumer : consumers ) {
					// Uses the de-materialize setter, so consumers are pointed at the shortcut
					// rather than at a real object.
					if ( consumer.setShortcutableForDeMaterialize( shortcutObj ) ) {
						
						if ( rmMap!= null && rmMap.size() > 0 && matObj instanceof ReusableMapping 
								&& consumer instanceof MapReferenceShortcutAdapter ) {
							
							MapReferenceShortcutAdapter mref = (MapReferenceShortcutAdapter) consumer;
							IOdiEntity ent = mref.getConsumerEntity();
							
							if ( ent instanceof Mapping ) {
								Mapping map = (Mapping) ent;
								
								if ( rmMap == null ) {
									// init once rmMap and lsMap
									rmMap = MapReferenceShortcutAdapter.findAllReusableMappings((ReusableMapping)matObj, (ReusableMapping)baObj, true);
								}
								if ( lsMap == null ) {
									lsMap = MapReferenceShortcutAdapter.findRMLogicalSchema((ReusableMapping)matObj, (ReusableMapping)baObj, true);
								}
								
								MapReferenceShortcutAdapter.fixReusableChildMapRef(map, null, rmMap, lsMap);
							}
						}
						
						if ( consumer instanceof MapReferenceShortcutAdapter ) {
							MapReferenceShortcutAdapter mref = (MapReferenceShortcutAdapter) consumer;
							IOdiEntity ent = mref.getConsumerEntity();
							
							if ( ent instanceof ReusableMapping ) {
								rmCol.add((ReusableMapping)ent);
							}
						}
						
						modifiedShortcutConsumers.add( consumer );
					}
				}
			}
			
			//refine the logical schema and child references
			if ( rmCol.size() > 0 ) {
				
				List<Mapping> mapList = new ArrayList<Mapping>();
				
				for ( ReusableMapping rm : rmCol ) {
					getUseMappings(rm, mapList);
				}
				
				// Here the lookup maps are computed with the materialized object first and the
				// base second, with the flag true, which is the reverse of materialization.
				if ( mapList.size() > 0 ) {
					if ( lsMap  ==  null) {
						lsMap = MapReferenceShortcutAdapter.findRMLogicalSchema((ReusableMapping) matObj, (ReusableMapping)baObj, true);
					}
					if ( rmMap == null ) {
						rmMap = MapReferenceShortcutAdapter.findAllReusableMappings((ReusableMapping) matObj, (ReusableMapping)baObj, true);
					}
						
					for ( Mapping map : mapList ) {
							
						MapReferenceShortcutAdapter.fixReusableChildMapRef(map, (ReusableMapping) matObj,
								rmMap, lsMap);
						
					}

				}
			}
			
			final HashSet<IOdiShortcutable> descendents = new HashSet<IOdiShortcutable>();
			// Descendants are found from the materialized object, because they currently point at
			// it.
			findDescendentShortcuts( matObj, descendents );
			
			refreshShortcutObjects(descendents);
			
			Set<Number> descendentIds = new HashSet<Number>();
			
			for ( IOdiShortcutable descendentShortcut : descendents ) {
				
				if ( descendentShortcut instanceof IOdiEntity ) {
					descendentIds.add((Number)((IOdiEntity) descendentShortcut).getInternalId());
				}
					
				// Each descendant is rebased onto the shortcut's base, so it points at the
				// original object again instead of the local copy.
				IOdiShortcutable baseObj = (IOdiShortcutable) shortcutObj.getShortcutBaseObject();
				if ( descendentShortcut.setShortcutBaseObject( baseObj ) ) {
					
					modifiedDescendants.add( descendentShortcut );
					
					consumers = findConsumersOf( descendentShortcut, true );
					if ( consumers != null )
					{
						for ( IOdiShortcutConsumer consumer : consumers ) {
							if ( consumer.setShortcutableForDeMaterialize( descendentShortcut ) ) { 
								modifiedShortcutConsumers.add( consumer );
							}
						} 
					}
	            }
			}
			
			if ( matObj instanceof Mapping ) {
				
				// The saved physical designs in scoObject, when given, stand in for the old
				// designs, because by now the mapping may no longer expose them.
				fixScoConsumersOf( baObj, matObj, descendentIds, scoObject);
			}

			SnpsMissingRefsManager missingRefsManager = new SnpsMissingRefsManager();
			Set infset = new HashSet<OdiInterface>();
			
			for ( IOdiShortcutConsumer consumer : modifiedShortcutConsumers ) {
				modifiedEntities.add( consumer.getConsumerEntity() );
				
				//delete the missing ref and fix refs to real table
				if (removeMisRef) {
					// Skipped when removeMisRef is false, which is how deMaterializeShortcutable
					// calls this method.
					deleteEntityMissingReference(consumer, missingRefsManager, infset);
				}
		    }
             
        	Set<OdiInterface> interfaceSet = new HashSet<OdiInterface>();
        	// A de-materialized interface is always regenerated, whether or not any consumer
        	// changed.
        	if ( matObj instanceof OdiInterface ) {
    			interfaceSet.add((OdiInterface)matObj);
        	}

        	for ( Object obj : modifiedEntities ) {
        		if ( obj instanceof OdiInterface ) {
        			interfaceSet.add( (OdiInterface)obj );
        		} 
			} 
        	
        	// Unlike materialization there is no batch mode, so interfaces are reset before
        	// returning.
        	resetInterfaces( interfaceSet );
			
			if (removeMisRef) {
				deleteMissingReference(modifiedDescendants);
			}
            
			mOdiInstance.getTransactionalEntityManager().flush();

            return new MaterializeResult( shortcutObj,
                    promotedShortcutables, modifiedDescendants, modifiedEntities );
		} finally {	
			if (!disable)
				MappingDescriptorEventHandler.setDisableAction(false);
		}
	}
	
	/**
	 * Reloads each entity from the store. Null or empty input does nothing.
	 */
	private void refreshShortcutObjects(final HashSet<IOdiShortcutable> pEntities) {
		
		if (pEntities == null || pEntities.isEmpty() ) {
			return;
		}
		
		Iterator<IOdiShortcutable> iter = pEntities.iterator();
		while (iter.hasNext()) {
			IOdiEntity e = (IOdiEntity) iter.next();
			mOdiInstance.getTransactionalEntityManager().refresh( e );
		}
	}

	
	/**
	 * Strips from every join, filter and target mapping of the source datastore's dataset the
	 * cross references that use its alias. The missing references this corrects are then deleted
	 * from the repository. Nothing happens when the manager holds no missing references.
	 */
	public void fixSourceDataStoreReference(SourceDataStore sourceDataStore, SnpsMissingRefsManager missingRefsManager) {
		
		if ( missingRefsManager.hasMissingRefs() ) {
			
			for ( Join join :  sourceDataStore.getDataSet().getJoins() ){
				fixMissingReferences(sourceDataStore, ExecutableTextHolderFactory.getExecutableTextHolderFor(join), missingRefsManager);
			}
			
			for (Filter filter : sourceDataStore.getDataSet().getFilters()) {
				fixMissingReferences(sourceDataStore, ExecutableTextHolderFactory.getExecutableTextHolderFor(filter), missingRefsManager);
			}
			
			for (TargetMapping targetMapping : sourceDataStore.getDataSet().getMappings()) {
				fixMissingReferences(sourceDataStore, ExecutableTextHolderFactory.getExecutableTextHolderFor(targetMapping), missingRefsManager);
			}
			
			// Deletes the corrected missing references collected by the three loops and clears
			// them from the manager.
			removeMissingRef(missingRefsManager);
		}
	}
	
	/**
     * Removes from a join, filter or mapping expression the cross references that point to the alias of the given
     * source datastore, and marks the matching missing references as corrected.
     * 
     * @param pTextHolder
     *            pointing to a join, filter or mapping expression
     */
    private void fixMissingReferences(SourceDataStore pRemovedSourceDataStore, IExecutableTextHolder pTextHolder, SnpsMissingRefsManager missingRefsManager) {
    	
        // Works on a copy of the cross references, so the original expression stays as it was
        // until it is replaced at the end.
        Expression sqlExpression = pTextHolder.getSqlExpressionForPersistence();
        List<CrossRef<?>> xrefs = new ArrayList<CrossRef<?>>(Arrays.asList(sqlExpression.getCrossRefs()));
        
        boolean one=false;
        
        for (Iterator<CrossRef<?>> it = xrefs.iterator(); it.hasNext();) {
            CrossRef<?> crossRef = it.next();
            if (crossRef instanceof AliasedColumnCrossRef) {
                AliasedColumnCrossRef<?> aliasedColumnXRef = (AliasedColumnCrossRef<?>) crossRef;
                // Matching is by alias only. Every column reference through the removed
                // datastore's alias is taken out, whatever column it names.
                if (aliasedColumnXRef.getAlias().equals(pRemovedSourceDataStore.getAlias())) {
                	one=true;
                	
                    try {
                    	Vector<SnpTxtCrossR> txtXrefs = null;
                    	 try {
                             // Finds the stored text cross reference at the same text id, string
                             // position and object type. Lookup failures are swallowed, and the
                             // cross reference is then only dropped from the expression.
                             SnpsParam[] params = new SnpsParam[] {
                                     new SnpsParam(new DbInt(pTextHolder.getSqlExpressionId().longValue()), Types.NUMERIC, "I_TXT"),
                                     new SnpsParam(new DbInt((long) aliasedColumnXRef.getPosition()), Types.NUMERIC, "STRING_POS"),
                                     new SnpsParam(WorkTextCrossRef.getObjectType(aliasedColumnXRef), Types.VARCHAR, "OBJECT_TYPE") };
                                 txtXrefs = SnpTxtCrossR
                                         .getObjectLst(params, 
                                         	mOdiInstance.getWorkRepository().getLegacyConnectionDef().getRepositoryConnection(),
                                         	mOdiInstance.getWorkRepository().getLegacyConnectionDef().getSecurityConnection(),
                                         	mOdiInstance.getWorkRepository().getLegacyConnectionDef().getSecurityToken(),
                				            "I_TXT=:I_TXT AND STRING_POS=:STRING_POS AND OBJECT_TYPE=:OBJECT_TYPE");
                         } catch (Exception e) {
                         }
                         
                         if (txtXrefs!=null && txtXrefs.size() > 0 ) {
	                        SnpsMissingRef[] mrs = missingRefsManager.getMissingRefsFor(SnpTxtCrossR.getSnpObjectIObject(), txtXrefs.get(0).getGlobalId());
	                        // Exactly one missing reference must match, otherwise the action is
	                        // vetoed. A match is declared corrected so removeMissingRef can delete
	                        // it.
	                        if ( mrs.length != 1 ) {

	                            throw new VetoActionException(new InterfaceExceptionMsgHandle("FIX_MISSING_REF"));
	                        }
	                        // declares that missingRefs where manually corrected
	                        missingRefsManager.correctMissingRef(mrs[0]);
                         }
                       
                    } finally {
                        // In finally, so the cross reference leaves the list even when the veto is
                        // thrown.
                        it.remove();
                    }
                }
            }
        }
        
        // Rebuilds the expression from the same text and group type with the remaining cross
        // references. Example: references A.col1 and B.col2 with alias A removed leave only
        // B.col2. Nothing is replaced when no reference matched.
        if ( one ) {
        	// set back the cloned expression
        	pTextHolder.setSqlExpression(new Expression(sqlExpression.getAsString(), xrefs.toArray(new CrossRef[xrefs.size()]), sqlExpression.getSqlGroupType()));
        } 
    }
	
	/**
	 * Deletes the corrected missing references from the repository in one template call, then
	 * empties the corrected list so a later call does not delete them again.
	 */
	private void removeMissingRef(final SnpsMissingRefsManager missingRefsManager) {
		
		if ( missingRefsManager.getCorrectedMissingRefs().length > 0 ) {
			new DwgObjectTemplate(mOdiInstance)
	        .execute( new WorkRepositoryDwgObjectCallbackWithoutResult() {
	            @Override
	            public void doActionWithoutResult(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
	                    throws SQLWorkReposException, SQLMasterReposException {
	                try {
	                    // Security failures pass through, SQL errors become work repository
	                    // exceptions, and anything else vetoes the action.
	                    SnpsMissingRefDeleter.deleteSnpsMissingRefFromRepository(missingRefsManager.getCorrectedMissingRefs(), pWorkRepository, pMasterRepository, pSecurityToken);
	                } catch (SecurityAccessException securityAccessException) {
	                    throw securityAccessException;
	                } catch (SQLException e) {
	                    throw new SQLWorkReposException(e);
	                } catch (Exception e) {
	                    throw new VetoActionException( new InterfaceExceptionMsgHandle("INTERFACE_HELPER_PREPARE_PERSIST_FAILURE"), e);
	                }
	                
	            }});
			missingRefsManager.clearCorrectedMissingRefs();
		}
			
		
	}

    
    /**
	 * Update the generated execution text of the given interfaces but does nothing for an interface that is a shortcut.
	 * 
	 * @param odiInterfaces the interfaces
	 */
	private void resetInterfaces( Collection<OdiInterface> odiInterfaces ) {
		
		// Counted even for an empty collection, so the statistic is the number of calls, not the
		// number of interfaces reset.
		numResetInfCall++;
		
		if (odiInterfaces.size() > 0) {
			// Pending changes are flushed first, so the helper computes from the repointed state.
			mOdiInstance.getTransactionalEntityManager().flush();
			
			for (OdiInterface odiInterface : odiInterfaces ) {
				// Shortcut interfaces are not regenerated; their content comes from their base.
				if (odiInterface.isShortcut()) {
					continue;
				}
				// A fresh helper per interface, keeping existing source sets and naming new ones
				// by gap finding. Fix managers create new objects and enable text.
				IAutoFixManager autoMappingComputerFixManager = new AutoFixManagerComposer(
						new IAutoFixManager[] { new AutoFixManagerNewObjects(),
								new AutoFixManagerEnableText() });
				InteractiveInterfaceHelperWithActions interactiveHelper = 
					new InteractiveInterfaceHelperWithActions(odiInterface, mOdiInstance, mOdiInstance.getTransactionalEntityManager(),
		            		new SourceSetComputerRetainer(odiInterface), 
		            		new SourceSetCreatorNew(),
		            		new SourceSetNameProviderGapFinder(),
		            		new MappingPersistencePolicyDefault(),
		            		autoMappingComputerFixManager);
		
				try {
					// Source sets are recomputed only when dirty. A missing mapping during
					// recomputation is ignored and persistence is still attempted.
					if (interactiveHelper.areSourceSetsDirty()) {
						interactiveHelper.computeSourceSets();
					}
				} catch (InexistentMappingException e1) {
				}
				
		        try {
					interactiveHelper.preparePersist();
		        } catch (Exception exception) {
		        	// If preparation fails, the interface is still persisted as it is, so one bad
		        	// interface does not stop the others.
		        	mOdiInstance.getTransactionalEntityManager().persist(odiInterface);
		        }
			}
		}
	}
        
	
	/**
	 * Materializes the shortcut in place through its repository object and returns the same
	 * entity, now holding real content. An entity without a base object is returned unchanged.
	 */
	private IOdiShortcutable createShortcutCopy(IOdiShortcutable pShortcutable, ISnpShortcutable pSnpShortcutObject) {
				
		IOdiShortcutable baseOdiObject = (IOdiShortcutable) pShortcutable.getShortcutBaseObject();
		if (baseOdiObject == null) {
			return pShortcutable;
		}
		
		try {
			// The repository object must be of the kind matching the domain type, because it is
			// cast without a check. Each branch runs the materialization with the object's own
			// connections and token.
			if ( pShortcutable instanceof OdiDataStore ) {
				SnpTable snpShortcutTable = (SnpTable) pSnpShortcutObject;
				snpShortcutTable.materializeShortcut( 
						snpShortcutTable.getRepositoryConnection(), 
						snpShortcutTable.getSecurityConnection(), 
						snpShortcutTable.getSecurityToken() );
	        } 
	        else if ( pShortcutable instanceof OdiUserProcedure ) {
	        	SnpTrt snpShortcutTrt = (SnpTrt) pSnpShortcutObject;
        		snpShortcutTrt.materializeShortcut( 
						snpShortcutTrt.getRepositoryConnection(), 
						snpShortcutTrt.getSecurityConnection(), 
						snpShortcutTrt.getSecurityToken() );
	        } 
	        else if ( pShortcutable instanceof OdiPackage ) {
	        	SnpPackage snpShortcutPackage = (SnpPackage) pSnpShortcutObject;
        		snpShortcutPackage.materializeShortcut( 
						snpShortcutPackage.getRepositoryConnection(), 
						snpShortcutPackage.getSecurityConnection(), 
						snpShortcutPackage.getSecurityToken() );
	        } 
	        else if ( pShortcutable instanceof Mapping ) {
	        	SnpMapping snpShortcutMapping = (SnpMapping) pSnpShortcutObject;
        		snpShortcutMapping.materializeShortcut( 
						snpShortcutMapping.getRepositoryConnection(), 
						snpShortcutMapping.getSecurityConnection(), 
						snpShortcutMapping.getSecurityToken() );
				} 
				else if ( pShortcutable instanceof ReusableMapping ) {
					SnpMapping snpShortcutReusableMapping = (SnpMapping) pSnpShortcutObject;
        		snpShortcutReusableMapping.materializeShortcut( 
						snpShortcutReusableMapping.getRepositoryConnection(), 
						snpShortcutReusableMapping.getSecurityConnection(), 
						snpShortcutReusableMapping.getSecurityToken() );
	        } 
	        else if ( pShortcutable instanceof OdiInterface ) {
	        	SnpPop snpShortcutPop = (SnpPop) pSnpShortcutObject;
        		snpShortcutPop.materializeShortcut( 
						snpShortcutPop.getRepositoryConnection(), 
						snpShortcutPop.getSecurityConnection(), 
						snpShortcutPop.getSecurityToken() );
	        }  
		} catch (Exception e1) {
		
			// Repository failures are printed and swallowed; the assertion below then catches an
			// entity that is still a shortcut.
			e1.printStackTrace();
		}
		
		// Reloads the entity so it reflects the rows just written by the repository object.
		mOdiInstance.getTransactionalEntityManager().refresh( (IOdiEntity) pShortcutable );

		// Fails if the refreshed entity still reports being a shortcut.
		Assert.isFalse( pShortcutable.isShortcut(),
			Messages.ERR_SHORTCUT_MUST_BE_SHORTCUT,
			new Object[0] );
		
		return pShortcutable;
	}
	
        /**
         * Requires write permission on the shortcut, which gets changed, and read permission on
         * its base, which gets copied. A null shortcut skips both checks.
         */
        private void doSecurityCheckOnMaterialization( IOdiShortcutable pShortcutable ) {
        	
        	if (pShortcutable == null) {
        		return;
        	}
		IOdiEntity shortcutObj = (IOdiEntity)pShortcutable;
		IOdiEntity baseObj = (IOdiEntity) pShortcutable.getShortcutBaseObject();
		
		mOdiInstance.getSecurityManager().checkPermission( shortcutObj, PermissionType.WRITE);
		mOdiInstance.getSecurityManager().checkPermission( baseObj, PermissionType.READ );
	}

	
	/**
	 * Adds to pSet, transitively, every shortcut whose reference is pShortcutable, looked up by
	 * type-specific id. Found mappings and reusable mappings are made editable. Example: with A
	 * referenced by B and B referenced by C, a call on A adds B, then recursion on B adds C, and C
	 * finds nothing.
	 */
	private void findDescendentShortcuts( final IOdiShortcutable pShortcutable, HashSet<IOdiShortcutable> pSet ) {
		
		Collection<IOdiShortcutable> descendents = new ArrayList<IOdiShortcutable>();
		
		if ( pShortcutable instanceof OdiDataStore ) {
            OdiDataStore ds = (OdiDataStore)pShortcutable;
            Collection<OdiDataStore> dsc = getDataStoreFinder().findByShortcutReference( ds.getDataStoreId() );

			for (OdiDataStore d : dsc) {
				descendents.add(d);
			}
        } 
        else if ( pShortcutable instanceof OdiUserProcedure ) {
        	OdiUserProcedure proc =  (OdiUserProcedure)pShortcutable;

			Collection<OdiUserProcedure> procc = getUserProcedureFinder()
					.findByShortcutReference(proc.getProcedureId());
			for (OdiUserProcedure p : procc) {
				descendents.add(p);
			}
        } 
        else if ( pShortcutable instanceof OdiInterface ) {
        	OdiInterface inf =  (OdiInterface)pShortcutable;
        	Collection<OdiInterface> infc = getInterfaceFinder().findByShortcutReference(
					inf.getInterfaceId());
			for (OdiInterface i : infc) {
				descendents.add(i);
			}
        } 
        else if ( pShortcutable instanceof OdiPackage ) {
        	OdiPackage pak =  (OdiPackage)pShortcutable;

			Collection<OdiPackage> pakc = getPackageFinder()
					.findByShortcutReference( pak.getPackageId() );
			for (OdiPackage p : pakc) {
				descendents.add(p);
			}
        } 

        else if ( pShortcutable instanceof Mapping ) {
        	Mapping map =  (Mapping)pShortcutable;
        	Collection<Mapping> mapc = getMappingFinder().findByShortcutReference( map.getBigNumericId() );
			for (Mapping m : mapc) {
				descendents.add(m);
				MappingCompatibilityHelper.setCompatibleMappingEditable(m, true);
			}
        } 
        else if ( pShortcutable instanceof ReusableMapping ) {
        	ReusableMapping map =  (ReusableMapping)pShortcutable;
			Collection<ReusableMapping> mapc = getReusableMappingFinder().findByShortcutReference(map.getBigNumericId());
			for (ReusableMapping m : mapc) {
				descendents.add(m);
				MappingCompatibilityHelper.setCompatibleMappingEditable(m, true);
			}
        } 

		if ( descendents.isEmpty() ) {
			return;
		}
		
		// If any found shortcut is already in the set, this branch stops before adding anything,
		// which keeps a cycle from recursing forever.
		for (IOdiShortcutable sc : descendents) {
			if (pSet.contains(sc)) {
				return;
			}
		}
		
		pSet.addAll(descendents);
		
		for (IOdiShortcutable sc : descendents) {
			findDescendentShortcuts(sc, pSet);
		}
	}
        
	/**
	 * Lists the consumers held inside the object: a datastore's outbound references, an
	 * interface's source datastores plus the interface itself for its target, a package's
	 * datastore, mapping, interface and procedure steps, and a mapping's datastore and reusable
	 * mapping references. Procedures contribute none, and an empty list comes back as null.
	 */
	private ArrayList<IOdiShortcutConsumer> findShortcutConsumersIn( final IOdiShortcutable pShortcutable )
	{
		ArrayList consumers = new ArrayList();
		
		if ( pShortcutable instanceof OdiDataStore ) {
			OdiDataStore dataStore = (OdiDataStore)pShortcutable; 
			Collection<OdiReference> references = dataStore.getOutboundReferences();
			consumers.addAll(references);
		}
		else if ( pShortcutable instanceof OdiUserProcedure ) {
			//do nothing
		}
		else if ( pShortcutable instanceof OdiInterface ) {
			OdiInterface inf = (OdiInterface)pShortcutable;
			
			for(DataSet ds : inf.getDataSets()){
				for(SourceDataStore sds : ds.getSourceDataStores()){
					consumers.add(sds);
				}
			}
			// The interface is added as a consumer of its own target datastore, so that target can
			// be promoted too.
			consumers.add(inf);
		}
		else if ( pShortcutable instanceof OdiPackage ) {
			OdiPackage pak = (OdiPackage)pShortcutable;
			
			Collection<Step> steps = pak.getSteps();
			for ( Step step : steps ) {
				if ( step instanceof StepDataStore || step instanceof StepMapping 
						|| step instanceof StepInterface || step instanceof StepProcedure ){
					consumers.add(step);
				}
			}
		} 
		else if ( pShortcutable instanceof MapRootContainer ) {
			
			MapRootContainer map = (MapRootContainer)pShortcutable;
			
			List<MapReference> refs = map.getAllReferences();
			
			for (MapReference ref : refs) {
				
				try {
					String type = ref.getDomainInterfaceType();
					
					// Other map reference types are ignored. A reference whose type cannot be read
					// is printed and skipped.
					if(type.equals(ObjectAdapterBase.DATASTORE_TYPE) || type.equals(ObjectAdapterBase.REUSABLE_MAPPING_TYPE)){
			    		consumers.add(ref);
			    	}
				} catch (AdapterException e) {
					e.printStackTrace();
				}
		    	
			} 
		}
		
		return convertToIOdiShortcutConsumers(consumers);
    }
    

	/**
	 * Finds the single object that should replace a consumed shortcut inside a materialized
	 * object, or returns null. Datastores match by release tag and original identity. Procedures,
	 * interfaces, mappings and reusable mappings first match by folder, then fall back to release
	 * tag. Packages never match, and more than one match is treated as none.
	 */
	private IOdiShortcutable findCandidateShortcutable( 
			final IOdiShortcutable pShortcutableToPromote, final IReleaseTag pReleaseTag, final OdiFolder pMatFolder) {

		if ( pShortcutableToPromote instanceof OdiDataStore ) {
			
			// Datastores are promoted only when promotion was requested and a release tag value is
			// set.
			if ( mPromoteObjectsForRelease && pReleaseTag.getValue() != null ) {
				
				OdiDataStore dataStore = (OdiDataStore)pShortcutableToPromote;
				// The original tag identifies the object across copies. Without one, the
				// datastore's own global id is used, so it matches copies tagged from it.
				String origGuid = dataStore.getShortcutOrigTag();
				if ( origGuid == null ) {
					origGuid = dataStore.getGlobalId();
				}
				
				Collection<OdiDataStore> candidates = 
					getDataStoreFinder().findByReleaseTagValue(pReleaseTag.getValue());
				
				if (candidates.size()>0) {
					Iterator<OdiDataStore> iterator = candidates.iterator();
					while ( iterator.hasNext() ) {
						OdiDataStore ds = iterator.next();
						// Keeps only tagged datastores whose original tag equals that identity.
						// Example: tags G1, G2 and G1 against G1 leave two, which counts as
						// ambiguous.
						if( !origGuid.equals( ds.getShortcutOrigTag() ) ) {
							iterator.remove();
						}
					}
				} 
				
				// Falls back to a finder lookup by release tag value and the original id, or the
				// datastore's own id when it has none.
				if (candidates.size() == 0) {
					Number origId = dataStore.getShortcutOrigId();
					if ( origId == null ) {
						origId = dataStore.getDataStoreId();
					}
					candidates = 
						getDataStoreFinder().findByReleaseTagValue(pReleaseTag.getValue(),
							origId);
				} 
				
				// Only a unique match is used; several print the count and return null.
				if ( candidates.size() == 1 ) {
					return (IOdiShortcutable)candidates.iterator().next();
				} else if ( candidates.size() > 1 ) {
					System.out.println("Datastore candidate count = "+candidates.size() );
				}  
			}
			
			return null;
		} 
		
		if ( pShortcutableToPromote instanceof OdiUserProcedure ) {
			
			OdiUserProcedure userProcedure = (OdiUserProcedure)pShortcutableToPromote;
			
			// Starts from the objects in the materialized object's folder name within the consumed
			// object's project.
			Collection<OdiUserProcedure> candidates = getUserProcedureFinder()
					.findByProject(userProcedure.getFolder().getProject().getCode(), pMatFolder.getName());
			
			Iterator<OdiUserProcedure> iter = candidates.iterator();
			while ( iter.hasNext() ) {
				OdiUserProcedure uProc = iter.next();
				
				// Drops objects in another folder, and objects whose real object and name both
				// differ. A match on either one is enough. Example: same folder and same name but
				// a different real object is kept.
				if ( !pMatFolder.equals(uProc.getFolder()) || 
						( !userProcedure.getRealObject().equals(uProc.getRealObject()) &&
								!userProcedure.getName().equals(uProc.getName()) )) {
					iter.remove();
				}
			}
		
			// Release-tag fallback runs only when the folder search found nothing, promotion was
			// requested and a tag value is set.
			if ( candidates.size() == 0
					&& mPromoteObjectsForRelease && pReleaseTag.getValue() != null ) {
				
				OdiUserProcedure originator = null;
				// The originator is resolved from the original tag, then the original object, then
				// the object itself. Its id keys the release tag lookup.
				if ( userProcedure.getShortcutOrigTag() != null ) {
					originator = (OdiUserProcedure)getUserProcedureFinder().findByGlobalId(userProcedure.getShortcutOrigTag());
				} 
				
				if ( originator == null ) {
					originator = (userProcedure.getShortcutOrigObject() != null) ? 
							userProcedure.getShortcutOrigObject() : userProcedure; 
				}
							  
				// Searches tagged procedures of the same project that come from the originator.
				candidates = getUserProcedureFinder().findByReleaseTagValue(pReleaseTag.getValue(), 
						userProcedure.getFolder().getProject().getCode(),originator.getProcedureId());
				
			}
			
			if ( candidates.size() == 1 ) {
				return (IOdiShortcutable)candidates.iterator().next();
			} else if ( candidates.size() > 1 ) {
				System.out.println("OdiUserProcedure candidate count = "+candidates.size() );
			} 

			return null;
		} 
		
		
		// Same folder-then-release-tag search as for procedures, applied to interfaces.
		if ( pShortcutableToPromote instanceof OdiInterface ) {
			
			OdiInterface odiInterface = (OdiInterface)pShortcutableToPromote;
			
			Collection<OdiInterface> candidates = getInterfaceFinder()
					.findByProject(odiInterface.getFolder().getProject().getCode(), pMatFolder.getName());
			
			Iterator<OdiInterface> iter = candidates.iterator();
			while ( iter.hasNext() ) {
				OdiInterface intf = iter.next();
				
				if ( !pMatFolder.equals(intf.getFolder()) || 
						( !odiInterface.getRealObject().equals(intf.getRealObject()) &&
								!odiInterface.getName().equals(intf.getName()))) {
					iter.remove();
				}
			}
			
			if ( candidates.size() == 0
					&& mPromoteObjectsForRelease && pReleaseTag.getValue() != null ) {
				
				OdiInterface originator = null;
				if ( odiInterface.getShortcutOrigTag() != null ) {
					originator = (OdiInterface)getInterfaceFinder().findByGlobalId(odiInterface.getShortcutOrigTag());
				} 
				
				if ( originator == null ) {
					originator = (odiInterface.getShortcutOrigObject() != null) ? 
							odiInterface.getShortcutOrigObject() : odiInterface; 
				}

				candidates = getInterfaceFinder().findByReleaseTagValue(pReleaseTag.getValue(), 
						odiInterface.getFolder().getProject().getCode(), originator.getInterfaceId());
				
			}
			
			if ( candidates.size() == 1 ) {
				
				return (IOdiShortcutable)candidates.iterator().next();
			} else if ( candidates.size() > 1 ) {
				
				System.out.println("OdiInterface candidate count = "+candidates.size() );
			} 
			
			return null;
		} 


		// Same folder-then-release-tag search, applied to mappings and keyed by the big numeric
		// id.
		if ( pShortcutableToPromote instanceof Mapping ) {
			
			Mapping mapping = (Mapping)pShortcutableToPromote;
			
			Collection<Mapping> candidates = getMappingFinder()
					.findByProject(mapping.getFolder().getProject().getCode(), pMatFolder.getName());
			
			Iterator<Mapping> iter = candidates.iterator();
			while ( iter.hasNext() ) {
				Mapping map = iter.next();
				
				if ( !pMatFolder.equals(map.getFolder()) || 
						( !mapping.getRealObject().equals(map.getRealObject()) &&
								!mapping.getName().equals(map.getName()))) {
					iter.remove();
				}
			}
			
			if ( candidates.size() == 0
					&& mPromoteObjectsForRelease && pReleaseTag.getValue() != null ) {
				
				Mapping originator = null;
				if ( mapping.getShortcutOrigTag() != null ) {
					originator = (Mapping)getMappingFinder().findByGlobalId(mapping.getShortcutOrigTag());
				} 
				
				if ( originator == null ) {
					originator = (mapping.getShortcutOrigObject() != null) ? 
							mapping.getShortcutOrigObject() : mapping; 
				}

				candidates = getMappingFinder().findByReleaseTagValue(pReleaseTag.getValue(), 
						mapping.getFolder().getProject().getCode(), originator.getBigNumericId());
				
			}
			
			if ( candidates.size() == 1 ) {
				return (IOdiShortcutable)candidates.iterator().next();
			} else if ( candidates.size() > 1 ) {
				System.out.println("Mapping candidate count = "+candidates.size() );
			} 
			
			return null;
		} 

		// Same search for reusable mappings. Objects without a folder are also dropped.
		if ( pShortcutableToPromote instanceof ReusableMapping ) {
			
			ReusableMapping mapping = (ReusableMapping)pShortcutableToPromote;
			
			Collection<ReusableMapping> candidates = getReusableMappingFinder()
					.findByProject(mapping.getFolder().getProject().getCode(), pMatFolder.getName());
			
			Iterator<ReusableMapping> iter = candidates.iterator();
			while ( iter.hasNext() ) {
				ReusableMapping map = iter.next();
				IFolder folder = map.getFolder();
				
				if ( folder == null
						|| (!pMatFolder.equals(map.getFolder()) || 
						( !mapping.getRealObject().equals(map.getRealObject()) &&
								!mapping.getName().equals(map.getName())))) {
					iter.remove();
				} 
			}
			
			if ( candidates.size() == 0
					&& mPromoteObjectsForRelease && pReleaseTag.getValue() != null ) {
				
				ReusableMapping originator = null;
				if ( mapping.getShortcutOrigTag() != null ) {
					originator = (ReusableMapping)getMappingFinder().findByGlobalId(mapping.getShortcutOrigTag());
				} 
				
				if ( originator == null ) {
					originator = (mapping.getShortcutOrigObject() != null) ? 
							mapping.getShortcutOrigObject() : mapping; 
				}

				candidates = getReusableMappingFinder().findByReleaseTagValue(pReleaseTag.getValue(), 
						mapping.getFolder().getProject().getCode(), originator.getBigNumericId());
				
			}
			
			if ( candidates.size() == 1 ) {
				ReusableMapping nRM = candidates.iterator().next();
				return nRM;
			} else if ( candidates.size() > 1 ) {
				System.out.println("Mapping candidate count = "+candidates.size() );
			} 
			
			return null;
		} 

		// Packages only print a message and fall through to null.
		if ( pShortcutableToPromote instanceof OdiPackage ) { 
			System.out.println("this will not happen. A package is not consumable" );
		}
		return null;
	}
	
	/**
	 * Gives the folder used for folder-based promotion. Datastores and unknown types get null.
	 */
	private OdiFolder getContainerFolder( IOdiShortcutable pShortcutable ) {
		
		if ( pShortcutable instanceof OdiUserProcedure ) {
			return ((OdiUserProcedure)pShortcutable).getFolder();
		}
		if ( pShortcutable instanceof Mapping ) {
			return (OdiFolder) ((Mapping)pShortcutable).getFolder();
		}
		if ( pShortcutable instanceof ReusableMapping ) {
			return (OdiFolder) ((ReusableMapping)pShortcutable).getFolder();
		}
		if ( pShortcutable instanceof OdiInterface ) {
			return ((OdiInterface)pShortcutable).getFolder();
		}
		if ( pShortcutable instanceof OdiPackage ) {
			return ((OdiPackage)pShortcutable).getParentFolder();
		}
		
		return null;
	}
        
	/**
	 * Wraps each object in its consumer adapter and drops objects without one. An empty input
	 * gives null rather than an empty list, so callers must check for null.
	 */
	private ArrayList<IOdiShortcutConsumer> convertToIOdiShortcutConsumers( ArrayList objects ) {
		if ( objects.size() == 0 ) {
			return null;
		}
		
		ArrayList<IOdiShortcutConsumer> ret = new ArrayList<IOdiShortcutConsumer>();
		for ( Object obj : objects ) {
			IOdiShortcutConsumer consumer = convertToIOdiShortcutConsumer( obj );
			if ( consumer != null ) {
				ret.add( consumer );
			}
		}
		return ret;
	}
	
	/**
	 * Picks the adapter by runtime type; objects with no matching branch give null.
	 */
	private IOdiShortcutConsumer convertToIOdiShortcutConsumer( Object pObject ) {
		
		if ( pObject instanceof SourceDataStore ) {
			return new SourceDataStoreShortcutAdapter( (SourceDataStore)pObject, mOdiInstance );
		} 
		else if ( pObject instanceof OdiInterface ) {
			return new OdiInterfaceShortcutAdapter( (OdiInterface)pObject, mOdiInstance );
		} 
		else if ( pObject instanceof StepDataStore ) {
			return new StepDataStoreShortcutAdapter( (StepDataStore)pObject, mOdiInstance );
		}
		else if ( pObject instanceof StepInterface && ! OdiInterface.isRedirectMode()) {
			return new StepInterfaceShortcutAdapter( (StepInterface)pObject, mOdiInstance );
		}
		else if ( pObject instanceof StepProcedure ) {
			return new StepProcedureShortcutAdapter( (StepProcedure)pObject, mOdiInstance );
		} 
		else if ( pObject instanceof OdiReference ) {
			return new OdiReferenceShortcutAdapter( (OdiReference)pObject, mOdiInstance );
		}  
		else if ( pObject instanceof StepMapping ) {
			return new StepMappingShortcutAdapter( (StepMapping)pObject, mOdiInstance );
		}  
		else if ( pObject instanceof MapReference ) {
			return new MapReferenceShortcutAdapter( (MapReference)pObject, mOdiInstance );
		}  
		
		return null;
	}

	/**
	 * Moves scenarios from the old mapping's physical designs to the new mapping's design of the
	 * same name. A scenario moves only if its source mapping is the new mapping or one of the
	 * descendants. Does nothing when the scenario-generation flag is set on this thread or the new
	 * object is not a Mapping.
	 */
	private void fixScoConsumersOf(IOdiShortcutable pNewShortcutable, IOdiShortcutable pOldShortcutable, Set<Number> pDescendentIds, Object pOpdlist) {
		
		if (getIsScenGenThreadLocal()) {
			return;
		}
		
		if ( pNewShortcutable instanceof Mapping ) {
			Mapping map = (Mapping) pNewShortcutable;
			
			// Maps design name to internal id in the new mapping. Example: designs Default and Alt
			// give two entries, looked up by the old design's name.
			Map<String, Number> nmap = new HashMap();
			List<MapPhysicalDesign> pdlist = map.internalGetPhysicalDesigns();
			if ( pdlist != null ) {
				for ( MapPhysicalDesign pd : pdlist ) {
					nmap.put( pd.getName(), pd.getInternalId() );
				}
			}
			
			Collection<MapPhysicalDesign> opdlist = null;
			// Saved designs passed by the caller win over the old mapping's current designs.
			if ( pOpdlist instanceof Collection ) {
				opdlist =  (Collection<MapPhysicalDesign>) pOpdlist;
			} 
			
			if ( opdlist == null && pOldShortcutable != null ) {
				opdlist = ((Mapping) pOldShortcutable).internalGetPhysicalDesigns();
			}
			
			if ( opdlist != null ) {
				for ( MapPhysicalDesign pd : opdlist ) {
					String name = pd.getName();
					
					// Scenarios are found through the old design's id they were deployed from.
					Collection<OdiScenario> scenlist = getScenarioFinder().findByDeploySpec( pd.getInternalId() );
					
    				if ( scenlist != null ) {
	    				for ( OdiScenario scen : scenlist ) {
	    					Number mapid = scen.getSourceMappingId();
	    					// A source mapping id of null matches only if the descendant id set
	    					// contains null.
	    					if ( ( mapid != null && mapid.longValue() == map.getInternalId().longValue() )
	    							|| pDescendentIds.contains( mapid ) ) {
	    						
	    						// With no design of that name in the new mapping, the scenario's
	    						// deploy spec id is set to null.
	    						Number newId = nmap.get(name);
	    						scen.setScenarioDeploySpecId(newId);
	    					}
	    				}
    				}
				}
			}
		}
		
	}
	

	/**
	 * Lists the consumers of a shortcutable. With isShortcut true, consumers that reference it as
	 * a shortcut; with false, consumers that reference it directly and hold no shortcut. Covered
	 * are map references, interface sources and targets, package steps and datastore references,
	 * depending on the type. Packages have no consumers, and an empty result comes back as null.
	 */
	private ArrayList<IOdiShortcutConsumer> findConsumersOf( final IOdiShortcutable pShortcutable, final boolean isShortcut ) {
	
		ArrayList consumers = new ArrayList();
		
		if ( pShortcutable instanceof OdiDataStore ) {
            OdiDataStore dssc = (OdiDataStore)pShortcutable;
            Collection<Mapping> mappings = null;
            
            if ( isShortcut ) {
                // Mappings are found by shortcut global id or by referenced id and type, and each
                // of their references is then checked again against the global id.
                mappings = getMappingFinder().findByMapRefScGuid( dssc.getGlobalId() );
            } else {
                mappings = getMappingFinder().findByMapRefRefIdAndType( dssc.getBigNumericId(), dssc.getDomainInterfaceType() );
            }
            
			for ( Mapping mapping : mappings ) {
                List<MapReference> refs = mapping.getAllReferences();
                for ( MapReference ref : refs ) {
                    String guid = null;
                    if ( isShortcut ) {
                        guid = ref.getShortcutRefObjectGlobalId();
                    } else {
                        guid = ref.getRefObjectGlobalId();
                    }
                    // A mapping holding a matching reference is made editable so that the
                    // reference can be changed.
                    if ( guid != null && dssc.getGlobalId().equals(guid) ) {
                        consumers.add( ref );
                        MappingCompatibilityHelper.setCompatibleMappingEditable(mapping, true);
                    }
                }
			}

			Collection<ReusableMapping> reusableMappings = null;
			if ( isShortcut ) { 
			     reusableMappings = getReusableMappingFinder().findByMapRefScGuid( dssc.getGlobalId() );
            } else {
			    reusableMappings = getReusableMappingFinder().findByMapRefRefGuid( dssc.getGlobalId() );
			}
			for ( ReusableMapping reusableMapping : reusableMappings ) {
                List<MapReference> refs = reusableMapping.getAllReferences();
                for ( MapReference ref : refs ) {
                    String guid = null;
                    if ( isShortcut ) {
                        guid = ref.getShortcutRefObjectGlobalId();
                    } else {
                        guid = ref.getRefObjectGlobalId();
                    }
                    if ( guid != null && dssc.getGlobalId().equals(guid) ) {
                        consumers.add( ref );
                        MappingCompatibilityHelper.setCompatibleMappingEditable(reusableMapping, true);
                    }
                }
			}
			
			// Interface-based consumers are skipped entirely when OdiInterface.isRedirectMode() is
			// true.
			if (!OdiInterface.isRedirectMode()) {

				Collection<OdiInterface> inSources = null;

				if (isShortcut) {
					inSources = getInterfaceFinder().findBySourceDataStoreShortcut(
							dssc.getDataStoreId());
				} else {
					inSources = getInterfaceFinder().findBySourceDataStore(
							dssc.getDataStoreId());
				}
				for (OdiInterface inf : inSources) {
					for (DataSet ds : inf.getDataSets()) {
						for (SourceDataStore sds : ds.getSourceDataStores()) {
							// In the non-shortcut case only sources without a shortcut count, so
							// sources already using a shortcut are left alone.
							if (isShortcut && dssc.equals(sds.getUnderlyingOdiDataStoreShortcut())) {
								consumers.add(sds);
							} else if (!isShortcut 
									&& sds.getUnderlyingOdiDataStoreShortcut()==null
									&& dssc.equals(sds.getUnderlyingOdiDataStore())) {
								consumers.add(sds);
							}
						}
					}
				}
				
				if (isShortcut) {
					// Shortcut case adds every interface the finder returns. The direct case keeps
					// only interfaces whose target is not a shortcut table.
					consumers.addAll(getInterfaceFinder().findByTargetDataStoreShortcut(dssc.getDataStoreId()));
				} else {
					Collection<OdiInterface> interfaces = getInterfaceFinder().findByTargetDataStore(dssc.getDataStoreId());
					for (OdiInterface inf : interfaces) {
						if (inf.getUnderlyingShortcutTable() == null) {
							consumers.add(inf);
						}
					}
				}
			}
			
			Collection<OdiPackage> packages = null;
			if ( isShortcut ) { 
				packages = getPackageFinder().findByDataStoreShortcut(dssc.getDataStoreId());
			} else {
				packages = getPackageFinder().findByDataStore(dssc.getDataStoreId());
			}
			for ( OdiPackage pack : packages ) {
				for ( Step step : pack.getSteps() ) {
					if ( step instanceof StepDataStore ) { 
						StepDataStore dsStep = (StepDataStore)step;
						// Steps are matched by datastore id, with the same shortcut-versus-direct
						// distinction as above.
						if (isShortcut && 
								dsStep.getDataStoreShortcut() != null && dsStep.getDataStoreShortcut().getDataStoreId().equals(dssc.getDataStoreId()) ) {
							consumers.add(step);
						} else if (!isShortcut && 
								dsStep.getDataStoreShortcut() == null && dsStep.getDataStore()!=null && dsStep.getDataStore().getDataStoreId().equals(dssc.getDataStoreId()) ) {
							consumers.add(step);
						}
					} 
				} 
			}

			Collection<OdiReference> references = null;
			if ( isShortcut ) { 
				// Datastore references whose primary is the shortcut are all consumers. In the
				// direct case, references holding a primary shortcut are excluded.
				references = getReferenceFinder().findByPrimaryDataStoreShortcut(dssc.getDataStoreId());
				consumers.addAll(references);
			} else {
				references = getReferenceFinder().findByPrimaryDataStore(dssc.getDataStoreId());
				
				for ( OdiReference ref : references) {
					if ( ref.getPrimaryDataStoreShortcut() ==null) {
						consumers.add(ref);
					}
				}
			}
		} 
		else if ( pShortcutable instanceof Mapping ) {
			// A mapping is consumed only by package mapping steps, matched by big numeric id.
			Mapping map = (Mapping)pShortcutable;

			Collection<OdiPackage> packages = null;
			if ( isShortcut ) { 
				packages = getPackageFinder().findByMappingShortcut(map.getBigNumericId());
			} else {
				packages = getPackageFinder().findByMapping(map.getBigNumericId());
			}
			for ( OdiPackage pack : packages ) {
				
				for ( Step step : pack.getSteps() ) {
					if ( step instanceof StepMapping ) {
						
						StepMapping pStep = (StepMapping)step;
						
						if ( isShortcut && 
								pStep.getMappingShortcut() != null && pStep.getMappingShortcut().getBigNumericId().equals(map.getBigNumericId()) ) {
							consumers.add(pStep);
						} else if ( !isShortcut && 
								pStep.getMappingShortcut() == null && pStep.getMapping()!=null && pStep.getMapping().getBigNumericId().equals(map.getBigNumericId()) ) {
							consumers.add(pStep);
						}
					} 
				} 
			}
		}
		else if ( pShortcutable instanceof ReusableMapping ) {
			// A reusable mapping is consumed by map references in mappings and in other reusable
			// mappings, matched by global id.
			ReusableMapping reusableMap = (ReusableMapping)pShortcutable;
			
			Collection<Mapping> mappings = null;
			if ( isShortcut ) {
				mappings = getMappingFinder().findByMapRefScGuid( reusableMap.getGlobalId() );
			} else {
				mappings = getMappingFinder().findByMapRefRefIdAndType( reusableMap.getBigNumericId(), reusableMap.getDomainInterfaceType() );
			}
			for ( Mapping mapping : mappings ) {
				List<MapReference> refs = mapping.getAllReferences();
				for ( MapReference ref : refs ) {
					String guid = null;
					if ( isShortcut ) {
						guid = ref.getShortcutRefObjectGlobalId();
					} else {
						guid = ref.getRefObjectGlobalId();
					}
					if ( guid != null && reusableMap.getGlobalId().equals(guid) ) {
						consumers.add( ref );
						MappingCompatibilityHelper.setCompatibleMappingEditable(mapping, true);
					}
				}
			}

			Collection<ReusableMapping> reusableMappings = null;
			if ( isShortcut ) { 
			     reusableMappings = getReusableMappingFinder().findByMapRefScGuid( reusableMap.getGlobalId() );
            } else {
			    reusableMappings = getReusableMappingFinder().findByMapRefRefGuid( reusableMap.getGlobalId() );
			}
			for ( ReusableMapping reusableMapping : reusableMappings ) {
                List<MapReference> refs = reusableMapping.getAllReferences();
                for ( MapReference ref : refs ) {
                    String guid = null;
                    if ( isShortcut ) {
                        guid = ref.getShortcutRefObjectGlobalId();
                    } else {
                        guid = ref.getRefObjectGlobalId();
                    }
                    if ( guid != null && reusableMap.getGlobalId().equals(guid) ) {
                        consumers.add( ref );
                        MappingCompatibilityHelper.setCompatibleMappingEditable(reusableMapping, true);
                    }
                }
			}
		}
		else if ( pShortcutable instanceof OdiInterface ) {
			// An interface is consumed by source datastores of other interfaces and by package
			// interface steps.
			OdiInterface infsc = (OdiInterface)pShortcutable;
			Collection<OdiInterface> inSources = null;
			
			if ( isShortcut ) {
				inSources = getInterfaceFinder().findBySourceInterfaceShortcut( infsc.getInterfaceId() );
			} else {
				inSources = getInterfaceFinder().findBySourceInterface( infsc.getInterfaceId() );
			}
			
			for ( OdiInterface inf : inSources ) {
				for ( DataSet ds : inf.getDataSets() ) {
					for ( SourceDataStore sds : ds.getSourceDataStores() ) {
						if (isShortcut && 
								infsc.equals(sds.getUnderlyingOdiInterfaceShortcut()) ) {
							consumers.add(sds);
						} else if ( !isShortcut && infsc.equals(sds.getUnderlyingOdiInterface()) 
								&& sds.getUnderlyingOdiInterfaceShortcut()==null) {
							consumers.add(sds);
						}
					}
				}
			}

			Collection<OdiPackage> packages = null;
			if ( isShortcut ) {
				packages = getPackageFinder().findByInterfaceShortcut( infsc.getInterfaceId() );
			} else {
				packages = getPackageFinder().findByInterface( infsc.getInterfaceId() );
			}
			for ( OdiPackage pack : packages ) {
				for ( Step step : pack.getSteps() ) {
					if ( step instanceof StepInterface ) {
						StepInterface iStep = (StepInterface)step;
						if (isShortcut && 
								iStep.getOdiInterfaceShortcut() != null && iStep.getOdiInterfaceShortcut().getInterfaceId().equals(infsc.getInterfaceId()) ) {
							consumers.add(step);
						} else if (!isShortcut && 
								iStep.getOdiInterfaceShortcut() == null && iStep.getOdiInterface()!=null && iStep.getOdiInterface().getInterfaceId().equals(infsc.getInterfaceId()) ) {
							consumers.add(step);
						}
					} 
				} 
			}
		}
		else if ( pShortcutable instanceof OdiPackage ) {
			//do nothing
		}
		else if ( pShortcutable instanceof OdiUserProcedure ) {
			// A procedure is consumed only by package procedure steps, matched by procedure id.
			OdiUserProcedure procsc = (OdiUserProcedure)pShortcutable;
			Collection<OdiPackage> packages = null;

			if ( isShortcut ) {
				packages = getPackageFinder().findByUserProcedureShortcut(procsc.getProcedureId());
			} else {
				packages = getPackageFinder().findByUserProcedure(procsc.getProcedureId());
			}
			
			for ( OdiPackage pack : packages ) {
				for ( Step step : pack.getSteps() ) {
					if ( step instanceof StepProcedure ) {
						StepProcedure pStep = (StepProcedure)step;
						if ( isShortcut && 
								pStep.getProcedureShortcut() != null && pStep.getProcedureShortcut().getProcedureId().equals(procsc.getProcedureId()) ) {
							consumers.add(step);
						} else if ( !isShortcut && 
								pStep.getProcedureShortcut() == null && pStep.getProcedure()!=null && pStep.getProcedure().getProcedureId().equals(procsc.getProcedureId()) ) {
							consumers.add(step);
						}
					} 
				} 
			}
		}
		return convertToIOdiShortcutConsumers(consumers);	// convert to ShortcutConsumers and return
	}
	
	/**
	 * Null gives null. Otherwise the bridge registered for the entity's class builds the
	 * repository object inside a template call on this instance's connections.
	 */
	public static DwgObject convertToDwg( final IOdiEntity obj, OdiInstance odiInstance ) {
		
		if (obj == null) {
			return null;
		}
		
		final IOdiEntity ent = obj;
		DwgObjectTemplate template = new DwgObjectTemplate(odiInstance);
		
		return (DwgObject)template.execute( new IWorkRepositoryDwgObjectCallback() {

			@Override
			public DwgObject doAction( DwgSecurityManager pSecurityToken,
					DwgConnectConnection pMasterRepository,
					DwgConnectConnection pWorkRepository) {
				IDwgObjectBridge bridge = DwgObjectBridgeRegistry.getInstance().getDwgObjectBridge(ent.getClass());
				return bridge.getDwgObject(ent, pMasterRepository, pWorkRepository, pSecurityToken);
			}    
		} );
	}
	
	/**
	 * Finds the domain entity for a repository object by global id, choosing the finder by type
	 * and, for mappings, by the reusable flag. Unknown types and missing entities give null.
	 */
	private IOdiEntity convertDwgToOdi( DwgObject dwgObj ) {
		IOdiEntity odiObj = null;
		if ( dwgObj instanceof SnpPop ) {
			odiObj = getInterfaceFinder().findByGlobalId(dwgObj.getGlobalId());
		} else if (( dwgObj instanceof SnpMapping ) ) {
			SnpMapping snpMapping = (SnpMapping) dwgObj;
			if (snpMapping.isReusable()) {	
				odiObj = getReusableMappingFinder().findByGlobalId(dwgObj.getGlobalId());
			} else {
				odiObj = getMappingFinder().findByGlobalId(dwgObj.getGlobalId());
			}
		} else if ( dwgObj instanceof SnpTable ) {
			odiObj = getDataStoreFinder().findByGlobalId(dwgObj.getGlobalId());
		} else if ( dwgObj instanceof SnpPackage ) {
			odiObj = getPackageFinder().findByGlobalId(dwgObj.getGlobalId());
		} else if ( dwgObj instanceof SnpTrt ) {
			odiObj = getUserProcedureFinder().findByGlobalId(dwgObj.getGlobalId());
		}
		return odiObj;
	}
	
	/**
	 * Marks the consumer's missing references as fixed. For a source datastore inside an
	 * interface, it also loads that interface's missing references once and strips that source's
	 * cross references from its expressions.
	 */
	private void deleteEntityMissingReference(
			 final IOdiShortcutConsumer consumer, SnpsMissingRefsManager missingRefsManager, Set infsets){

		//fix the missing refs.
		if (mref == null) {
			mref = new MissingRefServiceImpl(mOdiInstance);
		}
		IRepositoryEntity entity = consumer.getConsumer();
		// Map reference consumers are skipped entirely; nothing is marked or loaded for them.
		if ( entity instanceof MapReference ) {
			// map references are skipped
			
		} else {
	   	   	// Missing references are looked up by the consumer's class and internal id.
	   	   	Collection<IMissingRef> mrs = mref.findEntityMissingReferences(entity.getClass(), entity.getInternalId(), true);
        	mref.markAsFixed(mrs);
        	
        	IOdiEntity odiEntity = consumer.getConsumerEntity();
    		if ( (entity instanceof SourceDataStore) && (odiEntity instanceof OdiInterface) ) {
    			// The set holds interface internal ids, so an interface's missing references are
    			// loaded into the manager only once per materialization.
    			if (!infsets.contains(odiEntity.getInternalId())) {
	    			
    				DwgObjectTemplate dwgObjectTemplate = new DwgObjectTemplate(mOdiInstance);
    				dwgObjectTemplate.execute( new IWorkRepositoryDwgObjectCallback() {
                        public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
                            
                            try {
                            	SnpPop snpPop = 
		    				(SnpPop)SnpPop.getObjectByGlobalId(
		    						odiEntity.getGlobalId(), 
		    						pWorkRepository, 
		    						pMasterRepository, 
		    						pSecurityToken);
	    		   			// An interface that no longer exists in the repository is skipped
	    		   			// quietly. Any other failure vetoes the action.
	    		   			missingRefsManager.addMissingRefs( DwgMissingRefsRetriever.retrieveMissingRefsForObjectAndChildren( snpPop ));
                            } catch (SnpsInexistantObjectException e) {
                            	
                            } catch (Exception e) {
                                throw new VetoActionException( new InterfaceExceptionMsgHandle("INTERFACE_HELPER_CREATE_FAILURE"), e);
                            }
                            return null;
                        }
                    });
	    			infsets.add(odiEntity.getInternalId());
    			}

    			// Runs even when the interface was already loaded, so each of its source
    			// datastores gets its own expression fix.
    			fixSourceDataStoreReference((SourceDataStore)entity, missingRefsManager);
    		}
        }
    }
	
	
	/**
	 * Marks fixed the missing references found for each entity, using the false flag unlike the
	 * consumer lookup.
	 */
	private void deleteMissingReference(Collection<IOdiShortcutable> entities){
		
		//fix the missing refs.
		if (mref == null) {
			mref = new MissingRefServiceImpl(mOdiInstance);
		}
		
		for ( IOdiShortcutable entity: entities ) {
			IOdiEntity ent = (IOdiEntity) entity;
			Collection<IMissingRef> mrs = mref.findMissingReferences(ent.getClass(), ent.getInternalId(), false); 
        	mref.markAsFixed(mrs);
	    }
	}
	
	/**
	 * Turns a materialized repository object back into the given shortcut.
	 *
	 * @param pMatObj the materialized repository object
	 * @param pShortcutObj the shortcut repository object
	 * @return the result, or null if one of the objects cannot be found
	 */
	public MaterializeResult deMaterializeShortcut( ISnpShortcutable pMatObj, ISnpShortcutable pShortcutObj ) {
		// Both objects are resolved through convertDwgToOdi, and missing references are cleared as
		// part of the call.
		return internalDeMaterializeShortcutable(pMatObj, pShortcutObj);
	}
	

	/**
	 * De-materializes without clearing missing references, passing the saved physical designs
	 * through to the scenario fix. Returns the shortcut from the result, or null when there is no
	 * result.
	 */
	private IOdiShortcutable deMaterializeShortcut( IOdiShortcutable pMatObj, IOdiShortcutable pShortcutObj, Object scoObject ) {
		
		
		MaterializeResult result = internalDeMaterializeShortcutable(pMatObj, pShortcutObj, scoObject, false);
		
		if(result != null) {
			return result.getMaterializedShortcutable();
		}
		
		return null;

	}
	
	
	/**
	 * Rewires consumers for a materialization already done on the repository side. The given
	 * materialized object is used instead of creating a copy, and interfaces are reset at once.
	 * Returns null when either object cannot be resolved.
	 */
	public MaterializeResult materializeShortcut( ISnpShortcutable pSnpShortcutObj, ISnpShortcutable pMatObj ) {
		
		IOdiShortcutable shortableObj = (IOdiShortcutable) convertDwgToOdi((DwgObject) pSnpShortcutObj);
		if (shortableObj == null) {
			return null;
		}
		
		IOdiShortcutable matObj = (IOdiShortcutable) convertDwgToOdi((DwgObject) pMatObj);
		
		if (matObj == null) {
			
			return null;
		}
		
		
		
		return internalMaterializeShortcutable(shortableObj, pSnpShortcutObj, matObj, false, null,false);
	}
	

	
	/**
	 * Each getter asks the current transactional entity manager, so finders always belong to the
	 * transaction active at call time.
	 */
	private IOdiInterfaceFinder getInterfaceFinder() {
        return (IOdiInterfaceFinder) mOdiInstance.getTransactionalEntityManager().getFinder(OdiInterface.class);
    }

    private IOdiPackageFinder getPackageFinder() {
        return (IOdiPackageFinder) mOdiInstance.getTransactionalEntityManager().getFinder(OdiPackage.class);
    }

    private IOdiModelFinder getModelFinder() {
        return (IOdiModelFinder) mOdiInstance.getTransactionalEntityManager().getFinder(OdiModel.class);
    }

    private IOdiDataStoreFinder getDataStoreFinder() {
        return (IOdiDataStoreFinder) mOdiInstance.getTransactionalEntityManager().getFinder(OdiDataStore.class);    
    }

    private IOdiUserProcedureFinder getUserProcedureFinder() {
        return (IOdiUserProcedureFinder) mOdiInstance.getTransactionalEntityManager().getFinder(OdiUserProcedure.class);
    }

    private IOdiReferenceFinder getReferenceFinder() {
        return (IOdiReferenceFinder) mOdiInstance.getTransactionalEntityManager().getFinder(OdiReference.class);
    }
    

    private IMappingFinder getMappingFinder() {
        return (IMappingFinder) mOdiInstance.getTransactionalEntityManager().getFinder(Mapping.class);
    }

    private IReusableMappingFinder getReusableMappingFinder() {
        return (IReusableMappingFinder) mOdiInstance.getTransactionalEntityManager().getFinder(ReusableMapping.class);
    }

    private IOdiScenarioFinder getScenarioFinder() {
        return (IOdiScenarioFinder) mOdiInstance.getTransactionalEntityManager().getFinder(OdiScenario.class);
    }

	/**
	 * Mirrors handleMaterialize11TempInf when de-materializing an interface with
	 * OdiInterface.isRedirectMode() true. Each helper reusable mapping and the target datastore
	 * that are not shortcuts are turned back into shortcuts of their counterparts in the reference
	 * interface's mapping, each in its own transaction.
	 */
	private void handleDeMaterialize11TempInf(IOdiShortcutable pShortcutable, IOdiShortcutable pReferenceObject )
			throws OdiShortcutServiceException {
		Mapping map = (Mapping) getMappingFinder().findByGlobalId(((OdiInterface) pShortcutable).getGlobalId());
		Mapping refMap = (Mapping) getMappingFinder().findByGlobalId(((OdiInterface) pReferenceObject).getGlobalId());
		if (map != null) {
			
			ReusableMapping rmsMap = null;
			ReusableMapping rmtMap = null;
			
			Map<String, String> propMap = IncompatiblePropUtil.getHiddenPropMap(map);
			// Counterparts are found by reading the same hidden property keys from the reference
			// mapping.
			Map<String, String> refPropMap = IncompatiblePropUtil.getHiddenPropMap(refMap);
			String rms = propMap.get("TEMP_REUSABLE_MAPPING_FOR_SHAPE");
			String rmt = propMap.get("TEMP_REUSABLE_MAPPING_FOR_TEMP_TABLE");
			
			if (rms != null) {
				rmsMap = (ReusableMapping) getReusableMappingFinder().findByGlobalId(rms);
				// Only real, non-shortcut helpers are de-materialized; a helper that is already a
				// shortcut is left as is.
				if (rmsMap != null && !rmsMap.isShortcut()) {
					String refRms = refPropMap.get("TEMP_REUSABLE_MAPPING_FOR_SHAPE");
					ReusableMapping refRmsMap = (ReusableMapping) getReusableMappingFinder().findByGlobalId(refRms);
					if (refRmsMap != null) {
						deMaterializeShortcutable(rmsMap, refRmsMap);
					}
				}
			} 
			if (rmt != null) {
				rmtMap = (ReusableMapping) getReusableMappingFinder().findByGlobalId(rmt);
				if (rmtMap != null && !rmtMap.isShortcut()) {
					String refRmt = refPropMap.get("TEMP_REUSABLE_MAPPING_FOR_TEMP_TABLE");
					ReusableMapping refRmtMap = (ReusableMapping) getReusableMappingFinder().findByGlobalId(refRmt);
					if (refRmtMap != null) {
						deMaterializeShortcutable(rmtMap, refRmtMap);
					}
				}
			}
			
			OdiDataStore ds = null;
			try {
				// A failed target lookup is only logged, and the datastore step is then skipped.
				ds = (OdiDataStore)TempInterfaceHelper.getTargetDataStoreOfMapping(map);
			} catch (Exception ex) {
				JAVA_LOGGER.log(Level.WARNING,"", ex);
			}
			
			if (ds!= null ){
				OdiDataStore refds = null;
				try {
					refds = (OdiDataStore)TempInterfaceHelper.getTargetDataStoreOfMapping(refMap);
				} catch (Exception ex) {
					JAVA_LOGGER.log(Level.WARNING,"", ex);
				}
				
				// The target is de-materialized onto the reference target only if it is not a
				// shortcut and the reference target was found.
				if (refds!= null &&!ds.isShortcut()){
					deMaterializeShortcutable(ds, refds);
				}
			}
		}
	}

	/**
	 * Turns a materialized object back into a shortcut of the reference object. Null for either
	 * argument returns null without changes. Returns the entity now acting as the shortcut.
	 */
	public IOdiShortcutable deMaterializeShortcutable(IOdiShortcutable pShortcutable, IOdiShortcutable pReferenceObject) throws OdiShortcutServiceException {
		
		if ( pShortcutable == null || pReferenceObject ==null) {
			return null;
		}
		// The reference is validated before any change or transaction.
		pShortcutable.checkValidReference(pReferenceObject);
		
		// Helper objects of a temporary interface are handled first, each in its own transaction,
		// before the main one opens.
		if (OdiInterface.isRedirectMode() && pShortcutable instanceof OdiInterface) {
			handleDeMaterialize11TempInf(pShortcutable, pReferenceObject);
		}

		try {		
			final IOdiShortcutable shortcutable = pShortcutable;		
			final IOdiShortcutable referenceObject = pReferenceObject;

			// Permission is checked on the object being changed and its base, and runs before the
			// transaction opens.
			if (!isSupervisor) {
				doSecurityCheckOnMaterialization( shortcutable );
			}
			ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition(
					0);

			TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(
					mOdiInstance, defaultTransactionDefinition);
			IOdiShortcutable obj = (IOdiShortcutable) template
					.execute(new IWorkRepositoryDwgObjectCallback() {
						public Object doAction(
								DwgSecurityManager pSecurityToken,
								DwgConnectConnection pMasterRepository,
								DwgConnectConnection pWorkRepository) {

							IOdiShortcutable result = null;
							try {
								IOdiShortcutable nshortcutable = shortcutable;
								IOdiShortcutable nreferenceObject = referenceObject;
								
								// When OdiInterface.isRedirectMode() is true, both the object and
								// the reference are handled as the Mappings with the same global
								// ids.
								if (OdiInterface.isRedirectMode()) {
									if (shortcutable instanceof OdiInterface) {
										Mapping map = (Mapping) getMappingFinder().findByGlobalId(((OdiInterface) shortcutable).getGlobalId());
										nshortcutable = map;
									} 
									if (referenceObject instanceof OdiInterface) {
										Mapping map = (Mapping) getMappingFinder().findByGlobalId(((OdiInterface) referenceObject).getGlobalId());
										nreferenceObject = map;

									}
								}
								
								// The physical designs are saved before the reference is set, so
								// the scenario fix can still move scenarios from them.
								Object opdlist = null;
								if ( nshortcutable instanceof Mapping ) {
									Mapping map = (Mapping)nshortcutable;
									opdlist = map.getPhysicalDesigns();
								}
								
								nshortcutable.setShortcutReferenceObject( nreferenceObject );
								
								// The same entity is passed as both the materialized object and
								// the shortcut. Its consumers are found by its own identity, and
								// the descendants are rebased onto the reference it now points at.
								result = deMaterializeShortcut( nshortcutable, nshortcutable, opdlist );
								
								// Changes are flushed before the repository object is built, so
								// the bridge sees the entity as a shortcut.
								mOdiInstance.getTransactionalEntityManager().flush();
								
						        IDwgObjectBridge bridge = mDwgObjectBridgeRegistry
								.getDwgObjectBridge(nshortcutable.getClass());
						        DwgObject snpShortcutable = bridge.getDwgObject(
										(IOdiEntity) nshortcutable,
										pMasterRepository,
										pWorkRepository, pSecurityToken);
						        
						        // The repository object is then passed, alone in a list, to
						        // deleteObjectsForShortcut on this transaction's connections.
						        DwgDuplicationTools duplicationTools = new DwgDuplicationTools( pWorkRepository, pMasterRepository, pSecurityToken );
	                            List objectList=new ArrayList(1);
	                            objectList.add(snpShortcutable);
	                            duplicationTools.deleteObjectsForShortcut( objectList );
						        
							} catch (Exception e) {
								
								e.printStackTrace();
								throw new RuntimeException("DeMaterialize Shortcut Exception:"+e);
								
							}
					
							return result;
						}
					});
			return obj;
			
		} catch ( Exception e ) {
			
			e.printStackTrace();
			throw new OdiShortcutServiceException("DeMaterialize Shortcut Exception", e);
		}
	}

}
