package oracle.odi.domain.runtime.sequence;

import java.io.Serializable;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractOdiEntity;

/**
 * Stored value of a standard sequence, keyed by sequence name and context code together.
 */
public class OdiStandardSequenceValue extends AbstractOdiEntity
{
	/**
	 * The sequence name.
	 */
	
	private String name;

	/**
	 * The context code
	 */
	private String contextCode;

	/**
	 * The current value of the sequence
	 */
	private long value;

	/**
	 * Gets the standard sequence name
	 * 
	 * @return the name of the sequence
	 */
	@Override
	public String getName()
	{
		return this.name;
	}

	/**
	 * Gets The context code associated with this value.
	 * 
	 * @return The context code as a String.
	 */
	public String getContextCode()
	{
		return this.contextCode;
	}

	/**
	 * Gets the current value of the sequence
	 * 
	 * @return the current value of the sequence
	 */
	public long getValue()
	{
		return this.value;
	}

	/**
	 * Sets the current value of the sequence
	 * 
	 * @param pValue
	 *          The new value of the sequence
	 */
	public void setValue(long pValue)
	{
		this.value = pValue;
	}

	@Override
	public Serializable getInternalId()
	{
		// A new key object on each call, so identity relies on the equals and hashCode of
		// OdiStandardSequenceId.
		return new OdiStandardSequenceId(this.name, this.contextCode);
	}

	/**
	 * This class represents the aggregated Id for this entity.
	 */
	private static class OdiStandardSequenceId implements Serializable
	{
		private String sequenceName;

		private String contextCode;

		public OdiStandardSequenceId(final String pSequenceName, final String pContextCode)
		{
			this.sequenceName = pSequenceName;
			this.contextCode = pContextCode;
		}

		/**
		 * Both fields take part and null is hashed as 0, which keeps this consistent with equals
		 * for null names or codes.
		 */
		@Override
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + (contextCode == null ? 0 : contextCode.hashCode());
			result = prime * result + (sequenceName == null ? 0 : sequenceName.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj)
		{
			if (this == obj) return true;
			if (obj == null) return false;
			// Exact class comparison, so a subclass instance never equals this key.
			if (getClass() != obj.getClass()) return false;
			OdiStandardSequenceId other = (OdiStandardSequenceId) obj;
			if (contextCode == null)
			{
				if (other.contextCode != null) return false;
			}
			else if (!contextCode.equals(other.contextCode)) return false;
			if (sequenceName == null)
			{
				if (other.sequenceName != null) return false;
			}
			else if (!sequenceName.equals(other.sequenceName)) return false;
			return true;
		}
	}

	/**
	 * Returning null means no container governs access to sequence values.
	 */
	@Override
	public IRepositoryEntity getSecurityContainer()
	{
		// No security
		return null;
	}
}
