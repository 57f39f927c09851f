package oracle.odi.domain.topology;

import java.util.Map;

import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.util.Assert;

/**
 * Represents a Pig Data Server 
 */
public class OdiPigDataServer extends OdiDataServer
{
	public enum PigExecutionType
	{
		LOCAL, MAPREDUCE
	}

	private PigExecutionType pigExecType;

	/**
	 * Constructor - For EntityMapper use only.
	 */
	private OdiPigDataServer()
	{
	}

	/**
	 * Constructs a new Pig data server.
	 * @param pTechnology Technology of Pig data server
	 * @param pName Name of Pig data server
	 */
	public OdiPigDataServer(OdiTechnology pTechnology, String pName)
	{
		super(pTechnology, pName);

		// Check the technology
    	Assert.isTrue(pTechnology.getInternalName().equalsIgnoreCase("PIG"), 
    			Messages.ERR_INVALID_TECHNOLOGY, pTechnology.getName());
	}	

	/**
	 * Gets the Pig execution type
	 * @return LOCAL or MAPREDUCE
	 */
	public PigExecutionType getPigExecType()
	{
		return pigExecType;
	}

	/**
	 * Sets the Pig execution type
	 * @param pigExecType Either LOCAL or MAPREDUCE
	 */	
	public void setPigExecType(PigExecutionType pigExecType)
	{
		this.pigExecType = pigExecType;
	}

	public static class PigSettings extends AbstractOdiDataServer.DummyConnectionSettings 
															implements AbstractOdiDataServer.IConnectionSettings
	{
		private OdiOnConnectConfig mOnConnectConfig;
       	private OdiOnDisconnectConfig mOnDisconnectConfig;

        /**
         * Standard constructor.
         * @param pConnectionProperties Connection properties. Cannot be null, put empty map instead.
         * @param pOnConnectConfig On-connect configuration, may be null.
		 * @param pOnDisconnectConfig On-disconnect configuration, may be null.
         */
        public PigSettings(Map<String,String> pConnectionProperties
	        	, OdiOnConnectConfig pOnConnectConfig
	        	, OdiOnDisconnectConfig pOnDisconnectConfig) 
        {
            super();
            //Pig uses only connection properties.
            Assert.notNull(pConnectionProperties, "pConnectionProperties");

            // The caller's map is kept as given, so later changes by the caller are seen through
            // this object.
            mConnectionProperties = pConnectionProperties;
    		mOnConnectConfig = pOnConnectConfig;
    		mOnDisconnectConfig = pOnDisconnectConfig;
        }
		
		public OdiOnConnectConfig getOnConnectConfig()
		{
			return mOnConnectConfig;
		}

		public OdiOnDisconnectConfig getOnDisconnectConfig()
		{
			return mOnDisconnectConfig;
		}
	}

	
	/**
	 * @see AbstractOdiDataServer#doSetConnectionSettings(IConnectionSettings)
	 */
	@Override
	protected void doSetConnectionSettings(IConnectionSettings pSettings)
	{
		//Pig only uses custom connection properties.
		PigSettings pigSettings = null;
		// Any other settings type is ignored without error and leaves the current settings as they
		// were.
		if (pSettings instanceof PigSettings)
		{
			pigSettings = (PigSettings) pSettings;

			// Pig never uses JNDI, so the JNDI flag and deployment mode are cleared on every set.
			isJndiConnection = false;	
			wsDeployMode = null; //not used in Pig
        	this.setConnectionProperties(pigSettings.getConnectionProperties());

			// Set on-connect handler configuration
        	OdiOnConnectConfig onCon = pigSettings.getOnConnectConfig();
			// A null on-connect or on-disconnect config is passed through; the settings allow
			// null.
			doSetOnConnectConfig(onCon);
			
			// Set on-disconnect handler configuration		
			OdiOnDisconnectConfig onDiscon = pigSettings.getOnDisconnectConfig();
			doSetOnDisconnectConfig(onDiscon);
		}
	}
	
	/**
	 * @see AbstractOdiDataServer#doGetConnectionSettings()
	 */
	@Override
	protected IConnectionSettings doGetConnectionSettings()
	{
		// Load on-connect handler configuration
		OdiOnConnectConfig onConnConfig = doGetOnConnectConfig();
		// Load on-disconnect handler configuration
		OdiOnDisconnectConfig onDisconnConfig = doGetOnDisconnectConfig();

        // Rebuilt on every call from stored state, so the returned object is a snapshot.
        return new PigSettings(this.getConnectionProperties()
        		, onConnConfig
        		, onDisconnConfig);
	}
}
