package oracle.odi.domain.topology;

import java.util.Set;

import oracle.odi.domain.runtime.session.LogLevel;
import oracle.odi.domain.runtime.session.TransactionChannel;

/**
 * The Class OdiOnDisconnectConfig holds information to be executed when a connection from ODI to a Data Server is about
 * to be terminated.
 */
public class OdiOnDisconnectConfig
{

  /** The m cmd. */
  private String                     mCmd;

  /** The m transaction channels. */
  private Set<TransactionChannel>    mTransactionChannels;

  /** The m log level. */
  private LogLevel                   mLogLevel                              = LogLevel.LEVEL_3;

  /** The m should be performed outside transaction channels. */
  private boolean                    mShouldBePerformedOutsideTransactionChannels;

  /** The m should commit cmd. */
  private boolean                    mShouldCommitCmd;

  /** The m should ignore errors. */
  private boolean                    mShouldIgnoreErrors;

  /**
   * Instantiates a new odi on disconnect config.
   *
   * @param pCmd
   *          the cmd
   * @param pLogLevel
   *          the log level
   * @param pTransactionChannels
   *          the transaction channels
   * @param pShouldBePerformedOutsideTransactionChannels
   *          the should be performed outside transaction channels
   * @param pShouldCommitCmd
   *          the should commit cmd
   * @param pShouldIgnoreErrors
   *          the should ignore errors
   * @throws IllegalArgumentException
   *           the illegal argument exception
   */
  public OdiOnDisconnectConfig(String pCmd, LogLevel pLogLevel, Set<TransactionChannel> pTransactionChannels,
                               boolean pShouldBePerformedOutsideTransactionChannels, boolean pShouldCommitCmd,
                               boolean pShouldIgnoreErrors)
      throws IllegalArgumentException
  {
    // A null level keeps the LEVEL_3 default rather than storing null.
    if (pLogLevel != null)
    {
      mLogLevel = pLogLevel;
    }
    // Command and channel set are stored as given; null is accepted and the set is not copied.
    mCmd = pCmd;
    mTransactionChannels = pTransactionChannels;
    mShouldBePerformedOutsideTransactionChannels = pShouldBePerformedOutsideTransactionChannels;
    mShouldCommitCmd = pShouldCommitCmd;
    mShouldIgnoreErrors = pShouldIgnoreErrors;
  }

  /**
   * Gets the log level.
   *
   * @return the log level
   */
  public LogLevel getLogLevel()
  {
    return mLogLevel;
  }

  /**
   * Gets the command.
   *
   * @return the command
   */
  public String getCommand()
  {
    return mCmd;
  }

  /**
   * Checks if is should commit command.
   *
   * @return true, if is should commit command
   */
  public boolean isShouldCommitCommand()
  {
    return mShouldCommitCmd;
  }

  /**
   * Checks if is should ignore errors.
   *
   * @return true, if is should ignore errors
   */
  public boolean isShouldIgnoreErrors()
  {
    return mShouldIgnoreErrors;
  }

  /**
   * Gets the transaction channels.
   *
   * @return the transaction channels
   */
  public Set<TransactionChannel> getTransactionChannels()
  {
    // Returns the same set passed in, so changes by either side are shared.
    return mTransactionChannels;
  }

  /**
   * Checks if is should be performed outside of transaction channels.
   *
   * @return true, if is should be performed outside transaction channels
   */
  public boolean isShouldBePerformedOutsideTransactionChannels()
  {
    return mShouldBePerformedOutsideTransactionChannels;
  }

}
