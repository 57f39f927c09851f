/*
 * Pairs a schedule execution id with a plan agent, which OdiRepeatableScheduleExecutionState reads
 * back through its two getters. The constructor and setters store new objects built from each
 * argument; the getters return the stored instances.
 */
package oracle.odi.runtime.agent.scheduler.repeatable;

import com.torrorix.dwg.dbobj.SnpPlanAgent;
import com.torrorix.sql.DbInt;

public class ScheduleExecPlanAgent
{
  public ScheduleExecPlanAgent( DbInt pScheduleExecId, SnpPlanAgent pPlanAgent )
  {
    mScheduleExecId = new DbInt(pScheduleExecId);
    mPlanAgent = new SnpPlanAgent( pPlanAgent );
  }

  public DbInt getScheduleExecId()
  {
    return mScheduleExecId;
  }

  public void setScheduleExecId(DbInt pScheduleExecId)
  {
    mScheduleExecId = new DbInt( pScheduleExecId );
  }

  public SnpPlanAgent getPlanAgent()
  {
    return mPlanAgent;
  }

  public void setPlanAgent(SnpPlanAgent pPlanAgent)
  {
    mPlanAgent = new SnpPlanAgent( pPlanAgent );
  }

  /**
   * The constructor sets both fields, so these null defaults are never seen from outside.
   */
  private DbInt mScheduleExecId = null;

  private SnpPlanAgent mPlanAgent = null;
}
