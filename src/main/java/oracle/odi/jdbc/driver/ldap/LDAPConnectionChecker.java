package oracle.odi.jdbc.driver.ldap;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.directory.ldap.client.api.LdapConnection;
import org.apache.directory.ldap.client.api.exception.LdapException;
import org.apache.directory.ldap.client.api.message.BindResponse;
import org.apache.directory.ldap.client.api.message.SearchResponse;
import org.apache.directory.shared.ldap.cursor.Cursor;
import org.apache.directory.shared.ldap.filter.SearchScope;
import org.apache.directory.shared.ldap.message.ResultCodeEnum;

/**
 * Utility class to check things about the LDAP connection.
 *
 */
public class LDAPConnectionChecker {

    private static Log log = LogFactory.getLog(LDAPConnectionChecker.class);

    /**
     * Tries to establish a connection with the LDAP server.
     *
     * @return true if it was possible to connect; false otherwise.
     */
    public static boolean tryConnect() throws Exception
    {
        // -1 means the port property is missing, blank or not a number.
        int port = getPort();
        if (port == -1)
            throw new Exception("Unable to determine LDAP port from system property.");

        LdapConnection connection
            = new LdapConnection("localhost", port);
        try
        {
            log.debug("Attempting to Connect to LDAP server");
            connection.connect();
            // Polls every 2 seconds with no upper limit. An interrupt is swallowed and the polling
            // continues.
            while (!connection.isConnected())
            {
                log.debug("Not yet connected");
                try
                {
                    Thread.sleep(2000);
                }
                catch (InterruptedException e)
                {
                    // do nothing
                }
            }
            log.debug("Attempting to bind");
            BindResponse response
                = connection.bind(
                    "uid=admin,ou=system",
                    "secret");
            // Logs the server's message whatever the result code is.
            log.debug(response.getLdapResult().getErrorMessage());
            // Check code, just to be safe.
            return response
                .getLdapResult()
                .getResultCode()
                .equals(ResultCodeEnum.SUCCESS);
        }
        catch (IOException ioe)
        {
            log.debug("Error while connect/bind", ioe);
        }
        catch (LdapException le)
        {
            log.debug("Error while connect/bind", le);
        }
        // Reached only after an IOException or LdapException. Any other exception propagates to
        // the caller.
        return false;
    }

    /**
     * Tries to connect to the server, and searchs for a number of DNs as used within the
     * LDAP driver test.  Returns true if any of these CNs are found.
     *
     * @return <code>true</code> if a CN was found; <code>false</code> otherwise.
     * @throws Exception if there was an error determining the port for the LDAP server.
     */
    public static boolean checkAtLeastOneDNExists() throws Exception {
        int port = getPort();
        if (port == -1)
            throw new Exception("Unable to determine LDAP port from system property.");

        LdapConnection connection
            = new LdapConnection("localhost", port);
        try
        {
            log.debug("Connecting to LDAP server for searching");
            connection.connect();
            while (!connection.isConnected())
            {
                log.debug("Not yet connected");
                try
                {
                    Thread.sleep(2000);
                }
                catch (InterruptedException e)
                {
                    // do nothing
                }
            }
            log.debug("Attempting to bind");
            BindResponse bindResponse
                = connection.bind(
                    "uid=admin,ou=system",
                    "secret");
            // If the bind is not successful, no search is made and false is returned.
            if (bindResponse
                    .getLdapResult()
                    .getResultCode()
                    .equals(ResultCodeEnum.SUCCESS))
            {
                for (String partitionString : ApacheDSServerService.TESTDATA_PARTITIONS)
                {
                    // Tries cn=10001 through cn=11000 in each partition: 1000 DNs times 10
                    // partitions gives up to 10,000 searches. It stops at the first hit.
                    for (int i = 10001; i < 11001; ++i)
                    {
                        // For example, "cn=10001, ou=Accounting, dc=oracle, dc=odi".
                        String cnString = new StringBuilder("cn=").append(i).append(", ").append(partitionString).toString();
                        log.debug(new StringBuilder("Searching for ").append(cnString).toString());
                        Cursor<SearchResponse> cursor
                            = connection.search(
                                cnString,
                                "(objectclass=*)",
                                SearchScope.SUBTREE,
                                new String[] {"*"});
                        try
                        {
                            // A first result means the DN exists. An error on one DN is logged,
                            // and the search moves on to the next DN.
                            if (cursor.next())
                                return true;
                        }
                        catch(Exception e)
                        {
                            log.debug(new StringBuilder("Error while searching for ").append(cnString).toString(), e);
                        }
                    }
                }
            }
        }
        catch (IOException ioe)
        {
            log.debug("Error while connect/bind", ioe);
        }
        catch (LdapException le)
        {
            log.debug("Error while connect/bind", le);
        }
        return false;
    }

    // returns the port from the system property.  If it can't be
    // retrieved, it returns -1.
    private static int getPort() {
        String portProperty = System.getProperty("oracle.odi.jdbc.ldap.server.port");
        // Null, empty or whitespace-only values all yield -1.
        if (portProperty == null || portProperty.trim().equals("")) {
                return -1;
        }
        try {
                // A non-numeric value yields -1 instead of throwing.
                return Integer.parseInt(portProperty);
        } catch (Exception ex) {
                return -1;
        }
    }

}
