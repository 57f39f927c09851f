package oracle.odi.debugfwk.client.api.response;

public interface IResponse {
	/**
	 * Response type codes returned by getResponseType, valued 1 through 4.
	 */
	public interface Type {
		static final int OK_RESPONSE				= 1;
		static final int DATA_RESPONSE 				= 2;
		static final int ERROR_RESPONSE 			= 3;
		static final int INVALID_REQUEST_RESPONSE 	= 4; 
	}
		
	/**
	 * Gets the identifier of the request associated to this response
	 */
	public int getCorrelatingRequestId();

	/**
	 * Gets the type of the response response
	 * @see Type
	 */
	public int getResponseType();	
}
