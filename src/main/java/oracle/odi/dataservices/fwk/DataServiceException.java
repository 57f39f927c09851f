package oracle.odi.dataservices.fwk;

/**
 * Exception that can be thrown in the dataservices framework in case of
 * functional errors.
 */
public class DataServiceException extends Exception
{
  /**
   * Checked base exception of the framework. The subclasses below refine it.
   */
  public DataServiceException(String pMessage)
  {
    super(pMessage);
  }
  
  public DataServiceException(Throwable pCause)
  {
    super(pCause);
  }
  
  public DataServiceException(String pMessage, Throwable pCause)
  {
    super(pMessage, pCause);
  }
}
