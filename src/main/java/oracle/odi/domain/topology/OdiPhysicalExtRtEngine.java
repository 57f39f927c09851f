/*
 * Describes an agent with engine type "ODI.OZ" that is bound to a Hadoop data server and holds
 * three Hadoop log timing settings as strings, each accepted only if it passes the time-interval
 * check. The public constructor runs the inherited constructor, which calls the overridden
 * setDefaultValues to fill the port, application name and log settings from the "HADOOP" property
 * definitions. Only after that are the engine type and the data server holder set.
 */
package oracle.odi.domain.topology;

import com.torrorix.res.SnpResObject;
import com.torrorix.tools.core.SnpsStringTools;

import java.util.Map;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.core.topology.OdiDataServerPropertyDefinition;
import oracle.odi.core.topology.OdiDataServerPropertyDefinitionHelper;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class OdiPhysicalExtRtEngine extends OdiPhysicalAgent
{

	//Engine type for this class
	private static final String ENGINE_TYPE = "ODI.OZ";

	// Default property value key names
	protected static final String DEFAULT_HOST_PORT = "DEFAULT_HOST_PORT";
	/**
	 * Hides the inherited constant of the same name, so inside this class it is a property key,
	 * not the default application name.
	 */
	protected static final String DEFAULT_APPLICATION_NAME = "DEFAULT_APPLICATION_NAME";
	protected static final String DEFAULT_HADOOP_LOG_LIFESPAN = "DEFAULT_HADOOP_LOG_LIFESPAN";
	protected static final String DEFAULT_HADOOP_LOG_POLL_FREQUENCY = "DEFAULT_HADOOP_LOG_POLL_FREQUENCY";
	protected static final String DEFAULT_HADOOP_LOG_SCHED_FREQUENCY = "DEFAULT_HADOOP_LOG_SCHED_FREQUENCY";

	/**
	 * Assigned in each constructor body, so it is still null while setDefaultValues runs from the
	 * superclass constructor.
	 */
	private ValueHolderInterface dataServer;
	/**
	 * These must stay without initializers, since an initializer would run after the superclass
	 * constructor and overwrite the defaults that setDefaultValues has just written.
	 */
	private String hadoopLogLifespan;
	private String hadoopLogPollFrequency;
	private String hadoopLogSchedFrequency;

	/**
	 * Private no-argument constructor.
	 */
	private OdiPhysicalExtRtEngine()
	{		
		// This path skips setDefaultValues and leaves the engine type at the inherited "ODI.OA"
		// value.
		this.dataServer = new ValueHolder();
	}

	/**
	 * Public visible constructor . The physical agent name is required.
	 * @param pExtRtEngineName Physical agent name.
	 */
	public OdiPhysicalExtRtEngine(String pExtRtEngineName)
	{
		super(pExtRtEngineName);
		super.setEngineType(ENGINE_TYPE);
		this.dataServer = new ValueHolder();
	}

	public Number getPhysicalExtRtEngineId()
	{
		return super.getPhysicalAgentId();
	}

	public void setDataServer(OdiHadoopDataServer pDataServer){
		this.dataServer.setValue(pDataServer);
	}

	public OdiHadoopDataServer getDataServer()
	{
		return (OdiHadoopDataServer) ValueHolderHelper.getValue(this.dataServer);
	}

	public String getHadoopLogLifespan()
	{
		return hadoopLogLifespan;
	}

	public void setHadoopLogLifespan(String hadoopLogLifespan)
	{
		// An invalid interval fails the assertion with the format error naming the displayable
		// field, and the old value is kept.
		Assert.isTrue(SnpsStringTools.isValidTimeInterval(hadoopLogLifespan), Messages.ERR_INVALID_PARAMETER_FORMAT, SnpResObject.getString("displayablename.hadoopLogLifespan"));
		this.hadoopLogLifespan = hadoopLogLifespan;
	}

	public String getHadoopLogPollFrequency()
	{
		return hadoopLogPollFrequency;
	}

	public void setHadoopLogPollFrequency(String hadoopLogPollFrequency)
	{
		Assert.isTrue(SnpsStringTools.isValidTimeInterval(hadoopLogPollFrequency), Messages.ERR_INVALID_PARAMETER_FORMAT, SnpResObject.getString("displayablename.hadoopLogPollFrequency"));
		this.hadoopLogPollFrequency = hadoopLogPollFrequency;
	}

	public String getHadoopLogSchedFrequency()
	{
		return hadoopLogSchedFrequency;
	}

	public void setHadoopLogSchedFrequency(String hadoopLogSchedFrequency)
	{
		Assert.isTrue(SnpsStringTools.isValidTimeInterval(hadoopLogSchedFrequency), Messages.ERR_INVALID_PARAMETER_FORMAT, SnpResObject.getString("displayablename.hadoopLogSchedFrequency"));
		this.hadoopLogSchedFrequency = hadoopLogSchedFrequency;
	}

	@Override
	protected void setDefaultValues()
	{
		// Set default technology properties
		OdiDataServerPropertyDefinitionHelper propDefHelper = new OdiDataServerPropertyDefinitionHelper("HADOOP");
		Map<String, OdiDataServerPropertyDefinition> properties = propDefHelper.getPropertyDefinitionsMap();
		// With no definitions, the inherited port 20910 and application name remain and the three
		// log settings stay null.
		if (properties != null)
		{
			// Each of the five keys must be present and the port must parse as an integer, else a
			// NullPointerException or NumberFormatException escapes the constructor. Defaults also
			// pass through the validating setters, so a malformed default interval fails
			// construction.
			super.setHostPort(Integer.parseInt(properties.get(DEFAULT_HOST_PORT).getDefaultValue()));
			super.setApplicationName(properties.get(DEFAULT_APPLICATION_NAME).getDefaultValue());
			this.setHadoopLogLifespan(properties.get(DEFAULT_HADOOP_LOG_LIFESPAN).getDefaultValue());
			this.setHadoopLogPollFrequency(properties.get(DEFAULT_HADOOP_LOG_POLL_FREQUENCY).getDefaultValue());
			this.setHadoopLogSchedFrequency(properties.get(DEFAULT_HADOOP_LOG_SCHED_FREQUENCY).getDefaultValue());
		}
	}
}
