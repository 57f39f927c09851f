// Stand-in for the monitoring (DMS) API: a named node of the metric tree holding child nouns and sensors.
package oracle.dms.instrument;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Noun {
  private static final Map<String, Noun> ROOTS = new ConcurrentHashMap<String, Noun>();

  private final Noun mParent;
  private final String mName;
  private final String mType;
  private final Map<String, Noun> mChildren = new LinkedHashMap<String, Noun>();
  private final Map<String, Sensor> mSensors = new LinkedHashMap<String, Sensor>();

  private Noun(Noun pParent, String pName, String pType) {
    mParent = pParent;
    mName = pName;
    mType = pType;
  }

  public static Noun get(String pName) { return ROOTS.get(pName); }

  public static Noun create(String pName, String pType) {
    Noun noun = new Noun(null, pName, pType);
    ROOTS.put(pName, noun);
    return noun;
  }

  public static Noun create(Noun pParent, String pName, String pType) {
    Noun noun = new Noun(pParent, pName, pType);
    synchronized (pParent) {
      pParent.mChildren.put(pName, noun);
    }
    return noun;
  }

  public synchronized Noun getChild(String pName) { return mChildren.get(pName); }

  public synchronized Sensor getSensor(String pName) { return mSensors.get(pName); }

  synchronized void addSensor(Sensor pSensor) { mSensors.put(pSensor.getName(), pSensor); }

  public String getType() { return mType; }

  @Override
  public String toString() { return (mParent == null ? "" : mParent + "/") + mName; }
}
