package oracle.odi.runtime.execution;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpConnectProp;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import oracle.odi.runtime.agent.execution.ISessionTaskContext;

/**
 * Buffered output stream that forwards written data and adds some useful methods.
 */
public  abstract class OdiCommandStreamProcessor extends BufferedOutputStream
{
  /** OK return code. */
  public static final int RETURN_CODE_OK = 0;

  // A reference on the session taskLog.
  private ISessionTaskContext sessionTaskLog;

  // A reference on the OsCommand
  private String osCommand;

  // If any exception caught during the read of the OutputStream.
  private Exception exceptionFinished;

  private Process mProcess;

  public OdiCommandStreamProcessor()
  {
    // With no target stream, out stays null until setOut is called; writing before that fails.
    super(null);
  }
  
  public OdiCommandStreamProcessor(OutputStream streamTo)
  {
    super(streamTo);
    setOut(streamTo);
  }

  public OdiCommandStreamProcessor(OutputStream streamTo, Process process)
  {
    super(streamTo);
    setOut(streamTo);
    setProcess(process);
  }

  public void setOut(final OutputStream streamTo)
  {
    // Replaces the BufferedOutputStream's target with a forwarding stream, so every buffer flush
    // reaches processBuffer on its way out.
    out = new OutputStream()
    {
      public void write(int b) throws IOException
      {
        // Single-byte writes go straight through to streamTo and are not passed to processBuffer.
        streamTo.write(b);
      }

      public void write(byte[] b, int off, int len) throws IOException
      {
        streamTo.write(b, off, len);
        // Processing runs after the bytes have reached the target, so data is forwarded even if
        // processBuffer throws.
        processBuffer(b, off, len);
      }

      public void close() throws IOException
      {
        // processFinished runs only once the target stream has closed without error; if
        // streamTo.close throws, it is skipped.
        streamTo.close();
        try
        {
          processFinished();
        }
        catch (Exception e)
        {
          // The exception is stored, not thrown, so close succeeds; callers must check
          // getExceptionCaught afterwards.
          exceptionFinished = e;
        }
      }
    };
  }

  /**
    * Enrichit le RT_SESS_LOG
    * @param nbRow nb rows processed
    */
  public void setNbRows(long nbRow)
  {
    // These task-log setters need setSessionTaskLog to have been called first, otherwise they
    // throw NullPointerException.
    sessionTaskLog.setNbRow(nbRow);
  }

  /**
     * Enrichit le RT_SESS_LOG
     * @param nbIns nb rows inserted
     */
  public void setNbInsert(long nbIns)
  {
    sessionTaskLog.setNbIns(nbIns);    
  }

  /**
   * A partir de la connection DB pour la récupéruation du code log
   * @return source data server instance name
   * @throws SecurityAccessException
   */
  public String getSrcServerInstanceName() throws SecurityAccessException, Exception
  {    
    return (sessionTaskLog.getSrcDataServer().getDservName());
  }
  
  /**
   * A partir de la connection DB pour la récupéruation du code log
   * @return target data server instance name
   * @throws SecurityAccessException
   */
  public String getTargetServerInstanceName() throws SecurityAccessException, Exception
  {    
    return (sessionTaskLog.getTargetDataServer().getDservName());
  }
    
  /**
   * @return source data server properties
   * @throws SecurityAccessException
   */
  public Map<String, String> getSrcDataServerProps() throws SecurityAccessException, Exception
  {    
	  return getDataServerProps(sessionTaskLog.getSrcDataServer());
  }
  
  /**
   * @return target data server properties
   * @throws SecurityAccessException
   */
  public Map<String, String> getTargetDataServerProps() throws SecurityAccessException, Exception
  {    
	  return getDataServerProps(sessionTaskLog.getTargetDataServer());
  }

  private Map<String, String> getDataServerProps(SnpConnect dataServer) throws SecurityAccessException, Exception
  {
	Map<String, String> props = new HashMap<String, String>();
	if(null != dataServer)
	{
		// Later properties with the same key overwrite earlier ones; a null data server yields an
		// empty map.
		for (Object obj: dataServer.getDataServerProperties())
		{
			SnpConnectProp connProp = (SnpConnectProp) obj;
			props.put(connProp.getPropKey(), connProp.getPropValue());
		}
	}
	  
	return props;
  }
  
  /**
   * Process the information in the buffer. This method is called each time a
   * byte range has been written on the stream; the buffer containing the
   * written bytes is passed in parameter. Subclasses should override this
   * method to handle the information in the buffer. The default behavior
   * ignores the buffer.
   * @param b buffer
   * @param off start offset in the buffer
   * @param len number of bytes written
   * @exception IOException
   */
  public int processBuffer(byte[] b, int off, int len) throws IOException
  {
	// The return value is ignored by the forwarding stream.
	return 0;    
  }

  /**
   * Called after the underlying stream has been closed, once all
   * written data has been processed.
   */
  protected abstract void processFinished() throws Exception;
  
  public void setSummaryMessage(String pMessage)
  {
    sessionTaskLog.setExecutionSummary(pMessage);
  }  

  /**
   * sets an external session ID
   * 
   * @param pExtId
   */
  public void setExternalId(String pExtId)
  {
    sessionTaskLog.setExtId(pExtId);
  }  
  
  /**
   * sets an external session URL
   * 
   * @param pExtUrl
   */
  public void setExternalUrl(String pExtUrl)
  {
    sessionTaskLog.setExtUrl(pExtUrl);
  }

  public final void setSessionTaskLog(final ISessionTaskContext pSessionTaskLog)
  {
    this.sessionTaskLog = pSessionTaskLog;
  }

  public final void setOsCommand(final String oscommand)
  {
    osCommand = oscommand;
  }

  public final String getOsCommand()
  {
    return osCommand;
  }

  public final void setExceptionCaught(final Exception e)
  {
    exceptionFinished = e;
  }

  public final Exception getExceptionCaught()
  {
    return exceptionFinished;
  }

  public void setProcess(Process process)
  {
    mProcess = process;
  }

  public Process getProcess()
  {
    return mProcess;
  }
}
