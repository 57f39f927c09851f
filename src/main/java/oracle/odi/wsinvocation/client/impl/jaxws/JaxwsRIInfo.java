package oracle.odi.wsinvocation.client.impl.jaxws;

/**
 * Contains the information of the JAX-WS Reference Implementation
 */
public class JaxwsRIInfo
  extends JaxwsInfo
{
  /**
   * Fully qualified name, so it must stay in step with the package and name of
   * OdiJaxwsRIClientImpl or loading the client by name fails.
   */
  public static final String JAXWS_RI_CLIENT_IMPL =
    "oracle.odi.wsinvocation.client.impl.jaxws.OdiJaxwsRIClientImpl";

  @Override
  public String getClientClassName()
  {
    return JAXWS_RI_CLIENT_IMPL;
  }


}
