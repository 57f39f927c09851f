package oracle.odi.debugfwk.core.internal.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.client.api.response.IResponse;
import oracle.odi.debugfwk.core.api.IJsonAble;

/**
 * Response without payload, type 1, used when only completion of the request needs to be reported.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class DefaultResponse extends AbstractResponse implements IResponse, IJsonAble
{
    /**
     * default constructor required by JSON
     */
    public DefaultResponse() {
        // -1 marks "no correlating request" until the binding fills the field.
        this(-1);
    }

    /**
     * constructor for creating a default-response object
     * @param pCorrelatingRequestId pReference to the Request this Object-Instance was created for
     */
    public DefaultResponse(int pCorrelatingRequestId) {
        // response type 1: default
        super(pCorrelatingRequestId, IResponse.Type.OK_RESPONSE);
    }
}
