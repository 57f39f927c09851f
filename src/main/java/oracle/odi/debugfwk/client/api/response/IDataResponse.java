package oracle.odi.debugfwk.client.api.response;

/**
 * A strict hierarchy should be followed with regard to the data receiver object and derivation from this interface.
 * So the interface hierarchy upstream should look like in general:
 * IDataResponse ->
 *      IJDBCDataResponse /IVariableDataResponse 
 * 
 *
 */
public interface IDataResponse extends IResponse{

	/**
	 * 
	 * @return Returns one of the values in {@link IDataResponseTypes} indicating the type of response.
	 */
	public short getDataResponseType();
}
