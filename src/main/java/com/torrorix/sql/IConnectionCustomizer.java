package com.torrorix.sql;

import java.sql.Connection;

/**
 * Wraps the JDBC connection of a {@link SnpsConnection} (see SnpsConnection.customizeConnection) and
 * gives the original back.
 */
public interface IConnectionCustomizer {

  /**
   * The result replaces the connection; uncustomize later receives it back and returns the
   * connection it wrapped.
   */
  Connection customize(Connection pConnection);

  Connection uncustomize(Connection pConnection);

  boolean isConnectionCustomized(Connection pConnection);
}
