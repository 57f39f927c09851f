// Stand-in for the monitoring (DMS) API: a sensor holding a current value.
package oracle.dms.instrument;

public class State extends Sensor {
  private final byte mValueType;
  private Object mValue;

  private State(Noun pNoun, String pName, byte pValueType, String pUnit, String pDescription) {
    super(pNoun, pName, pUnit, pDescription);
    mValueType = pValueType;
  }

  public static State create(Noun pNoun, String pName, byte pValueType, String pUnit, String pDescription) {
    return new State(pNoun, pName, pValueType, pUnit, pDescription);
  }

  public synchronized void update(Object pValue) { mValue = pValue; }

  public synchronized void update(double pValue) { mValue = pValue; }

  public synchronized void increment(double pDelta) {
    mValue = (mValue instanceof Number ? ((Number) mValue).doubleValue() : 0) + pDelta;
  }

  public synchronized Object getValue() { return mValue; }
}
