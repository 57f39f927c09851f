package oracle.odi.wsinvocation.client.impl.jaxws;

/**
 * Contains the information of the Oracle JAX-WS implementation
 */
public class JaxwsOracleInfo
  extends JaxwsInfo
{
  /**
   * Fully qualified name, so it must stay in step with the package and name of
   * OdiJaxwsOracleClientImpl or loading the client by name fails.
   */
  public static final String JAXWS_ORACLE_CLIENT_IMPL =
    "oracle.odi.wsinvocation.client.impl.jaxws.OdiJaxwsOracleClientImpl";

  @Override
  public String getClientClassName()
  {
    return JAXWS_ORACLE_CLIENT_IMPL;
  }
}
