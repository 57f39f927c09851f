/*
 * Builds a SocketConnection either by dialing a host and port or from a socket that was already
 * accepted, and both paths require a handshake first. The handshake sends a fixed key and expects
 * the peer to send back the same bytes. On a handshake failure the socket is closed and an
 * IOException is thrown.
 */
package oracle.odi.debugfwk.core.internal.channel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class SocketConnectionFactory
{
    /**
     * The UTF-8 bytes of this key are both sent and expected back; the key is 19 ASCII characters,
     * so 19 bytes go each way.
     */
    private static final String HANSHAKE_KEY = "Debugger-Init-Proto";

    /**
     * Milliseconds allowed for the TCP connect; each handshake read gets up to 65000 ms.
     */
    private static final int ATTACH_TIMEOUT = 5000;
    private static final int HANDSHAKE_TIMEOUT = 65000;

    public static SocketConnection connect(String host, int port) throws IOException
    {
        if (host == null)
        {
            // A null host means the local machine.
            host = "localhost";
        }
        InetSocketAddress socketAddress = new InetSocketAddress(host, port);
        Socket socket = new Socket();
        try
        {
            socket.connect(socketAddress, ATTACH_TIMEOUT);
        }
        catch (SocketTimeoutException ste)
        {
            try
            {
                socket.close();
            } catch (IOException ignore) {}
            // Only a connect timeout becomes this message; other connect failures propagate as
            // they were thrown.
            throw new IOException("Timed out");
        }

        try
        {
            handshake(socket);
        } catch (IOException ioe) {
            try
            {
                socket.close();
            } catch (IOException ignore) {}
            throw ioe;
        }
        
        return new SocketConnection(socket);
    }

    /**
     * Takes a socket that was already accepted and runs the same handshake, which works from
     * either end because each side writes the key and then reads it.
     */
    public static SocketConnection connect(Socket socket) throws IOException
    {
        try
        {
            handshake(socket);
        } catch (IOException ioe) {
            try
            {
                socket.close();
            } catch (IOException ignore) {}
            throw ioe;
        }
        
        return new SocketConnection(socket);
    }

    private static void handshake(Socket socket) throws IOException
    {
        // Each read may block for up to 65 seconds; a timeout becomes an IOException with the
        // message "Timed out".
        socket.setSoTimeout(HANDSHAKE_TIMEOUT);
        byte[] request = HANSHAKE_KEY.getBytes("UTF-8");
        socket.getOutputStream().write(request);
        byte[] response = new byte[request.length];
        // A read can return fewer bytes than requested, so the loop keeps reading into the
        // remaining space; if 19 bytes arrive as 10 and then 9, total goes 0, 10, 19.
        for (int total = 0; total < request.length;)
        {
            int read;
            try
            {
                read = socket.getInputStream().read(response, total, request.length - total);
            }
            catch (SocketTimeoutException ste)
            {
                throw new IOException("Timed out");
            }
            // A result of -1 means the peer closed its side before sending the whole key.
            if (read < 0)
            {
                socket.close();
                throw new IOException("Connection channel closed");
            }
            total += read;
        }

        // A byte mismatch at any position rejects the peer, and the calling connect method then
        // closes the socket.
        for (int k = 0; k < response.length; k++)
        {
            if(request[k] != response[k])
            {
                throw new IOException("Unknown message");
            }
        }
        // Clears the timeout, so later reads on the connection block without a limit.
        socket.setSoTimeout(0);
    }
}
