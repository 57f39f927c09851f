package oracle.odi.debugfwk.core.internal.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.client.api.response.IResponse;
import oracle.odi.debugfwk.core.api.IJsonAble;

/**
 * Response type 4 without payload, sent when a request cannot be handled as received.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class InvalidRequestResponse extends AbstractResponse implements IResponse, IJsonAble
{
    /**
     * default constructor required by JSON
     */
    public InvalidRequestResponse() {
        // -1 stands for no correlating request until the field is filled in.
        this(-1);
    }

    /**
     * constructor for creating a invalid-request-object
     * @param pCorrelatingRequestId pReference to the Request this Object-Instance was created for
     */
    public InvalidRequestResponse(int pCorrelatingRequestId) {
        // response type 4: invalid request
        super(pCorrelatingRequestId, IResponse.Type.INVALID_REQUEST_RESPONSE);
    }
}
