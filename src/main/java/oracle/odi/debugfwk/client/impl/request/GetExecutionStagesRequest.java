package oracle.odi.debugfwk.client.impl.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.core.api.event.ProtocolIds;
import oracle.odi.debugfwk.core.internal.ExecutionThreadKey;

/**
 * Request for getting execution information inside for the specified thread
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class GetExecutionStagesRequest extends DataRequest {

	/**
	 * Key for the thread information that needs to be looked at
	 */
	@XmlElement
	protected ExecutionThreadKey key;

	/* (non-JavaDoc)
	 * default constructor for JSON transformations
	 */
	GetExecutionStagesRequest() {
		// Package-private, unlike the other JAXB constructors. It starts with a null key and
		// session -1.
		this(null, -1);
	}

	/**
	 * Constructor which sets the key for the stack information to be sent
	 * @param pKey
	 * @param pSessId
	 */
	public GetExecutionStagesRequest(ExecutionThreadKey pKey, long pSessId) {
		// Request type 101. clientId stays null with this constructor.
		super(ProtocolIds.REQ_GET_STAGES, pSessId);
		key = pKey;
	}

	/**
	 * Constructor which sets the key for the stack information to be sent and client Id
	 * @param pKey
	 * @param pSessId
	 * @param pClientId
	 */
	public GetExecutionStagesRequest(ExecutionThreadKey pKey, long pSessId,
			String pClientId) {
		super(ProtocolIds.REQ_GET_STAGES, pSessId, pClientId);
		key = pKey;
	}

	/**
	 * returns the key associated with the stack information
	 * @return
	 */
	public ExecutionThreadKey getKey() {
		return key;
	}

	/**
	 * Sets the key for the stack information to be sent
	 * @param pKey
	 */
	void setKey(ExecutionThreadKey pKey) {
		this.key = pKey;
	}

	/**
	 * Equality test method
	 */
	@Override
	public boolean equals(Object obj) {
		if (super.equals(obj) && obj instanceof GetExecutionStagesRequest) {
			GetExecutionStagesRequest req = (GetExecutionStagesRequest) obj;
			// A null key on this request throws instead of returning false.
			return getKey().equals(req.getKey());
		}
		return false;
	}
}
