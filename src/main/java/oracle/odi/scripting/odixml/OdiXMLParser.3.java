package oracle.odi.scripting.odixml;
import com.torrorix.sql.DbInt;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.domain.diagram.OdiDiagramInfo;
import oracle.odi.domain.diagram.finder.IOdiDiagramInfoFinder;
import oracle.odi.domain.dimension.OdiCube;
import oracle.odi.domain.dimension.OdiDimension;
import oracle.odi.domain.dimension.OdiDimensionalModel;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiModelFolder;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiKMTemplate;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiUserFunctionImpl;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.Step;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.domain.topology.AbstractOdiDataServer;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiContextualAgentMapping;
import oracle.odi.domain.topology.OdiContextualSchemaMapping;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiFlexField;
import oracle.odi.domain.topology.OdiLogicalAgent;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.finder.IOdiContextualAgentMappingFinder;
import oracle.odi.domain.topology.finder.IOdiContextualSchemaMappingFinder;
import oracle.odi.domain.util.ObfuscatedString;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.generation.OdiScenarioGeneratorException;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.scripting.ETLHelper;
import oracle.odi.scripting.MultiCallTransactionTemplate;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/***
 * SAX handler that performs odi operations related to creating, updating or
 * deleting ODI objects, driven by the elements of an odixml script.
 */
public class OdiXMLParser extends DefaultHandler {

    /**
     * Locator snapshot that keeps its values after the SAX parser moves on, so deferred callbacks
     * can report where their element ended.
     */
    public static class LocatorInfo implements Locator {
        public String m_publicId;
        public String m_systemId;
        public int m_lineNumber;
        public int m_columnNumber;

        /**
         * systemId is not taken here; it stays null until setSystemId is called.
         */
        public LocatorInfo(String publicId, int line, int col) {
            m_publicId = publicId;
            m_lineNumber = line;
            m_columnNumber = col;
        }

        /**
         * Copies the public id, line and column at construction time; the system id is not copied.
         */
        public LocatorInfo (Locator locator) {
            m_publicId = locator.getPublicId();
            m_lineNumber = locator.getLineNumber();
            m_columnNumber = locator.getColumnNumber();
        }

        public void setSystemId(String id) {
            m_systemId = id;
        }

        /**
         * @return A string containing the public identifier, or null
         *         if none is available.
         * @see #getSystemId
         */
        @Override
        public String getPublicId() {
            return m_publicId;
        }

        /**
         * @return A string containing the system identifier, or null
         *         if none is available.
         * @see #getPublicId
         */
        @Override
        public String getSystemId() {
            return m_systemId;
        }

        /**
         * Return the line number where the current document event ends.
         */
        @Override
        public int getLineNumber() {
            return m_lineNumber;
        }

        /**
         * Return the column number where the current document event ends.
         */
        @Override

        public int getColumnNumber() {
            return m_columnNumber;
        }
    }

    /**
     * Class containing information about a physical agent.
     * Used when processing xml for creating Load Balancing Agents.
     */
    protected class PhysicalAgentInfo {
        public OdiPhysicalAgent         mPhysicalAgent = null;
        public ArrayList<PhysicalAgentInfo> mLoadBalancingChildren;
        public PhysicalAgentInfo        mParentPhysicalAgentInfo = null;

        public PhysicalAgentInfo(OdiPhysicalAgent pAgent,
                PhysicalAgentInfo pParentPhysicalAgentInfo) {
            mLoadBalancingChildren = new ArrayList<>();
            mPhysicalAgent = pAgent;
            mParentPhysicalAgentInfo = pParentPhysicalAgentInfo;
        }
    }


    /**
     * Shared by all instances; every parser writes to this one logger.
     */
    public static Logger JAVA_LOGGER = Logger.getLogger(OdiXMLParser.class.getName());

    protected Locator                   m_locator             = null;
    protected MultiCallTransactionTemplate m_currentTxn       = null;
    protected MultiCallTransactionTemplate m_currentKMImportTxn  = null;
    protected List<MultiCallTransactionTemplate> m_currentTxnList = null;
    protected ITransactionCallback       m_createProjectCallback = null;
    /**
     * Set by each callback as it runs, so when a transaction fails it points at the script element
     * whose callback ran last.
     */
    protected LocatorInfo               m_txnLocatorInfo      = null;
    private OdiDataServer m_currentDataServer = null;
    private OdiContext m_currentContext = null;
    private OdiLogicalSchema m_currentContextLogicalSchema = null;
    private OdiPhysicalSchema m_currentContextPhysicalSchema = null;
    private OdiLogicalAgent m_currentContextLogicalAgent = null;
    private OdiPhysicalAgent m_currentContextPhysicalAgent = null;
    private OdiDataStore m_currentDataStore = null;

    protected OdiProject m_currentProject = null;
    private OdiInterface m_currentInterface = null;
    private OdiPackage m_currentPackage = null;
    private SourceSet m_currentSourceSet = null;
    private OdiUserFunction m_currentUserFunction = null;
    private OdiInterface.TargetDataStore m_currentTargetDataStore = null;

    private ETLHelper.ConnectionInfo m_currentConnectionInfo = null;
    private ETLHelper.OdiUserInfo m_currentOdiUserInfo = null;
    private List<ETLHelper.SqlLineInfo> m_sqlLineList = null;
    private ETLHelper.AdminConnectionInfo m_adminConnectionInfo = null;

    protected HashMap<String,String> m_currentAttributes = null;

    private ETLHelper.AgentInfo m_currentAgentInfo = null;
    private PhysicalAgentInfo m_currentPhysicalAgentInfo = null;

    private boolean m_isProcessingLoadBalancingAgents = false;

    private String m_currentQueryText = null;

    private BigInteger m_currentSessionId = null;
    private HashMap<String,String> m_currentExecutionParams = null;

    private String m_currentGoldPath = null;
    private String m_currentGoldFileName = null;
    private String m_currentResultsPath = null;
    private String m_currentResultsFileName = null;

    private boolean m_scriptLoggingEnabled = true;

    /**
     * Steps are pushed elsewhere; the end of a step element pops inside its transaction callback,
     * so pushes and pops must stay balanced within one transaction.
     */
    private Stack<Step> m_stepStack = new Stack<>();

    private Object m_returnValue = null;

    protected OdiKMTemplate m_currentKMTemplate = null;

    protected Stack<ElementInfo> m_elementStack = new Stack<>();
    /**
     * Pushed in parallel with m_elementStack; endElement pops both at the end, whatever the
     * element.
     */
    protected Stack<HashMap<String, String>> m_attributeStack = new Stack<>();


    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        boolean doContinue = endElementPreprocessing(uri, localName, qName);
        // The preprocessing step can stop handling here; in that case the element and attribute
        // stacks are not popped by this method.
        if (!doContinue) return;


        if (qName.equals("transaction")) {
            // This callback is queued last, so if every earlier callback succeeds, the error
            // location ends up at the closing transaction tag.
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
            try {
                // Runs every template in the list, not only m_currentTxn, so work queued on other
                // templates (such as m_currentKMImportTxn) runs in list order.
                for (MultiCallTransactionTemplate txn : m_currentTxnList) {
                    txn.executeAll();
                }
                JAVA_LOGGER.log(Level.FINE, "Transaction completed with no errors.");
            }
            catch (RuntimeException ex) {
                // m_txnLocatorInfo still holds the location of the callback that failed, because
                // each callback stores its location before doing any work.
                String errMsg = "Script error inside transaction: SCRIPT SOURCE: " +
                        m_txnLocatorInfo.m_publicId + " LINE " +
                        m_txnLocatorInfo.m_lineNumber + ", COLUMN " +
                        m_txnLocatorInfo.m_columnNumber;
                JAVA_LOGGER.log(Level.SEVERE, errMsg);
                // Check if m_locator is a ISettableLocator, if so, set the info to the txn locator info.
                if (m_locator instanceof ISettableLocator) {
                    ISettableLocator settableLocator = (ISettableLocator)m_locator;
                    settableLocator.setPublicId(m_txnLocatorInfo.m_publicId);
                    settableLocator.setLineNumber(m_txnLocatorInfo.m_lineNumber);
                    settableLocator.setColumnNumber(m_txnLocatorInfo.m_columnNumber);
                }
                else {
                    m_locator = m_txnLocatorInfo;
                }
                throw ex;
            }
            finally {
                // Runs on success or failure, so a later transaction element always begins with no
                // queued callbacks.
                m_currentTxn = null;
                m_currentKMImportTxn = null;
                m_currentTxnList.clear();
            }
        }
        else if (qName.equals("reposusercreation")) {
            if (m_currentConnectionInfo == null || !m_currentConnectionInfo.isComplete()) {
                throw new SAXException("Missing connection info for 'reposusercreation' element.  Must " +
                        "include 'jdbcconnection' and 'connection' elements.");
            }
            if (m_sqlLineList == null) {
                throw new SAXException("Missing sql lines for 'reposusercreation' element.  Must " +
                       "include at least one 'sqlline' element.");
            }
            // Both values are non-null by this point because of the checks above; this only stores
            // the admin info so a later repository element can use it.
            if (m_currentConnectionInfo != null && m_sqlLineList != null) {
                m_adminConnectionInfo = new ETLHelper.AdminConnectionInfo(m_currentConnectionInfo);
                m_adminConnectionInfo.m_isReposUserCreation = true;
                m_adminConnectionInfo.m_sqlLineList = m_sqlLineList;
            }

            m_currentConnectionInfo = null;
            m_sqlLineList = null;
        }
        else if (qName.equals("admin")) {
            // Outside a transaction the SQL lines run right now; inside one they are queued. In
            // the queued case the connection and SQL lines are read when the callback runs, not
            // when the element ends.
            if (m_currentTxn == null) {
                // Outside of a transaction the admin lines run immediately; this is only logged.
                JAVA_LOGGER.info("element 'admin' is being executed outside of a transaction");
                if (m_currentConnectionInfo == null || !m_currentConnectionInfo.isComplete()) {
                    throw new SAXException("Missing connection info for 'admin' element.  Must " +
                            "include 'jdbcconnection' and 'connection' elements.");
                }
                if (m_sqlLineList == null) {
                    // The message names 'reposusercreation' even though this branch handles
                    // 'admin'.
                    throw new SAXException("Missing sql lines for 'reposusercreation' element.  Must " +
                        "include at least one 'sqlline' element.");
                }
                if (m_currentConnectionInfo != null && m_sqlLineList != null) {
                    m_adminConnectionInfo = new ETLHelper.AdminConnectionInfo(m_currentConnectionInfo);
                    m_adminConnectionInfo.m_isReposUserCreation = true;
                    m_adminConnectionInfo.m_sqlLineList = m_sqlLineList;
                    getETLHelper().executeAdmin(m_adminConnectionInfo, m_scriptLoggingEnabled);
                }
            }
            else {
                final LocatorInfo locInfo = new LocatorInfo(m_locator);
                ITransactionCallback callback = new ITransactionCallback() {
                    @Override
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        m_txnLocatorInfo = locInfo;
                        // This reads the fields as they are when the callback runs. The fields are
                        // cleared just below, once the element ends, so by then this condition may
                        // no longer hold.
                        if (m_currentConnectionInfo != null && m_currentConnectionInfo.isComplete()) {
                            if (m_sqlLineList == null) {
                                throw new OdiRuntimeException("Missing sql lines for 'admin' element.  Must " +
                                    "include at least one 'sqlline' element.");
                            }
                            if (m_currentConnectionInfo != null && m_sqlLineList != null) {
                                ETLHelper.AdminConnectionInfo adminInfo = new ETLHelper.AdminConnectionInfo(m_currentConnectionInfo);
                                adminInfo.m_sqlLineList = m_sqlLineList;
                                getETLHelper().executeAdmin(adminInfo, m_scriptLoggingEnabled);
                            }
                            m_currentConnectionInfo = null;
                            m_sqlLineList = null;
                            return null;
                        }
                        else {
                            throw new OdiRuntimeException("Missing connection info for 'admin' element.  Must " +
                                "include 'jdbcconnection' and 'connection' elements.");
                        }
                    }
                };
                m_currentTxn.addCallback(callback);
            }
            // Cleared on both paths, so connection info from one element never carries over to the
            // next.
            m_currentConnectionInfo = null;
            m_sqlLineList = null;
        }
        else if (qName.equals("repository")) {
            assertProcessingParent(qName, "odixml");
            final String type = getAttribute(m_currentAttributes, qName, "type");
            String reposidStr = getAttribute(m_currentAttributes, qName, "reposid");
            String technology = getAttribute(m_currentAttributes, qName, "technology");
            // reposid is required and must parse as an int.
            int reposid = getIntValue(qName, "reposid", reposidStr);
            final String name = getAttributeNoErr(m_currentAttributes, qName, new String []{"name", "workrepname"});
            if (type.equals("work") && name == null) {
                throw new OdiRuntimeException("Missing 'name' attribute for 'repository' element with type 'work'.  " +
                        "Work repository creation or connection requires work repository name.");
            }

            String odiuser = getAttributeNoErr(m_currentAttributes, qName, "odiuser");
            String odipassword = getAttributeNoErr(m_currentAttributes, qName, "odipassword");

            // create defaults to true when the attribute is absent. Any value other than exactly
            // "true" means false.
            String createStr = getAttributeNoErr(m_currentAttributes, qName, "create");
            boolean bcreate = true;
            if (createStr != null) {
                bcreate = ( createStr != null && createStr.equals("true")) ? true : false;
            }
            final boolean create = bcreate;

            if (m_currentConnectionInfo == null || !m_currentConnectionInfo.isComplete()) {
                throw new SAXException("Connection info is missing from 'repository' element.  This " +
                        "element must contain a complete 'jdbcconnection' and 'connection' element.");
            }

            // Credentials in a nested odiuser element override the odiuser and odipassword
            // attributes.
            if (m_currentOdiUserInfo != null && m_currentOdiUserInfo.mOdiUser != null) {
                odiuser = m_currentOdiUserInfo.mOdiUser;
                odipassword = m_currentOdiUserInfo.mOdiPassword;
            }
            if (odiuser == null || odiuser.length() == 0) {
                throw new SAXException("Odi user info is missing from 'repository' element.  This " +
                        "element must contain odiuser/odipassword attributes OR a odiuser element.");
            }

            ETLHelper helper = getETLHelper();
            // Any type other than "master" or "work" does nothing, but the connection info is
            // still cleared.
            if (type.equals("master")) {
                helper.findOrCreateMasterRepository(reposid, create, technology, odiuser, odipassword,
                        m_currentConnectionInfo, m_adminConnectionInfo);
            }
            else if (type.equals("work")) {
                helper.findOrCreateWorkRepository(reposid, create, name, technology, odiuser, odipassword,
                        m_currentConnectionInfo, m_adminConnectionInfo);
            }
            m_currentConnectionInfo = null;
        }
        else if (qName.equals("dataserver")) {
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    // The URL and driver are applied only when both are non-empty. Likewise, the
                    // user and password are applied only as a pair, so giving just one of them
                    // changes nothing.
                    if (m_currentConnectionInfo != null) {
                        if ( m_currentConnectionInfo.mJdbcDriver != null && m_currentConnectionInfo.mJdbcDriver.length() > 0
                            && m_currentConnectionInfo.mUrl != null && m_currentConnectionInfo.mUrl.length() > 0) {
                            // create JdbcSettings object and set that on the data server.
                            HashMap<String, String> connectionPropMap = new LinkedHashMap<String, String>();
                            AbstractOdiDataServer.JdbcSettings jdbcsettings = new AbstractOdiDataServer.JdbcSettings(m_currentConnectionInfo.mUrl,
                                m_currentConnectionInfo.mJdbcDriver, connectionPropMap);
                            m_currentDataServer.setConnectionSettings(jdbcsettings);
                        }
                        if ( m_currentConnectionInfo.mUser != null && m_currentConnectionInfo.mUser.length() > 0
                            && m_currentConnectionInfo.mPassword != null && m_currentConnectionInfo.mPassword.length() > 0) {
                            // password is stored obfuscated
                            m_currentDataServer.setUsername(m_currentConnectionInfo.mUser);
                            m_currentDataServer.setPassword(ObfuscatedString.obfuscate(m_currentConnectionInfo.mPassword,
                                getETLHelper().getOdiInstance()));
                        }
                    }
                    m_currentConnectionInfo = null;
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("context")) {
        }
        else if (qName.equals("contextmapping")) {
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    // A schema pair is checked first. If neither a complete schema pair nor a
                    // complete agent pair is set, the whole transaction fails.
                    if (m_currentContextLogicalSchema != null && m_currentContextPhysicalSchema != null) {
                        getETLHelper().findOrCreateLogicalToPhysicalContextMapping(m_currentContext,
                            m_currentContextLogicalSchema, m_currentContextPhysicalSchema);
                        m_currentContextLogicalSchema = null;
                        m_currentContextPhysicalSchema = null;
                    }
                    else if (m_currentContextLogicalAgent != null && m_currentContextPhysicalAgent != null) {
                        getETLHelper().findOrCreateLogicalToPhysicalContextMapping(m_currentContext,
                            m_currentContextLogicalAgent, m_currentContextPhysicalAgent);
                        m_currentContextLogicalAgent = null;
                        m_currentContextPhysicalAgent = null;
                    }
                    else {
                        throw new OdiRuntimeException("Cannot find logical and physical components for context mapping.");
                    }

                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("model")) {
        }
        else if (qName.equals("project")) {
            // Cleared at the end tag, before the queued callbacks run.
            m_createProjectCallback = null;
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    getETLHelper().importProjectKMs(m_currentProject);
                    m_currentProject = null;
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("folder")) {
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("interface") || qName.equals("odi_interface")) {
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    InteractiveInterfaceHelperWithActions interactiveHelper =
                            getETLHelper().getInterfaceHelper(m_currentInterface);
                    // Source sets are recomputed before the interface is prepared for persisting,
                    // so the persisted interface matches what it currently holds.
                    if (interactiveHelper.areSourceSetsDirty()) {
                        try {
                            interactiveHelper.computeSourceSets();
                        }
                        catch (Exception ex) {
                            throw new OdiRuntimeException("Error when getting ready to persist interface.", ex);
                        }
                    }
                    // The returned issues are not used.
                    interactiveHelper.getAllCurrentIssues();
                    getETLHelper().preparePersistInterface(m_currentInterface);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("sequence")) {
            final String name = getAttribute(m_currentAttributes, qName, "name");
            final String type = getAttribute(m_currentAttributes, qName, "type");
            final String incrementStr = getAttributeNoErr(m_currentAttributes, qName, "increment");

            String schema_ = null;
            String nativename_ = null;
            String table_ = null;
            String column_ = null;
            String filter_ = null;

            if ("NATIVE".equalsIgnoreCase(type)) {
                schema_ = getAttribute(m_currentAttributes, qName, new String [] {"logicalSchema", "schema"});
                nativename_ = getAttribute(m_currentAttributes, qName, new String [] {"nativeName", "nativename"});
            }
            else if ("SPECIFIC".equalsIgnoreCase(type)) {
                schema_ = getAttribute(m_currentAttributes, qName, "schema");
                table_ = getAttribute(m_currentAttributes, qName, "table");
                column_ = getAttribute(m_currentAttributes, qName, "column");
                filter_ = getAttributeNoErr(m_currentAttributes, qName, "filter");
            }

            // increment defaults to 1 when the attribute is absent.
            final int increment = getIntValue(qName, "increment", incrementStr, 1);
            final String schema = schema_;
            final String nativename = nativename_;
            final String table = table_;
            final String column = column_;
            final String filter = filter_;

            // Worked out now, while the element stack still shows the parent. The project code
            // itself is read only when the callback runs, because m_currentProject is filled in by
            // earlier callbacks.
            final boolean isInProject = isProcessingParent("project");
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    String projectCode = null;
                    if (isInProject && m_currentProject != null) {
                        projectCode = m_currentProject.getCode();
                    }
                    
                    OdiSequence result = null;

                    // Any type other than SPECIFIC or NATIVE, including a missing type, creates a
                    // standard sequence.
                    if ("SPECIFIC".equalsIgnoreCase(type)) {
                        result = getETLHelper().findOrCreateSpecificSequence(projectCode, name, increment, schema, table, column, filter);
                    }
                    else if ("NATIVE".equalsIgnoreCase(type)) {
                        result = getETLHelper().findOrCreateNativeSequence(projectCode, name, increment, schema, nativename);
                    }
                    else {
                        result = getETLHelper().findOrCreateStandardSequence(projectCode, name, increment);
                    }
                    m_returnValue = result;
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("variable")) {
            final String name = getAttribute(m_currentAttributes, qName, "name");
            final String datatype = getAttributeNoErr(m_currentAttributes, qName, "datatype");
            final String action = getAttributeNoErr(m_currentAttributes, qName, "action");
            final String defaultvalue = getAttributeNoErr(m_currentAttributes, qName, "defaultvalue");
            final String refreshquery = getAttributeNoErr(m_currentAttributes, qName, "refreshquery");
            final String logicalschema = getAttributeNoErr(m_currentAttributes, qName, "logicalschema");
            final String description = getAttributeNoErr(m_currentAttributes, qName, "description");
            final boolean isInProject = isProcessingParent("project");
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    String projectCode = null;
                    if (isInProject && m_currentProject != null) {
                        projectCode = m_currentProject.getCode();
                    }
                    OdiVariable var = getETLHelper().findOrCreateVariable(projectCode, name, datatype,
                            action, defaultvalue, refreshquery, logicalschema, description);
                    // A variable that already exists is updated only with the attributes given in
                    // the script. A new variable gets its values through findOrCreateVariable.
                    if (!var.isNew()) {
                        if (datatype != null) {
                            OdiVariable.DataType dType = getETLHelper().getVariableDataType(datatype);
                            var.setDataType(dType);
                        }
                        if (action != null) {
                            OdiVariable.Action act = getETLHelper().getAction(action);
                            var.setAction(act);
                        }
                        if (defaultvalue != null) {
                            // For NUMERIC variables the default value is parsed with Long.decode,
                            // which also accepts hex such as "0x1F" and throws
                            // NumberFormatException on input that is not a number.
                            Object defaultvalueObj = defaultvalue;
                            OdiVariable.DataType varDataType = var.getDataType();
                            if (OdiVariable.DataType.NUMERIC == varDataType) {
                                defaultvalueObj = Long.decode(defaultvalue);
                            }
                            var.setDefaultValue(defaultvalueObj);
                        }
                        if (refreshquery != null) {
                            Expression refreshQueryEx =
                                    getETLHelper().getExpression(var, refreshquery);
                            var.setRefreshQuery(refreshQueryEx);
                        }
                        if (logicalschema != null) {
                            OdiLogicalSchema lSchema = getETLHelper().findLogicalSchema(logicalschema);
                            if (lSchema != null) {
                                var.setLogicalSchema(lSchema);
                            }
                        }
                        if (description != null) {
                            var.setDescription(description);
                        }
                        return null;
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("userfunctionimpl")) {
            assertProcessingParent(qName, "userfunction");
            final String implString = getAttribute(m_currentAttributes, qName, "implString");
            final String globalId = getAttributeNoErr(m_currentAttributes, qName, "globalId");
            final String includedTechnoList = getAttributeNoErr(m_currentAttributes, qName, "includedTechnoList");
            final String excludedTechnoList = getAttributeNoErr(m_currentAttributes, qName, "excludedTechnoList");
            // Reading the attributes again with the required-attribute call raises the
            // missing-attribute error when neither techno list is given.
            if (includedTechnoList == null && excludedTechnoList == null) {
                getAttribute(m_currentAttributes, qName, new String [] {"includedTechnoList", "excludedTechnoList"});
            }
            isProcessingParent("project");
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    String projectCode = null;
                    OdiUserFunctionImpl userFuncImpl =
                            getETLHelper().findOrCreateUserFunctionImpl(m_currentUserFunction,
                            implString, includedTechnoList, excludedTechnoList);
                    if (globalId != null) {
                        // The global id is applied to both new and existing implementations.
                        callSetGlobalId(userFuncImpl, globalId);
                    }
                    userFuncImpl.setImplementationExpression(new Expression(implString, null,
                            Expression.SqlGroupType.NONE));
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("setlkm")) {
            m_currentSourceSet = null;
        }
        else if (qName.equals("setikm")) {
            m_currentTargetDataStore = null;
        }
        else if (qName.equals("setckm")) {
            
        }
        else if (qName.equals("remove_logicalschema")) {
            assertTxn(qName);
            assertProcessingParent(qName, "topology");
            final String name = getAttribute(m_currentAttributes, qName, "name");
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    OdiLogicalSchema lSchema = getETLHelper().getLogicalSchemaFinder().findByName(name);
                    if (lSchema != null) {
                        // Contextual mappings are removed before the logical schema that they
                        // refer to.
                        Collection<OdiContextualSchemaMapping> ctxMappings =
                                getETLHelper().getContextualSchemaMappingFinder().findByLogicalSchema(lSchema.getName());
                        for (OdiContextualSchemaMapping ctxMap : ctxMappings) {
                            getETLHelper().getOdiInstance().getTransactionalEntityManager().remove(ctxMap);
                        }
                        getETLHelper().getOdiInstance().getTransactionalEntityManager().remove(lSchema);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("remove_dataserver")) {
            assertTxn(qName);
            assertProcessingParent(qName, "topology");
            final String name = getAttribute(m_currentAttributes, qName, "name");
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    OdiDataServer dataServer = getETLHelper().getDataServerFinder().findByName(name);
                    if (dataServer != null) {
                        Collection<OdiPhysicalSchema> pSchemas = dataServer.getPhysicalSchemas();
                        // The mappings of every physical schema are removed before the data server
                        // itself.
                        for (OdiPhysicalSchema pSchema : pSchemas) {
                            // Need to find all contextual schema mappings.
                            Collection<OdiContextualSchemaMapping> ctxMappings =
                                    getETLHelper().getContextualSchemaMappingFinder().findByPhysicalSchema(pSchema.getPhysicalSchemaId());
                            for (OdiContextualSchemaMapping ctxMap : ctxMappings) {
                                getETLHelper().getOdiInstance().getTransactionalEntityManager().remove(
                                        ctxMap);
                            }
                        }
                        getETLHelper().getOdiInstance().getTransactionalEntityManager().remove(dataServer);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("remove_context")) {
            assertTxn(qName);
            assertProcessingParent(qName, "topology");
            final String code = getAttributeNoErr(m_currentAttributes, qName, "code");
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    OdiContext context = null;
                    if (code != null) {
                        context = getETLHelper().getContextFinder().findByCode(code);
                    }
                    // If no code is given, or no context matches the code, the context from the
                    // enclosing element is removed instead.
                    if (context == null && m_currentContext != null) {
                        context = m_currentContext;
                    }
                    
                    if (context != null) {
                        // Remove the context's schema mappings and agent mappings before the context itself.
                        IOdiContextualSchemaMappingFinder csmFinder = 
                                getETLHelper().getContextualSchemaMappingFinder();
                        Collection<OdiContextualSchemaMapping> csms =
                                csmFinder.findByContext(context.getCode());

                        if (csms != null)
                            getETLHelper().getOdiInstance().getTransactionalEntityManager().removeAll(csms);

                        IOdiContextualAgentMappingFinder camFinder = 
                                getETLHelper().getContextualAgentMappingFinder();
                        Collection<OdiContextualAgentMapping> cams = 
                                camFinder.findByContext(context.getCode());

                        if (cams != null)
                            getETLHelper().getOdiInstance().getTransactionalEntityManager().removeAll(cams);

                        getETLHelper().getOdiInstance().getTransactionalEntityManager().remove(context);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("remove_contextmapping")) {
            assertTxn(qName);
            final String logicalschemaname = getAttribute(m_currentAttributes, qName, "logicalschemaname");
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    // Removes the mappings of the logical schema in every context.
                    Collection<OdiContextualSchemaMapping> contextMappings =
                        getETLHelper().getContextualSchemaMappingFinder().findByLogicalSchema(logicalschemaname);
                    if (contextMappings != null)
                    {
                        for (OdiContextualSchemaMapping contextMapping : contextMappings) {
                            getETLHelper().getOdiInstance().getTransactionalEntityManager().remove(
                                    contextMapping);
                        }
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("remove_model")) {
            assertTxn(qName);
            assertProcessingParent(qName, "design");
            // Codes are upper-cased before lookup, so the script may write them in any case.
            final String code = getAttribute(m_currentAttributes, qName, "code").toUpperCase();
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    OdiModel model = getETLHelper().getModelFinder().findByCode(code);
                    if (model != null)
                        getETLHelper().getOdiInstance().getTransactionalEntityManager().remove(model);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("remove_model_folder")) {
            assertTxn(qName);
            assertProcessingParent(qName, "design");
            final String name = getAttribute(m_currentAttributes, qName, "name");
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    Collection<OdiModelFolder> modelFolders = getETLHelper().getModelFolderFinder().findByName(name);
                    if (modelFolders != null && !modelFolders.isEmpty()) {
                        for (OdiModelFolder modFolder : modelFolders) {
                            Collection<OdiModel> models = modFolder.getModels();
                            for (OdiModel model : models) {
                                IOdiDiagramInfoFinder diagFinder = (IOdiDiagramInfoFinder)getAdapter().getEntityManager().getFinder(OdiDiagramInfo.class);
                                Collection<OdiDiagramInfo> diagInfos = diagFinder.findByModel(model.getCode());
                                // The diagram rows are removed with raw SQL on a work-repository
                                // connection taken from the data source. This happens before the
                                // entity manager removes the diagram infos, and errors from it are
                                // only printed.
                                if (diagInfos != null) {
                                    // Delete the rows referencing each diagram before removing the diagram infos.
                                    try {
                                        for (OdiDiagramInfo diagInfo : diagInfos){
                                            Connection conn = getETLHelper().getOdiInstance().getWorkRepository().getDataSource().getConnection();
                                            Statement statement = conn.createStatement();
                                            String sql = "delete from SNP_OBJ_DIAG where I_DIAGRAM = " + diagInfo.getDiagramId().toString();
                                            statement.execute(sql);
                                            String sql2 = "delete from SNP_DIAG_PARAM where I_DIAGRAM = " + diagInfo.getDiagramId().toString();
                                            statement.execute(sql2);
                                            int i1 = 0;
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    getETLHelper().getOdiInstance().getTransactionalEntityManager().removeAll(diagInfos);
                                }
                            }
                        }
                        getETLHelper().getOdiInstance().getTransactionalEntityManager().removeAll(modelFolders);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("remove_variable")) {
            assertTxn(qName);
            final String name = getAttribute(m_currentAttributes, qName, "name").toUpperCase();
            final String projectName = getAttribute(m_currentAttributes, qName, "project").toUpperCase();
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    OdiVariable odiVariable = null;
                    // An empty project attribute means the variable is global.
                    if (!projectName.equals("")) {
                        odiVariable = getETLHelper().getVariableFinder().findByName(name, projectName);
                    }
                    else {
                        odiVariable = getETLHelper().getVariableFinder().findGlobalByName(name);
                    }
                    if (odiVariable != null) {
                        getETLHelper().getOdiInstance().getTransactionalEntityManager().remove(odiVariable);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("remove_sequence")) {
            assertTxn(qName);
            final String name = getAttribute(m_currentAttributes, qName, "name").toUpperCase();
            final String projectName = getAttribute(m_currentAttributes, qName, "project").toUpperCase();
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    OdiSequence odiSequence = null;
                    if (!projectName.equals("")) {
                        odiSequence = getETLHelper().getSequenceFinder().findByName(name, projectName);
                    }
                    else {
                        odiSequence = getETLHelper().getSequenceFinder().findGlobalByName(name);
                    }
                    if (odiSequence != null) {
                        getETLHelper().getOdiInstance().getTransactionalEntityManager().remove(odiSequence);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("remove_userFunction")) {
            assertTxn(qName);
            final String name = getAttribute(m_currentAttributes, qName, "name").toUpperCase();
            String projectAttr = getAttributeNoErr(m_currentAttributes, qName, "project");
            final String projectCode = (projectAttr != null) ? projectAttr.toUpperCase() : null;
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    Collection<OdiUserFunction> odiUserFuncs = null;
                    if (projectCode != null && !projectCode.equals("")) {
                        odiUserFuncs =
                                getETLHelper().getUserFunctionFinder().findByProject(projectCode);
                    }
                    else {
                        odiUserFuncs = getETLHelper().getUserFunctionFinder().findAllGlobals();
                    }
                    
                    OdiUserFunction odiUserFunc = null;
                    if (odiUserFuncs != null) {
                        // If several functions share the name, the last one found wins.
                        for (OdiUserFunction func : odiUserFuncs) {
                            if (func.getName().equals(name)) {
                                odiUserFunc = func;
                            }
                        }
                    }
                    if (odiUserFunc != null) {
                        // A project function is detached from its project. A global function is
                        // removed directly.
                        if (projectCode != null) {
                            OdiProject proj =
                                    getETLHelper().getProjectFinder().findByCode(projectCode);
                            if (proj != null) {
                                proj.removeUserFunction(odiUserFunc);
                            }
                        }
                        else {
                            getETLHelper().getOdiInstance().getTransactionalEntityManager().remove(odiUserFunc);
                        }
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("remove_flexfield")) {
            assertTxn(qName);
            final String code = getAttribute(m_currentAttributes, qName, "code").toUpperCase();
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    OdiFlexField ff = getETLHelper().getFlexFieldFinder().findByCode(code);
                    if (ff != null) {
                        getETLHelper().getOdiInstance().getTransactionalEntityManager().remove(ff);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("remove_comptype")) {
            assertTxn(qName);
            final String type = getAttribute(m_currentAttributes, qName, "name").toUpperCase();
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    MapComponentType compType = getETLHelper().getMapComponentTypeFinder().findByName(type);
                    if (compType != null) {
                        getETLHelper().getOdiInstance().getTransactionalEntityManager().remove(compType);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("remove_project")) {
            assertTxn(qName);
            assertProcessingParent(qName, "design");
            final String code = getAttribute(m_currentAttributes, qName, "code").toUpperCase();
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    try {
                        OdiProject project =
                                getETLHelper().getProjectFinder().findByCode(code);
                        if (project != null) {
                            getETLHelper().getOdiInstance().getTransactionalEntityManager().remove(project);
                        }
                        else {
                            JAVA_LOGGER.warning("Project code not found for removal: " + code);
                        }
                    }
                    catch (Exception ex) {
                        JAVA_LOGGER.log(Level.WARNING, "Exception while finding and deleting project " + code, ex);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("remove_folder")) {
            assertTxn(qName);
            assertProcessingParent(qName, "design");
            final String name = getAttribute(m_currentAttributes, qName, "name");
            final String projectCode = getAttribute(m_currentAttributes, qName, "projectCode").toUpperCase();
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    try {
                        Collection<OdiFolder> folders = getETLHelper().getFolderFinder().findByName(name, projectCode);
                        if (folders != null && folders.size() > 0) {
                            Iterator<OdiFolder> iter = folders.iterator();
                            while (iter.hasNext()) {
                                OdiFolder folder = iter.next();
                                OdiFolder parentFolder = folder.getParentFolder();
                                // The folder is first detached from its parent folder, or from its
                                // project for a top-level folder, and then removed.
                                if (parentFolder != null) {
                                    parentFolder.removeSubFolder(folder);
                                }
                                else {
                                    folder.getProject().removeFolder(folder);
                                }
                                getAdapter().getEntityManager().remove(folder);
                            }
                        }
                        else {
                            JAVA_LOGGER.warning("Folder not found for removal: " + name);
                        }
                    }
                    catch (Exception ex) {
                        JAVA_LOGGER.log(Level.WARNING, "Exception while finding and deleting folder " + name, ex);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("remove_all_interfaces")) {
            assertTxn(qName);
            assertProcessingParent(qName, "design");
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    try {
                        Collection<OdiFolder> folders = getETLHelper().getFolderFinder().findAll();
                        if (folders == null || folders.size() == 0) {
                            return null;
                        }
                        // Errors are caught per folder, so one failing folder does not stop the
                        // others.
                        for (OdiFolder folder : folders) {
                            try {
                                getETLHelper().removeAllInterfaces(folder);
                            }
                            catch (Exception ex) {
                                JAVA_LOGGER.log(Level.WARNING, "Exception while deleting interfaces from folder: " +
                                    folder.getName() + ": " + ex.getMessage(), ex);
                            }
                        }
                    }
                    catch (Exception ex) {
                        JAVA_LOGGER.log(Level.WARNING, "Exception while deleting all interfaces.", ex);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("remove_interfaces")) {
            assertTxn(qName);
            assertProcessingParent(qName, "design");
            final String project = getAttribute(m_currentAttributes, qName, "project").toUpperCase();
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    try {
                        Collection<OdiFolder> folders = getETLHelper().getFolderFinder().findByProject(project);
                        if (folders == null || folders.size() == 0) {
                            return null;
                        }
                        for (OdiFolder folder : folders) {
                            try {
                                getETLHelper().removeAllInterfaces(folder);
                            }
                            catch (Exception ex) {
                                JAVA_LOGGER.log(Level.WARNING, "Exception while deleting interfaces from folder: " +
                                    folder.getName() + ": " + ex.getMessage(), ex);
                            }
                        }
                    }
                    catch (Exception ex) {
                        JAVA_LOGGER.log(Level.WARNING, "Exception while deleting all interfaces.", ex);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("remove_all_projects")) {
            assertTxn(qName);
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    try {
                        Collection<OdiProject> projects = getETLHelper().getProjectFinder().findAll();
                        if (projects == null || projects.size() == 0) {
                            return null;
                        }
                        for (OdiProject project : projects) {
                            getAdapter().getEntityManager().remove(project);
                        }
                    }
                    catch (Exception ex) {
                        JAVA_LOGGER.log(Level.WARNING, "Exception while deleting all projects.", ex);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("remove_mapping")) {
            assertTxn(qName);
            assertProcessingParent(qName, "design");
            final String name = getAttribute(m_currentAttributes, qName, "name");
            final String project = getAttribute(m_currentAttributes, qName, "project");
            final String folder = getAttribute(m_currentAttributes, qName, "folder");
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    try {
                        Collection<OdiFolder> folders = getETLHelper().getFolderFinder().findByName(folder, project);
                        if (folders == null || folders.size() == 0) {
                            return null;
                        }
                        // Only the first folder with that name is searched. If no mapping is
                        // found, a reusable mapping with the same name is detached instead.
                        OdiFolder folder1 = folders.iterator().next();
                        Mapping map = getETLHelper().getMappingFinder().findByName(folder1, name);
                        if (map != null) {
                            folder1.removeMapping(map);
                            getETLHelper().getOdiInstance().getTransactionalEntityManager().remove(map);
                        }
                        else {
                            ReusableMapping rm = getETLHelper().getReusableMappingFinder().findByName(folder1, name);
                            if (rm != null) {
                                folder1.removeReusableMapping(rm);
                            }
                        }
                    }
                    catch (Exception ex) {
                        JAVA_LOGGER.log(Level.WARNING, "Exception while finding and deleting mapping " + name, ex);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("remove_reusable_mapping")) {
            assertTxn(qName);
            assertProcessingParent(qName, "design");
            final String name = getAttribute(m_currentAttributes, qName, "name");
            final String project = getAttribute(m_currentAttributes, qName, "project");
            final String folder = getAttribute(m_currentAttributes, qName, "folder");
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    try {
                        ReusableMapping rm = null;
                        // Both project and folder are required attributes, so the global lookup is
                        // reached only if getAttribute can return null.
                        if (project != null && folder != null) {
                            Collection<OdiFolder> folders = getETLHelper().getFolderFinder().findByName(folder, project);
                            if (folders == null || folders.size() == 0) {
                                return null;
                            }
                            OdiFolder folder1 = folders.iterator().next();
                            rm = getETLHelper().getReusableMappingFinder().findByName(folder1, name);
                            if (rm != null) {
                                folder1.removeReusableMapping(rm);
                                getETLHelper().getOdiInstance().getTransactionalEntityManager().remove(rm);
                            }
                        }
                        else {
                            rm = getETLHelper().getReusableMappingFinder().findGlobalByName(name);
                            if (rm != null) {
                                getETLHelper().getOdiInstance().getTransactionalEntityManager().remove(rm);
                            }
                        }

                    }
                    catch (Exception ex) {
                        JAVA_LOGGER.log(Level.WARNING, "Exception while finding and deleting reusable mapping " + name, ex);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("remove_scenario")) {
            assertTxn(qName);
            assertProcessingParent(qName, "design");
            final String name = getAttribute(m_currentAttributes, qName, "name");
            final String version = getAttribute(m_currentAttributes, qName, "version");
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    try {
                        Tag scenTag = new Tag(name, version);
                        OdiScenario scen = getETLHelper().getScenarioFinder().findByTag(scenTag);
                        if (scen != null) {
                            getETLHelper().getOdiInstance().getTransactionalEntityManager().remove(scen);
                        }
                    }
                    catch (Exception ex) {
                        JAVA_LOGGER.log(Level.WARNING, "Exception while finding and deleting scenario " + name + " version " + version, ex);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("remove_physicalagent")) {
            assertTxn(qName);
            assertProcessingParent(qName, "topology");
            final String name = getAttribute(m_currentAttributes, qName, "name");
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    try {
                        OdiPhysicalAgent pAgent = getETLHelper().getPhysicalAgentFinder().findByName(name);
                        if (pAgent != null) {
                            getETLHelper().getOdiInstance().getTransactionalEntityManager().remove(pAgent);
                        }
                    }
                    catch (Exception ex) {
                        JAVA_LOGGER.log(Level.WARNING, "Exception while removing physical agent " + name, ex);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("remove_logicalagent")) {
            assertTxn(qName);
            assertProcessingParent(qName, "topology");
            final String name = getAttribute(m_currentAttributes, qName, "name");
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    try {
                        OdiLogicalAgent lAgent = getETLHelper().getLogicalAgentFinder().findByName(name);
                        if (lAgent != null) {
                            getETLHelper().getOdiInstance().getTransactionalEntityManager().remove(lAgent);
                        }
                    }
                    catch (Exception ex) {
                        JAVA_LOGGER.log(Level.WARNING, "Exception while removing logical agent " + name, ex);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("remove_dimensionalmodel")) {
            assertTxn(qName);
            assertProcessingParent(qName, "design");
            final String code = getAttribute(m_currentAttributes, qName, "code").toUpperCase();
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    OdiDimensionalModel model =
                            getETLHelper().getDimensionalModelFinder().findByCode(code);
                    if (model != null) {
                        getETLHelper().getOdiInstance().getTransactionalEntityManager().remove(model);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("remove_dimension")) {
            assertTxn(qName);
            assertProcessingParent(qName, "design");
            final String name = getAttribute(m_currentAttributes, qName, "name");
            final String code = getAttribute(m_currentAttributes, qName, "modelcode").toUpperCase();
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    OdiDimension dim = getETLHelper().getDimensionFinder().findByName(name, code);
                    if (dim != null) {
                        getETLHelper().getOdiInstance().getTransactionalEntityManager().remove(dim);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("remove_cube")) {
            assertTxn(qName);
            assertProcessingParent(qName, "design");
            final String name = getAttribute(m_currentAttributes, qName, "name");
            final String code = getAttribute(m_currentAttributes, qName, "modelcode").toUpperCase();
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    OdiDimensionalModel model =
                            getETLHelper().getDimensionalModelFinder().findByCode(code);
                    if (model != null) {
                        OdiCube cube = getETLHelper().getCubeFinder().findByName(name, model.getModelCode());
                        if (cube != null) {
                            getETLHelper().getOdiInstance().getTransactionalEntityManager().remove(cube);
                        }
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("step")) {
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    // The step pushed for this element stops being current once its queued
                    // callbacks have run.
                    m_stepStack.pop();
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("package") || qName.equals("odi_package")) {
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    getETLHelper().persistPackage(m_currentPackage);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("agent")) {
            String rawName = getAttribute(m_currentAttributes, qName, "name");
            String contextCode = getAttributeNoErr(m_currentAttributes, qName, "contextcode");
            String url = getAttributeNoErr(m_currentAttributes, qName, "url");
            String portStr = getAttributeNoErr(m_currentAttributes, qName, "port");
            final String path = getAttributeNoErr(m_currentAttributes, qName, "path");

            final String physName;
            OdiPhysicalAgent physAgent = null;
            // The name "local" skips the physical agent lookup and the checks on port and url.
            if (!"local".equalsIgnoreCase(rawName)) {
                physAgent = getETLHelper().findPhysicalAgent(rawName, contextCode);
            }
            if (physAgent != null) {
                physName = physAgent.getName();
            }
            else {
                physName = rawName;
            }
            // get info from physical agent if not supplied on agent element
            int port = -1;
            if (portStr != null && portStr.length() > 0) {
                port = getIntValue("agent", "port", portStr);
            }
            else if (physAgent != null) {
                port = physAgent.getHostPort();
                if (url == null || url.length() == 0) {
                    url = physAgent.getURLString();
                }
            }
            
            if (!rawName.equalsIgnoreCase("local") && port == -1) {
                throw new SAXException("Cannot retrieve port information for agent '" +
                        rawName + "'.");
            }

            if (!rawName.equalsIgnoreCase("local") && url == null) {
                throw new SAXException("Cannot retrieve url information for agent '" +
                        rawName + "'.");
            }

            // Killing an agent does not need odiuser credentials.
            final boolean isProcessingKillAgent = isProcessingParent("kill_agent");
            if (m_currentTxn == null) {
                // a non-local agent needs an OdiUser, unless it is being killed
                if (!rawName.equalsIgnoreCase("local") && !isProcessingKillAgent && m_currentOdiUserInfo == null) {
                    throw new SAXException("Element 'agent' must contain 'odiuser' element");
                }

                String odiUser = (m_currentOdiUserInfo == null) ? null : m_currentOdiUserInfo.mOdiUser;
                String odiPassword = (m_currentOdiUserInfo == null) ? null : m_currentOdiUserInfo.mOdiPassword;

                m_currentAgentInfo = new ETLHelper.AgentInfo(physName, url, port, odiUser, odiPassword);
                m_currentAgentInfo.setPath(path);
            }
            else {
                final String finalPhysName = physName;
                final int finalPort = port;
                final String finalUrl = url;
                final String finalPath = path;
                final String finalRawName = rawName;
                final LocatorInfo locInfo = new LocatorInfo(m_locator);
                // The same agent setup is done twice: once inside the transaction, so later
                // callbacks see it, and again after commit. After commit it replaces any agent
                // info that callbacks reset, and load-balancing agents found then are linked
                // again.
                Runnable callback = new Runnable() {
                    @Override
                    public void run() {
                        if (!finalRawName.equalsIgnoreCase("local") && !isProcessingKillAgent && m_currentOdiUserInfo == null) {
                            throw new OdiRuntimeException("Element 'agent' must contain 'odiuser' element");
                        }
                        m_txnLocatorInfo = locInfo;
                        String odiUser = (m_currentOdiUserInfo == null) ? null : m_currentOdiUserInfo.mOdiUser;
                        String odiPassword = (m_currentOdiUserInfo == null) ? null : m_currentOdiUserInfo.mOdiPassword;
                        m_currentAgentInfo = new ETLHelper.AgentInfo(finalPhysName, finalUrl, finalPort, odiUser, odiPassword);
                        m_currentAgentInfo.setPath(finalPath);
                        if (m_isProcessingLoadBalancingAgents) {
                            OdiPhysicalAgent physAgent = getETLHelper().findPhysicalAgent(m_currentAgentInfo.m_name, null);
                            if (physAgent != null) {
                                PhysicalAgentInfo newPhysAgentInfo =
                                        new PhysicalAgentInfo(physAgent, m_currentPhysicalAgentInfo);
                                if (m_isProcessingLoadBalancingAgents && m_currentPhysicalAgentInfo != null) {
                                    m_currentPhysicalAgentInfo.mLoadBalancingChildren.add(newPhysAgentInfo);
                                }
                                m_currentPhysicalAgentInfo = newPhysAgentInfo;
                            }
                        }
                    }
                };
                ITransactionCallback txnCallback = new ITransactionCallback() {
                    @Override
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        if (!finalRawName.equalsIgnoreCase("local")
                                && !isProcessingKillAgent
                                && m_currentOdiUserInfo == null) {
                            throw new OdiRuntimeException("Element 'agent' must contain 'odiuser' element");
                        }
                        m_txnLocatorInfo = locInfo;
                        String odiUser = (m_currentOdiUserInfo == null) ? null : m_currentOdiUserInfo.mOdiUser;
                        String odiPassword =
                            (m_currentOdiUserInfo == null) ? null : m_currentOdiUserInfo.mOdiPassword;
                        m_currentAgentInfo =
                                new ETLHelper.AgentInfo(finalPhysName, finalUrl, finalPort, odiUser, odiPassword);
                        m_currentAgentInfo.setPath(finalPath);
                        if (m_isProcessingLoadBalancingAgents) {
                            OdiPhysicalAgent physAgent =
                                getETLHelper().findPhysicalAgent(m_currentAgentInfo.m_name, null);
                            if (physAgent != null) {
                                PhysicalAgentInfo newPhysAgentInfo =
                                    new PhysicalAgentInfo(physAgent, m_currentPhysicalAgentInfo);
                                if (m_isProcessingLoadBalancingAgents &&
                                    m_currentPhysicalAgentInfo != null) {
                                    m_currentPhysicalAgentInfo.mLoadBalancingChildren.add(newPhysAgentInfo);
                                }
                                m_currentPhysicalAgentInfo = newPhysAgentInfo;
                            }
                        }
                        
                        return null;
                    }
                };
                m_currentTxn.addCallback(txnCallback);
                m_currentTxn.addDoAfterTransaction(callback);
            }
        }
        else if (qName.equals("loadbalancingagents")) {
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    // Ends load-balancing mode inside the transaction, in step with the agent
                    // callbacks that read this flag.
                    m_isProcessingLoadBalancingAgents = false;
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("scriptlogging")) {
            String enabledStr = getAttributeNoErr(m_currentAttributes, qName, "enabled");
            // Only "true", in any case, turns logging on. A missing attribute turns it off.
            final boolean enabled = "TRUE".equalsIgnoreCase(enabledStr);
            if (m_currentTxn != null) {
                final LocatorInfo locInfo = new LocatorInfo(m_locator);
                ITransactionCallback callback = new ITransactionCallback() {
                    @Override
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        m_txnLocatorInfo = locInfo;
                        m_scriptLoggingEnabled = enabled;
                        return null;
                    }
                };
                m_currentTxn.addCallback(callback);
            }
            else {
                m_scriptLoggingEnabled = enabled;
            }
        }
        else if (qName.equals("physicalagent")) {
            final String name = getAttribute(m_currentAttributes, qName, "name");
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    if (m_currentPhysicalAgentInfo != null) {
                        OdiPhysicalAgent physAgent =
                            getETLHelper().findPhysicalAgent(name, null);
                        if (physAgent != null) {
                            if (m_currentPhysicalAgentInfo.mLoadBalancingChildren != null) {
                                for (PhysicalAgentInfo pPhysAgentInfo : m_currentPhysicalAgentInfo.mLoadBalancingChildren) {
                                    physAgent.addLoadBalancingAgent(pPhysAgentInfo.mPhysicalAgent);
                                }
                            }
                            // Load-balancing children are attached to the named agent, and then
                            // processing moves back up to the parent node.
                            m_currentPhysicalAgentInfo = m_currentPhysicalAgentInfo.mParentPhysicalAgentInfo;
                        }
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("start_agent")) {
            String path = getAttributeNoErr(m_currentAttributes, qName, "path");
            String connectionretrycountStr = getAttributeNoErr(m_currentAttributes, qName, "connectionretrycount");
            String connectionretrydelayStr = getAttributeNoErr(m_currentAttributes, qName, "connectionretrydelay");
            // Defaults: 0 retries, and a 7000 delay.
            int connectionretrycount = (connectionretrycountStr == null) ? 0 :
                getIntValue(qName, "connectionretrycount", connectionretrycountStr);
            int connectionretrydelay = (connectionretrydelayStr == null) ? 7000 :
                getIntValue(qName, "connectionretrydelay", connectionretrydelayStr);
            // connection is required
            if (m_currentConnectionInfo == null || !m_currentConnectionInfo.isComplete()) {
                throw new OdiRuntimeException("Missing element 'connection' or 'jdbcconnection' " +
                        "when processing 'start_agent'");
            }
            if (m_currentAgentInfo == null) {
                throw new OdiRuntimeException("Missing element 'agent' when processing 'start_agent'");
            }
            if (m_currentAgentInfo.m_path == null && path != null) {
                m_currentAgentInfo.setPath(path);
            }
            String runAsUser = getAttributeNoErr(m_currentAttributes, qName, "runasuser");
            getETLHelper().startAgent(m_currentAgentInfo, m_currentConnectionInfo, m_currentOdiUserInfo,
                    runAsUser, connectionretrycount, connectionretrydelay);
        }
        else if (qName.equals("kill_agent")) {

            if (m_currentAgentInfo == null) {
                throw new OdiRuntimeException("Missing element 'agent' when processing 'kill_agent'");
            }

            String immediateStr = getAttributeNoErr(m_currentAttributes, qName, "immediate");
            boolean immediate = false;
            if (immediateStr != null && immediateStr.equalsIgnoreCase("TRUE")) {
                immediate =true;
            }
            getETLHelper().killAgent(m_currentAgentInfo, m_currentConnectionInfo, m_currentOdiUserInfo, immediate);
        }
        else if (qName.equals("execute_interface")) {
            txnWarning(qName);
            assertProcessingParent(qName, "execution");
            final String projectcode = getAttribute(m_currentAttributes, qName, "projectcode").toUpperCase();
            final String folder = getAttribute(m_currentAttributes, qName, "folder");
            final String interfacename = getAttribute(m_currentAttributes, qName, "name");
            final String exId = getAttributeNoErr(m_currentAttributes, qName, "executionId");
            final String id = (exId != null) ? exId : getAttributeNoErr(m_currentAttributes, qName, "id");
            String simulationStr = getAttributeNoErr(m_currentExecutionParams, "executionparams", "simulation");
            final boolean simulation = (simulationStr != null && simulationStr.equals("true")) ?
                true : false;

            // This reads the attribute "ingore_error". Any value other than "false", including no
            // value, continues on error.
            String ignore_errorStr = getAttributeNoErr(m_currentAttributes, qName, "ingore_error");
            final boolean continueOnError = (ignore_errorStr == null || !ignore_errorStr.equalsIgnoreCase("false")) ?
                true : false;

            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    if (m_currentExecutionParams == null) {
                        throw new OdiRuntimeException("Element 'execute_interface' found, but no " +
                                "'executionparams' element is enclosed.");
                    }
                    if (m_currentAgentInfo == null) {
                        throw new OdiRuntimeException("Element 'execute_interface' found, but no " +
                                "'agent' element is enclosed.");
                    }
                    if (m_currentExecutionParams == null) {
                        throw new OdiRuntimeException("Missing element 'executionparams' when processing 'execute_interface'");
                    }
                    // If executionparams has no contextcode, calling toUpperCase throws before the
                    // null check below.
                    String contextcode = getAttributeNoErr(m_currentExecutionParams, "executionparams", "contextcode").toUpperCase();
                    String loglevelStr = getAttributeNoErr(m_currentExecutionParams, "executionparams", "loglevel");
                    // The log level defaults to 5.
                    int loglevel = 5;
                    if (loglevelStr != null && loglevelStr.length() > 0) {
                        loglevel = getIntValue("execute_interface", "loglevel", loglevelStr);
                    }
                    if (m_currentAgentInfo == null) {
                        throw new OdiRuntimeException("Missing element 'agent' when processing 'execute_interface'");
                    }

                    if (contextcode == null) {
                        throw new OdiRuntimeException("Missing attribute 'contextcode' required in " +
                                "'executionparams' element.");
                    }
                    try {
                        OdiProject odiProject =
                            getETLHelper().getProjectFinder().findByCode(projectcode);
                        OdiFolder odiFolder = getETLHelper().findFolder(odiProject, folder);
                        OdiInterface theInterface =
                            getETLHelper().findInterface(odiFolder, interfacename);
                        if (theInterface == null) {
                            throw new SAXException("parseXML: Cannot find interface '" + interfacename +
                                "' in folder '" + folder + "' when attempting to generate scenario.");
                        }
                        OdiContext odiContext = getETLHelper().getContextFinder().findByCode(contextcode);
                        if (odiContext == null) {
                            throw new SAXException("parseXML: Cannot find context with code: '" +
                                contextcode + "'");
                        }
                        // In simulation the session is only generated; no after-commit execution
                        // is queued.
                        String exType = "NORMAL";
                        if (simulation) {
                            exType = "SIMULATION_NO_RESULTS";
                        }
                        // The session id is kept in a field so that the after-commit callback can
                        // execute the session generated inside the transaction.
                        DbInt dbSessionId =
                                (DbInt)getETLHelper().generateInterface(theInterface, odiContext,
                                exType, loglevel);

                        m_currentSessionId = BigInteger.valueOf(dbSessionId.getLongValue());
                    }
                    catch (Exception e) {
                        JAVA_LOGGER.log(Level.SEVERE, "parseXML: Error while generating interface '" +
                                interfacename + "'");
                        throw new OdiRuntimeException(e);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
            if (!simulation) {
                final String finalId = id;
                Runnable afterTxnCallback = new Runnable()
                {
                    @Override
                    public void run() {
                        m_txnLocatorInfo = locInfo;
                        try {
                            getETLHelper().executeSession(m_currentSessionId,
                                    m_currentExecutionParams, m_currentAgentInfo, finalId, continueOnError);
                        }
                        catch (Exception ex) {
                            JAVA_LOGGER.log(Level.SEVERE, "ETLHelper.parseXML: execute scenario error");
                            throw new OdiRuntimeException(ex);
                        }
                        m_currentExecutionParams = null;
                        m_currentAgentInfo = null;
                    }
                };
                m_currentTxn.addDoAfterTransaction(afterTxnCallback);
                // These fields are cleared when the element ends, before the after-commit callback
                // reads them, so that callback only sees values set again later.
                m_currentExecutionParams = null;
                m_currentAgentInfo = null;
            }
            m_currentExecutionParams = null;
        }
        else if (qName.equals("journalize") || qName.equals("journalise")) {
            txnError(qName);
            String model = getAttribute(m_currentAttributes, qName, "model");
            String datastore = getAttribute(m_currentAttributes, qName, "datastore");
            String journalizeOperation = getAttribute(m_currentAttributes, qName, "operation");
            String subscriber = getAttribute(m_currentAttributes, qName, "subscriber");
            String exId = getAttributeNoErr(m_currentAttributes, qName, "executionId");
            String id = (exId != null) ? exId : getAttributeNoErr(m_currentAttributes, qName, "id");
            String simulationStr = getAttributeNoErr(m_currentExecutionParams, "executionparams", "simulation");
            boolean simulation = (simulationStr != null && simulationStr.equals("true")) ?
                true : false;

            String ignore_errorStr = getAttributeNoErr(m_currentAttributes, qName, "ingore_error");
            // Unlike the other executions, here only an explicit "true" continues on error.
            boolean continueOnError = (ignore_errorStr != null && ignore_errorStr.equalsIgnoreCase("true")) ?
                true : false;

            // execution params are required
            if (m_currentExecutionParams == null) {
                throw new OdiRuntimeException("Element 'journalise' found, but no " +
                        "'executionparams' element is enclosed.");
            }
            // agent is also required
            if (m_currentAgentInfo == null) {
                throw new OdiRuntimeException("Element 'journalise' found, but no 'agent' element " +
                        "is enclosed.");
            }
            // get context code and log level
            String contextcode = getAttributeNoErr(m_currentExecutionParams, "executionparams",
                "contextcode").toUpperCase();
            String loglevelStr = getAttributeNoErr(m_currentExecutionParams, "executionparams", "loglevel");
            int loglevel = 5;
            if (loglevelStr != null && loglevelStr.length() > 0) {
                loglevel = getIntValue("execute_interface", "loglevel", loglevelStr);
            }
            if (m_currentAgentInfo == null) {
                throw new OdiRuntimeException("Missing element 'agent' when processing element 'journalize'");
            }

            if (contextcode == null) {
                throw new OdiRuntimeException("Missing attribute 'contextcode' required in " +
                        "'executionparams' element.");
            }

            // Try to find the datastore
            OdiDataStore theDataStore = null;
            try {
                OdiContext odiContext = getETLHelper().getContextFinder().findByCode(contextcode);
                if (odiContext == null) {
                    throw new SAXException("parseXML: Cannot find context with code: '" +
                        contextcode + "'");
                }
                theDataStore = getETLHelper().findDataStore(model, datastore);
                if (theDataStore == null) {
                    throw new SAXException("Cannot find datastore with model code and name: " +
                        model + ", " + datastore);

                }
                String exType = "NORMAL";
                if (simulation) {
                    exType = "SIMULATION_NO_RESULTS";
                }
                Object genResult =
                    getETLHelper().journalizeDatastore(theDataStore, odiContext,
                        exType, journalizeOperation, subscriber, loglevel);

                // The session id is read only when not in simulation; in simulation the result may
                // not be a DbInt.
                if (!simulation) {
                    DbInt dbSessionId = (DbInt)genResult;
                    m_currentSessionId = BigInteger.valueOf(dbSessionId.getLongValue());
                }
            }
            catch (Exception e) {
                JAVA_LOGGER.log(Level.SEVERE, "parseXML: Error while performing journalize " +
                    "operation on datastore '" + m_currentDataStore.getName() + "'");
                throw new OdiRuntimeException(e);
            }

            if (!simulation) {
                try {
                    getETLHelper().executeSession(m_currentSessionId, m_currentExecutionParams,
                        m_currentAgentInfo, id, continueOnError);
                    // The datastore is marked as journalized only after its session has run
                    // without an exception.
                    getETLHelper().setDatastoreJournalized(theDataStore);
                }
                catch (Exception ex) {
                    JAVA_LOGGER.log(Level.SEVERE, "ETLHelper.parseXML: execute journalize session error");
                    throw new OdiRuntimeException(ex);
                }
                m_currentExecutionParams = null;
                m_currentAgentInfo = null;
            }
            m_currentExecutionParams = null;
        }

        else if (qName.equals("execute_session")) {
            txnError(qName);
            assertProcessingParent(qName, "execution");
            final String sessionIdStr = getAttributeNoErr(m_currentAttributes, qName, "sessionId");
            final String executionId = getAttributeNoErr(m_currentAttributes, qName, "executionId");
            String simulationStr = getAttributeNoErr(m_currentExecutionParams, "executionparams", "simulation");
            boolean simulation = (simulationStr != null && simulationStr.equals("true")) ?
                true : false;

            // This reads "ignore_error" with the correct spelling; most other elements read
            // "ingore_error".
            String ignore_errorStr = getAttributeNoErr(m_currentAttributes, qName, "ignore_error");
            boolean continueOnError = (ignore_errorStr == null || !ignore_errorStr.equalsIgnoreCase("false")) ?
                true : false;

            // execution params are required
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            m_txnLocatorInfo = locInfo;
            if (m_currentExecutionParams == null) {
                throw new OdiRuntimeException("Element 'execute_interface' found, but no " +
                        "'executionparams' element is enclosed.");
            }
            // agent is also required
            if (m_currentAgentInfo == null) {
                throw new OdiRuntimeException("Element 'execute_interface' found, but no 'agent' element " +
                        "is enclosed.");
            }
            if (m_currentExecutionParams == null) {
                throw new OdiRuntimeException("Missing element 'executionparams' when processing 'execute_interface'");
            }
            String stringSessionId = sessionIdStr;
            if (stringSessionId == null) {
                // If there is no sessionId attribute, the value comes from a property lookup.
                stringSessionId = (String) getPropertyValue("sessionId");
            }
            if (stringSessionId == null) {
                throw new RuntimeException("No sessionId parameter value has been defined for execute_session call.");                    
            }
            // BigInteger throws NumberFormatException on text that is not a number.
            BigInteger sessionId = new BigInteger(stringSessionId.toString());
            if (sessionIdStr != null) {
                sessionId = new BigInteger(sessionIdStr.toString());
            }
            // get context code and log level
            String contextcode = getAttributeNoErr(m_currentExecutionParams, "executionparams", "contextcode").toUpperCase();
            String loglevelStr = getAttributeNoErr(m_currentExecutionParams, "executionparams", "loglevel");
            int loglevel = 5;
            if (loglevelStr != null && loglevelStr.length() > 0) {
                loglevel = getIntValue("execute_interface", "loglevel", loglevelStr);
            }
            if (contextcode == null) {
                throw new OdiRuntimeException("Missing attribute 'contextcode' required in " +
                        "'executionparams' element.");
            }
            try {
                getETLHelper().executeSession(sessionId, m_currentExecutionParams,
                    m_currentAgentInfo, executionId, continueOnError);
            }
            catch (Exception ex) {
                JAVA_LOGGER.log(Level.SEVERE, "ETLHelper.parseXML: execute session error");
                throw new OdiRuntimeException(ex);
            }
            m_currentExecutionParams = null;
            m_currentAgentInfo = null;
            m_currentExecutionParams = null;
        }

        else if (qName.equals("execute_scenario")) {
            txnWarning(qName);
            final String scenname = getAttribute(m_currentAttributes, qName, "name");
            final String scenversion = getAttribute(m_currentAttributes, qName, "version");
            final String id = getAttributeNoErr(m_currentAttributes, qName, "id");


            String ignore_errorStr = getAttributeNoErr(m_currentAttributes, qName, "ingore_error");
            final boolean continueOnError = (ignore_errorStr == null || !ignore_errorStr.equalsIgnoreCase("false")) ?
                true : false;

            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            Runnable afterTxnCallback = new Runnable() {
                @Override
                public void run() {
                    m_txnLocatorInfo = locInfo;
                    try {
                        // execution params are required
                        if (m_currentExecutionParams == null) {
                            throw new OdiRuntimeException("Missing element 'executionparams' when processing 'execute_scenario'");
                        }
                        // agent is also required
                        if (m_currentAgentInfo == null) {
                            throw new OdiRuntimeException("Missing element 'agent' when processing 'execute_scenario'");
                        }
                        getETLHelper().executeScenario(scenname, scenversion, m_currentExecutionParams,
                            m_currentAgentInfo, id, continueOnError);
                    }
                    catch (Exception ex) {
                        JAVA_LOGGER.log(Level.SEVERE, "ETLHelper.parseXML: execute scenario error");
                        throw new OdiRuntimeException(ex);
                    }
                    m_currentExecutionParams = null;
                    m_currentAgentInfo = null;
                }
            };
            // Outside a transaction the scenario runs at once. Inside one it runs after commit and
            // reads the execution params and agent as they are at that time.
            if (m_currentTxn != null) {
                m_currentTxn.addDoAfterTransaction(afterTxnCallback);
            }
            else {
                afterTxnCallback.run();
            }
            m_currentExecutionParams = null;
        }
        else if (qName.equals("wait_for_execution")) {
            assertTxn(qName);
            final String id = getAttribute(m_currentAttributes, qName, "id");
            String timeoutStr = getAttribute(m_currentAttributes, qName, "timeout");
            // timeout is required and must parse as an int.
            final int timeout = getIntValue(qName, "timeout", timeoutStr);
            String ignore_errorStr = getAttributeNoErr(m_currentAttributes, qName, "ingore_error");
            final boolean continueOnError = (ignore_errorStr == null || !ignore_errorStr.equalsIgnoreCase("false")) ?
                true : false;


            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            Runnable callback = new Runnable() {
                @Override
                public void run() {
                    m_txnLocatorInfo = locInfo;
                    try {
                        getETLHelper().waitForExecution(id, timeout, continueOnError);
                    }
                    catch (RuntimeException ex) {
                        throw ex;
                    }
                    catch (Exception ex) {
                        JAVA_LOGGER.log(Level.SEVERE, "ETLHelper.parseXML: error while waiting for execution.");
                        throw new OdiRuntimeException(ex);
                    }
                }
            };
            m_currentTxn.addDoAfterTransaction(callback);
        }
        else if (qName.equals("wait_for_all_sessions")) {
            assertTxn(qName);
            final String agentname = getAttribute(m_currentAttributes, qName, "agentname");
            String timeoutStr = getAttribute(m_currentAttributes, qName, "timeout");
            final int timeout = getIntValue(qName, "timeout", timeoutStr);
            String ignore_errorStr = getAttributeNoErr(m_currentAttributes, qName, "ingore_error");
            final boolean continueOnError = (ignore_errorStr == null || !ignore_errorStr.equalsIgnoreCase("false")) ?
                true : false;


            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            Runnable callback = new Runnable() {
                @Override
                public void run() {
                    m_txnLocatorInfo = locInfo;
                    try {
                        getETLHelper().waitForAllExecutingSessionsForAgent(agentname, timeout, continueOnError);
                    }
                    catch (RuntimeException ex) {
                        throw ex;
                    }
                    catch (Exception ex) {
                        JAVA_LOGGER.log(Level.SEVERE, "ETLHelper.parseXML: error while waiting for sessions executions for agent.");
                        throw new OdiRuntimeException(ex);
                    }
                }
            };
            m_currentTxn.addDoAfterTransaction(callback);
        }
        else if (qName.equals("checkresults")) {
            assertNoTxn(qName);
            String golddir = m_currentGoldPath;
            String goldfile = m_currentGoldFileName;
            String resultsdir = m_currentResultsPath;
            String resultsfile = m_currentResultsFileName;

            // Paths given by gold and results child elements take priority over the attributes.
            if (goldfile == null) {
                golddir = getAttributeNoErr(m_currentAttributes, qName, "golddir");
                goldfile = getAttribute(m_currentAttributes, qName, "goldfile");
            }
            if (resultsfile == null) {
                resultsdir = getAttributeNoErr(m_currentAttributes, qName, "resultsdir");
                resultsfile = getAttribute(m_currentAttributes, qName, "resultsfile");
            }

            
            if (m_currentConnectionInfo == null || !m_currentConnectionInfo.isComplete()) {
                throw new SAXException("Connection info is missing from 'checkresults' element.  " +
                        "This element Must contain a complete 'jdbcconnection' and 'connection' element.");
            }
            if (m_currentQueryText == null) {
                throw new SAXException("Query text is missing from 'checkresults' element.  " +
                        "This element must contain a complete 'query' element.");
            }
            String result =
                getETLHelper().checkResults(m_currentConnectionInfo, m_currentQueryText, golddir,
                    resultsdir, goldfile, resultsfile);

            m_currentConnectionInfo = null;

            // A non-empty result is the mismatch report, so the script fails with that text.
            if (result != null && result.length() > 0) {
                throw new OdiRuntimeException(result);
            }
            else {
                JAVA_LOGGER.log(Level.INFO, "Check results is successful!!!");
            }
        }
        else if (qName.equals("checkcodegen")) {
            assertTxn(qName);
            
            final String projectcode = getAttribute(m_currentAttributes, qName, "projectcode").toUpperCase();
            final String folder = getAttribute(m_currentAttributes, qName, "folder");
            final String interfacename = getAttribute(m_currentAttributes, qName, "interfacename");
            final String taskname = getAttributeNoErr(m_currentAttributes, qName, "taskname");

            final String golddir = m_currentGoldPath;
            final String goldfile = m_currentGoldFileName;
            final String resultsdir = m_currentResultsPath;
            final String resultsfile = m_currentResultsFileName;

            String contextcode = null;
            if (m_currentExecutionParams != null) {
                // context code is required for checking code gen as well
                contextcode = getAttributeNoErr(m_currentExecutionParams, "executionparams", "contextcode");
                if (contextcode != null) {
                    contextcode = contextcode.toUpperCase();
                }
            }
            // A contextcode in executionparams overrides the element's own contextcode attribute.
            if (contextcode == null) {
                contextcode = getAttribute(m_currentAttributes, "checkcodegen", "contextcode").toUpperCase();
            }
            final String contextcode2 = contextcode;

            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    OdiProject odiProject =
                        getETLHelper().getProjectFinder().findByCode(projectcode);
                    OdiFolder odiFolder = getETLHelper().findFolder(odiProject, folder);
                    OdiInterface theInterface = getETLHelper().findInterface(odiFolder, interfacename);
                    if (theInterface == null) {
                        throw new OdiRuntimeException("parseXML: Cannot find interface '" + interfacename +
                                "' in folder '" + folder + "' when attempting to check code generation results.");
                    }

                    OdiContext odiContext = getETLHelper().getContextFinder().findByCode(contextcode2);
                    if (odiContext == null) {
                        throw new OdiRuntimeException("parseXML: Cannot find context with code: '" +
                                contextcode2 + "'");
                    }
                    try {
                        getETLHelper().checkCodegenTaskResults(theInterface, odiContext,
                            taskname, golddir, resultsdir, goldfile, resultsfile);
                    } catch (OdiScenarioGeneratorException e) {
                        throw new RuntimeException(e);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("templateComponent")) {
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    m_currentKMTemplate = null;
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else {
            if (!m_elementStack.peek().isProcessed()) {
                // no end processing for other elements
            }
        }

        if (qName.equals("odixml")) {
            int i = 0;
        }

        // Popped only after the whole branch has run, so isProcessingParent and
        // assertProcessingParent above still see this element's ancestors.
        m_elementStack.pop();
        m_attributeStack.pop();
    }
}
