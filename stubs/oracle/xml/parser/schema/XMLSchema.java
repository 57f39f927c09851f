// Stand-in for the XML parser and XML Schema object model, built on the JDK DOM parser: a loaded set of schema documents.
package oracle.xml.parser.schema;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Unlike the XDK, which compiles a schema when it is built, this stub only indexes the global
 * declarations of each loaded document by qualified name and makes XSD node objects from the DOM
 * when they are asked for. A reference to an undefined type, element, group or attribute therefore
 * fails with IllegalArgumentException only when that node is reached, not when the schema is
 * built.
 */
public class XMLSchema {
  static final String XSD_NS = "http://www.w3.org/2001/XMLSchema";

  private final DocumentBuilderFactory mFactory;
  private final Map<String, XMLSchemaNode> mSchemas = new LinkedHashMap<String, XMLSchemaNode>();
  private final Map<Document, String> mDocumentNS = new HashMap<Document, String>();
  private final Set<String> mLoaded = new HashSet<String>();
  private final Map<QName, Element> mElements = new HashMap<QName, Element>();
  private final Map<QName, Element> mTypes = new HashMap<QName, Element>();
  private final Map<QName, Element> mGroups = new HashMap<QName, Element>();
  private final Map<QName, Element> mAttributeGroups = new HashMap<QName, Element>();
  private final Map<QName, Element> mAttributes = new HashMap<QName, Element>();
  private final Map<Element, XSDNode> mNodes = new HashMap<Element, XSDNode>();
  private final XSDComplexType mAnyType = new XSDComplexType(this, null, "anyType", XSD_NS);
  private String mMainTargetNS;

  XMLSchema(DocumentBuilderFactory pFactory) {
    mFactory = pFactory;
  }

  static List<Element> children(Element pParent) {
    List<Element> result = new ArrayList<Element>();
    for (Node n = pParent == null ? null : pParent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element) {
        result.add((Element) n);
      }
    }
    return result;
  }

  static Element child(Element pParent, String pLocalName) {
    for (Element e : children(pParent)) {
      if (XSD_NS.equals(e.getNamespaceURI()) && pLocalName.equals(e.getLocalName())) {
        return e;
      }
    }
    return null;
  }

  static <T> T wrap(final Node pNode, Class<T> pInterface) {
    return pInterface.cast(Proxy.newProxyInstance(pInterface.getClassLoader(), new Class<?>[] { pInterface }, new InvocationHandler() {
      @Override
      public Object invoke(Object pProxy, Method pMethod, Object[] pArgs) throws Throwable {
        // The proxies stand over JDK DOM nodes, not XDK parser nodes. getAllNamespaceAttrs is
        // answered here by walking from the node up through its ancestors. The nearest declaration
        // of each prefix wins, and the default namespace is stored under the key "". Every other
        // call is passed by reflection to the DOM node itself.
        if ("getAllNamespaceAttrs".equals(pMethod.getName())) {
          Hashtable<String, String> result = new Hashtable<String, String>();
          for (Node n = pNode; n != null && n.getAttributes() != null; n = n.getParentNode()) {
            for (int i = 0; i < n.getAttributes().getLength(); i++) {
              Node a = n.getAttributes().item(i);
              if ("xmlns".equals(a.getNodeName()) || "xmlns".equals(a.getPrefix())) {
                String prefix = "xmlns".equals(a.getNodeName()) ? "" : a.getLocalName();
                if (!result.containsKey(prefix)) {
                  result.put(prefix, a.getNodeValue());
                }
              }
            }
          }
          return result;
        }
        try {
          return pMethod.invoke(pNode, pArgs);
        } catch (InvocationTargetException e) {
          throw e.getCause();
        }
      }
    }));
  }

  void load(Element pRoot, String pSystemId) throws XSDException {
    load(pRoot, pSystemId, pRoot.getAttribute("targetNamespace"));
  }

  private void load(Element pRoot, String pSystemId, String pTargetNS) throws XSDException {
    if (pSystemId != null && !mLoaded.add(pSystemId)) {
      return;
    }
    if (mMainTargetNS == null) {
      mMainTargetNS = pTargetNS;
    }
    mDocumentNS.put(pRoot.getOwnerDocument(), pTargetNS);
    XMLSchemaNode schemaNode = mSchemas.get(pTargetNS);
    if (schemaNode == null) {
      schemaNode = new XMLSchemaNode(pTargetNS);
      mSchemas.put(pTargetNS, schemaNode);
    }
    for (Element e : children(pRoot)) {
      QName name = new QName(pTargetNS, e.getAttribute("name"));
      String kind = e.getLocalName();
      if ("element".equals(kind)) {
        mElements.put(name, e);
        schemaNode.mElements.add(globalElement(e));
      } else if ("complexType".equals(kind) || "simpleType".equals(kind)) {
        mTypes.put(name, e);
      } else if ("group".equals(kind)) {
        mGroups.put(name, e);
      } else if ("attributeGroup".equals(kind)) {
        mAttributeGroups.put(name, e);
      } else if ("attribute".equals(kind)) {
        mAttributes.put(name, e);
      } else if (("include".equals(kind) || "redefine".equals(kind) || "import".equals(kind)) && e.hasAttribute("schemaLocation")) {
        String location = pSystemId == null ? e.getAttribute("schemaLocation") : URI.create(pSystemId).resolve(e.getAttribute("schemaLocation")).toString();
        try {
          Element root = mFactory.newDocumentBuilder().parse(location).getDocumentElement();
          load(root, location, "import".equals(kind) || root.hasAttribute("targetNamespace") ? root.getAttribute("targetNamespace") : pTargetNS);
        } catch (XSDException ex) {
          throw ex;
        } catch (Exception ex) {
          throw new XSDException("Cannot read schema " + location, ex);
        }
      }
    }
  }

  String targetNS(Element pDom) {
    return pDom == null ? "" : mDocumentNS.get(pDom.getOwnerDocument());
  }

  private QName qname(Element pContext, String pValue) {
    int colon = pValue.indexOf(':');
    String prefix = colon < 0 ? null : pValue.substring(0, colon);
    String ns = pContext.lookupNamespaceURI(prefix);
    if (ns == null && prefix == null) {
      ns = targetNS(pContext);
    }
    return new QName(ns == null ? "" : ns, pValue.substring(colon + 1));
  }

  private Element lookup(Map<QName, Element> pMap, Element pContext, String pValue) {
    Element e = pMap.get(qname(pContext, pValue));
    if (e == null) {
      throw new IllegalArgumentException("Schema component not found: " + pValue);
    }
    return e;
  }

  XSDNode resolveType(Element pContext, String pValue) {
    QName name = qname(pContext, pValue);
    if (XSD_NS.equals(name.getNamespaceURI())) {
      return "anyType".equals(name.getLocalPart()) ? mAnyType : XSDSimpleType.getBuiltInDatatype(name);
    }
    Element e = lookup(mTypes, pContext, pValue);
    return "complexType".equals(e.getLocalName()) ? complexType(e, name.getLocalPart()) : simpleType(e, name.getLocalPart());
  }

  XSDComplexType anyType() { return mAnyType; }

  synchronized XSDComplexType complexType(Element pDom, String pName) {
    XSDNode node = mNodes.get(pDom);
    if (node == null) {
      node = new XSDComplexType(this, pDom, pName, targetNS(pDom));
      mNodes.put(pDom, node);
    }
    return (XSDComplexType) node;
  }

  synchronized XSDSimpleType simpleType(Element pDom, String pName) {
    XSDNode node = mNodes.get(pDom);
    if (node == null) {
      node = new XSDSimpleType(this, pDom, pName, targetNS(pDom));
      mNodes.put(pDom, node);
    }
    return (XSDSimpleType) node;
  }

  XSDSimpleType simpleContentType(XSDNode pType) {
    if (pType instanceof XSDSimpleType) {
      return (XSDSimpleType) pType;
    }
    XSDSimpleType simple = ((XSDComplexType) pType).getSimpleType();
    return simple != null ? simple : XSDSimpleType.getBuiltInDatatype(new QName(XSD_NS, "anySimpleType"));
  }

  private synchronized XSDElement globalElement(Element pDom) {
    XSDNode node = mNodes.get(pDom);
    if (node == null) {
      node = new XSDElement(this, pDom, pDom, null, true, null, targetNS(pDom));
      mNodes.put(pDom, node);
    }
    return (XSDElement) node;
  }

  XSDGroup modelGroup(Element pParent) {
    for (Element e : children(pParent)) {
      String kind = e.getLocalName();
      if ("sequence".equals(kind) || "choice".equals(kind) || "all".equals(kind) || "group".equals(kind)) {
        return (XSDGroup) particle(e);
      }
    }
    return null;
  }

  XSDNode particle(Element pDom) {
    String kind = pDom.getLocalName();
    if ("element".equals(kind)) {
      if (pDom.hasAttribute("ref")) {
        Element decl = lookup(mElements, pDom, pDom.getAttribute("ref"));
        return new XSDElement(this, pDom, decl, null, true, qname(pDom, pDom.getAttribute("ref")).getLocalPart(), targetNS(decl));
      }
      Element root = pDom.getOwnerDocument().getDocumentElement();
      boolean qualified = pDom.hasAttribute("form") ? "qualified".equals(pDom.getAttribute("form"))
          : "qualified".equals(root.getAttribute("elementFormDefault"));
      return new XSDElement(this, pDom, pDom, null, false, null, qualified ? targetNS(pDom) : "");
    }
    if ("sequence".equals(kind) || "choice".equals(kind) || "all".equals(kind)) {
      return new XSDGroup(this, pDom, pDom, null);
    }
    if ("group".equals(kind)) {
      Element def = lookup(mGroups, pDom, pDom.getAttribute("ref"));
      XSDGroup model = modelGroup(def);
      return new XSDGroup(this, model == null ? null : model.mDom, pDom, qname(pDom, pDom.getAttribute("ref")).getLocalPart());
    }
    if ("any".equals(kind)) {
      return new XSDAny(this, pDom);
    }
    return null;
  }

  void attributes(Element pContainer, List<XSDAttribute> pResult) {
    Element root = pContainer.getOwnerDocument().getDocumentElement();
    for (Element e : children(pContainer)) {
      if ("attribute".equals(e.getLocalName()) && !"prohibited".equals(e.getAttribute("use"))) {
        if (e.hasAttribute("ref")) {
          Element decl = lookup(mAttributes, e, e.getAttribute("ref"));
          pResult.add(new XSDAttribute(this, e, decl, targetNS(decl)));
        } else {
          boolean qualified = e.hasAttribute("form") ? "qualified".equals(e.getAttribute("form"))
              : "qualified".equals(root.getAttribute("attributeFormDefault"));
          pResult.add(new XSDAttribute(this, e, e, qualified ? targetNS(e) : ""));
        }
      } else if ("attributeGroup".equals(e.getLocalName())) {
        attributes(lookup(mAttributeGroups, e, e.getAttribute("ref")), pResult);
      }
    }
  }

  Vector<XSDElement> substitutes(XSDElement pHead) {
    Vector<XSDElement> result = new Vector<XSDElement>();
    for (Element e : mElements.values()) {
      if (e.hasAttribute("substitutionGroup") && qname(e, e.getAttribute("substitutionGroup")).equals(pHead.getQName())) {
        result.add(globalElement(e));
      }
    }
    return result;
  }

  public void buildSchemaPathTable() {
  }

  public String[] getAllTargetNS() { return mSchemas.keySet().toArray(new String[mSchemas.size()]); }

  public XMLSchemaNode getSchemaByTargetNS(String pTargetNS) { return mSchemas.get(pTargetNS == null ? "" : pTargetNS); }

  public String getSchemaTargetNS() { return mMainTargetNS; }

  public XSDElement getElement(String pTargetNS, String pName) {
    Element e = mElements.get(new QName(pTargetNS == null ? "" : pTargetNS, pName));
    return e == null ? null : globalElement(e);
  }
}
