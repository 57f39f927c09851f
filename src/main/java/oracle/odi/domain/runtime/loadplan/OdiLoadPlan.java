package oracle.odi.domain.runtime.loadplan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkRuntimeOdiEntity;
import oracle.odi.domain.flexfields.FlexFieldValueManager;
import oracle.odi.domain.flexfields.IFlexFieldUser;
import oracle.odi.domain.flexfields.IFlexFieldValue;
import oracle.odi.domain.flexfields.IOverridenFlexFieldValue;
import oracle.odi.domain.flexfields.WorkRuntimeFlexFieldValueManager;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.runtime.common.CecBehavior;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstance;
import oracle.odi.domain.runtime.scenario.OdiScenarioFolder;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.texts.ExpText;
import oracle.odi.domain.topology.finder.IOdiFlexFieldFinder;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.OdiVariableCrossRef;
import oracle.odi.generation.IOdiVariableTextGenerator;
import oracle.odi.generation.OdiVariableTextGeneratorException;
import oracle.odi.impexp.smartie.ISmartExportable;
import oracle.odi.internal.util.OdiLogger;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * IOdiEntity implementation for a Load Plan.
 */

public class OdiLoadPlan extends AbstractOdiEntity implements IWorkRuntimeOdiEntity, IExportable, IFlexFieldUser, ISmartExportable, IAuditableFirstClassObject {

	private static final String PARAMETER_NAME = "Name";
	private static final OdiLogger LOGGER = OdiLogger.getLogger(OdiLoadPlan.class);
    public static final int NAME_MAX_LENGTH = 400;
    public static final int SESSION_KEYWORDS_MAX_LENGTH = 250;
    public static final String ROOT_STEP = "root_step";


    public enum SessionLogsBehavior {
        ALWAYS,
        // ALWAYS   • Always keep the session logs.
        NEVER,
        // NEVER    • Never keep the session logs.
        ERROR
        // ERROR    • Only keep the session logs in ERROR.
    }

    public enum SessionStepLogsBehavior {
        BY_SCENARIO_SETTINGS,
        // BY_SCENARIO_SETTINGS   • Keep the session steps logs according to the scenario settings.
        NEVER,
        // NEVER    • Never keep the session steps logs.
        ERROR
        // ERROR    • Only keep the session steps logs in error.
    }

  private Collection<IOverridenFlexFieldValue> overridenFlexFieldValues = new ArrayList<IOverridenFlexFieldValue>();

  private FlexFieldValueManager flexFieldValueManager = new WorkRuntimeFlexFieldValueManager(this)
  {

      protected Collection<IOverridenFlexFieldValue> getOverridenFlexFieldValues()
      {
          return OdiLoadPlan.this.overridenFlexFieldValues;
      }
  };
  private Number loadPlanId;
  /**
   * The Load Plan name
   */
  private String name;
  /**
  *  Default number of days retained for the logs
  */
  private int logHistoryRetainedNbDays = 7;
  /**
   * Default session logs behavior for the scenarios
   */
  private SessionLogsBehavior sessionLogsDefaultBehaviorForScenarios = SessionLogsBehavior.ALWAYS;

  /**
   * Default session steps logs behavior for the scenario steps
   */
  private SessionStepLogsBehavior sessionLogsDefaultBehaviorForScenarioSteps = SessionStepLogsBehavior.BY_SCENARIO_SETTINGS;

  private int taskLogLevel = 5;
  /**
   * Keywords used to categorize the sessions logs, saved as a single String.
   */
  private String sessionKeywordsAsString;



  /**
   * The Document Description
   */
  private ValueHolderInterface description = new ValueHolder();

  /**
   * The Document Scenario Folder
   */
  private ValueHolderInterface scenarioFolder = new ValueHolder();

  private ValueHolderInterface rootStep = new ValueHolder();


  private List<OdiLoadPlanStep>steps = new ArrayList<OdiLoadPlanStep>();

  private List<OdiLoadPlanInstance> instances = new ArrayList<OdiLoadPlanInstance>();

  /**
   * The collection of load plan exceptions.
   */
  private Collection<OdiLoadPlanException> exceptions = new ArrayList<OdiLoadPlanException>();

    /**
     * The collection of load plan variables, when a variable is added the variables referenced
     * by its refresh query are added too.
     * Removed variables are kept in the garbageVariables map.
     */
    private List<OdiLoadPlanVariable> variables = new ArrayList<OdiLoadPlanVariable>();
    /**
     * The variables that have been removed from the variables list, by name.
     * They are reused when a variable with the same name is added again.
     */
    private Map<String, OdiLoadPlanVariable> garbageVariables = new LinkedHashMap<String, OdiLoadPlanVariable>();
    /**
     * Maximum number of concurrent executions of the Load Plan
     */
    private Number maxCecLpr;
    /**
     * When maxCecLPr is reached, CecBehavior gives the behavior you want to adopt for the agent
     */
    private CecBehavior cecLprBehavior;

    /**
     * Polling interval used to check the concurrent executions
     */
    private Number cecLprPollIntv;

	private List<OdiLoadPlanSchedule> loadPlanSchedules = new ArrayList<OdiLoadPlanSchedule>();

	/**
	 * Default constructor.
	 */
	private OdiLoadPlan() {
		super();

	}

    public OdiLoadPlan(String pName) {
        super();
        setName(pName);
        initializeRootStep();
    }


    public OdiLoadPlanException addException(String pName) {
        OdiLoadPlanException ex = new OdiLoadPlanException(pName, this);
        exceptions.add(ex);
        return ex;
    }

    /**
     * Adds an existing exception to the load plan.
     *
     * @param pLoadPlanStepException the exception to add
     */

    protected void addException(OdiLoadPlanException pLoadPlanStepException) {
        Assert.notNull(pLoadPlanStepException, "pLoadPlanStepException");
        exceptions.add(pLoadPlanStepException);
    }

    public void removeException(OdiLoadPlanException pLoadPlanStepException) {
        // Steps that point at this exception are detached first so none keeps a dangling reference
        // once it is removed.
        Collection<OdiLoadPlanStep> referringSteps = pLoadPlanStepException.getReferringSteps();
        for (OdiLoadPlanStep referringStep : referringSteps) {
            referringStep.setException(null);
        }
        exceptions.remove(pLoadPlanStepException);
        // This check comes after the exception's referring steps have already been read, so it
        // does not keep a null argument from failing.
        if (pLoadPlanStepException != null) {
            removeStep(pLoadPlanStepException.getRootStep());

        }
    }


    /**
     * Adds a project variable and the variables referenced by its refresh query
     *
     * @param pVariable  the variable of the project
     * @param pGenerator the generator of the variable refresh text
     * @return The added OdiLoadPlanVariable
     * @throws OdiVariableChangedDatatypeException
     *
     */

    public OdiLoadPlanVariable addVariable(OdiVariable pVariable, IOdiVariableTextGenerator pGenerator) throws OdiVariableChangedDatatypeException, OdiVariableTextGeneratorException {
        Assert.notNull(pVariable, Messages.ERR_LOADPLAN_CANT_ADD_NULL_VARIABLE, new Object[0]);
        Assert.notNull(pGenerator, "pGenerator");

        // Tracks the variables already visited so that refresh queries which reference each other
        // do not recurse forever.
        Collection<OdiVariable> variableAlreadyAddedList = new HashSet<OdiVariable>();
        return addVariableAndSearchVariableXRef(pVariable, pGenerator, variableAlreadyAddedList);
    }

    private OdiLoadPlanVariable addVariableAndSearchVariableXRef(OdiVariable pVariable,
                                                                 IOdiVariableTextGenerator pGenerator,
                                                                 Collection<OdiVariable> variableList
    ) throws OdiVariableTextGeneratorException {
        // Adding a variable with the same qualified name again reuses the existing load plan
        // variable, but a different data type throws.
        OdiLoadPlanVariable lpVar = addLoadPlanVariable(pVariable.getQualifiedName(), pVariable.getDataType(), pVariable.getDescription(), null);
        if (pVariable.getLogicalSchema() != null) lpVar.setLogicalSchema(pVariable.getLogicalSchema());

        if (pVariable.getRefreshQuery() != null) {
            // The generator is never null when reached from addVariable, so this branch serves
            // only other callers of the recursive method.
            if (pGenerator == null) {
                lpVar.setSqlText(pVariable.getRefreshQuery().getAsString());
            } else {
                try {
                    lpVar.setSqlText(pGenerator.generateLoadPlanVarText(pVariable.getVariableId()));
                } catch (OdiVariableTextGeneratorException generatorException) {
                    // Removes the variable before throwing the exception
                    try {
                        // A variable whose refresh text could not be generated is removed again so
                        // that no half-built variable stays in the plan.
                        removeVariable(lpVar);
                    } catch (OdiLoadPlanVariableUsedException variableUsedException) {
                        //  Not possible
                        LOGGER.debug(variableUsedException, "Variable couldn't be removed");
                    }
                    throw generatorException;
                }
            }
        }
        // The variable is marked as visited before recursing so that a cycle in the cross
        // references stops here.
        variableList.add(pVariable);
        if (pVariable.getRefreshQuery() != null && pVariable.getRefreshQuery().getCrossRefs() != null) {
            for (CrossRef xref : pVariable.getRefreshQuery().getCrossRefs()) {
                if (xref instanceof OdiVariableCrossRef) {
                    OdiVariable referencedVar = ((OdiVariableCrossRef) xref).getReferencedObject();
                    if (!variableList.contains(referencedVar)) {
                        addVariableAndSearchVariableXRef(referencedVar, pGenerator, variableList);
                    }
                }
            }
        }
        return lpVar;
    }


    /**
     * Add a variable named by the first parameter
     *
     * @param pVariableName
     * @param pDataType
     * @param pDescription
     * @param pGenerator    not used
     * @return The added OdiLoadPlanVariable
     * @throws OdiVariableChangedDatatypeException
     */

    public OdiLoadPlanVariable addLoadPlanVariable(String pVariableName, OdiVariable.DataType pDataType, String pDescription, IOdiVariableTextGenerator pGenerator) throws OdiVariableChangedDatatypeException {

        // Names are matched exactly through equals, so names that differ only in case count as
        // separate variables.
        OdiLoadPlanVariable _odiLpVar = getVariableIfExistsInLoadPlan(pVariableName);

        if (_odiLpVar == null) {
            OdiLoadPlanVariable var;

            // Reuses the variable from the "garbage variables" if it was removed before
            if (garbageVariables.containsKey(pVariableName)) {
                var = garbageVariables.remove(pVariableName);
            } else {
                var = new OdiLoadPlanVariable(pVariableName);
            }
            variables.add(var);
            var.setLoadPlan(this);
            var.setDataType(pDataType);
            var.setDescription(pDescription);
            return var;
        } else {
            // An existing variable may not change its data type, since CASE conditions store
            // values in the format of that type.
            if (_odiLpVar.getDataType() != pDataType) {
                throw new OdiVariableChangedDatatypeException();
            } else {
                _odiLpVar.setDescription(pDescription);

                return _odiLpVar;
            }
        }
    }

    public OdiLoadPlanVariable getVariableIfExistsInLoadPlan(String pLoadPlanVariableName) {
        Iterator<OdiLoadPlanVariable> varArray = variables.iterator();
        while (varArray.hasNext()) {
            OdiLoadPlanVariable _odiLoadPlanVariable = varArray.next();

            if (_odiLoadPlanVariable.getName().equals(pLoadPlanVariableName)) {
                return _odiLoadPlanVariable;
            }
        }
        return null;
    }
    

	/**
	 * Removes a variable from the current Load Plan, together with the steps using it
	 *
	 * @param pLoadPlanVariable
	 * @throws OdiLoadPlanVariableUsedException
	 */

	public void removeVariable(OdiLoadPlanVariable pLoadPlanVariable) throws OdiLoadPlanVariableUsedException {
        // Removing a variable first drops every CASE step that tests it and every step override of
        // it, then parks it in garbageVariables.
        if (!getVariables().contains(pLoadPlanVariable)) {
            // The variable isn't in the Load Plan
            throw new IllegalArgumentException();
        }
        
        // Removes the StepCase and Overridden variables (contained in the step root steps)
        for (OdiLoadPlanStepCase stepCase : pLoadPlanVariable.getStepCaseUsage()) {
            ((OdiLoadPlanStepContainer)stepCase.getParentElement()).removeStep(stepCase);
        }

        for (OdiLoadPlanStepVariable stepVar : pLoadPlanVariable.getVariableOverridenUsages()) {
            stepVar.getLoadPlanStep().removeVariable(stepVar);
        }

        variables.remove(pLoadPlanVariable);
        // keep the removed variable in the "garbage variables" so it can be reused
        garbageVariables.put(pLoadPlanVariable.getName(), pLoadPlanVariable);
    }

	/**
	 * Defines the Scenario Folder
	 * @param pScenarioFolder
	 */
	public void setScenarioFolder(OdiScenarioFolder pScenarioFolder) {
		scenarioFolder.setValue(pScenarioFolder);
	}

	/**
	 * Gets the Scenario Folder
	 * @return the scenario folder
	 */
	public OdiScenarioFolder getScenarioFolder() {
		return (OdiScenarioFolder)scenarioFolder.getValue();
	}

    /**
	 * Returns the internal id.
	 *
	 * @return internal id.
	 */
	public Serializable getInternalId() {
		return getLoadPlanId();
	}

    // Flexfield management
    /**
     * {@inheritDoc}
     */
    public Collection<IFlexFieldValue> getFlexFieldsValues() {
        return flexFieldValueManager.getFlexFieldValues();
    }

    /**
     * {@inheritDoc}
     */
    public void initFlexFields(IOdiFlexFieldFinder odiFlexFieldFinder) {
        flexFieldValueManager.initFlexFields(odiFlexFieldFinder);
    }

    /**
     * Removes the step from the internal list
     *
     * @param pStep the step to remove
     */
    /*package*/  void removeStep(OdiLoadPlanStep pStep) {
        // Removal recurses through container children and through the root steps of CASE branches,
        // the reverse of addStep.
        steps.remove(pStep);

        if (pStep instanceof OdiLoadPlanStepContainer) {
            for (OdiLoadPlanStep child : ((OdiLoadPlanStepContainer) pStep).getChildrenSteps()) {
                removeStep(child);
            }
        }
        if (pStep instanceof OdiLoadPlanStepCase) {
            for (OdiCaseWhen caseWhen : ((OdiLoadPlanStepCase) pStep).getCaseWhenList()) {
                removeStep(caseWhen.getRootStep());
            }

            if (((OdiLoadPlanStepCase) pStep).getCaseElse() != null) {
                removeStep(((OdiLoadPlanStepCase) pStep).getCaseElse().getRootStep());
            }
        }
    }

    /**
     * Add the step in the internal list
     *
     * @param pStep the step to add
     */
    /*package*/ void addStep(OdiLoadPlanStep pStep) {
        // Duplicates are skipped, but children are still walked so that a subtree re-added after
        // changes gets registered.
        if (!steps.contains(pStep)) {
            steps.add(pStep);
        }

        if (pStep instanceof OdiLoadPlanStepContainer) {
            for (OdiLoadPlanStep child : ((OdiLoadPlanStepContainer) pStep).getChildrenSteps()) {
                addStep(child);
            }
        }
        if (pStep instanceof OdiLoadPlanStepCase) {
            for (OdiCaseWhen caseWhen : ((OdiLoadPlanStepCase) pStep).getCaseWhenList()) {
                addStep(caseWhen.getRootStep());

            }

            if (((OdiLoadPlanStepCase) pStep).getCaseElse() != null) {
                addStep(((OdiLoadPlanStepCase) pStep).getCaseElse().getRootStep());
            }
        }
    }

    public OdiLoadPlanStepSerial getRootStep() {
        return (OdiLoadPlanStepSerial) rootStep.getValue();
    }

	/**
	 * Gets the loadPlanId property.
	 * <p>
	 * UID of the Load Plan.
	 * </p>
	 *
	 * @return Returns the loadPlanId property.
	 */
	public Number getLoadPlanId( ) {
		return loadPlanId;
	}

	/**
	 * Gets the name property.
	 * <p>
	 * Name of the Load Plan.
	 * </p>
	 *
	 * @return Returns the name property.
	 */
	public String getName( ) {
		return name;
	}

	/**
	 * Sets the name property.
	 * <p>
	 * Name of the Load Plan.
	 * </p>
	 *
	 * @param pName the new name to set.
	 */
	public void setName(String pName ) {

        Assert.hasText(pName, PARAMETER_NAME);
        Assert.isTrue(pName.length() <= NAME_MAX_LENGTH, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH, PARAMETER_NAME, NAME_MAX_LENGTH);
        name = pName;

	}

    public String getSessionKeywordsAsString() {
        return sessionKeywordsAsString;
    }

    public void setSessionKeywordsAsString(String sessionKeywordsAsString) {
        this.sessionKeywordsAsString = sessionKeywordsAsString;
    }

    public SessionLogsBehavior getSessionLogsDefaultBehaviorForScenarios() {
        return sessionLogsDefaultBehaviorForScenarios;
    }

    public void setSessionLogsDefaultBehaviorForScenarios(SessionLogsBehavior sessionLogsDefaultBehaviorForScenarios) {
        this.sessionLogsDefaultBehaviorForScenarios = sessionLogsDefaultBehaviorForScenarios;
    }

    public SessionStepLogsBehavior getSessionLogsDefaultBehaviorForScenarioSteps() {
        return sessionLogsDefaultBehaviorForScenarioSteps;
    }

    public void setSessionLogsDefaultBehaviorForScenarioSteps(SessionStepLogsBehavior sessionLogsDefaultBehaviorForScenarioSteps) {
        this.sessionLogsDefaultBehaviorForScenarioSteps = sessionLogsDefaultBehaviorForScenarioSteps;
    }

    public int getLogHistoryRetainedNbDays() {
        return logHistoryRetainedNbDays;
    }

    public void setLogHistoryRetainedNbDays(int logHistoryRetainedNbDays) {
        this.logHistoryRetainedNbDays = logHistoryRetainedNbDays;
    }

    public int getTaskLogLevel() {
        return taskLogLevel;
    }

    public void setTaskLogLevel(int taskLogLevel) {
        this.taskLogLevel = taskLogLevel;
    }

    /**
     * Gets the description property.
     *
     * @return Returns the description property.
     */
   public String getDescription()
   {
     return ExpText.getText(description);
   }

   /**
    * Sets the description property.
    *
    * @param pDescription the new description to set.
    */
   public void setDescription(String pDescription)
   {
     ExpText.setText(description, pDescription);
   }

    public Collection<OdiLoadPlanException> getExceptions() {
        return Collections.unmodifiableCollection(exceptions);
    }

    public List<OdiLoadPlanInstance> getInstances() {
        return Collections.unmodifiableList(instances);
    }

    public List<OdiLoadPlanVariable> getVariables() {
        return Collections.unmodifiableList(variables);
    }

	public List<OdiLoadPlanSchedule> getLoadPlanSchedules() {
		return Collections.unmodifiableList(loadPlanSchedules);
	}

	private void initializeRootStep() {
		// Creating a new root step clears the flat step list, so any steps added earlier are
		// dropped from it.
		final OdiLoadPlanStepSerial root = new OdiLoadPlanStepSerial(OdiLoadPlan.ROOT_STEP);
		root.setLoadPlan(this);
		this.rootStep.setValue(root);
		steps.clear();
		steps.add(root);
	}

	/**
	 * Moves the step into the stepContainer.
	 *
	 * @param pStepToMove     The step to move
	 * @param pTargetContainer The step container where to move pStepToMove
	 */


	public void moveStepIntoStepContainer(OdiLoadPlanStep pStepToMove, OdiLoadPlanStepContainer pTargetContainer) {
		// Detaching from the source stepContainer
        final OdiLoadPlanStepContainer parent = (OdiLoadPlanStepContainer) pStepToMove.getParentElement();
        // Detaching happens before the append so the step never sits in two containers at once.
        parent.removeStep(pStepToMove);
        pTargetContainer.addStepToEnd(pStepToMove);
        
    }

    public IRepositoryEntity getSecurityContainer() {
        return null;
    }

    public Number getMaxCecLpr() {
        return maxCecLpr;
    }

    public void setMaxCecLpr(Number maxCecLpr) {
        this.maxCecLpr = maxCecLpr;
    }

    public CecBehavior getCecLprBehavior() {
        return cecLprBehavior;
    }

    public void setCecLprBehavior(CecBehavior cecLprBehavior) {
        this.cecLprBehavior = cecLprBehavior;
    }

    public Number getCecLprPollIntv() {
        return cecLprPollIntv;
    }

    public void setCecLprPollIntv(Number cecLprPollIntv) {
        this.cecLprPollIntv = cecLprPollIntv;
    }

    public List<OdiLoadPlanStep> getSteps() {
        // Unlike the other getters, this returns the live list, so changes made by callers affect
        // the plan's step index.
        return steps;
    }

    public void setSteps(List<OdiLoadPlanStep> steps) {
        this.steps = steps;
    }
}
