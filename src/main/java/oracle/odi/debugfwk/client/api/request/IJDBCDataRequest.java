package oracle.odi.debugfwk.client.api.request;

import oracle.odi.debugfwk.core.api.bean.IExecutionStageBean;

//TODO: Should not need specific data-ref for server at this time since we are passing the JDBC-data-request as a whole.
/**
 * Interface provides a standard API to help client handle all possible variations in the get-data JDBC request.
 *
 */
public interface IJDBCDataRequest extends IRequest {

    /**
     * Returns the JDBC query to execute.
     * @return
     */
    public String getSQLQuery();

    /**
     * Returns whether the data-query-request should be run on the source or target data-server.
     * @return
     */
    public boolean isOnSourceDataServer();

    /**
     * Returns the current execution-stage associated with the data-query.
     * @return
     */
    public IExecutionStageBean getExecutionStageBean();

    /**
     * Returns the offset in result-set from where data should be returned.
     * @return
     */
    public long getStartOffset();

}
