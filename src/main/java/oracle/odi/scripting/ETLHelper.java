package oracle.odi.scripting;
import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.codeinterpretor.OdiGenerationSimulation;
import com.torrorix.dwg.codeinterpretor.OdiSessionXMLOutputter;
import com.torrorix.dwg.codeinterpretor.SnpGenerationSimulation;
import com.torrorix.dwg.codeinterpretor.SnpGeneratorJournalize;
import com.torrorix.dwg.codeinterpretor.SnpGeneratorSQLCIT;
import com.torrorix.dwg.codeinterpretor.SnpSessionXMLOutputter;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpGrpAction;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpPackage;
import com.torrorix.dwg.dbobj.SnpPop;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.dwg.dbobj.SnpTable;
import com.torrorix.dwg.dbobj.SnpTechno;
import com.torrorix.dwg.dbobj.SnpTrt;
import com.torrorix.dwg.reverse.Reverse;
import com.torrorix.interaction.SnpsAnswer;
import com.torrorix.interaction.SnpsInteractor;
import com.torrorix.interaction.SnpsQuestion;
import com.torrorix.language.SnpsLanguage;
import com.torrorix.language.translator.SnpsTranslatorLang;
import com.torrorix.repository.manager.RepositoryManager;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.tools.core.SimpleMessageFormat;
import com.torrorix.tools.core.SnpsI18NAccessor;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Scanner;
import java.util.Set;
import java.util.Vector;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.odi.adapter.OdiAdapter;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.config.MasterRepositoryDbInfo;
import oracle.odi.core.config.OdiInstanceConfig;
import oracle.odi.core.config.PoolingAttributes;
import oracle.odi.core.config.WorkRepositoryDbInfo;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.logging.RepositorySetupLogger;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.DwgRepositoryConnectConnectionUtils;
import oracle.odi.core.persistence.dwgobject.IMasterRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.TransactionalDwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.bridge.DwgObjectBridgeRegistry;
import oracle.odi.core.persistence.dwgobject.bridge.IDwgObjectBridge;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.core.repository.MasterRepository;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.core.repository.support.RepositoryUtils;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.InvalidAuthenticationAPIUsageException;
import oracle.odi.core.security.PasswordStorageConfiguration;
import oracle.odi.core.security.PermissionDeniedException;
import oracle.odi.core.security.PermissionType;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.adapter.project.IProject;
import oracle.odi.domain.dimension.OdiCube;
import oracle.odi.domain.dimension.OdiDimension;
import oracle.odi.domain.dimension.OdiDimensionalModel;
import oracle.odi.domain.dimension.finder.IOdiCubeFinder;
import oracle.odi.domain.dimension.finder.IOdiDimensionFinder;
import oracle.odi.domain.dimension.finder.IOdiDimensionalModelFinder;
import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.TestUtils;
import oracle.odi.domain.mapping.finder.IMapComponentTypeFinder;
import oracle.odi.domain.mapping.finder.IMappingFinder;
import oracle.odi.domain.mapping.finder.IReusableMappingFinder;
import oracle.odi.domain.mapping.generator.MappingGenerator;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiDataStoreFormatType;
import oracle.odi.domain.model.OdiKey;
import oracle.odi.domain.model.OdiMainPartition;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiModelFolder;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.model.OdiSubModel;
import oracle.odi.domain.model.OdiSubPartition;
import oracle.odi.domain.model.ReferenceColumn;
import oracle.odi.domain.model.finder.IOdiDataStoreFinder;
import oracle.odi.domain.model.finder.IOdiModelFinder;
import oracle.odi.domain.model.finder.IOdiModelFolderFinder;
import oracle.odi.domain.model.finder.IOdiReferenceFinder;
import oracle.odi.domain.model.finder.IOdiSubModelFinder;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.domain.project.ComponentKMLine;
import oracle.odi.domain.project.ExecutionUnitKM;
import oracle.odi.domain.project.IOdiScenarioSource;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiCKMLine;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiIKMLine;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiJKM;
import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.OdiKMTemplate;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.OdiLKMLine;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiRKM;
import oracle.odi.domain.project.OdiSKM;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiUserFunctionImpl;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.OdiUserProcedureLine;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.OdiXKM;
import oracle.odi.domain.project.OdiXKMLine;
import oracle.odi.domain.project.Step;
import oracle.odi.domain.project.StepInterface;
import oracle.odi.domain.project.StepOdiCommand;
import oracle.odi.domain.project.StepOsCommand;
import oracle.odi.domain.project.StepProcedure;
import oracle.odi.domain.project.StepVariable;
import oracle.odi.domain.project.finder.IOdiCKMFinder;
import oracle.odi.domain.project.finder.IOdiFolderFinder;
import oracle.odi.domain.project.finder.IOdiIKMFinder;
import oracle.odi.domain.project.finder.IOdiInterfaceFinder;
import oracle.odi.domain.project.finder.IOdiJKMFinder;
import oracle.odi.domain.project.finder.IOdiKMFinder;
import oracle.odi.domain.project.finder.IOdiKMTemplateFinder;
import oracle.odi.domain.project.finder.IOdiLKMFinder;
import oracle.odi.domain.project.finder.IOdiPackageFinder;
import oracle.odi.domain.project.finder.IOdiProjectFinder;
import oracle.odi.domain.project.finder.IOdiSequenceFinder;
import oracle.odi.domain.project.finder.IOdiUserFunctionFinder;
import oracle.odi.domain.project.finder.IOdiUserProcedureFinder;
import oracle.odi.domain.project.finder.IOdiVariableFinder;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.Filter;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.domain.runtime.loadplan.OdiCaseWhen;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanElement;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStep;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepCase;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepContainer;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepRunScenario;
import oracle.odi.domain.runtime.loadplan.finder.IOdiLoadPlanFinder;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.domain.runtime.scenario.finder.IOdiScenarioFinder;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.finder.IOdiSessionFinder;
import oracle.odi.domain.topology.AbstractOdiDataServer;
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
import oracle.odi.domain.topology.OdiPigDataServer;
import oracle.odi.domain.topology.OdiRepositoryServer;
import oracle.odi.domain.topology.OdiSparkPythonDataServer;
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
import oracle.odi.domain.util.ObfuscatedString;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.domain.xrefs.expression.ExpressionStringBuilder;
import oracle.odi.domain.xrefs.expression.ExpressionStringParser;
import oracle.odi.domain.xrefs.expression.contexts.CompoundExpressionContext;
import oracle.odi.domain.xrefs.expression.contexts.GlobalExpressionContext;
import oracle.odi.domain.xrefs.expression.contexts.OdiDataStoreExpressionContext;
import oracle.odi.domain.xrefs.expression.contexts.OdiProjectExpressionContext;
import oracle.odi.generation.DDLDiff;
import oracle.odi.generation.DDLDifferences;
import oracle.odi.generation.IOdiScenarioGenerator;
import oracle.odi.generation.OdiScenarioGeneratorException;
import oracle.odi.generation.support.DDLGeneratorServiceImpl;
import oracle.odi.generation.support.OdiScenarioGeneratorImpl;
import oracle.odi.impexp.IImportService;
import oracle.odi.impexp.resource.IMassImportExportResource;
import oracle.odi.impexp.support.ImportServiceImpl;
import oracle.odi.interfaces.basic.MappingDefinition;
import oracle.odi.interfaces.interactive.IImpacts;
import oracle.odi.interfaces.interactive.IInterfaceIssue;
import oracle.odi.interfaces.interactive.InterfaceObjectModification;
import oracle.odi.interfaces.interactive.exceptions.OdiInterfaceNotReadyForPersistException;
import oracle.odi.interfaces.interactive.exceptions.UnknownActionException;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionAddDataSet;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionAddFilter;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionAddJoin;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionAddLookup;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionAddNaturalJoin;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionAddSourceDataStore;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnJoinSetJoinProperties;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnStagingAreaSetIndicator;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnStagingAreaSetLogicalSchema;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetColumnSetEnabled;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetColumnSetIndicator;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetMappingSetLocation;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetMappingSetSql;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTemporaryTargetDataStoreAddColumn;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionSetKM;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionSetKMOptionValue;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionSetTargetDataStore;
import oracle.odi.interfaces.interactive.support.aliascomputers.AliasComputerFixed;
import oracle.odi.interfaces.interactive.support.aliascomputers.BasicAliasComputer;
import oracle.odi.interfaces.interactive.support.clauseimporters.ClauseImporterLazy;
import oracle.odi.interfaces.interactive.support.km.optionretainer.KMOptionRetainerHomonymy;
import oracle.odi.interfaces.interactive.support.mapping.automap.AutoMappingComputerColumnName;
import oracle.odi.interfaces.interactive.support.mapping.automap.AutoMappingComputerLazy;
import oracle.odi.interfaces.interactive.support.mapping.choosers.MappingChooserFirst;
import oracle.odi.interfaces.interactive.support.mapping.matchpolicy.MappingMatchPolicyLazy;
import oracle.odi.interfaces.interactive.support.mapping.persistencepolicy.MappingPersistencePolicyDefault;
import oracle.odi.interfaces.interactive.support.sourceset.computers.SourceSetComputerRetainer;
import oracle.odi.interfaces.interactive.support.sourceset.creators.InexistentMappingException;
import oracle.odi.interfaces.interactive.support.sourceset.creators.SourceSetCreatorNew;
import oracle.odi.interfaces.interactive.support.sourceset.nameprovider.SourceSetNameProviderBasicIncrement;
import oracle.odi.interfaces.interactive.support.targetkeychoosers.TargetKeyChooserPrimaryKey;
import oracle.odi.jdbc.datasource.DriverManagerDataSource;
import oracle.odi.languages.ILanguageProvider;
import oracle.odi.languages.support.LanguageProviderImpl;
import oracle.odi.logging.LoggerUtils;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.runtime.agent.InternalRuntimeAgent;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.invocation.ExecutionInfo;
import oracle.odi.runtime.agent.invocation.RemoteRuntimeAgentInvoker;
import oracle.odi.runtime.agent.invocation.support.InternalRemoteRuntimeAgentInvoker;
import oracle.odi.runtime.agent.support.InternalAgentUtils;
import oracle.odi.setup.AuthenticationConfiguration;
import oracle.odi.setup.IMasterRepositorySetup;
import oracle.odi.setup.IWorkRepositorySetup;
import oracle.odi.setup.RepositorySetupException;
import oracle.odi.setup.TechnologyName;
import oracle.odi.setup.support.MasterRepositorySetupImpl;
import oracle.odi.setup.support.WorkRepositorySetupImpl;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Helper that connects to, or creates, master and work repositories and finds or creates topology
 * and load plan objects.
 *
 * Find-or-create helpers for repository objects. Lookups try the transaction cache first, then a
 * finder or the parent object's collection, and the create methods finally build, cache and
 * persist a new object. Caching only happens while getCurrentTxn returns non-null.
 *
 * Helpers that find, create, import and remove ODI repository objects (projects,
 * knowledge modules, folders, interfaces, models and procedures) and that generate
 * DDL and sessions.
 *
 * Scripting helpers that change an interface through actions on its interactive helper. None of
 * these methods persists anything; preparePersistInterface readies the interface for that step.
 *
 * Helper class for scripting ODI extract-transform-load operations.
 *
 * Some helpful methods when testing with ODI
 *
 * Scripting helper that exposes repository finders, generates scenarios or simulated sessions from
 * packages and procedures, and finds or creates knowledge-module objects.
 */
public class ETLHelper {

    /**
     * JDBC driver, URL, user and password for one repository schema.
     *
     * Internal class to encapsulate JDBC connection information
     */
    public static class ConnectionInfo {
        public String mJdbcDriver = null;

        public String mUrl = null;

        public String mUser = null;

        public String mPassword = null;

        public ConnectionInfo() {
            // init to nulls
        }

        public ConnectionInfo(String jdbcdriver, String url, String user, String password) {
            mJdbcDriver = jdbcdriver;
            mUrl = url;
            mUser = user;
            mPassword = password;
        }

        /**
         * All four fields must be non-null and non-empty.
         */
        public boolean isComplete() {
            return mJdbcDriver != null && mJdbcDriver.length() > 0 && mUrl != null && mUrl.length() > 0 && mUser != null
                    && mUser.length() > 0 && mPassword != null && mPassword.length() > 0;
        }

        @Override
        public String toString() {
            return mUser + "/******@" + mUrl;
        }

    }

    // ########################################################################
    // ########################################################################
    // Administrator
    // ========================================================================
    // SqlLine information for user creation/destruction
    // ========================================================================
    /**
     * SQLLine information so we have a single place to keep our list of
     * user creation and destruction information.
     */
    public static class SqlLineInfo {
        public String m_sqlLine;

        public boolean m_ignoreError = false;

        public boolean m_exitOnError = false;

        public boolean m_onSuccess = false; // If true, exec only when the previous statement succeeded.

        public boolean m_loggingEnabled = true;

        public SqlLineInfo(String sqlLine, boolean ignoreError, boolean exitOnError, boolean onSuccess,
                boolean loggingEnabled) {
            m_sqlLine = sqlLine;
            m_ignoreError = ignoreError;
            m_exitOnError = exitOnError;
            m_onSuccess = onSuccess;
            m_loggingEnabled = loggingEnabled;
        }
    }

    /**
     * Connection info for an administrative account, plus the SQL lines it runs.
     */
    public static class AdminConnectionInfo extends ConnectionInfo {

        public List<SqlLineInfo> m_sqlLineList = null;

        public boolean m_isReposUserCreation = false;

        public AdminConnectionInfo() {}

        /**
         * Only the four connection fields are copied. The SQL list starts null and
         * m_isReposUserCreation starts false.
         */
        public AdminConnectionInfo(ConnectionInfo info) {
            mJdbcDriver = info.mJdbcDriver;
            mUrl = info.mUrl;
            mUser = info.mUser;
            mPassword = info.mPassword;
        }

        public void addSqlLine(String line, boolean ignoreError) {
            if (m_sqlLineList == null) {
                m_sqlLineList = new ArrayList<SqlLineInfo>();
            }
            // Lines added this way either ignore errors or stop the batch. They never depend on
            // the previous line, and logging is on.
            SqlLineInfo info = new SqlLineInfo(line, ignoreError, !ignoreError, false, true);
            m_sqlLineList.add(info);
        }
    }

    /**
     * Public and static, so one logger is shared by all instances.
     *
     * A single shared logger for all ETLHelper instances.
     */
    public static Logger JAVA_LOGGER = Logger.getLogger(ETLHelper.class.getName());

    protected ETLHelper() {
        // make constructor non-public
    }

    private OdiAdapter mAdapter = null;

    /**
     * @return the mAdapter
     */
    public OdiAdapter getOdiAdapter() {
        return mAdapter;
    }

    /**
     * @param adapter the mAdapter to set
     */
    public void setOdiAdapter(OdiAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * AgentETLHelper is loaded reflectively when present. Any failure falls back to a plain
     * ETLHelper, whether the class is absent, has no usable no-arg constructor, or is not an
     * ETLHelper, since the ClassCastException is caught too.
     */
    private static ETLHelper createInstance(OdiInstance odiInstance, OdiAdapter adapter) {
        ETLHelper theInstance = null;
        try {
            @SuppressWarnings("unchecked")
            Class<ETLHelper> agentETLHelperClass =
                (Class<ETLHelper>)Class.forName("oracle.odi.scripting.AgentETLHelper");
            ETLHelper agentETLHelperInstance = agentETLHelperClass.newInstance();
            theInstance = agentETLHelperInstance;
        } catch (Exception ex) {
            JAVA_LOGGER.log(Level.INFO, "Cannot find AgentETLHelper.");
        }
        if (theInstance == null) {
            theInstance = new ETLHelper();
        }
        theInstance.mOdiInstance = odiInstance;
        theInstance.mAdapter = adapter;
        return theInstance;
    }

    public static ETLHelper getInstance(OdiInstance odiInstance, IOdiEntityManager em) {
        return createInstance(odiInstance, OdiAdapter.getInstance(em));
    }

    public static ETLHelper getInstance(OdiInstance odiInstance) {
        if (odiInstance == null) {
            // With no instance, the helper gets an adapter built from a null entity manager.
            return getInstance(null, null);
        }
        ETLHelper theInstance =
            createInstance(odiInstance, OdiAdapter.getInstance(odiInstance.getTransactionalEntityManager()));
        return theInstance;
    }


    private OdiInstance mOdiInstance = null;

    public void setOdiInstance(OdiInstance instance) {
        mOdiInstance = instance;
    }

    /**
     * Clears the thread's authentication and closes it. The finally block closes the instance even
     * when that step throws, for example when there is no current authentication, and it runs
     * despite the return in the catch.
     */
    public void releaseRepositoryConnection() {
        try {
            if (mOdiInstance == null)
                return;
            if (mOdiInstance.isClosed())
                return;
            Authentication auth = mOdiInstance.getSecurityManager().getCurrentAuthentication();
            mOdiInstance.getSecurityManager().clearCurrentThreadAuthentication();
            auth.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        } finally {
            if (mOdiInstance != null && !mOdiInstance.isClosed()) {
                mOdiInstance.close();
                // Nulling the field makes later calls return at the first check.
                mOdiInstance = null;
            }
        }
    }

    public OdiInstance getOdiInstance() {
        return mOdiInstance;
    }

    private OdiInstance createOdiInstance(boolean createWorkRepositoryConnection) {
        if (mOdiInstance != null) {
            // The previous instance is closed before the field is overwritten.
            release();
        }

        mOdiInstance = OdiInstance.createInstance(createOdiInstanceConfig(createWorkRepositoryConnection));
        try {
            // odiPassword must be non-null. The authentication is bound to the calling thread
            // only.
            Authentication auth = mOdiInstance.getSecurityManager().createAuthentication(odiUserName, odiPassword.toCharArray());
            mOdiInstance.getSecurityManager().setCurrentThreadAuthentication(auth);
        } catch (RuntimeException e) {
            JAVA_LOGGER.log(Level.SEVERE, "Error while creating authentication for ODI instance.");
            // A failed login closes the new instance and clears the field before rethrowing.
            // Checked exceptions are wrapped as RuntimeException.
            release();
            throw e;
        } catch (Exception ex) {
            JAVA_LOGGER.log(Level.SEVERE, "Error while creating authentication for ODI instance.");
            release();
            throw new RuntimeException(ex);
        }
        try {
            // An adapter failure is only printed, and mAdapter keeps its previous value.
            mAdapter = OdiAdapter.getInstance(mOdiInstance.getTransactionalEntityManager());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mOdiInstance;
    }

    // Master repository information
    protected ConnectionInfo masterConnectionInfo = new ConnectionInfo();

    protected int masterRepositoryId = 0;

    // Work repository information
    /**
     * Passed to remote agent invocations as the work repository name.
     *
     * The name of the odi work repository
     */
    protected String workRepositoryName = null;

    protected String workRepositoryPassword = null;

    protected TechnologyName masterTechnologyName = null;

    /**
     * Both ids default to 0 until a connect or create method sets them.
     */
    protected int workRepositoryId = 0;

    protected ConnectionInfo workConnectionInfo = new ConnectionInfo();

    protected TechnologyName workTechnologyName = null;

    protected String odiUserName = null;

    protected String odiPassword = null;

    /**
     * Keyed by session id code. This holds the repository session number for each remote execution
     * started with a non-empty code.
     *
     * Map from session Identifier Code to session number
     */
    private Map<String, Number> m_sessionIdMap = new LinkedHashMap<String, Number>();

    /**
     * Same keys as m_sessionIdMap, with the string "true" or "false". A key with "true" is skipped
     * by waitForAllExecutingSessionsForAgent.
     *
     * Flag showing DONE status of executed sessions, keyed by session Identifier Code.
     */
    private Map<String, String> m_sessionDoneMap = new LinkedHashMap<String, String>();

    /**
     * Keyed by project code. Holds the KM import path last given to findOrCreateProject for that
     * project.
     */
    private Map<String, String> m_kmImportPathMap = new LinkedHashMap<String, String>();

    /**
     * Keyed by project code. Each set holds encoded "type::name[::path]" strings. The outer map
     * keeps projects in insertion order, but the HashSet gives no order to the KMs within a
     * project, and it drops duplicates of the same string.
     */
    private Map<String, Set<String>> m_projectKMImportMap = new LinkedHashMap<String, Set<String>>();

    protected OdiInstanceConfig createOdiInstanceConfig() {
        return createOdiInstanceConfig(true);
    }

    /**
     * The master password must be non-null. With includeWorkRepos false the work info is null and
     * only the master repository is configured.
     */
    protected OdiInstanceConfig createOdiInstanceConfig(boolean includeWorkRepos) {
        MasterRepositoryDbInfo masterInfo =
            new MasterRepositoryDbInfo(masterConnectionInfo.mUrl, masterConnectionInfo.mJdbcDriver,
                                       masterConnectionInfo.mUser, masterConnectionInfo.mPassword.toCharArray(),
                                       new PoolingAttributes());
        WorkRepositoryDbInfo workInfo = null;
        if (includeWorkRepos) {
            workInfo = new WorkRepositoryDbInfo(workRepositoryName, new PoolingAttributes());
        }
        return new OdiInstanceConfig(masterInfo, workInfo);
    }

    public OdiAdapter getAdapter() {
        return mAdapter;
    }

    MultiCallTransactionTemplate m_currentTxn = null;

    public void setCurrentTxn(MultiCallTransactionTemplate txn) {
        m_currentTxn = txn;
    }

    public MultiCallTransactionTemplate getCurrentTxn() {
        return m_currentTxn;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Common
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    protected ResourceBundle testCaseBundle = null;

    public final void init() throws Exception {
    }

    public final void release() {
        releaseRepositoryConnection();
    }

    public void getReposConnectInfoFromResourceBundle(String resourceBundleName, String type) {
        try {
            // This local bundle shadows the field, so testCaseBundle stays null.
            ResourceBundle testCaseBundle = ResourceBundle.getBundle(resourceBundleName);
            masterConnectionInfo.mJdbcDriver = testCaseBundle.getString("repository.master.driver");
            masterConnectionInfo.mUrl = testCaseBundle.getString("repository.master.url");
            masterConnectionInfo.mUser = testCaseBundle.getString("repository.master.username");
            masterConnectionInfo.mPassword = testCaseBundle.getString("repository.master.password");
            workRepositoryName = testCaseBundle.getString("repository.work.name");
            workRepositoryPassword =
                    getResourceBundleString(testCaseBundle, "repository.work.password", workRepositoryName);
            // The work repository password keeps at most its first 10 characters, so a
            // 12-character value "abcdefghijkl" becomes "abcdefghij". When the key is missing, the
            // repository name is used as the password and is truncated the same way.
            if (workRepositoryPassword.length() > 10) {
                workRepositoryPassword = workRepositoryPassword.substring(0, 10);
            }
            masterTechnologyName = TechnologyName.valueOf(testCaseBundle.getString("repository.master.technologyName"));
            // Only type "work" loads the work connection. Any other value loads just the master
            // settings, and a null type throws and is caught below.
            if (type.equals("work")) {
                workConnectionInfo.mJdbcDriver = testCaseBundle.getString("repository.work.driver");
                workConnectionInfo.mUrl = testCaseBundle.getString("repository.work.url");
                workConnectionInfo.mUser = testCaseBundle.getString("repository.work.username");
                // The work connection password is read again here without truncation, so it can
                // differ from workRepositoryPassword.
                workConnectionInfo.mPassword = testCaseBundle.getString("repository.work.password");
                workTechnologyName = TechnologyName.valueOf(testCaseBundle.getString("repository.work.technologyName"));
            }

            odiUserName = testCaseBundle.getString("odi.username");
            odiPassword = testCaseBundle.getString("odi.password");

        } catch (Exception ex) {
            // Fields read before the failing key keep their new values, and later ones keep their
            // old values. The exception is logged, not thrown.
            String errMsg = "Missing resource in: " + resourceBundleName;
            JAVA_LOGGER.log(Level.SEVERE, errMsg, ex);
        }
    }

    /**
     * Returns defaultValue only when the key is missing. Other exceptions propagate.
     */
    protected String getResourceBundleString(ResourceBundle bundle, String key, String defaultValue) {
        String value = defaultValue;
        try {
            value = bundle.getString(key);
        } catch (MissingResourceException ex) {
            JAVA_LOGGER.log(Level.INFO, "Resource bundle key " + key + " not found.");
        }
        return value;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Master repository creation
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    public void executeAdmin(AdminConnectionInfo adminConnectionInfo, boolean loggingEnabled) {
        executeAdmin(adminConnectionInfo, null, null, loggingEnabled);
    }

    public void executeAdmin(AdminConnectionInfo adminConnectionInfo, String user, String password, boolean loggingEnabled) {
        if (adminConnectionInfo == null) {
            return;
        }
        // A connection failure is logged and rethrown unchanged.
        DataSource ds = this.createDataSource(adminConnectionInfo);
        try {
            assertValidDataSource(ds);
        }
        catch (RuntimeException ex) {
            JAVA_LOGGER.log(Level.SEVERE,
                            "Cannot connect to admin user, when attempting to execute an admin statement.");
            throw ex;
        }

        List<SqlLineInfo> lineInfoList = adminConnectionInfo.m_sqlLineList;
        Connection conn = null;
        Statement stmt = null;
        boolean success = true;
        try {
            conn = ds.getConnection();
            stmt = conn.createStatement();
            // m_sqlLineList must be non-null. The copy constructor and the no-arg constructor
            // leave it null until addSqlLine is called.
            for (SqlLineInfo lineInfo : lineInfoList) {
                // A line flagged m_onSuccess runs only if the last line that actually ran
                // succeeded. success starts true, so a flagged first line still runs, and skipped
                // lines leave success unchanged, so a chain of flagged lines after a failure is
                // skipped as a whole.
                if (lineInfo.m_onSuccess && !success) {
                    continue;
                }
                String lineText = lineInfo.m_sqlLine;
                // Placeholders are replaced only when both user and password are non-empty.
                // Otherwise %user% and %password% reach the database literally.
                if (user != null && user.length() > 0 && password != null && password.length() > 0) {
                    // Replace the %user% and %password% placeholders with the given credentials
                    lineText = lineText.replace("%user%", user);
                    lineText = lineText.replace("%password%", password);
                }
                try {
                    // Only text whose first characters are SELECT, in any case, runs as a query
                    // and has its rows logged. Everything else, including a SELECT with leading
                    // whitespace, goes through execute.
                    if ( lineText.toUpperCase().startsWith("SELECT")) {
                        ResultSet rset = stmt.executeQuery(lineText);
                        ResultSetMetaData rsMeta = rset.getMetaData();
                        int colCount = rsMeta.getColumnCount();
    
                        StringBuffer rowBuff = new StringBuffer();
                        boolean hasRow = rset.next();
                        if (hasRow) {
                            // The header uses the unsubstituted line so credentials stay out of
                            // the log.
                            JAVA_LOGGER.info("Result set for " + lineInfo.m_sqlLine + ":");
                        }
                        while (hasRow) {
                            rowBuff.setLength(0);
                            for (int i = 1; i <= colCount; i++) {
                                // Columns are joined with ", " and a null column prints as "null",
                                // so a row (1, NULL) logs as "1, null".
                                rowBuff.append((i != 1 ? ", " : "") + rset.getString(i));
                            }
                            hasRow = rset.next();
                            JAVA_LOGGER.info(rowBuff.toString());
                        }
                    }
                    else {    
                        stmt.execute(lineText);
                    }
                    success = true;
                    if (loggingEnabled && lineInfo.m_loggingEnabled) {
                        // Log the statement before substitution so credentials are not written out
                        JAVA_LOGGER.log(Level.FINER, "Successful execution of statement: " + lineInfo.m_sqlLine);
                    }
                } catch (SQLException ex) {
                    success = false;
                    String errMsg = "Cannot execute sql statement: " + lineInfo.m_sqlLine + "\n" + ex.getMessage();
                    JAVA_LOGGER.log(Level.WARNING, errMsg);
                    // Exiting here stops the remaining lines without an exception. The finally
                    // block still closes the connection. addSqlLine sets exitOnError to the
                    // inverse of ignoreError, so the throw below is reached only for lines built
                    // with both flags false.
                    if (lineInfo.m_exitOnError) {
                        return;
                    }
                    if (!lineInfo.m_ignoreError) {
                        throw new OdiRuntimeException(errMsg, ex);
                    }
                }
            }
        } catch (SQLException ex) {
            String errMsg = "Cannot open connection or create statement for administrative sql execution.";
            JAVA_LOGGER.log(Level.SEVERE, errMsg);
            throw new OdiRuntimeException(errMsg);
        } finally {
            // Closing the connection also closes its statement and any open result set under JDBC.
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (SQLException ex) {
                String errMsg = "Cannot close admin connection.";
                JAVA_LOGGER.log(Level.SEVERE, errMsg, ex);
            }
        }

    }
    
    public void findOrCreateMasterRepository(
    		int reposId, 
    		boolean create, 
    		String resourceBundleName, 
    		AdminConnectionInfo adminConnectionInfo) {
        getReposConnectInfoFromResourceBundle(resourceBundleName, "master");
        findOrCreateMasterRepository(reposId, create, adminConnectionInfo);
    }


	public void findOrCreateMasterRepository(
    		int reposId, 
    		boolean create, 
    		String pMasterTechnologyName,
    		String pOdiUserName,
			String pOdiPassword,
    		ConnectionInfo pMasterConnectionInfo, 
    		AdminConnectionInfo adminConnectionInfo) {
		
		masterConnectionInfo.mJdbcDriver = pMasterConnectionInfo.mJdbcDriver;
        masterConnectionInfo.mUrl = pMasterConnectionInfo.mUrl;
        masterConnectionInfo.mUser = pMasterConnectionInfo.mUser;
        masterConnectionInfo.mPassword = pMasterConnectionInfo.mPassword;
        // valueOf throws for a null or unknown name after the connection fields are already
        // overwritten, so a failure leaves them changed.
        masterTechnologyName = TechnologyName.valueOf(pMasterTechnologyName);
        
        odiUserName = pOdiUserName;
        odiPassword = pOdiPassword;
	    findOrCreateMasterRepository(reposId, create, adminConnectionInfo);
	}
                
    public void findOrCreateMasterRepository(
    		int reposId, 
    		boolean create, 
    		AdminConnectionInfo adminConnectionInfo) {
        try {
            // An open instance is reused when only its driver and URL match. User and password are
            // not compared, so changing only the user keeps the old connection.
            if ((getOdiInstance() != null) && (! getOdiInstance().isClosed())) {
                OdiInstanceConfig config = getOdiInstance().getConfig();
                MasterRepositoryDbInfo dbInfo = config.getMasterRepositoryDbInfo();
                MasterRepository masterRepos = getOdiInstance().getMasterRepository();
                if ((masterRepos != null) &&
                    (masterConnectionInfo != null) &&
                    (masterConnectionInfo.mUser != null) && 
                    (masterConnectionInfo.mJdbcDriver != null) &&
                    (masterConnectionInfo.mUrl != null) &&
                    (masterConnectionInfo.mJdbcDriver.equals(dbInfo.getJdbcDriver())) &&
                    (masterConnectionInfo.mUrl.equals(dbInfo.getJdbcUrl()))) {
                    return;
                }
            }
            // The old instance is released before validation, so a failure below leaves no
            // instance behind.
            release();

            if (masterConnectionInfo.mJdbcDriver == null || masterConnectionInfo.mJdbcDriver.length() == 0 ||
                masterConnectionInfo.mUrl == null || masterConnectionInfo.mUrl.length() == 0 ||
                masterConnectionInfo.mUser == null || masterConnectionInfo.mUser.length() == 0 ||
                masterConnectionInfo.mPassword == null || masterConnectionInfo.mPassword.length() == 0 ||
                masterTechnologyName == null || masterTechnologyName.toString().length() == 0) {
                String errorString = "Missing or incomplete master repository connection information.";
                JAVA_LOGGER.log(Level.SEVERE, errorString);
                throw new RuntimeException(errorString);
            }

            JAVA_LOGGER.info("Attempt to connect to master repository using: " + masterConnectionInfo.toString());

            DataSource ds = createMasterDataSource();
            boolean isNewUser = false;
            // The admin lines run only when the master user cannot connect. The master user and
            // password fill the placeholders, and isNewUser then skips the existing-repository and
            // version checks.
            if (adminConnectionInfo != null && ! isValidDataSource(ds)) {
                JAVA_LOGGER.log(Level.WARNING, "Attempting to create repository user: " + masterConnectionInfo.mUser + "/******");
                executeAdmin(adminConnectionInfo, masterConnectionInfo.mUser, masterConnectionInfo.mPassword, true);
                isNewUser = true;
            }
            assertValidDataSource(ds);

            if (isNewUser || ! isExpectedMasterRepository(ds)) {
                if (! isNewUser && isIncorrectMasterRepositoryVersion(ds)) {
                    String errMsg =
                        "Master repository " + masterConnectionInfo.toString() +
                        " is not the correct version.  Run repository upgrade before connecting";
                    JAVA_LOGGER.log(Level.SEVERE, errMsg);
                    throw new OdiRuntimeException(errMsg);
                }
                // Creation needs the create flag even for a user that was just created.
                if (! create) {
                    String errMsg =
                        "User does not exist, or a master repository does not exist at the specified user name: " +
                        masterConnectionInfo.mUser + ". Create option is not specified, so processing will be halted.";
                    JAVA_LOGGER.log(Level.SEVERE, errMsg);
                    throw new OdiRuntimeException(errMsg);
                }

                // The repository id is stored only on the creation path.
                masterRepositoryId = reposId;

                //It looks like there is no master repository
                //Create a new one
                JAVA_LOGGER.log(Level.WARNING, "Master repository does not exist => Creating a new master repository...");
                createMasterRepository();
                JAVA_LOGGER.log(Level.WARNING, "Master repository creation done");
            }
            try {
                // The instance connects to the master repository only, with no work repository.
                createOdiInstance(false);
            } catch (RuntimeException e) {
                JAVA_LOGGER.log(Level.SEVERE, "Error while initializing OdiInstance with master repository connection.");
                throw e;
            }
        } catch (Exception e) {
            // Every failure, including OdiRuntimeException, leaves wrapped once more in
            // OdiRuntimeException.
            throw new OdiRuntimeException(e);
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Work repository creation/validation
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void findOrCreateWorkRepository(int reposId, boolean create, String resourceBundleName,
                                           AdminConnectionInfo adminConnectionInfo) {
        getReposConnectInfoFromResourceBundle(resourceBundleName, "work");
        findOrCreateWorkRepository(reposId, create, adminConnectionInfo);
    }

    public void findOrCreateWorkRepository(int reposId, boolean create, String pWorkReposName,
                                           String pWorkTechnologyName,
                                           String pOdiUserName,
                                           String pOdiPassword,
                                           ConnectionInfo pWorkConnectionInfo,
                                           AdminConnectionInfo adminConnectionInfo) {
        workRepositoryName = pWorkReposName;
        workConnectionInfo.mJdbcDriver = pWorkConnectionInfo.mJdbcDriver;
        workConnectionInfo.mUrl = pWorkConnectionInfo.mUrl;
        workConnectionInfo.mUser = pWorkConnectionInfo.mUser;
        workConnectionInfo.mPassword = pWorkConnectionInfo.mPassword;
        workTechnologyName = TechnologyName.valueOf(pWorkTechnologyName);
        // The work connection doubles as the master connection only while no master URL is set,
        // for example on a first call.
        if (masterConnectionInfo.mUrl == null) {
	        masterConnectionInfo.mJdbcDriver = pWorkConnectionInfo.mJdbcDriver;
	        masterConnectionInfo.mUrl = pWorkConnectionInfo.mUrl;
	        masterConnectionInfo.mUser = pWorkConnectionInfo.mUser;
	        masterConnectionInfo.mPassword = pWorkConnectionInfo.mPassword;
	        masterTechnologyName = TechnologyName.valueOf(pWorkTechnologyName);
        }
        odiUserName = pOdiUserName;
        odiPassword = pOdiPassword;
        findOrCreateWorkRepository(reposId, create, adminConnectionInfo);
    }

    /**
     * Find or create a work repository on an existing master repository
     * 
     * @param reposId
     *            - id of the work repository to create
     * @param create
     *            - true if you want to create work repository if not present in
     *            master
     * @param adminConnectionInfo
     *            - connection info for creating the database schema for the work
     *            repository if needed
     */
    private void findOrCreateWorkRepository(int reposId, boolean create, AdminConnectionInfo adminConnectionInfo) {
        try {
            if (getOdiInstance() != null && !getOdiInstance().isClosed())
            // The OM already exists, check if it refers to the same
            // work repository as provided by the caller through the
            // work repository connection information
            {
                OdiInstanceConfig config = getOdiInstance().getConfig();
                MasterRepositoryDbInfo masterDbInfo = config.getMasterRepositoryDbInfo();
                WorkRepositoryDbInfo dbInfo = config.getWorkRepositoryDbInfo();
                WorkRepository workRepos = getOdiInstance().getWorkRepository();
                if (workRepos != null) {
                    workRepos.getLegacyConnectionDef();
                    // Url, user, driver and work repository name must match
                    // the ones already set in the OdiInstanceConfig
                    if (masterConnectionInfo != null
                        && masterConnectionInfo.mUser != null
                        && workConnectionInfo.mJdbcDriver != null
                        && masterConnectionInfo.mUrl != null
                        && workRepositoryName != null
                        && workRepositoryName.equals(dbInfo.getWorkName())
                        && masterConnectionInfo.mUser.equals(masterDbInfo.getJdbcUsername())
                        && masterConnectionInfo.mJdbcDriver.equals(masterDbInfo.getJdbcDriver())
                        && masterConnectionInfo.mUrl.equals(masterDbInfo.getJdbcUrl())) {
                        // Returning here keeps the open instance and skips every validation below.
                        return;
                    }
                }
            }

            // We need to (re)connect
            release(); // Close OM

            workRepositoryId = reposId;
            // A null or empty name becomes "WORKREP". That value stays in the field for later
            // calls.
            if (workRepositoryName == null || workRepositoryName.length() == 0)
                workRepositoryName = "WORKREP";

            // Check work repository connection information
            if (workConnectionInfo.mJdbcDriver == null || workConnectionInfo.mJdbcDriver.length() == 0
                || workConnectionInfo.mUrl == null || workConnectionInfo.mUrl.length() == 0
                || workConnectionInfo.mUser == null || workConnectionInfo.mUser.length() == 0
                || workConnectionInfo.mPassword == null || workConnectionInfo.mPassword.length() == 0
                || workTechnologyName == null || workTechnologyName.toString().length() == 0) {
                // Throwing this means nothing has been connected yet. The outer catch wraps it in
                // an OdiRuntimeException.
                String errorString = "Missing or incomplete work repository connection information.";
                JAVA_LOGGER.log(Level.SEVERE, errorString);
                throw new RuntimeException(errorString);
            }

            JAVA_LOGGER.info("Attempt to connect to master repository using: " + masterConnectionInfo.toString());
            DataSource ds = createDataSource(workConnectionInfo);
            // The repository user is created only when admin info is supplied and the first
            // connection attempt fails. The attempt is repeated right below, so failing to create
            // the user still throws.
            if (adminConnectionInfo != null && !isValidDataSource(ds)) {
                // Repository user doesn't exist, attempt to create it
                JAVA_LOGGER.log(Level.WARNING, "Attempting to create repository user: "
                                               + workConnectionInfo.mUser
                                               + "/******");
                // The last argument is true, and the work user and password are passed in.
                executeAdmin(adminConnectionInfo, workConnectionInfo.mUser, workConnectionInfo.mPassword, true);
            }
            // Check database schema for work repository exists and is accessible
            assertValidDataSource(ds);

            if (create) {
                // Create work repository database schema and import descriptor if needed
                if (getOdiInstance() == null) {
                    // createWorkRepository needs an instance to build its setup object, so one
                    // without a work repository connection is opened first when none exists.
                    createOdiInstance(false);
                }

                createWorkRepository();
            }

            // Connect to work repository
            try {
                createOdiInstance(true); // connect to the work repo and store
                                         // connection details in OdiInstanceConfig
            } catch (RuntimeException e) {
                // This logs at INFO and rethrows. The outer catch then logs the same error at
                // SEVERE and wraps it.
                JAVA_LOGGER.log(Level.INFO, "Error while initializing OdiInstance", e);
                throw e;
            }
        } catch (Exception e) {
            JAVA_LOGGER.log(Level.SEVERE, "Error while connecting to or creating work repository", e);
            throw new OdiRuntimeException(e);
        }
    }

    private DataSource createMasterDataSource() {
        DriverManagerDataSource ds = new DriverManagerDataSource();
        ds.setDriverClassName(masterConnectionInfo.mJdbcDriver);
        ds.setUrl(masterConnectionInfo.mUrl);
        ds.setUsername(masterConnectionInfo.mUser);

        // A null password is passed on as a null char array.
        ds.setPasswordAsCharArray(masterConnectionInfo.mPassword != null ? masterConnectionInfo.mPassword.toCharArray()
                                                                        : null);

        return ds;
    }

    public DataSource createDataSource(ConnectionInfo connInfo) {
        DriverManagerDataSource ds = new DriverManagerDataSource();
        ds.setDriverClassName(connInfo.mJdbcDriver);
        ds.setUrl(connInfo.mUrl);
        ds.setUsername(connInfo.mUser);

        // A null password is passed on as a null char array.
        ds.setPasswordAsCharArray(connInfo.mPassword != null ? connInfo.mPassword.toCharArray() : null);

        return ds;
    }

    /**
     * @param pDataSource
     * @throws RuntimeException
     *             in case a connection to the given database cannot be opened
     */
    public void assertValidDataSource(DataSource pDataSource) {
        // Connect to the database to verify its existence and accessibility
        try {
            // This only opens and closes a connection to prove the database is reachable.
            Connection conn = pDataSource.getConnection();
            try {
                conn.close();
            } catch (SQLException e2) {
                // A failure to close is only logged, and the data source still counts as
                // reachable.
                JAVA_LOGGER.log(Level.SEVERE, "Cannot close connection", e2);
            }
        } catch (SQLException e) {
            String errMsg = "Cannot connect to " + pDataSource.toString();
            JAVA_LOGGER.log(Level.SEVERE, errMsg, e);
            throw new RuntimeException(errMsg, e);
        }
    }

    /**
     * @param pDataSource
     * @return true if a connection to the given database can be opened, false
     *         otherwise
     */
    public boolean isValidDataSource(DataSource pDataSource) {
        // Connect to the database to verify its existence and accessibility
        try {
            // Same probe as assertValidDataSource, but failure is logged at INFO and reported as
            // false.
            Connection conn = pDataSource.getConnection();
            try {
                conn.close();
            } catch (SQLException e2) {
                JAVA_LOGGER.log(Level.SEVERE, "Cannot close connection", e2);
            }
            // Reachable means a connection could be opened. Closing it may still have failed.
            return true;
        } catch (SQLException e) {
            String errMsg = "Cannot connect to " + pDataSource.toString() + ": " + e.getMessage();
            JAVA_LOGGER.log(Level.INFO, errMsg);
            return false;
        }
    }

    /**
     * Verify the master repository version
     * 
     * @param pDs
     * @return true if the given database has a consistent Data Integrator master
     *         repository version, false otherwise
     */
    private boolean isExpectedMasterRepository(DataSource pDs) {
        // This returns false for a database that is not a master repository at all. It is
        // therefore not the opposite of isIncorrectMasterRepositoryVersion, which also returns
        // false in that case.
        if (RepositoryUtils.isMasterRepository(pDs)) {
            if (RepositoryUtils.isMasterRepositoryVersionConsistent(pDs))
                return true;
        }
        return false;
    }

    /**
     * Check for an inconsistent master repository version
     * 
     * @param pDs
     * @return true if the given database is a Data Integrator master repository
     *         with an inconsistent version, false otherwise
     */
    private boolean isIncorrectMasterRepositoryVersion(DataSource pDs) {
        if (RepositoryUtils.isMasterRepository(pDs)) {
            if (!RepositoryUtils.isMasterRepositoryVersionConsistent(pDs))
                return true;
        }
        return false;
    }

    /**
     * Creates a master repository on an existing database and create/import the
     * work repository to it
     * 
     * @param masterConnInfo
     *            connection information about the master repository to create
     * @param workConnInfo
     *            connection information about the work repository to create
     * @param odiUserName
     * @param odiPassword
     *            the super user and super user password
     * @param workReposName
     *            the name of the work repository to create
     */
    public void createMasterAndWorkRepository(ConnectionInfo masterConnInfo, ConnectionInfo workConnInfo,
            String odiUserName, String odiPassword, String workReposName) throws RepositorySetupException {

        // Setup connectivity info
        masterConnectionInfo = masterConnInfo;
        workConnectionInfo = workConnInfo;
        masterRepositoryId = 0;
        // Master id 0 and work id 1 are fixed here. The work technology is guessed from the master
        // URL, not from workConnInfo.
        workRepositoryId = 1;
        workTechnologyName = TechnologyName.guessTechnologyByUrl(masterConnectionInfo.mUrl);
        workRepositoryName = workReposName;
        this.odiUserName = odiUserName;
        this.odiPassword = odiPassword;

        // First create the master repository
        createMasterRepository();

        // Create OM
        createOdiInstance(false);

        // Then create the work repository
        createWorkRepository();
    }

    /**
     * Creates/imports the master repository on an empty database.
     * <p>
     * Note that the repository user in the database should already have been created
     * and granted proper privileges.
     * 
     * @throws RepositorySetupException
     */
    private void createMasterRepository() throws RepositorySetupException {
        IMasterRepositorySetup masterRepositorySetup = new MasterRepositorySetupImpl();
        TechnologyName masterTechName = TechnologyName.guessTechnologyByUrl(masterConnectionInfo.mUrl);
        // odiPassword must be non-null here, otherwise toCharArray throws.
        AuthenticationConfiguration authenticationConfig = AuthenticationConfiguration.createStandaloneAuthenticationConfiguration(odiPassword.toCharArray());
        PasswordStorageConfiguration passwordStorageConfig = new PasswordStorageConfiguration.InternalPasswordStorageConfiguration();
        IMassImportExportResource massImportExportResource = null;

        // Set the java logger of repository setup logger to Level.FINE i.e VERBOSE
        RepositorySetupLogger.LOGGER.getJavaLogger().setLevel(Level.FINE);
        // Create and register a ConsoleHandler to show statements on the console
        ConsoleHandler consoleHandler = new ConsoleHandler();

        consoleHandler.setLevel(Level.FINE);
        RepositorySetupLogger.LOGGER.getJavaLogger().addHandler(consoleHandler);

        // The true argument overwrites an existing master repository in the target schema.
        masterRepositorySetup.createMasterRepository(masterConnectionInfo.mUrl, masterConnectionInfo.mJdbcDriver,
                masterConnectionInfo.mUser, masterConnectionInfo.mPassword, masterRepositoryId, masterTechName,
                // overwrite existing
                true, authenticationConfig,
                passwordStorageConfig, massImportExportResource);

        // The handler is removed but the logger level stays at FINE after this method.
        RepositorySetupLogger.LOGGER.getJavaLogger().removeHandler(consoleHandler);
    }

    /**
     * Creates/imports the work repository on an existing database
     * 
     * @return false if the repository id or name is not available, otherwise the
     *         result of the work repository creation
     */
    private boolean createWorkRepository() throws RepositorySetupException {
        IWorkRepositorySetup workRepositorySetup = new WorkRepositorySetupImpl(getOdiInstance());

        // When the id or name is already taken, nothing is created and false is returned.
        if (workRepositorySetup.isRepIdAndRepNameAvailable(workRepositoryId, workRepositoryName)) {
            // Set the java logger of repository setup logger to Level.FINE i.e
            // VERBOSE
            RepositorySetupLogger.LOGGER.getJavaLogger().setLevel(Level.FINE);
            // Create and register a ConsoleHandler to show statements on the
            // console
            ConsoleHandler consoleHandler = new ConsoleHandler();
            consoleHandler.setLevel(Level.FINE);
            RepositorySetupLogger.LOGGER.getJavaLogger().addHandler(consoleHandler);

            // workConnectionInfo.mPassword is passed twice: once as the JDBC password and again
            // further on in the argument list.
            boolean result = workRepositorySetup.createWorkDevRepository(workConnectionInfo.mUrl,
                    workConnectionInfo.mJdbcDriver, workConnectionInfo.mUser, workConnectionInfo.mPassword,
                    workRepositoryId, workRepositoryName, workConnectionInfo.mPassword, workTechnologyName, true);

            RepositorySetupLogger.LOGGER.getJavaLogger().removeHandler(consoleHandler);
            return result;
        }
        return false;
    }

    // Within transaction
    protected ITransactionCallback deleteEntities(final Collection<IOdiEntity> entities) {
        // Nothing is removed when this method returns. The removal happens only when the callback
        // runs inside a transaction.
        ITransactionCallback result = new ITransactionCallback() {
            @Override
            public Object doInTransaction(ITransactionStatus pStatus) {
                for (IOdiEntity entity : entities) {
                    // Null entries are skipped. A null collection throws.
                    if (entity != null) {
                        getAdapter().getEntityManager().remove(entity);
                    }
                }
                return null;
            }
        };
        return result;
    }

    public void removeEntities(Collection<IOdiEntity> entities) {
        // The entity manager is fetched once and used for every entity. Null entries are skipped.
        IOdiEntityManager em = getAdapter().getEntityManager();
        for (IOdiEntity entity : entities) {
            if (entity != null) {
                em.remove(entity);
            }
        }
    }

    /***
     * Retrieve {@link OdiTechnology} based on its technology code.
     * 
     * @return The OdiTechnology or null if no corresponding technology is found
     */
    public OdiTechnology findTechnology(String code) {
        if (code == null || code.length() == 0) {
            return null;
        }

        // Lookup order: the transaction cache, then the finder by exact code, then the fallbacks
        // below.
        OdiTechnology lTechno = (OdiTechnology) getFromTxnCache(OdiTechnology.class.getName(), code, null);
        if (lTechno == null)
            lTechno = getTechnologyFinder().findByCode(code);

        // Any code containing GENERIC in any case, such as "my_generic_db", falls back to
        // GENERIC_SQL.
        if (lTechno == null && code.toUpperCase().indexOf("GENERIC") >= 0)
            lTechno = getTechnologyFinder().findByCode("GENERIC_SQL");

        // Only an exact, case-insensitive match of ODITOOLS maps to TORRORIX_API.
        if (lTechno == null && code.toUpperCase().equals("ODITOOLS"))
            lTechno = getTechnologyFinder().findByCode("TORRORIX_API");

        return lTechno;
    }

    public OdiTechnology findOrCreateTechnology(final String name, final String internalName) {
        // An empty name returns null without looking anything up.
        if (name == null || name.length() == 0) {
            return null;
        }

        // The existing technology is looked up by internalName, but after an insert it is read
        // again by name.
        OdiTechnology lTechno = findTechnology(internalName);

        if (lTechno == null) {
            ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition();
            TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(getOdiInstance(),
                    defaultTransactionDefinition);
            template.execute(new IWorkRepositoryDwgObjectCallback() {
                @Override
                public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository,
                        DwgConnectConnection pWorkRepository) {
                    // using Torrorix API
                    try {
                        // Insert the technologie
                        SnpTechno newTechno = new SnpTechno(pSecurityToken);
                        newTechno.setTechnoName(name);
                        newTechno.setTechIntName(internalName);
                        // The numeric id is name.hashCode() widened to long, so the same name
                        // always yields the same id; for example "abc" gives 96354, and some names
                        // give negative values.
                        newTechno.setITechno(new DbInt((long) name.hashCode()));

                        // The new technology is written through the master repository connection.
                        newTechno.setRepositoryConnection(pMasterRepository);
                        newTechno.setSecurityConnection(pMasterRepository);
                        newTechno.setSecurityToken(pSecurityToken);
                        newTechno.insert(); // Save new Techno
                        return newTechno;

                    } catch (Exception ex) {
                        // The exception is printed and swallowed, so the template returns null.
                        ex.printStackTrace();
                    }
                    return null;
                }
            });

            // Whatever the callback returned is discarded and the technology is read again by its
            // name. If the insert threw, the exception was only printed, so this may still return
            // null.
            lTechno = getTechnologyFinder().findByCode(name);
        }
        return lTechno;
    }

    public OdiLanguage findLanguage(String name) {
        if (name == null || name.length() == 0) {
            return null;
        }

        OdiLanguage lang = (OdiLanguage) getFromTxnCache(OdiLanguage.class.getName(), name, null);
        if (lang == null)
            lang = getLanguageFinder().findByName(name);

        // This second lookup tries the upper-cased name. The cache is read only with the name as
        // given.
        if (lang == null)
            lang = getLanguageFinder().findByName(name.toUpperCase());

        return lang;
    }

    /**
     * Finds or create a load plan by name
     * 
     * @param name
     *            - the load plan name
     * @return the load plan
     */
    public OdiLoadPlan findOrCreateLoadPlan(String name) {
        // A null or empty name returns null. No load plan is created for it.
        if (name == null || name.length() == 0) {
            return null;
        }
        // The finder is queried directly. The cache entry below is written but not read in this
        // method.
        OdiLoadPlan loadPlan = getLoadPlanFinder().findByName(name);
        if (loadPlan == null) {
            loadPlan = new OdiLoadPlan(name);
            getAdapter().getEntityManager().persist(loadPlan);
            addToTxnCache(OdiLoadPlan.class.getName(), name, null, loadPlan);
        }
        return loadPlan;
    }

    public void setTechnologyJoinCapability(OdiTechnology pTechno, String joinCap) {
        // Matching ignores case. A null or unknown value falls through to the exception.
        if ("NONE".equalsIgnoreCase(joinCap))
            pTechno.setSqlJoinCapability(OdiTechnology.SqlJoinCapability.NONE);
        else if ("ORDERED".equalsIgnoreCase(joinCap))
            pTechno.setSqlJoinCapability(OdiTechnology.SqlJoinCapability.ORDERED);
        else if ("NOT_ORDERED".equalsIgnoreCase(joinCap))
            pTechno.setSqlJoinCapability(OdiTechnology.SqlJoinCapability.NOT_ORDERED);
        else if ("ORDERED_NOT_ORDERED".equalsIgnoreCase(joinCap))
            pTechno.setSqlJoinCapability(OdiTechnology.SqlJoinCapability.ORDERED_NOT_ORDERED);
        else if ("MIXED".equalsIgnoreCase(joinCap))
            pTechno.setSqlJoinCapability(OdiTechnology.SqlJoinCapability.MIXED);
        else if ("ORDERED_SUBSELECT".equalsIgnoreCase(joinCap))
            pTechno.setSqlJoinCapability(OdiTechnology.SqlJoinCapability.ORDERED_SUBSELECT);
        else if ("ORDERED_SUBSELECT_NOT_ORDERED".equalsIgnoreCase(joinCap))
            pTechno.setSqlJoinCapability(OdiTechnology.SqlJoinCapability.ORDERED_SUBSELECT_NOT_ORDERED);
        else
            throw new OdiRuntimeException("Illegal value for technology join capability: '" + joinCap + "'"
                                          + ", should be 'NONE', 'ORDERED', 'NOT_ORDERED', 'ORDERED_NOT_ORDERED', 'MIXED', 'ORDERED_SUBSELECT', 'ORDERED_SUBSELECT_NOT_ORDERED'");
    }

    public void setTechnologyOrderedJoin(OdiTechnology pTechno, boolean isOrderedJoin) {
        pTechno.setSupportsOrderedJoin(isOrderedJoin);
    }

    public void setTechnologyNonOrderedJoin(OdiTechnology pTechno, boolean isNonOrderedJoin) {
        pTechno.setSupportsNonOrderedJoin(isNonOrderedJoin);
    }

    public void setTechnologyMixedJoin(OdiTechnology pTechno, boolean isMixedJoin) {
        pTechno.setSupportsMixedJoin(isMixedJoin);
    }

    public void setTechnologyNestedJoinSubselect(OdiTechnology pTechno, boolean isNestedJoinSubselect) {
        pTechno.setSupportsNestedJoinSubselect(isNestedJoinSubselect);
    }

    public OdiLogicalSchema findOrCreateLogicalSchema(String technologyName, String name) {
        // The cache and the finder are keyed by name only. An existing schema is returned whatever
        // its technology, and technologyName is used only when a new schema is created.
        OdiLogicalSchema lSchemaSrc = (OdiLogicalSchema) getFromTxnCache(OdiLogicalSchema.class.getName(), name, null);
        if (lSchemaSrc == null)
            lSchemaSrc = getLogicalSchemaFinder().findByName(name);
        if (lSchemaSrc == null) {
            // findByCode may return null, and the schema is then built with that null technology.
            OdiTechnology techno = getTechnologyFinder().findByCode(technologyName);
            lSchemaSrc = new OdiLogicalSchema(techno, name);
            getAdapter().getEntityManager().persist(lSchemaSrc);
            addToTxnCache(OdiLogicalSchema.class.getName(), name, null, lSchemaSrc);
        }
        return lSchemaSrc;
    }

    public OdiLogicalSchema findLogicalSchema(String name) {
        OdiLogicalSchema lSchemaSrc = (OdiLogicalSchema) getFromTxnCache(OdiLogicalSchema.class.getName(), name, null);
        if (lSchemaSrc == null)
            lSchemaSrc = getLogicalSchemaFinder().findByName(name);
        return lSchemaSrc;
    }

    public OdiLogicalAgent findOrCreateLogicalAgent(String name) {
        // Looked up first in the transaction cache, then through the finder. A new agent is
        // persisted and cached under its name.
        OdiLogicalAgent lAgent = (OdiLogicalAgent) getFromTxnCache(OdiLogicalAgent.class.getName(), name, null);
        if (lAgent == null)
            lAgent = getLogicalAgentFinder().findByName(name);
        if (lAgent == null) {
            lAgent = new OdiLogicalAgent(name);
            getAdapter().getEntityManager().persist(lAgent);
            addToTxnCache(OdiLogicalAgent.class.getName(), name, null, lAgent);
        }
        return lAgent;
    }


  /**
   * Retrieves a Logical Agent given its name. This method will first attempt to retrieve the agent from the transaction cache.
   * If no agent is found, it will attempt at retrieveing it from the database.
   *
   * @param name: The name of the agent.
   * @return The agent, or null if not found.
   */
  public OdiLogicalAgent findLogicalAgent (String name)
  {
    OdiLogicalAgent lAgent = null;
    lAgent = (OdiLogicalAgent) getFromTxnCache (OdiLogicalAgent.class.getName(), name,null);
    if (lAgent == null) {
      lAgent = getLogicalAgentFinder().findByName(name);
    }
     return lAgent;
  }

  /**
   * Creates a new physical agent, or retrieves it if it exists.
   * <p>The method attempts at finding the object in the transaction cache first, then search the database,
   * then if not found, it will create the object.</p>
   *
   * @param name: The name of the physical agent.
   * @param appName: The application name of the agent.
   * @param hostName: The host name of the agent.
   * @param hostPort: The port of the agent.
   * @param protocol: Optional protocol of the agent.
   * @param maxConcurrentSessionCount: Optional maximum number of concurrent sessions.
   * @return The physical agent freshly created or found in the cache or in the database.
   */
  public OdiPhysicalAgent findOrCreatePhysicalAgent (String name, String appName, String hostName, int hostPort,
    String protocol, Integer maxConcurrentSessionCount)
  {
    OdiPhysicalAgent pAgent = (OdiPhysicalAgent) getFromTxnCache (OdiPhysicalAgent.class.getName(), name, null);
    if (pAgent == null) {
      pAgent = getPhysicalAgentFinder().findByName(name);
    }
    // An agent that is found is returned unchanged. The application name, host, port, protocol and
    // session count apply only to a newly created agent.
    if (pAgent == null) {
      pAgent = new OdiPhysicalAgent(name);
      pAgent.setApplicationName(appName);
      pAgent.setHostName(hostName);
      pAgent.setHostPort(hostPort);
      // A null protocol or session count leaves whatever the constructor set.
      if (protocol != null) {
        pAgent.setProtocol(protocol);
      }
      if (maxConcurrentSessionCount != null) {
        pAgent.setMaxConcurrentSessionCount(maxConcurrentSessionCount);
      }
      getAdapter().getEntityManager().persist(pAgent);
      // The agent is cached under its name so later calls in the same transaction return this
      // instance without a query.
      addToTxnCache (OdiPhysicalAgent.class.getName(), name, null, pAgent);
    }
    return pAgent;
  }

  /**
   * Locates a physical agent given the name and context code.
   * The physical agent is first looked up in the transaction cache. If not found, then based on the parameters
   * provided (agent name and context code), the agent will be searched in the database.
   * <p>Returns the agent's physical agent for this context if one has been defined,
   * else return physical agent by its name.</p>
   *
   * @param name: The name of the physical agent to find.
   * @param contextCode : The code of the context used to resolve the logical agent's physical agent.
   * @return  The physical agent, or null if not found.
   */
  public OdiPhysicalAgent findPhysicalAgent (String name, String contextCode)
  {
    // try to locate context by its code
    if (contextCode != null && !(contextCode.length() == 0)) {
      // The context code is upper-cased for this lookup. findOrCreateContext uses the code as
      // given.
      OdiContext context =  getContextFinder().findByCode(contextCode.toUpperCase());
      if (context != null) {
        // try to locate in cache
        OdiLogicalAgent lAgent = (OdiLogicalAgent)  getFromTxnCache (OdiLogicalAgent.class.getName(), name, null);
        if (lAgent == null) {
          // didn't find it in the cache, attempt to search DB
          lAgent = getLogicalAgentFinder().findByName(name);
        }
        if (lAgent != null ) {
          // success, attempt to return it
          OdiPhysicalAgent pAgent =  lAgent.getPhysicalAgent(context);
          // If the logical agent has no physical agent for this context, execution falls through
          // and the name is treated as a physical agent name.
          if (pAgent != null ) {
            return pAgent;
          }
        }
      }
    }

    // This lookup is also reached when contextCode is null or empty, when the context is not
    // found, or when no logical agent has that name.
    OdiPhysicalAgent pAgent = (OdiPhysicalAgent) getFromTxnCache (OdiPhysicalAgent.class.getName(), name, null);
    if (pAgent == null) {
      pAgent = getPhysicalAgentFinder().findByName(name);
    }
    return pAgent;
  }

  /**
   * Searches for an object in the transaction cache. You can request one object at a time, by providing the class name, object name and
   * optionally a parent object name.
   *
   * @param className: The object's class.
   * @param nameOrCode: The object's name or code.
   * @param parentNameOrCode: Optional parent of the object to find, in the case where an object is nested inside another.
   * @return The object, or null if not found.
   */
  public Object getFromTxnCache (String className, String nameOrCode, String parentNameOrCode) 
  {
    Object result = null;
    MultiCallTransactionTemplate currentTxn = getCurrentTxn();
    // With no current transaction, nothing is looked up and null is returned, so every caller
    // falls back to its database or collection search.
    if (currentTxn != null) {
      // The key joins the non-null parts with "_" in the order class, name, parent, and a null
      // part is dropped along with its separator. For example, class "a.B", name "X" and parent
      // "M" give "a.B_X_M", and with a null parent they give "a.B_X". Because of this, name "X_M"
      // with no parent produces the same key as name "X" with parent "M".
      String key = "";
      if (className != null)
        key = key + className;
      if (nameOrCode != null)
        key = key + (key.length() > 0 ? "_": "") + nameOrCode;
      if (parentNameOrCode != null)
        key = key + (key.length() > 0 ? "_": "") + parentNameOrCode;
      result = currentTxn.getFromCache (key);
    }
    return result;
  }

  /**
   * Adds an object to the transaction's cache.
   *
   * @param className: The object's class.
   * @param nameOrCode: The object's name or code.
   * @param parentNameOrCode: Optional parent of the object to find, in the case where an object is nested inside another.
   * @param cacheObj: The object to add to the cache.
   */
  public void addToTxnCache (String className, String nameOrCode, String parentNameOrCode, Object cacheObj) 
  {
    MultiCallTransactionTemplate currentTxn = getCurrentTxn();
    // With no current transaction the object is not cached. A repeat call in the same run must
    // then find it through the finder or the parent's collection.
    if (currentTxn != null) {
      // This must build the key exactly as getFromTxnCache does, or cached objects are never found
      // again.
      String key = "";
      if (className != null)
        key = key + className;
      if (nameOrCode != null)
        key = key + (key.length() > 0 ? "_": "") + nameOrCode;
      if (parentNameOrCode != null)
        key = key + (key.length() > 0 ? "_": "") + parentNameOrCode;
      currentTxn.addToCache(key, cacheObj);
    }
  }
  // ///////////////////////////////////////////////////////////////
  // Creation and update methods
  // ///////////////////////////////////////////////////////////////

  /**
   * Creates a new data server object, or updates the existing one, using the technology name name and data server name.
   * <p>The method attempts at finding the object in the transaction cache first, then search the database,
   * then if not found, it will create the object.
   *
   * @param technologyName: The technology name of the data server.
   * @param name: The name of the data server.
   * @return The data server object freshly created or found in the cache or in the database.
   * @see ETLHelper#findOrCreateDataServer(String, String, String, String, String, String)
   */
  public OdiDataServer findOrCreateDataServer (String technologyName, String name)
  {
    OdiDataServer dataServerSrc = null;

    // The technology and the name are joined into the name part of the key. For technology "T" and
    // name "D" that part is "T_D". The database fallback below matches on the data server name
    // only.
    dataServerSrc = (OdiDataServer) getFromTxnCache (OdiDataServer.class.getName(), technologyName + "_" + name, null);
    if (dataServerSrc == null) {
      dataServerSrc = getDataServerFinder().findByName (name);
    }
    if (dataServerSrc == null) {
      dataServerSrc = internalCreateDataServer(technologyName, name);
      addToTxnCache(OdiDataServer.class.getName(), technologyName + "_" + name, null, dataServerSrc);
    }
    // Persist is called on the data server whether it was found or created.
    getAdapter().getEntityManager().persist(dataServerSrc);
    

    return dataServerSrc;
  }
  /**
   * Finds a data server object.
   * <p>The method attempts at finding the object in the transaction cache first, then search the database,
   * if not found, it will return null.
   *
   * @param technologyCode: The technology code or technology name of the data server.
   * @param name: The name of the data server to locate.
   * @return The data server object or null if not found.
   */
  public OdiDataServer findDataServer (String technologyCode, String name)
  {
    OdiDataServer dataServerSrc = null;
    dataServerSrc = (OdiDataServer) getFromTxnCache (OdiDataServer.class.getName(), technologyCode + "_" + name, null);
    if (dataServerSrc == null) {
      dataServerSrc = getDataServerFinder().findByName (name);
    }
    return dataServerSrc;
  }
  /**
   * Creates a new data server object.
   *
   * @param dataServerTechnoName: The technology name of the data server.
   * @param dataServerName: The name of the data server.
   * @param jdbcUrl: The JDBC URL string used for the connection.
   * @param jdbcDriverName: The name of the JDBC driver to use for the connection.
   * @param userName: The user name to be used for the connection.
   * @param pswd: The password to be used for the connection.
   * @see ETLHelper#findOrCreateDataServer(String, String)
   * @return The data server object created from the given parameters.
   */
  public OdiDataServer findOrCreateDataServer (String dataServerTechnoName,
    String dataServerName, String jdbcUrl, String jdbcDriverName,
    String userName, String pswd)
  {
    // The cache and database lookup happens first. The connection settings, user and password
    // below are then written onto the found server as well, so calling this for an existing server
    // replaces its credentials.
    OdiDataServer dataServerSrc = findOrCreateDataServer (dataServerTechnoName, dataServerName);    
    dataServerSrc.setConnectionSettings(new AbstractOdiDataServer.JdbcSettings(jdbcUrl, jdbcDriverName));
    dataServerSrc.setUsername(userName);
    dataServerSrc.setPassword(ObfuscatedString.obfuscate(pswd,
        getOdiInstance()));
    return dataServerSrc;
  }

  /**
   * Internal method used to create the data server. The data server won't be persisted back to the database.
   *
   * @param technologyName: The technology name of the new data server.
   * @param dataServerName: The name of the data server.
   * @return The newly created data server. Data server is not persisted to the database if this function is used directly by the caller.
   */
  private OdiDataServer internalCreateDataServer (String technologyName, String dataServerName)
  {
    OdiDataServer dataServerSrc;
    // The technology name is used as a technology code here. It must not be null, because equals
    // is called on it below.
    OdiTechnology techno = getTechnologyFinder().findByCode(technologyName);
    // Only these two exact, case-sensitive codes get a data server subclass. Every other code
    // produces a plain OdiDataServer.
    if (technologyName.equals("SPARK_PYTHON")) {
      dataServerSrc = new OdiSparkPythonDataServer(techno,
          dataServerName);
    } else if (technologyName.equals("PIG")) {
      dataServerSrc = new OdiPigDataServer(techno,
                                           dataServerName);
    } else {
      dataServerSrc = new OdiDataServer(techno, dataServerName);
    }
    return dataServerSrc;
  }
  /**
   * Creates a new Physical Schema object, or retrieves it if it exists. The method first look in the transaction cache,
   * the search in the database for an existing physical schema. If none is found, a new one is created.
   * <p>The method attempts at finding the object in the transaction cache first, then search the database,
   * then if not found, it will create the object.</p>
   *
   * @param dataServerSrc: The data server to which belongs the physical schema.
   * @param physicalSchemaName: The name of the physical schema.
   * @param workSchemaName: the name of the work schema.
   * @return The existing or newly created physical schema.
   * @see ETLHelper#findPhysicalSchema(OdiDataServer, String)
   */
  public OdiPhysicalSchema findOrCreatePhysicalSchema(OdiDataServer dataServerSrc,
    String physicalSchemaName, String workSchemaName)
  {
    OdiPhysicalSchema physicalSchemaSrc = findPhysicalSchema (dataServerSrc, physicalSchemaName);
    if (physicalSchemaSrc == null) {
      physicalSchemaSrc = new OdiPhysicalSchema(dataServerSrc);
      // For technologies without schema support, the schema and work schema names stay unset. The
      // object is still cached under physicalSchemaName and the data server name, so a repeat call
      // with the same name hits the cache.
      if (physicalSchemaSrc.getTechnology().isSchemaSupported()) {
        physicalSchemaSrc.setSchemaName (physicalSchemaName);
        physicalSchemaSrc.setWorkSchemaName (workSchemaName);
      }
      addToTxnCache (OdiPhysicalSchema.class.getName(), physicalSchemaName, dataServerSrc.getName(), physicalSchemaSrc);
      getAdapter().getEntityManager().persist (physicalSchemaSrc);
 
    }

    return physicalSchemaSrc;
  }

  /**
   * Finds a physical schema in the database if it exists. The method first look in the transaction cache,
   * then search the database.
   * <p>Physical schemas with no schema, such as modeled physical schemas, are matched
   * by data server (any <code>schemaName</code> is OK for such physical schemas).</p>
   *
   * @param dataServer: The object of the data server to which belongs the physical schema to find.
   * @param schemaName : The name of the physical schema.
   * @return The physical schema, or null if not found.
   */

  public OdiPhysicalSchema findPhysicalSchema(OdiDataServer dataServer,
    String schemaName)
  {
    // try to find in cache
    OdiPhysicalSchema physicalSchemaSrc = (OdiPhysicalSchema) getFromTxnCache (OdiPhysicalSchema.class.getName(), schemaName, dataServer.getName());
    if (physicalSchemaSrc != null) {
      return physicalSchemaSrc;
    }  
    
    Collection<OdiPhysicalSchema> physSchemas =  dataServer.getPhysicalSchemas();

    // physical schemas with no schema name, such as modeled physical schemas,
    // are matched by data server only
      for (OdiPhysicalSchema schema: physSchemas)
      {
        if (schema.getDataServer().equals(dataServer)) {
          // Name matching is exact and case-sensitive, and it applies only to technologies that
          // support schemas.
          if (schema.getTechnology().isSchemaSupported())
          {
            String name = schema.getSchemaName();
            if (name.equals(schemaName)) {
              return schema;             
            }
          }
          else { // unsupported schema
            // For a technology without schema support, the first schema of this data server
            // matches whatever schemaName was passed.
            return schema;           
          }
        }
      }
    return null;
  }

  /**
   * Creates a new Context object, or retrieves it if it exists. The method first look in the transaction cache,
   * the search in the database for an existing context. If none is found, a new one is created.
   * <p>The method attempts at finding the object in the transaction cache first, then search the database,
   * then if not found, it will create the object.</p>
   *
   * @param contextName : The context name.
   * @param contextCode: The context code.
   * @return The context object freshly created or found in the cache or in the database.
   */
  public OdiContext findOrCreateContext (String contextName, String contextCode)
  {
    // try to find in cache
    OdiContext context =  (OdiContext) getFromTxnCache (OdiContext.class.getName(), contextCode, null);
    if (context == null) {
      context =getContextFinder().findByCode(contextCode);
    }

    if (context == null) {
      context = new OdiContext(contextName, contextCode);
      addToTxnCache (OdiContext.class.getName(), contextCode, null, context);
      getAdapter().getEntityManager().persist(context);
    }
    return context;
  }

  /**
   * Retrieves an existing mapping object from the database or transaction cache. 
   * <p>The method will first look in the transaction cache, then in the database.</p>
   * 
   * @param context : Context under which the mapping must occur.
   * @param logicalSchema : the logical schema that will be mapped.
   * @param physicalSchema : the physical schema that will be mapped.
   * @return The mapping object freshly created or retrieved found in the cache or in the database.
   */

  public OdiContextualSchemaMapping findOrCreateLogicalToPhysicalContextMapping (OdiContext context,
    OdiLogicalSchema logicalSchema, OdiPhysicalSchema physicalSchema)
  {
    // The context is dereferenced below without a check, so it must be non-null too.
    if ((logicalSchema == null) || (physicalSchema == null)) {
      throw new OdiRuntimeException ("ETLHelper.findOrCreateLogicalToPhysicalContextMapping: logical or physical schema is null.");
    }
    // try to find in cache
    OdiContextualSchemaMapping  contextMapping = (OdiContextualSchemaMapping) getFromTxnCache (OdiContextualSchemaMapping.class.getName(), logicalSchema.getName() + "_" + physicalSchema.getName(), context.getCode());

    if (contextMapping == null) {
      contextMapping = getContextualSchemaMappingFinder().findByLogicalSchema(logicalSchema.getName(),context.getCode());

    }

    if (contextMapping == null) {
      contextMapping = new OdiContextualSchemaMapping(context,logicalSchema,physicalSchema);
      addToTxnCache (OdiContextualSchemaMapping.class.getName(), logicalSchema.getName() + "_" + physicalSchema.getName(), context.getCode(), contextMapping);
      getAdapter().getEntityManager().persist(contextMapping);
    }
    return contextMapping;
  }
  /**
   * Retrieves an existing mapping object from the database or transaction cache. 
   * <p>The method will first look in the transaction cache, then in the database.</p>
   * 
   * @param context : Context under which the mapping must occur.
   * @param logicalAgent : the logical Agent that will be mapped.
   * @param physicalAgent : the physical agent that will be mapped.
   * @return The existing mapping object freshly created or found in the cache or in the database.
   */
  public OdiContextualAgentMapping findOrCreateLogicalToPhysicalContextMapping (OdiContext context,
    OdiLogicalAgent logicalAgent, OdiPhysicalAgent physicalAgent)
  {
    // The context is dereferenced below without a check, so it must be non-null too.
    if ((logicalAgent == null) || (physicalAgent == null)) {
      throw new OdiRuntimeException ("ETLHelper.findOrCreateLogicalToPhysicalContextMapping: logical or physical agent is null.");
    }
    // try to find in cache
    OdiContextualAgentMapping  contextMapping = (OdiContextualAgentMapping) getFromTxnCache (OdiContextualAgentMapping.class.getName(), logicalAgent.getName() + "_" + physicalAgent.getName(), context.getCode());

    if (contextMapping == null) {
      contextMapping = getContextualAgentMappingFinder().findByLogicalAgent(logicalAgent.getName(),context.getCode());

    }

    if (contextMapping == null) {
      contextMapping = new OdiContextualAgentMapping(context,logicalAgent,physicalAgent);
      addToTxnCache (OdiContextualAgentMapping.class.getName(), logicalAgent.getName() + "_" + physicalAgent.getName(), context.getCode(), contextMapping);
      getAdapter().getEntityManager().persist(contextMapping);
    }
    return contextMapping;

  }

  /**
   * Creates a new model given its logical schema, name and code. The method will retrieve first an existing model from
   * the transaction cache or database, or create a new model if one is not found first.
   * <p>The model name is set to the model code.</p>
   *
   * @param logicalSchema: The logical schema which will hold the model.
   * @param modelCode : The code of the model.
   * @see ETLHelper#findOrCreateModel(OdiLogicalSchema, String, String)
   * @return The model freshly created or found in the cache or in the database.
   */
  public OdiModel findOrCreateModel (OdiLogicalSchema logicalSchema, String modelCode)
  {
    // The name is set to the code. Through findOrCreateModel, an existing model with another name
    // is renamed to its code.
    return findOrCreateModel(logicalSchema, modelCode, modelCode);
  }
  /**
   * This method helps in finding an existing model in the current transaction or in the database. If not found,
   * returns null. Only the model code is used as a search criteria. 
   * @param logicalSchema : Schema the model belongs to.
   * @param modelName : Name of the model.
   * @param modelCode : Code of the model.
   * @return The model if found, or null if not found.
   */
  public OdiModel findModel (OdiLogicalSchema logicalSchema, String modelName, String modelCode) {
    // try to find in cache
    OdiModel model =  (OdiModel) getFromTxnCache(OdiModel.class.getName(), modelCode, logicalSchema.getName());
    if (model == null) {
       model =getModelFinder().findByCode(modelCode );    
    }
    return model;
  }

  /**
   * Creates a new model given its logical schema, code and name. 
   * <p>The model is retrieved by finding a similar object in the current transaction or in the database. If
   * method findModel() fails to find an object, a new model is created, and the model is added to the
   * current transaction, and persisted to the database.</p>
   *
   * @param logicalSchema: The logical schema which will hold the model.
   * @param modelName : The name of the model.
   * @param modelCode : The code of the model.
   * @return The model freshly created or found in the cache or in the database.
   */

  public OdiModel findOrCreateModel (OdiLogicalSchema logicalSchema, String modelName, String modelCode)
  {

    OdiModel model = findModel(logicalSchema, modelName, modelCode);

    if (model == null) {
      model = new OdiModel(logicalSchema, modelName, modelCode);
      addToTxnCache(OdiModel.class.getName(),modelCode, logicalSchema.getName(), model);
      getAdapter().getEntityManager().persist(model);
    }
    else {
      // A found model takes the given name, so a repeat call with a different name renames it.
      model.setName(modelName);
    }

    return model;
  }
  /**
  * Creates a new model folder given its name. 
  * <p>The model folder is retrieved by finding a similar object in the current transaction or in the database. If
  * not found, a new model is created then returned.</p>
  *
  * @param modelFolderName: Name for the new folder.
  * @return The folder object.
  */
  public OdiModelFolder findOrCreateModelFolder (String modelFolderName)
  {
    // try to find in cache
    OdiModelFolder modelFolder =  (OdiModelFolder) getFromTxnCache(OdiModelFolder.class.getName(), modelFolderName,null);
    if (modelFolder == null) {
      // Folder names need not be unique. The first folder the finder returns is used.
      Collection<OdiModelFolder> modelFolders =getModelFolderFinder().findByName(modelFolderName);
      if (modelFolders != null && modelFolders.size()>0) {
        modelFolder = modelFolders.iterator().next();
        }
    }

    if (modelFolder == null) {
      modelFolder = new OdiModelFolder(modelFolderName);
      addToTxnCache (OdiModelFolder.class.getName(), modelFolderName, null, modelFolder);
      getAdapter().getEntityManager().persist(modelFolder);
    }

    return modelFolder;
  }
  /**
   *  Creates a new datastore object, or retrieves it if it exists in the database or current transaction. The method first look in the transaction cache,
   *  the search in the database for an existing datastore. If none is found, a new one is created.
   *  <p>The datastore's default alias is set by default to the datastore name provided as an input parameter.
   *  See <code>findOrCreateDataStore(OdiModel model, String dataStoreName, String defaultAlias)</code> to be able to specify a different
   *  datastore alias.</p>
   *
   * @param model: The model where the datastore is located, or will be located.
   * @param dataStoreName: The name of the datastore.
   * @see ETLHelper#findDataStore(String, String)
   * @return The datastore object freshly created or found in the database.
   */
  public OdiDataStore findOrCreateDataStore (OdiModel model, String dataStoreName)
  {
    return findOrCreateDataStore(model, dataStoreName, null);
  }

  /**
   *  Creates a new datastore object, or retrieves it if it exists in the database or current transaction. The method first look in the transaction cache,
   *  the search in the database for an existing datastore. If none is found, a new one is created.
   *  <p>The datastore's default alias is by set by default to the datastore name. It is possible to specify a different
   *  datastore alias to be set.</p>
   *
   * @param model: The model where the datastore is located, or will be located.
   * @param dataStoreName: The name of the datastore.
   * @param defaultAlias: The default alias of the datastore to set.
   * @return The datastore object freshly created or found in the database or current transaction.
   */
  public OdiDataStore findOrCreateDataStore (OdiModel model,
    String dataStoreName, String defaultAlias)
  {
    // try to find in cache
    OdiDataStore dataStore = (OdiDataStore) getFromTxnCache (OdiDataStore.class.getName(), dataStoreName, model.getCode());
    if (dataStore == null) {
      // Couldn't find in cache, search in database
      dataStore = getDataStoreFinder().findByName(dataStoreName, model.getCode());
    }

    // Data store wasn't found in cache or database, create a new one
    if (dataStore == null) {
      dataStore = new OdiDataStore(model, dataStoreName);
      // A null alias means the datastore name. The alias is only set on a newly created datastore,
      // and a found one keeps its own.
      dataStore.setDefaultAlias(defaultAlias == null ? dataStoreName : defaultAlias);
      addToTxnCache(OdiDataStore.class.getName(), dataStoreName, model.getCode(), dataStore);
      getAdapter().getEntityManager().persist(dataStore);
    }

    return dataStore;
  }

  /**
   * Finds a datastore with the given model code and datastore name. This method would retrieve the datastore only if the model has been created in the
   * current transaction or persisted to the database.
   * @param modelCode : The code of the model storing the datastore.
   * @param dataStoreName : The name of the datastore to look for.
   * @return The datastore object, or null if not found.
   */
  public OdiDataStore findDataStore(String modelCode, String dataStoreName) {
    // first lookup in txn cache
    OdiDataStore dataStore =  (OdiDataStore) getFromTxnCache(OdiDataStore.class.getName(), dataStoreName, modelCode);

    // if not found, search against DB
    if (dataStore == null) {
      OdiModel model =getModelFinder().findByCode(modelCode );
      if (model == null) {
        Collection allModels = getModelFinder().findAll();
        for (Object modObj: allModels) {
          OdiModel mod = (OdiModel) modObj;
          String curModCode = mod.getCode();
          int i=0;
        }
        // If no model has this code, null is returned without searching for the datastore.
        return null;
      }
      dataStore = getDataStoreFinder().findByName(dataStoreName,model.getCode());
    }
    return dataStore;
  }


  /**
   * Returns a column object in the given datastore from the database or transaction cache. If the column is not found, creates it.
   * <p>The method attempts at finding the object in the transaction cache first, then search the database,
   * then if not found, it will create the object.</p>
   *
   * @param dataStore: The datastore where the column is located, or will be located.
   * @param columnName: The name of the column.
   * @see ETLHelper#findColumn(OdiDataStore, String)
   * @return The column object freshly created, found in the database or transaction cache.
   */
  public OdiColumn findOrCreateColumn (OdiDataStore dataStore, String columnName)
  {

    OdiColumn column = findColumn(dataStore, columnName);


    if (column == null) {
      column = new OdiColumn(dataStore, columnName);
      // cached under the column name, with the datastore name followed by its internal id as parent
      addToTxnCache(OdiColumn.class.getName(), columnName, dataStore.getName()+dataStore.getInternalId().toString(), column );
      getAdapter().getEntityManager().persist(column);
    }

    return column;
  }

  /**
   * Returns a column object in the given datastore from the database or transaction cache.
   *
   * @param dataStore: The datastore where the column is located.
   * @param columnName: The name of the column to find.
   * @return The column object or null if not found.
   */
  public OdiColumn findColumn(OdiDataStore dataStore,
    String columnName)
  {
    // The parent part is the datastore name with its internal id appended, as in
    // findOrCreateColumn. Both must build it the same way, or the cache lookup misses.
    OdiColumn column = (OdiColumn) getFromTxnCache (OdiColumn.class.getName(), columnName , dataStore.getName()+dataStore.getInternalId().toString());
    if (column != null)
      return column;

    // The fallback scans the datastore's own column list, comparing names exactly and
    // case-sensitively. The first match wins.
    List<OdiColumn> columns = dataStore.getColumns();
    for (OdiColumn column2 : columns) {
      if (column2.getName().equals(columnName))
        return column2;
    }
    return null;
  }

  /**
   * Creates a main partition given the name. 
   * <p>The main partition is retrieved by finding a similar object in the current transaction or in the database. If
   * not found, a new main partition is created then returned.</p>

   * @param dataStore : The datastore containing the partition.
   * @param partitionName : The name of the main partition.
   * @see ETLHelper#findMainPartition(OdiDataStore, String)
   * @return a main partition object
   */
  public OdiMainPartition findOrCreateMainPartition (OdiDataStore dataStore, String partitionName)
  {

    // The parent part of the key is the datastore name alone. It must stay the same as in
    // findMainPartition.
    OdiMainPartition partition = (OdiMainPartition) getFromTxnCache (OdiMainPartition.class.getName(), partitionName, dataStore.getName());
    if (partition == null)
      partition = findMainPartition(dataStore, partitionName);

    if (partition == null) {
      partition = new OdiMainPartition(dataStore, partitionName);
      addToTxnCache(OdiMainPartition.class.getName(),partitionName, dataStore.getName(), partition);
      getAdapter().getEntityManager().persist(partition);
    }

    return partition;
  }

  /**
   * Finds a main partition in the given datastore.
   *
   * @param dataStore: The datastore storing the partition.
   * @param partitionName: The name of the partition to find.
   * @return the main partition. null if none can be found.
   */
  public OdiMainPartition findMainPartition(OdiDataStore dataStore,
    String partitionName)
  {
    OdiMainPartition partition= (OdiMainPartition) getFromTxnCache (OdiMainPartition.class.getName(), partitionName, dataStore.getName());
    if (partition != null)
      return partition;

    // Any exception while reading or scanning the partitions is treated as not found, so
    // findOrCreateMainPartition then creates a new partition.
    try{
      Collection<OdiMainPartition> partitions =  dataStore.getMainPartitions();
      for (OdiMainPartition odiMainPartition : partitions) {
        if (odiMainPartition.getName().equals(partitionName)) {
          return odiMainPartition;
        }
      }
    }
    catch (Exception e) {}
    return null;
  }
  /**
   * Creates a sub partition in the main partition given the name.
   * <p>The sub partition is retrieved by finding a similar object in the current transaction or in the database. If
   * not found, a new sub partition is created then returned.</p>
   *
   * @param mainPartition : The main partition to use.
   * @param partitionName : The name of the sub partition.
   * @return a sub partition object
   */
  public OdiSubPartition findOrCreateSubPartition(OdiMainPartition mainPartition, String partitionName)
  {

    // Sub partitions are cached under the main partition's name alone. This must stay the same as
    // in findSubPartition.
    OdiSubPartition partition = (OdiSubPartition) getFromTxnCache (OdiSubPartition.class.getName(), partitionName, mainPartition.getName());
    if (partition == null)
      partition = findSubPartition(mainPartition, partitionName);

    if (partition == null) {
      partition = new OdiSubPartition(mainPartition,partitionName);
      addToTxnCache(OdiSubPartition.class.getName(),partitionName, mainPartition.getName(), partition);
      getAdapter().getEntityManager().persist(partition);
    }

    return partition;
  }

  /**
   * Finds a sub partition in the given main partition.
   *
   * @param mainPartition: The main partition.
   * @param partitionName: The name of the partition to find.
   * @return the sub partition object, or null if not found.
   */
  public OdiSubPartition findSubPartition(OdiMainPartition mainPartition,
    String partitionName)
  {
    OdiSubPartition partition = (OdiSubPartition) getFromTxnCache (OdiSubPartition.class.getName(), partitionName, mainPartition.getName());
    if (partition != null)
      return partition;

    // Any exception while reading or scanning the sub partitions is treated as not found, so the
    // caller then creates a new one.
    try{
      Collection<OdiSubPartition> partitions =  mainPartition.getSubPartitions();
      for (OdiSubPartition odiSubPartition : partitions) {
        if (odiSubPartition.getName().equals(partitionName)) {
          return odiSubPartition;
        }
      }
    }
    catch (Exception e) {}
    return null;
  }
  /**
   * Returns the given key in the provided datastore. If the key is not found in the transaction cache or database, creates it.
   * <p>The method attempts at finding the object in the transaction cache first, then search the database,
   * then if not found, it will create the object.</p>
   *
   * @param dataStore: The datastore where the key is located, or will be located.
   * @param keyName: The name of the key to find.
   * @see ETLHelper#findKey(OdiDataStore, String)
   * @return The key object freshly created, or found in the cache or in the database.
   */
  public OdiKey findOrCreateKey (OdiDataStore dataStore, String keyName)
  {
    // The key is cached under its name with the datastore name as parent, the same pair that
    // findKey checks.
    OdiKey key = (OdiKey) getFromTxnCache (OdiKey.class.getName(), keyName, dataStore.getName());
    if (key == null)
      key = findKey(dataStore, keyName);

    if (key == null) {
      key = new OdiKey(dataStore, keyName);
      addToTxnCache(OdiKey.class.getName(), keyName, dataStore.getName(), key);
      getAdapter().getEntityManager().persist(key);
    }


    return key;
  }

  /**
   * Sets the type of a key. This will take effect only if the key type is
   * different than the one provided.
   *
   * @param key : The key object to update.
   * @param keyType: The type of the key (key is a primary key, or alternate key)
   */
  public void setKeyType(OdiKey key, OdiKey.KeyType keyType)
  {
    // The setter is skipped when the type already matches, so a key that is already correct is not
    // modified.
    if (key.getKeyType() == keyType)
      return;
    key.setKeyType(keyType);
  }

  /**
   * Adds the given column to the list of columns.
   * <p>The column will be added only if it is not
   * &quot;contained&quot; in the list of columns.</p>
   *
   * @param key : The key object to update.
   * @param col: The column to add to the key.
   */ 
  public void addKeyColumn(OdiKey key, OdiColumn col)
  {
    // Duplicates are avoided through the column list's contains, so adding the same column twice
    // leaves a single entry.
    if (key.getColumns().contains(col))
      return;
    key.addColumn(col);

  }
  /**
   * Finds a key in the given datastore.
   *
   * @param dataStore: The datastore storing the key.
   * @param keyName: The name of the key to find.
   * @return key object, or null if not found.
   */

  public OdiKey findKey(OdiDataStore dataStore, String keyName) {
    OdiKey key =  (OdiKey) getFromTxnCache(OdiKey.class.getName(), keyName, dataStore.getName());
    if (key != null)
      return key;
    // The fallback scans the datastore's keys by exact name. The first match wins.
    Collection<OdiKey> keys = dataStore.getKeys();
    for (OdiKey key2 : keys) {
      if (key2.getName().equals(keyName)) {
        return key2;
      }
    }
    return null;

  }
  /**
   * Returns the given reference in the provided datastore. If the reference is not found in the transaction cache or database,
   * creates it.
   * <p>The method attempts at finding the object in the transaction cache first, then search the database,
   * then if not found, it will create the object.
   * The reference is created from the foreign datastore to the primary datastore.</p>

   * @param dataStore: The parent datastore where the reference is located, or will be located.
   * @param foreignDataStore: The child datastore where the reference is located, or will be located.
   * @param refName: The name of the reference.
   * @see ETLHelper#findReference(OdiDataStore, OdiDataStore, String)
   * @return The reference object freshly created, or found in the cache or in the database.
   */
  public OdiReference findOrCreateReference (OdiDataStore dataStore, OdiDataStore foreignDataStore, String refName)
  {
    OdiReference ref = findReference(dataStore, foreignDataStore, refName);
    if (ref != null )
      return ref;

    // The constructor takes the foreign datastore first and the primary one second, the reverse of
    // this method's parameter order.
    ref = new OdiReference(foreignDataStore, dataStore, refName);
    // The reference is cached under its name with the primary datastore name as parent, the pair
    // that findReference checks first.
    addToTxnCache(OdiReference.class.getName(), refName, dataStore.getName(), ref);
    getAdapter().getEntityManager().persist(ref);
    return ref;
  }

  /**
   * Finds a reference in the given datastore.
   *
   * @param dataStore: The parent datastore containing the reference.
   * @param foreignDataStore: The child datastore containing the reference.
   * @param refName: The name of the reference to find.
   * @return Reference object, or null if not found.
   */
  public OdiReference findReference(OdiDataStore dataStore,
    OdiDataStore foreignDataStore, String refName)
  {
    OdiReference ref = (OdiReference) getFromTxnCache(OdiReference.class.getName(), refName, dataStore.getName());
    if (ref != null)
      return ref;
    // The database fallback lists references by primary datastore id and compares only the foreign
    // datastore. refName is not compared here, so the first reference between the two datastores
    // is returned.
    Collection<OdiReference> refs = getReferenceFinder().findByPrimaryDataStore(
      dataStore.getDataStoreId());
    for (OdiReference ref2 : refs) {
      if (ref2.getForeignDataStore().equals(foreignDataStore))
        return ref2;
    }
    return null;
  }

  /**
   * Creates a reference column that will be used to linked the foreign and
   * primary columns together when creating the foreign key.
   * <p>The reference column will be created only if it is not
   * found in the transaction cache or in the reference.</p>
   *
   * @param reference : The reference object.
   * @param column: The column to add to the reference.
   * @param foreignColumn: The column to add to the foreign reference.
   * @return The reference column freshly created or found.
   */
  public ReferenceColumn findOrCreateReferenceColumn (OdiReference reference, OdiColumn column, OdiColumn foreignColumn) {
    ReferenceColumn refCol = findReferenceColumn(reference, column, foreignColumn);
    if (refCol != null)
      return refCol;

    // The constructor takes foreignColumn before column, the reverse of this method's parameter
    // order.
    refCol = new ReferenceColumn(reference, foreignColumn, column);
    // The entry uses the OdiReference class name as prefix, with the two column names joined by
    // "_" as the name and the reference name as parent. For columns "A" and "B" the name part is
    // "A_B". Unlike the other create methods, no persist call is made here.
    addToTxnCache(OdiReference.class.getName(), column.getName() + "_" + foreignColumn.getName(), reference.getName(), refCol);
    return refCol;
  }

	 // Variables
	/**
	 * The bridge registry comes from a process-wide getInstance() call.
	 *
	 * The duplicate methods look up, per entity class, the bridge to the legacy object here.
	 *
	  * The bridge registry is a shared singleton obtained once per helper. It converts domain
	  * entities into the lower-level repository objects used for generation.
	 */
	private DwgObjectBridgeRegistry mBridgeRegistry = DwgObjectBridgeRegistry.getInstance();

	/**
	 * Utility method to find a reference column object in a reference by
	 * looking for reference columns only associated with the specified
	 * source and target columns.
	 * @param reference The reference in which to look up the reference column.
	 * @param column The source end column of the reference column to look up.
	 * @param foreignColumn The target end column of the reference column to look up.
	 * @return The reference column found.
	 */
	public ReferenceColumn findReferenceColumn(OdiReference reference, OdiColumn column, OdiColumn foreignColumn) {
		// The cache key joins the two column names with "_" and is scoped by the reference name.
		// For example, "ID" and "CUST_ID" give "ID_CUST_ID". A column found by the scan below is
		// not added to the cache.
		ReferenceColumn refCol = (ReferenceColumn) getFromTxnCache(
				ReferenceColumn.class.getName(),
				column.getName() + "_" + foreignColumn.getName(), reference.getName());
		if (refCol != null) {
			return refCol;
		}
		Collection<ReferenceColumn> refCols = reference.getReferenceColumns();
		for (ReferenceColumn refCol2 : refCols) {
			// A match needs both ends: the primary key column must equal column and the foreign
			// key column must equal foreignColumn.
			if (refCol2.getPrimaryKeyColumn().equals(column)
					&& refCol2.getForeignKeyColumn().equals(foreignColumn)) {
				return refCol2;
			}
		}
		return null;
	}

	/**
	 * Find a project by code, looking in the txn cache first, or create it
	 * if it does not exist.
	 * @param projectName The name of the project
	 * @param projectCode The project code
	 * @param kmImportPath The optional path to import KMs from if importing a KM
	 * @return The new or existing project found
	 */
	public OdiProject findOrCreateProject(String projectName, String projectCode,
			String kmImportPath) {
		// The project cache is keyed by code with no scope. A project found in the repository is
		// cached, so later lookups skip the finder.
		OdiProject project = (OdiProject) getFromTxnCache(
				OdiProject.class.getName(), projectCode, null);
		if (project == null) {
			project = getProjectFinder().findByCode(projectCode);
			if (project != null)
				addToTxnCache(OdiProject.class.getName(), projectCode, null,
						project);
		}
		if (project == null) {
			// A new project is persisted right away and cached under its code.
			project = new OdiProject(projectName, projectCode);
			getAdapter().getEntityManager().persist(project);
			addToTxnCache(OdiProject.class.getName(), projectCode, null, project);
		}
		// The path is recorded even when the project already existed, and it replaces any earlier
		// path for the same code.
		if (kmImportPath != null)
			m_kmImportPathMap.put(project.getCode(), kmImportPath);
		return project;
	}
	
	/**
	 * Import all KMs for a project that have been added to the list of KMs to be
	 * imported for the project using addProjectKMImportInfo().
	 * @param project The project to import the KMs into.
	 */
	public void importProjectKMs(OdiProject project) {
		String projectCode = project.getCode();
		Set<String> projectKMImportInfoSet = m_projectKMImportMap.get(projectCode);
		if (projectKMImportInfoSet!= null) {
			for (String kmInfo: projectKMImportInfoSet) {
				String kmName = kmInfo;
				String kmType = "*";
				String myKMImportPath = null;				
				// Each entry is "type::name" or "type::name::path", as built by
				// addProjectKMImportInfo. For example, "IKM::SQL Append::/kms" gives type "IKM",
				// name "SQL Append" and path "/kms". An entry with no "::" keeps type "*" and uses
				// the whole string as the name. Because the test is sepIdx > 0, a leading "::" is
				// not treated as a separator.
				int sepIdx = kmInfo.indexOf("::");
				if (sepIdx > 0) {
					kmType = kmInfo.substring(0,sepIdx);
					kmInfo = kmInfo.substring(sepIdx +2);
					kmName = kmInfo;
					sepIdx = kmInfo.indexOf("::");
					if (sepIdx > 0) {
						kmName = kmInfo.substring(0,sepIdx);
						// A trailing "::" with nothing after it leaves the path null, so importKM
						// falls back to the project's path and then to the default directory.
						if (kmInfo.length() > sepIdx +2) {
							myKMImportPath = kmInfo.substring(sepIdx +2);
						}
					}
				}
				importKM(projectCode,kmType,kmName,myKMImportPath);
			}
			// Clearing the set stops a later call from importing the same KMs again. If importKM
			// throws, the loop stops before this line and the whole set is kept.
			projectKMImportInfoSet.clear();
		}
	}
	
	/**
	 * Find the project by code.
	 * @param projectCode The code of the project.
	 * @return The project found or null if no project was found.
	 */
	public OdiProject findProject(String projectCode) {
		OdiProject project = (OdiProject) getFromTxnCache(
				OdiProject.class.getName(), projectCode, null);
		if (project == null) {
			project = getProjectFinder().findByCode(projectCode);
		}
		return project;
	}
	
	/**
	 * Check if a project has an LKM with the specified name.
	 * @param project The project to check for has an LKM of the specified name.
	 * @param kmName The name of the LKM.
	 * @return true if the project has the LKM, false otherwise.
	 */
	public boolean projectHasLKM(OdiProject project, String kmName) {
		Collection<OdiLKM> lkms = project.getLKMs();
		for (OdiLKM lkm : lkms) {
			if (kmName.equals(lkm.getName()))
				return true;
		}
		return false;
	}

	/**
	 * Check if a project has an IKM with the specified name.
	 * @param project The project to check for has an IKM of the specified name.
	 * @param kmName The name of the IKM.
	 * @return true if the project has the IKM, false otherwise.
	 */
	public boolean projectHasIKM(OdiProject project, String kmName) {
		Collection<OdiIKM> ikms = project.getIKMs();
		for (OdiIKM ikm : ikms) {
			if (kmName.equals(ikm.getName()))
				return true;
		}
		return false;
	}
	
	/**
	 * Check if a project has a CKM with the specified name.
	 * @param project The project to check for has a CKM of the specified name.
	 * @param kmName The name of the CKM.
	 * @return true if the project has the CKM, false otherwise.
	 */
	public boolean projectHasCKM(OdiProject project, String kmName) {
		Collection<OdiCKM> ckms = project.getCKMs();
		for (OdiCKM ckm : ckms) {
			if (kmName.equals(ckm.getName()))
				return true;
		}
		return false;
	}
	
	/**
	 * Add information describing a KM to import for a specified project when importProjectKMs() is called.
	 * @param projectCode The code of the project to import the KM into.
	 * @param kmType The type of the KM.
	 * @param kmName The name of the KM.
	 * @param kmImportPath The path to import the KM from.
	 */
	public void addProjectKMImportInfo(String projectCode, String kmType, String kmName, String kmImportPath) {
		Set<String> projectKMSet = m_projectKMImportMap.get(projectCode);
		if (projectKMSet == null) {
			projectKMSet = new HashSet<String>();
			m_projectKMImportMap.put(projectCode, projectKMSet);
		}
		String kmInfo = kmType + "::" + kmName;
		if (kmImportPath!=null && kmImportPath.length() > 0) {
			kmInfo = kmInfo + "::" + kmImportPath;
		}
		projectKMSet.add(kmInfo);
	}
	
	/**
	 * Import the specified KM if necessary.
	 * @param projectCode The code of the project to import the KM into.
	 * @param kmType The type of the KM.
	 * @param kmName The name of the KM.
	 * @param kmImportPath The path to import the KM from.
	 */
	public void importKM(String projectCode, String kmType, String kmName, String kmImportPath) {
		OdiProject project = null;
		
		if (projectCode != null) {
			project = findProject(projectCode);
		}
		
		// The import path is chosen in this order: the argument, then the path stored for the
		// project by findOrCreateProject, then the repository manager's default DDL scripts
		// directory. An empty string counts as absent at each step.
		if (kmImportPath == null || kmImportPath.length() == 0) {
			if (projectCode != null) {
				kmImportPath = m_kmImportPathMap.get(projectCode);				
			}
			if (kmImportPath == null || kmImportPath.length() ==0) {
				kmImportPath = RepositoryManager.getDefaultDDLScriptsBaseDirectory();
			}
		}
		
		if (kmImportPath != null && kmImportPath.length() > 0) {
			// An existing KM is never re-imported. The method returns quietly when getKM finds one
			// with this type and name.
			OdiKM km = getKM(project,IKnowledgeModule.KMType.valueOf(kmType),kmName);
			if (km != null)
				return;
			try {
				IImportService importservice = new ImportServiceImpl(getOdiInstance());
				importservice.setUpgradeKey("AAAA");
				if (project != null)
					importservice.importObjectFromXml(IImportService.IMPORT_MODE_DUPLICATION,kmImportPath+File.separator+"KM_"+kmName+".xml",project,false);
				else
					importservice.importObjectFromXml(IImportService.IMPORT_MODE_DUPLICATION,kmImportPath+File.separator+"KM_"+kmName+".xml",false);					
			} catch(Exception ex) {
				String msg = "Cannot import KM '"+kmName+"' into project " + projectCode;
				JAVA_LOGGER.warning(msg +": " + ex.getMessage());
				throw new OdiRuntimeException(msg,ex);
			}
		} else {
			JAVA_LOGGER.warning("Cannot import KM '"+kmName+"' into project " + projectCode + ": KM import path not specified.");
		}
	}

	/**
	 * Find a folder in a project not under any specific parent folder or create
	 * it if it does not exist.
	 * @param project The project in which to find the folder.
	 * @param folderName The name of the folder to find.
	 * @return The folder found.
	 */
	public OdiFolder findOrCreateFolder(OdiProject project, String folderName) {
		OdiFolder folder = findFolder(project,folderName);
		if (folder == null) {

			folder = new OdiFolder(project, folderName);
			
			// Put in txn cache.
			addToTxnCache(OdiFolder.class.getName(), folderName,
					project.getCode(), folder);

			// Persist folder
			getAdapter().getEntityManager().persist(folder);
		}
		return folder;
	}

	/**
	 * Find folder by name within a specified parent folder or create the folder
	 * if it does not exist with the specified name within the specified parent folder.
	 * @param project The project to look for or create the subfolder in.
	 * @param parentFolder The parent folder.
	 * @param folderName The name of the folder to find or create.
	 * @return The folder found or created.
	 */
	public OdiFolder findOrCreateFolder(OdiProject project,
			OdiFolder parentFolder, String folderName) {
		OdiFolder folder =  findFolder(project,parentFolder,folderName);
		if (folder == null) {

			folder = new OdiFolder(parentFolder, folderName);
			// Put in txn cache.
			addToTxnCache(OdiFolder.class.getName(), folderName, project
					.getCode()
					+ "_" + parentFolder.getName(), folder);

			// Persist folder
			getAdapter().getEntityManager().persist(folder);
		}

		return folder;
	}

	/**
	 * Find a folder by name within a specified parent folder.
	 * @param project The project to look for the subfolder in.
	 * @param parentFolder The parent folder.
	 * @param folderName The name of the folder to find.
	 * @return The folder found or null if not found.
	 */
	public OdiFolder findFolder(OdiProject project,
			OdiFolder parentFolder, String folderName) {
		OdiFolder folder = (OdiFolder) getFromTxnCache(
				OdiFolder.class.getName(), folderName, project.getCode() + "_"
						+ parentFolder.getName());
		if (folder != null)
			return folder;
		Collection<OdiFolder> folders = getFolderFinder()
				.findByProject(project.getCode());
		for (OdiFolder folder2 : folders) {
			if (folder2.getName().equals(folderName)) {
				// The name must match and the parent must equal parentFolder, so same-named
				// folders under other parents are skipped.
				if (parentFolder.equals(folder2.getParentFolder())) {
					return folder2;
				}
			}
		}
		return null;
	}

	/**
	 * Find a folder in a project not under any specific parent folder.
	 * @param project The project in which to find the folder.
	 * @param folderName The name of the folder to find.
	 * @return The folder found.
	 */
	public OdiFolder findFolder(OdiProject project, String folderName) {
		OdiFolder folder = (OdiFolder) getFromTxnCache(
				OdiFolder.class.getName(), folderName, project.getCode());
		if (folder != null)
			return folder;
		Collection<OdiFolder> folders = getFolderFinder()
				.findByProject(project.getCode());
		// This scan matches on name only, so a nested folder with this name can be returned as
		// well as a top-level one.
		for (OdiFolder folder2 : folders) {
			if (folder2.getName().equals(folderName)) {
				return folder2;
			}
		}
		return null;
	}

	/**
	 * Find an interface with the given name under the specified folder or create 
	 * one if it doesn't exist.  If the interface is found its description will
	 * be replaced by the new description if a non-null string is
	 * passed in as the new interface description.
	 * @param folder The parent folder in which to find or create the interface.
	 * @param interfaceName The name of the interface to find.
     * @param description The description of the interface.
     * @param contextCode The code of the context to use as the deployment
     * context of the interface.
	 * @return The interface found or created.
	 */
	public OdiInterface findOrCreateInterface(OdiFolder folder,
			String interfaceName, String description, String contextCode) {
		OdiInterface iface = findInterface(folder, interfaceName);
		if (iface == null) {

			// Get the OdiContext object for the specified context.
			OdiContext context = findOrCreateContext(contextCode,contextCode);
			
			// Create the interface with odiContext as its deployment context
			// attribute.
			iface = new OdiInterface(folder, interfaceName,
					context);
			
			// Put in txn cache.
			addToTxnCache(OdiInterface.class.getName(), interfaceName, folder.getName(),iface);
		}

		// Set description if specified.
		if (iface != null && description != null) {
			iface.setDescription(description);
		}
		return iface;
	}

	/**
	 * Find an interface by name under the specified folder.
	 * @param folder The parent folder of the interface to find.
	 * @param interfaceName The name of the interface to find.
	 * @return The interface found.
	 */
	public OdiInterface findInterface(OdiFolder folder, String interfaceName) {
		OdiInterface iface = (OdiInterface) getFromTxnCache(
				OdiInterface.class.getName(), interfaceName, folder.getName());
		if (iface != null)
			return iface;
		// The finder narrows the search by project code and folder name. The loop then keeps only
		// an exact name match.
		Collection<OdiInterface> ifaces = getInterfaceFinder().findByName(
				interfaceName, folder.getProject().getCode(), folder.getName());
		for (OdiInterface iface2 : ifaces) {
			if (iface2.getName().equals(interfaceName)) {
				return iface2;
			}
		}
		return null;
	}

	/**
	 * Remove all interfaces under the specified folder that have no 12c mapping
	 * object, together with the packages that use them.
	 * @param folder The parent folder of the interfaces to remove.
	 */
	public void removeAllInterfaces(OdiFolder folder) {
		Collection<OdiInterface> intfcs = folder.getInterfaces();
		// Interfaces that have a 12c mapping object are kept. The rest are copied into a separate
		// list so that removeInterface does not change the collection being iterated.
		List<OdiInterface> intfcs2 = new ArrayList<OdiInterface>();
		for (OdiInterface intf : intfcs) {
			if (intf.get12cMappingObject() == null) {
				intfcs2.add(intf);
			}
		}
		for (OdiInterface intfc : intfcs2) {
			// Each interface is removed in its own try block, so a failure is logged and the
			// remaining interfaces are still processed.
			try {
				IOdiPackageFinder pkgFinder = getPackageFinder();
				Collection<OdiPackage> pkgs = pkgFinder.findByInterface(intfc
						.getBigNumericId());
				List<OdiPackage> pkgs2 = new ArrayList<OdiPackage>();
				// The packages are copied first because removePackage changes the parent folder's
				// contents while the loop runs.
				pkgs2.addAll(pkgs);
				for (OdiPackage pkg : pkgs2) {
					// Packages that use the interface are removed before the interface itself.
					pkg.getParentFolder().removePackage(pkg);
					getAdapter().getEntityManager().remove(pkg);
				}
				Mapping map = intfc.get12cMappingObject();
				if (map == null)
					OdiInterface.setRedirectMode(false);
				folder.removeInterface(intfc);
				getAdapter().getEntityManager().remove(intfc);
			} catch (Exception ex) {
				JAVA_LOGGER.log(Level.WARNING,
						"Exception while removing interface: "
								+ folder.getName() + "." + intfc.getName()
								+ ": " + ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Remove the specified project.  Models referencing the project's CKM, JKM
	 * or SKM will have those KMs cleared before the project is removed.
	 * 
	 * @param project The project to remove.
	 */
	public void removeProject(OdiProject project) {
		// All models in the repository are scanned. A model whose CKM, JKM or SKM belongs to this
		// project has that KM cleared before the project is removed.
		Collection<OdiModel> allModels = getModelFinder().findAll();
		for (OdiModel model : allModels) {
			OdiCKM ckm = model.getCKM();
			if (ckm != null && ckm.getProject() != null
					&& ckm.getProject().equals(project)) {
				model.setCKM(null);
			}
			OdiJKM jkm = model.getJKM();
			if (jkm != null && jkm.getProject() != null
					&& jkm.getProject().equals(project)) {
				model.setJKM(null);
			}
			OdiRKM rkm = model.getRKM();
			if (rkm != null && rkm.getProject() != null
					&& rkm.getProject().equals(project)) {
			}
			OdiSKM skm = model.getSKM();
			if (skm != null && skm.getProject() != null
					&& skm.getProject().equals(project)) {
				model.setSKM(null);
			}
		}

		getAdapter().getEntityManager().remove(project);
	}
	
	/**
	 * Remove all mappings (both mappings and reusable mappings) in all folders
	 * of the specified project.
	 * @param proj The project from which to remove mappings.
	 */
	public void removeAllMappingsFromProject(OdiProject proj) {
		Collection<OdiFolder> folders = proj.getFolders();
		for (OdiFolder folder : folders) {
			List<Mapping> mappings = folder.getMappings();
			List<ReusableMapping> rms = folder.getReusableMappings();
			// Mappings and reusable mappings from one folder are removed together in a single
			// removeEntities call.
			Collection<IOdiEntity> allMappings = new ArrayList<IOdiEntity>();
			allMappings.addAll(mappings);
			allMappings.addAll(rms);
			removeEntities(allMappings);
		}
	}

	/**
	 * Remove the first model folder found with the given name.
	 * @param modelFolderName The name of the model folder to look for.
	 */
	public void removeModelFolder(String modelFolderName) {
		Collection<OdiModelFolder> mfs = getModelFolderFinder().findByName(
				modelFolderName);
		if (mfs != null && mfs.size() > 0) {
			// Only the first folder the finder returns is removed. Other model folders with the
			// same name remain.
			OdiModelFolder mf = mfs.iterator().next();
			removeModelFolder(mf);
		}
	}

	/**
	 * Remove the specified model folder and any objects subordinate to the model
	 * folder such as sub folders and their models.
	 * @param modelFolder The model folder to remove.
	 */
	public void removeModelFolder(OdiModelFolder modelFolder) {
		OdiInstance odiInstance = getOdiInstance();

		MasterRepository masterRepository = odiInstance.getMasterRepository();
		WorkRepository workRepository = odiInstance.getWorkRepository();

		// Both legacy connections and the security manager come from the current OdiInstance and
		// its current authentication, so a user must be authenticated.
		DwgConnectConnection masterRepConn = DwgRepositoryConnectConnectionUtils
				.doGetMasterDwgConnectConnection(masterRepository
						.getDataSource(), masterRepository
						.getLegacyConnectionDef(), false);
		DwgConnectConnection workRepConn = DwgRepositoryConnectConnectionUtils
				.doGetWorkDwgConnectConnection(masterRepConn,
						workRepository.getDataSource(), workRepository
								.getLegacyConnectionDef(), false);

		DwgSecurityManager securityManager = odiInstance.getSecurityManager()
				.getCurrentAuthentication().getDwgSecurityManager();

		removeModelFolder(modelFolder, masterRepConn, workRepConn,
				securityManager);
	}

	/**
	 * Remove the specified model folder and any objects subordinate to the model
	 * folder such as sub folders and their models.
	 * @param modelFolder The model folder to remove.
	 * @param masterRepConn Connection to the master repository.
	 * @param workRepConn Connection to the work repository.
	 * @param securityManager Reference to the low level ODI security manager.
	 */
	public void removeModelFolder(OdiModelFolder modelFolder,
			DwgConnectConnection masterRepConn,
			DwgConnectConnection workRepConn,
			DwgSecurityManager securityManager) {
		// Subfolders are removed first, depth first, so that by the time each folder is removed
		// its children are already gone.
		Collection<OdiModelFolder> subFolders = modelFolder.getModelFolders();
		for (OdiModelFolder subFolder : subFolders) {
			removeModelFolder(subFolder, masterRepConn, workRepConn,
					securityManager);
		}
		Collection<OdiModel> models = modelFolder.getModels();
		// Reverse-engineered metadata for each model is reset before the folder entity is removed.
		for (OdiModel model : models) {
			resetReverseTablesForModel(model, masterRepConn, workRepConn,
					securityManager);
		}
		getAdapter().getEntityManager().remove(modelFolder);
	}

	/**
	 * Remove all metadata from the repository that were reverse-engineered 
	 * for the specified model.
	 * 
	 * @param model The model to reset reverse-engineered metadata for.
	 */
	public void resetReverseTablesForModel(OdiModel model) {
		OdiInstance odiInstance = getOdiInstance();

		MasterRepository masterRepository = odiInstance.getMasterRepository();
		WorkRepository workRepository = odiInstance.getWorkRepository();

		DwgConnectConnection masterRepConn = DwgRepositoryConnectConnectionUtils
				.doGetMasterDwgConnectConnection(masterRepository
						.getDataSource(), masterRepository
						.getLegacyConnectionDef(), false);
		DwgConnectConnection workRepConn = DwgRepositoryConnectConnectionUtils
				.doGetWorkDwgConnectConnection(masterRepConn,
						workRepository.getDataSource(), workRepository
								.getLegacyConnectionDef(), false);

		DwgSecurityManager securityManager = odiInstance.getSecurityManager()
				.getCurrentAuthentication().getDwgSecurityManager();

		resetReverseTablesForModel(model, masterRepConn, workRepConn,
				securityManager);
	}

	/**
	 * Remove all metadata from the repository that were reverse-engineered 
	 * for the specified model.
	 * @param model The model to reset reverse-engineered metadata for.
	 * @param masterRepConn Connection to the master repository.
	 * @param workRepConn Connection to the work repository.
	 * @param securityManager Reference to the low level ODI security manager.
	 */
	public void resetReverseTablesForModel(OdiModel model,
			DwgConnectConnection masterRepConn,
			DwgConnectConnection workRepConn,
			DwgSecurityManager securityManager) {
		// The bridge turns the domain model into its legacy SnpModel form, which
		// Reverse.resetRevTables needs.
		IDwgObjectBridge bridge = mBridgeRegistry.getDwgObjectBridge(model
				.getClass());
		DwgObject dwgSourceObject = bridge.getDwgObject((IRepositoryEntity) model, masterRepConn,
				workRepConn, securityManager);
		SnpModel snpModel = (SnpModel) dwgSourceObject;
		try {
			Reverse.resetRevTables(snpModel, workRepConn, masterRepConn,
					securityManager, null);
		} catch (Exception ex) {
			// Checked exceptions from the reset are wrapped, so callers see an unchecked
			// RuntimeException.
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Generate DDL for the given model and context in the specified procedure folder.
	 * The procedure will have the name model_code + "DDL_PROC" and all its lines
	 * are set to ignore errors.
	 * @param model The ODI Model object for which to generate DDL.
	 * @param context The ODI context to use in computing the DDL differences and
	 * in executing the procedure; the default context is used if null.
	 * @param procFolder The parent folder in which to create the procedure.
	 * @return The session of the execution of the generated procedure.
	 */
	public OdiSession generateDDL(OdiModel model, OdiContext context, OdiFolder procFolder) {
		// A null context falls back to the default context. If there is still none, the method
		// fails before any DDL work starts.
		if (context == null) {
			context = getDefaultContext();
		}
		if (context == null) {
			throw new RuntimeException("Must have a context to generate DDL");
		}
		String contextCode = context.getCode();
				
		try {
			DDLGeneratorServiceImpl ddlGenSvc = new DDLGeneratorServiceImpl(getOdiInstance());
			DDLDifferences diffs = ddlGenSvc.computeDDLDifferences(model.getModelId(),contextCode, false);
			// Every computed difference is marked for generation, so the procedure covers all of
			// them.
			for (DDLDiff diff : diffs.getDiffs()) {
				diff.setToGenerate(true);
			}
			// The code and suffix are joined with no separator. For example, model code "SALES"
			// gives "SALESDDL_PROC".
			String procName = model.getCode()+"DDL_PROC";
			// getGrpActionId returns 0 when no action group named "Oracle Default" exists.
			long grpActionId = getGrpActionId(getOdiInstance(),"Oracle Default");
			ddlGenSvc.generateProcedure(procName, grpActionId, procFolder.getFolderId(), diffs);
			// The first procedure with this name in the folder's project and folder is used. If
			// the finder returns none, next() throws, and the exception is wrapped below.
			OdiUserProcedure theProc = getUserProcedureFinder().findByName(procName, procFolder.getProject().getCode(), procFolder.getName()).iterator().next();
			for (OdiUserProcedureLine task : theProc.getLines()) {
				// Every line ignores errors, so a failing DDL statement does not stop the rest of
				// the procedure.
				task.setIgnoreError(true);
			}
			
			// generatePackage returns the session id as a DbInt.
			DbInt sessionId = (DbInt) generatePackage(theProc, context, "NORMAL", 5);
			long sessionIdLong = sessionId.getLongValue();
			// The long is boxed to a Long so it can be passed as the Number that findById takes.
			Number sessionIdNum = sessionIdLong;
			return (OdiSession) getSessionFinder().findById(sessionIdNum);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
	/*
	 * Look up the id of the action group with the given name in the master
	 * repository; 0 if none is found.
	 */
	private long
		getGrpActionId(
				OdiInstance pOdiInstance, final
				String pGrpActionName
				)
			throws Exception
	{
		long
			grpActionId = 0;

		 try
		 {
		  // The lookup runs inside a master repository transaction through the template, and the
		  // callback's result becomes the method's return value.
		  ITransactionDefinition defaultTransactionDefinition =
			              new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_SUPPORTS);
			          TransactionalDwgObjectTemplate template =
			              new TransactionalDwgObjectTemplate(pOdiInstance, defaultTransactionDefinition);
			          grpActionId = (Long) template.execute(new IMasterRepositoryDwgObjectCallback()
			                      {
			            	      
			            	      	public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository)
			            	      	{
			            	      		Vector<SnpGrpAction> grpActionRes = null;
			            	      		long grpActionId = 0;
			            	      		// The group name is bound to the named parameter :GRP_NAME
			            	      		// rather than placed into the SQL text.
			            	      		String whereClause = "GRP_NAME = :GRP_NAME";
			            	      		SnpsParam[] qryParams = new SnpsParam[]
							            { new SnpsParam(pGrpActionName, Types.VARCHAR)
							        	};
			            	      		try {
				            	      		grpActionRes = SnpGrpAction.getObjectLst(qryParams, pMasterRepository, pMasterRepository,pSecurityToken,whereClause);

				            	      		if(grpActionRes!=null && grpActionRes.size() > 0) {
				            	      			// When several groups share the name, the first
				            	      			// returned wins.
				            	      			grpActionId = grpActionRes.get(0).getIGrpAction().getLongValue();
				            	      		}
			            	      		}
			            	      		catch (Exception e1) {
			            	      			
			            	      		}
	            	      			// The callback returns 0 when no row matches or when the query
	            	      			// throws.
	            	      			return grpActionId;
			            	      	}
		                      });
		 }
		 catch (Exception e) {
		  throw e;
		 }
		 return grpActionId;
	}



    /**
     * Returns the context flagged as default, otherwise the last context iterated, or null when
     * there are no contexts.
     */
    public OdiContext getDefaultContext() {
        Collection<OdiContext> contexts = getContextFinder().findAll();
        OdiContext randomContext = null;
        for (OdiContext context: contexts) {
            if (context.isDefaultContext()) {
                return context;
            }
            // otherwise just make sure that we have a context to return
            randomContext = context;
        }
        return randomContext;
    }

    public OdiDataStore duplicateDataStore(OdiDataStore datastore, OdiModel parentModel) throws Exception {
        MasterRepository masterRepository = getOdiInstance().getMasterRepository();
        WorkRepository workRepository = getOdiInstance().getWorkRepository();
        // The master connection is opened first because the work connection is derived from it.
        DwgConnectConnection masterRepConn = DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(masterRepository.getDataSource(), masterRepository.getLegacyConnectionDef(), false);
        DwgConnectConnection workRepConn = DwgRepositoryConnectConnectionUtils.doGetWorkDwgConnectConnection(masterRepConn, workRepository.getDataSource(), workRepository.getLegacyConnectionDef(), false);
        DwgSecurityManager securityManager = getOdiInstance().getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
        return duplicateDataStore(datastore, parentModel, masterRepConn, workRepConn, securityManager);
    }

    public OdiDataStore duplicateDataStore(OdiDataStore datastore, OdiModel parentModel, DwgConnectConnection masterRepConn, DwgConnectConnection workRepConn, DwgSecurityManager securityManager)
           throws Exception {
       IDwgObjectBridge bridge = mBridgeRegistry.getDwgObjectBridge(datastore.getClass());
       DwgObject dwgSourceObject = bridge.getDwgObject((IRepositoryEntity) datastore, masterRepConn, workRepConn, securityManager);
       // The bridge's object for a datastore is expected to be an SnpTable and the model's an
       // SnpModel; any other type fails the cast.
       SnpTable snpDataStore = (SnpTable)dwgSourceObject;
       IDwgObjectBridge bridge2 = mBridgeRegistry.getDwgObjectBridge(parentModel.getClass());
       DwgObject dwgParentModelObject = bridge2.getDwgObject((IRepositoryEntity) parentModel, masterRepConn, workRepConn, securityManager);
       SnpModel snpModel = (SnpModel)dwgParentModelObject;
       SnpTable dupDataStore = (SnpTable)snpDataStore.duplicate(snpModel, workRepConn, masterRepConn, securityManager, null, null) ;
       // Flush pending changes before looking the copy up by global id, so the finder returns the
       // duplicate as a domain entity rather than the legacy SnpTable.
       getOdiInstance().getTransactionalEntityManager().flush();
       return (OdiDataStore) getDataStoreFinder().findByGlobalId(dupDataStore.getGlobalId());
    }

    public IOdiEntity duplicateEntity(IOdiEntity entity, IOdiEntity parentEntity) throws Exception {
        MasterRepository masterRepository = getOdiInstance().getMasterRepository();
        WorkRepository workRepository = getOdiInstance().getWorkRepository();
        DwgConnectConnection masterRepConn = DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(masterRepository.getDataSource(), masterRepository.getLegacyConnectionDef(), false);
        DwgConnectConnection workRepConn = DwgRepositoryConnectConnectionUtils.doGetWorkDwgConnectConnection(masterRepConn, workRepository.getDataSource(), workRepository.getLegacyConnectionDef(), false);
        DwgSecurityManager securityManager = getOdiInstance().getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
        return duplicateEntity(entity, parentEntity, masterRepConn, workRepConn, securityManager);
    }

    /**
     * A null parentEntity duplicates the entity with a null parent object; only the source
     * entity's type is checked for a bridge.
     */
    public IOdiEntity duplicateEntity(IOdiEntity entity,
                                      IOdiEntity parentEntity, 
                                      DwgConnectConnection masterRepConn, 
                                      DwgConnectConnection workRepConn, 
                                      DwgSecurityManager securityManager) throws Exception {
        IDwgObjectBridge bridge = mBridgeRegistry.getDwgObjectBridge(entity.getClass());
        if (bridge == null) {
            throw new IllegalArgumentException("The entity type cannot be duplicated: " + entity.getClass().getName());
        }
        DwgObject dwgSourceObject =
            bridge.getDwgObject(entity, masterRepConn, workRepConn, securityManager);
        DwgObject dwgParentObject = null;
        if (parentEntity != null) {
            IDwgObjectBridge bridge2 = mBridgeRegistry.getDwgObjectBridge(parentEntity.getClass());
            dwgParentObject = bridge2.getDwgObject(parentEntity, masterRepConn, workRepConn, securityManager);
        }
        DwgObject dupObject = dwgSourceObject.duplicate(dwgParentObject, workRepConn, masterRepConn,
                                                           securityManager, null, null);
        getOdiInstance().getTransactionalEntityManager().flush();
        // The finder is picked from the source entity's class, so the copy is expected to be of
        // the same type as the original.
        IFinder finder = getOdiInstance().getFinder(entity.getClass());
        return finder.findByGlobalId(dupObject.getGlobalId());
    }

    /**
     * Removes every scenario found; does nothing when there are none.
     */
    public void removeAllScenarios() {
        IOdiScenarioFinder finder = getScenarioFinder();
        Collection<OdiScenario> scens = finder.findAll();
        IOdiEntityManager em = getAdapter().getEntityManager();
        for (OdiScenario scen: scens) {
            em.remove(scen);
        }
    }

    /**
     * Does nothing when no data server has this name.
     */
    public void removeDataServer(String dsName, boolean cascade) {
        OdiDataServer ds = getDataServerFinder().findByName(dsName);
        if (ds == null) {
           return;
        }
        IOdiEntityManager em = getAdapter().getEntityManager();
        // Cascade removes every schema mapping whose physical schema belongs to this server,
        // together with that physical schema and its logical schema; the server itself is removed
        // last.
        if (cascade) {
            // find all schema mappings that use the data server
            getContextFinder().findAll();
            Collection<OdiContextualSchemaMapping> ctxSchemaMaps = getContextualSchemaMappingFinder().findAll();
            for (OdiContextualSchemaMapping ctxSchemaMap: ctxSchemaMaps) {
               OdiPhysicalSchema physSchema = ctxSchemaMap.getPhysicalSchema();

               // Mappings with no physical schema are skipped.
               if (physSchema != null && physSchema.getDataServer().equals(ds)) {
                  OdiLogicalSchema logSchema = ctxSchemaMap.getLogicalSchema();
                  // remove mapping, physical schema and logical schema
                  em.remove(ctxSchemaMap);
                  em.remove(physSchema);
                  em.remove(physSchema);
                  if (logSchema != null)
                  em.remove(logSchema);
               }
            }
        }
        em.remove(ds);
   }

   /**
    * Does nothing when no logical schema has this name.
    */
   public void removeLogicalSchema(String logicalSchemaName) {
       OdiLogicalSchema lSchema = getLogicalSchemaFinder().findByName(logicalSchemaName);
       if (lSchema == null) {
           return;
       }
       IOdiEntityManager em = getAdapter().getEntityManager();
       em.remove(lSchema);
   }

    /**
     * A missing mapping is created with a context found or created from contextCode, which is used
     * as both code and name; a null contextCode gives a null context. A non-null description is
     * applied to found and new mappings alike.
     */
    public Mapping findOrCreateMapping(OdiFolder folder, String mappingName, String description, String contextCode) {
        Mapping map = findMapping(folder, mappingName);
        if (map == null) {
            OdiContext context = null;
            if (contextCode != null) {
               context = findOrCreateContext(contextCode, contextCode);
            }

            try {
               map = new Mapping(mappingName, folder, context);
               getAdapter().persist(map);
           } catch (Exception ex) {
             // Checked failures from construction or persist are rethrown unchecked.
             throw new OdiRuntimeException(ex);
           }
           // Cached under the folder's qualified name so findMapping in the same transaction
           // returns it before the finder can.
           addToTxnCache(Mapping.class.getName(), mappingName, folder.getQualifiedName(), map);
       }

        if (map != null && description != null) {
            map.setDescription(description);
        }
        return map;
    }

    /**
     * Throws when the project or folder is missing; returns null when only the mapping is missing.
     */
    public Mapping findMapping(String projectCode, String folderName, String mappingName) {
        OdiProject proj = findProject(projectCode);
        if (proj == null) {
            throw new OdiRuntimeException("Cannot find project: " + projectCode);
        }
        OdiFolder folder = findFolder(proj, folderName);
        if (folder == null) {
           throw new OdiRuntimeException("Cannot find folder: " + folderName);
        }
        return findMapping(folder, mappingName);
    }

    public Mapping findMapping(OdiFolder folder, String mappingName) {
        // The transaction cache is checked first so objects created earlier in this transaction
        // are found.
        Mapping map = (Mapping) getFromTxnCache(Mapping.class.getName(), mappingName, folder.getQualifiedName());
        if (map != null) {
            return map;
        }

        return getMappingFinder().findByName(folder, mappingName);
    }

    public ReusableMapping findOrCreateReusableMapping(OdiFolder folder, String mappingName, String description) {


        ReusableMapping map = findReusableMapping(folder, mappingName);
        if (map == null) {
          try {
                map = new ReusableMapping(mappingName, folder);
                getAdapter().persist(map);
            } catch (Exception ex) {
                throw new OdiRuntimeException(ex);
            }
           addToTxnCache(ReusableMapping.class.getName(), mappingName, folder.getQualifiedName(), map);
        }

        if (map != null && description != null) {
            map.setDescription(description);
        }
        return map;
    }

    public ReusableMapping findReusableMapping(OdiFolder folder, String mappingName) {
        ReusableMapping map = (ReusableMapping) getFromTxnCache(ReusableMapping.class.getName(), mappingName, folder.getQualifiedName());
        if (map != null) {
            return map;
        }

        return getReusableMappingFinder().findByName(folder, mappingName);
    }

    public ReusableMapping findReusableMapping(OdiProject project, String mappingName) {
         // Project-scoped reusable mappings are cached under the project name.
         ReusableMapping map = (ReusableMapping) getFromTxnCache(ReusableMapping.class.getName(), mappingName, project.getName());
         if (map != null) {
             return map;
         }

         return getReusableMappingFinder().findByName(project, mappingName);
     }

    public ReusableMapping findGlobalReusableMapping(String mappingName) {
        // Global reusable mappings use a null scope key in the cache.
        ReusableMapping map = (ReusableMapping) getFromTxnCache(ReusableMapping.class.getName(), mappingName, null);
        if (map != null) {
            return map;
        }
        return getReusableMappingFinder().findGlobalByName(mappingName);
    }

    public OdiPackage findOrCreatePackage(OdiFolder folder, String packageName, String description) {
        OdiPackage pkg = findPackage(folder, packageName);

        // A new package is only cached here, not persisted; persistPackage writes it. The cache
        // key is the folder's simple name, not its qualified name.
        if (pkg == null) {
            pkg = new OdiPackage(folder, packageName);
            addToTxnCache(OdiPackage.class.getName(), packageName, folder.getName(), pkg);
        }

        if (pkg != null && description != null) {
            pkg.setDescription(description);
        }
        return pkg;
    }

    public void persistPackage(OdiPackage pkg) {
        getAdapter().getEntityManager().persist(pkg);
    }

    public OdiPackage findPackage(OdiFolder folder, String packageName) {
        OdiPackage pkg = (OdiPackage) getFromTxnCache(OdiPackage.class.getName(), packageName, folder.getName());
        if (pkg != null) {
            return pkg;
        }

        // The finder searches by project code, so a package with this name in any folder of the
        // project can match; the loop keeps only an exact name match and returns the first one, or
        // null when none matches.
        Collection<OdiPackage> pkgs = getPackageFinder().findByName(packageName, folder.getProject().getCode());
        for (OdiPackage pkg2: pkgs) {
            if (pkg2.getName().equals(packageName)) {
                return pkg2;
            }
        }
        return null;
    }

    /**
     * An existing step is reused only when both its name and its exact class for the given type
     * match; name must be non-null. An unrecognised type creates nothing and returns null.
     */
    public Step findOrCreateStep(OdiPackage pkg, String name, String type, String objectName) {
        Step result = null;
        Collection<Step> steps = pkg.getSteps();
        for (Step step: steps) {
           if (name.equals(step.getName()) &&
               getClassTypeForStepType(type).getName().equals(step.getClass().getName())) {
                return step;
            }
        }

        if ("INTERFACE".equalsIgnoreCase(type)) {
             OdiFolder folder = pkg.getParentFolder();
             OdiInterface iface = findInterface(folder, objectName);
             result = new StepInterface(pkg, iface, name);
         } else if ("ODICOMMAND".equalsIgnoreCase(type)) {
             // The command steps take only objectName; the step name argument is not passed to
             // these constructors.
             result = new StepOdiCommand(pkg, objectName);
         } else if ("PROCEDURE".equalsIgnoreCase(type)) {
            Collection<OdiUserProcedure> userProcs = getUserProcedureFinder().findByName(objectName, pkg.getParentFolder().getProject().getCode());
            if(userProcs == null || userProcs.isEmpty()) {
               throw new OdiRuntimeException("Attempt to add procedure " + objectName + " as step to package " + pkg.getName() + ", but a procedure with this name does not exist.");
            }
            // When several procedures share the name within the project, the first one returned is
            // used.
            result = new StepProcedure(pkg, userProcs.iterator().next(), name);
          } else if ("OSCOMMAND".equalsIgnoreCase(type)) {
              result = new StepOsCommand(pkg, objectName);
          } else if ("VARIABLE".equalsIgnoreCase(type)) {
              OdiVariable variable = findVariable(pkg.getParentFolder().getProject().getCode(), objectName);
              if(variable == null) {
                throw new OdiRuntimeException("Attempt to add variable " + objectName + " as step to package " + pkg.getName() + ", but a variable with this name does not exist.");
              }
              result = new StepVariable(pkg, variable, name);
          }
          return result;
         }
    
    /**
     * The type is compared case-insensitively; an unknown or null type yields Step.class.
     */
    protected Class getClassTypeForStepType(String type) {
                Class result = Step.class;
                if ("INTERFACE".equalsIgnoreCase(type)) {
                    result = StepInterface.class;
                } else if ("ODICOMMAND".equalsIgnoreCase(type)) {
                    result = StepOdiCommand.class;
                } else if ("PROCEDURE".equalsIgnoreCase(type)) {
                    result = StepProcedure.class;
                } else if ("OSCOMMAND".equalsIgnoreCase(type)) {
                    result = StepOsCommand.class;
                } else if("VARIABLE".equalsIgnoreCase(type)) {
                    result = StepVariable.class;
                }
            return result;
            }

    /**
     * A null name returns null. A null projectCode means a global sequence; a non-null code that
     * matches no project throws. Only newly created sequences are persisted and cached, and only
     * they get the STANDARD type set here.
     */
    public OdiSequence findOrCreateStandardSequence(String projectCode, String sequenceName, int incrementValue) {
        if (sequenceName == null) {
           return null;
        }
        OdiSequence seq = (OdiSequence) getFromTxnCache(OdiSequence.class.getName(), sequenceName, projectCode);
        if (seq != null) {
            return seq;
        }

        OdiProject project = null;
        if (projectCode != null) {
           project = findProject(projectCode);
           if (project == null) {
               throw new OdiRuntimeException("Cannot find project with code '" + projectCode + "' when creating sequence " +  sequenceName + ".");
           }
           seq = getSequenceFinder().findByName( sequenceName, projectCode);
        } else {
           seq = getSequenceFinder().findGlobalByName( sequenceName);
        }
        if (seq != null) {
            return seq;
        }
        seq  = new OdiSequence(project, sequenceName, incrementValue);
        seq.setType(OdiSequence.SequenceType.STANDARD);

        getAdapter().getEntityManager().persist(seq);
        addToTxnCache(OdiSequence.class.getName(), sequenceName, projectCode, seq);
        return seq;
    }

    public OdiSequence findOrCreateSpecificSequence(String projectCode, String sequenceName, int incrementValue,String pLogicalSchemaName, String pTableName, 
		                                            String pColumnName, String pRowFilter) {
        // The sequence is found or created as STANDARD, then switched to SPECIFIC with these
        // settings, so an existing sequence of that name is converted. sequenceName must be
        // non-null here, since the call returns null for a null name.
        OdiSequence sequence = findOrCreateStandardSequence(projectCode, sequenceName, incrementValue);
        sequence.setType(OdiSequence.SequenceType.SPECIFIC);
        sequence.setLogicalSchemaName(pLogicalSchemaName);
        
        sequence.setColumnName(pColumnName);
        sequence.setRowFilter(pRowFilter);
        sequence.setTableName(pTableName);
                
        return sequence;
    }

    public OdiSequence findOrCreateNativeSequence(String projectCode, String sequenceName, int incrementValue,String pLogicalSchemaName, String pNativeSequenceName) {
        // The sequence is reused or created, then switched to NATIVE, overwriting the type of an
        // existing sequence of that name.
        OdiSequence sequence  = findOrCreateStandardSequence(projectCode, sequenceName, incrementValue);
        sequence.setType(OdiSequence.SequenceType.NATIVE);
        sequence.setLogicalSchemaName(pLogicalSchemaName);
        sequence.setNativeSequenceName(pNativeSequenceName);
        return sequence;
    }

    /**
     * Same lookup as findOrCreateStandardSequence but never creates; returns null when nothing
     * matches.
     */
    public OdiSequence findSequence(String projectCode, String sequenceName) {
        if (sequenceName == null) {
          return null;
       }
       OdiSequence seq = (OdiSequence) getFromTxnCache(OdiSequence.class.getName(), sequenceName, projectCode);
       if (seq != null) {
           return seq;
       }

       OdiProject project = null;
       if (projectCode != null) {
          project = findProject(projectCode);
          if (project == null) {
              throw new OdiRuntimeException("Cannot find project with code '" + projectCode + "' when finding sequence " +  sequenceName + ".");
          }
          seq = getSequenceFinder().findByName( sequenceName, projectCode);
       } else {
          seq = getSequenceFinder().findGlobalByName( sequenceName);
       }
       return seq;
   }

   /**
    * An existing variable is returned as found; the other arguments are only applied to a newly
    * created one.
    */
   public OdiVariable findOrCreateVariable(String projectCode, String variableName, String dataType,
                                           String action, String defaultValue, String refreshQuery,
                                           String logicalSchemaName, String description) {
       if (variableName == null) {
          return null;
       }
       OdiVariable var = (OdiVariable) getFromTxnCache(OdiVariable.class.getName(), variableName, projectCode);
       if (var != null) {
           return var;
       }

       OdiProject project = null;
       if (projectCode != null) {
           project = findProject(projectCode);
           if (project == null) {
               throw new OdiRuntimeException("Cannot find project with code '" + projectCode + "' when creating variable " +  variableName + ".");
           }
           var = getVariableFinder().findByName(variableName, projectCode);
       } else {
           var = getVariableFinder().findGlobalByName(variableName);
       }
       if (var != null) {
           return var;
       }
       var  = new OdiVariable(project, variableName);
       OdiVariable.DataType dType = getVariableDataType(dataType);
       var.setDataType(dType);
       if (defaultValue != null) {
           // The default value is converted according to the resolved data type.
           var.setDefaultValue(getDefaultValue(defaultValue, dType));
       }
       var.setAction(getAction(action));
       if (description != null) {
           var.setDescription(description);
       }
       if (logicalSchemaName != null) {
           OdiLogicalSchema logicalSchema = findLogicalSchema(logicalSchemaName);
           var.setLogicalSchema(logicalSchema);
       }
       if (refreshQuery != null) {
           // The refresh query expression is built against the new variable before it is
           // persisted.
           Expression refreshQueryEx = getExpression(var, refreshQuery);
           var.setRefreshQuery(refreshQueryEx);
       }


       getAdapter().getEntityManager().persist(var);
       // Cached under projectCode, with null for global variables, so later lookups in this
       // transaction skip the finder.
       addToTxnCache(OdiVariable.class.getName(), variableName, projectCode, var);
       return var;
   }

   /**
    * Same lookup as findOrCreateVariable without creating; a non-null projectCode matching no
    * project throws.
    */
   public OdiVariable findVariable(String projectCode, String variableName) {
       if (variableName == null) {
          return null;
       }
       OdiVariable var = (OdiVariable) getFromTxnCache(OdiVariable.class.getName(), variableName, projectCode);
       if (var != null) {
           return var;
       }

       OdiProject project = null;
       if (projectCode != null) {
           project = findProject(projectCode);
           if (project == null) {
               throw new OdiRuntimeException("Cannot find project with code '" + projectCode + "' when finding variable " +  variableName + ".");
           }
           var = getVariableFinder().findByName(variableName, projectCode);
       } else {
           var = getVariableFinder().findGlobalByName(variableName);
       }
       return var;
   }


	////////////////////////////////////////////////////////////////////////////
	//     New Variable, sequence finders and creators
	////////////////////////////////////////////////////////////////////////////

	public OdiVariable.DataType getVariableDataType(String dataTypeStr) {
		// Null or unrecognised input falls back to SHORT_TEXT. "SHORT_TEXT" must match case
		// exactly, while "Alphanumeric" matches in any case.
		OdiVariable.DataType result = OdiVariable.DataType.SHORT_TEXT;
		if ("SHORT_TEXT".equals(dataTypeStr)
			|| "Alphanumeric".equalsIgnoreCase(dataTypeStr)) {
			result = OdiVariable.DataType.SHORT_TEXT;
		} else
		if ("LONG_TEXT".equals(dataTypeStr)
		|| "Text".equalsIgnoreCase(dataTypeStr)) {
			result = OdiVariable.DataType.LONG_TEXT;
		} else
		if ("NUMERIC".equalsIgnoreCase(dataTypeStr)) {
			result = OdiVariable.DataType.NUMERIC;
		} else
		if ("DATE".equalsIgnoreCase(dataTypeStr)) {
			result = OdiVariable.DataType.DATE;
		}

		return result;
	}

	public OdiVariable.Action getAction(String actionStr) {
        // Null or unrecognised input falls back to LATEST_VALUE. Both the "PERSISTANT" and
        // "PERSISTENT" spellings map to NON_PERSISTANT.
        OdiVariable.Action result = OdiVariable.Action.LATEST_VALUE;
		if ("LATEST_VALUE".equalsIgnoreCase(actionStr)
			|| "Latest Value".equalsIgnoreCase(actionStr)) {
			result = OdiVariable.Action.LATEST_VALUE;
		} else
		if ("Historize".equalsIgnoreCase(actionStr)) {
			result = OdiVariable.Action.HISTORIZE;
		} else
		if ("NON_PERSISTANT".equalsIgnoreCase(actionStr)
			|| "Non Persistant".equalsIgnoreCase(actionStr)
            || "NON_PERSISTENT".equalsIgnoreCase(actionStr)
			|| "Non Persistent".equalsIgnoreCase(actionStr)
			) {
			result = OdiVariable.Action.NON_PERSISTANT;
		}

		return result;
	}

	/**
	 * Converts the default value text to the Java type the variable's data type needs. A null data
	 * type returns null.
	 */
	protected Object getDefaultValue(String defaultValueStr, OdiVariable.DataType dataType) {
		Object result = null;
		if (OdiVariable.DataType.SHORT_TEXT.equals(dataType) || OdiVariable.DataType.LONG_TEXT.equals(dataType)) {
			result = defaultValueStr;
		} else
		if (OdiVariable.DataType.NUMERIC.equals(dataType)) {
			try {
				// Numeric defaults must be whole numbers in long range, so "3.5" or "" is rejected
				// with an OdiRuntimeException.
				result = Long.parseLong(defaultValueStr);
			} catch (NumberFormatException ex) {
				String msg = "Cannot translate default value '" + defaultValueStr + "' to a numeric(long) value.";
				throw new OdiRuntimeException(msg, ex);
			}
		} else
		if (OdiVariable.DataType.DATE.equals(dataType)) {
			try {
				// Parsed with the JVM's default-locale date format, so the same text can parse on
				// one machine and fail on another.
				DateFormat fmt = DateFormat.getDateInstance();
				result = fmt.parse(defaultValueStr);
			} catch (ParseException ex) {
				String msg = "Cannot translate default value '" + defaultValueStr + "' to a date value.";
				throw new OdiRuntimeException(msg, ex);
			}
		}
		return result;
	}

	public OdiSequence.SequenceType translateSequenceType(String pType) {
		// Null or unrecognised type text yields NATIVE.
		if (pType == null) return OdiSequence.SequenceType.NATIVE;

		if ("STANDARD".equalsIgnoreCase(pType)) {
			return OdiSequence.SequenceType.STANDARD;
		} else
		if ("SPECIFIC".equalsIgnoreCase(pType)) {
			return OdiSequence.SequenceType.SPECIFIC;
		} else
		return OdiSequence.SequenceType.NATIVE;
	}
	////////////////////////////////////////////////////////////////////////////
	//     New Interface creator and finders
	////////////////////////////////////////////////////////////////////////////
	private Hashtable<OdiInterface, InteractiveInterfaceHelperWithActions> m_interfaceHelperTable =
			new Hashtable<OdiInterface, InteractiveInterfaceHelperWithActions>(10);

	public static final String STAGING_AREA_COMMIT_ON_WORK = "COMMIT_ON_WORK";
	public static final String STAGING_AREA_DISTINCT_ROW = "DISTINCT_ROW";
	public static final String STAGING_AREA_ON_TARGET = "ON_TARGET";
	public static final String STAGING_AREA_ON_USER_DATABASE_SCHEMA = "ON_USER_DATABASE_SCHEMA";

	public static final String TARGET_COL_CHECK_NOT_NULL = "CHECK_NOT_NULL";
	public static final String TARGET_COL_INSERT = "COL_INSERT";
	public static final String TARGET_COL_UPDATE = "UPDATE";
	public static final String TARGET_COL_UPDATE_KEY = "UPDATE_KEY";

	public static final String KMTYPE_LKM = "LKM";
	public static final String KMTYPE_IKM = "IKM";
	public static final String KMTYPE_CKM = "CKM";
	public static final String KMTYPE_RKM = "RKM";
	public static final String KMTYPE_JKM = "JKM";

	public static final String USING_INTERFACE_NAME = "USING_INTERFACE";

	public static final String OPTION_IKM_FLOW_CONTROL = "FLOW_CONTROL";
	public static final String OPTION_LKM_DELETE_TEMPORARY_OBJECTS = "DELETE_TEMPORARY_OBJECTS";

	public static final String EXECUTION_LOCATION_SOURCE = "SOURCE";
	public static final String EXECUTION_LOCATION_WORK = "WORK";
	public static final String EXECUTION_LOCATION_TARGET = "TARGET";


	public InteractiveInterfaceHelperWithActions getInterfaceHelper(OdiInterface iface) {
		InteractiveInterfaceHelperWithActions interactiveHelper = m_interfaceHelperTable.get(iface);
		if (interactiveHelper == null) {
			// Source sets created by this helper are named from the "SRCSET" prefix with a counter
			// starting at 0.
			interactiveHelper = new InteractiveInterfaceHelperWithActions(
					iface,
					getOdiInstance(),
					getAdapter().getEntityManager(),
					new SourceSetComputerRetainer(iface),
					new SourceSetCreatorNew(),
					new SourceSetNameProviderBasicIncrement(0, "SRCSET"),
					new MappingPersistencePolicyDefault());

			m_interfaceHelperTable.put(iface, interactiveHelper);
		}
		return interactiveHelper;
	}

	public void validateInterface(OdiInterface iface) {
		InteractiveInterfaceHelperWithActions helper = getInterfaceHelper(iface);
		// Source sets are recomputed only when dirty, so the issues read below reflect the current
		// sources. Failures here are printed and validation goes on.
		try {
			if (helper.areSourceSetsDirty()) {
				helper.computeSourceSets();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (helper == null) {
			return;
		}

		Collection<IInterfaceIssue> issues = helper.getAllCurrentIssues();
		for (IInterfaceIssue issue : issues) {
			// Only the first issue at CRITICAL severity or above is reported, because the throw
			// ends the scan. Lower severities pass silently.
			if (issue.getSeverity().compareTo(IInterfaceIssue.Severity.CRITICAL) >= 0) {
				throw new OdiRuntimeException("Interface " + iface.getName() + " has critical error:\n" + issue.getMsg() + '.');
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////
	//              User Function Creator and finder
	////////////////////////////////////////////////////////////////////////////
	public OdiUserFunction findOrCreateUserFunction(
			String projectCode, 
			String userFunctionName, 
			String functionString, 
			String groupName,
			String globalId) {
		if (userFunctionName == null) {
			return null;
		}

		// Cached by class name, function name and project code. A null project code means a global
		// function.
		OdiUserFunction userFunc = (OdiUserFunction) getFromTxnCache(
				OdiUserFunction.class.getName(), userFunctionName, projectCode);
		if (userFunc != null) {
			return userFunc;
		}

		OdiProject project = null;
		if (projectCode != null) {
			project = findProject(projectCode);
			if (project == null) {
				throw new OdiRuntimeException("Cannot find project with code '" + projectCode + "'" +
						" when creating user function: " + userFunctionName + ".");
			}
			// If several functions share the name, the last one in the finder's order wins.
			Collection<OdiUserFunction> userFuncs = getUserFunctionFinder().findByProject(projectCode);
			for (OdiUserFunction userFn : userFuncs) {
				if (userFn.getName().equals(userFunctionName)) {
					userFunc = userFn;
				}
			}
		} else {
			Collection<OdiUserFunction> userFuncs = getUserFunctionFinder().findAllGlobals();
			for (OdiUserFunction userFn : userFuncs) {
				if (userFn.getName().equals(userFunctionName)) {
					userFunc = userFn;
				}
			}
		}

		// The global id is only used when the name search finds nothing. The repository's name is
		// then adopted.
		if ((userFunc == null) && (globalId != null)) {
			userFunc = (OdiUserFunction) getOdiAdapter().getUserFunctionFinder().findByGlobalId(globalId);
			if (userFunc != null) {
				// If functionName does not match the one in the repository
				// Let's use the existing one
				userFunctionName = userFunc.getName();
			}
		}

		// An existing function has its group and function string overwritten. It is not added to
		// the transaction cache, so a later call searches again.
		if (userFunc != null) {
			// User function exists.
			userFunc.setGroupName(groupName);
			userFunc.setFunctionString(functionString);
			return userFunc;
		}

		// Let's create a new User Function
		userFunc = new OdiUserFunction(project, userFunctionName, groupName, functionString);
		getAdapter().getEntityManager().persist(userFunc);

		addToTxnCache(OdiUserFunction.class.getName(), userFunctionName, projectCode, userFunc);
		return userFunc;
	}
	
	public OdiDataStoreFormatType findOrCreateFormatType(String name, String globalId) {
		if (name == null) {
			return null;
		}
		// Format types are never searched by name. Only the transaction cache and the global id
		// can find an existing one.
		OdiDataStoreFormatType formatType = (OdiDataStoreFormatType) getFromTxnCache(
			OdiDataStoreFormatType.class.getName(), name, null);
		if (formatType != null) {
			return formatType;
		}
		
		if (formatType == null && globalId != null) {
			formatType = (OdiDataStoreFormatType) getOdiAdapter().getDataStoreFormatTypeFinder().findByGlobalId(globalId);
			if (formatType != null) {
				// If name does not match the one in the repository
				// Let's use the existing one
				name = formatType.getName();
			}
		}
		
		// An existing format type is returned unchanged and is not cached.
		if (formatType != null) {
			// FormatType exists
			return formatType;
		}
		
		// Let's create a new FormatType.
		formatType = new OdiDataStoreFormatType(name);
		getAdapter().getEntityManager().persist(formatType);

		addToTxnCache(OdiDataStoreFormatType.class.getName(), name, null, formatType);
		return formatType;
	}


	
	/**
	 * Same lookup as findOrCreateUserFunction, without the global-id fallback and without creating
	 * anything.
	 */
	public OdiUserFunction findUserFunction(String projectCode, String userFunctionName) {
		if (userFunctionName == null) {
			return null;
		}

		OdiUserFunction userFunc = (OdiUserFunction) getFromTxnCache(
				OdiUserFunction.class.getName(), userFunctionName, projectCode);
		if (userFunc != null) {
			return userFunc;
		}

		OdiProject project = null;
		if (projectCode != null) {
			project = findProject(projectCode);
			if (project == null) {
				throw new OdiRuntimeException("Cannot find project with code '" + projectCode + "'" +
						" when creating user function: " + userFunctionName + ".");
			}
			Collection<OdiUserFunction> userFuncs = getUserFunctionFinder().findByProject(projectCode);
			for (OdiUserFunction userFn : userFuncs) {
				if (userFn.getName().equals(userFunctionName)) {
					userFunc = userFn;
				}
			}
		} else {
			Collection<OdiUserFunction> userFuncs = getUserFunctionFinder().findAllGlobals();
			for (OdiUserFunction userFn : userFuncs) {
				if (userFn.getName().equals(userFunctionName)) {
					userFunc = userFn;
				}
			}
		}
		return userFunc;
	}

	public OdiUserFunctionImpl findOrCreateUserFunctionImpl(
			OdiUserFunction userFunction,
			String implString,
			String includedTechnoList,
			String excludedTechnoList) {
		// Cached under the included technology list and the function name, so the same list text
		// is needed to hit the cache.
		OdiUserFunctionImpl userFuncImpl = (OdiUserFunctionImpl) getFromTxnCache(
				OdiUserFunctionImpl.class.getName(),
				includedTechnoList,
				userFunction.getName()
				);
		if (userFuncImpl != null) {
			return userFuncImpl;
		}

		// The break leaves only the technology loop. Later implementations can still match and
		// replace an earlier one, so the last match wins.
		Collection<OdiUserFunctionImpl> userFuncImpls = userFunction.getImplementations();
		for (OdiUserFunctionImpl userFnImpl : userFuncImpls) {
			Collection<OdiTechnology> supportedTechnos = userFunction.getSupportedTechnologies(userFnImpl, getTechnologyFinder());
			for (OdiTechnology techno : supportedTechnos) {
				// A case-insensitive substring test: the technology "ORACLE" matches the list
				// "oracle,teradata".
				if (includedTechnoList != null
						&& includedTechnoList.toUpperCase().indexOf(techno.getInternalName().toUpperCase()) >= 0) {
					// Techno is found in the list.
					// CAUTION: Find technologies with similar names is ambiguous at best
					userFuncImpl = userFnImpl;
					break;
				}
				// The exclusion list matches an implementation only when the list starts with one
				// of that implementation's technology names.
				if (excludedTechnoList != null
						&& excludedTechnoList.toUpperCase().indexOf(techno.getInternalName().toUpperCase()) == 0) {
					userFuncImpl = userFnImpl;
					break;
				}
			}
		}

		// The technology mapping of an existing implementation is left as it is.
		if (userFuncImpl != null) {
			// User implementation function already exists.
			// We will only update the implementation expression
			userFuncImpl.setImplementationExpression(new Expression(implString, null, Expression.SqlGroupType.NONE));
			return userFuncImpl;
		}

		// FunctionImpl does not exist. Create it.
		userFuncImpl = userFunction.addImplementation(implString);

		// Set the Technology inclusion / exclusion list
		IOdiTechnologyFinder technoFinder = getTechnologyFinder();
		// When both lists are given, only the inclusion list is applied.
		if (includedTechnoList != null) {
			// Items are not trimmed, so "ORACLE, DB2" looks up " DB2". Codes the finder cannot
			// resolve are dropped without error.
			String[] includedTechnoNames = includedTechnoList.split(",");

			Collection<OdiTechnology> includedTechnos = new ArrayList<OdiTechnology>();
			for (String includedTechnoName : includedTechnoNames) {
				OdiTechnology techno = technoFinder.findByCode(includedTechnoName);
				if (techno != null) {
					includedTechnos.add(techno);
				}
			}

			userFunction.mapByTechnologyInclusion(userFuncImpl, includedTechnos, technoFinder);
		} else
		if (excludedTechnoList != null) {
			String[] excludedTechnoNames = excludedTechnoList.split(",");

			Collection<OdiTechnology> excludedTechnos = new ArrayList<OdiTechnology>();
			for (String excludedTechnoName : excludedTechnoNames) {
				OdiTechnology techno = technoFinder.findByCode(excludedTechnoName);
				if (techno != null) {
					excludedTechnos.add(techno);
				}
			}
			userFunction.mapByTechnologyExclusion(userFuncImpl, excludedTechnos, technoFinder);
		}

		addToTxnCache(OdiUserFunctionImpl.class.getName(), includedTechnoList, userFunction.getName() , userFuncImpl);
		return userFuncImpl;
	}



	//////////////////////////////////////////////////////////////////
	//             DataSet manipulation methods
	//////////////////////////////////////////////////////////////////
	public DataSet findOrCreateDataSet(OdiInterface iface, String dataSetName) {
		// With exactly one data set present, that data set is returned whatever name was asked
		// for, so no second one is created.
		DataSet dSet = findDataSet(iface, dataSetName);
		if (dSet == null) {
			dSet = new DataSet(iface, dataSetName);
			iface.addDataSet(dSet);
		}
		return dSet;
	}

	public DataSet findDataSet(OdiInterface iface, String dataSetName) {
		List<DataSet> dataSets = iface.getDataSets();
		// A single data set is returned even when its name differs from dataSetName.
		if (dataSets.size() == 1) {
			return dataSets.get(0);
		}

		for (DataSet dSet : dataSets) {
			if (dSet.getName().equals(dataSetName)) {
				return dSet;
			}
		}
		return null;
	}

	//////////////////////////////////////////////////////////////////
	//     Data Stores manipulation methods
	//////////////////////////////////////////////////////////////////

	public SourceDataStore findSourceDataStore(OdiInterface iface, OdiDataStore dataStore, String alias) {
		List<DataSet> dataSets = iface.getDataSets();
		for (DataSet dSet : dataSets) {
			for (SourceDataStore dStore : dSet.getSourceDataStores()) {
				if (dataStore.equals(dStore.getUnderlyingOdiDataStore())) {
					// If dataStore has the same SourceDataStore alias as we are looking for,
					// return it.
					if (alias == null) {
						return dStore;
					} else
					if (alias.equals(dStore.getAlias())) {
						return dStore;
					}
				}
			}
		}
		return null;
	}

	public void addSourceDataStoreToInterface(OdiInterface iface, String technologyName,
			String sourceLogicalSchemaName, String sourceModelCode, String sourceDataStoreName, String alias) {
		OdiLogicalSchema logSchema = findOrCreateLogicalSchema(technologyName, sourceLogicalSchemaName);
		OdiModel model = findOrCreateModel(logSchema, sourceModelCode);
		OdiDataStore odiDataStore = findOrCreateDataStore(model, sourceDataStoreName);

		// One datastore can appear several times under different aliases. A new source is added
		// only when none matches this alias.
		SourceDataStore sourceDataStore = findSourceDataStore(iface, odiDataStore, alias);
		if (sourceDataStore != null) {
			// The source datastore is already added.  Simply update the alias
			sourceDataStore.setAlias(alias);
			return;
		}

		// Check if specified source data store is actually in the model
		OdiDataStore sourceOdiDataStore = getDataStoreFinder().findByName(sourceDataStoreName, model.getCode());
		if (sourceOdiDataStore == null) {
			throw new OdiRuntimeException("Source data store '" + sourceDataStoreName +
					"' is not found in model '" + model.getCode() + "'");
		}

		List<DataSet> dataSets = iface.getDataSets();
		int dsCount = dataSets.size();
		// New sources always go into the last data set. An interface with no data sets throws
		// IndexOutOfBoundsException here.
		DataSet dataSet = iface.getDataSets().get(dsCount - 1);
		SourceDataStore newDataStore = findAddedObject(getInterfaceHelper(iface).performAction(
				new InterfaceActionAddSourceDataStore(
				    sourceOdiDataStore,
				    dataSet,
				    new BasicAliasComputer(),
					new ClauseImporterLazy(),
					new AutoMappingComputerLazy())), SourceDataStore.class);
		// Overrides the alias BasicAliasComputer picked, so the caller's alias is kept. A null
		// result leaves the computed alias.
		if (newDataStore != null) {
			newDataStore.setAlias(alias);
		}
		return;
	}

	public boolean isManagedEntity(IRepositoryEntity entity) {
		// Returns false, rather than throwing, when no adapter or entity manager is available.
		if (entity == null) return false;
		if (getAdapter() == null) {
			return false;
		}

		if (getAdapter().getEntityManager() == null) {
			return false;
		}
		return getAdapter().getEntityManager().contains(entity);
	}


	public void addOtherInterfaceAsSourceDataStoreToInterface(
			OdiInterface iface,
			String otherFolderName,
			String otherInterfaceName) {
		// The other interface is looked up or created in the same project, using this interface's
		// optimization context.
		OdiFolder otherFolder = findOrCreateFolder(iface.getFolder().getProject(),otherFolderName);
		OdiInterface otherInterface = findOrCreateInterface(
				otherFolder, otherInterfaceName, null, iface.getOptimizationContext().getCode());
		List<DataSet> dataSets = iface.getDataSets();
		int dsCount = dataSets.size();
		// Like other sources, it joins the last data set. At least one data set must exist.
		DataSet dataSet = iface.getDataSets().get(dsCount - 1);
		InteractiveInterfaceHelperWithActions helper = getInterfaceHelper(iface);
		// The alias is always "SRC", and target columns are auto-mapped by matching column names.
		helper.performAction(new InterfaceActionAddSourceDataStore(
			otherInterface, dataSet, new AliasComputerFixed("SRC"), new ClauseImporterLazy(), new AutoMappingComputerColumnName()));
	}

    public void setTargetDataStoreForInterface(OdiInterface iface,
												String technologyName,
												String tgtLogicalSchemaName,
												String tgtModelCode,
												String tgtDataStoreName,
												boolean create
		) {
		// The logical schema and model are found or created even when create is false and the
		// datastore lookup then fails.
		OdiLogicalSchema logSchema = findOrCreateLogicalSchema(technologyName, tgtLogicalSchemaName);
		OdiModel model = findOrCreateModel(logSchema, tgtModelCode);
		OdiDataStore tgtDatastore = findDataStore(tgtModelCode, tgtDataStoreName);

		if (tgtDatastore == null) {
			if (create) {
				tgtDatastore = findOrCreateDataStore(model,tgtDataStoreName);
			} else {
				String errMsg =
					"Cannot find target data store '"
					+ tgtDataStoreName
					+ "' in model '"
					+ tgtModelCode
					+ ".  To create a target datastore in the interface element, use the 'create=\"true\"' option.";
				throw new OdiRuntimeException(errMsg);
			}
		}

		// The target's primary key is chosen as the update key.
		getInterfaceHelper(iface).performAction(
			new InterfaceActionSetTargetDataStore(tgtDatastore,
					new MappingMatchPolicyLazy(),
					new AutoMappingComputerLazy(),
					new AutoMappingComputerLazy(),
					new TargetKeyChooserPrimaryKey()));

	}

    /**
     * A KM option name with its value; the value is passed unchanged to the option action, so its
     * type must suit that option.
     */
    public static class OptionPair {
        public String optionName;
        public Object optionValue;

        public OptionPair(String name, Object value) {
            this.optionName = name;
            this.optionValue = value;
        }
    }
    /**
     * Adds to the provided interface a mapping from a simple column in an
     * existing source data store into a target column.
     * 
     * @param iface The interface we work on.
     * @param sourceDataStore The source data store.
     * @param sourceColName The name of the source column from which we compute the mapping.
     * @param targetColName The name of the target column to which we map the source column.
     * @param executionLocation The execution location of the mapping. Defaults to WORK if null.
     */
    public void addInterfaceMappingColToCol(OdiInterface iface,
            OdiDataStore sourceDataStore, String sourceColName,
            String targetColName, OdiInterface.ExecutionLocation executionLocation) {
        // Null defaults to WORK here, while addInterfaceMapping defaults a null location to
        // SOURCE.
        if (executionLocation == null) {
            executionLocation = OdiInterface.ExecutionLocation.WORK;
        }
        // The expression is built with the technology of the source data store's own model.
        Expression sourceMapping = buildSimpleMapping(sourceDataStore, sourceDataStore.getModel().getTechnology(), sourceColName);
        MappingDefinition definition = new MappingDefinition(targetColName,
                sourceMapping.getAsString(), "mapping for " + targetColName,
                executionLocation);
        List<DataSet> dataSets = iface.getDataSets();
        int dsCount = dataSets.size();
        // Takes the last data set, so the mapping always lands in the most recently added one; an
        // interface with no data sets makes this get(-1) and throws IndexOutOfBoundsException.
        DataSet dataSet = iface.getDataSets().get(dsCount - 1);
        InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
        interactiveHelper
                .performAction(new InterfaceActionOnTargetMappingSetSql(
                        targetColName, definition.getSQLText(), dataSet));

        // For TARGET the location action gets a chooser rather than a data set; every other
        // location is tied to the last data set.
        if (definition.getExecutionLocation().equals(OdiInterface.ExecutionLocation.TARGET)) {
            interactiveHelper
                    .performAction(new InterfaceActionOnTargetMappingSetLocation(
                            targetColName, new MappingChooserFirst()));
        } else {
            interactiveHelper
                    .performAction(new InterfaceActionOnTargetMappingSetLocation(
                            targetColName, definition.getExecutionLocation(),
                            dataSet));
        }
        
    }

    /**
     * Adds a mapping to an interface. This method modifies the last data set of
     * the interface.
     * 
     * @param iface
     *            The interface to which we add the mapping.
     * @param sourceExpressionString
     *            The SQL expression string for the source expression to which the target column will be attached.
     *            This expression must not contain any reference to non-existent source columns. For more info, see getExpression() method.
     * @param targetColName
     *            The name of the target column that will be mapped.
     * @param executionLocation
     *            A 'null' value will be interpreted as "SOURCE".
     * @see addJoinToInterface
     * @see getExpression
     */
    public void addInterfaceMapping(OdiInterface iface,
            String sourceExpressionString, String targetColName, String executionLocation) {
        if (executionLocation == null) {
            executionLocation = "SOURCE";
        }
        final OdiInterface.ExecutionLocation exl = translateExecutionLocationString(executionLocation);
        
        Expression sourceMappingExpr = getExpression(iface, sourceExpressionString);
        
        MappingDefinition definition = new MappingDefinition(targetColName,
                sourceMappingExpr.getAsString(), "mapping for " + targetColName,
                exl);
        List<DataSet> dataSets = iface.getDataSets();
        int dsCount = dataSets.size();
        DataSet dataSet = iface.getDataSets().get(dsCount - 1);
  
        InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
        OdiInterface.TargetDataStore tgtDataStore = iface.getTargetDataStore();
        
        TargetColumn tgtCol = null;
        //Check if the column already exists
        tgtCol = tgtDataStore.getColumn(targetColName);
        // Existing columns are reused, so calling this twice for one name does not add a second
        // column. The actions below address the column only by name, so it is added first when
        // missing.
        if(tgtCol==null)
        {
            //If not, create it.
            InterfaceActionOnTemporaryTargetDataStoreAddColumn action=new InterfaceActionOnTemporaryTargetDataStoreAddColumn(targetColName, new AutoMappingComputerLazy());
            interactiveHelper.performAction(action);
        }
        
        // For TARGET the location action gets a chooser rather than a data set; every other
        // location is tied to the last data set taken above.
        if (definition.getExecutionLocation().equals(OdiInterface.ExecutionLocation.TARGET)) {
            interactiveHelper
                    .performAction(new InterfaceActionOnTargetMappingSetLocation(
                            targetColName, new MappingChooserFirst()));
        } else {
            interactiveHelper
                    .performAction(new InterfaceActionOnTargetMappingSetLocation(
                            targetColName, definition.getExecutionLocation(),
                            dataSet));
        }
     
        // Enabled unconditionally, so an existing column that was disabled is switched back on by
        // remapping it.
        interactiveHelper
            .performAction(new InterfaceActionOnTargetColumnSetEnabled(targetColName, true));    
     
        interactiveHelper
            .performAction(new InterfaceActionOnTargetMappingSetSql(
                    targetColName, definition.getSQLText(), dataSet));
        
        // When no mapping is found for the column, both the issue check and the reference check
        // are skipped without any message.
        TargetMapping newMapping = dataSet.getMapping(targetColName);
        if (newMapping!=null) {
            Collection<IInterfaceIssue> issues = interactiveHelper.getCurrentIssues(newMapping);
            // Issues are only logged; the mapping stays in place and the method returns normally.
            if (issues.size()>0) {
                // The message quotes the source expression, not the target column name.
                String msg = "WARNING: The target mapping '" +sourceExpressionString+ "' has issues:";
                for (IInterfaceIssue issue : issues) {
                    msg += "\n"+issue.getMsg();
                }
                JAVA_LOGGER.log(Level.WARNING, msg);
            }

            CrossRef[] crossRefs = newMapping.getSqlExpression().getCrossRefs();
            
            // An expression with no column references, a constant for example, is accepted but
            // warned about.
            if (crossRefs==null || crossRefs.length==0) {
                String errMsg = "WARNING: The target mapping '" +sourceExpressionString+ "' does not contain any references to source columns.";
                JAVA_LOGGER.log(Level.WARNING, errMsg);        
            }
        }
    }
    
    

    /**
     * Prepares internal data structures prior to interface persist.
     * 
     * @param iface
     *            The interface.
     */
    public void preparePersistInterface(OdiInterface iface) {
        InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
        try {
            // The checked not-ready exception is rethrown unchecked, so callers need no throws
            // clause but still see the failure.
            interactiveHelper.preparePersist();
        } catch (OdiInterfaceNotReadyForPersistException e) {
            throw new OdiRuntimeException(e);
        }
    }


    public void setStagingAreaIndicator(OdiInterface iface, String indicatorName, boolean value, String logicalSchemaName) {
        // "COMMIT_ON_WORK", "DISTINCT_ROW", "ON_TARGET", "ON_USER_DATABASE_SCHEMA"
        InterfaceActionOnStagingAreaSetIndicator.StagingAreaIndicator sai;
        // Names are matched exactly and case-sensitively; a null name falls through to the
        // exception because equals is called on the literal.
        if ("COMMIT_ON_WORK".equals(indicatorName)) {
            sai = InterfaceActionOnStagingAreaSetIndicator.StagingAreaIndicator.COMMIT_ON_WORK;
        } else if ("DISTINCT_ROW".equals(indicatorName)) {
            sai = InterfaceActionOnStagingAreaSetIndicator.StagingAreaIndicator.DISTINCT_ROW;
        } else if ("ON_TARGET".equals(indicatorName)) {
            sai = InterfaceActionOnStagingAreaSetIndicator.StagingAreaIndicator.ON_TARGET;
        } else if ("ON_USER_DATABASE_SCHEMA".equals(indicatorName)) {
            sai = InterfaceActionOnStagingAreaSetIndicator.StagingAreaIndicator.ON_USER_DATABASE_SCHEMA;
        } else {
            throw new OdiRuntimeException("setStatingAreaIndicator: Unknown indicator name: " + indicatorName + 
                    ". Legal values are " + 
                    "COMMIT_ON_WORK" + ", " + "DISTINCT_ROW" + ", " +
                    "ON_TARGET" + ", " + "ON_USER_DATABASE_SCHEMA");            
        }
        InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
        interactiveHelper.performAction(new InterfaceActionOnStagingAreaSetIndicator(value, sai));

        // The indicator above is already applied before the schema lookup, so an unknown schema
        // name leaves the indicator change in place and is ignored without a message.
        if (logicalSchemaName!=null) {
            OdiLogicalSchema schema = getLogicalSchemaFinder().findByName(logicalSchemaName);
            if (schema!=null) {
                interactiveHelper.performAction(new InterfaceActionOnStagingAreaSetLogicalSchema(schema));
            } 
        }
    }

    /** 
     * Sets a specific indicator on a single target column.
     *  
     * @param iface The interface.
     * @param targetColName Name of the target column.
     * @param indicatorName One of : "CHECK_NOT_NULL", "COL_INSERT", "UPDATE", "UPDATE_KEY".
     * @param value Enable/disable value for this indicator.
     */
    public void setTargetColumnIndicator(OdiInterface iface, String targetColName, String indicatorName, boolean value) {
        InterfaceActionOnTargetColumnSetIndicator.IndicatorType indType;
        if ("CHECK_NOT_NULL".equals(indicatorName)) {            
            indType = InterfaceActionOnTargetColumnSetIndicator.IndicatorType.CHECK_NOT_NULL;
        } else if ("COL_INSERT".equals(indicatorName)) {
            // The public name COL_INSERT maps to the INSERT indicator type.
            indType = InterfaceActionOnTargetColumnSetIndicator.IndicatorType.INSERT;
        } else if ("UPDATE".equals(indicatorName)) {
            indType = InterfaceActionOnTargetColumnSetIndicator.IndicatorType.UPDATE;
        } else if ("UPDATE_KEY".equals(indicatorName)) {
            indType = InterfaceActionOnTargetColumnSetIndicator.IndicatorType.UPDATE_KEY;
        } else {
            throw new OdiRuntimeException("setTargetColumnIndicator: uknown indicator name: " + indicatorName+
                    ". Legal values are " + 
                    "CHECK_NOT_NULL" + ", " + 
                    "COL_INSERT" + ", " +
                    "UPDATE" + ", " +
                    "UPDATE_KEY");
        }
        
        InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
        interactiveHelper.performAction(new InterfaceActionOnTargetColumnSetIndicator(indType, targetColName, value));
    }

    /**
     * Sets the default KM of the given type for the provided interface.
     * 
     * @param iface
     *            The interface.
     * @param kmType One of "LKM", "IKM", or "CKM"
     * @param kmImportPath
     *            Currently unused.
     */    
    public void setDefaultInterfaceKM(OdiInterface iface, 
            String kmType, String kmImportPath) {
        // Passes a null KM name on to getKM; which KM that yields is decided there, and a null
        // result still throws below.
        setInterfaceKM(iface, kmType, null, kmImportPath);
    }

    /**
     * Sets the KM of the given type corresponding to the given KM name for the provided interface.
     * 
     * @param iface
     *            The interface.
     * @param kmType One of "LKM", "IKM", or "CKM"
     * @param kmName
     *            The name of the Knowledge Module to use for iface.
     * @param kmImportPath
     *            Currently unused.
     */
    public void setInterfaceKM(OdiInterface iface, String kmType, String kmName,
            String kmImportPath) {
        setInterfaceKM(iface, kmType, kmName, kmImportPath, null);
    }

    /**
     * Sets the KM of the given type corresponding to the given KM name for the provided interface.
     * 
     * @param iface
     *            The interface.
     * @param kmType One of "LKM", "IKM", or "CKM"
     * @param kmName
     *            The name of the Knowledge Module to use for iface.
     * @param kmImportPath
     *            Currently unused.
     * @param kmOptions
     *            A set of option pairs to set up on the KM after it's installed.
     */
    public void setInterfaceKM(OdiInterface iface, String kmType, String kmName,
            String kmImportPath, Collection<OptionPair> kmOptions) {
        OdiKM km = null;
        InterfaceActionSetKM.KMType kmt;
        if ("LKM".equals(kmType)) {
            kmt = InterfaceActionSetKM.KMType.LKM;
            km = getKM(iface.getFolder().getProject(),IKnowledgeModule.KMType.LKM,kmName);
        } else if ("IKM".equals(kmType)) {
            kmt = InterfaceActionSetKM.KMType.IKM;
            km = getKM(iface.getFolder().getProject(),IKnowledgeModule.KMType.IKM,kmName);
        } else if ("CKM".equals(kmType)) {
            kmt = InterfaceActionSetKM.KMType.CKM;
            km = getKM(iface.getFolder().getProject(),IKnowledgeModule.KMType.CKM,kmName);
        } else {
            throw new OdiRuntimeException("setInterfaceKM: Unknown km type: " + kmType);
        }
        // Reached for any type whose lookup found nothing; the message then shows the name as
        // given, possibly null.
        if (km == null) {
            throw new OdiRuntimeException("Cannot find KM '" + kmName
                    + "' when attempting to set KM for interface "
                    + iface.getName() + "!");
        }
        InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);

        // Every KM type except an LKM is attached once to the target data store, a CKM included.
        // An LKM instead goes onto every source set of every data set, with the same options
        // repeated for each.
        if (!(km instanceof OdiLKM)) {
            interactiveHelper
                .performAction(new InterfaceActionSetKM(km,
                        iface.getTargetDataStore(), kmt,
                        new KMOptionRetainerHomonymy()));
            if (kmOptions != null) {
                // Options are applied only after the KM action, one action per pair in collection
                // order, so they target the newly set KM.
                for (OptionPair optionPair : kmOptions) {
                    interactiveHelper
                        .performAction(new InterfaceActionSetKMOptionValue(iface
                                .getTargetDataStore(), kmt, optionPair.optionName, optionPair.optionValue));
                }
            }
        } else {
            try {
                final OdiLKM lkm = (OdiLKM) km;
                List<DataSet> dataSets = iface.getDataSets();
                // Source sets are recomputed only when marked dirty, before iterating, so sources
                // added since the last computation also receive the LKM rather than a stale set
                // list being walked.
                if (interactiveHelper.areSourceSetsDirty())
                    interactiveHelper.computeSourceSets();
                for (DataSet dSet : dataSets) {
                    for (SourceSet sSet : dSet.getSourceSets()) {
                        interactiveHelper.performAction(new InterfaceActionSetKM(
                                lkm, sSet, InterfaceActionSetKM.KMType.LKM,
                                new KMOptionRetainerHomonymy()));
                        if (kmOptions != null) {                            
                            for (OptionPair optionPair : kmOptions) {
                                interactiveHelper
                                    .performAction(new InterfaceActionSetKMOptionValue(sSet,
                                            InterfaceActionSetKM.KMType.LKM, optionPair.optionName,
                                            optionPair.optionValue));
                            }
                        }
                    }
                }
            } catch (InexistentMappingException e) {
                throw new OdiRuntimeException(e);
            }
        }
    }

    public OdiInterface.TargetDataStore setInterfaceIKM(OdiInterface iface,
            String kmName, String kmImportPath) {
        return setInterfaceIKM(iface, kmName, kmImportPath, null);
    }

    public OdiInterface.TargetDataStore setInterfaceIKM(OdiInterface iface,
            String kmName, String kmImportPath,
            Collection<OptionPair> kmOptions) {
        // The cast assumes getKM returns an IKM for this type; a null result passes the cast and
        // is rejected just below.
        final OdiIKM km = (OdiIKM) getKM(iface.getFolder().getProject(),IKnowledgeModule.KMType.IKM,kmName);
        OdiInterface.TargetDataStore result = iface.getTargetDataStore();
        if (km == null) {
            throw new OdiRuntimeException("IKM '" + kmName
                    + "' cannot be found when setting IKM for interface "
                    + iface.getName() + "!");
        }
        InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
        interactiveHelper.performAction(new InterfaceActionSetKM(km,
                iface.getTargetDataStore(), InterfaceActionSetKM.KMType.IKM,
                new KMOptionRetainerHomonymy()));
        if (kmOptions != null) {
            for (OptionPair optionPair : kmOptions) {
                interactiveHelper.performAction(new InterfaceActionSetKMOptionValue(
                        iface.getTargetDataStore(), InterfaceActionSetKM.KMType.IKM,
                        optionPair.optionName, optionPair.optionValue));
            }
        }
        // The returned target data store can be handed to setInterfaceIKMOptions to add options
        // later.
        return result;
    }

    public SourceSet setInterfaceLKM(OdiInterface iface,
            String logicalSchemaName, String kmName, String kmImportPath) {
        return setInterfaceLKM(iface, logicalSchemaName, kmName, kmImportPath, null);
    }
    
    public SourceSet setInterfaceLKM(OdiInterface iface,
            String logicalSchemaName, String kmName, String kmImportPath,
            Collection<OptionPair> kmOptions) {
            // A null result passes the cast and is rejected below with an exception rather than a
            // null return.
            final OdiLKM km = (OdiLKM) getKM(iface.getFolder().getProject(),IKnowledgeModule.KMType.LKM,kmName);
            SourceSet result = null;
            if (km == null) {
                throw new OdiRuntimeException("LKM '" + kmName + "' cannot be found"
                        + " when setting LKM for interface " + iface.getName() + "!");
            }
            InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
            try {
                final OdiLKM lkm = km;
                // A missing logical schema is logged and returns null instead of throwing, unlike
                // a missing KM above, so callers must check the result before passing it to
                // setInterfaceLKMOptions.
                OdiLogicalSchema logicalSchema = getLogicalSchemaFinder().findByName(logicalSchemaName);
                if (logicalSchema == null) {
                    JAVA_LOGGER.log(Level.SEVERE, "ERROR: ETLHelper.getInstance().setInterfaceLKM: Logical schema " +
                            logicalSchemaName + " not found.");
                    return null;
                }
                List<DataSet> dataSets = iface.getDataSets();
                if (interactiveHelper.areSourceSetsDirty())
                    interactiveHelper.computeSourceSets();
                for (DataSet dSet : dataSets) {
                    for (SourceSet sSet : dSet.getSourceSets()) {
                        // Only source sets whose logical schema name matches exactly are changed.
                        // When several match, all get the LKM but only the last is returned; when
                        // none match, the result is null and nothing is logged.
                        if (!sSet.getLogicalSchema().getName().equals(logicalSchemaName)) {
                            continue;
                        }
                        result = sSet;
                        interactiveHelper.performAction(new InterfaceActionSetKM(lkm, sSet, InterfaceActionSetKM.KMType.LKM,
                                        new KMOptionRetainerHomonymy()));
                        if (kmOptions != null) {
                            for (OptionPair optionPair : kmOptions) {                            
                                interactiveHelper.performAction(new InterfaceActionSetKMOptionValue(sSet,
                                        InterfaceActionSetKM.KMType.LKM,
                                        optionPair.optionName, optionPair.optionValue));
                            }
                        }
                    }
                }
            } catch (InexistentMappingException e) {
                throw new OdiRuntimeException(e);
            }
            return result;
    }

    /**
     * Sets options only; the LKM must already be on sourceSet, typically the set returned by
     * setInterfaceLKM. Null options do nothing.
     */
    public void setInterfaceLKMOptions(OdiInterface iface, SourceSet sourceSet,
            Collection<OptionPair> kmOptions) {
        InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
        if (kmOptions != null) {
            for (OptionPair optionPair : kmOptions) {
                interactiveHelper
                    .performAction(new InterfaceActionSetKMOptionValue(sourceSet,
                            InterfaceActionSetKM.KMType.LKM, optionPair.optionName,
                            optionPair.optionValue));
            }
        }
    }

    /**
     * Sets options only, on the IKM already set for targetDataStore; null options do nothing.
     */
    public void setInterfaceIKMOptions(OdiInterface iface, OdiInterface.TargetDataStore targetDataStore,
            Collection<OptionPair> kmOptions) {
        InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
        if (kmOptions != null) {
            for (OptionPair optionPair : kmOptions) {
                interactiveHelper
                    .performAction(new InterfaceActionSetKMOptionValue(targetDataStore,
                            InterfaceActionSetKM.KMType.IKM, optionPair.optionName,
                            optionPair.optionValue));
            }
        }
    }

    public void setInterfaceKMOptionValue(OdiInterface iface, String kmType,
            String optionName,
            boolean value) 
    {
        InterfaceActionSetKM.KMType kmt;
        if ("LKM".equals(kmType)) {
            kmt = InterfaceActionSetKM.KMType.LKM;
        } else if ("IKM".equals(kmType)) {
            kmt = InterfaceActionSetKM.KMType.IKM;
        } else if ("CKM".equals(kmType)) {
            kmt = InterfaceActionSetKM.KMType.CKM;
        } else {
            // An unrecognised or null kmType silently falls back to IKM here, whereas
            // setInterfaceKM throws for the same input.
            kmt = InterfaceActionSetKM.KMType.IKM;
        }

        InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
        // The option is always addressed to the target data store, whatever kmt is, and only
        // boolean values can be set through this method.
        interactiveHelper.performAction(new InterfaceActionSetKMOptionValue(iface
                .getTargetDataStore(), kmt, optionName, value));
    }

   
    public Join addJoinToInterface(OdiInterface iface,
            String joinExpressionString, String executionLocation,
            String sourceDataSetName) {
        // Defaults to an INNER join and passes null for the final argument.
        return addJoinToInterface(iface, joinExpressionString,
                executionLocation, sourceDataSetName, "INNER", null);
    }

	public Join addJoinToInterface(OdiInterface iface, final String joinExpressionString, final String executionLocation,
			final String sourceDataSetName, final String pJoinType, final String[] pJoinProperties) {
		final InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
		Join join = null;
		// The location is translated before any lookup or action, so an unknown value throws
		// before the interface is changed.
		OdiInterface.ExecutionLocation exl = translateExecutionLocationString(executionLocation);
		try {
			DataSet dataSet = findSourceDataSetByName(iface, sourceDataSetName);
			Expression joinExpr = getExpression(iface, joinExpressionString);
			
			InterfaceActionAddJoin interfaceActionAddJoin = new InterfaceActionAddJoin(dataSet,
					joinExpr.getAsString(), exl);
			IImpacts impacts = interactiveHelper.performAction(interfaceActionAddJoin);
			// The next line relies on the action having reported an added Join, because
			// findAddedObject returns null otherwise.
			join = findAddedObject(impacts, Join.class);
			
			// The cross references are read from the expression of the join the action just added,
			// so this check can only run after performAction. A condition naming a single column
			// yields fewer than two references and is rejected.
			CrossRef[] crossRefs = join.getSqlExpression().getCrossRefs();
			
			// check that join expression has cross-ref to at least two source columns
			if (crossRefs == null || crossRefs.length < 2) {
				throw new OdiRuntimeException("addJoinToInterface: Join condition '" + joinExpressionString
						+ "' must have cross references to at least two source columns.  Check the join expression column reference syntax.");
			}
			
			// set join properties
			InterfaceActionOnJoinSetJoinProperties.JoinType jType = getInterfaceJoinType(pJoinType);
			boolean[] outerJoinParams = getOuterJoinParams(pJoinType);
			
			boolean isOrdered = isOrderedPropertySet(pJoinProperties);
			
			InterfaceActionOnJoinSetJoinProperties joinPropAction = null;
			// Both flags are false for INNER, CROSS, NATURAL, an empty or null type, or any
			// unrecognised string, and only then is jType used. For an outer type the flag
			// constructor is used and jType, which is INNER for those strings, is ignored.
			if (outerJoinParams[0] == false && outerJoinParams[1] == false) {
				joinPropAction = new InterfaceActionOnJoinSetJoinProperties(join, jType, isOrdered);
			} else {
				joinPropAction = new InterfaceActionOnJoinSetJoinProperties(join, isOrdered, outerJoinParams[0], outerJoinParams[1]);
			}

			interactiveHelper.performAction(joinPropAction);
			return join;

		} catch (InexistentMappingException ex) {
			// The checked mapping exception is rethrown unchecked so scripting callers need no
			// throws clause.
			throw new OdiRuntimeException(ex);
		}
	}

	public Join addNaturalJoinToInterface(OdiInterface iface, final String sourceDataStoreAlias1, final String sourceDataStoreAlias2,
			final String executionLocation) {
		final InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
		Join join = null;
		OdiInterface.ExecutionLocation exl = translateExecutionLocationString(executionLocation);
		try {
			SourceDataStore sourceDataStore1 = findSourceDataStore(iface, sourceDataStoreAlias1);
			SourceDataStore sourceDataStore2 = findSourceDataStore(iface, sourceDataStoreAlias2);
			InterfaceActionAddNaturalJoin interfaceActionAddNaturalJoin = new InterfaceActionAddNaturalJoin(sourceDataStore1,
					sourceDataStore2, exl);
			IImpacts impacts = interactiveHelper.performAction(interfaceActionAddNaturalJoin);
			join = findAddedObject(impacts, Join.class);
			
			CrossRef[] crossRefs = join.getSqlExpression().getCrossRefs();
			
			// check that the natural join has cross-refs to a source
			if (crossRefs == null || crossRefs.length == 0) {
				throw new OdiRuntimeException("addNaturalJoinToInterface: Natural join has no cross references to any source.  Check the source data store references for the natural join.");
				
			}
			return join;
			
		} catch (InexistentMappingException ex) {
			throw new OdiRuntimeException(ex);
		}
	}

	InterfaceActionOnJoinSetJoinProperties.JoinType getInterfaceJoinType(final String pJoinType) {
		InterfaceActionOnJoinSetJoinProperties.JoinType jType = InterfaceActionOnJoinSetJoinProperties.JoinType.INNER;
		
		// Null or empty gives INNER. Unrecognised strings, including the outer-join names, also
		// leave INNER.
		if (pJoinType == null || pJoinType.length() == 0) {
			return jType;
		}
		
		if ("INNER".equals(pJoinType)) {
			jType = InterfaceActionOnJoinSetJoinProperties.JoinType.INNER;
		} else if ("CROSS".equals(pJoinType)) {
			jType = InterfaceActionOnJoinSetJoinProperties.JoinType.CROSS;
		} else if ("NATURAL".equals(pJoinType)) {
			jType = InterfaceActionOnJoinSetJoinProperties.JoinType.NATURAL;
		}
		
		return jType;
	}

	boolean[] getOuterJoinParams(final String pJoinType) {
		// Index 0 is the left-outer flag and index 1 the right-outer flag. FULLOUTER sets both,
		// and every other value leaves both false.
		boolean[] result = new boolean[2];
		result[0] = false;
		result[1] = false;
				
		if (pJoinType == null || pJoinType.length() == 0) {
			return result;
		}
		
		if ("LEFTOUTER".equals(pJoinType)) {
			result[0] = true;
		} else if ("RIGHTOUTER".equals(pJoinType)) {
			result[1] = true;
		} else if ("FULLOUTER".equals(pJoinType)) {
			result[0] = true;
			result[1] = true;
		}
		
		return result;
	}
	
	/**
	 * A null array gives false. Null elements never match, and the comparison is exact and
	 * case-sensitive.
	 */
	boolean isNaturalPropertySet(final String[] pJoinProps) {
		if (pJoinProps == null) {
			return false;
		}
		
		for (String joinProp : pJoinProps) {
			if ("NATURAL".equals(joinProp)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * This is the same matching rule as above, for "ORDERED". Its result is passed to both
	 * join-property constructors.
	 */
	boolean isOrderedPropertySet(final String[] pJoinProps) {
		if (pJoinProps == null) {
			return false;
		}
		
		for (String joinProp : pJoinProps) {
			if ("ORDERED".equals(joinProp)) {
				return true;
			}
		}
		
		return false;
	}
	
	public Filter addFilterToInterface(OdiInterface iface, final String filterExpressionString,
			final String executionLocation, final String sourceDataSetName) {
		final InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
		Filter filter = null;
		OdiInterface.ExecutionLocation exl = translateExecutionLocationString(executionLocation);
		try {
			DataSet dataSet = findSourceDataSetByName(iface, sourceDataSetName);
			Expression filterExpression = getExpression(iface, filterExpressionString);
			InterfaceActionAddFilter interfaceActionAddFilter = new InterfaceActionAddFilter(dataSet,
					filterExpression.getAsString(), exl);
			IImpacts impacts = interactiveHelper.performAction(interfaceActionAddFilter);
			filter = findAddedObject(impacts, Filter.class);
			
			CrossRef[] crossRefs = filter.getSqlExpression().getCrossRefs();
			
			// check that filter expression has cross-refs to a source column
			if (crossRefs == null || crossRefs.length == 0) {
				throw new OdiRuntimeException("addFilterToInterface: Filter expression '" + filterExpressionString
						+ "' has no cross references to any source column.  Check the filter expression column reference syntax.");
			}
			return filter;
		} catch (InexistentMappingException ex) {
			throw new OdiRuntimeException(ex);
		}
	}

    public void addLookupToInterface(OdiInterface iface, final String lookupTechnologyName,
            final String lookupLogicalSchemaName, final String lookupModelCode, final String lookupDataStoreName,
            final String lookupAlias, final String lookupExpressionString, boolean selectLookup,
            final String executionLocation, final String sourceLogicalSchemaName) {
		final InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
		OdiInterface.ExecutionLocation exl = translateExecutionLocationString(executionLocation);
		try {
			// A lookup chooses its data set by source logical schema, not by data set name as
			// joins and filters do.
			DataSet dataSet = findSourceDataSetByLogicalSchema(iface, sourceLogicalSchemaName);
			// The lookup target is resolved in dependency order: logical schema, then model inside
			// it, then data store inside the model.
			OdiLogicalSchema logicalSchema = findOrCreateLogicalSchema(lookupTechnologyName, lookupLogicalSchemaName);
			OdiModel lookupModel = findOrCreateModel(logicalSchema, lookupModelCode);
			
			OdiDataStore lookupDataStore = findOrCreateDataStore(lookupModel, lookupDataStoreName);
			Expression lookupExpr = getExpression(iface, lookupExpressionString);
			InterfaceActionAddLookup interfaceActionAddLookup = new InterfaceActionAddLookup(
					dataSet, lookupDataStore, lookupAlias, lookupExpr.getAsString(),
					exl, selectLookup );
			final IImpacts impacts = interactiveHelper.performAction(interfaceActionAddLookup);
			final Join newLookup = findAddedObject(impacts, Join.class);

			CrossRef[] crossRefs = newLookup.getSqlExpression().getCrossRefs();
			
			// check that lookup expression has cross-refs to a source column
			if (crossRefs == null || crossRefs.length == 0) {
				throw new OdiRuntimeException("addJoinToInterface: Lookup condition '" + lookupExpressionString
						+ "' has no cross references to any source column.  Check the lookup expression column reference syntax.");
			}

		} catch (InexistentMappingException ex) {
			throw new OdiRuntimeException(ex);
		}
	}

	/**
	 * Find an existing data set by name, or create a new data set with the given name.
	 * @param iface Interface to which to add a data set.
	 * @param dataSetName Name of data set.
	 * @param dataSetOperator Operator.  If null, the data set name is used.
	 * @return DataSet
	 */
	public DataSet findOrCreateSourceDataSet(OdiInterface iface, final String dataSetName, final String dataSetOperator) {
		DataSet dSet = null;
		try {
		    // Because this uses the by-name lookup, a null, empty or "DEFAULT" name returns the
		    // first existing data set and never creates one.
		    dSet = findSourceDataSetByName(iface, dataSetName);
		} catch (InexistentMappingException ex) {
			throw new OdiRuntimeException(ex);
		}
		if (dSet != null) {
			return dSet;
		}

		final InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
		try {
			String op = dataSetOperator;
			// Only null falls back to the data set name. An empty operator string is passed
			// through as is.
			if (dataSetOperator == null) {
				op = dataSetName;
			}
			final List<DataSet> dataSets = iface.getDataSets();
			// Each data set is given an order equal to the current count. With two existing data
			// sets the new one gets order 2.
			final int order = dataSets.size();  // will add to end of list
			final IImpacts impacts = interactiveHelper.performAction(new InterfaceActionAddDataSet(dataSetName, op, Integer.valueOf(order)));
			dSet = findAddedObject(impacts, DataSet.class);

		} catch (UnknownActionException ex) {
			throw new OdiRuntimeException(ex);
		}

		return dSet;
	}

	private Expression buildSimpleMapping(final OdiDataStore pSourceDataStore, final OdiTechnology pTechnology,
			final String pColName) {
		final ExpressionStringBuilder stringBuilder = new ExpressionStringBuilder(new LanguageProviderImpl(getOdiInstance())
				.getSnpsLanguageByTechnologyName(pTechnology.getInternalName()));
		// set the expression string
		stringBuilder.append(pSourceDataStore.getColumn(pColName), pSourceDataStore.getDefaultAlias());
		return stringBuilder.toExpression();
	}

	/**
	 * Get project/global KM by type and name.
	 * @param pProject OdiProject or null if global.
	 * @param kmType IKnowledgeModule.KMType.IKM or IKnowledgeModule.KMType.LKM or IKnowledgeModule.KMType.CKM or IKnowledgeModule.KMType.JKM.
	 * @param kmName Name of the knowledge module.
	 * @return OdiKM found or null if not found.
	 */
	public OdiKM getKM(final OdiProject pProject, final IKnowledgeModule.KMType kmType, String kmName) {
		
		// Only an LKM has a default name. For other types a null name matches no module and the
		// method returns null.
		if (kmName == null && kmType == IKnowledgeModule.KMType.LKM) {
			kmName = "LKM SQL to SQL";
		}

		List<? extends IKnowledgeModule> kms = null;
		if (pProject == null) {
			try {
				kms = getOdiAdapter().getGlobalObjectHelper().getGlobalKMs(kmType);
			} catch (final Exception ex) {
				// A failure while reading global modules is printed and then treated as "not
				// found", so the caller gets null rather than an exception.
				ex.printStackTrace();
			}
		} else {
			kms = pProject.getKMs(kmType);
		}
		if (kms == null) {
			return null;
		}
		
		for (IKnowledgeModule km : kms) {
			// Names must match exactly, including case, and the first match in list order wins.
			if (km.getName().equals(kmName)) {
				return (OdiKM) km;
			}
		}

		return null;
	}

	/**
	 * Find source data store by alias in a particular interface.
	 * @param iface Interface containing the datastore.
	 * @param sourceDataStoreAlias Alias of datastore.
	 * @return SourceDataStore found or null if not found.
	 * @throws InexistentMappingException
	 */
	public SourceDataStore findSourceDataStore(OdiInterface iface, final String sourceDataStoreAlias) throws InexistentMappingException {
        final InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
        final List<DataSet> dataSets = iface.getDataSets();
       
        // Source sets are recomputed only when the helper reports them dirty, and this happens
        // before they are traversed.
        if (interactiveHelper.areSourceSetsDirty()) {
			interactiveHelper.computeSourceSets();
		}

        for (final DataSet dSet : dataSets) {
            for (final SourceSet sSet : dSet.getSourceSets()) {
                for (final SourceDataStore sourceDataStore : sSet.getSourceDataStores()) {
                	final String defaultAlias = sourceDataStore.getUnderlyingOdiDataStore().getDefaultAlias();
                	// The alias must not be null, or equals throws NullPointerException. It is
                	// compared case-sensitively with the underlying data store's default alias,
                	// and the first hit in data-set order wins.
                	if (sourceDataStoreAlias.equals(defaultAlias)) {
                		return sourceDataStore;
                	}
                }
            }
            
        }
        return null;
	}
	
	/**
	 * Find data set by logical schema name or the first data set if no logical schema name is given.
	 * @param iface Interface containing the datastore.
	 * @param sourceLogicalSchemaName Name of the source logical schema.
	 * @return DataSet found or null if not found.
	 * @throws InexistentMappingException
	 */
	public DataSet findSourceDataSetByLogicalSchema(OdiInterface iface, final String sourceLogicalSchemaName) throws InexistentMappingException {
        final InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
        final List<DataSet> dataSets = iface.getDataSets();
       
        // A null or empty name, or a single data set, returns the first data set without checking
        // its schema. The interface must have at least one data set, or get(0) throws
        // IndexOutOfBoundsException.
        if (sourceLogicalSchemaName == null || sourceLogicalSchemaName.length() == 0 || dataSets.size() == 1) {
			return dataSets.get(0);
		}

        if (interactiveHelper.areSourceSetsDirty()) {
			interactiveHelper.computeSourceSets();
		}

        for (final DataSet dSet : dataSets) {
            for (final SourceSet sSet : dSet.getSourceSets()) {
            	final OdiLogicalSchema srcSchema = sSet.getLogicalSchema();
            	if (srcSchema.getName().equals(sourceLogicalSchemaName)) {
            		return dSet;
            	}
            }
            
        }
        return null;
	}
	
	/**
	 * Find data set by name or the first data set if no name is given.
	 * @param iface Interface containing the datastore.
	 * @param dataSetName Name of the data set.
	 * @return DataSet found or null if not found.
	 * @throws InexistentMappingException
	 */
	public DataSet findSourceDataSetByName(OdiInterface iface, final String dataSetName) throws InexistentMappingException {
        final InteractiveInterfaceHelperWithActions interactiveHelper = getInterfaceHelper(iface);
        final List<DataSet> dataSets = iface.getDataSets();
       
        // "DEFAULT" is matched ignoring case and returns the first data set whatever its actual
        // name is. Every other name is compared case-sensitively. With no data sets, get(0)
        // throws.
        if (dataSetName == null || dataSetName.length() == 0 || "DEFAULT".equalsIgnoreCase(dataSetName)) {
			return dataSets.get(0);
		}

        if (interactiveHelper.areSourceSetsDirty()) {
			interactiveHelper.computeSourceSets();
		}

        for (final DataSet dSet : dataSets) {
        	// Names are compared case-sensitively. Null is returned when nothing matches, and
        	// callers pass that value on unchecked.
        	if (dSet.getName().equals(dataSetName)) {
        		return dSet;
        	}
        }
        
        return null;
	}

    /**
     * Find an added object in the IImpacts instance.
     * @param impacts Impacts.
     * @param clazz Type of object to look for.
     * @return Found object or null.
     */
    protected <T extends IInterfaceSubComponent> T findAddedObject(final IImpacts impacts, final Class<T> clazz) {
        for (final InterfaceObjectModification modif : impacts.getModifications()) {
            // Only the first OBJECT_ADDED modification of the requested type is returned. Other
            // modifications are ignored.
            if (clazz.isInstance(modif.getModifiedObject())
                    && modif.getModification().equals(InterfaceObjectModification.Modification.OBJECT_ADDED)) {
                return (T) modif.getModifiedObject();
            }
        }
        JAVA_LOGGER.log(Level.WARNING, "Could not find new object of type " + clazz.getName());
        return null;
    }

    /**
     * This method converts an execution location explained as a string into its
     * equivalent of type OdiInterface.ExecutionLocation.
     * 
     * @param executionLocation
     *            could be SOURCE or TARGET or WORK.
     * @return an OdiInterface.ExecutionLocation.
     */
    public OdiInterface.ExecutionLocation translateExecutionLocationString(final String executionLocation) {
        OdiInterface.ExecutionLocation exl;
        // Matching is case-sensitive. Null, lowercase or any other value ends in the
        // OdiRuntimeException below.
        if ("SOURCE".equals(executionLocation)) {
            exl = OdiInterface.ExecutionLocation.SOURCE;
        } else if ("WORK".equals(executionLocation)) {
            exl = OdiInterface.ExecutionLocation.WORK;
        } else if ("TARGET".equals(executionLocation)) {
            exl = OdiInterface.ExecutionLocation.TARGET;
        } else {
            throw new OdiRuntimeException( "translateExecutionLocationString: Unknown execution location: " + executionLocation + ". Legal values are SOURCE, TARGET, WORK.");
        }
        return exl;
    }

	public Expression getExpression(OdiInterface iface, String expressionString) {
		// Contexts are added in a fixed order: every source data store of every data set, then the
		// project, then the global context. The interface must sit in a folder that has a project.
		final CompoundExpressionContext context = new CompoundExpressionContext(true);
		Collection<DataSet> dataSets = iface.getDataSets();
		OdiDataStore firstSourceOdiDataStore = null;
		for (DataSet dataSet : dataSets) {
		    for (SourceDataStore sourceDataStore : dataSet.getSourceDataStores()) {
		        final OdiDataStore sourceOdiDataStore = sourceDataStore.getUnderlyingOdiDataStore();
		        if (firstSourceOdiDataStore == null) {
		            firstSourceOdiDataStore = sourceOdiDataStore;
		        }
		        context.addExpressionContext(new OdiDataStoreExpressionContext(sourceOdiDataStore));
		    }
		}
		final OdiProjectExpressionContext projectContext = new OdiProjectExpressionContext(iface.getFolder().getProject());
		context.addExpressionContext(projectContext);
		final GlobalExpressionContext globalContext = new GlobalExpressionContext(getAdapter().getEntityManager());
		context.addExpressionContext(globalContext);
		final ILanguageProvider languageProvider = new LanguageProviderImpl(getOdiInstance());
		SnpsLanguage language = null;
		// use the language of the first source technology, or the default language if there is no source
		if (firstSourceOdiDataStore != null) {
		    // The parser language follows the technology of the first source data store met in
		    // data-set order. The default language is used only when there is no source at all.
		    language = languageProvider.getSnpsLanguageByTechnologyName(firstSourceOdiDataStore.getModel().getTechnology().getInternalName());
		} else {
		    language = languageProvider.getDefaultSnpsLanguage();
		}
		final ExpressionStringParser stringParser = new ExpressionStringParser(language, context);

		return stringParser.parse(expressionString);
	}

    public Expression getExpression(OdiVariable var, String expressionString) {
        // A variable expression always uses the default language. A project context is added only
        // when the variable belongs to a project.
        final CompoundExpressionContext context = new CompoundExpressionContext();
        if (var.getProject() != null) {
          final OdiProjectExpressionContext projectContext = new OdiProjectExpressionContext(var.getProject());
          context.addExpressionContext(projectContext);
        }
        final GlobalExpressionContext globalContext = new GlobalExpressionContext(getAdapter().getEntityManager());
        context.addExpressionContext(globalContext);
        final ILanguageProvider languageProvider = new LanguageProviderImpl(getOdiInstance());
        SnpsLanguage language = languageProvider.getDefaultSnpsLanguage();
        final ExpressionStringParser stringParser = new ExpressionStringParser(language, context);

        return stringParser.parse(expressionString);
    }

    public OdiScenario findOrCreateScenario(String scenName, String scenVersion, IOdiScenarioSource scenSource) throws OdiScenarioGeneratorException {
        final Tag tag = new Tag(scenName, scenVersion);
    	// A scenario with the same name and version is returned unchanged. Validation and
    	// generation happen only when none exists.
    	OdiScenario scenario = getScenarioFinder().findByTag(tag);
    	if (scenario != null) {
    		return scenario;
    	}
    	
    	// validate an interface source before generating its scenario
    	if (scenSource instanceof OdiInterface) {
    		OdiInterface iface = (OdiInterface)scenSource;
    		validateInterface(iface);
    	}
    	
        final OdiScenarioGeneratorImpl generator = new OdiScenarioGeneratorImpl(getOdiInstance());
        return generator.generateScenario(scenSource, scenName, scenVersion);
    }
    
    public static final String EDITFRAME_BUNDLE_NAME = "oracle.odi.scripting.editframe";
    public static final String EXECUTION_TYPE_NORMAL = "NORMAL";
    public static final String EXECUTION_TYPE_SIMULATION_NO_RESULTS = "SIMULATION_NO_RESULTS";
    public static final String EXECUTION_TYPE_SIMULATION_WITH_RESULTS = "SIMULATION_WITH_RESULTS";
    public static final String EXECUTION_TYPE_SIMULATION_WITH_XML_RESULTS = "SIMULATION_WITH_XML_RESULTS";
    public static final String START_JOURNALISATION_CONSISTANT = "START_JOUNALISATION_CONSISTENT";
    public static final String END_JOURNALISATION = "END_JOURNALISATION";
    public static final String CREATE_SUBSCRIBERS = "CREATE_SUBSCRIBER";
    public static final String DELETE_SUBSCRIBERS = "DELETE_SUBSCRIBER";
    public static final String DATA_JOURNALISATION = "DATA_JOURNALISATION";
    public static final String EXTEND_JOURNALISATION = "EXTEND_JOURNALISATION";
    public static final String PURGE_JOURNALISATION = "PURGE_JOURNALISATION";
    public static final String LOCK_JOURNALISATION = "LOCK_JOURNALISATION";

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
    				        return ETLHelper.doXMLTransform(xmlInputStream, bais);
    					}
    					
    					return snpSession.getSessNo();
    				} else {
    					SnpSession sess = snpGeneratorSQLCIT.mainGenPop(myContext, myPop, pLogLevel);
    					return sess.getSessNo();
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
						return ETLHelper.doXMLTransform(xmlInputStream, bais);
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

    // ========================================================================
    // ODI user info.  Includes Odi user name and password
    // ========================================================================
    /**
     * Internal class to encapsulate ODI user information
     */
    public static class OdiUserInfo {
        public String mOdiUser = null;
        public String mOdiPassword = null;

        public OdiUserInfo() {
        }

        public OdiUserInfo(String name, String password) {
            mOdiUser = name;
            mOdiPassword = password;
        }

        public String toString() {
            // The password is never included, so the object can be logged.
            return mOdiUser + "/*****";
        }
    }

    // ########################################################################
    // ########################################################################
    // Agent
    /*
     * internal implementation class to handle per script REPO user versus agent
     */
    public static class AgentInfo {
        public String m_name;
        public String m_url;
        /**
         * Left at 0 by the constructors that take no port.
         */
        public int m_port;
        // ODI repo user name of the script.
        public String m_odiUser;
        // ODI password of the script user.
        public String m_odiPassword;
        /**
         * Null unless set through setPath.
         */
        public String m_path = null;
        public String m_masterRepoSignature = null;

        public AgentInfo(String name) {
            m_name = name;
        }

        public AgentInfo(String name, String odiUser, String odiPassword) {
            m_name = name;
            m_odiUser = odiUser;
            m_odiPassword = odiPassword;
        }

        public AgentInfo(String name, String url, int port, String odiUser, String odiPassword) {
            m_name = name;
            m_url = url;
            m_port = port;
            m_odiUser = odiUser;
            m_odiPassword = odiPassword;
        }

        public void setPath(String path) {
            m_path = path;
        }

        public void setMasterRepoSignature(String masterRepoSignature) {
            m_masterRepoSignature = masterRepoSignature;
        }
    }

    /**
     * Utility method to convert ResourceBundle to Map.
     */
    public static Map<String, String> convertResourceBundleToMap(ResourceBundle resource) {
        // A LinkedHashMap keeps the order in which getKeys returns the keys. Keys inherited from
        // parent bundles are included too.
        Map<String, String> map = new LinkedHashMap();

        Enumeration<String> keys = resource.getKeys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            // getString throws ClassCastException if a bundle value is not a String.
            map.put(key, resource.getString(key));
        }
        return map;
    }

    /**
     * Utility method to return an inputStream as a String buffer. The lines are joined without
     * line separators.
     */
    public static String inputStreamAsString(InputStream is) throws IOException {
        // Always decoded as UTF-8 whatever the source encoding. Line terminators are dropped, so
        // "a\nb" becomes "ab".
        BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();

        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        // Closing the reader also closes the caller's stream, but only when reading succeeds.
        br.close();
        return sb.toString();
    }

    /**
     * Wait for execution of the session with the specified id code, for the specified time length (in
     * milliseconds), and whether to continue or not, if error occurred.
     *
     * @param pSessionIdCode id code of the execution.
     * @param pTimeout time length to check for waiting
     * @param continueOnError continue to next operation if error occurred at this session execution
     * @throws Exception
     */
    public void waitForExecution(final String pSessionIdCode, final int pTimeout,
            final boolean continueOnError) throws Exception {

        TransactionTemplate txnTemplate =
            new TransactionTemplate(getOdiInstance().getTransactionManager());
        ITransactionCallback callback = new ITransactionCallback() {
            public Object doInTransaction(ITransactionStatus pStatus) {
                try {
                    internalWaitForExecution(pSessionIdCode, pTimeout, continueOnError);
                } catch (Exception ex) {
                    // Every failure, including the OdiRuntimeException for a timeout or an errored
                    // session, reaches the caller wrapped in a plain RuntimeException.
                    throw new RuntimeException(ex);
                }
                return null;
            }
        };
        txnTemplate.execute(callback);

    }

    /**
     * Wait for execution of the session with the specified id code, for the specified time length (in
     * milliseconds), and whether to continue or not, if error occurred. The session is marked as done
     * afterwards.
     *
     * @param pSessionIdCode id code of the execution.
     * @param pTimeout time length to check for waiting
     * @param continueOnError continue to next operation if error occurred at this session execution
     * @throws Exception
     */
    public void internalWaitForExecution(final String pSessionIdCode, final int pTimeout,
            final boolean continueOnError) throws Exception {

        // Only remote executions with a non-empty id code are registered, so a "local" run or an
        // unknown code fails here before the repository is touched.
        final Number sessId = m_sessionIdMap.get(pSessionIdCode);
        if (sessId == null) {
            throw new OdiRuntimeException("No session with id '" + pSessionIdCode + "' exists!");
        }

        ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition();
        TransactionalDwgObjectTemplate template =
            new TransactionalDwgObjectTemplate(getOdiInstance(), defaultTransactionDefinition);

        try {
            template.execute(new IWorkRepositoryDwgObjectCallback() {
                public Object doAction(DwgSecurityManager pSecurityToken,
                        DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {

                    String sessStatus = null;
                    try {
                        JAVA_LOGGER.log(Level.INFO,
                            "Waiting for execution of session with id: " + pSessionIdCode);

                        // The registered Number is read as a long, so an Integer or Long id maps
                        // to the same session number.
                        DbInt sessNo = new DbInt(sessId.longValue());
                        int totalSleepTime = 0;
                        while (true) {
                            sessStatus =
                                    InternalAgentUtils.getCurrentSessionStatus(pWorkRepository,
                                        sessNo);

                            // "D" means done, "E" means ended with errors
                            if ("D".equals(sessStatus)) {
                                JAVA_LOGGER.log(Level.INFO,
                                    "Session execution with id ''{0}'' is done!",
                                    new Object[] { pSessionIdCode });
                                break;
                            } else if ("E".equals(sessStatus)) {
                                JAVA_LOGGER.log(Level.SEVERE,
                                    "Session execution with id {0} completed with errors.",
                                    new Object[] { pSessionIdCode });
                                if (!continueOnError) {
                                    throw new OdiRuntimeException("Session execution with id " +
                                                                  sessId.intValue() +
                                                                  " terminated with errors.");
                                }
                                break;
                            }

                            try {
                                JAVA_LOGGER.log(Level.FINE,
                                    "Waiting for executing Session with id ''{0}'', status = {1}, session id = {2}",
                                    new Object[] { pSessionIdCode, sessStatus.toString(), sessId });
                                Thread.sleep(10000L);
                                totalSleepTime += 10000;
                                // The timeout is only checked after each 10 second sleep, so the
                                // wait overshoots by up to 10 seconds. With pTimeout 25000 it
                                // throws after the third sleep (30000 > 25000). With pTimeout 0 or
                                // less it still sleeps once before throwing.
                                if (totalSleepTime > pTimeout) {
                                    throw new OdiRuntimeException("Timeout (" + pTimeout +
                                                                  ") occurred while waiting for completion of execution with id '" +
                                                                  pSessionIdCode + "'");
                                }
                            } catch (InterruptedException ex) {
                                JAVA_LOGGER.log(Level.WARNING,
                                    "Interrupt detected while waiting for session execution with id ''{0}''.  Script will be continued without waiting.",
                                    new Object[] { pSessionIdCode });
                                // An interrupt ends the wait without an exception. The method then
                                // returns normally, and the session is still marked done in the
                                // finally block.
                                break;
                            }
                        }
                        JAVA_LOGGER.log(Level.FINE,
                            "Done waiting for executing Session with id ''{0}'', status = {1}, session id = {2}",
                            new Object[] { pSessionIdCode, sessStatus.toString(), sessId });

                        return null;
                    } catch (SecurityAccessException sae) {
                        throw new OdiRuntimeException(sae);
                    } catch (SQLException sqle) {
                        throw new OdiRuntimeException(sqle);
                    } catch (RuntimeException ex) {
                        // Rethrown unchanged so the timeout and error OdiRuntimeExceptions thrown
                        // above are not wrapped a second time.
                        throw ex;
                    } catch (Exception e) {
                        throw new OdiRuntimeException(e);
                    }
                }
            });
        } catch (OdiRuntimeException e) {
            throw e;
        } finally {
            // Runs even after a timeout, an error or an interrupt, so a session is never waited on
            // twice through waitForAllExecutingSessionsForAgent. A code that was never registered
            // also gets a "true" entry here.
            m_sessionDoneMap.put(pSessionIdCode, "true");
        }

    }

    /**
     * Wait until the specified agent has no running or queued sessions, for the specified time length
     * (in milliseconds), then check the registered sessions that are not yet done for errors.
     *
     * @param pAgentName name of the agent.
     * @param pTimeout time length to check for waiting
     * @param continueOnError continue to next operation if error occurred at a session execution
     * @throws Exception
     */
    public void waitForAllExecutingSessionsForAgent(final String pAgentName, final int pTimeout,
            final boolean continueOnError) throws Exception {

        TransactionTemplate txnTemplate =
            new TransactionTemplate(getOdiInstance().getTransactionManager());
        ITransactionCallback callback = new ITransactionCallback() {
            public Object doInTransaction(ITransactionStatus pStatus) {
                try {
                    internalWaitForAllExecutingSessionsForAgent(pAgentName, pTimeout,
                        continueOnError);
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
                return null;
            }
        };
        txnTemplate.execute(callback);

    }

    /**
     * Wait until the specified agent has no running or queued sessions, for the specified time length
     * (in milliseconds), then check the registered sessions that are not yet done for errors. All
     * registered sessions are marked as done afterwards.
     *
     * @param pAgentName name of the agent.
     * @param pTimeout time length to check for waiting
     * @param continueOnError continue to next operation if error occurred at a session execution
     * @throws Exception
     */
    public void internalWaitForAllExecutingSessionsForAgent(final String pAgentName, final int pTimeout,
            final boolean continueOnError) throws Exception {

        ITransactionDefinition defaultTransactionDefinition = new DefaultTransactionDefinition();
        TransactionalDwgObjectTemplate template =
            new TransactionalDwgObjectTemplate(getOdiInstance(), defaultTransactionDefinition);

        try {
            template.execute(new IWorkRepositoryDwgObjectCallback() {
                public Object doAction(DwgSecurityManager pSecurityToken,
                        DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {

                    try {
                        // The agent is matched by name in the work repository, whether or not this
                        // helper started its sessions.
                        JAVA_LOGGER.log(Level.INFO, "Waiting for all executing sessions to finish for agent: " + pAgentName);

                        int totalSleepTime = 0;
                        boolean isAnyRunningOrQueuedSessions = true;
                        while (true) {
                           isAnyRunningOrQueuedSessions = InternalAgentUtils.isAnyRunningOrQueuedSessionForAgent(pWorkRepository, pAgentName);
                            if (!isAnyRunningOrQueuedSessions) {
                                break;
                            } else
                                try {
                                    JAVA_LOGGER.log(Level.FINE, "Waiting for executing or queued sessions for agent ''{0}''", new Object[] {pAgentName});
                                    Thread.sleep(10000L);
                                    // Same 10 second polling and overshoot as
                                    // internalWaitForExecution: the timeout is tested only after a
                                    // full sleep.
                                    totalSleepTime += 10000;
                                    if (totalSleepTime > pTimeout) {
                                        throw new OdiRuntimeException("Timeout (" + pTimeout + ") occurred while waiting for completion of all sessions for agent '" + pAgentName + "'");
                                    }
                                } catch (InterruptedException ex) {
                                    JAVA_LOGGER.log(Level.WARNING, "Interrupt detected while waiting for all sessions for agent ''{0}''.  Script will be continued without waiting.", new Object[] {pAgentName});
                                    break;
                                }
                        }
                        JAVA_LOGGER.log(Level.FINE, "Done waiting for executing or queued sessions for agent ''{0}''", new Object[] {pAgentName});

                        // Only sessions not yet marked done are checked, and only status "E"
                        // counts. A session still running, for example after an interrupt ended
                        // the wait, passes without error.
                        Iterator<String> iter1 = m_sessionIdMap.keySet().iterator();
                        while (iter1.hasNext()) {
                            String key = iter1.next();
                            String doneStr = m_sessionDoneMap.get(key);
                            if ("true".equalsIgnoreCase(doneStr)) {
                                continue;
                            }
                            Number sessId = m_sessionIdMap.get(key);
                            DbInt sessNo = new DbInt(sessId.longValue());
                            String sessStatus =
                                    InternalAgentUtils.getCurrentSessionStatus(pWorkRepository,
                                        sessNo);
                            if ("E".equals(sessStatus)) {
                                JAVA_LOGGER.log(Level.SEVERE,
                                    "Session execution with id {0} completed with errors.",
                                    new Object[] { key });
                                if (!continueOnError) {
                                    throw new OdiRuntimeException("Session execution " + key +
                                                                  "(session id " +
                                                                  sessId.intValue() +
                                                                  ") terminated with errors.");
                                }
                            }
                        }

                        return null;
                    } catch (SecurityAccessException sae) {
                        throw new OdiRuntimeException(sae);
                    } catch (SQLException sqle) {
                        throw new OdiRuntimeException(sqle);
                    } catch (RuntimeException ex) {
                        throw ex;
                    } catch (Exception e) {
                        throw new OdiRuntimeException(e);
                    }
                }
            });
        } catch (OdiRuntimeException e) {
            throw e;
        } finally {
            // Marks every registered session done whatever the outcome, so a later call checks
            // none of them again.
            Iterator<String> iter1 = m_sessionIdMap.keySet().iterator();
            while (iter1.hasNext()) {
                String key = iter1.next();
                m_sessionDoneMap.put(key, "true");
            }
        }

    }

    // Check that the current user has the GENERATE permission upon 'entity'.
    void checkPermission(IRepositoryEntity entity) throws PermissionDeniedException, InvalidAuthenticationAPIUsageException {
        // A null entity is not checked at all and passes silently.
        if (entity == null) return;
        oracle.odi.core.security.SecurityManager sm = getOdiInstance().getSecurityManager();
        sm.checkPermission(entity, PermissionType.GENERATE);
    }

    /**
     * Execute the named scenario version, using the agent of the specified name ("local" runs it
     * in process).
     *
     * @param scenName The name of the scenario to execute
     * @param scenVersion The version of the scenario to execute
     * @param executionParams Execution parameters; "contextcode" is required, "synchronous" is optional.
     * @param agentInfo The agent to run the scenario with
     * @param sessionIdCode The id code under which a remote execution is registered; generated if null.
     * @param continueOnError continue if a synchronous execution terminated with errors
     */
    public void executeScenario(final String scenName, final String scenVersion,final HashMap<String, String> executionParams,
                                final AgentInfo agentInfo, String sessionIdCode,
                                final boolean continueOnError) throws Exception {
        String contextcode = executionParams.get("contextcode");
        if (contextcode == null) {
            throw new OdiRuntimeException("No 'contextcode' key found in execution parameters.");
        }
        // Upper-cased before use, so "global" and "GLOBAL" select the same context.
        contextcode = contextcode.toUpperCase();
        String synchronousStr = executionParams.get("synchronous");
        // Only the exact lowercase string "true" makes the run synchronous. "TRUE" or "yes" run
        // asynchronously.
        final boolean synchronous = synchronousStr != null && synchronousStr.equals("true");
        String lWorkReposName = workRepositoryName;

        if (sessionIdCode == null) {
            // For example, scenName "LOAD" and scenVersion "001" give "LOAD_001_" followed by the
            // current time in milliseconds. Two calls in the same millisecond get the same code,
            // and the later one replaces the earlier entry in both maps.
            sessionIdCode = scenName + "_" + scenVersion + "_" + System.currentTimeMillis();
        }
        if (sessionIdCode != null) {
            JAVA_LOGGER.log(Level.INFO,
                "Starting execution of scenario with id: " + sessionIdCode);
        }

        // The name must be exactly "local" (case-sensitive) to run in process. Any other name is
        // looked up as a remote agent.
        if (!"local".equals(agentInfo.m_name)) {
            // The return value is unused. The call fills agentInfo.m_url from the master
            // repository when it is empty, before the invoker is built from agentInfo.
            getAgentUrl(agentInfo);
            RemoteRuntimeAgentInvoker invoker = getAgentInvoker(agentInfo);

            ExecutionInfo exInfo =
                invoker.invokeStartScenario(scenName, scenVersion, null, null, contextcode, 5, null,
                    synchronous, lWorkReposName);
            // An explicitly passed empty code leaves the session unregistered, so it can't be
            // waited on by code.
            if (sessionIdCode != null && sessionIdCode.length() > 0) {
                Long sessId = new Long(exInfo.getSessionId());
                m_sessionIdMap.put(sessionIdCode, sessId);
                m_sessionDoneMap.put(sessionIdCode, "false");
            }
            // A remote synchronous run re-reads the final status in its own transaction and
            // applies continueOnError here. Local runs get no such check.
            if (synchronous) {
                final String sessionIdCode2 = sessionIdCode;
                final boolean continueOnError2 = continueOnError;
                final String scenName2 = scenName;
                TransactionTemplate txnTemplate =
                    new TransactionTemplate(getOdiInstance().getTransactionManager());
                ITransactionCallback callback = new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        // Marked done before the status is read, so a later
                        // waitForAllExecutingSessionsForAgent skips this session even if the check
                        // below throws.
                        m_sessionDoneMap.put(sessionIdCode2, "true");
                        long sessId = exInfo.getSessionId();
                        DbInt sessNo = new DbInt(sessId);
                        String sessStatus =
                            InternalAgentUtils.getCurrentSessionStatus(getOdiInstance(), sessNo);
                        if ("E".equals(sessStatus)) {
                            JAVA_LOGGER.log(Level.SEVERE,
                                "Scenario execution of {0} (session id {1}) completed with errors.",
                                new Object[] { scenName2, sessNo });
                            if (!continueOnError2) {
                                throw new OdiRuntimeException("Scenario execution of " + scenName2 +
                                                              " (session id " + sessNo +
                                                              ") terminated with errors.");
                            }
                        }
                        return null;
                    }
                };
                txnTemplate.execute(callback);
            }
        } else {
            // Runs in this process under the script user, so m_odiPassword must be non-null here
            // or toCharArray throws.
            RuntimeAgent agt =
                new RuntimeAgent(getOdiInstance(), agentInfo.m_odiUser,
                    agentInfo.m_odiPassword.toCharArray());
            agt.startScenario(scenName, scenVersion, null, null, contextcode, 5, null, synchronous);
        }
    }

    /**
     * Transforms the XML stream with the XSL stream and returns the output without an XML
     * declaration. Any parse or transform failure is only logged at FINE, and the text written so
     * far is returned, which may be an empty string.
     */
    public static String doXMLTransform(InputStream pXmlStream, InputStream pXslStream)
    {
        StringWriter strWriter = new StringWriter();
        TransformerFactory tf = TransformerFactory.newInstance();
        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Both documents, the stylesheet included, go through this builder. Entity references
            // stay unexpanded and secure-processing limits apply to both.
            dbf.setExpandEntityReferences(false);
            dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            // The stylesheet's elements are known by their XSLT namespace.
            dbf.setNamespaceAware(true);

            DocumentBuilder db = dbf.newDocumentBuilder();
            Document xmlDocument = db.parse(pXmlStream);
            DOMSource xmlSource = new DOMSource(xmlDocument);
            Document xslDocument = db.parse(pXslStream);
            DOMSource xslSource = new DOMSource(xslDocument);
            // Secure processing on the transformer factory must be set before newTransformer for
            // the compiled stylesheet to be bound by it.
            tf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            Transformer transformer = tf.newTransformer(xslSource);
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(xmlSource, new StreamResult(strWriter));
        } catch(ParserConfigurationException e) {
            JAVA_LOGGER.log(Level.FINE, LoggerUtils.getNonNullExceptionMessage(e), e);
        }
        catch(IOException e)
        {
            JAVA_LOGGER.log(Level.FINE, LoggerUtils.getNonNullExceptionMessage(e), e);
        }
        catch(SAXException e)
        {
            JAVA_LOGGER.log(Level.FINE, LoggerUtils.getNonNullExceptionMessage(e), e);
        }
        catch(TransformerConfigurationException e)
        {
            JAVA_LOGGER.log(Level.FINE, LoggerUtils.getNonNullExceptionMessage(e), e);
        }
        catch(TransformerException e)
        {
            JAVA_LOGGER.log(Level.FINE, LoggerUtils.getNonNullExceptionMessage(e), e);
        }

        return strWriter.toString();
    }

    public void startAgent(AgentInfo agentInfo, ConnectionInfo connectionInfo,
                           OdiUserInfo odiUserInfo, String runAsUser, int connectionRetryCount,
                           int connectionRetryDelay) {
        // This class always fails here. Starting an agent needs a different ETLHelper
        // implementation.
        throw new OdiRuntimeException("ETLHelper: Cannot start agent from the core version of ETLHelper.  Try running the test from odi.standalone.agent project.");
    }

    public void killAgent(AgentInfo agentInfo, ConnectionInfo connectionInfo,
                          OdiUserInfo odiUserInfo, boolean immediate) {
        // This class always fails here. Killing an agent needs a different ETLHelper
        // implementation.
        throw new OdiRuntimeException("ETLHelper: Cannot kill agent from the core version of ETLHelper.  Try running the test from odi.standalone.agent project.");
    }

    public String getAgentUrl(AgentInfo pAgentInfo) {
        if (pAgentInfo == null) {
            return null;
        }
        // A preset URL wins, and the repository is not queried.
        if (pAgentInfo.m_url != null && pAgentInfo.m_url.length() > 0) {
            return pAgentInfo.m_url;
        }
        final String remoteAgentName = pAgentInfo.m_name;
        String agentUrl = null;
        if (remoteAgentName != null) {
            DwgObjectTemplate template = new DwgObjectTemplate(getOdiInstance());
            agentUrl = (String)template.execute(new IMasterRepositoryDwgObjectCallback() {
                public Object doAction(DwgSecurityManager pSecurityToken,
                        DwgConnectConnection pMasterRepository) {
                    try {
                        // A name with no matching agent, or any lookup failure, surfaces as an
                        // OdiRuntimeException.
                        return SnpAgent.getAgentByName(remoteAgentName, pMasterRepository,
                            pMasterRepository, pSecurityToken).getAgentUrl();
                    } catch (Exception e) {
                        throw new OdiRuntimeException(e);
                    }
                }
            });
        }
        // The looked-up URL is stored back on the AgentInfo, so later calls return it without a
        // repository lookup. A null name stores null.
        pAgentInfo.m_url = agentUrl;
        return agentUrl;
    }

    public void executeSession(String sessionId, HashMap<String, String> executionParams,
                               AgentInfo agentInfo, String sessionIdCode,
                               boolean continueOnError) throws Exception {
        // The id is parsed as a decimal integer. A null id, or one that is not a number, throws
        // before any execution starts.
        executeSession(new BigInteger(sessionId), executionParams, agentInfo, sessionIdCode,
            continueOnError);
    }

    public void executeSession(BigInteger sessionId, 
                                  HashMap<String,String> executionParams,
                                  AgentInfo agentInfo, 
                                  String sessionIdCode,
                                  final boolean continueOnError) throws Exception
    {
        String contextcode = executionParams.get("contextcode");
        // A missing "contextcode" fails before any agent is contacted.
        if (contextcode==null)
            throw new OdiRuntimeException("No 'contextcode' key found in execution parameters.");
        contextcode = contextcode.toUpperCase();

        String synchronousStr = executionParams.get("synchronous");
        // Only the exact, case-sensitive value "true" makes the run synchronous; any other value
        // or a missing key runs asynchronously.
        final boolean synchronous = synchronousStr != null && synchronousStr.equals("true");

        final long sessionid = sessionId.longValue();
        final String lWorkReposName = workRepositoryName;
        
        // Without a caller-supplied code, one is built as "<sessionid>_<current millis>", e.g. 42
        // gives "42_" followed by the millisecond clock.
        if (sessionIdCode == null)
        {
            Long sessionIdLong = Long.valueOf(sessionid);
            sessionIdCode = sessionIdLong.toString() + "_" + System.currentTimeMillis();
        }
        
        if (sessionIdCode != null)
            JAVA_LOGGER.log(Level.INFO, "Executing session with id: " + sessionIdCode);

        // The agent name "local" runs the session in this process through RuntimeAgent. Any other
        // name goes to a remote agent through the invoker.
        if (!"local".equals(agentInfo.m_name))
        {
            // Both calls run before getAgentInvoker, which reads m_url and m_masterRepoSignature
            // from agentInfo when building the invoker.
            getAgentUrl(agentInfo);
            agentInfo.setMasterRepoSignature(getOdiInstance().getMasterRepository().getRepositorySignature()); 
            final InternalRemoteRuntimeAgentInvoker invoker = getAgentInvoker(agentInfo);
            
            // start the session on the agent
            final ExecutionInfo exInfo = invoker.invokeStartSession(
                    sessionid, 
                    null,
                    synchronous, 
                    lWorkReposName, 
                    Integer.valueOf(5)
            );
            
            // Only a non-empty code is recorded, so a caller passing "" gets no entry in either
            // map. Both maps keep insertion order.
            if (sessionIdCode != null && sessionIdCode.length() > 0)
            {
                // remember the session id
                Long sessId = exInfo.getSessionId();
                m_sessionIdMap.put(sessionIdCode, sessId);
                m_sessionDoneMap.put(sessionIdCode, "false");
            }
            
            // For an asynchronous remote start no status is checked here. The caller can only
            // follow the session through m_sessionIdMap and m_sessionDoneMap.
            if (synchronous)
            {
                final String sessionIdCode2 = sessionIdCode;
                final boolean continueOnError2 = continueOnError;
                TransactionTemplate txnTemplate = new TransactionTemplate(getOdiInstance().getTransactionManager());
                ITransactionCallback callback = new ITransactionCallback()
                {
                    @Override
                    public Object doInTransaction(ITransactionStatus pStatus)
                    {
                        // The done flag is set before the status check, so a session that ended in
                        // error is still marked "true" even when the exception below is thrown.
                        m_sessionDoneMap.put(sessionIdCode2, "true");

                        long sessId = exInfo.getSessionId();
                        DbInt sessNo = new DbInt(sessId);
                        String sessStatus = 
                            InternalAgentUtils.getCurrentSessionStatus(getOdiInstance(), sessNo);
                        // Status "E" is treated as an error. Without continueOnError the exception
                        // leaves the callback and therefore txnTemplate.execute and
                        // executeSession; with it, the error is only logged.
                        if ("E".equals(sessStatus))
                        {
                            JAVA_LOGGER.log(Level.SEVERE, "Session with id {0} completed with errors.", new Object[]{ sessNo });
                            if (!continueOnError2)
                            {
                                throw new OdiRuntimeException("Session with id " + sessNo + " terminated with errors.");
                            }
                        }
                        return null;
                    }
                };
                txnTemplate.execute(callback);
            }
        }
        else
        {
            // m_odiPassword must be non-null here, and so must it in getAgentInvoker, because
            // toCharArray is called on it.
            RuntimeAgent agt = new RuntimeAgent(
                    getOdiInstance(), 
                    agentInfo.m_odiUser, 
                    agentInfo.m_odiPassword.toCharArray());
            ExecutionInfo info = InternalRuntimeAgent.startSession(agt, sessionid, null, synchronous);
            ExecutionInfo.SessionStatus stat = info.getSessionStatus();
            // With continueOnError an ERROR status in the local branch is neither logged nor
            // thrown.
            if (stat==ExecutionInfo.SessionStatus.ERROR && !continueOnError)
            {
                // Retrieve the error message
                IOdiSessionFinder finder = (IOdiSessionFinder) getAdapter().getEntityManager().getFinder(OdiSession.class);
                OdiSession sess = finder.findBySessionId(sessionid);
                String errMsg = "Session error message not available";
                // A null session or a failing getter lands in the catch, so the default message is
                // used and the session failure is still reported.
                try
                {
                    errMsg = sess.getErrorMessage() + " (" + sess.getReturnCode() + ")";
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                throw new OdiRuntimeException("Session execution failed: " + sessionid + ":\n" + errMsg);
            }
        }
    }

    public InternalRemoteRuntimeAgentInvoker getAgentInvoker(AgentInfo pAgentInfo)
    {
		final InternalRemoteRuntimeAgentInvoker invoker = new InternalRemoteRuntimeAgentInvoker(
		        pAgentInfo.m_url, pAgentInfo.m_odiUser, pAgentInfo.m_odiPassword.toCharArray(),
		        pAgentInfo.m_name, pAgentInfo.m_masterRepoSignature);
		return invoker;
	}
    
    public void executeSession(DbInt sessionId, 
                                  HashMap<String,String> executionParams, 
                                  AgentInfo agentInfo, 
                                  String sessionIdCode,
                                  boolean continueOnError) throws Exception
    {
        // The session number is carried through long, so only values that fit in a long are passed
        // on.
        BigInteger sessionIdInt = BigInteger.valueOf(sessionId.getLongValue());
        executeSession(sessionIdInt, executionParams, agentInfo, sessionIdCode, continueOnError);
    }

    /**
     * Runs the results query, saves its results to a file and compares that file with the gold file.
     * @param connInfo
     * @param checkResultsQuery - the query to run to get the results
     * @param goldDir - name of the dir containing the gold results file
     * @param tempDir - the name of the directory containing the results file to be checked
     * @param goldResultsFileName - name of the file containing the gold results
     * @param tempResultsFileName - name of the file to be checked (not necessarily gold)
     */
    public String checkResults(ConnectionInfo connInfo,
            String checkResultsQuery, // the query to run to get the results
            String goldDir, String tempDir, // save the results file here
            String goldResultsFileName, // gold results file to compare results with
            String tempResultsFileName) // results file to save into
    {
        // A null or empty directory leaves the bare file name, which resolves against the working
        // directory. For example, tempDir "out" and "r.csv" give "out" + File.separator + "r.csv".
        String tempResultsFilePathName = (tempDir!=null && tempDir.length()>0 ? tempDir + File.separator : "") + tempResultsFileName;
        String goldResultsFilePathName = (goldDir!=null && goldDir.length()>0 ? goldDir + File.separator : "") + goldResultsFileName;

        // Create a results file
        boolean OK;
        OK = saveResultsToCsvFile(connInfo, checkResultsQuery, tempResultsFilePathName);
        if (!OK)
        {
            throw new OdiRuntimeException("Unable to save results to file: " + tempResultsFilePathName);
        }

        // Compare the results file with the gold results
        try
        {
            // Any comparison failure is rethrown unchecked, so a normal return always yields "".
            TestUtils.checkResults("NAME", tempResultsFilePathName, goldResultsFilePathName, true);
            return "";
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }
    
    /**
     * @throws OdiRuntimeException if the code generation results cannot be saved
     */
    public void checkCodegenTaskResults(OdiInterface pIface, 
    		OdiContext pContext, 
    		String taskName, 
    		String goldDir, 
    		String tempDir,
            String goldResultsFileName, 
            String tempResultsFileName) throws OdiScenarioGeneratorException
    {
    	List<RootIssue> issues = new ArrayList<RootIssue>();
        Object o = generateInterface(pIface, pContext, "SIMULATION_WITH_XML_RESULTS", 5, issues);

        // Substitute the SESSION_GUID in the results
	    String result = (String)o;
	    Map<String,String> substitutionMap = new LinkedHashMap<String, String>();
	    
	    String sessionGuid = null;
	    // If several SESSION_GUID issues are reported, the last one wins.
	    for(RootIssue issue : issues)
	    {
	    	if("SESSION_GUID".equals(issue.getMessageKey()))
	    	{
	    		sessionGuid = (String)issue.getErrorObject();
	    	}
	    }
	    // The placeholder on the left is mapped to the session GUID of this generation run, so it
	    // can be matched against the stored gold text.
	    if(sessionGuid!=null)
	    	substitutionMap.put("~~~~~~~~-~~~~-~~~~-~~~~-~~~~~~~~~~~~",sessionGuid);
	    
	    // With a task name only that task's fragment is written, and the POP_GLOBAL_ID and IPOP
	    // substitutions are not added to the map.
	    if(taskName!=null)
    	    result = filterXMLCodeGenResults(result, taskName);
	    else
	    {
	        // Retrieve the pop global id
		    String popGlobalIdStr = pIface.getGlobalId().toString();
		    substitutionMap.put("[POP_GLOBAL_ID]", popGlobalIdStr);

	        // Retrieve the IPOP
		    String ipopStr = pIface.getInterfaceId().toString();
		    substitutionMap.put("[IPOP]", ipopStr);
	    }
        
        String tempResultsFilePathName = (tempDir!=null && tempDir.length()>0 ? 
                tempDir + File.separator : "") + tempResultsFileName;
        String goldResultsFilePathName = (goldDir!=null && goldDir.length()>0 ? 
                goldDir + File.separator : "") + goldResultsFileName;

        try
        {
            JAVA_LOGGER.log(Level.INFO, "Writing code generation results for interface '" + pIface.getName() + "' to: " + tempResultsFilePathName);
            writeStringToFile(result, tempResultsFilePathName);
        }
        catch (IOException ioEx)
        {
            throw new OdiRuntimeException("Unable to save code generation results to file: " + tempResultsFilePathName, ioEx);
        }

        // Compare the results file with the gold results
        try
        {
            TestUtils.checkResults(pIface.getName(), 
                    tempResultsFilePathName, 
                    goldResultsFilePathName, true, 
                    substitutionMap);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }
    
    public String filterXMLCodeGenResults(String result, String taskName)
    {
	    String[] tasks = result.split("<SessTaskLog>");
	    if(tasks==null)
	    	return "";
	    
	    String fullTaskName = taskName;
	    // The first fragment whose text contains taskName anywhere is returned. That includes the
	    // text before the first tag, and a name such as "Load" also matches "Load2". "" is
	    // returned when nothing matches.
	    for(String task : tasks)
	    {
	    	if(task.indexOf(fullTaskName)>=0)
	    	{
	    		// put the tag back
	    		return "<SessTaskLog>" + task;
	    	}
	    }
        return "";
    }
    
    /**
     * ODI generates results file including the 'run' information (e.g. sess no, mapping name, task name, step name, ipop etc)
     * @param pInterface
     * @param pContext
     * @param pTestDir
     * @param pTestName
     * @throws OdiScenarioGeneratorException
     */
    public void checkCodegenResults(OdiInterface pInterface, OdiContext pContext, String pTestDir, String pTestName)
			throws OdiScenarioGeneratorException
	{
        String goldDir = pTestDir;
        String goldFile = pTestName + "_CodegenGold" + ".xml";
        String resultsDir = System.getProperty("java.io.tmpdir");
        String resultsFile = pTestName + "_CodegenResults" + ".xml";
        
        checkCodegenTaskResults(pInterface, pContext, null, goldDir, resultsDir, goldFile, resultsFile);
	}

    /**
     * ODI generates results file including the 'run' information (e.g. sess no, mapping name, task name, step name, ipop etc)
     * Pass in the name of the task to check.
     * @param pInterface
     * @param pContext
     * @param pTaskName
     * @param pTestDir
     * @param pTestName
     * @throws OdiScenarioGeneratorException
     */
    public void checkCodegenTaskResults(OdiInterface pInterface, OdiContext pContext, 
            String pTaskName, String pTestDir, String pTestName)
            throws OdiScenarioGeneratorException
    {
        String goldDir = pTestDir;
        // In redirect mode both gold and results names get the suffix. For example, "T1" gives
        // "T1_for12c_CodegenGold.xml" and "T1_for12c_CodegenResults.xml".
        if (OdiInterface.isRedirectMode())
            pTestName += "_for12c";
        String goldFile = pTestName + "_CodegenGold" + ".xml";
        // Results always go to java.io.tmpdir, so runs sharing a test name overwrite each other's
        // results file.
        String resultsDir = System.getProperty("java.io.tmpdir");
        String resultsFile = pTestName + "_CodegenResults" + ".xml";

        checkCodegenTaskResults(pInterface, pContext, 
                pTaskName, goldDir, resultsDir, goldFile, resultsFile);
    }

    public void checkCodegenResults(OdiPackage pPackage, 
    		OdiContext pContext, 
    		String pTestDir, 
    		String pTestName)
    {
        String goldDir = pTestDir;
        String goldFile = pTestName + "_CodegenGold" + ".xml";
        String resultsDir = System.getProperty("java.io.tmpdir");
        String resultsFile = pTestName + "_CodegenResults" + ".xml";
        
        try
        {
			checkCodegenResults(pPackage, pContext, goldDir, resultsDir, goldFile, resultsFile);
		}
        catch (OdiScenarioGeneratorException e)
        {
			throw new RuntimeException(e);
		}
	}

    /**
     * @throws OdiRuntimeException if the code generation results check failed
     */
    public void checkCodegenResults(OdiPackage pPackage, 
            OdiContext pContext, 
            String goldDir, 
            String tempDir,
            String goldResultsFileName, 
            String tempResultsFileName) throws OdiScenarioGeneratorException
    {
        Object o = generatePackage(pPackage, pContext, "SIMULATION_WITH_XML_RESULTS", 5);

        // Replace the package id in the results
        String result = (String)o;
        
        // get the Ipackage
	    String ipackageStr = pPackage.getPackageId().toString();
        // replaceAll treats the id as a regular expression and rewrites every occurrence in the
        // generated text.
        result = result.replaceAll(ipackageStr, "[IPACKAGE]");
        
        Collection<Step> steps = pPackage.getSteps();
        for(Step aStep : steps)
        {
			// Only interface steps contribute substitutions; other step kinds leave their ids in
			// the results.
			if(aStep instanceof StepInterface)
			{
				StepInterface aStepInterface = (StepInterface)aStep;
				// Retrieve the interface id
	    	    String iInterfaceStr = aStepInterface.getOdiInterface().getInterfaceId().toString();
	    	    result = result.replaceAll("("+iInterfaceStr+")", "([IPOP])");
			}
        }
        
        String tempResultsFilePathName = (tempDir!=null && tempDir.length()>0 ? 
                tempDir + File.separator : "") + tempResultsFileName;
        String goldResultsFilePathName = (goldDir!=null && goldDir.length()>0 ? 
                goldDir + File.separator : "") + goldResultsFileName;

        try
        {
            JAVA_LOGGER.log(Level.INFO, "Writing code generation results for interface '" + 
                    pPackage.getName() + "' to: " + tempResultsFilePathName);
            writeStringToFile(result, tempResultsFilePathName);
        }
        catch (IOException ioEx)
        {
            throw new OdiRuntimeException("Unable to save code generation results to file: " + tempResultsFilePathName, ioEx);
        }

        try
		{
			result = diffFiles(goldResultsFilePathName, tempResultsFilePathName);
		}
        catch (FileNotFoundException ex)
        {
            throw new OdiRuntimeException("File not found when checking code generation results: " + ex.getMessage());
		}
            
        if (result != null)
        {
            // The diff is cut to 5000 characters before the file paths are prefixed, so the paths
            // always appear in the message.
            if(result.length() > 5000)
                result = result.substring(0, 5000);
            result = "Code generation results check diff failed:\ngoldfile: " + goldResultsFilePathName + 
                "\nresultsfile: " + tempResultsFilePathName + "\n" + result;
        }
        
        // A null diff means the files matched; any non-empty message fails the check.
        if (result != null && result.length() > 0)
        {
            JAVA_LOGGER.log(Level.INFO, result);
            throw new OdiRuntimeException("Check code generation results failed:\n" + result);
        }
        else
        {
            JAVA_LOGGER.log(Level.INFO, "Check code generation results is successful!!!");
        }
	}

    /**
     * @param connInfo
     * @return
     */
    private DataSource createResultsCheckDataSource(ConnectionInfo connInfo)
    {
        DriverManagerDataSource ds = new DriverManagerDataSource();
        ds.setDriverClassName(connInfo.mJdbcDriver);
        ds.setUrl(connInfo.mUrl);
        ds.setUsername(connInfo.mUser);
        // A null password is passed as null rather than an empty array.
        ds.setPasswordAsCharArray(connInfo.mPassword!=null ? connInfo.mPassword.toCharArray():null);
        return ds;
    }

    protected boolean saveResultsToCsvFile(ConnectionInfo connInfo,
            String resultsCheckQuery, String filePath)
    {
        DataSource checkResultsDataSource = 
             createResultsCheckDataSource(connInfo);
        // Query and write failures return false, while connection and file-open failures throw
        // OdiRuntimeException, so callers must handle both.
        if (checkResultsDataSource == null)
        {
            JAVA_LOGGER.log(Level.SEVERE, "Cannot create results checking data source.");
            return false;
        }
        Connection conn = null;
        try
        {
            conn = checkResultsDataSource.getConnection(connInfo.mUser, connInfo.mPassword);
        }
        catch (SQLException sqlEx)
        {
            throw new OdiRuntimeException("Cannot connect to " + connInfo.toString(), sqlEx);
        }
        if (conn == null)
        {
            throw new OdiRuntimeException("Cannot connect to " + connInfo.toString());
        }
        
        PrintStream ps = null;
        try
        {
            ps = new PrintStream(filePath);
        }
        catch (IOException ioEx)
        {
            throw new OdiRuntimeException("Cannot create/open temp file " + filePath, ioEx);
        }
        if (ps == null)
        {
            throw new OdiRuntimeException("Cannot create/open temp file " + filePath);
        }

        try
        {
            Statement stmt = conn.createStatement();
            
            ResultSet rSet = stmt.executeQuery(resultsCheckQuery);
            ResultSetMetaData metaData = rSet.getMetaData();
            int columnCount = metaData.getColumnCount();
            
            String rowString = new String();

            // Column names
            rowString = "^^^"; // to make sure it's at the top of the file
            rowString += ": ";
            for (int il = columnCount, i = 1; i <= il; i ++)
            {
                // Column names
                String colString = metaData.getColumnName(i);
                if (i > 1)
                    rowString += ",";
                rowString += colString;
            }
            try
            {
                ps.println(rowString);
            }
            catch (Exception ioEx)
            {
                JAVA_LOGGER.log(Level.SEVERE, "Cannot write to temp file " + filePath, ioEx);
                return false;
            }

            while (rSet.next())
            {
                // Data
                rowString = "";
                // Values are joined with commas exactly as returned, and a SQL NULL is written as
                // the text "null" by string concatenation.
                for (int colIdx = 1; colIdx <= columnCount; colIdx++)
                {
                    String colString = rSet.getString(colIdx);
                    rowString += colString;
                    if (colIdx < columnCount)
                        rowString += ",";
                }
                try
                {
                    ps.println(rowString);
                }
                catch (Exception ioEx)
                {
                    JAVA_LOGGER.log(Level.SEVERE, "Cannot write to temp file " + filePath, ioEx);
                    return false;
                }
            }
        }
        catch (SQLException sqlEx)
        {
            String errMsg = "Cannot execute results check query: '" + resultsCheckQuery 
                + "'\nConnection: " + connInfo.toString() + "\n" + sqlEx.getMessage(); 
            JAVA_LOGGER.log(Level.SEVERE, errMsg);
            return false;
        }
        
        JAVA_LOGGER.log(Level.INFO, "Query: '" + resultsCheckQuery + "'" + "\nResults written to: " + filePath);
        
        return true;
    }
    
    public String diffFiles(String path1, String path2) throws FileNotFoundException
	{
		StringBuilder result = new StringBuilder();
        String[] x = readFullFile(path1).split("\\n");
        String[] y = readFullFile(path2).split("\\n");
        
        // skip over the column header row if it is only found in the second file
        int yStart = 0;
        // The header row is skipped only when the results file starts with "^^^" and the gold file
        // does not, so gold files may be stored with or without the column-name row. Neither file
        // can yield an empty array here, since an empty file reads as "" and splits to one empty
        // line.
        if (y[0].startsWith("^^^") && !x[0].startsWith("^^^"))
            yStart = 1;

        int M = x.length;
        int N = y.length;

        // opt[i][j] = length of LCS of x[i..M] and y[j..N]
        int[][] opt = new int[M+1][N+1];

        // compute length of LCS and all subproblems via dynamic programming
        for (int i = M-1; i >= 0; i--)
        {
            // Columns below yStart are never filled and stay 0. The walk below also starts at
            // yStart, so it never reads them.
            for (int j = N-1; j >= yStart; j--)
            {
                if (x[i].equals(y[j]))
                    opt[i][j] = opt[i+1][j+1] + 1;
                else
                    opt[i][j] = Math.max(opt[i+1][j], opt[i][j+1]);
            }
        }

        // walk the LCS table and record the differing lines
        int i = 0, j = yStart;
        // Lines are reported as "< " when only in path1 and "> " when only in path2. For example,
        // x = a,b,c and y = a,c,d gives "< b" then "> d".
        while(i < M && j < N)
        {
            if (x[i].equals(y[j]))
            {
                i++;
                j++;
            }
            else if (opt[i+1][j] >= opt[i][j+1])
            {
                result.append("< " + x[i++] + "\n");
            }
            else
            {
                result.append("> " + y[j++] + "\n");
            }
        }

        // dump out one remainder of one string if the other is exhausted
        while(i < M || j < N)
        {
            if (i == M)
                result.append("> " + y[j++] + "\n");
            else if (j == N)
                result.append("< " + x[i++] + "\n");
        }
        // A null return means the files matched line for line. Callers test for null, not for an
        // empty string.
        if (result.length() == 0)
            return null;
        return result.toString();
	}
    
    private String readFullFile(String pathName) throws FileNotFoundException
    {
		Scanner scanner = new Scanner(new FileInputStream(pathName));
		if(!scanner.hasNextLine())
		{
			return "";
		}
		else
		{
			// The "\\A" delimiter makes next() return the whole remaining input as one token. The
			// hasNextLine guard is needed because next() throws on an empty file rather than
			// returning "".
			return scanner.useDelimiter("\\A").next();
		}
    }
    
    private void writeStringToFile(String theString, String pathName) throws IOException
    {    	
    	// Create file
    	BufferedWriter out = new BufferedWriter(new FileWriter(pathName));
    	out.write(theString);
    	out.close();
    }
	
	/**
	 * @return the projectFinder
	 */
	public IOdiProjectFinder getProjectFinder() {
		return (IOdiProjectFinder) getAdapter().getEntityManager().getFinder(
				OdiProject.class);
	}
    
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
                        // The simulated session is read below, then deleted: it is not kept.
                        try {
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
                        	OdiGenerationSimulation gs = new OdiGenerationSimulation(pWorkRepository, pMasterRepository, pSecurityToken);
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
	                            return doXMLTransform(xmlInputStream, bais);
                        	}
                        }
                        return "";
                        } finally {
                            sess.delete();
                        }
                    } else {
                        if (myPackage != null) {
		                	sess = snpGeneratorSQLCIT.mainGenPackageSession(myContext,myPackage,null,pLogLevel);
		                } else {
		                	sess = snpGeneratorSQLCIT.mainGenTrt(myContext,myProc,pLogLevel);
		                }
                        // The real-generation branch does not check for null, so a null session
                        // here surfaces as a NullPointerException.
                        return sess.getSessNo();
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

    
    // ------------------------------------------------------------------------

    /**
     * Find an EKM knowledge module
     */
    public ExecutionUnitKM<ComponentKMLine> findEKM(IProject project, String name, String globalId)
    {
        ExecutionUnitKM<ComponentKMLine> exUnitKM = (ExecutionUnitKM<ComponentKMLine>)getFromTxnCache(ExecutionUnitKM.class.getName(), name, null);
        // findProjectKM only returns a KM of the requested type, so a local KM of another type is
        // skipped.
        if (project != null && exUnitKM == null)
        {
            exUnitKM = (ExecutionUnitKM<ComponentKMLine>)findProjectKM(project, name, IKnowledgeModule.KMType.EKM);
        }
        if (exUnitKM == null)
        {
            exUnitKM = (ExecutionUnitKM<ComponentKMLine>)getOdiAdapter().getGlobalObjectHelper().findKM(IKnowledgeModule.KMType.EKM, name);
        }
        if (exUnitKM == null && globalId != null)
        {
            exUnitKM = (ExecutionUnitKM<ComponentKMLine>)getOdiAdapter().getKMFinder().findByGlobalId(globalId);
            
            if (exUnitKM != null)
            {
                // Cache under both the stored name and the requested name, so a later lookup by
                // either name hits the cache. Project-local and global hits are not cached.
                addToTxnCache(ExecutionUnitKM.class.getName(), exUnitKM.getName(), null, exUnitKM);
                addToTxnCache(ExecutionUnitKM.class.getName(), name, null, exUnitKM);
            }
        }

        return exUnitKM;
    }
    
    // ------------------------------------------------------------------------

    /**
     * Create an EKM knowledge module
     */
    public ExecutionUnitKM<ComponentKMLine> createEKM(IProject project, String name)
    {
        ExecutionUnitKM<ComponentKMLine> exUnitKM;
        
        exUnitKM = new ExecutionUnitKM<ComponentKMLine>(project, name);
        
        // Caching under the name makes findEKM return this KM in the same transaction instead of
        // searching the repository.
        addToTxnCache(ExecutionUnitKM.class.getName(), name, null, exUnitKM);
        
        return exUnitKM;
    }

    // ------------------------------------------------------------------------
    
    /**
     * Find or create a KM line by name within a Knowledge Module.
     */
    public IProcedureLine findOrCreatComponentKMLine(IKnowledgeModule km, String name)
    {
        return findOrCreatComponentKMLine(km, null, name, null);
    }

    // ------------------------------------------------------------------------
    
    /**
     * Find or create some type of KM line within a Knowledge Module.
     */
    public IProcedureLine findOrCreatComponentKMLine(
        IKnowledgeModule km,
        String lineClassName,
        String name,
        String globalId)
    {
        Class lineClass = ComponentKM.class;
        ComponentKMLine.KMLineClassType lineClassType = ComponentKMLine.KMLineClassType.XKM;
        
        if (name.startsWith("generate headers"))
        {
            int i = 0;
        }
        
        // The KM's own type decides the line class. lineClassName only applies when the KM is none
        // of LKM, IKM, CKM or XKM, and an unknown or null name gives a plain ComponentKMLine.
        if (km instanceof OdiLKM)
        {
            lineClass = OdiLKMLine.class;
            lineClassType = ComponentKMLine.KMLineClassType.LKM;
        }
        else if (km instanceof OdiIKM)
        {
            lineClass = OdiIKMLine.class;
            lineClassType = ComponentKMLine.KMLineClassType.IKM;
        }
        else if (km instanceof OdiCKM)
        {
            lineClass = OdiCKMLine.class;
            lineClassType = ComponentKMLine.KMLineClassType.CKM;
        }
        else if (km instanceof OdiXKM)
        {
            lineClass = OdiXKMLine.class;
            lineClassType = ComponentKMLine.KMLineClassType.XKM;
        }
        else if ("OdiIKMLine".equals(lineClassName))
        {
            lineClass = OdiIKMLine.class;
            lineClassType = ComponentKMLine.KMLineClassType.IKM;
        }
        else if ("OdiLKMLine".equals(lineClassName))
        {
            lineClass = OdiLKMLine.class;
            lineClassType = ComponentKMLine.KMLineClassType.LKM;
        }
        else if ("OdiCKMLine".equals(lineClassName))
        {
            lineClass = OdiCKMLine.class;
            lineClassType = ComponentKMLine.KMLineClassType.CKM;
        }
        else if ("OdiXKMLine".equals(lineClassName) || "ComponentKMLine".equals(lineClassName))
        {
            lineClass = OdiXKMLine.class;
            lineClassType = ComponentKMLine.KMLineClassType.XKM;
        }
        else
        {
            lineClass = ComponentKMLine.class;
            lineClassType = ComponentKMLine.KMLineClassType.XKM;
        }
        
        List<IProcedureLine> lines = km.getProcedureLines();
        
        for (IProcedureLine line: lines)
        {
            // Match by global ID when one is given, otherwise by name.
            if ((globalId != null && line.getGlobalId().equals(globalId)) || (globalId == null && line.getName().equals(name)))
            {
                if (lineClass == null || line.getClass().equals(lineClass))
                {
                    ((ComponentKMLine)line).setKMLineClassType(lineClassType);
                    return line;
                }
                
                break;
            }
        }
        
        // The new line always takes the given name, even when the lookup was by global ID.
        return km.addProcedureLine(lineClass, name);
    }
    
    // ------------------------------------------------------------------------
    
    /**
     * Find a Knowledge Module local to a project.
     */
    public IKnowledgeModule findProjectKM(IProject project, String name, IKnowledgeModule.KMType kmType)
    {
        if (project == null)
        {
            return null;
        }
        
        IKnowledgeModule compKM = null;
        List<? extends IKnowledgeModule> kms = project.getAllKMs();
        
        for (IKnowledgeModule km: kms)
        {
            if (km.getName().equals(name) &&
                km.getKMType() == kmType)
            {
                compKM = km;
                break;
            }
        }
        
        return compKM;
    }
    
    // ------------------------------------------------------------------------
    
    /**
     * Find or create a ComponentKM knowledge module
     */
    public ComponentKM findOrCreateComponentKM(IProject project, String name, String globalId, IKnowledgeModule.KMType kmType)
    {
        // Check the cache first.
        ComponentKM compKM = 
            (ComponentKM)getFromTxnCache(ComponentKM.class.getName(), name, null);
        
        // Next, check locally
        if (compKM == null)
        {
            compKM = (ComponentKM)findProjectKM(project, name, kmType);
        }
        
        // Next, check the global repository.
        if (compKM == null)
        {
            compKM = (ComponentKM)getOdiAdapter().getGlobalObjectHelper().findKM(kmType, name);
        }

        if (compKM == null && globalId != null)
        {
            compKM = (ComponentKM)getOdiAdapter().getKMFinder().findByGlobalId(globalId);
            
            // Adopt the stored name so that a KM created later uses the repository's name rather
            // than the requested one.
            if (compKM != null)
            {
                name = compKM.getName();
            }
        }

        // If we found a component KM, but not of the right type,
        // then change it.
        if (compKM != null && kmType != compKM.getKMType())
        {
            compKM.setKMType(kmType);
        }
        
        if (compKM == null)
        {
            // Finally, create it if necessary.
            try
            {
                // IKM, LKM and CKM need an OdiProject. Any other project type fails the cast, and
                // the catch below wraps that failure. Every other kmType, including EKM and XKM,
                // becomes a plain ComponentKM.
                if (kmType == IKnowledgeModule.KMType.IKM)
                    compKM = new OdiIKM((OdiProject)project, name);
                else if (kmType == IKnowledgeModule.KMType.LKM)
                    compKM = new OdiLKM((OdiProject)project, name);
                else if (kmType == IKnowledgeModule.KMType.CKM)
                    compKM = new OdiCKM((OdiProject)project, name);
                else
                    compKM = new ComponentKM<ComponentKMLine>(project, name);
            }
            catch (Exception ex)
            {
                throw new RuntimeException(ex);
            }
            
            // Only newly created KMs are cached here. KMs found by a lookup are not added to the
            // cache.
            addToTxnCache(ComponentKM.class.getName(), name, null, compKM);
        }
        
        return compKM;
    }
    
    // ------------------------------------------------------------------------
    
    /**
     * Find a ComponentKM knowledge module
     */
    public ComponentKM findComponentKM(IProject project, String name, String globalId, IKnowledgeModule.KMType kmType)
    {
        ComponentKM compKM = (ComponentKM)getFromTxnCache(ComponentKM.class.getName(), name, null);
        
        if (project != null && compKM == null)
        {
            compKM = (ComponentKM)findProjectKM(project, name, kmType);
        }
        if (compKM == null)
        {
            compKM = (ComponentKM)getOdiAdapter().getGlobalObjectHelper().findKM(kmType, name);
        }
        if (compKM == null && globalId != null)
        {
            compKM = (ComponentKM)getOdiAdapter().getKMFinder().findByGlobalId(globalId);
            
            if (compKM != null)
            {
                // Same double caching as in findEKM. Unlike findOrCreateComponentKM, this method
                // never changes the KM type.
                addToTxnCache(ComponentKM.class.getName(), compKM.getName(), null, compKM);
                addToTxnCache(ComponentKM.class.getName(), name, null, compKM);
            }
        }
        
        return compKM;
    }
    
    // ------------------------------------------------------------------------
    
    /**
     * Create a ComponentKM knowledge module
     */
    public ComponentKM createComponentKM(IProject project, String name)
    {
        ComponentKM compKM = null;
        try
        {
            // This always creates a new KM, even when one with this name already exists, and it
            // replaces any cached entry for that name.
            compKM = new ComponentKM<ComponentKMLine>(project, name);
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
        
        addToTxnCache(ComponentKM.class.getName(), name, null, compKM);
        
        return compKM;
    }
    
    // ------------------------------------------------------------------------
    
    /**
     * Find a KM Template
     */
    public OdiKMTemplate findKMTemplate(String name, String technoCode, String languageName)
    {
        // Empty strings are treated as null, so "" and null give the same cache key and the same
        // finder arguments.
        if (technoCode != null && technoCode.length() == 0)
            technoCode = null;
        if (languageName != null && languageName.length() == 0)
            languageName = null;
        
        // Look for the template in the cache, then in our template finder.
        OdiKMTemplate template = 
            (OdiKMTemplate)getFromTxnCache(OdiKMTemplate.class.getName(), name + "_" + (technoCode == null ? "GENERIC" : technoCode) + "_" + (languageName == null ? "NONE" : languageName), null);
        
        if (template == null)
        {
            // A template found by the finder is not cached.
            template = getKMTemplateFinder().findKMTemplate(name, technoCode, languageName);
        }
        
        return template;
    }

    // ------------------------------------------------------------------------
    
    /**
     * Create a KM Template
     */
    public OdiKMTemplate createKMTemplate(String name, String technoCode, String languageName)
    {
        if (technoCode != null && technoCode.length() == 0)
            technoCode = null;
        if (languageName != null && languageName.length() == 0)
            languageName = null;
        
        OdiKMTemplate template = null;
        
        try
        {
            OdiTechnology techno = null;
            if (technoCode != null)
                techno = findTechnology(technoCode);
            
            OdiLanguage language = null;
            if (languageName != null)
                language = findLanguage(languageName);
            
            template =new OdiKMTemplate(name, techno, language);            
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
            
        // The template is persisted before it is cached. Lookup and construction failures are
        // wrapped in RuntimeException, but persist failures propagate as thrown.
        getAdapter().getEntityManager().persist(template);
                
        // Cache the template.
        addToTxnCache(OdiKMTemplate.class.getName(), name + "_" + (technoCode == null ? "GENERIC" : technoCode) + "_" + (languageName == null ? "NONE" : languageName), null, template);
                
        return template;
    }

    // ------------------------------------------------------------------------
    
    /**
     * Collect all scenario tags that a load plan element contains.
     */
    public List<Tag> collectLoadPlanScenarioTags(OdiLoadPlanElement pElement)
    {
        List<Tag> scenarioTagList = new ArrayList<Tag>();
        // Only a run-scenario step or a container is searched. A case step or any other element
        // passed here gives an empty list.
        if (pElement instanceof OdiLoadPlanStepRunScenario)
        {
            collectTag((OdiLoadPlanStepRunScenario) pElement, scenarioTagList);
        }
        else if (pElement instanceof OdiLoadPlanStepContainer)
        {
            collectTags((OdiLoadPlanStepContainer) pElement, scenarioTagList);
        }
        
        return scenarioTagList;
    }

    // ------------------------------------------------------------------------
    
    /**
     * Collect all scenario tags that a load plan step container contains.
     */
    public void collectTags(OdiLoadPlanStepContainer stepContainer)
    {
        HashSet<Tag> scenarioTagList = new HashSet<Tag>();
        collectTags(stepContainer, scenarioTagList);
    }

    // ------------------------------------------------------------------------
    
    /**
     * Collect the scenario tags in a load plan step container.
     */
    protected void collectTags(OdiLoadPlanStepContainer stepContainer,
        Collection<Tag> scenarioTagList)
    {
        for (OdiLoadPlanStep regenerateStep : stepContainer.getChildrenSteps())
        {
            // Containers are tested before case steps, so anything that is both is walked as a
            // container.
            if (regenerateStep instanceof OdiLoadPlanStepContainer)
            {
                collectTags((OdiLoadPlanStepContainer) regenerateStep,
                    scenarioTagList);
            }
            else if (regenerateStep instanceof OdiLoadPlanStepCase)
            {
                collectTags((OdiLoadPlanStepCase) regenerateStep,
                    scenarioTagList);
            }
            else if (regenerateStep instanceof OdiLoadPlanStepRunScenario)
            {
                collectTag((OdiLoadPlanStepRunScenario) regenerateStep,
                    scenarioTagList);
            }
            else
            {
                // Any other step type aborts the whole collection. Tags already gathered stay in
                // the caller's collection.
                throw new RuntimeException("Scenario step type not found during load plan regeneration: " +
                        regenerateStep.toString());
            }
        }
    }

    // ------------------------------------------------------------------------
    
    /**
     * Collect scenario tags in a load plan case when step
     */
    protected void collectTags(OdiLoadPlanStepCase stepCase,
        Collection<Tag> scenarioTagList)
    {
        for (OdiCaseWhen odicaseWhen : stepCase.getCaseWhenList())
        {
            // Tags come from each "when" branch in list order and then from the else branch, which
            // may be absent.
            collectTags(odicaseWhen.getRootStep(), scenarioTagList);
        }

        // Add the case else steps to the list of impacted scenarios for
        // regeneration.
        if (stepCase.getCaseElse() != null)
        {
            collectTags(stepCase.getCaseElse().getRootStep(), scenarioTagList);
        }
    }

    // ------------------------------------------------------------------------
    
    /**
     * Collect scenario tags in a load plan run scenario step
     */
    protected void collectTag(OdiLoadPlanStepRunScenario step,
        Collection<Tag> scenarioTagList)
    {
        // This check keeps a List free of duplicates, which relies on Tag equality. With a Set it
        // changes nothing.
        if (!scenarioTagList.contains(step.getScenarioTag()))
        {
            scenarioTagList.add(step.getScenarioTag());
        }
    }

    // ------------------------------------------------------------------------
    
    /**
     * Do the regeneration of a particular scenario tag inside a transaction.
     * A version of "-1" regenerates the latest scenario of that name.
     */
    public void regenerate(
        final Tag pScenarioTag,
        final OdiLoadPlanStep.RegenerationMode pRegenerationMode,
        final IOdiScenarioGenerator pScenarioGenerator)
    {
        OdiInstance instanceForCallback = mOdiInstance;

        // The regeneration runs as a single transaction on mOdiInstance, so that field must be set
        // before this is called.
        new TransactionTemplate(mOdiInstance.getTransactionManager())
            .execute(new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    try
                    {
                        // The version string "-1" selects the latest scenario by name. Any other
                        // version regenerates exactly this tag.
                        if (pScenarioTag.getVersion().equals("-1"))
                        {
                            pScenarioGenerator
                                .regenerateLatestScenario(pScenarioTag
                                    .getName());
                        }
                        else
                        {
                            pScenarioGenerator.regenerateScenario(pScenarioTag);
                        }
                    }
                    catch (OdiScenarioGeneratorException ex)
                    {
                        // post regeneration exception detected.
                        SnpGeneratorSQLCIT.logToScenarioGenLogger(ex);
                    }
                    return null;
                }
            });
    }

    // -------------------------------------------------------------------------
    // CONNECTION INFORMATION HELPERS
    // -------------------------------------------------------------------------

}
