/*
 * Feeds an XML input stream through a SAX parser into a content handler chosen by the caller. The
 * constructor stores the stream and then builds one non-validating, namespace-aware XMLReader.
 * provideInput attaches the given handler and parses the whole stream; all results reach the
 * handler as parse events, so the method itself returns null.
 */
package oracle.odi.jdbc.driver.xml.io.impl;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import oracle.odi.jdbc.driver.xml.io.IInputProviderPipelineStage;
import oracle.odi.jdbc.driver.xml.io.IPipelineStage;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

public class XmlFileInputPipelineStage extends AbstractPipelineStage implements IInputProviderPipelineStage<Object, ContentHandler> {
    private InputStream m_is;
    private XMLReader m_xmlReader;

    public XmlFileInputPipelineStage(IPipelineStage previous, IPipelineStage next,
                                     int priority, InputStream is) throws FileNotFoundException, SAXNotSupportedException, SAXNotRecognizedException, ParserConfigurationException, SAXException {
        super(null, null, 0);
        m_is = is;
        // initialize runs after m_is is set; until it completes m_xmlReader is null.
        initialize();
    }

    public Object provideInput(ContentHandler pHelper) throws SAXException, IOException {
        // The handler set here replaces any earlier one, and every event is delivered on the
        // calling thread before parse returns.
        m_xmlReader.setContentHandler(pHelper);
        m_xmlReader.parse(new InputSource(m_is));
        return null;
    }

    private void initialize() throws SAXNotSupportedException, SAXNotRecognizedException, ParserConfigurationException, SAXException {
        SAXParserFactory lSAXParserFactory = SAXParserFactory.newInstance();
        lSAXParserFactory.setValidating(false);
        // With namespaces on and namespace-prefixes off, the handler receives namespace URIs and
        // local names, and xmlns declarations are not reported as ordinary attributes.
        lSAXParserFactory.setFeature("http://xml.org/sax/features/namespaces", true);
        lSAXParserFactory.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
        // Do not resolve external entities
        lSAXParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // setFeature throws if the platform parser does not recognise or support a feature, and
        // that error escapes from the constructor.
        lSAXParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        SAXParser lSAXParser = lSAXParserFactory.newSAXParser();
        m_xmlReader = lSAXParser.getXMLReader();
    }
}
