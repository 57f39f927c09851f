package oracle.odi.dataservices.fwk;

/**
 * Result of a write operation; it carries only the number of rows affected.
 */
public class QueryResponse {

    private int mNbAffected;

    /**
     * 
     * @param pNbAffected integer value representing the number of object affected by an operation.
     */
    public QueryResponse(int pNbAffected) {
        mNbAffected = pNbAffected;
    }

    /**
     * Returns the number of entities inserted/updated/deleted by the operation
     * @return int value representing the number of objects affected. 
     */
    public int getNbAffected() {
        return mNbAffected;
    }

}
