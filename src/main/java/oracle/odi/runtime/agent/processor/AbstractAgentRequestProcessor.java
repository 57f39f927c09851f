package oracle.odi.runtime.agent.processor;

import javax.xml.bind.JAXBElement;

import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.IAgentNameAware;
import oracle.odi.runtime.agent.RuntimeAgent;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.invocation.request.support.IOdiConstants;
import oracle.odi.runtime.agent.invocation.response.OdiCleanStaleSessionsAckType;
import oracle.odi.runtime.agent.support.InternalAgentUtils;

import org.springframework.util.Assert;

/**
 * The basis for all request processors 
 * @see oracle.odi.runtime.agent.processor.SimpleAgentRequestProcessor
 * @see oracle.odi.runtime.agent.processor.SchedulerRequestProcessor
 */
public abstract class AbstractAgentRequestProcessor 
	implements IAgentRequestProcessor, IAgentNameAware, IOdiConstants
{

	/** This processor's identifier */
	private int mIdentifier;
	
	/** The agent name */
	private String mAgentName = "Internal";
	/** The information object of agent session */
	protected ISessionInformation mSessionInformation;


        /** the name of the supported request */
        private String mSupportedRequestName;

        /** in case this is an internal agent, this is the agent instance **/
        private RuntimeAgent mInternalAgent;

	
	/**
	 * Constructor
	 * @param pSupportedRequestName the supported request
	 * @param pSessInfo the session information
	 */
    public AbstractAgentRequestProcessor(String pSupportedRequestName, ISessionInformation pSessInfo)
    {
      // The identifier comes from hashCode(), so it is identity-based unless a subclass overrides
      // hashCode; nothing here keeps it unique across instances.
      this.mIdentifier = this.hashCode();
      this.mSupportedRequestName = pSupportedRequestName;
      this.mSessionInformation = pSessInfo;

    }

  /**
   * Constructor. Used by an internal agent
   * @param pSupportedRequestName the supported request
   * @param pSessInfo the session information
   * @param pInternalAgent the internal agent instance, must not be null
   */
  public AbstractAgentRequestProcessor(String pSupportedRequestName, ISessionInformation pSessInfo, RuntimeAgent pInternalAgent)
  {
    // This constructor rejects a null agent, so isInternalExecution() is always true for
    // processors built with it.
    Assert.notNull(pInternalAgent);
    this.mIdentifier = this.hashCode();
    this.mSupportedRequestName = pSupportedRequestName;
    this.mSessionInformation = pSessInfo;
    this.mInternalAgent = pInternalAgent;

  }

	/**
	 * Set the agent name.
	 * @see oracle.odi.runtime.agent.IAgentNameAware#setAgentName(java.lang.String)
	 */
	public void setAgentName(String pAgentName)
	{
		mAgentName = pAgentName;
	}
	
	/**
	 * Get the agent name
	 * @return the agent name
	 */
	protected String getAgentName()
	{
		return mAgentName;
	}	
	
	/**
	 * Get this processor's identifier
	 * @return this processor's identifier
	 */
	public int getIdentifier()
	{
		return mIdentifier;
	}
	
	/**
	 * Get the information object of agent session
	 * @return the information object of agent session
	 */
	protected ISessionInformation getSessionInformation()
	{
		return mSessionInformation;
	}
	
	/**
	 * Get a value indicating whether this agent processor supports the agent 
	 * request identified by a string received as parameter
	 * @param pAgentRequestName the agent request identifier
	 */
	public boolean supports(String pAgentRequestName)
	{
                // The request name is matched case-insensitively, so "odialive" matches
                // "OdiAlive"; a null argument gives false.
                return mSupportedRequestName.equalsIgnoreCase(pAgentRequestName);
	}
	
  /**
   * Reports an error that was not handled, unless it comes from an oracle.odi class
   * @param e the unhandled throwable
   */
  public void notifyUnhandledException(Throwable e)
  {
    // Only throwables whose class name does not start with the "oracle.odi" prefix are reported;
    // the product's own exceptions are left to their callers.
    String lClassName = e.getClass().getName();
    if (!lClassName.startsWith("oracle.odi"))
    {
      AgentTracker.notify(new OdiAgentMessage(AgentEventKey.ODI_AGENT_ERROR, e, AgentTracker.getAgentName(), e.getLocalizedMessage()));
    }
  }

  /**
   * Tells whether this instance handles a request inside a client-side Agent
   * @return true if this instance handles a request inside a client-side Agent
   */
  public boolean isInternalAgent(){
    // The name defaults to "Internal", so a processor counts as internal until setAgentName gives
    // it another name; a null name also counts as internal.
    return getAgentName() == null || getAgentName().equalsIgnoreCase("Internal");
  }

  /**
   * Get the RuntimeAgent instance, within the internal agent. May be null if an external runtime agent is used
   * @return the RuntimeAgent instance
   */
  public RuntimeAgent getRuntimeAgent()
  {
    return mInternalAgent;
  }

  /**
   * This depends only on whether an agent instance was passed to the constructor, not on the agent
   * name, so it can disagree with isInternalAgent().
   */
  public boolean isInternalExecution(){
    return mInternalAgent != null;
  }

  protected JAXBElement<OdiCleanStaleSessionsAckType> launchCleanStaleSessions(OdiInstance pOdiInstance, String pWorkRepoName, IAgentCredentialProvider pAgentCredProvider)
  {
    return InternalAgentUtils.launchCleanStaleSessions(pOdiInstance, pWorkRepoName, getAgentName(), getSessionInformation(), pAgentCredProvider);
  }


}
