package oracle.odi.runtime.agent.invocation;

/**
 * A value holder for the result code, the result text and the object id of a remote object
 * request; it can only be built inside this package.
 */
public class RemoteObjectResult {
    
    /** The mCode. */
    private int mCode;
    
    /** The mResult. */
    private String mResult;
    
    /** The mObject id. */
    private String mObjectId;

    /**
     * Instantiates a new object invocation result.
     * 
     * @param pCode
     *            the p code
     * @param pResult
     *            the p result
     * @param pObjectId
     *            the p object id
     */
    RemoteObjectResult(int pCode, String pResult, String pObjectId)
    {
        // The fields are set once here and have no setters.
        mCode = pCode;
        mResult = pResult;
        mObjectId = pObjectId;
    }

    /**
     * Get the object id Id
     * 
     * @return the id of the requested object
     */
    public String getObjectId() {
        return mObjectId;
    }

    /**
     * Gets the code.
     * 
     * @return the code
     */
    public int getCode() {

        return mCode;
    }

    /**
     * Gets the result.
     * 
     * @return the result
     */
    public String getResult() {

        return mResult;
    }

  
}
