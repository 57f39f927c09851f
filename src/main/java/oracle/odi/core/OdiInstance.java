/*
 * Connects to a master repository and, when the configuration names one, a work repository, then
 * gives callers entity managers, transactional JDBC connections and a transaction manager over
 * them. createInstance runs the constructor, which builds a data source definition per repository,
 * checks that the JDBC driver accepts the URL, creates the repository objects and checks the work
 * repository's version timestamp against the master. It then sets up either plain JDBC
 * transactions or JPA persistence over an EclipseLink session broker. Dynamic proxies hand out the
 * entity manager or connection bound to the current transaction and take over close(). Static
 * fields hold instance ids, instance listeners and a count of open instances used for leak checks
 * when the last one closes.
 */
package oracle.odi.core;

import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpDatasource;
import com.torrorix.dwg.dbobj.SnpRemRep;
import com.torrorix.dwg.dbobj.SnpTrt;
import com.torrorix.repository.RepositorySequenceUtils;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.security.InternalSecurityManager;
import com.torrorix.sql.SnpsConnection;
import com.torrorix.sql.SnpsQuery;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import javax.sql.DataSource;

import oracle.odi.core.audit.OdiAuditContext;
import oracle.odi.core.audit.OdiAuditRegistration;
import oracle.odi.core.classloading.ODIRuntimeClassLoaderUtil;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.MasterRepositoryDriverClassNotFoundException;
import oracle.odi.core.config.MasterRepositoryUrlNotValidForDriverException;
import oracle.odi.core.config.OdiConfigurationException;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.config.UncategorizedConfigurationException;
import oracle.odi.core.config.WorkRepositoryAlreadyAttachedException;
import oracle.odi.core.config.WorkRepositoryDbInfo;
import oracle.odi.core.config.WorkRepositoryDriverClassNotFoundException;
import oracle.odi.core.config.WorkRepositoryNotFoundException;
import oracle.odi.core.config.WorkRepositoryUrlNotValidForDriverException;
import oracle.odi.core.datasource.DataSourceDefinition;
import oracle.odi.core.datasource.DataSourceDefinitionUtils;
import oracle.odi.core.datasource.config.UcpDataSourceDefinitionCustomizer;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.logging.CoreLogger;
import oracle.odi.core.persistence.IOdiCommitEventListener;
import oracle.odi.core.persistence.IOdiDataChangeEventListener;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.IOdiEntityManagerFactory;
import oracle.odi.core.persistence.OdiChangeNotificationManager;
import oracle.odi.core.persistence.OdiDataChangeEvent;
import oracle.odi.core.persistence.OdiEntityManagerFactoryUtils;
import oracle.odi.core.persistence.OdiRepositoryLockManager;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.jdbc.LocalRepositoryDataSourceTransactionManager;
import oracle.odi.core.persistence.jpa.JpaOdiEntityManagerFactory;
import oracle.odi.core.persistence.jpa.JpaOdiTransactionManager;
import oracle.odi.core.persistence.jpa.toplink.JpaTopLinkOdiEntityManager;
import oracle.odi.core.persistence.jpa.toplink.JpaTopLinkOdiEntityManagerFactory;
import oracle.odi.core.persistence.toplink.ContextualRepositorySessionBrokerFactoryBean;
import oracle.odi.core.persistence.toplink.ITopLinkOdiEntityManager;
import oracle.odi.core.persistence.toplink.jpasessionbroker.SessionBroker2ServerSessionAdapter;
import oracle.odi.core.persistence.toplink.mappings.MasterSessionCustomizer;
import oracle.odi.core.persistence.toplink.mappings.WorkSessionCustomizer;
import oracle.odi.core.persistence.toplink.support.SecurityHelper;
import oracle.odi.core.persistence.toplink.support.SessionPropertyHelper;
import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.core.persistence.transaction.ITransactionManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.TransactionCallbackWithoutResult;
import oracle.odi.core.persistence.transaction.support.TransactionManagerSpringAdapter;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.repository.InvalidRepositoryAccessApiUsageException;
import oracle.odi.core.repository.MasterRepository;
import oracle.odi.core.repository.Repository;
import oracle.odi.core.repository.RepositoryAccessExceptionTranslator;
import oracle.odi.core.repository.RepositoryResourceFailureException;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.core.repository.support.RepositoryUtils;
import oracle.odi.core.resources.Messages;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.IOdiUserConnectionActivityService;
import oracle.odi.core.security.support.OdiUserConnectionActivityServiceImpl;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.finder.toplink.FinderFactory;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.root.Root;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.internal.util.OdiLogger;
import oracle.odi.logging.OdiLevels;
import oracle.odi.runtime.agent.support.InternalAgentUtils;
import oracle.odi.util.JRFPlatformUtil;
import oracle.security.jps.JpsContext;
import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.JpsException;
import oracle.security.jps.JpsStartup;
import oracle.security.jps.service.JpsServiceLocator;
import oracle.security.jps.service.audit.AuditException;
import oracle.security.jps.service.audit.AuditRegistration;
import oracle.security.jps.service.audit.AuditService;
import oracle.security.jps.service.audit.Auditor;

import org.apache.commons.lang.BooleanUtils;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.indirection.IndirectList;
import org.eclipse.persistence.indirection.ValueHolderInterface;
import org.eclipse.persistence.internal.jpa.EntityManagerFactoryImpl;
import org.eclipse.persistence.internal.jpa.EntityManagerImpl;
import org.eclipse.persistence.internal.jpa.EntityManagerSetupImpl;
import org.eclipse.persistence.internal.jpa.deployment.SEPersistenceUnitInfo;
import org.eclipse.persistence.internal.sessions.AbstractSession;
import org.eclipse.persistence.logging.JavaLog;
import org.eclipse.persistence.mappings.AttributeAccessor;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.ForeignReferenceMapping;
import org.eclipse.persistence.mappings.OneToManyMapping;
import org.eclipse.persistence.mappings.OneToOneMapping;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.broker.SessionBroker;
import org.eclipse.persistence.sessions.server.ServerSession;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * 
 * Provides access to the ODI Master and Work Repositories.
 * <p>
 * 
 * <b>Note:</b>
 * <ul>
 * <li>it is not supported to invoke close on any of getTransactionalXXXX() methods - like getTransactionalEntityManager
 * ()
 * </p>
 */
public class OdiInstance {
	/**
	 * Used as the pool validation query when the master pooling attributes ask for query
	 * validation; the where 1=2 condition returns no rows, so the query only proves the connection
	 * works and the table is reachable.
	 */
	public static final String MASTER_VALIDATION_QUERY = "select 1 from SNP_LOC_REP where 1=2";
	/**
	 * Work repository counterpart of MASTER_VALIDATION_QUERY, used in the work branch of
	 * createDataSourceDefinition under the same pooling condition.
	 */
	private static final String WORK_VALIDATION_QUERY = "select 1 from SNP_LOC_REPW where 1=2";
	/**
	 * Settings key written into every definition these factories return, with
	 * REPOSITORY_TYPE_MASTER or REPOSITORY_TYPE_WORK, so a definition records which repository it
	 * serves.
	 */
	private static final String REPOSITORY_TYPE = "odi.datasource.repository.type";
	private static final String REPOSITORY_TYPE_MASTER = "M";
	private static final String REPOSITORY_TYPE_WORK = "W";
	/**
	 * Set only when createInstance receives an audit context, which also sets mNeedAudit;
	 * getAuditor then creates mAuditor lazily on first use.
	 */
	private OdiAuditContext mAuditContext = null;
	private boolean mNeedAudit = false;
	private Auditor mAuditor;
	/**
	 * Filled by createInstance from pApplicationName, which may be null when the shorter overloads
	 * are used.
	 */
	private String mLoginApplicationName;

	//
	// Application name
	//
	public static final String ODI_STUDIO = "ODI Studio";
	public static final String ODI_CONSOLE = "ODI Console";
	public static final String ODI_AGENT = "ODI Agent";
	private oracle.odi.core.security.SecurityManager mSecurityManager;
	private DataSourceManager mDataSourceManager;
	private OdiInstanceConfig mConfig;
	/**
	 * Backs the proxy returned by getTransactionalEntityManager. Each call looks up the entity
	 * manager bound to the current transaction; when none is bound, only the read-style methods in
	 * VALID_METHOD_WITHOUT_TX may run, on a temporary entity manager that is closed right after
	 * the call.
	 */
	private class TransactionalOdiEntityManagerInvocationHandler implements InvocationHandler {
		/**
		 * Method names allowed with no active transaction; any other name, for example persist,
		 * throws InvalidRepositoryAccessApiUsageException when no entity manager is bound.
		 */
		private final List<String> VALID_METHOD_WITHOUT_TX = Arrays.asList("findById", "findAll", "getFinder",
				"read", "readAll", "getServerSession", "executeQuery", "findByGlobalId", "findRepositoryEntityByGlobalId",
				"findRepositoryEntityById", "executeFindAllJPQLQuery");
		private final JpaOdiEntityManagerFactory mTargetFactory;

		public TransactionalOdiEntityManagerInvocationHandler(JpaOdiEntityManagerFactory pTarget) {
			mTargetFactory = pTarget;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			// Equality is proxy identity, so two proxies from separate
			// getTransactionalEntityManager calls are never equal even over the same factory.
			if (method.getName().equals("equals")) {
				return (proxy == args[0] ? true : false);
			}
			if (method.getName().equals("hashCode")) {
				// Each proxy gets its own handler, so the handler's identity hash stays consistent
				// with the identity-based equals above.
				return new Integer(this.hashCode());
			}
			if (method.getName().equals("toString")) {
				return "TransactionalIOdiEntityManager proxy for target factory [" + mTargetFactory + "]";
			}
			// close does nothing because the proxy owns no entity manager: a bound one belongs to
			// the transaction and a temporary one is closed in the finally block below.
			if (method.getName().equals("close")) {
				return null;
			}
			// The finder is built over the proxy itself rather than a resolved target, so each
			// query it later runs passes through invoke and uses whatever transaction is active at
			// that moment.
			if (method.getName().equals("getFinder")) {
				return FinderFactory.createFinder((Class) (args[0]), (ITopLinkOdiEntityManager) proxy);
			}
			// Reports open unconditionally, since the target is resolved per call and there is no
			// held manager whose state could be asked.
			if (method.getName().equals("isOpen")) {
				return true;
			}
			// Returns null outside a transaction; that null is what switches to the
			// temporary-manager path.
			IOdiEntityManager target = OdiEntityManagerFactoryUtils
					.getTransactionalEntityManager(mTargetFactory);
			boolean isNewEm = false;
			if (target == null) {
				if (!VALID_METHOD_WITHOUT_TX.contains(method.getName())) {
					throw new InvalidRepositoryAccessApiUsageException(
							Messages.ERR_REPOSITORY_ACCESS_ACTIVE_TRANSACTION_IS_REQUIRED, method.getName());
				}
				// isNewEm records that this handler created the manager, so only that manager is
				// closed after the call.
				target = mTargetFactory.createOdiEntityManager();
				isNewEm = true;
			}

			// Toplink specific: bind ODI entity manager to Toplink session
			JpaTopLinkOdiEntityManager odiEm = (JpaTopLinkOdiEntityManager) target;
			// Publishes the proxy on the active session under ODI_ENTITY_MANAGER so code holding
			// only the session can reach the entity manager, and publishes the work repository
			// type when one is attached.
			Session session = ((EntityManagerImpl) odiEm.getJpaEntityManager()).getActiveSession();
			if (session != null) {
				IOdiEntityManager prevValue = (IOdiEntityManager) session.getProperty("ODI_ENTITY_MANAGER");
				if (prevValue == null || !prevValue.equals(this)) {
					session.setProperty("ODI_ENTITY_MANAGER", proxy);
				}
				if (mWorkRepository != null) {
					session.setProperty("WORK_REPOSITORY_TYPE", mWorkRepository.getType());
				}
			}
			try {
				// InvocationTargetException is unwrapped so callers see the real exception thrown
				// by the entity manager rather than the reflection wrapper.
				return method.invoke(target, args);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			} finally {
				if (isNewEm) {
					target.close();
				}
			}
		}

	}

	/**
	 * Backs the proxies returned by getTransactionalMasterConnection and
	 * getTransactionalWorkConnection; every call except equals, hashCode and close is forwarded to
	 * the wrapped connection.
	 */
	private class TransactionalConnectionInvocationHandler implements InvocationHandler {
		private DataSource mDataSource;
		private Connection mTarget;

		public TransactionalConnectionInvocationHandler(DataSource pDataSource, Connection pTarget) {
			mDataSource = pDataSource;
			mTarget = pTarget;
		}

		public Object invoke(Object pProxy, Method pMethod, Object[] pArgs) throws Throwable {
			if (pMethod.getName().equals("equals")) {
				return (pProxy == pArgs[0] ? Boolean.TRUE : Boolean.FALSE);
			}
			if (pMethod.getName().equals("hashCode")) {
				return new Integer(this.hashCode());
			}
			if (pMethod.getName().equals("close")) {
				// Spring's doReleaseConnection leaves a connection bound to the current
				// transaction open for that transaction and closes an unbound one, so callers may
				// close the proxy in either case.
				DataSourceUtils.doReleaseConnection(mTarget, mDataSource);
				return null;
			}
			try {
				return pMethod.invoke(mTarget, pArgs);
			} catch (InvocationTargetException ex) {
				throw ex.getTargetException();
			}
		}

	}

	/**
	 * Set in the finally block of close and checked by verifyOpen, so most accessors throw once
	 * close has run, even when close failed partway.
	 */
	private boolean mIsClosed = false;
	private MasterRepository mMasterRepository;
	private WorkRepository mWorkRepository;
	private EntityManagerFactoryImpl mEntityManagerFactory;
	private IOdiEntityManagerFactory mOdiEntityManagerFactory;
	private ITransactionManager mTransactionManager;
	/**
	 * Assigned by createInstance; stays 0 for an instance built by calling the protected
	 * constructor directly.
	 */
	private int mInstanceId = 0;
	/**
	 * Starts at 1 and is post-incremented per createInstance, so the first instance gets id 1 and
	 * the second id 2.
	 */
	private static int mNextInstanceId = 1;

	/**
	 * Set by skipLeakChecks(); when true, the connection and cursor leak checks in close are not
	 * run even for the last open instance.
	 */
	private boolean skipLeakChecks = false;
	/**
	 * The three listeners are registered in initializeJpaPersistence and unregistered and nulled
	 * in close; they stay null under limited persistence support.
	 */
	private OdiDataChangeListener masterDataChangeListener = null;
	private OdiDataChangeListener workDataChangeListener = null;
	private OdiCommitListener commitListener = null;

	/**
	 * Builds the master data source definition. A JNDI config gives a JNDI definition; otherwise a
	 * driver-manager definition is built and validated by loading the driver class and asking it
	 * whether it accepts the URL. Pooling attributes, when present, are applied through a UCP
	 * customizer, and every result is tagged with repository type M.
	 */
	static DataSourceDefinition createDataSourceDefinition(MasterRepositoryDbInfo pDbInfo)
			throws MasterRepositoryDriverClassNotFoundException, MasterRepositoryUrlNotValidForDriverException {
		DataSourceDefinition definition;
		if (pDbInfo.isJndiRepositoryInfo()) {
			definition = DataSourceDefinitionUtils.createJndiDataSourceDefinition(pDbInfo.getJndiName(), false,
					null, null);
		} else {
			if (BooleanUtils.isTrue(pDbInfo.isSslEnabled())) {
				// In the SSL branch the user and password are put into the properties object from
				// getProperties, and the definition is then built from getProperties instead of
				// from separate credential arguments.
				Properties props = pDbInfo.getProperties();
				if (pDbInfo.getJdbcUsername() != null) {
					props.setProperty("user", pDbInfo.getJdbcUsername());
				}
				if (pDbInfo.getJdbcPassword() != null) {
					props.setProperty("password", String.valueOf(pDbInfo.getJdbcPassword()));
				}
				definition = DataSourceDefinitionUtils.createDriverManagerDataSourceDefinition(pDbInfo.getJdbcUrl(),
						pDbInfo.getJdbcDriver(), pDbInfo.getProperties(), null);
			} else {
				definition = DataSourceDefinitionUtils.createDriverManagerDataSourceDefinition(pDbInfo.getJdbcUrl(),
						pDbInfo.getJdbcDriver(), pDbInfo.getJdbcUsername(), pDbInfo.getJdbcPassword() != null ? String.valueOf(pDbInfo.getJdbcPassword()) : null);
			}
			definition.setEdition(pDbInfo.getEdition());
			Driver jdbcDriver = null;
			// The driver class is loaded and initialized through the driver class loader; any
			// Throwable here, such as a missing class or a failed instantiation, is reported as
			// MasterRepositoryDriverClassNotFoundException.
			try {
				Class<?> driverClass = Class.forName(pDbInfo.getJdbcDriver(), true,
						ODIRuntimeClassLoaderUtil.getClassLoaderForDriverLoading());
				jdbcDriver = (Driver) driverClass.newInstance();
			} catch (Throwable e) {
				throw new MasterRepositoryDriverClassNotFoundException(pDbInfo.getJdbcDriver(), e);
			}
			try {
				// Checks the URL against the driver before any connection is tried; a false answer
				// and a SQLException both end in MasterRepositoryUrlNotValidForDriverException.
				if (!jdbcDriver.acceptsURL(pDbInfo.getJdbcUrl())) {
					throw new MasterRepositoryUrlNotValidForDriverException(pDbInfo.getJdbcDriver(),
							pDbInfo.getJdbcUrl());
				}
			} catch (SQLException e) {
				throw new MasterRepositoryUrlNotValidForDriverException(pDbInfo.getJdbcDriver(), pDbInfo.getJdbcUrl(), e);
			}
			if (pDbInfo.getPoolingAttributes() != null) {
				UcpDataSourceDefinitionCustomizer customizer = new UcpDataSourceDefinitionCustomizer(pDbInfo.getPoolingAttributes());
				// The validation query is set only when query validation is requested; the other
				// pooling attributes apply either way.
				if (pDbInfo.getPoolingAttributes().getUseQueryValidation()) {
					customizer.setValidationQuery(MASTER_VALIDATION_QUERY);
				}
				customizer.customize(definition);
			}
		}
		// Sits outside the JNDI branch, so JNDI definitions are tagged as master too.
		definition.getSettings().put(REPOSITORY_TYPE, REPOSITORY_TYPE_MASTER);
		return definition;
	}

	/**
	 * Returns unique identificator of an ODI Instance
	 * 
	 * @return Integer value of instance ID
	 */
	public int getInstanceId() {
		return mInstanceId;
	}

	/**
	 * Builds the work data source definition. A JNDI config gives a JNDI definition; with a
	 * non-empty pDataSourceSelector the definition comes from an SnpDatasource matched to the
	 * selector, falling back to the work SnpConnect when none matches; without a selector it comes
	 * from the SnpConnect and the driver and URL are validated. The result is tagged with
	 * repository type W.
	 */
	static DataSourceDefinition createDataSourceDefinition(MasterRepository pMasterRepository,
			WorkRepositoryDbInfo pDbInfo, String pDataSourceSelector, SnpConnect pWorkSnpConnect)
			throws WorkRepositoryDriverClassNotFoundException, WorkRepositoryUrlNotValidForDriverException {
		DataSourceDefinition definition;
		if (pDbInfo.isJndiRepositoryInfo()) {
			definition = DataSourceDefinitionUtils.createJndiDataSourceDefinition(pDbInfo.getJndiName(), false,
					null, null);
		} else {
			if (StringUtils.hasText(pDataSourceSelector)) {
				definition = loadWorkDataSourceFromSnpDataSource(pMasterRepository, pDbInfo.getWorkName(),
						pDataSourceSelector, pWorkSnpConnect);
				// A null result means no SnpDatasource matched the selector, so the definition is
				// built from the SnpConnect instead.
				if (definition == null) {
					definition = loadWorkDataSourceFromSnpConnect(pMasterRepository, pDbInfo.getWorkName(),
							pWorkSnpConnect);
				}
			} else {
				definition = loadWorkDataSourceFromSnpConnect(pMasterRepository, pDbInfo.getWorkName(),
						pWorkSnpConnect);
				// The driver class name is read from the definition settings with a null default;
				// a null name makes Class.forName throw, which the Throwable catch below reports
				// as WorkRepositoryDriverClassNotFoundException.
				String driverClassName = DataSourceDefinitionUtils.getSettingAsString(definition.getSettings(),
						"odi.datasource.connection.driverClass", null);
				String url = definition.getUrl();
				Driver jdbcDriver = null;
				try {
					Class<?> driverClass = Class.forName(driverClassName, true,
							ODIRuntimeClassLoaderUtil.getClassLoaderForDriverLoading());
					jdbcDriver = (Driver) driverClass.newInstance();
				} catch (Throwable e) {
					throw new WorkRepositoryDriverClassNotFoundException(pDbInfo.getWorkName(), driverClassName,
							e);
				}
				try {
					if (!jdbcDriver.acceptsURL(url)) {
						throw new WorkRepositoryUrlNotValidForDriverException(pDbInfo.getWorkName(),
								driverClassName, url);
					}
				} catch (SQLException e) {
					throw new WorkRepositoryUrlNotValidForDriverException(pDbInfo.getWorkName(), driverClassName,
							url, e);
				}
			}
			// Edition and pooling apply to both the selector path and the SnpConnect path, but not
			// to JNDI definitions.
			definition.setEdition(pDbInfo.getEdition());
			if (pDbInfo.getPoolingAttributes() != null) {
				UcpDataSourceDefinitionCustomizer customizer = new UcpDataSourceDefinitionCustomizer(pDbInfo.getPoolingAttributes());
				if (pDbInfo.getPoolingAttributes().getUseQueryValidation()) {
					customizer.setValidationQuery(WORK_VALIDATION_QUERY);
				}
				customizer.customize(definition);
			}
		}
		definition.getSettings().put(REPOSITORY_TYPE, REPOSITORY_TYPE_WORK);
		return definition;
	}

	/**
	 * Runs inside a master repository callback with auto-commit and looks up the SnpDatasource for
	 * the work connection and pDataSourceSelector; returns null when none exists so the caller can
	 * fall back. A missing object becomes WorkRepositoryNotFoundException and any other failure
	 * UncategorizedConfigurationException.
	 */
	private static DataSourceDefinition loadWorkDataSourceFromSnpDataSource(
			MasterRepository pMasterRepository, final String pWorkName, final String pDataSourceSelector,
			final SnpConnect pWorkSnpConnect) throws WorkRepositoryNotFoundException {
		DwgObjectTemplate template = new DwgObjectTemplate(pMasterRepository, null);
		template.setUseAutoCommit(true);
		return (DataSourceDefinition) (template.execute(new IMasterRepositoryDwgObjectCallback() {
			@Override
			public Object doAction(DwgSecurityManager pSecurityToken,
					DwgConnectConnection pMasterRepository) {
				// The template is built with a null second argument; when no security token is
				// passed in, an InternalSecurityManager stands in so the lookup still receives
				// one.
				if (pSecurityToken == null) {
					pSecurityToken = new InternalSecurityManager();
				}
				try {
					SnpDatasource ds = SnpDatasource
							.getSnpDatasourceByIConnectAndAgentName(pWorkSnpConnect.getIConnect(),
									pDataSourceSelector, pMasterRepository, pSecurityToken);
					if (ds == null) {
						return null;
					}
					return DataSourceDefinitionUtils.createJndiDataSourceDefinition(ds);
				} catch (SnpsInexistantObjectException e) {
					throw new WorkRepositoryNotFoundException(pWorkName);
				} catch (Exception e) {
					throw new UncategorizedConfigurationException(e);
				}
			}
		}));
	}

	/**
	 * Builds a driver-manager definition from the work SnpConnect inside a master repository
	 * callback with auto-commit; any failure becomes UncategorizedConfigurationException.
	 */
	private static DataSourceDefinition loadWorkDataSourceFromSnpConnect(MasterRepository pMasterRepository,
			final String pWorkName, final SnpConnect pWorkSnpConnect) throws WorkRepositoryNotFoundException {
		DwgObjectTemplate template = new DwgObjectTemplate(pMasterRepository, null);
		template.setUseAutoCommit(true);
		return (DataSourceDefinition) (template.execute(new IMasterRepositoryDwgObjectCallback() {
			@Override
			public Object doAction(DwgSecurityManager pSecurityToken,
					DwgConnectConnection pMasterRepository) {
				if (pSecurityToken == null) {
					pSecurityToken = new InternalSecurityManager();
				}
				try {
					// loadRemRepAndSnpConnect clears these connections on the SnpConnect it
					// returns, so they are set again here to the callback's master connection
					// before the definition reads from the object.
					pWorkSnpConnect.setSecurityConnection(pMasterRepository);
					pWorkSnpConnect.setRepositoryConnection(pMasterRepository);
					DataSourceDefinition definition = DataSourceDefinitionUtils
							.createDriverManagerDataSourceDefinition(pWorkSnpConnect);
					return definition;
				} catch (Exception e) {
					throw new UncategorizedConfigurationException(e);
				}
			}
		}));
	}

	/**
	 * Create the Master Repository.
	 * 
	 * @param pMasterDs
	 * @return master repository
	 */
	protected MasterRepository createMasterRepository(DataSource pMasterDs) {
		// Protected factory hook; the constructor obtains the master repository only through this
		// call.
		return Repository.getMasterRepository(pMasterDs);
	}

	/**
	 * Create the Work Repository.
	 * 
	 * @param pMasterRepository
	 * @param pWorkDs
	 * @param pWorkSnpConnect
	 * @param pWorkRemRep
	 * @return work repository
	 */
	protected WorkRepository createWorkRepository(MasterRepository pMasterRepository, DataSource pWorkDs,
			SnpConnect pWorkSnpConnect, SnpRemRep pWorkRemRep) {
		// Protected factory hook used by both the constructor and getAllWorkRepositories, so an
		// override changes both paths.
		return Repository.getWorkRepository(pMasterRepository, pWorkDs, pWorkSnpConnect,
				pWorkRemRep);
	}

	/**
	 * Creates an OdiInstance with the given <tt>pConfig</tt>
	 * 
	 * @param pConfig
	 * @return newly created OdiInstance
	 * @throws OdiConfigurationException
	 *             if the Master Repository metadata is invalid
	 */
	public static OdiInstance createInstance(OdiInstanceConfig pConfig) throws OdiConfigurationException {
		// No audit context is passed, so no audit registration happens and getNeedAudit stays
		// false.
		return createInstance(pConfig, null);
	}

	/**
	 * Creates an OdiInstance with the given <tt>pConfig</tt>
	 * 
	 * @param pConfig
	 * @param pAuditContext
	 * @return newly created OdiInstance
	 * @throws OdiConfigurationException
	 *             if the Master Repository metadata is invalid
	 */
	public static OdiInstance createInstance(OdiInstanceConfig pConfig, OdiAuditContext pAuditContext)
			throws OdiConfigurationException {
		return createInstance(pConfig, pAuditContext, null);
	}

	/**
	 * Creates an OdiInstance with the given <tt>pConfig</tt> and the application
	 * 
	 * @param pConfig
	 *            - the configuration object
	 * @param pAuditContext
	 * @param pApplicationName
	 *            - the application name
	 * @return newly created OdiInstance
	 * @throws OdiConfigurationException
	 *             if the Master Repository metadata is invalid
	 */
	public static OdiInstance createInstance(OdiInstanceConfig pConfig, OdiAuditContext pAuditContext,
			String pApplicationName) throws OdiConfigurationException {
		// With an audit context, registers an OdiAuditRegistration with the audit service inside
		// doPrivileged before anything is connected; a lookup or registration failure is printed
		// and rethrown as RuntimeException, so no instance is created.
		if (pAuditContext != null) {
			try {
				final AuditService auditService = JpsServiceLocator.getServiceLocator()
						.lookup(AuditService.class);
				final AuditRegistration auditReg = new OdiAuditRegistration();
				AccessController.doPrivileged(new PrivilegedExceptionAction<Object>() {
					public Object run() throws AuditException {
						auditService.register(auditReg);
						return null;
					}
				});
			} catch (JpsException jpse) {
				jpse.printStackTrace();
				throw new java.lang.RuntimeException(jpse);
			} catch (PrivilegedActionException pe) {
				pe.printStackTrace();
				throw new java.lang.RuntimeException(pe);
			}
		}
		// The constructor connects to the repositories; the id, listener registry loading and
		// afterOpen notifications follow only when it succeeds.
		OdiInstance result = new OdiInstance(pConfig);
		result.mInstanceId = mNextInstanceId++;
		CoreLogger.LOGGER.info("Created OdiInstance instance id=" + result.mInstanceId);
		result.initOdiInstanceListenerClasses();
		// afterOpen runs before the audit context and application name are set below, so listeners
		// see getNeedAudit false and a null application name at that point.
		for (IOdiInstanceListener connectListener : mOdiInstanceListeners) {
			connectListener.afterOpen(result);
		}

		if (pAuditContext != null) {
			result.setAuditContext(pAuditContext);
			result.setNeedAudit(true);
		}

		// set application name in the login
		result.setLoginApplicationName(pApplicationName);
		return result;
	}

	/**
	 * Gets the application name
	 * 
	 * @return application name
	 */
	public String getLoginApplicationName() {
		return mLoginApplicationName;
	}

	/**
	 * Sets the application name
	 * 
	 * @param pApplicationName
	 */
	protected void setLoginApplicationName(String pApplicationName) {
		mLoginApplicationName = pApplicationName;
	}

	// leverage the singleton in OdiInstanceListenerClassRegistry
	private void initOdiInstanceListenerClasses() {
		// Any Throwable from loading the registry is printed, logged at SEVERE and rethrown as
		// RuntimeException, which stops createInstance after the constructor has already
		// connected.
		try {
			OdiInstanceListenerClassRegistry.loadClasses();
		} catch (Throwable ex) {
			ex.printStackTrace();
			OdiLogger.logStackTrace(CoreLogger.LOGGER, Level.SEVERE, ex);
			throw new RuntimeException("Error when registering ODI instance listeners.", ex);
		}
	}

	/**
	 * internal listener when an odi instance is open and also when its being closed so that caller can adding things to
	 * it
	 * 
	 */
	public interface IOdiInstanceListener {
		void afterOpen(OdiInstance pInstance);

		void afterClose(OdiInstance pInstance);
	}

	/**
	 * Shared by all instances; close iterates it just as createInstance does, so a listener added
	 * once receives events for every later instance.
	 */
	private static List<IOdiInstanceListener> mOdiInstanceListeners = new ArrayList<IOdiInstanceListener>();
	/**
	 * Counts instances whose constructor finished and that have not been closed; updated only
	 * while holding numOdiInstancesLock, and read by close to detect the last instance.
	 */
	private static Integer numOdiInstances = 0;
	private static final Object numOdiInstancesLock = new Object();

	/**
	 * add an IOdiInstanceListener notified when odi instance is created and at the close of it
	 * 
	 * @param pListener
	 */
	public static void addOdiInstanceListener(IOdiInstanceListener pListener) {
		mOdiInstanceListeners.add(pListener);
	}

	/**
	 * remove the IOdiInstanceListener previously added
	 * 
	 * @param pListener
	 */
	public static void removeOdiInstanceListener(IOdiInstanceListener pListener) {
		mOdiInstanceListeners.remove(pListener);
	}

	/**
	 * Starts true when running in a JEE container, so JpsStartup is never started there.
	 */
	private static boolean jpsInitialized = JRFPlatformUtil.isOnJEEContainer();

	/**
	 * Static and synchronized so concurrent constructors cannot start JPS twice. A failed start is
	 * only logged and jpsInitialized stays false, so the next instance with external
	 * authentication tries again.
	 */
	private static synchronized void initializeJPS(OdiInstance inst) {
		boolean isUsingExternalAuth = inst.getSecurityManager().isUsingAnyExternalAuthentication();

		//
		// Only initialize JPS when
		// 1. we are actually using external authentication
		// 2. not already initialized
		//
		if (!jpsInitialized && isUsingExternalAuth) {
			try {
				new JpsStartup().start();
				jpsInitialized = true;
			} catch (JpsException jpsE) {
				CoreLogger.LOGGER.log(OdiLevels.ERROR, "JpsStartup.start() hit exception:" + jpsE, jpsE);
			}
		}
	}

	/**
	 * Creates the instance and connects it to the repositories described by <tt>pConfig</tt>.
	 * 
	 * @param pConfig
	 * @throws OdiConfigurationException
	 */
	protected OdiInstance(OdiInstanceConfig pConfig) throws OdiConfigurationException {
		// Data sources are obtained in dependency order: master definition, master data source,
		// master repository, then the work side, which needs the master repository to read its
		// connection metadata.
		if (pConfig == null) {
			throw new IllegalArgumentException("pConfig must be not null");
		}
		mConfig = pConfig;
		// Each instance gets its own DataSourceManager; close releases it, and so does the catch
		// blocks below when construction fails.
		DataSourceManager dsm = new DataSourceManager(pConfig.getDefaultDataSourceTimeout());
		try {
			WorkRepository wrepo = null;
			DataSourceDefinition masterDef = createDataSourceDefinition(pConfig
					.getMasterRepositoryDbInfo());
			DataSource masterDs = null;
			try {
				// A runtime failure while creating the master data source is reported as a master
				// resource failure.
				masterDs = dsm.getDataSource(masterDef);
			} catch (RuntimeException e) {
				throw new RepositoryResourceFailureException(e,
						RepositoryResourceFailureException.RepositoryType.MASTER);
			}
			MasterRepository mrepo = createMasterRepository(masterDs);
			if (pConfig.getWorkRepositoryDbInfo() != null) {
				SnpRemRep workRemRep = null;
				SnpConnect workSnpConnect = null;
				DataSource workDs = null;
				// For JNDI the data source is created first and the work repository name is read
				// from it, because the configuration supplies no name to look up.
				if (pConfig.getWorkRepositoryDbInfo().isJndiRepositoryInfo()) {
					DataSourceDefinition workDef = createDataSourceDefinition(mrepo, 
															pConfig.getWorkRepositoryDbInfo(), 
															pConfig.getDataSourceSelector(), 
															null);
					try {
						workDs = dsm.getDataSource(workDef);
					} catch (RuntimeException e) {
						throw new RepositoryResourceFailureException(e,
								RepositoryResourceFailureException.RepositoryType.WORK);
					}
					Object[] remRepAndConnect = loadRemRepAndSnpConnect(mrepo, RepositoryUtils.getWorkRepositoryName(workDs));
					workRemRep = (SnpRemRep) remRepAndConnect[0];
					workSnpConnect = (SnpConnect) remRepAndConnect[1];
				} else {
					// For the non-JNDI path the SnpConnect is loaded by the configured work name
					// first, because createDataSourceDefinition builds the work definition from
					// it.
					Object[] remRepAndConnect = loadRemRepAndSnpConnect(mrepo, pConfig
							.getWorkRepositoryDbInfo().getWorkName());
					workRemRep = (SnpRemRep) remRepAndConnect[0];
					workSnpConnect = (SnpConnect) remRepAndConnect[1];
					DataSourceDefinition workDef = createDataSourceDefinition(mrepo, 
															pConfig.getWorkRepositoryDbInfo(), 
															pConfig.getDataSourceSelector(), 
															workSnpConnect);
					try {
						workDs = dsm.getDataSource(workDef);
					} catch (RuntimeException e) {
						throw new RepositoryResourceFailureException(e,
								RepositoryResourceFailureException.RepositoryType.WORK);
					}
				}
				wrepo = createWorkRepository(mrepo, workDs, workSnpConnect, workRemRep);
				// The work repository's version timestamp must equal the master's repository
				// timestamp, or be ATTACHED in any case; a work repository stamped by another
				// master throws WorkRepositoryAlreadyAttachedException.
				if (!mrepo.getRepositoryTimestamp().equals(wrepo.getVersionTimestamp()) && !"ATTACHED".equalsIgnoreCase(wrepo.getVersionTimestamp())) {
					throw new WorkRepositoryAlreadyAttachedException();
				}
			}
			initOdiInstance(pConfig, mrepo, wrepo, dsm);
			// Needs the security manager created in initOdiInstance, so it must follow that call.
			initializeJPS(this);
			synchronized(numOdiInstancesLock) {
				// Incremented only after every step succeeded, so a failed construction never
				// changes the count close uses for leak checks.
				numOdiInstances++;
			}
		} catch (OdiConfigurationException e) {
			// Releases any data sources created so far before rethrowing; runtime failures are
			// additionally wrapped in UncategorizedConfigurationException.
			dsm.release();
			throw e;
		} catch (RuntimeException e) {
			dsm.release();
			throw new UncategorizedConfigurationException(e);
		}
	}

	/**
	 * Loads the work SnpRemRep by name and its linked SnpConnect from the master repository,
	 * returning them as a two-element array: index 0 is the SnpRemRep and index 1 is the
	 * SnpConnect. An unknown name becomes WorkRepositoryNotFoundException and any other failure
	 * OdiRuntimeException.
	 */
	private Object[] loadRemRepAndSnpConnect(MasterRepository pMasterRepository, final String pWorkName) {
		DwgObjectTemplate template = new DwgObjectTemplate(pMasterRepository, null);
		template.setUseAutoCommit(true);
		return (Object[])(template.execute(new IMasterRepositoryDwgObjectCallback() {
			@Override
			public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository) {
				if (pSecurityToken == null) {
					pSecurityToken = new InternalSecurityManager();
				}
				try {
					SnpRemRep workRep = SnpRemRep.getRemRepByName(pWorkName, pMasterRepository,
							pSecurityToken);
					SnpConnect workSnpConnect = (SnpConnect) workRep
							.getLinkRemRepConnect().getInstance();
					// Both objects are detached from the callback's master connection before being
					// returned; loadWorkDataSourceFromSnpConnect attaches one again before use.
					workRep.setRepositoryConnection(null);
					workRep.setSecurityConnection(null);
					workSnpConnect.setRepositoryConnection(null);
					workSnpConnect.setSecurityConnection(null);
					return new Object[] {workRep, workSnpConnect};
				} catch (SnpsInexistantObjectException e) {
					throw new WorkRepositoryNotFoundException(pWorkName);
				} catch (Exception e) {
					throw new OdiRuntimeException(e);
				}
			}
		}));
	}

	/**
	 * Stores the repositories and data source manager, creates the security manager, then sets up
	 * JDBC-only or JPA persistence. The security manager must exist first because
	 * initializeJpaPersistence hands it to the session broker factory.
	 */
	void initOdiInstance(OdiInstanceConfig pConfig, MasterRepository pMasterRepository,
			WorkRepository pWorkRepository, DataSourceManager pDsm) {
		if (pConfig == null) {
			throw new IllegalArgumentException("pConfig must be not null");
		}
		if (pMasterRepository == null) {
			throw new IllegalArgumentException("pMasterRepository must be not null");
		}
		if (pDsm == null) {
			throw new IllegalArgumentException("pDsm must be not null");
		}
		mConfig = pConfig;
		mDataSourceManager = pDsm;
		mMasterRepository = pMasterRepository;
		mWorkRepository = pWorkRepository;
		// Create and intialize SecurityManager
		mSecurityManager = new oracle.odi.core.security.SecurityManager(this);
		// Create and intialize Persitnence services
		if (pConfig.isLimitedPersistenceSupport()) {
			initializeJdbcPersistence();
		} else {
			try {
				initializeJpaPersistence();
			} catch (DatabaseException ex) {
				// Without a work repository a DatabaseException can only be blamed on the master;
				// with one, the master is pinged before the failure is reported against the work
				// repository.
				if ( mWorkRepository == null ) {
					throw new RepositoryResourceFailureException(ex, RepositoryResourceFailureException.RepositoryType.MASTER); 
				}
				/*
				 * if master is ok, DatabaseException could be only from work repo
				 */
				mMasterRepository.ping();
				throw new RepositoryResourceFailureException(ex, RepositoryResourceFailureException.RepositoryType.WORK);
			} 
		}
	}

	/**
	 * Limited persistence: a Spring-backed local transaction manager spans the master data source
	 * and the work data source when present. No entity manager factory is created, so
	 * verifyJpaSupport blocks the entity manager accessors.
	 */
	private void initializeJdbcPersistence() {
		mTransactionManager = new TransactionManagerSpringAdapter(
				new LocalRepositoryDataSourceTransactionManager(mMasterRepository.getDataSource(),
						mWorkRepository != null ? mWorkRepository.getDataSource() : null), null);

	}

	/**
	 * Set by initializeJpaPersistence and read by getDescriptor through its master-session and
	 * work-session members; stays null under limited persistence support.
	 */
	SessionBroker mSessionBroker;

	/**
	 * Builds JPA persistence: a session broker over master and work sessions with shared cache
	 * disabled and optimistic locking taken from the config, wrapped as a ServerSession and served
	 * by an EntityManagerFactoryImpl whose setup returns that session instead of deploying a
	 * persistence unit. It then builds the entity manager factory, transaction manager and change,
	 * pre-commit and commit listeners.
	 */
	private void initializeJpaPersistence() {

		ContextualRepositorySessionBrokerFactoryBean sessionBrokerFactory = new ContextualRepositorySessionBrokerFactoryBean();
		sessionBrokerFactory.setMasterRepository(mMasterRepository);
		sessionBrokerFactory.setWorkRepository(mWorkRepository);
		sessionBrokerFactory.setSecurityManager(mSecurityManager);
		MasterSessionCustomizer msc = new MasterSessionCustomizer(this);
		msc.setSharedCacheEnabled(false);
		msc.setOptimisticLockingEnabled(getConfig().isOptimisticLockingEnabled());	
		WorkSessionCustomizer wsc = new WorkSessionCustomizer(this);
		wsc.setSharedCacheEnabled(false);
		wsc.setOptimisticLockingEnabled(getConfig().isOptimisticLockingEnabled());
		sessionBrokerFactory.setMasterSessionCustomizer(msc);
		sessionBrokerFactory.setWorkSessionCustomizer(wsc);
		sessionBrokerFactory.setSessionLog(new JavaLog());

		// Invoked by hand, as a Spring container would, so the broker exists before getObject
		// returns it.
		sessionBrokerFactory.afterPropertiesSet();
		mSessionBroker = (SessionBroker) sessionBrokerFactory.getObject();
		final ServerSession sessionBroker2ServerSessionAdapter = new SessionBroker2ServerSessionAdapter(
				mSessionBroker);
		SecurityHelper.setSecurityManagerProperty(sessionBroker2ServerSessionAdapter, mSecurityManager);
		// if TopLink LifeCycle support is needed somewhere - that will be the single instance of
		// EntityManagerFactoryImpl what must be used for JPA access
		//
		mEntityManagerFactory = new EntityManagerFactoryImpl(new EntityManagerSetupImpl() {
			{
				// The anonymous setup fills its inherited session and persistence unit fields
				// directly, and deploy below just returns that session, so no persistence.xml
				// lookup or deployment takes place.
				super.session = sessionBroker2ServerSessionAdapter;
				super.persistenceUnitInfo = new SEPersistenceUnitInfo();
			}

			public AbstractSession deploy(ClassLoader realClassLoader, @SuppressWarnings("rawtypes") Map additionalProperties) {
				return super.session;
			}
		}, sessionBroker2ServerSessionAdapter.getProperties());
		//
		// Create JPA entity manager factory
		JpaTopLinkOdiEntityManagerFactory odiemf = new JpaTopLinkOdiEntityManagerFactory(
				mEntityManagerFactory, mMasterRepository, mWorkRepository);
		odiemf.setLazyDatabaseTransaction(false);
		odiemf.initializeCachedTablesList();
		sessionBroker2ServerSessionAdapter.setProperty(
				SessionPropertyHelper.EXCEPTION_TRANSLATOR_PROP_NAME,
				new RepositoryAccessExceptionTranslator());
		// Must be assigned before createEntityManager below, which reads the factory through
		// getOdiEntityManagerFactory.
		mOdiEntityManagerFactory = odiemf;
		mTransactionManager = new TransactionManagerSpringAdapter(
				new JpaOdiTransactionManager(odiemf), odiemf);
		// OdiDAO Support use ODIChangeNotificationManager and thise object must be informed to cache the proper objects
		// and evict them
		mSessionBroker.getEventManager().addListener(
				new OdiChangeNotificationManager.PreCommitListener(odiemf));
		
		// A temporary manager used only while registering change listeners; it is closed at the
		// end of this method.
		IOdiEntityManager em = createEntityManager();
		masterDataChangeListener = new OdiDataChangeListener();
		OdiChangeNotificationManager.addMasterChangeListener(this, em, masterDataChangeListener, null);
		// A development change listener is registered only when a work repository is attached,
		// matching the null check in close.
		if(mWorkRepository != null) {
			workDataChangeListener = new OdiDataChangeListener();
			OdiChangeNotificationManager.addDevelopmentChangeListener(this, em, workDataChangeListener, null);
		}
		commitListener = new OdiCommitListener();
		OdiChangeNotificationManager.addCommitListener(commitListener);
		
		em.close();
	}

	/**
	 * True when either the work session or the master session has a descriptor for the class;
	 * needs the session broker, so it applies to full persistence only.
	 */
	public boolean isPersistable(Class<?> theClass) {
		return (getDescriptor(theClass) != null);
	}

	/**
	 * Gets the configuration of the OdiInstance.
	 * 
	 * @return the given <tt>pConfig</tt> from the constructor
	 */
	public OdiInstanceConfig getConfig() {
		return mConfig;
	}

	/**
	 * Gets the connectivity and {@link DbInfo} of the Master Repository from the configuration used to create this
	 * ODIInstance.
	 * 
	 * @return active connection to Master Repository
	 */
	public MasterRepository getMasterRepository() {
		// Throws IllegalOdiInstanceStateException after close.
		verifyOpen();
		return mMasterRepository;
	}

	/**
	 * Gets the connectivity and {@link DbInfo} of the Work Repository from the configuration used to create this
	 * OdiInstance.
	 * 
	 * @return active connection to Work Repository - null if no Work Repository defined in the {@link OdiInstanceConfig
	 *         # getWorkRepositoryDbInfo()}
	 */
	public WorkRepository getWorkRepository() {
		verifyOpen();
		// Returns null when the configuration names no work repository.
		return mWorkRepository;
	}
	
	/**
	 * Lookup a {@link DataSource} instance based on the passed {@link DataSourceDefinition #}.
	 * 
	 * @param pDefinition
	 *            datasource definition
	 * @return a DataSource instance (never null)
	 */
	public DataSource lookupDataSource(DataSourceDefinition pDefinition) {
		// Uses the same DataSourceManager as the repositories, so the returned data source is
		// released when the instance closes unless releaseDataSource is called earlier.
		verifyOpen();
		Assert.notNull(pDefinition, "pDefinition must not be null");
		return mDataSourceManager.getDataSource(pDefinition);
	}

	/**
	 * Release a individual {@link DataSource} instance based on the passed {@link DataSourceDefinition}. Avoid this
	 * call if you want to increase cache hit percentage.
	 * 
	 * @param pDefinition
	 * 
	 */
	public void releaseDataSource(DataSourceDefinition pDefinition) {
		verifyOpen();
		Assert.notNull(pDefinition, "pDefinition must not be null");
		mDataSourceManager.release(pDefinition);
	}

	/**
	 * The proxy implements only java.sql.Connection, so casting it to a driver-specific connection
	 * type fails.
	 */
	private Connection createConnectionProxy(Repository pRepository, Connection pConnection) {
		return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
				new Class<?>[] { Connection.class }, new TransactionalConnectionInvocationHandler(
						pRepository.getDataSource(), pConnection));
	}

	/**
	 * Creates a new handler per proxy; the proxy holds no entity manager and resolves one on each
	 * call.
	 */
	private IOdiEntityManager createEntityManagerProxy(JpaTopLinkOdiEntityManagerFactory pEntityManagerFactory) {
		return (IOdiEntityManager) Proxy.newProxyInstance(ITopLinkOdiEntityManager.class.getClassLoader(),
				new Class<?>[] { ITopLinkOdiEntityManager.class },
				new TransactionalOdiEntityManagerInvocationHandler(pEntityManagerFactory));
	}

	/**
	 * Gets the JDBC connection to the Master Repository
	 * 
	 * @return active transactional connection to Master Repository
	 */
	public Connection getTransactionalMasterConnection() {
		verifyOpen();
		// Spring's doGetConnection returns the connection bound to the current transaction when
		// there is one and otherwise opens a new one; a SQLException becomes a master resource
		// failure.
		try {
			return createConnectionProxy(getMasterRepository(), DataSourceUtils
					.doGetConnection(getMasterRepository().getDataSource()));
		} catch (SQLException e) {
			throw new RepositoryResourceFailureException(e,
					RepositoryResourceFailureException.RepositoryType.MASTER);
		}
	}

	/**
	 * Gets the JDBC connection to the Work Repository.
	 * 
	 * @return active transactional connection to Work Repository
	 */
	public Connection getTransactionalWorkConnection() {
		verifyOpen();
		try {
			// Needs a work repository, since getWorkRepository returns null when none is
			// configured.
			return createConnectionProxy(getWorkRepository(), DataSourceUtils
					.doGetConnection(getWorkRepository().getDataSource()));
		} catch (SQLException e) {
			throw new RepositoryResourceFailureException(e,
					RepositoryResourceFailureException.RepositoryType.WORK);
		}
	}

	/**
	 * Create the ODI Entity Manager that is bound to the running transaction (something notified in some way that this
	 * is a thread bound transaction)
	 * 
	 * @return the entity manager
	 */
	public IOdiEntityManager getTransactionalEntityManager() {
		verifyOpen();
		verifyJpaSupport();
		// A fresh proxy per call; under limited persistence verifyJpaSupport throws before the
		// cast.
		return createEntityManagerProxy((JpaTopLinkOdiEntityManagerFactory) mOdiEntityManagerFactory);
	}

	/**
	 * Closes ODI Instance. This instance should not be accessed after that point.
	 */
	public void close() {
		// verifyOpen makes a second close throw. Logout time is recorded first, while the security
		// manager and data sources still work; listeners are removed, persistence is shut down,
		// listeners are notified, data sources are released and authentication is cleared, in that
		// order.
		verifyOpen();
		try {
			updateLogoutTimeOnUserActivity();
			if (masterDataChangeListener != null) {
				OdiChangeNotificationManager.removeMasterChangeListener(masterDataChangeListener);
				masterDataChangeListener = null;
			}
			if (workDataChangeListener != null) {
				OdiChangeNotificationManager.removeDevelopmentChangeListener(workDataChangeListener);
				workDataChangeListener = null;
			}
			if (commitListener != null) {
				OdiChangeNotificationManager.removeCommitListener(commitListener);
				commitListener = null;
			}
			// Clear sequence cache
			RepositorySequenceUtils.clear();
			// Only full persistence built an EntityManagerFactoryImpl, so the factory close and
			// session logout are skipped under limited support.
			if (!mConfig.isLimitedPersistenceSupport()) {
				mEntityManagerFactory.close();
				mEntityManagerFactory.getServerSession().logout();
			}
			for (IOdiInstanceListener connectListener : mOdiInstanceListeners) {
				connectListener.afterClose(this);
			}

			getMasterRepository().cleanModeListeners();

			mDataSourceManager.release();
			// The current authentication is captured before the thread and global authentication
			// are cleared, so it can still be closed afterwards.
			Authentication auth = mSecurityManager.getCurrentAuthentication();
			if (mSecurityManager.hasGlobalAuthentication()) {
				mSecurityManager.clearGlobalAuthentication();
			}
			if (mSecurityManager.getCurrentAuthentication() != null) {
				mSecurityManager.clearCurrentThreadAuthentication();
			}
			if ( auth != null ) {
			auth.close();
			}
			synchronized(numOdiInstancesLock) {
				// The count is decremented only in the finally block, so 1 here means this is the
				// last open instance; only then are leaked connections and cursors checked, unless
				// skipLeakChecks was called.
				if (numOdiInstances == 1 && !skipLeakChecks) {
					SnpsConnection.checkForLeakedConnections();
					SnpsQuery.checkForLeakedCursors();
				}
			}
		} catch (RuntimeException e) {
			CoreLogger.LOGGER.log(OdiLevels.FINE, "Exception raised during OdiInstance.close()", e);
			throw e;
		} finally {		
				// Runs even when a step above throws, so a failed close still leaves the instance
				// closed and uncounted.
				mIsClosed = true;
			synchronized (numOdiInstancesLock) {
				numOdiInstances--;
			}

		}
	}

	private void updateLogoutTimeOnUserActivity() {
		// A negative id means no user connection record exists, so no logout time is written.
		long userConnectedId = mSecurityManager.getSnpUserConnectedId();
		if (userConnectedId < 0) {
			return;
		}

		IOdiUserConnectionActivityService service = new OdiUserConnectionActivityServiceImpl(this);
		service.recordLogoutTimeOnUserConnectionInfo(userConnectedId);
	}

	/**
	 * Has this OdiInstance been closed?
	 * 
	 * @return true indicating this OdiInstance has been closed and can no longer be used
	 */
	public boolean isClosed() {
		return mIsClosed;
	}

	private void verifyOpen() {
		if (mIsClosed) {
			throw new IllegalOdiInstanceStateException(Messages.ERR_ODI_INSTANCE_IS_CLOSED);
		}
	}

	private void verifyJpaSupport() {
		if (mConfig.isLimitedPersistenceSupport()) {
			throw new IllegalOdiInstanceStateException(
					Messages.ERR_ODI_INSTANCLE_LIMITED_PERSISTENCE_SUPPORT);
		}
	}

	/**
	 * Create the ODI entity manager that is NOT bound to the running transaction
	 * 
	 * @return the entity manager (never null)
	 */
	public IOdiEntityManager createEntityManager() {
		// Not bound to any transaction; the caller must close it, as initializeJpaPersistence does
		// with its temporary manager.
		verifyOpen();
		verifyJpaSupport();
		return getOdiEntityManagerFactory().createOdiEntityManager();
	}

	/**
	 * Gets ODI Entity Manager Factory
	 * 
	 * @return the entity manager factory
	 */
	public IOdiEntityManagerFactory getOdiEntityManagerFactory() {
		verifyOpen();
		verifyJpaSupport();
		return mOdiEntityManagerFactory;
	}

	/**
	 * Gets Security Manager
	 * 
	 * @return the security manager
	 */
	public oracle.odi.core.security.SecurityManager getSecurityManager() {
		verifyOpen();
		return mSecurityManager;
	}

	/**
	 * Gets associate Transaction Manager to this odiInstance.
	 * 
	 * @return initialized ODI Instance transaction manager.
	 */
	public ITransactionManager getTransactionManager() {
		verifyOpen();
		return mTransactionManager;
	}

	/**
	 * @param pMasterRepository
	 * @return a list of valid Work Repositories or an empty array if none exist
	 */
	public WorkRepository[] getAllWorkRepositories(MasterRepository pMasterRepository) {
		// Passes ignoreEx false, so the first broken work repository makes the call fail.
		return getAllWorkRepositories(pMasterRepository, false);
	}

	/**
	 * @param pMasterRepository
	 * @param ignoreEx
	 * @return either an empty array or exception or skip broken work repositories
	 */
	public WorkRepository[] getAllWorkRepositories(final MasterRepository pMasterRepository, final boolean ignoreEx) {
		// Reads every SnpRemRep from the master repository, builds a data source from each linked
		// SnpConnect through this instance's DataSourceManager and wraps it as a WorkRepository.
		// With ignoreEx true a broken entry is skipped and a failure of the whole listing gives an
		// empty array; with false the first failure propagates, with checked exceptions wrapped in
		// OdiRuntimeException.
		DwgObjectTemplate template = new DwgObjectTemplate(this);
		template.setUseAutoCommit(true);
		Vector<WorkRepository> v = (Vector<WorkRepository>) (template
				.execute(new IMasterRepositoryDwgObjectCallback() {
					public Object doAction(DwgSecurityManager pSecurityToken,
							DwgConnectConnection pMasterRepository) {
						try {
							Vector reps = SnpRemRep.getObjectLst(null, pMasterRepository, pMasterRepository,
									pSecurityToken, null);
							Vector<WorkRepository> wreps = new Vector<WorkRepository>();
		
							for (int i = 0; i < reps.size(); i++) {
								// protect againt broken ones
								try {
									SnpRemRep wr = ((SnpRemRep) reps.elementAt(i));
									SnpConnect workSnpConnect = ((SnpConnect) wr.getLinkRemRepConnect()
											.getInstance());
									DataSourceDefinition workDef = loadWorkDataSourceFromSnpConnect(getMasterRepository(), wr.getRepName(),
											workSnpConnect);
									// Data sources come from this instance's manager, so they stay
									// cached until close.
									DataSource workDs = mDataSourceManager.getDataSource(workDef);
									WorkRepository wrep = createWorkRepository(getMasterRepository(), workDs,
											workSnpConnect, wr);
									wreps.add(wrep);
								} catch (Exception ie) {
									if (!ignoreEx) {
										if (ie instanceof RuntimeException)
											throw (RuntimeException) ie;
										else
											throw new OdiRuntimeException(ie);
									}
		
								}
							}
							return wreps;
						} catch (Exception e) {
							if (ignoreEx) {
								return new Vector<WorkRepository>();
							}
							if (e instanceof RuntimeException)
								throw (RuntimeException) e;
							else
								throw new OdiRuntimeException(e);
						}
					}
				}));
		// The array matches the vector's size, so no repositories gives a zero-length array, never
		// null.
		WorkRepository[] ws = new WorkRepository[v.size()];
		v.copyInto(ws);
		return ws;
	}

	/**
	 * Flushes the given extended entity manager by running an empty transaction around it.
	 * 
	 * @param em
	 */
	public void saveEntityManager(final IOdiEntityManager em) {
		// The empty callback does no work of its own; committing the transaction with em set as
		// the extended entity manager is what writes its pending changes.
		DefaultTransactionDefinition txDef = new DefaultTransactionDefinition();
		txDef.setExtendedEntityManager(em);
		new TransactionTemplate(getTransactionManager(), txDef)
				.execute(new TransactionCallbackWithoutResult() {
					@Override
					public void doInTransactionWithoutResult(ITransactionStatus pTransactionStatus) {
					}
				});
	}

	/**
	 * Casts to the TopLink-backed factory built in initializeJpaPersistence, so it applies to full
	 * persistence only.
	 */
	public void invalidateAllSharedCaches() {
		((JpaTopLinkOdiEntityManagerFactory) mOdiEntityManagerFactory).invalidateAllSharedCaches();
	}

	public void initializeAllIdentityMaps() {
		((JpaTopLinkOdiEntityManagerFactory) mOdiEntityManagerFactory).initializeAllIdentityMaps();
	}

	/**
	 * Re-enable reference table caching that was previously overridden
	 */
	public void enableReferenceTableCaching() {
		// Both customizers act on the single server session behind the factory, covering master
		// and work reference tables together.
		ServerSession session = mEntityManagerFactory.getServerSession();
		MasterSessionCustomizer.enableReferenceTableCaching(session);
		WorkSessionCustomizer.enableReferenceTableCaching(session);
	}

	/**
	 * Make reference table never be cached.
	 */
	public void disableReferenceTableCaching() {
		ServerSession session = mEntityManagerFactory.getServerSession();
		MasterSessionCustomizer.disableReferenceTableCaching(session);
		WorkSessionCustomizer.disableReferenceTableCaching(session);
		// Shared caches are invalidated after disabling so reference rows already cached are not
		// served again.
		invalidateAllSharedCaches();
	}

	public void skipLeakChecks() {
		skipLeakChecks = true;
	}

	/**
	 * Row-level change events are ignored; a set of changed tables is checked against the
	 * factory's caches for invalidation.
	 */
	class OdiDataChangeListener implements IOdiDataChangeEventListener {
		@Override
		public void dataChanged(List<OdiDataChangeEvent> changes, Object object) {
		}

		@Override
		public void tablesChanged(Set<String> tablesChanged, Object object) {
			OdiChangeNotificationManager.checkChangesForCacheInvalidation(mOdiEntityManagerFactory, tablesChanged);
		}
	}
	
	/**
	 * Routes each commit to the master or work lock check for the repository GUID, using the
	 * committing connection.
	 */
	class OdiCommitListener implements IOdiCommitEventListener {
		private void masterCommitEvent(String masterGUID, Connection conn) {
			OdiRepositoryLockManager.checkMasterRepositoryLock(OdiInstance.this, masterGUID, conn);
		}
		
		private void workCommitEvent(String workGUID, Connection conn) {
			OdiRepositoryLockManager.checkWorkRepositoryLock(OdiInstance.this, workGUID, conn);
		}

		@Override
		public void commitEvent(boolean isMaster, String repoGUID, Connection conn) {
			if (isMaster) {
				masterCommitEvent(repoGUID, conn);
			} else {
				workCommitEvent(repoGUID, conn);
			}
		}
	}

	/**
	 * Tries the work session first and then the master session, so a class mapped in both gets the
	 * work descriptor. Exceptions from either lookup are ignored, and null comes back when neither
	 * session knows the class.
	 */
	public ClassDescriptor getDescriptor(Class<?> theClass) {
		ClassDescriptor descriptor = null;
		Session workSession = mSessionBroker.getSessionForName("work-session");
		try {
			descriptor = workSession.getDescriptor(theClass);
			if (descriptor != null)
				return descriptor;
		} catch (Exception ex) {
		}
		Session masterSession = mSessionBroker.getSessionForName("master-session");
		try {
			descriptor = masterSession.getDescriptor(theClass);
			if (descriptor == null)
				return null;
			else
				return descriptor;
		} catch (Exception ex) {
		}
		return null;
	}

	private void setAuditContext(OdiAuditContext pAuditContext) {
		mAuditContext = pAuditContext;
	}

	private void setNeedAudit(boolean pNeedAudit) {
		mNeedAudit = pNeedAudit;
	}

	public OdiAuditContext getAuditContext() {
		return mAuditContext;
	}

	public boolean getNeedAudit() {
		return mNeedAudit;
	}


	/**
	 * Created only when auditing was requested and no auditor is cached yet; the lookup runs
	 * inside doPrivileged. A failure is logged as a warning and null is returned, and because
	 * mAuditor stays null the next call tries again.
	 */
	public Auditor getAuditor() {
		if (mNeedAudit && mAuditor == null) {
			try {
				JpsContext jpsContext = JpsContextFactory.getContextFactory().getContext();
				final AuditService auditService = jpsContext.getServiceInstance(AuditService.class);
				mAuditor = AccessController.doPrivileged(new PrivilegedExceptionAction<Auditor>() {
					public Auditor run() throws AuditException {
						return auditService.getAuditor("ODI");
					}
				});

			} catch (Exception e) {
				CoreLogger.LOGGER.log(OdiLevels.WARNING, "odi.core.OdiInstance.getAuditor() hit error:"
						+ e.getMessage());
			}

		}
		return mAuditor;

	}
	
	public IFinder getFinder(Class pEntityType) {
		// getFinder is on the no-transaction list, so this works outside a transaction.
		return getTransactionalEntityManager().getFinder(pEntityType);
	}
	
	/**
	 * 
	 * @param entity
	 * @param isNew
	 */
	public void saveEntity(IOdiEntity entity, boolean isNew) {
		// Runs persist or merge in its own transaction and rolls back on a runtime exception.
		// After commit, an existing entity takes the version and generated values of the merged
		// copy, because merge returns a different instance; a new entity was persisted in place
		// and needs no copy.
		DefaultTransactionDefinition txDef = new DefaultTransactionDefinition();
		IOdiEntity entity2 = entity;
		ITransactionManager txMgr = getTransactionManager();
		ITransactionStatus txStatus = txMgr.getTransaction(txDef);
		try {
			IOdiEntityManager em = getTransactionalEntityManager();
			if (isNew) {
				em.persist(entity);
			} else {
				entity2 = em.merge(entity);
			}
		} catch (RuntimeException e) {
			txMgr.rollback(txStatus);
			throw e;
		}
		txMgr.commit(txStatus);
		if (entity instanceof OdiKM) {
			// Set only after a successful commit, and only for OdiKM entities.
			SnpTrt.setKMsModified(true);
		}
		if (isNew) {
			return;
		}
		transferMappedEntityAndVersion(entity, entity2);
	}

	public void saveEntity(IOdiEntity entity) {
		// An entity counts as new when isNew() is true or its wasNew field is set. Success stores
		// wasNew false; a failure stores the computed value, so a new entity whose persist failed
		// is still persisted on retry.
		boolean statusOK = true;
		boolean wasNew = getWasNew(entity);
		try {
			saveEntity(entity, wasNew);
		} catch (RuntimeException e) {
			statusOK = false;
			throw e;
		} finally {
			if (statusOK) {
				wasNew = false;
			}
			setWasNew(entity, wasNew);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void setWasNew(IOdiEntity entity, boolean wasNew) {
		Class<? extends IRepositoryEntity> entityClass = null;
		if (entity instanceof AbstractOdiEntity) {
			entityClass = AbstractOdiEntity.class;
		} else if (entity instanceof Root){
			entityClass = Root.class;
		} else {
			throw new IllegalArgumentException("Could not save such entity: " + entity.getClass());
		}
		try {
			java.lang.reflect.Field wasNewField = entityClass.getDeclaredField("wasNew");
			wasNewField.setAccessible(true);
			wasNewField.setBoolean(entity, wasNew);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	@SuppressWarnings("unchecked")
	private boolean getWasNew(IOdiEntity entity) {
		boolean wasNew = false;
		Class<? extends IRepositoryEntity> entityClass = null;
		if (entity instanceof AbstractOdiEntity) {
			entityClass = (AbstractOdiEntity.class);
			wasNew = ((AbstractOdiEntity) entity).isNew() || getWasNew(entity, entityClass);
		} else if (entity instanceof Root) {
			entityClass =  Root.class;
			wasNew = ((Root) entity).isNew() || getWasNew(entity, entityClass);
		} else {
			throw new IllegalArgumentException("Could not save such entity: " + entity.getClass());
		}
		return wasNew;
	}
	
	@SuppressWarnings("unchecked")
	private boolean getWasNew(IOdiEntity entity, Class<? extends IRepositoryEntity> entityClass) {
		boolean wasNew = false;
		try {
			java.lang.reflect.Field wasNewField = entityClass.getDeclaredField("wasNew");
			wasNewField.setAccessible(true);
			wasNew = (Boolean) wasNewField.get(entity);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return wasNew;
	}

	/**
	 * 
	 * @param odiEntity
	 */
	public void removeEntity(final IOdiEntity odiEntity) {
		TransactionTemplate transaction = new TransactionTemplate(getTransactionManager());
		transaction.execute(new TransactionCallbackWithoutResult() {
			@Override
			public void doInTransactionWithoutResult(ITransactionStatus pStatus) {
				IOdiEntityManager entityManager = getTransactionalEntityManager();
				// The entity is merged first because JPA remove needs a managed instance, and the
				// caller's object may be detached.
				entityManager.remove(entityManager.merge(odiEntity));
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	private void transferMappedEntityAndVersion(IOdiEntity entity, IOdiEntity entity2) {
		Class<? extends Object> entityClass = AbstractOdiEntity.class;
		if (entity instanceof Root) {
			entityClass = Root.class;
		}
		try {
			java.lang.reflect.Field intVersionField = entityClass.getDeclaredField("internalVersion");
			intVersionField.setAccessible(true);
			intVersionField.setInt(entity, (Integer) intVersionField.get(entity2));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		@SuppressWarnings("rawtypes")
		ClassDescriptor descriptor = getDescriptor(entity.getClass());
		try {
			transferMappedEntity(descriptor, entity, entity2);
		} catch (RuntimeException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void transferMappedEntity(ClassDescriptor descriptor, Object entity, Object entity2) {
		List<DatabaseMapping> mappings = descriptor.getMappings();
		for (DatabaseMapping mapping : mappings) {
			AttributeAccessor accessor = mapping.getAttributeAccessor();
			if (mapping.isPrimaryKeyMapping()) {
				Object obj = accessor.getAttributeValueFromObject(entity);
				if (obj == null) {
					Object obj2 = accessor.getAttributeValueFromObject(entity2);
					accessor.setAttributeValueInObject(entity, obj2);
				}
			}
			if (!(mapping instanceof ForeignReferenceMapping)
					|| !mapping.isPrivateOwned()) {
				continue;
			}
			if (mapping.isOneToOneMapping()) {
				Object dependent = accessor
						.getAttributeValueFromObject(entity);
				Object dependent2 = accessor
						.getAttributeValueFromObject(entity2);
				if (((OneToOneMapping) mapping).usesIndirection()
						&& !((OneToOneMapping) mapping)
								.getIndirectionPolicy()
								.usesTransparentIndirection()) {
					if (((ValueHolderInterface) dependent).isInstantiated()) {
						dependent = ValueHolderHelper
								.getValue((ValueHolderInterface) dependent);
						dependent2 = ValueHolderHelper
								.getValue((ValueHolderInterface) dependent2);
					} else {
						continue;
					}
				}
				if ((dependent != null) && (dependent2 != null)) {
					ClassDescriptor dependentDescriptor = getDescriptor(dependent
							.getClass());
					transferMappedEntity(dependentDescriptor, dependent,
							dependent2);
				}
			} else if (mapping.isOneToManyMapping()) {
				Collection<Object> children = (Collection) accessor
						.getAttributeValueFromObject(entity);
				OneToManyMapping oneMany = (OneToManyMapping) mapping;
				if (oneMany.usesIndirection()) {
					if (children instanceof IndirectList) {
						if (!((IndirectList) children).isInstantiated()) {
							continue;
						}
					}
				}
				Collection<Object> children2 = (Collection) accessor
						.getAttributeValueFromObject(entity2);
				Iterator<Object> childIterator = children.iterator();
				Iterator<Object> childIterator2 = children2.iterator();
				while (childIterator.hasNext()) {
					Object child = childIterator.next();
					Object child2 = childIterator2.next();
					ClassDescriptor childDescriptor = getDescriptor(child
							.getClass());
					transferMappedEntity(childDescriptor, child, child2);
				}
			}
		}
	}

	public OdiInstance getUserInstance() {
		// Builds the instance through InternalAgentUtils with false as the second argument.
		return InternalAgentUtils.createOdiInstance(this, false);
	}

	/**
	 * @return true if the system property oracle.ogg.core.UseOGGView is set to "true"
	 */
	public static boolean useOGGView() {
		// Only the exact string true enables it, so TRUE or an unset property gives false.
		return (System.getProperty("oracle.ogg.core.UseOGGView", "false").equals("true"));
	}

	public IOdiEntity findById(Class pRequiredType, Serializable pId) {
		// findById is on the no-transaction list, so outside a transaction it runs on a temporary
		// entity manager that is closed after the lookup.
		return getTransactionalEntityManager().findById(pRequiredType, pId);
	}

}
