package oracle.odi.debugfwk.client.impl.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.client.api.request.ICodeChangeRequest;
import oracle.odi.debugfwk.core.ILocation;
import oracle.odi.debugfwk.core.api.IJsonAble;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;
import oracle.odi.debugfwk.core.internal.DebugLocation;
import oracle.odi.debugfwk.core.internal.state.ICode;
import oracle.odi.debugfwk.core.internal.state.impl.Code;

/**
 * CodeChangeRequest Request Implementer
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CodeChangeRequest extends EventRequest implements ICodeChangeRequest, IJsonAble {

	/**
	 * Location of the code change in source
	 */
	@XmlElement(type = DebugLocation.class)
	private ILocation location;

	/**
	 * Code informartion for this request
	 */
	@XmlElement(type = Code.class)
	private ICode code;

	/* (non-JavaDoc)
	 * default constructor for JSON transformations
	 */
	public CodeChangeRequest() {
		// The JAXB constructor starts with session -1 and a null location and client id.
		this(-1, null, null);
	}

	/**
	 * Constructor for a code change request at the given location
	 * @param pSessId
	 * @param pLocation
	 * @param pClientId
	 */
	public CodeChangeRequest(long pSessId, ILocation pLocation,
			String pClientId) {
		// Request type 7 is shared by both constructors. code stays null here until setCode is
		// called.
		super(ProtocolIds.EVENT_OR_REQ_TYPE_CODECHANGE, pSessId, pClientId);
		location = pLocation;
	}

	/**
	 * Constructor for setting the Code object with the request
	 * @param pSessId
	 * @param pLocation
	 * @param codeCh
	 * @param pClientId
	 */
	public CodeChangeRequest(long pSessId, ILocation pLocation, ICode codeCh,
			String pClientId) {
		super(ProtocolIds.EVENT_OR_REQ_TYPE_CODECHANGE, pSessId, pClientId);
		location = pLocation;
		code = codeCh;
	}

	/**
	 * returns the CodeChangeRequest Location
	 */
	@Override
	public ILocation getLocation() {
		return location;
	}

	/**
	 * Setter for CodeChangeRequest Location
	 * @param pLoc
	 */
	void setLocation(ILocation pLoc) {
		this.location = pLoc;
	}

	/**
	 * returns the code informatio associated with this request
	 */
	@Override
	public ICode getCode() {
		return code;
	}

	/**
	 * Sets the Code Information in this request
	 * @param codeCh
	 */
	@Override
	public void setCode(ICode codeCh) {
		code = codeCh;
	}

	/**
	 * equality test method
	 */
	@Override
	public boolean equals(Object obj) {
		// Only location is compared beyond the base fields. code is ignored, and a null location
		// throws.
		if (super.equals(obj) && obj instanceof CodeChangeRequest) {
			CodeChangeRequest req = (CodeChangeRequest) obj;
			return getLocation().equals(req.getLocation());
		}
		return false;
	}

}
