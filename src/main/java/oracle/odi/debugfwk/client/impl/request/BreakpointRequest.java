package oracle.odi.debugfwk.client.impl.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.client.api.request.IBreakpointRequest;
import oracle.odi.debugfwk.core.ILocation;
import oracle.odi.debugfwk.core.api.IJsonAble;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;
import oracle.odi.debugfwk.core.internal.DebugLocation;
import oracle.odi.debugfwk.core.internal.state.IBreakpoint;
import oracle.odi.debugfwk.core.internal.state.impl.Breakpoint;

/**
 * Breakpoint Request Implementer
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class BreakpointRequest extends EventRequest implements IBreakpointRequest, IJsonAble {

	/**
	 * Breakpoint Location in source
	 */
	@XmlElement(type = DebugLocation.class)
	private ILocation location;

	/**
	 * Breakpoint for this request
	 */
	@XmlElement(type = Breakpoint.class)
	private IBreakpoint breakpoint;

	/* (non-JavaDoc)
	 * default constructor for JSON transformations
	 */
	public BreakpointRequest() {
		// The JAXB constructor starts with session -1 and a null location and client id, to be
		// overwritten when unmarshalling.
		this(-1, null, null);
	}

	/**
	 * Constructor for a breakpoint request at the given location
	 * @param pSessId
	 * @param pLocation
	 * @param pClientId
	 */
	public BreakpointRequest(long pSessId, ILocation pLocation,
			String pClientId) {
		// Request type 1 is shared by both constructors. breakpoint stays null here until
		// setBreakpoint is called.
		super(ProtocolIds.EVENT_OR_REQ_TYPE_BREAKPOINT, pSessId, pClientId);
		location = pLocation;
	}

	/**
	 * Constructor for creating breakpoint request with Breakpoint specified
	 * @param pSessId
	 * @param pLocation
	 * @param bpt
	 * @param pClientId
	 */
	public BreakpointRequest(long pSessId, ILocation pLocation, IBreakpoint bpt,
			String pClientId) {
		super(ProtocolIds.EVENT_OR_REQ_TYPE_BREAKPOINT, pSessId, pClientId);
		location = pLocation;
		breakpoint = bpt;
	}

	/**
	 * returns the BreakpointLocation
	 */
	@Override
	public ILocation getLocation() {
		return location;
	}

	/**
	 * Setter for breakpoint Location
	 * @param pLoc
	 */
	void setLocation(ILocation pLoc) {
		this.location = pLoc;
	}

	/**
	 * returns the breakpoint stored in this request
	 */
	@Override
	public IBreakpoint getBreakpoint() {
		return breakpoint;
	}

	/**
	 * Sets the breakpoint in this request
	 * @param bp
	 */
	@Override
	public void setBreakpoint(IBreakpoint bp) {
		breakpoint = bp;
	}

	/**
	 * equality test method
	 */
	@Override
	public boolean equals(Object obj) {
		// Only location is compared beyond the base fields. The breakpoint is ignored, and a null
		// location throws.
		if ((super.equals(obj)) && (obj instanceof BreakpointRequest)) {
			BreakpointRequest req = (BreakpointRequest) obj;
			return getLocation().equals(req.getLocation());
		}
		return false;
	}

}
