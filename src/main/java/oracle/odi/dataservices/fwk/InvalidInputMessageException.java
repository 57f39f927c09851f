/*
 * Checked DataServiceException subtype used for bad input. ManagedEntity.assertColsDefined throws
 * it, and MissingChildException extends it.
 */
package oracle.odi.dataservices.fwk;

public class InvalidInputMessageException extends DataServiceException
{
  public InvalidInputMessageException(String pMessage)
  {
    super(pMessage);
  }

  public InvalidInputMessageException(Throwable pCause)
  {
    super(pCause);
  }

  public InvalidInputMessageException(String pMessage, Throwable pCause)
  {
    super(pMessage, pCause);
  }
}
