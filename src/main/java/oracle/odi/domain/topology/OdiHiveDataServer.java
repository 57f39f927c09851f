/*
 * Data server for the Hive technology, attached to a Hadoop data server through the generic parent
 * data server link. Its connection is a property map plus on-connect and on-disconnect
 * configurations, carried by HiveSettings. doGetConnectionSettings builds a HiveSettings from
 * current state, and doSetConnectionSettings applies one back after resetting the JNDI and
 * deploy-mode fields. Any other settings class is ignored.
 */
package oracle.odi.domain.topology;

import java.util.Map;

import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.util.Assert;

public class OdiHiveDataServer extends OdiDataServer
{
  /**
   * Empty Constructor
   */
  private OdiHiveDataServer()
  {
    super();
  }

  public OdiHiveDataServer(OdiTechnology pTechnology, String pName)
  {
    super(pTechnology, pName);

    // The technology's internal name must equal "HIVE", ignoring case.
    Assert.isTrue(pTechnology.getInternalName().equalsIgnoreCase("HIVE"),
                  Messages.ERR_INVALID_TECHNOLOGY,
                  new Object[]
      { pTechnology.getName() });
  }

  public static class HiveSettings extends DummyConnectionSettings implements IConnectionSettings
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
    public HiveSettings(Map<String, String> pConnectionProperties,
                         OdiOnConnectConfig pOnConnectConfig,
                         OdiOnDisconnectConfig pOnDisconnectConfig)
    {
      super();
      // The property map is mandatory; the two configurations may be null.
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

  @Override
  protected void doSetConnectionSettings(IConnectionSettings pSettings)
  {
    HiveSettings hiveSettings = null;

    if (pSettings instanceof HiveSettings) {
      hiveSettings = (HiveSettings) pSettings;
      // Cleared so that a previously JNDI-based or deployed setup does not survive next to the new
      // property map.
      isJndiConnection = false;
      wsDeployMode = null;
      
      setConnectionProperties(hiveSettings.getConnectionProperties());
      
      OdiOnConnectConfig onCon = hiveSettings.getOnConnectConfig();
      doSetOnConnectConfig(onCon);
                
      OdiOnDisconnectConfig onDiscon = hiveSettings.getOnDisconnectConfig();
      doSetOnDisconnectConfig(onDiscon);
    }
  }

  @Override
  protected IConnectionSettings doGetConnectionSettings()
  {
    OdiOnConnectConfig onConnConfig = doGetOnConnectConfig();

    
    OdiOnDisconnectConfig onDisconnConfig = doGetOnDisconnectConfig();

  
    // Throws from the HiveSettings assertion if the current property map is null.
    return new HiveSettings(getConnectionProperties(), onConnConfig, onDisconnConfig);
  }

  /**
   * Stores the Hadoop server as the generic parent. getHadoopDataServer casts the parent back and
   * raises ClassCastException if setParentDataServer was given another data server type.
   */
  public void setHadoopDataServer(OdiHadoopDataServer pHadoopDataServer)
  {
    super.setParentDataServer(pHadoopDataServer);
  }

  public OdiHadoopDataServer getHadoopDataServer()
  {
    return (OdiHadoopDataServer)super.getParentDataServer();
  }
    
}
