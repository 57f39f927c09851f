/*
 * Data server for the HBase technology whose connection is described by a property map plus
 * on-connect and on-disconnect configurations. HBaseSettings carries those three values.
 * doGetConnectionSettings packs the server's current state into a new HBaseSettings, and
 * doSetConnectionSettings unpacks one back onto the server after clearing the JNDI and deploy-mode
 * fields. A settings object of any other class is ignored without error.
 */
package oracle.odi.domain.topology;

import java.util.Map;

import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.util.Assert;

public class OdiHBaseDataServer extends OdiDataServer
{

  /**
   * Empty Constructor
   */
  private OdiHBaseDataServer()
  {
    super();
  }

  /**
   * Default constructor
   *
   * @param pTechnology technology of the data server
   * @param pName name of the data server
   */
  public OdiHBaseDataServer(OdiTechnology pTechnology, String pName)
  {
    super(pTechnology, pName);

    // The internal name is compared ignoring case, so "HBASE" and "hbase" both pass; the error
    // message receives the technology's display name.
    Assert.isTrue(pTechnology.getInternalName().equalsIgnoreCase("HBase"),
                  Messages.ERR_INVALID_TECHNOLOGY,
                  new Object[]
      { pTechnology.getName() });
  }

  public static class HBaseSettings extends DummyConnectionSettings implements IConnectionSettings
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
    public HBaseSettings(Map<String, String> pConnectionProperties,
                         OdiOnConnectConfig pOnConnectConfig,
                         OdiOnDisconnectConfig pOnDisconnectConfig)
    {
      super();
      // Only the property map is required; either configuration may be null.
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


  //OVERRIDES

  @Override
  protected void doSetConnectionSettings(IConnectionSettings pSettings)
  {
    HBaseSettings hBaseSettings = null;

    if (pSettings instanceof HBaseSettings) {
      hBaseSettings = (HBaseSettings) pSettings;

      // Settings of this kind never describe a JNDI or deployed connection, so these inherited
      // fields are reset before the properties are applied.
      isJndiConnection = false;
      wsDeployMode = null;
      
      setConnectionProperties(hBaseSettings.getConnectionProperties());
      
      OdiOnConnectConfig onCon = hBaseSettings.getOnConnectConfig();
      doSetOnConnectConfig(onCon);
                
      OdiOnDisconnectConfig onDiscon = hBaseSettings.getOnDisconnectConfig();
      doSetOnDisconnectConfig(onDiscon);
    }
  }

  @Override
  protected IConnectionSettings doGetConnectionSettings()
  {
    OdiOnConnectConfig onConnConfig = doGetOnConnectConfig();

    
    OdiOnDisconnectConfig onDisconnConfig = doGetOnDisconnectConfig();

  
    // If getConnectionProperties() returns null, the HBaseSettings constructor assertion fails
    // here.
    return new HBaseSettings(getConnectionProperties(), onConnConfig, onDisconnConfig);
  }

}
