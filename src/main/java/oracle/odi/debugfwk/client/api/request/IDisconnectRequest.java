package oracle.odi.debugfwk.client.api.request;

/**
 * Disconnect request basically serves to notify the agent that a particular disconnection has happened and
 * that such a disconnect is a soft disconnect. This means that no instance rundown has to be done on the agent
 * with regard to this disconnect
 */
public interface IDisconnectRequest extends IRequest {

}
