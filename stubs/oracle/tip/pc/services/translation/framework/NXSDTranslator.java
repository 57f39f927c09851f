// Stand-in for the native-format (nXSD) translation framework: the translator of delimited and fixed-length native data.
// It reads these nXSD attributes (namespace http://xmlns.oracle.com/pcbpel/nxsd): on the schema element version (a schema
// without it describes XML, which is copied as it is), encoding, headerLines and headerLinesTerminatedBy; on an element
// style, either "terminated" with terminatedBy or "fixedLength" with length. A complex element with a style first cuts
// out its record; a field without a style takes the rest of its record. ${eol} (any line end), ${tab} and ${space}
// stand for those characters. Header lines are skipped when reading and not written back.
package oracle.tip.pc.services.translation.framework;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import oracle.xml.parser.schema.XSDComplexType;
import oracle.xml.parser.schema.XSDElement;
import oracle.xml.parser.schema.XSDNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class NXSDTranslator implements Translator {
  static final String NXSD_NS = "http://xmlns.oracle.com/pcbpel/nxsd";
  private static final String EOL = "${eol}";

  private final XSDElement mRoot;
  private final Element mSchema;

  NXSDTranslator(XSDElement pRoot) {
    mRoot = pRoot;
    mSchema = pRoot.getDomNode().getOwnerDocument().getDocumentElement();
  }

  private static String nx(Element pDom, String pName) {
    return pDom.hasAttributeNS(NXSD_NS, pName) ? pDom.getAttributeNS(NXSD_NS, pName) : null;
  }

  private static String terminator(XSDElement pElt, String pValue) {
    if (pValue == null) {
      throw new IllegalArgumentException("Element " + pElt.getName() + " is terminated but has no nxsd:terminatedBy");
    }
    return pValue.equals(EOL) ? EOL : pValue.replace(EOL, "\n").replace("${tab}", "\t").replace("${space}", " ");
  }

  private static boolean isComplex(XSDElement pElt) {
    XSDNode type = pElt.getType();
    return type instanceof XSDComplexType && !((XSDComplexType) type).isSimpleContent();
  }

  public void translateFromNative(InputStream pNative, Result pXml, TranslationContext pContext) throws TranslationException {
    try {
      Transformer copy = TransformerFactory.newInstance().newTransformer();
      if (nx(mSchema, "version") == null) {
        copy.transform(new StreamSource(pNative), pXml);
        return;
      }
      String encoding = nx(mSchema, "encoding");
      Reader reader = new InputStreamReader(pNative, encoding == null ? "UTF-8" : encoding);
      StringBuilder text = new StringBuilder();
      char[] buf = new char[8192];
      for (int n; (n = reader.read(buf)) > 0;) {
        text.append(buf, 0, n);
      }
      Cursor in = new Cursor(text.toString());
      String headerLines = nx(mSchema, "headerLines");
      String headerEnd = nx(mSchema, "headerLinesTerminatedBy");
      for (int i = 0; headerLines != null && i < Integer.parseInt(headerLines.trim()); i++) {
        in.upTo(headerEnd == null ? EOL : terminator(mRoot, headerEnd));
      }
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      read(mRoot, in, doc, doc);
      copy.transform(new DOMSource(doc), pXml);
    } catch (Exception e) {
      throw new TranslationException("Cannot translate native data as element " + mRoot.getName() + " describes it: " + e.getMessage(), e);
    }
  }

  private void read(XSDElement pElt, Cursor pIn, Document pDoc, Node pParent) {
    Element dom = pElt.getDomNode();
    String style = nx(dom, "style");
    Element out = pDoc.createElementNS(pElt.getTargetNS().length() == 0 ? null : pElt.getTargetNS(), pElt.getName());
    pParent.appendChild(out);
    boolean complex = isComplex(pElt);
    // Only the terminated and fixedLength styles are handled here. Any other style, such as nXSD's
    // surrounded, is read as if the element had none, and nxsd:quotedBy is ignored, unlike nXSD
    // itself.
    String part = "terminated".equals(style) ? pIn.upTo(terminator(pElt, nx(dom, "terminatedBy")))
        : "fixedLength".equals(style) ? pIn.take(Integer.parseInt(nx(dom, "length").trim()))
        : complex ? null : pIn.take(Integer.MAX_VALUE);
    if (!complex) {
      out.setTextContent(part);
      return;
    }
    Cursor inner = part == null ? pIn : new Cursor(part);
    for (XSDElement child : pElt.getChildElements()) {
      for (int n = 0; n < child.getMaxOccurs() && !(inner.atEnd() && n >= child.getMinOccurs()); n++) {
        int before = inner.mPos;
        read(child, inner, pDoc, out);
        if (inner.mPos == before && n >= child.getMinOccurs()) {
          break;
        }
      }
    }
  }

  public void translateToNative(Source pXml, Writer pNative, TranslationContext pContext) throws TranslationException {
    try {
      Transformer copy = TransformerFactory.newInstance().newTransformer();
      if (nx(mSchema, "version") == null) {
        copy.transform(pXml, new StreamResult(pNative));
        return;
      }
      DOMResult dom = new DOMResult();
      copy.transform(pXml, dom);
      Node node = dom.getNode();
      write(mRoot, node instanceof Document ? ((Document) node).getDocumentElement() : (Element) node, pNative);
      pNative.flush();
    } catch (Exception e) {
      throw new TranslationException("Cannot translate XML to native data as element " + mRoot.getName() + " describes it: " + e.getMessage(), e);
    }
  }

  private void write(XSDElement pElt, Element pXml, Appendable pOut) throws java.io.IOException {
    Element dom = pElt.getDomNode();
    String style = nx(dom, "style");
    StringBuilder text = new StringBuilder();
    if (isComplex(pElt)) {
      for (XSDElement child : pElt.getChildElements()) {
        for (Node n = pXml.getFirstChild(); n != null; n = n.getNextSibling()) {
          String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
          if (n instanceof Element && name.equals(child.getName())) {
            write(child, (Element) n, text);
          }
        }
      }
    } else {
      text.append(pXml.getTextContent());
    }
    // As in reading, only these two styles shape the output. An element with another style, such
    // as surrounded, is written with no delimiters.
    if ("fixedLength".equals(style)) {
      int length = Integer.parseInt(nx(dom, "length").trim());
      while (text.length() < length) {
        text.append(' ');
      }
      text.setLength(length);
    } else if ("terminated".equals(style)) {
      String end = terminator(pElt, nx(dom, "terminatedBy"));
      text.append(end.equals(EOL) ? "\n" : end);
    }
    pOut.append(text);
  }

  /** A part of the native text being read. */
  private static final class Cursor {
    private final String mText;
    private int mPos;

    Cursor(String pText) {
      mText = pText;
    }

    boolean atEnd() {
      return mPos >= mText.length();
    }

    String take(int pLength) {
      int to = (int) Math.min((long) mPos + pLength, mText.length());
      String part = mText.substring(mPos, to);
      mPos = to;
      return part;
    }

    /** The text up to the terminator (or to the end), moving past the terminator. */
    String upTo(String pTerminator) {
      int at;
      int length;
      if (EOL.equals(pTerminator)) {
        at = mPos;
        while (at < mText.length() && mText.charAt(at) != '\n' && mText.charAt(at) != '\r') {
          at++;
        }
        length = mText.startsWith("\r\n", at) ? 2 : 1;
      } else {
        at = mText.indexOf(pTerminator, mPos);
        length = pTerminator.length();
      }
      if (at < 0) {
        at = mText.length();
      }
      String part = mText.substring(mPos, at);
      mPos = Math.min(at + length, mText.length());
      return part;
    }
  }
}
