package oracle.odi.core.security.support.csf;

import java.io.IOException;
import java.util.Map;

import javax.management.JMException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Reads and writes the passwords kept in the credential store of an application server (CSF),
 * through the credential store MBean of that server. The passwords of one master repository are
 * kept in one credential map.
 */
public class CsfAccessor
{
    private static final String CREDENTIAL_STORE_MBEAN = "com.oracle.jps:type=JpsCredentialStore";

    private final JMXServiceURL mUrl;
    private final Map<String, Object> mEnv;
    private final String mMapName;

    /**
     * @param pUrl JMX address of the server
     * @param pEnv JMX connection environment (protocol and credentials)
     * @param pMapName credential map of the master repository
     */
    public CsfAccessor(JMXServiceURL pUrl, Map<String, Object> pEnv, String pMapName)
    {
        mUrl = pUrl;
        mEnv = pEnv;
        mMapName = pMapName;
    }

    /**
     * Connects to the server and checks that its credential store answers.
     * @throws SecurityException if it cannot be reached
     */
    public void testServerAccess()
    {
        // The result of containsMap is ignored; only a failure to reach the store counts, so a
        // missing map still passes.
        invoke("containsMap", new Object[] { mMapName }, new String[] { String.class.getName() });
    }

    /**
     * @return the password stored under the key, or null if there is none
     */
    public char[] getPassword(String pCredentialKey)
    {
        Object credential = invoke("getPortableCredential", new Object[] { mMapName, pCredentialKey },
            new String[] { String.class.getName(), String.class.getName() });
        if (credential == null)
        {
            return null;
        }
        Object password = ((CompositeData)credential).get("password");
        // A password given as char[] is returned as is; any other value is turned into text with
        // String.valueOf.
        return password instanceof char[] ? (char[])password : String.valueOf(password).toCharArray();
    }

    public void setPassword(String pCredentialKey, char[] pClearPassword)
    {
        // The clear password goes over as char[], matching the declared signature.
        invoke("setPortableCredential", new Object[] { mMapName, pCredentialKey, pClearPassword },
            new String[] { String.class.getName(), String.class.getName(), char[].class.getName() });
    }

    public void deletePassword(String pCredentialKey)
    {
        invoke("deleteCredential", new Object[] { mMapName, pCredentialKey },
            new String[] { String.class.getName(), String.class.getName() });
    }

    private Object invoke(String pOperation, Object[] pParams, String[] pSignature)
    {
        JMXConnector connector = null;
        try
        {
            // Each call opens its own connection and closes it in finally; nothing is kept between
            // calls.
            connector = JMXConnectorFactory.connect(mUrl, mEnv);
            MBeanServerConnection connection = connector.getMBeanServerConnection();
            return connection.invoke(new ObjectName(CREDENTIAL_STORE_MBEAN), pOperation, pParams, pSignature);
        }
        catch (IOException e)
        {
            // Both I/O and JMX failures become an unchecked SecurityException, so the public
            // methods declare no checked exceptions.
            throw new SecurityException(e);
        }
        catch (JMException e)
        {
            throw new SecurityException(e);
        }
        finally
        {
            if (connector != null)
            {
                try
                {
                    // A failed close is swallowed, so it cannot replace the result or an exception
                    // already thrown.
                    connector.close();
                }
                catch (IOException e)
                {
                    // the call is done, a failed close is of no consequence
                }
            }
        }
    }
}
