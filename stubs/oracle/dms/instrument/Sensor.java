// Stand-in for the monitoring (DMS) API: a named metric of a noun.
package oracle.dms.instrument;

public abstract class Sensor {
  private final Noun mNoun;
  private final String mName;
  private final String mUnit;
  private final String mDescription;
  private int mMetrics;

  protected Sensor(Noun pNoun, String pName, String pUnit, String pDescription) {
    mNoun = pNoun;
    mName = pName;
    mUnit = pUnit;
    mDescription = pDescription;
    pNoun.addSensor(this);
  }

  public String getName() { return mName; }
  public String getUnit() { return mUnit; }
  public String getDescription() { return mDescription; }

  public void deriveMetric(int pMetrics) { mMetrics |= pMetrics; }

  @Override
  public String toString() { return mNoun + "/" + mName; }
}
