package oracle.odi.debugfwk.client.impl.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.core.api.event.ProtocolIds;

/**
 * Get Threads Request Implementer
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class GetThreadsRequest extends DataRequest {
    
	/* (non-JavaDoc)
	 * default constructor for JSON transformations
	 */
	public GetThreadsRequest() {
		// Leaves sessionId at 0, unlike the other default constructors, which use -1.
		super(ProtocolIds.REQ_GET_THREADS);
	}
	
	/**
	 * Constructor for creating the specific type of this request class
	 * @param pSessId
	 */
	public GetThreadsRequest(long pSessId){
		super(ProtocolIds.REQ_GET_THREADS,pSessId);
	}

	/**
	 * Constructor for creating the specific type of this request class
	 * @param pSessId
	 * @param pClientId
	 */
	public GetThreadsRequest(long pSessId, String pClientId){
		super(ProtocolIds.REQ_GET_THREADS,pSessId,pClientId);
	}
}
