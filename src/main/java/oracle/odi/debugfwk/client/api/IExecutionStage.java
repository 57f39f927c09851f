package oracle.odi.debugfwk.client.api;

import oracle.odi.debugfwk.core.ILocatable;
import oracle.odi.debugfwk.core.api.bean.IExecutionStageBean;

/**
 * A stage of execution within a thread, with its own location and variables.
 */
public interface IExecutionStage extends ILocatable {

    public IExecutionThread thread();

    /**
     * Variable lookups on a stage that is no longer active can throw
     * InvalidExecutionStageException.
     */
    public boolean isActive();

    /**
     * Attribute names and values are both strings.
     */
    public java.util.Map<String, String> attributes();

    /**
     * Gets the list of available variables defined for this execution stage
     *
     * @return
     * @throws InvalidExecutionStageException
     */
    java.util.List<IVariable> variables() throws InvalidExecutionStageException;

    /**
     * Gets the variable with the given name from the list of variables available for this execution stage.
     *
     * @param name
     * @return
     * @throws InvalidExecutionStageException
     */
    IVariable variable(String name) throws InvalidExecutionStageException;

    /**
     * Gets the unique id representing the current exec stage
     *
     * @return - String
     */
    String getExecutionStageId();

    /**
     * gets the execution type associated with the exec stage
     *
     * @return
     */
    int getExecutionStageType();

    /**
     * returns the bean instance associated with the exec stage
     */
    IExecutionStageBean getExecutionStageBean();

}
