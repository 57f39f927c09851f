/*
 * Callbacks for the lifecycle of JDBC resources. The monitors here expect creation to be reported
 * parent first: data source, then connection, then statement. The about-to hooks are named to come
 * before the actual close or release.
 */
package oracle.odi.core.datasource.monitoring;

import java.sql.Connection;
import java.sql.Statement;

import javax.sql.DataSource;

public interface IJdbcResourceMonitor {
  void dataSourceCreated(DataSource pDataSource);

  void aboutToReleaseDataSource(DataSource pDataSource);

  void connectionCreated(DataSource pParentDataSource, Connection pConnection);

  void aboutToCloseConnection(DataSource pParentDataSource, Connection pConnection);

  void statementCreated(DataSource pParentDataSource, Connection pParentConnection,
                        Statement pStatement);

  void aboutToCloseStatement(DataSource pParentDataSource, Connection pParentConnection,
                             Statement pStatement);

  void close();
}
