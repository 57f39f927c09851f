package oracle.odi.runtime.agent.scheduler.repeatable;

import com.torrorix.dwg.dbobj.SnpPlanAgent;
import com.torrorix.sql.DbInt;

import java.util.Date;
import java.util.List;

import oracle.odi.core.OdiInstance;

/**
 * Contract for persisting the run state of a repeatable schedule execution, keyed by its schedule
 * execution id. Every storing method reports whether a record was actually stored, updated or
 * removed.
 */
public interface IScheduleExecutionState       
{                                              
// Returns null if scheduleExecutionId is null    
  public OdiRepeatableScheduleExecutionState getExecutionState( DbInt scheduleExecutionId, OdiInstance pOdiInstance);       
                                               
// Returns true if successful, else false         
  public boolean addExecutionState( DbInt scheduleExecutionId, OdiRepeatableScheduleExecutionState state, OdiInstance pOdiInstance );       
                                               
// Returns true if successful, else false         
  public boolean updateExecutionState ( DbInt scheduleExecutionId, OdiRepeatableScheduleExecutionState state, OdiInstance pOdiInstance );       
                                               
  // Returns true if successful, else false         
  public boolean updateExecutionState ( String scheduleExecutionId, long currentRepeation, Date RepBegin, OdiInstance pOdiInstance );               
                                             
// Returns true if successful, else false         
  public boolean deleteExecutionState( DbInt scheduleExecutionId, OdiInstance pOdiInstance );       
                                               
  /**
   * Lookups and bulk deletes here are keyed by the schedule's global id as a String, not by a
   * DbInt execution id.
   */
  public List<OdiRepeatableScheduleExecutionState> getAllExecutionStates( String scheduleGlobalId );       
                                               
// Does not return anything.
  public void deleteAllExecutionStates( String scheduleGlobalId );

  /**
   * Both accessors only unwrap a ScheduleExecPlanAgent pair; they touch no repository.
   */
  public DbInt getScheduleExecId( ScheduleExecPlanAgent sExecPlanAgent );

  public SnpPlanAgent getScheduleExecPlanAgent( ScheduleExecPlanAgent sExecPlanAgent );

}
