/*
 * Checks a load plan against the repository and collects findings as ValidationRecord entries
 * rather than throwing. validateLoadPlan first matches each plan variable to a repository variable
 * by qualified name, comparing refresh SQL and logical schema. It then walks the step tree and
 * every exception subtree with one work list, calling checkStep on each enabled step. checkStep
 * resolves scenarios, contexts, agents and agent mappings through finders from the shared entity
 * manager. The optional text generator, when set, supplies the expected refresh text; otherwise
 * the variable's own refresh query string is used. Enabled exceptions that no visited step
 * references are reported last.
 */
package oracle.odi.domain.runtime.loadplan;

import java.io.Serializable;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.finder.IOdiVariableFinder;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.OdiScenarioVariable;
import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.domain.runtime.scenario.finder.IOdiScenarioFinder;
import oracle.odi.domain.runtime.variable.VariableType;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiContextualAgentMapping;
import oracle.odi.domain.topology.OdiLogicalAgent;
import oracle.odi.domain.topology.finder.IOdiContextualAgentMappingFinder;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.validation.ValidationMessageHandle;
import oracle.odi.domain.validation.ValidationRecord;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.generation.IOdiVariableTextGenerator;
import oracle.odi.generation.OdiVariableTextGeneratorException;

/**
 * This class validates load plans in the ODI repository.
 * 
 */
public class OdiLoadPlanValidator {
    /**
     * A scenario tag whose version equals this string means the latest version is run. The
     * scenario is then looked up by name only, and no newer-version notice is produced.
     */
    private static final String USE_LATEST_VERSION = "-1";

	/**
	 * Source of every finder used here; the constructor rejects null, so it is set for the
	 * validator's whole life.
	 */
	private IOdiEntityManager odiEntityManager;

    /**
     * Optional; when null, checkVariableRefreshSql compares against the raw refresh query string
     * instead of generated text.
     */
    private IOdiVariableTextGenerator variableTextGenerator;

	/**
	 * Constructs validator with an Entity Manager.
	 *
	 * @param odiEntityManager
	 *            Odi Entity Manager
	 */
	public OdiLoadPlanValidator(IOdiEntityManager odiEntityManager) {
		Assert.notNull(odiEntityManager, "odiEntityManager");
		this.odiEntityManager = odiEntityManager;
	}

	/**
	 * Returns IOdiVariableTextGenerator.
	 *
	 * @return IOdiVariableTextGenerator
	 */
	public IOdiVariableTextGenerator getVariableTextGenerator() {
		return variableTextGenerator;
	}

	/**
	 * Sets IOdiVariableTextGenerator.
	 *
	 * @param variableTextGenerator
	 *            generator used to compute the refresh text of variables
	 */
	public void setVariableTextGenerator(IOdiVariableTextGenerator variableTextGenerator) {
		this.variableTextGenerator = variableTextGenerator;
	}

	/**
	 * Validates load plan.
	 *
	 * @param loadPlan
	 *            load plan to validate
	 * @return validation records
	 */
	public List<ValidationRecord> validateLoadPlan(OdiLoadPlan loadPlan) {
		// Records appear in the order the checks run: variable checks first, then step checks in
		// visit order, then unused exceptions.
		List<ValidationRecord> report = new LinkedList<ValidationRecord>();

		List<OdiLoadPlanVariable> loadPlanVariables = loadPlan.getVariables();
		// Keyed by name for checkStep's scenario variable lookup; a later variable with the same
		// name replaces the earlier entry.
		Map<String, OdiLoadPlanVariable> nameToVariable = new LinkedHashMap<String, OdiLoadPlanVariable>();

		for (OdiLoadPlanVariable odiLoadPlanVariable : loadPlanVariables) {
			String odiLoadPlanVariableName = odiLoadPlanVariable.getName();
			nameToVariable.put(odiLoadPlanVariableName, odiLoadPlanVariable);

			IOdiVariableFinder variableFinder = (IOdiVariableFinder) odiEntityManager.getFinder(OdiVariable.class);
			// A variable not found by qualified name gets LOAD_PLAN_MISSED_VARIABLE, and its SQL
			// and schema checks are skipped.
			OdiVariable variable = variableFinder.findByQualifiedName(odiLoadPlanVariableName);
			if (variable != null) {
				Expression refreshSql = variable.getRefreshQuery();
				if (refreshSql != null) {
					checkVariableRefreshSql(odiLoadPlanVariable, odiLoadPlanVariableName, variable, refreshSql, report);

					// Reported only when both schemas are set and differ; a missing schema on
					// either side gives no record.
					if (variable.getLogicalSchema() != null &&
                            odiLoadPlanVariable.getLogicalSchema() != null &&
							!variable.getLogicalSchema().equals(odiLoadPlanVariable.getLogicalSchema())) {
						ValidationRecord info =
							new ValidationRecord(odiLoadPlanVariable, ValidationMessageHandle.LOAD_PLAN_DIFFERENT_LOGICAL_SCHEMA,
                                                 odiLoadPlanVariableName, odiLoadPlanVariable.getLogicalSchema().getName(),
                                                 variable.getName(), variable.getLogicalSchema().getName());
						report.add(info);
					}
				}
			} else {
				ValidationRecord error = new ValidationRecord(odiLoadPlanVariable, ValidationMessageHandle.LOAD_PLAN_MISSED_VARIABLE,
															  odiLoadPlanVariableName);
				report.add(error);
			}
		}
		// Used as a FIFO queue: add and addAll append at the tail and pop takes from the head, so
		// steps are visited breadth first. Example: root R with children A and B plus exception
		// root E gives the order R, E, A, B.
		Deque<OdiLoadPlanStep> stack = new LinkedList<OdiLoadPlanStep>();

		Collection<OdiLoadPlanException> exceptions = loadPlan.getExceptions();
		// Every exception starts as unused; each visited step that points to one removes it, and
		// what is left at the end is reported.
		Map<Serializable, OdiLoadPlanException> idToException = new LinkedHashMap<Serializable, OdiLoadPlanException>();
		for (OdiLoadPlanException exception : exceptions) {
			idToException.put(exception.getGlobalId(), exception);
			// Exception subtrees are queued ahead of the root's children, so their steps are
			// validated too and can mark other exceptions as used.
			OdiLoadPlanStepSerial step = exception.getRootStep();
			if (step != null) {
				stack.add(step);
			}
		}
		OdiLoadPlanStepSerial rootStep = loadPlan.getRootStep();
		OdiLoadPlanStep currentStep = rootStep;
		while (currentStep != null) {
			// Done before the enabled check, so a disabled step still marks its exception as used.
			// Steps below a disabled step are never visited, so their exception references are not
			// seen.
			if (currentStep.getException() != null) {
				idToException.remove(currentStep.getException().getGlobalId());
			}
			if (currentStep.isEnabled()) {
				checkStep(currentStep, nameToVariable, report);

				// Serial and parallel containers queue all children; a case step queues the root
				// step of each WHEN branch and of the ELSE branch if present.
				if (currentStep instanceof OdiLoadPlanStepContainer) { // Serial, parallel steps
					List<OdiLoadPlanStep> childrenSteps = ((OdiLoadPlanStepContainer) currentStep).getChildrenSteps();
					if (childrenSteps != null && childrenSteps.size() > 0) {
						stack.addAll(childrenSteps);
					}
				} else if (currentStep instanceof OdiLoadPlanStepCase) {
					List<OdiCaseWhen> whenList = ((OdiLoadPlanStepCase) currentStep).getCaseWhenList();
					for (OdiCaseWhen when : whenList) {
						OdiLoadPlanStep step = when.getRootStep();
						stack.add(step);
					}

					OdiCaseElse elseCase = ((OdiLoadPlanStepCase) currentStep).getCaseElse();
					if (elseCase != null) {
						OdiLoadPlanStep step = elseCase.getRootStep();
						stack.add(step);
					}
				}
			}

			// The loop ends once the queue is drained.
			if (stack.isEmpty()) {
				currentStep = null;
			} else {
				currentStep = stack.pop();
			}
		}
		// Remaining exceptions are not referenced by any step
		for (OdiLoadPlanException exception : idToException.values()) {
			// Unused exceptions that are disabled are not reported.
			if (exception.isEnabled()) {
				ValidationRecord info =
					new ValidationRecord(exception, ValidationMessageHandle.LOAD_PLAN_EXCEPTION_ISNT_USED, exception.getName());
				report.add(info);
			}
		}

		return report;
	}

	private void checkVariableRefreshSql(OdiLoadPlanVariable odiLoadPlanVariable, String odiLoadPlanVariableName,
										 OdiVariable variable, Expression refreshSql, List<ValidationRecord> report) {
		String loadPlanVarText = null;
		// A generator failure adds a warning and leaves the text null, which skips the comparison
		// below, so the variable gets no second record.
		if (variableTextGenerator != null) {
			try {
				loadPlanVarText = variableTextGenerator.generateLoadPlanVarText(variable.getVariableId());
			} catch (OdiVariableTextGeneratorException e) {
				ValidationRecord warn =
					new ValidationRecord(odiLoadPlanVariable, ValidationMessageHandle.LOAD_PLAN_COULD_NOT_VALIDATE_SQL,
										 variable.getName());
				report.add(warn);
			}
		} else {
			loadPlanVarText = refreshSql.getAsString();
		}

		// Exact string comparison: any whitespace or case difference counts as a mismatch, and a
		// null SQL text on the plan variable mismatches any non-null expected text.
		if (loadPlanVarText != null && !loadPlanVarText.equals(odiLoadPlanVariable.getSqlText())) {
			ValidationRecord info =
				new ValidationRecord(odiLoadPlanVariable, ValidationMessageHandle.LOAD_PLAN_DIFFERENT_VARIABLE_SQL,
                                     odiLoadPlanVariableName, variable.getName());
			report.add(info);
		}
	}

    private boolean useLatestVersion(String scenarioVersion) {
        return scenarioVersion != null && USE_LATEST_VERSION.equals(scenarioVersion);
    }

    private void checkStep(OdiLoadPlanStep currentStep, Map<String, OdiLoadPlanVariable> nameToVariable,
			List<ValidationRecord> report) {
		if (currentStep instanceof OdiLoadPlanStepRunScenario) {
			OdiLoadPlanStepRunScenario runScenarioStep = (OdiLoadPlanStepRunScenario) currentStep;
			OdiContext currentStepContext = runScenarioStep.getContext();
			// A context or agent that was named but could not be resolved is an error; when no
			// code or name is set, nothing is reported.
			if (runScenarioStep.getContextCode() != null && currentStepContext == null) {
				ValidationRecord error =
					new ValidationRecord(currentStep, ValidationMessageHandle.LOAD_PLAN_CONTEXT_DOESNT_EXIST, runScenarioStep.getName());
				report.add(error);
			}

			OdiLogicalAgent currentLogicalAgent = runScenarioStep.getLogicalAgent();
			if (runScenarioStep.getLogicalAgentName() != null && currentLogicalAgent == null) {
				ValidationRecord error =
					new ValidationRecord(currentStep, ValidationMessageHandle.LOAD_PLAN_LOGICAL_AGENT_DOESNT_EXIST, runScenarioStep
															.getName());
				report.add(error);
			}

			// Needs both objects resolved; fails when no mapping exists for the agent name and
			// context code, or the mapping has no physical agent.
			if (currentLogicalAgent != null && currentStepContext != null) {
				IOdiContextualAgentMappingFinder contextualMappingFinder =
					(IOdiContextualAgentMappingFinder) odiEntityManager.getFinder(OdiContextualAgentMapping.class);

				OdiContextualAgentMapping contextualAgentMapping =
					contextualMappingFinder.findByLogicalAgent(currentLogicalAgent.getName(), currentStepContext.getCode());

				if (contextualAgentMapping == null || contextualAgentMapping.getPhysicalAgent() == null) {
					ValidationRecord error =
						new ValidationRecord(currentStep, ValidationMessageHandle.LOAD_PLAN_MAPPING_IS_MISSED, currentStepContext
																						.getName(), currentLogicalAgent
																						.getName(), runScenarioStep.getName());
					report.add(error);
				}
			}

			Tag scenarioTag = runScenarioStep.getScenarioTag();

			IOdiScenarioFinder scenarioFinder = (IOdiScenarioFinder) odiEntityManager.getFinder(OdiScenario.class);
			OdiScenario scenario = null;

			String scenarioVersion = scenarioTag.getVersion();

            // Version "-1" finds the latest scenario by name; any other version finds the exact
            // tag.
            if (useLatestVersion(scenarioVersion)) {
				scenario = scenarioFinder.findLatestByName(scenarioTag.getName());
			} else {
				scenario = scenarioFinder.findByTag(scenarioTag);
			}

			if (scenario == null) {
				ValidationRecord warning =
					new ValidationRecord(currentStep, ValidationMessageHandle.LOAD_PLAN_SCENARIO_WASNT_FOUND, scenarioTag.getName());
				report.add(warning);
			} else {
				Collection<OdiScenarioVariable> scenarioVariables = scenario.getScenarioVariables();
				// Each scenario variable needs a plan variable of the same name; a missing one is
				// a warning, while a data type mismatch is an error.
				for (OdiScenarioVariable scenarioVariable : scenarioVariables) {
					OdiLoadPlanVariable loadPlanVariable = nameToVariable.get(scenarioVariable.getName());
					if (loadPlanVariable == null) {
						ValidationRecord warning =
							new ValidationRecord(currentStep, ValidationMessageHandle.LOAD_PLAN_MISSED_SCENARIO_VARIABLE,
                                                 scenarioTag.getName(), runScenarioStep.getName(), scenarioVariable.getName());
						report.add(warning);
					} else {
						if (!dataTypeChecked(loadPlanVariable.getDataType(), scenarioVariable.getType())) {
							ValidationRecord error =
								new ValidationRecord(currentStep, ValidationMessageHandle.LOAD_PLAN_VARIABLE_TYPE_MISMATCH,
                                                     scenarioVariable.getName(), loadPlanVariable.getName());
							report.add(error);
						}
					}
				}

				// Example: a tag pinned to version "3" while the latest is "5" adds an information
				// record naming "5"; with "-1", no record is added.
				OdiScenario latestByName = scenarioFinder.findLatestByName(scenarioTag.getName());
                if (!useLatestVersion(scenarioVersion) &&
						!latestByName.getVersion().equals(scenarioVersion)) {
					ValidationRecord information =
						new ValidationRecord(currentStep, ValidationMessageHandle.LOAD_PLAN_SCENARIO_HAS_NEWER_VERSION,
                                             scenarioTag.getName(), runScenarioStep.getName(), latestByName.getVersion());
					report.add(information);
				}
			}
		}
		// Runs for every visited step, not only run-scenario steps.
		checkStepVariables(currentStep, report);
	}

	private void checkStepVariables(OdiLoadPlanStep currentStep, List<ValidationRecord> report) {
		Collection<OdiLoadPlanStepVariable> loadPlanStepVariables = currentStep.getLoadPlanStepVariables();
		for (OdiLoadPlanStepVariable stepVariable : loadPlanStepVariables) {
			// The trim means SQL text made only of spaces counts as missing, so such a refresh
			// flag is an error.
			if (stepVariable.isRefresh() && (stepVariable.getLoadPlanVariable().getSqlText() == null ||
					stepVariable.getLoadPlanVariable().getSqlText().trim().length() == 0)) {
				ValidationRecord error =
					new ValidationRecord(currentStep, ValidationMessageHandle.LOAD_PLAN_REFRESH_WITHOUT_SQL,
                                         stepVariable.getLoadPlanVariable().getName(), currentStep.getName());
				report.add(error);
			}
		}
	}

	private boolean dataTypeChecked(OdiVariable.DataType varType, VariableType scenVarType) {
		// Only the same constant on both sides matches, across the two enums; a null plan data
		// type matches nothing and is reported as a mismatch.
		if ((varType == OdiVariable.DataType.NUMERIC && scenVarType == VariableType.NUMERIC) ||
				(varType == OdiVariable.DataType.LONG_TEXT && scenVarType == VariableType.LONG_TEXT) ||
				(varType == OdiVariable.DataType.SHORT_TEXT && scenVarType == VariableType.SHORT_TEXT) ||
				(varType == OdiVariable.DataType.DATE && scenVarType == VariableType.DATE)) {
			return true;
		}
		return false;
	}

}
