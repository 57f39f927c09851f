package oracle.odi.domain.project;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.texts.WorkTextOrig;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * The <code>StepVariable</code> class depicts an ODI package step that refers to {@link OdiVariable}, such as
 * declaring, refreshing, evaluating, assigning or incrementing variables.
 */
public class StepVariable extends Step {

  // Constants
  // Variable action codes
  private static final String DECLARE_ACTION_VALUE = "VD";
  /**
   * Any stored code other than the declare, evaluate and refresh codes, including this one, is
   * read back as a set action by getAction.
   */
  private static final String SET_ACTION_VALUE = "VS";
  private static final String EVAL_ACTION_VALUE = "VE";
  private static final String REFRESH_ACTION_VALUE = "V";

  /**
   * Both references go through value holders. The variable is read with ValueHolderHelper, and the
   * text goes through WorkText under the STEP_VARIABLE_TXT origin.
   */
  private ValueHolderInterface variable = new ValueHolder();
  private ValueHolderInterface value = new ValueHolder();

  /**
   * This is the comparison operator for evaluate actions. Only an evaluate action passed to
   * setAction replaces the default "=".
   */
  private String operator = "=";
  /**
   * Null means a set action assigns the stored text; non-null means it increments by this amount.
   */
  private Number incrementValue = null;

  /**
   * Private no-argument constructor.
   */
  private StepVariable() {
  }

  /**
   * Creates a variable step in the given package.
   * @param pPackage the parent package to attach this step to.
   * @param pVariable the variable to operate upon within the step; must not be null.
   * @param pName the name of the variable step.
   */
  public StepVariable(OdiPackage pPackage, OdiVariable pVariable, String pName) {
    // setVariable reads getParentPackage(), so the parent package is given to super before the
    // variable is checked.
    super(pPackage, pName);
    setVariable(pVariable);
    // Assign a default action of declare variable
    setAction(new DeclareVariable(this));
  }

  /**
   * Returns the variable that this step works on.
   * <p>
   * The returned value may be null.
   * </p>
   * @return the variable referred to by this step, may be null.
   * @see #setVariable
   */
  public OdiVariable getVariable() {
    return (OdiVariable) ValueHolderHelper.getValue(this.variable);
  }

  /**
   * Sets the variable that this step should use.
   * <p>
   * The value may not be null, meaning that the variable assigned must always exist.
   * </p>
   * @param pVariable the OdiVariable that this step will operate on
   * @see #getVariable
   */
  protected void setVariable(OdiVariable pVariable) {
    // A project variable must belong to the same project as the folder holding the parent package.
    // A global variable is accepted from anywhere.
    Assert.notNull(pVariable, "Variable");
    Assert.isTrue(pVariable.isGlobal() ||
                  pVariable.getProject().equals(getParentPackage().getParentFolder().getProject()),
                  Messages.ERR_PROJECT_WRONG_VARIABLE_USAGE);
    this.variable.setValue(pVariable);
  }

  // Actions
  /**
   * The DeclareVariable action type indicates that the variable assigned to the step should be declared. Because this
   * is the default, no data is attached to this action.
   * @see StepVariable#getAction
   * @see StepVariable#setAction
   */
  public static class DeclareVariable implements IVariableAction {

    /**
     * Constructor is public so that it may be accessed by all by unprotected by StepVariable.
     * @param pStepVariable the step this action will be assigned to.
     */
    public DeclareVariable(StepVariable pStepVariable) {
      // The step argument is not read, because this action carries no data.
      super();
    }
  }

  /**
   * The RefreshVariable action type indicates that the variable assigned to the step should be refreshed. No data is
   * attached to this action.
   * @see StepVariable#getAction
   * @see StepVariable#setAction
   */
  public static class RefreshVariable implements IVariableAction {

    /**
     * Constructor is public so that it may be accessed by all by unprotected by StepVariable.
     * @param pStepVariable the step this action will be assigned to.
     */
    public RefreshVariable(StepVariable pStepVariable) {
      // The step argument is not read, because this action carries no data.
      super();
    }
  }

  /**
   * The SetVariable action type indicates that the variable assigned to the step should be set another value or
   * incremented by a value.
   * @see StepVariable#getAction
   * @see StepVariable#setAction
   */
  public static class SetVariable implements IVariableAction {

    private String value = null;
    private Number incrementValue = null;

    /**
     * Constructor is public so that it may be accessed by all by unprotected by StepVariable.
     * @param pStepVariable the step this action will be assigned to.
     */
    public SetVariable(StepVariable pStepVariable) {
      super();
      // This copies the step's stored text and increment. If the increment is non-null, the action
      // counts as an increment.
      this.value = pStepVariable.getValue();
      this.incrementValue = pStepVariable.getIncrementValue();
    }

    /**
     * Constructor is public so that it may be accessed by all by unprotected by StepVariable. This version of the
     * value sets the new assignment value.
     * @param pAssignValue the new value of the assignment.
     */
    public SetVariable(String pAssignValue) {
      // The increment stays null, so this action is a plain assignment.
      super();
      this.value = pAssignValue;
    }

    /**
     * Constructor is public so that it may be accessed by all by unprotected by StepVariable. This version of the
     * value sets the increment value.
     * @param pIncrementValue the value to increment the variable by.
     */
    public SetVariable(Number pIncrementValue) {
      // If pIncrementValue is null, this action is a plain assignment with a null value.
      super();
      this.incrementValue = pIncrementValue;
    }

    /**
     * Returns the value to assign to the variable.
     * <p>
     * This value is always a String value.
     * </p>
     * <p>
     * This method is only valid if this SetVariable action doesn't represent an increment. If this represents an
     * increment, use {@link #getIncrementValue}.
     * </p>
     * <p>
     * The returned value may be null.
     * </p>
     * @return the assignment value.
     * @see #isIncrementalSetValue
     */
    public String getValue() {
      // This throws when the action is an increment, even if a text value was also copied in.
      Assert.isFalse(isIncrementalSetValue(), Messages.ERR_PROJECT_WRONG_METHOD_USAGE);
      return this.value;
    }

    /**
     * Returns true if this SetVariable action represents an increment. If not, the action just replaces the variable
     * value with a new one.
     * @return true if this SetVariable action represents an increment.
     */
    public boolean isIncrementalSetValue() {
      boolean result = false;
      if (this.incrementValue != null) {
        result = true;
      }
      return result;
    }

    /**
     * Returns the actual String value of the action. This method does not perform any assert.
     * @return the assignment value.
     */
    String internalGetValue() {
      // This skips the mode assert so setAction can copy the text whatever the mode.
      return value;
    }

    /**
     * Returns the value to increment the variable by.
     * <p>
     * If this SetVariable action doesn't represent an increment, this method is invalid. Use {@link #getValue}
     * instead.
     * </p>
     * @return the increment value, as an integer.
     * @see #isIncrementalSetValue
     */
    public Number getIncrementValue() {
      Assert.isTrue(isIncrementalSetValue(), Messages.ERR_PROJECT_INCREMENT_VALUE_ISNT_SET);
      // The result is narrowed to an int, so an increment of 2.7 comes back as 2.
      return this.incrementValue.intValue();
    }

    /**
     * Returns the actual increment value of the action. This method does not perform any assert.
     * @return the increment value.
     */
    Number internalGetIncrementValue() {
      // This skips the mode assert so setAction can copy the increment whatever the mode.
      return incrementValue;
    }
  }

  /**
   * The EvaluateVariable action type indicates that the variable assigned to the step should be evaluated against a
   * supplied value by using a comparison operator.
   * @see StepVariable#getAction
   * @see StepVariable#setAction
   */
  public static class EvaluateVariable implements IVariableAction {

    private String value;
    private String operator;

    /**
     * Constructor is public so that it may be accessed by all by unprotected by StepVariable.
     * @param pStepVariable the step this action will be assigned to.
     */
    public EvaluateVariable(StepVariable pStepVariable) {
      super();
      this.value = pStepVariable.getValue();
      // This reads the step's operator field directly, because it has no getter.
      this.operator = pStepVariable.operator;
    }

    /**
     * Constructor is public so that it may be accessed by all by unprotected by StepVariable.
     * @param pOperator the operator against which the evaluation will be performed.
     * @param pValue The value to compare against the value of this variable.
     */
    public EvaluateVariable(String pOperator, String pValue) {
      super();
      this.value = pValue;
      this.operator = pOperator;
    }

    /**
     * This is used to retrieve the comparison operator when an evaluation is requested.
     * @return the operator between the variable call and the comparison value.
     */
    public String getOperator() {
      return operator;
    }

    /**
     * This is used to retrieve the comparison value when an evaluation is requested.
     * @return the comparison value.
     */
    public String getValue() {
      return value;
    }

  }

  /**
   * The IVariableAction interface provides the ability to specify the action the variable will perform.
   */
  public interface IVariableAction {
  }

  /**
   * This method gets a variable action based on the stored action code; otherwise, a set action is returned.
   * <p>
   * The returned value is never null.
   * </p>
   * @return the type of variable action.
   * @see #setAction
   */
  public IVariableAction getAction() {

    // Each call builds a new action from the stored code and fields. Changing the returned object
    // does not change the step until it is passed back to setAction.
    if (action.equals(DECLARE_ACTION_VALUE))
      return new DeclareVariable(this);

    if (action.equals(EVAL_ACTION_VALUE))
      return new EvaluateVariable(this);

    if (action.equals(REFRESH_ACTION_VALUE))
      return new RefreshVariable(this);

    // Default
    return new SetVariable(this);
  }

  /**
   * This method sets a variable action based on a specified type.
   * @param pVariableAction the type of the variable action
   * @see #getAction
   */
  public void setAction(IVariableAction pVariableAction) {
    Assert.notNull(pVariableAction, "variableAction");

    // The checks run in this order. Any other IVariableAction, including RefreshVariable, is
    // stored as a refresh.
    if (pVariableAction instanceof DeclareVariable) {
      action = DECLARE_ACTION_VALUE;
    } else if (pVariableAction instanceof EvaluateVariable) {
      // Evaluate Action
      EvaluateVariable evaluateAction = (EvaluateVariable) pVariableAction;
      action = EVAL_ACTION_VALUE;
      // Only the text and operator are written here. The increment set by an earlier set action
      // stays on the step.
      setValue(evaluateAction.getValue());
      this.operator = evaluateAction.getOperator();
    } else if (pVariableAction instanceof SetVariable) {
      // Set Action
      SetVariable setAction = (SetVariable) pVariableAction;
      action = SET_ACTION_VALUE;
      // The internal getters are used because the public ones throw for one of the two modes.
      setValue(setAction.internalGetValue());
      setIncrementValue(setAction.internalGetIncrementValue());
    } else {
      // Default Refresh action
      action = REFRESH_ACTION_VALUE;
    }
  }

  /**
   * Get the text value used by the set or evaluate action of this step.
   * @return the value of this variable step.
   * @see #setValue
   */
  private String getValue() {
    return WorkText.getText(this.value);
  }

  /**
   * Set the text value used by the set or evaluate action of this step.
   * <p>
   * This value may be null.
   * </p>
   * @param pValue the value to use.
   * @see #getValue
   */
  private void setValue(String pValue) {
    WorkText.setText(this.value, WorkTextOrig.STEP_VARIABLE_TXT, pValue);
  }

  /**
   * The incrementValue is the value the variable is incremented by in a set action. The increment value may be null.
   * @return the increment value.
   * @see #setIncrementValue
   */
  private Number getIncrementValue() {
    return this.incrementValue;
  }

  /**
   * Set the value to increment this variable by. The increment value may be null.
   * @param pIncrementValue the new incrementValue value.
   * @see #getIncrementValue
   */
  private void setIncrementValue(Number pIncrementValue) {
    this.incrementValue = pIncrementValue;
  }

}
