package oracle.odi.domain.runtime.session;

/**
 * Operator for the OdiSessionVariableValue (see OdiSessionVariableValue.getValueOperator).
 */
public enum VariableOperator
{

    /**
     * Comparison operators for a variable value; IN is the only one that is not a binary
     * comparison.
     */
    LESS_THAN, LESS_THAN_OR_EQUAL, EQUALS, GREATER_THAN, GREATER_THAN_OR_EQUAL,
    DIFFERENT, IN;

}
