/*
 * Turns each reported leak into an Error, so a run fails at the moment a data source is released
 * or a connection closed with children still open. The constructor installs a handler whose two
 * callbacks throw ConnectionLeakageError or StatementLeakageError. Each message lists the creation
 * trace of every leaked child.
 */
package oracle.odi.core.datasource.monitoring;

import java.sql.Connection;
import java.sql.Statement;

import javax.sql.DataSource;

public class FailOnLeakageMonitor extends AbstractJdbcResourceMonitor {
  /**
   * Extends Error rather than Exception, so catch blocks for Exception let it pass through.
   */
  public abstract static class ResourceLeakageError extends Error {
    public ResourceLeakageError() {
      super();
    }

    public ResourceLeakageError(String pMessage, Throwable pCause) {
      super(pMessage, pCause);
    }

    public ResourceLeakageError(String pMessage) {
      super(pMessage);
    }

    public ResourceLeakageError(Throwable pCause) {
      super(pCause);
    }
  }

  public static class StatementLeakageError extends ResourceLeakageError {
    public StatementLeakageError(DataSource pParentDataSource, Connection pConnection,
                                 ConnectionDebugInformation pCdi) {
      super(buildMessage(pCdi));
    }

    /**
     * Writes a header with the statement count, then for each statement a marker line and its
     * trace, every line prefixed by ###. When trace storing is off, the trace reads ###null.
     */
    private static String buildMessage(ConnectionDebugInformation pCdi) {
      StringBuilder builder = new StringBuilder();
      builder.append("Connection closed but ").
        append(pCdi.getStatements().size()).
        append(" statements was still unclosed:\n");
      for (Statement stmt : pCdi.getStatements()) {
        StatementDebugInformation sdi = pCdi.getStatementDebugInformation(stmt);
        builder.append("###Statement creation stacktrace:\n").
          append(insertBeforeLines(sdi.getCreationStackTrace(), "###"));
      }
      return builder.toString();
    }
  }

  public static class ConnectionLeakageError extends ResourceLeakageError {
    public ConnectionLeakageError(DataSource pDataSource, DataSourceDebugInformation pDdi) {
      super(buildMessage(pDdi));
    }

    /**
     * Same layout, applied to the connections left open under a released data source.
     */
    private static String buildMessage(DataSourceDebugInformation pDdi) {
      StringBuilder builder = new StringBuilder();
      builder.append("DataSource released but ").
        append(pDdi.getConnections().size()).
        append(" connection was still not closed or released:\n");
      for (Connection conn : pDdi.getConnections()) {
        ConnectionDebugInformation cdi = pDdi.getConnectionDebugInformation(conn);
        builder.append("###Connection creation stacktrace:\n").
          append(insertBeforeLines(cdi.getCreationStackTrace(), "###"));
      }
      return builder.toString();
    }
  }

  public FailOnLeakageMonitor() {
    super();
    this.setJdbcResourceLeakageHandler(new IJdbcResourceLeakageHandler() {
        @Override
        public void dataSourceReleasedWithUnclosedConnections(DataSource pDataSource,
                                                              DataSourceDebugInformation pDdi) {
          throw new ConnectionLeakageError(pDataSource, pDdi);
        }

        @Override
        public void connectionClosedWithUnclosedStatements(DataSource pParentDataSource,
                                                           Connection pConnection,
                                                           ConnectionDebugInformation pCdi) {
          throw new StatementLeakageError(pParentDataSource, pConnection, pCdi);
        }
      });
  }

  /**
   * Puts the prefix at the start of the text and after each newline, so "a\nb" with "###" gives
   * "###a\n###b". A null text yields the prefix followed by null.
   */
  public static String insertBeforeLines(String pOriginalText, String pPrefix) {
    if (pOriginalText == null) {
      return pPrefix + "null";
    }
    String result= pPrefix + pOriginalText.replaceAll("\n", "\n" + pPrefix);
    if (pOriginalText.endsWith("\n")) {
      result.substring(0, result.length() - 1 - pPrefix.length());
    }
    return result;
  }

  /**
   * Nothing is held here that needs releasing.
   */
  @Override
  public void close() {
  }
}
