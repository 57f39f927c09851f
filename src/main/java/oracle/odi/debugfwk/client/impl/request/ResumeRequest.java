package oracle.odi.debugfwk.client.impl.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.client.api.request.IResumeRequest;
import oracle.odi.debugfwk.core.api.bean.IThreadBean;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;

/**
 * Resume request Implementer
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ResumeRequest extends AbstractThreadBasedEventRequest implements
		IResumeRequest {
        
	/* (non-JavaDoc)
	 * default constructor for JSON transformations
	 */
	public ResumeRequest() {
		// Null thread and session -1 until unmarshalled. Request type 4 is applied through the
		// constructor chain.
		this(null, -1);
	}

	/**
	 * Constructor for the specific type
	 * @param pThread
	 * @param pSessId
	 */
	public ResumeRequest(IThreadBean pThread, long pSessId) {
		this(pThread, pSessId, null);
	}

	/**
	 * Constructor for the specific type with client id
	 * @param pThread
	 * @param pSessId
	 * @param pClientId
	 */
	public ResumeRequest(IThreadBean pThread, long pSessId, String pClientId) {
		// The thread argument is passed to the base constructor before the client id, reversing
		// this constructor's parameter order.
		super(ProtocolIds.REQ_TYPE_RESUME, pSessId, pThread, pClientId);
	}
}
