package oracle.odi.core.security.support.csf;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

/**
 * The WebSphere specific utilities related to the MBean server access. This version
 * handles the environments used to access a WebSphere MBean server from an external
 * program.
 */
public class WASMBeanServerUtils
{
    /**
     * Returns the JMX service URL used to access the WebSphere MBeanServer.
     * The host and port are not part of the URL; they are passed through the
     * environment built by createIIOPEnv.
     *
     * @return service URL for JMX agent interface access
     */
    public static JMXServiceURL createIIOPJmxServiceUrl(
        String pHost, int pPort)
    {
        try
        {
            // The URL carries no host or port. The target comes from Context.PROVIDER_URL in the
            // environment built by createIIOPEnv.
            JMXServiceURL url =
                new JMXServiceURL
                    ("service:jmx:rmi:///jndi/JMXConnector");

            return url;
        }
        catch (MalformedURLException ex)
        {
            // The checked exception is wrapped so callers need no throws clause.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Returns the environment needed to access the JMX interface in WebSphere.
     *
     * @param pUsername Admin user
     * @param pPassword Admin password
     * @param pHost Host running AdminServer
     * @param pPort Port providing access to WebSphere Admin agent
     *
     * @return environment containing jmx host provider interface parameters
     *         for remote access
     */
    public static Map<String, Object> createIIOPEnv(String pUsername,
                                                    char[] pPassword,
                                                    String pHost,
                                                    int pPort)
    {
        // these system properties have to be set for the WebSphere client
        setClientSystemProperties();
        // login credentials used with the com.ibm.CORBA properties
        System.setProperty("com.ibm.CORBA.loginPassword", new String(pPassword));
        // These are JVM-wide system properties. They stay set after the call, and the last call's
        // credentials apply to every WebSphere client in the process.
        System.setProperty("com.ibm.CORBA.loginUserid", pUsername);

        // add and load IBM specific properties
        Map<String, Object> env = new HashMap<String, Object>();

        // construct the corbaloc to the name service for use by InitialContext
        env.put(Context.PROVIDER_URL,
                "corbaloc:iiop:" + pHost + ":" + pPort +
                "/WsnAdminNameService");
        // Host h and port 2809 give "corbaloc:iiop:h:2809/WsnAdminNameService".
        env.put(Context.INITIAL_CONTEXT_FACTORY,
                "com.ibm.websphere.naming.WsnInitialContextFactory");
        String []creds = new String[] {
            pUsername, new String(pPassword) };
        
        // internal entries keeping the host, port and credentials
        env.put("INTERNAL_USE_HOST", pHost);
        // The port is stored as a String, for example "2809".
        env.put("INTERNAL_USE_PORT", "" + pPort);
        env.put("INTERNAL_USE_CRED", creds);
        

        return env;
    }

    /**
     * Set system properties needed by the Websphere client libraries to
     * establish the IIOP connection.
     */
    private static void setClientSystemProperties()
    {
        // enables accesses to a secure application
        System.setProperty("com.ibm.CORBA.securityEnabled", "true");

        // basic authentication target
        System.setProperty("com.ibm.CORBA.authenticationTarget", "BasicAuth");

        // retry on authentication failure
        System.setProperty("com.ibm.CORBA.authenticationRetryEnabled", "true");
        // A failed authentication is retried up to 3 times.
        System.setProperty("com.ibm.CORBA.authenticationRetryCount", "3");

        System.setProperty("com.ibm.CORBA.validateBasicAuth", "true");

        // no explicit security server
        System.setProperty("com.ibm.CORBA.securityServerHost", "");
        // Empty values, not unset ones, are written so that any earlier setting is overwritten.
        System.setProperty("com.ibm.CORBA.securityServerPort", "");

        // loginTimeout and the requestTimeout below are passed to the client as given.
        System.setProperty("com.ibm.CORBA.loginTimeout", "300");

        // credentials are taken from the loginUserid/loginPassword properties
        System.setProperty("com.ibm.CORBA.loginSource", "properties");
        // Empty Kerberos files; the login uses the properties source set above.
        System.setProperty("com.ibm.CORBA.krb5ConfigFile", "");
        System.setProperty("com.ibm.CORBA.krb5CcacheFile", "");

        // stateful client
        System.setProperty("com.ibm.CSI.performStateful", "true");

        // client authentication settings
        System.setProperty("com.ibm.CSI.performClientAuthenticationRequired", "false");
        System.setProperty("com.ibm.CSI.performClientAuthenticationSupported", "true");
        System.setProperty("com.ibm.CSI.performTLClientAuthenticationRequired", "false");
        System.setProperty("com.ibm.CSI.performTLClientAuthenticationSupported", "false");

        // ssl and digital signatures are not required
        System.setProperty("com.ibm.CSI.performTransportAssocSSLTLSRequired", "false");
        System.setProperty("com.ibm.CSI.performTransportAssocSSLTLSSupported", "false");
        System.setProperty("com.ibm.CSI.performMessageIntegrityRequired", "false");
        System.setProperty("com.ibm.CSI.performMessageIntegritySupported", "false");
        System.setProperty("com.ibm.CSI.performMessageConfidentialityRequired", "false");
        System.setProperty("com.ibm.CSI.performMessageConfidentialitySupported", "false");
        System.setProperty("com.ibm.CORBA.requestTimeout", "180");
    }
}
