package oracle.odi.core.topology;

import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oracle.odi.domain.util.Assert;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads data server property definitions for a technology and stores them internally.
 * <p>
 * The helper reads the definitions from an input source identified by the technology code.
 */
public class OdiDataServerPropertyDefinitionHelper
{

	/** The code for the technology property definitions this helper is processing. **/
	private String mTechnologyCode;

	/** The in-memory representation of the data server property definitions 
	 * for the technology associated with this helper optimized for fast lookup. 
	 * The ordering of property definitions is preserved based on their occurrence order in the input source. **/
	private Map<String, OdiDataServerPropertyDefinition> mPropertyDefinitionsMap;

	/** The in-memory representation of the group names for the data server property definitions 
	 * for the technology associated with this helper. **/
	private Set<String> mGroupNames;

	/** XML tag names defined in the technologies property definitions file. */
	private static final String TAG_GROUP = "group";
	/**
	 * Tags are matched against the qualified name, so a namespace prefix in the file would stop an
	 * element from matching.
	 */
	private static final String TAG_PROPDEF = "propDef";
	private static final String TAG_PROPVALUE = "propValue";
	private static final String TAG_HELP = "help";

	/** XML attr names in the technology property definitions file. */
	private static final String ATTR_NAME = "name";
	private static final String ATTR_VALUE = "value";
	private static final String ATTR_DESC = "description";
	private static final String ATTR_IS_MANDATORY = "isMandatory";
	private static final String ATTR_IS_PRESEEDED = "isPreseeded";
	private static final String ATTR_IS_FIELD_INIT_PROP = "isFieldInitProp";
	private static final String ATTR_IS_CLOSED_VALUE_LIST = "isClosedValueList";

	/** Map of the (technology name, location of the definition file path) entries containing the property
	 * definitions. */
	private static Map<String, String> sPropDefinitionFiles = new LinkedHashMap<String, String>();

	/**
	 * Technology codes are looked up exactly, with case significant; a code not listed here loads
	 * no definitions at all.
	 */
	static
	{
		sPropDefinitionFiles.put("SPARK_PYTHON", "/oracle/odi/core/topology/spark-default-prop-defs.xml");
		sPropDefinitionFiles.put("HADOOP", "/oracle/odi/core/topology/hadoop-default-prop-defs.xml");
		sPropDefinitionFiles.put("KAFKA", "/oracle/odi/core/topology/kafka-default-prop-defs.xml");
		sPropDefinitionFiles.put("PIG", "/oracle/odi/core/topology/pig-default-prop-defs.xml");
		sPropDefinitionFiles.put("HBASE", "/oracle/odi/core/topology/hbase-default-prop-defs.xml");
		sPropDefinitionFiles.put("ORACLE_OBJECT_STORAGE", "/oracle/odi/core/topology/object-store-default-prop-defs.xml");
		sPropDefinitionFiles.put("ORACLE", "/oracle/odi/core/topology/oracle-default-prop-defs.xml");
		sPropDefinitionFiles.put("ORACLE_SCS", "/oracle/odi/core/topology/storage-cs-default-prop-defs.xml");
		sPropDefinitionFiles.put("ORACLE_BIG_DATA_CLOUD", "/oracle/odi/core/topology/bigdata-cloud-default-prop-defs.xml");
	}

	/**
	 * Creates a data server property definition helper for the given technology code.
	 * <p>
	 * @param pTechnologyCode The technology code for the data server property definitions
	 * this helper is processing.
	 */
	public OdiDataServerPropertyDefinitionHelper(String pTechnologyCode)
	{
		// A null code is rejected here, so the later map lookup never runs with a null key.
		Assert.notNull(pTechnologyCode, "pTechnologyCode");
		mTechnologyCode = pTechnologyCode;
	}

	/**
	 * Returns the data server property definitions for the technology associated with this helper.
	 * <p>
	 * Property definitions are based on their order of occurrence in the definition file.
	 * <p>
	 * @return <code>Collection</code> of <code>OdiDataServerPropertyDefinition</code> instances
	 * associated with the technology of this helper.
	 */
	public Collection<OdiDataServerPropertyDefinition> getPropertyDefinitions()
	{
		// Triggers loading on first use; the returned view is backed by the live map and keeps
		// file order.
		return getPropertyDefinitionsMap().values();
	}

	/**
	 * Returns the group names associated with the data server property definitions in this helper.
	 * <p> 
	 * @return <code>Collection</code> of group names.
	 */
	public Collection<String> getGroupNames()
	{
		// Both collections are filled by the same load, so either getter loads them both on first
		// use.
		if (mGroupNames == null)
		{
			loadPropertyDefinitions();
		}

		return mGroupNames;
	}

	/**
	 * Returns the property definitions for the  technology associated with this helper represented as a <code>Map</code>.
	 * <p>
	 * @return The data server property definitions as a <code>Map</code> whose key is the
	 * property's name and whose value is the property definition itself.
	 */
	public Map<String, OdiDataServerPropertyDefinition> getPropertyDefinitionsMap()
	{
		// The lazy load has no synchronization, so two threads calling this first on one helper
		// can each parse the file.
		if (mPropertyDefinitionsMap == null)
		{
			loadPropertyDefinitions();
		}

		return mPropertyDefinitionsMap;
	}

	/**
	 * Store property definitions into an in-memory collection of properties.
	 */
	private void loadPropertyDefinitions()
	{
		String fileName = sPropDefinitionFiles.get(mTechnologyCode);

		// An unknown technology gets empty collections instead of an error, and the load is not
		// tried again.
		if (fileName == null)
		{
			// No properties associated with this technology.
			mPropertyDefinitionsMap = new LinkedHashMap<String, OdiDataServerPropertyDefinition>();
			mGroupNames = new LinkedHashSet<String>();
			return;
		}

		try
		{
			// Built before parsing because the handler writes straight into these fields; if
			// parsing fails, they keep whatever was read so far.
			mPropertyDefinitionsMap = new LinkedHashMap<String, OdiDataServerPropertyDefinition>();
			mGroupNames = new LinkedHashSet<String>();

			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			// Do not resolve external entities or DTDs.
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = saxParserFactory.newSAXParser();
			URL fileUrl = OdiDataServerPropertyDefinitionHelper.class.getResource(fileName);
			// getResource returns null when the file is missing from the classpath, and that null
			// would fail here with a NullPointerException.
			parser.parse(new InputSource(fileUrl.toString()), new PropertyDefinitionParser());
			parser = null;
			saxParserFactory = null;
		} catch (ParserConfigurationException parserConfigException)
		{
			throw new RuntimeException(parserConfigException);
		} catch (SAXNotRecognizedException notRecognizedException)
		{
			throw new RuntimeException(notRecognizedException);
		} catch (SAXNotSupportedException notSupportedException)
		{
			throw new RuntimeException(notSupportedException);
		} catch (IOException ioException)
		{
			throw new RuntimeException(ioException);
		} catch (SAXException e)
		{
			// Every parse and setup failure is rethrown unchecked, so callers of the getters get
			// no checked exceptions.
			throw new RuntimeException(e);
		}
	}

	/**
	 * PropertyDefinitionParser is responsible for parsing property definition files
	 * used by the OdiDataServerPropertyDefinitionHelper.
	 */
	private class PropertyDefinitionParser extends DefaultHandler
	{
		/** The current property group. **/
		private String mGroupName;

		/** The current property definition. **/
		private OdiDataServerPropertyDefinition mPropDef;

		/** A <code>Set</code> of the predefined values associated with a given property. **/
		private Set<String> mPropValues = new LinkedHashSet<String>();

		/** The help message for a given property. **/
		private StringBuilder mHelpText = new StringBuilder();

		/** 
		 * Creates a new property definition.
		 */
		private void processPropertyDefinition(String pName, Attributes pAttr)
		{
			// Each propDef starts a fresh definition; it takes the name of the enclosing group,
			// which is null outside a group element.
			mPropDef = new OdiDataServerPropertyDefinition();
			mPropDef.setGroupName(mGroupName);
			mPropDef.setPropName(pAttr.getValue(ATTR_NAME));
			mPropDef.setDescription(pAttr.getValue(ATTR_DESC));
			mPropDef.setIsMandatory(Boolean.valueOf(pAttr.getValue(ATTR_IS_MANDATORY)));
			mPropDef.setIsPreseeded(Boolean.valueOf(pAttr.getValue(ATTR_IS_PRESEEDED)));
			mPropDef.setIsFieldInitProp(Boolean.valueOf(pAttr.getValue(ATTR_IS_FIELD_INIT_PROP)));
			mPropDef.setIsClosedValueList(Boolean.valueOf(pAttr.getValue(ATTR_IS_CLOSED_VALUE_LIST)));
		}

		/** 
		 * {@inheritDoc}  
		 */
		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
		{
			switch (qName)
			{
			case TAG_GROUP:
				// The group name stays in effect until the group ends, and nested groups are not
				// tracked.
				mGroupName = atts.getValue(ATTR_NAME);
				break;
			case TAG_PROPDEF:
				processPropertyDefinition(qName, atts);
				break;
			case TAG_PROPVALUE: {
				// Values gather until the propDef ends; a propValue with no value attribute adds
				// null to the set.
				mPropValues.add(atts.getValue(ATTR_VALUE));
				break;
			}
			case TAG_HELP:
				// The buffer is reset at the start of help, so text read earlier, which
				// characters() appends everywhere, is thrown away.
				mHelpText = new StringBuilder();
				break;
			default:
				break;

			}
		}

		/** 
		 * {@inheritDoc}  
		 */
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			switch (qName)
			{
			case TAG_GROUP:
				mGroupName = null;
				break;
			case TAG_PROPDEF: {
				// The set is handed over, and a fresh one is made below, so later definitions
				// never share values.
				mPropDef.setPredefinedValues(mPropValues);
				// The first predefined value is used as the default value.
				if (!mPropValues.isEmpty())
				{
					mPropDef.setDefaultValue(mPropValues.iterator().next());
				}

				// A later propDef with the same name replaces the earlier one but keeps the
				// earlier key's position in order.
				OdiDataServerPropertyDefinitionHelper.this.mPropertyDefinitionsMap.put(mPropDef.getPropName(), mPropDef);

				// A propDef outside any group adds null to the group names.
				OdiDataServerPropertyDefinitionHelper.this.mGroupNames.add(mGroupName);
				mPropValues = new LinkedHashSet<String>();
				break;
			}
			case TAG_HELP:
				// Assumes help sits inside or after a propDef; a help element before any propDef
				// would throw a NullPointerException.
				mPropDef.setHelpText(mHelpText.toString());
				mHelpText = new StringBuilder();
				break;
			default:
				break;

			}
		}

		/** 
		 * {@inheritDoc}  
		 */
		@Override
		public void characters(char[] pCh, int pStart, int pLength) throws SAXException
		{
			// SAX may split text into several calls, so appending rather than replacing keeps help
			// text whole.
			mHelpText.append(String.copyValueOf(pCh, pStart, pLength));
		}

	}

}
