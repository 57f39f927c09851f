/*
 * A terminal input stage that opens the start of an input pipeline. It keeps the source path it
 * was given at construction, and each readSource call opens a stream on that path through
 * SnpsStreamTools.
 */
package oracle.odi.jdbc.drivers.common.pipeline.internal.impl;

import com.torrorix.tools.core.SnpsStreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.odi.jdbc.drivers.common.pipeline.api.TerminalStreamInputStage;

public class DefaultTerminalInputStage extends TerminalStreamInputStage
{
  /**
   * The path passed to SnpsStreamTools.getInputStream. It is set once in the constructor and never
   * changed afterwards.
   */
  private String mSrcFile = null;
  
  public DefaultTerminalInputStage(Properties pStageProperties,
                                   String pDataserverUrl,
                                   Properties pDataserverProperties,
                                   String pJavaEncoding,
                                   Logger pLogger,
                                   String pDebugLocation,
                                   String pDebugEncoding,
                                   String pSrcFile)
  {
    super(pStageProperties, pDataserverUrl, pDataserverProperties, pJavaEncoding, pLogger, pDebugLocation, pDebugEncoding, "defaultTerminalInputStage");
    mSrcFile = pSrcFile;
  }

  public InputStream readSource() throws IOException
  {
    // Each call opens a new stream. The empty close below leaves that stream open, so whoever
    // receives it must close it.
    return SnpsStreamTools.getInputStream(mSrcFile);
  }

  public void close() 
  {
  }
}
