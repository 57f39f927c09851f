/*
 * Checked exception for HDFS client failures, built from a MessageHandle and its format arguments,
 * with an optional cause; OdiHDFSClientHelper uses it for validation errors and for wrapped
 * IOExceptions.
 */
package oracle.odi.hdfs.client.api;

import oracle.odi.exception.OdiCheckedException;
import oracle.odi.internal.util.MessageHandle;

public class OdiHDFSException
  extends OdiCheckedException
{
  private static final long serialVersionUID = 2463088798868089145L;
  
  public OdiHDFSException(MessageHandle pErrorMsg, Object... pMsgArgs)
  {
    super(pErrorMsg, pMsgArgs);
  }
  
  public OdiHDFSException(Throwable pCause, MessageHandle pErrorMsg, Object... pMsgArgs)
  {
    super(pCause, pErrorMsg, pMsgArgs);
  }
}
