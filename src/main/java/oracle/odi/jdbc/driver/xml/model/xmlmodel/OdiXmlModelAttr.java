package oracle.odi.jdbc.driver.xml.model.xmlmodel;

import com.torrorix.jdbc.driver.xml.model.SnpsXmlModelAttr;
import com.torrorix.rdb.manager.SnpsRDBDataInserter;
import com.torrorix.tools.core.SnpsStringTools;

import javax.xml.namespace.QName;

import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.jdbc.driver.xml.model.exceptions.IllegalMethodUseException;
import oracle.odi.rdb.metadata.IColumnMetadata;
import oracle.odi.rdb.metadata.IXmlEntityMetadata;
import oracle.odi.rdb.metadata.SQLType2JDBCTypeMap;
import oracle.odi.rdb.metadata.exceptions.OdiXmlIllegalDataTypeException;
import oracle.odi.rdb.metadata.impl.ColumnMetadata;
import oracle.xml.parser.schema.XSDAny;
import oracle.xml.parser.schema.XSDAttribute;
import oracle.xml.parser.schema.XSDNode;

/**
 * Class to wrap the XSDAttibute and expose the properties required for ODI
 * Driver functionality.
 */
public class OdiXmlModelAttr extends SnpsXmlModelAttr
  implements IOdiXmlObjectWithXPath,
             IOdiXmlSimpleTypeReferencer, IOdiXmlEntity
{
  private IXmlEntityMetadata mMetadata;
  private OdiXmlModelElt     mParentElt;
  private String             mXSDPrefix;
  private boolean            mIsAnyAttr;

  /** The XPath representing this attribute and its context. */
  private OdiXPath           mXPath;
  
  private XSDNode mAttr;

  public OdiXmlModelAttr(OdiXmlModelElt pParent, XSDNode pAttr, int pContentIndex)
  {
    // An xsd:anyAttribute wildcard has no name of its own, so it is registered under the XML
    // Schema namespace with the local name "anyAttribute"; any other node passes its own target
    // namespace and name.
    super(pAttr instanceof XSDAny ? "http://www.w3.org/2001/XMLSchema" :pAttr.getTargetNS(), 
        pAttr instanceof XSDAny ? "anyAttribute" : pAttr.getName());
    mAttr = pAttr;
    mParentElt = pParent;
    QName qName = pAttr.getQName();
    
    if(pAttr instanceof XSDAny)
      mIsAnyAttr = true;
    
    if(!isAnyAttribute())
    {
      // An unprefixed name still needs a prefix when it has a namespace, either its own or the
      // schema's target namespace. The prefix is looked up in the schema DOM, preferring the
      // QName's namespace and falling back to the target namespace.
      if ("".equals(qName.getPrefix()) && 
          (!"".equals(qName.getNamespaceURI()) || !"".equals(pAttr.getTargetNS())))
      {
        mXSDPrefix = pAttr.getDomNode().
                lookupPrefix(
                  "".equals(qName.getNamespaceURI()) ? pAttr.getTargetNS() : 
                                                       qName.getNamespaceURI());
        // A failed lookup is stored as "" rather than null, and calculateXSDPrefixIfNeeded then
        // keeps searching the parent chain.
        if(mXSDPrefix == null)
          mXSDPrefix = "";
        qName = new QName(qName.getNamespaceURI() , qName.getLocalPart() , 
                          mXSDPrefix);
      }
    }
    else
    {
      // The wildcard's prefix is taken from the parent element's view of the XML Schema namespace.
      // pParent is dereferenced here, so an anyAttribute needs a parent.
      mXSDPrefix = pParent.lookupPrefixForNamespaceURI("http://www.w3.org/2001/XMLSchema");
      if(mXSDPrefix == null)
        mXSDPrefix = "";
      qName = new QName("http://www.w3.org/2001/XMLSchema", "anyAttribute", mXSDPrefix);
    }

    // The step is built from the QName after its prefix has been resolved, so the XPath shows the
    // same prefix as mXSDPrefix at this point.
    OdiXPath.Step step = 
      OdiXPath.createStep(OdiXPath.Axis.Attribute,
                          OdiXPath.Test.Name,
                          qName,
                          pContentIndex);
    
    // A null parent makes this XPath consist only of the attribute step.
    mXPath = OdiXPath.createXPath(pParent == null ? null : pParent.getXPath(), 
                                  step);
    // This runs after the XPath is built, so a prefix found later on the parent chain changes
    // mXSDPrefix but not the XPath step.
    calculateXSDPrefixIfNeeded();
  }

  /**
   * @see com.torrorix.jdbc.driver.xml.model.SnpsXmlModelAttr#getXPath() 
   */
  @Override
  public OdiXPath getXPath()
  {
    return mXPath;
  }
  
  /**
   * Is this an xsd:anyAttribute.
   */
  public boolean isAnyAttribute()
  {
    return mIsAnyAttr;
  }
  
  /**
   * Returns null for anyAttribute, which has no fixed value.
   */
  public String getFixedValue()
  {
    String result = null;
    if(!mIsAnyAttr)
      result = ((XSDAttribute)mAttr).getFixedVal();
    return result;
  }
  
  /**
   * Required-ness comes only from the schema node, so it cannot be set.
   */
  @Override
  public void setRequired(int val)
  {
    throw new IllegalMethodUseException("setRequired", new Throwable()); 
  }
  
  /**
   * Returns 1 for a required attribute, -1 for an optional one, and 2 for anyAttribute.
   */
  @Override
  public int getRequired()
  {
    return !mIsAnyAttr ? 
            (((XSDAttribute)mAttr).isRequired() ? 1 : -1) : 
              2;
  }
  
  @Override
  public String lookupNamespaceURIForPrefix(String pPrefix)
  {
    if(mAttr == null || mAttr.getDomNode() == null)
      return null;
    return mAttr.getDomNode().lookupNamespaceURI(pPrefix);
  }
  
  /**
   * Tries the schema DOM first. If that finds nothing or only the default "" prefix, each ancestor
   * in turn is asked for a prefix. The ancestors are asked about pURI.
   */
  @Override
  public String lookupPrefixForNamespaceURI(String pURI)
  {
    String prefix = null;
    if(mAttr != null && mAttr.getDomNode() != null)
      prefix = mAttr.getDomNode().lookupPrefix(pURI);
    OdiXmlModelElt parent = getParentElt();
    while (parent != null && (prefix == null || "".equals(prefix)))
    {
      prefix = parent.lookupPrefixForNamespaceURI(pURI);
      parent = parent.getParentElt();
    }
    return prefix;
  }

  /**
   * Get the namespace prefix to use when building the XML structure for this
   * XML Entity.
   * 
   * @return Prefix.
   */
  @Override
  public String getXSDPrefixForEntityNamespace()
  {
    return mXSDPrefix;
  }

  /**
   * @return Returns the parentElt.
   */
  protected OdiXmlModelElt getParentElt()
  {
    return mParentElt;
  }
  
  /* Traverse the parent elements to get namespace prefix to use when building the XML structure
   * for an element or attribute that belongs to a different namespace.
   */
  void calculateXSDPrefixIfNeeded()
  {
    OdiXmlModelElt parent = getParentElt();
    // The loop stops at the first ancestor that returns a non-empty prefix. If none does, the
    // prefix stays null or "".
    while (parent != null && (mXSDPrefix == null || "".equals(mXSDPrefix)))
    {
      mXSDPrefix = parent.lookupPrefixForNamespaceURI(getURI());
      parent = parent.getParentElt();
    }    
  }
  
  /**
   * sets metadata based on user settings and 
   * throws an exception if data type is not supported.
   * sets metadata ONLY IF user settings is specified
   * 
   * @param pColName - Column name
   * @param pColDataType - Column data type
   * @param pColLength - Column length
   * @param pColScale - Column scale
   * @param pDataInserterType - Data inserter type
   */
  void setUserSettings(String pColName, String pColDataType, String pColLength, String pColScale,
                       SnpsRDBDataInserter.InserterType pDataInserterType)
  {
     // Metadata set ONLY IF user settings is specified
    boolean lDoMetaDataExists = !SnpsStringTools.isEmptyOrBlank(pColName) ||
                                !SnpsStringTools.isEmptyOrBlank(pColDataType) ||
                                !SnpsStringTools.isEmptyOrBlank(pColLength)   ||
                                !SnpsStringTools.isEmptyOrBlank(pColScale);
    // Without any user setting, mMetadata is left unchanged and may stay null.
    if (lDoMetaDataExists)
    {
      mMetadata = new ColumnMetadata(getXPath().toString(), pColName, pColDataType, pColLength, pColScale);
      SQLType2JDBCTypeMap.SQLType2JDBCType lDataType = ((IColumnMetadata) mMetadata).getDBColumnDataType();
      // A LOB column type is rejected only together with the STATEMENT inserter. The metadata has
      // already been assigned before the exception is thrown.
      if (lDataType != null &&
            (SQLType2JDBCTypeMap.SQLType2JDBCType.BLOB == lDataType ||
             SQLType2JDBCTypeMap.SQLType2JDBCType.CLOB == lDataType || 
             SQLType2JDBCTypeMap.SQLType2JDBCType.NCLOB == lDataType)
         )
      {
        // DataInserter type cannot be SnpsRDBDataInserter.InserterType.STATEMENT when a column is defined as a LOB type
        if ( SnpsRDBDataInserter.InserterType.STATEMENT == pDataInserterType)
          throw new OdiXmlIllegalDataTypeException(
                    ErrorMessageUtils.buildErrorMessage("com.torrorix.jdbc.driver.resources.xmldrivermessages", 
                                      "OdiXmlModelEltOrAttr.IllegalDataTypeForInserter", 
                                      lDataType.name(), "Attribute", getXPath().toString())
                  );
      }
    }
  }

  @Override
  public IXmlEntityMetadata getMetadata()
  {
    return mMetadata;
  }
}
