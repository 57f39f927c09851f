/*
 * Carries the answer to a JDBC request: a debug-data payload plus the SQL text it came from. The
 * parent constructor marks it as a data response, and this class adds the JDBC result
 * data-response type. The no-argument constructor chains to the full one with request id -1 and
 * null fields so the JSON binding can create an empty instance. Equality compares only the
 * payload, not the query or the request and type ids.
 */
package oracle.odi.debugfwk.core.internal.response;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import oracle.odi.debugfwk.client.api.response.IJDBCDataResponse;
import oracle.odi.debugfwk.core.api.IJsonAble;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;
import oracle.odi.debugfwk.core.debugdata.DebugDataContainer;

import org.eclipse.persistence.oxm.annotations.XmlCDATA;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso(DebugDataContainer.class)
public class JDBCDataResponse extends DataResponse implements IJDBCDataResponse, IJsonAble
{
    @XmlElement
    private DebugDataContainer debugData;
    
    /**
     * Marked as CDATA so the SQL text is written as-is even when it contains characters such as <
     * or &.
     */
    @XmlCDATA
    private String origQuery;

    /**
     * default constructor required by JSON
     */
    JDBCDataResponse() {
        this(-1, null, null);
    }

    /**
     * contructor for creating a new JDBC-Data-Response-Object, representing the Answer of a JDBC-Request-Object
     */
    public JDBCDataResponse(int pCorrelatingRequestId, DebugDataContainer pData, String pSqlQuery) {
        super(pCorrelatingRequestId);
        this.debugData = pData;
        // Set after the super call because the DataResponse constructor leaves the data-response
        // type at its field default.
        this.origQuery = pSqlQuery;
        // data response type 203: JDBC data
        this.setDataResponseType(ProtocolIds.JDBC_RESULT_RESPONSE);
    }

    /**
     * getter for JDBCDebug-Payload
     */
    public DebugDataContainer getDebugData()
    {
        return debugData;
    }

    /**
     * getter for Query-String
     */
    public String getOrigQuery()
    {
        return origQuery;
    }

    /**
     * setter for JDBCDebug-Payload
     */
    void setDebugData(DebugDataContainer pDebugData)
    {
        this.debugData = pDebugData;
    }

    /**
     * setter for SQL-Statement
     */
    void setOrigQuery(String pQuery)
    {
        this.origQuery = pQuery;
    }

    /**
     * Equals method
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object anObject)
    {
        if(this == anObject)
        {
            return true;
        }

        if(anObject instanceof JDBCDataResponse)
        {
            JDBCDataResponse r = (JDBCDataResponse)anObject;

            // Two null payloads count as equal whatever the query or ids are; a null and a
            // non-null payload are unequal.
            if(this.getDebugData() == null && r.getDebugData() == null)
            {
                return true;
            }
            else if((this.getDebugData() != null && r.getDebugData() == null) ||
                    (this.getDebugData() == null && r.getDebugData() != null))
            {
                return false;
            }

            // Both payloads are non-null here, so calling DebugDataContainer.equals on this one
            // cannot throw a null-pointer error.
            return this.getDebugData().equals(r.getDebugData());
        }

        return false;
    }
}
