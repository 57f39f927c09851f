/*
 * Models one audited task in a tree of Hadoop, Pig and Hive work hanging under a session step, and
 * works out its status, times, row counts, error details and HTML execution summary. A task works
 * in one of three ways: it is backed by a task log (m_TaskLog set), and most getters then read
 * that log; or it aggregates over its child tasks recursively; or it falls back to the AuditObject
 * values. A Pig task is built from an ExecJob, and its constructor builds the HTML summary and the
 * input and output row totals once. setCounters fills the row totals from MapReduce counters for
 * hive and pig parent jobs. processTaskHierarchy re-parents a task under ancestor tasks taken from
 * its task path, caching those ancestors in the session, and load hands the child tasks to the
 * repository loader.
 */
package oracle.odi.runtime.hadoop.audit.model;

import com.torrorix.dwg.dbobj.SnpSessStepLv;
import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.dwg.dbobj.SnpSessTaskLs;
import com.torrorix.sql.SnpsQueryException;
import com.torrorix.tools.core.SnpsStringTools;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog;
import oracle.odi.generation.workflow.WorkflowActionIdArg;
import oracle.odi.runtime.hadoop.audit.load.ReposAuditLoader;

import org.apache.hadoop.mapred.Counters;
import org.apache.pig.backend.executionengine.ExecJob;
import org.apache.pig.tools.pigstats.InputStats;
import org.apache.pig.tools.pigstats.JobStats;
import org.apache.pig.tools.pigstats.OutputStats;
import org.apache.pig.tools.pigstats.PigStats;

public class AuditSessionTask extends AuditObject
{
  /**
   * Step whose session supplies the session number, log level and last date; getSession and
   * several getters dereference it, so it must be set before they are called.
   */
  private AuditSessionStep      m_ParentStep            = null;
  private AuditSessionTask      m_ParentTask            = null;
  /**
   * When non-empty, status, times, counts, progress and error getters aggregate over these
   * children instead of using this task's own values.
   */
  protected List<AuditSessionTask> m_childSessionTasks  = new ArrayList<AuditSessionTask>();

  int                           m_idWithinJob           = -1;
  boolean                       m_isMap                 = false;
  private String                m_taskType              = null;
  private long                  m_Scen_Task_No          = 0;
  private String                m_HierId                = null;
  /**
   * Filled from Pig input statistics or MapReduce counters; getNbRow adds it on top of the
   * children's totals when the task has no task log.
   */
  protected long                m_InputRows             = 0;
  /**
   * Filled from Pig output statistics or MapReduce counters; getNbIns adds it on top of the
   * children's totals when the task has no task log.
   */
  protected long                m_OutputRows            = 0;
  /**
   * HTML built once by the Pig constructor and returned by getExecutionSummary whenever m_IsPig is
   * true.
   */
  private String                m_PigExecSummary        = null;
  private boolean               m_IsPig                 = false;

  // set when the task is backed by an ODI task log
  private SnpSessTaskLog        m_TaskLog               = null;
  private SnpSessStepLv[]       m_VariableLog           = null;
  private SnpSessTaskLs[]       m_SequenceLog           = null;
  /**
   * A leaf task is loggable only when the session log level is at least this value; with the
   * default of 1, a session level of 0 makes it unloggable.
   */
  private int                   m_Task_Log_Level        = 1;
  /**
   * When it equals the persisted value of DELETE_LOCAL, INSERT_LOCAL or UPDATE_LOCAL, the matching
   * log count is reported as 0.
   */
  private String                m_Task_Log_Ind          = null;

  Counters                      m_counters              = null;
  /**
   * Used with matches(), so the whole counter name must start with RECORDS_OUT_.
   */
  private static Pattern        s_RecordsOut            = Pattern.compile("^RECORDS_OUT_.*");
  /**
   * Matches whole counter names that start with TABLE and end with ROWCOUNT.
   */
  private static Pattern        s_TableRowCount         = Pattern.compile("^TABLE.*ROWCOUNT$");
  /**
   * Name compared with a candidate's name in findPreActionTask.
   */
  private String                m_transition;
  /**
   * When set and there are no children, end time and action end time are read from this successor
   * instead of from this task.
   */
  private AuditSessionTask      m_SuccessorTask         = null;

  public AuditSessionTask()
  {
  }

  // registers the new task as a child of the given step
  private AuditSessionTask(AuditSessionStep pParentStep, String pName, String pType, String pConf)
  {
    pParentStep.addChildSessionTask(this);
    setName(pName);
    setConf(pConf);
    m_taskType = pType;
  }

  /**
   * Copies name, type, conf, start time and action end time from the step. The action end time is
   * copied even when null, but the end time is set only when the step has an action end time, so
   * an unfinished step leaves the end time at its default.
   */
  public AuditSessionTask(AuditSessionStep pStep)
  {
    this(pStep, pStep.getName(), pStep.getType(), pStep.getConf());
    setStartTime(pStep.getStartTime());
    setActionEndTime(pStep.getActionEndTime());
    if (pStep.getActionEndTime() != null) {
      setEndTime(pStep.getActionEndTime());
    }
  }

  /**
   * No parent step is set here, so getSession, getNNO and traceInfo-based logging need
   * setParentStep first. The duration goes from milliseconds to whole seconds by integer division,
   * so 12345 ms gives 12. The summary builder also sets the id, status, row counts and retrieval
   * time.
   */
  public AuditSessionTask(ExecJob pExecJob, String pExecType)
  {
    m_IsPig = true;
    PigStats pigStats = pExecJob.getStatistics();
    setDuration(pigStats.getDuration() / 1000);
    setPigExecutionSummary(pigStats, pExecType);
  }

  protected String getTransition()
  {
    return m_transition;
  }

  protected void setTransition(String pTransition)
  {
    m_transition = pTransition;
  }

  protected AuditSessionTask getSuccessorTask()
  {
    return m_SuccessorTask;
  }

  protected List<AuditSessionTask> getChildSessionTasks()
  {
    return m_childSessionTasks;
  }

  /**
   * Depth-first search: returns this task when pTask's name equals its transition, otherwise the
   * first match found among the children in list order, otherwise null. pTask must have a non-null
   * name, because equals is called on it.
   */
  protected AuditSessionTask findPreActionTask(AuditSessionTask pTask)
  {
    String taskName = pTask.getName();
    if (taskName.equals(m_transition)) {
      return this;
    }

    for (AuditSessionTask task : m_childSessionTasks) {
      AuditSessionTask preActionTask = task.findPreActionTask(pTask);
      if (preActionTask != null) {
        AgentLogger.log(Level.FINE, "Task:Find the PreActionTask called " + taskName + " WAS FOUND");
        return preActionTask;
      }
    }

    return null;
  }

  protected void setSuccessorTask(AuditSessionTask pSuccessor)
  {
    m_SuccessorTask = pSuccessor;
  }

  @Override
  public String getStatusAsODI()
  {
    // A task log takes priority over any children.
    if (isAnOdiTask()) {
      return m_TaskLog.getTaskStatus();
    }
    else if (m_childSessionTasks.size() > 0) {
      // Each child's status is itself aggregated, so the tally reflects whole subtrees.
      int n_warning = 0;
      int n_error = 0;
      int n_done = 0;
      int n_running = 0;
      for (AuditSessionTask task : m_childSessionTasks) {
        final String taskOdiStatus = task.getStatusAsODI();
        if ("M".equals(taskOdiStatus)) {
          n_warning++;
        }
        else if ("E".equals(taskOdiStatus)) {
          n_error++;
        }
        else if ("D".equals(taskOdiStatus)) {
          n_done++;
        }
        else {
          n_running++;
        }
      }
      // Precedence is running, then error, then warning, then done: children D, M, E give E, and
      // D, E plus one child with any other letter give R.
      if (n_running > 0) {
        return "R";
      }
      else if (n_error > 0) {
        return "E";
      }
      else if (n_warning > 0) {
        return "M";
      }
      else {
        return "D";
      }
    }
    else {
      // Leaf task without a log: status comes from AuditObject.
      return super.getStatusAsODI();
    }
  }

  public String getAggregatedStatusAsODI()
  {
    return getStatusAsODI();
  }

  // end time of the last of the child tasks
  public Date getAggregatedEndTime()
  {
    return getEndTime();
  }

  /**
   * With children, the result is null while any child's action end time is null, otherwise the
   * latest one; without children, a successor's value is used before this task's own.
   */
  @Override
  protected Date getActionEndTime()
  {
    if (m_childSessionTasks.size() > 0) {
      return getTasksActionEndTime(m_childSessionTasks);
    }
    else if (getSuccessorTask() != null) {
      return getSuccessorTask().getActionEndTime();
    }
    else {
      return super.getActionEndTime();
    }
  }

  /**
   * Same as getActionEndTime, except that a task log wins first and its task end is returned
   * directly.
   */
  @Override
  public Date getEndTime()
  {
    if (isAnOdiTask()) {
      return m_TaskLog.getTaskEnd();
    }
    else if (m_childSessionTasks.size() > 0) {
      return getTasksEndTime(m_childSessionTasks);
    }
    else if (getSuccessorTask() != null) {
      return getSuccessorTask().getEndTime();
    }
    else {
      return super.getEndTime();
    }
  }

  public long getAggregatedDuration()
  {
    return getDuration();
  }

  /**
   * A task whose status is E is always loaded. Any other task is skipped when it is not loggable,
   * or when its action end time is earlier than the session's last date. A null action end time
   * never causes a skip by itself.
   */
  public boolean isLoadable()
  {
    Date taskEndTime = getActionEndTime();
    if (!"E".equals(getStatusAsODI()) && (!isLoggable() || (taskEndTime != null && taskEndTime.before(getSession().getLastDate())))) {
      getLogger().info("SKIP loading AuditSessionTask " + traceInfo() + " taskEndTime=" + taskEndTime + " lastTime=" + getSession().getLastDate());
      return false;
    }
    return true;
  }

  public String getColTxt()
  {
    if (isAnOdiTask()) {
      return m_TaskLog.getColTxt();
    }
    else {
      return "";
    }

  }

  public String getDefTxt()
  {
    if (isAnOdiTask()) {
      return m_TaskLog.getDefTxt();
    }
    else {
      return "";
    }
  }

  /**
   * For a log-backed task, the log count is used unless it is null or the indicator marks deletes
   * as local, in which case the result is 0. Otherwise the result is the sum over the children,
   * and an empty child list gives 0.
   */
  public long getNbDel()
  {
    if (isAnOdiTask()) {
      return m_TaskLog.getNbDel() != null && !OdiSessionTaskLog.LogCounter.DELETE_LOCAL.getPersistedValue().equals(m_Task_Log_Ind) ? m_TaskLog.getNbDel().getLongValue() : 0L;
    }
    else {
      long count = 0L;
      for (AuditSessionTask task : m_childSessionTasks) {
        count += task.getNbDel();
      }

      return count;
    }
  }

  public long getNbErr()
  {
    if (isAnOdiTask()) {
      // A log whose task status is E reports 0 errors here, even when the log holds a count.
      return m_TaskLog.getNbErr() != null && !odiTaskInError() ? m_TaskLog.getNbErr().getLongValue() : 0L;
    }
    else {
      long count = 0;
      for (AuditSessionTask task : m_childSessionTasks) {
        count += task.getNbErr();
      }

      return count;
    }
  }

  public long getAggregatedNbDel()
  {
    return getNbDel();
  }

  public long getAggregatedNbErr()
  {
    return getNbErr();
  }

  public long getAggregatedNbIns()
  {
    return getNbIns();
  }

  public long getAggregatedNbMrg()
  {
    return getNbMrg();
  }

  public long getAggregatedNbRow()
  {
    return getNbRow();
  }

  public long getAggregatedNbUpd()
  {
    return getNbUpd();
  }

  /**
   * A task without a log adds its own output rows to its children's inserts: 0 own rows with
   * children reporting 10 and 5 gives 15.
   */
  public long getNbIns()
  {
    if (isAnOdiTask()) {
      return m_TaskLog.getNbIns() != null && !OdiSessionTaskLog.LogCounter.INSERT_LOCAL.getPersistedValue().equals(m_Task_Log_Ind) ? m_TaskLog.getNbIns().getLongValue() : 0L;
    }
    else {
      long count = m_OutputRows;
      for (AuditSessionTask task : m_childSessionTasks) {
        count += task.getNbIns();
      }

      return count;
    }

  }

  public long getNbMrg()
  {
    if (isAnOdiTask()) {
      // A log-backed task in status E reports 0 merges.
      return m_TaskLog.getNbMrg() != null && !odiTaskInError() ? m_TaskLog.getNbMrg().getLongValue() : 0L;
    }
    else {
      long count = 0;
      for (AuditSessionTask task : m_childSessionTasks) {
        count += task.getNbMrg();
      }

      return count;
    }
  }

  public long getNbRow()
  {
    if (isAnOdiTask()) {
      // A task without a log adds its own input rows to its children's row counts, so a Pig task
      // with 200 input records and no children reports 200.
      return m_TaskLog.getNbRow() != null && !odiTaskInError() ? m_TaskLog.getNbRow().getLongValue() : 0L;
    }
    else {
      long count = m_InputRows;
      for (AuditSessionTask task : m_childSessionTasks) {
        count += task.getNbRow();
      }

      return count;
    }
  }

  public long getNbUpd()
  {
    if (isAnOdiTask()) {
      // Zeroed when the indicator marks updates as local, in the same way as getNbDel.
      return m_TaskLog.getNbUpd() != null && !OdiSessionTaskLog.LogCounter.UPDATE_LOCAL.getPersistedValue().equals(m_Task_Log_Ind) ? m_TaskLog.getNbUpd().getLongValue() : 0L;
    }
    else {
      long count = 0;
      for (AuditSessionTask task : m_childSessionTasks) {
        count += task.getNbUpd();
      }

      return count;
    }
  }

  /**
   * The step's mergeChildTask runs while pSuccessor is still one of its children; only then is
   * pSuccessor removed, after which it is reachable only through this task's successor link, which
   * the time getters follow.
   */
  protected void mergeTaskWithPreAction(AuditSessionTask pSuccessor)
  {
    setSuccessorTask(pSuccessor);
    getParentStep().mergeChildTask(pSuccessor);
    getParentStep().removeChildSessionTask(pSuccessor);
  }

  /**
   * Builds the Pig HTML report: the run-wide header lines, then for each job in the graph a
   * heading, state table, timing table, alias and outputs table and counter totals, then the input
   * and output lists and any collected job errors. It also sets m_InputRows, m_OutputRows, the
   * status, the retrieval time and, from the first job, the id.
   */
  private void setPigExecutionSummary(PigStats pStats, String pExecType)
  {
    StringBuilder msg = new StringBuilder();
    StringBuffer jobErrorMessage = new StringBuffer();
    String notAvailable = getResource("agent.hadoop.audit.pig.not_available");

    // Only an unsuccessful output store turns this false; failed input reads and job error
    // messages do not change the status.
    boolean isSuccessfull = true;
    boolean isLocal = "local".equals(pExecType);
    if (isLocal) {
      msg.append(inBold(getResource("agent.hadoop.audit.pig.local")));
    }

    msg.append("<br>" + inBold(getResource("agent.hadoop.audit.pig.hadoop_version")) + "=" + pStats.getHadoopVersion());
    msg.append("<br>" + inBold(getResource("agent.hadoop.audit.pig.pig_version")) + "=" + pStats.getPigVersion());
    msg.append("<br>" + inBold(getResource("agent.hadoop.audit.pig.bytes_written")) + "=" + pStats.getBytesWritten());
    // Milliseconds become seconds with two decimals, for example 1500 ms gives 1.50, using the
    // default locale's decimal separator.
    msg.append("<br>" + inBold(getResource("agent.hadoop.audit.pig.duration_secs")) + "=" + String.format("%.2f", (double) pStats.getDuration() / 1000.0));
    msg.append("<br>" + inBold(getResource("agent.hadoop.audit.pig.error_code")) + "=" + pStats.getErrorCode());
    msg.append("<br>" + inBold(getResource("agent.hadoop.audit.pig.error_message") + "=" + (!SnpsStringTools.isEmpty(pStats.getErrorMessage()) ? pStats.getErrorMessage() : notAvailable)));
    msg.append("<br>" + inBold(getResource("agent.hadoop.audit.pig.features")) + "=" + pStats.getFeatures());
    msg.append("<br>" + inBold(getResource("agent.hadoop.audit.pig.number_of_jobs")) + "=" + pStats.getNumberJobs());

    PigStats.JobGraph graph = pStats.getJobGraph();
    Iterator<JobStats> it = graph.iterator();

    int jobCt = 0;
    while (it.hasNext()) {
      JobStats jobStats = it.next();

      String jobId = handleNull(jobStats.getJobId(), notAvailable);
      ++jobCt;
      // The first job's id, when not null, becomes this task's id; each later job is separated
      // from the previous one by blank lines.
      if (jobCt == 1) {
        if (jobStats.getJobId() != null) {
          setId(jobStats.getJobId().toString());
        }
      }
      else {
        msg.append("<br><br>\n");
      }

      // Job error messages are collected separately and appended at the end, each followed by a
      // blank line.
      if (!SnpsStringTools.isEmpty(jobStats.getErrorMessage())) {
        jobErrorMessage.append(jobStats.getErrorMessage() + "\n\n");
      }

      msg.append("<H2>" + getResource("agent.hadoop.audit.pig.job") + " " + jobId + "</H2>\n");
      msg.append("<table border=\"1\">").append(tableHeader(getResource("agent.hadoop.audit.pig.job_id"), getResource("agent.hadoop.audit.pig.job_state")
          , getResource("agent.hadoop.audit.job_maps"), getResource("agent.hadoop.audit.job_reduces")));

      msg.append(tableRow(jobId, jobStats.getState().toString(), Integer.toString(jobStats.getNumberMaps()), Integer.toString(jobStats.getNumberReduces()))).append("</table>\n");

      msg.append(getMapReduceStatsTable(jobStats));

      msg.append("<table border=\"1\">").append(tableHeader(getResource("agent.hadoop.audit.pig.job_alias"), getResource("agent.hadoop.audit.pig.job_feature")
          , getResource("agent.hadoop.audit.pig.outputs")));

      // Output locations are joined with <br>; a job with no outputs shows an empty cell.
      String outLocation = "";
      if (!jobStats.getOutputs().isEmpty()) {
        String prefix = "";
        for (OutputStats os : jobStats.getOutputs()) {
          outLocation += prefix + os.getLocation();
          prefix = "<br>";
        }
      }
      msg.append(tableRow(jobStats.getAlias(), jobStats.getFeature(), outLocation)).append("</table>\n");

      Counters counters = jobStats.getHadoopCounters();

      // A job without Hadoop counters gets no counter section.
      if (counters != null) {
        msg.append("<br>" + inBold(getResource("agent.hadoop.audit.pig.job_counters") + ": ") + "<br>");
        long bytesWritten = 0;
        long recordsWritten = 0;
        long spillCount = 0;
        long recordsSpilled = 0;
        long bagsSpilled = 0;

        // Counters are matched by name across every group, so a name found in several groups is
        // added once per group. MAP_OUTPUT_RECORDS 100 plus REDUCE_OUTPUT_RECORDS 40 gives 140
        // records written.
        for (Iterator<Counters.Group> cit = counters.iterator(); cit.hasNext();) {
          Counters.Group ccg = cit.next();
          for (Iterator<Counters.Counter> cci = ccg.iterator(); cci.hasNext();) {
            Counters.Counter cc = cci.next();
            if ("HDFS_BYTES_WRITTEN".equals(cc.getName())) {
              bytesWritten += cc.getValue();
            }
            else if ("MAP_OUTPUT_RECORDS".equals(cc.getName()) || "REDUCE_OUTPUT_RECORDS".equals(cc.getName())) {
              recordsWritten += cc.getValue();
            }
            else if ("SPILLABLE_MEMORY_MANAGER_SPILL_COUNT".equals(cc.getName())) {
              spillCount += cc.getValue();
            }
            else if ("PROACTIVE_SPILL_COUNT_RECS".equals(cc.getName())) {
              recordsSpilled += cc.getValue();
            }
            else if ("PROACTIVE_SPILL_COUNT_BAGS".equals(cc.getName())) {
              bagsSpilled += cc.getValue();
            }
          }
        }
        msg.append("<br>" + inBold(getResource("agent.hadoop.audit.pig.total_records_written")) + ": " + recordsWritten + "\n");
        msg.append("<br>" + inBold(getResource("agent.hadoop.audit.pig.total_bytes_written")) + ": " + bytesWritten + "\n");
        msg.append("<br>" + inBold(getResource("agent.hadoop.audit.pig.spill_count")) + ": " + spillCount + "\n");
        msg.append("<br>" + inBold(getResource("agent.hadoop.audit.pig.bags_spilled")) + ": " + bagsSpilled + "\n");
        msg.append("<br>" + inBold(getResource("agent.hadoop.audit.pig.records_spilled")) + ": " + recordsSpilled + "\n");
        msg.append("<br>");
      }
    }
    // summarize the inputs
    long nInRecords = 0;
    msg.append("<br>" + inBold(getResource("agent.hadoop.audit.pig.inputs")) + ":<br>\n");
    if (pStats.getInputStats() != null) {
      for (InputStats i : pStats.getInputStats()) {
        String recordInfo = getResource("agent.hadoop.audit.pig.records");
        // Inputs with a record count of -1 or less are left out of the total and shown with the
        // plain records text instead of records and bytes.
        if (i.getNumberRecords() > -1) {
          nInRecords += i.getNumberRecords();
          recordInfo = getResource("agent.hadoop.audit.pig.records_bytes", Long.toString(i.getNumberRecords()), Long.toString(i.getBytes()));

        }
        msg.append(" "
          + (i.isSuccessful() ? getResource("agent.hadoop.audit.pig.read_success", recordInfo, i.getLocation()) : getResource("agent.hadoop.audit.pig.read_notsuccess", i.getLocation())))
            .append("<br>\n");
      }
    }
    // Total of the known input counts: inputs reporting 200 and -1 give 200.
    m_InputRows = nInRecords;

    // summarize the outputs
    msg.append("<br>" + inBold(getResource("agent.hadoop.audit.pig.outputs")) + ":<br>\n");
    long nOutRecords = 0;

    if (pStats.getOutputStats() != null) {
      for (OutputStats o : pStats.getOutputStats()) {
        String recordInfo = "";
        // Output counts of -1 or less are excluded from the total and leave the record text empty.
        if (o.getNumberRecords() > -1) {
          nOutRecords += o.getNumberRecords();
          recordInfo = Long.toString(o.getNumberRecords()) + " ";
        }

        // Byte sizes are shown only for non-local runs with a positive byte count.
        String bytesInfo = !isLocal && o.getBytes() > 0 ? getResource("agent.hadoop.audit.pig.stored.bytes", Long.toString(o.getBytes())) : "";
        if (o.isSuccessful()) {
          msg.append(" ").append(getResource("agent.hadoop.audit.pig.store_success", recordInfo, bytesInfo, o.getLocation()));
        }
        else {
          msg.append(" ").append(getResource("agent.hadoop.audit.pig.store_notsuccess", o.getLocation()));
          isSuccessfull = false;
        }
        msg.append("<br>\n");
      }
    }
    // Total of the known output counts, later returned by getNOutputRows and used by getNbIns.
    m_OutputRows = nOutRecords;
    if (isSuccessfull) {
      setStatus("SUCCEEDED");
    }
    else {
      setStatus("FAILED");
    }

    setRetrievalTime(new Date());

    if (!SnpsStringTools.isEmpty(jobErrorMessage.toString())) {
      // Newlines in the collected errors become <br> so that the separators survive in HTML.
      msg.append("<H2>" + getResource("agent.hadoop.audit.pig.job_error_message") + "</H2>").append("<br>\n").append(jobErrorMessage.toString().replaceAll("\n", "<br>"));
    }

    m_PigExecSummary = msg.toString();
  }

  /**
   * Builds a one-row table of max, min and average map and reduce times, converted to seconds with
   * two decimals after taking the absolute value, so 2500 ms and -2500 ms both show 2.50. A phase
   * with zero tasks shows the not-available text in all three of its columns.
   */
  private String getMapReduceStatsTable(JobStats pJobStats)
  {
    String notAvailable = getResource("agent.hadoop.audit.pig.not_available");
    String maxMapTime = notAvailable;
    String minMapTime = notAvailable;
    String avgMapTime = notAvailable;
    String maxReduceTime = notAvailable;
    String minReduceTime = notAvailable;
    String avgReduceTime = notAvailable;

    if (pJobStats.getNumberMaps() != 0) {
      maxMapTime = String.format("%.2f", Math.abs((double) pJobStats.getMaxMapTime() / 1000.0));
      minMapTime = String.format("%.2f", Math.abs((double) pJobStats.getMinMapTime() / 1000.0));
      avgMapTime = String.format("%.2f", Math.abs((double) pJobStats.getAvgMapTime() / 1000.0));
    }

    if (pJobStats.getNumberReduces() != 0) {
      maxReduceTime = String.format("%.2f", Math.abs((double) pJobStats.getMaxReduceTime() / 1000.0));
      minReduceTime = String.format("%.2f", Math.abs((double) pJobStats.getMinReduceTime() / 1000.0));
      avgReduceTime = String.format("%.2f", Math.abs((double) pJobStats.getAvgREduceTime() / 1000.0));
    }

    StringBuilder result = new StringBuilder();
    result.append("<table border=\"1\">").append(tableHeader(getResource("agent.hadoop.audit.pig.job_maxmaptime"), getResource("agent.hadoop.audit.pig.job_minmaptime")
        , getResource("agent.hadoop.audit.pig.job_avgmaptime"), getResource("agent.hadoop.audit.pig.job_maxreducetime")
        , getResource("agent.hadoop.audit.pig.job_minreducetime"), getResource("agent.hadoop.audit.pig.job_avgreducetime")))
        .append(tableRow(maxMapTime, minMapTime, avgMapTime, maxReduceTime, minReduceTime, avgReduceTime)).append("</table>\n");

    return result.toString();
  }

  /**
   * Binary progress: 1 once isComplete holds, otherwise 0.
   */
  public float getProgress()
  {
    if (isComplete()) {
      return 1.0f;
    }
    else {
      return 0.0f;
    }
  }

  // average of the children's progress; a task without children is either complete or not
  public float getAggregatedProgress()
  {
    if (m_childSessionTasks.size() > 0) {
      float childProgress = 0.0f;
      for (AuditSessionTask task : m_childSessionTasks) {
        childProgress += task.getAggregatedProgress();
      }
      // Each direct child weighs the same whatever the size of its subtree: children at 1.0 and
      // 0.0, plus one whose own two children are at 1.0 and 0.0 (0.5), give (1 + 0 + 0.5) / 3 =
      // 0.5.
      return childProgress / m_childSessionTasks.size();
    }
    else {
      return getProgress();
    }
  }

  protected void setParentTask(AuditSessionTask pTask)
  {
    m_ParentTask = pTask;
  }

  public AuditSession getSession()
  {
    return m_ParentStep.getSession();
  }

  /**
   * A task with children renders a table of the header plus the child rows; a leaf renders its
   * status and a link to its tracking URL.
   */
  protected String getExecutionSummaryContent()
  {
    if (m_childSessionTasks.size() > 0) {
      return getHtmlTag("table", getExecutionSummaryHeader() + getExecutionSummarySimple());
    }
    else {
      return inBold(getResource("agent.hadoop.audit.status")) + getStatus() + "<br>" + getHRef(getTrackingURL(), getResource("agent.hadoop.audit.job_tracker")) + "<br>";
    }
  }

  protected static String getExecutionSummaryHeader()
  {
    return tableHeader(getResource("agent.hadoop.audit.action_name"), getResource("agent.hadoop.audit.job_tracker"),
        getResource("agent.hadoop.audit.status"), getResource("agent.hadoop.audit.job_started"), getResource("agent.hadoop.audit.job_finished"));
  }

  // concatenates the summary rows of the child tasks
  protected String getExecutionSummarySimple()
  {
    // Recurses through each child's getExecutionSummarySimple, so the rows come from however each
    // descendant's class implements it; a leaf of this class adds nothing.
    if (m_childSessionTasks.size() > 0) {
      StringBuffer result = new StringBuffer();
      for (AuditSessionTask t : m_childSessionTasks) {
        result.append(t.getExecutionSummarySimple());
      }
      return result.toString();
    }
    else {
      return "";
    }
  }

  protected void setIdWithinJob(int pIdInJob)
  {
    m_idWithinJob = pIdInJob;
  }

  public void setIsMap()
  {
    m_isMap = true;
  }

  protected boolean isMapTask()
  {
    return m_isMap;
  }

  public String getTaskType()
  {
    return m_taskType;
  }

  protected void setTaskType(String pTaskType)
  {
    m_taskType = pTaskType;
  }

  public AuditSessionStep getParentStep()
  {
    return m_ParentStep;
  }

  public void setParentStep(AuditSessionStep pStep)
  {
    m_ParentStep = pStep;
  }

  public void setScenTaskNo(long pNo)
  {
    m_Scen_Task_No = pNo;
  }

  public long getScenTaskNo()
  {
    return m_Scen_Task_No;
  }

  /**
   * The level belongs to the parent step; this only forwards it.
   */
  public void setStepLogLevel(String pLog)
  {
    getParentStep().setStepLogLevel(pLog);
  }

  public void setTaskLogLevel(String pLog)
  {
    // The value must be a decimal integer, otherwise Integer.parseInt throws
    // NumberFormatException.
    m_Task_Log_Level = Integer.parseInt(pLog);
  }

  /**
   * Set the task log indicator
   *
   * @param pInd
   *          the log indicator of the task
   */
  protected void setTaskLogInd(String pInd)
  {
    m_Task_Log_Ind = pInd;
  }

  /**
   * A task with children is loggable when any child is. A leaf is loggable when the session level
   * reaches the task level and its step is loggable: a session level of 3 against a task level of
   * 5 gives false.
   */
  private boolean isLoggable()
  {
    if (m_childSessionTasks.size() > 0) {
      for (AuditSessionTask task : m_childSessionTasks) {
        if (task.isLoggable()) {
          return true;
        }
      }
      return false;
    }
    else {
      return getSession().getLogLevel() >= m_Task_Log_Level && getParentStep().isLoggable();
    }
  }

  /**
   * Sets both directions of the link. Duplicates are not checked, so adding the same child twice
   * lists it twice and counts it twice in every sum.
   */
  protected void addChildSessionTask(AuditSessionTask pChildTask)
  {
    m_childSessionTasks.add(pChildTask);
    pChildTask.setParentTask(this);
  }

  /**
   * Removes the first equal entry only and leaves the child's parent-task reference unchanged;
   * handleAncestorTasks clears that reference itself before re-parenting.
   */
  protected boolean removeChildSessionTask(AuditSessionTask pChildTask)
  {
    return m_childSessionTasks.remove(pChildTask);
  }

  /**
   * With children, only the direct children are checked, but each child's status already
   * aggregates its own subtree; E, M and D all count as completed.
   */
  public boolean isComplete()
  {
    if (m_childSessionTasks.size() > 0) {
      for (AuditSessionTask task : m_childSessionTasks) {
        if (!isCompleted(task.getStatusAsODI())) {
          return false;
        }
      }
      return true;
    }
    else {
      return isCompleted(getStatusAsODI());
    }
  }

  private boolean isCompleted(String pOdiStatus)
  {
    return "E".equals(pOdiStatus) || "M".equals(pOdiStatus) || "D".equals(pOdiStatus);
  }

  public void setHierId(String pHierId)
  {
    m_HierId = pHierId;
  }

  public String getHierId()
  {
    return m_HierId;
  }

  /**
   * Splits the dotted id on dots: for 3.7.12, level 1 gives 7 and level 3 gives null. A null id
   * gives null at every level.
   */
  public String getHierId(int pLevel)
  {
    if (m_HierId == null) {
      return null;
    }

    List<String> idList = Arrays.asList(m_HierId.split("\\."));
    if (pLevel >= idList.size()) {
      return null;
    }
    else {
      return idList.get(pLevel);
    }
  }

  public long getNOutputRows()
  {
    return m_OutputRows;
  }

  public long getNInputRows()
  {
    return m_InputRows;
  }

  public String getExecutionSummary()
  {
    String content;

    // The Pig summary wins even when a task log exists somewhere in the tree.
    if (m_IsPig) {
      content = m_PigExecSummary;
    }
    else if (hierarchyIsAnOdiTask()) {
      // the task hierarchy is actually backed by an ODI task
      return null;
    }
    else {
      content = getExecutionSummaryContent();
    }

    // getHtmlBody wraps whichever content was chosen.
    return getHtmlBody(content);
  }

  /**
   * Walks up through parent tasks to the root task, which reads the number from its step's
   * session.
   */
  public long getSessNo()
  {
    if (m_ParentTask != null) {
      return m_ParentTask.getSessNo();
    }
    else {
      return getSession().getSessNo();
    }
  }

  /**
   * Resolved the same way as getSessNo: through the root task's session.
   */
  public long getSBNo()
  {
    if (m_ParentTask != null) {
      return m_ParentTask.getSBNo();
    }
    else {
      return getSession().getSBNo();
    }
  }

  public long getNNO()
  {
    return getParentStep().getNNO();
  }

  public long getNbRun()
  {
    return getParentStep().getNbRun();
  }

  public String getAggregatedTrackingURL()
  {
    return getTrackingURL();
  }

  public String getAggregatedExternalId()
  {
    return getExternalId();
  }

  /**
   * Only the children are handed to the writer; this task itself is not written here.
   */
  public void load(ReposAuditLoader pWriter, boolean pTryUpdate) throws SQLException, SnpsQueryException
  {
    getLogger().info("AuditSessionTask.load() " + getExternalId() + " using tasks " + m_childSessionTasks.size());

    for (AuditSessionTask task : m_childSessionTasks) {
      pWriter.load(task, pTryUpdate);
    }
  }

  /**
   * Children are indented by one more space, the successor is prefixed with ---, and the child
   * MapReduce jobs of an AuditMRJobTask are prefixed with --- +++.
   */
  protected String dump(String pIndent)
  {
    String result = pIndent + "AuditSessionTask.dump() " + traceInfo() + ", Ntasks=" + m_childSessionTasks.size() + " status= " + getStatus() + " odiStatus="
        + getStatusAsODI() + " taskType=" + getTaskType() + "\n";

    result += pIndent + "   ST=" + getStartTime() + "   ET=" + getEndTime() + "   AET=" + getActionEndTime() + "   dur=" + getDuration() + " "
        + (this instanceof AuditMRJobTask ? " childJobs=" + ((AuditMRJobTask) this).getChildMRJobs().size() : "") + "\n";

    for (AuditSessionTask task : m_childSessionTasks) {
      result += task.dump(pIndent + " ");
    }
    if (getSuccessorTask() != null) {
      result += getSuccessorTask().dump(pIndent + "--- ");
    }
    if (this instanceof AuditMRJobTask) {
      result += ((AuditMRJobTask) this).dumpChildJobs(pIndent + "--- +++ ") + "\n";
    }
    return result;
  }

  protected void processTaskHierarchy(WorkflowActionIdArg pActionArgs)
  {
    String hierId = pActionArgs.getTaskPath();
    // A missing path, or a path that is only this task's own scenario task number, means the task
    // has no ancestors to attach.
    if (hierId == null || hierId.equals("" + getScenTaskNo())) {
      // no parent
    }
    else {
      AgentLogger.log(Level.INFO, "processTaskHierarchy: " + hierId + "," + getScenTaskNo());
      int depth = 0;
      // depth ends at the first index from 1 upward whose element is null. If elements exist only
      // at indexes 0, 1 and 2, depth is 3 and the ancestor walk starts at index 1, the element
      // just before the last.
      do {
        depth++;
      } while (pActionArgs.getTaskPathElement(depth) != null);

      AgentLogger.log(Level.FINE, "AuditTaskLogTask.process:  " + hierId + " has a depth of " + depth);
      setHierId(hierId);
      // Any exception during the walk is logged at INFO and not rethrown, so the re-parenting done
      // before it stays in place.
      try {
        handleAncestorTasks(this, pActionArgs, depth - 2);
      }
      catch (Exception ex) {
        getLogger().log(Level.INFO, "AuditTaskLogTask.handleAncestorTasks() raises ", ex);
      }
    }
  }

  /**
   * Handles one ancestor level, then recurses on that ancestor with the level reduced by one,
   * stopping at -1. It returns the ancestor for pHierLevel, or null when the level is -1 or the
   * path element is null.
   */
  protected AuditSessionTask handleAncestorTasks(AuditSessionTask pStartTask, WorkflowActionIdArg pTaskPath, int pHierLevel)
  {
    if (pHierLevel == -1) {
      return null;
    }

    String parentScenNo = pTaskPath.getTaskPathElement(pHierLevel);
    AuditSessionTask parentTask = null;
    AgentLogger.log(Level.FINE, "handleAncestorTasks.ownScenNo=" + getScenTaskNo() + " parentScenNo: " + parentScenNo + " hierLevel=" + pHierLevel);

    if (parentScenNo != null) {
      // Ancestors are shared through the session cache under NNO, run number and scenario task
      // number, for example 4:1:27, so siblings on the same path reuse one ancestor.
      String cacheKey = getNNO() + ":" + getNbRun() + ":" + parentScenNo;
      parentTask = getSession().taskIsCached(cacheKey);
      if (parentTask == null) {
        AgentLogger.log(Level.FINE, "handleAncestorTasks.parentId: " + parentScenNo + " is NOT cached parstep=" + getParentStep());
        // The constructor registers the new ancestor as a child of this task's current step.
        parentTask = new AuditSessionTask(getParentStep());
        parentTask.setStartTime(getStartTime());
        AgentLogger.log(Level.FINE,
            "Have constructed a AuditSessionTask " + parentTask + " with key=" + cacheKey + " starttime=" + parentTask.getStartTime());
        // A non-numeric path element throws NumberFormatException here, which processTaskHierarchy
        // catches.
        parentTask.setScenTaskNo(Integer.parseInt(parentScenNo));
        getSession().cacheTask(cacheKey, parentTask);
      }
      else {
        // A cached ancestor is detached from its old parent so that the recursive call can attach
        // it under its own ancestor without leaving a duplicate entry.
        if (parentTask.getParentTask() != null) {
          parentTask.getParentTask().removeChildSessionTask(parentTask);
          parentTask.setParentTask(null);
        }
      }
      // The ancestor takes the status of whichever descendant was processed last.
      parentTask.setStatus(getStatus());
      // Widens the ancestor's start time and clears its end times, so those are derived again from
      // its children.
      updateTaskStepTimes(parentTask);
      parentTask.addChildSessionTask(this);
      // This task is now reached through its ancestor, so it leaves the step's direct children.
      getParentStep().removeChildSessionTask(this);
      // If the ancestor lives under a different step, this task's old step is dropped from the
      // session before this task adopts the ancestor's step.
      if (parentTask.getParentStep() != getParentStep()) {
        AgentLogger.log(Level.INFO, "handleAncestorTasks : Remove CG Step from Session");
        getSession().removeChildSessionStep(getParentStep());
      }
      setParentStep(parentTask.getParentStep());
      parentTask.handleAncestorTasks(pStartTask, pTaskPath, pHierLevel - 1);
    }

    return parentTask;
  }

  /**
   * A log-backed task returns the log's message. Otherwise the first child in list order whose
   * status is E and whose message is non-null supplies it, with the AuditObject value as the last
   * resort.
   */
  @Override
  public String getErrorMessage()
  {
    if (isAnOdiTask()) {
      return m_TaskLog.getErrorMessage();
    }

    for (AuditSessionTask t : m_childSessionTasks) {
      String errorMessage = t.getErrorMessage();
      if (errorMessage != null && "E".equals(t.getStatusAsODI())) {
        return errorMessage;
      }
    }
    return super.getErrorMessage();
  }

  // returns the error message of the first child task in error
  public String getAggregatedErrorMessage()
  {
    return getErrorMessage();
  }

  /**
   * A child in status E supplies its code unless the code is exactly "0"; a null code from such a
   * child is returned too, because "0".equals(null) is false.
   */
  @Override
  public String getErrorCode()
  {
    if (isAnOdiTask()) {
      return m_TaskLog.getTaskRc();
    }

    for (AuditSessionTask t : m_childSessionTasks) {
      String errorCode = t.getErrorCode();
      if (!"0".equals(errorCode) && "E".equals(t.getStatusAsODI())) {
        return errorCode;
      }
    }
    return super.getErrorCode();
  }

  public String getAggregatedErrorCode()
  {
    return getErrorCode();
  }

  protected static Logger getLogger()
  {
    return AuditSession.getLogger();
  }

  public AuditSessionTask getParentTask()
  {
    return m_ParentTask;
  }

  /**
   * Counters are always stored, but row totals change only for a parent job of type hive or pig;
   * other types leave m_InputRows and m_OutputRows as they were.
   */
  protected void setCounters(Counters pCounters, AuditMRJobTask pParentJob)
  {
    m_counters = pCounters;
    if (pParentJob == null) {
      return;
    }

    if ("hive".equals(pParentJob.getTaskType())) {
      m_InputRows = getCounterValue(pCounters, "org.apache.hadoop.mapreduce.TaskCounter", "MAP_INPUT_RECORDS", 0);
      m_OutputRows = getHiveOutputValue(pCounters);
    }
    else if ("pig".equals(pParentJob.getTaskType())) {
      // -1 marks a missing MAP_INPUT_RECORDS counter; a counter whose value really is -1 is
      // treated the same way.
      m_InputRows = getCounterValue(pCounters, "org.apache.hadoop.mapreduce.TaskCounter", "MAP_INPUT_RECORDS", -1);
      // no map input counter: use the reduce counters
      if (m_InputRows == -1) {
        m_InputRows = getCounterValue(pCounters, "org.apache.hadoop.mapreduce.TaskCounter", "REDUCE_INPUT_RECORDS", 0);
        m_OutputRows = getCounterValue(pCounters, "org.apache.hadoop.mapreduce.TaskCounter", "REDUCE_OUTPUT_RECORDS", 0);
      }
      else {
        m_OutputRows = getCounterValue(pCounters, "org.apache.hadoop.mapreduce.TaskCounter", "MAP_OUTPUT_RECORDS", 0);
      }
    }

  }

  /**
   * Sums every counter in the group whose whole name matches the pattern. The default is returned
   * only when the group is missing or nothing matched, so matches totalling 0 return 0.
   * RECORDS_OUT_1 at 10 plus RECORDS_OUT_INTERMEDIATE at 4 gives 14.
   */
  private long matchCounterValue(Counters pCounters, String pGrp, Pattern pPattern, long pDefault)
  {
    boolean matched = false;
    long sum = 0;
    Counters.Group g = pCounters.getGroup(pGrp);
    if (g != null) {
      for (Iterator<Counters.Counter> it = g.iterator(); it.hasNext();) {
        Counters.Counter counter = it.next();
        Matcher matcher = pPattern.matcher(counter.getName());
        if (matcher.matches()) {
          matched = true;
          sum += counter.getValue();
        }
      }
    }
    if (matched) {
      return sum;
    }

    return pDefault;
  }

  /**
   * Returns the named counter's value, or pDefault when the group has no counter of that name.
   */
  private long getCounterValue(Counters pCounters, String pGrp, String pCounter, long pDefault)
  {
    Counters.Group g = pCounters.getGroup(pGrp);
    Counters.Counter counter = g.getCounterForName(pCounter);
    if (counter == null) {
      return pDefault;
    }
    else {
      return counter.getValue();
    }
  }

  public boolean hasName(String pName)
  {
    // pName must be non-null, because equals is called on it.
    return pName.equals(m_name);
  }

  private boolean isAnOdiTask()
  {
    // Presence of a task log decides, for nearly every getter, whether values come from the log or
    // are aggregated.
    return m_TaskLog != null;
  }

  public SnpSessTaskLog getOdiTaskLog()
  {
    return m_TaskLog;
  }

  protected void setTaskLog(SnpSessTaskLog pTaskLog)
  {
    m_TaskLog = pTaskLog;
  }

  private boolean odiTaskInError()
  {
    return isAnOdiTask() && "E".equals(m_TaskLog.getTaskStatus());
  }

  /**
   * True when this task or any descendant carries a task log; getExecutionSummary then returns
   * null.
   */
  private boolean hierarchyIsAnOdiTask()
  {
    for (AuditSessionTask t : m_childSessionTasks) {
      if (t.hierarchyIsAnOdiTask()) {
        return true;
      }
    }
    return isAnOdiTask();
  }

  /**
   * When both start times are known, the parent's start, and its step's start if later, is pulled
   * back to this task's earlier start: parent at minute 5, child at minute 2 and step at minute 3
   * all become minute 2. If either start is null, the parent simply takes this task's start, null
   * included.
   */
  private void updateTaskStepTimes(AuditSessionTask pParentTask)
  {
    final Date taskStartTime = getStartTime();
    final Date parentTaskStartTime = pParentTask.getStartTime();
    if (taskStartTime != null && parentTaskStartTime != null) {
      if (taskStartTime.before(parentTaskStartTime)) {
        pParentTask.setStartTime(taskStartTime);
        if (taskStartTime.before(pParentTask.getParentStep().getStartTime())) {
          pParentTask.getParentStep().setStartTime(taskStartTime);
        }
      }
    }
    else {
      pParentTask.setStartTime(taskStartTime);
    }

    // Cleared so that getEndTime and getActionEndTime fall through to the children.
    pParentTask.setActionEndTime((Date) null);
    pParentTask.setEndTime((Date) null);
  }

  /**
   * Gets the Variable Data.
   *
   * @return An array of SnpSessStepLv The Variable Data.
   */
  public SnpSessStepLv[] getVariableData()
  {
    return m_VariableLog;
  }

  /**
   * Set the session Variable Data.
   *
   * @param pVarData
   *          An array of SnpSessStepLv Variable.
   */
  protected void setVariableData(SnpSessStepLv[] pVarData)
  {
    m_VariableLog = pVarData;
  }

  /**
   * Gets the Sequence Data.
   *
   * @return An array of SnpSessTaskLs The Sequence Data.
   */
  public SnpSessTaskLs[] getSequenceData()
  {
    return m_SequenceLog;
  }

  /**
   * Set the session Sequence Data.
   *
   * @param pSeqData
   *          An array of SnpSessTaskLs Sequences.
   */
  protected void setSequenceData(SnpSessTaskLs[] pSeqData)
  {
    m_SequenceLog = pSeqData;
  }

  // Hive output rows: sum of the RECORDS_OUT_* counters of the HIVE group,
  // otherwise the TABLE*ROWCOUNT counters of the FileSinkOperator group.
  private long getHiveOutputValue(Counters pCounters)
  {
    final long defaultValue = -1;
    // -1 marks that no RECORDS_OUT_ counter exists in the HIVE group; the fallback group defaults
    // to 0.
    long hiveValue = matchCounterValue(pCounters, "HIVE", s_RecordsOut, defaultValue);
    if (hiveValue == defaultValue) {
      hiveValue = matchCounterValue(pCounters, "org.apache.hadoop.hive.ql.exec.FileSinkOperator$TableIdEnum", s_TableRowCount, 0);
    }
    return hiveValue;
  }

  /**
   * Returns null while any task has no action end time, and also for an empty list; otherwise the
   * latest value, so 10:00, 10:07 and 10:03 give 10:07.
   */
  protected static Date getTasksActionEndTime(List<AuditSessionTask> pTasks)
  {
    Date maxEndTime = null;
    int nRunning = 0;
    for (AuditSessionTask task : pTasks) {
      if (task.getActionEndTime() == null) {
        ++nRunning;
      }
      else if (maxEndTime == null || task.getActionEndTime().after(maxEndTime)) {
        maxEndTime = task.getActionEndTime();
      }
    }
    return nRunning > 0 ? null : maxEndTime;
  }

  /**
   * Same rule as getTasksActionEndTime, applied to getEndTime, so a task log's end or a
   * successor's end counts for each task.
   */
  protected static Date getTasksEndTime(List<AuditSessionTask> pTasks)
  {
    Date maxEndTime = null;
    int nRunning = 0;
    for (AuditSessionTask task : pTasks) {
      if (task.getEndTime() == null) {
        ++nRunning;
      }
      else if (maxEndTime == null || task.getEndTime().after(maxEndTime)) {
        maxEndTime = task.getEndTime();
      }
    }
    return nRunning > 0 ? null : maxEndTime;
  }

  public String traceInfo()
  {
    // A task without a parent step shows an empty step part instead of failing.
    return "step=" + (getParentStep() != null ? getParentStep().traceInfo() : "") + " scenTaskNo=" + getScenTaskNo() + " extId=" + getExternalId();
  }

}
