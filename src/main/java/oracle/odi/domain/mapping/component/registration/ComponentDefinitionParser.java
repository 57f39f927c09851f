/*
 * Reads a component definition XML file out of a jar and turns the attributes of its first
 * componentType element into an OdiComponent. The constructor does all the parsing: ResourceLoader
 * resolves the jar entry to a file, and the attributes are stored in a name-to-value map. A
 * failure there is logged, and the map stays empty. buildComponentFromDefinitionFile copies the
 * plain attributes, maps each comma-separated resource attribute to matching jar entry names, and
 * then loads key=value lines from the resolved NLS files. The build step relies on the map holding
 * every load attribute.
 */
package oracle.odi.domain.mapping.component.registration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ComponentDefinitionParser {

    private static Logger LOGGER                     = Logger.getLogger(ComponentDefinitionParser.class.getName());

    // XML ELEMENTS : Attribute Names/ Property Keys
    private static final String COMPONENT_TYPE       = "componentType";

    private static final String NAME                 = "name";

    private static final String DISPLAY_NAME_KEY     = "displayNameKey";

    private static final String PREFIX               = "prefix";

    private static final String VERSION              = "version";

    private static final String CATEGORY             = "category";

    private static final String DELEGATE_CLASS       = "delegateClass";

    private static final String UPGRADER_CLASS       = "upgraderClass";

    private static final String COMPONENT_KM         = "componentKM";

    private static final String GRAPHIC_RESOURCE     = "graphicResource";

    private static final String NLS_RESOURCE         = "NLSResource";

    private static final String HELP_JAR             = "helpJar";

    private static final String HELP_HS_RESOURCE     = "helpHsResource";

    private static final String GROUP                = "group";

    public ComponentDefinitionParser() {
    }

    /**
     * Every attribute read from the componentType element. Each one becomes a map key even when
     * the XML omits it.
     */
    private static final List<String> COMPONENT_LOAD_ATTRIBUTES =
        Arrays.asList(NAME, DISPLAY_NAME_KEY, PREFIX, VERSION, CATEGORY, DELEGATE_CLASS, UPGRADER_CLASS,
                      COMPONENT_KM, GRAPHIC_RESOURCE, NLS_RESOURCE, HELP_JAR, HELP_HS_RESOURCE, GROUP);

    // Mandatory attributes for Component Attribute Strict mandatory.
    private static final List<String> MANDATORY_ATTRIBUTES = Arrays.asList(NAME, PREFIX, CATEGORY, DISPLAY_NAME_KEY);

    private File componentDefinitionFile             = null;

    private String componentJarFile                  = null;

    private String componentJarEntry                 = null;

    private String componentExtractWorkDir           = null;

    /**
     * Attribute name to raw, untrimmed value. It is filled once, during construction, by
     * loadComponentAttributes.
     */
    private Map<String, String> attrValueTable        = new HashMap<String, String>();

    public ComponentDefinitionParser(String jarFile, String jarEntry, String extractWorkDir) {
        super();
        componentJarFile = jarFile;
        componentJarEntry = jarEntry;
        componentExtractWorkDir = extractWorkDir;
        try {
            // The definition entry is resolved to a file before parsing, because the DOM parser
            // reads from the file. Any exception from either step is only logged, so the object is
            // still constructed with whatever the map holds.
            componentDefinitionFile =
                    ResourceLoader.extractOrGetResourceFile(jarFile, jarEntry, extractWorkDir);
            parseComponentDefinition();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "", e);
        }

    }

    private void loadComponentAttributes(Element _compElement) {
        for (String _attrName : COMPONENT_LOAD_ATTRIBUTES) {
            // getAttribute returns an empty string for an absent attribute, so every listed key is
            // stored and a missing attribute reads as "" rather than null.
            attrValueTable.put(_attrName, _compElement.getAttribute(_attrName));

        }
    }

    public boolean isValidComponentDefinitionFile() {
        // Only checks that the keys are present. A successful load stores all keys, so this
        // returns false only when no componentType element was loaded or parsing failed.
        for (String _attrName : MANDATORY_ATTRIBUTES) {
            if (!attrValueTable.containsKey(_attrName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get Component Version
     *
     * @return version of Component as present in the Definition XML file ( specified through
     *         Version Attribute)
     */
    public String getComponentVersion() {
        return attrValueTable.get(VERSION);
    }

    /**
     * Get Name of Component from Definition XML file
     *
     * @return Name of Component ( specified thorough name attribute in XML)
     */
    public String getComponentName() {
        return attrValueTable.get(NAME);
    }

    private void parseComponentDefinition() throws Exception {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Entity expansion and external general and parameter entities are turned off, with
            // secure processing on, so the definition file cannot pull in content from outside
            // itself.
            dbFactory.setExpandEntityReferences(false);
            dbFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            // Do not resolve external entities
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(componentDefinitionFile);
            NodeList nList = doc.getElementsByTagName(COMPONENT_TYPE);
            // With no componentType element the map stays empty, and no exception is raised.
            if (nList.getLength() > 0) {
                // There ll be only one Tag with component Type so we take first ele.
                Node componentNode = nList.item(0);
                Element componentElement = (Element)componentNode;
                loadComponentAttributes(componentElement);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "", e);
            // The original exception is logged above and replaced by one that names the file's
            // canonical path. The constructor catches and logs this as well.
            throw new RuntimeException("Invalid XML File " +
                                       componentDefinitionFile.getCanonicalPath() +
                                       " found in archives. Cannot proceed ");
        }

    }

    /**
     * Builds a component based upon the attributes found in XML file.
     *
     * @return OdiComponent type.
     */
    public OdiComponent buildComponentFromDefinitionFile() {
        OdiComponent componentInJar = new OdiComponent();

        // On a fresh load , all components are parsed always.
        componentInJar.setNeedsUpdate(true);
        // The component is built from the jar alone, so it starts marked as not in the repository
        // and needing an update.
        componentInJar.setInRepository(false);
        componentInJar.setComponentJarFile(componentJarFile);

        componentInJar.setComponentDefinitionResource(componentJarEntry);

        for (String attrName : COMPONENT_LOAD_ATTRIBUTES) {
            // Each value is trimmed before use. The display name receives the displayNameKey value
            // as it stands, not a resolved NLS string.
            String attrValue = attrValueTable.get(attrName).trim();
            if (attrName.equalsIgnoreCase(NAME)) {
                componentInJar.setName(attrValue);
            } else if (attrName.equalsIgnoreCase(DISPLAY_NAME_KEY)) {
                componentInJar.setDisplayName(attrValue);
            } else if (attrName.equalsIgnoreCase(PREFIX)) {
                componentInJar.setPrefix(attrValue);
            } else if (attrName.equalsIgnoreCase(VERSION)) {
                componentInJar.setVersion(attrValue);
            } else if (attrName.equalsIgnoreCase(CATEGORY)) {
                componentInJar.setCategory(attrValue);
            } else if (attrName.equalsIgnoreCase(HELP_JAR)) {
                componentInJar.setHelpJarName(attrValue);
            } else if (attrName.equalsIgnoreCase(HELP_HS_RESOURCE)) {
                componentInJar.setHelpHsName(attrValue);
            } else if (attrName.equalsIgnoreCase(GROUP)) {
                componentInJar.setGroup(attrValue);
            } else if (attrName.equalsIgnoreCase(UPGRADER_CLASS)) {
                // COMPONENT_KM, GRAPHIC_RESOURCE, NLS_RESOURCE and DELEGATE_CLASS match no branch
                // here. They are handled below by resolving them to jar entry names.
                componentInJar.setUpgraderClass(attrValue);
            }
        }
        setJarEntriesForComponent(componentInJar, COMPONENT_KM);
        setJarEntriesForComponent(componentInJar, GRAPHIC_RESOURCE);
        setJarEntriesForComponent(componentInJar, NLS_RESOURCE);
        // Must run after the NLS_RESOURCE call, because it iterates the NLS resources that call
        // stores on the component.
        setNLSStringForComponent(componentInJar);
        setJarEntriesForComponent(componentInJar, DELEGATE_CLASS);
        return componentInJar;
    }


    /**
     * Each NLS entry is extracted to a file and read line by line. Each line is split at '=' and
     * trimmed, so "title = Join" stores key "title" with value "Join". A line like "a=b=c" keeps
     * only "b". Lines without '=', or like "a=" with nothing after it, split into one token and
     * are skipped.
     */
    private void setNLSStringForComponent(OdiComponent odiComponent) {
        for (String jarEntryForNLSStringFile : odiComponent.getComponentNLSResources()) {
            try {
                File componentNLSStringFile =
                    ResourceLoader.extractOrGetResourceFile(componentJarFile,
                                                            jarEntryForNLSStringFile,
                                                            componentExtractWorkDir);
                BufferedReader reader = new BufferedReader(new FileReader(componentNLSStringFile));
                String strLine = null;
                while ((strLine = reader.readLine()) != null) {
                    String[] tokens = strLine.split("[=]");
                    if (tokens.length > 1) {
                        String nlsKey = tokens[0];
                        String nlsValue = tokens[1];
                        odiComponent.setComponentNLSValue(nlsKey.trim(), nlsValue.trim());
                    }
                }
                reader.close();
            } catch (Exception e) {
                // A failure on one NLS file is logged, and the loop continues with the next file.
                LOGGER.log(Level.WARNING, "", e);
            }
        }

    }

    /**
     * Splits the attribute value on commas. For each token it scans every entry in the component
     * jar and collects each entry name that ends with the token. For example, "JoinKM.xml" matches
     * "km/JoinKM.xml", and a token can match several entries.
     */
    private void setJarEntriesForComponent(OdiComponent odiComponent, String attrElementName) {
        List<String> jarEntriesForResource = new ArrayList<String>();
        StringTokenizer tokenizer =
            new StringTokenizer(attrValueTable.get(attrElementName), ",");
        while (tokenizer.hasMoreTokens()) {
            String resourceName = tokenizer.nextToken();

            // Delegate class names may be given without the suffix. "JoinDelegate" becomes
            // "JoinDelegate.class" before matching.
            if (attrElementName.equalsIgnoreCase(DELEGATE_CLASS) && !resourceName.endsWith(".class")) {
                resourceName = resourceName+".class";
            }

            try {
                // The jar is opened once per token and closed in the finally block, even when
                // enumerating its entries fails.
                JarFile jarFile = new JarFile(componentJarFile);
                try {
                    Enumeration<JarEntry> entries = jarFile.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry entry = entries.nextElement();
                        if (entry.getName().endsWith(resourceName)) {
                            jarEntriesForResource.add(entry.getName());
                        }
                    }
                } finally {
                    jarFile.close();
                }


            } catch (IOException e) {
                // An unreadable jar is logged, and that token contributes no entries.
                LOGGER.warning(e.getMessage());
            }
        }
        // The setter is called only when something matched. Otherwise the component keeps whatever
        // it held for that resource.
        if (jarEntriesForResource != null && jarEntriesForResource.size() > 0) {
            if (attrElementName.equalsIgnoreCase(COMPONENT_KM)) {
                odiComponent.setComponentKMResource(jarEntriesForResource);
            } else if (attrElementName.equalsIgnoreCase(GRAPHIC_RESOURCE)) {
                odiComponent.setComponentGraphicResources(jarEntriesForResource);
            } else if (attrElementName.equalsIgnoreCase(NLS_RESOURCE)) {
                odiComponent.setComponentNLSResources(jarEntriesForResource);
            } else if (attrElementName.equalsIgnoreCase(DELEGATE_CLASS)) {
                LOGGER.finest("Delegate Class Resource for comp " +
                              jarEntriesForResource.get(0));
                // Only the first matching entry, in the jar's enumeration order, becomes the
                // delegate class.
                odiComponent.setDelegateClass(jarEntriesForResource.get(0));
            }
        }
    }

}
