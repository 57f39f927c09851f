/*
 * Leaf step that runs one scenario, kept as a name and version string and rebuilt into a new Tag
 * on each read. Context and logical agent sit in value holders. Setting the context also caches
 * its code, while the agent name is set separately. Regeneration asks the scenario generator to
 * rebuild the scenario, using the latest-scenario call when the version equals "-1". The
 * three-argument form skips tags already in the shared collection and swallows generator failures.
 * The two-argument form wraps them in a RuntimeException. copy builds a duplicate with a
 * sibling-unique name without attaching it to the parent.
 */
package oracle.odi.domain.runtime.loadplan;

import java.util.Collection;

import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiLogicalAgent;
import oracle.odi.generation.IOdiScenarioGenerator;
import oracle.odi.generation.OdiScenarioGeneratorException;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This step type it the leaf of loadplan, Scenario is the end of all child
 * Container
 */
public class OdiLoadPlanStepRunScenario
		extends OdiLoadPlanStep {
	public enum RestartType {
		RUN_SCENARIO_NEW_SESSION, RUN_SCENARIO_FROM_STEP, RUN_SCENARIO_FROM_TASK
	}

	/**
	 * A version equal to this string makes regenerate call regenerateLatestScenario by name
	 * instead of regenerating a specific tag.
	 */
	private static final String LATEST_VERSION_OF_SCENARIO = "-1";

	private RestartType restartType = RestartType.RUN_SCENARIO_NEW_SESSION;

	/**
	 * The context to be run in
	 */
	private ValueHolderInterface context = new ValueHolder();

	/**
	 * The code of the context.
	 */
	private String contextCode;

	/**
	 * Name of the scenario to be run
	 */
	private String scenarioName = null;

	/**
	 * Both this and scenarioName stay null until setScenarioTag is called. On such a step,
	 * regenerate fails at getVersion().equals with a NullPointerException.
	 */
	private String scenarioVersion = null;

	/**
	 * The logical agent executed against.
	 */
	private ValueHolderInterface logicalAgent = new ValueHolder();

	/**
	 * The name of the logical agent.
	 */
	private String logicalAgentName;

	/**
	 * The priority to start the run scenario.
	 */
	private int priority = 0;

	protected OdiLoadPlanStepRunScenario() {
	}

	OdiLoadPlanStepRunScenario(String pName) {
		this.setName(pName);
	}

	public RestartType getRestartType() {
		return restartType;
	}

	public void setRestartType(RestartType restartType) {
		this.restartType = restartType;
	}

	/**
	 * Returns the tag of the scenario run by this step.
	 * 
	 * @return scenario tag
	 */
	public Tag getScenarioTag() {
		// Returns a fresh object on each call, so the contains check in regenerate depends on
		// Tag's equals and hashCode.
		return new Tag(this.scenarioName, this.scenarioVersion);
	}

	public void setScenarioTag(Tag pScenarioTag) {
		this.scenarioName = pScenarioTag.getName();
		this.scenarioVersion = pScenarioTag.getVersion();
	}

	public OdiContext getContext() {
		return (OdiContext) this.context.getValue();
	}

	public String getContextCode() {
		return this.contextCode;
	}

	public void setContext(OdiContext context) {
		this.context.setValue(context);
		// Keeps contextCode consistent with the holder. A null context clears the code.
		if (context == null) {
			contextCode = null;
		} else {
			contextCode = context.getCode();
		}
	}

	public OdiLogicalAgent getLogicalAgent() {
		return (OdiLogicalAgent) logicalAgent.getValue();
	}

	public String getLogicalAgentName() {
		return logicalAgentName;
	}

	public void setLogicalAgent(OdiLogicalAgent logicalAgent) {
		// Does not touch logicalAgentName. copy sets the two separately.
		this.logicalAgent.setValue(logicalAgent);
	}

	/**
	 * Sets the logical agent name of this step.
	 */
	public void setLogicalAgentName(String agentName) {
		this.logicalAgentName = agentName;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getPriority() {
		return priority;
	}

	@Override
	public void regenerate(RegenerationMode pRegenerationMode,
			IOdiScenarioGenerator pScenarioGenerator) {
		// Always calls the generator; there is no duplicate check here, unlike the three-argument
		// form.
		try {
			// Just regenerate the current scenario.
			if (getScenarioTag().getVersion().equals(LATEST_VERSION_OF_SCENARIO)) {
				pScenarioGenerator.regenerateLatestScenario(getScenarioTag().getName());
			} else {
				pScenarioGenerator.regenerateScenario(this.getScenarioTag());
			}
		} catch (OdiScenarioGeneratorException e) {
			// Turns the checked generator failure into an unchecked one for the caller.
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void regenerate(RegenerationMode pRegenerationMode,
			IOdiScenarioGenerator pScenarioGenerator, Collection<Tag> scenarioTagList) {
		// Each tag is regenerated at most once per pass through the collection.
		if (!scenarioTagList.contains(getScenarioTag())) {
			try {
				// Just regenerate the current scenario.
				if (getScenarioTag().getVersion().equals(LATEST_VERSION_OF_SCENARIO)) {
					pScenarioGenerator.regenerateLatestScenario(getScenarioTag().getName());
				} else {
					pScenarioGenerator.regenerateScenario(this.getScenarioTag());
				}
				// Recorded only after a successful call. A failed tag stays absent, so a later
				// step with the same tag tries again.
				scenarioTagList.add(this.getScenarioTag());
			} catch (OdiScenarioGeneratorException e) {
				// Skip scenarios that cannot be regenerated.
			}
		}
	}

	@Override
	public OdiLoadPlanStepRunScenario copy(boolean generateName) {
		int i = 0;
		String newName = getName();
		if (generateName) { // compile the unique name copy.
			boolean nameExists = true;
			// Same unique-name search as in the other step types. "Run" with sibling "Run_0"
			// yields "Run_1".
			newName = getName() + "_" + i++;
			OdiLoadPlanStepContainer parentStep = (OdiLoadPlanStepContainer) this
					.getParentElement();
			while (nameExists == true) {
				nameExists = false;
				for (OdiLoadPlanStep peerSteps : parentStep.getChildrenSteps()) {
					if (peerSteps.getName().equalsIgnoreCase(newName))
						nameExists = true;
				}
				if (nameExists == true)
					newName = getName() + "_" + i++;
			}
		}
		// The copy shares the agent, context, tag and load plan with this step but is not added to
		// the parent's children.
		OdiLoadPlanStepRunScenario copiedElement = new OdiLoadPlanStepRunScenario(newName);
		copiedElement.setLogicalAgent(getLogicalAgent());
		copiedElement.setLoadPlanNotOwn(getLoadPlan());
		copiedElement.setScenarioTag(getScenarioTag());
		copiedElement.setContext(getContext());
		copiedElement.setException(getException());
		copiedElement.setParentElement(getParentElement());
		copiedElement.setEnabled(isEnabled());
		copiedElement.setExceptionBehavior(getExceptionBehavior());
		copiedElement.setLogicalAgentName(getLogicalAgentName());
		copiedElement.setOrder(getOrder());
		copiedElement.setTimeout(getTimeout());
		copiedElement.setPriority(getPriority());
		copiedElement.setSessionKeywordsAsString(getSessionKeywordsAsString());
		copiedElement.setRestartType(getRestartType());
		copyVariableOverride(copiedElement);
		return copiedElement;
	}
}
