package oracle.odi.debugfwk.client.impl.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.core.api.event.ProtocolIds;
import oracle.odi.debugfwk.core.internal.ExecutionThreadKey;

/**
 * Implementation for the GetVariableRequest
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class GetVariablesRequest extends DataRequest {

	/**
	 * Key of the thread whose variables are requested
	 */
	@XmlElement 
	private ExecutionThreadKey key;

	/* (non-JavaDoc)
	 * default constructor for JSON transformations
	 */
	public GetVariablesRequest() {
		// Null key and session -1 until unmarshalled. The chain ends in the three-argument
		// constructor.
		this(null, -1);
	}

	/**
	 * Constructor for creating the Request for Getting the variables
	 * @param pKey
	 * @param pSessId
	 */
	public GetVariablesRequest(ExecutionThreadKey pKey, long pSessId) {
		this(pKey, pSessId, null);
	}

	/**
	 * Constructor for creating the Request for Getting the variables with client Id
	 * @param pKey
	 * @param pSessId
	 * @param pClientId
	 */
	public GetVariablesRequest(ExecutionThreadKey pKey, long pSessId,
			String pClientId) {
		// Request type 102 is set in one place for all constructors.
		super(ProtocolIds.REQ_GET_VARIABLES, pSessId, pClientId);
		key = pKey;
	}

	/**
	 * returns the key for this request
	 * @return
	 */
	public ExecutionThreadKey getKey() {
		return key;
	}

	/**
	 * Sets the key for this request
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
		if (super.equals(obj) && obj instanceof GetVariablesRequest) {
			GetVariablesRequest req = (GetVariablesRequest) obj;
			// A null key on this request throws instead of returning false.
			return getKey().equals(req.getKey());
		}
		return false;
	}
}
