package oracle.odi.domain.runtime.loadplan;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;
import oracle.odi.runtime.agent.invocation.request.support.OdiDateFormat;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 *
 * Instances of this class define overrides to the value of Variables included in the
 * steps of an OdiLoadPlan.
 */
public class OdiLoadPlanStepVariable extends AbstractRepositoryEntity {

	// Attributes

	// String inner value of the step variable.  It is only used for data types SHORT_TEXT, DATE and NUMERIC
	private String value;

	// String inner value only used for LONG_TEXT data types
	private String varLongValue;

	// The formatter used for DATE data types
	private OdiDateFormat mDateFormat = new OdiDateFormat();

	// This variable needs refreshing
	private boolean refresh;

	// Relations

	private ValueHolderInterface loadPlan = new ValueHolder();

	// Step owning the variable
	private ValueHolderInterface loadPlanStep = new ValueHolder();

	// Plan variable defining the variable
	private ValueHolderInterface loadPlanVariable = new ValueHolder();

	// Constructors

	/**
	 * Empty Constructor.
	 */
	protected OdiLoadPlanStepVariable() {

	}

	/**
	 * Constructor with mandatory parameters.
	 *
	 *
	 * @param pLoadPlanStep an {@link OdiLoadPlanStep} object owning the step variable. Must not be <code>null</code>.
	 * @param pVariable an {@link OdiLoadPlanVariable} object defining the variable. Must not be <code>null</code>.
	 */
	OdiLoadPlanStepVariable(OdiLoadPlanStep pLoadPlanStep, OdiLoadPlanVariable pVariable) {
		// Checks

		Assert.notNull(pLoadPlanStep, "pLoadPlanStep");
		Assert.notNull(pVariable, "pVariable");

		// Registers this instance with the plan variable before the relations are set;
		// setLoadPlanVariable below adds it again, so the usage list sees this entity twice unless
		// it ignores duplicates.
		pVariable.addVariableOverridenUsages(this);

		// Let's set the relations
		setLoadPlanStep(pLoadPlanStep);
		setLoadPlanVariable(pVariable);

		// Let's set the step variable default value.
		setValue(null);

		// Refresh
		if (pVariable.getSqlText() != null && pVariable.getSqlText().length() > 0) {
			setRefresh(true);
		} else {
			setRefresh(false);
		}

		// Runs last, after both relations and the refresh flag are set, so a variable from another
		// load plan fails only once the object is already linked into the variable's usages.
		Assert.isTrue(pVariable.getLoadPlan().equals(pLoadPlanStep.getLoadPlan()), Messages.ERR_LOADPLAN_WRONG_VARIABLE_DEFINITION);
	}

	// package-visibility constructor with an initial value
	OdiLoadPlanStepVariable(OdiLoadPlanStep pLoadPlanStep, OdiLoadPlanVariable pVariable, String pValue) {
		// Both relations are set before the setValue call below, which reads getLoadPlanVariable().
		pVariable.addVariableOverridenUsages(this);
		setLoadPlanStep(pLoadPlanStep);
		setLoadPlanVariable(pVariable);
		setValue(pValue);
		setRefresh(false);
	}

	// Properties

	/**
	 * Returns the internal ID of this repository entity.
	 *
	 * @return always <code>null</code>
	 */
	@Override
	public Serializable getInternalId() {
		return null;
	}

	/**
	 * Gets the value of the step variable.
	 *
	 * @return The value or <code>null</code> if not set.
	 */
	public Object getValue() {
		// Every read depends on the data type; a plan variable with no type fails here instead of
		// returning an arbitrary field.
		Assert.notNull(getLoadPlanVariable().getDataType(), Messages.ERR_LOADPLAN_DATA_TYPE_SHOULD_BE_SET);

		if (getLoadPlanVariable().getDataType() == OdiVariable.DataType.LONG_TEXT) {
			return varLongValue;
		} else if (getLoadPlanVariable().getDataType() == OdiVariable.DataType.SHORT_TEXT) {
			return value;
		} else if (value != null && getLoadPlanVariable().getDataType() == OdiVariable.DataType.DATE) {
			try {
				// A stored date string that no longer parses becomes a DomainRuntimeException, not
				// a checked ParseException.
				return mDateFormat.parse(value);
			} catch (ParseException e) {
				throw new DomainRuntimeException(e);
			}
		} else if (value != null && getLoadPlanVariable().getDataType() == OdiVariable.DataType.NUMERIC) {
			// Throws NumberFormatException if the stored text is not a whole number within the
			// long range.
			return Long.parseLong(value);
		} else {
			return null;
		}
	}

	/**
	 * Set the value of the step variable.
	 *
	 * @param pValue New value for the step variable.
	 */
	public void setValue(Object pValue) {
		// Values are written according to the plan variable's current type, so it must be set
		// before any value is stored.
		Assert.notNull(getLoadPlanVariable().getDataType(), Messages.ERR_LOADPLAN_DATA_TYPE_SHOULD_BE_SET);

		// Both fields are cleared first so at most one of them holds data after the call; a type
		// matching none of the branches leaves both null.
		if (pValue != null) {
			value = null;
			varLongValue = null;

			if (getLoadPlanVariable().getDataType() == OdiVariable.DataType.DATE) {
				// DATE accepts only java.util.Date and stores it as text through mDateFormat,
				// which getValue parses back.
				Assert.isInstanceOf(Date.class, pValue, Messages.ERR_GENERAL_WRONG_VALUE, "Date", "data type", "DATE");
				value = mDateFormat.format((Date) pValue);

			} else if (getLoadPlanVariable().getDataType() == OdiVariable.DataType.NUMERIC) {
				// NUMERIC accepts only Long; an Integer or other Number fails this assertion.
				Assert.isInstanceOf(Long.class, pValue, Messages.ERR_GENERAL_WRONG_VALUE, "Long", "data type", "NUMERIC");
				value = ((Long) pValue).toString();

			} else if (getLoadPlanVariable().getDataType() == OdiVariable.DataType.SHORT_TEXT) {
				Assert.isInstanceOf(String.class, pValue, Messages.ERR_GENERAL_WRONG_VALUE, "String", "data type", "SHORT_TEXT");
				value = (String) pValue;

			} else if (getLoadPlanVariable().getDataType() == OdiVariable.DataType.LONG_TEXT) {
				Assert.isInstanceOf(String.class, pValue, Messages.ERR_GENERAL_WRONG_VALUE, "String", "data type", "LONG_TEXT");
				varLongValue = (String) pValue;
			}
		} else {
			value = null;
			varLongValue = null;
		}

	}

	/**
	 * Returns <code>true</code> if the step variable is to be refreshed.
	 *
	 * @return <code>true</code> if refreshes, <code>false</code> otherwise.
	 */
	public boolean isRefresh() {
		return refresh;
	}

	/**
	 * Sets the {@link OdiLoadPlanStepVariable} as refreshing.
	 *
	 * @param refresh The refresh to set.
	 */
	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	// Relations

	/**
	 * Returns the {@link OdiLoadPlan} of the step owning this step variable.
	 *
	 * @return The OdiLoadPlan of the owning step.
	 */
	public OdiLoadPlan getLoadPlan() {
		return getLoadPlanStep().getLoadPlan();
	}

	/**
	 * Returns the {@link OdiLoadPlanStep} owning the load plan step variable.
	 *
	 * @return The owning OdiLoadPlanStep.
	 */
	public OdiLoadPlanStep getLoadPlanStep() {
		return (OdiLoadPlanStep) loadPlanStep.getValue();
	}

	/**
	 * Returns the {@link OdiLoadPlanVariable} defining the load plan step variable.
	 *
	 * @return The {@link OdiLoadPlanVariable} defining the load plan step variable.
	 */
	public OdiLoadPlanVariable getLoadPlanVariable() {
		return (OdiLoadPlanVariable) loadPlanVariable.getValue();
	}

	/**
	 * Sets the {@link OdiLoadPlanStep} owning the load plan step variable.
	 *
	 * @param pLoadPlanStep The OdiLoadPlanStep to set.
	 */
	protected void setLoadPlanStep(OdiLoadPlanStep pLoadPlanStep) {

		this.loadPlanStep.setValue(pLoadPlanStep);
	}

	/**
	 * Sets the {@link OdiLoadPlanVariable} defining the load plan step variable.
	 *
	 * @param pLoadPlanVariable The OdiLoadPlanVariable to set.
	 */
	protected void setLoadPlanVariable(OdiLoadPlanVariable pLoadPlanVariable) {

		// The old plan variable drops this usage before the new one is stored, so a variable
		// reassignment does not leave this instance listed in two places.
		OdiLoadPlanVariable oldParent = getLoadPlanVariable();
		if (oldParent != null){
			oldParent.removeVariableOverridenUsages(this);
		}
		
		this.loadPlanVariable.setValue(pLoadPlanVariable);
		// Throws NullPointerException on a null argument, after the holder has already been
		// updated.
		pLoadPlanVariable.addVariableOverridenUsages(this);
	}

	/**
	 * Returns the {@link OdiLoadPlan} used to secure this step variable.
	 *
	 * @return the {@link OdiLoadPlan} of the owning step
	 * @see AbstractRepositoryEntity#getSecurityContainer()
	 */
	@Override
	public IRepositoryEntity getSecurityContainer() {
		return this.getLoadPlan();
	}
}
