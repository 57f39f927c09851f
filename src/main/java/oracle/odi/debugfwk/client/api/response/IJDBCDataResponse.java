package oracle.odi.debugfwk.client.api.response;

/**
 * This interface is expected on the client side as the data being returned from a remote data query request.
 *
 */
public interface IJDBCDataResponse extends IDataResponse {

	/**
	 * A data query returns at most this many rows, so a larger result set is read in pages using
	 * the request's start offset.
	 */
	public static final int MAX_RESULT_ROWS = 100 ;
}
