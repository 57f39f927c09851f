/*
 * Data server for the Hadoop technology. It adds name node URI, job tracker URI and an HDFS root
 * to the inherited state, and exposes the inherited authentication method as a Hadoop-specific
 * enum. setDefaultValues seeds the username and HDFS root from SnpConnect constants, then takes
 * the classpath and both URIs from the default property definitions. Connection settings
 * round-trip through HadoopSettings: doGetConnectionSettings builds one from the properties and
 * connect/disconnect configurations, and doSetConnectionSettings applies one back. Settings of any
 * other class are ignored.
 */
package oracle.odi.domain.topology;

import com.torrorix.dwg.dbobj.SnpConnect;

import java.util.Map;

import oracle.odi.core.topology.OdiDataServerPropertyDefinition;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.util.Assert;

public class OdiHadoopDataServer extends OdiDataServer
{

  private String hadoopNameNodeUri;

  private String hadoopJobTrackerUri;

  private String hadoopOdiRoot;

  /**
   * Constants are converted by name to and from the inherited AuthenticationMethod enum, so each
   * name here needs a same-named constant there.
   */
  public static enum HadoopAuthenticationMethod
  {
    SIMPLE_AUTH, KERBEROS_PRINCIPAL, KERBEROS_CACHE
  }

  /**
   * Empty Constructor
   */
  private OdiHadoopDataServer()
  {
    super();
  }

  public OdiHadoopDataServer(OdiTechnology pTechnology, String pName)
  {
    super(pTechnology, pName);

    // The internal name is matched ignoring case, so "hadoop" passes as well.
    Assert.isTrue(pTechnology.getInternalName().equalsIgnoreCase("HADOOP"),
                  Messages.ERR_INVALID_TECHNOLOGY,
                  new Object[]
      { pTechnology.getName() });
  }

  public String getHadoopNameNodeUri()
  {
    return hadoopNameNodeUri;
  }

  public void setHadoopNameNodeUri(String hadoopNameNodeUri)
  {
    this.hadoopNameNodeUri = hadoopNameNodeUri;
  }

  public String getHadoopJobTrackerUri()
  {
    return hadoopJobTrackerUri;
  }

  public void setHadoopJobTrackerUri(String hadoopJobTrackerUri)
  {
    this.hadoopJobTrackerUri = hadoopJobTrackerUri;
  }

  public String getHadoopOdiRoot()
  {
    return hadoopOdiRoot;
  }

  public void setHadoopOdiRoot(String hadoopOdiRoot)
  {
    this.hadoopOdiRoot = hadoopOdiRoot;
  }

  public HadoopAuthenticationMethod getHadoopAuthenMethod()
  {
    // Conversion is by constant name. valueOf throws IllegalArgumentException when authenMethod
    // holds a name this enum lacks, and a null authenMethod raises NullPointerException.
    return HadoopAuthenticationMethod.valueOf(authenMethod.name());
  }

  public void setHadoopAuthenMethod(HadoopAuthenticationMethod hadoopAuthenMethod)
  {
    // A null argument leaves the current method unchanged instead of clearing it.
    if (hadoopAuthenMethod != null) {
      authenMethod = AuthenticationMethod.valueOf(hadoopAuthenMethod.name());
    }
  }

  public static class HadoopSettings extends DummyConnectionSettings implements IConnectionSettings
  {
    private OdiOnConnectConfig mOnConnectConfig;
    private OdiOnDisconnectConfig mOnDisconnectConfig;

    /**
     * Constructor
     *
     * @param pConnectionProperties connection properties
     * @param pOnConnectConfig on connect configuration
     * @param pOnDisconnectConfig on disconnect configuration
     */
    public HadoopSettings(Map<String, String> pConnectionProperties,
                         OdiOnConnectConfig pOnConnectConfig,
                         OdiOnDisconnectConfig pOnDisconnectConfig)
    {
      super();
      Assert.notNull(pConnectionProperties, "pConnectionProperties");

      mConnectionProperties = pConnectionProperties;
      mOnConnectConfig = pOnConnectConfig;
      mOnDisconnectConfig = pOnDisconnectConfig;
    }

    /**
     * Get on connect configuration
     *
     * @return on connect configuration
     */
    public OdiOnConnectConfig getOnConnectConfig()
    {
      return mOnConnectConfig;
    }


    /**
     * Get on disconnect configuration
     *
     * @return on disconnect configuration
     */
    public OdiOnDisconnectConfig getOnDisconnectConfig()
    {
      return mOnDisconnectConfig;
    }

  }

  /**
   * Keys are compared ignoring case, so "default_classpath" sets the classpath just as
   * "DEFAULT_CLASSPATH" does. Keys other than the three tested below are skipped. If a key appears
   * in two spellings, the one iterated last wins.
   */
  @Override
  protected void setDefaultValues()
  {
    setUsername(SnpConnect.DEFAULT_USER_NAME);
    this.setHadoopOdiRoot(SnpConnect.DEFAULT_ODI_HDFS_ROOT);
    Map<String, OdiDataServerPropertyDefinition> props = getDefaultDataServerProperties();
    for (Map.Entry<String, OdiDataServerPropertyDefinition> entry: props.entrySet())
    {
      String key = entry.getKey();
      if ("DEFAULT_CLASSPATH".equalsIgnoreCase(key))
      {
        this.setClasspath(entry.getValue().getDefaultValue());
      }
      else if ("DEFAULT_JOB_TRACKER_URI".equalsIgnoreCase(key))
      {
        this.setHadoopJobTrackerUri(entry.getValue().getDefaultValue());
      }
      else if ("DEFAULT_NAME_NODE_URI".equalsIgnoreCase(key))
      {
        this.setHadoopNameNodeUri(entry.getValue().getDefaultValue());
      }        
    }
  }

  
  @Override
  protected void doSetConnectionSettings(IConnectionSettings pSettings)
  {
    HadoopSettings hadoopSettings = null;

    if (pSettings instanceof HadoopSettings) {
      hadoopSettings = (HadoopSettings) pSettings;

      // Resets the JNDI and deploy-mode fields so the server is treated as a direct connection
      // before the property map is applied.
      isJndiConnection = false;
      wsDeployMode = null;
      
      setConnectionProperties(hadoopSettings.getConnectionProperties());
      
      OdiOnConnectConfig onCon = hadoopSettings.getOnConnectConfig();
      doSetOnConnectConfig(onCon);
                
      OdiOnDisconnectConfig onDiscon = hadoopSettings.getOnDisconnectConfig();
      doSetOnDisconnectConfig(onDiscon);
    }
  }

  @Override
  protected IConnectionSettings doGetConnectionSettings()
  {
    OdiOnConnectConfig onConnConfig = doGetOnConnectConfig();

    
    OdiOnDisconnectConfig onDisconnConfig = doGetOnDisconnectConfig();

  
    // Fails the HadoopSettings non-null assertion if the server has no property map.
    return new HadoopSettings(getConnectionProperties(), onConnConfig, onDisconnConfig);
  }

}
