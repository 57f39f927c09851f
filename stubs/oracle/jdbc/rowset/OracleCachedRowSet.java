// Stand-in for the database driver's cached row set: the JDK's cached row set.
package oracle.jdbc.rowset;

import java.sql.SQLException;

public class OracleCachedRowSet extends com.sun.rowset.CachedRowSetImpl {
  public OracleCachedRowSet() throws SQLException {
    super();
  }
}
