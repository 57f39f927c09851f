package oracle.odi.debugfwk.client.impl.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.client.api.request.IDataRequest;

/**
 * Data Request implementer
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DataRequest extends AbstractRequest implements IDataRequest {

	/* (non-JavaDoc)
	 * default constructor for JSON transformations
	 */
	public DataRequest() {
	}

	/**
	 * Constructor for type of the Data Request
	 * @param pType
	 */
	public DataRequest(short pType) {
		// Type only. sessionId stays 0 and clientId stays null.
		super(pType);
	}

	/**
	 * Constructor for type of the Data Request and its session Id
	 * @param pType
	 * @param pSessId
	 */
	public DataRequest(short pType, long pSessId) {
		super(pType, pSessId);
	}

	/**
	 * Constructor for type, session Id and client Id of the Data Request
	 * @param pType
	 * @param pSessId
	 * @param pClientId
	 */
	public DataRequest(short pType, long pSessId, String pClientId) {
		// Subclasses pick their own numeric type. Those shown use 100, 101 and 102.
		super(pType, pSessId, pClientId);
	}
}
