package oracle.odi.jdbc.driver.xml.model.xmlmodel.ns;

import com.torrorix.jdbc.driver.xml.model.ns.SnpsXmlNamespaceBasic;

import oracle.xml.parser.schema.XMLSchemaNode;

public class OdiXmlNamespace extends SnpsXmlNamespaceBasic implements IOdiXmlNamespace
{
  /**
   * An auto-generated prefix.
   */
  private String mAutoPrefix;

  /**
   * Left null when the schema-less constructor is used.
   */
  private XMLSchemaNode mSchemaNode;

  /**
   * Typically called by the factory.
   *
   * @param pURI
   * @param pAutoPrefix
   * @param pSchemaNode
   */
  public OdiXmlNamespace(String pURI, String pAutoPrefix, XMLSchemaNode pSchemaNode)
  {
    // The URI is held by the base class; only the prefix and schema node are kept here.
    super(pURI);
    mAutoPrefix = pAutoPrefix;
    mSchemaNode = pSchemaNode;
  }

  /**
   * Typically called by the factory when creating a namespace instance with no knowledge of any
   * schema.
   */
  public OdiXmlNamespace(String pURI, String pAutoPrefix)
  {
    super(pURI);
    mAutoPrefix = pAutoPrefix;
  }

  @Override
  public String getAutoPrefix()
  {
    return mAutoPrefix;
  }

}
