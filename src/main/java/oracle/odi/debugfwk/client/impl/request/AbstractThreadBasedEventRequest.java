package oracle.odi.debugfwk.client.impl.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import oracle.odi.debugfwk.client.api.request.IThreadBasedEventRequest;
import oracle.odi.debugfwk.core.api.IJsonAble;
import oracle.odi.debugfwk.core.api.bean.IThreadBean;
import oracle.odi.debugfwk.core.internal.bean.ThreadBean;

/**
 * Base class for all the requests sent which receive thread as an input
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso( {
		// Lists the thread bean implementation and the thread-based request subclasses so JAXB
		// knows them when marshalling through this type.
		ThreadBean.class, ResumeRequest.class, SuspendRequest.class,
		StepRequest.class, JDBCDataRequest.class, BreakOnErrorRequest.class })
public class AbstractThreadBasedEventRequest extends AbstractRequest implements
		IThreadBasedEventRequest, IJsonAble {

	/**
	 * Thread information for this request 
	 */
	@XmlElement(type = ThreadBean.class)
	protected IThreadBean thread;

	/* (non-JavaDoc)
	 * default constructor for JSON transformations
	 */
	public AbstractThreadBasedEventRequest() {
	}

	/**
	 * Constructor for Creating Request
	 * @param pType
	 * @param pSessId
	 * @param pThread
	 */
	public AbstractThreadBasedEventRequest(short pType, long pSessId,
			IThreadBean pThread) {
		super(pType, pSessId);
		setThread(pThread);
	}

	/**
	 * Constructor for Creating Request
	 * @param pType
	 * @param pSessId
	 * @param pThread
	 * @param pClientId
	 */
	public AbstractThreadBasedEventRequest(short pType, long pSessId,
			IThreadBean pThread, String pClientId) {
		super(pType, pSessId, pClientId);
		setThread(pThread);
	}

	/**
	 * returns the thread associated with the request 
	 */
	@Override
	public IThreadBean getThread() {
		return thread;
	}

	/**
	 * Setter for the Thread
	 * @param pThread
	 */
	void setThread(IThreadBean pThread) {
		this.thread = pThread;
	}

	/**
	 * equality test method
	 */
	@Override
	public boolean equals(Object obj) {
		// The base check only proves obj is an AbstractRequest. The cast below assumes it is also
		// thread based, and getThread() must not be null here.
		if (super.equals(obj)) {
			AbstractThreadBasedEventRequest req = (AbstractThreadBasedEventRequest) obj;
			// Equality delegates to the thread bean's own equals.
			return getThread().equals(req.getThread());
		}
		return false;
	}

}
