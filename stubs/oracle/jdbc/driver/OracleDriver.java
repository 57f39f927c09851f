// Stand-in for the database maker's JDBC driver, which the plain-JDBC config tools load by name: it accepts only
// jdbc:oracle: URLs and there fails, as no such database runs here; any other URL is left to its own driver.
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class OracleDriver implements Driver {
  static {
    try {
      DriverManager.registerDriver(new OracleDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  public Connection connect(String pUrl, Properties pInfo) throws SQLException {
    if (!acceptsURL(pUrl)) {
      return null;
    }
    throw new SQLException("No database for the URL " + pUrl + " runs here: this driver is a stand-in; give the URL of the repository's own database");
  }

  public boolean acceptsURL(String pUrl) {
    return pUrl != null && pUrl.startsWith("jdbc:oracle:");
  }

  public DriverPropertyInfo[] getPropertyInfo(String pUrl, Properties pInfo) {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion() { return 0; }
  public int getMinorVersion() { return 0; }
  public boolean jdbcCompliant() { return false; }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
