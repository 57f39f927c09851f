/*
 * Models a data server of one technology, which owns its physical schemas and child servers and
 * may point to a parent server. It also holds batch, fetch and agent settings and flex-field
 * values. Connection settings are not kept as one object: the setter branches on the settings'
 * class to fill stored fields, and the getter rebuilds an object from those fields. The getter
 * picks the kind from the web-service deploy mode, the JNDI flag, the technology name or the
 * wallet check. The constructor registers with the technology, sets the name, then calls
 * setDefaultValues last. The flex-field manager works on this server's overridden-values list and
 * its one technology.
 */
package oracle.odi.domain.topology;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.core.topology.OdiDataServerPropertyDefinition;
import oracle.odi.core.topology.OdiDataServerPropertyDefinitionHelper;
import oracle.odi.domain.adapter.topology.IConnectionInfo;
import oracle.odi.domain.adapter.topology.IDataServer;
import oracle.odi.domain.flexfields.FlexFieldValueManager;
import oracle.odi.domain.flexfields.IFlexFieldUser;
import oracle.odi.domain.flexfields.IFlexFieldValue;
import oracle.odi.domain.flexfields.IOverridenFlexFieldValue;
import oracle.odi.domain.flexfields.MasterFlexFieldValueManager;
import oracle.odi.domain.topology.finder.IOdiFlexFieldFinder;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Domain : a data server of a technology (table SNP_CONNECT), holding its physical schemas.
 */
public class OdiDataServer extends AbstractOdiDataServer implements IDataServer, IFlexFieldUser
{
	private String name;
	/**
	 * Changed through addPhysicalSchema and setDefaultPhysicalSchema. The getter returns this live
	 * list.
	 */
	private Collection<OdiPhysicalSchema> physicalSchemas = new ArrayList<OdiPhysicalSchema>();
	private int batchUpdateSize;
	private int fetchArraySize;
	private String jagentHost;
	private Integer jagentPort;
	private Integer jagentManagerPort;
	private String oggInstallPath;
	private String targetDOP;
	private String classpath;
	private ValueHolderInterface parentDataServer = new ValueHolder();
	private Collection<OdiDataServer> childDataServers = new ArrayList<OdiDataServer>();
	private Collection<IOverridenFlexFieldValue> overridenFlexFieldValues = new ArrayList<IOverridenFlexFieldValue>();
	/**
	 * An anonymous manager that is given this server's overridden-values list and a one-element
	 * list holding its technology.
	 */
	private FlexFieldValueManager flexFieldValueManager = new MasterFlexFieldValueManager(this) {
		@Override
		protected Collection<IOverridenFlexFieldValue> getOverridenFlexFieldValues() {
			return overridenFlexFieldValues;
		}

		@Override
		protected Collection<OdiTechnology> getUserTechnologies() {
			return Arrays.asList(getTechnology());
		}
	};

	/**
	 * Constructor - For EntityMapper use only.
	 */
	protected OdiDataServer()
	{
	}

	/**
	 * Constructs a new data server.
	 * @param pTechnology Technology of the data server
	 * @param pName Name of the data server
	 */
	public OdiDataServer(OdiTechnology pTechnology, String pName)
	{
		Assert.notNull(pTechnology, "pTechnology");
		// Registers with the technology first, then sets the name, then applies defaults.
		pTechnology.addDataServer(this);
		this.name = pName;
		// Subclass overrides run before the subclass's own field initializers, so they must not
		// rely on those fields.
		setDefaultValues();
	}

	/**
	 * Sets the technology default values on a new data server. Subclasses fill in their own.
	 */
	protected void setDefaultValues()
	{
	}

	@Override
	protected Map<String, OdiDataServerPropertyDefinition> getDefaultDataServerProperties()
	{
		// Built on each call from the technology's internal name, so a technology must be set.
		return new OdiDataServerPropertyDefinitionHelper(getTechnology().getInternalName()).getPropertyDefinitionsMap();
	}

	@Override
	public String getName()
	{
		return name;
	}

	public void setName(String pName)
	{
		this.name = pName;
	}

	@Override
	public IConnectionSettings getConnectionSettings()
	{
		return doGetConnectionSettings();
	}

	@Override
	public void setConnectionSettings(IConnectionSettings pConnectionSettings) throws IllegalArgumentException
	{
		// null is rejected before any branch runs.
		Assert.notNull(pConnectionSettings, "pConnectionSettings");
		doSetConnectionSettings(pConnectionSettings);
	}

	/**
	 * Gets the connection information of the data server.
	 * @return the connection settings
	 */
	public IConnectionInfo getConnectionInfo()
	{
		// Returns the same object as getConnectionSettings, typed as IConnectionInfo.
		return getConnectionSettings();
	}

	/**
	 * Rebuilds the settings from the stored fields, after the kind of connection the server holds.
	 */
	protected IConnectionSettings doGetConnectionSettings()
	{
		// The order of checks decides the kind. A web-service deploy mode comes first, then the
		// JNDI flag, then three technologies by name, then the wallet check, with JDBC as the
		// fallback. For example, a server flagged for JNDI on ORACLE_SCS gets JNDI settings.
		String techno = getTechnology().getInternalName();
		if (wsDeployMode != null) {
			return doGetWsContainerSettings();
		} else if (isJndiConnection) {
			return doGetJndiSettings();
		} else if ("ORACLE_OBJECT_STORAGE".equals(techno)) {
			return doGetObjectStorageConnectionSettings();
		} else if ("ORACLE_SCS".equals(techno)) {
			return doGetStorageCSConnectionSettings();
		} else if ("ORACLE_BIG_DATA_CLOUD".equals(techno)) {
			return doGetBigDataCloudConnectionSettings();
		} else if (isWalletConnection()) {
			return doGetOracleWalletSettings();
		}
		return doGetJdbcSettings();
	}

	/**
	 * Stores the settings in the fields that their kind uses.
	 */
	protected void doSetConnectionSettings(IConnectionSettings pSettings)
	{
		// The first matching instanceof branch wins. A settings object that matches no branch
		// stores nothing.
		if (pSettings instanceof JndiSettings) {
			doSetJndiSettings((JndiSettings) pSettings);
		} else if (pSettings instanceof JdbcSettings) {
			doSetJdbcSettings((JdbcSettings) pSettings);
		} else if (pSettings instanceof OracleWalletConnectionSettings) {
			doSetOracleWalletConnectionSettings((OracleWalletConnectionSettings) pSettings);
		} else if (pSettings instanceof ObjectStorageConnectionSettings) {
			doSetObjectStorageConnectionSettings((ObjectStorageConnectionSettings) pSettings);
		} else if (pSettings instanceof BICSConnectionSettings) {
			doSetBICSConnectionSettings((BICSConnectionSettings) pSettings);
		} else if (pSettings instanceof StorageCSConnectionSettings) {
			doSetStorageCSConnectionSettings((StorageCSConnectionSettings) pSettings);
		} else if (pSettings instanceof BigDataCloudConnectionSettings) {
			doSetBigDataCloudConnectionSettings((BigDataCloudConnectionSettings) pSettings);
		} else if (pSettings instanceof DirectoryDeploymentSettings) {
			doSetDirectoryDeploymentSettings((DirectoryDeploymentSettings) pSettings);
		} else if (pSettings instanceof Axis2DeploymentSettings) {
			doSetAxis2DeploymentSettings((Axis2DeploymentSettings) pSettings);
		} else if (pSettings instanceof FtpDeploymentSettings) {
			doSetFtpDeploymentSettings((FtpDeploymentSettings) pSettings);
		}
	}

	public Collection<OdiPhysicalSchema> getPhysicalSchemas()
	{
		return physicalSchemas;
	}

	/**
	 * Adds a physical schema to this data server; the first one added is the default one.
	 */
	void addPhysicalSchema(OdiPhysicalSchema pPhysicalSchema)
	{
		// Sets the back-link to this server before adding the schema.
		pPhysicalSchema.setDataServer(this);
		// Only a schema added to an empty list becomes the default; later additions keep whatever
		// flag they carry.
		if (physicalSchemas.isEmpty()) {
			pPhysicalSchema.setDefaultPhysicalSchema(true);
		}
		physicalSchemas.add(pPhysicalSchema);
	}

	public OdiPhysicalSchema getDefaultPhysicalSchema()
	{
		// Returns the first flagged schema, or null if none is flagged or the list is empty.
		for (OdiPhysicalSchema schema : physicalSchemas) {
			if (schema.isDefaultPhysicalSchema()) {
				return schema;
			}
		}
		return null;
	}

	/**
	 * Makes the given schema of this data server the default one, and the others not.
	 */
	void setDefaultPhysicalSchema(OdiPhysicalSchema pPhysicalSchema)
	{
		for (OdiPhysicalSchema schema : physicalSchemas) {
			// Compares by identity. A schema that is not in this list clears every flag, leaving
			// no default.
			schema.setDefaultPhysicalSchema(schema == pPhysicalSchema);
		}
	}

	public OdiDataServer getParentDataServer()
	{
		return (OdiDataServer) ValueHolderHelper.getValue(parentDataServer);
	}

	public void setParentDataServer(OdiDataServer pParentDataServer)
	{
		// Sets only this side; the server is not added to the parent's childDataServers here.
		this.parentDataServer.setValue(pParentDataServer);
	}

	public int getBatchUpdateSize()
	{
		return batchUpdateSize;
	}

	public void setBatchUpdateSize(long pBatchUpdateSize)
	{
		// A narrowing cast: values beyond int range wrap, so 2^31 becomes -2147483648.
		this.batchUpdateSize = (int) pBatchUpdateSize;
	}

	public int getFetchArraySize()
	{
		return fetchArraySize;
	}

	public void setFetchArraySize(long pFetchArraySize)
	{
		// Same narrowing cast as the batch update size.
		this.fetchArraySize = (int) pFetchArraySize;
	}

	public String getJagentHost()
	{
		return jagentHost;
	}

	public void setJagentHost(String pJagentHost)
	{
		this.jagentHost = pJagentHost;
	}

	public Integer getJagentPort()
	{
		return jagentPort;
	}

	public void setJagentPort(long pJagentPort)
	{
		// The port starts as null and is boxed by this setter, with the same narrowing cast from
		// long.
		this.jagentPort = Integer.valueOf((int) pJagentPort);
	}

	public Integer getJagentManagerPort()
	{
		return jagentManagerPort;
	}

	public void setJagentManagerPort(long pJagentManagerPort)
	{
		this.jagentManagerPort = Integer.valueOf((int) pJagentManagerPort);
	}

	public String getOggInstallPath()
	{
		return oggInstallPath;
	}

	public void setOggInstallPath(String pOggInstallPath)
	{
		this.oggInstallPath = pOggInstallPath;
	}

	public String getClasspath()
	{
		return classpath;
	}

	public void setClasspath(String pClasspath)
	{
		this.classpath = pClasspath;
	}

	public String getDomainInterfaceType()
	{
		// Reports the interface name, not the concrete class.
		return IDataServer.class.getName();
	}

	public String getQualifiedName()
	{
		// The qualified name is the plain name, with no parent or technology prefix.
		return getName();
	}

	public Collection<IFlexFieldValue> getFlexFieldsValues()
	{
		return flexFieldValueManager.getFlexFieldValues();
	}

	public void initFlexFields(IOdiFlexFieldFinder pOdiFlexFieldFinder)
	{
		flexFieldValueManager.initFlexFields(pOdiFlexFieldFinder);
	}
}
