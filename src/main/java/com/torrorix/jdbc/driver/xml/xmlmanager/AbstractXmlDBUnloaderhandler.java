/*
 * Streams an XML document to a Writer from element data objects supplied one at a time.
 * beginElement writes the declaration before the first element, then the start tag, the non-null
 * attributes other than the text, and any text, and pushes the element. endElement pops and closes
 * it, so calls must nest like the document. The '>' of a start tag is deferred through mTagOpen so
 * that an element closed with no children or text can become '<a/>'. Names take the manager's
 * alias for their URI, and the first element also carries the xmlns declarations.
 */
package com.torrorix.jdbc.driver.xml.xmlmanager;

import com.torrorix.jdbc.driver.xml.data.IXmlDataTranslator;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlAttrNotFoundException;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlEltData;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlModelAttr;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlModelElt;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlNamespaceNotFoundException;
import com.torrorix.jdbc.driver.xml.model.ns.ISnpsXmlNamespaceManager;
import com.torrorix.jdbc.driver.xml.model.ns.SnpsXmlNamespacedObjectManager;
import com.torrorix.rdb.mapping.SnpsRDBUnloadException;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.Stack;

import javax.xml.namespace.QName;

import org.xml.sax.SAXException;

/**
 * Writes an XML document from the element occurrences read back from the database. The walker
 * over the tables calls {@link #beginElement(Object)} for each occurrence, in document order, and
 * {@link #endElement()} when all its children are written. Names take the prefixes of the
 * namespace manager.
 */
public abstract class AbstractXmlDBUnloaderhandler
{
    /**
     * Never closed here; flushed once the root element closes.
     */
    protected Writer mOutputWriter;
    protected String mXmlEncoding;
    /** Empty elements are written as {@code <a/>}. */
    protected boolean mNoClosingTags;
    protected IXmlDataTranslator mDataTranslator;
    protected ISnpsXmlNamespaceManager mNamespaceManager;
    /** The open elements, the innermost on top. */
    protected Stack<SnpsXmlEltData> mElts = new Stack<SnpsXmlEltData>();
    /**
     * True until the first beginElement, which writes the XML declaration and the namespace
     * declarations.
     */
    protected boolean mFirstNode = true;
    /** Whether the root declares a namespace. */
    protected boolean mReferencesANameSpace;

    /**
     * Only stored and exposed; this class writes prefixes from the namespace manager whatever the
     * mode.
     */
    private int mPrefixGenMode;
    /** Whether the start tag of the top element still lacks its '>'. */
    private boolean mTagOpen;

    public AbstractXmlDBUnloaderhandler(Writer pOutputWriter, String pXmlEncoding, boolean pNoClosingTags,
            IXmlDataTranslator pDataTranslator, ISnpsXmlNamespaceManager pNamespaceManager, int pPrefixGenMode)
    {
        mOutputWriter = pOutputWriter;
        mXmlEncoding = pXmlEncoding;
        mNoClosingTags = pNoClosingTags;
        mDataTranslator = pDataTranslator;
        mNamespaceManager = pNamespaceManager;
        mPrefixGenMode = pPrefixGenMode;
    }

    /**
     * How prefixes are chosen: 0 the prefixes generated for the model, 1 those of the namespace
     * manager, 2 those of the schema.
     */
    public int getPrefixGenerationMode()
    {
        return mPrefixGenMode;
    }

    /**
     * Writes the start tag of a {@link SnpsXmlEltData} with its attributes, and its text.
     */
    public void beginElement(Object pElt) throws SnpsRDBUnloadException
    {
        // Any other argument type throws ClassCastException, which is not wrapped.
        SnpsXmlEltData elt = (SnpsXmlEltData) pElt;
        try
        {
            // The top element is this one's parent; its start tag is still unfinished, so it is
            // finished before the child begins.
            if (mTagOpen)
            {
                mOutputWriter.write(">");
                mTagOpen = false;
            }
            // Captured before the flag is cleared so the name writer still sees the root.
            boolean firstNode = mFirstNode;
            if (firstNode)
            {
                // Written once, before the root's '<'; the encoding is inserted as given.
                mOutputWriter.write("<?xml version=\"1.0\" encoding=\"" + mXmlEncoding + "\"?>\n");
            }
            mOutputWriter.write("<");
            writeElementQNameAndLocalNamespace(elt, firstNode);
            if (firstNode)
            {
                // The xmlns declarations come right after the root's name and before its
                // attributes.
                writeGlobalNamespaces(mOutputWriter);
                mFirstNode = false;
            }
            QName pcdataName = elt.getModelElt().getPCDataName();
            // The text is left for the content below, and a null value writes no attribute; order
            // follows the map's iteration.
            for (Map.Entry<QName, Object> value : elt.getValues().entrySet())
            {
                if (!value.getKey().equals(pcdataName) && value.getValue() != null)
                {
                    writeAttribute(elt, value.getKey(), value.getValue());
                }
            }
            // Pushed before the text is written, so a failure after this point leaves the element
            // on the stack.
            mElts.push(elt);
            mTagOpen = true;
            Object pcdata = elt.getValue(pcdataName);
            // With text, the tag closes at once, so such an element never collapses to '<a/>':
            // text "x" gives '<a>x' and later '</a>'.
            if (pcdata != null)
            {
                mOutputWriter.write(">");
                mTagOpen = false;
                // The model element yields the PCDATA attribute only with simple content;
                // otherwise getAttr throws and the failure is wrapped below.
                writePCDataContent(elt, elt.getModelElt().getAttr(pcdataName), pcdata);
            }
        }
        catch (IOException e)
        {
            throw new SnpsRDBUnloadException(e);
        }
        catch (SnpsXmlNamespaceNotFoundException e)
        {
            throw new SnpsRDBUnloadException(e);
        }
        catch (SnpsXmlAttrNotFoundException e)
        {
            throw new SnpsRDBUnloadException(e);
        }
        catch (SAXException e)
        {
            throw new SnpsRDBUnloadException(e);
        }
    }

    /**
     * Closes the top element.
     */
    public void endElement() throws SnpsRDBUnloadException
    {
        // With nothing open, Stack.pop throws EmptyStackException, so each call must match an
        // earlier beginElement.
        SnpsXmlEltData elt = mElts.pop();
        try
        {
            // The tag is still open only if nothing was written inside: no text and no child.
            if (mTagOpen && mNoClosingTags)
            {
                mOutputWriter.write("/>");
            }
            else
            {
                // Without mNoClosingTags, an empty element becomes '<a></a>'.
                if (mTagOpen)
                {
                    mOutputWriter.write(">");
                }
                mOutputWriter.write("</" + getEltQName(elt) + ">");
            }
            // Any parent tag was finished when its first child began, so nothing stays pending
            // after a close.
            mTagOpen = false;
            // The stack empties only when the root closes.
            if (mElts.isEmpty())
            {
                mOutputWriter.flush();
            }
        }
        catch (IOException e)
        {
            throw new SnpsRDBUnloadException(e);
        }
        catch (SnpsXmlNamespaceNotFoundException e)
        {
            throw new SnpsRDBUnloadException(e);
        }
    }

    /**
     * Declares on the root element the namespaces of the namespace manager.
     */
    protected void writeGlobalNamespaces(Writer pOutputWriter) throws IOException, SnpsRDBUnloadException
    {
        // Every URI the manager has an alias for; the empty URI means no namespace and is skipped.
        for (String uri : mNamespaceManager.getAllURIs())
        {
            if (uri.length() > 0)
            {
                String alias = mNamespaceManager.getAlias(uri);
                // Alias ns1 and URI u give ' xmlns:ns1="u"'; a null or empty alias gives '
                // xmlns="u"', the default namespace.
                pOutputWriter.write(" xmlns" + (alias == null || alias.length() == 0 ? "" : ":" + alias) + "=\""
                        + SnpsStringTools.escapeXMLChars(uri) + "\"");
                // Set only when at least one non-empty URI is declared.
                mReferencesANameSpace = true;
            }
        }
    }

    /**
     * The '<' is already written; this class ignores pIsFirstNode and writes just the prefixed
     * name.
     */
    protected void writeElementQNameAndLocalNamespace(SnpsXmlEltData pElt, boolean pIsFirstNode)
            throws IOException, SnpsRDBUnloadException, SnpsXmlNamespaceNotFoundException
    {
        mOutputWriter.write(getEltQName(pElt));
    }

    protected void writePCDataContent(SnpsXmlEltData pElt, SnpsXmlModelAttr pPCDataAttr, Object pPCDataVal)
            throws SnpsXmlAttrNotFoundException, SAXException, IOException
    {
        // A null translation writes nothing, leaving '<a>' followed directly by the closing tag.
        String value = convertValueToXmlString(pPCDataAttr, pPCDataVal);
        if (value != null)
        {
            mOutputWriter.write(SnpsStringTools.escapeXMLChars(value));
        }
    }

    protected void writeAttribute(SnpsXmlEltData pElt, QName pKey, Object pValue)
            throws SnpsRDBUnloadException, SnpsXmlNamespaceNotFoundException, IOException
    {
        SnpsXmlModelAttr attr;
        try
        {
            // The key must be an attribute of the model element's current type, otherwise the
            // unload fails.
            attr = pElt.getModelElt().getAttr(pKey);
        }
        catch (SnpsXmlAttrNotFoundException e)
        {
            throw new SnpsRDBUnloadException(e);
        }
        // A value the translator maps to null drops the whole attribute, name included.
        String value = convertValueToXmlString(attr, pValue);
        if (value != null)
        {
            writeAttributeName(pElt.getModelElt(), attr, pKey.getNamespaceURI(), pKey);
            mOutputWriter.write("=\"" + SnpsStringTools.escapeXMLChars(value) + "\"");
        }
    }

    protected void writeAttributeName(SnpsXmlModelElt pElt, SnpsXmlModelAttr pAttr, String pAttrURI, QName pName)
            throws SnpsXmlNamespaceNotFoundException, SnpsRDBUnloadException, IOException
    {
        // The leading space separates it from the preceding name or attribute; an attribute with
        // no namespace is written unprefixed.
        mOutputWriter.write(" " + SnpsXmlNamespacedObjectManager.createQName(getPrefix(pAttrURI), pName.getLocalPart()));
    }

    protected String getEltQName(SnpsXmlEltData pElt) throws SnpsXmlNamespaceNotFoundException, SnpsRDBUnloadException
    {
        SnpsXmlModelElt modelElt = pElt.getModelElt();
        // Example: URI u with alias ns1 and local name item gives "ns1:item"; an empty URI gives
        // "item".
        return SnpsXmlNamespacedObjectManager.createQName(getPrefix(modelElt.getURI()), modelElt.getLocalName());
    }

    protected String convertValueToXmlString(SnpsXmlModelAttr pAttr, Object pValue)
    {
        return mDataTranslator.convertValueToXmlString(pAttr, pValue);
    }

    /**
     * The prefix of a URI: none for no namespace, else its alias in the namespace manager.
     */
    private String getPrefix(String pURI) throws SnpsXmlNamespaceNotFoundException
    {
        // No namespace means no prefix, so createQName writes the local name alone.
        if (pURI == null || pURI.length() == 0)
        {
            return null;
        }
        String alias = mNamespaceManager.getAlias(pURI);
        // A URI with no alias makes the write fail instead of emitting the name unprefixed.
        if (alias == null)
        {
            throw new SnpsXmlNamespaceNotFoundException(pURI);
        }
        // An empty alias also yields the bare local name, matching the default-namespace xmlns
        // declaration.
        return alias;
    }
}
