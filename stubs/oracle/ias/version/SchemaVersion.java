// Stand-in for the schema version registry: one registry table of components per schema, kept over JDBC.
package oracle.ias.version;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SchemaVersion {
  private static final String TABLE = "SCHEMA_VERSION_REGISTRY";

  private final Connection mConnection;
  private String mMrcName;
  private String mMrName;
  private String mMrType;

  public SchemaVersion(Connection pConnection) throws SQLException {
    mConnection = pConnection;
  }

  public String getRegistryViewName() { return TABLE; }
  public String getMRCNamespace() { return mMrcName; }
  public void setMRCNamespace(String pMrcName) { mMrcName = pMrcName; }
  public String getMRNamespace() { return mMrName; }
  public String getMRType() { return mMrType; }

  public void setMRNamespace(String pMrName, String pMrType) {
    mMrName = pMrName;
    mMrType = pMrType;
  }

  public boolean registryTableExists() throws SQLException {
    ResultSet rs = mConnection.getMetaData().getTables(null, null, TABLE, null);
    try {
      return rs.next();
    } finally {
      rs.close();
    }
  }

  public void createRegistryTable() throws SQLException {
    execute("create table " + TABLE + " (MRC_NAME varchar(128), MR_NAME varchar(128), MR_TYPE varchar(128),"
        + " COMP_ID varchar(128), COMP_NAME varchar(255), OWNER varchar(128), VERSION varchar(30),"
        + " STATUS varchar(20), UPGRADED char(1))");
  }

  public void grantRegistryAccess(String pSchema) throws SQLException {
    execute("grant select on " + TABLE + " to " + pSchema);
  }

  public String getMrcNameForSchema(String pSchema) throws SQLException {
    PreparedStatement stmt = mConnection.prepareStatement("select MRC_NAME from " + TABLE + " where OWNER = ?");
    try {
      stmt.setString(1, pSchema.toUpperCase());
      ResultSet rs = stmt.executeQuery();
      if (!rs.next()) {
        throw new SQLException("No registry entry for schema " + pSchema);
      }
      return rs.getString(1);
    } finally {
      stmt.close();
    }
  }

  public boolean hasRegistryEntry(String pCompId) throws SQLException {
    PreparedStatement stmt = mConnection.prepareStatement("select count(*) from " + TABLE + " where MRC_NAME = ? and COMP_ID = ?");
    try {
      stmt.setString(1, mMrcName);
      stmt.setString(2, pCompId);
      ResultSet rs = stmt.executeQuery();
      rs.next();
      return rs.getInt(1) > 0;
    } finally {
      stmt.close();
    }
  }

  public void createRegistryEntry(String pCompId, String pCompName, String pMrcName, String pMrName, String pMrType,
      String pOwner, String pVersion, String pStatus) throws SQLException {
    update("insert into " + TABLE + " (COMP_ID, COMP_NAME, MRC_NAME, MR_NAME, MR_TYPE, OWNER, VERSION, STATUS, UPGRADED)"
        + " values (?, ?, ?, ?, ?, ?, ?, ?, 'N')", pCompId, pCompName, pMrcName, pMrName, pMrType, pOwner.toUpperCase(), pVersion, pStatus);
  }

  public void setComponentUpgrading(String pCompId, String pOwner) throws SQLException {
    update("update " + TABLE + " set STATUS = 'UPGRADING', OWNER = ? where MRC_NAME = ? and COMP_ID = ?", pOwner.toUpperCase(), mMrcName, pCompId);
  }

  public void setComponentUpgraded(String pCompId) throws SQLException {
    update("update " + TABLE + " set STATUS = 'UPGRADED', UPGRADED = 'Y' where MRC_NAME = ? and COMP_ID = ?", mMrcName, pCompId);
  }

  public void setComponentUpgraded(String pCompId, String pVersion) throws SQLException {
    update("update " + TABLE + " set STATUS = 'UPGRADED', UPGRADED = 'Y', VERSION = ? where MRC_NAME = ? and COMP_ID = ?", pVersion, mMrcName, pCompId);
  }

  public void setComponentValid(String pCompId) throws SQLException { setStatus(pCompId, "VALID"); }
  public void setComponentInvalid(String pCompId) throws SQLException { setStatus(pCompId, "INVALID"); }
  public void setComponentLoaded(String pCompId) throws SQLException { setStatus(pCompId, "LOADED"); }

  private void setStatus(String pCompId, String pStatus) throws SQLException {
    update("update " + TABLE + " set STATUS = ? where MRC_NAME = ? and COMP_ID = ?", pStatus, mMrcName, pCompId);
  }

  private void execute(String pSql) throws SQLException {
    Statement stmt = mConnection.createStatement();
    try {
      stmt.execute(pSql);
    } finally {
      stmt.close();
    }
  }

  private void update(String pSql, String... pValues) throws SQLException {
    PreparedStatement stmt = mConnection.prepareStatement(pSql);
    try {
      for (int i = 0; i < pValues.length; i++) {
        stmt.setString(i + 1, pValues[i]);
      }
      stmt.executeUpdate();
    } finally {
      stmt.close();
    }
  }
}
