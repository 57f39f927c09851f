package oracle.odi.debugfwk.client.impl.request;

import javax.xml.bind.annotation.XmlSeeAlso;

import oracle.odi.debugfwk.client.api.request.IEventRequest;

/**
 * Base class for all eventRequests 
 */
@XmlSeeAlso( {
		// Lets JAXB resolve the concrete event requests. This class has no annotated no-arg
		// constructor, being abstract.
		BreakpointRequest.class, CodeChangeRequest.class })
public abstract class EventRequest extends AbstractRequest implements
		IEventRequest {
    
	/**
	 * Constructor for use be sub classes
	 * @param pType
	 * @param pSessId
	 * @param pClientId
	 */
	public EventRequest(short pType, long pSessId, String pClientId){
		super(pType, pSessId, pClientId);
	}

	/**
	 * Constructor for use be sub classes
	 * @param pType
	 * @param pSessId
	 */
	public EventRequest(short pType, long pSessId) {
		super(pType, pSessId);
	}
}
