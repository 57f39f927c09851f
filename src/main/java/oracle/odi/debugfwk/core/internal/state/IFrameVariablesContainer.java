package oracle.odi.debugfwk.core.internal.state;

/**
 * This is the container interface to the variables. It has a single
 * method updateVariable that allows to update a variable value
 *
 */
public interface IFrameVariablesContainer {
    /**
     * Updates the variable with the specified name
     * @param name
     * @param value
     */
    public void updateVariable(String name, String value) throws Exception;
}
