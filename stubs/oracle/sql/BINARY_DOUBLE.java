// Stand-in for the database driver's BINARY_DOUBLE value type.
package oracle.sql;

public class BINARY_DOUBLE {
  private final double mValue;

  public BINARY_DOUBLE(double pValue) { mValue = pValue; }

  public double doubleValue() { return mValue; }
}
