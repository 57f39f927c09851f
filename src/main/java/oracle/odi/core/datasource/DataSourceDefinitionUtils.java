package oracle.odi.core.datasource;

import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpConnectProp;
import com.torrorix.dwg.dbobj.SnpDatasource;
import com.torrorix.tools.core.SnpsSortedVector;
import com.torrorix.tools.core.SnpsStringPair;
import com.torrorix.tools.core.SnpsStringTools;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import oracle.odi.core.datasource.provider.ExternalDataSourceProvider;
import oracle.odi.core.datasource.provider.JndiDataSourceProvider;
import oracle.odi.core.security.cryptography.CipherFactory;

/**
 * Builds data source definitions and reads their settings. Settings are the "odi.datasource.*"
 * keys read by the data source providers; JDBC driver properties are kept under
 * "odi.datasource.connection.property.".
 */
public class DataSourceDefinitionUtils {

  public static final String PROVIDER_CLASS = "odi.datasource.provider.class";
  public static final String DRIVER_CLASS = "odi.datasource.connection.driverClass";
  public static final String USERNAME = "odi.datasource.connection.username";
  public static final String PASSWORD = "odi.datasource.connection.password";
  public static final String CONNECTION_PROPERTY_PREFIX = "odi.datasource.connection.property.";
  public static final String JNDI_ENC = "odi.datasource.jndi.enc";
  public static final String JNDI_FACTORY = "odi.datasource.jndi.factory";
  public static final String JNDI_URL = "odi.datasource.jndi.url";
  public static final String JNDI_AUTHENTICATION = "odi.datasource.jndi.authentication";
  public static final String JNDI_PRINCIPAL = "odi.datasource.jndi.principal";
  public static final String JNDI_CREDENTIALS = "odi.datasource.jndi.credentials";
  public static final String JMS_TYPE = "odi.datasource.jms.type";

  private static final String BSF_URL = "JDBC:SNPS:BSF";
  private static final String BSF_DRIVER = "com.torrorix.jdbc.driver.BSFDriver";

  /**
   * Only a missing key or a null value gives pDefault. An empty string is returned as it is,
   * unlike in the numeric and boolean readers below.
   */
  public static String getSettingAsString(Map<String, String> pSettings, String pKey, String pDefault) {
    String value = pSettings.get(pKey);
    return value == null ? pDefault : value;
  }

  public static int getSettingAsInt(Map<String, String> pSettings, String pKey, int pDefault) {
    String value = pSettings.get(pKey);
    // A blank value counts as absent. Any other value is trimmed and must parse, or
    // NumberFormatException is thrown: " 42 " gives 42, while "4x" throws.
    return value == null || value.trim().length() == 0 ? pDefault : Integer.parseInt(value.trim());
  }

  public static long getSettingAsLong(Map<String, String> pSettings, String pKey, long pDefault) {
    String value = pSettings.get(pKey);
    // Follows the same rules as getSettingAsInt, for a long.
    return value == null || value.trim().length() == 0 ? pDefault : Long.parseLong(value.trim());
  }

  public static boolean getSettingAsBoolean(Map<String, String> pSettings, String pKey, boolean pDefault) {
    String value = pSettings.get(pKey);
    // After trimming, any value other than "true" (in any case) gives false, so "yes" reads as
    // false rather than as the default.
    return value == null || value.trim().length() == 0 ? pDefault : Boolean.parseBoolean(value.trim());
  }

  public static Class getSettingAsClass(Map<String, String> pSettings, String pKey, Class pDefault)
    throws ClassNotFoundException {
    String value = pSettings.get(pKey);
    if (value == null || value.trim().length() == 0) {
      return pDefault;
    }
    // The class is loaded and initialized through this class's own loader. An unknown name throws
    // ClassNotFoundException instead of falling back to the default.
    return Class.forName(value.trim(), true, DataSourceDefinitionUtils.class.getClassLoader());
  }

  /**
   * Gets the JDBC connection properties of the settings: the "odi.datasource.connection.property."
   * keys without that prefix, and the user name and password as "user" and "password".
   */
  public static Properties getConnectionProperties(Map<String, String> pSettings) {
    Properties properties = new Properties();
    for (Map.Entry<String, String> entry : pSettings.entrySet()) {
      // Null values are skipped because Properties does not accept null.
      if (entry.getKey().startsWith(CONNECTION_PROPERTY_PREFIX) && entry.getValue() != null) {
        // For example, "odi.datasource.connection.property.fetchSize" becomes "fetchSize".
        properties.setProperty(entry.getKey().substring(CONNECTION_PROPERTY_PREFIX.length()), entry.getValue());
      }
    }
    // These are set after the prefixed keys, so USERNAME and PASSWORD take precedence over any
    // prefixed "user" or "password" entry.
    if (pSettings.get(USERNAME) != null) {
      properties.setProperty("user", pSettings.get(USERNAME));
    }
    if (pSettings.get(PASSWORD) != null) {
      properties.setProperty("password", pSettings.get(PASSWORD));
    }
    return properties;
  }

  public static Properties getConnectionProperties(DataSourceDefinition pDefinition) {
    return getConnectionProperties(pDefinition.getSettings());
  }

  /**
   * Creates the definition of a JDBC connection opened through the driver manager.
   */
  public static DataSourceDefinition createDriverManagerDataSourceDefinition(String pUrl, String pDriverClass,
                                                                             String pUsername, String pPassword) {
    // LinkedHashMap keeps insertion order, so the settings iterate in the order they were added.
    Map<String, String> settings = new LinkedHashMap<String, String>();
    // The driver class is always put, even when null; the user name and password are put only when
    // given.
    settings.put(DRIVER_CLASS, pDriverClass);
    if (pUsername != null) {
      settings.put(USERNAME, pUsername);
    }
    if (pPassword != null) {
      settings.put(PASSWORD, pPassword);
    }
    return new DataSourceDefinition(pUrl, settings);
  }

  /**
   * Creates the definition of a JDBC connection opened through the driver manager, with driver
   * properties ("user" and "password" give the credentials).
   * @param pCipherParameters optional settings added to the definition, may be null
   */
  public static DataSourceDefinition createDriverManagerDataSourceDefinition(String pUrl, String pDriverClass,
                                                                             Properties pProperties,
                                                                             Map<String, String> pCipherParameters) {
    // "user" and "password" become USERNAME and PASSWORD, and every other property goes under the
    // prefix, so getConnectionProperties returns the same set.
    DataSourceDefinition definition = createDriverManagerDataSourceDefinition(pUrl, pDriverClass,
        pProperties.getProperty("user"), pProperties.getProperty("password"));
    for (String key : pProperties.stringPropertyNames()) {
      if (!"user".equals(key) && !"password".equals(key)) {
        definition.getSettings().put(CONNECTION_PROPERTY_PREFIX + key, pProperties.getProperty(key));
      }
    }
    if (pCipherParameters != null) {
      // Cipher parameters are put last and replace any setting that has the same key.
      definition.getSettings().putAll(pCipherParameters);
    }
    return definition;
  }

  /**
   * Creates the definition of the JDBC connection of a data server, with its properties.
   */
  public static DataSourceDefinition createDriverManagerDataSourceDefinition(SnpConnect pSnpConnect) {
    return createDriverManagerDataSourceDefinition(pSnpConnect, null);
  }

  public static DataSourceDefinition createDriverManagerDataSourceDefinition(SnpConnect pSnpConnect,
                                                                             Map<String, String> pCipherParameters) {
    Properties properties = new Properties();
    try {
      Iterator<SnpConnectProp> i = pSnpConnect.getDataServerProperties().iterator();
      while (i.hasNext()) {
        SnpConnectProp prop = i.next();
        properties.setProperty(prop.getPropKey(), SnpsStringTools.replaceNVL(prop.getPropValue()));
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    // These are set after the data server properties, so they override any property named user or
    // password.
    if (pSnpConnect.getUserName() != null) {
      properties.setProperty("user", pSnpConnect.getUserName());
    }
    if (pSnpConnect.getPass() != null) {
      // While an instance is being created, its connection definitions have none yet: the
      // password is deciphered with the cipher of the master they are read from.
      try {
        properties.setProperty("password", pSnpConnect.getOdiInstance() != null
            ? DwgObject.snpsDecypher(pSnpConnect.getPass(), pSnpConnect.getOdiInstance())
            : new String(CipherFactory.getOdiCipherWithoutOdiInstance(pSnpConnect.getRepositoryConnection()
                .getConnectConnection().testConnection(), true).decryptPassword(pSnpConnect.getPass().toCharArray())));
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    return createDriverManagerDataSourceDefinition(pSnpConnect.getJavaUrl(), pSnpConnect.getJavaDriver(), properties,
                                                   pCipherParameters);
  }

  /**
   * Creates the definition of a data source looked up in the JNDI context of this JVM.
   * @param pJndiName name of the data source
   * @param pJndiEnc true to look it up under "java:comp/env/"
   */
  public static DataSourceDefinition createJndiDataSourceDefinition(String pJndiName, boolean pJndiEnc,
                                                                    String pUsername, String pPassword) {
    // For JNDI, the URL holds the JNDI name and the driver class is empty.
    DataSourceDefinition definition = createDriverManagerDataSourceDefinition(pJndiName, "", pUsername, pPassword);
    definition.getSettings().put(PROVIDER_CLASS, JndiDataSourceProvider.class.getName());
    // Stored as "true" or "false", to be read back with getSettingAsBoolean.
    definition.getSettings().put(JNDI_ENC, String.valueOf(pJndiEnc));
    return definition;
  }

  /**
   * Creates the definition of a data source looked up in a given JNDI directory.
   */
  public static DataSourceDefinition createJndiDataSourceDefinition(String pJndiName, String pUsername,
                                                                    String pPassword, String pJndiFactory,
                                                                    String pJndiUrl, String pJndiAuthentication,
                                                                    String pJndiPrincipal, String pJndiCredentials) {
    DataSourceDefinition definition = createDriverManagerDataSourceDefinition(pJndiName, "", pUsername, pPassword);
    Map<String, String> settings = definition.getSettings();
    // JNDI settings passed as null are not put at all, so the provider sees them as absent.
    settings.put(PROVIDER_CLASS, ExternalDataSourceProvider.class.getName());
    putIfNotNull(settings, JNDI_FACTORY, pJndiFactory);
    putIfNotNull(settings, JNDI_URL, pJndiUrl);
    putIfNotNull(settings, JNDI_AUTHENTICATION, pJndiAuthentication);
    putIfNotNull(settings, JNDI_PRINCIPAL, pJndiPrincipal);
    putIfNotNull(settings, JNDI_CREDENTIALS, pJndiCredentials);
    return definition;
  }

  /**
   * Creates the definition of the data source an agent has registered for a data server
   * (SNP_DATASOURCE): the data source is looked up under its JNDI name in the agent's JVM.
   */
  public static DataSourceDefinition createJndiDataSourceDefinition(SnpDatasource pSnpDatasource) {
    return createJndiDataSourceDefinition(pSnpDatasource, null);
  }

  /**
   * @param pCipherParameters optional settings added to the definition, may be null
   */
  public static DataSourceDefinition createJndiDataSourceDefinition(SnpDatasource pSnpDatasource,
                                                                    Map<String, String> pCipherParameters) {
    // The data source is always looked up without the "java:comp/env/" prefix and without
    // credentials.
    DataSourceDefinition definition = createJndiDataSourceDefinition(pSnpDatasource.getJndiName(), false, null, null);
    if (pCipherParameters != null) {
      definition.getSettings().putAll(pCipherParameters);
    }
    return definition;
  }

  /**
   * Creates the definition of the connection of a Java connector data server, named by the data
   * server.
   */
  public static DataSourceDefinition createJavaDataSourceDefinition(String pDataServerName) {
    // There is no driver and there are no credentials: the URL holds only the data server name,
    // and the settings start empty but writable.
    return new DataSourceDefinition(pDataServerName, new LinkedHashMap<String, String>());
  }

  public static DataSourceDefinition createJmsQueueDataSourceDefinition(String pJndiName, String pUsername,
      String pPassword, String pJndiUrl, String pJndiFactory, String pJndiAuthentication, String pJndiPrincipal,
      String pJndiCredentials, Properties pProperties) {
    return createJmsDataSourceDefinition("QUEUE", pJndiName, pUsername, pPassword, pJndiUrl, pJndiFactory,
        pJndiAuthentication, pJndiPrincipal, pJndiCredentials, pProperties);
  }

  public static DataSourceDefinition createJmsTopicDataSourceDefinition(String pJndiName, String pUsername,
      String pPassword, String pJndiUrl, String pJndiFactory, String pJndiAuthentication, String pJndiPrincipal,
      String pJndiCredentials, Properties pProperties) {
    return createJmsDataSourceDefinition("TOPIC", pJndiName, pUsername, pPassword, pJndiUrl, pJndiFactory,
        pJndiAuthentication, pJndiPrincipal, pJndiCredentials, pProperties);
  }

  public static DataSourceDefinition createJmsXmlQueueDataSourceDefinition(String pJndiName, String pUsername,
      String pPassword, String pJndiUrl, String pJndiFactory, String pJndiAuthentication, String pJndiPrincipal,
      String pJndiCredentials, Properties pProperties) {
    return createJmsDataSourceDefinition("XML_QUEUE", pJndiName, pUsername, pPassword, pJndiUrl, pJndiFactory,
        pJndiAuthentication, pJndiPrincipal, pJndiCredentials, pProperties);
  }

  public static DataSourceDefinition createJmsXmlTopicDataSourceDefinition(String pJndiName, String pUsername,
      String pPassword, String pJndiUrl, String pJndiFactory, String pJndiAuthentication, String pJndiPrincipal,
      String pJndiCredentials, Properties pProperties) {
    return createJmsDataSourceDefinition("XML_TOPIC", pJndiName, pUsername, pPassword, pJndiUrl, pJndiFactory,
        pJndiAuthentication, pJndiPrincipal, pJndiCredentials, pProperties);
  }

  /**
   * A JMS destination is looked up in the given JNDI directory like an external data source; its
   * kind (JMS_TYPE) and the data server properties are kept in the settings.
   */
  private static DataSourceDefinition createJmsDataSourceDefinition(String pType, String pJndiName,
      String pUsername, String pPassword, String pJndiUrl, String pJndiFactory, String pJndiAuthentication,
      String pJndiPrincipal, String pJndiCredentials, Properties pProperties) {
    DataSourceDefinition definition = createJndiDataSourceDefinition(pJndiName, pUsername, pPassword, pJndiFactory,
        pJndiUrl, pJndiAuthentication, pJndiPrincipal, pJndiCredentials);
    // JMS_TYPE is QUEUE, TOPIC, XML_QUEUE or XML_TOPIC, as set by the four public creators.
    definition.getSettings().put(JMS_TYPE, pType);
    if (pProperties != null) {
      for (String key : pProperties.stringPropertyNames()) {
        // Here "user" and "password" are not singled out; they also go under the prefix, and
        // getConnectionProperties lets USERNAME and PASSWORD override them.
        definition.getSettings().put(CONNECTION_PROPERTY_PREFIX + key, pProperties.getProperty(key));
      }
    }
    return definition;
  }

  /**
   * Replaces in the URL and the settings of the definition each variable of the list (named
   * "#NAME") by its value; a null value is replaced by an empty string.
   */
  public static void doBindDataSourceDefinition(DataSourceDefinition pDefinition,
                                                SnpsSortedVector<SnpsStringPair> pVariables) {
    // This is plain text replacement in the order of the vector: if #A=1 is applied before #AB,
    // then "#AB" becomes "1B".
    for (SnpsStringPair variable : pVariables) {
      String value = variable.getValue() == null ? "" : variable.getValue();
      if (pDefinition.getUrl() != null) {
        // Each variable rewrites the result of the previous ones, so a value that contains a later
        // variable's name is replaced again.
        pDefinition.setUrl(pDefinition.getUrl().replace(variable.getName(), value));
      }
      // setValue on an entry updates the map in place; keys are never changed, and null values
      // stay null.
      for (Map.Entry<String, String> entry : pDefinition.getSettings().entrySet()) {
        if (entry.getValue() != null) {
          entry.setValue(entry.getValue().replace(variable.getName(), value));
        }
      }
    }
  }

  /**
   * Creates the definition of the connection of the BSF technology (scripts run by the agent).
   */
  public static DataSourceDefinition createBsfDataSourceDefinition() {
    // The casts select the user name and password overload instead of the Properties overload,
    // because a bare null would match both.
    return createDriverManagerDataSourceDefinition(BSF_URL, BSF_DRIVER, (String) null, (String) null);
  }

  private static void putIfNotNull(Map<String, String> pSettings, String pKey, String pValue) {
    if (pValue != null) {
      pSettings.put(pKey, pValue);
    }
  }
}
