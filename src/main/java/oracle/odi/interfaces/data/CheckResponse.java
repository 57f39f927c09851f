package oracle.odi.interfaces.data;

import java.sql.SQLException;

/**
 * This class contains the response after a {@link IOdiInterfaceExpressionChecker#checkExpression(OdiInstance, IExecutableTextHolder, IJMSCallBack)} call
 * 
 */
public class CheckResponse {

  /**
   * The different type of responses
   */
  public enum Response {

    /**
     * The expression was correct.
     */
    OK,

    /**
     * An unexpected error occurred in ODI.
     */
    INTERNAL_ERROR,

    /**
     * The data base returned an error.
     */
    DB_ERROR,

    /**
     * No physical connection could be found for the executable.
     */
    CONNECTION_NOT_FOUND_ERROR,

    /**
     * A connection could not be opened.
     */
    COULD_NOT_CONNECT_ERROR
  }

  /**
   * The response
   */
  private Response      mResponse;
  /**
   * The error text if any
   */
  private String        mErrorText;
  /**
   * The throwable if any
   */
  private Throwable     mThrowable;

  /**
   * The SQL exception if any
   */
  private SQLException  mSQLException;

  /////////////////////////////////   Static builders   ////////////////////////

  /**
   * Build a new response that says everything is OK
   * 
   * @return the new response
   */
  public static CheckResponse buildOKResponse() {
    // Only the response kind is set, so the error text, throwable and SQL exception getters all
    // return null for an OK response.
    return new CheckResponse();
  }

  /**
   * Build a new response that says that a connection could not be found
   * 
   * @param pErrorText
   *          the error message
   * @return the new response that says that a connection could not be found
   */
  public static CheckResponse buildConnectionNotFoundResponse(String pErrorText) {
    // The text is the only detail kept here; getThrowable and getSQLException stay null.
    return new CheckResponse(pErrorText);
  }

  /**
   * Build a new response that says a problem internal occurred
   * 
   * @param pErrorText
   *          the error message
   * @param pThrowable
   *          the {@link Throwable}
   * @return the new response
   */
  public static CheckResponse buildInternalErrorResponse(String pErrorText, Throwable pThrowable) {
    return new CheckResponse(pErrorText, pThrowable);
  }

  /**
   * Build a new response that says there was a connection problem
   * 
   * @param pThrowable
   *          the {@link Throwable}
   * @return the new response
   */
  public static CheckResponse buildConnectionProblemResponse(Throwable pThrowable) {
    // A true flag stores the cause in mThrowable and leaves getSQLException null, so callers
    // reading a connection problem must use getThrowable.
    return new CheckResponse(pThrowable, true);
  }

  /**
   * Build a new response that says the data base returned an error
   * 
   * @param pSQLException
   *          the exception
   * @return the new response
   */
  public static CheckResponse buildDBErrorResponse(SQLException pSQLException) {
    // A false flag stores the cause only in mSQLException; getThrowable returns null for a DB
    // error, and getErrorText is null too.
    return new CheckResponse(pSQLException, false);
  }

  //////////////////////////////   Private constructors   //////////////////////

  /**
   * Constructor for an OK response
   */
  private CheckResponse() {
    super();
    mResponse = Response.OK;
  }

  /**
   * Constructor for a NotFoundConnection response
   * 
   * @param pErrorText
   *          the text
   */
  private CheckResponse(String pErrorText) {
    super();
    mResponse = Response.CONNECTION_NOT_FOUND_ERROR;
    mErrorText = pErrorText;
  }

  /**
   * Constructor for an Internal error
   * 
   * @param pErrorText
   *          the text
   * @param pThrowable
   *          the {@link Throwable}
   */
  private CheckResponse(String pErrorText, Throwable pThrowable) {
    super();
    mResponse = Response.INTERNAL_ERROR;
    mErrorText = pErrorText;
    mThrowable = pThrowable;
  }

  /**
   * Constructor for connection error
   * 
   * @param pThrowable
   *          the {@link Throwable}
   * @param pConnectionProblem
   *          true if connection problem, false if data access problem
   */
  private CheckResponse(Throwable pThrowable, boolean pConnectionProblem) {
    super();
    // The one flag chooses both the response kind and the field that holds the cause, so the two
    // always agree.
    mResponse = pConnectionProblem ? Response.COULD_NOT_CONNECT_ERROR : Response.DB_ERROR;
    if (pConnectionProblem) {
      mThrowable = pThrowable;
    }
    else {
      // The cast holds because only buildDBErrorResponse passes false, and it takes a
      // SQLException; another caller passing false with a different Throwable would get a
      // ClassCastException.
      mSQLException = (SQLException) pThrowable;
    }
  }

  ///////////////////////////////////   Public methods   ////////////////////////
  /**
   * @return the response
   */
  public Response getResponse() {
    return mResponse;
  }

  /**
   * @return the error text
   */
  public String getErrorText() {
    return mErrorText;
  }

  /**
   * @return the throwable
   */
  public Throwable getThrowable() {
    return mThrowable;
  }

  /**
   * @return the SQL exception
   */
  public SQLException getSQLException() {
    return mSQLException;
  }

}
