/*
 * Orders ScenarioType values by name with String.compareTo, which is case-sensitive, so "B" sorts
 * before "a"; getInstance returns one shared stateless instance.
 */
package oracle.odi.runtime.agent.invocation.support;

import java.util.Comparator;

import oracle.odi.runtime.agent.invocation.response.ScenarioType;

public class ScenarioTypeComparator implements Comparator<ScenarioType>
{
  private static ScenarioTypeComparator sInstance = new ScenarioTypeComparator();

  @Override
  public int compare(ScenarioType scenario1, ScenarioType scenario2)
  {

    // A null scenario or a null name throws NullPointerException.
    return scenario1.getName().compareTo(scenario2.getName());
  }

  public static ScenarioTypeComparator getInstance()
  {
    return sInstance;
  }
}
