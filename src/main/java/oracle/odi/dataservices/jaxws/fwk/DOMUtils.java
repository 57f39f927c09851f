package oracle.odi.dataservices.jaxws.fwk;

import com.torrorix.data.transform.IDataTransformer;
import com.torrorix.data.transform.exceptions.DataTransformationException;
import com.torrorix.data.transform.impl.DataTransformerString2Integer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.odi.dataservices.fwk.InvalidInputMessageException;
import oracle.odi.dataservices.fwk.internal.DataServicesQNames;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * Helper class that provides utility DOM functions.
 * 
 */

public abstract class DOMUtils {

    /**
     * Set an element to Nil. The XSI namespace (see {@link DataServicesQNames#XSI_NIL_QNAME}) should be defined in the
     * parent element.
     * 
     * @param element
     */
    public static void setNil(Element element) {
        // The "xsi" prefix is hardcoded, so the output only makes sense when an ancestor binds xsi
        // to the XSI namespace.
        element.setAttributeNS(DataServicesQNames.XSI_NIL_QNAME.getNamespaceURI(),
                "xsi:" + DataServicesQNames.XSI_NIL_QNAME.getLocalPart(), "true");
    }

    /**
     * XSD booleans accept "true" and "1"; case is ignored for "true" here. A missing attribute
     * gives an empty string from DOM, so it reads as not nil.
     */
    public static boolean isNil(Element element) {
        String attValue = element.getAttributeNS(DataServicesQNames.XSI_NIL_QNAME.getNamespaceURI(),
                DataServicesQNames.XSI_NIL_QNAME.getLocalPart());
        return attValue != null && (attValue.equalsIgnoreCase("true") || attValue.equals("1"));
    }

    /**
     * Find all childs of element "element" which have a local name equal to "childLocalName" and returns them all in a
     * list. Elements where xsi:nil=1 are allowed, according to <code>nillable</code>.
     * 
     * @param element
     * @param childLocalName
     * @param minOccurs
     * @param maxOccurs (set to DOMDeserializer.UNBOUNDED to set no limits)
     * @param nillable
     * @return
     * @throws InvalidInputMessageException
     * 
     */
    public static List<Element> getChildElements(Element element, String childLocalName, int minOccurs, int maxOccurs,
            boolean nillable) throws InvalidInputMessageException {
        // The list of childs elements
        List<Element> childs = new ArrayList<Element>();

        // Iterates all childs
        NodeList childNodes = element.getChildNodes();
        // Only direct children are scanned, not descendants. Matching is by local name only, so
        // the child's namespace is ignored.
        for (int i = 0; i<childNodes.getLength(); i++) {
            Node node = childNodes.item(i);
            // Only Elements are handled ...
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element childElement = (Element) node;
                // Element matches, add it
                if (childElement.getLocalName().equals(childLocalName)) {
                    // When nillable is false, the first nil match throws at once, before
                    // cardinality is checked.
                    childs.add(childElement);
                    // Throw an exception if not nillable and the element is NIL
                    if (!nillable)
                        assertNotNil(childElement);
                }
            }
        }

        // Check cardinality
        if (childs.size() < minOccurs) {
            // Cardinality errors report the parent's local name so the client can find the
            // enclosing element.
            throw new InvalidInputMessageException(MessageFormat.format(
                    "{0} should appear at least {1} times in {2}", childLocalName, minOccurs,
                    element.getLocalName()));
        } else if (maxOccurs != DOMDeserializer.UNBOUNDED && childs.size()>maxOccurs) {
            throw new InvalidInputMessageException(MessageFormat.format(
                    "{0} should appear at most {1} times in {2}", childLocalName, maxOccurs,
                    element.getLocalName()));
        }

        return childs;
    }

    /**
     * Returns the mandatory child element of element with the local name childLocalName. The nillable parameter control
     * if null elements are allowed or not.
     * 
     * @param element
     * @param childLocalName
     * @param nillable
     * @return
     * @throws InvalidInputMessageException
     */
    public static Element getMandatoryChildElement(Element element, String childLocalName, boolean nillable)
            throws InvalidInputMessageException {
        // With min and max both 1, the list always holds exactly one element here, so get(0)
        // cannot fail.
        return getChildElements(element, childLocalName, 1, 1, nillable).get(0);
    }

    /**
     * Returns the optional child element of element with the local name childLocalName, or null if it is absent. The
     * nillable parameter control if null elements are allowed or not.
     * 
     * @param element
     * @param childLocalName
     * @param nillable
     * @return
     * @throws InvalidInputMessageException
     */
    public static Element getOptionalChildElement(Element element, String childLocalName, boolean nillable)
            throws InvalidInputMessageException {
        // Two or more matches throw from the cardinality check rather than returning the first
        // one.
        List<Element> elements = getChildElements(element, childLocalName, 0, 1, nillable);
        if (elements.size() == 1) {
            return elements.get(0);
        } else {
            return null;
        }
    }

    /**
     * A missing or nil node means no value (null); a present but empty node is an error, so empty
     * strings are never returned.
     */
    public static String getNotEmptyStringValue(Element node) throws InvalidInputMessageException {
        if (node == null || DOMUtils.isNil(node)) {
            return null;
        }
        if (node.getTextContent() == null || node.getTextContent().length() == 0) {
            throw new InvalidInputMessageException(MessageFormat.format(
                    "Invalid value for {0}. A not empty XSD string is expected.", node.getLocalName()));
        }
        return node.getTextContent();
    }

    /**
     * As with strings, absent or nil gives null; empty or non-numeric text is reported as an
     * invalid XSD int.
     */
    public static Integer getIntegerValue(Element node) throws InvalidInputMessageException {
        if (node == null || DOMUtils.isNil(node)) {
            return null;
        }
        try {
            IDataTransformer transformer = new DataTransformerString2Integer();
            return (Integer) transformer.to(node.getTextContent());
        } catch (DataTransformationException e) {
            throw new InvalidInputMessageException(MessageFormat.format(
                    "\"{0}\" is an invalid value for {1}. A XSD int is expected.", node.getTextContent(),
                    node.getLocalName()), e);
        }
    }

    /**
     * Throws an exception if the element is nil
     * 
     * @param element
     * @throws InvalidInputMessageException
     */
    public static void assertNotNil(Element element) throws InvalidInputMessageException {
        if (isNil(element)) {
            throw new InvalidInputMessageException(MessageFormat.format("{0} should not be nil.",
                    element.getLocalName()));
        }
    }

    /**
     * Asserts the qName of an element.
     * 
     * @param element
     * @param expectedLocalName
     * @throws InvalidInputMessageException
     */
    public static void assertQName(Element element, String expectedLocalName)
            throws InvalidInputMessageException {
        // Only the local name is compared; the namespace is not checked.
        if (!element.getLocalName().equals(expectedLocalName)) {
            throw new InvalidInputMessageException(MessageFormat.format("{0} was expected, {1} encountered.",
                    expectedLocalName, element.getLocalName()));
        }
    }

    /**
     * Creates a new element for a document. The new element belongs to document. If the name has an empty URI, the
     * element is created with <code>document.createElement</code> otherwise is created with
     * <code>document.createElementNS</code>.
     * 
     * @param document
     * @param name
     * @return
     */
    public static Element createElement(Document document, QName name) {
        Element element = null;
        // An empty URI uses the non-namespaced DOM call, so such elements have a null local name
        // in DOM level 2 terms.
        if (name.getNamespaceURI().equals("")) {
            element = document.createElement(name.getLocalPart());
        } else {
            element = document.createElementNS(name.getNamespaceURI(), name.getLocalPart());
        }
        return element;
    }

    /**
     * Adds a text node to an element without overriding existing childs. This method is generally called a single time
     * on the element.
     * 
     * @param element
     * @param text
     */
    public static void setText(Element element, String text) {
        // Appends rather than replaces, so calling it twice concatenates the two texts in the
        // element.
        element.appendChild(element.getOwnerDocument().createTextNode(text));
    }
}
