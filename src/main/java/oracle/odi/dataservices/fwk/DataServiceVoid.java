/*
 * Stateless empty type, accepted both as an input class and as an output class by
 * DataServicesParameters.
 */
package oracle.odi.dataservices.fwk;

public class DataServiceVoid
{
  public DataServiceVoid()
  {
  }
}
