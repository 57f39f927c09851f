/*
 * Holds the namespaces and global elements of an XML model in registration order and picks its
 * root. An element can be added only in a namespace that was added before it. setRoot accepts only
 * an element object that was already added.
 */
package com.torrorix.jdbc.driver.xml.model;

import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlAmbiguousNameException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlConflictingNamespacesException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlDuplicateElementException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlElementNotFoundException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlMalformedQNameException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlNamespaceNotFoundException;
import com.torrorix.jdbc.driver.xml.model.ns.ISnpsXmlNamespace;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Base XML model: namespaces keyed by URI and global elements keyed by qualified name.
 */
public abstract class AbstractXmlModel implements ISnpsXmlModel
{
    protected SnpsXmlModelElt mRoot;

    /**
     * Keyed by URI; LinkedHashMap keeps registration order, which getAllNamespaces returns.
     */
    private Map<String, ISnpsXmlNamespace> mNamespaces = new LinkedHashMap<String, ISnpsXmlNamespace>();
    private Map<QName, SnpsXmlModelElt> mGlobalElements = new LinkedHashMap<QName, SnpsXmlModelElt>();

    public AbstractXmlModel()
    {
    }

    /**
     * Registering the same namespace object again does nothing; another one with the same URI
     * conflicts.
     */
    public void addNamespace(ISnpsXmlNamespace pNamespace) throws SnpsXmlConflictingNamespacesException
    {
        ISnpsXmlNamespace known = mNamespaces.get(pNamespace.getURI());
        if (known != null && known != pNamespace)
        {
            throw new SnpsXmlConflictingNamespacesException(pNamespace.getURI());
        }
        mNamespaces.put(pNamespace.getURI(), pNamespace);
    }

    public ISnpsXmlNamespace[] getAllNamespaces()
    {
        return mNamespaces.values().toArray(new ISnpsXmlNamespace[mNamespaces.size()]);
    }

    public ISnpsXmlNamespace getNamespaceByURI(String pURI) throws SnpsXmlNamespaceNotFoundException
    {
        // Throws rather than returning null for an unknown URI; existsURI is the test that does
        // not throw.
        ISnpsXmlNamespace ns = mNamespaces.get(pURI);
        if (ns == null)
        {
            throw new SnpsXmlNamespaceNotFoundException(pURI);
        }
        return ns;
    }

    public boolean existsURI(String pURI)
    {
        return mNamespaces.containsKey(pURI);
    }

    public void addElement(SnpsXmlModelElt pElt) throws SnpsXmlDuplicateElementException, SnpsXmlNamespaceNotFoundException
    {
        // Called only for its exception: the element's namespace must be registered first.
        getNamespaceByURI(pElt.getURI());
        // Two global elements with the same URI and local name are rejected, even when they are
        // the same object.
        if (mGlobalElements.containsKey(pElt.getQName()))
        {
            throw new SnpsXmlDuplicateElementException(pElt.getQName().toString());
        }
        mGlobalElements.put(pElt.getQName(), pElt);
    }

    /**
     * The root must be a registered global element.
     */
    public void setRoot(SnpsXmlModelElt pRoot) throws SnpsXmlElementNotFoundException, SnpsXmlNamespaceNotFoundException,
            SnpsXmlAmbiguousNameException
    {
        getNamespaceByURI(pRoot.getURI());
        // Identity check: an element never added, or a different object with the same QName, is
        // rejected.
        if (mGlobalElements.get(pRoot.getQName()) != pRoot)
        {
            throw new SnpsXmlElementNotFoundException(pRoot.getQName().toString());
        }
        mRoot = pRoot;
    }

    public SnpsXmlModelElt getRootElt() throws SnpsXmlMalformedQNameException, SnpsXmlAmbiguousNameException,
            SnpsXmlElementNotFoundException, SnpsXmlNamespaceNotFoundException
    {
        // An explicit root wins; otherwise a model with exactly one global element uses it. Two
        // global elements and no root throw an ambiguity listing both names, and none at all
        // throws not-found.
        if (mRoot != null)
        {
            return mRoot;
        }
        if (mGlobalElements.size() > 1)
        {
            throw new SnpsXmlAmbiguousNameException(mGlobalElements.keySet().toString());
        }
        if (mGlobalElements.isEmpty())
        {
            throw new SnpsXmlElementNotFoundException("root");
        }
        return mGlobalElements.values().iterator().next();
    }
}
