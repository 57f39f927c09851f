package oracle.odi.sdk.opentools;

import oracle.odi.runtime.agent.invocation.StopType;

/**
 * IOpenToolStoppable.java
 * Interface of an OpenTool that can be stopped.<br>
 *
 */
public interface IOpenToolStoppable extends IOpenTool
{

	/**
	 * Call to stop the open tool in execution.<br>
	 * 
     * @param stopType The type of stop request to send to the OpenTool to terminate.
     * @param message The message explaining the reason for the stop.
	 * @throws OpenToolExecutionException if the OpenTool fails to stop
     * @see StopType
	 */
	public void stop(StopType stopType, String message) throws OpenToolExecutionException;
}
