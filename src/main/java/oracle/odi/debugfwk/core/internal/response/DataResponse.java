package oracle.odi.debugfwk.core.internal.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import oracle.odi.debugfwk.client.api.response.IDataResponse;
import oracle.odi.debugfwk.client.api.response.IResponse;
import oracle.odi.debugfwk.core.api.IJsonAble;

/**
 * Response type 2 with a second discriminator, dataResponseType, that names the concrete payload:
 * 200 threads, 201 stages, 202 variables, 203 JDBC, 204 set variable, 205 resume.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({GetThreadsResponse.class, GetCurrentExecutionStagesResponse.class, GetVariablesResponse.class,
		  JDBCDataResponse.class, SetVariableResponse.class, ResumeResponse.class})
public class DataResponse extends AbstractResponse implements IDataResponse, IJsonAble
{
	// Stays 0 unless a subclass sets it, so a plain DataResponse carries data type 0.
	@XmlAttribute
    private short dataResponseType;

    /**
     * default constructor required by JSon
     */
    public DataResponse() {
        this(-1);
    }

    /**
     * constructor for creating a data-response object
     * @param pCorrelatingRequestId pReference to the Request this Object-Instance was created for
     */
    public DataResponse(int pCorrelatingRequestId) {
        // response type 2: data result
        super(pCorrelatingRequestId, IResponse.Type.DATA_RESPONSE);
    }

    /**
     * @return discriminator for indicating the actual (more concrete) type of this response object
     */
    @Override
    public short getDataResponseType()
    {
        return dataResponseType;
    }

    /**
     * setter for data-response-type
     * @param pDataResponseType more concrete data-response type
     */
    void setDataResponseType(short pDataResponseType)
    {
        this.dataResponseType = pDataResponseType;
    }

    /**
     * Equals method
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        // The cast relies on super.equals having matched type 2; a different AbstractResponse
        // subclass with type 2 would throw ClassCastException here.
        if(super.equals(obj))
        {
            DataResponse res = (DataResponse)obj;

            return this.getDataResponseType() == res.getDataResponseType();
        }

        return false;
    }
}
