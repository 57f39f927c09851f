package oracle.odi.scripting.odixml;

import com.torrorix.dwg.codeinterpretor.SnpGeneratorSQLCIT;
import com.torrorix.sql.DbInt;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oracle.odi.adapter.OdiAdapter;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.adapter.project.IFolder;
import oracle.odi.domain.adapter.project.IProject;
import oracle.odi.domain.adapter.relational.IDataStore;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.diagram.OdiDiagramInfo;
import oracle.odi.domain.diagram.finder.IOdiDiagramInfoFinder;
import oracle.odi.domain.dimension.OdiCube;
import oracle.odi.domain.dimension.OdiDimension;
import oracle.odi.domain.dimension.OdiDimensionalModel;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.ReusableMapping;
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
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiUserFunctionImpl;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.Step;
import oracle.odi.domain.project.finder.IOdiKMFinder;
import oracle.odi.domain.project.finder.IOdiKMTemplateFinder;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStep;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepContainer;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.domain.support.AbstractRepositoryEntity;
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
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.finder.IOdiContextualAgentMappingFinder;
import oracle.odi.domain.topology.finder.IOdiContextualSchemaMappingFinder;
import oracle.odi.domain.topology.finder.IOdiDataTypeFinder;
import oracle.odi.domain.topology.language.OdiLanguage;
import oracle.odi.domain.util.ObfuscatedString;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.generation.IOdiScenarioGenerator;
import oracle.odi.generation.OdiScenarioGeneratorException;
import oracle.odi.generation.support.OdiScenarioGeneratorImpl;
import oracle.odi.interfaces.interactive.support.InteractiveInterfaceHelperWithActions;
import oracle.odi.internal.util.OdiLogger;
import oracle.odi.scripting.ETLHelper;
import oracle.odi.scripting.MultiCallTransactionTemplate;
import oracle.odi.scripting.odibuilder.OdiBuilderRunner;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.LocatorImpl;

/**
 * SAX handler that performs odi operations related to creating, updating or
 * deleting ODI objects, driven by the elements of an odixml script.
 */
public class OdiXMLParser extends DefaultHandler
{
	/**
	 * Shared by every parser instance and opened by setJavaGenPathName. While it is non-null, each
	 * start and end event appends a type(...) or end(...) trace call to it, and parseXML flushes
	 * it after a successful parse.
	 */
	private static FileWriter m_javaGenFile = null;
	/**
	 * Locator whose position can be overwritten. When a queued callback fails, the transaction end
	 * handler copies the failing element's public id, line and column into m_locator if m_locator
	 * implements ISettableLocator; otherwise it swaps in a LocatorInfo.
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
	 *
	 * A fixed copy of a SAX position. Queued callbacks run after the live locator has moved on, so
	 * each one keeps its own copy. The system id is not copied from the locator and stays null
	 * unless it is set.
	 *
	  * Locator snapshot that keeps its values after the SAX parser moves on, so deferred callbacks
	  * can report where their element ended.
	 */
	public static class LocatorInfo implements Locator
	{
		/**
		 * Public so the transaction error message can read the fields directly. They are set at
		 * construction and change only through direct assignment or setSystemId.
		 */
		public String m_publicId;
		public String m_systemId;
		public int m_lineNumber;
		public int m_columnNumber;

		/**
		 * Builds a position from explicit values.
		 */
		public LocatorInfo(String publicId, int line, int col)
		{
			m_publicId = publicId;
			m_lineNumber = line;
			m_columnNumber = col;
		}

		/**
		 * Taken when a callback is queued, so a failure while the transaction executes is reported
		 * at the element that queued the work, not at the closing transaction tag. The locator
		 * passed in must be non-null.
		 */
		public LocatorInfo(Locator locator)
		{
			m_publicId = locator.getPublicId();
			m_lineNumber = locator.getLineNumber();
			m_columnNumber = locator.getColumnNumber();

		}

		/**
		 * The only setter here; LocatorInfo values are otherwise meant to stay as captured.
		 */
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

	/**
	 * Class containing information about a physical agent.
	 * Used when processing xml for creating Load Balancing Agents.
	 */
	protected class PhysicalAgentInfo
	{
		/**
		 * The agent this node stands for, as found or created by the physicalagent callback or by
		 * an agent element inside loadbalancingagents.
		 */
		public OdiPhysicalAgent mPhysicalAgent;
		/**
		 * Agents declared inside a loadbalancingagents block under this agent. The physicalagent
		 * end callback registers each one as a load-balancing agent of this agent.
		 */
		public ArrayList<PhysicalAgentInfo> mLoadBalancingChildren;
		/**
		 * Enclosing agent node, or null at the top. The physicalagent end callback moves
		 * m_currentPhysicalAgentInfo back to this node, so the nodes form a path that is walked
		 * down and back up as agent elements open and close.
		 */
		public PhysicalAgentInfo mParentPhysicalAgentInfo;

		public PhysicalAgentInfo(OdiPhysicalAgent pAgent, PhysicalAgentInfo pParentPhysicalAgentInfo)
		{
			mLoadBalancingChildren = new ArrayList<PhysicalAgentInfo>();
			mParentPhysicalAgentInfo = null;
			mPhysicalAgent = pAgent;
			mParentPhysicalAgentInfo = pParentPhysicalAgentInfo;
		}
	}

	/**
	 * Element-stack entry. Equality and hash use only the name, so Stack.search and lastIndexOf
	 * with a freshly built ElementInfo find an open element by name whatever its flags say.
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
			// Both flags start true; startElement clears only the start flag, and only for names
			// it has no branch for.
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
		 * True when either phase handled the element; endElement consults it in its final fallback
		 * branch.
		 */
		public boolean isProcessed()
		{
			return mIsProcessedByStart ||  mIsProcessedByEnd;
		}

		// implement hashCode and equals based on just the element name
		public int hashCode()
		{
			// Consistent with equals. A null name would throw here; startElement builds entries
			// from the SAX qualified name.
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

	/**
	 * Shared by all parser instances.
	 *
	 * Shared by all instances; every parser writes to this one logger.
	 */
	public  static Logger JAVA_LOGGER = Logger.getLogger(OdiXMLParser.class.getName());
	/**
	 * Helper that carries out every repository lookup, creation and removal. It is fixed at
	 * construction, while the adapter it hands out is replaced at the start of each executed
	 * transaction.
	 */
	private ETLHelper mETLHelper = null;

	public ETLHelper getETLHelper() {
		return mETLHelper;
	}
	/**
	 * Goes through the helper on every call, so callers get the adapter that the running
	 * transaction's first callback installed.
	 */
	public OdiAdapter getAdapter() { return mETLHelper.getAdapter(); }

	/**
	 * Same as passing null: the other constructor then falls back to the default helper.
	 */
	protected OdiXMLParser()
	{
		this(null);
	}

	protected OdiXMLParser(ETLHelper pETLHelper)
	{
		super();
		// A null helper is replaced by the shared default from ETLHelper.getInstance(null, null).
		if (pETLHelper == null)
			mETLHelper = ETLHelper.getInstance(null, null);
		else
			mETLHelper = pETLHelper;
	}


	/**
	 * Always returns a MappingBuilderXMLParser. A null instance gives it the default helper;
	 * otherwise it gets a helper bound to that ODI instance.
	 */
	public static OdiXMLParser createParser(OdiInstance pOdiInstance)
	{
		return pOdiInstance == null ?
				new MappingBuilderXMLParser(ETLHelper.getInstance(null, null)) :
				new MappingBuilderXMLParser(ETLHelper.getInstance(pOdiInstance));
	}


	/**
	 * Passes a null helper, which the constructor turns into the default helper.
	 */
	public static OdiXMLParser createParser()
	{
		return new MappingBuilderXMLParser(null);
	}

	public void setDocumentLocator(Locator pLocator)
	{
		// Called by the SAX parser before the first event. Every error message and LocatorInfo
		// snapshot reads this field, and a nested xmlfile parse replaces it.
		m_locator = pLocator;
	}

	public void parseXMLString(String pXmlString, String pTag)
	{
		// A non-null tag makes startElement and endElementPreprocessing skip every element outside
		// a label of that name, apart from the root and always_execute labels.
		setRequiredTag(pTag);
		internalParseXMLString(pXmlString);

	}

	public void parseXML(String pPathName, String pTag)
	{
		setRequiredTag(pTag);
		// Same label filtering as for strings, applied to a script file.
		internalParseXML(pPathName);
	}

	public void parseXMLString(String pXmlString)
	{
		// Clears any label set by an earlier call, so every element runs.
		setRequiredTag(null);
		internalParseXMLString(pXmlString);
	}

	protected void internalParseXMLString(String pXmlString)
	{
		StringReader reader = new StringReader(pXmlString);
		InputSource source = new InputSource(reader);
		// The public id is 'internal string: ' plus the first 20 characters and '...'. For a
		// script starting '<odixml><transaction>' this gives 'internal string:
		// <odixml><transaction...'. Math.min lets a string shorter than 20 characters through
		// whole.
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
			stream = new FileInputStream(xmlFile);
		}
		catch (FileNotFoundException ex)
		{
			ex.printStackTrace();
			// A missing file is printed and rethrown unchecked as OdiRuntimeException, before any
			// parser is created.
			throw new OdiRuntimeException(ex);
		}
		InputSource source = new InputSource(stream);
		// Only the last path segment goes into the public id. With '/' as the separator,
		// '/scripts/topo.xml' is reported as 'file topo.xml'.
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

			// A new factory is built on each call, so every nested xmlfile parse gets its own
			// parser.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Secure processing is on and external general and parameter entities are off, so
			// entity references in a script are not fetched from outside the document.
			spf.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
			// do not resolve external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			parser = spf.newSAXParser();
			return parser;
		}
		catch (SAXException e)
		{
			// Both configuration failures are logged at SEVERE and converted to the unchecked
			// OdiRuntimeException.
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
			// Runs before every parse, nested xmlfile parses included. Checked exceptions from the
			// helper are wrapped in RuntimeException.
			getETLHelper().init();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Synchronized so only one thread drives this instance's shared state at a time. A nested
	 * xmlfile parse re-enters on the same thread, which the monitor allows.
	 */
	public synchronized void parseXML(InputSource pXmlSource)
	{
		SAXParser parser = null;

		JAVA_LOGGER.log(Level.INFO, "Begin parsing odi xml: "
				+ pXmlSource.getPublicId());
		parser = getParser();

		// A nested parse swaps m_locator through setDocumentLocator, so the outer locator is saved
		// here and restored after the inner parse succeeds. On failure m_locator stays at the
		// inner position, and the error message reports that position.
		Locator oldLocator = m_locator;

		try
		{
			init();
			parser.parse(pXmlSource, this);
			m_locator = oldLocator;
			// Flushes the trace written by generateJavaElement once the document is done.
			if (m_javaGenFile != null)
				m_javaGenFile.flush();
		}
		catch (SAXException e)
		{
			// Uses m_locator's current position, which after a failed nested parse belongs to the
			// inner document.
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
			// Without a locator no position can be given, so the exception is printed and rethrown
			// unchanged.
			if (m_locator == null)
			{
				e.printStackTrace();
				throw e;
			}
			// After a transaction failure m_locator has been pointed at the failing callback's
			// element, so the reported position is that element's, not the closing tag's.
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
	 * Reports an exception at the current parser position. A SAXException or a checked exception
	 * is wrapped in OdiRuntimeException; a RuntimeException is logged and rethrown as the same
	 * object. m_locator must be set.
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


	public void setRequiredTag(String pTagName)
	{
		JAVA_LOGGER.log(Level.INFO, "Executing label: " + pTagName);
		// Null switches label filtering off.
		m_requiredLabel = pTagName;
	}

	public void setGlobalIdRequired(boolean pValue)
	{
		// Only stored and returned in this class.
		m_isGlobalIdRequired = pValue;
	}

	public boolean isGlobalIdRequired()
	{
		return m_isGlobalIdRequired;
	}

	private boolean m_isGlobalIdRequired = false;
	/**
	 * Live SAX locator, or the position of a failed callback after a transaction error; read by
	 * every error message.
	 */
	protected Locator m_locator = null;
	/**
	 * Label name requested by the caller, or null when all labels run.
	 */
	private String m_requiredLabel = null;
	/**
	 * Name of the label element currently open, or null outside labels; compared with
	 * m_requiredLabel.
	 */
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
	/**
	 * Callback queued by the open project element. getKMImportTxn copies it into a newly created
	 * KM import transaction so the project exists when imports for it run. It is cleared when the
	 * project element ends.
	 */
	protected ITransactionCallback m_createProjectCallback = null;

	/**
	 * Position of the element whose callback or runnable started most recently. When executeAll
	 * throws, it names the element that failed.
	 */
	protected LocatorInfo m_txnLocatorInfo = null;
	/**
	 * Set by the dataserver callback; read by the physicalschema callbacks nested in it and by the
	 * dataserver end callback.
	 */
	private OdiDataServer m_currentDataServer = null;
	/**
	 * Set by the context callback. The contextmapping end callback maps into it, and
	 * remove_context falls back to it.
	 */
	private OdiContext m_currentContext = null;
	/**
	 * This field and the next three are filled by the contextlogicalschema, contextphysicalschema,
	 * contextlogicalagent and contextphysicalagent callbacks. The contextmapping end callback
	 * consumes them in pairs and clears the pair it used.
	 */
	private OdiLogicalSchema m_currentContextLogicalSchema = null;
	private OdiPhysicalSchema m_currentContextPhysicalSchema = null;
	private OdiLogicalAgent m_currentContextLogicalAgent = null;
	private OdiPhysicalAgent m_currentContextPhysicalAgent = null;
	/**
	 * Set by the model callback. Datastore and column callbacks read it; the column callback uses
	 * its technology to look up data types.
	 */
	private OdiModel m_currentModel = null;
	private OdiModelFolder m_currentModelFolder = null;
	/**
	 * Set by the datastore callback and read by the column, partition, key and reference callbacks
	 * nested in it.
	 */
	private OdiDataStore m_currentDataStore = null;
	/**
	 * Datastore that a reference points to; the referencecolumn callback looks up foreign columns
	 * in it.
	 */
	private OdiDataStore m_currentForeignDataStore = null;
	private OdiColumn m_currentColumn = null;
	/**
	 * Set by mainpartition and read by the subpartition callbacks nested in it.
	 */
	private OdiMainPartition m_currentMainPartition = null;
	private OdiSubPartition m_currentSubPartition = null;
	/**
	 * Key built by the key callback; keycolumn callbacks add columns to it.
	 */
	private OdiKey m_currentKey = null;
	/**
	 * Reference built by the reference callback; referencecolumn callbacks add column pairs to it.
	 */
	private OdiReference m_currentReference = null;
	/**
	 * Set when the project callback runs and cleared by the project end callback. Folder, user
	 * function, sequence, variable and KM import callbacks read it.
	 */
	protected OdiProject m_currentProject = null;
	/**
	 * Set while parsing, not in a callback, so setlkm, setikm and setckm can capture the code when
	 * they queue KM imports that run before the main transaction's callbacks.
	 */
	protected String m_currentProjectCode = null;
	/**
	 * Interface that every interface child callback modifies; the interface end callback prepares
	 * it for persisting.
	 */
	private OdiInterface m_currentInterface = null;
	/**
	 * Load plan found or created by the loadplan callback; loadplanstep navigates inside it.
	 */
	private OdiLoadPlan m_currentLoadPlan = null;
	/**
	 * Step reached by the last loadplanstep callback. The next loadplanstep starts from it, or
	 * from the root step when it is null.
	 */
	private OdiLoadPlanStep m_currentLoadPlanStep = null;
	/**
	 * Scenario tags collected by a loadplanstep with regenerate set. The after-transaction
	 * runnable regenerates them and clears the field.
	 */
	private List<Tag> m_currentLoadPlanTags = null;
	/**
	 * Package the step callbacks add to; the package end callback persists it.
	 */
	private OdiPackage m_currentPackage = null;
	/**
	 * Folder set by the folder callback; interface, package and nested folder callbacks use it.
	 */
	protected OdiFolder m_currentFolder = null;
	/**
	 * Source set returned by setInterfaceLKM; lkmoption callbacks apply their options to it.
	 */
	private SourceSet m_currentSourceSet = null;
	/**
	 * Function set by the userfunction callback; userfunctionimpl callbacks add implementations to
	 * it.
	 */
	private OdiUserFunction m_currentUserFunction = null;
	private OdiDataStoreFormatType m_currentFormatType = null;
	/**
	 * Target returned by setInterfaceIKM; ikmoption callbacks apply their options to it.
	 */
	private OdiInterface.TargetDataStore m_currentTargetDataStore = null;
	/**
	 * KM import path from the project element, passed on when LKMs, IKMs and CKMs are set on
	 * interfaces.
	 */
	private String m_kmImportPath = null;
	/**
	 * Built from jdbcconnection and connection elements: directly when outside a transaction,
	 * inside callbacks otherwise. It is consumed and cleared by admin, reposusercreation,
	 * repository, dataserver and checkresults, and read by start_agent and kill_agent.
	 */
	private ETLHelper.ConnectionInfo m_currentConnectionInfo = null;
	/**
	 * User and password from the last odiuser element. Repository attributes give way to it, and
	 * agent info copies it.
	 */
	private ETLHelper.OdiUserInfo m_currentOdiUserInfo = null;
	/**
	 * SQL lines gathered from statement elements; admin and reposusercreation hand them to the
	 * helper and reset the list.
	 */
	private List<ETLHelper.SqlLineInfo> m_sqlLineList = null;
	/**
	 * Admin settings prepared by reposusercreation, or by an admin element outside a transaction,
	 * and passed along when a repository element creates or connects a repository.
	 */
	private ETLHelper.AdminConnectionInfo m_adminConnectionInfo = null;
	/**
	 * Attributes of the element now ending, taken from the attribute stack by
	 * endElementPreprocessing. endElement reads its attributes from here, since SAX passes none at
	 * the end tag.
	 */
	protected HashMap<String, String> m_currentAttributes = null;
	/**
	 * Name used in missing-property errors; set to 'file:' plus the path when the bundle comes
	 * from a file.
	 */
	private String m_currentResourceBundleName = null;
	/**
	 * Second source for ${key} substitution after user properties, and the first place
	 * propertyexists looks.
	 */
	private ResourceBundle m_currentResourceBundle = null;
	/**
	 * A LinkedHashMap, so properties keep their insertion order when iterated.
	 *
	 * Insertion-ordered, so user-defined properties keep the order they appear in the XML.
	 */
	protected HashMap<String, Object> m_currentUserDefinedProperties = new LinkedHashMap<String, Object>();
	/**
	 * Agent connection info built at the end of an agent element. start_agent, kill_agent and the
	 * execute elements read it, and executions clear it.
	 */
	private ETLHelper.AgentInfo m_currentAgentInfo = null;
	/**
	 * Current node in the load-balancing agent tree. physicalagent callbacks descend into a new
	 * child, and the physicalagent end callback returns to the parent.
	 */
	private PhysicalAgentInfo m_currentPhysicalAgentInfo = null;
	/**
	 * True between the loadbalancingagents start and end callbacks; only then are new agents
	 * recorded as children of the enclosing agent.
	 */
	private boolean m_isProcessingLoadBalancingAgents = false;
	/**
	 * Query from a query element, run by the enclosing checkresults.
	 */
	private String m_currentQueryText = null;
	/**
	 * Session created by execute_interface or journalize and run afterwards through
	 * executeSession.
	 */
	private BigInteger m_currentSessionId = null;
	/**
	 * Attribute map of the latest executionparams element, which supplies contextcode, loglevel
	 * and simulation to the execute elements; cleared after each execution element.
	 */
	private HashMap<String, String> m_currentExecutionParams = null;
	/**
	 * This field and the next three hold the gold and results locations from goldfile and
	 * resultsfile elements. checkresults prefers them over its own attributes, and checkcodegen
	 * uses them directly.
	 */
	private String m_currentGoldPath = null;
	private String m_currentGoldFileName = null;
	private String m_currentResultsPath = null;
	private String m_currentResultsFileName = null;
	/**
	 * True between the start and end of an if element. else is rejected while this is false, so an
	 * else must be nested inside its if.
	 */
	private boolean m_processingIf = false;
	/**
	 * When false, startElement skips every element except label, if and else, and
	 * endElementPreprocessing skips their ends to match.
	 */
	private boolean m_conditionalExecution = true;
	/**
	 * Set by an always_execute label so its content runs even when a different label was
	 * requested.
	 */
	private boolean m_alwaysExecuteLabel = false;
	/**
	 * Names of always_execute labels already honoured. A second label with the same name and
	 * always_execute does not set the flag again.
	 */
	private Collection<String> m_executedLabels;
	/**
	 * Controls FINEST statement logging and is passed to executeAdmin; changed by the
	 * scriptlogging element.
	 */
	private boolean m_scriptLoggingEnabled = true;

	/**
	 * Holds the steps created within the current package, with the most recent one on top as the
	 * parent for the next step.
	 *
	 * Steps are pushed elsewhere; the end of a step element pops inside its transaction callback,
	 * so pushes and pops must stay balanced within one transaction.
	 */
	private Stack<Step> m_stepStack = new Stack<Step>();
	/**
	 * Last object a callback or setReturnValue recorded, such as a model, column, project or
	 * folder; returned by startElementWithReturn and getReturnValue.
	 */
	private Object m_returnValue = null;
	/**
	 * Template found or created by the templateComponent or km_template callback; cleared at the
	 * end of templateComponent.
	 */
	protected OdiKMTemplate m_currentKMTemplate = null;
	/**
	 * Optional cache; templates created by km template callbacks are added to it.
	 */
	private KMTemplateRegistry m_currentKMTemplateRegistry = null;
	/**
	 * Open elements that passed the control checks, with the root at the bottom and the current
	 * element on top. Parent checks count positions from the top.
	 */
	protected Stack<ElementInfo> m_elementStack = new Stack<ElementInfo>();

	/**
	 * Parallel to m_elementStack and pushed and popped with it; holds each open element's
	 * converted attributes.
	 */
	protected Stack<HashMap<String, String>> m_attributeStack = new Stack<HashMap<String, String>>();

	/**
	 * Set when startElement returned without pushing, so callers can tell the element was a
	 * control element or was skipped.
	 */
	protected boolean m_startElementAborted = false;

	/**
	 * Logs at FINEST only while script logging is on; pLocator must be non-null.
	 */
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

	/**
	 * User-defined properties are the first source searched by getPropertyValue and may hold
	 * values of any type, not only the Strings the property element stores.
	 */
	public void setUserDefinedPropertyValue(String pPropName, Object pValue)
	{
		m_currentUserDefinedProperties.put(pPropName, pValue);
	}

	public void setCurrentKMTemplateRegistry(KMTemplateRegistry pTemplateRegistry)
	{
		m_currentKMTemplateRegistry = pTemplateRegistry;
	}

	/**
	 * Runs the element as usual and returns m_returnValue. Inside a transaction the callback that
	 * would set it has only been queued, so the value returned comes from work already executed.
	 */
	public Object startElementWithReturn(String pUri, String pLocalName, String pName, Attributes pAttributes) throws SAXException {
		startElement(pUri, pLocalName, pName, pAttributes);
		return m_returnValue;
	}

	/**
	 * Created on first use in a transaction and put at index 0 of m_currentTxnList, so the end of
	 * the transaction runs KM imports before the main callbacks. It needs the list set up by a
	 * transaction element, and it is reset at each transaction start and end.
	 */
	public MultiCallTransactionTemplate getKMImportTxn() {
		if (m_currentKMImportTxn == null) {
			m_currentKMImportTxn =
					new MultiCallTransactionTemplate(getETLHelper().getOdiInstance().getTransactionManager());
			m_currentTxnList.add(0, m_currentKMImportTxn);
			// Running project creation first lets imports that target the project code find the
			// project.
			if (m_createProjectCallback != null) {
				m_currentKMImportTxn.addCallback(m_createProjectCallback);
			}
		}
		return m_currentKMImportTxn;
	}

    /**
     * Handles one opening tag in three stages: control elements are dealt with and return at once,
     * filtered elements return when a condition or label excludes them, and the rest are pushed
     * and dispatched by name. Most repository elements only queue callbacks on the open
     * transaction, reading their attributes now, so missing ones fail with the element's position,
     * and capturing a LocatorInfo for error reporting. The callbacks read and write the m_current*
     * fields when the transaction runs, so their document order is their execution order.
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

        // label must sit directly under odixml and outside a transaction. It is never pushed, so
        // the top of the element stack here is its parent, and its end is filtered out before any
        // pop.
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
            // Only the exact text 'true' counts.
            boolean always_execute = ((always_executeStr != null) && always_executeStr.equals("true"));

            if (m_executedLabels == null) {
                m_executedLabels = new ArrayList<String>();
            }

            // The first label with a given name and always_execute='true' runs even when another
            // label was requested; a later label with the same name does not set the flag again.
            if (always_execute && !m_executedLabels.contains(m_currentLabel)) {
                m_executedLabels.add(m_currentLabel);
                m_alwaysExecuteLabel = true;
            }

            m_startElementAborted = true;
            return;
        }
        else if (pName.equals("if")) {
            // if is not pushed either. redirectmode is compared with OdiInterface.isRedirectMode()
            // written as 'true' or 'false': with redirectmode='true' while redirect mode is off,
            // the body is skipped and propertyexists is not checked.
            m_processingIf = true;

            String redirectmode = getAttributeNoErr(convertedAttrs, pName, "redirectmode");
            if ((redirectmode != null) && !String.valueOf(OdiInterface.isRedirectMode()).equals(redirectmode)) {
                m_conditionalExecution = false;
                m_startElementAborted = true;
                return;
            }

            // propertyexists needs the key in the resource bundle or in the system properties;
            // user properties and the environment are not consulted here.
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

            // else toggles the condition at its start and again at its end, and the enclosing if
            // resets it to true at its end. With a false condition, the if body is skipped, the
            // else start turns it true so the else body runs, the else end turns it false, and the
            // if end turns it true. With a true condition, the else body is skipped and the else
            // end restores true.
            if (!m_processingIf) {
                throw new SAXException("Element 'else' found, but no parent 'if' element exists for this element.");
            }

            m_conditionalExecution = !m_conditionalExecution;

            m_startElementAborted = true;
            return;
        }
        else {
        	// A false condition also skips resourcebundle, property, sys_property and xmlfile.
        	if (!m_conditionalExecution) {
                m_startElementAborted = true;
        		return;
        	}

        	// resourcebundle replaces the current bundle. A name is tried through
        	// ResourceBundle.getBundle first, and a failure there only logs a warning; a file is
        	// read only when no bundle was loaded by name.
        	if (pName.equalsIgnoreCase("resourcebundle")) {

                m_currentResourceBundle = null;

                logStatement(pName, m_locator);

                // Either a "name" or "filename" attribute must be present
                m_currentResourceBundleName = getAttributeNoErr(convertedAttrs, pName, "name");

                String fileName = getAttributeNoErr(convertedAttrs, pName, new String[] {"filename", "file"});

                if ((m_currentResourceBundleName == null) && (fileName == null)) {
                	throw new SAXException("The 'resourcebundle' element must have a 'name' or 'filename' attribute.");
                }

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

                	// The text '$ADE_VIEW_ROOT' in the file name is replaced by that environment
                	// variable when it is set and non-empty. For example,
                	// '$ADE_VIEW_ROOT/p/a.properties' with the variable set to '/v' becomes
                	// '/v/p/a.properties', and then each '/' turns into the platform separator.
                	String adeViewRoot = System.getenv("ADE_VIEW_ROOT");

                	if (adeViewRoot != null) {
                		if (adeViewRoot != null && adeViewRoot.length() > 0) {
                			fileName = fileName.replaceAll("\\$ADE_VIEW_ROOT", adeViewRoot);
                		}
                	}

                	fileName = fileName.replace('/', File.separatorChar);

                	// This name, with its 'file:' prefix, is what later missing-property errors
                	// report.
                	m_currentResourceBundleName = "file:" + fileName;

                	File file = new File(fileName);

                	// A missing file is fatal, unlike a bundle name that cannot be loaded.
                	if (!file.exists()) {
                		throw new OdiRuntimeException("Resource bundle file " + fileName + " does not exist!");
                	}

        			try {
            			m_currentResourceBundle = new PropertyResourceBundle(new BufferedInputStream(new FileInputStream(file)));
        			} catch (IOException ex) {
        				throw new OdiRuntimeException("Resource bundle file '" + fileName + "' cannot be read.");
        			}
                }

                // Reached with no bundle only when a name failed to load and no file name was
                // given.
                if (m_currentResourceBundle == null) {
                    throw new OdiRuntimeException("Resource bundle '" + m_currentResourceBundleName + "' cannot be found.");
                }

                JAVA_LOGGER.log(Level.INFO, "Resource bundle '" + m_currentResourceBundleName + "' found!");

                m_startElementAborted = true;

                return;
        	}
        	else if (pName.equals("property")) {

        		// property stores the value as a String in the user-defined properties, where
        		// later ${key} references find it before the resource bundle. With ignoreError set
        		// to 'TRUE' in any case, a missing attribute or a failed substitution is logged
        		// and skipped.
        		logStatement(pName, m_locator);

        		String ignoreError = getAttributeNoErr(convertedAttrs, pName, "ignoreError");

                String name = "";

                try {
            		name = getAttribute(convertedAttrs, pName, new String[] {"name", "key"});
        			String value = getAttribute(convertedAttrs, pName, "value");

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

        		// sys_property sets a JVM-wide system property, visible to later substitutions and
        		// to all other code in the process.
        		logStatement(pName, m_locator);

        		String name = getAttribute(convertedAttrs, pName, new String[] {"name", "key"});
    			String value = getAttribute(convertedAttrs, pName, "value");

    			System.setProperty(name, value);

                m_startElementAborted = true;
                return;
        	}
        	else if (m_requiredLabel != null && !m_requiredLabel.equals(m_currentLabel) && !pName.equals("odixml") && !m_alwaysExecuteLabel) {
                // Label filtering comes after the property elements, so resourcebundle, property
                // and sys_property take effect even inside labels that were not requested. For
                // example, with 'topo' requested, every other element inside a label named
                // 'design' is skipped here and again in endElementPreprocessing.
                m_startElementAborted = true;
                return;
        	}

        	// xmlfile parses another script in place. resourceName wins over pathName, which
        	// stands in for it when absent. The stream is first looked up as a file, relative to
        	// the working directory and then under the ADE_VIEW_ROOT source tree when that
        	// variable is set; then as a class-relative resource; then through the class loader. A
        	// missing file is a warning, not an error.
        	if (pName.equals("xmlfile")) {
                String resourceName = getAttributeNoErr(convertedAttrs, pName, "resourceName");
                String pathName = getAttributeNoErr(convertedAttrs, pName, "pathName");
                // The value is discarded, but fetching it still resolves any ${key} in it and
                // fails on an unknown key.
                getAttributeNoErr(convertedAttrs, pName, "failOnError");

                if ((resourceName == null) && (pathName == null)) {
                    throw new SAXException("The xmlfile element must have either a resourceName or pathName attribute.");
                }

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

                InputSource xmlSource = new InputSource(xmlStream);
                xmlSource.setPublicId((resourceName == null) ? pathName : resourceName);
                // The nested document runs with this parser's state: an open transaction receives
                // its callbacks, and its properties, bundle and label settings stay in effect
                // afterwards.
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
        // Only elements that passed all the checks above are pushed. endElementPreprocessing
        // applies the same checks, so pushes and pops stay paired.
        m_attributeStack.push(convertedAttrs);

        // statement logs itself further down, and only when its loggingenabled attribute allows.
        if (!"statement".equals(pName)) {
        	logStatement(pName, m_locator);
        }

        if(pName.equals("odixml")) {
            // The root element needs no further processing.
        }
        else if (pName.equals("admin")){
            // admin may appear at the top, in a transaction or in an execution block; its SQL runs
            // at its end.
            assertProcessingParents(pName, new String[] {"odixml", "transaction", "execution"});
        }
        else if (pName.equals("statement")) {
            // statement adds one SQL line for the enclosing admin or reposusercreation.
            // ignore_error, exit_on_error and on_success need exactly 'true'; loggingenabled
            // defaults to true and accepts any case.
            assertProcessingParents(pName, new String[] {"admin", "reposusercreation"});

            String text = getAttribute(convertedAttrs, pName, "text");

            String ignoreerrorStr = getAttributeNoErr(convertedAttrs, pName, "ignore_error");
            boolean ignoreerror = (ignoreerrorStr != null) && ignoreerrorStr.equals("true");

            String exitonerrorStr = getAttributeNoErr(convertedAttrs, pName, "exit_on_error");
            boolean exitonerror = (exitonerrorStr != null) && exitonerrorStr.equals("true");
            
            String onsuccessStr = getAttributeNoErr(convertedAttrs, pName, "on_success");
            boolean onsuccess = (onsuccessStr != null) && onsuccessStr.equals("true");

            String loggingenabledStr = getAttributeNoErr(convertedAttrs, pName, "loggingenabled");
            boolean loggingenabled = (loggingenabledStr == null) || "true".equalsIgnoreCase(loggingenabledStr);

            if (loggingenabled) {
                logStatement(pName, m_locator);
            }

            // Outside a transaction the line is added now. Inside one it is added when the
            // callback runs, ahead of the admin end callback, queued later, that consumes the
            // list.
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
        	// Nothing happens until the end tag, after the jdbcconnection, connection and odiuser
        	// children have filled the connection and user fields.
        	assertProcessingParent(pName, "odixml");
        }
        else if (pName.equals("release")) {
        	assertProcessingParent(pName, "odixml");
            // Runs immediately during parsing, whether or not a transaction is open; checked
            // failures become RuntimeException.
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

            // design reads the raw SAX attributes, with the same case fallback and substitution as
            // the map lookups. uilog='true' in any case registers the script logger at the given
            // loglevel. Otherwise the log is reset unless resetlog is 'false' in any case, so a
            // bare design element resets it.
            String uilog = getAttributeNoErr(pAttributes, pName, "uilog");
            String reset = getAttributeNoErr(pAttributes, pName, "resetlog");
            String loglevel = getAttributeNoErr(pAttributes, pName, "loglevel");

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
            // Transactions do not nest: a second transaction before the first ends is an error,
            // and so is one under admin.
            if (m_currentTxn != null) {
                String errMsg = "Attempt to start new transaction before old one is done.";
                JAVA_LOGGER.log(Level.SEVERE, errMsg);
                throw new SAXException(errMsg);
            }

            if (isProcessingParent("admin")) {
                throw new SAXException("Starting a new transaction inside an admin element is not supported at this time.");
            }

            String rollbackonlyStr = getAttributeNoErr(convertedAttrs, pName, "rollbackonly");
            // rollbackonly='TRUE' in any case marks the whole transaction rollback-only when its
            // first callback runs, so its changes are not kept.
            final boolean rollbackonly = "TRUE".equalsIgnoreCase(rollbackonlyStr);

            if (m_currentTxnList == null) {
                m_currentTxnList = new ArrayList<MultiCallTransactionTemplate>();
            }
            // Each transaction starts with an empty list and no KM import transaction;
            // getKMImportTxn may later insert one at the front.
            m_currentTxnList.clear();

            m_currentKMImportTxn = null;

            OdiInstance instance = getETLHelper().getOdiInstance();

            // A repository connection must exist first; without an ODI instance there is no
            // transaction manager.
            if (instance == null) {
                throw new OdiRuntimeException(
                    "Cannot start a new transaction without an ODI instance. A repository connection may not have been established.");
            }

            m_currentTxn = new MultiCallTransactionTemplate(instance.getTransactionManager());
            final MultiCallTransactionTemplate txn = m_currentTxn;
            // The helper learns of the transaction now, while parsing, and again when the first
            // callback runs.
            getETLHelper().setCurrentTxn(txn);
            m_currentTxnList.add(m_currentTxn);

            LocatorInfo locInfo = new LocatorInfo(m_locator);
            // Queued first, so it runs before any other callback of this transaction. It applies
            // rollback-only and gives the helper an adapter over the transactional entity manager,
            // which later callbacks then use through getAdapter.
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

            // Attributes are read now, so a missing one fails at parse time with the element's
            // position; the callback only does the repository work.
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
        	// hostport must parse as an int. maxconcurrent must be present but may be empty, which
        	// leaves the limit null; appname and protocol are optional.
        	assertTxn(pName);
        	assertProcessingParents(pName, new String[] {"topology", "loadbalancingagents"});

            String name = getAttribute(convertedAttrs, pName, "name");
            String hostname = getAttribute(convertedAttrs, pName, "hostname");
            String hostportStr = getAttribute(convertedAttrs, pName, "hostport");
            final int hostport = getIntValue(pName, "hostport", hostportStr);
            String appname = getAttributeNoErr(convertedAttrs, pName, "appname");
            String maxconcurrentStr = getAttribute(convertedAttrs, pName, "maxconcurrent");

            Integer maxconcurrentInt = null;

            if ((maxconcurrentStr != null) && (maxconcurrentStr.length() > 0)) {
                maxconcurrentInt = getIntValue(pName, "maxconcurrent", maxconcurrentStr);
            }

            final Integer maxconcurrentInt2 = maxconcurrentInt;

            String protocol = getAttributeNoErr(convertedAttrs, pName, "protocol");

            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    // Each agent becomes a node under m_currentPhysicalAgentInfo, is listed as a
                    // child only inside loadbalancingagents, and then becomes the current node;
                    // the physicalagent end callback climbs back up. A null agent leaves the tree
                    // untouched.
                    OdiPhysicalAgent physAgent =
                        getETLHelper().findOrCreatePhysicalAgent(name, appname, hostname, hostport, protocol, maxconcurrentInt2);

                    if (physAgent != null) {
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
            // classpath, pigexectype and username are optional and applied only when present.
            // Connection settings come from child elements and are applied by the dataserver end
            // callback.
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
                    // Found by technology and name, or created; nested physicalschema callbacks
                    // and the end callback use this data server.
                    m_currentDataServer =
                        getETLHelper().findOrCreateDataServer(technology, name);
                    if (classpath != null) {
                        m_currentDataServer.setClasspath(classpath);
                    }
                    if (username != null) {
                        m_currentDataServer.setUsername(username);
                    }

                    // 'L' or 'LOCAL MODE' in any case selects PigExecutionType.LOCAL; any other
                    // value selects MAPREDUCE. Only an OdiPigDataServer takes this setting.
                    if (pigexectype != null && m_currentDataServer instanceof OdiPigDataServer) {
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

            // odiuser is recorded at once, so repository and agent ends handled while parsing can
            // use it. Inside a transaction the same value is set again by a callback and by an
            // after-transaction runnable, so work queued later in document order sees this user
            // when it runs, even if another odiuser element came in between.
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
            // Both attributes are required.
            final String driver = getAttribute(convertedAttrs, pName, "driver");
            final String url = getAttribute(convertedAttrs, pName, "url");

            // Outside a transaction the fields are set now for repository, admin, checkresults or
            // agent ends. Inside one, a callback sets them just before the dataserver or admin end
            // callback, queued later, consumes them.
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
            
            // Same split as jdbcconnection, for the credentials.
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

            // internalname defaults to name. The join flags go through Boolean.parseBoolean, so
            // only 'true' in any case turns one on, and an absent attribute leaves the
            // technology's setting untouched. orderdjoin and nonorderdjoin are read under those
            // exact names.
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
                            getETLHelper().setTechnologyNonOrderedJoin(techno, isNonOrderedJoin);
                        }

                        if(mixedjoin != null) {
                            boolean isMixedJoin = Boolean.parseBoolean(mixedjoin);
                            getETLHelper().setTechnologyMixedJoin(techno, isMixedJoin);
                        }

                        if(nestedjoinsubselect != null) {
                            boolean isNestedJoinSubselect = Boolean.parseBoolean(nestedjoinsubselect);
                            getETLHelper().setTechnologyNestedJoinSubselect(techno, isNestedJoinSubselect);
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
                    // Runs after the enclosing dataserver callback and attaches the schema to the
                    // m_currentDataServer that callback set.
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
            // The code is upper-cased, so 'dev' and 'DEV' name the same context. isDefault='true'
            // in any case makes this context the repository default.
            final String code = getAttribute(convertedAttrs, pName, "code").toUpperCase();

            final String isDefaultStr = getAttributeNoErr(convertedAttrs, pName, "isDefault");

            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    m_currentContext =
                        getETLHelper().findOrCreateContext(name, code);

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
        	// contextmapping only groups its four child lookups; the mapping itself is created by
        	// its end callback.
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
                    // A missing logical schema leaves the field null; the contextmapping end
                    // callback then fails unless a logical and physical agent pair was given
                    // instead.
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
                    // Either a missing data server or a missing schema fails here, naming the
                    // context code.
                    OdiDataServer dataServer =
                        getETLHelper().findDataServer(technology, dataserver);
                    m_currentContextPhysicalSchema = null;
                    if (dataServer != null) {
                        m_currentContextPhysicalSchema =
                            getETLHelper().findPhysicalSchema(dataServer, name);
                    }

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
                    // Visible through startElementWithReturn only once the transaction has run.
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
            // Codes are upper-cased. The logical schema is created when missing, so the failure
            // below only covers a helper that returns null.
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

                    // The JKM list is looked up before importKM runs, and the JKM set on the model
                    // is the first entry of that earlier list. When the list is empty, the model
                    // keeps the JKM it had.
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

                    // resourcename is applied only to datastores whose model technology is a file
                    // technology.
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
            // journalize runs its own session, so it is rejected inside a transaction; its work
            // happens at the end tag.
            txnError(pName);
        }
        else if (pName.equals("column")) {
        	assertTxn(pName);
        	assertProcessingParent(pName, "datastore");

            final String name = getAttribute(convertedAttrs, pName, "name");
            // The datatype is cut at its size part, so 'VARCHAR(30)' is looked up as 'VARCHAR'.
            // length falls back to precision when absent.
            final String datatype =
                getStrippedDatatype(getAttribute(convertedAttrs, pName, "datatype"));
            String lengthStr = getAttributeNoErr(convertedAttrs, pName, "length");

            if (lengthStr == null) {
                lengthStr = getAttributeNoErr(convertedAttrs, pName, "precision");
            }

            final String length = lengthStr;
            final String scale = getAttributeNoErr(convertedAttrs, pName, "scale");
            final String nullableStr = getAttributeNoErr(convertedAttrs, pName, "nullable");

            final boolean nullable = "TRUE".equalsIgnoreCase(nullableStr);

            final String mandatoryStr = getAttributeNoErr(convertedAttrs, pName, "mandatory");

            final String dataFormatStr = getAttributeNoErr(convertedAttrs, pName, "format");

            // mandatory defaults to true and is forced false by nullable='true' in any case. No
            // attributes give true, mandatory='false' gives false, and nullable='TRUE' gives false
            // whatever mandatory says.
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
                    // The type is looked up in the model's technology first, then by name in
                    // GENERIC_SQL and converted to that technology; if both fail, the column is
                    // rejected.
                    OdiDataType odiType = odiTechnology.getDataType(datatype);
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

                    // A non-numeric length or scale throws from getIntValue inside the
                    // transaction. A TIMESTAMP type with no length gets a null length; other types
                    // keep their current length.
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
                    // type must be exactly PRIMARY_KEY, ALTERNATE_KEY or INDEX; anything else
                    // throws from convertKeyTypeText.
                    getETLHelper().setKeyType(m_currentKey, convertKeyTypeText(type));

                    // active defaults to true. The check flags and indatabase change only when
                    // given, and only the exact text 'true' turns them on.
                    if (active != null) {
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
                    // The column must exist in the current datastore and belong to the key's
                    // datastore; otherwise the message names both model-qualified datastores.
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
                    String foreignDataStoreModelCode = m_currentDataStore.getModel().getCode();
                    String foreignDataStoreName2 = foreignDataStoreName;

                    // A dotted name is split into model code and datastore name, so 'SALES.ORDERS'
                    // looks up ORDERS in model SALES. Parts after a second dot are ignored, and a
                    // plain name is searched in the current datastore's model.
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
                    // A missing or empty type means DB_REFERENCE; other values must be exactly
                    // DB_REFERENCE, ODI_REFERENCE or COMPLEX_REFERENCE.
                    if(type == null || type.length() == 0)
                        type2 = "DB_REFERENCE";

                    m_currentReference.setReferenceType(convertReferenceTypeText(type2));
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
                    // Both columns must exist: the primary one in the current datastore, the
                    // foreign one in the datastore named by the enclosing reference.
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
            // Recorded now so KM import callbacks queued under this project can capture the code.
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
            // Kept so getKMImportTxn can run project creation in the KM import transaction as
            // well.
            m_createProjectCallback = callback;
        }
        else if (pName.equals("folder")) {
            assertTxn(pName);
            assertProcessingParents(pName, new String[] {"project", "folder"});

            // The direct parent decides the branch when the callback runs: under project a
            // top-level folder is used, otherwise a subfolder of m_currentFolder as the enclosing
            // folder's callback left it. getProcessingParent returns the element right below this
            // one, so a transaction element in between counts as the parent.
            final String processingParent = this.getProcessingParent();
            final String name = getAttribute(convertedAttrs, pName, "name");
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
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
            // Name, functionString and groupName are required, globalId is optional.
            final String name = getAttribute(convertedAttrs, pName, "name");
            final String functionString = getAttribute(convertedAttrs, pName, "functionString");
            final String groupName = getAttribute(convertedAttrs, pName, "groupName");
            final String globalId = getAttributeNoErr(convertedAttrs, pName, "globalId");
            // isProcessingParent matches any ancestor, so a function anywhere under project
            // belongs to that project; otherwise projectCode stays null and the function is
            // global.
            final boolean isInProject = isProcessingParent("project");

            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;

                    String projectCode = null;

                    if (isInProject && (m_currentProject != null)) {
                        projectCode = m_currentProject.getCode();
                    }

                    m_currentUserFunction =
                        getETLHelper().findOrCreateUserFunction(projectCode, name, functionString, groupName, globalId);

                    // String and group are applied even when an existing function is found; the
                    // global id is set only when given.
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
            // Both flags are required; Boolean.valueOf turns anything but 'true' in any case into
            // false. Every format type created or updated here is marked seeded.
            final String isHiveType = getAttribute(convertedAttrs, pName, "isHiveType");
            final String isGenericType = getAttribute(convertedAttrs, pName, "isGenericType");

            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;

                    m_currentFormatType =
                        getETLHelper().findOrCreateFormatType(name, globalId);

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
            // When contextcode is absent, getAttributeNoErr returns the default context's code.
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

            // Each indicator is set only when its attribute is present, to true only for 'TRUE' in
            // any case; all three use the optional logical schema.
            final String ontarget = getAttributeNoErr(convertedAttrs, pName, "ontarget");
            final String distinctrow = getAttributeNoErr(convertedAttrs, pName, "distinctrow");
            final String onuserschema = getAttributeNoErr(convertedAttrs, pName, "onuserdatabaseschema");
            final String logicalschema = getAttributeNoErr(convertedAttrs, pName, "logicalschema");

            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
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
        	// The transaction is required, and checked, when this element ends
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

            // branch is optional and matters only for a step nested in another step.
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
                    // The step on top of the stack, if any, is the parent. The new step is pushed
                    // for its own children and popped by the step end callback.
                    if (m_stepStack.size() > 0) {
                        parentStep = m_stepStack.peek();
                    }
                    m_stepStack.add(newStep);


                	// With no parent, or a package with no steps, the step becomes the package's
                	// first step. Otherwise it follows its parent on 'SUCCESS' or 'FAILURE' in any
                	// case; with another branch or none it is not linked to the parent.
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
            // The flag is raised only through a callback, so this element has an effect only
            // inside a transaction.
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
            // The whole converted map is kept, each name under its original and upper-case form.
            // Inside a transaction it is set again by a callback and by an after-transaction
            // runnable, so execution callbacks and runnables queued later find these parameters
            // when they run, even though the execute elements clear the field while parsing.
            final HashMap<String, String> executionParams = convertedAttrs;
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
                    // Found or created by name on the current interface, with the set operator
                    // given.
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
                    // The model code is upper-cased; alias is optional.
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
            final boolean create = (createStr != null) && createStr.equals("true");

            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    // create='true' exactly lets the helper create the target datastore.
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
                        // A failing mapping is logged with its expression and target column before
                        // the exception ends the transaction.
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

            // The property array holds one entry per flag set: ordered alone gives ['ORDERED'],
            // natural alone ['NATURAL'], both ['ORDERED','NATURAL'], neither an empty array.
            if (isOrdered || isNatural) {
                numJoinProps = 1;
            }
            if (isOrdered && isNatural) {
                numJoinProps = 2;
            }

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
            // Only the exact text 'true' selects the lookup.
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
            // value is required, and only the exact text 'true' sets the indicator.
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
            // The project code is captured now because m_currentProject is set only once callbacks
            // run. The import goes into the KM import transaction, which executes before this
            // transaction's own callbacks.
            final String currentProjectCode = m_currentProjectCode;
            ITransactionCallback preTxnCallback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    getETLHelper().importKM(currentProjectCode, "LKM", kmname, kmimportpath); 
                    return null;
                }
            };
            getKMImportTxn().addCallback(preTxnCallback);
            

            // The LKM is set in the main transaction, with the project's import path rather than
            // this element's.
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
                    // Exactly 'true' or 'false' become Boolean values; any other text is passed on
                    // as a String.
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
            // Same pattern as setlkm: import first in the KM import transaction, then set the IKM
            // in the main one.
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

            // The element name picks the KM type. The import goes to the current project, or to no
            // project when the callback runs outside one.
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
                    // Unlike lkmoption, 'true' and 'false' are matched in any case.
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

            // kmoption is already on the stack, so the entry below it is its parent, which decides
            // the KM type.
            final String parenttype =
                m_elementStack.get(m_elementStack.size()-2).getName();
            final String name = getAttribute(convertedAttrs, pName, "name");
            final String valuestr = getAttribute(convertedAttrs, pName, "value");
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    // Only 'true' in any case gives true; every other value, numbers included,
                    // gives false.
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

            // Reads the raw SAX attributes, with the same case fallback and substitution as the
            // map lookups; alternatives are taken in the order listed.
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

                		// Technology 'GENERIC' or empty means no technology; any other code must
                		// exist, or the callback fails.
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

                    	// Language 'NONE' in any case or empty means no language; any other name
                    	// must exist.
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

                    	// Looked up by name, technology and language first. If that fails and a
                    	// global id is given, it is looked up by global id, and a template found
                    	// that way takes the new name.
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

                    	// A new template is persisted right away and added to the registry cache
                    	// when one is set.
                    	if (m_currentKMTemplate == null) {
                    		m_currentKMTemplate = getETLHelper().createKMTemplate(name, technoCode, baseLanguageName);
                    		getAdapter().persist(m_currentKMTemplate);
                    		if (m_currentKMTemplateRegistry != null) {
                    			m_currentKMTemplateRegistry.addTemplateToCache(m_currentKMTemplate);
                    		}
                    	}

                    	// A global id also marks the template seeded.
                    	if (globalId != null) {
                    		callSetGlobalId(m_currentKMTemplate, globalId);
                    		m_currentKMTemplate.setIsSeeded(true);
                    	}

                    	// The text is cleared here and replaced only when templateText is given,
                    	// so running the element without it leaves an empty text.
                    	m_currentKMTemplate.setTemplateText("");

                    	if (name != null) {
                    		m_currentKMTemplate.setTemplateName(name);
                    	}

                    	m_currentKMTemplate.setTechnology(techno);

                    	// isGeneric='TRUE' in any case overrides the technology found above with
                    	// none.
                    	if (isGeneric) {
                    		m_currentKMTemplate.setTechnology(null);
                    	}
                    	if (isSeeded) {
                    		m_currentKMTemplate.setIsSeeded(isSeeded);
                    	}

                    	m_currentKMTemplate.setBaseLanguage(language);
                    	// Newlines are replicated unless replicateNewlines is 'FALSE' in any case,
                    	// absence included.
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

        	// A blank name is rejected while parsing, before anything is queued.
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

                		// Same GENERIC and NONE conventions as template creation; a template that
                		// is not found only logs a warning.
                		if (technoStr != null && (technoStr.equals("GENERIC") || (technoStr.length() == 0)))
                			technoStr2 = null;

                		if (languageStr != null && (languageStr.equals("NONE") || (languageStr.length() == 0)))
                			languageStr2 = null;

                		OdiKMTemplate template = getETLHelper().findKMTemplate(name, technoStr2, languageStr2);

                		if (template != null) {
                			getAdapter().getEntityManager().remove(template);
                		}
                		else {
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
                        // The source is chosen in this order: interface, package, mapping. With
                        // none of the three, a null source is passed to findOrCreateScenario. Any
                        // failure is logged with the scenario name and version and then wrapped.
                        OdiFolder odiFolder = getETLHelper().findFolder(m_currentProject, folder);
                        IOdiScenarioSource scenSource = null;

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
                            // Called before the mapping is used as source; its result is not kept.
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
                        // Any failure is logged with the plan name and wrapped.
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

            // name is optional; regenerate='true' in any case requests scenario regeneration for
            // the step reached.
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

                        // Navigation starts at the step the previous loadplanstep reached, or at
                        // the root. With no current step and a null or 'root' name, the root
                        // becomes current. Otherwise the current step stays if its name matches,
                        // or one of its direct children with that name becomes current; deeper
                        // steps are not searched, and if nothing matches the current step is
                        // unchanged.
                        if (m_currentLoadPlanStep == null) {
                            currentStep = m_currentLoadPlan.getRootStep();
                        }
                        else {
                            currentStep = m_currentLoadPlanStep;
                        }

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

                        // Regeneration needs a step; its scenario tags are collected for the
                        // runnable below.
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

            // This check reads the field while parsing, while the callback above fills it only
            // when the transaction executes.
            if (m_currentLoadPlanTags != null) {
            	Runnable r = new Runnable() {
            		public void run() {
                        // Regenerates each collected tag with one generator, logging progress as
                        // 'tag 1 of 3' and so on. A failure to write that log line is ignored, and
                        // the list is cleared at the end.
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
        	// query keeps its text for the enclosing checkresults.
        	assertProcessingParent(pName, "checkresults");
            m_currentQueryText = getAttribute(convertedAttrs, pName, "text");
        }
        else if (pName.equals("goldfile")) {
            // goldfile and resultsfile store a directory and a file name for the enclosing
            // checkresults or checkcodegen.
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
            // Names with no branch here stay on the stack and are marked as not handled at start.
            m_elementStack.peek().setIsProcessedByStart(false);
        }
    }

    /**
     * Shared first step of endElement. It writes the trace line, then returns false for ends that
     * must do nothing: control elements, which were never pushed, and elements skipped at start by
     * a false condition or the label filter. Otherwise it loads m_currentAttributes from the top
     * of the attribute stack and returns true.
     */
    protected boolean endElementPreprocessing(String uri, String localName, String qName) {

        // used for automatically generated java classes.
        generateJavaElement(false, qName, null);

        if(qName.equals("odixml")) {
            int i = 0;
        }

        if (qName.equals("label")) {
            // Leaving a label ends both the label match and its always_execute override.
            m_currentLabel = null;
            m_alwaysExecuteLabel = false;
            return false;
        }
        else if (qName.equals("if")) {
        	m_processingIf = false;
            // Resets the condition, so an if's false branch does not reach past it.
            m_conditionalExecution = true;
            return false;
        }
        else if (qName.equals("else")) {
            // Toggles back what the else start toggled, leaving the value that the if end then
            // resets.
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

        // The attribute stack is empty only if pushes and pops got out of step; the warning leaves
        // the previous attributes in place.
        if ((m_attributeStack != null) && (m_attributeStack.size() > 0)) {
            m_currentAttributes = m_attributeStack.peek();
        }
        else {
            JAVA_LOGGER.log(Level.WARNING,
                            "OdiXMLParser: INTERNAL ERROR: endElement called with no element on the element stack.");
        }

        return true;
    }


    /**
     * Handles one closing tag after endElementPreprocessing. Elements whose work needs their
     * children, such as transaction, repository, sequence, variable and the remove_ elements, act
     * here, and inside a transaction this again means queuing callbacks. Every end that gets past
     * preprocessing pops both stacks at the bottom.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        boolean doContinue = endElementPreprocessing(uri, localName, qName);
        if (!doContinue) return;


        if (qName.equals("transaction")) {
            // A final callback marks the closing tag as the current position, so errors after the
            // last element callback point here.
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
                // Runs each transaction in list order, with the KM import transaction first when
                // one was created. Each executeAll runs its callbacks in the order they were
                // added.
                for (MultiCallTransactionTemplate txn : m_currentTxnList) {
                    txn.executeAll();
                }
                JAVA_LOGGER.log(Level.FINE, "Transaction completed with no errors.");
            }
            catch (RuntimeException ex) {
                // The message uses the position of the last callback that started. m_locator is
                // then pointed at that position, so parseXML's RuntimeException handler reports
                // the failing element rather than the closing tag.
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
                // Cleared in every case, so after a failure a new transaction element can start.
                // The helper's transaction reference is not reset here.
                m_currentTxn = null;
                m_currentKMImportTxn = null;
                m_currentTxnList.clear();
            }
        }
        else if (qName.equals("reposusercreation")) {
            // reposusercreation needs complete connection info and at least one statement. It
            // prepares admin settings for the next repository element instead of running them.
            if (m_currentConnectionInfo == null || !m_currentConnectionInfo.isComplete()) {
                throw new SAXException("Missing connection info for 'reposusercreation' element.  Must " +
                        "include 'jdbcconnection' and 'connection' elements.");
            }
            if (m_sqlLineList == null) {
                throw new SAXException("Missing sql lines for 'reposusercreation' element.  Must " +
                       "include at least one 'sqlline' element.");
            }
            if (m_currentConnectionInfo != null && m_sqlLineList != null) {
                m_adminConnectionInfo = new ETLHelper.AdminConnectionInfo(m_currentConnectionInfo);
                m_adminConnectionInfo.m_isReposUserCreation = true;
                m_adminConnectionInfo.m_sqlLineList = m_sqlLineList;
            }

            // Connection and SQL lines are consumed, so the repository element that follows needs
            // its own connection children.
            m_currentConnectionInfo = null;
            m_sqlLineList = null;
        }
        else if (qName.equals("admin")) {
            // Outside a transaction the SQL lines run now over the given connection. Inside one,
            // the callback makes the same checks and runs them when the transaction executes,
            // after the callbacks that filled the connection and lines.
            if (m_currentTxn == null) {
                // Outside of a transaction the admin lines run immediately; this is only logged.
                JAVA_LOGGER.info("element 'admin' is being executed outside of a transaction");
                if (m_currentConnectionInfo == null || !m_currentConnectionInfo.isComplete()) {
                    throw new SAXException("Missing connection info for 'admin' element.  Must " +
                            "include 'jdbcconnection' and 'connection' elements.");
                }
                if (m_sqlLineList == null) {
                    throw new SAXException("Missing sql lines for 'reposusercreation' element.  Must " +
                        "include at least one 'sqlline' element.");
                }
                if (m_currentConnectionInfo != null && m_sqlLineList != null) {
                    m_adminConnectionInfo = new ETLHelper.AdminConnectionInfo(m_currentConnectionInfo);
                    // This path also keeps the settings in m_adminConnectionInfo with the
                    // user-creation flag set, so a later repository element receives them.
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
            // Cleared while parsing in both cases; inside a transaction the callback clears them
            // again after use.
            m_currentConnectionInfo = null;
            m_sqlLineList = null;
        }
        else if (qName.equals("repository")) {
            assertProcessingParent(qName, "odixml");
            // Runs while parsing, outside any callback. type, reposid and technology are required,
            // and reposid must be an integer; a work repository also needs name or workrepname.
            final String type = getAttribute(m_currentAttributes, qName, "type");
            String reposidStr = getAttribute(m_currentAttributes, qName, "reposid");
            String technology = getAttribute(m_currentAttributes, qName, "technology");
            int reposid = getIntValue(qName, "reposid", reposidStr);
            final String name = getAttributeNoErr(m_currentAttributes, qName, new String []{"name", "workrepname"});
            if (type.equals("work") && name == null) {
                throw new OdiRuntimeException("Missing 'name' attribute for 'repository' element with type 'work'.  " +
                        "Work repository creation or connection requires work repository name.");
            }

            String odiuser = getAttributeNoErr(m_currentAttributes, qName, "odiuser");
            String odipassword = getAttributeNoErr(m_currentAttributes, qName, "odipassword");

            // create defaults to true. Once given, only the exact text 'true' keeps it, so
            // create='false' and create='yes' both turn creation off.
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

            // An odiuser element overrides the odiuser and odipassword attributes.
            if (m_currentOdiUserInfo != null && m_currentOdiUserInfo.mOdiUser != null) {
                odiuser = m_currentOdiUserInfo.mOdiUser;
                odipassword = m_currentOdiUserInfo.mOdiPassword;
            }
            if (odiuser == null || odiuser.length() == 0) {
                throw new SAXException("Odi user info is missing from 'repository' element.  This " +
                        "element must contain odiuser/odipassword attributes OR a odiuser element.");
            }

            ETLHelper helper = getETLHelper();
            // Only 'master' and 'work' do anything; any other type just clears the connection
            // info.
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
                    if (m_currentConnectionInfo != null) {
                        // JDBC settings are applied only when both driver and URL are non-empty,
                        // with an empty property map; credentials only when both user and password
                        // are non-empty. The connection info is cleared either way, so the next
                        // data server starts fresh.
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
                    // A schema pair is preferred, then an agent pair, and the pair used is
                    // cleared, so each mapping needs its own children. A logical schema with only
                    // a physical agent has no complete pair and fails.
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
            // Cleared now so a KM import transaction created later in this transaction does not
            // run this project's creation.
            m_createProjectCallback = null;
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    // Imports the project's KMs, then leaves project scope so later callbacks do
                    // not attach to this project.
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
                    // Only records the position; m_currentFolder keeps the folder set last.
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
                    // Source sets are recomputed only when dirty, with failures wrapped; the issue
                    // list is computed and not kept, and then the interface is prepared for
                    // persisting.
                    if (interactiveHelper.areSourceSetsDirty()) {
                        try {
                            interactiveHelper.computeSourceSets();
                        }
                        catch (Exception ex) {
                            throw new OdiRuntimeException("Error when getting ready to persist interface.", ex);
                        }
                    }
                    interactiveHelper.getAllCurrentIssues();
                    getETLHelper().preparePersistInterface(m_currentInterface);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("sequence")) {
            // sequence acts at its end. Its type picks the required attributes: NATIVE needs a
            // schema and a native name, SPECIFIC a schema, table and column with an optional
            // filter, and any other type makes a standard sequence.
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

            // increment defaults to 1 when absent and must be an integer otherwise: '5' gives 5,
            // 'x' throws.
            final int increment = getIntValue(qName, "increment", incrementStr, 1);
            final String schema = schema_;
            final String nativename = nativename_;
            final String table = table_;
            final String column = column_;
            final String filter = filter_;

            // True for a project anywhere among the ancestors.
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
                    // A new variable is built from the attributes by the helper. For an existing
                    // one, each given attribute overwrites the stored value and absent ones leave
                    // it alone.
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
                            Object defaultvalueObj = defaultvalue;
                            OdiVariable.DataType varDataType = var.getDataType();
                            if (OdiVariable.DataType.NUMERIC == varDataType) {
                                // For NUMERIC variables the default value goes through
                                // Long.decode, so '42' is 42, '0x10' is 16 and '010' is octal 8;
                                // non-numeric text throws.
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
                            // A logical schema name that cannot be found is ignored.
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
            // At least one of includedTechnoList and excludedTechnoList is required; this call
            // raises the error only when both are missing.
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
                        callSetGlobalId(userFuncImpl, globalId);
                    }
                    // The expression is replaced by implString even for an implementation that was
                    // found.
                    userFuncImpl.setImplementationExpression(new Expression(implString, null,
                            Expression.SqlGroupType.NONE));
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("setlkm")) {
            // Cleared while parsing; the callbacks that set and read it run when the transaction
            // executes.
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
                    // Schema mappings that refer to the logical schema are removed before the
                    // schema itself; a missing schema is skipped quietly.
                    OdiLogicalSchema lSchema = getETLHelper().getLogicalSchemaFinder().findByName(name);
                    if (lSchema != null) {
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
                        // The contextual mappings of each physical schema go first, then the data
                        // server.
                        Collection<OdiPhysicalSchema> pSchemas = dataServer.getPhysicalSchemas();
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
                    // code is optional. Without it, or when no context has that code, the context
                    // of the last context callback is removed. Its schema and agent mappings are
                    // removed before it.
                    if (code != null) {
                        context = getETLHelper().getContextFinder().findByCode(code);
                    }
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
            // Needs only a transaction, not a topology parent; the logical schema itself stays.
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
            final String code = getAttribute(m_currentAttributes, qName, "code").toUpperCase();
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    // The model code is upper-cased; a missing model is skipped.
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
                            // For each model in each matching folder, the rows in SNP_OBJ_DIAG and
                            // SNP_DIAG_PARAM for its diagrams are deleted with direct SQL on a
                            // work repository connection, and the diagram infos are then removed.
                            // SQL failures are printed and do not stop the removal.
                            Collection<OdiModel> models = modFolder.getModels();
                            for (OdiModel model : models) {
                                IOdiDiagramInfoFinder diagFinder = (IOdiDiagramInfoFinder)getAdapter().getEntityManager().getFinder(OdiDiagramInfo.class);
                                Collection<OdiDiagramInfo> diagInfos = diagFinder.findByModel(model.getCode());
                                if (diagInfos != null) {
                                    // Delete the rows referencing each diagram before removing the diagram infos.
                                    try {
                                        for (OdiDiagramInfo diagInfo : diagInfos){
                                            try (Connection conn = getETLHelper().getOdiInstance().getWorkRepository().getDataSource().getConnection();
                                                 Statement statement = conn.createStatement()) {
                                                String sql = "delete from SNP_OBJ_DIAG where I_DIAGRAM = " + diagInfo.getDiagramId().toString();
                                                statement.execute(sql);
                                                String sql2 = "delete from SNP_DIAG_PARAM where I_DIAGRAM = " + diagInfo.getDiagramId().toString();
                                                statement.execute(sql2);
                                                int i1 = 0;
                                            }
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
                    // Name and project are upper-cased. project is required but may be empty, and
                    // an empty project means a global variable.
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
                    // Same convention as remove_variable: an empty project selects the global
                    // sequence.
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
                    // The last function whose name equals the upper-cased name is chosen.
                    // Functions of a project are detached from it, global ones are removed through
                    // the entity manager.
                    if (projectCode != null && !projectCode.equals("")) {
                        odiUserFuncs =
                                getETLHelper().getUserFunctionFinder().findByProject(projectCode);
                    }
                    else {
                        odiUserFuncs = getETLHelper().getUserFunctionFinder().findAllGlobals();
                    }
                    
                    OdiUserFunction odiUserFunc = null;
                    if (odiUserFuncs != null) {
                        for (OdiUserFunction func : odiUserFuncs) {
                            if (func.getName().equals(name)) {
                                odiUserFunc = func;
                            }
                        }
                    }
                    if (odiUserFunc != null) {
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
            // The name attribute is upper-cased before the component type lookup.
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
                    // Failures are logged as warnings and do not end the transaction.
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
                                // Each matching folder is detached from its parent folder, or from
                                // its project at the top, before it is removed.
                                OdiFolder parentFolder = folder.getParentFolder();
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
                        // A failure in one folder is logged and the loop goes on with the next.
                        Collection<OdiFolder> folders = getETLHelper().getFolderFinder().findAll();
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
                        // Like remove_all_interfaces, limited to the folders of one upper-cased
                        // project code.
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
                            // Every project is removed; failures are only logged.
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
                        // Only the first folder with that name in the project is searched. A
                        // mapping is detached and removed; otherwise a reusable mapping with the
                        // name is detached from the folder.
                        Collection<OdiFolder> folders = getETLHelper().getFolderFinder().findByName(folder, project);
                        if (folders == null || folders.size() == 0) {
                            return null;
                        }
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
                        // With project and folder, the reusable mapping is looked up in the first
                        // matching folder and detached before removal; otherwise a global one is
                        // removed.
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
                        // The scenario is identified by name and version together.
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
                        // The cube is looked up under the dimensional model's own code once that
                        // model is found.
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
                    // Pops the step pushed by the matching step callback, so the next sibling step
                    // takes the enclosing step as its parent.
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
                    // Persists the package after all its step callbacks have run.
                    getETLHelper().persistPackage(m_currentPackage);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("agent")) {
            // agent resolves its settings while parsing. A name other than 'local' is looked up as
            // a physical agent in contextcode, which defaults to the default context's code.
            String rawName = getAttribute(m_currentAttributes, qName, "name");
            String contextCode = getAttributeNoErr(m_currentAttributes, qName, "contextcode");
            String url = getAttributeNoErr(m_currentAttributes, qName, "url");
            String portStr = getAttributeNoErr(m_currentAttributes, qName, "port");
            final String path = getAttributeNoErr(m_currentAttributes, qName, "path");

            final String physName;
            OdiPhysicalAgent physAgent = null;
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
            // port comes from the attribute, else from the physical agent, together with its URL
            // when none was given. With a port given but no url, url stays null and a non-local
            // agent fails below; 'local' needs neither.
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

            // An agent inside kill_agent may do without an odiuser element.
            final boolean isProcessingKillAgent = isProcessingParent("kill_agent");
            // Outside a transaction the agent info is built now. Inside one it is built by a
            // callback and again by an after-transaction runnable, so both phases see it in
            // document order; while loadbalancingagents is open, the agent is also added to the
            // agent tree.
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
            // Closes the window opened by the loadbalancingagents start callback.
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback() {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    m_isProcessingLoadBalancingAgents = false;
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("scriptlogging")) {
            String enabledStr = getAttributeNoErr(m_currentAttributes, qName, "enabled");
            // Only 'TRUE' in any case enables logging, so a missing enabled attribute turns it
            // off. Inside a transaction the change waits for the callback.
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
                    // Registers every child collected under this node as a load-balancing agent of
                    // the agent found by name, then moves back to the parent node. If the agent is
                    // not found, the pointer stays where it is.
                    if (m_currentPhysicalAgentInfo != null) {
                        OdiPhysicalAgent physAgent =
                            getETLHelper().findPhysicalAgent(name, null);
                        if (physAgent != null) {
                            if (m_currentPhysicalAgentInfo.mLoadBalancingChildren != null) {
                                for (PhysicalAgentInfo pPhysAgentInfo : m_currentPhysicalAgentInfo.mLoadBalancingChildren) {
                                    physAgent.addLoadBalancingAgent(pPhysAgentInfo.mPhysicalAgent);
                                }
                            }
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
            // connectionretrycount defaults to 0 and connectionretrydelay to 7000; both must be
            // integers when given.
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
            // A path on start_agent is used only when the agent element gave none. The agent is
            // started while parsing, with connection, agent and user info all in hand.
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
            // immediate is true only for 'TRUE' in any case; the connection info may be absent.
            if (immediateStr != null && immediateStr.equalsIgnoreCase("TRUE")) {
                immediate =true;
            }
            getETLHelper().killAgent(m_currentAgentInfo, m_currentConnectionInfo, m_currentOdiUserInfo, immediate);
        }
        else if (qName.equals("execute_interface")) {
            assertTxn(qName);
            assertProcessingParent(qName, "execution");
            final String projectcode = getAttribute(m_currentAttributes, qName, "projectcode").toUpperCase();
            final String folder = getAttribute(m_currentAttributes, qName, "folder");
            final String interfacename = getAttribute(m_currentAttributes, qName, "name");
            final String exId = getAttributeNoErr(m_currentAttributes, qName, "executionId");
            // executionId wins over id.
            final String id = (exId != null) ? exId : getAttributeNoErr(m_currentAttributes, qName, "id");
            // simulation comes from the last executionparams element and needs exactly 'true'.
            // continueOnError is true unless the ingore_error attribute is 'false' in any case.
            String simulationStr = getAttributeNoErr(m_currentExecutionParams, "executionparams", "simulation");
            final boolean simulation = (simulationStr != null && simulationStr.equals("true")) ?
                true : false;

            String ignore_errorStr = getAttributeNoErr(m_currentAttributes, qName, "ingore_error");
            final boolean continueOnError = (ignore_errorStr == null || !ignore_errorStr.equalsIgnoreCase("false")) ?
                true : false;

            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus) {
                    m_txnLocatorInfo = locInfo;
                    // The callback checks params and agent as set by callbacks queued earlier in
                    // the transaction, uses loglevel 5 by default, and creates a session; a
                    // simulation uses SIMULATION_NO_RESULTS.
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
                    String contextcode = getAttributeNoErr(m_currentExecutionParams, "executionparams", "contextcode").toUpperCase();
                    String loglevelStr = getAttributeNoErr(m_currentExecutionParams, "executionparams", "loglevel");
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
                        String exType = "NORMAL";
                        if (simulation) {
                            exType = "SIMULATION_NO_RESULTS";
                        }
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
            // A real run queues the session execution for after the transaction, when the
            // executionparams and agent runnables queued earlier have set those fields again. The
            // fields are cleared now, while parsing, so each execution element needs its own.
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
                m_currentExecutionParams = null;
                m_currentAgentInfo = null;
            }
            m_currentExecutionParams = null;
        }
        else if (qName.equals("journalize") || qName.equals("journalise")) {
            txnError(qName);
            // journalize runs entirely while parsing and needs executionparams and an agent before
            // it; model, datastore, operation and subscriber are required.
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
            // Here continueOnError defaults to false: only ingore_error='true' in any case turns
            // it on, unlike execute_interface.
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

                // A simulation returns no session, so nothing is executed and the datastore is not
                // marked.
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
                    // The datastore is marked as journalized only after the session that starts
                    // its journal has run without an exception.
                    if (journalizeOperation.startsWith("START_")) {
                        getETLHelper().setDatastoreJournalized(theDataStore);
                    }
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
            // execute_session runs while parsing, outside any transaction, inside an execution
            // element.
            assertProcessingParent(qName, "execution");
            final String sessionIdStr = getAttributeNoErr(m_currentAttributes, qName, "sessionId");
            final String executionId = getAttributeNoErr(m_currentAttributes, qName, "executionId");
            String simulationStr = getAttributeNoErr(m_currentExecutionParams, "executionparams", "simulation");
            boolean simulation = (simulationStr != null && simulationStr.equals("true")) ?
                true : false;

            String ignore_errorStr = getAttributeNoErr(m_currentAttributes, qName, "ignore_error");
            // continueOnError is true unless ignore_error is 'false' in any case.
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
                // Without a sessionId attribute, the sessionId property is taken from user
                // properties, the bundle, system properties or the environment. It must parse as a
                // BigInteger, or the parse fails.
                stringSessionId = (String) getPropertyValue("sessionId");
            }
            if (stringSessionId == null) {
                throw new RuntimeException("No sessionId parameter value has been defined for execute_session call.");                    
            }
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
            // Inside a transaction this only warns and defers the run until after the transaction;
            // outside one it runs now. Either way params and agent are checked when it runs and
            // cleared after it succeeds.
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
            // id and timeout are required, timeout as an integer; the wait runs after the
            // transaction.
            final String id = getAttribute(m_currentAttributes, qName, "id");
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
            // Same pattern as wait_for_execution, waiting on every session of the named agent.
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
            // checkresults must be outside a transaction and runs while parsing.
            assertNoTxn(qName);
            String golddir = m_currentGoldPath;
            String goldfile = m_currentGoldFileName;
            String resultsdir = m_currentResultsPath;
            String resultsfile = m_currentResultsFileName;

            // goldfile and resultsfile children take precedence. Without them the golddir/goldfile
            // and resultsdir/resultsfile attributes are used, and the file names are then
            // required.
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

            // Any non-empty result text is taken as the failure report and thrown.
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
            // contextcode from executionparams comes first; when that map lacks the key,
            // getAttributeNoErr substitutes the default context's code. Only without
            // executionparams is the element's own contextcode required.
            if (m_currentExecutionParams != null) {
                // context code is required for checking code gen as well
                contextcode = getAttributeNoErr(m_currentExecutionParams, "executionparams", "contextcode");
                if (contextcode != null) {
                    contextcode = contextcode.toUpperCase();
                }
            }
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
                    // Only templateComponent clears the template; km_template leaves it set.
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

        // Every end that passed preprocessing pops here, including ends with no branch above.
        m_elementStack.pop();
        m_attributeStack.pop();
    }


  /**
   * Queues a caller's callback on the open transaction, which must exist. It is added as given, so
   * m_txnLocatorInfo changes only if the callback sets it.
   */
  public void doInTransaction(ITransactionCallback callback)
  {
    LocatorInfo locatorInfo = new LocatorInfo(m_locator);
    m_currentTxn.addCallback(callback);
  }

  public void warning(SAXParseException spe)
  {
    JAVA_LOGGER.log(Level.WARNING, "Warning at line " + spe.getLineNumber(),
                    spe);
  }

  /**
   * Recoverable parse errors are rethrown, which stops the parse just as fatal ones do.
   */
  public void error(SAXParseException spe) throws SAXException
  {
    JAVA_LOGGER.log(Level.SEVERE, "XML Error at line " +
                    spe.getLineNumber(), spe);
    throw spe;
  }

  public void fatalError(SAXParseException spe) throws SAXException
  {
    JAVA_LOGGER.log(Level.SEVERE, "XML Error at line " +
                    spe.getLineNumber(), spe);
    throw spe;
  }

  /**
   * Looks the name up as given, then upper-cased, so 'name' also matches 'NAME'. A missing
   * attribute throws a SAXException with the current position; a found value goes through ${key}
   * substitution.
   */
  protected String getAttribute(Attributes attrs, String elementName,
                                String attrName) throws SAXException
  {
    String value = attrs.getValue(attrName);

    if (value == null)
    {
      value = attrs.getValue(attrName.toUpperCase());
    }
    if (value == null)
    {
      throw new SAXException("SCRIPT SOURCE: " + m_locator.getPublicId() +
                             " LINE " + m_locator.getLineNumber() +
                             ", COLUMN " + m_locator.getColumnNumber() +
                             ": attribute '" + attrName +
                             "' not found for element '" + elementName +
                             "'");
    }
    value = internalGetAttributeValue(elementName, attrName, value);
    return value;
  }

  /**
   * Tries each alternative name in order and takes the first one present, so with both 'user' and
   * 'name' given, {'user','name'} yields the user value. The error lists every alternative.
   */
  protected String getAttribute(Attributes attrs, String elementName,
                                String attrNames[]) throws SAXException
  {
    String value = null;
    String attrName = null;
    for (String lAttrName: attrNames)
    {
      value = attrs.getValue(lAttrName);
      if (value == null)
      {
        value = attrs.getValue(lAttrName.toUpperCase());
      }
      if (value != null)
      {
        attrName = lAttrName;
        break;
      }
    }

    if (value == null)
    {
      String attrNameStr = "";
      for (String lAttrName: attrNames)
      {
        attrNameStr += (attrNameStr.length() > 0 ? ", " : "") + lAttrName;
      }
      throw new SAXException("SCRIPT SOURCE: " + m_locator.getPublicId() +
                             " LINE " + m_locator.getLineNumber() +
                             ", COLUMN " + m_locator.getColumnNumber() +
                             ": attribute '" + attrNameStr +
                             "' not found for element '" + elementName +
                             "'");
    }
    value = internalGetAttributeValue(elementName, attrName, value);
    return value;
  }

  /**
   * Like getAttribute, but returns null when the attribute is absent.
   */
  protected String getAttributeNoErr(Attributes attrs, String elementName,
                                     String attrName) throws SAXException
  {
    String value = attrs.getValue(attrName);
    if (value == null)
    {
      value = attrs.getValue(attrName.toUpperCase());
    }
    if (value == null)
    {
      return null;
    }
    value = internalGetAttributeValue(elementName, attrName, value);
    return value;
  }

  /**
   * Returns the value of the first alternative present, or null when none is.
   */
  protected String getAttributeNoErr(Attributes attrs, String elementName,
                                     String attrNames[]) throws SAXException
  {
    String value = null;
    String attrName = null;
    for (String lAttrName: attrNames)
    {
      value = attrs.getValue(lAttrName);
      if (value == null)
      {
        value = attrs.getValue(lAttrName.toUpperCase());
      }
      if (value != null)
      {
        attrName = lAttrName;
        break;
      }
    }
    if (value == null && attrName != null)
    {
      if (attrName.equals("contextcode"))
      {
        return "GLOBAL";
      }
      return null;
    }
    value = internalGetAttributeValue(elementName, attrName, value);
    return value;
  }

  /**
   * Map versions of the lookups. convertAttributes also stores every name upper-cased, so a
   * lower-case query matches an attribute written in any case: 'contextCode' in the script is
   * found under 'CONTEXTCODE'.
   */
  protected String getAttribute(HashMap<String,String> attrs,
                                String elementName,
                                String attrName) throws SAXException
  {
    String value = attrs.get(attrName);

    if (value == null)
    {
      value = attrs.get(attrName.toUpperCase());
    }
    if (value == null)
    {
      throw new SAXException("SCRIPT SOURCE: " + m_locator.getPublicId() +
                             " LINE " + m_locator.getLineNumber() +
                             ", COLUMN " + m_locator.getColumnNumber() +
                             ": attribute '" + attrName +
                             "' not found for element '" + elementName +
                             "'");
    }
    value = internalGetAttributeValue(elementName, attrName, value);
    return value;
  }

  protected String getAttribute(HashMap<String,String> attrs,
                                String elementName,
                                String attrNames[]) throws SAXException
  {
    String value = null;
    String attrName = null;
    for (String lAttrName: attrNames)
    {
      value = attrs.get(lAttrName);
      if (value == null)
      {
        value = attrs.get(lAttrName.toUpperCase());
      }
      if (value != null)
      {
        attrName = lAttrName;
        break;
      }
    }

    if (value == null)
    {
      String attrNameStr = "";
      for (String lAttrName: attrNames)
      {
        attrNameStr += (attrNameStr.length() > 0 ? ", " : "") + lAttrName;
      }
      throw new SAXException("SCRIPT SOURCE: " + m_locator.getPublicId() +
                             " LINE " + m_locator.getLineNumber() +
                             ", COLUMN " + m_locator.getColumnNumber() +
                             ": attribute '" + attrNameStr +
                             "' not found for element '" + elementName +
                             "'");
    }
    value = internalGetAttributeValue(elementName, attrName, value);
    return value;

  }

  protected String getAttributeNoErr(HashMap<String,String> attrs,
                                     String elementName,
                                     String attrName)
  {
    String value = attrs.get(attrName);

    if (value == null)
    {
      value = attrs.get(attrName.toUpperCase());
    }
    if (value == null)
    {
      // An absent contextcode yields the repository's default context code, which is why
      // contextcode may be left out of interface, agent and executionparams.
      if (attrName.equals("contextcode"))
      {
        return getETLHelper().getContextFinder().findDefaultContext().getCode();
      }
      return null;
    }
    value = internalGetAttributeValue(elementName, attrName, value);
    return value;
  }

  protected String getAttributeNoErr(HashMap<String,String> attrs,
                                     String elementName,
                                     String attrNames[])
  {
    String value = null;
    String attrName = null;
    for (String lAttrName: attrNames)
    {
      value = attrs.get(lAttrName);
      if (value == null)
      {
        value = attrs.get(lAttrName.toUpperCase());
      }
      if (value != null)
      {
        attrName = lAttrName;
        break;
      }
    }
    if (value == null && attrName != null)
    {
      if (attrName.equals("contextcode"))
      {
        return "GLOBAL";
      }
      return null;
    }
    value = internalGetAttributeValue(elementName, attrName, value);
    return value;
  }

  protected int getIntValue(String elementName,
                            String valueName,
                            String valueStr)
  {
    // A null string gives -1.
    return getIntValue(elementName, valueName, valueStr, -1);
  }

  /**
   * null returns the default. Any text Integer.parseInt rejects, such as '12a' or ' 5', throws
   * OdiRuntimeException naming the element and the attribute.
   */
  protected int getIntValue(String elementName,
                            String valueName,
                            String valueStr, int defaultValue)
  {
    int result = 0;
    if (valueStr == null)
    {
      return defaultValue;
    }
    try
    {
      result = Integer.parseInt(valueStr);
    }
    catch (Exception ex)
    {
      throw new OdiRuntimeException("Translating string value '" + valueStr + "' with name '" + valueName +
                                    "' in element '" + elementName + "' to integer failed: " + ex.getMessage());
    }
    return result;
  }

  /**
   * Matches '${', a run of non-whitespace characters other than '}', and '}': in '${HOME}/x' it
   * finds '${HOME}'. A reference containing a space, such as '${a b}', is not matched and is later
   * reported as a missing brace.
   */
  protected static Pattern m_pattern =
    Pattern.compile("\\$\\{[[\\S]&&[^\\}]]*\\}");

  protected String internalGetAttributeValue(String elemName,
                                             String attribName,
                                             String value)
  {
    // A null attribute name or value gives null, and the literal '<null>' lets a script pass null
    // explicitly.
    if (attribName == null || value == null)
    {
      return null;
    }
    if ("<null>".equals(value))
    {
      return null;
    }
    Matcher matcher = m_pattern.matcher(value);
    StringBuffer resultBuffer = new StringBuffer();
    // Each reference is replaced once, left to right, and replacement text is not scanned again:
    // with host=db1 and port=15, 'jdbc:${host}:${port}' becomes 'jdbc:db1:15'. An unknown key
    // fails.
    while (matcher.find())
    {
      String matchStr = matcher.group();
      String key = matchStr.substring(2, matchStr.length() - 1);
      Object rawValue = getPropertyValue(key);
      String subValue =
        (rawValue == null ? null : rawValue.toString());
      if (subValue == null)
      {
        throw new OdiRuntimeException("Cannot find property with key='" + key
                                      + "' in resource bundle '" +
                                      m_currentResourceBundleName +
                                      "' or in java system properties, when processing attribute '" +
                                      attribName + "' in element '" +
                                      elemName + "'");
      }
      try
      {
        // The property value is inserted literally; '$' and '\' are not treated as group references
        matcher.appendReplacement(resultBuffer, Matcher.quoteReplacement(subValue));
      }
      catch (Exception ex)
      {
        JAVA_LOGGER.log(Level.SEVERE, "Error when substituting value for property with key name '" +
                        key + "' and value '" + subValue + "'.  " +
                        ex.getMessage());
        throw new OdiRuntimeException(ex);
      }
    }
    matcher.appendTail(resultBuffer);
    String result = resultBuffer.toString();
    // Any '${' left over, whether unmatched or brought in by a substituted value, is rejected.
    if (result.indexOf("${") >= 0)
    {
      throw new OdiRuntimeException("Attribute value '" + result +
                                    "' is missing right brace, when processing attribute '" +
                                    attribName + "' in element '" +
                                    elemName + "'");
    }
    return result;
  }

  /**
   * Searches user properties, then the resource bundle, then system properties, then the
   * environment, and returns the first non-null value. A key present in both the bundle and the
   * system properties takes the bundle's value.
   */
  public Object getPropertyValue (String key)
  {
    Object value = null;
    if (m_currentUserDefinedProperties != null)
    {
      value = m_currentUserDefinedProperties.get(key);
    }
    if (value == null && m_currentResourceBundle != null)
    {
      try
      {
        value = m_currentResourceBundle.getString(key);
      }
      catch (Exception ex)
      {
        value = null;
      }
    }
    if (value == null)
    {
      try
      {
        value = System.getProperty(key);
      }
      catch (Exception ex)
      {
        value = null;
      }
    }
    if (value == null)
    {
      value = System.getenv(key);
    }
    return value;
  }
  
  /**
   * Elements that only queue callbacks call this first, since they need m_currentTxn.
   */
  protected void assertTxn(String elementName) throws SAXException
  {
    if (m_currentTxn == null)
    {
      throw new SAXException("SCRIPT SOURCE: " + m_locator.getPublicId() +
                             " LINE " + m_locator.getLineNumber() +
                             ", COLUMN " + m_locator.getColumnNumber() +
                             ": element '" + elementName +
                             "' must be executed inside a transaction.  Use the 'transaction' element to enclose the element.");
    }
  }

  protected void assertNoTxn(String elementName) throws SAXException
  {
    if (m_currentTxn != null)
    {
      throw new SAXException("SCRIPT SOURCE: " + m_locator.getPublicId() +
                             " LINE " + m_locator.getLineNumber() +
                             ", COLUMN " + m_locator.getColumnNumber() +
                             ": element '" + elementName +
                             "' must be executed outside a transaction.");
    }
  }

  /**
   * Only warns: the element still works inside a transaction, deferred until after it.
   */
  protected void txnWarning(String elementName) throws SAXException
  {
    if (m_currentTxn != null)
    {
      JAVA_LOGGER.warning("Element '" + elementName +
                          "' can be placed inside a transaction block, but it will actually be executed after the repository transaction is done.  It is better practice to place this element outside of a transaction block." );
    }
  }

  /**
   * For elements that do their own work while parsing.
   */
  protected void txnError(String elementName) throws SAXException
  {
    if (m_currentTxn != null)
    {
      throw new SAXException("Element '" + elementName +
                             "' creates its own transaction, it should not be inside a transaction block.");
    }
  }

  /**
   * Stack.search counts from 1 at the top, where the current element sits, so a direct parent is
   * at 2. Position 3 is also accepted when transaction is at 2: with [odixml, topology,
   * transaction, logicalschema], topology is at 3 and transaction at 2, so the check passes.
   * 'odixml' always passes.
   */
  protected void assertProcessingParent(String elementName, String parentElementName) throws SAXException
  {
    // No parent element specified and an empty element stack: succeed
    if (parentElementName.length() == 0 && m_elementStack.empty())
    {
      return;
    }
    // If the parent element is <odixml>, succeed
    if (parentElementName.equals("odixml"))
    {
      return;
    }
    // Otherwise, search the parent in our stack of parent elements
    int stackPos = m_elementStack.search(new ElementInfo(parentElementName));
    if (stackPos != 2 && !(stackPos == 3 && m_elementStack.search(new ElementInfo("transaction")) == 2))
    {
      throw new SAXException("SCRIPT SOURCE: " + m_locator.getPublicId() +
                             " LINE " + m_locator.getLineNumber() +
                             ", COLUMN " + m_locator.getColumnNumber() +
                             ": element '" + elementName +
                             "' found, parent element must be '" +
                             parentElementName + "'.");
    }
  }

  /**
   * Name of the element right below the current one, or '' when there is none.
   */
  protected String getProcessingParent() throws SAXException
  {
    // If our element stack is empty, we must be at the top level
    if (m_elementStack == null ||  m_elementStack.empty())
    {
      return "";
    }
    // Otherwise, get the parent element from our stack
    int stackSize = m_elementStack.size();
    // Fewer than two elements means there is no parent
    if (stackSize < 2)
    {
      return "";
    }
    return m_elementStack.get(stackSize - 2).getName();
  }


  /**
   * Accepts any of the names, checked in order. lastIndexOf from stackSize-2 skips the current
   * element, which matters for elements that nest in themselves: for [odixml, design, transaction,
   * project, folder, folder], 'folder' is found at index 4, position 6-4=2, a direct parent,
   * whereas search() would hit the top entry at position 1.
   */
  protected void assertProcessingParents(String elementName, String [] parentElementNames) throws SAXException
  {
    boolean foundParent = false;
    int stackSize = m_elementStack.size();
    for (String parentElementName: parentElementNames)
    {
      if (parentElementName.length() == 0 && m_elementStack.empty())
      {
        foundParent = true;
        break;
      }
      // If the parent element is <odixml>, succeed
      if (parentElementName.equals("odixml"))
      {
        foundParent = true;
        break;
      }

      // Otherwise, search the parent in our stack of parent elements.
      // lastIndexOf() starts at the second element from the top, skipping the
      // current element; the index is then turned into a position counted
      // from the top of the stack, like search() returns.
      int vectIndex = m_elementStack.lastIndexOf(new ElementInfo(parentElementName), stackSize-2);
      int stackPos = (vectIndex == -1 ? -1 : (stackSize - vectIndex));

      // We can either be processing directly under the parent (stackpos == 2), or under <transaction>
      // under the parent(stackpos == 3), when we are inside of a <transaction> block.
      if (stackPos == 2 ||
          (stackPos == 3 && m_elementStack.search(new ElementInfo("transaction")) == 2))
      {
        foundParent = true;
        break;
      }
    }
    if (!foundParent)
    {
      String actualParent = "";
      // Determine the actual parent of the element
      if (stackSize > 2)
      {
        // The error names the real parent, skipping a transaction element in between.
        actualParent = m_elementStack.elementAt(stackSize-2).getName();
      }
      // If we fail, the parent may be '<transaction>', so test one previous
      if (actualParent.equals("transaction") && stackSize > 3)
      {
        actualParent = m_elementStack.elementAt(stackSize-3).getName();
      }

      // Build a comma-separated list of potential parents for the error message
      String parentElemNamesStr = "";
      for (String parentElementName : parentElementNames) {
        parentElemNamesStr +=
            (parentElemNamesStr.length() > 0 ? "," : "") + "'" + parentElementName + "'";
      }
      throw new SAXException("SCRIPT SOURCE: " + m_locator.getPublicId() + " LINE " + m_locator.getLineNumber() + ", COLUMN " +
                             m_locator.getColumnNumber() + ": element '" + elementName + "' found under parent element '" + actualParent + "', parent element must be one of the following: " +
                             parentElemNamesStr + ".");
    }
  }

  /**
   * True for any ancestor, not only the direct parent; position 1 is the current element and does
   * not count.
   */
  protected boolean isProcessingParent(String parentElementName) throws SAXException
  {
    int stackPos = m_elementStack.search(new ElementInfo(parentElementName));
    if (stackPos > 1) {
        return true;
    }
    return false;
  }

  /**
   * Shared by every element without attributes, so returned maps must be treated as read-only.
   */
  protected static HashMap<String,String> m_emptyHashMap = new LinkedHashMap<String,String>(0);

  protected HashMap<String,String> convertAttributes(Attributes attrs)
  {
    if (attrs.getLength() == 0) {
      return m_emptyHashMap;
    }
    // Each value goes in under its name and its upper-case name, for example 'name' and 'NAME';
    // the capacity is 1.5 times the attribute count.
    HashMap<String,String> result = new LinkedHashMap<String,String>(attrs.getLength() * 3/2);
    int il = attrs.getLength();
    for (int i = 0; i < il; i++)
    {
      result.put(getAttributeName(attrs, i), attrs.getValue(i));
      result.put(getAttributeName(attrs, i).toUpperCase(), attrs.getValue(i));
    }
    return result;
  }

  private String getAttributeName (Attributes attrs, int i) {
    // The local name is empty when the parser is not namespace-aware, and the qualified name is
    // used then.
    return (attrs.getLocalName(i) == null || attrs.getLocalName(i).length() == 0 ? attrs.getQName(i) : attrs.getLocalName(i));
  }

  protected OdiKey.KeyType convertKeyTypeText(String keyType)
  {
    OdiKey.KeyType result;
    // Matching is exact and case-sensitive, so 'primary_key' is rejected.
    if (keyType.equals("PRIMARY_KEY"))
    {
      result = OdiKey.KeyType.PRIMARY_KEY;
    }
    else if (keyType.equals("ALTERNATE_KEY"))
    {
      result = OdiKey.KeyType.ALTERNATE_KEY;
    }
    else if (keyType.equals("INDEX")) {
      result = OdiKey.KeyType.INDEX;
    }
    else
    {
      throw new OdiRuntimeException("Unknown key type: " + keyType +
                                    ".  Must be one of: PRIMARY_KEY, ALTERNATE_KEY, INDEX");
    }
    return result;
  }

  protected OdiReference.ReferenceType convertReferenceTypeText(String refType)
  {
    OdiReference.ReferenceType result;
    // Also exact and case-sensitive; the reference callback supplies DB_REFERENCE when the type is
    // missing.
    if (refType.equals("DB_REFERENCE"))
    {
      result = OdiReference.ReferenceType.DB_REFERENCE;
    }
    else if (refType.equals("ODI_REFERENCE"))
    {
      result = OdiReference.ReferenceType.ODI_REFERENCE;
    }
    else if (refType.equals("COMPLEX_REFERENCE"))
    {
      result = OdiReference.ReferenceType.COMPLEX_REFERENCE;
    }
    else
    {
      throw new OdiRuntimeException("Unknown reference type: " +
                                    refType +
                                    ".  Must be one of: DB_REFERENCE,  ODI_REFERENCE, COMPLEX_REFERENCE");
    }
    return result;
  }


  /**
   * The getters below report state as left by the callbacks executed so far, not by elements
   * merely queued.
   */
  public MultiCallTransactionTemplate getCurrentTransaction()
  {
    return m_currentTxn;
  }

  public IProject getCurrentProject() {
    return m_currentProject;
  }

  public IFolder getCurrentFolder() {
    return m_currentFolder;
  }

  public OdiKMTemplate getCurrentKMTemplate() {
    return m_currentKMTemplate;
  }

  public IContext getCurrentContext() {
    return m_currentContext;
  }

  public BigInteger getCurrentSessionId() {
    return m_currentSessionId;
  }

  public OdiModel getCurrentModel() {
    return m_currentModel;
  }

  public IDataStore getCurrentDataStore() {
    return m_currentDataStore;
  }

  public Object getReturnValue() {
    return m_returnValue;
  }

  public void setReturnValue(Object value) {
    m_returnValue = value;
  }

  private String getStrippedDatatype(String datatype)
  {
    // Drops everything from the first '(' on, so 'NUMBER(10,2)' gives 'NUMBER'. A '(' in first
    // position is kept, and a name without one is returned unchanged.
    int leftParenIndex = datatype.indexOf("(");
    String result = datatype;
    if (leftParenIndex > 0)
    {
      result = datatype.substring(0,leftParenIndex);
    }
    return result;
  }

  /**
   * Trace state per parser: the indentation depth, the last opened element for spotting leaves,
   * and whether writing has failed.
   */
  private int m_javaGenIndentLevel = 0;
  private String m_javaGenLastStartNode = null;
  private boolean m_javaGenIOErrorFound = false;

  public static void setJavaGenPathName(String path)
  {
    // Opens the file for writing, replacing any content, and shares it with every parser. If
    // opening fails, the error is printed and the field keeps its previous value.
    try {
      m_javaGenFile = new FileWriter(path);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void generateJavaElement(boolean startNode,
                                  String elemName, Attributes attributes)
  {
    // An IOException stops further tracing from this parser; parsing goes on.
    try
    {
      internalGenerateJavaElement(startNode, elemName, attributes);
    }
    catch (IOException ex)
    {
      System.err.println(ex.getMessage());
      ex.printStackTrace();
      m_javaGenIOErrorFound = true;
    }
  }

  /**
   * Writes one call per event. For <a><b x="'1'"/></a> the trace is: newline, '  type("a");',
   * newline, '    type("b", p("x","1"));end();', newline, '  end("a");'. Each level adds two
   * spaces, and one pair of enclosing single quotes is stripped from values. An end right after
   * its own start is a leaf and appends 'end();' on the same line; other ends get their own line
   * and flush the file.
   */
  public void internalGenerateJavaElement(boolean startNode,
                                          String elemName, Attributes attributes)
    throws IOException
  {
    if (m_javaGenFile == null || m_javaGenIOErrorFound)
    {
      return;
    }
    boolean isLeaf = false;
    if (startNode)
    {
      m_javaGenFile.write("\n");
      for (int i = 0; i < m_javaGenIndentLevel; i++)
      {
        m_javaGenFile.write("  ");
      }
      m_javaGenFile.write("  type(\"" + elemName + "\"");
      if (attributes != null)
      {
        int attrCount = attributes.getLength();
        for (int i = 0; i < attrCount; i++)
        {
          String qName = attributes.getQName(i);
          String value = attributes.getValue(i);
          if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'"))
          {
            value = value.substring(1,value.length() - 1);
          }
        
          m_javaGenFile.write(", p(\"" +
                              qName +
                              "\",\"" +
                              value +
                              "\")");
        }
      }
      m_javaGenFile.write(");");
      m_javaGenLastStartNode = elemName;
      m_javaGenIndentLevel++;
    }
    else
    {
      m_javaGenIndentLevel--;
      if (elemName.equals(m_javaGenLastStartNode))
      {
        isLeaf = true;
      }
      if (isLeaf)
      {
        m_javaGenFile.write("end();");
      }
      else
      {
        m_javaGenFile.write("\n");
        for (int i = 0; i < m_javaGenIndentLevel; i++)
        {
          m_javaGenFile.write("  ");
        }
        m_javaGenFile.write("  end(\"" + elemName + "\");");
        m_javaGenFile.flush();
      }
    }
    
  }

  public static void loadXMLFile(String pathName)
  {
    // Static shortcut: a new parser with the default helper runs the whole file with no label
    // filter.
    createParser().parseXML(pathName);
  }

  public String getCurrentProjectCode() {
    return m_currentProjectCode;
  }

  /**
   * Sets the global Id of an entity by invoking the non-public
   * initGlobalId method of AbstractRepositoryEntity via reflection.
   *
   * @param entity  The entity whose global Id is set
   * @param globalId  The global Id to set
   */
  protected static void callSetGlobalId(AbstractRepositoryEntity entity, String globalId)
  {
    // The method is looked up on AbstractRepositoryEntity itself, so the call works for any
    // subclass entity; any reflection failure is wrapped in RuntimeException.
    Class abstractRepositoryEntityClass = AbstractRepositoryEntity.class;
    try
    {
      Method m = abstractRepositoryEntityClass.getDeclaredMethod("initGlobalId", String.class);
      m.setAccessible(true);
      m.invoke(entity, globalId);
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex);
    }
  }

  public void setCurrentResourceBundle(ResourceBundle bundle)
  {
    // Replaces the bundle used by substitution and propertyexists; m_currentResourceBundleName is
    // left as it was.
    m_currentResourceBundle = bundle;
  }

}
