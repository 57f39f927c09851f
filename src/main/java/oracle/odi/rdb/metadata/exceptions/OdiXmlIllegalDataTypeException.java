/*
 * Unchecked exception thrown when a column data type name read from datastore XML is not
 * recognised.
 */
package oracle.odi.rdb.metadata.exceptions;

public class OdiXmlIllegalDataTypeException
  extends RuntimeException
{
  private static final long serialVersionUID = -933850358573276743L;
  
  public OdiXmlIllegalDataTypeException(String pMsg)
  {
    super(pMsg);
  }
}
