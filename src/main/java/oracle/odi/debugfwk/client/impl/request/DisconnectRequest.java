/*
 * Builds a request whose type is always ProtocolIds.EVENT_OR_REQ_TYPE_DISCONNECT; it carries only
 * the base fields, and each constructor chains down to the two-argument one.
 */
package oracle.odi.debugfwk.client.impl.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.client.api.request.IDisconnectRequest;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;

/** 
 * implementation for Disconnectt Request interface
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DisconnectRequest extends AbstractRequest implements IDisconnectRequest {
	
	public DisconnectRequest(){
		// Binding form: session -1, and the next constructor adds a null client id.
		this(-1);	
	}
	
	public DisconnectRequest(long pSessId){
		this(pSessId,null);		
		
	}
	
	public DisconnectRequest(long pSessId, String pClientId){
		super(ProtocolIds.EVENT_OR_REQ_TYPE_DISCONNECT,pSessId,pClientId);		
		
	}
}
