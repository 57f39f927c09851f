package oracle.odi.dataservices.gen;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds XML Schema DOM elements, all qualified with one configurable prefix; elements are created
 * but not appended to the document.
 */
public class SchemaElementFactory
{

  private Document mDomDoc;
  private String mXSPrefix;
  private String mXSNamespace;

  public SchemaElementFactory(Document pDomDoc)
  {
    // Defaults to the "xs" prefix bound to the W3C XML Schema namespace.
    this(pDomDoc, "xs", "http://www.w3.org/2001/XMLSchema");
    mDomDoc = pDomDoc;
  }

  public SchemaElementFactory(Document pDomDoc, String pPrefix, String pNamespace)
  {
    mDomDoc = pDomDoc;
    mXSPrefix = pPrefix;
    mXSNamespace = pNamespace;
  }

  public Document getDomDoc()
  {
    return mDomDoc;
  }

  public void setDomDoc(Document pDomDoc)
  {
    mDomDoc = pDomDoc;
  }

  public String getXSNamespace()
  {
    return mXSNamespace;
  }

  public void setXSNameSpace(String pNamespace)
  {
    mXSNamespace = pNamespace;
  }

  public String getXSPrefix()
  {
    return mXSPrefix;
  }

  public void setXSPrefix(String pPrefix)
  {
    mXSPrefix = pPrefix;
  }

  /**
   * Add a namespace declaration to element pElement
   * @param pElement
   * @param pNsPrefix
   * @param pNamespace
   */
  public void addXmlNsAttribute(Element pElement, String pNsPrefix, String pNamespace)
  {
    // The declaration is written as a plain attribute, not through the namespace-aware DOM calls.
    pElement.setAttribute("xmlns:" + pNsPrefix, pNamespace);
  }

  /**
   * Create a schema element
   * 
   * @param pTargetNameSpace
   * @return
   */
  public Element createSchema(String pTargetNameSpace)
  {
    // The schema element declares its own prefix binding so it can be placed into a document
    // standing alone.
    Element schemaElement = getDomDoc().createElement(getXSPrefix() + ":schema");
    addXmlNsAttribute(schemaElement, getXSPrefix(), getXSNamespace());
    schemaElement.setAttribute("targetNamespace", pTargetNameSpace);
    schemaElement.setAttribute("attributeFormDefault", "unqualified");
    schemaElement.setAttribute("elementFormDefault", "unqualified");
    return schemaElement;
  }

  /**
   * Create a "flat" element
   * 
   * @param pElementName
   * @param pTypeName
   * @return
   */
  public Element createElement(String pElementName, String pTypeName)
  {
    // With null occurs the attributes are omitted, which in XML Schema means exactly one
    // occurrence.
    return createElement(pElementName, pTypeName, null, null);
  }

  /**
   * Create a "flat" element
   * 
   * @param pElementName
   * @param pTypeName
   * @return
   */
  public Element createElement(String pElementName, String pTypeName, String pMinOccurs, String pMaxOccurs, boolean pNillable)
  {
    Element el = createElement(pElementName, pTypeName, pMinOccurs, pMaxOccurs);
    if (pNillable)
      el.setAttribute("nillable", "true");
    return el;
  }

  /**
   * Create a "flat" element
   * 
   * @param pElementName
   * @param pTypeName
   * @return
   */
  public Element createElement(String pElementName, String pTypeName, String pMinOccurs, String pMaxOccurs)
  {
    Element schemaElement = getDomDoc().createElement(getXSPrefix() + ":element");
    schemaElement.setAttribute("name", pElementName);
    schemaElement.setAttribute("type", pTypeName);
    addOccursAttributes(schemaElement, pMinOccurs, pMaxOccurs);
    return schemaElement;
  }

  /**
   * Create a "flat" optional element
   * 
   * @param pElementName
   * @param pTypeName
   * @return
   */
  public Element createOptionalElement(String pElementName, String pTypeName)
  {
    // minOccurs "0" with no maxOccurs allows zero or one occurrence.
    return createElement(pElementName, pTypeName, "0", null);
  }

  /**
   * Create a reference to an element
   * @param pRefElementName
   * @return
   */
  public Element createRefElement(String pRefElementName)
  {
    return createRefElement(pRefElementName, null, null);
  }

  /**
   * Create a reference to an element
   * @param pRefElementName
   * @param pMinOccurs
   * @param pMaxOccurs
   * @return
   */
  public Element createRefElement(String pRefElementName, String pMinOccurs, String pMaxOccurs)
  {
    Element schemaElement = getDomDoc().createElement(getXSPrefix() + ":element");
    schemaElement.setAttribute("ref", pRefElementName);
    addOccursAttributes(schemaElement, pMinOccurs, pMaxOccurs);
    return schemaElement;
  }

  /**
   * Create an optional, unbounded reference to an element
   * @param pRefElementName
   * @return
   */
  public Element createListRefElement(String pRefElementName)
  {
    // Zero to any number of occurrences, which makes the reference a list.
    return createRefElement(pRefElementName, "0", "unbounded");
  }

  private void addOccursAttributes(Element pSchemaElement, String pMinOccurs, String pMaxOccurs)
  {
    if (pMinOccurs != null)
      pSchemaElement.setAttribute("minOccurs", pMinOccurs);
    if (pMaxOccurs != null)
      pSchemaElement.setAttribute("maxOccurs", pMaxOccurs);
  }

  /**
   * Nests element, complexType and sequence, with the children appended in array order; a null
   * array throws.
   */
  public Element createSequenceElement(String pElementName, Element[] pChildElement)
  {
    Element schemaElement = getDomDoc().createElement(getXSPrefix() + ":element");

    schemaElement.setAttribute("name", pElementName);

    // Create the sequence
    Element complexTypeEl = getDomDoc().createElement(getXSPrefix() + ":complexType");
    schemaElement.appendChild(complexTypeEl);
    Element sequenceElement = getDomDoc().createElement(getXSPrefix() + ":sequence");
    complexTypeEl.appendChild(sequenceElement);

    // add child elements
    for (int i = 0; i < pChildElement.length; i++)
    {
      // Appending moves each child; one already in another parent is taken out of it.
      sequenceElement.appendChild(pChildElement[i]);
    }

    return schemaElement;
  }

  /**
   * Create a nillable sequence element
   * @param pElementName
   * @param pChildElement
   * @return
   */
  public Element createNillableSequenceElement(String pElementName, Element[] pChildElement)
  {
    Element el = createSequenceElement(pElementName, pChildElement);
    el.setAttribute("nillable", "true");
    return el;
  }

  /**
   * Add a documentation to an element
   * @param pElement
   * @param pDocumentation
   * @return
   */
  public Element addDoc(Element pElement, String pDocumentation)
  {
    // A new annotation is appended after any existing children on each call, so two calls give two
    // annotations.
    Element annotation = getDomDoc().createElement(getXSPrefix() + ":annotation");
    pElement.appendChild(annotation);
    Element documentation = getDomDoc().createElement(getXSPrefix() + ":documentation");
    annotation.appendChild(documentation);
    documentation.appendChild(getDomDoc().createTextNode(pDocumentation));
    return pElement;
  }

}
