package oracle.odi.runtime.agent.invocation;

import java.util.Properties;

/**
 * An interface for invoking a system workflow
 */
public interface ISystemWorkflowInvoker {
	
	/**
	 * Invokes the given system workflow
	 * 
	 * @param pWorkflowName the name of the work flow to invoke
	 * @param pParams the parameters
	 * @return The return code, if any
	 */
	String invokeSystemWorkflow(String pWorkflowName, Properties pParams)
		throws Exception;
}
