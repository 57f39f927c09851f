package oracle.odi.domain.topology;

import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.domain.resources.Messages;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * The work repository data server within the topology, named after its {@link OdiWorkRepositoryInfo}.
 */
public final class OdiRepositoryServer extends AbstractOdiDataServer implements IMasterOdiEntity
{
	private ValueHolderInterface workRepositoryInfo = new ValueHolder();

	/**
	 * Constructor - For EntityMapper use only.
	 */
	private OdiRepositoryServer()
	{
	}

	/**
	 * Set the connection settings for the data server, must be {@link JdbcSettings} instance.
	 * @param pSettings The connection settings.
	 */
	@Override
	public void setConnectionSettings(IConnectionSettings pSettings)
	{
		// Only JDBC settings are accepted; any other type, and null, throws instead of being
		// ignored.
		if (!(pSettings instanceof JdbcSettings))
		{
			throw new DomainRuntimeException(Messages.ERR_TOPOLOGY_WRONG_TYPE_OF_CONNECTION_SETTINGS);
		}
		this.doSetJdbcSettings((JdbcSettings)pSettings);
	}

	/**
	 * Gets the JDBC settings (JDBC settings are also connection settings)
	 * @return JDBC settings
	 */
	@Override
	public IConnectionSettings getConnectionSettings()
	{
		return this.doGetJdbcSettings();
	}

	/**
	 * Gets the name of this object.
	 *
	 * @return The name.
	 */
	@Override
	public String getName()
	{
		// Throws if no OdiWorkRepositoryInfo is loaded in the holder; the name is never stored on
		// this object.
		return ((OdiWorkRepositoryInfo) this.workRepositoryInfo.getValue()).getName();
	}
}
