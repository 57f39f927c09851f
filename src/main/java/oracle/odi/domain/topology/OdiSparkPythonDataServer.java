package oracle.odi.domain.topology;

import java.util.Map;

import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.util.Assert;

/**
 * OdiSparkPythonDataServer extends OdiDataServer.
 * Data server for an Apache Spark cluster with Python
 * as the programming language for Spark jobs.
 * 
*/
public class OdiSparkPythonDataServer extends OdiDataServer {

  /**
   * Default (empty) constructor.
   */
  private OdiSparkPythonDataServer() {
    super();

  }

  /**
   * The typical constructor.
   *
   * @param pTechnology
   *          technology this data server belongs to
   *
   * @param pName
   *          data server name
   */
  public OdiSparkPythonDataServer(OdiTechnology pTechnology, String pName) {
    super(pTechnology, pName);
    // Only a technology whose internal name is SPARK_PYTHON, in any case, is accepted; other
    // technologies fail here.
    Assert.isTrue(pTechnology.getInternalName().equalsIgnoreCase("SPARK_PYTHON"), Messages.ERR_INVALID_TECHNOLOGY, new Object[]{pTechnology.getName()});
  }

  /**
   * Connection settings container class for OdiSparkPythonDataServer.
   */
  public static class SparkPythonSettings extends AbstractOdiDataServer.DummyConnectionSettings
    implements AbstractOdiDataServer.IConnectionSettings
  {
    private OdiOnConnectConfig mOnConnectConfig;
    private OdiOnDisconnectConfig mOnDisconnectConfig;
    
    
   /**
    * OdiSparkPythonDataServer.SparkPythonSettings Contructor
    * 
    * @param pConnectionProperties
    *             Any generic properties used for OdiDataServer connections
    * @param pOnConnectConfig
    *             Any OdiOnConnectConfig properties
    * @param pOnDisconnectConfig
    *             Any OdiOnDisconnectConfig properties
    */
    public SparkPythonSettings(Map<String, String> pConnectionProperties, OdiOnConnectConfig pOnConnectConfig, OdiOnDisconnectConfig pOnDisconnectConfig)
    {
      // Connection properties are required; on-connect and on-disconnect configs may be null.
      Assert.notNull(pConnectionProperties, "pConnectionProperties");
      // The map is stored as given, so later changes to it by the caller show through these
      // settings.
      this.mConnectionProperties = pConnectionProperties;
      this.mOnConnectConfig = pOnConnectConfig;
      this.mOnDisconnectConfig = pOnDisconnectConfig;
    }

    /**
    * Get the OdiOnConnectConfig of these settings.
    * 
    * @return OdiOnConnectConfig
    */    
    public OdiOnConnectConfig getOnConnectConfig()
    {
      return this.mOnConnectConfig;
    }

    /**
    * Get the OdiOnDisconnectConfig of these settings.
    * 
    * @return OdiOnDisconnectConfig
    */    
    public OdiOnDisconnectConfig getOnDisconnectConfig()
    {
      return this.mOnDisconnectConfig;
    }
  }

  @Override
  protected void doSetConnectionSettings(AbstractOdiDataServer.IConnectionSettings pSettings)
  {
    SparkPythonSettings sparkSettings = null;
    // Settings of any other type are ignored and leave the current connection settings unchanged.
    if ((pSettings instanceof SparkPythonSettings))
    {
      sparkSettings = (SparkPythonSettings)pSettings;
      // Spark Python servers never use JNDI or a web service deploy mode, so both are cleared
      // before the properties are applied.
      this.isJndiConnection = false;
      this.wsDeployMode = null;
      setConnectionProperties(sparkSettings.getConnectionProperties());

      OdiOnConnectConfig onCon = sparkSettings.getOnConnectConfig();
      doSetOnConnectConfig(onCon);
      OdiOnDisconnectConfig onDiscon = sparkSettings.getOnDisconnectConfig();
      doSetOnDisconnectConfig(onDiscon);
    }
  }

  @Override
  protected AbstractOdiDataServer.IConnectionSettings doGetConnectionSettings()
  {
    OdiOnConnectConfig onConnConfig = doGetOnConnectConfig();
    OdiOnDisconnectConfig onDisconnConfig = doGetOnDisconnectConfig();
    // Builds a new settings object each time from the current properties and configs.
    return new SparkPythonSettings(getConnectionProperties(), onConnConfig, onDisconnConfig);
  }
}
