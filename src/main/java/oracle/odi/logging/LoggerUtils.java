package oracle.odi.logging;

import oracle.di.util.DiLoggerUtils;

/**
 *
 * @deprecated ODI Logging has been replaced by DI logging.
 */
@Deprecated
public class LoggerUtils extends
    DiLoggerUtils
{
  /**
   * Private so the class is never instantiated; it only carries the inherited DI logger utilities
   * under the older package name.
   */
  private LoggerUtils()
  {

  }
}
