/*
 * An InputStream that delegates to a wrapped stream and copies every byte actually read into a
 * second output stream.
 */
package oracle.odi.jdbc.drivers.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Special InputStream which writes to a debugging stream after each read.
 *
 *
 */
public class DebuggingInputStream extends InputStream
{
  private InputStream mActualStream;
  
  private OutputStream mDebuggingStream;
  
  /**
   *
   * @param pActualStream InputStream to read from
   * @param pDebuggingStream OutputStream to write input read from pActualStream
   */
  public DebuggingInputStream(InputStream pActualStream, OutputStream pDebuggingStream)
  {
    super();
    
    assert (pActualStream != null);
    assert (pDebuggingStream != null);
    
    mActualStream = pActualStream;
    mDebuggingStream = pDebuggingStream;
  }

  @Override
  public int read() throws IOException
  {
    // A return of -1 marks end of stream, so nothing is written for it.
    int result = mActualStream.read();
    if (result != -1) mDebuggingStream.write(result);
    return result;
  }

  @Override
  public int read(byte[] b) throws IOException
  {
    int result = mActualStream.read(b);
    // A result of 0 or -1 copies nothing. Otherwise only the first result bytes of b are copied,
    // not the whole buffer.
    if (result > 0) mDebuggingStream.write(b, 0, result);
    return result;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException
  {
    int result = mActualStream.read(b, off, len);
    // Copies from off for result bytes. For example, reading 10 bytes into b at off 4 writes
    // b[4..13].
    if (result > 0) mDebuggingStream.write(b, off, result);
    return result;
  }

  @Override
  public void close() throws IOException
  {
    // If the actual stream's close throws, the debugging stream stays open.
    mActualStream.close();
    mDebuggingStream.close();
  }

  @Override
  public synchronized void mark(int readlimit)
  {
    mActualStream.mark(readlimit);
  }

  @Override
  public synchronized void reset() throws IOException
  {
    // After a reset, bytes that are read again are written to the debugging stream a second time.
    mActualStream.reset();
  }

  @Override
  public boolean markSupported()
  {
    return mActualStream.markSupported();
  }

  @Override
  public long skip(long n) throws IOException
  {
    // Skipped bytes are never copied to the debugging stream.
    return mActualStream.skip(n);
  }

  @Override
  public int available() throws IOException
  {
    return mActualStream.available();
  }
}
