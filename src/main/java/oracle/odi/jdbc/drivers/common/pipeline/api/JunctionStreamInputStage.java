package oracle.odi.jdbc.drivers.common.pipeline.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.odi.jdbc.drivers.common.pipeline.StageConstants;

/**
 * Input stage of type STREAM_JN_IN.
 * 
 */
public abstract class JunctionStreamInputStage extends InputStage
{
  /**
   * Constructor of all Pipelines Input stage which reads input from a STREAM_JN_IN.
   * 
   * @param pStageProperties
   * @param pDataserverUrl
   * @param pDataserverProperties
   * @param pJavaEncoding
   * @param pLogger
   * @param pDebugLocation
   * @param pDebugEncoding
   * @param pStageName
   */
  protected JunctionStreamInputStage(Properties pStageProperties, String pDataserverUrl,
      Properties pDataserverProperties, String pJavaEncoding, Logger pLogger, String pDebugLocation,
      String pDebugEncoding, String pStageName)
  {
    // Stage's constructor is package-private, so stages outside this package must extend one of
    // these subclasses.
    super(pStageProperties, pDataserverUrl, pDataserverProperties, pJavaEncoding, pLogger,
        pDebugLocation, pDebugEncoding, pStageName);
  }

  /**
   * Method to get the output of the previous stage.
   * 
   * @return The output of the previous stage
   */
  public abstract InputStream readInput(InputStream pInput) throws IOException;

  /**
   * final method which returns {@link StageConstants.StageTypeDefinition#STREAM_JN_IN}.
   */
  @Override
  public final StageConstants.StageTypeDefinition getStageType()
  {
    // Final so subclasses cannot report a different type than the class hierarchy implies.
    return StageConstants.StageTypeDefinition.STREAM_JN_IN;
  }

}
