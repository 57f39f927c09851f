package com.torrorix.dwg;

import java.sql.SQLException;

import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;

/**
 * A SQL error met on a work repository; keeps the original SQLException and gives the agent error to
 * report, naming the work repository, whether it happened while preparing or while executing a session.
 */
public class SQLWorkReposException extends SQLException {

  private final SQLException mSQLException;

  public SQLWorkReposException(SQLException pException) {
    // Copies the message, SQL state and vendor code, so handlers that read this as a plain
    // SQLException see the original's values; the original is also the cause.
    super(pException.getMessage(), pException.getSQLState(), pException.getErrorCode(), pException);
    mSQLException = pException;
  }

  public SQLException getSQLException() {
    return mSQLException;
  }

  /**
   * Preparing and executing a session report under different agent keys, each with the repository
   * name and the original message.
   */
  public OdiAgentException createPrepException(String pWorkRepositoryName) {
    return new OdiAgentException(AgentExceptionKey.SESSION_PREP_ANY_SQL_EXCEPTION_TO_WORK, mSQLException,
                                 pWorkRepositoryName, mSQLException.getMessage());
  }

  public OdiAgentException createExecException(String pWorkRepositoryName) {
    return new OdiAgentException(AgentExceptionKey.SESSION_ANY_SQL_EXCEPTION_TO_WORK, mSQLException,
                                 pWorkRepositoryName, mSQLException.getMessage());
  }
}
