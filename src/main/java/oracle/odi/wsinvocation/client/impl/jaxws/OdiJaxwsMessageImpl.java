/*
 * Builds the SOAP request for a JAX-WS Dispatch call from the tree of message parts held by
 * AbstractMessageImpl. The constructor fixes binding, RPC and encoded flags, body namespace,
 * operation name and the WSDL schemas, and getRequestElement then picks the body's root element
 * from the style and the shape of the parts, filling it through processMessagePart and
 * processMessageAttribute. For document style with a single all-simple wrapper part,
 * getMessagesParts, getMessagePart and isEmpty look through the wrapper to its children. When
 * asked and FINE logging is on, the built body is checked against the WSDL schemas and logged.
 */
package oracle.odi.wsinvocation.client.impl.jaxws;

import com.torrorix.tools.core.SnpsStringTools;
import com.torrorix.wsinvocation.SnpsWSInvocationException;
import com.torrorix.wsinvocation.client.WebServiceMessagePart;
import com.torrorix.wsinvocation.client.formatter.SnpsStandardWebServiceFormatter;
import com.torrorix.wsinvocation.client.impl.AbstractComplexMessagePart;
import com.torrorix.wsinvocation.client.impl.AbstractMessageImpl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;
import javax.xml.ws.Dispatch;

import oracle.odi.logging.OdiLevels;
import oracle.odi.wsinvocation.logging.WSInvocationLogger;
import oracle.webservices.ImplType;
import oracle.webservices.WsMetaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class OdiJaxwsMessageImpl
extends AbstractMessageImpl {
    static final String ANYTYPE_TYPE = "anyType";
    static final String XSI_TYPE = "type";
    static final String STRING_TYPE = "string";
    private static final String JRF_WS_META_FACTORY = "oracle.j2ee.ws.client.OracleWsMetaFactory";
    private static final String STUDIO_WLS_CONNECTION_HELPER = "oracle.odi.ui.utils.WLSConnectionHelper";
    /**
     * Kept for callers through getDispatch; nothing in this class reads it while building the
     * request.
     */
    private Dispatch mCall;
    /**
     * Holds the service QName given to the constructor; its local part names the body element of
     * an empty single-part message and its namespace backs getBodyNamespace.
     */
    private QName mRootPart;
    private boolean mRPC = false;
    private boolean mEncoded = false;
    private String mBodyNamespace;
    /**
     * Paired with mBodyNamespace and used only when the root part carries no namespace URI.
     */
    private String mPrefix = "";
    private String mOperationName;
    private SOAPFactory mFactory;
    private String mBindingId;
    /**
     * Prefix for the root element in the usual case; set from outside through setRootPrefix and
     * null until then.
     */
    private String mRootPrefix;
    /**
     * When null, getSoapAction derives an action from the body namespace and operation name.
     */
    private String mSoapAction = null;
    private boolean mIsOneWay;
    /**
     * Schema nodes from the WSDL; each becomes one validation source, and null or an empty list
     * turns validation into a logged no-op.
     */
    protected NodeList mWsdlSchemas;

    public OdiJaxwsMessageImpl(String pBindingId, boolean pIsRPC, boolean pIsEncoded, String pBodyNS, QName pServiceName, String pOperationName, String pPrefix, String pSoapAction, boolean pIsOneWay, NodeList pWsdlSchemas) throws SOAPException {
        // One SOAP factory per message, reused for every Name built in getRequestElement and the
        // part helpers.
        this.mFactory = WsMetaFactory.newInstance(ImplType.JRF).createSOAPFactory();
        this.mBindingId = pBindingId;
        this.mRPC = pIsRPC;
        this.mEncoded = pIsEncoded;
        this.mBodyNamespace = pBodyNS;
        this.mRootPart = pServiceName;
        this.mOperationName = pOperationName;
        this.mPrefix = pPrefix;
        this.mSoapAction = pSoapAction;
        this.mIsOneWay = pIsOneWay;
        this.mWsdlSchemas = pWsdlSchemas;
    }

    @Override
    public boolean isRPCStyle() {
        return this.mRPC;
    }

    @Override
    public boolean isEncoded() {
        return this.mEncoded;
    }

    @Override
    public Dispatch getDispatch() {
        return this.mCall;
    }

    public void setDispatch(Dispatch pDispatch) {
        this.mCall = pDispatch;
    }

    @Override
    public String toString() {
        try {
            SnpsStandardWebServiceFormatter formatter = new SnpsStandardWebServiceFormatter();
            // Builds a fresh request without validation and formats only the first child of the
            // body; any failure is returned as the exception's text instead of being thrown.
            return formatter.format2String(this.getRequestElement(false).getSOAPBody().getFirstChild(), null);
        }
        catch (Exception e) {
            return e.toString();
        }
    }

    private String getRootWebserviceMessagePartName() {
        // Reads the superclass parts, not the unwrapped list from getMessagesParts, so with a
        // document wrapper this names the wrapper rather than its first child.
        WebServiceMessagePart[] parts = super.getMessagesParts();
        return parts[0].getName();
    }

    private String getRootWebserviceMessagePartNsURI() {
        WebServiceMessagePart[] parts = super.getMessagesParts();
        return ((AbstractComplexMessagePart)parts[0]).getNsUri();
    }

    public void setRootPrefix(String pRootPrefix) {
        this.mRootPrefix = pRootPrefix;
    }

    private String getRootPrefix() {
        return this.mRootPrefix;
    }

    @Override
    public boolean isOneWayOperation() {
        return this.mIsOneWay;
    }

    @Override
    public SOAPMessage getRequestElement(boolean pValidate) throws SnpsWSInvocationException {
        ClassLoader contextClassLoader = null;
        try {
            SOAPMessage req;
            // When the class named by STUDIO_WLS_CONNECTION_HELPER is loadable, the thread's
            // context class loader is swapped for the loader of the meta factory class; the saved
            // loader is put back in the finally block.
            if (OdiJaxwsMessageImpl.isStudioEnv()) {
                contextClassLoader = Thread.currentThread().getContextClassLoader();
                try {
                    Thread.currentThread().setContextClassLoader(Class.forName("oracle.j2ee.ws.client.OracleWsMetaFactory").getClassLoader());
                }
                catch (ClassNotFoundException cnfe) {
                    // A missing factory class is logged and rethrown, so the call ends in
                    // SnpsWSInvocationException.
                    WSInvocationLogger.LOGGER.log(OdiLevels.ERROR, "Required OWSM/JRF libraries not present. OWSM policies can not be used :" + cnfe);
                    throw cnfe;
                }
            }
            // These may be the children of a document wrapper, whereas the root name and namespace
            // helpers below read the wrapper itself.
            WebServiceMessagePart[] parts = this.getMessagesParts();
            String ns = this.getRootWebserviceMessagePartNsURI();
            String pref = this.getRootPrefix();
            // Root part without a namespace URI falls back to the body namespace with the
            // constructor prefix, e.g. ns null and body namespace urn:a gives urn:a with mPrefix.
            if (ns == null && this.mBodyNamespace != null) {
                ns = this.mBodyNamespace;
                pref = this.mPrefix;
            }
            MessageFactory mf = null;
            // Only the SOAP 1.1 HTTP binding id selects SOAP 1.1; any other binding id builds a
            // SOAP 1.2 message.
            if (this.mBindingId.equals("http://schemas.xmlsoap.org/wsdl/soap/http")) {
                mf = WsMetaFactory.newInstance(ImplType.JRF).createMessageFactory("SOAP 1.1 Protocol");
            } else {
                mf = WsMetaFactory.newInstance(ImplType.JRF).createMessageFactory("SOAP 1.2 Protocol");
            }
            req = mf.createMessage();
            SOAPBody body = req.getSOAPBody();
            // The SOAP encoding style is declared on the body only when the operation is both RPC
            // and encoded.
            if (this.mRPC && this.mEncoded) {
                body.setEncodingStyle("http://schemas.xmlsoap.org/soap/encoding/");
            }
            // Default root name is the operation name; the branches below replace it for document
            // style or multi-part messages.
            Name name = this.mFactory.createName(this.mOperationName, pref, ns);
            // Several parts, for instance the simple children of an unwrapped document wrapper,
            // are re-wrapped in an element named after the root part; a root namespace without
            // text becomes null so the wrapper is unqualified.
            if (parts.length > 1) {
                name = this.mFactory.createName(this.getRootWebserviceMessagePartName(), pref, SnpsStringTools.hasText(this.getRootWebserviceMessagePartNsURI()) ? this.getRootWebserviceMessagePartNsURI() : null);
                SOAPElement rootElement = body.addBodyElement(name);
                // Each part is qualified with its own prefix and namespace rather than the root's.
                for (WebServiceMessagePart part : parts) {
                    String prefixTemp = ((AbstractComplexMessagePart)part).getNsPrefix();
                    String nsTemp = ((AbstractComplexMessagePart)part).getNsUri();
                    this.processMessagePart((AbstractComplexMessagePart)part, rootElement, prefixTemp, nsTemp);
                }
            } else if (!parts[0].hasChild()) {
                if (!this.isEmpty()) {
                    // RPC keeps the operation name as root; document style names the root after
                    // the root part and its namespace.
                    if (!this.mRPC) {
                        name = this.mFactory.createName(this.getRootWebserviceMessagePartName(), pref, this.getRootWebserviceMessagePartNsURI());
                    }
                    SOAPElement rootElement = body.addBodyElement(name);
                    // The name check holds when parts[0] is the root part itself rather than an
                    // unwrapped child; then its value and attributes go straight onto the root
                    // element and its namespace is declared on the envelope under pref.
                    if (((AbstractComplexMessagePart)parts[0]).isAllSimple() && this.getRootWebserviceMessagePartName().equals(((AbstractComplexMessagePart)parts[0]).getName())) {
                        req.getSOAPPart().getEnvelope().addNamespaceDeclaration(pref, ((AbstractComplexMessagePart)parts[0]).getNsUri());
                        rootElement.setValue(((AbstractComplexMessagePart)parts[0]).getValue());
                        if (ANYTYPE_TYPE.equals(parts[0].getType())) {
                            rootElement.addAttribute(new QName("http://www.w3.org/2001/XMLSchema-instance", XSI_TYPE, "xsi"), STRING_TYPE);
                        }
                        this.processMessageAttribute((AbstractComplexMessagePart)parts[0], rootElement);
                    } else if (!SnpsStringTools.replaceNVL(((AbstractComplexMessagePart)parts[0]).getNsUri()).isEmpty()) {
                        this.processMessagePart((AbstractComplexMessagePart)parts[0], rootElement, pref, ((AbstractComplexMessagePart)parts[0]).getNsUri());
                    } else {
                        this.processMessagePart((AbstractComplexMessagePart)parts[0], rootElement, null, null);
                    }
                } else {
                    // An empty message still gets one body element, named after the service's
                    // local part.
                    name = this.mFactory.createName(this.mRootPart.getLocalPart(), pref, ns);
                    body.addBodyElement(name);
                }
            } else if (!this.isEmpty()) {
                SOAPElement rootElement;
                name = this.mFactory.createName(parts[0].getName(), pref, ((OdiJaxwsMessagePart)parts[0]).getNsUri());
                rootElement = body.addBodyElement(name);
                WebServiceMessagePart[] childrenParts = parts[0].getChildParts();
                for (int i = 0; i < childrenParts.length; ++i) {
                    String nsTemp;
                    if (!SnpsStringTools.replaceNVL(((AbstractComplexMessagePart)childrenParts[i]).getNsUri()).isEmpty()) {
                        String prefixTemp = ((AbstractComplexMessagePart)childrenParts[i]).getNsPrefix();
                        nsTemp = ((AbstractComplexMessagePart)childrenParts[i]).getNsUri();
                        this.processMessagePart((AbstractComplexMessagePart)childrenParts[i], rootElement, prefixTemp, nsTemp);
                        continue;
                    }
                    this.processMessagePart((AbstractComplexMessagePart)childrenParts[i], rootElement, null, null);
                }
            } else {
                // Empty message whose first part has children: the body holds only the
                // operation-named element.
                body.addBodyElement(name);
            }
            // Runs after the body is complete so the message reflects every added element before
            // it is validated or returned.
            req.saveChanges();
            // Validation only produces log output, so it is skipped unless requested and FINE is
            // loggable; its result never changes what is returned.
            if (pValidate && WSInvocationLogger.LOGGER.isLoggable(OdiLevels.FINE)) {
                this.validateAndLogSOAPMessageAgainstWSDL(req);
            }
            return req;
        }
        catch (Exception e) {
            // Every failure, including the rethrown ClassNotFoundException, reaches the caller
            // wrapped in SnpsWSInvocationException.
            throw new SnpsWSInvocationException(e);
        }
        finally {
            // Restores the caller's loader on success and failure alike.
            if (contextClassLoader != null) {
                Thread.currentThread().setContextClassLoader(contextClassLoader);
            }
        }
    }

    /**
     * Returns true only when the body's first child validates with no error or fatal error; every
     * other outcome, including any Throwable, logs a reason, dumps the message at FINE and returns
     * false.
     */
    protected boolean validateAndLogSOAPMessageAgainstWSDL(SOAPMessage pMsg) {
        try {
            if (this.mWsdlSchemas == null || this.mWsdlSchemas.getLength() <= 0 || pMsg == null) {
                // The reason names the missing input: null or empty schemas report missing XSDs,
                // otherwise the message itself is null.
                WSInvocationLogger.LOGGER.log(OdiLevels.FINE, "Unable to validate SOAPMessage against WSDL because " + (this.mWsdlSchemas != null && this.mWsdlSchemas.getLength() > 0 ? " SOAPMessage is null" : " XSDs could not be found from WSDL"));
                return false;
            }
            int nrSchemas = this.mWsdlSchemas.getLength();
            // All schema nodes are compiled together into one Schema before a validator is made
            // from it.
            Source[] schemas = new Source[nrSchemas];
            for (int i = 0; i < nrSchemas; ++i) {
                schemas[i] = new DOMSource(this.mWsdlSchemas.item(i));
            }
            SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
            Schema schema = schemaFactory.newSchema(schemas);
            Validator validator = schema.newValidator();
            ReportingErrorHandler errorHandler = new ReportingErrorHandler();
            validator.setErrorHandler(errorHandler);
            SOAPBody body = pMsg.getSOAPBody();
            // The body is deep-cloned and only its first child is validated; any further body
            // children are not checked.
            Node bodyNode = body.cloneNode(true);
            Node dom = bodyNode.getFirstChild();
            if (dom != null) {
                // The first child is imported into a new namespace-aware document so the validator
                // receives a standalone document whose root is the payload element.
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document newDocument = builder.newDocument();
                Document tgtDocument = builder.newDocument();
                Node importedNode = newDocument.importNode(dom, true);
                newDocument.appendChild(importedNode);
                StringWriter writer = new StringWriter();
                DOMResult result = new DOMResult(tgtDocument);
                // The validator writes its output into tgtDocument, which is then serialized to
                // text only for the log.
                validator.validate(new DOMSource(newDocument), result);
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.transform(new DOMSource(result.getNode()), new StreamResult(writer));
                WSInvocationLogger.LOGGER.log(OdiLevels.FINE, "SOAPMessage validation result : \n" + writer.getBuffer());
                this.writeOutSOAPMessage(pMsg);
                // The handler clears isValid on any error or fatal error; warnings leave it true.
                return errorHandler.isValid;
            }
            WSInvocationLogger.LOGGER.log(OdiLevels.FINE, "Unable to find first child of SOAPBody. Cannot validate SOAPMessage");
            this.writeOutSOAPMessage(pMsg);
            return false;
        }
        catch (ParserConfigurationException pce) {
            WSInvocationLogger.LOGGER.log(OdiLevels.FINE, "Exception creating DOM documents for source and target", pce);
        }
        catch (TransformerConfigurationException tce) {
            WSInvocationLogger.LOGGER.log(OdiLevels.FINE, "Exception writing out validation result", tce);
        }
        catch (TransformerException te) {
            WSInvocationLogger.LOGGER.log(OdiLevels.FINE, "Exception writing out validation result", te);
        }
        catch (SOAPException se) {
            WSInvocationLogger.LOGGER.log(OdiLevels.FINE, "Unable to get SOAPBody from SOAPMessage", se);
        }
        catch (SAXException se) {
            WSInvocationLogger.LOGGER.log(OdiLevels.FINE, "Validating SOAPMessage body threw exception", se);
        }
        catch (IOException ioe) {
            WSInvocationLogger.LOGGER.log(OdiLevels.FINE, "Unable to write out SOAPMessage validation result", ioe);
        }
        catch (IllegalArgumentException iae) {
            WSInvocationLogger.LOGGER.log(OdiLevels.FINE, "Validator instance unable to validate SOAPBody child", iae);
        }
        catch (Throwable t) {
            WSInvocationLogger.LOGGER.log(OdiLevels.FINE, "Unforeseen issue occurred during message validation", t);
        }
        // Reached only after one of the exceptions above was caught and logged.
        this.writeOutSOAPMessage(pMsg);
        return false;
    }

    /**
     * Logs toString and the serialized form of the message at FINE; a serialization failure is
     * appended to the same log entry instead of being thrown.
     */
    private void writeOutSOAPMessage(SOAPMessage pMsg) {
        StringBuilder sbuf = new StringBuilder();
        try {
            sbuf.append("\n");
            sbuf.append(pMsg.toString());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            pMsg.writeTo(baos);
            sbuf.append("\nMessage Desc:" + baos.toString());
            sbuf.append("\n");
        }
        catch (Exception e) {
            sbuf.append("Exception in writing out SOAP Message : " + e);
        }
        WSInvocationLogger.LOGGER.log(OdiLevels.FINE, sbuf.toString());
    }

    /**
     * Adds one element for pPart under the parent, copies its attributes, then either recurses
     * into its children or adds its text. Children receive the prefix and namespace passed in, not
     * their own, so one call qualifies a whole subtree alike.
     */
    private void processMessagePart(AbstractComplexMessagePart pPart, SOAPElement pParentSoapElement, String pPrefix, String pNamespace) throws SnpsWSInvocationException {
        try {
            Name name = this.mFactory.createName(pPart.getName(), pPrefix, pNamespace);
            SOAPElement childElement = pParentSoapElement.addChildElement(name);
            this.processMessageAttribute(pPart, childElement);
            if (pPart.hasChild()) {
                WebServiceMessagePart[] childs = pPart.getChildParts();
                for (int i = 0; i < childs.length; ++i) {
                    this.processMessagePart((AbstractComplexMessagePart)childs[i], childElement, pPrefix, pNamespace);
                }
            } else {
                String value = pPart.getValue();
                // A null value adds no text node and no xsi:type, leaving an empty element that
                // processMessageAttribute may already have marked xsi:nil.
                if (value != null) {
                    childElement = childElement.addTextNode(pPart.getValue());
                    if (ANYTYPE_TYPE.equals(pPart.getType())) {
                        childElement.addAttribute(new QName("http://www.w3.org/2001/XMLSchema-instance", XSI_TYPE, "xsi"), STRING_TYPE);
                    }
                }
            }
        }
        catch (Exception e) {
            throw new SnpsWSInvocationException(e);
        }
    }

    /**
     * Copies the part's attributes as unqualified attributes, except nil, which becomes xsi:nil
     * only when the part has no value and the attribute is exactly true; e.g. nil=true with a null
     * value gives xsi:nil=true, while nil=true with a value, or nil=false, adds nothing.
     */
    private void processMessageAttribute(AbstractComplexMessagePart pPart, SOAPElement soapElement) throws SnpsWSInvocationException {
        try {
            String[] tab = pPart.getAttributeNames();
            for (int i = 0; i < tab.length; ++i) {
                if (tab[i].equals("nil")) {
                    String value = pPart.getAttributeValue(tab[i]);
                    if (null != pPart.getValue() || value == null || !value.equals(Boolean.TRUE.toString())) continue;
                    soapElement = soapElement.addAttribute(new QName("http://www.w3.org/2001/XMLSchema-instance", "nil", "xsi"), Boolean.TRUE.toString());
                    continue;
                }
                soapElement = soapElement.addAttribute(new QName(tab[i]), pPart.getAttributeValue(tab[i]));
            }
        }
        catch (Exception e) {
            throw new SnpsWSInvocationException(e);
        }
    }

    /**
     * Document style with exactly one part: the name is looked up among that part's children,
     * falling back to the part itself when its own name matches; otherwise null comes back without
     * consulting the superclass. Exceptions from the child lookup are ignored.
     */
    @Override
    public WebServiceMessagePart getMessagePart(String pName) {
        try {
            WebServiceMessagePart res = null;
            if (this.mParts.size() == 1 && !this.mRPC) {
                WebServiceMessagePart part = super.getMessagesParts()[0];
                if (part instanceof AbstractComplexMessagePart) {
                    try {
                        res = part.getChildPart(pName);
                    }
                    catch (Exception exception) {
                    }
                }
                if (res == null && part.getName().equals(pName)) {
                    res = part;
                }
                return res;
            }
        }
        catch (Exception e) {
            WSInvocationLogger.LOGGER.log(OdiLevels.FINE, "Can't get the real message parts", e);
        }
        return super.getMessagePart(pName);
    }

    /**
     * Looks through a document wrapper: with exactly one non-RPC part that has children which are
     * all simple, those children are returned, e.g. a wrapper holding a and b yields [a, b]. In
     * every other case, or after an exception, the superclass parts come back unchanged.
     */
    @Override
    public WebServiceMessagePart[] getMessagesParts() {
        WebServiceMessagePart[] childs = super.getMessagesParts();
        try {
            if (childs.length != 1 || this.mRPC || !childs[0].hasChild() || !(childs[0] instanceof AbstractComplexMessagePart) || !((AbstractComplexMessagePart)childs[0]).isAllSimple()) {
                return childs;
            }
            WebServiceMessagePart[] partArray = childs[0].getChildParts();
            return partArray;
        }
        catch (Exception e) {
            WSInvocationLogger.LOGGER.log(OdiLevels.FINE, "Can't get the real message parts", e);
        }
        return childs;
    }

    /**
     * For one document-style part, an all-simple part always counts as non-empty, and otherwise
     * the message is empty exactly when that part has no children; RPC or multi-part messages
     * defer to the superclass.
     */
    @Override
    public boolean isEmpty() {
        if (this.mParts.size() == 1 && !this.mRPC) {
            WebServiceMessagePart part = super.getMessagesParts()[0];
            if (((AbstractComplexMessagePart)part).isAllSimple()) {
                return false;
            }
            if (part instanceof AbstractComplexMessagePart) {
                return !part.hasChild();
            }
        }
        return super.isEmpty();
    }

    /**
     * An explicit action wins; otherwise RPC joins body namespace and operation with '#' and
     * document style concatenates them, e.g. urn:svc and getX give urn:svc#getX or urn:svcgetX.
     */
    @Override
    public String getSoapAction() {
        if (this.mSoapAction != null) {
            return this.mSoapAction;
        }
        if (this.mRPC) {
            return this.getBodyNamespace() + '#' + this.getOperationName();
        }
        return this.getBodyNamespace() + this.getOperationName();
    }

    protected void setSoapAction(String pSoapAction) {
        this.mSoapAction = pSoapAction;
    }

    /**
     * Falls back to the service QName's namespace when no body namespace was given.
     */
    public String getBodyNamespace() {
        if (this.mBodyNamespace == null) {
            return this.mRootPart.getNamespaceURI();
        }
        return this.mBodyNamespace;
    }

    public String getOperationName() {
        return this.mOperationName;
    }

    /**
     * Checks on every call whether the class named by STUDIO_WLS_CONNECTION_HELPER can be loaded;
     * only ClassNotFoundException turns into false.
     */
    public static boolean isStudioEnv() {
        try {
            Class.forName(STUDIO_WLS_CONNECTION_HELPER).getClassLoader();
            return true;
        }
        catch (ClassNotFoundException cnfe) {
            return false;
        }
    }

    /**
     * Logs each validation report instead of throwing, and records in isValid whether any error or
     * fatal error was seen.
     */
    private class ReportingErrorHandler
    implements ErrorHandler {
        private boolean isValid = true;

        private ReportingErrorHandler() {
        }

        public void warning(SAXParseException exception) throws SAXException {
            WSInvocationLogger.LOGGER.log(OdiLevels.FINE, "SOAPBody validate warninng", exception);
        }

        public void fatalError(SAXParseException exception) throws SAXException {
            WSInvocationLogger.LOGGER.log(OdiLevels.FINE, "SOAPBody validate fatal error", exception);
            this.isValid = false;
        }

        public void error(SAXParseException exception) throws SAXException {
            WSInvocationLogger.LOGGER.log(OdiLevels.FINE, "SOAPBody validate error", exception);
            this.isValid = false;
        }
    }

}
