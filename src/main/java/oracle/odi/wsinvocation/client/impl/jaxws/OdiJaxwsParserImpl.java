/*
 * Parses a WSDL 1.1 document once into a namespace-aware DOM and keeps its definitions root,
 * target namespace and every XSD schema element, then answers queries by port and operation name
 * by walking port, binding, port type, operation and message elements. For a request, the binding
 * supplies the SOAP version, style, encoding, body namespace and soapAction, a JAX-WS dispatch is
 * created for the port, and each input part is expanded into a tree of Part objects from the
 * schema declarations. buildPart and addChildParts recurse into each other and share one set of
 * type names under expansion, so recursive types stop instead of looping.
 */
package oracle.odi.wsinvocation.client.impl.jaxws;

import com.torrorix.wsinvocation.SnpsWSInvocationException;
import com.torrorix.wsinvocation.client.WebServiceMessage;
import com.torrorix.wsinvocation.client.WebServiceParser;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.Service;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * WSDL 1.1 parser of the JAX-WS web service invocation: reads the services, bindings, port types,
 * messages and schemas of the WSDL, and builds for an operation of a port its request message (a
 * tree of parts following the XSD types of the input message) with the dispatch that sends it.
 */
public class OdiJaxwsParserImpl
extends WebServiceParser {
    private static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";
    private static final String SOAP11_NS = "http://schemas.xmlsoap.org/wsdl/soap/";
    private static final String SOAP12_NS = "http://schemas.xmlsoap.org/wsdl/soap12/";
    private static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";
    /**
     * The binding ID handed to the message follows the namespace of the soap:binding element: the
     * SOAP 1.2 namespace gives SOAP12_BINDING_ID, and any other gives SOAP11_BINDING_ID.
     */
    private static final String SOAP11_BINDING_ID = "http://schemas.xmlsoap.org/wsdl/soap/http";
    private static final String SOAP12_BINDING_ID = "http://www.w3.org/2003/05/soap/bindings/HTTP/";
    /**
     * Prefix given to the message root and to parts built from global element declarations; a
     * child part takes its parent's prefix, so children of a local element get none.
     */
    private static final String ROOT_PREFIX = "ns0";

    /**
     * Set once by the constructor and read again when the dispatch is created, which fetches the
     * WSDL a second time from this URL.
     */
    private String mWsdlUrl;
    private Element mDefinitions;
    private String mTargetNamespace;
    /**
     * getElementsByTagNameNS searches the whole document, so this list holds every xsd:schema
     * element at any depth, in document order; findSchemaComponent relies on that order.
     */
    private NodeList mSchemas;

    /**
     * Any failure while reading the WSDL, including a refused DOCTYPE, is wrapped in
     * SnpsWSInvocationException.
     */
    public OdiJaxwsParserImpl(String pWsdlUrl) throws SnpsWSInvocationException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Every lookup compares getNamespaceURI and getLocalName, which stay null on a parser
            // that is not namespace aware, so no element would ever match without this.
            factory.setNamespaceAware(true);
            // A WSDL carries no DTD, so a DOCTYPE (and the entities it could declare) is refused.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            // The fields are assigned only after the parse succeeds, so a failed parse leaves none
            // of them set.
            Document wsdl = factory.newDocumentBuilder().parse(pWsdlUrl);
            this.mWsdlUrl = pWsdlUrl;
            this.mDefinitions = wsdl.getDocumentElement();
            this.mTargetNamespace = this.mDefinitions.getAttribute("targetNamespace");
            this.mSchemas = wsdl.getElementsByTagNameNS(XSD_NS, "schema");
        }
        catch (Exception e) {
            throw new SnpsWSInvocationException(e);
        }
    }

    @Override
    public WebServiceMessage getWebServiceRequestByOperation(String pPortName, String pOperationName) throws SnpsWSInvocationException {
        try {
            Element port = this.getPort(pPortName);
            // getPort only searches the port children of service elements, so the parent is always
            // the enclosing wsdl:service.
            Element service = (Element) port.getParentNode();
            // The binding is matched by the local part of the port's binding attribute only; its
            // namespace is dropped, and only direct children of the definitions root are searched.
            Element binding = this.getNamed(WSDL_NS, "binding", this.getAttributeQName(port, "binding").getLocalPart());
            Element soapBinding = this.getSoapChild(binding, "binding");
            String bindingId = SOAP12_NS.equals(soapBinding.getNamespaceURI()) ? SOAP12_BINDING_ID : SOAP11_BINDING_ID;
            // getAttribute returns an empty string when style is absent, and any value other than
            // "rpc" is then treated as document style.
            String style = soapBinding.getAttribute("style");
            Element bindingOperation = this.getNamedChild(binding, WSDL_NS, "operation", pOperationName);
            Element soapOperation = this.getSoapChild(bindingOperation, "operation");
            String soapAction = null;
            if (soapOperation != null) {
                soapAction = soapOperation.getAttribute("soapAction");
                // An operation-level style overrides the binding-level one; with no soap:operation
                // the soapAction stays null.
                if (soapOperation.hasAttribute("style")) {
                    style = soapOperation.getAttribute("style");
                }
            }
            // getChildren returns an empty list for a null parent, so when the binding has no such
            // operation or input, soapBody is null and the defaults below apply instead of a
            // NullPointerException.
            Element soapBody = this.getSoapChild(this.getChild(bindingOperation, WSDL_NS, "input"), "body");
            boolean isEncoded = soapBody != null && "encoded".equals(soapBody.getAttribute("use"));
            // Example: soap:body use="literal" without a namespace attribute gives isEncoded false
            // and the WSDL's target namespace as body namespace.
            String bodyNamespace = soapBody != null && soapBody.hasAttribute("namespace") ? soapBody.getAttribute("namespace") : this.mTargetNamespace;

            QName serviceName = new QName(this.mTargetNamespace, service.getAttribute("name"));
            OdiJaxwsMessageImpl message = new OdiJaxwsMessageImpl(bindingId, "rpc".equals(style), isEncoded, bodyNamespace, serviceName, pOperationName, ROOT_PREFIX, soapAction, this.isOneWayOperation(pPortName, pOperationName), this.mSchemas);
            message.setRootPrefix(ROOT_PREFIX);
            // The port QName is formed in the WSDL target namespace; MESSAGE mode makes the
            // dispatch exchange whole SOAPMessage objects.
            message.setDispatch(Service.create(new URL(this.mWsdlUrl), serviceName).createDispatch(new QName(this.mTargetNamespace, pPortName), SOAPMessage.class, Service.Mode.MESSAGE));

            Element input = this.getChild(this.getPortTypeOperation(pPortName, pOperationName), WSDL_NS, "input");
            Element inputMessage = this.getNamed(WSDL_NS, "message", this.getAttributeQName(input, "message").getLocalPart());
            // An element part (document style) becomes one tree built from the global element it
            // names; a type part becomes a Part named after the part with no namespace or prefix,
            // whose children come from the named complexType. A built-in or simple type finds no
            // complexType, and getSchemaComponent returns null for that kind, so the part stays a
            // leaf. Each part gets a fresh expansion set.
            for (Element part : this.getChildren(inputMessage, WSDL_NS, "part")) {
                if (part.hasAttribute("element")) {
                    QName elementName = this.getAttributeQName(part, "element");
                    message.addMessagePart(this.buildPart(this.getSchemaComponent("element", elementName), ROOT_PREFIX, new HashSet<String>()));
                } else {
                    QName typeName = this.getAttributeQName(part, "type");
                    Part messagePart = new Part(part.getAttribute("name"), typeName.getLocalPart(), null, null);
                    this.addChildParts(messagePart, this.getSchemaComponent("complexType", typeName), new HashSet<String>());
                    message.addMessagePart(messagePart);
                }
            }
            return message;
        }
        catch (SnpsWSInvocationException e) {
            throw e;
        }
        catch (Exception e) {
            throw new SnpsWSInvocationException(e);
        }
    }

    @Override
    public List getOutputPartTypes(String pPortName, String pOperationName) throws SnpsWSInvocationException {
        List<String> types = new ArrayList<String>();
        Element output = this.getChild(this.getPortTypeOperation(pPortName, pOperationName), WSDL_NS, "output");
        if (output != null) {
            Element outputMessage = this.getNamed(WSDL_NS, "message", this.getAttributeQName(output, "message").getLocalPart());
            for (Element part : this.getChildren(outputMessage, WSDL_NS, "part")) {
                types.add(this.getAttributeQName(part, part.hasAttribute("element") ? "element" : "type").getLocalPart());
            }
        }
        return types;
    }

    @Override
    public boolean isOneWayOperation(String pPortName, String pOperationName) throws SnpsWSInvocationException {
        // An operation is one-way exactly when its port type operation has no wsdl:output child.
        return this.getChild(this.getPortTypeOperation(pPortName, pOperationName), WSDL_NS, "output") == null;
    }

    /**
     * The part of an element declaration: its children follow its type (named or inline); the
     * types already being expanded above it are not expanded again.
     */
    private Part buildPart(Element pElement, String pPrefix, Set<String> pExpandedTypes) throws SnpsWSInvocationException {
        // A reference is replaced by the global element it names, with the same prefix and
        // expansion set; that global declaration's name and type are then used.
        if (pElement.hasAttribute("ref")) {
            return this.buildPart(this.getSchemaComponent("element", this.getAttributeQName(pElement, "ref")), pPrefix, pExpandedTypes);
        }
        // Only a declaration placed directly under xsd:schema gets the schema's target namespace;
        // a local element gets null, and then also a null prefix in the Part.
        String namespace = ((Element) pElement.getParentNode()).getLocalName().equals("schema") ? ((Element) pElement.getParentNode()).getAttribute("targetNamespace") : null;
        Element complexType = this.getChild(pElement, XSD_NS, "complexType");
        String type = null;
        String expandedType = null;
        if (pElement.hasAttribute("type")) {
            QName typeName = this.getAttributeQName(pElement, "type");
            type = typeName.getLocalPart();
            // Built-in XSD types are not expanded. Set.add returns false for a type already being
            // expanded above this element, so complexType keeps the inline value, usually null,
            // and the part becomes a leaf. Example: type Node holding an element of type Node
            // expands once, and the inner element ends as a leaf.
            if (!XSD_NS.equals(typeName.getNamespaceURI()) && pExpandedTypes.add(typeName.toString())) {
                expandedType = typeName.toString();
                // findSchemaComponent returns null for a simple type, which leaves the part
                // without children.
                complexType = this.findSchemaComponent("complexType", typeName);
            }
        }
        Part part = new Part(pElement.getAttribute("name"), type, namespace, namespace == null ? null : pPrefix);
        this.addChildParts(part, complexType, pExpandedTypes);
        // Removing the name after the children are built lets sibling branches expand the same
        // type again; when nothing was added, expandedType is null and HashSet.remove(null)
        // changes nothing.
        pExpandedTypes.remove(expandedType);
        return part;
    }

    /**
     * Adds to the part the elements of the complex type (its sequence, all or choice, after those
     * of the base type it extends).
     */
    private void addChildParts(Part pPart, Element pComplexType, Set<String> pExpandedTypes) throws SnpsWSInvocationException {
        // A null complex type, as for a leaf or an unresolved type, adds no children.
        if (pComplexType == null) {
            return;
        }
        // Only XSD-namespace children are read, and among them only element, sequence, all, choice
        // and complexContent are acted upon; anything else, such as an attribute, adds nothing.
        for (Element child : this.getChildren(pComplexType, XSD_NS, null)) {
            String name = child.getLocalName();
            if (name.equals("element")) {
                pPart.add(this.buildPart(child, pPart.getNsPrefix(), pExpandedTypes));
            } else if (name.equals("sequence") || name.equals("all") || name.equals("choice")) {
                // Compositors are flattened: their elements become direct children of the same
                // part, at any nesting depth.
                this.addChildParts(pPart, child, pExpandedTypes);
            } else if (name.equals("complexContent")) {
                Element extension = this.getChild(child, XSD_NS, "extension");
                if (extension != null) {
                    QName baseName = this.getAttributeQName(extension, "base");
                    // The base type's elements are added before the extension's own, and the base
                    // name is guarded in the shared set like a named type in buildPart.
                    if (pExpandedTypes.add(baseName.toString())) {
                        this.addChildParts(pPart, this.findSchemaComponent("complexType", baseName), pExpandedTypes);
                        pExpandedTypes.remove(baseName.toString());
                    }
                    // Passing the extension element itself lets its sequence, all or choice
                    // children be read by the same loop.
                    this.addChildParts(pPart, extension, pExpandedTypes);
                }
            }
        }
    }

    /**
     * Returns the first port with that name across the services in document order, and throws when
     * no service has one.
     */
    private Element getPort(String pPortName) throws SnpsWSInvocationException {
        for (Element service : this.getChildren(this.mDefinitions, WSDL_NS, "service")) {
            Element port = this.getNamedChild(service, WSDL_NS, "port", pPortName);
            if (port != null) {
                return port;
            }
        }
        throw new SnpsWSInvocationException("Port not found : " + pPortName);
    }

    /**
     * Walks port, binding and port type by the local names of their attributes; getNamed throws
     * when a binding or port type is missing, and a missing operation is reported here.
     */
    private Element getPortTypeOperation(String pPortName, String pOperationName) throws SnpsWSInvocationException {
        Element binding = this.getNamed(WSDL_NS, "binding", this.getAttributeQName(this.getPort(pPortName), "binding").getLocalPart());
        Element portType = this.getNamed(WSDL_NS, "portType", this.getAttributeQName(binding, "type").getLocalPart());
        Element operation = this.getNamedChild(portType, WSDL_NS, "operation", pOperationName);
        if (operation == null) {
            throw new SnpsWSInvocationException("Operation not found : " + pOperationName);
        }
        return operation;
    }

    /**
     * Searches only the direct children of the definitions root and throws rather than return
     * null.
     */
    private Element getNamed(String pNamespace, String pLocalName, String pName) throws SnpsWSInvocationException {
        Element element = this.getNamedChild(this.mDefinitions, pNamespace, pLocalName, pName);
        if (element == null) {
            throw new SnpsWSInvocationException(pLocalName + " not found : " + pName);
        }
        return element;
    }

    /**
     * A missing element declaration is an error, but a missing complexType comes back as null,
     * which the callers turn into a leaf part.
     */
    private Element getSchemaComponent(String pLocalName, QName pName) throws SnpsWSInvocationException {
        Element component = this.findSchemaComponent(pLocalName, pName);
        if (component == null && pLocalName.equals("element")) {
            throw new SnpsWSInvocationException("Element not found : " + pName);
        }
        return component;
    }

    /**
     * The global component of the kind and name in the schemas of the WSDL, or null.
     */
    private Element findSchemaComponent(String pLocalName, QName pName) {
        // The targetNamespace must equal the QName's namespace exactly; a schema without one reads
        // as an empty string and so only matches names with an empty namespace. The first match in
        // document order wins.
        for (int i = 0; i < this.mSchemas.getLength(); i++) {
            Element schema = (Element) this.mSchemas.item(i);
            if (schema.getAttribute("targetNamespace").equals(pName.getNamespaceURI())) {
                Element component = this.getNamedChild(schema, XSD_NS, pLocalName, pName.getLocalPart());
                if (component != null) {
                    return component;
                }
            }
        }
        return null;
    }

    private Element getSoapChild(Element pParent, String pLocalName) {
        // SOAP 1.1 is tried before SOAP 1.2, so an element with both kinds of child is read as
        // SOAP 1.1.
        Element child = this.getChild(pParent, SOAP11_NS, pLocalName);
        return child != null ? child : this.getChild(pParent, SOAP12_NS, pLocalName);
    }

    private Element getNamedChild(Element pParent, String pNamespace, String pLocalName, String pName) {
        // Returns the first child whose name attribute equals pName; a child without a name
        // attribute reads as an empty string and never matches a non-empty name.
        for (Element child : this.getChildren(pParent, pNamespace, pLocalName)) {
            if (child.getAttribute("name").equals(pName)) {
                return child;
            }
        }
        return null;
    }

    private Element getChild(Element pParent, String pNamespace, String pLocalName) {
        List<Element> children = this.getChildren(pParent, pNamespace, pLocalName);
        return children.isEmpty() ? null : children.get(0);
    }

    /**
     * The child elements of the namespace and local name (any local name when null).
     */
    private List<Element> getChildren(Element pParent, String pNamespace, String pLocalName) {
        // Only direct children are returned; pNamespace must not be null, and a null parent yields
        // an empty list so lookups on missing elements can be chained.
        List<Element> children = new ArrayList<Element>();
        if (pParent != null) {
            for (Node child = pParent.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE && pNamespace.equals(child.getNamespaceURI()) && (pLocalName == null || pLocalName.equals(child.getLocalName()))) {
                    children.add((Element) child);
                }
            }
        }
        return children;
    }

    /**
     * The qualified name written in the attribute, its prefix resolved on the element.
     */
    private QName getAttributeQName(Element pElement, String pAttribute) {
        // Example: "tns:Order" gives prefix "tns", resolved through the element and its ancestors,
        // and local part "Order". An unprefixed value gives idx -1, a null prefix (the default
        // namespace) and substring(0), the whole value. An unknown prefix becomes the empty
        // namespace.
        String value = pElement.getAttribute(pAttribute);
        int idx = value.indexOf(':');
        String prefix = idx < 0 ? null : value.substring(0, idx);
        String namespace = pElement.lookupNamespaceURI(prefix);
        return new QName(namespace == null ? "" : namespace, value.substring(idx + 1));
    }

    /**
     * A message part in the namespace of its element declaration.
     */
    private static class Part
    extends OdiJaxwsMessagePart {
        Part(String pName, String pType, String pNsUri, String pNsPrefix) {
            // The namespace URI and prefix go into inherited fields after the superclass
            // constructor has stored the name and type.
            super(pName, pType);
            this.mNsUri = pNsUri;
            this.mNsPrefix = pNsPrefix;
        }

        void add(Part pChild) {
            // Children are appended in the order buildPart and addChildParts visit them, which is
            // the schema's declaration order.
            this.mTabParts.add(pChild);
        }
    }
}
