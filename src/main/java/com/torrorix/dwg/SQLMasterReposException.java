package com.torrorix.dwg;

import java.sql.SQLException;

import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;

/**
 * A SQL error met on the master repository; keeps the original SQLException and gives the agent error
 * to report, whether it happened while preparing or while executing a session.
 */
public class SQLMasterReposException extends SQLException {

  private final SQLException mSQLException;

  public SQLMasterReposException(SQLException pException) {
    // Message, SQL state and error code are copied, and the original is kept as the cause, so
    // callers see the same details.
    super(pException.getMessage(), pException.getSQLState(), pException.getErrorCode(), pException);
    mSQLException = pException;
  }

  public SQLException getSQLException() {
    return mSQLException;
  }

  /**
   * Use this for failures while preparing a session, and createExecException for failures while
   * executing one. Both pass on the original message.
   */
  public OdiAgentException createPrepException() {
    return new OdiAgentException(AgentExceptionKey.SESSION_PREP_ANY_SQL_EXCEPTION_TO_MASTER, mSQLException,
                                 mSQLException.getMessage());
  }

  public OdiAgentException createExecException() {
    return new OdiAgentException(AgentExceptionKey.SESSION_ANY_SQL_EXCEPTION_TO_MASTER, mSQLException,
                                 mSQLException.getMessage());
  }
}
