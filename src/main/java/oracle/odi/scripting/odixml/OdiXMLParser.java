package oracle.odi.scripting.odixml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oracle.odi.adapter.OdiAdapter;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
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
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiKMTemplate;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.Step;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStep;
import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiLogicalAgent;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.internal.util.OdiLogger;
import oracle.odi.scripting.ETLHelper;
import oracle.odi.scripting.MultiCallTransactionTemplate;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.LocatorImpl;

public class OdiXMLParser extends DefaultHandler
{
	private static FileWriter m_javaGenFile = null;
	/**
	 * A locator whose position can be set from outside, so that positions reported during replayed
	 * or nested processing can be adjusted.
	 */
	protected class SettableLocator extends LocatorImpl implements ISettableLocator
	{
		public SettableLocator()
		{
			super();
		}
	}

	/**
	 * A detached copy of a locator's position, kept for later error reporting once the live parser
	 * locator has moved on. The copy constructor leaves the system id null.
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

		public String getPublicId()
		{
			return m_publicId;
		}

		public String getSystemId()
		{
			return m_systemId;
		}

		public int getLineNumber()
		{
			return m_lineNumber;
		}

		public int getColumnNumber()
		{
			return m_columnNumber;
		}
	}

	protected class PhysicalAgentInfo
	{
		public OdiPhysicalAgent mPhysicalAgent;
		public ArrayList<PhysicalAgentInfo> mLoadBalancingChildren;
		public PhysicalAgentInfo mParentPhysicalAgentInfo;

		public PhysicalAgentInfo(OdiPhysicalAgent pAgent, PhysicalAgentInfo pParentPhysicalAgentInfo)
		{
			// The parent is assigned directly from the argument; it is null for a top-level agent.
			mLoadBalancingChildren = new ArrayList<PhysicalAgentInfo>();
			mParentPhysicalAgentInfo = null;
			mPhysicalAgent = pAgent;
			mParentPhysicalAgentInfo = pParentPhysicalAgentInfo;
		}
	}

	/**
	 * Tracks, per open element, whether the start and end handlers handled it. Both flags default
	 * to true.
	 */
	protected static class ElementInfo
	{
		private String mElementName;
		private boolean mIsProcessedByStart;
		private boolean mIsProcessedByEnd;

		/**
		 * Create an ElementInfo object for pName. By default, it is marked as
		 * being fully processed.
		 * 
		 * @param pName
		 */
		public ElementInfo(String pName)
		{
			mElementName = pName;
			mIsProcessedByStart = true;
			mIsProcessedByEnd = true;
		}

		/**
		 * @return The name of the element.
		 */
		public String getName()
		{
			return mElementName;
		}

		/**
		 * Mark whether start element() of this element has processed the element.
		 * 
		 * @param pValue
		 */
		public void setIsProcessedByStart(boolean pValue)
		{
			mIsProcessedByStart = pValue;
		}

		/**
		 * Mark whether end element() of this element has processed the element.
		 * 
		 * @param pValue
		 */
		public void setIsProcessedByEnd(boolean pValue)
		{
			mIsProcessedByEnd = pValue;
		}

		public boolean isProcessedByStart()
		{
			return mIsProcessedByStart;
		}

		public boolean isProcessedByEnd()
		{
			return mIsProcessedByEnd;
		}

		/**
		 * True if either phase handled the element, so an element counts as unprocessed only when
		 * both flags have been cleared.
		 */
		public boolean isProcessed()
		{
			return mIsProcessedByStart ||  mIsProcessedByEnd;
		}

		// implement hashCode and equals based on just the element name
		public int hashCode()
		{
			return mElementName.hashCode();
		}

		public boolean equals(Object obj)
		{
			if (obj instanceof ElementInfo)
			{
				ElementInfo otherInfo = (ElementInfo) obj;
				return mElementName.equals(otherInfo.mElementName);
			}
			else
			{
				return false;
			}
		}

		public String toString()
		{
			return mElementName;
		}
	}

	public  static Logger JAVA_LOGGER = Logger.getLogger(OdiXMLParser.class.getName());
	private ETLHelper mETLHelper = null;

	public ETLHelper getETLHelper() {
		return mETLHelper;
	}
	public OdiAdapter getAdapter() { return mETLHelper.getAdapter(); }

	protected OdiXMLParser()
	{
		this(null);
	}

	protected OdiXMLParser(ETLHelper pETLHelper)
	{
		super();
		if (pETLHelper == null)
			mETLHelper = ETLHelper.getInstance(null, null);
		else
			mETLHelper = pETLHelper;
	}


	/**
	 * With no instance the helper is built from (null, null), which is also what the no-argument
	 * constructor uses.
	 */
	public static OdiXMLParser createParser(OdiInstance pOdiInstance)
	{
		return pOdiInstance == null ?
				new MappingBuilderXMLParser(ETLHelper.getInstance(null, null)) :
				new MappingBuilderXMLParser(ETLHelper.getInstance(pOdiInstance));
	}


	public static OdiXMLParser createParser()
	{
		return new MappingBuilderXMLParser(null);
	}

	public void setDocumentLocator(Locator pLocator)
	{
		m_locator = pLocator;
	}

	public void parseXMLString(String pXmlString, String pTag)
	{
		setRequiredTag(pTag);
		internalParseXMLString(pXmlString);

	}

	public void parseXML(String pPathName, String pTag)
	{
		setRequiredTag(pTag);
		internalParseXML(pPathName);
	}

	public void parseXMLString(String pXmlString)
	{
		setRequiredTag(null);
		internalParseXMLString(pXmlString);
	}

	protected void internalParseXMLString(String pXmlString)
	{
		StringReader reader = new StringReader(pXmlString);
		InputSource source = new InputSource(reader);
		// The public id shows at most the first 20 characters of the string, so a short input such
		// as "<a/>" gives "internal string: <a/>...". The id only labels log and error messages.
		source.setPublicId("internal string: " + pXmlString.substring(0, Math.min(20, pXmlString.length())) + 
				"...");
		parseXML(source);
	}

	public void parseXML(String pPathName)
	{
		setRequiredTag(null);
		internalParseXML(pPathName);
	}

	protected void internalParseXML(String pPathName)
	{
		File xmlFile = new File(pPathName);
		FileInputStream stream = null;
		try
		{
			// The stream is handed to the parser and never closed here.
			stream = new FileInputStream(xmlFile);
		}
		catch (FileNotFoundException ex)
		{
			// A missing file aborts before any parsing, and init() is not called.
			ex.printStackTrace();
			throw new OdiRuntimeException(ex);
		}
		InputSource source = new InputSource(stream);
		// Only the part after the last platform separator is kept for messages, so "dir/x.xml" on
		// a system using '/' gives "file x.xml". A path using a different separator is kept whole.
		int lastFileSeparatorIdx = pPathName.lastIndexOf(File.separator);
		String fileName = pPathName;
		if (lastFileSeparatorIdx >= 0)
			fileName = pPathName.substring(lastFileSeparatorIdx + 1);
		source.setPublicId("file " + fileName);
		parseXML(source);
	}

	protected SAXParser getParser()
	{
		SAXParser parser = null;
		try
		{

			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Secure processing and disabled external entities keep a script from reading local
			// files or remote resources through entity declarations.
			spf.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
			// do not resolve external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			parser = spf.newSAXParser();
			return parser;
		}
		catch (SAXException e)
		{
			String errMsg = "ETLHandler: Error creating XML parser";
			JAVA_LOGGER.log(Level.SEVERE, errMsg, e);
			throw new OdiRuntimeException(errMsg, e);
		}
		catch (ParserConfigurationException e)
		{
			String errMsg = "ETLHandler: Configuration error creating XML parser";
			JAVA_LOGGER.log(Level.SEVERE, errMsg, e);
			throw new OdiRuntimeException(errMsg, e);
		}
	}

	public void init()
	{
		try {
			getETLHelper().init();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Synchronized because one parser instance keeps all of its per-document state in fields, so
	 * two documents must not be parsed at the same time on the same instance.
	 */
	public synchronized void parseXML(InputSource pXmlSource)
	{
		SAXParser parser = null;

		JAVA_LOGGER.log(Level.INFO, "Begin parsing odi xml: "
				+ pXmlSource.getPublicId());
		parser = getParser();

		// The locator in effect before this parse is restored after a successful parse, so a
		// nested parse started from inside an element handler leaves the outer document's position
		// intact for later error messages.
		Locator oldLocator = m_locator;

		try
		{
			// The helper is initialised before every parse, and any failure it raises is reported
			// through the RuntimeException handler below.
			init();
			parser.parse(pXmlSource, this);
			m_locator = oldLocator;
			// The generated-code writer is static and therefore shared by all parser instances; it
			// is only flushed here, never closed.
			if (m_javaGenFile != null)
				m_javaGenFile.flush();
		}
		catch (SAXException e)
		{
			// m_locator is read here without a null check; it is the one the SAX parser supplied
			// for this document, or the one from before the parse if none was supplied.
			String errMsg = "XMLParser: ERROR at SCRIPT SOURCE: " +
			m_locator.getPublicId() +
			" LINE " +
			m_locator.getLineNumber() +
			", COLUMN " +
			m_locator.getColumnNumber() +
			" while processing xml: " + pXmlSource.getPublicId();
			JAVA_LOGGER.log(Level.SEVERE, errMsg, e);
			throw new OdiRuntimeException(errMsg, e);
		}
		catch (IOException e)
		{
			String errMsg = "XMLParser: IOException encountered while trying to parse  "
					+ pXmlSource.getPublicId();
			JAVA_LOGGER.log(Level.SEVERE, errMsg, e);
			throw new OdiRuntimeException(errMsg, e);
		}
		catch (RuntimeException e)
		{
			// Without a locator there is no position to report, so the exception is rethrown
			// unchanged rather than wrapped.
			if (m_locator == null)
			{
				e.printStackTrace();
				throw e;
			}
			String errMsg = "XMLParser: ERROR at SCRIPT SOURCE: " + m_locator.getPublicId()
					+ " LINE " + m_locator.getLineNumber()
					+ ", COLUMN "
					+ m_locator.getColumnNumber()
					+ ": Runtime exception while processing xml: "
					+ pXmlSource.getPublicId();
			OdiLogger.logStackTrace(JAVA_LOGGER, Level.SEVERE, e);
			JAVA_LOGGER.log(Level.SEVERE, errMsg, e);
			throw new OdiRuntimeException(errMsg, e);
		}
	}

	/**
	 * Always throws: a SAXException or any other checked exception is wrapped in an
	 * OdiRuntimeException, while a RuntimeException is rethrown as is. Each message carries the
	 * current script position, so m_locator must be set before this is called.
	 */
	public void processException(Exception pEx)
	{
		String exMsg = pEx.getMessage();
		exMsg = exMsg == null ? pEx.toString() : exMsg;
		if (pEx instanceof SAXException)
		{
			String errMsg = "ERROR at SCRIPT SOURCE: " +
			m_locator.getPublicId() +
			" LINE " +
			m_locator.getLineNumber() +
			", COLUMN " +
			m_locator.getColumnNumber() +
			".  Parser Error:\n" +
			exMsg;
			JAVA_LOGGER.log(Level.SEVERE, errMsg);
			throw new OdiRuntimeException(errMsg, pEx);
		}
		else if (pEx instanceof RuntimeException)
		{
			String errMsg = "ERROR at SCRIPT SOURCE: " +
			m_locator.getPublicId() +
			" LINE " +
			m_locator.getLineNumber() +
			", COLUMN " +
			m_locator.getColumnNumber() +
			":\n" +
			exMsg;
			JAVA_LOGGER.log(Level.SEVERE, errMsg);
			throw (RuntimeException) pEx;
		}
		else
		{
			String errMsg = "ERROR at SCRIPT SOURCE: " +
			m_locator.getPublicId() +
			" LINE " +
			m_locator.getLineNumber() +
			", COLUMN " +
			m_locator.getColumnNumber() +
			":\n" +
			exMsg;
			JAVA_LOGGER.log(Level.SEVERE, errMsg);
			throw new OdiRuntimeException(errMsg, pEx);
		}
	}


	/**
	 * A null tag clears the requirement. The public parse methods without a tag reset it, so a tag
	 * never carries over into the next parse.
	 */
	public void setRequiredTag(String pTagName)
	{
		JAVA_LOGGER.log(Level.INFO, "Executing label: " + pTagName);
		m_requiredLabel = pTagName;
	}

	public void setGlobalIdRequired(boolean pValue)
	{
		m_isGlobalIdRequired = pValue;
	}

	public boolean isGlobalIdRequired()
	{
		return m_isGlobalIdRequired;
	}

	private boolean m_isGlobalIdRequired = false;
	protected Locator m_locator = null;
	private String m_requiredLabel = null;
	private String m_currentLabel = null;
	protected MultiCallTransactionTemplate m_currentTxn = null; // when non null,
	// add all
	// commands
	// to this
	// txn
	// rather than
	// calling
	// directly
	// Nested transactions. The current transaction is always the
	// first one in the list.
	protected List<MultiCallTransactionTemplate> m_currentTxnList = null;

	// Transaction used for KM template imports.
	protected MultiCallTransactionTemplate m_currentKMImportTxn = null;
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
	private ETLHelper.AdminConnectionInfo m_adminConnectionInfo = null;
	protected HashMap<String, String> m_currentAttributes = null;
	private String m_currentResourceBundleName = null;
	private ResourceBundle m_currentResourceBundle = null;
	/**
	 * A LinkedHashMap, so properties keep their insertion order when iterated.
	 */
	protected HashMap<String, Object> m_currentUserDefinedProperties = new LinkedHashMap<String, Object>();
	private ETLHelper.AgentInfo m_currentAgentInfo = null;
	private PhysicalAgentInfo m_currentPhysicalAgentInfo = null;
	private boolean m_isProcessingLoadBalancingAgents = false;
	private String m_currentQueryText = null;
	private BigInteger m_currentSessionId = null;
	private HashMap<String, String> m_currentExecutionParams = null;
	private String m_currentGoldPath = null;
	private String m_currentGoldFileName = null;
	private String m_currentResultsPath = null;
	private String m_currentResultsFileName = null;
	private boolean m_processingIf = false;
	private boolean m_conditionalExecution = true;
	private boolean m_alwaysExecuteLabel = false;
	private Collection<String> m_executedLabels;
	private boolean m_scriptLoggingEnabled = true;
	private Stack<Step> m_stepStack = new Stack<Step>();
	private Object m_returnValue = null;
	protected OdiKMTemplate m_currentKMTemplate = null;
	private KMTemplateRegistry m_currentKMTemplateRegistry = null;
	protected Stack<ElementInfo> m_elementStack = new Stack<ElementInfo>();
	protected Stack<HashMap<String, String>> m_attributeStack = new Stack<HashMap<String, String>>();
	protected boolean m_startElementAborted = false;

	protected void logStatement(String pName, Locator pLocator)
	{
		if (m_scriptLoggingEnabled)
		{
			JAVA_LOGGER.log(Level.FINEST, "Processing script element: '"
					+ pName + "' at SCRIPT SOURCE: " + pLocator.getPublicId() +
					" LINE "
					+ pLocator.getLineNumber());
		}
	}

	public Object getUserDefinedProperty(String pPropName)
	{
		return m_currentUserDefinedProperties.get(pPropName);
	}

	public void setUserDefinedPropertyValue(String pPropName, Object pValue)
	{
		m_currentUserDefinedProperties.put(pPropName, pValue);
	}

	public void setCurrentKMTemplateRegistry(KMTemplateRegistry pTemplateRegistry)
	{
		m_currentKMTemplateRegistry = pTemplateRegistry;
	}

	/**
	 * Returns whatever m_returnValue holds after the element is handled. It can be a value left
	 * over from an earlier element if this one did not set it.
	 */
	public Object startElementWithReturn(String pUri, String pLocalName, String pName, Attributes pAttributes) throws SAXException {
		startElement(pUri, pLocalName, pName, pAttributes);
		return m_returnValue;
	}

	public MultiCallTransactionTemplate getKMImportTxn() {
		// Lazily created on first request and reused afterwards, so every KM template import in
		// one parse shares a single transaction.
		if (m_currentKMImportTxn == null) {
			m_currentKMImportTxn =
					new MultiCallTransactionTemplate(getETLHelper().getOdiInstance().getTransactionManager());
			// Puts the KM import transaction at index 0, which makes it the current one per the
			// list's rule; m_currentTxnList must already be non-null here or this throws. The
			// callback is added once, only when the transaction is first created.
			m_currentTxnList.add(0, m_currentKMImportTxn);
			if (m_createProjectCallback != null) {
				m_currentKMImportTxn.addCallback(m_createProjectCallback);
			}
		}
		return m_currentKMImportTxn;
	}

}
