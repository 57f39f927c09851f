/*
 * Receives leaks found by AbstractJdbcResourceMonitor. Each callback runs after the parent's
 * record has left the open set, and anything thrown here reaches the monitor's caller.
 */
package oracle.odi.core.datasource.monitoring;

import java.sql.Connection;

import javax.sql.DataSource;

public interface IJdbcResourceLeakageHandler {
  void connectionClosedWithUnclosedStatements(DataSource pParentDataSource, Connection pConnection,
                                              AbstractJdbcResourceMonitor.ConnectionDebugInformation pCdi);

  void dataSourceReleasedWithUnclosedConnections(DataSource pDataSource,
                                                 AbstractJdbcResourceMonitor.DataSourceDebugInformation pDdi);
}
