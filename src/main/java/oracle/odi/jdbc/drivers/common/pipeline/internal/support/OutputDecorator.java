/*
 * Wraps an OutputStage and links wrapped stages into a chain, where each decorator points to the
 * decorator nearer the final target. doExecute recurses to the end of the chain first: the last
 * decorator's terminal stage opens the target, and each junction stage's writeOutput wraps the
 * stream it receives. The caller writes into the outermost stream. When a stage has a debug
 * location, bytes written through that stage are also appended to its debug file. The constructor
 * stores the next decorator in the wrapped stage's mNextDecorator field by reflection.
 */
package oracle.odi.jdbc.drivers.common.pipeline.internal.support;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.odi.jdbc.drivers.common.pipeline.StageConstants;
import oracle.odi.jdbc.drivers.common.pipeline.api.JunctionStreamOutputStage;
import oracle.odi.jdbc.drivers.common.pipeline.api.OutputStage;
import oracle.odi.jdbc.drivers.common.pipeline.api.Stage;
import oracle.odi.jdbc.drivers.common.pipeline.api.TerminalStreamOutputStage;
import oracle.odi.jdbc.drivers.common.util.DebuggingOutputStream;
import oracle.odi.logging.OdiLevels;

public class OutputDecorator extends OutputStage
{
  /**
   * The decorator nearer the target. When it is null, the wrapped stage must be a
   * TerminalStreamOutputStage.
   */
  private OutputDecorator mNextStage;
  
  // The actual stage being decorated
  private OutputStage mCurrent;
  
  /**
   * Kept only so close can release it. It is replaced on every debug-enabled doExecute call.
   */
  private DebuggingOutputStream mDebuggingStream = null;
  
  public OutputDecorator(OutputDecorator pPreviousStage, OutputStage pCurrent)
  {
    // Takes all configuration from the wrapped stage. A null pCurrent fails here with
    // NullPointerException, before the assert runs.
    this(pCurrent.getStageProperties(),
         pCurrent.getJdbcUrl(),
         pCurrent.getJdbcProperties(),
         pCurrent.getJavaEncoding(),
         pCurrent.getLogger(),
         pCurrent.getDebugLocation(),
         pCurrent.getDebugEncoding(),
         pCurrent.getStageName());
    mNextStage = pPreviousStage;
    mCurrent = pCurrent;
    
    assert (mCurrent != null);
    
    Field decoratorField = null;
    
    if (pPreviousStage != null)
    {
      try
      {
        // Reflection failures are logged at FATAL and not rethrown, so the decorator is still
        // built.
        decoratorField = Stage.class.getDeclaredField("mNextDecorator");
        decoratorField.setAccessible(true);
        decoratorField.set(pCurrent, pPreviousStage);
      }
      catch (NoSuchFieldException nsfe)
      {
        getLogger().log(OdiLevels.FATAL, "Unable to find decorator field on  " + getStageName(), 
                        nsfe);
      }
      catch (IllegalAccessException iae)
      {
        getLogger().log(OdiLevels.FATAL, "Unable to access decorator field on  " + getStageName(),
                        iae);
      }
      catch (IllegalArgumentException iae)
      {
        getLogger().log(OdiLevels.FATAL, "Unable to set decorator field on  " + getStageName(),
                        iae);
      }
      finally
      {
        if (decoratorField != null) decoratorField.setAccessible(false);
      }
    }
  }
  
  protected OutputDecorator(Properties pStageProperties,
                            String pDataserverUrl,
                            Properties pDataserverProperties,
                            String pJavaEncoding, 
                            Logger pLogger,
                            String pDebugLocation,
                            String pDebugEncoding,
                            String pStageName)
  {
    super(pStageProperties, pDataserverUrl, pDataserverProperties, pJavaEncoding, pLogger, pDebugLocation, pDebugEncoding, pStageName);
  }
  
  public final void close() throws IOException
  {
    // The wrapped stage is closed before the debug stream. An exception from it skips the debug
    // close.
    mCurrent.close();
    
    try
    {
      if (mDebuggingStream != null)
      {
        mDebuggingStream.close();
      }
    }
    catch (IOException ioe)
    {
      getLogger().log(OdiLevels.FINEST, "Error closing debug stream for stage "+getStageName(), ioe);
    }
  }
  
  public final StageConstants.StageTypeDefinition getStageType()
  {
    return mCurrent.getStageType();
  }
  
  public OutputStream doExecute() throws Exception
  {
    // For a chain A→B→target, A.doExecute calls B.doExecute, which opens the target. B.writeOutput
    // wraps the target, and A.writeOutput wraps B's stream, so data written to A passes through B
    // and then reaches the target.
    if (mNextStage != null)
    {
      if (mCurrent.getDebugLocation() != null)
      {
        // The debug file is opened in append mode, so repeated runs add to it rather than
        // overwrite it. A non-junction stage here throws ClassCastException.
        mDebuggingStream = new DebuggingOutputStream(((JunctionStreamOutputStage)mCurrent).writeOutput(mNextStage.doExecute()),
                                                          new FileOutputStream(mCurrent.getDebugLocation(), true));
        return mDebuggingStream;
      }
      else
      {
        return ((JunctionStreamOutputStage)mCurrent).writeOutput(mNextStage.doExecute());
      }
    }
    else
    {
      if (mCurrent.getDebugLocation() != null)
      {
        // Wraps the terminal stream, so the debug file records exactly the bytes sent to the
        // target.
        mDebuggingStream = new DebuggingOutputStream(((TerminalStreamOutputStage)mCurrent).writeOutput(),
                                                          new FileOutputStream(mCurrent.getDebugLocation(), true));
        return mDebuggingStream;
      }
      else
      {
        return ((TerminalStreamOutputStage)mCurrent).writeOutput();
      }
    }
  }
}
