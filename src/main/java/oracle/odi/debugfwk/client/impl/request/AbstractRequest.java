package oracle.odi.debugfwk.client.impl.request;

import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import oracle.odi.debugfwk.client.api.request.IRequest;
import oracle.odi.debugfwk.core.api.IJsonAble;

/**
 * Base class for implementers of requests
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso( {
		// Every subclass that can be sent as an AbstractRequest must be listed here, or JAXB
		// cannot bind it when it appears through the base type.
		DataRequest.class, DisconnectRequest.class, EventRequest.class,
		GetExecutionStagesRequest.class, GetThreadsRequest.class,
		GetVariablesRequest.class, BreakpointRequest.class,
		JDBCDataRequest.class, SetVariableRequest.class, CodeChangeRequest.class })
public class AbstractRequest implements IRequest, IJsonAble {
    
	/**
	 * type of the request @see IRequest
	 */
	@XmlAttribute
	protected short requestType;

	// Shared counter for all request classes in this class loader. Ids start at 1 and wrap to
	// negative values after Integer.MAX_VALUE.
	private static int LocalUID = 1;

	/**
	 * Unique Id for the client for this request @see IRequest
	 */
    @XmlAttribute
	protected String clientId;
    
	/**
	 * Unique Id for this request @see IRequest
	 */
    @XmlAttribute
    protected int requestId = createUniqueID();
    
	/**
	 * Session Id for this request @see IRequest
	 */
    @XmlAttribute
    protected long sessionId;

	/**
	 * default constructor
	 */
	public AbstractRequest() {}
	
	/**
	 * Constructor for the IRequest type
	 * @param pType
	 */
	public AbstractRequest(short pType) {
		requestType = pType;
	}
	
	/**
	 * Constructor for the IRequest type and session Id
	 * @param pType
	 * @param pSessId
	 */
	public AbstractRequest(short pType, long pSessId){
		requestType = pType;
		sessionId = pSessId;
	}
	
	/**
	 * Constructor for the IRequest type, session Id and client Id
	 * @param pType
	 * @param pSessId
	 * @param pClientId
	 */
	public AbstractRequest(short pType, long pSessId, String pClientId){
		requestType = pType;
		sessionId = pSessId;
		clientId = pClientId;
	}

	/**
	 * returns the request type
	 */
	@Override
	public short getRequestType() {
		return requestType;
	}

	/**
	 * Sets the request type for this request
	 * @param pType
	 */
	void setRequestType(short pType) {
		requestType = pType;
	}

	/**
	 * returns the request Id for this request
	 */
	@Override
	public int getRequestId() {
		return requestId;
	}

	/**
	 * Sets the request Id for this request
	 * @param pId
	 */
	void setRequestId(int pId) {
		requestId = pId;
	}

	/**
	 * Returns the client id for this request
	 */
	@Override
	public String getClientId() {
		return clientId;
	}

	/**
	 * sets the client Id for this request
	 * @param id
	 */
	void setClientId(String id) {
		clientId = id;
	}

	/**
	 * return session Id for this request
	 */
	@Override
	public long getSessionId() {
		return sessionId;
	}

	/**
	 * Sets the session Id for this request
	 * @param pSessId
	 */
	void setSessionId(long pSessId) {
		sessionId = pSessId;
	}

	/**
	 * Equality test methods
	 */
	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;
		// Subclasses are accepted, so two requests of different classes with the same four fields
		// compare equal here. Subclasses narrow this with their own instanceof checks.
		if (obj instanceof AbstractRequest) {
			AbstractRequest req = (AbstractRequest) obj;
			// clientId may be null, so it is compared null-safely. The other three fields are
			// primitives.
			return Objects.equals(getClientId(), req.getClientId())
					&& getRequestId() == req.getRequestId()
					&& getRequestType() == req.getRequestType()
					&& getSessionId() == req.getSessionId();
		}
		return false;
	}

	/**
	 * Creates unique request id
	 * @return
	 */
	private synchronized static int createUniqueID() {
		// Runs once per construction, including default constructors used by JAXB, so
		// unmarshalling also consumes an id before the stored one is restored.
		return LocalUID++;
	}

}
