package oracle.odi.jdbc.driver.xml.model.rdbmodel;

import java.io.IOException;
import java.io.Writer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is used when unloading a portion of an XML document from the 
 * database. It writes only the contents of an enclosing element, leaving
 * out the enclosing element itself.
 */
public class OdiXmlDocumentFragmentUnloader extends DefaultHandler {

    /** Used to count cascading enclosed nodes with the same name */
    private int mCount;

    /** Name of the enclosing element */
    private String mEltName;

    /** Output writer to which SAX2 events are translated. */
    private Writer mOutputWriter;


    /** 
     * Constructs an instance based upon the enclosing element, of which
     * only its contents will be written.
     * @param pOutputWriter output stream to which SAX2 events are written
     * @param pEnclosingEltName name of the enclosing element
     */
    public OdiXmlDocumentFragmentUnloader(Writer pOutputWriter,
                                          String pEnclosingEltName) {
        mOutputWriter = pOutputWriter;
        mEltName = pEnclosingEltName;
    }

    /**
     * mCount is 0 only before the wrapping element starts, so the wrapper is counted rather than
     * written. Later elements named like the wrapper are counted too, and endElement decrements
     * for each, keeping start and end tags paired.
     */
    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        //If the document fragment has been started and the element
        //does not have the name of the enclosing element
        if (mCount != 0 && !mEltName.equals(localName)) {
            try {
                //Write opening angle bracket, name of the element attributes and
                //closing bracket
                //Example: <TABLE_GEN attr = "value">
                mOutputWriter.write("<");
                mOutputWriter.write(qName);

                // Attribute values are escaped; names are written as the parser reports them.
                if (attributes.getLength() > 0) {
                    for (int i = 0; i < attributes.getLength(); i++) {
                        mOutputWriter.write(" ");
                        mOutputWriter.write(attributes.getQName(i));
                        mOutputWriter.write("=");
                        mOutputWriter.write("\"");
                        mOutputWriter.write(escapeXml(attributes.getValue(i)));
                        mOutputWriter.write("\"");
                    }
                }
                mOutputWriter.write(">");
            } catch (IOException ioe) {
                throw new SAXException(ioe);
            }
        } else {
            //increment the event count
            mCount++;
        }

    }

    @Override
    public void endElement(String uri, String localName,
                           String qName) throws SAXException {
        //If the document fragment has been started and the element
        //does not have the name of the enclosing element
        if (mCount != 0 && !mEltName.equals(localName)) {
            try {
                //Writes out the closing element tag
                //Example: </TABLE_GEN>
                mOutputWriter.write("</");
                mOutputWriter.write(qName);
                mOutputWriter.write(">");
            } catch (IOException ioe) {
                throw new SAXException(ioe);
            }
        } else {
            mCount--;
        }
    }

    @Override
    public void characters(char[] ch, int start,
                           int length) throws SAXException {
        // Text is written at every depth, whitespace included, escaped the same way as attribute
        // values.
        try {
            //Writes out the data, escaped, to the output stream
            mOutputWriter.write(escapeXml(new String(ch, start, length)));
        } catch (IOException ioe) {
            throw new SAXException(ioe);
        }
    }

    /** Escapes the characters that cannot appear literally in XML text or attribute values. */
    private static String escapeXml(String pText) {
        // & is replaced first so the ampersands of entities added afterwards are not escaped
        // again: a<b&c becomes a&lt;b&amp;c.
        return pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
