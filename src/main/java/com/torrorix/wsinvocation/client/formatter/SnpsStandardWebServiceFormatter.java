package com.torrorix.wsinvocation.client.formatter;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Writes the XML of web service messages as indented text.
 */
public class SnpsStandardWebServiceFormatter {

    public SnpsStandardWebServiceFormatter() {
    }

    /**
     * @param pNode the XML to write.
     * @param pXmlCharset the encoding declared in the XML header, or null to write no header.
     * @return the XML text.
     */
    public String format2String(Node pNode, String pXmlCharset) throws TransformerException {
        StringWriter writer = new StringWriter();
        createTransformer(pXmlCharset).transform(new DOMSource(pNode), new StreamResult(writer));
        return writer.toString();
    }

    /**
     * @return an indenting transformer, declaring the encoding in the header, or writing no header
     *         if the encoding is null.
     */
    protected Transformer createTransformer(String pXmlCharset) throws TransformerException {
        // A new factory and transformer are made per call, so output properties set by a caller
        // never leak into later ones.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        if (pXmlCharset == null) {
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        } else {
            // With a Writer as output, this only names the encoding in the declaration. The bytes
            // are decided by whoever encodes the writer.
            transformer.setOutputProperty(OutputKeys.ENCODING, pXmlCharset);
        }
        return transformer;
    }
}
