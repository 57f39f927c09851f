// Stand-in for the monitoring (DMS) API: a sensor timing phases: start gives a token, stop adds the elapsed time.
package oracle.dms.instrument;

public class PhaseEvent extends Sensor {
  private long mCount;
  private long mTotalNanos;

  private PhaseEvent(Noun pNoun, String pName, String pDescription) {
    super(pNoun, pName, "ns", pDescription);
  }

  public static PhaseEvent create(Noun pNoun, String pName, String pDescription) {
    return new PhaseEvent(pNoun, pName, pDescription);
  }

  public long start() { return System.nanoTime(); }

  public synchronized void stop(long pStartToken) {
    mCount++;
    mTotalNanos += System.nanoTime() - pStartToken;
  }

  public synchronized long getCount() { return mCount; }
  public synchronized long getTotalNanos() { return mTotalNanos; }
}
