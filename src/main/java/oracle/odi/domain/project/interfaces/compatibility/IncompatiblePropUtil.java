package oracle.odi.domain.project.interfaces.compatibility;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.root.IRoot;
import oracle.odi.domain.root.Root;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utility class to set/get incompatible properties to/from hidden property in 12c objects from 11g interface.
 *
 */
public class IncompatiblePropUtil {
    private IncompatiblePropUtil() {
    }

    /**
     * Java logger
     */
    private static Logger JAVA_LOGGER = OdiInterface.JAVA_LOGGER;

    /**
     * Root element ROOT in the wrapped xml string document.
     */
    private static final String ROOT_ELEMENT = "ROOT";

    /**
     * The wrapped map(s) element PROPS_MAP under ROOT element in the wrapped xml string document.
     */
    private static final String PROPS_MAP_ELEMENT = "PROPS_MAP";

    /**
     * String value for the dummy key used when the map for properties is empty
     */
    private static final String DUMMY_KEY = "dummy_key";

    /**
     * Wrap the map properties to xml string.
     *
     * @param map single map of properties to be wrapped to xml string.
     * @return wrapped xml string in ROOT node.
     * @throws ParserConfigurationException
     * @throws TransformerException
     */
    private static String wrapToXML(Map<String, String> map) throws ParserConfigurationException, TransformerException {
        List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
        maps.add(map);
        return wrapToXML(maps);
    }

    /**
     * Wrap the map properties to xml string.
     * The document structure:
     * ROOT contains PROPS_MAP xmls, each PROPS_MAP contains prop xmls CDATA, where element name is the prop name, and its CDATA content contains the prop value.
     *      If prop value is null, then the CDATA node will not be created.
     *      The dummy_key is not written.
     *
     * @param maps maps of properties to be wrapped to xml string.
     * @return wrapped xml string in ROOT node.
     * @throws ParserConfigurationException
     * @throws TransformerException
     */
    private static String wrapToXML(List<Map<String, String>> maps) throws ParserConfigurationException, TransformerException {
        DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
        Document doc = docBuilder.newDocument();
        Element root = doc.createElement(ROOT_ELEMENT);
        doc.appendChild(root);
        for (Map<String, String> map : maps) {
            for (String key : map.keySet()) {
                debug("wrapToXML->From", key + "," + map.get(key));
            }
            Element prop = doc.createElement(PROPS_MAP_ELEMENT);
            root.appendChild(prop);
            for (String key : map.keySet()) {
                if (key.equals(DUMMY_KEY)) {
                    continue;
                }
                Element entry = doc.createElement(key);
                prop.appendChild(entry);
                String value = map.get(key);
                if (value != null) {
                    // removing NUL characters because they are not allowed in XML <CDATA>
                    CDATASection cdata = doc.createCDATASection(removeNUL(value));
                    entry.appendChild(cdata);
                }
            }
        }
        TransformerFactory transfac = TransformerFactory.newInstance();
        Transformer trans = transfac.newTransformer();
        trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        trans.setOutputProperty(OutputKeys.INDENT, "no");
        StringWriter sw = new StringWriter();
        StreamResult result = new StreamResult(sw);
        DOMSource source = new DOMSource(doc);
        trans.transform(source, result);
        String xmlString = sw.toString();
        debug("wrapToXML->To", xmlString);
        return xmlString;
    }

    /**
     * Unwrap an xml string to a map of properties.
     *
     * @param xmlString to be unwrapped to a map of properties.
     * @return unwrapped single map of properties.
     *
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public static Map<String, String> unwrapFromXML(String xmlString) throws ParserConfigurationException, SAXException, IOException {
        List<Map<String, String>> maps = unwrapListFromXML(xmlString);
        return maps.get(0);
    }

    /**
     * Unwrap an xml string to a map of properties in given param map.
     *
     * @param xmlString xml string to be unwrapped to a map of properties.
     * @param propMap receiver of the unwrapped results
     * @return unwrapped single map of properties.
     *
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    private static Map<String, String> unwrapFromXML(String xmlString, Map<String, String> propMap) throws ParserConfigurationException, SAXException, IOException {
        Map<String, String> newMap = unwrapFromXML(xmlString);
        propMap.clear();
        propMap.putAll(newMap);
        return propMap;
    }

    /**
     * Unwrap an xml string to maps of properties.
     * An empty PROPS_MAP, an empty xml string or a document without PROPS_MAP
     * yields a map holding only the dummy_key.
     *
     * @param xmlString xml string to be unwrapped to a list of maps of properties
     * @return unwrapped list of maps of properties
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    private static List<Map<String, String>> unwrapListFromXML(String xmlString) throws ParserConfigurationException, SAXException, IOException {
        debug("unwrapFromXML->From", xmlString);
        List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
        if (xmlString == null || xmlString.length() == 0) {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put(DUMMY_KEY, null);
            maps.add(map);
            return maps;
        }
        DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
        // Do not expand external entities
        docBuilderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing",true);
        docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        docBuilderFactory.setExpandEntityReferences(false);
        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
        Document doc = docBuilder.parse(new InputSource(new StringReader(xmlString)));
        Node root = doc.getElementsByTagName(ROOT_ELEMENT).item(0);
        NodeList propMaps = root.getChildNodes();
        for (int j = 0; j < propMaps.getLength(); j++) {
            Map<String, String> map = new LinkedHashMap<String, String>();
            Node propMap = propMaps.item(j);
            NodeList props = propMap.getChildNodes();
            for (int i = 0; i < props.getLength(); i++) {
                String value = null;
                Node prop = props.item(i);
                NodeList children = prop.getChildNodes();
                if (children != null){
                    Node child = children.item(0);
                    if (child != null) {
                        debug("NodeType",String.valueOf(child.getNodeType()));
                        if (child.getNodeType() == Node.CDATA_SECTION_NODE) {
                            CDATASection cdata = (CDATASection) child;
                            value = cdata.getData();
                        }
                        else {
                            value = child.getNodeValue();
                        }
                    }
                }
                else {
                    value = prop.getNodeValue();
                }
                map.put(prop.getNodeName(), value);
            }
            for (String key : map.keySet()) {
                debug("unwrapFromXML->To", key + "," + map.get(key));
            }
            if (map.isEmpty()) {
                map.put(DUMMY_KEY, null);
            }
            maps.add(map);
        }
        if (maps.isEmpty()) {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put(DUMMY_KEY, null);
            maps.add(map);
        }
        return maps;
    }

    /**
     * Print debug messages to log file.
     *
     * @param title
     * @param msg
     */
    private static void debug(String title, String msg) {
        if (OdiInterface.isDebugFor12c()) {
            JAVA_LOGGER.info("IncompatibleInterfacePropertiesUtil->" + title + "->[" + msg + "]");
        }
    }

    public static void main(String[] args) throws ParserConfigurationException, TransformerException, SAXException, IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("propInt", "1");
        map.put("propString", "value");
        String xml = wrapToXML(map);
        JAVA_LOGGER.info(xml);
        map = unwrapFromXML(xml);
        for (String key : map.keySet()) {
            JAVA_LOGGER.info(key);
            JAVA_LOGGER.info(map.get(key));
        }
    }

    /**
     * Set property name and value to an incompatible prop map.
     * The incompatible prop map is initialized from 12c component's hidden property
     * If incompatible prop map is empty, then swap the hidden-property-string to the prop map;
     * else, add the property name and value into existing prop map.
     * Finally wrapped prop map to xml string and store it back to hidden-property-string.
     *
     * @param comp modelObject to be set the property to, a 12c ODI object
     * @param propMap prop name value map
     * @param propName prop name
     * @param propValue prop value
     * @return the previous property value.
     */
    public static String setIncompatible11gPropTo12cObject(IRoot comp, Map<String, String> propMap, String propName, String propValue) throws Exception {
        initIncompatiblePropMapIfNeeded(comp, propMap);
        String oldValue = propMap.put(propName, propValue);
        setToHiddenProperty(comp, wrapToXML(propMap));
        return oldValue;
    }

    /**
     * Create a new prop map, which could be used then as param to set/get incompatible prop.
     *
     * @return prop map
     */
    public static Map<String, String> newPropMap() {
        Map<String, String> propMap = new LinkedHashMap<String, String>();
        try {
            return unwrapFromXML("", propMap);
        } catch (Exception e) {
            OdiInterface.logException(e);
            return propMap;
        }
    }

    /**
     * Init a non-empty incompatible prop map if needed.
     * The prop map is initialized from modelObject's hidden property if it is empty.
     * Add double lock for multiple thread scenario for checking and updating prop map.
     *
     * @param comp
     * @param propMap
     * @return the initialized prop map
     */
    private static Map<String, String> initIncompatiblePropMapIfNeeded(IRoot comp, final Map<String, String> propMap) throws Exception {
        if (propMap.isEmpty()) {
            synchronized (propMap) {
                if (propMap.isEmpty()) {
                    return unwrapFromXML(getFromHiddenProperty(comp), propMap);
                }
            }
        }
        return propMap;
    }

    /**
     * Get modelObject's hidden property for 11g interface backward compatibility reason.
     *
     * @param root
     * @return modelObject's hidden property for 11g interface backward compatibility reason
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     */
    private static String getFromHiddenProperty(IRoot root) throws Exception {
        Field field = Root.class.getDeclaredField("hiddenPropertyFor11gBackwardCompatibility");
        field.setAccessible(true);
        Object obj = field.get(root);
        if (obj == null) {
            return null;
        }
        return obj.toString();
    }

    /**
     * Set modelObject's hidden property for 11g interface backward compatibility reason.
     *
     * @param root
     * @param value
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     */
    private static void setToHiddenProperty(IRoot root, String value) throws Exception {
        Field field = Root.class.getDeclaredField("hiddenPropertyFor11gBackwardCompatibility");
        field.setAccessible(true);
        field.set(root, value);
    }

    /**
     * Set modelObject's hidden property for 11g interface backward compatibility reason.
     *
     * @param root
     * @param map
     * @throws NoSuchFieldException
     * @throws IllegalAccessException
     */
    public static void setToHiddenProperty(IRoot root, Map<String, String> map) throws Exception {
        setToHiddenProperty(root, wrapToXML(map));
    }

    /**
     * Get incompatible property value from incompatible prop map.
     *
     * @param comp the modelObject
     * @param propMap the incompatible prop map
     * @param propName prop name
     * @return prop value
     */
    public static String getIncompatible11gPropFrom12cObject(IRoot comp, Map<String, String> propMap, String propName) throws Exception {
        initIncompatiblePropMapIfNeeded(comp, propMap );
        return propMap.get(propName);
    }

    /**
     * Copy the incompatible hidden property from source RootContainer to target RootContainer.
     *
     * @param compFrom hidden property from owning source RootContainer
     * @param compTo hidden property to the target RootContainer
     */
    public static void copyHiddenProps(IRoot compFrom, IRoot compTo) {
        Validate.notNull(compFrom, "Cannot copy hidden property from null object");
        Validate.notNull(compTo, "Cannot copy hidden property to null object");
        try {
            String propValXml = IncompatiblePropUtil.getFromHiddenProperty(compFrom);
            if (!StringUtils.isBlank(propValXml)) {
                IncompatiblePropUtil.setToHiddenProperty(compTo, propValXml);
            }
        } catch (Exception e) {
            OdiInterface.logException(e);
        }
    }

    /**
     * Get the property map which was set to a model object's hidden properties.
     *
     * @param comp the model object which owns the hidden property.
     * @return property map
     */
    public static Map<String, String> getHiddenPropMap(IRoot comp) {
        Map<String, String> ret = new HashMap<String, String>();
        try {
            return unwrapFromXML(getFromHiddenProperty(comp), ret);
        } catch (Exception e) {
            OdiInterface.logException(e);
            return ret;
        }
    }

    /**
     * Removes NUL control characters from input String.
     *
     * @param input String
     * @return String
     */
    private static String removeNUL(String input) {
        return input != null ? input.replaceAll("\\u0000", "") : "";
    }
}
