/*
 * Base class for concurrent execution control, which blocks a job while other jobs run or wait
 * ahead of it. control() does nothing unless initCecParameters set a limit above zero. Otherwise
 * it calls beginCeControl and then re-checks in a loop. Each check asks the subclass for the
 * waiting-ahead and running jobs. On a violation the code logs, calls onCeViolation, and then
 * either sleeps for the poll interval (WAIT behaviour) or throws OdiCecViolationException.
 * endCeControl runs only after a check finds no violation. The limit only switches the control on;
 * what counts as blocking comes from the lists the subclass returns.
 */
package oracle.odi.runtime.agent.execution.control;

import com.torrorix.dwg.DwgObject;
import com.torrorix.res.SnpResObject;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.domain.runtime.common.CecBehavior;
import oracle.odi.runtime.agent.loadplan.LoadPlanRun;

public abstract class CecController
{
  /**
   * Display data for one job, filled in by the subclass's getJobObjectInfo.
   */
  static class JobInfo
  {
    String mJobName;
    String mJobId;
    String mJobStatusCode;
    String mJobAgentName;

    public JobInfo()
    {
    }

    public JobInfo(String jobName, String jobId, String jobStatusCode, String jobAgentName)
    {
      mJobName = jobName;
      mJobId = jobId;
      mJobStatusCode = jobStatusCode;
      mJobAgentName = jobAgentName;
    }

    public String getDisplayText()
    {
      // Arguments go into the format in the order name, id, status display text, agent name.
      return MessageFormat.format(MSG_CEC_JOB_NAME_STATUS_AGENT, mJobName, mJobId, getStatusDisplayText(mJobStatusCode), mJobAgentName);
    }
  }

  // job types
  final static String MSG_CEC_SESS_JOB_TYPE = SnpResObject.getString("agent.cec.sess.jobtype.name");
  final static String MSG_CEC_LPR_JOB_TYPE = SnpResObject.getString("agent.cec.lpr.jobtype.name");

  private final static String MSG_CEC_JOB_NAME_STATUS_AGENT = SnpResObject.getString("agent.cec.jobinfo.name.id.status.agent.display"); // name, id, status, agent name
  /**
   * Used whenever the configured poll interval is zero or negative.
   */
  private final static int DEFAULT_POLL_INTERVAL = 30; // 30 secs
  private final static int SECOND = 1000; // 1 sec

  private DwgObject mExecObject, mParentObject;
  private int mCecLimit;
  private CecBehavior mCecBehavior;
  private int mCecPollInterval;
  /**
   * Cleared after the first violation is handled, so later waits log at INFO only when the logger
   * level is FINE.
   */
  private boolean mIsFirstViolation = true;

  /**
   * Refilled on every check and read by the messages built for a violation.
   */
  List<DwgObject> mRunnableJobs = new ArrayList<DwgObject>();
  List<DwgObject> mWaitingAheadJobs = new ArrayList<DwgObject>();

  CecController(DwgObject execObject, DwgObject parentObject)
  {
    mExecObject = execObject;
    mParentObject = parentObject;
  }

  void initCecParameters(int cecLimit, String cecBehavior, int cecPollInterval)
  {
    mCecLimit = cecLimit;
    mCecBehavior = CecBehavior.fromCode(cecBehavior);
    // A configured interval of 0 or -5 becomes 30 seconds; 10 stays 10.
    mCecPollInterval = (cecPollInterval <= 0) ? DEFAULT_POLL_INTERVAL : cecPollInterval;
  }

  DwgObject getExecutionObject()
  {
    return mExecObject;
  }

  DwgObject getParentObject()
  {
    return mParentObject;
  }

  private boolean isCEControlEnabled()
  {
    return getCecLimit() > 0 ? true : false;
  }

  private int getCecLimit()
  {
    return mCecLimit;
  }

  private CecBehavior getCecBehavior()
  {
    return mCecBehavior;
  }

  private int getCecPollInterval()
  {
    return mCecPollInterval;
  }

  abstract String getJobTypeName();

  abstract void beginCeControl() throws SQLException, Exception;

  abstract void verifyCeConditions() throws Exception;

  abstract List<DwgObject> getWaitingAheadCeJobs() throws SQLException, Exception;

  abstract List<DwgObject> getRunningCeJobs() throws SQLException, Exception;

  abstract void onCeViolation(boolean pIsFirstViolation, String pMsg) throws Exception;

  abstract JobInfo getJobObjectInfo(DwgObject pJobObject);

  abstract void endCeControl() throws Exception;

  void control() throws OdiCecException, Exception
  {
    // With a limit of zero or below, no subclass hook runs, not even beginCeControl or
    // endCeControl.
    if (!isCEControlEnabled())
      return;

    beginCeControl();

    // Under WAIT each pass sleeps and then re-checks; any other behaviour leaves the loop by
    // exception, which skips endCeControl.
    while (isCeViolated())
      handleCeViolation();

    endCeControl();
  }

  static String getStatusDisplayText(String statusCode)
  {
    return LoadPlanRun.Status.getDisplayText(statusCode);
  }

  private String getExecObjectListText(List<DwgObject> objList)
  {
    // Null or empty lists render as an empty string, one line per job otherwise.
    if (objList == null || objList.isEmpty())
      return "";
    StringBuilder sb = new StringBuilder();
    for (DwgObject obj : objList)
      sb.append(getJobObjectInfo(obj).getDisplayText()).append("\n");
    return sb.toString();
  }

  private boolean isCeViolated() throws SQLException, Exception
  {
    mRunnableJobs.clear();
    mWaitingAheadJobs.clear();

    // Subclass checks run before the queries; the waiting list must end with this job, or
    // OdiCecException is thrown.
    verifyCeConditions();
    // Look for waiting jobs ahead of this one
    mWaitingAheadJobs = getWaitingAheadCeJobs();

    // assert: last element in list should be this job. Otherwise, it is an error
    if (mWaitingAheadJobs.isEmpty() || !mExecObject.equals(mWaitingAheadJobs.get(mWaitingAheadJobs.size() - 1)))
      throw new OdiCecException(AgentExceptionKey.AGENT_CEC_JOB_NOT_LAST_ITEM, getJobTypeName(), getJobObjectInfo(mExecObject).getDisplayText(),
                                getExecObjectListText(mWaitingAheadJobs));

    // Drops this job, so for [A, B, this] the waiting-ahead list becomes [A, B].
    mWaitingAheadJobs.remove(mWaitingAheadJobs.size() - 1); // this job

    // Look for running jobs
    mRunnableJobs = getRunningCeJobs();

    // Violated when any job waits ahead or runs: [A, B] ahead gives true, and no jobs ahead and
    // none running gives false.
    return mWaitingAheadJobs.isEmpty() && mRunnableJobs.isEmpty() ? false : true;
  }

  private void handleCeViolation() throws OdiCecException, InterruptedException, Exception
  {
    String msg = AgentExceptionKey.AGENT_CEC_JOB_BLOCKED_BY_JOBS.getLocalizedMessage(getJobTypeName(),
                                                                                     getJobObjectInfo(mExecObject).getDisplayText(),
                                                                                     getExecObjectListText(mRunnableJobs),
                                                                                     getExecObjectListText(mWaitingAheadJobs));

    // Later violations at other logger levels are not logged here but still reach onCeViolation.
    if (mIsFirstViolation || Level.FINE.equals(AgentLogger.getLogger().getLevel()))
    {
      // log with info level for first violation or when tracing is on
      AgentLogger.log(Level.INFO, msg);
    }
    // The hook sees the flag before it is cleared, so it can act once on the first violation.
    onCeViolation(mIsFirstViolation, msg);
    mIsFirstViolation = false;

    CecBehavior behavior = getCecBehavior();
    // Any behaviour other than WAIT, including a null from fromCode, raises the error.
    if (CecBehavior.WAIT.equals(behavior))
      waitToExec();
    else
      raiseCeError();
  }

  private void waitToExec() throws InterruptedException
  {
    // A 30-second interval sleeps 30 * 1000 = 30000 ms.
    Thread.sleep(getCecPollInterval() * SECOND);
  }

  private void raiseCeError() throws OdiCecViolationException
  {
    // Uses the same message key and arguments as the logged message.
    throw new OdiCecViolationException(AgentExceptionKey.AGENT_CEC_JOB_BLOCKED_BY_JOBS, getJobTypeName(),
                                       getJobObjectInfo(mExecObject).getDisplayText(), getExecObjectListText(mRunnableJobs),
                                       getExecObjectListText(mWaitingAheadJobs));
  }
}
