/*
 * An OutputStream that sends every write, flush and close first to a debugging stream and then to
 * the actual output.
 */
package oracle.odi.jdbc.drivers.common.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Class for debugging output
 *
 *
 */
public class DebuggingOutputStream extends OutputStream
{
  private OutputStream mActualOutput;
  private OutputStream mDebuggingOutput;
  
  public DebuggingOutputStream(OutputStream pActualOutput, OutputStream pDebuggingOutput)
  {
    super();
    mActualOutput = pActualOutput;
    mDebuggingOutput = pDebuggingOutput;
  }

  @Override
  public void write(byte[] b) throws IOException
  {
    // The debug copy is written first, so if it throws, the actual output receives nothing for
    // this call.
    mDebuggingOutput.write(b);
    mActualOutput.write(b);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException
  {
    mDebuggingOutput.write(b, off, len);
    mActualOutput.write(b, off, len);
  }

  @Override
  public void flush() throws IOException
  {
    mDebuggingOutput.flush();
    mActualOutput.flush();
  }

  @Override
  public void close() throws IOException
  {
    // If closing the debug output throws, the actual output is left open.
    mDebuggingOutput.close();
    mActualOutput.close();
  }

  @Override
  public void write(int b) throws IOException
  {
    mDebuggingOutput.write(b);
    mActualOutput.write(b);
  }
  
}
