package oracle.odi.jdbc.drivers.common.pipeline.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.odi.jdbc.drivers.common.pipeline.StageConstants;

/**
 * TerminalInput Stage which reads content from source like Text, JSon, CSV, XML and to these to
 * catch errors without interacting with any Database.
 * 
 */
public abstract class TerminalStreamInputStage extends InputStage
{
  /**
   * Constructor which get called by all STREAM_TERMINAL_IN stage type.
   * 
   * @param pStageProperties Stage property of the stage.
   * @param pDataserverUrl The jdbc url of the Dataserver.
   * @param pDataserverProperties The dataserver property.
   * @param pJavaEncoding The encoding mode of the JVM.
   * @param pLogger The logger object of the JVM.
   * @param pDebugLocation The debug location.
   * @param pDebugEncoding The encoding mode of the debug location.
   * @param pStageName The stagename
   */
  protected TerminalStreamInputStage(Properties pStageProperties, String pDataserverUrl,
      Properties pDataserverProperties, String pJavaEncoding, Logger pLogger, String pDebugLocation,
      String pDebugEncoding, String pStageName)
  {
    // Source stage: reads from outside the pipeline, so unlike the junction input it takes no
    // upstream stream.
    super(pStageProperties, pDataserverUrl, pDataserverProperties, pJavaEncoding, pLogger,
        pDebugLocation, pDebugEncoding, pStageName);
  }

  /**
   * Method to read the source.
   * 
   * @throws IOException
   */
  public abstract InputStream readSource() throws IOException;

  /**
   * final method which returns {@link StageConstants.StageTypeDefinition#STREAM_TERMINAL_IN}.
   */
  @Override
  public final StageConstants.StageTypeDefinition getStageType()
  {
    // Final so that the type always matches this class.
    return StageConstants.StageTypeDefinition.STREAM_TERMINAL_IN;
  }
}
