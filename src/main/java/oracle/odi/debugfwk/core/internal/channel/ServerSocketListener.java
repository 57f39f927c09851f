/*
 * Accepts incoming TCP connections on a fixed port, on a background daemon thread, and passes each
 * new socket to the ISocketListener given at construction. close stops the loop by setting the
 * flag and closing the server socket, which wakes a blocked accept.
 */
package oracle.odi.debugfwk.core.internal.channel;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerSocketListener implements Runnable
{
    private ServerSocket mServerSocket;
    private boolean mIsClosed;
    private ISocketListener mSocketlistener;

    /**
     * Binds the port at once, so a port already in use fails here with IOException, before
     * startListening is called.
     */
    public ServerSocketListener(int port, ISocketListener l) throws IOException
    {
        mServerSocket = new ServerSocket(port);
        mSocketlistener = l;
    }

    public void startListening()
    {
        Thread listener = new Thread(this, "ODI Debugger - Connection listener");
        // As a daemon, this thread alone does not keep the JVM running.
        listener.setDaemon(true);
        listener.start();
    }

    @Override
    public void run()
    {
        while (!mIsClosed)
        {
            try
            {
                Socket socket = mServerSocket.accept();
                mSocketlistener.accept(socket);
            }
            catch (IOException ignore)
            {
                // A failed accept on a still-open socket is skipped and the loop waits for the
                // next client; once the socket is closed, the loop exits.
                if (mServerSocket.isClosed()) break;
            }
        }
    }

    public void close()
    {
        mIsClosed = true;
        try
        {
            mServerSocket.close();
        }
        catch (IOException ignore)
        {
        }
    }
}
