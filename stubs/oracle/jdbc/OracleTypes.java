// Stand-in for the database driver's extra JDBC type codes.
package oracle.jdbc;

public final class OracleTypes {
  public static final int BINARY_DOUBLE = 101;

  private OracleTypes() {
  }
}
