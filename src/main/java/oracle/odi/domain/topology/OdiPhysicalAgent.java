package oracle.odi.domain.topology;

import com.torrorix.tools.core.SnpsStringTools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.util.Assert;
import oracle.odi.impexp.smartie.ISmartExportable;

/**
 * A physical agent of the topology.
 */
public class OdiPhysicalAgent extends AbstractOdiEntity implements IMasterOdiEntity,
		IExportable, ISmartExportable, IAuditableFirstClassObject
{
	private static final String URL_FORMAT = "{0}://{1}:{2}/{3}";
	public static final String DEFAULT_APPLICATION_NAME = "oraclediagent";

	private Number physicalAgentId;
	private String name;
	private String protocol = "http";
	private String hostName = "localhost";
	private int hostPort = 20910;
	private String applicationName = DEFAULT_APPLICATION_NAME;
	private int maxConcurrentSessionCount = 1000;
	private Collection<OdiLoadBalancingAgent> loadBalancingAgents = new ArrayList<OdiLoadBalancingAgent>();
	private Collection<OdiLoadBalancingAgent> masterAgents = new ArrayList<OdiLoadBalancingAgent>();
	private int maxCachedSessionBlueprintCount = 100;
	private int maxCachedSessionBlueprintIdleTime = 600;
	private int maxConcurrentThreadCount = 1000;
	/**
	 * Zero means no per-session limit; any positive value must stay at or below
	 * maxConcurrentThreadCount.
	 */
	private int maxThreadPerSessionCount = 0; // Indicates no limit

	private Collection<OdiPhysicalAgentDataSource> datasources = new ArrayList<OdiPhysicalAgentDataSource>();
	
	private String engineType = "ODI.OA";

	/**
	 * Protected no-argument constructor.
	 */
	protected OdiPhysicalAgent()
	{
	}

	/**
	 * Public visible constructor . The physical agent name is required.
	 * @param pAgentName Physical agent name.
	 */
	public OdiPhysicalAgent(String pAgentName)
	{
		// The name is set before setDefaultValues runs, so a subclass override can already rely on
		// getName().
		setName(pAgentName);
		// Overridable call from the constructor: it runs before subclass field initializers and
		// subclass constructor bodies.
		setDefaultValues();
	}

	public void setName(String pAgentName)
	{
		Assert.hasText(pAgentName, "pAgentName");
		name = pAgentName;
	}

	@Override
	public Serializable getInternalId()
	{
		return getPhysicalAgentId();
	}

	public String getApplicationName()
	{
		// A null application name falls back to the default, so the URL never carries a literal
		// "null" path segment.
		return applicationName == null ? DEFAULT_APPLICATION_NAME : applicationName;
	}

	public void setApplicationName(String pApplicationName)
	{
		this.applicationName = pApplicationName;
	}

	public String getHostName()
	{
		return hostName;
	}

	public void setHostName(String pHostName)
	{
		this.hostName = pHostName;
	}

	public int getHostPort()
	{
		return hostPort;
	}

	public void setHostPort(int pHostPort)
	{
		this.hostPort = pHostPort;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public void setProtocol(String pProtocol)
	{
		this.protocol = pProtocol;
	}

	public Number getPhysicalAgentId()
	{
		return physicalAgentId;
	}

	@Override
	public String getName()
	{
		return name;
	}

	/**
	 * This will get the URL of the agent.
	 * @return URL of the agent. 
	 */
	public String getURLString()
	{
		// Port is passed as text, so a port set to 0 or a negative value is rendered as is and not
		// checked here.
		return SnpsStringTools.getURLAsString(getProtocol(), getHostName(),
			String.valueOf(getHostPort()), getApplicationName());
	}

	public int getMaxConcurrentSessionCount()
	{
		return maxConcurrentSessionCount;
	}

	public void setMaxConcurrentSessionCount(int pMaxConcurrentSessionCount)
	{
		// Zero is rejected here, unlike the blueprint cache settings, which accept zero.
		Assert.isTrue(pMaxConcurrentSessionCount > 0,
			Messages.ERR_TOPOLOGY_MAX_SESSION_COUNT_MUST_BE_POSITIVE);
		this.maxConcurrentSessionCount = pMaxConcurrentSessionCount;
	}

	public void addLoadBalancingAgent(OdiPhysicalAgent pAgent)
	{
		Assert.notNull(pAgent, "pAgent");
		// Removal builds a fresh link object, so remove and contains only match if
		// OdiLoadBalancingAgent equality compares the master and slave pair.
		OdiLoadBalancingAgent lbAgent = new OdiLoadBalancingAgent(this, pAgent);
		// Adding the same agent twice adds two links; getLoadBalancingAgents would then list it
		// twice.
		this.loadBalancingAgents.add(lbAgent);
	}

	public void removeLoadBalancingAgent(OdiPhysicalAgent pAgent)
	{
		Assert.notNull(pAgent, "pAgent");
		OdiLoadBalancingAgent lbAgent = new OdiLoadBalancingAgent(this, pAgent);
		this.loadBalancingAgents.remove(lbAgent);
	}

	public Collection<OdiPhysicalAgent> getLoadBalancingAgents()
	{
		Collection<OdiPhysicalAgent> lbAgentList = new ArrayList<OdiPhysicalAgent>();
		for (OdiLoadBalancingAgent loadBalancingAgent : loadBalancingAgents)
		{
			lbAgentList.add(loadBalancingAgent.getSlave());
		}
		// Built from a fresh list each call, so the view does not track later add or remove calls.
		return Collections.unmodifiableCollection(lbAgentList);
	}

	public boolean isLoadBalancingEnabled()
	{
		return !this.loadBalancingAgents.isEmpty();
	}

	public boolean shouldExecuteSessions()
	{
		//With load balancing, execute only if this agent is listed among its own slaves
		if (this.isLoadBalancingEnabled())
		{
			// An agent that load balances but is not its own slave only dispatches sessions and
			// runs none itself.
			return this.loadBalancingAgents.contains(new OdiLoadBalancingAgent(this, this));
		}
		else
		{
			// Without slaves the agent runs every session it receives.
			return true; //No slaves: execute sessions
		}
	}

	@Override
	public IRepositoryEntity getSecurityContainer()
	{
		return null;
	}

	/**
	 * Gets the collection of agents (if any) this agent is a slave of.
	 * @return unmodifiable collection of master agents
	 */
	public Collection<OdiPhysicalAgent> getMasterAgents()
	{
		Collection<OdiPhysicalAgent> masterAgentList = new ArrayList<OdiPhysicalAgent>();
		// The master side is only read here; addLoadBalancingAgent fills the other agent's list,
		// not this one.
		for (OdiLoadBalancingAgent masterAgent : masterAgents)
		{
			masterAgentList.add(masterAgent.getMaster());
		}
		return Collections.unmodifiableCollection(masterAgentList);
	}

	/**
	 * Gets the maximum number of cached session blueprints per session
	 * @return maximum number of cached session blueprints
	 */
	public int getMaxCachedSessionBlueprintCount()
	{
		return this.maxCachedSessionBlueprintCount;
	}

	/**
	 * Sets the maximum number of cached session blueprints per session
	 * @param pMaxCachedSessionBlueprintCount - maximum number of cached session blueprints
	 */
	public void setMaxCachedSessionBlueprintCount(int pMaxCachedSessionBlueprintCount)
	{
		// Zero is allowed for the blueprint cache count.
		Assert.isTrue(pMaxCachedSessionBlueprintCount >= 0,
			Messages.ERR_TOPOLOGY_MAX_CACHED_SB_COUNT_CANNOT_BE_NEGATIVE);
		this.maxCachedSessionBlueprintCount = pMaxCachedSessionBlueprintCount;
	}

	/**
	 * Gets the maximum session blueprint idle time in seconds
	 * @return maximum session blueprint idle time
	 */
	public int getMaxCachedSessionBlueprintIdleTime()
	{
		return this.maxCachedSessionBlueprintIdleTime;
	}

	/**
	 * Sets the maximum session blueprint idle time in seconds
	 * @param pMaxCachedSessionBlueprintIdleTime - maximum session blueprint idle time
	 */
	public void setMaxCachedSessionBlueprintIdleTime(int pMaxCachedSessionBlueprintIdleTime)
	{
		Assert.isTrue(pMaxCachedSessionBlueprintIdleTime >= 0,
			Messages.ERR_TOPOLOGY_MAX_CACHED_SB_IDLE_TIME_CANNOT_BE_NEGATIVE);
		this.maxCachedSessionBlueprintIdleTime = pMaxCachedSessionBlueprintIdleTime;
	}

	/**
	 * Gets the maximum number of threads the agent can use concurrently for command executions (excluding connection threads)
	 * @return maximum number of threads
	 */
	public int getMaxConcurrentThreadCount()
	{
		return this.maxConcurrentThreadCount;
	}

	/**
	 * Sets the maximum number of threads the agent can use concurrently for command executions (excluding connection threads)
	 * @param pMaxConcurrentThreadCount the maximum number of threads
	 */
	public void setMaxConcurrentThreadCount(int pMaxConcurrentThreadCount)
	{
		Assert.isTrue(pMaxConcurrentThreadCount > 0, Messages.ERR_TOPOLOGY_MAX_THREAD_COUNT_MUST_BE_POSITIVE);
		// Compared against the session limit in force now, so raise the thread count before
		// raising the session count; with the defaults, 1000 threads and 1000 sessions pass.
		Assert.isTrue(pMaxConcurrentThreadCount >= this.maxConcurrentSessionCount,
			Messages.ERR_TOPOLOGY_MAX_THREAD_COUNT_RESTRICTED);
		this.maxConcurrentThreadCount = pMaxConcurrentThreadCount;
	}

	/**
	 * Gets the maximum number of threads the agent can use for a given session (excluding connection threads)
	 * @return maximum number of threads or 0 if no limit
	 */
	public int getMaxThreadPerSessionCount()
	{
		return this.maxThreadPerSessionCount;
	}

	/**
	 * Sets the maximum number of threads the agent can use for a given session (excluding connection threads)
	 * @param pMaxThreadPerSessionCount the maximum number of threads (0 means no limit)
	 */
	public void setMaxThreadPerSessionCount(int pMaxThreadPerSessionCount)
	{
		Assert.isTrue(pMaxThreadPerSessionCount >= 0,
			Messages.ERR_TOPOLOGY_MAX_THREAD_PER_SESSION_COUNT_MUST_BE_POSITIVE);
		// Checked against the current thread limit, so lowering that limit later is not rechecked
		// against this value.
		Assert.isTrue(pMaxThreadPerSessionCount <= this.maxConcurrentThreadCount,
			Messages.ERR_TOPOLOGY_MAX_THREAD_PER_SESSION_COUNT_RESTRICTED);
		this.maxThreadPerSessionCount = pMaxThreadPerSessionCount;
	}
	
	/**
	 * Gets agent's engine type
	 * @return engine type
	 */
	public String getEngineType(){
		return engineType;
	}
	
	/**
	 * Sets the engine type (for special agent implementations)
	 * @param engineType engine type
	 */
	protected void setEngineType(String engineType){
		this.engineType = engineType;
	}

	/**
	 * Hook for subclasses, called once from the named constructor and not from the no-argument
	 * one.
	 */
	protected void setDefaultValues()
	{

	}

}
