/*
 * Builds an Oracle JDBC DataSource for SSL connections. The URL and credentials come from
 * inherited fields, and the trust store, key store and Oracle network options come from the
 * definition's settings.
 */
package oracle.odi.core.datasource.provider;

import java.security.Security;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import oracle.jdbc.pool.OracleDataSource;
import oracle.odi.core.datasource.DataSourceDefinition;
import oracle.security.pki.OraclePKIProvider;

import org.springframework.util.StringUtils;

public class SSLDataSourceProvider extends AbstractDataSourceProvider {

  @Override
  protected DataSource doCreateDataSource(DataSourceDefinition pDatasourceDefinition) throws Exception {
      // Registers the Oracle PKI security provider at preference position 3. By the rules of
      // java.security.Security, a provider that is already installed stays where it is.
      Security.insertProviderAt(new OraclePKIProvider(), 3);
      OracleDataSource odc = new OracleDataSource();

      Properties properties = getSSLProperties(pDatasourceDefinition.getSettings());
      
      odc.setURL(mUrl);
      odc.setPassword(mPassword);
      odc.setUser(mUsername);
      odc.setConnectionProperties(properties);
      return odc;
  }


  
  /**
   * Each option is read from a settings key made of "odi.datasource.connection.property." plus the
   * option name, so "odi.datasource.connection.property.javax.net.ssl.trustStore" feeds
   * "javax.net.ssl.trustStore".
   */
  public Properties getSSLProperties(Map<String, String> settings){
    String connectionProperty = "odi.datasource.connection.property";
    Properties properties = new Properties();
    // The six store options are set unconditionally and Properties rejects null values, so all six
    // keys must be present in the settings.
    properties.setProperty("javax.net.ssl.trustStore", settings.get(connectionProperty + "." + "javax.net.ssl.trustStore"));
    properties.setProperty("javax.net.ssl.trustStoreType", settings.get(connectionProperty + "." + "javax.net.ssl.trustStoreType"));
    properties.setProperty("javax.net.ssl.trustStorePassword", settings.get(connectionProperty + "." + "javax.net.ssl.trustStorePassword"));
    properties.setProperty("javax.net.ssl.keyStore", settings.get(connectionProperty + "." + "javax.net.ssl.keyStore"));
    properties.setProperty("javax.net.ssl.keyStoreType", settings.get(connectionProperty + "." + "javax.net.ssl.keyStoreType"));
    properties.setProperty("javax.net.ssl.keyStorePassword", settings.get(connectionProperty + "." + "javax.net.ssl.keyStorePassword"));
    String authService = settings.get(connectionProperty + "." + "oracle.net.authentication_services");
    // The three Oracle network options are optional and are copied only when non-empty.
    if (!StringUtils.isEmpty(authService))
      {
      properties.setProperty("oracle.net.authentication_services", authService);
    }

    String cipherSuites = settings.get(connectionProperty + "." + "oracle.net.ssl_cipher_suites");
    if (!StringUtils.isEmpty(cipherSuites))
    {
      properties.setProperty("oracle.net.ssl_cipher_suites", cipherSuites);
    }

    String serverDnMatch = settings.get(connectionProperty + "." + "oracle.net.ssl_server_dn_match");
    if (!StringUtils.isEmpty(serverDnMatch))
    {
      // The DN match flag is upper-cased, so "true" is passed on as "TRUE".
      properties.setProperty("oracle.net.ssl_server_dn_match", serverDnMatch.toUpperCase());
    }
    return properties;
  }
}
