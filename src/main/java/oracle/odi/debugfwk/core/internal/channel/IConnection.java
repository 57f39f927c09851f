package oracle.odi.debugfwk.core.internal.channel;

import java.io.BufferedReader;
import java.io.DataOutputStream;

/**
 * Represents an internal connection.
 *
 */
public interface IConnection
{
   /**
    * Returns the output channel
    * @return Returns the output channel
    */
   public DataOutputStream getOutputChannel();
   /**
    * Returns the input channel
    * @return Returns the input channel
    */
   public BufferedReader getInputChannel();
}
