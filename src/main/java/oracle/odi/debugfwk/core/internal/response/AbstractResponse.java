package oracle.odi.debugfwk.core.internal.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import oracle.odi.debugfwk.client.api.response.IResponse;
import oracle.odi.debugfwk.core.api.IJsonAble;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({DataResponse.class,GetThreadsResponse.class,GetCurrentExecutionStagesResponse.class,DefaultResponse.class,
             ErrorResponse.class,GetVariablesResponse.class,InvalidRequestResponse.class, SetVariableResponse.class,
             JDBCDataResponse.class})
public class AbstractResponse implements IResponse, IJsonAble
{
    // Response kind: 1 default, 2 data, 3 error, 4 invalid request, as set by the subclass
    // constructors.
    @XmlAttribute
    private int responseType;

    // Id of the request this response answers; the no-argument constructors of the subclasses
    // leave it at -1.
    @XmlAttribute
    private int correlatingRequestId;

    /**
     * default constructor required by JSon
     */
    public AbstractResponse() { }

    /**
     * constructor for creating a response-Object
     * @param pCorrelatingRequestId pReference to the Request this Object-Instance was created for
     */
    public AbstractResponse(int pCorrelatingRequestId)
    {
        this.setCorrelatingRequestId(pCorrelatingRequestId);
    }

    /**
     * constructor for creating a response-Object
     * @param pCorrelatingRequestId pReference to the Request this Object-Instance was created for
     * @param pType response-Type for indentifying this response
     */
    public AbstractResponse(int pCorrelatingRequestId, int pType)
    {
        this.setCorrelatingRequestId(pCorrelatingRequestId);
        this.setResponseType(pType);
    }

    /**
     * @return returns the id of corresponding Request
     */
    @Override
    public int getCorrelatingRequestId()
    {
        return correlatingRequestId;
    }

    /**
     * @param pCorrelatingRequestId setter Method for set the Request-ID
     */
    void setCorrelatingRequestId(int pCorrelatingRequestId)
    {
        this.correlatingRequestId = pCorrelatingRequestId;
    }

    /**
     * @return the values represents the response-Type
     */
    @Override
    public int getResponseType()
    {
        return responseType;
    }

    /**
     * @param pType setter Method for setting the Response-Type integer
     */
    void setResponseType(int pType) 
    {
        this.responseType = pType;
    }

    /*
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        // Two responses are equal when request id and response type match; payload fields of
        // subclasses are not compared here.
        if(this == obj)
        {
            return true;
        }

        // instanceof accepts any subclass, so a base response and a subclass response with the
        // same ids compare equal from this side.
        if(obj instanceof AbstractResponse)
        {
            AbstractResponse res = (AbstractResponse)obj;

            return ((this.getCorrelatingRequestId() == res.getCorrelatingRequestId()) &&
                    (this.getResponseType() == res.getResponseType()));
        }

        return false;
    }
}
