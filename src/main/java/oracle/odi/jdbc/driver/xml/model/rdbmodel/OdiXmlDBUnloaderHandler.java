package oracle.odi.jdbc.driver.xml.model.rdbmodel;

import com.torrorix.jdbc.driver.xml.data.IXmlDataTranslator;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlAttrNotFoundException;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlEltData;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlModelAttr;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlModelElt;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlAmbiguousNameException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlElementNotFoundException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlMalformedQNameException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlNamespaceNotFoundException;
import com.torrorix.jdbc.driver.xml.model.ns.ISnpsXmlNamespace;
import com.torrorix.jdbc.driver.xml.model.ns.ISnpsXmlNamespaceManager;
import com.torrorix.jdbc.driver.xml.model.ns.SnpsXmlNamespacedObjectManager;
import com.torrorix.jdbc.driver.xml.xmlmanager.AbstractXmlDBUnloaderhandler;
import com.torrorix.rdb.mapping.SnpsRDBUnloadException;

import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.jdbc.driver.xml.logging.JdbcXmlDriverLogger;
import oracle.odi.jdbc.driver.xml.model.NamespaceContext;
import oracle.odi.jdbc.driver.xml.model.exceptions.PrefixExistsInContextException;
import oracle.odi.jdbc.driver.xml.model.xmlmodel.IOdiXmlModel;
import oracle.odi.jdbc.driver.xml.model.xmlmodel.OdiXPath;
import oracle.odi.jdbc.driver.xml.model.xmlmodel.OdiXmlModelAttr;
import oracle.odi.jdbc.driver.xml.model.xmlmodel.OdiXmlModelElt;
import oracle.odi.jdbc.driver.xml.model.xmlmodel.ns.IOdiXmlNamespace;
import oracle.odi.logging.OdiLevels;
import oracle.odi.rdb.metadata.IColumnMetadata;
import oracle.odi.rdb.metadata.SQLType2JDBCTypeMap;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Specific implementation of the  {@link AbstractXmlDBUnloaderhandler}. 
 * In particular:
 * <ul>
 * <li>Works with an {@link IOdiXmlModel} to determine element and
 * attribute names.
 * <li>Work with entities and namespaces instead of classes and packages
 * </ul>
 */
public class OdiXmlDBUnloaderHandler extends AbstractXmlDBUnloaderhandler {
    /** the XML model based upon which the XML will be generated. */
    private IOdiXmlModel mXmlModel;

    /** 
     * Flag that determines if the default namespace should be omitted at 
     * the root element.
     */
    private boolean mNoDefaultNS;

    /** 
     * NamespaceContext containing prefixes that are in-scope for the
     * current XML element.
     */
    private NamespaceContext mCurrContext;

    /** Trimmed URI of the root element of the XML model. It is stored
     * in a string to avoid repeated lookups.
     */
    private String mRootEltURI;

    /** 
     * Constructor.
     * 
     * @param pOutputWriter
     *            Writer to which the XML file is written to.
     * @param pXmlEncoding
     *            encoding to be used when generating the XML file
     * @param pNoClosingTags
     *            should closing tags be added when empty
     * @param pNoDefaultNS
     *            is the rootelement namespace omitted?
     * @param pDataTranslator
     *            Object used to convert Java values to a String representation
     *            in XML.
     * @param pNamespaceManager
     *            manager of namespaces
     * @param pXmlModel
     *            the metadata XML model
     * @param pPrefixGenMode
     *            the mode used for generating namespace prefix
     */
    public OdiXmlDBUnloaderHandler(Writer pOutputWriter,
                    String pXmlEncoding,
                    boolean pNoClosingTags,
                    boolean pNoDefaultNS,
                    IXmlDataTranslator pDataTranslator,
                    ISnpsXmlNamespaceManager pNamespaceManager,
                    IOdiXmlModel pXmlModel,
                    int pPrefixGenMode) {
        // The prefix generation mode is passed to the base class and read back through
        // getPrefixGenerationMode. 1 means pure auto-generation, 0 uses the namespace's automatic
        // prefix and 2 uses the prefix declared in the XSD.
        super(pOutputWriter,
              pXmlEncoding,
              pNoClosingTags,
              pDataTranslator,
              pNamespaceManager,
              pPrefixGenMode);
        mXmlModel = pXmlModel;
        mNoDefaultNS = pNoDefaultNS;
        //Get the URI of the root element
        try {
            // Trimmed so it can be compared with namespace URIs below. If the root element cannot
            // be resolved, it stays null. No namespace URI equals null, so then no namespace is
            // treated as the root's default.
            mRootEltURI = getXmlModel().getRootElt().getURI();
            if (mRootEltURI != null) {
                mRootEltURI = mRootEltURI.trim();
            }
        } catch (SnpsXmlMalformedQNameException sxmqne) {
            //The root element URI stays unset if the root element
            //cannot be resolved.
        } catch (SnpsXmlAmbiguousNameException sxane) {
        } catch (SnpsXmlElementNotFoundException sxenfe) {
        } catch (SnpsXmlNamespaceNotFoundException sxnfne) {
        }
    }

    /**
     * Only the first node builds the namespace context. It is keyed on the root element's XPath,
     * so endElement moves to the parent context when that element closes. It must exist before
     * writeGlobalNamespaces reads it.
     */
    @Override
    public void beginElement(Object pElt) throws SnpsRDBUnloadException {
        //If the current element is the root element
        if (mFirstNode) {
            //Create a new namespace context
            mCurrContext =
                    new NamespaceContext(((OdiXmlModelElt)((SnpsXmlEltData)pElt).getModelElt()).getXPath());
            ISnpsXmlNamespace[] namespaces = getXmlModel().getAllNamespaces();
            String prefix; //Prefix to assign to the namespace
            //Go through all of the global namespaces
            for (ISnpsXmlNamespace ns : namespaces) {
                //The empty namespace is a special namespace
                //used internally to signal that the namespace
                //is undefined for an XML element.
                //It should not participate in the generation of prefixes.
                if (!"".equals(ns.getURI())) {
                    // A null prefix at the end of this branch means the namespace gets no
                    // declaration in the root context.
                    prefix = null;
                    //If the namespace is the default namespace
                    //at the root element.
                    if (ns.getURI().equals(mRootEltURI)) {
                        //If we are to omit the default namespace
                        if (mNoDefaultNS) {
                            // When the default namespace is omitted, the root's namespace needs a
                            // real prefix. Mode 0 takes the automatic prefix; any other mode takes
                            // the prefix declared at the root element.
                            prefix = getPrefixForGlobalNamespace((IOdiXmlNamespace)ns,
                                                                 (getPrefixGenerationMode() == 0));
                            if (prefix == null) {
                                // With no prefix available the flag is cleared. From here on
                                // getEltQName, writeAttributeName, writeGlobalNamespaces and the
                                // xmlns="" check treat the root namespace as the unprefixed
                                // default. No mapping is added for it in this pass.
                                mNoDefaultNS = false;
                                // Logged as two entries: the root URI first, then the message key.
                                JdbcXmlDriverLogger.LOGGER.log(OdiLevels.WARNING,
                                                               mRootEltURI);
                                JdbcXmlDriverLogger.LOGGER.log(OdiLevels.WARNING,
                                                               "odixmldbunloaderhandler.beginelement.default_ns_no_prefix01");
                            }
                        } else {
                            // The empty prefix binds the root namespace as the default, written as
                            // a plain xmlns declaration.
                            prefix = "";
                        }
                    } else {
                        prefix = getPrefixForGlobalNamespace((IOdiXmlNamespace)ns,
                                                             (getPrefixGenerationMode() == 0));
                    }
                    if (prefix != null) {
                        //Add the prefix to namespace mapping.
                        try {
                            // A prefix already in the context ends the unload through
                            // SnpsRDBUnloadException, for example two namespaces with the same
                            // declared prefix.
                            mCurrContext.addNamespace(prefix, ns.getURI());
                        } catch (PrefixExistsInContextException peice) {
                            throw new SnpsRDBUnloadException(peice);
                        }
                    }
                }
            }

        }
        // Runs after the context is built, so callbacks from the base class for the root element
        // see it.
        super.beginElement(pElt);
    }


    @Override
    public void endElement() throws SnpsRDBUnloadException {
        // Peeked, not popped, so the stack is left for super.endElement to handle.
        SnpsXmlEltData elt = mElts.peek();
        // Only the element whose XPath keyed the current context moves it to the parent; any other
        // closing element leaves it in place.
        OdiXPath xpath =
            ((OdiXmlModelElt)elt.getModelElt()).getXPath();
        //If the XPath is associated with the current context
        if (mCurrContext != null &&
            mCurrContext.isKeyedOnXPath(xpath)) {
                //Move to the parent context
                mCurrContext = mCurrContext.getParent();
        }
        super.endElement();
    }
    
    @Override
    protected void writeGlobalNamespaces(Writer pOutputWriter)
            throws IOException,
                   SnpsRDBUnloadException {
        // Mode 1 leaves namespace declarations entirely to the base class.
        if (getPrefixGenerationMode() == 1) {
            super.writeGlobalNamespaces(pOutputWriter);
        } else {
            // True when the model holds at least two namespaces, e.g. a model with 1 namespace
            // gives false.
            ISnpsXmlNamespace[] namespaces = 
                                getXmlModel().getAllNamespaces();            
            //Indicate whether the XML document will reference
            //at least one namespace.
            mReferencesANameSpace = 
                mNoDefaultNS ? 
                namespaces.length > 1 : 
                namespaces.length >= 2;
            // Declarations come from the root context built in beginElement; called before it,
            // mCurrContext is null and this throws NullPointerException. Each entry is written as
            // prefix then URI: key a and value u give xmlns:a="u", an empty or null key gives
            // xmlns="u", and an empty URI is skipped.
            for (Map.Entry<String, String> prefixToURI : 
                        mCurrContext.getAllNamespaceToPrefixMappings().entrySet()) {
                if (!"".equals(prefixToURI.getValue())) {
                    pOutputWriter.write(" xmlns" +
                            (prefixToURI.getKey() != null &&
                             prefixToURI.getKey().length() != 0 ? 
                             ":" + prefixToURI.getKey(): "") +
                             "=\"" + prefixToURI.getValue() +
                             "\"");
                }
            }
        }
    }

    /** 
     * Writes the qualified name of the element to the current
     * writing stream.  As an exception, it declares an empty default
     * namespace (xmlns="") when an element that is not the first node
     * belongs to the empty namespace while the root element has a
     * non-empty URI. Notice that
     * in the case of a default namespaces, the method does not
     * write out the default namespace in which the element belongs.  
     * It relies upon the fact that the default namespace has already 
     * been declared within an ancestor element.  
     * @param elt the current XML element
     * @param pIsFirstNode is the current element the root of
     * the current document fragment?
     * @throws IOException thrown when an I/O error occurs
     * @throws SnpsXmlNamespaceNotFoundException thrown when metadata file
     * refers to an unknown namespace name
     */
    @Override
    protected void writeElementQNameAndLocalNamespace(SnpsXmlEltData elt,
                                                      boolean pIsFirstNode)
        throws IOException, SnpsRDBUnloadException, SnpsXmlNamespaceNotFoundException {

        // Only non-root elements can get xmlns=""; for the root, declarations come from
        // writeGlobalNamespaces. It undeclares an inherited default, so a child in the empty
        // namespace is not read as belonging to the root's namespace. For example, under a root
        // with a non-empty default namespace, a child with URI "" is written as child xmlns="".
        OdiXmlModelElt modelElt =
            (OdiXmlModelElt)elt.getModelElt();
        //Write out the name of the element
        mOutputWriter.write(getEltQName(elt));
        //Regardless, if the default namepsace is not to be omitted and
        //if the current element is not the first node of the fragment
        if (!pIsFirstNode &&
        //The current element is part of a namespace that has been registered.
             getXmlModel().existsURI(modelElt.getURI()) &&
            //If the current element is part of the empty namespace
            //and the root element has a non-empty namespace.
             !mNoDefaultNS && "".equals(modelElt.getURI().trim()) &&
             !"".equals(mRootEltURI)) {
            //Write out xmlns = ""
            mOutputWriter.write(" xmlns=\"\"");
        }
    }


    /**
     * The default behavior is not applied when the XML element is of a
     * mixed type or of the any type.
     * 
     * @param elt
     *            the element of whose content should be written.
     * @param pcDataAttr
     *            the PCDATA attribute itself corresponding to the element.
     * @param pcDataVal
     *            the value of the PCDATA of th element.
     * 
     * @throws SnpsXmlAttrNotFoundException
     *             thrown when an XML attribute cannot be found in the element
     *             which should have been present.
     * @throws IOException
     *             throws when an I/O error occurs.
     */
    @Override
    protected void writePCDataContent(SnpsXmlEltData elt,
                                      SnpsXmlModelAttr pcDataAttr,
                                      Object pcDataVal) throws SnpsXmlAttrNotFoundException,
                                                        SAXException,
                                                        IOException {
        // Plain content goes through the base class. Mixed or any-type content is markup held as
        // text, so it is reparsed and replayed by OdiXmlDocumentFragmentUnloader instead of being
        // written as a single value.
        if (!((OdiXmlModelElt)elt.getModelElt()).isMixed() &&
            !((OdiXmlModelElt)elt.getModelElt()).isAnyType()) {
            super.writePCDataContent(elt, pcDataAttr, pcDataVal);
        } else {

            try {
                // pcDataVal must be a String here; any other type fails the cast. Content that is
                // not well-formed once wrapped makes parse throw SAXException, which ends this
                // write.
                String eltName = elt.getModelElt().getLocalName();
                //Since DocumentFragments are not supported within SAX2,
                //the value is wrapped within a tag named after the element.
                String mixedElementsContent =
                    "<" + eltName + ">" + (String)pcDataVal + "</" + eltName +
                    ">";
                // Validation is off: the content is only replayed, not checked against a schema. A
                // new factory and parser are created on every call.
                SAXParserFactory saxParserFactory =
                    SAXParserFactory.newInstance();
                saxParserFactory.setValidating(false);
                SAXParser parser = saxParserFactory.newSAXParser();
                parser.parse(new InputSource(new StringReader(mixedElementsContent)),
                             new OdiXmlDocumentFragmentUnloader(mOutputWriter,
                                                                eltName));

            } catch (ParserConfigurationException pce) {
                //Remapped to SAXException so as to reuse try...catch block
                //in this method.
                throw new SAXException(pce);
            }
        }
    }


    /**
     * Gets a prefix for a namespace that is associated
     * with the entire file. This function is invoked by
     * <code>beginElement()</code> for the root element.
     * @param ns the namespace whose prefix is to determined
     * @param pAutoPrefix should the automatic prefix be used instead of
     *        the prefix declared at the root element?
     * @return a prefix for the namespace
     * @throws SnpsRDBUnloadException 
     *          thrown when the prefix cannot be looked up
     */
    private String getPrefixForGlobalNamespace(IOdiXmlNamespace ns,
                                                       boolean pAutoPrefix)
        throws SnpsRDBUnloadException {
        // Mode 0 callers pass true and get the namespace's automatic prefix without touching the
        // root element.
        if (pAutoPrefix) {
			return ns.getAutoPrefix();
		}
        try {
            // Prefix as declared on the root element; beginElement handles a null result as no
            // prefix available. Every lookup failure is rethrown as SnpsRDBUnloadException with
            // the cause kept.
            return ((OdiXmlModelElt)getXmlModel().getRootElt()).lookupPrefixForNamespaceURI(ns.getURI());
        } catch (SnpsXmlMalformedQNameException sxmqne) {
            throw new SnpsRDBUnloadException(sxmqne);
        } catch (SnpsXmlNamespaceNotFoundException sxnnfe) {
            throw new SnpsRDBUnloadException(sxnnfe);
        } catch (SnpsXmlAmbiguousNameException sxane) {
            throw new SnpsRDBUnloadException(sxane);
        } catch (SnpsXmlElementNotFoundException sxenfe) {
            throw new SnpsRDBUnloadException(sxenfe);
        }
    }


    /** 
     * Returns the XML model used by this object 
     * @return the XML model of this object
     */
    protected IOdiXmlModel getXmlModel() {
        return mXmlModel;
    }

    /**
     * Returns the qualified name of the element identified by pElt.
     * 
     * Here are the rules for generating the element:
     * <ul>
     * <li>The prefix is determined based on the <code>
     *        getPrefixGenerationMode()</code> method.
     * <li>If the namespace is the default namespace of the root element
     *     and it is not to be omitted, no prefix is used
     * <li>If the namespace is the empty namespace, no prefix is used
     * <li>Using the prefix and appending to it local name determines the element name.</li>
     * </ul>
     * @param pElt the element whose qualified name is desired.
     * @return the name associated with the element
     * @throws SnpsXmlNamespaceNotFoundException 
     *             thrown if the model does not contain the namespace
     *             associated with the URI of the element
     * @throws SnpsRDBUnloadException
     *             thown when the namespace of the element cannot be located
     */
    @Override
    protected String getEltQName(SnpsXmlEltData pElt) throws
        SnpsXmlNamespaceNotFoundException, SnpsRDBUnloadException {

        // Mode 1 takes the namespace manager's alias. Otherwise, the root's default namespace,
        // unless omitted, gives an unprefixed name and the empty namespace gets no prefix. Mode 2
        // uses the prefix declared in the XSD; any other mode uses the automatic prefix. A URI
        // missing from the model ends the unload.
        OdiXmlModelElt modelElt =
            (OdiXmlModelElt)pElt.getModelElt();
        String prefix = null;
        //If we are doing pure auto-generation of namespaces.
        if (getPrefixGenerationMode() == 1) {
            prefix =
                    mNamespaceManager.getAlias(modelElt.getURI());
        } else {
            IOdiXmlModel xmlModel = getXmlModel();
            ISnpsXmlNamespace ns =
                xmlModel.getNamespaceByURI(modelElt.getURI());
            //If the namespace exists and is the default namespace
            //used by the root element and we have not be asked to omit
            //its usage
            if (ns != null && !mNoDefaultNS &&
                ns.getURI().equals(mRootEltURI)) {
                //Return the default namespace
                return SnpsXmlNamespacedObjectManager.createQName("",
                                                                  modelElt.getLocalName());
            } else if (ns != null) {
                if ("".equals(ns.getURI().trim())) {
                    //The empty namespace takes no prefix
                    prefix = null;
                } else if (getPrefixGenerationMode() == 2) {
                    //Get the namespace prefix declared in the XSD
                    prefix = modelElt.getXSDPrefixForEntityNamespace();
                } else {
                    //Generate an automatic prefix
                    prefix = ((IOdiXmlNamespace)ns).getAutoPrefix();
                }
            } else {
                //The namespace of the element is not part of the model
                throw new SnpsRDBUnloadException(ErrorMessageUtils.buildErrorMessage("com.torrorix.jdbc.driver.resources.xmldrivermessages",
                                                           "OdiXmlDBUnloaderHandler.UnableToLocateNamespace",
                                                           modelElt.getURI()));
            }
        }
        return SnpsXmlNamespacedObjectManager.createQName(prefix, 
            modelElt.getLocalName());
    }


    /**
     * Writes the XML attribute to the current output stream.
     * An attribute whose local name is "anyAttribute" holds the
     * already serialized unknown attributes, which are written as is.
     * All other attributes are written by the default behavior.
     * @param pElt the element from which the attribute value is to be had
     * @param pKey the qualified name of the attribute
     * @param pValue  the value that is to be converted to a string
     * @throws SnpsXmlNamespaceNotFoundException thrown when the given URI can not be located
     * @throws SnpsRDBUnloadException thown when an unexpected error occurs
     * @throws IOException thrown when an I/O error occurs
     */
    @Override
    protected void writeAttribute(SnpsXmlEltData pElt,
                                  QName pKey,
                                  Object pValue) throws SnpsRDBUnloadException,
                                                   SnpsXmlNamespaceNotFoundException,
                                                   IOException {
        // The value already holds serialized attributes, e.g. a="1" b="2". It is written raw after
        // a space, without escaping. Null or blank text writes nothing.
        if ("anyAttribute".equals(pKey.getLocalPart())) {
            try {
                SnpsXmlModelAttr attr = pElt.getModelElt().getAttr(pKey);
                String stringValue = convertValueToXmlString(attr,
                                                             pValue);
                // If there is a value then append it
                if (stringValue != null && !"".equals(stringValue.trim())) {
                    mOutputWriter.write(" " + stringValue);
                }
            } catch (SnpsXmlAttrNotFoundException sxanfe) {
                // Carries the element's QName in the message and the failed attribute lookup as
                // cause.
                throw new SnpsRDBUnloadException(ErrorMessageUtils.buildErrorMessage("com.torrorix.jdbc.driver.resources.xmldrivermessages",
                                                           "OdiXmlDBUnloaderHandler.AnyAttributeNotFound",
                                                           pElt.getModelElt().getQName()),
                                                           sxanfe);
            }
        } else {
            super.writeAttribute(pElt, pKey, pValue);
        }
    }

    /** 
     * Writes the qualified name of an XML attribute.
     * @param pElt the XML element to which the attribute about to be
     * written applies
     * @param pAttr
     *            the XML attribute name to be written
     * @param pAttrURI
     *            the URI of the attribute
     * @param pName the qualified name of the attr (should have at
     * most an empty local path)
     * @throws SnpsXmlNamespaceNotFoundException
     *             thrown when an invalid attribute namespace is referred to
     * @throws SnpsRDBUnloadException
     *             thrown when an unexpected exception occurs at runtime
     * @throws IOException
     *             throw when an I/O error occurs
     */
    @Override
    protected void writeAttributeName(SnpsXmlModelElt pElt,
                                      SnpsXmlModelAttr pAttr,
                                      String pAttrURI,
                                      QName pName)
        throws SnpsXmlNamespaceNotFoundException, SnpsRDBUnloadException, IOException {
        // The model attribute's own URI takes precedence over pAttrURI when it is known.
        OdiXmlModelAttr attr =
            pAttr != null ? (OdiXmlModelAttr) pAttr : null;
        String prefix = null;
        if (getPrefixGenerationMode() == 1) {
            prefix = mNamespaceManager.getAlias(pAttrURI);
        } else {
            IOdiXmlModel xmlModel = getXmlModel();
            ISnpsXmlNamespace ns =
                xmlModel.getNamespaceByURI(attr != null ? attr.getURI() : pAttrURI);
            //If the namespace exists and is the default namespace
            //used by the root element and we have not be asked to omit
            //its usage
            if (ns != null && !mNoDefaultNS &&
                ns.getURI().equals(mRootEltURI)) {
                // The root's default namespace, when not omitted, writes the plain local name and
                // returns early.
                mOutputWriter.write(" " +
                     SnpsXmlNamespacedObjectManager.createQName("",
                    pName.getLocalPart()));
                return;
            } else if (ns != null) {
                if ("".equals(ns.getURI().trim())) {
                    //The empty namespace takes no prefix
                    prefix = null;
                } else if (getPrefixGenerationMode() == 0) {
                    // Unlike getEltQName, only mode 0 takes the automatic prefix here. Every other
                    // mode uses a declared prefix, from the attribute or else from the root
                    // element.
                    prefix = ((IOdiXmlNamespace)ns).getAutoPrefix();
                } else {
                    //Get the namespace prefix declared in the XSD
                    prefix = attr != null ? attr.getXSDPrefixForEntityNamespace() :
                        getPrefixForGlobalNamespace((IOdiXmlNamespace)ns, false);
                }
            } 
        }
        // Unlike in getEltQName, a namespace missing from the model is not an error here: the name
        // is written with a null prefix.
        mOutputWriter.write(" " + SnpsXmlNamespacedObjectManager.createQName(prefix,
                pName.getLocalPart()));
    }


    /** 
     * Converts the Java value represented by pValue to its
     * String representation in the XML document. This method
     * calls the appropriate method in the DataTranslator to do
     * translate the value. When the attribute's column metadata has a
     * database column data type, convertUserJDBCData2XmlString is invoked.
     * Otherwise, the value is converted using the existing mechanism 
     * (convertValueToXmlString).
     * @param pAttr The XML Model Attribute
     * @param pValue The JAVA data to be converted to a string.
     * @return the String representation of the Java data.
     */
    @Override
    protected String convertValueToXmlString(SnpsXmlModelAttr pAttr, Object
                                             pValue) {
        // A database column type in the attribute's metadata takes precedence, so the value is
        // formatted by that SQL type. Attributes without one, or not from this model, use the
        // translator's default conversion. The metadata is cast to IColumnMetadata, so any other
        // type fails the cast.
        if (pAttr instanceof OdiXmlModelAttr &&
            ((OdiXmlModelAttr)pAttr).getMetadata() != null &&
            ((IColumnMetadata)((
                    OdiXmlModelAttr)pAttr).getMetadata()).getDBColumnDataType() != null) {
            SQLType2JDBCTypeMap.SQLType2JDBCType userDataType =
                    ((IColumnMetadata)((OdiXmlModelAttr)pAttr).getMetadata()).getDBColumnDataType();
            return mDataTranslator.convertUserJDBCData2XmlString(userDataType,
                                                                 pValue);
        } else {
            return mDataTranslator.convertValueToXmlString(pAttr, pValue);
        }
    }

}
