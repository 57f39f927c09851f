package oracle.odi.jdbc.drivers.common.pipeline.api;

import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.odi.jdbc.drivers.common.pipeline.StageConstants;

/**
 * Terminal Stage which provides methods to write data to an {@link OutputStream}.
 * 
 */
public abstract class TerminalStreamOutputStage extends OutputStage
{
  /**
   * Constructor used by all the STREAM_TERMINAL_OUT type.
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
  protected TerminalStreamOutputStage(Properties pStageProperties, String pDataserverUrl,
      Properties pDataserverProperties, String pJavaEncoding, Logger pLogger, String pDebugLocation,
      String pDebugEncoding, String pStageName)
  {
    // End of the pipeline: builds its own stream rather than receiving one from an upstream stage.
    super(pStageProperties, pDataserverUrl, pDataserverProperties, pJavaEncoding, pLogger,
        pDebugLocation, pDebugEncoding, pStageName);
  }

  /**
   * Method to write the data to OutputStream.
   * 
   * @return The OutputStream with the data populated.
   * @throws Exception
   */
  public abstract OutputStream writeOutput() throws Exception;

  /**
   * final method which returns {@link StageConstants.StageTypeDefinition#STREAM_TERMINAL_OUT}.
   */
  @Override
  public final StageConstants.StageTypeDefinition getStageType()
  {
    // Final so that the type always matches this class.
    return StageConstants.StageTypeDefinition.STREAM_TERMINAL_OUT;
  }
}
