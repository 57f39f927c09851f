package oracle.odi.debugfwk.client.api.response;

import oracle.odi.debugfwk.core.api.bean.IVariableBean;

/**
 * This interface represents the result of a client-server round trip to check for variables defined outside of a particular context.
 * Implementors can depend on the fact that there are variables that still need to be evaluated. The evaluation of the current set of variables can
 * be assumed to be dependent on the current execution stage, the variables within the variable-info object and several internal
 * dependencies as they pertain to the server side evaluation of the expression that defines a particular variable.
 * 
 *
 */
public interface IExecutionStageVariables extends IDataResponse {

	/**
	 * The basic bean object just carries back a list of decorated variables after evaluation is done on the server.
	 * Implementors can assume that they still need to look up the variables that are not set. Variables not set basically means that
	 * the varvalue field of the var-bean is null for some reason and this means that it needs further evaluation.
	 * Any code from the caller that deals with this method should work to some large extent like a "while both-sets-of-vars and start-at-are-really-not-null"
	 * and do some logic around this fact
	 * @return
	 */
	public IVariableBean[] getCurrentVariables();
}
