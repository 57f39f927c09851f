/*
 * Reads an XML document as SAX events and turns each element occurrence into a SnpsXmlEltData,
 * which goes to the mapper when its end tag arrives. A stack of model elements mirrors the open
 * tags: a tag on an empty stack is matched to the model's root, and each later tag to a child of
 * the element on top. mCurElt follows the same nesting through its parent links. Attributes are
 * converted at the start tag and buffered text at the end tag, both through the data translator.
 * An unknown element that may be ignored is skipped with all its content by counting its nesting
 * depth in mIgnoreLevel.
 */
package com.torrorix.jdbc.driver.xml.data;

import com.torrorix.jdbc.driver.xml.mappers.ISnpsXmlModelMapper;
import com.torrorix.jdbc.driver.xml.model.ISnpsXmlModel;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlAttrNotFoundException;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlEltData;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlModelAttr;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlModelElt;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlAmbiguousNameException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlElementNotFoundException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlMalformedQNameException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlNamespaceNotFoundException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlUnknownNSPrefixException;
import com.torrorix.jdbc.driver.xml.model.ns.ISnpsXmlNamespaceManager;
import com.torrorix.jdbc.driver.xml.model.ns.ISnpsXmlNamespaceManagerFactory;
import com.torrorix.jdbc.driver.xml.model.ns.SnpsXmlNamespacedObjectManager;

import java.util.Stack;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that reads an XML document against an XML model: each element is matched to its
 * model element, its attributes and text are converted to values, and each completed element
 * occurrence is handed to the mapper that stores it. Unknown elements and attributes raise an
 * error unless they are to be ignored.
 */
public abstract class AbstractXmlLoader extends DefaultHandler
{
    /**
     * Namespace of the xsi:nil attribute, which marks an element whose text is null.
     */
    private static final String XSI_URI = "http://www.w3.org/2001/XMLSchema-instance";

    protected ISnpsXmlModel mXmlModel;
    protected ISnpsXmlModelMapper mMapper;
    protected IXmlDataTranslator mDataTranslator;
    protected ISnpsXmlNamespaceManager mNamespaceManager;
    protected ISnpsXmlNamespaceManagerFactory mNamespaceManagerFactory;
    protected String mDTDType;
    protected String mXmlSchemaLocation;
    protected String mRootElementName;
    protected String mXMLProcessingMode;
    protected boolean mIgnoreBadElements;
    protected boolean mIgnoreBadAttributes;

    /** The occurrence being read. */
    protected SnpsXmlEltData mCurElt;
    /** The model elements of the open tags, the innermost on top. */
    protected Stack<SnpsXmlModelElt> mModelElts = new Stack<SnpsXmlModelElt>();
    /** Depth inside an ignored element. */
    protected int mIgnoreLevel;

    /**
     * Text of the current element; it is cleared at each matched start and end tag, so for
     * <a>x<b>y</b>z</a> b gets y and a gets only z.
     */
    private StringBuilder mText = new StringBuilder();

    public AbstractXmlLoader(String pDTDType, String pXmlSchemaLocation, String pRootElementName, ISnpsXmlModelMapper pMapper,
            boolean pIgnoreBadElements, boolean pIgnoreBadAttributes, IXmlDataTranslator pDataTranslator,
            ISnpsXmlNamespaceManagerFactory pNamespaceManagerFactory, String pXMLProcessingMode)
    {
        mDTDType = pDTDType;
        mXmlSchemaLocation = pXmlSchemaLocation;
        mRootElementName = pRootElementName;
        mMapper = pMapper;
        mXmlModel = pMapper.getXmlModel();
        mIgnoreBadElements = pIgnoreBadElements;
        mIgnoreBadAttributes = pIgnoreBadAttributes;
        mDataTranslator = pDataTranslator;
        mNamespaceManagerFactory = pNamespaceManagerFactory;
        // Replaced by a fresh manager in startDocument, so prefixes declared in one document do
        // not carry into the next.
        mNamespaceManager = pNamespaceManagerFactory.createNamespaceManager();
        mXMLProcessingMode = pXMLProcessingMode;
    }

    @Override
    public void startDocument() throws SAXException
    {
        mNamespaceManager = mNamespaceManagerFactory.createNamespaceManager();
        mModelElts.clear();
        mCurElt = null;
        mIgnoreLevel = 0;
    }

    @Override
    public void startPrefixMapping(String pPrefix, String pURI) throws SAXException
    {
        // Collected for matchAttrToAttrFromXSDModel, which resolves attributes that have no
        // reported URI by their raw name through this manager.
        mNamespaceManager.declarePrefix(pPrefix, pURI);
    }

    @Override
    public void startElement(String pNamespaceURI, String pLocalName, String pRawName, Attributes pAtts) throws SAXException
    {
        // Inside an ignored element, each nested start tag only deepens the count, so nothing is
        // matched or stored; <bad><c/></bad> takes the count through 1, 2, 1, 0.
        if (mIgnoreLevel > 0)
        {
            mIgnoreLevel++;
            return;
        }
        handleStartElement(pNamespaceURI, pLocalName, pRawName, pAtts);
    }

    @Override
    public void characters(char[] pBuf, int pOffset, int pLength) throws SAXException
    {
        if (mIgnoreLevel == 0 && mCurElt != null)
        {
            mText.append(pBuf, pOffset, pLength);
        }
    }

    @Override
    public void endElement(String pUri, String pLocalName, String pQName) throws SAXException
    {
        // Balances the count raised in startElement; the end tag of the ignored element itself
        // brings it back to 0 without touching the stack, which that element was never pushed
        // onto.
        if (mIgnoreLevel > 0)
        {
            mIgnoreLevel--;
            return;
        }
        handleEndElement(pUri, pLocalName, pQName);
    }

    /**
     * Matches the tag to its model element and reads its attributes. An ignored element is not
     * pushed.
     */
    protected void handleStartElement(String pNamespaceURI, String pLocalName, String pRawName, Attributes pAtts) throws SAXException
    {
        SnpsXmlModelElt modelElt;
        // An empty stack means this tag must be the root of the model, and any failure to match it
        // stops parsing.
        if (mModelElts.isEmpty())
        {
            try
            {
                modelElt = matchXmlRootToXSDRoot(pNamespaceURI, pLocalName, pRawName);
            }
            catch (SnpsXmlElementNotFoundException e)
            {
                throw new SAXException(e);
            }
            catch (SnpsXmlAmbiguousNameException e)
            {
                throw new SAXException(e);
            }
            catch (SnpsXmlNamespaceNotFoundException e)
            {
                throw new SAXException(e);
            }
            catch (SnpsXmlMalformedQNameException e)
            {
                throw new SAXException(e);
            }
        }
        else
        {
            modelElt = matchElementToChildFromXSDModel(pNamespaceURI, pLocalName, pRawName);
        }
        // Null means an unknown child is being ignored, and lookForChildElement has already
        // counted it in mIgnoreLevel.
        if (modelElt == null)
        {
            return;
        }
        // The new occurrence points to the enclosing one, so handleEndElement can return to it
        // after storing.
        SnpsXmlEltData eltData = new SnpsXmlEltData(modelElt, mCurElt);
        String[] nullPCData = new String[1];
        // getIndex gives -1 when there is no xsi:nil attribute, and no loop index matches -1.
        handleAttributes(pAtts, eltData, modelElt, pAtts.getIndex(XSI_URI, "nil"), nullPCData, pRawName);
        // A nil element gets an explicit null text value; because hasValue is then true,
        // handleEndElement does not overwrite it with buffered text.
        if ("true".equals(nullPCData[0]) || "1".equals(nullPCData[0]))
        {
            eltData.putValue(modelElt.getPCDataName(), null);
        }
        mModelElts.push(modelElt);
        mCurElt = eltData;
        mText.setLength(0);
    }

    /**
     * Sets the text of the element unless it is set already, and hands the occurrence to the
     * mapper.
     */
    protected void handleEndElement(String pUri, String pLocalName, String pQName) throws SAXException
    {
        SnpsXmlModelElt modelElt = mModelElts.peek();
        QName pcdataName = modelElt.getPCDataName();
        // Text is converted only when no value is set yet, the model element has a content type
        // and some text was read; <q>12</q> stores the translator's conversion of "12" under the
        // PCData name.
        if (!mCurElt.hasValue(pcdataName) && modelElt.getContentType() != null && mText.length() > 0)
        {
            try
            {
                mCurElt.putValue(pcdataName, convertXmlStringToValue(modelElt.getAttr(pcdataName), mText.toString()));
            }
            catch (SnpsXmlAttrNotFoundException e)
            {
                throw new SAXException(e);
            }
        }
        mText.setLength(0);
        // The hook runs while the element is still on top of the stack and mCurElt is still its
        // occurrence.
        beforeRemovingModelElt(pUri, pLocalName, pQName);
        // Stored after its attributes, its text and all its children have been read, so children
        // are stored before their parent.
        mMapper.storeElement(mCurElt);
        mModelElts.pop();
        mCurElt = mCurElt.getParent();
    }

    /**
     * Stores the converted value of each attribute; the one at pNillIndex (xsi:nil) is returned in
     * nullPCData[0].
     */
    protected void handleAttributes(Attributes pAtts, SnpsXmlEltData pCurrElt, SnpsXmlModelElt pModelElt, int pNillIndex,
            String[] nullPCData, String pParentEltRawName) throws SAXException
    {
        for (int i = 0; i < pAtts.getLength(); i++)
        {
            // The xsi:nil value is handed back through the one-slot array instead of being stored
            // as an attribute.
            if (i == pNillIndex)
            {
                nullPCData[0] = pAtts.getValue(i);
                continue;
            }
            try
            {
                SnpsXmlModelAttr attr = matchAttrToAttrFromXSDModel(pAtts, pModelElt, i);
                pCurrElt.putValue(attr.getQName(), convertXmlStringToValue(attr, pAtts.getValue(i)));
            }
            catch (SnpsXmlAttrNotFoundException e)
            {
                // With bad attributes ignored, an unknown attribute is skipped and the loop goes
                // on; the other lookup errors always stop parsing.
                if (!mIgnoreBadAttributes)
                {
                    throw new SAXException(pAtts.getQName(i) + " / " + pParentEltRawName, e);
                }
            }
            catch (SnpsXmlUnknownNSPrefixException e)
            {
                throw new SAXException(e);
            }
            catch (SnpsXmlMalformedQNameException e)
            {
                throw new SAXException(e);
            }
            catch (SnpsXmlAmbiguousNameException e)
            {
                throw new SAXException(e);
            }
        }
    }

    /**
     * Called before the element of the closing tag is removed from the stack.
     */
    protected void beforeRemovingModelElt(String pUri, String pLocalName, String pQName) throws SAXException
    {
    }

    protected SnpsXmlModelElt matchXmlRootToXSDRoot(String pNamespaceURI, String pLocalName, String pRawName)
            throws SnpsXmlElementNotFoundException, SnpsXmlAmbiguousNameException, SnpsXmlNamespaceNotFoundException,
            SnpsXmlMalformedQNameException, SAXException
    {
        SnpsXmlModelElt root = mXmlModel.getRootElt();
        // A parser that is not namespace-aware may give an empty local name, so the part of the
        // raw name after the prefix is used instead.
        String localName = pLocalName == null || pLocalName.length() == 0
                ? SnpsXmlNamespacedObjectManager.splitToPrefixAndLocalName(pRawName)[1] : pLocalName;
        // A null URI is compared as the empty string.
        if (root.getLocalName().equals(localName) && root.getURI().equals(pNamespaceURI == null ? "" : pNamespaceURI))
        {
            return root;
        }
        throw new SnpsXmlElementNotFoundException(pRawName);
    }

    protected SnpsXmlModelElt matchElementToChildFromXSDModel(String pNamespaceURI, String pLocalName, String pRawName) throws SAXException
    {
        return lookForChildElement(pNamespaceURI, pLocalName, pRawName);
    }

    protected SnpsXmlModelAttr matchAttrToAttrFromXSDModel(Attributes pAtts, SnpsXmlModelElt pModelElt, int pAttrIndex)
            throws SnpsXmlAttrNotFoundException, SnpsXmlUnknownNSPrefixException, SnpsXmlMalformedQNameException,
            SnpsXmlAmbiguousNameException
    {
        String uri = pAtts.getURI(pAttrIndex);
        // An attribute with a reported namespace URI is looked up by URI and local name; otherwise
        // its raw name goes through the namespace manager with the prefixes declared so far.
        if (uri != null && uri.length() > 0)
        {
            return pModelElt.getAttr(new QName(uri, pAtts.getLocalName(pAttrIndex)));
        }
        return pModelElt.getAttr(mNamespaceManager, pAtts.getQName(pAttrIndex));
    }

    /**
     * @return the child of the current element, or null when an unknown element is ignored
     */
    protected SnpsXmlModelElt lookForChildElement(String pNamespaceURI, String pLocalName, String pRawName) throws SAXException
    {
        try
        {
            // indexOf gives -1 when there is no colon, so substring(0) keeps the whole name:
            // "ns:item" gives "item", and "item" stays "item".
            String localName = pLocalName == null || pLocalName.length() == 0
                    ? pRawName.substring(pRawName.indexOf(':') + 1) : pLocalName;
            return mModelElts.peek().getReferencedElement(pNamespaceURI == null ? "" : pNamespaceURI, localName);
        }
        catch (SnpsXmlElementNotFoundException e)
        {
            if (!mIgnoreBadElements)
            {
                throw new SAXException(pRawName, e);
            }
            // Starts the ignored depth at 1 for this element; its own end tag brings it back to 0.
            mIgnoreLevel++;
            return null;
        }
    }

    protected Object convertXmlStringToValue(SnpsXmlModelAttr pAttr, String pValue)
    {
        return mDataTranslator.convertXmlStringToValue(pAttr, pValue);
    }
}
