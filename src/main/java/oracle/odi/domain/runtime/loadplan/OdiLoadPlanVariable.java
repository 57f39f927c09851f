package oracle.odi.domain.runtime.loadplan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.texts.ExpText;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.xrefs.expression.Expression;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A variable declared on a load plan, referenced by steps that override its value and by case
 * steps that test it. Its identity depends on the owning load plan, so it must have one before
 * getInternalId is called.
 */
public class OdiLoadPlanVariable extends AbstractRepositoryEntity {
    private ValueHolderInterface loadPlan = new ValueHolder();

    private String name;

    private ValueHolderInterface description = new ValueHolder();

    private OdiVariable.DataType dataType;

    private ValueHolderInterface logicalSchema = new ValueHolder();

    private String sqlText;
    
    private Collection<OdiLoadPlanStepVariable> variableOverridenUsages = new ArrayList<OdiLoadPlanStepVariable>();

    private Collection<OdiLoadPlanStepCase> stepCaseUsage = new ArrayList<OdiLoadPlanStepCase>();

    /**
     * Empty Constructor used by Persistence.
     */
    protected OdiLoadPlanVariable() {

    }

    /**
     * Constructor.
     * 
     * @param pName
     *            Name of the variable
     */
    protected OdiLoadPlanVariable(String pName) {
        this.name = pName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Serializable getInternalId() {
        // The id is the load plan id followed directly by the variable name, with no separator.
        // For example, plan 12 with name "X" gives "12X". It throws a NullPointerException when no
        // load plan is set.
        return new String(this.getLoadPlan().getLoadPlanId() + this.getName());
    }

    /**
     * @return Returns the loadPlan.
     */
    public OdiLoadPlan getLoadPlan() {
        return (OdiLoadPlan) loadPlan.getValue();
    }

    /**
     * Set the loadPlan.
     * 
     * @param pLoadPlan
     */
    protected void setLoadPlan(OdiLoadPlan pLoadPlan) {
        loadPlan.setValue(pLoadPlan);
    }

    /**
     * @return Returns the name.
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            The name to set.
     */
    protected void setName(String name) {
        this.name = name;
    }

    /**
     * @return Returns the description.
     */
    public String getDescription() {
        return ExpText.getText(description);
    }

    /**
     * @param pDescription
     *            The description to set.
     */
    public void setDescription(String pDescription) {
        ExpText.setText(description, pDescription);
    }

    /**
     * @return Returns the dataType.
     */
    public OdiVariable.DataType getDataType() {
        return dataType;
    }

    /**
     * @param dataType
     *            The dataType to set.
     */
    public void setDataType(OdiVariable.DataType dataType) {
        this.dataType = dataType;
    }

    /**
     * @return Returns the logicalSchema.
     */
    public OdiLogicalSchema getLogicalSchema() {
        // The holder is created at construction and never reassigned here, so this check only
        // matters if persistence replaces the field with null.
        if (null != logicalSchema) {
            return (OdiLogicalSchema) ValueHolderHelper.getValue(logicalSchema);
        }
        return null;
    }

    /**
     * @param pLogicalSchema
     *            The logicalSchema to set. A null logical schema is ignored.
     */
    protected void setLogicalSchema(OdiLogicalSchema pLogicalSchema) {
        // A null argument leaves the current schema in place, so this setter cannot clear the
        // schema.
        if (null != pLogicalSchema) {
            logicalSchema.setValue(pLogicalSchema);
        }
    }

    /**
     * @return Returns the sqlText.
     */
    public String getSqlText() {
        return sqlText;
    }

    /**
     * @param queryExpression
     *            Expression containing SQL text.
     */
    @Deprecated
    protected void setSqlText(Expression queryExpression) {
        // Stores only the string form of the expression. A null expression throws a
        // NullPointerException.
        this.sqlText = queryExpression.getAsString();
    }

    /**
     * @param sqlForVariableRefresh
     */
    protected void setSqlText(String sqlForVariableRefresh) {
        this.sqlText = sqlForVariableRefresh;

    }

    /**
     * @return Returns the variableOverridenUsages.
     */
    public Collection<OdiLoadPlanStepVariable> getVariableOverridenUsages() {

        // The result is rebuilt from the step tree on every call. It does not come from the
        // variableOverridenUsages field, which only the add and remove methods maintain.
        Collection<OdiLoadPlanStepVariable> stepVariableList = new ArrayList<OdiLoadPlanStepVariable>();

        // loop through the exceptions
        for (OdiLoadPlanException loadPlanException : this.getLoadPlan().getExceptions()) {
            // Search for children
            searchStepVariableOverridingThisVariable(loadPlanException.getRootStep(), stepVariableList);
        }

        // search for children in mainrootStep
        searchStepVariableOverridingThisVariable(this.getLoadPlan().getRootStep(), stepVariableList);

        return stepVariableList;
    }

    /**
     * @return Returns the stepCaseUsage.
     */
    public Collection<OdiLoadPlanStepCase> getStepCaseUsage() {

        // The result is rebuilt from the step tree on every call. It does not come from the
        // stepCaseUsage field.
        Collection<OdiLoadPlanStepCase> stepCaseReferencingTheVariable = new ArrayList<OdiLoadPlanStepCase>();

        // loop through the exceptions
        for (OdiLoadPlanException loadPlanException : this.getLoadPlan().getExceptions()) {
            // Search for children
            searchStepCaseUsingThisVariable(loadPlanException.getRootStep(), stepCaseReferencingTheVariable);
        }

        // search for children in mainrootStep
        searchStepCaseUsingThisVariable(this.getLoadPlan().getRootStep(), stepCaseReferencingTheVariable);

        return stepCaseReferencingTheVariable;
    }

    /**
     * recursive Function to find the case steps testing this variable
     * 
     * @param stepContainer
     *            the StepContainer we work on
     * @param stepCaseReferencingTheVariable
     *            the collection receiving the matching case steps
     */
    private void searchStepCaseUsingThisVariable(OdiLoadPlanStepContainer stepContainer,
            Collection<OdiLoadPlanStepCase> stepCaseReferencingTheVariable) {

        // The walk is depth-first. Containers are searched before their own case branches, so
        // results are in tree order, with exception trees ahead of the main tree.
        for (OdiLoadPlanStep childStep : stepContainer.getChildrenSteps()) {

            if (childStep instanceof OdiLoadPlanStepContainer) {
                searchStepCaseUsingThisVariable((OdiLoadPlanStepContainer) childStep, stepCaseReferencingTheVariable);
            }

            if (childStep instanceof OdiLoadPlanStepCase) {
                OdiLoadPlanStepCase stepCase = (OdiLoadPlanStepCase) childStep;
                // Uses equals with this variable. A case step without a test variable is skipped
                // rather than failing.
                if (null != stepCase.getTestVariable() && stepCase.getTestVariable().equals(this)) {
                    stepCaseReferencingTheVariable.add(stepCase);
                }
                for (OdiCaseWhen caseWhen : stepCase.getCaseWhenList()) {
                    searchStepCaseUsingThisVariable(caseWhen.getRootStep(), stepCaseReferencingTheVariable);
                }
                OdiCaseElse caseElse = stepCase.getCaseElse();
                // A case step may have no else branch. In that case only its when branches are
                // searched.
                if (caseElse != null) {
                    searchStepCaseUsingThisVariable(caseElse.getRootStep(), stepCaseReferencingTheVariable);
                }
            }
        }
    }

    /**
     * recursive Function to find the step variables overriding this variable
     * 
     * @param stepContainer
     *            the StepContainer we work on
     * @param stepVariableListForThisVariable
     *            the collection receiving the matching step variables
     */
    private void searchStepVariableOverridingThisVariable(OdiLoadPlanStepContainer stepContainer,
            Collection<OdiLoadPlanStepVariable> stepVariableListForThisVariable) {

        // Each step is checked recursively as a container and as a case step, and then for its own
        // variable overrides.
        for (OdiLoadPlanStep childStep : stepContainer.getChildrenSteps()) {

            if (childStep instanceof OdiLoadPlanStepContainer) {
                searchStepVariableOverridingThisVariable((OdiLoadPlanStepContainer) childStep,
                        stepVariableListForThisVariable);
            }

            if (childStep instanceof OdiLoadPlanStepCase) {
                OdiLoadPlanStepCase stepCase = (OdiLoadPlanStepCase) childStep;
                for (OdiCaseWhen caseWhen : stepCase.getCaseWhenList()) {
                    searchStepVariableOverridingThisVariable(caseWhen.getRootStep(), stepVariableListForThisVariable);
                }
                OdiCaseElse caseElse = stepCase.getCaseElse();
                if (caseElse != null) {
                    searchStepVariableOverridingThisVariable(caseElse.getRootStep(), stepVariableListForThisVariable);
                }
            }

            // look in the variable list if some of them match
            if (null != childStep.getLoadPlanStepVariables()) {
                for (OdiLoadPlanStepVariable lpStepVar : childStep.getLoadPlanStepVariables()) {
                    // Assumes every step variable has a load plan variable. A null one throws a
                    // NullPointerException here.
                    if (lpStepVar.getLoadPlanVariable().equals(this))
                        stepVariableListForThisVariable.add(lpStepVar);
                }
            }
        }
    }

    /**
     * @param stepVariable
     *            new variable override
     */
    protected void addVariableOverridenUsages(OdiLoadPlanStepVariable stepVariable) {
        variableOverridenUsages.add(stepVariable);
    }

    /**
     * @param stepVariable
     *            OdiLoadPlanStepVariable removed
     */
    protected void removeVariableOverridenUsages(OdiLoadPlanStepVariable stepVariable) {
        variableOverridenUsages.remove(stepVariable);
    }

    /**
     * @param stepCase
     *            OdiLoadPlanStepCase Collection only to be called by odiLoadPlanStepCase
     */
    protected void addStepCaseUsage(OdiLoadPlanStepCase stepCase) {
        stepCaseUsage.add(stepCase);
    }

    /**
     * @param stepCase
     *            OdiLoadPlanStepCase Collection only to be called by odiLoadPlanStepCase
     */
    protected void removeStepCaseUsage(OdiLoadPlanStepCase stepCase) {
        stepCaseUsage.remove(stepCase);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IRepositoryEntity getSecurityContainer() {
        // Security checks on a variable are delegated to the load plan that owns it.
        return getLoadPlan();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("OdiLoadPlanVariable [name=");
        builder.append(name);
        builder.append(", sqlText=");
        builder.append(sqlText);
        builder.append(", dataType=");
        builder.append(dataType);
        builder.append("]");
        return builder.toString();
    }
}
