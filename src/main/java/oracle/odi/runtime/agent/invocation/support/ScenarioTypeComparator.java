package oracle.odi.runtime.agent.invocation.support;

import java.util.Comparator;

import oracle.odi.runtime.agent.invocation.response.ScenarioType;

public class ScenarioTypeComparator implements Comparator<ScenarioType>
{
  /**
   * A single shared instance is enough because the comparator holds no state.
   */
  private static ScenarioTypeComparator sInstance = new ScenarioTypeComparator();

  @Override
  public int compare(ScenarioType arg0, ScenarioType arg1)
  {

    // Orders by name only, so scenarios with the same name compare as equal. A null scenario or a
    // null name throws a NullPointerException.
    return arg0.getName().compareTo(arg1.getName());
  }

  public static ScenarioTypeComparator getInstance()
  {
    return sInstance;
  }
}
