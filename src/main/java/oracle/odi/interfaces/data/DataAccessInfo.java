package oracle.odi.interfaces.data;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

/**
 * This is the class returned by {@link IOdiInterfaceDataAccessHelper}
 */
public class DataAccessInfo {

  /**
   * The fields are set once in the constructor and have no setters.
   */
  private DataSource mDataSource;
  private String     mSQL;
  private boolean    mJMS;

  /**
   * Constructor
   * @param pDataSource the data source that will be used to construct connections
   * @param pSql The SQL statement
   * @param pJMS Whether this should be used for JMS or not
   */
  public DataAccessInfo(DataSource pDataSource, String pSql, boolean pJMS) {
    super();
    mDataSource = pDataSource;
    mSQL = pSql;
    mJMS = pJMS;
  }

  /**
   * @return the SQL statement as text
   */
  public String getSQL() {
    return mSQL;
  }

  /**
   * @return whether is used for JMS or not
   */
  public boolean isJMS() {
    return mJMS;
  }

  /**
   * @return a physical connection
   * @throws SQLException
   *           an {@link SQLException}
   */
  public Connection getConnectionFromDataSource() throws SQLException {
    // The caller owns the returned connection and must close it.
    return mDataSource.getConnection();
  }

  /**
   * Execute the sql statement
   * 
   * @throws SQLException
   *           an {@link SQLException}
   */
  public void executeSQL() throws SQLException {
    Connection c = null;
    Statement s = null;
    try {
      // Each call opens a fresh connection and closes it before returning.
      c = mDataSource.getConnection();
      s = c.createStatement();
      // The result set is discarded; success only means the database accepted and ran the query.
      s.executeQuery(mSQL);
    }
    finally {
      // The statement is closed before its connection; if closing the statement throws, the
      // connection is not closed.
      if (s != null) {
        s.close();
      }
      if (c != null) {
        c.close();
      }
    }
  }
}
