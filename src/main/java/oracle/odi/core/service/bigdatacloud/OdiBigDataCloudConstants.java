/*
 * Holds three public string constants labelled BDC URL, Service Instance and Physical Schema.
 */
package oracle.odi.core.service.bigdatacloud;

public class OdiBigDataCloudConstants 
{
  public static final String BDC_URL              = "BDC URL";
  public static final String SERVICE_INSTANCE     = "Service Instance";
  public static final String PHYSICAL_SCHEMA      = "Physical Schema";
}
