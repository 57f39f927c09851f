/*
 * Turns a file location, given either as a URL or as a plain path, into a canonical file URL
 * string, and renders a throwable's stack trace as text.
 */
package oracle.odi.jdbc.driver;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URL;

import oracle.odi.internal.util.ErrorMessageUtils;

import org.xml.sax.SAXException;

public class CommonUtils {
    public static String createURLStringFromFileLocation(String pFileLocation)
            throws SAXException {
        File xsdFile = null;

        // First attempt: new File(URI) accepts only hierarchical file URIs, so other input such as
        // 'schemas/a.xsd' (no protocol) throws and falls through; 'file:/tmp/x/../a.xsd' returns
        // 'file:/tmp/a.xsd'.
        try {
            URL u = new URL(pFileLocation);
            URI uri = u.toURI();
            xsdFile = new File(uri);
            String canon = xsdFile.getCanonicalPath();
            xsdFile = new File(canon);
            return xsdFile.toURI().toURL().toString();
        } catch (Exception e) {
            xsdFile = null;
        }

        // A relative path is resolved against the working directory before canonicalizing; only an
        // IOException here reaches the caller, wrapped in a SAXException whose localized message
        // names the location.
        xsdFile = new File(pFileLocation);

        try {
            String canonicalPath = xsdFile.getCanonicalPath();
            xsdFile = new File(canonicalPath);
            return xsdFile.toURI().toURL().toString();
        } catch (IOException ioe) {
            throw new SAXException(ErrorMessageUtils.buildErrorMessage("com.torrorix.jdbc.driver.resources.xmldrivermessages",
                                                                       "SnpsXmlModelFactoryXSD.UnableToResolveXSDPath",
                                                                       pFileLocation), ioe);
        }

    }

    /**
     * A null argument throws NullPointerException.
     */
    public static String convertExceptionToString(Throwable ex) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        return sw.getBuffer().toString();
    }
}
