package oracle.odi.core.security.support.csf;

import java.net.MalformedURLException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

import oracle.odi.core.security.AuthenticationServiceException;

/**
 * The WLS specific utilities related to the MBean server access. This version
 * handles the environments used to access a WLS MBean server from an external
 * program.
 */
public abstract class WLMbeanServerUtils
{

  // weblogic mbeanserver name, used whenever we create a jmxservice url
  public static String DOMAIN_RUNTIME_SERVER = "weblogic.management.mbeanservers.domainruntime";


  /**
   * The version used to tap into the <b>distributed</b> mbeanserver from
   * an independant process
   *
   * @param pHost WLS host hosting the MBean server
   * @param pPort The port which the MBean server listens on
   * @param pWlsServer The weblogic identifiername for the MBean server
   *        (see weblogic.management.mbeanservers.domainruntime above)
   *
   * @return the default T3 url generated to access that MBean server
   * @throws AuthenticationServiceException on malformed URL
   */
  public static JMXServiceURL createT3JmxServiceUrl(String pHost, int pPort,
                                                    String pWlsServer)
  {
    String protocol = "t3";
    String jndi_root = "/jndi/";

    try {
      return new JMXServiceURL(protocol, pHost, pPort,
                               jndi_root + pWlsServer);
    } catch (MalformedURLException e) {
      // A malformed host or server name surfaces as AuthenticationServiceException.
      throw new AuthenticationServiceException(e);
    }
  }

  /**
   * The version used to tap into the <b>distributed</b> mbeanserver from
   * an independant process.
   *
   * @param pUsername The username used for authentication
   * @param pPassword The password used for authentication
   *
   * @return the T3 environment used to access that MBean server
   */
  public static Map<String, Object> createT3Env(String pUsername, String pPassword)
  {
    // Keeps insertion order, so principal, credentials and provider packages are listed in that
    // order.
    Map<String, Object> env = new LinkedHashMap<String, Object>();

    // credentials to allow remote access
    env.put(Context.SECURITY_PRINCIPAL, pUsername);
    // The password is stored as passed, including null.
    env.put(Context.SECURITY_CREDENTIALS, pPassword);

    // otherwise the t3 won't be recognized!
    env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,
            "weblogic.management.remote");

    return env;
  }

  /**
   * Same as createT3Env with a String password; a null password is kept null
   */
  public static Map<String, Object> createT3Env(String pUsername, char[] pPassword)
  {
    // new String would throw on a null array, so a null password is kept null.
    String pwd = null;

    if (pPassword != null)
    {
        pwd = new String(pPassword);
    }

    Map<String, Object> env = new LinkedHashMap<String, Object>();

    // credentials to allow remote access
    env.put(Context.SECURITY_PRINCIPAL, pUsername);
    // Same entries as the String overload, so both produce the same environment.
    env.put(Context.SECURITY_CREDENTIALS, pwd);


    // otherwise the t3 won't be recognized!
    env.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES,
            "weblogic.management.remote");

    return env;
  }
}
