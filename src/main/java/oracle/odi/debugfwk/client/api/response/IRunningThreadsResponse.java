package oracle.odi.debugfwk.client.api.response;

import oracle.odi.debugfwk.core.api.bean.IThreadBean;

/**
 * Interface represents a response containing a list of threads
 */
public interface IRunningThreadsResponse extends IDataResponse {
	/**
	 * An array of IThreadBean objects representing the list of threads for which data has to be retrieved
	 * @return object of IThreadBean
	 */
	public IThreadBean[] getRunningThreads();
}
