package oracle.odi.debugfwk.client.api.response;

import oracle.odi.debugfwk.core.api.bean.IExecutionStageBean;
import oracle.odi.debugfwk.core.api.bean.IThreadBean;

/**
 * Response carrying the call stack of one thread, in the form of execution-stage beans.
 */
public interface ICurrentExecutionStagesResponse extends IDataResponse {
	/**
	 * 
	 * @return An array of IExecutionStageBean objects representing the list of current execution stages
	 * representing the call stack.
	 */
	public IExecutionStageBean[] getCurrentExecutionStages();

	/**
	 * 
	 * @return IThreadBean object representing the thread for which data was retrieved
	 */
	
	public IThreadBean getThread();
}
