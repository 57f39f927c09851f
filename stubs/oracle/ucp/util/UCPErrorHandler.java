// Stand-in for the connection pool API: maps pool error numbers to the codes its exceptions carry (the same numbers here).
package oracle.ucp.util;

public final class UCPErrorHandler {
  private UCPErrorHandler() {
  }

  public static int getVendorCode(int pErrorNumber) {
    return pErrorNumber;
  }
}
