/*
 * Gives the inherited procedure searches ExecutionUnitKM as their support class and adds no
 * queries of its own.
 */
package oracle.odi.domain.project.finder.toplink;

import oracle.odi.domain.project.ExecutionUnitKM;
import oracle.odi.domain.project.finder.IExecutionUnitKMFinder;

public class ExecutionUnitKMFinderImpl
  extends AbstractOdiProcedureFinderImpl<ExecutionUnitKM>
  implements IExecutionUnitKMFinder
{
  public ExecutionUnitKMFinderImpl()
  { super(ExecutionUnitKM.class); }
}
