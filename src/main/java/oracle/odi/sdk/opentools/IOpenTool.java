package oracle.odi.sdk.opentools;

/**
 * IOpenTool.java
 * Interface of an OpenTool: a tool called by its parameters from a procedure or a package.<br>
 *
 */
public interface IOpenTool
{
	/**
	 * The parameters of the tool; their values are set before execute() is called.
	 */
	public IOpenToolParameter[] getParameters();

	/**
	 * Runs the tool with the values held by its parameters.
	 * @throws OpenToolExecutionException if the tool fails
	 */
	public void execute() throws OpenToolExecutionException;
}
