package oracle.odi.domain.topology;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.util.Assert;
import oracle.odi.impexp.smartie.ISmartExportable;

/**
 * Domain Class OdiLogicalAgent
 */
public class OdiLogicalAgent extends AbstractOdiEntity implements IMasterOdiEntity, ISmartExportable,
    IAuditableFirstClassObject, IExportable
{

  /** Property logicalAgentId. */
  private Number logicalAgentId;

  /** Property name. */
  private String name;

  /** logicalAgentDetail. */
  private String engineType = "ODI.OA";

  /** logicalAgentDetail. */
  private Collection<OdiContextualAgentMapping> contextualAgentMappings = new ArrayList<OdiContextualAgentMapping>();

  /**
   * Instantiates a new odi logical agent.
   */
  protected OdiLogicalAgent()
  {}

  /**
   * Instantiates a new odi logical agent.
   *
   * @param pAgentName
   *          the agent name
   */
  public OdiLogicalAgent(String pAgentName)
  {
    // Goes through setName so a blank or null name is rejected at construction.
    this.setName(pAgentName);
  }

  public Serializable getInternalId()
  {
    return this.getLogicalAgentId();
  }

  /**
   * Gets the name.
   *
   * @return the name
   */
  @Override
  public String getName()
  {
    return this.name;
  }

  /**
   * Sets the name.
   *
   * @param pAgentName
   *          the new name
   */
  protected void setName(String pAgentName)
  {
    // Rejects null, empty and whitespace-only names.
    Assert.hasText(pAgentName, "pAgentName");
    this.name = pAgentName;
  }

  /**
   * Gets the logical agent id.
   *
   * @return the logical agent id
   */
  public Number getLogicalAgentId()
  {
    return logicalAgentId;
  }

  public IRepositoryEntity getSecurityContainer()
  {
    return null;
  }

  /**
   * Gets engine type.
   *
   * @return the logical agent Type
   */
  String getEngineType()
  {
    return engineType;
  }

  /**
   * Lets subclasses replace the default engine type set at field initialisation.
   */
  protected void setEngineType(String engineType)
  {
    this.engineType = engineType;
  }

  protected void addContextualAgentMapping(OdiContextualAgentMapping pContextualAgentMapping)
  {
    Assert.notNull(pContextualAgentMapping, "pContextualAgentMapping");
    // Back-links the mapping to this agent before storing it; unlike the schema variant, a mapping
    // already owned elsewhere is not refused.
    pContextualAgentMapping.setLogicalAgent(this);
    this.contextualAgentMappings.add(pContextualAgentMapping);
  }

  /**
   * Return the physical agent corresponding to this context
   *
   * @param pContext
   *          the context
   * @return physical agent
   */
  public OdiPhysicalAgent getPhysicalAgent(OdiContext pContext)
  {
    Assert.notNull(pContext, "pContext");

    // Returns the first mapping whose context matches; later duplicates for the same context are
    // never reached.
    for (OdiContextualAgentMapping contextualAgentMapping : this.contextualAgentMappings)
    {
      OdiContext context = null;
      try
      {
        // Any failure reading a mapping's context just skips that mapping instead of aborting the
        // lookup.
        context = contextualAgentMapping.getContext();
      }
      catch (Exception e)
      {
        // a context that cannot be read is treated as missing
        context = null;
      }
      if (context != null && context.equals(pContext))
      {
        return contextualAgentMapping.getPhysicalAgent();
      }
    }

    // No mapping for the context, including when every read failed, gives null.
    return null;
  }
}
