package oracle.odi.debugfwk.core.internal.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.odi.debugfwk.client.api.response.IResponse;
import oracle.odi.debugfwk.core.api.IJsonAble;

/**
 * Response type 3 carrying a cause text; the text may be null.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ErrorResponse extends AbstractResponse implements IResponse, IJsonAble
{
    @XmlElement
    private String cause;

    /**
     * default constructor required by JSON
     */
    public ErrorResponse() {
        // Both fields are placeholders replaced when the binding reads the message.
        this(-1, null);
    }

    /**
     * constructor for creating a error-response object
     * @param pCorrelatingRequestId pReference to the Request this Object-Instance was created for
     * @param pCause cause-message of the error
     */
    public ErrorResponse(int pCorrelatingRequestId, String pCause) {
        // response type 3: error
        super(pCorrelatingRequestId, IResponse.Type.ERROR_RESPONSE);
        this.cause = pCause;
    }

    /**
     * getter for cause-message
     */
    public String getCause()
    {
        return cause;
    }

    /**
     * setter for cause-message
     */
    void setCause(String pCause)
    {
        this.cause = pCause;
    }

    /**
     * Equals method
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object anObject)
    {
        // Only the cause is compared; request id and response type are not checked, so errors for
        // different requests with the same cause are equal.
        if(this == anObject)
        {
            return true;
        }

        if(anObject instanceof ErrorResponse)
        {
            ErrorResponse r = (ErrorResponse)anObject;

            // Two null causes count as equal; one null and one non-null do not, which keeps the
            // final equals call from seeing a null receiver.
            if(this.getCause() == null && r.getCause() == null)
            {
                return true;
            }
            else if((this.getCause() != null && r.getCause() == null) || (this.getCause() == null && r.getCause() != null))
            {
                return false;
            }

            return this.getCause().equals(r.getCause());
        }

        return false;
    }
}
