package oracle.odi.sdk.opentools;

/**
 * OpenToolAbstract.java
 * Abstract Class to create an OpenTool: besides its parameters and execution, a tool describes
 * itself.<br>
 *
 */
public abstract class OpenToolAbstract implements IOpenTool
{
	/**
	 * The version, provider, syntax and description describe the tool. They sit alongside its
	 * parameters and execute().
	 */
	public abstract String getVersion();

	public abstract String getProvider();

	public abstract String getSyntax();

	public abstract String getDescription();

	/**
	 * The icon of the tool for the given icon type.
	 */
	public abstract String getIcon(int pIconType);
}
