package oracle.odi.domain.root;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oracle.odi.domain.adapter.AdapterBase;
import oracle.odi.domain.adapter.topology.IDataType;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.IPropertyDefinitionOwner;
import oracle.odi.domain.mapping.IPropertyDisplayObjectOwner;
import oracle.odi.domain.mapping.MapAttributeInfo;
import oracle.odi.domain.mapping.MapComponentRegistry;
import oracle.odi.domain.mapping.MapComponentType;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapConnectorPointRole;
import oracle.odi.domain.mapping.MappingDataType;
import oracle.odi.domain.mapping.MappingGenericTechnology;
import oracle.odi.domain.mapping.PropertyLayout;
import oracle.odi.domain.mapping.component.registration.ComponentRegistryHelper;
import oracle.odi.domain.mapping.properties.PropertyDefinition;
import oracle.odi.domain.support.AbstractRepositoryEntity;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *  XML definition parser
 */
public class DefinitionParser extends DefaultHandler 
{
    /**
     * A class to implement the Locator interface.
     *
     */
    protected class LocatorInfo implements Locator
    {

        /**
         * Constructs a LocatorInfo with the given parameters.
         *
         * @param publicId  The Public Id of the LocatorInfo.
         * @param lineNumber    The Line Number of the LocatorInfo.
         * @param colNumber The Column Number of the LocatorInfo.
         */
        LocatorInfo(String publicId, int lineNumber, int colNumber)
        {
            m_publicId = publicId;
            m_lineNumber = lineNumber;
            m_columnNumber = colNumber;
        }

        /**
         * Constructs a LocatorInfo From a Locator.
         *
         * @param locator   The Locator to copy.
         */
        LocatorInfo(Locator locator)
        {
            m_publicId = locator.getPublicId();
            m_lineNumber = locator.getLineNumber();
            m_columnNumber = locator.getColumnNumber();
        }

        /**
         * Set the systemId.
         *
         * @param systemId  The systemId to set.
         */
        public void setSystemId(String systemId)
        {
            m_systemId = systemId;
        }

        /**
         * Return public identifier string for the document event currently
         * being parsed.
         *
         * @return The public identifier of the location, or null if one
         * was not defined.
         */
        public String getPublicId()
        {
            return m_publicId;
        }

        /**
         * Return system identifier string for the document event currently
         * being parsed.
         *
         * @return The system identifier of the location, or null if one
         * was not defined.
         */
        public String getSystemId()
        {
            return m_systemId;
        }

        /**
         * Return line number where the document event currently being
         * parsed occurs.
         *
         * @return The line number, or -1 if none is available.
         */
        public int getLineNumber()
        {
            return m_lineNumber;
        }

        /**
         * Return column number of the document event currently being
         * parsed.
         *
         * @return The column number, or -1 if none is available.
         */
        public int getColumnNumber()
        {
            return m_columnNumber;
        }

        public String m_publicId;
        public String m_systemId;
        public int m_lineNumber;
        public int m_columnNumber;
    }


    /**
     *  ODI java logger
     */
    public static final Logger JAVA_LOGGER =
                                   Logger.getLogger(DefinitionParser.class.getName());
    
    
    /**
     * Pattern a component type version must match, like 1.0 or 12.1.3.
     */
    public static final Pattern pattern = Pattern.compile("([\\da-zA-Z]+\\.)+([\\da-zA-Z])+");
    
    //Adapter object
    private AdapterBase mAdapter = null;
    
    /**
     *  Says whether the objects going to be built will require a pre-seeded
     *  global id
     */
     private boolean mGlobalIdRequired = false;
    
    /**
     * Says whether the objects going to be built during parsing XML are loaded
     * in transaction.
     * 
     * If false, the repository entities are not persisted.
     */
    private boolean mInTransaction = true;
    private static boolean mIsTestRun = false;
        
    /**
     * Construction errors are printed and null is returned, so callers must check for null.
     */
    public static DefinitionParser getInstance(AdapterBase nAdapter, boolean inTransaction)
    {
        try
        {
            return new DefinitionParser(nAdapter, inTransaction);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Returns the adapter associated with this parser.
     *
     * @return Repository adapter.
     */
    public AdapterBase getAdapter()
    {
        try
        {
            return mAdapter;
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }
    /**
     * Gets the component registry associated with this parser.
     *
     * @return Component registry.
     */
    public MapComponentRegistry getComponentRegistry()
    {
        // The registry is fetched lazily from the adapter unless one was set explicitly. With no
        // adapter it stays null.
        if (m_currentComponentRegistry == null && mAdapter != null)
        {
            m_currentComponentRegistry = MapComponentRegistry.getInstance(mAdapter);
        }
        return m_currentComponentRegistry;
    }
    /**
     * Gets the property registry associated with this parser.
     *
     * @return Property registry.
     */
    public RootClassRegistry getRootClassRegistry()
    {
        if (m_currentRootClassRegistry == null && mAdapter != null)
        {
            m_currentRootClassRegistry = RootClassRegistry.getInstance(mAdapter);
        }
        return m_currentRootClassRegistry;
    }
    /**
     * Sets the component registry associated with this parser.
     * Custom registry will be used to parse xml file, otherwise, general
     *  registy get from repository will be used.
     *
     * @param registry Component registry.
     */
    public void setComponentRegistry(MapComponentRegistry registry)
    {
        m_currentComponentRegistry = registry;
    }
    /**
     * Sets the property registry associated with this parser.
     * Custom registry will be used to parse xml file, otherwise, general
     *  registy get from repository will be used.
     * @param registry Property registry.
     */
    public void setRootClassRegistry(RootClassRegistry registry)
    {
        m_currentRootClassRegistry = registry;
    }


    /**
     * Constructor
     * @param nAdapter repository adapter
     * @param inTransaction whether the built objects are persisted
     */
    public DefinitionParser(AdapterBase nAdapter, boolean inTransaction)
    {
        mAdapter = nAdapter;
        mInTransaction = inTransaction;
    }

    /**
     * Receive an object for locating the origin of SAX document events.
     * @param locator   the locator for all SAX document callbacks.
     */
    @Override
    public void setDocumentLocator(Locator locator)
    {
        m_locator = locator;
    }

    
    /**
     * Parse an XML file. By default, the whole document is parsed.
     * To parse only a single element, the name of the desired element can be passed
     * as "parseElement".
     *
     * @param pathName Full path name of the XML file
     * @param parseElement Name of element to execute.
     */
    public void parseXML(String pathName, String parseElement)
    {
        setParseElement(parseElement);
        parseXML(pathName);
    }

    /**
     * Parse an XML string.
     *
     * @param xmlString String that will be parsed.
     */
    public void parseXMLString(String xmlString)
    {
        StringReader reader = new StringReader(xmlString);
        InputSource source = new InputSource(reader);
        // The public id keeps at most the first 20 characters of the string, so a source shorter
        // than 20 is used whole.
        source.setPublicId("internal string: " + xmlString.substring(0, Math.min(20, xmlString.length())) + "...");
        parseXML(source);
    }
    
    /**
     * Parse an XML resource that is loaded through the class of this parser.
     *
     * @param resourceName Full name of the resource.
     * @param isGlobalIdRequired whether global id is required in the
     *  seeded definition xml file.
     */
    public void parseXMLResource(String resourceName, boolean isGlobalIdRequired)
    {
        // The flag is reset only when parsing returns normally. An exception leaves seeded mode on
        // for the next parse by this instance.
        mGlobalIdRequired = isGlobalIdRequired;
        parseXMLResource(resourceName, null);
        mGlobalIdRequired = false; //use the default value, not required as default.
    }
    
    
    
    /**
     * Parse an XML resource that is stored in an odi jar file, and specify the
     * name of the element that is to be parsed specifically.<p>
     *
     * The package name is converted to a path by replacing all dots by slashes,
     * and the resource is looked up with the class loader of this parser.
     *
     * @param pkgName Name of the package (jar file)
     * @param resName Name of the resource (xml file)
     * @param parseElement Name of element to execute.
     */
    public void parseXMLResource( String pkgName, String resName, String parseElement)
    {
        setParseElement(parseElement);

        // Dots in the package become '/', so "a.b" with "x.xml" looks up "a/b/x.xml". A missing
        // resource gives a null URL and a NullPointerException in parseXML(URL).
        pkgName = pkgName.replace(".", "/");
        resName = pkgName + "/" + resName;

        URL xmlFileURL = getClass().getClassLoader().getResource( resName );
        parseXML( xmlFileURL );
    }
    
    /**
     * Check if a xml file exits.
     * The resource is looked up with the class loader of this parser.
     *
     * @param pkgName Name of the package (jar file)
     * @param resName Name of the resource (xml file)
     */
    public boolean isXMLResourceAvailable( String pkgName, String resName)
    {
        pkgName = pkgName.replace(".", "/");
        resName = pkgName + "/" + resName;

        URL xmlFileURL = getClass().getClassLoader().getResource( resName );
        return xmlFileURL != null;
    }

    /**
     * Parse an XML file that is stored in an odi jar file, and specify the
     * name of the element that is to be parsed specifically.<p>
     *
     * The resName can be used to retrieve a resource within the odi.model 
     * jar file, presuming the cmclassloader ruleset can find it.
     *
     * @param resName Name of the resource (full path in xml, including package name)
     * @param parseElement Name of element to execute.
     */
    public void parseXMLResource(String resName, String parseElement)        
    {
        parseXMLResource(this.getClass(), resName, parseElement);
    }
    
    /**
     * Parse an XML resource that is stored in an odi jar file.
     * The name of the xml file is fully qualified with the package path.<br>
     * If isGlobalIdRequired is true, then the seeded odi id is 
     * required in component type definition.
     * 
     * @param loadingClass Class to use for loading the xml resource
     * @param resourceName full name of the xml resource file
     * @param isGlobalIdRequired whether global id is required in the
     *  seeded definition xml file.
     */
    public void parseXMLResource(Class loadingClass, String resourceName, boolean isGlobalIdRequired)
    {
        // As with the overload above, an exception here leaves mGlobalIdRequired set to true.
        mGlobalIdRequired = isGlobalIdRequired;
        parseXMLResource(loadingClass, resourceName, null);
        mGlobalIdRequired = false; //use the default value, not required as default.
    }
    
    /**
     * Parse an XML resource that is stored in an odi jar file.
     * The name of the xml file is fully qualified with the package path.
     * 
     * @param loadingClass Class to use for loading the xml resource
     * @param resourceName full name of the xml resource file
     *
     */
    public void parseXMLResource(Class loadingClass, String resourceName) 
    {
        parseXMLResource(loadingClass, resourceName, false);
    }

    /**
     * Parse an XML resource that is stored in an odi jar file, and specify the
     * name of the element that is to be parsed specifically.<p>
     *
     * The resName can be used to retrieve a resource within the odi.model 
     * jar file, presuming the cmclassloader ruleset can find it.
     * 
     * @param loadingClass Class to use for loading the xml resource
     * @param resourceName Name of the resource (full path in xml, including package name)
     * @param parseElement Name of element to execute.
     */
    public void parseXMLResource(Class loadingClass, String resourceName, String parseElement)        
    {
        setParseElement(parseElement);
        m_currentLoadingClass = loadingClass;
        // A resource that is not found gives a null stream, which fails only when the SAX parser
        // tries to read it.
        InputStream stream = m_currentLoadingClass.getResourceAsStream(resourceName);     
        parseXML(stream);
    }
    /**
     * Parses an XML URL.
     *
     * @param xmlFileURL URL of the XML file.
     */
    public void parseXML(URL xmlFileURL)
    {
        try
        {
            parseXML(new InputSource(xmlFileURL.openStream()));
        }
        catch (IOException ex)
        {
            throw new RuntimeException(ex);
        }
    }
    /**
     * Parse an XML InputStream.
     *
     * @param xmlStream InputStream that contains XML data.
     */
    public void parseXML(InputStream xmlStream)
    {
        parseXML(new InputSource(xmlStream));
    }
    /**
     * Parse an XML file.
     *
     * @param pathName Full path name of the XML file
     */
    public void parseXML(String pathName)
    {
        File xmlFile = new File( pathName );
        FileInputStream stream = null; 
        try 
        {
            stream = new FileInputStream( xmlFile ); 
        } 
        catch (FileNotFoundException ex) 
        {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }

        InputSource source = new InputSource( stream ); 

        // Only the part after the last platform separator is kept for the public id, so "/d/f.xml"
        // on Unix gives "file f.xml".
        int lastFileSeparatorIdx = pathName.lastIndexOf( File.separator );
        String fileName = pathName;
         
        if (lastFileSeparatorIdx >= 0)
        {
           fileName = pathName.substring(lastFileSeparatorIdx+1);
        }

        source.setPublicId("file " + fileName);
        parseXML(source);
    }
    
    /**
     * Get a SAXParser as configured for this instance/class.
     * @return a new SAXParser with secure processing enabled
     */
    protected SAXParser getParser()
    {
        // A new factory and parser are created per call, so concurrent parses through different
        // instances share no parser state.
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser parser = null;
        try 
        {
            spf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            // Do not resolve external entities.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser = spf.newSAXParser();
            JAVA_LOGGER.log(Level.FINER, "SAX Parser is: " + parser);
            
            return parser;
        } catch (SAXException e) {
            String errMsg = "ETLHandler: Error creating XML parser";
            JAVA_LOGGER.log(Level.SEVERE, errMsg, e);
            throw new RuntimeException(errMsg, e);
        } catch (ParserConfigurationException e) {
            String errMsg = "ETLHandler: Configuration error creating XML parser";
            JAVA_LOGGER.log(Level.SEVERE, errMsg, e);
            throw new RuntimeException(errMsg, e);
        }
    }

    /**
     * Parse the given XML InputSource with this handler.
     *
     * @param xmlSource InputSource for the XML data.
     */
    public synchronized void  parseXML(InputSource xmlSource)
    {
        JAVA_LOGGER.log(Level.FINEST, "Begin parsing odi xml: " + xmlSource.getPublicId());
        

        SAXParser parser = getParser();

        DefinitionParser handler = this;
        try
        {
            parser.parse(xmlSource, handler);
        }
        catch (SAXException e)
        {
            JAVA_LOGGER.log(Level.SEVERE, e.getMessage());
            // m_locator is set by the parser before any callback. A SAXException thrown before
            // setDocumentLocator would make this message itself throw a NullPointerException.
            String errMsg = "XMLParser: " + "ERROR at XML SOURCE: " + m_locator.getPublicId()
                        + " LINE " + m_locator.getLineNumber() + ", COLUMN " + m_locator.getColumnNumber()
                        + " while processing xml: "
                        + xmlSource.getPublicId();
            JAVA_LOGGER.log(Level.SEVERE, errMsg, e);            
            throw new RuntimeException(errMsg, e);
        }
        catch (IOException e)
        {
            String errMsg = "XMLParser: " + "IOException encountered while trying to parse  "
                        + xmlSource.getPublicId();
            JAVA_LOGGER.log(Level.SEVERE, errMsg, e);
            throw new RuntimeException(errMsg, e);
        }
        catch (RuntimeException e)
        {
            // Runtime exceptions thrown before a locator exists are rethrown unchanged; after that
            // they are wrapped with the current position.
            if (m_locator == null)
            {
                e.printStackTrace();
                throw e;
            }
            else
            {
                 String errMsg = "XMLParser: " + "ERROR at XML SOURCE: " + m_locator.getPublicId()
                             + " LINE " + m_locator.getLineNumber() + ", COLUMN " + m_locator.getColumnNumber()
                             + ": Runtime exception while processing xml: "
                             + xmlSource.getPublicId();
                 JAVA_LOGGER.log(Level.SEVERE,  errMsg, e);            
                 throw new RuntimeException(errMsg, e);
             }
        }
    }

    /**
     * Process an exception that occurred.
     *
     * @param ex Exception to process.
     */
    public void processException(Exception ex)
    {
        String exMsg = ex.getMessage();
        // Message can be null when one of our exceptions is thrown.
        exMsg = exMsg == null ? ex.toString() : exMsg;
        if (ex instanceof SAXException)
        {
            String errMsg = "ERROR at XML SOURCE: " + m_locator.getPublicId()
                        + " LINE " + m_locator.getLineNumber() + ", COLUMN " + m_locator.getColumnNumber()
                        + ".  Parser Error:\n" + exMsg;
            JAVA_LOGGER.log(Level.SEVERE, errMsg);
            throw new RuntimeException(errMsg, ex);
        }
        else if (ex instanceof RuntimeException)
        {
            String errMsg = "ERROR at XML SOURCE: " + m_locator.getPublicId()
                        + " LINE " + m_locator.getLineNumber() + ", COLUMN " + m_locator.getColumnNumber()
                        + ":\n" + exMsg;
            JAVA_LOGGER.log(Level.SEVERE, errMsg);
            throw (RuntimeException) ex;
        }
        else
        {
            String errMsg = "ERROR at XML SOURCE: " + m_locator.getPublicId()
                        + " LINE " + m_locator.getLineNumber() + ", COLUMN " + m_locator.getColumnNumber()
                        + ":\n" + exMsg;
            JAVA_LOGGER.log(Level.SEVERE, errMsg);
            throw new RuntimeException(errMsg, ex);
        }
    }

    /**
     * Sets the name of the element to parse; other elements are skipped.
     *
     * @param elementName name of the element to parse, or null to parse everything
     */
    public void setParseElement(String elementName)
    {
        JAVA_LOGGER.log(Level.FINEST, "Executing element: " + elementName);
        m_parseElement = elementName;
    }
    /**
     * Private data area ---------------------------------------------------------------.
     */
    private Class m_currentLoadingClass = null;
    private Locator m_locator = null;
    private String m_parseElement = null;
    private static boolean m_scriptLoggingEnabled = true;
    private MapComponentType m_currentComponentType = null;
    private MapComponentRegistry m_currentComponentRegistry = null;
    private RootClassRegistry m_currentRootClassRegistry = null;
    private PropertyLayout m_currentPropertyLayout = null;        
    private IPropertyDisplayObjectOwner m_currentDisplayObjectOwner = null;
    private PropertyLayout.PropertyDisplayGroup m_currentDisplayGroup = null;
    private PropertyLayout.PropertyDisplayRow m_currentDisplayRow = null;
    private MapConnectorPointRole m_currentConnectorPointRole = null;
    private PropertyDefinition m_currentPropertyDef = null;
    private int m_currentPropertyDefOrder = 0;
    private String m_currentClassDef = null;
    private MappingGenericTechnology.MappingLanguage m_currentLanguage = null;
    private MappingGenericTechnology.MappingSubLanguage m_currentSubLanguage = null;
    private Stack<PropertyDefinition> m_propertyDefStack = new Stack<PropertyDefinition>();
    private Stack<String> m_elementStack = new Stack<String>();  // To keep track of xml parents
    private Stack<HashMap<String, String>> m_attributeStack = new Stack<HashMap<String, String>>();  // Attributes of the open elements

    private String m_productVersion = "?";


    /**
     * Logs the element being processed.
     */
    protected void logStatement(String pName, Locator locator)
    {
        if (m_scriptLoggingEnabled)
        {
            JAVA_LOGGER.log(Level.FINEST, "Processing script element: '" + pName 
                                          + "' at XML SOURCE: " + locator.getPublicId()
                                          + " LINE " + locator.getLineNumber());
        }
    }
    
    /**
    * Start element used to parse the XML elements ------------------------------------------.
    */
   @Override
   public void startElement(String pUri,
                            String pLocalName,
                            String pName,
                            Attributes pAttributes)
                     throws SAXException
   {
       // The element and attribute stacks are pushed before any early return so that endElement
       // can always pop them in step, even for elements outside the selected parseElement.
       m_elementStack.push(pName);
       HashMap<String, String> convertedAttrs = convertAttributes(pAttributes);
       m_attributeStack.push(convertedAttrs);

       // When a parseElement is set, only elements nested strictly inside it are processed; the
       // parseElement itself sits at stack position 1 and is skipped, as are its siblings and
       // ancestors.
       if (m_parseElement != null && ! isProcessingParent(m_parseElement))
       {
           return;
       }
        logStatement(pName, m_locator);
        if (pName.equals("include"))
        {
            String resourceName = getAttributeNoErr(convertedAttrs, pName, "resource");
            String pathName = getAttributeNoErr(convertedAttrs, pName, "pathName");
            String testOnly = getAttributeNoErr(convertedAttrs, pName, "testOnly");
            if (resourceName == null && pathName == null)
            {
                throw new SAXException("The xmlfile element must have either a resourceName or pathName attribute.");
            }
            if (testOnly != null && testOnly.equalsIgnoreCase("TRUE"))
            {
                if (! mIsTestRun)
                {
                    // A testOnly include is skipped only when the static test flag is off; any
                    // value other than a case-insensitive TRUE counts as not test-only.
                    return; // Don't parse 'testOnly' includes unless in test mode
                }
            }
            InputStream xmlStream = null;
            // When both resource and pathName are given, resource wins and pathName is ignored.
            if (resourceName != null)
            {
                // Inside an ADE view, prefer the include file from the view's source tree.
                String adeViewRoot = System.getenv("ADE_VIEW_ROOT");
                // With ADE_VIEW_ROOT set, the include is first read from the source tree under
                // that root, with each '/' of the resource name turned into the platform
                // separator. Any failure to open that file falls back to the class-based lookups
                // below.
                if (adeViewRoot != null)
                {
                    String adePath = resourceName.replace('/', File.separatorChar);
                    String path = adeViewRoot + File.separator + "odi" + File.separator + "src" +
                            File.separator + "javadev" + File.separator + "odi.core" + File.separator + "src" +
                            File.separator + adePath;
                    try
                    {
                        FileInputStream fstream = new FileInputStream(new File(path));
                        xmlStream = fstream;
                    }
                    catch (Exception ex)
                    {
                        JAVA_LOGGER.fine("The include resource " + resourceName +
                                " was not found in the ade directory: " + path +
                                ": not found.  Will attempt to load as a normal JVM resource.");
                    }
                }
                // Otherwise load it as a regular resource.
                if (xmlStream == null)
                {
                    // m_currentLoadingClass is set only by parseXMLResource(Class, ...). An
                    // include reached through parseXML(String), parseXMLString or parseXML(URL)
                    // with no earlier resource parse finds it null and throws a
                    // NullPointerException here.
                    xmlStream = m_currentLoadingClass.getResourceAsStream( resourceName );
                }
                // Class.getResourceAsStream resolves names relative to the class's package unless
                // they start with '/', while the class loader lookup always takes the name as
                // absolute, so the two attempts can match different forms of the same name.
                if (xmlStream == null)
                {
                    xmlStream = m_currentLoadingClass.getClassLoader().getResourceAsStream( resourceName );
                }
                if (xmlStream == null)
                {
                    throw new SAXException("The xml file resource is not found: " + resourceName);
                }
            }
            else
            {
                File xmlFile = new File( pathName );
                try
                {
                    xmlStream = new FileInputStream( xmlFile );
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                    throw new SAXException("The xml file is not found: " + pathName);
                }
            }
            InputSource xmlSource = new InputSource( xmlStream );
            // The public id becomes the source name shown in error messages built from the
            // locator.
            xmlSource.setPublicId(resourceName == null ? pathName : resourceName);
            // The include is parsed recursively with this same handler, so the element stack, the
            // current component type and the other current objects carry over into the included
            // file. The included root element is pushed above the include element itself, so
            // parent assertions inside it see the include context.
            parseXML(xmlSource);
        }
        else if (pName.equals("interfaceComponentTypes") || pName.equals("classDefinitions"))
        {
            // Just a grouping, do nothing.
        }
        else if (pName.equals("componentType"))
        {
            assertProcessingParents(pName, new String[]{"interfaceComponentTypes"});
            String name = getAttribute(convertedAttrs, pName, "name");
            String displayNameKey = getAttribute(convertedAttrs, pName, "displayNameKey");
            String prefix = getAttribute(convertedAttrs, pName, "prefix");
            String version = getAttributeNoErr(convertedAttrs, pName, "version");
            String delegateClass = getAttribute(convertedAttrs, pName, "delegateClass");
            String upgraderClass = getAttributeNoErr(convertedAttrs, pName, "upgraderClass");
            String categoryStr = getAttribute(convertedAttrs, pName, "category");
            String globalIdStr = getAttributeNoErr(convertedAttrs, pName, "globalId");
            String isDataStorageStr = getAttributeNoErr(convertedAttrs, pName, "isDataStorage");
            String componentBindingSupportedStr = getAttributeNoErr(convertedAttrs, pName, "componentBindingSupported");
            String isPassiveStr = getAttributeNoErr(convertedAttrs, pName, "isPassive");
            String isSeededStr = getAttributeNoErr(convertedAttrs, pName, "isSeeded");
            
            String group = getAttributeNoErr(convertedAttrs, pName, "group");
            
            // In seeded loading mode every componentType must carry a globalId; this check runs
            // before any repository lookup or write.
            if (mGlobalIdRequired && globalIdStr == null)
            {
                throw new SAXException("A seeded global id is required for seeded component type definition: " 
                         + name);
            }
            
            // The version must be two or more alphanumeric groups joined by dots. "1.0" and
            // "12.1.3" pass, while "1", "1." and "1..2" fail. A missing version skips the check.
            if ((version != null) && (!pattern.matcher(version).matches())){
                throw new SAXException("Invalid component version: " + version);
            }
                        
            try
            {
                IMapComponent.ComponentCategory category = MapComponentType.getComponentCategory(categoryStr);
                
                // A lookup by name comes first. The globalId lookup runs only when the name is not
                // found, and then the found type is renamed to the XML name, which lets a type be
                // renamed while keeping its id.
                m_currentComponentType = getComponentRegistry().findComponentType(name);
                if (m_currentComponentType == null && globalIdStr != null)
                {
                    // search with global id
                    m_currentComponentType = getComponentRegistry().findComponentTypeByGlobalId(globalIdStr);
                    if (m_currentComponentType != null)
                    {
                       m_currentComponentType.setName(name); 
                       m_currentComponentType.setBusinessName(name);
                       if (version != null)
                       {
                           // take version in xml if there is.                       
                           m_currentComponentType.setComponentTypeVersion(version);
                       }
                       else if (ComponentRegistryHelper.getInstance(mAdapter).isLoadedFromComponentArchive(name))
                       {
                           // mark component archive loaded component as 0.0 version number.
                           m_currentComponentType.setComponentTypeVersion("0.0");
                           
                       }
                    }
                }
                
                // Redefining an existing seeded type is rejected unless a seeded-object refresh is
                // running. The field is cleared first so the failed type does not stay current.
                if (m_currentComponentType != null && m_currentComponentType.isSeeded()
                        && (!getAdapter().isRefreshSeededObjectsInProgress()))
                {
                    m_currentComponentType = null;
                    throw new IllegalArgumentException(
                            "The registering component type already exists in repo as a seeded component type.");
                }
                
                // set group info only during refresh seeded objects.
                if ((null != isSeededStr && isSeededStr.equals("false")) 
                        || (!getAdapter().isRefreshSeededObjectsInProgress()))
                {
                    group = null;
                }
                group = MapComponentType.normalize(group);

                // A new type is persisted only when parsing in a transaction. Otherwise it lives
                // only in the registry.
                if (m_currentComponentType == null)
                {
                    m_currentComponentType = new MapComponentType(name, globalIdStr, displayNameKey, prefix, delegateClass, category);
                    
                    if (version != null )
                    {
                        m_currentComponentType.setComponentTypeVersion(version);
                    }
                    m_currentComponentType.setGroup(group);
                    if (mInTransaction)
                    {
                        getAdapter().persist(m_currentComponentType);
                    }
                }
                
                // These attributes are reapplied on every parse, so values from the XML overwrite
                // the ones stored on an existing type.
                m_currentComponentType.setDisplayNameKey(displayNameKey);
                m_currentComponentType.setPrefix(prefix);
                m_currentComponentType.setDelegateClassName(delegateClass);  
                if (version != null )
                {
                    m_currentComponentType.setComponentTypeVersion(version);
                }
                // A null group leaves the existing group unchanged instead of clearing it.
                if (null != group)
                {
                    m_currentComponentType.setGroup(group);
                }
                m_currentComponentType.setComponentCategory(category);
                
                if (isDataStorageStr != null)
                {
                    m_currentComponentType.setIsDataStorageComponent(isDataStorageStr.equalsIgnoreCase("TRUE"));
                }
                
                if (globalIdStr != null)
                {
                    callSetGlobalId(m_currentComponentType, globalIdStr );
                }
                
                // The seeded flag is reset on every parse and set again only during a seeded
                // refresh. Reparsing outside a refresh therefore marks a type as not seeded.
                m_currentComponentType.setIsSeeded(false);
                if (getAdapter().isRefreshSeededObjectsInProgress())
                {
                    m_currentComponentType.setIsSeeded(true);
                }
                
                // set upgrader class name.
                m_currentComponentType.setUpgraderClassName(upgraderClass);
                getComponentRegistry().setIsLoadedFromXML(m_currentComponentType, true);
                if (componentBindingSupportedStr != null)
                {
                    boolean componentBindingSupported = "TRUE".equalsIgnoreCase(componentBindingSupportedStr);
                    m_currentComponentType.setComponentBindingSupported(componentBindingSupported);
                }
                if (isPassiveStr != null)
                {
                    boolean isPassive = "TRUE".equalsIgnoreCase(isPassiveStr);
                    m_currentComponentType.setIsPassive(isPassive);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                throw new SAXException(e);
            }

            try
            {
                // Registration happens on every parse, including for a type found in the registry.
                getComponentRegistry().addComponentType(m_currentComponentType);
            }
            catch (Exception ex)
            {
                throw new SAXException("Cannot add new component type: " + m_currentComponentType.getName(), ex);
            }
        }
        else if (pName.equals("uidef"))
        {
            assertProcessingParents(pName, new String[]{"componentType"});
            String type = getAttributeNoErr(convertedAttrs, pName, "type");
            String name = getAttributeNoErr(convertedAttrs, pName, "name");
            String defaultObjectName = getAttributeNoErr(convertedAttrs, pName, "defaultObjectName");
            m_currentComponentType.setUIDefinition(new MapComponentType.uidef(m_currentComponentType,
                                                                              type,
                                                                              name,
                                                                              defaultObjectName));
        }
        else if (pName.equals("logical"))
        {
            assertProcessingParents(pName, new String[]{"uidef"});
            String wrapperClassName = getAttributeNoErr(convertedAttrs, pName, "wrapperClassName");
            m_currentComponentType.getUIDefinition().setLogicalWrapperClassName(wrapperClassName);

            String openableStr = getAttributeNoErr(convertedAttrs, pName, "openable");
            boolean isOpenable = (openableStr == null) ? false : openableStr.equalsIgnoreCase("TRUE");
            m_currentComponentType.getUIDefinition().setOpenable(isOpenable);
        }
        else if (pName.equals("dragAndDropInfo"))
        {
            assertProcessingParents(pName, new String[]{"logical"});
            String treeRepClassName = getAttribute(convertedAttrs, pName, "treeRepClassName");
            String idMethodName = getAttribute(convertedAttrs, pName, "idMethodName");
            String objBindClassName = getAttribute(convertedAttrs, pName, "objBindClassName");
            m_currentComponentType.getUIDefinition().addDndInfo(treeRepClassName, idMethodName, objBindClassName);
        }
        else if (pName.equals("customPropertyInspector"))
        {
            assertProcessingParents(pName, new String[]{"logical", "physical"});
            String propName = getAttributeNoErr(convertedAttrs, pName, "propertyName");
            String customClassName = getAttribute(convertedAttrs, pName, "className");
            if (isProcessingParent("logical"))
            {
                m_currentComponentType.getUIDefinition().addPICustomComponent(propName, customClassName);
            }
            else
            {
                m_currentComponentType.getUIDefinition().addPhysicalPICustomComponent(customClassName);
            }
        }
        else if (pName.equals("tooltip"))
        {
            assertProcessingParents(pName, new String[]{"logical"});
            String format = getAttribute(convertedAttrs, pName, "format");
            m_currentComponentType.getUIDefinition().setLogicalToolTipFormat(format);
        }
        else if (pName.equals("arg"))
        {
            assertProcessingParents(pName, new String[]{"tooltip"});
            String propName = getAttribute(convertedAttrs, pName, "property");
            m_currentComponentType.getUIDefinition().addLogicalToolTipArgument(propName);
        }
        else if (pName.equals("physical"))
        {
            assertProcessingParents(pName, new String[]{"uidef"});
            String wrapperClassName = getAttributeNoErr(convertedAttrs, pName, "wrapperClassName");
            m_currentComponentType.getUIDefinition().setPhysicalWrapperClassName(wrapperClassName);
            String canBeMoved = getAttributeNoErr(convertedAttrs, pName, "canBeMovedToExecUnit");
            String canBeMovedNew = getAttributeNoErr(convertedAttrs, pName, "canBeMovedToNewExecUnit");
            String isAccessor = getAttributeNoErr(convertedAttrs, pName, "isAccessor");
            String acceptsDrops = getAttributeNoErr(convertedAttrs, pName, "acceptsDrops");
            m_currentComponentType.getUIDefinition().setPhysicalDef(canBeMoved, canBeMovedNew, isAccessor, acceptsDrops);
        }
        else if (pName.equalsIgnoreCase("propertyLayout"))
        {
            assertProcessingParent("propertyLayout", "uidef");
            String owningClassName = getAttribute(convertedAttrs, pName, "owningClassName");            
            m_currentPropertyLayout = new PropertyLayout();
            m_currentPropertyLayout.setOwningClassName(owningClassName);            
            m_currentDisplayObjectOwner = m_currentPropertyLayout;
            
            m_currentComponentType.getUIDefinition().addPropertyLayout(m_currentPropertyLayout);            
        }        
        else if (pName.equalsIgnoreCase("displayGroup"))
        {
            String titleNlsKey = getAttribute(convertedAttrs, pName, "nlsKey");
            String isDefaultString = getAttributeNoErr(convertedAttrs, pName, "isDefault");
            boolean isDefault = (isDefaultString == null) ? false : isDefaultString.equalsIgnoreCase("TRUE");

            m_currentDisplayGroup = new PropertyLayout.PropertyDisplayGroup();
            m_currentDisplayGroup.setTitleNlsKey(titleNlsKey);
            m_currentDisplayGroup.setIsDefault(isDefault);                        

            // A display group is always added to the current layout, even when it is nested in
            // another group; only the owner chain follows the nesting.
            m_currentPropertyLayout.addDisplayObject(m_currentDisplayGroup);            
            
            m_currentDisplayGroup.setDisplayObjectOwner(m_currentDisplayObjectOwner);
            m_currentDisplayObjectOwner = m_currentDisplayGroup;
        }
        else if (pName.equalsIgnoreCase("displayRow"))
        {
            assertProcessingParent("displayRow", "displayGroup");

            m_currentDisplayRow = new PropertyLayout.PropertyDisplayRow();
            m_currentDisplayGroup.addDisplayObject(m_currentDisplayRow);      

            m_currentDisplayRow.setDisplayObjectOwner(m_currentDisplayObjectOwner);
            m_currentDisplayObjectOwner = m_currentDisplayRow;
        }
        else if (pName.equalsIgnoreCase("displayComponent"))
        {
            String componentClassName = getAttribute(convertedAttrs, pName, "className");
            String id = getAttributeNoErr(convertedAttrs, pName, "id");
            String supportsGridModeString = getAttributeNoErr(convertedAttrs, pName, "supportsGridMode");
            boolean supportsGridMode = (supportsGridModeString == null) ? true : supportsGridModeString.equalsIgnoreCase("TRUE");
            PropertyLayout.PropertyDisplayComponent displayComp = new PropertyLayout.PropertyDisplayComponent();
            displayComp.setComponentClassName(componentClassName);
            displayComp.setId(id);
            displayComp.setSupportsGridMode(supportsGridMode);
            m_currentDisplayObjectOwner.addDisplayObject(displayComp);
        }
        else if (pName.equalsIgnoreCase("displayProperty"))
        {
            String id = getAttribute(convertedAttrs, pName, "id");
            String titleNlsKey = getAttributeNoErr(convertedAttrs, pName, "nlsKey");
            String customAction = getAttributeNoErr(convertedAttrs, pName, "customAction");
            String propertyType = getAttributeNoErr(convertedAttrs, pName, "propertyType");
            if (propertyType == null)
            {
                propertyType = "STRING";
            }
            String isPseudoPropertyString = getAttributeNoErr(convertedAttrs, pName, "isPseudoProperty");
            boolean isPseudoProperty = (isPseudoPropertyString == null) ? false : isPseudoPropertyString.equalsIgnoreCase("TRUE");

            String isReadOnlyString = getAttributeNoErr(convertedAttrs, pName, "isReadOnly");
            boolean isReadOnly = (isReadOnlyString == null) ? false : isReadOnlyString.equalsIgnoreCase("TRUE");

            String supportsGridModeString = getAttributeNoErr(convertedAttrs, pName, "supportsGridMode");
            boolean supportsGridMode = (supportsGridModeString == null) ? true : supportsGridModeString.equalsIgnoreCase("TRUE");

            PropertyLayout.DisplayProperty displayProp = new PropertyLayout.DisplayProperty();
            displayProp.setId(id);
            displayProp.setTitleNlsKey(titleNlsKey);
            displayProp.setCustomAction(customAction);
            displayProp.setPropertyType(propertyType);
            displayProp.setIsReadOnly(isReadOnly);
            displayProp.setIsPseudoProperty(isPseudoProperty);
            displayProp.setSupportsGridMode(supportsGridMode);
            m_currentDisplayObjectOwner.addDisplayObject(displayProp);
        }
        
        else if (pName.equals("connectorPointRole"))
        {
            assertProcessingParents(pName, new String[]{"componentType", "classDef"});
            String name = getAttribute(convertedAttrs, pName, "name");
            String globalIdStr = getAttributeNoErr(convertedAttrs, pName, "globalId");
            String directionStr = getAttribute(convertedAttrs, pName, "direction");
            String defaultConnectorCountStr = getAttributeNoErr(convertedAttrs, pName, "defaultConnectorCount");
            String maxConnectorCountStr = getAttributeNoErr(convertedAttrs, pName, "maxConnectorCount");
            String connectorPointBindingSupportedStr = getAttributeNoErr(convertedAttrs, pName, "connectorPointBindingSupported");
            String attributeBindingSupportedStr = getAttributeNoErr(convertedAttrs, pName, "attributeBindingSupported");
            String createUnboundAttributeAllowedStr = getAttributeNoErr(convertedAttrs, pName, "createUnboundAttributeAllowed");
            String isPassiveStr = getAttributeNoErr(convertedAttrs, pName, "isPassive");
            String defaultAttributeCountStr = getAttributeNoErr(convertedAttrs, pName, "defaultAttributeCount");
            String maxAttributeCountStr = getAttributeNoErr(convertedAttrs, pName, "maxAttributeCount");
            String isDefaultRoleStr = getAttributeNoErr(convertedAttrs, pName, "isDefaultRole");
            String maxExpressionCountStr = getAttributeNoErr(convertedAttrs, pName, "maxExpressionCount");
            
            // This check reads m_currentComponentType before the null check below. A
            // connectorPointRole under classDef with no current type, in seeded mode, fails here
            // with a NullPointerException instead of the SAXException.
            if (mGlobalIdRequired && globalIdStr == null)
            {
                throw new SAXException("A seeded global id is required for seeded " +
                          "connector point role definition: " 
                         + m_currentComponentType.getName() + "." + name);
            }
            
            try
            {
                if (m_currentComponentType == null)
                {
                    throw new SAXException("Attempt to parse connector point role, but no current component is defined.");
                }

                // Direction.valueOf needs an exact enum constant name. Any other spelling throws
                // IllegalArgumentException, which is wrapped into a SAXException.
                m_currentConnectorPointRole = m_currentComponentType.getConnectorPointRole(MapConnectorPoint.Direction.valueOf(directionStr),
                                                                                           name);

                if (m_currentConnectorPointRole == null)
                {
                    m_currentConnectorPointRole = new MapConnectorPointRole(m_currentComponentType,
                                                                            name,
                                                                            globalIdStr,
                                                                            MapConnectorPoint.Direction.valueOf(directionStr));
                    m_currentComponentType.addConnectorPointRole(m_currentConnectorPointRole);
                }
                MapConnectorPointRole currentRole = m_currentConnectorPointRole;
                if (mInTransaction)
                {
                    // The owning component type is persisted, not the role, after the role has
                    // been added to the type.
                    getAdapter().persist(m_currentComponentType);
                }

                if (defaultConnectorCountStr != null)
                {
                    int defaultConnectorCount = Integer.parseInt(defaultConnectorCountStr);
                    currentRole.setDefaultConnectorCount(defaultConnectorCount);
                }
                // "UNLIMITED" in any case is stored as -1; other values must parse as ints, or the
                // role fails. For example maxConnectorCount="unlimited" gives -1 and "3" gives 3.
                if (maxConnectorCountStr != null)
                {
                    int maxInputConnectorCount = 0;
                    if ("UNLIMITED".equalsIgnoreCase(maxConnectorCountStr))
                    {
                        maxInputConnectorCount = -1;
                    }
                    else
                    {
                        maxInputConnectorCount = Integer.parseInt(maxConnectorCountStr);
                    }
                    currentRole.setMaxConnectorCount(maxInputConnectorCount);
                }
                if (defaultAttributeCountStr != null)
                {
                    int defaultAttributeCount = Integer.parseInt(defaultAttributeCountStr);
                    currentRole.setDefaultAttributeCount(defaultAttributeCount);
                }
                if (maxAttributeCountStr != null)
                {
                    int maxAttributeCount = 0;
                    if ("UNLIMITED".equalsIgnoreCase(maxAttributeCountStr))
                    {
                        maxAttributeCount = -1;
                    }
                    else
                    {
                        maxAttributeCount = Integer.parseInt(maxAttributeCountStr);
                    }
                    currentRole.setMaxAttributeCount(maxAttributeCount);
                }
                if (maxExpressionCountStr != null)
                {
                    int maxExpressionCount = 0;
                    if ("UNLIMITED".equalsIgnoreCase(maxExpressionCountStr))
                    {
                        maxExpressionCount = -1;
                    }
                    else
                    {
                        maxExpressionCount = Integer.parseInt(maxExpressionCountStr);
                    }
                    currentRole.setMaxExpressionCount(maxExpressionCount);
                }
                if (connectorPointBindingSupportedStr != null)
                {
                    boolean connectorPointBindingSupported = "TRUE".equalsIgnoreCase(connectorPointBindingSupportedStr);
                    currentRole.setConnectorPointBindingSupported(connectorPointBindingSupported);
                }
                if (attributeBindingSupportedStr != null)
                {
                    boolean attributeBindingSupported = "TRUE".equalsIgnoreCase(attributeBindingSupportedStr);
                    currentRole.setAttributeBindingSupported(attributeBindingSupported);
                }
                if (createUnboundAttributeAllowedStr != null)
                {
                    boolean createUnboundAttributeAllowed = "TRUE".equalsIgnoreCase(createUnboundAttributeAllowedStr);
                    currentRole.setCreateUnboundAttributeAllowed(createUnboundAttributeAllowed);
                }
                // isPassive on a role sets the flag on the whole component type, not on the role.
                if (isPassiveStr != null)
                {
                    boolean isPassive = "TRUE".equalsIgnoreCase(isPassiveStr);
                    m_currentComponentType.setIsPassive(isPassive);
                }
                
                if (globalIdStr != null)
                {
                    callSetGlobalId(currentRole, globalIdStr);
                }
                
                if (isDefaultRoleStr != null)
                {
                    currentRole.setIsDefaultRole("TRUE".equalsIgnoreCase(isDefaultRoleStr));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                throw new SAXException(e);
            }
        }
        else if (pName.equals("defaultAttribute"))
        {
            assertProcessingParents(pName, new String[]{"connectorPointRole"});
            String name = getAttribute(convertedAttrs, pName, "name");
            String dataTypeStr = getAttribute(convertedAttrs, pName, "dataType");
            String precisionStr =  getAttributeNoErr(convertedAttrs, pName, "precision");
            String scaleStr =  getAttributeNoErr(convertedAttrs, pName, "scale");
            String lengthStr =  getAttributeNoErr(convertedAttrs, pName, "length");

            IDataType dataType = null;
            // A failed data-type lookup is only printed, so the attribute can be created or
            // updated with a null data type.
            try
            {
                dataType = MappingGenericTechnology.getInstance(getAdapter()).getDataType(dataTypeStr);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }

            MapAttributeInfo defaultAttrInfo = m_currentConnectorPointRole.getDefaultAttribute(name);
            if (defaultAttrInfo == null)
            {
                defaultAttrInfo = new MapAttributeInfo(m_currentConnectorPointRole, name, dataType);
                m_currentConnectorPointRole.addDefaultAttributeInfo(defaultAttrInfo);
            }
            else
            {
                defaultAttrInfo.setDataType(dataType);
            }

            // precision and length both set the size. When both are present, length wins because
            // it is applied last.
            if (precisionStr != null )
                defaultAttrInfo.setSize(Integer.valueOf(precisionStr));
            if (scaleStr != null )
                defaultAttrInfo.setScale(Integer.valueOf(scaleStr));
            if (lengthStr != null )
                defaultAttrInfo.setSize(Integer.valueOf(lengthStr));
        }
        else if (pName.equals("propertyDef"))
        {
            assertProcessingParents(pName, new String[]{"componentType", "classDef", "propertyDef", "connectorPointRole"});
            String name = getAttribute(convertedAttrs, pName, "name");
            String globalIdStr = getAttributeNoErr(convertedAttrs, pName, "globalId");
            String displayNameKey = getAttribute(convertedAttrs, pName, "displayNameKey");
            String type = getAttribute(convertedAttrs, pName, "type");
            String owningClass = getAttribute(convertedAttrs, pName, "owningClass");
            String defaultValue = getAttributeNoErr(convertedAttrs, pName, "defaultValue");
            String dynamicDefaultValueMethod = getAttributeNoErr(convertedAttrs, pName, "dynamicDefaultValueMethod");
            String domainValues = getAttributeNoErr(convertedAttrs, pName, "domainValues");
            String isHidden = getAttributeNoErr(convertedAttrs, pName, "isHidden");
            String FieldGetterMethodName = getAttributeNoErr(convertedAttrs, pName, "fieldGetterMethodName");
            String FieldSetterMethodName = getAttributeNoErr(convertedAttrs, pName, "fieldSetterMethodName");
            String fieldName = getAttributeNoErr(convertedAttrs, pName, "fieldName");
            String valueClassName = getAttributeNoErr(convertedAttrs, pName, "valueClass");
            String valueIsListStr = getAttributeNoErr(convertedAttrs, pName, "valueIsList");
            boolean valueIsList = (valueIsListStr == null) ? false : valueIsListStr.equalsIgnoreCase("TRUE");
            String valueIsCollectionStr = getAttributeNoErr(convertedAttrs, pName, "valueIsCollection");
            boolean valueIsCollection = (valueIsCollectionStr == null) ? false : valueIsCollectionStr.equalsIgnoreCase("TRUE");
            String valueDisplayTypeKey = getAttributeNoErr(convertedAttrs, pName, "valueDisplayTypeKey");
            String expressionTextRequiredStr = getAttributeNoErr(convertedAttrs, pName, "expressionTextRequired");
            boolean expressionTextRequired = (expressionTextRequiredStr == null) ? false : expressionTextRequiredStr.equalsIgnoreCase("TRUE");
            String isReadOnlyStr = getAttributeNoErr(convertedAttrs, pName, "isReadOnly");
            boolean isReadOnly = (isReadOnlyStr == null) ? false : isReadOnlyStr.equalsIgnoreCase("TRUE");
            getAttributeNoErr(convertedAttrs, pName, "editorType");
            String maxLength = getAttributeNoErr(convertedAttrs, pName, "maxLength");
            String dynamicMaxLengthMethod = getAttributeNoErr(convertedAttrs, pName, "dynamicMaxLengthMethod");
            //parse the flag if could parse expression.
            String noParseStr = getAttributeNoErr(convertedAttrs, pName, "isNoParseExpression");
            
            IPropertyDefinitionOwner parent = null;
            // This branch has no effect.
            if (name.equals("TEMPLATE")){
                int x = 0;
            }
            // The closest matching parent decides the owner: connectorPointRole is checked first,
            // then componentType, then an enclosing propertyDef. Under classDef alone the parent
            // stays null and the global lookup below is used.
            if (isProcessingParent("connectorPointRole"))
            {
                parent = m_currentConnectorPointRole;
            }
            else if (isProcessingParent("componentType"))
            {
                parent = m_currentComponentType;
            }
            else if (isProcessingParent("propertyDef"))
            {
                parent = m_currentPropertyDef;
            }
            
            if (mGlobalIdRequired && globalIdStr == null)
            {
                throw new SAXException("A seeded global id is required for seeded property definition: " 
                         + (parent==null?"":("["+parent.toString()+"].")) + name);
            }

            PropertyDefinition newPropDef = null;
            try
            {
                PropertyDefinition.PropertyType propertyType = PropertyDefinition.getPropertyType(type);
                if (parent != null)
                {
                    newPropDef = parent.findPropertyDefinition(owningClass, name);
                }
                else
                {
                    newPropDef = (PropertyDefinition)mAdapter.getGlobalObjectHelper().findPropertyDefinition(owningClass, name);
                }
                // When nothing is found by owning class and name, the definition is looked up by
                // globalId and renamed to the XML name.
                if (newPropDef == null && globalIdStr != null)
                {
                    // var name is changed, check by id.
                    newPropDef = (PropertyDefinition)getAdapter().findPersistentObjectByGlobalId(
                            PropertyDefinition.class, globalIdStr);
                    if (newPropDef != null)
                    {
                        newPropDef.setPropertyName(name);
                    }
                }
                if (newPropDef == null)
                {
                    newPropDef = new PropertyDefinition(parent,
                                                        name,
                                                        displayNameKey,
                                                        propertyType,
                                                        owningClass);
                    if (mInTransaction)
                    {
                        getAdapter().persist(newPropDef);
                    }
                }
                // The order counter is per parser instance and never reset. Definitions are
                // numbered 0, 1, 2… across every file and include parsed by this instance.
                newPropDef.setOrder(m_currentPropertyDefOrder++);
                newPropDef.setOwnerClassName(owningClass);

                // TODO: Might want to assert we don't overwrite data here?
                getRootClassRegistry().setIsLoadedFromXML(newPropDef, true);
                getComponentRegistry().setIsLoadedFromXML(newPropDef, true);
                newPropDef.setPropertyType(propertyType);
                
                // Explicit getter or setter names win over fieldName. fieldName="Foo" alone yields
                // getFoo and setFoo, and neither yields null accessors.
                if (FieldGetterMethodName == null && FieldSetterMethodName == null)
                {
                    if (fieldName != null )
                   {
                       newPropDef.setFieldGetterMethodName("get" + fieldName);
                       newPropDef.setFieldSetterMethodName("set" + fieldName);
                   }
                   else
                   {
                       newPropDef.setFieldGetterMethodName(null);
                       newPropDef.setFieldSetterMethodName(null);
                   }
                }
                else
                {
               //  FieldName=<...> is replaced by fieldGetterName & fieldSetterName
                   newPropDef.setFieldGetterMethodName(FieldGetterMethodName);
                   newPropDef.setFieldSetterMethodName(FieldSetterMethodName);
               }
                
                
                if (globalIdStr != null)
                {
                    callSetGlobalId(newPropDef, globalIdStr);
                }
                if (getAdapter().isRefreshSeededObjectsInProgress())
                {
                    newPropDef.setIsSeeded(true);
                }
                
                if (displayNameKey != null)
                {
                    newPropDef.setPropertyDisplayNameKey(displayNameKey);
                }

                if (valueClassName != null)
                {
                    newPropDef.setValueClassName(valueClassName);
                    newPropDef.setValueIsList(valueIsList);
                    newPropDef.setValueIsCollection(valueIsCollection);
                }

                // A value of the form "$[name]" stores "name" as the method name; for example
                // "$[checkHidden]" gives "checkHidden". The value must end in ']', since the last
                // character is dropped without a check. setIsHidden below is false for such a
                // value and for a missing one.
                if (isHidden != null && isHidden.startsWith("$["))
                {
                    // Strip the surrounding "$[" and "]".
                    String isHiddenMethodName = isHidden.substring(2);
                    isHiddenMethodName = isHiddenMethodName.substring(0, isHiddenMethodName.length() - 1);
                    newPropDef.setIsHiddenMethodName(isHiddenMethodName);
                }
                newPropDef.setIsHidden("true".equalsIgnoreCase(isHidden));
                
                //parse the flag if could parse the expression.
                if (noParseStr != null)
                {
                    newPropDef.setNoParseExpression(noParseStr.equalsIgnoreCase("TRUE"));
                }
                
                if (valueDisplayTypeKey != null)
                {
                    newPropDef.setValueDisplayTypeKey(valueDisplayTypeKey);
                }
                newPropDef.setExpressionTextRequired(expressionTextRequired);

                if (isReadOnlyStr != null)
                {
                    // A non-method value is kept both as the read-only flag and as a method name
                    // of "true" or "false". The "false" case is case-sensitive, so "FALSE" sets
                    // the flag to false but leaves the method name unchanged.
                    if (isReadOnlyStr.startsWith("$["))
                    {
                        // Strip the surrounding "$[" and "]".
                        String isReadOnlyMethodName = isReadOnlyStr.substring(2);
                        isReadOnlyMethodName = isReadOnlyMethodName.substring(0, isReadOnlyMethodName.length() - 1);
                        newPropDef.setIsReadOnlyMethodName(isReadOnlyMethodName);
                    }
                    else
                    {
                        // The XML represents the setReadOnly calls with 'true' and 'false'
                        newPropDef.setReadOnly("true".equalsIgnoreCase(isReadOnlyStr));
                        if ("true".equalsIgnoreCase(isReadOnlyStr))
                        {
                            newPropDef.setIsReadOnlyMethodName("true");
                        }
                        else if ("false".equals(isReadOnlyStr))
                        {
                            newPropDef.setIsReadOnlyMethodName("false");
                        }
                    }
                }
                else
                {
                    newPropDef.setReadOnly(false);
                    newPropDef.setIsReadOnlyMethodName(null);
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
                throw new SAXException(e);
            }

            // Set the default value.
            if (defaultValue != null && dynamicDefaultValueMethod == null)
            {
                newPropDef.setDefaultValue( defaultValue );
            }
            // A dynamic default value method replaces any static default value.
            if (dynamicDefaultValueMethod != null)
            {
                newPropDef.setDynamicDefaultValueMethod( dynamicDefaultValueMethod );
                newPropDef.setDefaultValue( null );
            }

            if (domainValues != null)
            {
                // domainValues replaces any earlier list. "$[...]" is stored whole as a method
                // reference; otherwise each comma-separated piece is trimmed and added, so "A, B"
                // gives A and B.
                newPropDef.setDomainValueList(null);
                if (domainValues.startsWith("$["))
                {
                    newPropDef.setDomainValueList(domainValues);
                }
                else
                {
                    // Comma-separated list of domain values.
                    String[] values = domainValues.split(",");
                    for (String value : values)
                    {
                        newPropDef.addDomainValue(value.trim());
                    }
                }
            }

            if (maxLength != null)
            {
                // A non-numeric maxLength throws NumberFormatException here, outside the try
                // block, so it is not wrapped into a SAXException.
                newPropDef.setMaxLength(new Integer(maxLength));
            }
            if (dynamicMaxLengthMethod != null  )
            {
               newPropDef.setDynamicMaxLengthMethod(dynamicMaxLengthMethod);
            }

            // If we're defining a property within a classDef, add the property to the root
            // class registry.
            if( isProcessingParent("classDef") )
            {
                getRootClassRegistry().addPropertyDefinition(m_currentClassDef, newPropDef);
            }
            
            // Nested propertyDef elements use this stack. endElement pops it and makes the
            // enclosing definition current again.
            m_propertyDefStack.push(newPropDef);
            m_currentPropertyDef = newPropDef;
        }
        else if (pName.equals("domainValueList"))
        {
            assertProcessingParent(pName, "propertyDef");
            m_currentPropertyDef.setDomainValueList( null );
        }
        else if (pName.equals("domainValue"))
        {
            assertProcessingParent(pName, "domainValueList");
            String name = getAttribute(convertedAttrs, pName, "name");
            m_currentPropertyDef.addDomainValue( name );
        }
        else if (pName.equals("classDef"))
        {
            assertProcessingParent(pName, "classDefinitions");
            String name = getAttribute(convertedAttrs, pName, "name");
            m_currentClassDef = name;
        }
        
        else if (pName.equals("modelAdapters"))
        {
            // Nothing to do for this element.
        }

        // Support for mapping language definition.
        else if (pName.equals("adapter"))
        {
            // TODO: I am not sure what to do with this information.
        }
        else if (pName.equals("mappingGenericTechnology"))
        {
            assertProcessingParent(pName, "definitions");
        }
        else if (pName.equals("language"))
        {
            getAttribute(convertedAttrs, pName, "name");
            m_currentLanguage = MappingGenericTechnology.MappingLanguage.getInstance();
            // The languages and data types go into the MappingGenericTechnology instance obtained
            // with a null adapter, independent of this parser's adapter.
            MappingGenericTechnology.getInstance(null).addLanguage(m_currentLanguage);
        }
        else if (pName.equals("subLanguage"))
        {
            assertProcessingParent(pName, "language");
            String name = getAttribute(convertedAttrs, pName, "name");
            String type = getAttribute(convertedAttrs, pName, "type");
            m_currentSubLanguage = new MappingGenericTechnology.MappingSubLanguage(m_currentLanguage, type, name);
            m_currentLanguage.addSubLanguage(m_currentSubLanguage);
        }
        else if (pName.equals("languageElement"))
        {
            assertProcessingParent(pName, "subLanguage");
            String name = getAttribute(convertedAttrs, pName, "name");
            String expression = getAttribute(convertedAttrs, pName, "expression");
            m_currentSubLanguage.addElement(name, expression);
        }
        else if (pName.equals("dataTypeDefinitions"))
        {
            assertProcessingParent(pName, "mappingGenericTechnology");
        }
        else if (pName.equals("mappingDataType"))
        {
            assertProcessingParent(pName, "dataTypeDefinitions");
            String name = getAttribute(convertedAttrs, pName, "name");
            String isLengthSupportedStr = getAttributeNoErr(convertedAttrs, pName, "isLengthSupported");
            String isPrecisionSupportedStr = getAttributeNoErr(convertedAttrs, pName, "isPrecisionSupported");
            String isScaleSupportedStr = getAttributeNoErr(convertedAttrs, pName, "isScaleSupported");
            String iconLetter = getAttribute(convertedAttrs, pName, "iconLetter");
            String isNumericTypeStr = getAttributeNoErr(convertedAttrs, pName, "isNumericType");
            String isCharacterTypeStr = getAttributeNoErr(convertedAttrs, pName, "isCharacterType");
            String isDateTypeStr = getAttributeNoErr(convertedAttrs, pName, "isDateType");

            MappingDataType type = null;
            try
            {
                type = (MappingDataType)mAdapter.findPersistentObject(MappingDataType.class, null, name);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            if( null == type )
            {
                type = new MappingDataType(name);
            }

            MappingGenericTechnology.getInstance(null).addDataType(type);
            if (isLengthSupportedStr != null)
            {
                type.setIsLengthSupported(isLengthSupportedStr.equalsIgnoreCase("TRUE"));
            }
            if (isPrecisionSupportedStr != null)
            {
                type.setIsPrecisionSupported(isPrecisionSupportedStr.equalsIgnoreCase("TRUE"));
            }
            if (isScaleSupportedStr != null)
            {
                type.setIsScaleSupported(isScaleSupportedStr.equalsIgnoreCase("TRUE"));
            }
            // iconLetter is required, but an empty value throws StringIndexOutOfBoundsException.
            type.setIconLetter(iconLetter.charAt(0));
            if (isNumericTypeStr != null)
            {
                type.setIsNumericType(isNumericTypeStr.equalsIgnoreCase("TRUE"));
            }
            if (isCharacterTypeStr != null)
            {
                type.setIsCharacterType(isCharacterTypeStr.equalsIgnoreCase("TRUE"));
            }
            if (isDateTypeStr != null)
            {
                type.setIsDateType(isDateTypeStr.equalsIgnoreCase("TRUE"));
            }
        }
        else if (pName.equals("extension"))
        {
            // A missing version attribute sets the product version to null, replacing the "?"
            // default.
            m_productVersion = getAttributeNoErr(convertedAttrs, pName, "version");
        }
    }

    /**
     * Stop element used to parse the XML elements -------------------------------------------.
     */
    @Override
    public void endElement(String uri,
                           String localName,
                           String qName)
                    throws SAXException
    {
        // This mirrors the filter in startElement: skipped elements still pop both stacks, so the
        // stacks stay balanced whichever branch runs.
        if (m_parseElement != null && ! isProcessingParent(m_parseElement))
        {
            // Outside the desired element - just remove
            // the element from the stack and return.
            m_elementStack.pop();
            m_attributeStack.pop();
            return;
        }

        if (m_attributeStack == null ||
            m_attributeStack.size() <= 0)
        {
            JAVA_LOGGER.log(Level.WARNING, "DefinitionParser: INTERNAL ERROR: endElement called with no element on the element stack.");
        }

        if (qName.equals("componentType"))
        {
            MapComponentType addedComponentType = m_currentComponentType;
            m_currentComponentType = null;
            // Flushing and listener notification are skipped during a seeded refresh.
            if (!getAdapter().isRefreshSeededObjectsInProgress())
            {
                getAdapter().flush();
                MapComponentRegistry.notifyMapComponentRegistryListeners(MapComponentRegistry.MapComponentRegistryEventType.ADD_TYPE, addedComponentType);
            }
        }
        else if (qName.equals("connectorPointRole"))
        {
            m_currentConnectorPointRole = null;
        }
        else if (qName.equals("classDef"))
        {
            m_currentClassDef = null;
        }
        else if (qName.equals("propertyDef"))
        {
            m_propertyDefStack.pop();
            // After the outermost propertyDef closes, m_currentPropertyDef keeps pointing at it
            // instead of being cleared.
            if( m_propertyDefStack.size() > 0 )
            {
                m_currentPropertyDef = m_propertyDefStack.peek();
            }
        }
        else if (qName.equals("uidef"))
        {
            // The UI definition is saved and then reloaded once uidef closes, so everything parsed
            // under it takes effect only at that point.
            m_currentComponentType.saveUIDefinitionToXML();
            m_currentComponentType.loadUIDefinitionFromXML();
        }
        else if (qName.equalsIgnoreCase("displayGroup"))
        {
            // Closing a group or row restores the owner that was current when it opened. Later
            // displayComponent and displayProperty elements attach to the right level this way.
            m_currentDisplayObjectOwner = m_currentDisplayGroup.getDisplayObjectOwner();
            if (m_currentDisplayObjectOwner instanceof PropertyLayout.PropertyDisplayGroup)
            {
                m_currentDisplayGroup = (PropertyLayout.PropertyDisplayGroup) m_currentDisplayObjectOwner;
            }
        }
        else if (qName.equalsIgnoreCase("displayRow"))
        {
            m_currentDisplayObjectOwner = m_currentDisplayRow.getDisplayObjectOwner();
        }
        // Both stacks are popped last so that isProcessingParent checks made by the branches above
        // still see the closing element on top.
        m_elementStack.pop();
        m_attributeStack.pop();
    }

    /**
     * Receive notification of a warning.
     *
     * @param   spe The warning.
     */
    @Override
    public void warning( SAXParseException spe ) 
    {
        JAVA_LOGGER.log(Level.WARNING, "Warning at line " + spe.getLineNumber(), spe);
    }

    /**
     * Receive notification of a non-recoverable error.
     *
     * @param   spe the error.
     * @throws  SAXException                            A SAX Exception that occurred            
     */
    @Override
    public void error( SAXParseException spe )
    throws SAXException
    {
        JAVA_LOGGER.log(Level.SEVERE, "XML Error at line " + spe.getLineNumber(), spe);
        throw spe;
    }

    /**
     * Receive notification of a fatal error.
     *
     * @param   spe the error.
     * @throws SAXException                         A SAX Exception that occurred
     */
    @Override
    public void fatalError( SAXParseException spe )
    throws SAXException
    {
        JAVA_LOGGER.log(Level.SEVERE, "XML Error at line " + spe.getLineNumber(), spe);
        throw spe;
    }

    /**
     * Obtains the value of a given attribute from the Attributes list. Will return an
     * error if attribute not present. If it is considered acceptable, call the function
     * below, which doesn't return an error if attribute not present.
     *
     * @param attrs Attribute list associated with the current node.
     * @param elementName Name of the element currently being processed. Used for error purposes
     * @param attrName Name of the attribute to be returned as the result.
     * @return  Returns the value of the attribute
     * @throws SAXException                         A SAX Exception that occurred 
     */
    protected String getAttribute(Attributes attrs, String elementName, String attrName)
           throws SAXException
    {
        String value = attrs.getValue(attrName);
        if (value == null)
        {
            throw new SAXException("XML SOURCE: " + m_locator.getPublicId()
                                   + " LINE " + m_locator.getLineNumber() + ", COLUMN " + m_locator.getColumnNumber()
                                   + ": attribute '" + attrName + "' not found for element '" + elementName + "'");
        }
        return( value );
    }

    /**
     * Obtains the value of a given attribute from the Attributes list.  Will attempt to find
     * the attribute using several different names.  Will return an
     * error if attribute not present. If it is considered acceptable, call the function
     * below, which doesn't return an error if attribute not present.
     *
     * @param attrs Attribute list associated with the current node.
     * @param elementName Name of the element currently being processed. Used for error purposes
     * @param attrNames Array list of attribute names to be looked up, in order, by the entry.
     * @return  Returns the value of the attribute
     * @throws SAXException                         A SAX Exception that occurred
     */
    protected String getAttribute(Attributes attrs, String elementName, String[] attrNames)
           throws SAXException
    {
        String value = null;
        for (String lAttrName : attrNames)
        {
            value = attrs.getValue(lAttrName);
            if (value != null)
            {
                break;
            }
        }
        if (value == null)
        {
            String attrNameStr = "";
            for (String lAttrName : attrNames)
            {
                attrNameStr = attrNameStr + (attrNameStr.length() > 0 ? ", " : "") + lAttrName;
            }
            throw new SAXException("XML SOURCE: " + m_locator.getPublicId()
                                   + " LINE " + m_locator.getLineNumber() + ", COLUMN " + m_locator.getColumnNumber()
                                   + ": attribute '" + attrNameStr + "' not found for element '" + elementName + "'");
        }
        return( value );
    }


    /**
     * Obtains the value of a given attribute from the Attributes list.
     *
     * This function returns null instead of returning an error if attribute not present.
     * If a mandatory attribute is omitted, please call the function above instead.
     *
     * @param attrs Attribute list associated with the current node.
     * @param elementName Name of the element currently being processed. Used for error purposes
     * @param attrName Name of the attribute to be returned as the result.
     * @return  Returns the value of the attribute
     * @throws SAXException                         A SAX Exception that occurred
     */
    protected String getAttributeNoErr(Attributes attrs, String elementName, String attrName)
           throws SAXException
    {
        String value = attrs.getValue(attrName);
        if (value == null)
        {
            return null;
        }
        return( value );
    }

    /**
     * Obtains the value of a given attribute from the Attributes list.
     *
     * This function returns null instead of returning an error if attribute not present.
     * If a mandatory attribute is omitted, please call the function above instead.
     *
     * @param attrs Attribute list associated with the current node.
     * @param elementName Name of the element currently being processed. Used for error purposes
     * @param attrNames Array of names of the attributes to be returned as the result.
     * @return  Returns the value of the attribute
     * @throws SAXException                         A SAX Exception that occurred
     */
    protected String getAttributeNoErr(Attributes attrs, String elementName, String[] attrNames)
           throws SAXException
    {
        String value = null;
        String attrName = null;
        for (String lAttrName : attrNames)
        {
            value = attrs.getValue(lAttrName);
            if (value != null)
            {
                attrName = lAttrName;
                break;
            }
        }

        // attrName is set only when a value was found, so this branch never runs and no default is
        // returned.
        if (value == null && attrName != null)
        {
            // If an attribute name is 'contextcode' and no value is defined for it
            // the value 'GLOBAL' is assumed.
            if (attrName.equals("contextcode"))
            {
                return "GLOBAL";
            }
            else
            {
                return null;
            }
        }
        return( value );
    }

    
    /**
     * Obtains the value of a given attribute from the Attributes list.  Will return an
     * error if attribute not present. If it is considered acceptable, call the function
     * below, which doesn't return an error if attribute not present.
     *
     * @param attrs Attribute list associated with the current node.
     * @param elementName Name of the element currently being processed. Used for error purposes
     * @param attrName Name of the attribute to be returned as the result.
     * @return  Returns the value of the attribute
     * @throws SAXException                         A SAX Exception that occurred
     */
    protected String getAttribute(HashMap<String, String> attrs, String elementName, String attrName)
           throws SAXException
    {
        String value = attrs.get(attrName);
        if (value == null)
        {
            // The upper-case retry matches entries that convertAttributes added under upper-case
            // keys.
            value = attrs.get(attrName.toUpperCase());
        }
        if (value == null)
        {
            throw new SAXException("XML SOURCE: " + m_locator.getPublicId()
                                   + " LINE " + m_locator.getLineNumber() + ", COLUMN " + m_locator.getColumnNumber()
                                   + ": attribute '" + attrName + "' not found for element '" + elementName + "'");
        }
        return( value );
    }

    /**
     * Obtains the value of a given attribute from the Attributes list.
     *
     * This function returns null instead of returning an error if attribute not present.
     * If a mandatory attribute is omitted, please call the function above instead.
     *
     * @param attrs Attribute list associated with the current node.
     * @param elementName Name of the element currently being processed. Used for error purposes
     * @param attrName Name of the attribute to be returned as the result.
     * @return  Returns the value of the attribute
     */
    protected String getAttributeNoErr(HashMap<String, String> attrs, String elementName, String attrName)
    {
        String value = attrs.get(attrName);
        if (value == null)
        {
            value = attrs.get(attrName.toUpperCase());
        }
        if (value == null)
        {
            // If an attribute name is 'contextcode' and no value is defined for it
            // the value 'GLOBAL' is assumed.
            if (attrName.equals("contextcode"))
            {
                return "GLOBAL";
            }
            else
            {
                return null;
            }
        }
        return( value );
    }

    /**
     * Obtains the value of a given attribute from the Attributes list.
     *
     * This function returns null instead of returning an error if attribute not present.
     * If a mandatory attribute is omitted, please call the function above instead.
     *
     * @param attrs Attribute list associated with the current node.
     * @param elementName Name of the element currently being processed. Used for error purposes
     * @param attrNames Array of names of the attributes to be returned as the result.
     * @return  Returns the value of the attribute
     */
    protected String getAttributeNoErr(HashMap<String, String> attrs, String elementName, String[] attrNames)
    {
        String value = null;
        String attrName = null;
        for (String lAttrName : attrNames)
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

        // As above, this branch is never reached, so the "contextcode" default applies only in the
        // single-name HashMap variant.
        if (value == null && attrName != null)
        {
            // If an attribute name is 'contextcode' and no value is defined for it
            // the value 'GLOBAL' is assumed.
            if (attrName.equals("contextcode"))
            {
                return "GLOBAL";
            }
            else
            {
                return null;
            }
        }
        return( value );
    }

    /**
     * Translates an integer value row stored in an attribute into the corresponding
     * value of the integer.
     *
     * If the integer row has a null value, set it to -1
     *
     * @param elementName Name of the element currently being processed. Used for error purposes
     * @param valueName Name of the a attribute storing the integer row.
     * @param valueStr Value of String to convert
     * @throws RuntimeException if the row does not represent a number
     * @return  Returns the value of the integer defined from the string
     */
    protected int getIntValue(String elementName, String valueName, String valueStr)
    {
        return( getIntValue( elementName, valueName, valueStr, -1 ) );
    }


    /**
     * Translates an integer value row stored in an attribute into the corresponding
     * value of the integer.
     *
     * @param elementName Name of the element currently being processed. Used for error purposes
     * @param valueName Name of the a attribute storing the integer row.
     * @param valueStr Value of String to convert
     * @param defaultValue        Default value if the string is set to null
     * @throws RuntimeException if the row does not represent a number
     * @return  Returns the value of the integer defined from the string
     */
    protected int getIntValue(String elementName, String valueName, String valueStr, int defaultValue )
    {
        int result = 0;
        // A null string gives the default, for example -1 from the three-argument form. A
        // non-numeric string throws a RuntimeException that names the element and the attribute.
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
            throw new RuntimeException("Translating string value '" + valueStr + "' with name '" +
                                               valueName + "' in element '" +
                                               elementName + "' to integer failed: " + ex.getMessage());
        }
        return (result);
    }

    /**
     * Assert that we are currently processing an expected parent node.
     *
     * @param elementName           Element name to check.
     * @param parentElementName     Parent element name.
     * @throws SAXException     Raises an error if the expected parent element name is not found.
     */
    protected void assertProcessingParent(String elementName, String parentElementName) throws SAXException
    {
        // An empty parent name matches an empty element stack.
        if (parentElementName.length() ==0 && m_elementStack.empty())
        {
           return;
        }
        // Stack.search is 1-based; position 1 is the current element.
        int stackPos = m_elementStack.search(parentElementName);

        // The parent may also be one level further up when a "transaction"
        // element sits in between.
        if (stackPos != 2 && (stackPos != 3 || m_elementStack.search("transaction") != 2))
        {
            throw new SAXException("XML SOURCE: " + m_locator.getPublicId()
                                   + " LINE " + m_locator.getLineNumber() + ", COLUMN " + m_locator.getColumnNumber()
                                   + ": element '" + elementName + "' found, parent element must be '" + parentElementName + "'.");
        }
    }

    /**
     * Assert that we are currently processing one of the expected parent nodes.
     *
     * @param elementName Element name to check.
     *
     * @param parentElementNames String[] of parent element names to check.
     *
     * @throws SAXException                         Raises an error if the expected parent
     * element name is not found.
     */
    protected void assertProcessingParents(String elementName, String[] parentElementNames)
    	throws SAXException
    {
        boolean foundParent = false;
        for (String parentElementName : parentElementNames)
        {
            // An empty parent name matches an empty element stack.
            if (parentElementName.length() == 0 && m_elementStack.empty())
            {
               foundParent = true;
            }

            // Stack.search is 1-based; position 1 is the current element.
            int stackPos = m_elementStack.search(parentElementName);

            // Accept the parent at position 2 or 3, or a "transaction" element at position 2.
            if (stackPos == 2 || stackPos == 3 ||
                m_elementStack.search("transaction") == 2)
            {
                foundParent = true;
            }
        }
        
        if (!foundParent)
        {
            String parentElemNamesStr = "";
            for (String parentElementName : parentElementNames)
            {
                parentElemNamesStr = parentElemNamesStr +
                                                 (parentElemNamesStr.length()>0?",":"") +
                                                 "'" + parentElementName + "'";
            }
            
            throw new SAXException("XML SOURCE: " + m_locator.getPublicId()
                                   + " LINE " + m_locator.getLineNumber() + ", COLUMN " + m_locator.getColumnNumber()
                                   + ": element '" + elementName + "' found, parent element must be one of the following: " + parentElemNamesStr + ".");
        }
    }

    /**
     * Returns true when the named element is open anywhere above the current element. The current
     * element itself, at position 1, does not count.
     */
    protected boolean isProcessingParent(String parentElementName)
        throws SAXException
    {
        int stackPos = m_elementStack.search(parentElementName);
        if( stackPos >  1 )
        {
            return( true );
        }
        return( false );
    }

    protected static HashMap<String,String> m_emptyHashMap = new LinkedHashMap<String,String>(0);
    /**
     * Attributes with no entries share one static empty map, so callers must not modify the
     * returned map.
     */
    protected HashMap<String, String> convertAttributes(Attributes attrs)
    {
        if (attrs.getLength() == 0)
        {
            return m_emptyHashMap;
        }
        HashMap<String,String> result = new LinkedHashMap<String,String>( (attrs.getLength()*3)/2 );
        for (int i = 0, il = attrs.getLength(); i < il; i++)
        {
            result.put(getAttributeName(attrs, i), attrs.getValue(i));
            // Each attribute is stored under its name and its upper-case name, so the HashMap
            // lookups also accept upper-case spellings. Upper-casing uses the default locale.
            result.put(getAttributeName(attrs, i).toUpperCase(), attrs.getValue(i));
        }
        return result;
    }

    private String getAttributeName(Attributes attrs, int i)
    {
        // The local name is used when the parser supplies one, and the qualified name otherwise,
        // for example when namespace processing is off.
        return attrs.getLocalName(i) == null ||
               attrs.getLocalName(i).length() == 0 ? attrs.getQName(i) : attrs.getLocalName(i);
    }

    private static void callSetGlobalId(AbstractRepositoryEntity entity, String globalId)
    {
        // initGlobalId is not accessible from here, so call it through reflection.
        Class abstractRepositoryEntityClass = AbstractRepositoryEntity.class;
        try
        {
            // initGlobalId is looked up on AbstractRepositoryEntity itself, so it must be declared
            // there and take exactly one String. Any reflection failure becomes a
            // RuntimeException.
            Method m = abstractRepositoryEntityClass.getDeclaredMethod("initGlobalId", new Class[] {String.class});
            m.setAccessible(true);
            m.invoke(entity, globalId);
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
    }
    
    public static void setIsTestRun(boolean value)
    {
        mIsTestRun = value;
    }
}
