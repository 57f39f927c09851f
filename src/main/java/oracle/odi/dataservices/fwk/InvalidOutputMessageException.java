package oracle.odi.dataservices.fwk;

/**
 * Exception that can be thrown in the dataservices framework in case of
 * errors related to output data elaboration
 */
public class InvalidOutputMessageException extends DataServiceException
{
  public InvalidOutputMessageException(String pMessage)
  {
    super(pMessage);
  }

  public InvalidOutputMessageException(Throwable pCause)
  {
    super(pCause);
  }

  public InvalidOutputMessageException(String pMessage, Throwable pCause)
  {
    super(pMessage, pCause);
  }
}
