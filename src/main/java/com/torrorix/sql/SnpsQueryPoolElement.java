package com.torrorix.sql;

import java.sql.PreparedStatement;

/**
 * An entry of the statement pool of {@link SnpsQuery}: a prepared statement, the number of queries
 * using it and the time it was last used.
 */
public class SnpsQueryPoolElement {

  private PreparedStatement mStatement;
  /**
   * The number of current users: use() adds one, release() takes one away.
   */
  private int mCounter;
  /**
   * Set at creation, so an element that was never used ages from then.
   */
  private long mLastUse = System.currentTimeMillis();

  public SnpsQueryPoolElement(PreparedStatement pStatement) {
    mStatement = pStatement;
  }

  public PreparedStatement getStatement() {
    return mStatement;
  }

  public void setStatement(PreparedStatement pStatement) {
    mStatement = pStatement;
  }

  public int getCounter() {
    return mCounter;
  }

  public void use() {
    mCounter++;
    mLastUse = System.currentTimeMillis();
  }

  public void release() {
    mCounter--;
    // A release also counts as a use for the timestamp.
    mLastUse = System.currentTimeMillis();
  }

  /** The time (ms since the epoch) of the last use. */
  public long getElapsedTimeSinceLastUse() {
    return mLastUse;
  }
}
