package com.torrorix.jdbc.driver.xml.mappers;

import com.torrorix.jdbc.driver.xml.model.ISnpsXmlModel;
import com.torrorix.jdbc.driver.xml.model.SnpsXmlEltData;

import org.xml.sax.SAXException;

/**
 * Maps an XML model to relational tables and stores the element occurrences read from a
 * document in them.
 */
public interface ISnpsXmlModelMapper
{
    /**
     * The loader takes its model from here, so the document is read against the model whose tables
     * the mapper fills.
     */
    public ISnpsXmlModel getXmlModel();

    /**
     * Stores one element occurrence, once all its content has been read.
     */
    public void storeElement(SnpsXmlEltData pElt) throws SAXException;
}
