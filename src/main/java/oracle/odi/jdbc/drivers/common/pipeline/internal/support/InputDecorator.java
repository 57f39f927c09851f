/*
 * Wraps an InputStage and links wrapped stages into a chain, where each decorator points back to
 * the decorator nearer the source. doExecute recurses down that chain: the first decorator reads
 * the terminal source, and each later one passes the stream it gets from the previous decorator to
 * its junction stage's readInput. When a stage has a debug location, the bytes read through its
 * stream are also copied to that file. The constructor also stores the previous decorator in the
 * wrapped stage's mNextDecorator field.
 */
package oracle.odi.jdbc.drivers.common.pipeline.internal.support;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.odi.jdbc.drivers.common.pipeline.StageConstants;
import oracle.odi.jdbc.drivers.common.pipeline.api.InputStage;
import oracle.odi.jdbc.drivers.common.pipeline.api.JunctionStreamInputStage;
import oracle.odi.jdbc.drivers.common.pipeline.api.Stage;
import oracle.odi.jdbc.drivers.common.pipeline.api.TerminalStreamInputStage;
import oracle.odi.jdbc.drivers.common.util.DebuggingInputStream;
import oracle.odi.logging.OdiLevels;

public class InputDecorator extends InputStage
{
  /**
   * The decorator nearer the source. When it is null, this is the first link, and the wrapped
   * stage must be a TerminalStreamInputStage.
   */
  private InputDecorator mPreviousStage;
  
  private InputStage mCurrent;
  
  /**
   * Set only when doExecute runs with a debug location, so that close can release it. A second
   * doExecute call replaces it, and then only the latest debug stream is closed.
   */
  private DebuggingInputStream mDebuggingStream = null;
  
  public InputDecorator(InputDecorator pPreviousStage, InputStage pCurrent) 
  {
    // Copies the wrapped stage's configuration, so getLogger and getStageName on this decorator
    // report the same values. pCurrent is dereferenced here, so a null argument throws
    // NullPointerException before the assert is reached.
    this (pCurrent.getStageProperties(),
          pCurrent.getJdbcUrl(),
          pCurrent.getJdbcProperties(),
          pCurrent.getJavaEncoding(),
          pCurrent.getLogger(),
          pCurrent.getDebugLocation(),
          pCurrent.getDebugEncoding(),
          pCurrent.getStageName());
    assert (pCurrent != null);
    mPreviousStage = pPreviousStage;
    mCurrent = pCurrent;
    
    // Set the next property
    Field decoratorField = null;
    
    if (pPreviousStage != null)
    {
      try
      {
        // Uses reflection to write Stage's declared field mNextDecorator on the wrapped stage.
        // Each failure is only logged at FATAL, and construction carries on with the field left
        // unchanged.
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
        // Restores the Field's accessible flag whether or not set succeeded.
        if (decoratorField != null) decoratorField.setAccessible(false);
      }
    }
  }
  
  protected InputDecorator(Properties pStageProperties, 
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
  
  public StageConstants.StageTypeDefinition getStageType()
  {
    return mCurrent.getStageType();
  }
  
  public void close() throws IOException
  {
    // The wrapped stage is closed first. If that throws, the debug stream is not closed. An error
    // while closing the debug stream is logged at FINEST and swallowed.
    mCurrent.close();
    
    // The debugging stream wraps the real stream, close its IO too
    try
    {
      if (mDebuggingStream != null) mDebuggingStream.close();
    }
    catch (IOException ioe)
    {
      getLogger().log(OdiLevels.FINEST, "Error closing debug stream", ioe);
    }
  }
  
  public InputStream doExecute() throws IOException
  {
    // For a chain source→A→B, B.doExecute calls A.doExecute, which reads the source. A.readInput
    // wraps that stream, and B.readInput wraps A's result.
    if (mPreviousStage != null) // Stream to grab from previous input stage
    {
      if (mCurrent.getDebugLocation() != null)
      {
        // The cast requires a JunctionStreamInputStage; any other stage type throws
        // ClassCastException. The debug file is opened without append, so each run overwrites it.
        mDebuggingStream = new DebuggingInputStream(((JunctionStreamInputStage)mCurrent).readInput(mPreviousStage.doExecute()),
                                                             new FileOutputStream(mCurrent.getDebugLocation()));
        return mDebuggingStream;
      }
      else
      {
        return ((JunctionStreamInputStage)mCurrent).readInput(mPreviousStage.doExecute());
      }
    }
    else // Read From Source
    {
      if (mCurrent.getDebugLocation() != null)
      {
        // The first link must wrap a TerminalStreamInputStage. The debug copy holds the raw source
        // bytes as the caller reads them.
        mDebuggingStream = new DebuggingInputStream(((TerminalStreamInputStage)mCurrent).readSource(),
                                                         new FileOutputStream(mCurrent.getDebugLocation()));
        return mDebuggingStream;
      }
      else
      {
        return ((TerminalStreamInputStage)mCurrent).readSource();
      }
    }
  }
}
