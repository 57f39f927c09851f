// Stand-in for the connection pool API: pool error with its error code.
package oracle.ucp;

public class UniversalConnectionPoolException extends Exception {
  private final int mErrorCode;

  public UniversalConnectionPoolException(String pMessage, int pErrorCode) {
    super(pMessage);
    mErrorCode = pErrorCode;
  }

  public int getErrorCode() { return mErrorCode; }
}
