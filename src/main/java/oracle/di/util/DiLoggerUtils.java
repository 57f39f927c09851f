package oracle.di.util;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper methods for {@link java.util.logging.Logger} class.
 */
public class DiLoggerUtils
{
  protected DiLoggerUtils() {}
  /**
   * Helper method to return the message string for a throwable. In case a
   * Throwable does not have a message, the string "THROW" is returned
   * to make it easier to 'grep' the appropriate lines that have exception traces.
   * @param pThrowable throwable
   * @return Non null message string for the throw object,
   */
  public static String getNonNullExceptionMessage(Throwable pThrowable)
  {
    if (pThrowable.getMessage() != null && pThrowable.getMessage().length() > 0)
    {
      return pThrowable.getMessage();
    }
    return "THROW";
  }



  /**
   * Method that sets the log level of the supplied logger and of the handlers
   * of that logger and of its parent loggers, as long as parent handlers are used.
   * @param pLogger Logger that has to be configured to log at level pLevel
   * @param pLevel Level at which the output needs to be written to the log stream.
   */
  public static void setLogLevel(Logger pLogger, Level pLevel)
  {
    // Only the starting logger gets its level changed; the parents get only their handlers
    // changed.
    Logger logger = pLogger;
    logger.setLevel(pLevel);
    while (logger != null)
    {
      Handler[] targets = logger.getHandlers();
      if (targets != null)
      {
        for (int i = 0; i < targets.length; i++)
        {
          targets[i].setLevel(pLevel);
        }
      }
      // Stops where records stop flowing upward, so handlers that never see this logger's output
      // are left alone.
      if (logger.getUseParentHandlers() == false)
      {
        break;
      }
      logger = logger.getParent();
    }
  }
}
