package oracle.odi.runtime.agent.scheduler.repeatable;

import com.torrorix.core.SnpsInexistantObjectException;
import com.torrorix.dwg.ImportEventManager;
import com.torrorix.dwg.SQLMasterReposException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpPlanAgent;
import com.torrorix.dwg.dbobj.SnpScheduleExec;
import com.torrorix.dwg.dbobj.generated.GeneratedSnpScheduleExec;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.tools.core.exception.SnpsRuntimeException;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.List;

import oracle.odi.agent.scheduler.logging.AgentSchedulerLogger;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.dwgobject.DwgObjectTemplate;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.TransactionalDwgObjectTemplate;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;

public class OdiRepeatableScheduleExecutionState implements IScheduleExecutionState {

  /**
   * Constructor for OdiRepeatableScheduleExecutionState.
   */
  public OdiRepeatableScheduleExecutionState() {
    super();
  }

  /**
   * Constructor for OdiRepeatableScheduleExecutionState.
   * 
   * @param pCurrentFailedAttempt
   * @param pCurrentLpInstId
   * @param pCurrentLpRunId
   * @param pCurrentRep
   * @param pCurrentSessionId
   * @param pExeBeginDate
   * @param pIScheduleExec
   * @param pJobType
   * @param pRepBeginDate
   * @param pScheduleId
   */
  public OdiRepeatableScheduleExecutionState(DbInt pCurrentFailedAttempt, DbInt pCurrentLpInstId,
      DbInt pCurrentLpRunId, DbInt pCurrentRep, DbInt pCurrentSessionId, Timestamp pExeBeginDate,
      DbInt pIScheduleExec, String pJobType, Timestamp pRepBeginDate, DbInt pScheduleId) {
    super();
    this.mCurrentFailedAttempt = pCurrentFailedAttempt;
    this.mCurrentLpInstId = pCurrentLpInstId;
    this.mCurrentLpRunId = pCurrentLpRunId;
    this.mCurrentRep = pCurrentRep;
    this.mCurrentSessionId = pCurrentSessionId;
    this.mExeBeginDate = pExeBeginDate;
    this.mIScheduleExec = pIScheduleExec;
    this.mJobType = pJobType;
    this.mRepBeginDate = pRepBeginDate;
    this.mScheduleId = pScheduleId;
  }

  /**
   * Returns the currentFailedAttempt.
   * 
   * @return DbInt
   */
  public DbInt getCurrentFailedAttempt() {
    return mCurrentFailedAttempt;
  }

  /**
   * Returns the currentLpInstId.
   * 
   * @return DbInt
   */
  public DbInt getCurrentLpInstId() {
    return mCurrentLpInstId;
  }

  /**
   * Returns the currentLpRunId.
   * 
   * @return DbInt
   */
  public DbInt getCurrentLpRunId() {
    return mCurrentLpRunId;
  }

  /**
   * Returns the currentRep.
   * 
   * @return DbInt
   */
  public DbInt getCurrentRep() {
    return mCurrentRep;
  }

  /**
   * Returns the currentSessionId.
   * 
   * @return DbInt
   */
  public DbInt getCurrentSessionId() {
    return mCurrentSessionId;
  }

  /**
   * Returns the exeBeginDate.
   * 
   * @return Timestamp
   */
  public Timestamp getExeBeginDate() {
    return mExeBeginDate;
  }

  /**
   * Returns the iScheduleExec.
   * 
   * @return DbInt
   */
  public DbInt getIScheduleExec() {
    return mIScheduleExec;
  }

  /**
   * Returns the jobType.
   * 
   * @return String
   */
  public String getJobType() {
    return mJobType;
  }

  /**
   * Returns the repBeginDate.
   * 
   * @return Timestamp
   */
  public Timestamp getRepBeginDate() {
    return mRepBeginDate;
  }

  /**
   * Returns the scheduleId.
   * 
   * @return DbInt
   */
  public DbInt getScheduleId() {
    return mScheduleId;
  }

  @Override
  public DbInt getScheduleExecId(ScheduleExecPlanAgent sExecPlanAgent) {
    return sExecPlanAgent.getScheduleExecId();
  }

  @Override
  public SnpPlanAgent getScheduleExecPlanAgent(ScheduleExecPlanAgent sExecPlanAgent) {
    return sExecPlanAgent.getPlanAgent();
  }

  /**
   * Sets the currentFailedAttempt.
   * 
   * @param newCurrentFailedAttempt
   *          The newCurrentFailedAttempt to set
   */
  public void setCurrentFailedAttempt(DbInt newCurrentFailedAttempt) {
    mCurrentFailedAttempt = newCurrentFailedAttempt;
  }

  /**
   * Sets the currentLpInstId.
   * 
   * @param newCurrentLpInstId
   *          The newCurrentLpInstId to set
   */
  public void setCurrentLpInstId(DbInt newCurrentLpInstId) {
    mCurrentLpInstId = newCurrentLpInstId;
  }

  /**
   * Sets the currentLpRunId.
   * 
   * @param newCurrentLpRunId
   *          The newCurrentLpRunId to set
   */
  public void setCurrentLpRunId(DbInt newCurrentLpRunId) {
    mCurrentLpRunId = newCurrentLpRunId;
  }

  /**
   * Sets the currentRep.
   * 
   * @param newCurrentRep
   *          The newCurrentRep to set
   */
  public void setCurrentRep(DbInt newCurrentRep) {
    mCurrentRep = newCurrentRep;
  }

  /**
   * Sets the currentSessionId.
   * 
   * @param newCurrentSessionId
   *          The newCurrentSessionId to set
   */
  public void setCurrentSessionId(DbInt newCurrentSessionId) {
    mCurrentSessionId = newCurrentSessionId;
  }

  /**
   * Sets the exeBeginDate.
   * 
   * @param newExeBeginDate
   *          The newExeBeginDate to set
   */
  public void setExeBeginDate(Timestamp newExeBeginDate) {
    mExeBeginDate = newExeBeginDate;
  }

  /**
   * Sets the iScheduleExec.
   * 
   * @param newIScheduleExec
   *          The newIScheduleExec to set
   */
  public void setIScheduleExec(DbInt newIScheduleExec) {
    mIScheduleExec = newIScheduleExec;
  }

  /**
   * Sets the jobType.
   * 
   * @param newJobType
   *          The newJobType to set
   */
  public void setJobType(String newJobType) {
    mJobType = newJobType;
  }

  /**
   * Sets the repBeginDate.
   * 
   * @param newRepBeginDate
   *          The newRepBeginDate to set
   */
  public void setRepBeginDate(Timestamp newRepBeginDate) {
    mRepBeginDate = newRepBeginDate;
  }

  /**
   * Sets the scheduleId.
   * 
   * @param newScheduleId
   *          The newScheduleId to set
   */
  public void setScheduleId(DbInt newScheduleId) {
    mScheduleId = newScheduleId;
  }

  /**
   * Reads the SnpScheduleExec row for this id in a template transaction. Returns null when no row
   * exists yet, and wraps any other failure in SnpsRuntimeException.
   */
  public static SnpScheduleExec readScheduleExec(final DbInt scheduleExecutionId,
      OdiInstance pOdiInstance) {
    SnpScheduleExec schExec = null;
    OdiInstance instance;
    try {
      instance = pOdiInstance;

      TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(instance,
          new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRES_NEW));
      schExec = (SnpScheduleExec) template
          .execute(new IWorkRepositoryDwgObjectCallback() {
            public Object doAction(DwgSecurityManager pSecurityToken,
                DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
            {

              // Get the schedule execution record
              try {
                // Types.NUMERIC is the same type every lookup in this class passes for
                // I_SCHEDULE_EXEC; keep them in step if it changes.
                SnpScheduleExec schExec = (SnpScheduleExec) SnpScheduleExec.getObjectByIdent(
                    new SnpsParam[] { new SnpsParam(scheduleExecutionId,
                        Types.NUMERIC, "I_SCHEDULE_EXEC") }, pWorkRepository,
                    pMasterRepository, pSecurityToken);

                return schExec;
              } catch (SnpsInexistantObjectException e) {
                // This implies that the scheduleExecId was not yet inserted in
                // the SnpScheduleExec table.
                AgentSchedulerLogger.LOGGER.fine("Execution State -[" + scheduleExecutionId
                    + "] record not found.");
                // A missing row is an expected state before the first insert, so it is logged at
                // fine level and yields null rather than an error.
                return null;
              } catch (Exception e) {
                throw new OdiRuntimeException(e);
              }
            }
          });
    } catch (Exception e) {
      throw new SnpsRuntimeException("Could not get schedule execution state: ", e);
    }
    return schExec;
  }

  @Override
  public OdiRepeatableScheduleExecutionState getExecutionState(DbInt scheduleExecutionId,
      OdiInstance pOdiInstance) {

    // This implementation always returns null, whatever the id; use readScheduleExec to get the
    // stored row.
    return null;
  }

  /**
   * Inserts a row only when none exists for this id. It returns true both when a row was already
   * there and when one was just inserted, so true does not mean a new row. The method is
   * synchronized so two calls on one instance cannot both pass the existence check and insert
   * twice; calls on other instances or other agents are not covered.
   */
  @Override
  public synchronized boolean addExecutionState(final DbInt scheduleExecutionId,
      final OdiRepeatableScheduleExecutionState state, OdiInstance pOdiInstance) {
    OdiInstance mOdiInstance = pOdiInstance;
    try {
      DwgObjectTemplate template = new DwgObjectTemplate(mOdiInstance);
      // Force a commit on the master and work transactions
      template.setUseAutoCommit(true);
      Boolean created = (Boolean) template.execute(new IWorkRepositoryDwgObjectCallback() {
        public Object doAction(DwgSecurityManager pSecurityToken,
            DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository)
            throws SQLMasterReposException {
          boolean created = false;
          try {
            try {
              SnpScheduleExec scheduleExec = (SnpScheduleExec) GeneratedSnpScheduleExec
                  .getObjectByIdent(new SnpsParam[] { new SnpsParam(scheduleExecutionId,
                      Types.NUMERIC, "I_SCHEDULE_EXEC") }, pWorkRepository,
                      pMasterRepository, pSecurityToken);
              // Record found - do nothing.
              created = true;
            } catch (SnpsInexistantObjectException e) {
              // This implies that the scheduleExecId was not yet inserted in the SnpScheduleExec
              // table.
              created = false;
            }

            // Reached only when the lookup threw SnpsInexistantObjectException; an existing row is
            // left untouched.
            if (created == false) {
              SnpScheduleExec scheduleExec = new SnpScheduleExec(pSecurityToken);
              scheduleExec.setSecurityConnection(pMasterRepository);
              scheduleExec.setRepositoryConnection(pWorkRepository);

              scheduleExec.setCurrentFailedAttempt(state.getCurrentFailedAttempt());
              scheduleExec.setCurrentLpInstId(state.getCurrentLpInstId());
              scheduleExec.setCurrentLpRunId(state.getCurrentLpRunId());
              scheduleExec.setCurrentRep(state.getCurrentRep());
              scheduleExec.setCurrentSessionId(state.getCurrentSessionId());
              scheduleExec.setExeBeginDate(state.getExeBeginDate());

              // The key comes from the argument, not from state.getIScheduleExec(), so the two may
              // differ.
              scheduleExec.setIScheduleExec(scheduleExecutionId);
              scheduleExec.setJobType(state.getJobType());
              scheduleExec.setRepBeginDate(state.getRepBeginDate());
              scheduleExec.setScheduleId(state.getScheduleId());
              scheduleExec.insert();
              created = true;
            }
          } catch (Exception e) {
            // Any other failure, including a failed insert, is wrapped so the outer catch rethrows
            // it as OdiRuntimeException.
            throw new RuntimeException(e);
          }
          return created;
        }
      });
      return created;
    } catch (Exception e) {
      throw new OdiRuntimeException("Unable to insert RepeatableSheduleExecutionState", e);
    }
  }

  /**
   * Overwrites the progress fields of an existing row and returns false, without inserting, when
   * no row exists for the id.
   */
  @Override
  public synchronized boolean updateExecutionState(final DbInt scheduleExecutionId,
      final OdiRepeatableScheduleExecutionState state, OdiInstance pOdiInstance) {
    OdiInstance mOdiInstance = pOdiInstance;
    try {
      DwgObjectTemplate template = new DwgObjectTemplate(mOdiInstance);

      // Force a commit on the master and work transactions
      template.setUseAutoCommit(true);
      Boolean updated = (Boolean) template.execute(new IWorkRepositoryDwgObjectCallback() {
        public Object doAction(DwgSecurityManager pSecurityToken,
            DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
          boolean updated = false;
          try {
            try {
              SnpScheduleExec scheduleExec = (SnpScheduleExec) GeneratedSnpScheduleExec
                  .getObjectByIdent(new SnpsParam[] { new SnpsParam(scheduleExecutionId,
                      Types.NUMERIC, "I_SCHEDULE_EXEC") }, pWorkRepository,
                      pMasterRepository, pSecurityToken);
              // Only failed attempt, load plan instance and run ids, repetition, session id and
              // repetition begin date are copied. Execution begin date, job type and schedule id
              // keep their stored values.
              scheduleExec.setCurrentFailedAttempt(state.getCurrentFailedAttempt());
              scheduleExec.setCurrentLpInstId(state.getCurrentLpInstId());
              scheduleExec.setCurrentLpRunId(state.getCurrentLpRunId());
              scheduleExec.setCurrentRep(state.getCurrentRep());
              scheduleExec.setCurrentSessionId(state.getCurrentSessionId());
              scheduleExec.setRepBeginDate(state.getRepBeginDate());
              scheduleExec.update();
              updated = true;
            } catch (SnpsInexistantObjectException e) {
              // This implies that the scheduleExecId was not yet inserted in the SnpScheduleExec
              // table.
              AgentSchedulerLogger.LOGGER.fine("Execution State -[" + scheduleExecutionId
                  + "] record not found to update.");
            }
          } catch (Exception e) {
            throw new RuntimeException(e);
          }
          return updated;
        }
      });
      return updated;
    } catch (Exception e) {
      throw new OdiRuntimeException("Unable to update RepeatableSheduleExecutionState", e);
    }
  }

  /**
   * Ignores all arguments.
   */
  @Override
  public boolean updateExecutionState(String scheduleExecutionId, long currentRepeation,
      Date RepBegin, OdiInstance pOdiInstance) {
    // No update is performed; always reports success
    return true;
  }

  /**
   * Removes the row for this id. Returns false when there is none, and throws OdiRuntimeException
   * on any other failure.
   */
  @Override
  public synchronized boolean deleteExecutionState(final DbInt scheduleExecutionId,
      OdiInstance pOdiInstance) {
    OdiInstance mOdiInstance = pOdiInstance;
    try {
      DwgObjectTemplate template = new DwgObjectTemplate(mOdiInstance);
      template.setUseAutoCommit(true);
      Boolean deleted = (Boolean) template.execute(new IWorkRepositoryDwgObjectCallback() {
        public Object doAction(DwgSecurityManager pSecurityToken,
            DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
          boolean deleted = false;
          try {
            try {
              SnpScheduleExec scheduleExec = (SnpScheduleExec) GeneratedSnpScheduleExec
                  .getObjectByIdent(new SnpsParam[] { new SnpsParam(scheduleExecutionId,
                      Types.NUMERIC, "I_SCHEDULE_EXEC") }, pWorkRepository,
                      pMasterRepository, pSecurityToken);
              // Flags passed to delete: index change on, no deletion of missing references, and no
              // import event manager.
              boolean lUseIndChange = true;
              boolean lDeleteMissingRef = false;
              ImportEventManager lImportEventManager = null;
              scheduleExec.delete(lUseIndChange, lDeleteMissingRef, lImportEventManager);
              deleted = true;
            } catch (SnpsInexistantObjectException e) {
              // This implies that the scheduleExecId was not yet inserted in the SnpScheduleExec
              // table.
              AgentSchedulerLogger.LOGGER.fine("Execution State -[" + scheduleExecutionId
                  + "] record not found to delete.");
            }

          } catch (Exception e) {
            throw new RuntimeException(e);
          }
          return deleted;
        }
      });
      return deleted;
    } catch (Exception e) {
      throw new OdiRuntimeException("Unable to delete RepeatableSheduleExecutionState", e);
    }

  }

  /**
   * Always returns null, never an empty list, so callers must check for null.
   */
  @Override
  public List<OdiRepeatableScheduleExecutionState> getAllExecutionStates(String scheduleGlobalId) {
    return null;
  }

  /**
   * Does nothing for any id.
   */
  @Override
  public void deleteAllExecutionStates(String scheduleGlobalId) {
  }

  /**
   * Current failed attempt.
   */
  private DbInt mCurrentFailedAttempt = new DbInt();

  /**
   * Current lp inst id.
   */
  private DbInt mCurrentLpInstId = new DbInt();

  /**
   * Current lp run id.
   */
  private DbInt mCurrentLpRunId = new DbInt();

  /**
   * Current rep.
   */
  private DbInt mCurrentRep = new DbInt();

  /**
   * Current session id.
   */
  private DbInt mCurrentSessionId = new DbInt();

  /**
   * Exe begin date.
   */
  private Timestamp mExeBeginDate;

  /**
   * Schedule exec id.
   */
  private DbInt mIScheduleExec = new DbInt();

  /**
   * Job type.
   */
  private String mJobType;

  /**
   * Rep begin date.
   */
  private Timestamp mRepBeginDate;

  /**
   * Schedule id.
   */
  private DbInt mScheduleId = new DbInt();

}
