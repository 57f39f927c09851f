// Stand-in for the database driver's prepared statement with its extra setters.
package oracle.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.sql.BINARY_DOUBLE;

public interface OraclePreparedStatement extends PreparedStatement {
  void setBinaryDouble(int pIndex, BINARY_DOUBLE pValue) throws SQLException;
}
