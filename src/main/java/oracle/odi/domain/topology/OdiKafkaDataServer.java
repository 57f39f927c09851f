/*
 * Data server for the Kafka technology whose connection is a property map plus on-connect and
 * on-disconnect configurations, carried by KafkaSettings. doGetConnectionSettings packs the
 * current state into a new KafkaSettings, and doSetConnectionSettings applies one back after
 * resetting the JNDI and deploy-mode fields. Any settings object that is not a KafkaSettings is
 * ignored.
 */
package oracle.odi.domain.topology;

import java.util.Map;

import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.util.Assert;

public class OdiKafkaDataServer extends OdiDataServer
{

  /**
   * Empty Constructor
   */
  private OdiKafkaDataServer()
  {
    super();
  }

  /**
   * Default constructor
   *
   * @param pTechnology technology of the data server
   * @param pName name of the data server
   */
  public OdiKafkaDataServer(OdiTechnology pTechnology, String pName)
  {
    super(pTechnology, pName);

    // The internal name is compared ignoring case, so "Kafka" and "KAFKA" both pass.
    Assert.isTrue(pTechnology.getInternalName().equalsIgnoreCase("KAFKA"),
                  Messages.ERR_INVALID_TECHNOLOGY,
                  new Object[]
      { pTechnology.getName() });
  }

  public static class KafkaSettings extends DummyConnectionSettings implements IConnectionSettings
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
    public KafkaSettings(Map<String, String> pConnectionProperties,
                         OdiOnConnectConfig pOnConnectConfig,
                         OdiOnDisconnectConfig pOnDisconnectConfig)
    {
      super();
      // Rejects a null property map; a null configuration is accepted and passed on as is.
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
    KafkaSettings kafkaSettings = null;

    if (pSettings instanceof KafkaSettings) {
      kafkaSettings = (KafkaSettings) pSettings;

      // Such settings describe neither a JNDI nor a deployed connection, so these inherited fields
      // are reset first.
      isJndiConnection = false;
      wsDeployMode = null;
      
      setConnectionProperties(kafkaSettings.getConnectionProperties());
      
      OdiOnConnectConfig onCon = kafkaSettings.getOnConnectConfig();
      doSetOnConnectConfig(onCon);
                
      OdiOnDisconnectConfig onDiscon = kafkaSettings.getOnDisconnectConfig();
      doSetOnDisconnectConfig(onDiscon);
    }
  }

  @Override
  protected IConnectionSettings doGetConnectionSettings()
  {
    OdiOnConnectConfig onConnConfig = doGetOnConnectConfig();

    
    OdiOnDisconnectConfig onDisconnConfig = doGetOnDisconnectConfig();

  
    // A null property map makes the KafkaSettings constructor assertion fail.
    return new KafkaSettings(getConnectionProperties(), onConnConfig, onDisconnConfig);
  }

}
