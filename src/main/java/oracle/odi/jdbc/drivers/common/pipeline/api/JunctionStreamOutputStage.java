package oracle.odi.jdbc.drivers.common.pipeline.api;

import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.odi.jdbc.drivers.common.pipeline.StageConstants;

/**
 * Output stage of type STREAM_JN_OUT, which writes through {@link #writeOutput(OutputStream)} to
 * an OutputStream.
 * 
 */
public abstract class JunctionStreamOutputStage extends OutputStage
{
  /**
   * Constructor of all the Output Stage of type STREAM_JN_OUT.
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
  protected JunctionStreamOutputStage(Properties pStageProperties, String pDataserverUrl,
      Properties pDataserverProperties, String pJavaEncoding, Logger pLogger, String pDebugLocation,
      String pDebugEncoding, String pStageName)
  {
    super(pStageProperties, pDataserverUrl, pDataserverProperties, pJavaEncoding, pLogger,
        pDebugLocation, pDebugEncoding, pStageName);
  }

  /**
   * @param outputStream The {@link OutputStream} to put the data on.
   * @return The Output Stream.
   */
  public abstract OutputStream writeOutput(OutputStream outputStream);

  /**
   * Final method which returns {@link StageConstants.StageTypeDefinition#STREAM_JN_OUT}.
   */
  @Override
  public final StageConstants.StageTypeDefinition getStageType()
  {
    // Final so that the type always matches this class.
    return StageConstants.StageTypeDefinition.STREAM_JN_OUT;
  }
}
