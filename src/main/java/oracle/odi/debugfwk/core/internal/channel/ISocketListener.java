package oracle.odi.debugfwk.core.internal.channel;

import java.net.Socket;

/**
 * Internal listener used by ServerSocketListener.
 *
 */
public interface ISocketListener
{
   /**
    * Method called when there is a new connection.
    * @param socket The new socket
    */
   public void accept(Socket socket);
}
