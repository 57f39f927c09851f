package oracle.odi.interfaces.data;

/**
 * Every implementation of this interface shall allow to obtain the variable values from the #JMS command.
 */
public interface IJMSCallBack {

  /**
   * A {@link CallBackResult} contains all the information translated from the #JMS command
   */
  public static class CallBackResult {

    /**
     * This flag is true only when the six-argument constructor was used; the empty constructor
     * leaves every other field null.
     */
    private boolean mFillJMS;

    /**
     * The values are kept as the raw strings from the #JMS command; they are neither parsed nor
     * checked here.
     */
    private String  mMessageTimeOut;

    private String  mMessageMaxNumber;

    private String  mNextMessageTimeOut;

    private String  mDurable;

    private String  mMessageSelector;

    private String  mClientID;

    /**
     * Empty Constructor: create an empty response, where no JMS will be called
     */
    public CallBackResult() {
      super();
      mFillJMS = false;
    }

    /**
     * Constructor requires all the required parameters
     * 
     * @param pClientID the #JMS|CLIENT_ID
     * @param pMessageSelector the #JMS|MESSAGE_SELECTOR
     * @param pMessageMaxNumber the value of #JMS|MSG_MAX_NUMBER
     * @param pMessageTimeOut the value of #JMS|MSG_TIMEOUT
     * @param pNextMessageTimeOut the value of #JMS|NEXT_MSG_TIMEOUT
     * @param pDurable the value of #JMS|DURABLE
     */
    public CallBackResult(String pClientID, String pMessageSelector, String pMessageMaxNumber, String pMessageTimeOut, String pNextMessageTimeOut, String pDurable) {
      super();
      // This constructor always marks the result as filled, even if every argument passed is null.
      mFillJMS = true;
      mMessageTimeOut = pMessageTimeOut;
      mMessageMaxNumber = pMessageMaxNumber;
      mNextMessageTimeOut = pNextMessageTimeOut;
      mDurable = pDurable;
      mMessageSelector = pMessageSelector;
      mClientID = pClientID;
    }

    /**
     * @return whether a #JMS is present
     */
    public boolean isFillJMS() {
      return mFillJMS;
    }

    /**
     * @return the message time out
     */
    public String getMessageTimeOut() {
      return mMessageTimeOut;
    }

    /**
     * @return the maximum number of messages to be consumed.
     */
    public String getMessageMaxNumber() {
      return mMessageMaxNumber;
    }

    /**
     * @return the next message time out
     */
    public String getNextMessageTimeOut() {
      return mNextMessageTimeOut;
    }

    /**
     * @return the durable flag
     */
    public String getDurable() {
      return mDurable;
    }

    /**
     * @return the message selector
     */
    public String getMessageSelector() {
      return mMessageSelector;
    }

    /**
     * @return the client identifier
     */
    public String getClientID() {
      return mClientID;
    }
  }

  /**
   * Process a request and create a {@link CallBackResult} with the JMS information in it
   * 
   * @param pRequest the request to parse
   * @return the result object
   */
  CallBackResult processRequest(String pRequest);
}
