package oracle.odi.domain.runtime.loadplan;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.util.Assert;
import oracle.odi.runtime.agent.invocation.request.support.OdiDateFormat;

/**
 * Store a condition to execute the content of this Case/When step (as in the case of a case statement in java language).
 * This class is used in a CASE step and defines its behavior. A step can have several "WHEN" statement in order
 * to execute an action in many different cases. The order of the execution is done with the underlying order in which the conditions are inserted.
 * The search is stopped when one of the condition is met and then the whole branch is executed.
 */
public class OdiCaseWhen extends OdiLoadPlanCaseCondition {

	private static final String DATA_TYPE = "data type";
  
	/**
     * Comparison operator used for the test.
     */
    public enum ComparisonOperator {
        LESS_THAN,
        //"<"
        LESS_THAN_OR_EQUAL,
        //"<="
        DIFFERENT,
        //"<>",
        EQUALS,
        //"="
        GREATER_THAN,
        //">"
        GREATER_THAN_OR_EQUAL,
        //">="
        IS_NOT_NULL,
        //"is not null"
        IS_NULL
        //"is null"
    }

    /**
     * Comparison operator used for the test, it can be : "<", "<=", "<>", "=", ">", ">=", "is not null", "is null"
     */
    private ComparisonOperator testOperator;
    /**
     * Compared value, contains the database value serialized (String, Date number)
     */
    private String value;
    /**
     * Contains the long variable value (null if not long variable) (String)
     */
    private String varLongValue;

    /**
     * order of the execution, the order is the ascending order.
     */
    private int order;

    private OdiCaseWhen() {
        super();
    }

    OdiCaseWhen(String pName) {
        setName(pName);
        initializeRootStep();
    }

    /**
     * This constructor is used when a Case/When step is added to a case step
     *
     * @param pName      the name
     * @param parentStep the parent step
     */
    OdiCaseWhen(String pName, OdiLoadPlanStepCase parentStep) {
        // The parent is set before the root step is created so the root step can be bound to the
        // parent's load plan.
        setName(pName);
        setLoadPlanStepCase(parentStep);
        setLoadPlan(parentStep.getLoadPlan());
        initializeRootStep();
        getRootStep().setLoadPlan(parentStep.getLoadPlan());
    }

    // Unused placeholder field, declared before the date format
    private Object lp_except_dummy = null;
    private OdiDateFormat mDateFormat = new OdiDateFormat();
    
    public Serializable getInternalId() {
        return null;
    }

    public ComparisonOperator getTestOperator() {
        return testOperator;
    }

    public void setTestOperator(ComparisonOperator testOperator) {
        this.testOperator = testOperator;
    }

    public Object getValue() {
        // The stored value is read according to the data type of the enclosing CASE step's test
        // variable, so that variable must have a data type set.
        OdiLoadPlanVariable testVariable = getLoadPlanStepCase().getTestVariable();
        Assert.notNull(testVariable.getDataType(), Messages.ERR_LOADPLAN_DATA_TYPE_SHOULD_BE_SET, new Object[0]);

        // Long text lives in varLongValue, every other type in value, so switching the variable's
        // type can leave the wrong field filled.
        if (testVariable.getDataType() == OdiVariable.DataType.LONG_TEXT) {
            return varLongValue;
        } else if (testVariable.getDataType() == OdiVariable.DataType.SHORT_TEXT) {
            return value;
        } else if (value != null && testVariable.getDataType() == OdiVariable.DataType.DATE) {
            try {
                return mDateFormat.parse(value);
            } catch (ParseException e) {
                throw new DomainRuntimeException(e);  
            }
        }  else if (value != null &&testVariable.getDataType() == OdiVariable.DataType.NUMERIC) {
            return Long.parseLong(value);
        }

        // Reached when the stored text is null for a date or numeric type, or for any other data
        // type.
        return null;
    }


    public void setValue(Object pValue) {

        // Each data type must come with a matching Java type, for example a Date for DATE or a
        // Long for NUMERIC, or the assertion fails.
        OdiLoadPlanVariable variable = getLoadPlanStepCase().getTestVariable();
        Assert.notNull(variable.getDataType(), Messages.ERR_LOADPLAN_DATA_TYPE_SHOULD_BE_SET, new Object[0]);

        // Both fields are cleared first so that only the field matching the current data type ever
        // holds a value.
        if (pValue != null) {
            value = null;
            varLongValue = null;

            if (variable.getDataType() == OdiVariable.DataType.DATE) {
                Assert.isInstanceOf(Date.class, pValue, Messages.ERR_GENERAL_WRONG_VALUE, "Date", DATA_TYPE, "DATE");
                // The date is stored as text through the same OdiDateFormat that getValue parses
                // with, so the two must stay in step.
                value = mDateFormat.format((Date) pValue);
            } else if (variable.getDataType() == OdiVariable.DataType.NUMERIC) {
                Assert.isInstanceOf(Long.class, pValue, Messages.ERR_GENERAL_WRONG_VALUE, "Long", DATA_TYPE, "NUMERIC");
                value = ((Long) pValue).toString();
            } else if (variable.getDataType() == OdiVariable.DataType.SHORT_TEXT) {
                Assert.isInstanceOf(java.lang.String.class, pValue, Messages.ERR_GENERAL_WRONG_VALUE, "String", DATA_TYPE, "SHORT_TEXT");
                value = (String) pValue;
            } else if (variable.getDataType() == OdiVariable.DataType.LONG_TEXT) {
                Assert.isInstanceOf(java.lang.String.class, pValue, Messages.ERR_GENERAL_WRONG_VALUE, "String", DATA_TYPE, "LONG_TEXT");
                varLongValue = (String) pValue;
            }

        } else {
            value = null;
            varLongValue = null;
        }
    }


    /**
     * Sets the order of the execution, the order is the ascending order.
     *
     * @param order the order number
     */
    public void setOrder (int order) {
        this.order = order;
    }

    /**
     * Gets the order of the execution, the order is the ascending order.
     *
     * @return the order number
     */
    public int getOrder() {
        return this.order;
    }
}
