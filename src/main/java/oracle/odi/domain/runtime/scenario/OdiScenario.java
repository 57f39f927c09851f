package oracle.odi.domain.runtime.scenario;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import oracle.odi.adapter.OdiAdapter;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkRuntimeOdiEntity;
import oracle.odi.domain.adapter.project.IScenario;
import oracle.odi.domain.flexfields.FlexFieldValueManager;
import oracle.odi.domain.flexfields.IFlexFieldUser;
import oracle.odi.domain.flexfields.IFlexFieldValue;
import oracle.odi.domain.flexfields.IOverridenFlexFieldValue;
import oracle.odi.domain.flexfields.WorkRuntimeFlexFieldValueManager;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.runtime.common.CecBehavior;
import oracle.odi.domain.runtime.common.IExecutable;
import oracle.odi.domain.runtime.common.IExecutableSequence;
import oracle.odi.domain.runtime.common.IExecutableStep;
import oracle.odi.domain.runtime.common.IExecutableVariable;
import oracle.odi.domain.runtime.common.SessionRestartType;
import oracle.odi.domain.runtime.sequence.SequenceType;
import oracle.odi.domain.runtime.step.StepType;
import oracle.odi.domain.runtime.variable.ValuePersistence;
import oracle.odi.domain.runtime.variable.VariableType;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.texts.ExpText;
import oracle.odi.domain.topology.finder.IOdiFlexFieldFinder;
import oracle.odi.domain.util.Assert;
import oracle.odi.impexp.smartie.ISmartExportable;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Represents a Scenario
 *
 * <p>
 * A Scenario is generated from one of the following components:
 * 
 * <ul>
 * <li>an Interface</li>
 * <li>a Package</li>
 * <li>a Procedure</li>
 * <li>a Variable</li>
 * <li>a Mapping</li>
 * </ul>
 * 
 * A Scenario is identified by the Name and Version of its Tag.
 */
public final class OdiScenario extends AbstractOdiEntity implements IWorkRuntimeOdiEntity, IExportable, IFlexFieldUser, ISmartExportable, IScenario, IExecutable, IAuditableFirstClassObject {

    private Number scenarioId;

    private int snapshotNumber;
    private Number sourcePopId;
    private Number sourceTrtId;
    private Number sourcePackageId;
    private Number sourceVarId;
    private Number sourceMappingId;
    private Number scenarioDeploySpecId;
    private Tag tag;
    private String extVersion;
    private ValueHolderInterface description = new ValueHolder();

    // ODI Scenario Variables
    private Collection<OdiScenarioVariable> scenarioVariables = new ArrayList<OdiScenarioVariable>();

    // ODI Scenario Sequences
    private Collection<OdiScenarioSequence> scenarioSequences = new ArrayList<OdiScenarioSequence>();

    // ODI Scenario Reports
    private List<OdiScenarioReport> scenarioReports = new ArrayList<OdiScenarioReport>();

    /**
     * All prompt parameters are used unless set otherwise.
     */
    private PromptParamType promptParamType = PromptParamType.USE_ALL;

    private Number maxCecSess;

    public enum PromptParamType
    {
        USE_SELECTED, // Using params selected in prompt dialog
        USE_NONE, //Using none of the params in execution
        USE_ALL; //Using all the params - Default
    }

    private CecBehavior cecSessBehavior;

    private Number cecSessPollIntv;

    private String isMaterialized;

    private static final Comparator<OdiScenarioReport> BY_RUN_NUMBER_SCENARIO_REPORT_COMPARATOR = new Comparator<OdiScenarioReport>() {
        public int compare(OdiScenarioReport scenarioReport1, OdiScenarioReport scenarioReport2) {
            // Subtracting execution numbers orders reports ascending, e.g. runs 3 and 1 give 2,
            // putting run 1 first; the subtraction can overflow if the numbers are far apart in
            // sign.
            return scenarioReport1.getScenarioExecutionNumber() - scenarioReport2.getScenarioExecutionNumber();
        }
    };

	//Flexfield related properties
    private Collection<IOverridenFlexFieldValue> overridenFlexFieldValues = new ArrayList<IOverridenFlexFieldValue>();
    private FlexFieldValueManager flexFieldValueManager = new WorkRuntimeFlexFieldValueManager(this) {
		protected Collection<IOverridenFlexFieldValue> getOverridenFlexFieldValues() {
			return OdiScenario.this.overridenFlexFieldValues;
		}
	};

    // ODI Scenario Steps
    private List<OdiScenarioStep> scenarioSteps = new ArrayList<OdiScenarioStep>();
    // ODI Scenario Schedules
    private List<OdiScenarioSchedule> scenarioSchedules = new ArrayList<OdiScenarioSchedule>();

    /**
     * Reference on folder. 
     */
    private ValueHolderInterface scenarioFolder = new ValueHolder();

	private SessionRestartType restartType = null;
	
    /**
     * Creates an ODI Scenario
     */
    private OdiScenario() {
    }

    public OdiScenario(Tag pTag) {
        // A new scenario starts at snapshot 1.
        snapshotNumber = 1;
        setTag(pTag);
    }

    public Tag getTag() {
        return tag;
    }

    public String getName() {
        return getTag().getName();
    }

    public String getVersion() {
        return getTag().getVersion();
    }

    /**
     * Returns the technical identifier of the Scenario.
     * 
     * @return The Scenario identifier as a <code>Number</code>.
     */
    public Number getScenarioId() {
        return scenarioId;
    }

	public boolean isInstanceLevelSecurityNeeded() {
		return true;
	}

    /**
     * Returns the text describing the Scenario
     * 
     * @return The text describing the Scenario.
     */
    public String getDescription() {
        return ExpText.getText(description);
    }

    /**
     * Returns Internal Id of current entity that is the Scenario Id.
     * 
     * @return the Internal Id, i.e the Scenario Id
     */
    public Serializable getInternalId() {
        return getScenarioId();
    }

    /**
     * Returns the collection of Scenario Variables of the Scenario.
     * 
     * @return A collection of Scenario Variables.
     */
    public Collection<OdiScenarioVariable> getScenarioVariables() {
        return Collections.unmodifiableCollection(this.scenarioVariables);
    }

    /**
     * Returns the collection of Scenario Sequences of the Scenario.
     * 
     * @return A collection of Scenario Sequences.
     */
    public Collection<OdiScenarioSequence> getScenarioSequences() {
        return Collections.unmodifiableCollection(this.scenarioSequences);
    }

    /**
     * Returns the collection of Scenario Schedules of the Scenario.
     * 
     * @return A collection of Scenario Schedules.
     */
    public Collection<OdiScenarioSchedule> getScenarioSchedules() {
        return Collections.unmodifiableCollection(this.scenarioSchedules);
    }

    /**
     * Returns the reports list sorted by execution number.
     */

    public List<OdiScenarioReport> getScenarioReports() {
        // The result is a sorted copy, so callers never see or change the stored order; a null
        // report list yields an empty list.
        ArrayList<OdiScenarioReport> result = new ArrayList<OdiScenarioReport>();
        if (scenarioReports != null) { result.addAll(scenarioReports); }
        Collections.sort(result, BY_RUN_NUMBER_SCENARIO_REPORT_COMPARATOR);
        return Collections.unmodifiableList(result);
    }

    /**
     * Method getSourceComponentId
     * 
     * @return Serializable
     */
    public Serializable getSourceComponentId() {
        // The checks run in a fixed order, so if several source ids were set the interface id
        // wins; the setters below clear the others, so normally only one is non-null.
        if (this.wasGeneratedFromInterface()) return this.getSourcePopId();
        else if (this.wasGeneratedFromVariable()) return this.getSourceVarId();
        else if (this.wasGeneratedFromPackage()) return this.getSourcePackageId();
        else if (this.wasGeneratedFromUserProcedure()) return this.getSourceTrtId();
        else if (this.wasGeneratedFromMapping()) return this.getSourceMappingId();
        else return null;
    }

    /**
     * Method getSourceComponentClass
     * 
     * @return Class
     */
    public Class getSourceComponentClass() {
        // Keep this order in step with getSourceComponentId so the returned class matches the
        // returned id.
        if (this.wasGeneratedFromInterface()) return OdiInterface.class;
        else if (this.wasGeneratedFromVariable()) return OdiVariable.class;
        else if (this.wasGeneratedFromPackage()) return OdiPackage.class;
        else if (this.wasGeneratedFromUserProcedure()) return OdiUserProcedure.class;
        else if (this.wasGeneratedFromMapping()) return Mapping.class;
        else return null;
    }

    /**
     * @return <code>true</code> if the Scenario was generated from an Interface,
     *         <code>false</code> otherwise
     */
    public boolean wasGeneratedFromInterface() {
        return getSourcePopId() != null;
    }

    /**
     * @return <code>true</code> if the Scenario was generated from a Package,
     *         <code>false</code> otherwise
     */
    public boolean wasGeneratedFromPackage() {
        return (getSourcePackageId() != null);
    }

    /**
     * @return <code>true</code> if the Scenario was generated from a Variable
     *         <code>false</code> otherwise
     */
    public boolean wasGeneratedFromVariable() {
        return getSourceVarId() != null;
    }

    /**
     * @return <code>true</code> if the Scenario was generated from a User
     *         Procedure, <code>false</code> otherwise
     */
    public boolean wasGeneratedFromUserProcedure() {
        return getSourceTrtId() != null;
    }

    /**
     * Method getSourcePopId
     * 
     * @return Number
     */
    public Number getSourcePopId() {
        return sourcePopId;
    }

    /**
     * Method getSourceTrtId
     * 
     * @return Number
     */
    public Number getSourceTrtId() {
        return sourceTrtId;
    }

    /**
     * Method getSourcePackageId
     * 
     * @return Number
     */
    public Number getSourcePackageId() {
        return sourcePackageId;
    }

    /**
     * Method getSourceVarId
     * 
     * @return Number
     */
    public Number getSourceVarId() {
        return sourceVarId;
    }

    /**
     * Method getSourceMappingId
     * 
     * @return Number
     */
    public Number getSourceMappingId() {
        return sourceMappingId;
    }

    /**
     * Method getSecurityContainer
     * 
     * @return IRepositoryEntity
     */
    public IRepositoryEntity getSecurityContainer() {
        // No secure container for OdiScenario
        return null;
    }

	public Collection<IFlexFieldValue> getFlexFieldsValues() {
		return this.flexFieldValueManager.getFlexFieldValues();
	}

	public void initFlexFields( IOdiFlexFieldFinder pOdiFlexFieldFinder) {
		this.flexFieldValueManager.initFlexFields(pOdiFlexFieldFinder);	
	}

    /**
     * Changes the folder of the scenario.
     * 
     * @param pScenarioFolder The new folder
     */
    void setScenarioFolder( OdiScenarioFolder pScenarioFolder ) {
        this.scenarioFolder.setValue(pScenarioFolder);
    }

    /**
     * Returns the folder containing this scenario.
     * 
     * @return The folder containing this scenario
     */
    public OdiScenarioFolder getScenarioFolder() {
        return (OdiScenarioFolder) ValueHolderHelper.getValue(this.scenarioFolder);
    }

    /**
     * @param pDeploySpecId
     */
	public void setScenarioDeploySpecId(Number pDeploySpecId) {
        this.scenarioDeploySpecId = pDeploySpecId;
	}
	
    /**
     * getScenarioDeploySpecId
     * @return the deployment specification identifier
     */
	public Number getScenarioDeploySpecId() {
		return scenarioDeploySpecId;
	}

	public int getSnapshotNumber() {
        return this.snapshotNumber;
	}
    
    /**
     * @param pSnapshotNumber
     */
    public void setSnapshotNumber(
            int pSnapshotNumber) {
        this.snapshotNumber = pSnapshotNumber;
    }

	public void setSourceInterfaceId(Number pSourceInterfaceId) {
		// Clearing first keeps at most one source id set; passing null leaves the scenario with no
		// source component at all.
		resetSourceComponentId();
		this.sourcePopId = pSourceInterfaceId;
	}

	public void setSourceProcedureId(Number pSourceProcedureId) {
		resetSourceComponentId();
		this.sourceTrtId = pSourceProcedureId;
	}

	public void setSourcePackageId(Number pSourcePackageId) {
		resetSourceComponentId();
		this.sourcePackageId = pSourcePackageId;
	}

	public void setSourceVariableId(Number pSourceVariableId) {
		resetSourceComponentId();
		this.sourceVarId = pSourceVariableId;
	}

	public void setSourceMappingId(Number pSourceMappingId) {
		resetSourceComponentId();
        this.sourceMappingId = pSourceMappingId;
	}

	/**
     * Clears all source component identifiers, so that only one is set at a time.
	 */
	private void resetSourceComponentId() {
		// Every wasGeneratedFrom check depends on only one of these ids being non-null.
		this.sourcePopId = null;
		this.sourceTrtId = null;
		this.sourcePackageId = null;
		this.sourceVarId = null;
		this.sourceMappingId = null;
	}

    /**
     * Sets the text describing the Scenario
     * 
     * @param pDescription The text describing the Scenario
     */
    public void setDescription(String pDescription) {
        ExpText.setText(description, pDescription);
    }

    /**
     * Changes the Tag of the Scenario.
     * 
     * @param pTag The new Tag
     */
    public void setTag(Tag pTag) {
        // A scenario's name and version come from its tag, so a null tag is rejected.
        Assert.notNull(pTag);
        tag = pTag;
    }

    /**
     * Returns the ODI Scenario Steps of the Scenario, sorted by step number.
     * <p>
     * 
     * @return An unmodifiable sorted list of Scenario Steps
     */
    public List<OdiScenarioStep> getScenarioSteps() {

        Comparator<OdiScenarioStep> BY_STEP_NUMBER_STEP_COMPARATOR = new Comparator<OdiScenarioStep>() {

            public int compare(OdiScenarioStep s1, OdiScenarioStep s2) {
                // Ascending by step number, e.g. steps 5 and 2 give 3, so step 2 comes first;
                // equal numbers keep their stored order because the sort is stable.
                return s1.getStepNumber() - s2.getStepNumber();
            }
        };

        // Sorting a copy leaves the persistent list untouched; the returned list is unmodifiable,
        // so steps must be added through addScenarioStep.
        List<OdiScenarioStep> steps = new ArrayList<OdiScenarioStep>(this.scenarioSteps);
        Collections.sort(steps, BY_STEP_NUMBER_STEP_COMPARATOR);
        return Collections.unmodifiableList(steps);

    }

    /**
     * Adds the specified ODI Scenario Variable to the Scenario.
     * <p>
     * 
     * @param pScenarioVariable
     */
    public void addScenarioVariable(OdiScenarioVariable pScenarioVariable) {
        // Verify pScenarioVariable
        Assert.notNull(pScenarioVariable, "pScenarioVariable");
        // A variable already owned by a scenario cannot be moved here; its owner is set before it
        // is added to the collection.
        Assert.isTrue(pScenarioVariable.getScenario() == null, Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED, new Object[] { "ScenarioVariable", "Scenario" });

        pScenarioVariable.setScenario(this);
        this.scenarioVariables.add(pScenarioVariable);
    }

    /**
     * Adds the specified ODI Scenario Step to the Scenario.
     * <p>
     * 
     * @param pScenarioStep
     */
    public void addScenarioStep(OdiScenarioStep pScenarioStep) {
        // Verify pScenarioStep
        Assert.notNull(pScenarioStep, "pScenarioStep");
        // Same ownership rule as variables: a step already owned by a scenario is rejected rather
        // than moved.
        Assert.isTrue(pScenarioStep.getScenario() == null, Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED, new Object[] { "ScenarioStep", "Scenario" });

        pScenarioStep.setScenario(this);
        this.scenarioSteps.add(pScenarioStep);
    }

    /**
     * Adds the specified ODI Scenario Sequence to the Scenario.
     * <p>
     * 
     * @param pScenarioSequence
     */
    public void addScenarioSequence(OdiScenarioSequence pScenarioSequence) {
        // Verify pScenarioSequence
        Assert.notNull(pScenarioSequence, "pScenarioSequence");
        // Same ownership rule: a sequence already owned by a scenario is rejected.
        Assert.isTrue(pScenarioSequence.getScenario() == null, Messages.ERR_GENERAL_PARAMETER_CANT_BE_MOVED, new Object[] { "ScenarioSequence", "Scenario" });

        pScenarioSequence.setScenario(this);
        this.scenarioSequences.add(pScenarioSequence);
    }

    /**
     * Remove the children of the scenario
     * return void
     */
    public void clearContent() {
        // Each child collection is cleared in place; the children's back-references to this
        // scenario are not reset here.
        if (scenarioSteps != null) {
            scenarioSteps.clear();
        }

        if (scenarioVariables != null) {
            scenarioVariables.clear();
        }

        if (scenarioSequences != null) {
            scenarioSequences.clear();
        }

        if (scenarioReports != null) {
            scenarioReports.clear();
        }

        if (scenarioSchedules != null) {
            scenarioSchedules.clear();
        }
    }

    /**
     * getDomainInterfaceType
     * 
     * @return String
     */
    public String getDomainInterfaceType() {
        return IScenario.class.getName();
    }
    
    public String getQualifiedName() {
        // Fails with NullPointerException if the scenario is not yet in a folder.
        return this.getScenarioFolder().getName() + "." + this.getName();
    }

    /**
     * @return <code>true</code> if the Scenario was generated from a Mapping, <code>false</code> otherwise
     */
    public boolean wasGeneratedFromMapping() {
        return (getSourceMappingId() != null);
    }
    
    /**
     *  Interface method to public API.
     */
    public IExecutableStep createStep(int stepNumber, String stepName, StepType stepType) {
		OdiScenarioStep step = new OdiScenarioStep(stepNumber, stepName, stepType);
		this.addScenarioStep(step);
		return step;
	}
	
    /**
     *  Interface method to public API.
     */
	public IExecutableStep addStep(IExecutableStep step) {
		// Only OdiScenarioStep instances are accepted; any other step type returns null without
		// being added.
		if(step instanceof OdiScenarioStep) {
			//check for an existing step with the same name - if found, the step is not added
			for (Iterator<OdiScenarioStep> iterator = getScenarioSteps().iterator(); iterator.hasNext();) {
				OdiScenarioStep st = iterator.next();
				// On a name clash the passed step is returned unchanged but not added, so callers
				// cannot tell a skip from an add by the return value.
				if(st.getName().equals(step.getName())) {
					return step;//duplicate found - so no adding
				}
			}
			this.addScenarioStep((OdiScenarioStep)step);
			return step;
		}
		return null;
	}
	
	/**
     *  Interface method to public API.
     */
    public IExecutableSequence createSequence(String seqName, int incValue, String colName, String logicalSchemaName, int maxValue, String nativeName, String rowFilter, String tableName, SequenceType seqType) {
		OdiScenarioSequence seq = new OdiScenarioSequence(seqName);
		seq.setIncrementValue(incValue);
		seq.setColumnName(colName);
		seq.setLogicalSchemaName(logicalSchemaName);
		seq.setMaxValue(maxValue);
		seq.setNativeSequenceName(nativeName);
		seq.setRowFilter(rowFilter);
		seq.setTableName(tableName);
		seq.setType(seqType);
		this.addScenarioSequence(seq);
	    return seq;
	}
	
    /**
     *  Interface method to public API.
     */
	public IExecutableVariable createVariable(String varName, VariableType varType, Object defaultVal, String desc, boolean isReadOnly, ValuePersistence valPersistence, Number order) {
		OdiScenarioVariable var = new OdiScenarioVariable(varName, varType);
		var.setDefaultValue(defaultVal);
		var.setDescription(desc);
		var.setReadOnly(isReadOnly);
		var.setValuePersistence(valPersistence);
		var.setVariableOrder(order);
		//remove any existing variable with the same name
		removeScenarioVariable(varName);
		this.addScenarioVariable(var);
	    return var;
	}
	
	private void removeScenarioVariable(String varName) {
		for (Iterator<OdiScenarioVariable> iterator = scenarioVariables.iterator(); iterator.hasNext();) {
			OdiScenarioVariable scenVar = iterator.next();
			// Uses the iterator's remove so that every match is removed during the loop without a
			// concurrent modification error.
			if(scenVar.getName().equals(varName)) {
				iterator.remove();
			}
		}
	}
	
	/**
     *  Interface method to public API.
     */
	public List<IExecutableStep> getSteps() {
		// Copies the sorted steps into a modifiable list typed for the public interface.
		List<IExecutableStep> result = new ArrayList<IExecutableStep>();
		List<OdiScenarioStep> steps = getScenarioSteps();
		for (Iterator<OdiScenarioStep> iterator = steps.iterator(); iterator.hasNext();) {
			OdiScenarioStep step = iterator.next();
			result.add(step);
		}
		return result;
	}

    /**
     * Retrieve the deployment specification used by the scenario
     * @return the deployment specification, or null if none
     */
    public MapPhysicalDesign getScenarioDeploySpec(OdiInstance odiInstance)
	{
      MapPhysicalDesign deploySpec = null;

      // Without a deploy spec id or an instance, the lookup is skipped and null is returned.
      if(scenarioDeploySpecId != null && odiInstance != null)
	  {
		IOdiEntityManager	em = odiInstance.getTransactionalEntityManager();
		// The lookup uses the source mapping id together with the deploy spec id, so a scenario
		// not generated from a mapping passes a null mapping id.
		deploySpec = OdiAdapter.findPhysicalDesignById(em, getSourceMappingId(), getScenarioDeploySpecId());
	  }
      return deploySpec;
	}
	
    /**
     * @return PromptParamType
     */
	public PromptParamType getPromptParamType() {
		return promptParamType;
	}
	
	/**
	 * @return void
	 * @param PromptParamType
	 */
	public void setPromptParamType(PromptParamType promptParamType) {
		this.promptParamType = promptParamType;
	}


	public Number getMaxCecSess() {
		return this.maxCecSess;
	}
	
	/**
	 * @return void
	 * @param Number
	 */
	public void setMaxCecSess(Number maxCecSess) {
		this.maxCecSess = maxCecSess;
	}

	/**
	 * @return CecBehavior
	 */
	public CecBehavior getCecSessBehavior() {
		return this.cecSessBehavior;
	}


	/**
	 * @return void
	 * @param CecBehavior
	 */
	public void setCecSessBehavior(CecBehavior cecSessBehavior) {
		this.cecSessBehavior = cecSessBehavior;
	}

	/**
	 * @return Number
	 */
	public Number getCecSessPollIntv() {
		return this.cecSessPollIntv;
	}


	/**
	 * @return void
	 * @param Number
	 */
	public void setCecSessPollIntv(Number cecSessPollIntv) {
		this.cecSessPollIntv = cecSessPollIntv;
	}

    /**
     * Returns the external version
     * @return the external version
     */
    public String getExtVersion()
	{
        return this.extVersion;
	}
    
    /**
     * Set the external version
     * @return void
     * @param String
     */
    public void setExtVersion(String extVersion)
   {
        this.extVersion = extVersion;
   }
    
    /**
     * Returns the materialized flag
     * @return the materialized flag
     */
    public String getIsMaterialized()
   {
        return this.isMaterialized;
   }
    
    /**
     * Set is materialized
     * @return void
     * @param String isMaterialized
     */
    public void setIsMaterialized(String isMaterialized)
   {
        this.isMaterialized = isMaterialized;
   }

	/**
	 * @see IExecutable#getSessionRestartType()
	 */
	public SessionRestartType getSessionRestartType() {
		return restartType;
	}

	/**
	 * @see oracle.odi.domain.runtime.common.IExecutable#setSessionRestartType(oracle.odi.domain.runtime.common.SessionRestartType)
	 */
	public void setSessionRestartType(SessionRestartType pSessionRestartType) {
		this.restartType = pSessionRestartType;
	}

}
