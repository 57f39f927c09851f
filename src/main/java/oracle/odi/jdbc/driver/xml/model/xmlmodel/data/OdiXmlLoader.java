/*
 * Loads an XML document into model element data as a SAX handler. It resolves each start tag to an
 * element of the XSD-derived model and keeps a newest-first stack of the matched XPaths in
 * eltXPaths, which beforeRemovingModelElt checks against every closing tag. Mixed or anyType
 * elements, xs:any elements and xs:anyAttribute values are not parsed. Their content is collected
 * as raw text in mXmlState and stored as one string value when the owning element or tag ends. The
 * any-element fields work together: the match step sets them, handleAttributes closes the captured
 * start tag, endElement counts nested same-name tags, and beforeRemovingModelElt clears them.
 */
package oracle.odi.jdbc.driver.xml.model.xmlmodel.data;

import com.torrorix.jdbc.driver.xml.data.AbstractXmlLoader;
import com.torrorix.jdbc.driver.xml.data.IXmlDataTranslator;
import com.torrorix.jdbc.driver.xml.mappers.ISnpsXmlModelMapper;
import com.torrorix.jdbc.driver.xml.model.ISnpsXmlReferencee;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlAttrNotFoundException;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlEltData;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlModelAttr;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlModelElt;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlAmbiguousNameException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlElementNotFoundException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlMalformedQNameException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlNamespaceNotFoundException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlUnknownNSPrefixException;
import com.torrorix.jdbc.driver.xml.model.ns.ISnpsXmlNamespaceManagerFactory;
import com.torrorix.jdbc.driver.xml.model.ns.SnpsXmlNamespacedObjectManager;

import java.util.LinkedList;

import javax.xml.namespace.QName;

import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.jdbc.driver.xml.logging.JdbcXmlDriverLogger;
import oracle.odi.jdbc.driver.xml.model.OdiXmlState;
import oracle.odi.jdbc.driver.xml.model.xmlmodel.IOdiXmlEntity;
import oracle.odi.jdbc.driver.xml.model.xmlmodel.OdiXPath;
import oracle.odi.jdbc.driver.xml.model.xmlmodel.OdiXmlModel;
import oracle.odi.jdbc.driver.xml.model.xmlmodel.OdiXmlModelAttr;
import oracle.odi.jdbc.driver.xml.model.xmlmodel.OdiXmlModelElt;
import oracle.odi.jdbc.driver.xml.model.xmlmodel.recursion.OdiXmlRecursionMetadata;
import oracle.odi.logging.OdiLevels;
import oracle.odi.rdb.metadata.IColumnMetadata;
import oracle.odi.rdb.metadata.SQLType2JDBCTypeMap;

import org.apache.commons.lang.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class OdiXmlLoader extends AbstractXmlLoader {
    /**
     * Stack of the XPaths of open, matched, non-any elements, newest first. The second entry,
     * get(1), is the parent path used to rebuild the path of a closing tag.
     */
    private LinkedList<OdiXPath> eltXPaths = new LinkedList();
    /**
     * Holds the coalescing buffer. While it is in coalesced state, character data and nested tags
     * are appended as text instead of becoming model data.
     */
    private OdiXmlState mXmlState = new OdiXmlState();
    /**
     * Model XPath of the xs:any element whose content is being captured. A non-null value marks an
     * open any capture.
     */
    private OdiXPath mLastSeenAnyElemXPath = null;
    /**
     * Path built from the father's XPath and the actual tag name of the any element. Each closing
     * tag is compared against it to find the one that ends the capture.
     */
    private OdiXPath mAnyElemDescendantXPath = null;
    /**
     * True after "<name" has been appended for an any element but before its ">" has been.
     */
    private boolean mStartTagForAnyNotClosed = false;
    /**
     * Number of open tags inside the any element that share its name and father path, so that
     * their closing tags do not end the capture early.
     */
    private int mAnyElemNestedSameNameDepth = 0;

    public OdiXmlLoader(String pDTDType, String xmlSchemaLocation, String rootElementName, ISnpsXmlModelMapper pMapper, boolean pIgnoreBadElements, boolean pIgnoreBadAttributes, IXmlDataTranslator pDataTranslator, ISnpsXmlNamespaceManagerFactory pNamespaceManagerFactory, String pXMLProcessingMode) {
        super(pDTDType, xmlSchemaLocation, rootElementName, pMapper, pIgnoreBadElements, pIgnoreBadAttributes, pDataTranslator, pNamespaceManagerFactory, pXMLProcessingMode);
    }

    /**
     * Closing tags take one of three paths. Inside an ignored element, only the ignore level
     * drops. Inside coalesced content, the tag either ends the capture or is appended as text.
     * Everything else gets normal end handling.
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (this.mIgnoreLevel > 0) {
            --this.mIgnoreLevel;
        } else if (this.mCurElt != null && this.mXmlState.isInCoalescedState()) {
            String endingElementUri;
            // In an any capture, the closing tag is appended before the checks, so the stored
            // value includes the any element's own end tag. For example, <foo
            // a="1"><foo></foo></foo> gives depth 1 at the inner start and depth 0 at the inner
            // end. The outer end then stores the whole string.
            if (this.mLastSeenAnyElemXPath != null) {
                this.mXmlState.appendToCoalescee("</");
                this.mXmlState.appendToCoalescee(qName);
                this.mXmlState.appendToCoalescee(">");
                // The top of mModelElts is the any element's model, so the entry one below it is
                // taken as its father.
                OdiXmlModelElt fatherElt = (OdiXmlModelElt)this.mModelElts.elementAt(this.mModelElts.size() - 2);
                // A null URI becomes "" and the index is 0, matching how mAnyElemDescendantXPath
                // was built, so equals can succeed.
                OdiXPath endPath = OdiXPath.createXPath(fatherElt.getXPath(), OdiXPath.createStep(OdiXPath.Axis.Child, OdiXPath.Test.Name, new QName(uri == null ? "" : uri, localName), 0));
                if (this.mAnyElemDescendantXPath.equals(endPath) && this.mAnyElemNestedSameNameDepth > 0) {
                    --this.mAnyElemNestedSameNameDepth;
                } else if (this.mAnyElemDescendantXPath.equals(endPath)) {
                    OdiXmlModelElt modelElt = (OdiXmlModelElt)this.mCurElt.getModelElt();
                    QName pcdataName = modelElt.getPCDataName();
                    this.mCurElt.putValue(pcdataName, this.mXmlState.getCoalescedString());
                    this.mXmlState.endCoalescedState();
                    this.handleEndElement(uri, localName, qName);
                }
            } else {
                OdiXmlModelElt modelElt = (OdiXmlModelElt)this.mCurElt.getModelElt();
                // The parser may report no URI, so the prefix of the raw name is resolved against
                // the model element, then the namespace manager.
                endingElementUri = this.tryToGetNSURI(uri, qName, modelElt);
                if (StringUtils.equals(endingElementUri, modelElt.getURI()) && StringUtils.equals(localName, modelElt.getLocalName())) {
                    QName pcdataName = modelElt.getPCDataName();
                    this.mCurElt.putValue(pcdataName, this.mXmlState.getCoalescedString());
                    this.mXmlState.endCoalescedState();
                    this.handleEndElement(uri, localName, qName);
                } else {
                    this.mXmlState.appendToCoalescee("</");
                    this.mXmlState.appendToCoalescee(qName);
                    this.mXmlState.appendToCoalescee(">");
                }
            }

        } else {
            this.handleEndElement(uri, localName, qName);
        }
    }

    public void characters(char[] pBuf, int pOffset, int pLength) throws SAXException {
        // While coalescing, text is appended unparsed. Otherwise it goes to the base loader's
        // character handling.
        if (this.mCurElt != null && this.mXmlState.isInCoalescedState()) {
            this.mXmlState.appendToCoalescee(pBuf, pOffset, pLength);
        } else {
            super.characters(pBuf, pOffset, pLength);
        }

    }

    protected void handleStartElement(String pNamespaceURI, String pLocalName, String pRawName, Attributes pAtts) throws SAXException {
        // Nested start tags inside coalesced content are written back as text, with each attribute
        // in the form name="value".
        if (this.mXmlState.isInCoalescedState()) {
            // A nested tag with the same name and father as the any element raises the depth, so
            // its own closing tag is consumed at endElement without ending the capture.
            if (this.mLastSeenAnyElemXPath != null && this.mAnyElemDescendantXPath.equals(OdiXPath.createXPath(((OdiXmlModelElt)this.mModelElts.elementAt(this.mModelElts.size() - 2)).getXPath(), OdiXPath.createStep(OdiXPath.Axis.Child, OdiXPath.Test.Name, new QName(pNamespaceURI == null ? "" : pNamespaceURI, pLocalName), 0)))) {
                ++this.mAnyElemNestedSameNameDepth;
            }
            this.mXmlState.appendToCoalescee("<");
            this.mXmlState.appendToCoalescee(pRawName);
            if (pAtts != null && pAtts.getLength() > 0) {
                for (int i = 0; i < pAtts.getLength(); ++i) {
                    this.mXmlState.appendToCoalescee(" ");
                    this.mXmlState.appendToCoalescee(pAtts.getQName(i));
                    this.mXmlState.appendToCoalescee("=\"");
                    this.mXmlState.appendToCoalescee(pAtts.getValue(i));
                    this.mXmlState.appendToCoalescee("\"");
                }
            }

            this.mXmlState.appendToCoalescee(">");
        } else {
            super.handleStartElement(pNamespaceURI, pLocalName, pRawName, pAtts);
        }

    }

    /**
     * Stores matched attributes as converted values in pCurrElt. The attribute at pNillIndex is
     * not stored but returned through nullPCData[0], a one-slot output array. Unmatched attributes
     * go into the anyAttribute text or the raw any tag. When neither applies, they fail unless bad
     * attributes are ignored, in which case they are dropped.
     */
    protected void handleAttributes(Attributes pAtts, SnpsXmlEltData pCurrElt, SnpsXmlModelElt pModelElt, int pNillIndex, String[] nullPCData, String pParentEltRawName) throws SAXException {
        OdiXmlModelElt odiModelElt = (OdiXmlModelElt)pModelElt;

        for (int i = 0; i < pAtts.getLength(); ++i) {
            try {
                if (i == pNillIndex) {
                    nullPCData[0] = pAtts.getValue(i);
                } else {
                    try {
                        SnpsXmlModelAttr attr = this.matchAttrToAttrFromXSDModel(pAtts, pModelElt, i);
                        pCurrElt.putValue(attr.getQName(), this.convertXmlStringToValue(attr, pAtts.getValue(i)));
                    } catch (SnpsXmlAttrNotFoundException attrNotFound) {
                        if (odiModelElt.hasAnyAttribute()) {
                            // The first unmatched attribute opens a coalesced state with no XPath.
                            // Later ones are separated by a space, giving x="1" y="2".
                            if (!this.mXmlState.isInCoalescedState()) {
                                this.mXmlState.startCoalescedState(null);
                            } else {
                                this.mXmlState.appendToCoalescee(" ");
                            }

                            this.mXmlState.appendToCoalescee(pAtts.getQName(i));
                            this.mXmlState.appendToCoalescee("=\"");
                            this.mXmlState.appendToCoalescee(pAtts.getValue(i));
                            this.mXmlState.appendToCoalescee("\"");
                        } else if (this.mLastSeenAnyElemXPath != null) {
                            // Inside an any capture, the attribute becomes part of the "<name"
                            // start tag text that is still open.
                            this.mXmlState.appendToCoalescee(" ");
                            this.mXmlState.appendToCoalescee(pAtts.getQName(i));
                            this.mXmlState.appendToCoalescee("=\"");
                            this.mXmlState.appendToCoalescee(pAtts.getValue(i));
                            this.mXmlState.appendToCoalescee("\"");
                        } else if (!this.mIgnoreBadAttributes) {
                            throw new SAXException(ErrorMessageUtils.buildErrorMessage("com.torrorix.jdbc.driver.resources.xmldrivermessages", "SnpsXmlLoader1", pAtts.getQName(i), pParentEltRawName));
                        }
                    }
                }
            } catch (SnpsXmlMalformedQNameException malformedQName) {
                throw new SAXException(ErrorMessageUtils.buildErrorMessage("com.torrorix.jdbc.driver.resources.xmldrivermessages", "SnpsXmlLoader21", malformedQName.getMessage()), malformedQName);
            } catch (SnpsXmlUnknownNSPrefixException unknownPrefix) {
                throw new SAXException(ErrorMessageUtils.buildErrorMessage("com.torrorix.jdbc.driver.resources.xmldrivermessages", "SnpsXmlLoader22", unknownPrefix.getMessage()), unknownPrefix);
            } catch (SnpsXmlAmbiguousNameException ambiguousName) {
                throw new SAXException(ErrorMessageUtils.buildErrorMessage("com.torrorix.jdbc.driver.resources.xmldrivermessages", "SnpsXmlLoader23", pAtts.getQName(i)), ambiguousName);
            }
        }

        // Runs after all attributes, so the captured start tag reads <name a="1"> before any child
        // content is appended.
        if (this.mStartTagForAnyNotClosed) {
            this.mXmlState.appendToCoalescee(">");
            this.mStartTagForAnyNotClosed = false;
        }

        // The collected anyAttribute pairs become the value of the element's xs:anyAttribute
        // attribute. Coalescing ends here so that later character data is handled normally.
        if (odiModelElt.hasAnyAttribute() && this.mXmlState.isInCoalescedState()) {
            try {
                OdiXmlModelAttr anyAttr = (OdiXmlModelAttr)odiModelElt.getAttr(new QName("http://www.w3.org/2001/XMLSchema", "anyAttribute"));
                pCurrElt.putValue(anyAttr.getQName(), this.mXmlState.getCoalescedString());
                this.mXmlState.endCoalescedState();
            } catch (SnpsXmlAttrNotFoundException anyAttrNotFound) {
                this.mXmlState.endCoalescedState();
                JdbcXmlDriverLogger.LOGGER.log(OdiLevels.ERROR, "Should have found anyAttribute", anyAttrNotFound);
            }
        }

    }

    /**
     * When an any element closes, only the any-capture fields are cleared, because its XPath was
     * never pushed onto eltXPaths. Otherwise the closing tag's path is rebuilt from the parent
     * entry and the tag name, and it must equal the top of the stack, which is then popped.
     */
    protected void beforeRemovingModelElt(String pUri, String pLocalName, String pQName) throws SAXException {
        if (this.mAnyElemDescendantXPath != null) {
            this.mAnyElemDescendantXPath = null;
            this.mLastSeenAnyElemXPath = null;
        } else {
            OdiXmlModel newXmlModel = (OdiXmlModel)this.mXmlModel;
            OdiXPath matchCandidate = this.eltXPaths.peekFirst();
            if (matchCandidate != null) {
                QName eltName = null;

                try {
                    // The namespace is resolved with the top entry's model element as prefix
                    // provider. If that element is not in the model, the name falls back to having
                    // no namespace.
                    eltName = this.tryToGetQName(pUri, pLocalName, pQName, newXmlModel.getElement(matchCandidate));
                } catch (SnpsXmlElementNotFoundException sxenfe) {
                    try {
                        eltName = new QName("", pLocalName == null ? SnpsXmlNamespacedObjectManager.splitToPrefixAndLocalName(pQName)[1] : pLocalName);
                    } catch (SnpsXmlMalformedQNameException sxmqe) {
                        throw new SAXException(ErrorMessageUtils.buildErrorMessage("com.torrorix.jdbc.driver.resources.xmldrivermessages", "SnpsXmlLoader.ErrorSplittingRawNameForEndElement", pQName));
                    }
                }

                OdiXPath.Step step = OdiXPath.createStep(OdiXPath.Axis.Child, OdiXPath.Test.Name, eltName);
                OdiXPath xpath = null;
                // With fewer than two entries the closing element is the root, so its path has no
                // parent.
                if (this.eltXPaths.size() < 2) {
                    xpath = OdiXPath.createXPath((OdiXPath)null, step);
                } else {
                    xpath = OdiXPath.createXPath(this.eltXPaths.get(1), step);
                }

                if (matchCandidate.equals(xpath)) {
                    this.eltXPaths.pop();
                } else {
                    // A mismatch is accepted when the closing path's model element delegates
                    // recursion to the element that was pushed. That happens when a recursive
                    // child was matched to an earlier model element, so its stored XPath differs.
                    try {
                        OdiXmlModelElt modelElt = newXmlModel.getElement(xpath);
                        if (modelElt.getRecursionDelegate() != null && matchCandidate.equals(modelElt.getRecursionDelegate().getXPath())) {
                            this.eltXPaths.pop();
                            return;
                        }
                    } catch (SnpsXmlElementNotFoundException sxnfe) {
                        throw new SAXException(sxnfe);
                    }

                    throw new SAXException(ErrorMessageUtils.buildErrorMessage("com.torrorix.jdbc.driver.resources.xmldrivermessages", "SnpsXmlLoader.MismatchedElementEnd", xpath.toAbbrString(), matchCandidate.toAbbrString()));
                }
            } else {
                // A closing tag with an empty stack means more end tags than matched start tags.
                throw new SAXException(ErrorMessageUtils.buildErrorMessage("com.torrorix.jdbc.driver.resources.xmldrivermessages", "SnpsXmlLoader.NoMoreOpenTags"));
            }
        }

    }

    /**
     * Matches the document's first element to the model root by comparing a parent-less path (the
     * stack is empty here, so peekFirst gives null). When the raw name cannot be parsed, the match
     * falls back to the local name alone. On success it pushes the root path and starts coalescing
     * if the root is mixed or anyType.
     */
    protected SnpsXmlModelElt matchXmlRootToXSDRoot(String pNamespaceURI, String pLocalName, String pRawName) throws SnpsXmlElementNotFoundException, SnpsXmlAmbiguousNameException, SnpsXmlNamespaceNotFoundException, SnpsXmlMalformedQNameException, SAXException {
        SnpsXmlModelElt modelElt = null;
        QName modelEltQName = this.tryToGetQName(pNamespaceURI, pLocalName, pRawName, null);
        OdiXPath xpath = null;
        if (modelEltQName != null) {
            OdiXPath.Step step = OdiXPath.createStep(OdiXPath.Axis.Child, OdiXPath.Test.Name, modelEltQName);
            xpath = OdiXPath.createXPath(this.eltXPaths.peekFirst(), step);
        } else if (this.mXmlModel.getRootElt().getLocalName().equals(pLocalName)) {
            xpath = ((OdiXmlModelElt)this.mXmlModel.getRootElt()).getXPath();
        }

        if (((OdiXmlModelElt)this.mXmlModel.getRootElt()).getXPath().equals(xpath)) {
            this.eltXPaths.addFirst(xpath);
            modelElt = this.mXmlModel.getRootElt();
            if (modelElt != null && (((OdiXmlModelElt)modelElt).isMixed() || ((OdiXmlModelElt)modelElt).isAnyType())) {
                this.mXmlState.startCoalescedState(((OdiXmlModelElt)modelElt).getXPath());
            }

            return modelElt;
        } else {
            // Any other root name, or a name that could not be turned into a path, is reported
            // together with the expected root's local name and URI.
            throw new SAXException(ErrorMessageUtils.buildErrorMessage("com.torrorix.jdbc.driver.resources.xmldrivermessages", "SnpsXmlLoader9", pRawName, ((OdiXmlModelElt)this.mXmlModel.getRootElt()).getLocalName(), ((OdiXmlModelElt)this.mXmlModel.getRootElt()).getURI()));
        }
    }

    /**
     * A non-any element has its XPath pushed and starts coalescing if it is mixed or anyType. An
     * xs:any element instead starts a raw-text capture and is not pushed. A null result from
     * lookForChildElement passes through unchanged.
     */
    protected SnpsXmlModelElt matchElementToChildFromXSDModel(String pNamespaceURI, String pLocalName, String pRawName) throws SAXException {
        SnpsXmlModelElt modelElt = this.lookForChildElement(pNamespaceURI, pLocalName, pRawName);
        if (modelElt != null && modelElt instanceof OdiXmlModelElt) {
            if (!((OdiXmlModelElt)modelElt).isAny()) {
                this.eltXPaths.addFirst(((OdiXmlModelElt)modelElt).getXPath());
                if (((OdiXmlModelElt)modelElt).isMixed() || ((OdiXmlModelElt)modelElt).isAnyType()) {
                    this.mXmlState.startCoalescedState(((OdiXmlModelElt)modelElt).getXPath());
                }
            } else {
                // Here the child is not yet on mModelElts, so the top entry is the father.
                OdiXmlModelElt fatherElt = (OdiXmlModelElt)this.mModelElts.peek();

                // Content of an xs:any element is collected as raw XML text until its end tag
                this.mLastSeenAnyElemXPath = ((OdiXmlModelElt)modelElt).getXPath();
                // The descendant path is rebuilt from the father's XPath and the actual tag name
                // with index 0, which is the same shape endElement builds for each closing tag, so
                // equals() finds closing tags with this name; nested ones with the same name are counted.
                this.mAnyElemDescendantXPath = OdiXPath.createXPath(fatherElt.getXPath(), OdiXPath.createStep(OdiXPath.Axis.Child, OdiXPath.Test.Name, new QName(pNamespaceURI == null ? "" : pNamespaceURI, pLocalName), 0));
                this.mXmlState.startCoalescedState(((OdiXmlModelElt)modelElt).getXPath());
                this.mXmlState.appendToCoalescee("<" + pRawName);
                // The start tag is closed once its attributes have been appended
                this.mStartTagForAnyNotClosed = true;
            }
        }

        return modelElt;
    }

    /**
     * Uses the resolved QName when the raw name parses. Otherwise it asks the model element to
     * resolve the raw name through the namespace manager. A miss throws, which is how
     * handleAttributes detects unmatched attributes.
     */
    protected SnpsXmlModelAttr matchAttrToAttrFromXSDModel(Attributes pAtts, SnpsXmlModelElt pModelElt, int pAttrIndex) throws SnpsXmlAttrNotFoundException, SnpsXmlUnknownNSPrefixException, SnpsXmlMalformedQNameException, SnpsXmlAmbiguousNameException {
        SnpsXmlModelAttr attr = null;
        String attrNSURI = pAtts.getURI(pAttrIndex);
        String attrLocalName = pAtts.getLocalName(pAttrIndex);
        QName attrName = this.tryToGetQName(attrNSURI, attrLocalName, pAtts.getQName(pAttrIndex), (OdiXmlModelElt)pModelElt);
        if (attrName != null) {
            attr = pModelElt.getAttr(attrName);
        } else {
            attr = pModelElt.getAttr(this.mNamespaceManager, pAtts.getQName(pAttrIndex));
        }

        return attr;
    }

    /**
     * Finds the model child of the current father in three stages. First comes an exact XPath
     * match among the referenced elements, then recursion tails, then an xs:any child. If all
     * fail, the element is either rejected or ignored.
     */
    protected SnpsXmlModelElt lookForChildElement(String pNamespaceURI, String pLocalName, String pRawName) throws SAXException {
        ISnpsXmlReferencee fatherModelElt = (ISnpsXmlReferencee)this.mModelElts.peek();
        SnpsXmlModelElt[] referencedElements = fatherModelElt.getReferencedElements();
        OdiXmlModelElt modelElt = null;

        try {
            QName childEltName = this.tryToGetQName(pNamespaceURI, pLocalName, pRawName, (IOdiXmlEntity)fatherModelElt);
            // A null name means the raw name did not parse. The local name is then used without a
            // namespace, and a second parse failure is reported through the outer catch.
            if (childEltName == null) {
                childEltName = new QName("", pLocalName == null ? SnpsXmlNamespacedObjectManager.splitToPrefixAndLocalName(pRawName)[1] : pLocalName);
            }

            OdiXPath.Step step = OdiXPath.createStep(OdiXPath.Axis.Child, OdiXPath.Test.Name, childEltName);
            OdiXPath childXPath = OdiXPath.createXPath(((OdiXmlModelElt)fatherModelElt).getXPath(), step);

            // The loop does not stop at the first match, so that two referenced elements with the
            // same path are reported as an error.
            for(int i = 0; i < referencedElements.length; ++i) {
                OdiXmlModelElt elt = (OdiXmlModelElt)referencedElements[i];
                if (elt.getXPath().equals(childXPath)) {
                    if (modelElt != null) {
                        throw new SAXException(ErrorMessageUtils.buildErrorMessage("com.torrorix.jdbc.driver.resources.xmldrivermessages", "SnpsXmlLoader.ElementFoundMoreThanOnce", pRawName, modelElt.getQName().getNamespaceURI(), elt.getQName().getNamespaceURI()));
                    }

                    modelElt = elt;
                }
            }

            // For a recursion with one segment, the element recurses into itself, so a child named
            // like the father maps to the father's own model element. For longer recursions, a
            // child named like the head or tail element maps to the first referenced element with
            // that QName.
            if (modelElt == null && ((OdiXmlModelElt)fatherModelElt).isAtLeastOneRecursionTail()) {
                for (OdiXmlRecursionMetadata meta : ((OdiXmlModelElt)fatherModelElt).getAllRecursionTailMarkers()) {
                    if (meta.getAllSegmentsFromHead().size() == 1) {
                        if (((OdiXmlModelElt)fatherModelElt).getQName().equals(childEltName)) {
                            modelElt = (OdiXmlModelElt)fatherModelElt;
                            break;
                        }
                    } else if (meta.getHeadOrTailElt().getQName().equals(childEltName)) {
                        for(int i = 0; i < referencedElements.length; ++i) {
                            OdiXmlModelElt elt = (OdiXmlModelElt)referencedElements[i];
                            if (elt.getQName().equals(childEltName)) {
                                modelElt = elt;
                                break;
                            }
                        }

                        if (modelElt != null) {
                            break;
                        }
                    }
                }
            }

            // Unmatched elements fall back to the father's xs:any child. If the father has none,
            // the element is rejected, or ignored by raising mIgnoreLevel, which endElement lowers
            // again at the matching closing tag.
            if (modelElt == null) {
                if (((OdiXmlModelElt)fatherModelElt).hasAnyElemChild()) {
                    modelElt = this.findAnyElementChild(fatherModelElt);
                    if (modelElt == null) {
                        throw new SAXException(ErrorMessageUtils.buildErrorMessage("com.torrorix.jdbc.driver.resources.xmldrivermessages", "OdiXmlLoader.AnyElementNotFound", pRawName));
                    }
                } else {
                    if (!this.mIgnoreBadElements) {
                        throw new SAXException(ErrorMessageUtils.buildErrorMessage("com.torrorix.jdbc.driver.resources.xmldrivermessages", "SnpsXmlLoader.UnknownElement", pRawName));
                    }

                    ++this.mIgnoreLevel;
                }
            }

            return modelElt;
        } catch (SnpsXmlMalformedQNameException e) {
            throw new SAXException(ErrorMessageUtils.buildErrorMessage("com.torrorix.jdbc.driver.resources.xmldrivermessages", "SnpsXmlLoader33") + e.getMessage(), e);
        }
    }

    /**
     * Returns the first referenced child marked as any, in array order, or null if there is none.
     */
    private OdiXmlModelElt findAnyElementChild(ISnpsXmlReferencee fatherModelElt) {
        SnpsXmlModelElt[] referencedElements = fatherModelElt.getReferencedElements();
        SnpsXmlModelElt[] children = referencedElements;
        int childCount = referencedElements.length;

        for(int index = 0; index < childCount; ++index) {
            SnpsXmlModelElt childElt = children[index];
            if (((OdiXmlModelElt)childElt).isAny()) {
                return (OdiXmlModelElt)childElt;
            }
        }

        return null;
    }

    /**
     * An attribute whose column metadata carries a database type is converted to that user JDBC
     * type. Every other attribute gets the translator's default conversion.
     */
    protected Object convertXmlStringToValue(SnpsXmlModelAttr pAttr, String pValue) {
        if (pAttr instanceof OdiXmlModelAttr && ((OdiXmlModelAttr)pAttr).getMetadata() != null && ((IColumnMetadata)((OdiXmlModelAttr)pAttr).getMetadata()).getDBColumnDataType() != null) {
            SQLType2JDBCTypeMap.SQLType2JDBCType userDataType = ((IColumnMetadata)((OdiXmlModelAttr)pAttr).getMetadata()).getDBColumnDataType();
            return this.mDataTranslator.convertXmlString2UserJDBCValue(userDataType, pValue);
        } else {
            return this.mDataTranslator.convertXmlStringToValue(pAttr, pValue);
        }
    }

    /**
     * A non-empty URI is returned as given. A prefixed raw name is resolved first through the
     * entity's own prefix bindings, then through the namespace manager. An unprefixed, malformed
     * or unresolvable name returns the original URI unchanged, which may be null or empty.
     */
    private String tryToGetNSURI(String pNSURI, String pQName, IOdiXmlEntity pNamespaceProvider) {
        if (pNSURI == null || pNSURI.length() <= 0) {
            try {
                String[] split = SnpsXmlNamespacedObjectManager.splitToPrefixAndLocalName(pQName);
                if (split[0].length() <= 0) {
                    return pNSURI;
                } else {
                    String nsURI = null;
                    if (pNamespaceProvider != null) {
                        nsURI = pNamespaceProvider.lookupNamespaceURIForPrefix(split[0]);
                    }

                    if (nsURI == null) {
                        nsURI = this.mNamespaceManager.getURI(split[0]);
                    }

                    return nsURI;
                }
            } catch (SnpsXmlMalformedQNameException e) {
                return pNSURI;
            } catch (SnpsXmlUnknownNSPrefixException e) {
                return pNSURI;
            }
        } else {
            return pNSURI;
        }
    }

    /**
     * A non-empty URI gives QName(uri, localName) directly. A prefixed raw name gives the resolved
     * URI with the split local part, where a null URI becomes "" in the QName constructor. An
     * unprefixed name gives a no-namespace QName. A malformed raw name returns null, and callers
     * then fall back to other lookups.
     */
    private QName tryToGetQName(String pNSURI, String pLocalname, String pQName, IOdiXmlEntity pNamespaceProvider) {
        if (pNSURI != null && pNSURI.length() > 0) {
            return new QName(pNSURI, pLocalname);
        } else {
            try {
                String[] split = SnpsXmlNamespacedObjectManager.splitToPrefixAndLocalName(pQName);
                if (split[0].length() > 0) {
                    String nsURI = this.tryToGetNSURI(pNSURI, pQName, pNamespaceProvider);
                    return new QName(nsURI, split[1]);
                } else {
                    return new QName("", split[1]);
                }
            } catch (SnpsXmlMalformedQNameException e) {
                return null;
            }
        }
    }
}
