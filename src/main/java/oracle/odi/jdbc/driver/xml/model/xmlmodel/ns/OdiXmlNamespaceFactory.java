package oracle.odi.jdbc.driver.xml.model.xmlmodel.ns;

import com.torrorix.jdbc.driver.xml.model.ns.ISnpsXmlNamespace;
import com.torrorix.jdbc.driver.xml.model.ns.SnpsXmlNamespaceFactoryBasic;

import oracle.xml.parser.schema.XMLSchemaNode;

/**
 * Creates each {@link IOdiXmlNamespace namespace}; their auto prefixes depend on the order of
 * creation.
 */
public class OdiXmlNamespaceFactory extends SnpsXmlNamespaceFactoryBasic implements
    IOdiXmlNamespaceFactory
{
  static final String NAMESPACEPREFIX_PART = "ns";
  /**
   * Counter shared by every namespace this factory creates; it is not synchronized, so concurrent
   * calls can hand out the same prefix.
   */
  int toAppend = 0;

  /**
   * Creates a namespace with no schema knowledge. The empty URI gets an empty prefix.
   */
  @Override
  public ISnpsXmlNamespace createNamespace(String pURI)
  {
    // The empty URI does not consume a counter value, so later namespaces keep consecutive
    // numbers.
    return new OdiXmlNamespace(pURI, ("".equals(pURI) ? "" : this.getUniqueAutoPrefix()));
  }

  @Override
  public IOdiXmlNamespace createNamespace(String pURI, XMLSchemaNode pSchemaNode)
  {
    // Unlike the schema-less overload, an empty URI here still gets a generated prefix and
    // advances the counter.
    return new OdiXmlNamespace(pURI, this.getUniqueAutoPrefix(), pSchemaNode);
  }

  private String getUniqueAutoPrefix()
  {
    StringBuilder b = new StringBuilder(NAMESPACEPREFIX_PART);
    // Pads to two digits below ten, so 3 gives "ns03" and 12 gives "ns12"; from 100 on the prefix
    // simply grows, as in "ns100".
    if (toAppend < 10)
    {
      b.append("0").append(toAppend);
    }
    else
    {
      b.append(toAppend);
    }
    toAppend++;
    return b.toString();
  }
}
