package com.torrorix.jdbc.driver.xml.model.factories.xsd;

import com.torrorix.jdbc.driver.xml.data.IXmlDataTranslator;
import com.torrorix.jdbc.driver.xml.model.ns.ISnpsXmlNamespaceFactory;

import java.util.logging.Logger;

/**
 * Base of the parsers that build an XML model from a schema: the settings shared by all of them.
 */
public class SnpsXSDBaseParser
{
    /**
     * Subclasses read these fields directly. The namespace factory and the root name are read
     * through their getters.
     */
    protected IXmlDataTranslator mDataTranslator;
    protected String mLocation;
    protected Logger mLogger;
    protected boolean mUseImplicitMaxValue;
    private ISnpsXmlNamespaceFactory mNamespaceFactory;
    private String mRootEltName;

    /**
     * @param pDataTranslator converts default values
     * @param pLocation location of the schema
     * @param pLogger logger
     * @param pNamespaceFactory creates the namespaces of the model
     * @param pRootEltName name of the root element, or null for the first global element
     * @param pUseImplicitMaxValue a required element without maxOccurs is taken as unbounded
     */
    public SnpsXSDBaseParser(IXmlDataTranslator pDataTranslator, String pLocation, Logger pLogger,
            ISnpsXmlNamespaceFactory pNamespaceFactory, String pRootEltName, boolean pUseImplicitMaxValue)
    {
        // Every argument is stored as given, and nothing is checked for null here. A null root
        // name selects the first global element.
        mDataTranslator = pDataTranslator;
        mLocation = pLocation;
        mLogger = pLogger;
        mNamespaceFactory = pNamespaceFactory;
        mRootEltName = pRootEltName;
        mUseImplicitMaxValue = pUseImplicitMaxValue;
    }

    public ISnpsXmlNamespaceFactory getNamespaceFactory()
    {
        return mNamespaceFactory;
    }

    public String getRootEltName()
    {
        return mRootEltName;
    }
}
