/*
 * Groups the service namespace, the managed-entity name and its ColumnsMeta for one data service.
 * The schema and WSDL namespaces are derived by appending "/schema" and "/wsdl", so "ns" gives
 * "ns/schema" and "ns/wsdl". A namespace that already ends in a slash yields a double slash.
 */
package oracle.odi.dataservices.fwk;

public class DataServiceMeta
{
  private String mServiceNamespace;
  private String mManagedEntityName;
  private ColumnsMeta mColumnsMeta;
  
  public DataServiceMeta(String pServiceNamespace,
                            String pManagedEntityName,
                            ColumnsMeta pColumnsMeta)
  {
    mServiceNamespace = pServiceNamespace;
    mManagedEntityName = pManagedEntityName;
    mColumnsMeta = pColumnsMeta;
  }

  public ColumnsMeta getColumnsMeta()
  {
    return mColumnsMeta;
  }

  public String getManagedEntityName()
  {
    return mManagedEntityName;
  }

  public String getServiceNamespace()
  {
    return mServiceNamespace;
  }
  
  public String getServiceSchemaNamespace()
  {
    return mServiceNamespace + "/schema";
  }
  
  public String getServiceWSDLNamespace()
  {
    return mServiceNamespace + "/wsdl";
  }
}
