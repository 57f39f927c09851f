package oracle.odi.dataservices.fwk;

/**
 * Optional parts of a SELECT. Any of them may be null, and Utils.createWhereClause joins the where
 * entity and the additional expression.
 */
public class QueryFilter {

    /**
     * Null means no row limit was requested.
     */
    private Integer mMaxRowCount = null;
    private ManagedEntity mWhereEntity = null;
    private String mAdditionalWhereExpression = null;
    private String mOrderByExpression = null;

    /**
     * 
     * @param pWhereEntity a ManagedEntity object which will be used to express the
     *            where clause of the query using available columns equality.
     *            If null, then the query will contain no where clause with columns
     * @param pAdditionalWhereExpression a string which will be used to express the
     *            where clause of the query. If null, it will not be used
     *            in the where clause
     * @param pOrderByExpression String containing the sort criteria for the query.
     *            If null, rows will not be returned in a specific order.
     * @param pMaxRowCount an integer value which optionally limit the maximum number
     *            of rows to fetch
     */
    public QueryFilter(ManagedEntity pWhereEntity, String pAdditionalWhereExpression,
            String pOrderByExpression, Integer pMaxRowCount) {
        // The entity is stored by reference, so later changes to it change the filter.
        mWhereEntity = pWhereEntity;
        mAdditionalWhereExpression = pAdditionalWhereExpression;
        mMaxRowCount = pMaxRowCount;
        mOrderByExpression = pOrderByExpression;
    }

    public Integer getMaxRowCount() {
        return mMaxRowCount;
    }

    public String getOrderByExpression() {
        return mOrderByExpression;
    }

    public String getAdditionalWhereExpression() {
        return mAdditionalWhereExpression;
    }

    public ManagedEntity getWhereEntity() {
        return mWhereEntity;
    }
}
