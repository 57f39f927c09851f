// Stand-in for the connection pool API: a pooled data source and its settings.
package oracle.ucp.jdbc;

import java.sql.SQLException;

import javax.sql.DataSource;

public interface PoolDataSource extends DataSource {
  String getConnectionPoolName();
  void setConnectionPoolName(String pName) throws SQLException;
  void setConnectionFactoryClassName(String pClassName) throws SQLException;
  void setConnectionFactoryProperty(String pName, String pValue) throws SQLException;
  void setURL(String pUrl) throws SQLException;
  void setUser(String pUser) throws SQLException;
  void setPassword(String pPassword) throws SQLException;
  void setInitialPoolSize(int pSize) throws SQLException;
  void setMinPoolSize(int pSize) throws SQLException;
  void setMaxPoolSize(int pSize) throws SQLException;
  void setAbandonedConnectionTimeout(int pSeconds) throws SQLException;
  void setConnectionWaitTimeout(int pSeconds) throws SQLException;
  void setInactiveConnectionTimeout(int pSeconds) throws SQLException;
  void setSQLForValidateConnection(String pSql) throws SQLException;
  void setValidateConnectionOnBorrow(boolean pValidate) throws SQLException;
  void setMaxStatements(int pMax) throws SQLException;
}
