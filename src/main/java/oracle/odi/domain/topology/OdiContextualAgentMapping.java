package oracle.odi.domain.topology;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * <pre>
 * 
 * OdiContextualAgentMapping definies both a mapping between
 * an OdiLogicalAgent in a specific context
 * and an OdiPhysicalAgent
 * 
 * For instance: Using the "SAP_PROD" logical agent and the "ProdContext" context,
 * you'll find the actual url of the agent (PhysicalAgent) in Production.
 * </pre>
 */

public class OdiContextualAgentMapping extends AbstractOdiEntity implements IMasterOdiEntity {

	/**
	 * Holders start empty rather than null so the setters can always call setValue. Reads go
	 * through ValueHolderHelper.
	 */
	private ValueHolderInterface physicalAgent = new ValueHolder();

	private ValueHolderInterface context = new ValueHolder();

	private ValueHolderInterface logicalAgent = new ValueHolder();

	/**
	 * private c'tor
	 */
	private OdiContextualAgentMapping() {
		super();
	}

	/**
	 * C'tor
	 * 
	 * @param pContext
	 *            context for which the mapping is made
	 * @param pLogicalAgent
	 *            logical agent for which the mapping is made
	 * @param pPhysicalAgent
	 *            physical agent for which the mapping is made
	 */
	public OdiContextualAgentMapping(final OdiContext pContext, final OdiLogicalAgent pLogicalAgent, final OdiPhysicalAgent pPhysicalAgent) {
		super();

		// 1) set up the context of the contextual agent mapping
		this.setContext(pContext);

		// The engine-type check below dereferences pPhysicalAgent and relies on the null assertion
		// inside setPhysicalAgent.
		this.setPhysicalAgent(pPhysicalAgent);
		// 2) add this to the logical agent
		Assert.notNull(pLogicalAgent, "pLogicalAgent");
		// pLogicalAgent is asserted non-null just above.
		pLogicalAgent.addContextualAgentMapping(this);
		// Engine types must match by equals; a mismatch throws with both agent names.
		Assert.isTrue(pLogicalAgent.getEngineType().equals(pPhysicalAgent.getEngineType()), Messages.ERR_AGENT_TYE_MISMATCH, pLogicalAgent
				.getName(), pPhysicalAgent.getName());

	}

	/**
	 * Get physical agent
	 * 
	 * @return physical agent
	 */
	public OdiPhysicalAgent getPhysicalAgent() {

		return (OdiPhysicalAgent) ValueHolderHelper.getValue(this.physicalAgent);

	}

	/**
	 * Get the logical agent
	 * 
	 * @return logical agent
	 */
	public OdiLogicalAgent getLogicalAgent() {
		return (OdiLogicalAgent) ValueHolderHelper.getValue(this.logicalAgent);
	}

	/**
	 * Get context
	 * 
	 * @return context
	 */
	public OdiContext getContext() {

		return (OdiContext) ValueHolderHelper.getValue(this.context);
	}

    /**
     * @return id
     */
    @Override
    public Serializable getInternalId() {
        // Returns a composite id only when both the context id and the logical agent id are
        // non-null; otherwise null.
        if(getContext().getContextId() != null && this.getLogicalAgent().getLogicalAgentId() != null) {
            return new OdiContextualAgentMappingId(getContext().getContextId(), this.getLogicalAgent().getLogicalAgentId());
        }
        else {
            return null;
        }
    }
	
	

	/**
	 * Set context
	 * 
	 * @param pContext
	 *            context
	 */
	protected void setContext(final OdiContext pContext) {
		Assert.notNull(pContext, "pContext");
		this.context.setValue(pContext);
	}

	/**
	 * Set Physical Agent
	 * 
	 * @param pPhysicalAgent
	 *            physical agent
	 */
	public void setPhysicalAgent(final OdiPhysicalAgent pPhysicalAgent) {
		Assert.notNull(pPhysicalAgent, "pPhysicalAgent");
		this.physicalAgent.setValue(pPhysicalAgent);
	}

	/**
	 * Set Logical Agent
	 * 
	 * @param pLogicalAgent
	 *            logical agent
	 */
	protected void setLogicalAgent(final OdiLogicalAgent pLogicalAgent) {
		Assert.notNull(pLogicalAgent, "pLogicalAgent");
		this.logicalAgent.setValue(pLogicalAgent);
	}
	
	

    @Override
    public IRepositoryEntity getSecurityContainer() {
        return null;
    }


/**
 * Composite key of the context id and the logical agent id; the physical agent is not part of it.
 */
public static class OdiContextualAgentMappingId implements Serializable {
    private Number context;
    private Number logicalAgent;
    
    /**
     * The no-argument constructor leaves both ids null.
     */
    private OdiContextualAgentMappingId() {
        
    }
    
    public Number getContext() {
        return context;
    }
    public Number getLogicalAgent() {
        return logicalAgent;
    }
    
    public OdiContextualAgentMappingId(Number pContextId, Number pLogicalAgentId) {
       this.context = pContextId;
       this.logicalAgent = pLogicalAgentId;       
    }
    
    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        // Null-safe. With Integer ids 2 and 3 this gives 31 * (31 * 1 + 2) + 3 = 1026.
        result = PRIME * result + ((context == null) ? 0 : context.hashCode());
        result = PRIME * result + ((logicalAgent == null) ? 0 : logicalAgent.hashCode());
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        OdiContextualAgentMappingId other = (OdiContextualAgentMappingId) obj;
        // Ids compare with each Number's own equals, so a Long and an Integer of the same value
        // are not equal.
        if (context == null) {
            if (other.context != null)
                return false;
        } else if (!context.equals(other.context))
            return false;
        if (logicalAgent == null) {
            if (other.logicalAgent != null)
                return false;
        } else if (!logicalAgent.equals(other.logicalAgent))
            return false;
        return true;
    }
}
	
}
