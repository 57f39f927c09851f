package oracle.odi.scripting.odixml;

import com.torrorix.dwg.codeinterpretor.SnpGeneratorSQLCIT;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.odi.adapter.OdiAdapter;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.generator.KMTemplateRegistry;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiDataStoreFormatType;
import oracle.odi.domain.model.OdiKey;
import oracle.odi.domain.model.OdiMainPartition;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiModelFolder;
import oracle.odi.domain.model.OdiReference;
import oracle.odi.domain.model.OdiSubPartition;
import oracle.odi.domain.project.IOdiScenarioSource;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiJKM;
import oracle.odi.domain.project.OdiKMTemplate;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.Step;
import oracle.odi.domain.project.finder.IOdiKMFinder;
import oracle.odi.domain.project.finder.IOdiKMTemplateFinder;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStep;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepContainer;
import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.topology.OdiLogicalAgent;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.topology.OdiPigDataServer;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiDataTypeFinder;
import oracle.odi.domain.topology.language.OdiLanguage;
import oracle.odi.generation.IOdiScenarioGenerator;
import oracle.odi.generation.support.OdiScenarioGeneratorImpl;
import oracle.odi.scripting.ETLHelper;
import oracle.odi.scripting.MultiCallTransactionTemplate;
import oracle.odi.scripting.odibuilder.OdiBuilderRunner;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OdiXMLParser extends DefaultHandler
{
    /**
     * A fixed copy of a SAX position. Queued callbacks run after the live locator has moved on, so
     * each one keeps its own copy. The system id is not copied from the locator and stays null
     * unless it is set.
     */
    public static class LocatorInfo implements Locator
    {
        public String m_publicId;
        public String m_systemId;
        public int m_lineNumber;
        public int m_columnNumber;
        public LocatorInfo(String publicId, int line, int col)
        {
            m_publicId = publicId;
            m_lineNumber = line;
            m_columnNumber = col;
        }
        public LocatorInfo(Locator locator)
        {
            m_publicId = locator.getPublicId();
            m_lineNumber = locator.getLineNumber();
            m_columnNumber = locator.getColumnNumber();
        }
        public void setSystemId(String id)
        {
            m_systemId = id;
        }
        @Override
        public String getPublicId()
        {
            return m_publicId;
        }
        @Override
        public String getSystemId()
        {
            return m_systemId;
        }
        @Override
        public int getLineNumber()
        {
            return m_lineNumber;
        }
        @Override
        public int getColumnNumber()
        {
            return m_columnNumber;
        }
    }

    /**
     * Shared by all parser instances.
     */
    public static Logger JAVA_LOGGER = Logger.getLogger(OdiXMLParser.class.getName());

    protected Locator m_locator = null;

    private String m_requiredLabel = null;
    private String m_currentLabel = null;

    protected MultiCallTransactionTemplate m_currentTxn = null;
    protected MultiCallTransactionTemplate m_currentKMImportTxn = null;
    protected List<MultiCallTransactionTemplate> m_currentTxnList = null;
    protected ITransactionCallback m_createProjectCallback = null;
    protected LocatorInfo m_txnLocatorInfo = null;

    private OdiDataServer m_currentDataServer = null;

    private OdiContext m_currentContext = null;
    private OdiLogicalSchema m_currentContextLogicalSchema = null;
    private OdiPhysicalSchema m_currentContextPhysicalSchema = null;
    private OdiLogicalAgent m_currentContextLogicalAgent = null;
    private OdiPhysicalAgent m_currentContextPhysicalAgent = null;
    private OdiModel m_currentModel = null;
    private OdiModelFolder m_currentModelFolder = null;
    private OdiDataStore m_currentDataStore = null;
    private OdiDataStore m_currentForeignDataStore = null;
    private OdiColumn m_currentColumn = null;
    private OdiMainPartition m_currentMainPartition = null;
    private OdiSubPartition m_currentSubPartition = null;
    private OdiKey m_currentKey = null;
    private OdiReference m_currentReference = null;
    protected OdiProject m_currentProject = null;
    protected String m_currentProjectCode = null;
    private OdiInterface m_currentInterface = null;
    private OdiLoadPlan m_currentLoadPlan = null;
    private OdiLoadPlanStep m_currentLoadPlanStep = null;
    private List<Tag> m_currentLoadPlanTags = null;
    private OdiPackage m_currentPackage = null;
    protected OdiFolder m_currentFolder = null;
    private SourceSet m_currentSourceSet = null;
    private OdiUserFunction m_currentUserFunction = null;
    private OdiDataStoreFormatType m_currentFormatType = null;
    private OdiInterface.TargetDataStore m_currentTargetDataStore = null;
    private String m_kmImportPath = null;

    private ETLHelper.ConnectionInfo m_currentConnectionInfo = null;
    private ETLHelper.OdiUserInfo m_currentOdiUserInfo = null;
    private List<ETLHelper.SqlLineInfo> m_sqlLineList = null;

    protected HashMap<String, String> m_currentAttributes = null;

    private String m_currentResourceBundleName = null;
    private ResourceBundle m_currentResourceBundle = null;
    /**
     * Insertion-ordered, so user-defined properties keep the order they appear in the XML.
     */
    protected HashMap<String, Object> m_currentUserDefinedProperties = new LinkedHashMap<String, Object>();

    private PhysicalAgentInfo m_currentPhysicalAgentInfo = null;
    private boolean m_isProcessingLoadBalancingAgents = false;

    private String m_currentQueryText = null;

    private HashMap<String, String> m_currentExecutionParams = null;

    private String m_currentGoldPath = null;
    private String m_currentGoldFileName = null;
    private String m_currentResultsPath = null;
    private String m_currentResultsFileName = null;

    private boolean m_processingIf = false;
    private boolean m_conditionalExecution = true;

    private boolean m_alwaysExecuteLabel = false;

    private Collection<String> m_executedLabels;
    /**
     * Holds the steps created within the current package, with the most recent one on top as the
     * parent for the next step.
     */
    private Stack<Step> m_stepStack = new Stack<Step>();

    private Object m_returnValue = null;

    protected OdiKMTemplate m_currentKMTemplate = null;

    private KMTemplateRegistry m_currentKMTemplateRegistry = null;

    protected Stack<ElementInfo> m_elementStack = new Stack<ElementInfo>();
    protected Stack<HashMap<String,String>> m_attributeStack = new Stack<HashMap<String, String>>();
    
    /**
     * True when the last startElement returned before pushing the element, so nothing is there to
     * pop.
     */
    protected boolean m_startElementAborted = false;

    /**
     * Dispatches one opening tag. Control tags (label, if, else, resourcebundle, property,
     * sys_property, xmlfile, xmlfile_contents) are handled at once and return before the element
     * and attribute stacks are pushed; endElementPreprocessing returns false for the same tags so
     * both stacks stay balanced. Inside a transaction, most tags only read their attributes now
     * and queue an ITransactionCallback that does the repository work later. Those callbacks run
     * in document order, so a child's callback sees the m_current* fields set by its parent's
     * callback.
     */
    @Override
    public void startElement(String pUri, String pLocalName, String pName, Attributes pAttributes)
        throws SAXException
    {
        // Reset at the beginning of each startElement call.
        m_startElementAborted = false;

        // used for automatically generated java classes.
        generateJavaElement(true, pName, pAttributes);

        // Convert attributes to a hashmap for getAttribute functions.
        HashMap<String, String> convertedAttrs = convertAttributes(pAttributes);

        // Labels are allowed only directly under the root and outside transactions. The element is
        // not pushed, so its end tag only resets the label state.
        if (pName.equals("label")) {

            if (m_currentTxn != null) {
                throw new SAXException("The 'label' element is not allowed inside a transaction element");
            }
            else {
                if (!"odixml".equals(m_elementStack.peek().getName())) {
                	throw new SAXException("The 'label' element must be at the top level, just below the 'odixml' root node.");
                }
            }

            m_currentLabel = getAttribute(convertedAttrs, pName, "name");
            String always_executeStr = getAttributeNoErr(convertedAttrs, pName, "always_execute");
            boolean always_execute = ((always_executeStr != null) && always_executeStr.equals("true"));

            if (m_executedLabels == null) {
                m_executedLabels = new ArrayList<String>();
            }

            // An always_execute label bypasses the required-label filter. This happens only the
            // first time that label name is seen; a repeated label with the same name is filtered
            // like any other.
            if (always_execute && !m_executedLabels.contains(m_currentLabel)) {
                m_executedLabels.add(m_currentLabel);
                m_alwaysExecuteLabel = true;
            }

            m_startElementAborted = true;
            return;
        }
        else if (pName.equals("if")) {
            // if has no own stack, so nesting if inside if is not tracked. A redirectmode that
            // differs from the current redirect mode, or a propertyexists key found neither in the
            // current bundle nor in the system properties, turns execution off until else or the
            // end of if.
            m_processingIf = true;

            String redirectmode = getAttributeNoErr(convertedAttrs, pName, "redirectmode");
            if ((redirectmode != null) && !String.valueOf(OdiInterface.isRedirectMode()).equals(redirectmode)) {
                m_conditionalExecution = false;
                m_startElementAborted = true;
                return;
            }

            String propertyexists = getAttributeNoErr(convertedAttrs, pName, "propertyexists");

            if (propertyexists != null) {
                String propValue = null;
                if (m_currentResourceBundle != null) {
                    try {
                        propValue = m_currentResourceBundle.getString(propertyexists);
                    }
                    catch (MissingResourceException ex) {
                        propValue = null;
                    }
                }
                if (propValue == null) {
                    propValue = System.getProperty(propertyexists);
                }

                if (propValue == null) {
                    m_conditionalExecution = false;
                }
            }

            m_startElementAborted = true;
            return;
        }
        else if (pName.equals("else")) {

            if (!m_processingIf) {
                throw new SAXException("Element 'else' found, but no parent 'if' element exists for this element.");
            }

            // else flips the flag at its start and flips it back at its end. The end of if then
            // restores true. Example: a false if gives false, else starts and sets true, else ends
            // and sets false, if ends and sets true.
            m_conditionalExecution = !m_conditionalExecution;

            m_startElementAborted = true;
            return;
        }
        else {
        	// When a branch is off, every other element is skipped without being pushed, including
        	// resourcebundle and property.
        	if (!m_conditionalExecution) {
                m_startElementAborted = true;
        		return;
        	}

        	if (pName.equalsIgnoreCase("resourcebundle")) {

                m_currentResourceBundle = null;

                logStatement(pName, m_locator);

                // Either a "name" or "filename" attribute must be present
                m_currentResourceBundleName = getAttributeNoErr(convertedAttrs, pName, "name");

                String fileName = getAttributeNoErr(convertedAttrs, pName, new String[] {"filename", "file"});

                if ((m_currentResourceBundleName == null) && (fileName == null)) {
                	throw new SAXException("The 'resourcebundle' element must have a 'name' or 'filename' attribute.");
                }

                // A named bundle is looked up on the class path first. A file is used only if that
                // lookup failed or no name was given. The element fails unless one of the two
                // produced a bundle.
                if (m_currentResourceBundleName != null) {
                    try {
                        m_currentResourceBundle = ResourceBundle.getBundle(m_currentResourceBundleName);
                    }
                    catch(Exception ex) {
                        JAVA_LOGGER.warning("Resource bundle '" + m_currentResourceBundleName + "' not found.");
                    }
                }



                if ((m_currentResourceBundle == null) && (fileName != null)) {

                	if (fileName == null) {
                		throw new SAXException("The 'resourcebundle' element must have a 'name' or 'filename' attribute.");
                	}

                	// "$ADE_VIEW_ROOT" in the file name is replaced by that environment variable
                	// when it is set and non-empty. Forward slashes are then converted to the
                	// platform separator.
                	String adeViewRoot = System.getenv("ADE_VIEW_ROOT");

                	if (adeViewRoot != null) {
                		if (adeViewRoot != null && adeViewRoot.length() > 0) {
                			fileName = fileName.replaceAll("\\$ADE_VIEW_ROOT", adeViewRoot);
                		}
                	}

                	fileName = fileName.replace('/', File.separatorChar);

                	// The "file:" prefix only marks the bundle name in log and error messages.
                	m_currentResourceBundleName = "file:" + fileName;

                	File file = new File(fileName);

                	if (!file.exists()) {
                		throw new OdiRuntimeException("Resource bundle file " + fileName + " does not exist!");
                	}

        			try {
            			m_currentResourceBundle = new PropertyResourceBundle(new BufferedInputStream(new FileInputStream(file)));
        			} catch (IOException ex) {
        				throw new OdiRuntimeException("Resource bundle file '" + fileName + "' cannot be read.");
        			}
                }

                if (m_currentResourceBundle == null) {
                    throw new OdiRuntimeException("Resource bundle '" + m_currentResourceBundleName + "' cannot be found.");
                }

                JAVA_LOGGER.log(Level.INFO, "Resource bundle '" + m_currentResourceBundleName + "' found!");

                m_startElementAborted = true;

                return;
        	}
        	else if (pName.equals("property")) {

        		logStatement(pName, m_locator);

        		String ignoreError = getAttributeNoErr(convertedAttrs, pName, "ignoreError");

                String name = "";

                // With ignoreError set to TRUE, ignoring case, a missing name or value only logs a
                // warning and the property is not stored.
                try {
            		name = getAttribute(convertedAttrs, pName, new String[] {"name", "key"});
        			String value = getAttribute(convertedAttrs, pName, "value");

        			// Properties are kept in insertion order. A repeated name replaces the old
        			// value but keeps its original position.
        			m_currentUserDefinedProperties.put(name, value);
            	}
            	catch (RuntimeException ex) {
            		if (!ignoreError.equalsIgnoreCase("TRUE")) {
            			throw ex;
            		}

        			JAVA_LOGGER.warning("Cannot find property: " + name + ", ignoring error.");
            	}

                m_startElementAborted = true;
                return;
        	}
        	else if (pName.equals("sys_property")) {

        		logStatement(pName, m_locator);

        		String name = getAttribute(convertedAttrs, pName, new String[] {"name", "key"});
    			String value = getAttribute(convertedAttrs, pName, "value");

    			// Sets a JVM-wide system property. This affects all later lookups in the process,
    			// including if propertyexists.
    			System.setProperty(name, value);

                m_startElementAborted = true;
                return;
        	}
        	else if (m_requiredLabel != null && !m_requiredLabel.equals(m_currentLabel) && !pName.equals("odixml") && !m_alwaysExecuteLabel) {
                m_startElementAborted = true;
                return;
        	}

        	if (pName.equals("xmlfile")) {
                String resourceName = getAttributeNoErr(convertedAttrs, pName, "resourceName");
                String pathName = getAttributeNoErr(convertedAttrs, pName, "pathName");
                getAttributeNoErr(convertedAttrs, pName, "failOnError");

                if ((resourceName == null) && (pathName == null)) {
                    throw new SAXException("The xmlfile element must have either a resourceName or pathName attribute.");
                }

                // pathName doubles as the resource name when resourceName is absent. Sources are
                // then tried in this order: a file path under ADE_VIEW_ROOT, a class-relative
                // resource, a class-loader resource. If none is found, only a warning is logged
                // and the element is skipped.
                if (resourceName == null) {
                    resourceName = pathName;
                }

                InputStream xmlStream = null;

                if (resourceName != null) {
                    String adeViewRoot = System.getenv("ADE_VIEW_ROOT");

                    if (adeViewRoot != null) {
                        String adePath = resourceName.replace('/', File.separatorChar);
                        String path = null;
                        try {
                            File _resourceFile = new File(adePath);

                            // An existing file at the given relative path wins. Otherwise the path
                            // is resolved under the source tree of the view root.
                            if (_resourceFile.exists())
                                path = adePath;
                            else
                                path = adeViewRoot + File.separator + "odi" + File.separator + "src" +
                                    File.separator + "javadev" + File.separator + "odi.core" +
                                    File.separator + "src" + File.separator + adePath;

                            FileInputStream fstream = new FileInputStream(new File(path));
                            xmlStream = fstream;
                        }
                        catch (Exception ex) {
                            JAVA_LOGGER.warning("Cannot find xmlfile path in $ADE_VIEW_ROOT: " + resourceName + ": " + ex.getMessage());
                        }
                    }

                    if (xmlStream == null) {
                        xmlStream = getClass().getResourceAsStream(resourceName);
                    }

                    if (xmlStream == null) {
                        xmlStream = getClass().getClassLoader().getResourceAsStream(resourceName);
                    }

                    if (xmlStream == null) {
                        JAVA_LOGGER.warning("The xml file resource is not found: " + resourceName);

                        m_startElementAborted = true;
                        return;
                    }
                }

                if ((xmlStream == null) && (pathName != null)) {
                    File xmlFile = new File(pathName);
                    try {
                        xmlStream = new FileInputStream(xmlFile);
                    }
                    catch (FileNotFoundException e) {
                        e.printStackTrace();
                        JAVA_LOGGER.warning("The xml file is not found: " + pathName);

                        m_startElementAborted = true;
                        return;
                    }
                }

                // The included file is parsed by this same handler, so its elements share the
                // current transaction, label and property state. The public id names the source in
                // locator messages.
                InputSource xmlSource = new InputSource(xmlStream);
                xmlSource.setPublicId((resourceName == null) ? pathName : resourceName);
                parseXML(xmlSource);

                m_startElementAborted = true;
                return;
            }
        	else if (pName.equals("xmlfile_contents")) {
        		// This is intended to contain the CDATA from an ODI XML file.
        		// We don't currently do anything with it.

                m_startElementAborted = true;
                return;
        	}

        }

        // Push the element and attributes onto the element stack.
        m_elementStack.push(new ElementInfo(pName));
        m_attributeStack.push(convertedAttrs);

        // Statements are logged below only when their loggingenabled setting allows it, so they
        // are not logged here.
        if (!"statement".equals(pName)) {
        	logStatement(pName, m_locator);
        }

        if(pName.equals("odixml")) {
            // The root element needs no further processing.
        }
        else if (pName.equals("admin")){
            assertProcessingParents(pName, new String[] {"odixml", "transaction", "execution"});
        }
        else if (pName.equals("statement")) {
            assertProcessingParents(pName, new String[] {"admin", "reposusercreation"});

            String text = getAttribute(convertedAttrs, pName, "text");

            String ignoreerrorStr = getAttributeNoErr(convertedAttrs, pName, "ignore_error");
            boolean ignoreerror = (ignoreerrorStr != null) && ignoreerrorStr.equals("true");

            String exitonerrorStr = getAttributeNoErr(convertedAttrs, pName, "exit_on_error");
            boolean exitonerror = (exitonerrorStr != null) && exitonerrorStr.equals("true");
            
            String onsuccessStr = getAttributeNoErr(convertedAttrs, pName, "on_success");
            boolean onsuccess = (onsuccessStr != null) && onsuccessStr.equals("true");

            String loggingenabledStr = getAttributeNoErr(convertedAttrs, pName, "loggingenabled");
            // Logging is on unless loggingenabled is present and not "true", ignoring case. The
            // other three flags are on only for exactly "true".
            boolean loggingenabled = (loggingenabledStr == null) || "true".equalsIgnoreCase(loggingenabledStr);

            if (loggingenabled) {
                logStatement(pName, m_locator);
            }

            // Outside a transaction the statement is recorded at once. Inside one, it is recorded
            // only when the transaction runs, so its order relative to the other queued work is
            // kept.
            if (m_currentTxn == null) {
                if (m_sqlLineList == null) {
                    m_sqlLineList = new ArrayList<ETLHelper.SqlLineInfo>();
                }
                m_sqlLineList.add(new ETLHelper.SqlLineInfo(text, ignoreerror, exitonerror, onsuccess, loggingenabled));
            }
            else {
                LocatorInfo locInfo = new LocatorInfo(m_locator);
                ITransactionCallback callback = new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        m_txnLocatorInfo = locInfo;
                        if (m_sqlLineList == null) {
                            m_sqlLineList = new ArrayList<ETLHelper.SqlLineInfo>();
                        }
                        m_sqlLineList.add(new ETLHelper.SqlLineInfo(text, ignoreerror, exitonerror, onsuccess, loggingenabled));
                        return null;
                    }
                };
                m_currentTxn.addCallback(callback);
            }
        }
        else if (pName.equals("repository")) {
        	assertProcessingParent(pName, "odixml");
        }
        else if (pName.equals("release")) {
        	assertProcessingParent(pName, "odixml");
            try {
                getETLHelper().release();
            }
            catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        else if (pName.equals("topology")) {
        	assertProcessingParent(pName, "odixml");
        }
        else if (pName.equals("design")) {
        	assertProcessingParent(pName, "odixml");

            String uilog = getAttributeNoErr(pAttributes, pName, "uilog");
            String reset = getAttributeNoErr(pAttributes, pName, "resetlog");
            String loglevel = getAttributeNoErr(pAttributes, pName, "loglevel");

            // uilog="true", ignoring case, registers the UI logger. Otherwise the groovy log is
            // reset unless resetlog="false", ignoring case.
            if (null != uilog && uilog.equalsIgnoreCase("true")) {
                // Register the groovy script logger for the UI.
            	OdiBuilderRunner.registerGroovyScriptLogger(null, loglevel);
            }
            else if (reset == null || !reset.equalsIgnoreCase("false")) {
            	// Otherwise reset the groovy log.
            	OdiBuilderRunner.resetGroovyLog();
            }
        }
        else if (pName.equals("transaction")) {
            // Transactions cannot nest, and cannot start inside an admin element.
            if (m_currentTxn != null) {
                String errMsg = "Attempt to start new transaction before old one is done.";
                JAVA_LOGGER.log(Level.SEVERE, errMsg);
                throw new SAXException(errMsg);
            }

            if (isProcessingParent("admin")) {
                throw new SAXException("Starting a new transaction inside an admin element is not supported at this time.");
            }

            String rollbackonlyStr = getAttributeNoErr(convertedAttrs, pName, "rollbackonly");
            final boolean rollbackonly = "TRUE".equalsIgnoreCase(rollbackonlyStr);

            // The list is reused and cleared, so it only ever holds this transaction. The KM
            // import transaction is reset so that getKMImportTxn starts a fresh one for KM imports
            // inside this transaction.
            if (m_currentTxnList == null) {
                m_currentTxnList = new ArrayList<MultiCallTransactionTemplate>();
            }
            m_currentTxnList.clear();

            m_currentKMImportTxn = null;

            OdiInstance instance = getETLHelper().getOdiInstance();

            if (instance == null) {
                throw new OdiRuntimeException(
                    "Cannot start a new transaction without an ODI instance. A repository connection may not have been established.");
            }

            // A transaction is built from many queued callbacks and run as a unit later. This
            // element's own callback goes first. It marks the status rollback-only when requested
            // and rebinds the helper's adapter to the transactional entity manager, so the
            // callbacks that follow work through this transaction.
            m_currentTxn = new MultiCallTransactionTemplate(instance.getTransactionManager());
            final MultiCallTransactionTemplate txn = m_currentTxn;
            getETLHelper().setCurrentTxn(txn);
            m_currentTxnList.add(m_currentTxn);

            // The SAX locator changes as parsing moves on, so its position is copied now. Each
            // callback stores its copy in m_txnLocatorInfo, so a failure during the later run can
            // be traced to the element that queued it.
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    if (rollbackonly) {
                        pStatus.setRollbackOnly();
                    }

                    // When a new transaction starts we always set the current transaction and then recreate the adapter.
                    getETLHelper().setCurrentTxn(txn);
                    IOdiEntityManager em =
                        getETLHelper().getOdiInstance().getTransactionalEntityManager();
                    OdiAdapter newAdapter = OdiAdapter.getInstance(em);
                    getETLHelper().setOdiAdapter(newAdapter);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("logicalschema")) {
        	assertTxn(pName);
        	assertProcessingParent(pName, "topology");

            String technology = getAttribute(convertedAttrs, pName, "technology");
            String name = getAttribute(convertedAttrs, pName, "name");
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    getETLHelper().findOrCreateLogicalSchema(technology, name);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("logicalagent")) {
        	assertTxn(pName);
        	assertProcessingParent(pName, "topology");

            String name = getAttribute(convertedAttrs, pName, "name");
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    getETLHelper().findOrCreateLogicalAgent(name);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("physicalagent")) {
        	assertTxn(pName);
        	assertProcessingParents(pName, new String[] {"topology", "loadbalancingagents"});

            String name = getAttribute(convertedAttrs, pName, "name");
            String hostname = getAttribute(convertedAttrs, pName, "hostname");
            String hostportStr = getAttribute(convertedAttrs, pName, "hostport");
            final int hostport = getIntValue(pName, "hostport", hostportStr);
            String appname = getAttributeNoErr(convertedAttrs, pName, "appname");
            String maxconcurrentStr = getAttribute(convertedAttrs, pName, "maxconcurrent");

            Integer maxconcurrentInt = null;

            // maxconcurrent must be present, but an empty value leaves the limit null instead of
            // failing integer parsing.
            if ((maxconcurrentStr != null) && (maxconcurrentStr.length() > 0)) {
                maxconcurrentInt = getIntValue(pName, "maxconcurrent", maxconcurrentStr);
            }

            final Integer maxconcurrentInt2 = maxconcurrentInt;

            String protocol = getAttributeNoErr(convertedAttrs, pName, "protocol");

            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    OdiPhysicalAgent physAgent =
                        getETLHelper().findOrCreatePhysicalAgent(name, appname, hostname, hostport, protocol, maxconcurrentInt2);

                    if (physAgent != null) {
                    	// Each agent records the previous current agent as its parent. Inside
                    	// loadbalancingagents, it is also added to that parent's load-balancing
                    	// children. The new agent then becomes current, so agents that follow are
                    	// chained under it.
                    	PhysicalAgentInfo newPhysAgentInfo = new PhysicalAgentInfo(physAgent, m_currentPhysicalAgentInfo);
                    	if (m_isProcessingLoadBalancingAgents && m_currentPhysicalAgentInfo != null) {
                    			m_currentPhysicalAgentInfo.mLoadBalancingChildren.add(newPhysAgentInfo);
                    	}
                    	m_currentPhysicalAgentInfo = newPhysAgentInfo;
                    }

                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("dataserver")) {
        	assertTxn(pName);
            String classpath = getAttributeNoErr(convertedAttrs, pName, "classpath");
            String pigexectype = getAttributeNoErr(convertedAttrs, pName, "pigexectype");
            String username = getAttributeNoErr(convertedAttrs, pName, "username");

        	assertProcessingParent(pName, "topology");

            final String technology = getAttribute(convertedAttrs, pName, "technology");
            final String name = getAttribute(convertedAttrs, pName, "name");
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    m_currentDataServer =
                        getETLHelper().findOrCreateDataServer(technology, name);
                    if (classpath != null) {
                        m_currentDataServer.setClasspath(classpath);
                    }
                    if (username != null) {
                        m_currentDataServer.setUsername(username);
                    }

                    if (pigexectype != null && m_currentDataServer instanceof OdiPigDataServer) {
                    	// "L" or "LOCAL MODE", ignoring case, selects local execution. Any other
                    	// value selects MapReduce. It only applies to Pig data servers.
                    	OdiPigDataServer.PigExecutionType execType = (pigexectype.equalsIgnoreCase("L") ||
                                pigexectype.equalsIgnoreCase("LOCAL MODE")) ?
                        				OdiPigDataServer.PigExecutionType.LOCAL : OdiPigDataServer.PigExecutionType.MAPREDUCE;
                    	((OdiPigDataServer)m_currentDataServer).setPigExecType(execType);
                    }

                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("odiuser")) {
            // The following could be either a name or user attribute.
            final String user = getAttribute(convertedAttrs, pName, new String[] {"user", "name"});
            final String password = getAttribute(convertedAttrs, pName, "password");

            // The user is set now, again when the transaction callback runs, and once more after
            // the transaction. Code that reads it at any of those points sees this element's
            // values.
            m_currentOdiUserInfo = new ETLHelper.OdiUserInfo(user, password);
            if (m_currentTxn != null) {
                LocatorInfo locInfo = new LocatorInfo(m_locator);
                Runnable callback = new Runnable() {
                    public void run() {
                        m_txnLocatorInfo = locInfo;
                        m_currentOdiUserInfo = new ETLHelper.OdiUserInfo(user, password);
                    }
                };

                ITransactionCallback txnCallback = new ITransactionCallback() {
                	public Object doInTransaction(ITransactionStatus pStatus) {
                        m_txnLocatorInfo = locInfo;
                        m_currentOdiUserInfo = new ETLHelper.OdiUserInfo(user, password);
                        return null;
                	}
                };
                m_currentTxn.addCallback(txnCallback);

                m_currentTxn.addDoAfterTransaction(callback);
            }
        }
        else if (pName.equals("jdbcconnection")) {
            final String driver = getAttribute(convertedAttrs, pName, "driver");
            final String url = getAttribute(convertedAttrs, pName, "url");

            if (m_currentTxn == null) {
                if (m_currentConnectionInfo == null) {
                    m_currentConnectionInfo = new ETLHelper.ConnectionInfo();
                }
                m_currentConnectionInfo.mJdbcDriver = driver;
                m_currentConnectionInfo.mUrl = url;
            }
            else {
                LocatorInfo locInfo = new LocatorInfo(m_locator);
                ITransactionCallback callback = new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        m_txnLocatorInfo = locInfo;
                        if (m_currentConnectionInfo == null) {
                            m_currentConnectionInfo = new ETLHelper.ConnectionInfo();
                        }
                        m_currentConnectionInfo.mJdbcDriver = driver;
                        m_currentConnectionInfo.mUrl = url;
                        return null;
                    }
                };
                m_currentTxn.addCallback(callback);
            }
        }
        else if (pName.equals("connection")) {
            final String user = getAttribute(convertedAttrs, pName, "username");
            final String password = getAttribute(convertedAttrs, pName, "password");
            
            if (m_currentTxn == null) {
                if (m_currentConnectionInfo == null) {
                    m_currentConnectionInfo = new ETLHelper.ConnectionInfo();
                }
                m_currentConnectionInfo.mUser = user;
                m_currentConnectionInfo.mPassword = password;
            }
            else {
                LocatorInfo locInfo = new LocatorInfo(m_locator);
                ITransactionCallback callback = new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        m_txnLocatorInfo = locInfo;
                        if (m_currentConnectionInfo == null) {
                            m_currentConnectionInfo = new ETLHelper.ConnectionInfo();
                        }
                        m_currentConnectionInfo.mUser = user;
                        m_currentConnectionInfo.mPassword = password;
                        return null;
                    }
                };
                m_currentTxn.addCallback(callback);
            }
        }
        else if (pName.equals("technology")) {
        	assertTxn(pName);
        	assertProcessingParent(pName, "topology");

            final String name = getAttribute(convertedAttrs, pName, "name");
            String internalname = getAttributeNoErr(convertedAttrs, pName, "internalname");
            if (internalname == null) {
                internalname = name;
            }
            final String internalname2 = internalname;

            final String joincapability = getAttributeNoErr(convertedAttrs, pName, "joincapability");
            final String orderedjoin = getAttributeNoErr(convertedAttrs, pName, "orderdjoin");
            final String nonorderedjoin = getAttributeNoErr(convertedAttrs, pName, "nonorderdjoin");
            final String mixedjoin = getAttributeNoErr(convertedAttrs, pName, "mixedjoin");
            final String nestedjoinsubselect = getAttributeNoErr(convertedAttrs, pName, "nestedjoinsubselect");

            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    OdiTechnology techno =
                        getETLHelper().findOrCreateTechnology(name, internalname2);

                    if (techno != null) {
                        if(joincapability != null) {
                            getETLHelper().setTechnologyJoinCapability(techno, joincapability);
                        }

                        if(orderedjoin != null) {
                            boolean isOrderedJoin = Boolean.parseBoolean(orderedjoin);
                            getETLHelper().setTechnologyOrderedJoin(techno, isOrderedJoin);
                        }

                        if(nonorderedjoin != null) {
                            boolean isNonOrderedJoin = Boolean.parseBoolean(nonorderedjoin);
                            getETLHelper().setTechnologyOrderedJoin(techno, isNonOrderedJoin);
                        }

                        if(mixedjoin != null) {
                            boolean isMixedJoin = Boolean.parseBoolean(mixedjoin);
                            getETLHelper().setTechnologyOrderedJoin(techno, isMixedJoin);
                        }

                        if(nestedjoinsubselect != null) {
                            boolean isNestedJoinSubselect = Boolean.parseBoolean(nestedjoinsubselect);
                            getETLHelper().setTechnologyOrderedJoin(techno, isNestedJoinSubselect);
                        }
                    }

                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("physicalschema")) {
        	assertTxn(pName);
        	assertProcessingParent(pName, "dataserver");

            final String schemaname = getAttribute(convertedAttrs, pName, "schemaname");
            final String workschemaname = getAttribute(convertedAttrs, pName, "workschemaname");
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    // The physical schema is attached to the data server set by the enclosing
                    // dataserver element's callback.
                    getETLHelper().findOrCreatePhysicalSchema(m_currentDataServer, schemaname,
                            workschemaname);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("context")) {
        	assertTxn(pName);
        	assertProcessingParent(pName, "topology");

            final String name = getAttribute(convertedAttrs, pName, "name");
            // Context codes are upper-cased before lookup and before being set as the default.
            // Example: code="dev" is stored and looked up as "DEV".
            final String code = getAttribute(convertedAttrs, pName, "code").toUpperCase();

            final String isDefaultStr = getAttributeNoErr(convertedAttrs, pName, "isDefault");

            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    m_currentContext =
                        getETLHelper().findOrCreateContext(name, code);

                    // The default context is only ever set, never cleared. isDefault="false"
                    // leaves the current default unchanged.
                    if ((isDefaultStr != null)) {
                        boolean isDefault = isDefaultStr.equalsIgnoreCase("true");
                        if (isDefault) {
                            getETLHelper().getAdapter().getEntityManager().setDefaultContext(code);
                        }
                    }

                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("contextmapping")) {
        	assertTxn(pName);
        	assertProcessingParent(pName, "context");
        }
        else if (pName.equals("contextlogicalschema")) {
        	assertTxn(pName);
        	assertProcessingParent(pName, "contextmapping");

            final String name = getAttribute(convertedAttrs, pName, "name");
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    m_currentContextLogicalSchema =
                        getETLHelper().findLogicalSchema(name);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("contextlogicalagent")) {
        	assertTxn(pName);
        	assertProcessingParent(pName, "contextmapping");

            final String name = getAttribute(convertedAttrs, pName, "name");
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    m_currentContextLogicalAgent =
                        getETLHelper().findLogicalAgent(name);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("contextphysicalschema")) {
        	assertTxn(pName);
        	assertProcessingParent(pName, "contextmapping");

            final String technology = getAttribute(convertedAttrs, pName, "technology");
            final String dataserver = getAttribute(convertedAttrs, pName, "dataserver");
            final String name = getAttribute(convertedAttrs, pName, "schemaname");
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    OdiDataServer dataServer =
                        getETLHelper().findDataServer(technology, dataserver);
                    m_currentContextPhysicalSchema = null;
                    if (dataServer != null) {
                        m_currentContextPhysicalSchema =
                            getETLHelper().findPhysicalSchema(dataServer, name);
                    }

                    // The data server is resolved by technology and name first. A missing server
                    // and a missing schema both end in this same error.
                    if (m_currentContextPhysicalSchema == null) {
                        throw new OdiRuntimeException("Cannot find physical schema " + name + " in element 'contextphysicalschema', for context " + m_currentContext.getCode());
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("contextphysicalagent")) {
        	assertTxn(pName);
        	assertProcessingParent(pName, "contextmapping");

            final String name = getAttribute(convertedAttrs, pName, "name");
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    m_currentContextPhysicalAgent =
                        getETLHelper().findPhysicalAgent(name, null);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("model_folder")) {
        	assertTxn(pName);
        	assertProcessingParent(pName, "design");

            final String name = getAttribute(convertedAttrs, pName, "name");
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    m_currentModelFolder =
                        getETLHelper().findOrCreateModelFolder(name);
                    m_returnValue = m_currentModelFolder;

                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("model")) {
        	assertTxn(pName);
        	assertProcessingParent(pName, "design");

            final String technology = getAttribute(convertedAttrs, pName, "technology");
            final String logicalschema = getAttribute(convertedAttrs, pName, "logicalschema");
            final String name = getAttribute(convertedAttrs, pName, "name");
            final String code = getAttribute(convertedAttrs, pName, "code").toUpperCase();
            final String jkmName = getAttributeNoErr(convertedAttrs, pName, "jkm");
            final String kmimportpath = getAttributeNoErr(convertedAttrs, pName, "kmimportpath");

            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    OdiLogicalSchema logicalSchema =
                        getETLHelper().findOrCreateLogicalSchema(technology, logicalschema);

                    if (logicalSchema == null) {
                        throw new OdiRuntimeException("ETLHelper: logical schema " +
                                                      logicalschema +
                                                      " not found for 'model' element name= '" +
                                                      name + "'");
                    }

                    m_currentModel =
                        getETLHelper().findOrCreateModel(logicalSchema, name, code);

                    m_returnValue = m_currentModel;

                    // findByName runs before the JKM import, so only a JKM that already existed
                    // before this callback is attached to the model. A JKM created by the import
                    // is not picked up by this lookup.
                    if (jkmName != null) {
                        OdiJKM jkm = null;
                        IOdiKMFinder finder = getETLHelper().getKMFinder();
                        Collection jkms = finder.findByName(jkmName);

                        // Import the JKM.
                        getETLHelper().importKM(null, "JKM", jkmName, kmimportpath);
                        if (jkms != null && jkms.size() > 0) {
                            jkm = (OdiJKM)jkms.iterator().next();
                        }

                        if (jkm != null) {
                        	m_currentModel.setJKM(jkm);
                        }
                    }

                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("datastore")) {
        	assertTxn(pName);
        	assertProcessingParent(pName, "model");

            final String name = getAttribute(convertedAttrs, pName, "name");
            final String resourceName = getAttributeNoErr(convertedAttrs, pName, "resourcename");

            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    m_currentDataStore =
                        getETLHelper().findOrCreateDataStore(m_currentModel, name);

                    // The resource name is applied only for file technology models. It is ignored
                    // for other technologies.
                    if (m_currentDataStore.getModel().getTechnology().isFileTechnology() &&
                        (resourceName != null)) {
                        m_currentDataStore.setResourceName(resourceName);
                    }

                    m_returnValue = m_currentDataStore;

                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("journalize")) {
            txnError(pName);
        }
        else if (pName.equals("column")) {
        	assertTxn(pName);
        	assertProcessingParent(pName, "datastore");

            final String name = getAttribute(convertedAttrs, pName, "name");
            final String datatype =
                getStrippedDatatype(getAttribute(convertedAttrs, pName, "datatype"));
            String lengthStr = getAttributeNoErr(convertedAttrs, pName, "length");

            // When length is absent, precision is accepted as the length.
            if (lengthStr == null) {
                lengthStr = getAttributeNoErr(convertedAttrs, pName, "precision");
            }

            final String length = lengthStr;
            final String scale = getAttributeNoErr(convertedAttrs, pName, "scale");
            final String nullableStr = getAttributeNoErr(convertedAttrs, pName, "nullable");

            final boolean nullable = "TRUE".equalsIgnoreCase(nullableStr);

            final String mandatoryStr = getAttributeNoErr(convertedAttrs, pName, "mandatory");

            final String dataFormatStr = getAttributeNoErr(convertedAttrs, pName, "format");

            // A column is mandatory by default. It is not mandatory when mandatory is present and
            // not "true", or when nullable is "true", ignoring case. Example: no attributes gives
            // mandatory. nullable="TRUE" gives optional even if mandatory="true".
            boolean mandatory = (mandatoryStr == null) || "TRUE".equalsIgnoreCase(mandatoryStr);

            mandatory &= !nullable;

            final boolean mandatory2 = mandatory;

            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    m_currentColumn =
                        getETLHelper().findOrCreateColumn(m_currentDataStore, name);

                    m_returnValue = m_currentColumn;
                    OdiTechnology odiTechnology = m_currentModel.getTechnology();
                    OdiDataType odiType = odiTechnology.getDataType(datatype);
                    // If the model's technology does not know the type name, the same name is
                    // looked up under GENERIC_SQL and converted to this technology. The column is
                    // set only if one of the two lookups succeeds; otherwise the callback throws.
                    if (odiType == null) {
                        // Try to find the ODI datatype in GENERIC_SQL technology
                        IOdiDataTypeFinder dtFinder = getETLHelper().getDataTypeFinder();
                        IDataType genericType = dtFinder.findByTechnology("GENERIC_SQL", datatype);

                        if (genericType != null) {
                            odiType = (OdiDataType) genericType.getConvertedDataType(odiTechnology);
                        }
                    }

                    if (odiType == null) {
                        throw new OdiRuntimeException("Unrecognized data type '" + datatype + "' for column " + name);
                    }


                    m_currentColumn.setDataType(odiType);

                    // An explicit non-empty length is parsed as an int. Without one, a type whose
                    // name starts with TIMESTAMP has its length cleared to null. Other types keep
                    // whatever length the column already had.
                    if ((length != null) && (length.length() > 0)) {
                        m_currentColumn.setLength(getIntValue("column", "length", length));
                    }
                    else if (odiType.getName().startsWith("TIMESTAMP")) {
                        // For TIMESTAMP columns that don't specify a length, set the length to null.
                        m_currentColumn.setLength(null);
                    }
                    if ((scale != null) && (scale.length() > 0)) {
                        m_currentColumn.setScale(getIntValue("column", "scale", scale));
                    }
                    m_currentColumn.setMandatory(mandatory2);

                    if ((dataFormatStr != null) && (dataFormatStr.length() > 0)) {
                        m_currentColumn.setDataFormat(dataFormatStr);
                    }
                    m_returnValue = m_currentColumn;

                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("mainpartition")) {
        	assertTxn(pName);
        	assertProcessingParent(pName, "datastore");

            final String name = getAttribute(convertedAttrs, pName, "name");
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    m_currentMainPartition =
                        getETLHelper().findOrCreateMainPartition(m_currentDataStore, name);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("subpartition")) {
        	assertTxn(pName);
        	assertProcessingParent(pName, "mainpartition");

            final String name = getAttribute(convertedAttrs, pName, "name");
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    m_currentSubPartition =
                        getETLHelper().findOrCreateSubPartition(m_currentMainPartition, name);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("key")) {
        	assertTxn(pName);
        	assertProcessingParent(pName, "datastore");

            final String name = getAttribute(convertedAttrs, pName, "name");
            final String type = getAttribute(convertedAttrs, pName, "type");

            final String active = getAttributeNoErr(convertedAttrs, pName, "active");
            final String flowcheckenabled = getAttributeNoErr(convertedAttrs, pName, "flowcheckenabled");
            final String checkenabled = getAttributeNoErr(convertedAttrs, pName, "checkenabled");
            final String indatabase = getAttributeNoErr(convertedAttrs, pName, "indatabase");
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    m_currentKey = getETLHelper().findOrCreateKey(m_currentDataStore, name);
                    getETLHelper().setKeyType(m_currentKey, convertKeyTypeText(type));

                    // A missing active attribute means active. The flow-check, static-check and
                    // in-database flags are changed only when their attribute is present. Any
                    // value other than exactly "true" sets them to false.
                    if (active != null) {
                        // Reached only when active is present, so the result is true exactly for
                        // "true".
                        m_currentKey.setActive(active != null && active.equals("true"));
                    } else {
                        m_currentKey.setActive(true);
                    }

                    if (flowcheckenabled != null) {
                        m_currentKey.setFlowCheckEnabled(flowcheckenabled != null && flowcheckenabled.equals("true"));
                    }

                    if (checkenabled != null) {
                        m_currentKey.setStaticCheckEnabled(checkenabled != null && checkenabled.equals("true"));
                    }

                    if(indatabase != null) {
                        m_currentKey.setInDatabase(indatabase != null && indatabase.equals("true"));
                    }

                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("keycolumn")) {
        	assertTxn(pName);
        	assertProcessingParent(pName, "key");

            final String name = getAttribute(convertedAttrs, pName, "name");
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    OdiColumn column =
                        getETLHelper().findColumn(m_currentDataStore, name);
                    if (column == null) {
                        throw new OdiRuntimeException("ETLHelper: column " + name +
                                                      " not found.");
                    }
                    else if (!column.getDataStore().equals(m_currentKey.getDataStore())) {
                        m_currentDataStore.getModel().getName();

                        String errMsg =
                            "Column datastore does not match key datastore: ";
                        errMsg += " Column= " + column.getName() +
                            ", column datastore= " +
                            column.getDataStore().getModel().getName() + "." +
                            column.getDataStore().getName();
                        errMsg += ", key= " + m_currentKey.getName() + ", key datastore=" +
                            m_currentKey.getDataStore().getModel().getName() + "." +
                            m_currentKey.getDataStore().getName();
                        throw new RuntimeException(errMsg);
                    }
                    getETLHelper().addKeyColumn(m_currentKey, column);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("reference")) {
        	assertTxn(pName);
        	assertProcessingParent(pName, "datastore");

            final String name = getAttribute(convertedAttrs, pName, "name");
            final String foreignDataStoreName =
                getAttribute(convertedAttrs, pName, "foreigndatastore");
            String type = getAttributeNoErr(convertedAttrs, pName, "type");
            final String active = getAttributeNoErr(convertedAttrs, pName, "active");
            final String flowcheckenabled = getAttributeNoErr(convertedAttrs, pName, "flowcheckenabled");
            final String checkenabled = getAttributeNoErr(convertedAttrs, pName, "checkenabled");
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    // foreigndatastore may be "MODELCODE.DATASTORE". Without a dot, the model of
                    // the current datastore is used. Example: "SALES.ORDERS" looks up datastore
                    // ORDERS in model SALES, and "ORDERS" looks it up in the current model.
                    String foreignDataStoreModelCode = m_currentDataStore.getModel().getCode();
                    String foreignDataStoreName2 = foreignDataStoreName;

                    if (foreignDataStoreName.contains(".")) {
                        String[] splitNames = foreignDataStoreName.split("\\.");
                        foreignDataStoreModelCode = splitNames[0];
                        foreignDataStoreName2 = splitNames[1];
                    }

                    m_currentForeignDataStore =
                        getETLHelper().findDataStore(foreignDataStoreModelCode,
                                                     foreignDataStoreName2);
                    if (m_currentForeignDataStore == null) {
                        throw new OdiRuntimeException("Cannot find foreign data store '" +
                                                      foreignDataStoreName + "'.");
                    }
                    m_currentReference =
                            getETLHelper().findOrCreateReference(m_currentDataStore, m_currentForeignDataStore, name);
                    String type2 = type;
                    // A missing or empty type defaults to DB_REFERENCE.
                    if(type == null || type.length() == 0)
                        type2 = "DB_REFERENCE";

                    m_currentReference.setReferenceType(convertReferenceTypeText(type2));
                    // A missing active attribute means active. The check flags are changed only
                    // when their attribute is present, so existing values are kept otherwise.
                    if (active != null) {
                        m_currentReference.setActive(active != null && active.equals("true"));
                    } else {
                        m_currentReference.setActive(true);
                    }

                    if (flowcheckenabled != null) {
                        m_currentReference.setFlowCheckEnabled(flowcheckenabled != null && flowcheckenabled.equals("true"));
                    }

                    if (checkenabled != null) {
                        m_currentReference.setStaticCheckEnabled(checkenabled != null && checkenabled.equals("true"));
                    }

                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("referencecolumn")) {
        	assertTxn(pName);
        	assertProcessingParent(pName, "reference");

            final String columnname =
                getAttribute(convertedAttrs, pName, new String[] { "column", "primarycolumn" });
            final String foreigncolumnname =
                getAttribute(convertedAttrs, pName, "foreigncolumn");
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    OdiColumn column =
                        getETLHelper().findColumn(m_currentDataStore, columnname);
                    OdiColumn foreignColumn =
                        getETLHelper().findColumn(m_currentForeignDataStore,
                                                  foreigncolumnname);
                    if (column == null) {
                        throw new OdiRuntimeException("ETLHelper: column " + columnname +
                                                      " not found in current data store: " +
                                                      m_currentDataStore.getName() + ".");
                    }
                    else if (foreignColumn == null) {
                        throw new OdiRuntimeException("ETLHelper: column " +
                                                      foreigncolumnname +
                                                      " not found in foreign data store: " +
                                                      m_currentForeignDataStore.getName() +
                                                      ".");
                    }
                    getETLHelper().findOrCreateReferenceColumn(m_currentReference, column,
                                                               foreignColumn);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("project")) {
        	assertTxn(pName);
        	assertProcessingParent(pName, "design");

            final String name = getAttribute(convertedAttrs, pName, "name");
            final String code = getAttribute(convertedAttrs, pName, "code").toUpperCase();
            final String kmimportpath = getAttributeNoErr(convertedAttrs, pName, "kmimportpath");
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            // The code is stored at parse time, not in the callback. setlkm, setikm and setckm
            // copy it while parsing to build their KM import callbacks, and those can run before
            // this callback.
            m_currentProjectCode = code;
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    m_currentProject =
                            getETLHelper().findOrCreateProject(name, code, kmimportpath);
                    m_kmImportPath = kmimportpath;
                    m_returnValue = m_currentProject;
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
            // The project callback is kept separately from the transaction so that code elsewhere
            // can run it again.
            m_createProjectCallback = callback;
        }
        else if (pName.equals("folder")) {
            assertTxn(pName);
            assertProcessingParents(pName, new String[] {"project", "folder"});

            final String processingParent = this.getProcessingParent();
            final String name = getAttribute(convertedAttrs, pName, "name");
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    // The parent tag name is captured at parse time. A folder under a project is
                    // created at the top level. A folder under a folder is nested in the current
                    // folder and is skipped when no current folder exists.
                    if (processingParent.equalsIgnoreCase("project")) {
                        m_currentFolder =
                                getETLHelper().findOrCreateFolder(m_currentProject, name);
                    }
                    else {
                        if (m_currentFolder != null) {
                            m_currentFolder =
                                    getETLHelper().findOrCreateFolder(m_currentProject, m_currentFolder, name);
                        }
                    }

                    setReturnValue(m_currentFolder);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("userfunction")) {
            final String name = getAttribute(convertedAttrs, pName, "name");
            final String functionString = getAttribute(convertedAttrs, pName, "functionString");
            final String groupName = getAttribute(convertedAttrs, pName, "groupName");
            final String globalId = getAttributeNoErr(convertedAttrs, pName, "globalId");
            final boolean isInProject = isProcessingParent("project");

            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;

                    String projectCode = null;

                    // The function is scoped to the project only when it is declared inside a
                    // project element and a project is current. Otherwise the project code is
                    // null.
                    if (isInProject && (m_currentProject != null)) {
                        projectCode = m_currentProject.getCode();
                    }

                    m_currentUserFunction =
                        getETLHelper().findOrCreateUserFunction(projectCode, name, functionString, groupName, globalId);

                    // The function string and group are written even when an existing function was
                    // found, so the XML values replace the stored ones.
                    m_currentUserFunction.setFunctionString(functionString);
                    m_currentUserFunction.setGroupName(groupName);
                    if (globalId != null) {
                        callSetGlobalId(m_currentUserFunction, globalId);
                    }
                    setReturnValue(m_currentUserFunction);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("datastoreformattype")) {
            final String name = getAttribute(convertedAttrs, pName, "name");
            final String globalId = getAttributeNoErr(convertedAttrs, pName, "globalId");
            final String isHiveType = getAttribute(convertedAttrs, pName, "isHiveType");
            final String isGenericType = getAttribute(convertedAttrs, pName, "isGenericType");

            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;

                    m_currentFormatType =
                        getETLHelper().findOrCreateFormatType(name, globalId);

                    // Boolean.valueOf turns anything but "true", ignoring case, into false. Format
                    // types created here are always marked as seeded.
                    m_currentFormatType.setIsHiveType(Boolean.valueOf(isHiveType));
                    m_currentFormatType.setIsGenericType(Boolean.valueOf(isGenericType));
                    m_currentFormatType.setIsSeeded(true);

                    if (globalId != null) {
                        callSetGlobalId(m_currentFormatType, globalId);
                    }

                    setReturnValue(m_currentFormatType);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("interface") || pName.equals("odi_interface")) {
            assertTxn(pName);
            assertProcessingParent(pName, "folder");

            final String name = getAttribute(convertedAttrs, pName, "name");
            final String description = getAttributeNoErr(convertedAttrs, pName,
                                                    new String[] { "description", "desc" });
            // contextcode is optional, but it is upper-cased here without a null check, so an
            // interface element needs it in practice.
            final String contextcode = getAttributeNoErr(convertedAttrs, pName, "contextcode").toUpperCase();
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    m_currentInterface =
                            getETLHelper().findOrCreateInterface(m_currentFolder, name, description, contextcode);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("stagingarea")) {
        	assertTxn(pName);
            assertProcessingParents(pName, new String[] {"interface", "odi_interface"});

            final String ontarget = getAttributeNoErr(convertedAttrs, pName, "ontarget");
            final String distinctrow = getAttributeNoErr(convertedAttrs, pName, "distinctrow");
            final String onuserschema = getAttributeNoErr(convertedAttrs, pName, "onuserdatabaseschema");
            final String logicalschema = getAttributeNoErr(convertedAttrs, pName, "logicalschema");

            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    // Each staging-area flag is applied only when its attribute is present, and
                    // always with the same logical schema. A value other than "TRUE", ignoring
                    // case, sets the flag off.
                    if (ontarget != null) {
                    	boolean ontargetSetting = "TRUE".equalsIgnoreCase(ontarget);
                    	getETLHelper().setStagingAreaIndicator(m_currentInterface, "ON_TARGET",
                    			ontargetSetting, logicalschema);
                    }

                    if (distinctrow != null) {
                    	boolean distinctSetting = "TRUE".equalsIgnoreCase(distinctrow);
                    	getETLHelper().setStagingAreaIndicator(m_currentInterface, "DISTINCT_ROW",
                    			distinctSetting, logicalschema);
                    }

                    if (onuserschema != null) {
                    	boolean onuserschemaSetting = "TRUE".equalsIgnoreCase(onuserschema);
                        getETLHelper().setStagingAreaIndicator(m_currentInterface, "ON_USER_DATABASE_SCHEMA",
                        		onuserschemaSetting, logicalschema);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("execute_interface")) {
        	// This element doesn't need a transaction
            assertProcessingParent(pName, "execution");
        }
        else if (pName.equals("package") || pName.equals("odi_package")) {
            assertTxn(pName);
            assertProcessingParent(pName, "folder");

            final String name = getAttribute(convertedAttrs, pName, "name");
            final String description = getAttributeNoErr(convertedAttrs, pName,
                                                    new String[] { "description", "desc" });

            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    m_currentPackage =
                            getETLHelper().findOrCreatePackage(m_currentFolder, name, description);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("step")) {
            assertTxn(pName);
            assertProcessingParents(pName, new String[] {"package", "odi_package", "step"});

            final String branch = getAttributeNoErr(convertedAttrs, pName, "branch");
            final String name = getAttribute(convertedAttrs, pName, "name");
            final String type = getAttribute(convertedAttrs, pName, "type");

            // The object name may come from one of several attributes, such as "interfacename", "oscommand", etc.
            String objectname = getAttribute(convertedAttrs, pName,
                                    new String[] { "interfacename", "objectname", "variablename", "oscommand", "odicommand" });

            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    if (m_currentPackage == null) {
                        throw new OdiRuntimeException("Attempt to create a step with no parent package.");
                    }

                    Step newStep = getETLHelper().
                            findOrCreateStep(m_currentPackage, name, type, objectname);

                    Step parentStep = null;
                    // m_stepStack is filled only inside callbacks, so it reflects the steps
                    // already created in this transaction. The parent is the most recently created
                    // step, which is on top of the stack. The new step is pushed after the parent
                    // is read.
                    if (m_stepStack.size() > 0) {
                        parentStep = m_stepStack.peek();
                    }
                    m_stepStack.add(newStep);


                	// A step becomes the package's first step when the package has no steps yet or
                	// when there is no parent step. Otherwise it is chained from the parent only
                	// when branch is SUCCESS or FAILURE, ignoring case. Any other branch value
                	// leaves the new step unlinked.
                	if (m_currentPackage.getSteps().size() == 0 || parentStep == null) {
                        m_currentPackage.setFirstStep(newStep);
                    }
                	else {
                		if ("SUCCESS".equalsIgnoreCase(branch)) {
                			parentStep.setNextStepAfterSuccess(newStep);
                		}
                		else if ("FAILURE".equalsIgnoreCase(branch)) {
                			parentStep.setNextStepAfterFailure(newStep);
                		}
                	}

                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("agent")) {
            // No processing for this element.
        }
        else if (pName.equals("loadbalancingagents")) {
            // Outside a transaction this element has no effect. The flag it sets is never reset by
            // this method.
            if (m_currentTxn != null) {
                LocatorInfo locInfo = new LocatorInfo(m_locator);
                ITransactionCallback callback = new ITransactionCallback() {
                    public Object doInTransaction(ITransactionStatus pStatus) {
                        m_txnLocatorInfo = locInfo;
                    	m_isProcessingLoadBalancingAgents = true;
                        return null;
                    }
                };
                m_currentTxn.addCallback(callback);
            }
        }
        else if (pName.equals("executionparams")) {
            final HashMap<String, String> executionParams = convertedAttrs;
            // The parameters are set now, inside the transaction and again after it, matching
            // odiuser. The map is the converted attribute map of this element, and the same object
            // is also pushed on the attribute stack.
            m_currentExecutionParams = executionParams;
            
            if (m_currentTxn != null) {
                LocatorInfo locInfo = new LocatorInfo(m_locator);
                Runnable callback = new Runnable() {
                    public void run() {
                        m_txnLocatorInfo = locInfo;
                        m_currentExecutionParams = executionParams;
                    }
                };

                ITransactionCallback txnCallback = new ITransactionCallback() {
                	public Object doInTransaction(ITransactionStatus pStatus) {
                        m_txnLocatorInfo = locInfo;
                        m_currentExecutionParams = executionParams;
                        return null;
                	}
                };
                m_currentTxn.addCallback(txnCallback);

                m_currentTxn.addDoAfterTransaction(callback);
            }
        }
        else if (pName.equals("sourcedataset")) {
        	assertTxn(pName);
        	assertProcessingParents(pName, new String[] {"interface", "odi_interface"});

            final String name = getAttribute(convertedAttrs, pName, "name");
            final String operator = getAttribute(convertedAttrs, pName, "operator");
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    getETLHelper().findOrCreateSourceDataSet(m_currentInterface, name, operator);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("sourcedatastore")) {
        	assertTxn(pName);
        	assertProcessingParents(pName, new String[] {"interface", "odi_interface"});

            final String technology = getAttribute(convertedAttrs, pName, "technology");
            final String logicalschema = getAttribute(convertedAttrs, pName, "logicalschema");
            final String modelcode = getAttribute(convertedAttrs, pName, "modelcode").toUpperCase();
            final String name = getAttribute(convertedAttrs, pName, "name");
            final String alias = getAttributeNoErr(convertedAttrs, pName, "alias");
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    getETLHelper().addSourceDataStoreToInterface(m_currentInterface, technology,
                            logicalschema, modelcode, name, alias);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("sourceinterface")) {
        	assertTxn(pName);
        	assertProcessingParents(pName, new String[] {"interface", "odi_interface"});

            final String otherinterface = getAttribute(convertedAttrs, pName, "otherinterface");
            final String otherfolder = getAttribute(convertedAttrs, pName, "otherfolder");
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    getETLHelper().addOtherInterfaceAsSourceDataStoreToInterface(m_currentInterface, otherfolder,
                            otherinterface);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("targetdatastore")) {
        	assertTxn(pName);
        	assertProcessingParents(pName, new String[] {"interface", "odi_interface"});

            final String technology = getAttribute(convertedAttrs, pName, "technology");
            final String logicalschema = getAttribute(convertedAttrs, pName, "logicalschema");
            final String modelcode = getAttribute(convertedAttrs, pName, "modelcode").toUpperCase();
            final String name = getAttribute(convertedAttrs, pName, "name");
            String createStr = getAttributeNoErr(convertedAttrs, pName, "create");
            // The target datastore is created only for exactly "true".
            final boolean create = (createStr != null) && createStr.equals("true");

            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    getETLHelper().setTargetDataStoreForInterface(m_currentInterface, technology,
                            logicalschema, modelcode, name, create);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("column_mapping")) {
        	assertTxn(pName);
        	assertProcessingParents(pName, new String[] {"interface", "odi_interface"});

            final String srcexpression = getAttribute(convertedAttrs, pName, "srcexpression");
            final String tgtcolumn = getAttribute(convertedAttrs, pName, "tgtcolumn");
            final String executionlocation = getAttributeNoErr(convertedAttrs, pName, "executionlocation");
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    try {
                        getETLHelper().addInterfaceMapping(m_currentInterface, srcexpression, tgtcolumn,
                                executionlocation);
                        return null;
                    }
                    catch (DomainRuntimeException ex) {
                        JAVA_LOGGER.log(Level.SEVERE, "Exception while adding interface mapping: " +
                                        srcexpression + " -> " + tgtcolumn);
                        throw ex;
                    }
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("join")) {
        	assertTxn(pName);
        	assertProcessingParents(pName, new String[] {"interface", "odi_interface"});

            final String expression = getAttribute(convertedAttrs, pName, "expression");
            final String executionlocation = getAttributeNoErr(convertedAttrs, pName, "executionlocation");
            final String dataset = getAttributeNoErr(convertedAttrs, pName, "dataset");
            final String jointype = getAttributeNoErr(convertedAttrs, pName, new String[] { "type", "jointype" });

            final String isOrderedStr = getAttributeNoErr(convertedAttrs, pName, "ordered");
            final boolean isOrdered = "TRUE".equalsIgnoreCase(isOrderedStr);

            final String isNaturalStr = getAttributeNoErr(convertedAttrs, pName, "natural");
            final boolean isNatural = "TRUE".equalsIgnoreCase(isNaturalStr);

            int numJoinProps = 0;

            if (isOrdered || isNatural) {
                numJoinProps = 1;
            }
            if (isOrdered && isNatural) {
                numJoinProps = 2;
            }

            // The array has one slot for each flag that is set, in the fixed order ORDERED then
            // NATURAL. Example: ordered="true" and natural="true" give {"ORDERED", "NATURAL"}.
            // natural="true" alone gives {"NATURAL"}. Neither flag gives an empty array, not null.
            final String[] joinProperties = new String[numJoinProps];

            int idx = 0;

            if (isOrdered) {
                joinProperties[idx++] = "ORDERED";
            }

            if (isNatural) {
                joinProperties[idx] = "NATURAL";
            }

            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    getETLHelper().addJoinToInterface(m_currentInterface, expression,
                            executionlocation, dataset, jointype, joinProperties);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("filter")) {
        	assertTxn(pName);
        	assertProcessingParents(pName, new String[] {"interface", "odi_interface"});

            final String expression = getAttribute(convertedAttrs, pName, "expression");
            final String executionlocation = getAttributeNoErr(convertedAttrs, pName, "executionlocation");
            final String dataset = getAttributeNoErr(convertedAttrs, pName, "dataset");
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    getETLHelper().addFilterToInterface(m_currentInterface, expression,
                            executionlocation, dataset);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("lookup")) {
        	assertTxn(pName);
        	assertProcessingParents(pName, new String[] {"interface", "odi_interface"});

            final String lookuptechnology = getAttribute(convertedAttrs, pName, "lookuptechnology");
            final String lookuplogicalschema =
                getAttribute(convertedAttrs, pName, "lookuplogicalschema");
            final String lookupmodelcode =
                getAttribute(convertedAttrs, pName, "lookupmodelcode").toUpperCase();
            final String lookupdatastore =
                getAttribute(convertedAttrs, pName, "lookupdatastore");
            final String lookupalias = getAttribute(convertedAttrs, pName, "lookupalias");
            final String lookupexpression =
                getAttribute(convertedAttrs, pName, "lookupexpression");
            final String executionlocation = getAttributeNoErr(convertedAttrs, pName, "executionlocation");
            final String dataset = getAttributeNoErr(convertedAttrs, pName, "dataset");
            String selectlookupstr = getAttributeNoErr(convertedAttrs, pName, "selectlookup");
            // selectlookup is true only for exactly "true".
            final boolean selectlookup =
                (selectlookupstr != null) && selectlookupstr.equals("true");

            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    getETLHelper().addLookupToInterface(m_currentInterface,
                                                        lookuptechnology, lookuplogicalschema,
                                                        lookupmodelcode, lookupdatastore,
                                                        lookupalias, lookupexpression,
                                                        selectlookup, executionlocation, dataset);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("targetcolumnindicator")) {
        	assertTxn(pName);
        	assertProcessingParents(pName, new String[] {"interface", "odi_interface"});

            final String column = getAttribute(convertedAttrs, pName, "column");
            final String type = getAttribute(convertedAttrs, pName, "type");
            String valuestr = getAttribute(convertedAttrs, pName, "value");
            // value is true only for exactly "true".
            final boolean value = (valuestr != null) && valuestr.equals("true");
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    getETLHelper().setTargetColumnIndicator(m_currentInterface, column, type, value);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("setlkm")) {
        	assertTxn(pName);
        	assertProcessingParents(pName, new String[] {"interface", "odi_interface"});

            final String sourcelogicalschema =
                getAttribute(convertedAttrs, pName, "sourcelogicalschema");
            final String kmname = getAttribute(convertedAttrs, pName, "name");
            final String kmimportpath = getAttributeNoErr(convertedAttrs, pName, "kmimportpath");

            LocatorInfo locInfo = new LocatorInfo(m_locator);
            final String currentProjectCode = m_currentProjectCode;
            ITransactionCallback preTxnCallback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    getETLHelper().importKM(currentProjectCode, "LKM", kmname, kmimportpath); 
                    return null;
                }
            };
            // The KM import goes to the separate KM import transaction rather than m_currentTxn.
            // The project code is copied at parse time because m_currentProjectCode may change
            // before that transaction runs. The later setlkm callback reads m_kmImportPath, which
            // is set by the project callback, not by this element's kmimportpath.
            getKMImportTxn().addCallback(preTxnCallback);
            

            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    m_currentSourceSet =
                            getETLHelper().setInterfaceLKM(m_currentInterface, sourcelogicalschema, kmname, m_kmImportPath);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("lkmoption")) {
        	assertTxn(pName);
            assertProcessingParent(pName, "setlkm");

            final String name = getAttribute(convertedAttrs, pName, "name");
            final String valuestr = getAttribute(convertedAttrs, pName, "value");
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    Object value = valuestr;
                    // The match is case-sensitive, so only exactly "true" or "false" become
                    // Boolean values. "TRUE" is passed on as the string "TRUE". ikmoption below
                    // matches ignoring case.
                    if (valuestr.equals("true")) {
                        value = new Boolean(true);
                    }
                    if (valuestr.equals("false")) {
                        value = new Boolean(false);
                    }
                    ETLHelper.OptionPair optPair = new ETLHelper.OptionPair(name, value);
                    Collection<ETLHelper.OptionPair> optPairColl = new ArrayList<ETLHelper.OptionPair>();
                    optPairColl.add(optPair);
                    getETLHelper().setInterfaceLKMOptions(m_currentInterface, m_currentSourceSet, optPairColl);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("setikm")) {
            assertTxn(pName);
            assertProcessingParents(pName, new String[] {"interface", "odi_interface"});

            final String kmname = getAttribute(convertedAttrs, pName, "name");
            final String kmimportpath = getAttributeNoErr(convertedAttrs, pName, "kmimportpath");
            final String currentProjectCode = m_currentProjectCode;
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback preTxnCallback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    getETLHelper().importKM(currentProjectCode, "IKM", kmname, kmimportpath);
                    return null;
                }
            };
            getKMImportTxn().addCallback(preTxnCallback);


            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    m_currentTargetDataStore =
                            getETLHelper().setInterfaceIKM(m_currentInterface, kmname, m_kmImportPath);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("importlkm") || pName.equals("importikm") || pName.equals("importjkm")) {
            assertTxn(pName);
            assertProcessingParents(pName, new String[] {"project", "odixml"});

            String kmtype=null;
            if (pName.equals("importlkm")) {
                kmtype = "LKM";
            }
            else if (pName.equals("importikm")) {
                kmtype = "IKM";
            }
            else if (pName.equals("importjkm")) {
                kmtype = "JKM";
            }

            final String kmtype2 = kmtype;
            final String kmname = getAttribute(convertedAttrs, pName, "name");
            final String kmimportpath = getAttributeNoErr(convertedAttrs, pName, "kmimportpath");
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    if (m_currentProject == null) {
                    	getETLHelper().importKM(null, kmtype2, kmname, kmimportpath); 
                    } else {
                       	getETLHelper().importKM(m_currentProject.getCode(), kmtype2, kmname, kmimportpath); 
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("ikmoption")) {

            assertTxn(pName);
            assertProcessingParent(pName, "setikm");

            final String name = getAttribute(convertedAttrs, pName, "name");
            final String valuestr = getAttribute(convertedAttrs, pName, "value");
            LocatorInfo locInfo = new LocatorInfo(m_locator);

            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    Object value = valuestr;
                    // Matching ignores case, so "TRUE" and "False" become Boolean values. Any
                    // other text is passed on as a string.
                    if ("true".equalsIgnoreCase(valuestr)) {
                        value = true;
                    }
                    else if ("false".equalsIgnoreCase(valuestr)) {
                        value = false;
                    }

                    ETLHelper.OptionPair optPair = new ETLHelper.OptionPair(name, value);
                    Collection<ETLHelper.OptionPair> optPairColl = new ArrayList<ETLHelper.OptionPair>();
                    optPairColl.add(optPair);
                    getETLHelper().setInterfaceIKMOptions(m_currentInterface, m_currentTargetDataStore, optPairColl);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("kmoption")) {
        	assertTxn(pName);
            assertProcessingParents(pName, new String[] {"setikm", "setckm", "setlkm"});

            // The current kmoption element has already been pushed, so the element at size minus 2
            // is its direct parent. That parent decides the KM type. Example: with a stack of
            // odixml, design, project, folder, interface, setckm, kmoption, the size is 7, index 5
            // is setckm, and the type is CKM.
            final String parenttype =
                m_elementStack.get(m_elementStack.size()-2).getName();
            final String name = getAttribute(convertedAttrs, pName, "name");
            final String valuestr = getAttribute(convertedAttrs, pName, "value");
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    // Only a case-insensitive "true" gives true. Every other value, including a
                    // missing value, gives false.
                    boolean value = false;
                    if ("true".equalsIgnoreCase(valuestr)) {
                        value = true;
                    }

                    String kmType = "IKM";

                    if ("setikm".equals(parenttype)) {
                        kmType = "IKM";
                    }
                    else if ("setckm".equals(parenttype)) {
                        kmType = "CKM";
                    }
                    else if ("setlkm".equals(parenttype)) {
                        kmType = "LKM";
                    }
                    getETLHelper().setInterfaceKMOptionValue(m_currentInterface, kmType, name, value);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("setckm")) {
        	assertTxn(pName);
            assertProcessingParents(pName, new String[] {"interface", "odi_interface"});

            final String kmname = getAttribute(convertedAttrs, pName, "name");
            final String kmimportpath = getAttributeNoErr(convertedAttrs, pName, "kmimportpath");
            final String currentProjectCode = m_currentProjectCode;
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback preTxnCallback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    getETLHelper().importKM(currentProjectCode, "CKM", kmname, kmimportpath);
                    return null;
                }
            };

            getKMImportTxn().addCallback(preTxnCallback);

            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    getETLHelper().setInterfaceKM(m_currentInterface, "CKM", kmname, m_kmImportPath);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("templateComponent") || pName.equals("km_template")) { 
        	assertTxn(pName);
        	assertProcessingParents(pName, new String[] {"design", "template"});

            final String name = getAttribute(pAttributes, pName, "name");
            final String technoCode = getAttribute(pAttributes, pName, new String[] {"techno", "technoCode", "technology"});
            final String baseLanguageName = getAttribute(pAttributes, pName, new String[] {"baseLanguage", "language"});
            final String isGenericStr = getAttributeNoErr(pAttributes, pName, "isGeneric");
            final String isSeededStr = getAttributeNoErr(pAttributes, pName, "isSeeded");
            final String isReplicateNewlines = getAttributeNoErr(pAttributes, pName, "replicateNewlines");
            final String templateText = getAttributeNoErr(pAttributes, pName, "templateText");
            final String globalId = getAttributeNoErr(pAttributes, pName, "globalId");

            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                	m_txnLocatorInfo = locInfo;

                	try {
                		boolean isGeneric = "TRUE".equalsIgnoreCase(isGenericStr);
                		boolean isSeeded = "TRUE".equalsIgnoreCase(isSeededStr);

                		String theName = name;

                		OdiTechnology techno = null;
                		OdiLanguage language = null;

                		// A missing, empty or "GENERIC" technology means no technology. A missing,
                		// empty or "NONE" language means no language. Any other name must exist in
                		// the repository, or the callback fails.
                		if (technoCode == null || technoCode.length() == 0 || "GENERIC".equals(technoCode)) {
                    		techno = null;
                    	}
                    	else {
                    		techno = getETLHelper().findTechnology(technoCode);
                    		if (techno == null) {
                    			throw new OdiRuntimeException("parseXML: Cannot find technology with code '" +
                    			    technoCode + "' when attempting to create KM template: '" + theName + "'.");
                    		}
                    	}

                    	if (baseLanguageName == null || baseLanguageName.length() == 0 || "NONE".equalsIgnoreCase(baseLanguageName)) {
                             language = null;
                    	}
                    	else {
                    		language = getETLHelper().findLanguage(baseLanguageName);
                    		if (language == null) {
                    			throw new OdiRuntimeException("parseXML: Cannot find language with name '" +
                    				baseLanguageName + "' when attempting to seed KM template: '" + theName + "'.");
                    		}
                    	}

                    	// Lookup order: first by the name, technology and language key. If that
                    	// fails and a globalId is given, by globalId, which also renames the
                    	// template found. If both fail, the template is created, persisted and
                    	// added to the registry cache when one is set.
                    	m_currentKMTemplate = getETLHelper().findKMTemplate(name, technoCode, baseLanguageName);

                    	// If we can't find the template by the name-techno-language key, and we have a globalId for
                    	// the template, then try to find the template by globalId.
                    	if ((m_currentKMTemplate == null) && (globalId != null)) {
                    		IOdiKMTemplateFinder finder = (IOdiKMTemplateFinder) getAdapter().getEntityManager().getFinder(OdiKMTemplate.class);
                    		m_currentKMTemplate = (OdiKMTemplate) finder.findByGlobalId(globalId);

                    		if (m_currentKMTemplate != null) {
                    			// Allow the template name to change if a globalId is provided.
                    			m_currentKMTemplate.setTemplateName(name);
                    		}
                    	}

                    	if (m_currentKMTemplate == null) {
                    		m_currentKMTemplate = getETLHelper().createKMTemplate(name, technoCode, baseLanguageName);
                    		getAdapter().persist(m_currentKMTemplate);
                    		if (m_currentKMTemplateRegistry != null) {
                    			m_currentKMTemplateRegistry.addTemplateToCache(m_currentKMTemplate);
                    		}
                    	}

                    	// Giving a globalId marks the template as seeded, whether or not isSeeded
                    	// is set.
                    	if (globalId != null) {
                    		callSetGlobalId(m_currentKMTemplate, globalId);
                    		m_currentKMTemplate.setIsSeeded(true);
                    	}

                    	// The text is cleared on every run, so a template without templateText
                    	// ends up empty rather than keeping its old text.
                    	m_currentKMTemplate.setTemplateText("");

                    	if (name != null) {
                    		m_currentKMTemplate.setTemplateName(name);
                    	}

                    	m_currentKMTemplate.setTechnology(techno);

                    	// isGeneric overrides the technology chosen above and stores none.
                    	if (isGeneric) {
                    		m_currentKMTemplate.setTechnology(null);
                    	}
                    	// isSeeded can only turn the seeded flag on. A false value leaves it as it
                    	// was.
                    	if (isSeeded) {
                    		m_currentKMTemplate.setIsSeeded(isSeeded);
                    	}

                    	m_currentKMTemplate.setBaseLanguage(language);
                    	// newline replication is on unless replicateNewlines is exactly "FALSE",
                    	// ignoring case. A missing attribute means on.
                    	m_currentKMTemplate.setIsReplicateNewlines(!"FALSE".equalsIgnoreCase(isReplicateNewlines));
                	}
                	catch (Exception ex) {
                		throw new RuntimeException(ex);
                	}

                	if (templateText != null) {
                		m_currentKMTemplate.setTemplateText(templateText);
                	}

                	m_returnValue = m_currentKMTemplate;
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("remove_kmtemplate")) {
        	assertTxn(pName);
        	assertProcessingParents(pName, new String[] {"project", "design"});

            final String name = getAttribute(pAttributes, pName, "name");
            final String technoStr = getAttribute(pAttributes, pName, "technology");
        	final String languageStr = getAttribute(pAttributes, pName, "language");

        	// The name is checked at parse time, so a blank name fails before any transaction work
        	// runs.
        	if (name == null || name.trim().isEmpty()) {
        		throw new SAXException("Parameter name cannot be null or blank.");
        	}

            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                	m_txnLocatorInfo = locInfo;

                	try {
                		String technoStr2 = technoStr;
                		String languageStr2 = languageStr;

                		// The same normalisation as template creation applies: GENERIC or empty
                		// technology and NONE or empty language become null, so the lookup key
                		// matches. A template that does not exist only logs a warning.
                		if (technoStr != null && (technoStr.equals("GENERIC") || (technoStr.length() == 0)))
                			technoStr2 = null;

                		if (languageStr != null && (languageStr.equals("NONE") || (languageStr.length() == 0)))
                			languageStr2 = null;

                		OdiKMTemplate template = getETLHelper().findKMTemplate(name, technoStr2, languageStr2);

                		if (template != null) {
                			getAdapter().getEntityManager().remove(template);
                		}
                		else {
                			// The missing template is reported by its name, technology and
                			// language key, with GENERIC and NONE for null parts.
                			JAVA_LOGGER.warning("KM Template " + name + "_" + ((technoStr2 == null) ? "GENERIC" : technoStr2) + "_" +
                					((languageStr2 == null) ? "NONE" : languageStr2) + " does not exist in the repository, it cannot be removed.");
                		}
                	}
                	catch (Exception ex) {
                		throw new RuntimeException(ex);
                	}

                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("scenario")) {

            assertTxn(pName);
            assertProcessingParent(pName, "project");

            final String name = getAttribute(convertedAttrs, pName, "name");
            final String version = getAttribute(convertedAttrs, pName, "version");
            final String folder = getAttribute(convertedAttrs, pName, "folder");

            final String interfacename = getAttributeNoErr(convertedAttrs, pName, new String[] {"interface", "odi_interface"});
            final String mapName = getAttributeNoErr(convertedAttrs, pName, new String[] {"mapping"});
            final String packagename = getAttributeNoErr(convertedAttrs, pName, "package");

            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    try {
                        OdiFolder odiFolder = getETLHelper().findFolder(m_currentProject, folder);
                        IOdiScenarioSource scenSource = null;

                        // The scenario source is chosen in this priority: interface, then package,
                        // then mapping. If none of the three is given, a null source is passed on.
                        if (interfacename != null) {
                            OdiInterface theInterface =
                                getETLHelper().findInterface(odiFolder, interfacename);

                            if (theInterface == null) {
                                throw new OdiRuntimeException("parseXML: Cannot find interface '" +
                                                              interfacename + "' in folder '" +
                                                              folder +
                                                              "' when attempting to generate scenario.");
                            }
                            scenSource = theInterface;
                        }
                        else if (packagename != null) {
                            OdiPackage thePackage =
                                getETLHelper().findPackage(odiFolder, packagename);

                            if (thePackage == null) {
                                throw new OdiRuntimeException("parseXML: Cannot find package '" +
                                                              packagename + "' in folder '" +
                                                              folder +
                                                              "' when attempting to generate scenario.");
                            }
                            scenSource = thePackage;
                        }
                        else if (mapName != null) {
                            Mapping theMapping = getETLHelper().findMapping(odiFolder, mapName);

                            if (theMapping == null) {
                                throw new OdiRuntimeException("parseXML: Cannot find mapping '" + mapName +
                                                              "' in folder '" +
                                                              folder +
                                                              "' when attempting to generate scenario.");
                            }
                            // The physical designs are read before the mapping is used as the
                            // scenario source. The return value is not used.
                            theMapping.getPhysicalDesigns();
                            scenSource = theMapping;
                        }

                        getETLHelper().findOrCreateScenario(name, version, scenSource);

                    }
                    catch (Exception e) {
                        JAVA_LOGGER.log(Level.SEVERE, "parseXML: Error while generating scenario " +
                                                      name + " " + version);
                        throw new OdiRuntimeException(e);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equals("loadplan")) {

        	assertTxn(pName);
            assertProcessingParent(pName, "design");

            final String name = getAttribute(convertedAttrs, pName, "name");

            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;

                    try {
                        m_currentLoadPlan =
                                getETLHelper().findOrCreateLoadPlan(name);
                    }
                    catch (Exception e) {
                        JAVA_LOGGER.log(Level.SEVERE, "parseXML: Error while finding or creating a load plan: '" + name + "'");
                        throw new OdiRuntimeException(e);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (pName.equalsIgnoreCase("loadplanstep")) {

        	assertTxn(pName);
            assertProcessingParent(pName, "loadplan");

            final String name = getAttributeNoErr(convertedAttrs, pName, "name");
            final String regenerateStr = getAttributeNoErr(convertedAttrs, pName, "regenerate");
            final boolean regenerate = regenerateStr != null && regenerateStr.equalsIgnoreCase("true");

            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;

                    try {
                        if (m_currentLoadPlan == null) {
                            throw new RuntimeException("Attempt to find or create a load plan step, but there is no current load plan in the scripting context: " + name);
                        }

                        OdiLoadPlanStep currentStep;

                        if (m_currentLoadPlanStep == null) {
                            currentStep = m_currentLoadPlan.getRootStep();
                        }
                        else {
                            currentStep = m_currentLoadPlanStep;
                        }

                        // With no current step, a missing name or the name "root" selects the load
                        // plan's root step. Otherwise the current step (or the root) is kept if
                        // its name matches. If it does not match and it is a container, only its
                        // direct children are searched. When nothing matches,
                        // m_currentLoadPlanStep keeps its previous value.
                        if ((m_currentLoadPlanStep == null) && ((name == null) || name.equalsIgnoreCase("root"))) {
                        	// If the current step is null and we are looking for the root step, just
                        	// set the current step to the root step.
                        	m_currentLoadPlanStep = currentStep;
                        }
                        else {
                        	// If we are currently at the correct step, just set the current step
                        	// to this step.
                        	if (currentStep.getName().equals(name)) {
                        		m_currentLoadPlanStep = currentStep;
                        	}
                        	else if (currentStep instanceof OdiLoadPlanStepContainer) {
                        		// Travel down the children to find the correct step.
                        		// This only travels one level deep.
                        		OdiLoadPlanStepContainer container = (OdiLoadPlanStepContainer)currentStep;

                        		Collection<OdiLoadPlanStep> children = container.getChildrenSteps();
                        		for (OdiLoadPlanStep child : children) {
                        			if (child.getName().equals(name)) {
                        				m_currentLoadPlanStep = child;
                        				break;
                        			}
                        		}
                        	}
                        }

                        // The tags are collected inside the transaction so they are available to
                        // the regeneration runnable that runs after it. Asking for regeneration
                        // when no step was resolved fails the whole callback.
                        if (regenerate) {
                        	if (m_currentLoadPlanStep == null) {
                        		throw new RuntimeException("Load plan step regeneration is specified, but step is not found: " + name);
                        	}

                        	List<Tag> tags = getETLHelper().collectLoadPlanScenarioTags(m_currentLoadPlanStep);
                        	m_currentLoadPlanTags = tags;
                        }
                    }
                    catch (Exception e) {
                        JAVA_LOGGER.log(Level.SEVERE, "parseXML: Error while finding or creating a load plan step: '" + name + "'");
                        throw new OdiRuntimeException(e);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);

            // This check runs while the tag is parsed, before this element's callback has run.
            // Regeneration is queued only if m_currentLoadPlanTags is already non-null at that
            // moment. The queued runnable runs after the transaction and clears the field when it
            // is done.
            if (m_currentLoadPlanTags != null) {
            	Runnable r = new Runnable() {
            		public void run() {
                        IOdiScenarioGenerator generator = new OdiScenarioGeneratorImpl(getETLHelper().getOdiInstance());

            			// Do the generation.
                        int tagCount = m_currentLoadPlanTags.size();
                        int index = 1;
            			for (Tag tag : m_currentLoadPlanTags) {
                            String msg = "===================== Regenerating load plan tag " + (index++) + " of " +
                            		tagCount + " =====================";

                            try {
                                SnpGeneratorSQLCIT.logToScenarioGenLogger(msg);
                            }
                            catch (Exception e) {
                            }

                            getETLHelper().regenerate(tag, null, generator);
                        }

                        m_currentLoadPlanTags = null;
                    }
                };

                m_currentTxn.addDoAfterTransaction(r);
            }


        }
        else if(pName.equals("checkresults")) {
        	// do nothing
        }
        else if (pName.equals("query")) {
        	assertProcessingParent(pName, "checkresults");
            m_currentQueryText = getAttribute(convertedAttrs, pName, "text");
        }
        else if (pName.equals("goldfile")) {
            assertProcessingParents(pName, new String[] {"checkresults", "checkcodegen"});

            m_currentGoldPath = getAttributeNoErr(convertedAttrs, pName, "path");
            m_currentGoldFileName = getAttribute(convertedAttrs, pName, "filename");
        }
        else if (pName.equals("resultsfile")) {
            assertProcessingParents(pName, new String[] {"checkresults", "checkcodegen"});

            m_currentResultsPath = getAttributeNoErr(convertedAttrs, pName, "path");
            m_currentResultsFileName = getAttribute(convertedAttrs, pName, "filename");

        }
        else {
            // Tags not handled here stay on the stacks but are marked as not processed by start,
            // which is left for end-tag handling to act on.
            m_elementStack.peek().setIsProcessedByStart(false);
        }
    }

    /**
     * Shared first step of end-tag handling. It returns false for control tags and for tags
     * skipped by a false if branch or by the label filter, because startElement pushed nothing for
     * them. It returns true only when the matching start pushed an element. In that case
     * m_currentAttributes is set to that element's attributes, which are still on top of the
     * stack.
     */
    protected boolean endElementPreprocessing(String uri, String localName, String qName) {

        // used for automatically generated java classes.
        generateJavaElement(false, qName, null);

        if(qName.equals("odixml")) {
            int i = 0;
        }

        if (qName.equals("label")) {
            m_currentLabel = null;
            m_alwaysExecuteLabel = false;
            return false;
        }
        else if (qName.equals("if")) {
        	m_processingIf = false;
            m_conditionalExecution = true;
            return false;
        }
        else if (qName.equals("else")) {
            m_conditionalExecution = !m_conditionalExecution;
            return false;
        }
        else if (qName.equalsIgnoreCase("resourcebundle")) {
        	return false;
        }
        else if (qName.equals("property")) {
        	return false;
        }
        else if (qName.equals("sys_property")) {
        	return false;
        }
        else if (qName.equals("xmlfile")) {
            return false;
        }
        else if (qName.equals("xmlfile_contents")) {
            return false;
        }
        else if (!m_conditionalExecution) {
            return false;
        }
        else if (m_requiredLabel != null && !qName.equals("odixml") && !m_requiredLabel.equals(m_currentLabel) && !m_alwaysExecuteLabel) {
            return false;
        }

        if ((m_attributeStack != null) && (m_attributeStack.size() > 0)) {
            m_currentAttributes = m_attributeStack.peek();
        }
        else {
            JAVA_LOGGER.log(Level.WARNING,
                            "OdiXMLParser: INTERNAL ERROR: endElement called with no element on the element stack.");
        }

        return true;
    }

}
