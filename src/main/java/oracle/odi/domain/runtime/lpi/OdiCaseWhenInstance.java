package oracle.odi.domain.runtime.lpi;

import java.io.Serializable;
import java.text.ParseException;

import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.runtime.loadplan.OdiCaseWhen;
import oracle.odi.domain.util.Assert;
import oracle.odi.runtime.agent.invocation.request.support.OdiDateFormat;

public class OdiCaseWhenInstance extends OdiLoadPlanInstanceCaseCondition {

	private Object lp_except_dummy = null;

	/**
	 * The test operator, got to the parent StepCase.
	 */
	private OdiCaseWhen.ComparisonOperator testOperator;

	/**
	 * The test value (used for short text, date and numeric types)
	 */
	private String value;
	
	/**
	 * The test value (only used for long)
	 */
	private String varLongValue;
	
	/**
	 * The order of this condition within the parent StepCase.
	 */
	private int order;

	/**
	 * Default date format.
	 */
	private OdiDateFormat mDateFormat = new OdiDateFormat();

	public Serializable getInternalId() {
		return null;
	}

	/**
	 * @return the testOperator
	 */
	public OdiCaseWhen.ComparisonOperator getTestOperator() {
		return testOperator;
	}

	/**
	 * @return the value
	 */
	public Object getValue() {
		// The value is typed from the parent case's test variable, so this needs the parent step
		// case loaded first.
		OdiLoadPlanInstanceVariable testVariable = getLoadPlanStepCase().getTestVariable();
        Assert.notNull(testVariable.getDataType() != null, Messages.ERR_LOADPLAN_DATA_TYPE_SHOULD_BE_SET);
        // Long text reads varLongValue and short text reads value, whatever the other field holds.
        if (testVariable.getDataType() == OdiVariable.DataType.LONG_TEXT) {
            return varLongValue;
        } else if (testVariable.getDataType() == OdiVariable.DataType.SHORT_TEXT) {
            return value;
        } else if (value != null && testVariable.getDataType() == OdiVariable.DataType.DATE) {
            try {
                return mDateFormat.parse(value);
            } catch (ParseException e) {
                // A stored date that does not match the default format comes out as an unchecked
                // exception.
                throw new IllegalArgumentException(e);
            }
        } else if (value != null && testVariable.getDataType() == OdiVariable.DataType.NUMERIC) {
            // Numeric values are parsed as a whole long; a value such as "3.5" throws
            // NumberFormatException.
            return Long.parseLong(value);
        }
        return null;
	}
	
	/**
	 * @return the order
	 */
	public int getOrder() {
		return order;
	}
}
