package oracle.odi.sdk.opentools;

/**
 * OpenToolStoppableAbstract.java
 * Abstract Class to create an OpenTool that can be stopped.<br>
 *
 */
public abstract class OpenToolStoppableAbstract extends OpenToolAbstract implements
		IOpenToolStoppable
{
}
