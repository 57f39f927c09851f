/*
 * Wraps a connected socket as an IConnection, with a line-oriented reader for input and a buffered
 * data stream for output. A lock guards the closed flag, so close runs its shutdown once, and both
 * channel getters return null afterwards.
 */
package oracle.odi.debugfwk.core.internal.channel;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

public class SocketConnection implements IConnection
{
    private Socket _socket;
    private boolean _closed = false;
    private DataOutputStream _socketOutput;
    private BufferedReader _socketInput;
    private final Object _closeLock = new Object();

    /**
     * SocketConnectionFactory creates instances after the handshake has passed.
     */
    SocketConnection(Socket socket) throws IOException
    {
        this._socket = socket;
        // Disables Nagle's algorithm, so small messages are sent without waiting to be batched.
        socket.setTcpNoDelay(true);
        _socketInput = new BufferedReader(new InputStreamReader(_socket.getInputStream()));
        // Output is buffered, so written data reaches the peer only after a flush or a close.
        _socketOutput = new DataOutputStream(new BufferedOutputStream(_socket.getOutputStream()));
    }

    public boolean isOpen()
    {
        synchronized (_closeLock)
        {
            return !_closed;
        }
    }

    public void close() throws IOException
    {
        synchronized (_closeLock)
        {
            // isOpen takes the same lock again, which Java allows for the thread that already
            // holds it.
            if (isOpen())
            {
                try
                {
                    _socketOutput.close();
                    _socketInput.close();
                    _socket.close();
                }
                finally
                {
                    // Runs even if one of the close calls throws, so the connection is marked
                    // closed and the streams are dropped either way; the exception still reaches
                    // the caller.
                    _closed = true;
                    _socketInput = null;
                    _socketOutput = null;
                    _socket.close();
                }
            }
        }
    }

    @Override
    public BufferedReader getInputChannel()
    {
        return isOpen() ? _socketInput : null;
    }
    
    @Override
    public DataOutputStream getOutputChannel()
    {
        return isOpen() ? _socketOutput : null;
    }
    
}
