package oracle.odi.jdbc.drivers.common.pipeline.api;

import java.util.Properties;
import java.util.logging.Logger;

/**
 * Base class of the stages which write output, either to another stage (junction) or to the
 * outside (terminal).
 * 
 */
public abstract class OutputStage extends Stage
{
  /**
   * Constructor of Output Stage.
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
  protected OutputStage(Properties pStageProperties, String pDataserverUrl,
      Properties pDataserverProperties, String pJavaEncoding, Logger pLogger, String pDebugLocation,
      String pDebugEncoding, String pStageName)
  {
    // Shared parent of junction and terminal output stages; holds no state of its own.
    super(pStageProperties, pDataserverUrl, pDataserverProperties, pJavaEncoding, pLogger,
        pDebugLocation, pDebugEncoding, pStageName);
  }
}
