/*
 * Abstract base for stages that read data; it adds nothing to Stage and passes all eight
 * constructor arguments through unchanged, while subclasses fix the stage type.
 */
package oracle.odi.jdbc.drivers.common.pipeline.api;

import java.util.Properties;
import java.util.logging.Logger;

/**
 * Base class of the stages which read input.
 * 
 */
public abstract class InputStage extends Stage
{

  protected InputStage(Properties pStageProperties, String pDataserverUrl,
      Properties pDataserverProperties, String pJavaEncoding, Logger pLogger, String pDebugLocation,
      String pDebugEncoding, String pStageName)
  {
    super(pStageProperties, pDataserverUrl, pDataserverProperties, pJavaEncoding, pLogger,
        pDebugLocation, pDebugEncoding, pStageName);
  }

}
