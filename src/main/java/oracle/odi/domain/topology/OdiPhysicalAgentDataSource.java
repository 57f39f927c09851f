package oracle.odi.domain.topology;

import java.io.Serializable;

import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.util.Assert;

/**
 * Maps a physical agent to a data server through a JNDI datasource.
 * This class is a child to both {@link OdiPhysicalAgent} and {@link OdiDataServer} classes.
 */
public class OdiPhysicalAgentDataSource extends AbstractOdiEntity implements IMasterOdiEntity
{
	private OdiPhysicalAgent physicalAgent;
	private AbstractOdiDataServer dataServer;
	private String jndiName;
	private boolean lookupUsingJndiEncPrefix = true;

	/**
	 * Private no-argument constructor.
	 */
	private OdiPhysicalAgentDataSource()
	{
	}

	/**
	 * Constructor. Both physical agent and data server are required.
	 * @param pAgent {@link OdiPhysicalAgent} for this mapping.
	 * @param pDataServer {@link OdiDataServer} for this mapping
	 */
	public OdiPhysicalAgentDataSource(OdiPhysicalAgent pAgent,
		AbstractOdiDataServer pDataServer)
	{
		Assert.notNull(pAgent, "pAgent");
		Assert.notNull(pDataServer, "pDataServer");
		this.physicalAgent = pAgent;
		this.dataServer = pDataServer;

	}

	/**
	 * Returns the composite id, or null while the agent or data server has no id yet.
	 * @see AbstractOdiEntity#getInternalId()
	 */
	@Override
	public Serializable getInternalId()
	{
		// Both ids are needed; while either entity is unsaved the mapping has no identity and null
		// is returned.
		if (physicalAgent.getPhysicalAgentId() != null
			&& dataServer.getDataServerId() != null)
		{
			// A new id object is built on every call, so identity relies on equals and hashCode of
			// the id class.
			return new OdiPhysicalAgentDataSourceId(physicalAgent.getPhysicalAgentId(),
				dataServer.getDataServerId());
		}
		return null;
	}

	/**
	 * Sets the JNDI name of the datasource.
	 * @param pJndiName The JNDI name
	 */
	public void setJndiName(String pJndiName)
	{
		// Rejects null and blank names; an unset JNDI name stays null until this is called.
		Assert.hasText(pJndiName, "pJndiName");
		this.jndiName = pJndiName;
	}

	/**
	 * Gets the JNDI name of the datasource.
	 * @return String containing the JNDI name.
	 */
	public String getJndiName()
	{
		return jndiName;
	}

	/**
	 * Gets the {@link OdiDataServer} of the mapping.
	 * @return {@link OdiDataServer} of the mapping.
	 */
	public AbstractOdiDataServer getDataServer()
	{
		return dataServer;
	}

	/**
	 * @return always null
	 */
	@Override
	public IRepositoryEntity getSecurityContainer()
	{
		return null;
	}

	/**
	 * Gets the {@link OdiPhysicalAgent} of the mapping.
	 * @return {@link OdiPhysicalAgent} of the mapping.
	 */
	public OdiPhysicalAgent getPhysicalAgent()
	{
		return physicalAgent;
	}

	/**
	 * Check if lookup using java:comp/env JNDI prefix was set.
	 * @return true if lookup using java:comp/env JNDI prefix was set, false otherwise
	 */
	public boolean isLookupUsingJndiEncPrefix()
	{
		return lookupUsingJndiEncPrefix;
	}

	/**
	 * Set whether lookup uses the java:comp/env JNDI prefix.
	 * @param pLookupUsingJndiEncPrefix  Should we lookup using java:comp/env JNDI prefix?
	 */
	public void setLookupUsingJndiEncPrefix(boolean pLookupUsingJndiEncPrefix)
	{
		this.lookupUsingJndiEncPrefix = pLookupUsingJndiEncPrefix;
	}

	/**
	 * Id class for the OdiPhysicalAgentDataSource
	 */
	public static class OdiPhysicalAgentDataSourceId implements Serializable
	{

		private Number physicalAgent;
		private Number dataServer;

		/**
		 * Private no-argument constructor.
		 */
		private OdiPhysicalAgentDataSourceId()
		{
		}

		/**
		 * Constructor.
		 * @param pAgentId Physical agent id.
		 * @param pDataServerId Data server id.
		 */
		public OdiPhysicalAgentDataSourceId(Number pAgentId, Number pDataServerId)
		{
			this.physicalAgent = pAgentId;
			this.dataServer = pDataServerId;
		}

		/**
		 * Gets the id of the data server.
		 * @return Id of the data server.
		 */
		public Number getDataServerId()
		{
			return dataServer;
		}

		/**
		 * Gets the id of the physical agent.
		 * @return Id of the physical agent.
		 */
		public Number getPhysicalAgentId()
		{
			return physicalAgent;
		}

		/**
		 * @see Object#hashCode()
		 */
		@Override
		public int hashCode()
		{
			// Both fields feed the hash, matching equals, so two ids with equal agent and server
			// numbers land in the same bucket.
			final int PRIME = 31;
			int result = 1;
			result = PRIME * result + ((dataServer == null) ? 0 : dataServer.hashCode());
			result = PRIME * result
				+ ((physicalAgent == null) ? 0 : physicalAgent.hashCode());
			return result;
		}

		/**
		 * @see Object#equals(Object)
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (this == obj) return true;
			if (obj == null) return false;
			// Exact class match, so a subclass id never equals a base id even with the same
			// numbers.
			if (getClass() != obj.getClass()) return false;
			final OdiPhysicalAgentDataSourceId other = (OdiPhysicalAgentDataSourceId) obj;
			if (dataServer == null)
			{
				if (other.dataServer != null) return false;
			}
			else if (!dataServer.equals(other.dataServer)) return false;
			if (physicalAgent == null)
			{
				if (other.physicalAgent != null) return false;
			}
			else if (!physicalAgent.equals(other.physicalAgent)) return false;
			return true;
		}
	}

}
