/*
 * Marker subtype of IRequest for data requests; it adds no methods.
 */
package oracle.odi.debugfwk.client.api.request;

public interface IDataRequest extends IRequest {
}
