package com.torrorix.jdbc.driver.xml.model;

import com.torrorix.jdbc.driver.xml.model.exceptions.SnpsXmlElementNotFoundException;

import javax.xml.namespace.QName;

/**
 * An object of the XML model that references child elements, in document order.
 */
public interface ISnpsXmlReferencee
{
    public SnpsXmlModelElt[] getReferencedElements();

    public QName[] getReferencedQNames();

    public boolean referencesElement(QName pQualifiedName);

    /**
     * Throws instead of returning null when no child matches. The loader relies on this to ignore
     * or reject unknown elements.
     */
    public SnpsXmlModelElt getReferencedElement(String pURI, String pEltName) throws SnpsXmlElementNotFoundException;
}
