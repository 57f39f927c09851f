// Stand-in for the XML parser and XML Schema object model, built on the JDK DOM parser: a DOM element.
package oracle.xml.parser.v2;

import java.util.Hashtable;

import org.w3c.dom.Element;

public interface XMLElement extends Element {
  /** The namespace declarations in scope on this element (prefix, "" for the default one, to URI); the nearest wins. */
  Hashtable<String, String> getAllNamespaceAttrs();
}
