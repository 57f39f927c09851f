/*
 * A runtime executable whose steps can be listed and removed one at a time.
 */
package oracle.odi.domain.runtime.common;

import java.util.List;

public abstract interface IRuntimeExecutable
{
  public abstract void removeStep(IRuntimeStep pStep);
  
  public abstract List<IRuntimeStep> getSteps();
}
