package com.torrorix.jdbc.driver.xml.model;

import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlAmbiguousNameException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlConflictingNamespacesException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlDuplicateElementException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlElementNotFoundException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlMalformedQNameException;
import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlNamespaceNotFoundException;
import com.torrorix.jdbc.driver.xml.model.ns.ISnpsXmlNamespace;

/**
 * Model of an XML document structure: its namespaces, its global elements and its root element.
 */
public interface ISnpsXmlModel
{
    public void addNamespace(ISnpsXmlNamespace pNamespace) throws SnpsXmlConflictingNamespacesException;

    public ISnpsXmlNamespace[] getAllNamespaces();

    /**
     * Throws instead of returning null for an unregistered URI; existsURI tests without throwing.
     */
    public ISnpsXmlNamespace getNamespaceByURI(String pURI) throws SnpsXmlNamespaceNotFoundException;

    public boolean existsURI(String pURI);

    /**
     * Registers a global element in the namespace of its URI.
     */
    public void addElement(SnpsXmlModelElt pElt) throws SnpsXmlDuplicateElementException, SnpsXmlNamespaceNotFoundException;

    /**
     * The root is checked against the registered namespaces and elements, so add those first.
     */
    public void setRoot(SnpsXmlModelElt pRoot) throws SnpsXmlElementNotFoundException, SnpsXmlNamespaceNotFoundException,
            SnpsXmlAmbiguousNameException;

    /**
     * @return the root set, or else the only global element
     */
    public SnpsXmlModelElt getRootElt() throws SnpsXmlMalformedQNameException, SnpsXmlAmbiguousNameException,
            SnpsXmlElementNotFoundException, SnpsXmlNamespaceNotFoundException;
}
