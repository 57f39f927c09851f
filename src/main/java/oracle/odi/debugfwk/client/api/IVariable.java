package oracle.odi.debugfwk.client.api;

import oracle.odi.debugfwk.core.InvalidValueException;

/**
 * This interface contains the information about a particular variable.  This is available through an <code>IExecutionStage</code>
 * and conversely, when an <code>IExecutionStage</code> is created, a list of variables for that <code>IExecutionStage</code>
 * is created based on variable scope and current ODI, debugging context.
 *
 */
public interface IVariable {

    /**
     * Name is the key used by IExecutionStage.variable(String).
     */
    public String name ();

    public int type ();

    public int scope ();

    /**
     * Returns current value for this variable obtained via a server-data-roundtrip.  Server lookup of valud assumes existence
     * of a valid ODI debugging context.
     * @return
     * @throws InvalidExecutionStageException
     * @throws InvalidValueException
     */
    public String getValue() throws InvalidExecutionStageException, InvalidValueException;

    /**
     * Tests for session var status <code>true</code> on scope of variable.
     * @return
     */
    public boolean isSessionVar();

}
