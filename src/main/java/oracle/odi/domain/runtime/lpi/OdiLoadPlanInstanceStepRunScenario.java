package oracle.odi.domain.runtime.lpi;

import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepRunScenario;
import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiLogicalAgent;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A instance run scenario step in a load plan.
 * 
 */
public class OdiLoadPlanInstanceStepRunScenario extends OdiLoadPlanInstanceStep {

    /**
     * New scenario steps default to starting a new session on restart.
     */
    private OdiLoadPlanStepRunScenario.RestartType restartType = OdiLoadPlanStepRunScenario.RestartType.RUN_SCENARIO_NEW_SESSION;
    private ValueHolderInterface context = new ValueHolder();
    private ValueHolderInterface logicalAgent = new ValueHolder();
    private String logicalAgentName;
    private String scenarioName = null;
    private String scenarioVersion = null;
    /**
     * Defaults to zero when no priority was stored.
     */
    private int priority = 0;
    
    /**
     * Empty constructor
     */
    protected OdiLoadPlanInstanceStepRunScenario() {
    }

    /**
     * Gets the restart type.
     * 
     * @return The restart type.
     */
    public OdiLoadPlanStepRunScenario.RestartType getRestartType() {
        return restartType;
    }
    
    public OdiContext getContext() {
        return (OdiContext) this.context.getValue();
    }
    
    public OdiLogicalAgent getLogicalAgent() {
        return (OdiLogicalAgent)logicalAgent.getValue();        
    }
    
    /**
     * Sets the logical agent name.
     * @param agentName
     */
    public void setLogicalAgentName (String agentName) {
        logicalAgentName = agentName;
    }
    
    public String getLogicalAgentName()
    {
        return logicalAgentName;
    }
    
    public int getPriority() {
        return priority;
    }
    
    /**
     * Gets the tag of the scenario to run.
     * 
     * @return The tag.
     */
    public Tag getScenarioTag() {
        // A new Tag is built on each call from the stored name and version, either of which may be
        // null.
        return new Tag(scenarioName, scenarioVersion);
    }

}
