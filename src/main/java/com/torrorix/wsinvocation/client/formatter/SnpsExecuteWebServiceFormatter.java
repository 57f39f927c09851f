package com.torrorix.wsinvocation.client.formatter;

import com.torrorix.wsinvocation.client.WebServiceClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes the response of a web service call to a file. A response of several parts comes
 * wrapped in one element by the client and is written with it; a response of one part is written
 * without the wrapper.
 */
public class SnpsExecuteWebServiceFormatter extends SnpsStandardWebServiceFormatter {

    /**
     * When false, a wrapper root is dropped and only its first element child is written.
     */
    private boolean mOutputWrapped;

    /**
     * @param pOutputWrapped true if the response of the operation has several parts.
     */
    public SnpsExecuteWebServiceFormatter(boolean pOutputWrapped) {
        mOutputWrapped = pOutputWrapped;
    }

    /**
     * @param pResponse the response of the call.
     * @param pXmlCharset the encoding declared in the XML header.
     * @param pJavaCharset the encoding the file is written in.
     * @param pFileName the file to write.
     * @param pAppend true to add the response at the end of the file (with no XML header if the
     *            file is not empty).
     */
    public void format2File(Document pResponse, String pXmlCharset, String pJavaCharset, String pFileName,
            boolean pAppend) throws IOException, TransformerException {
        // This is the node written; it stays the root unless the wrapper is stripped below.
        Node output = pResponse.getDocumentElement();
        Element root = pResponse.getDocumentElement();
        // getLocalName is null for nodes built without namespaces, so such a root is never
        // unwrapped.
        if (!mOutputWrapped && root != null
                && root.getLocalName() != null
                && root.getLocalName().endsWith(WebServiceClient.RESPONSE_WRAPPER_ROOT_ELEMENT_SUFFIX)) {
            // Text and comment nodes are skipped. If the root has no element child, the whole root
            // is written.
            for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    output = child;
                    break;
                }
            }
        }
        File file = new File(pFileName);
        // The header is written unless appending to a non-empty file. For example, appending to an
        // existing 2 KB file gives no declaration, so the file keeps a single one.
        boolean header = !pAppend || !file.exists() || file.length() == 0;
        Transformer transformer = createTransformer(pXmlCharset);
        if (!header) {
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        }
        // pJavaCharset is not checked against the declared pXmlCharset. Opening without append
        // truncates the file, so a failed transform leaves it empty or partial.
        Writer writer = new OutputStreamWriter(new FileOutputStream(file, pAppend), pJavaCharset);
        try {
            transformer.transform(new DOMSource(output), new StreamResult(writer));
        } finally {
            writer.close();
        }
    }
}
