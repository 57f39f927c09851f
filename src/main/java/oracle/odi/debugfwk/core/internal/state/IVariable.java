package oracle.odi.debugfwk.core.internal.state;

import oracle.odi.debugfwk.core.InvalidValueException;

/**
 * This interface encapsulates the name and value of a variable within a
 * given execution state.
 * ODI identifies a number of different scopes that each apply to various
 * execution states
 *
 */
public interface IVariable {
    /**
     * Scope and data type are plain int codes whose meaning is defined by ODI.
     */
    public String getName();
    public int getScope();
    public int getDataType();
    public String getValue() throws InvalidValueException;
}
