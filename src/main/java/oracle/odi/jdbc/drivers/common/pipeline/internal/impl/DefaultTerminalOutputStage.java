/*
 * A terminal output stage that writes to a target file at the end of an output pipeline. It keeps
 * the target path given at construction, and each writeOutput call opens a new FileOutputStream on
 * it.
 */
package oracle.odi.jdbc.drivers.common.pipeline.internal.impl;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.odi.jdbc.drivers.common.pipeline.api.TerminalStreamOutputStage;

/**
 *  Default Terminator Stage
 */
public class DefaultTerminalOutputStage extends TerminalStreamOutputStage
{
  /**
   * The file path opened by writeOutput. It is assigned only in the constructor.
   */
  private String mTgtFile;
  
  public DefaultTerminalOutputStage(Properties pStageProperties, 
                                    String pDataserverUrl,
                                    Properties pDataserverProperties,
                                    String pJavaEncoding,
                                    Logger pLogger,
                                    String pDebugLocation,
                                    String pDebugEncoding,
                                    String pTgtFile)
  {
    super(pStageProperties, pDataserverUrl, pDataserverProperties, pJavaEncoding, pLogger, pDebugLocation, pDebugEncoding, "defaultTerminalOutputStage");
    
    mTgtFile = pTgtFile;
  }
  
  public OutputStream writeOutput() throws Exception
  {
    // Without an append flag, FileOutputStream truncates an existing file, so each call starts the
    // target empty. The stream belongs to the caller, because close here does nothing.
    return new FileOutputStream(mTgtFile);
  }
  
  public void close() 
  {
  }
}
