package oracle.odi.dataservices.fwk;

/**
 * 	
 *  UpdateDeleteFilter class defined fields and values to be updated or deleted in an ODI entity when calling 
 *  DataService. 
 *
 */
public class UpdateDeleteFilter {

    /**
     * When both fields are null, createWhereClause returns null and the statement gets no WHERE,
     * so it applies to every row.
     */
    private ManagedEntity mWhereEntity = null;
    private String mAdditionalWhereExpression = null;

    /**
     * 
     * @param pWhereEntity a ManagedEntity object which will be used to express the
     *            where clause of the query using available columns equality.
     *            If null, then the query will contain no where clause with columns
     * @param pAdditionalWhereExpression a string which will be used to express the
     *            where clause of the query. If null, it will not be used
     *            in the where clause         
     */
    public UpdateDeleteFilter(ManagedEntity pWhereEntity,
            String pAdditionalWhereExpression) {
        mWhereEntity = pWhereEntity;
        mAdditionalWhereExpression = pAdditionalWhereExpression;
    }

    public String getAdditionalWhereExpression() {
        return mAdditionalWhereExpression;
    }

    public ManagedEntity getWhereEntity() {
        return mWhereEntity;
    }
}
