/*
 * Records, for each task of a session, the values of the session's input sequences, as rows of
 * SNP_SESS_TASK_LS or, in Oozie runs, as files written through OdiOozieProperties. SequenceTracker
 * handles only task events: at the first task it builds one SeqValueInfo per sequence, at each
 * task start it inserts one row per sequence, onSequenceUpdated tracks values while the task runs,
 * and at task end it rewrites the rows. The nested SequenceTrackerInitializer handles only step
 * events: it reads each sequence's current value at the first step and prepares the log rows when
 * a failed execution is restarted.
 */
package oracle.odi.runtime.agent.execution.event;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpSessTaskLog;
import com.torrorix.dwg.dbobj.SnpSessTaskLs;
import com.torrorix.dwg.dbobj.SnpStepLog;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.sql.SnpsQuery;
import com.torrorix.sql.SnpsQueryException;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.oozie.util.OdiOozieProperties;
import oracle.odi.query.ISequence;
import oracle.odi.query.SequenceDwgBridgeImpl;
import oracle.odi.runtime.agent.execution.ISessionContext;
import oracle.odi.runtime.agent.execution.ISessionStepContext;
import oracle.odi.runtime.agent.execution.ISessionTaskContext;
import oracle.odi.runtime.agent.execution.SessionContext;

/**
 * Each step callback throws UnsupportedOperationException, so this tracker must be registered only
 * for task events; the nested initializer covers the step side.
 */
public class SequenceTracker extends AbstractExecutionEventTracker
		implements ITaskEventCallback {

	/**
	 * Per-sequence state: mThreadCurrentValue is the latest known value and carries over from one
	 * task to the next, while mTaskFirstAccessValue stays null until the first update within the
	 * current task.
	 */
	static private class SeqValueInfo {
		private String mSeqName;
		private Long mThreadCurrentValue;
		private Long mTaskFirstAccessValue;

		private SeqValueInfo(String seqName, Long threadCurrentValue) {
			mSeqName = seqName;
			mThreadCurrentValue = threadCurrentValue;
		}
	}

	/**
	 * Keyed by the sequence object and filled once in handleBeginFirstTask; insertion order fixes
	 * the order in which rows are inserted and updated. Only onSequenceUpdated locks on this
	 * tracker while touching the entries.
	 */
	private Map<ISequence, SeqValueInfo> mSeqValueInfoMap = new LinkedHashMap<ISequence, SeqValueInfo>();

	public SequenceTracker(ExecutionEventDispatcher pExecEventDispatcher) {
		super(pExecEventDispatcher);
	}

	private static final String UNSUPPORTED_TASK_EVENT_METHOD_ERROR = "Method not supported for ITaskEventCallback.";

	public void onBeginFirstStep(ISessionStepContext pStep) {
		throw new UnsupportedOperationException(
				UNSUPPORTED_TASK_EVENT_METHOD_ERROR);
	}

	protected void handleBeginFirstStep(ISessionStepContext pStep) {
		throw new UnsupportedOperationException(
				UNSUPPORTED_TASK_EVENT_METHOD_ERROR);
	}

	public void onBeginStep(ISessionStepContext pStep) {
		throw new UnsupportedOperationException(
				UNSUPPORTED_TASK_EVENT_METHOD_ERROR);
	}

	protected void handleBeginStep(ISessionStepContext pStep) {
		throw new UnsupportedOperationException(
				UNSUPPORTED_TASK_EVENT_METHOD_ERROR);
	}

	public void onEndStep(ISessionStepContext pStep) {
		throw new UnsupportedOperationException(
				UNSUPPORTED_TASK_EVENT_METHOD_ERROR);
	}

	protected void handleEndStep(ISessionStepContext pStep) {
		throw new UnsupportedOperationException(
				UNSUPPORTED_TASK_EVENT_METHOD_ERROR);
	}

	/**
	 * Any failure while reading the session's input sequences is logged at FINE and turned into an
	 * empty list, so the tracker then records nothing instead of failing the session.
	 */
	private static Collection<ISequence> getSeqLst(ISessionContext pSession) {
		Collection<ISequence> seqLst;
		try {
			SessionContext sessionContext = (SessionContext) pSession
					.getSessionContext();
			seqLst = Collections.unmodifiableCollection(sessionContext
					.getInputSequences().getSequences());
		} catch (Exception e) {
			AgentLogger.log(Level.FINE, e.getMessage(), e);
			seqLst = Collections.emptyList();
		}

		return seqLst;
	}

	/**
	 * Does nothing when the session has tracking disabled. The first update after handleBeginTask
	 * is kept as the task's first-access value, and each later update replaces only the current
	 * value. For example, with updates 11 and then 12, the first-access value is 11 and the
	 * current value is 12.
	 */
	public void onSequenceUpdated(ISequence seq, Long value) {
		if (!getSession().isTrackingEnabled()) {
			return;
		}
		synchronized (this) {
			SeqValueInfo info = mSeqValueInfoMap.get(seq);
			info.mThreadCurrentValue = value;
			if (info.mTaskFirstAccessValue == null) {
				info.mTaskFirstAccessValue = value;
			}
		}
	}

	/**
	 * Each sequence is cast to SequenceDwgBridgeImpl to read its name and cached value; that
	 * cached value becomes the start value logged for the first task.
	 */
	protected void handleBeginFirstTask(ISessionTaskContext pTask) {
		for (ISequence seq : getSeqLst(getSession())) {
			SequenceDwgBridgeImpl seqBridge = (SequenceDwgBridgeImpl) seq;
			mSeqValueInfoMap.put(seq, new SeqValueInfo(seqBridge.getName(),
					seqBridge.getCachedValue()));
		}
	}

	/**
	 * For a restarted execution, unless all tasks of the failed step are rerun, rows of this task
	 * left by the earlier run are deleted before super.onBeginTask. The delete must come before
	 * the handlers run, or the new inserts would sit beside the old rows. When all tasks are
	 * rerun, the initializer has already cleared the whole step.
	 */
	public void onBeginTask(ISessionTaskContext pTask)
	{
		if (!getSession().isLastExecutionRestarted())
		{
			super.onBeginTask(pTask);
			return;
		}
		try
		{
			if (!getSession().isRestartAllTasksInFailedStep())
			{
				SequenceTracker.deleteSessTaskLs(pTask);
			}
		}
		catch (Exception e)
		{
			AgentLogger.log(Level.FINE, e.getMessage(), e);
			throw new OdiRuntimeException(e);
		}

		super.onBeginTask(pTask);
	}

	/**
	 * First-access values are cleared so that only updates made during this task count. One row
	 * per sequence is then inserted, holding the value the sequence had when the task began.
	 */
	protected void handleBeginTask(ISessionTaskContext pTask) {
		for (SeqValueInfo info : mSeqValueInfoMap.values()) {
			info.mTaskFirstAccessValue = null;
		}

		for (SeqValueInfo info : mSeqValueInfoMap.values()) {
			try {
				insertSessTaskLs(pTask, info);
			} catch (Exception e) {
				AgentLogger.log(Level.FINE, e.getMessage(), e);
				throw new OdiRuntimeException(e);
			}
		}
	}

	/**
	 * Two passes: first every row of the task gets END_VALUE equal to START_VALUE, meaning no use;
	 * then each sequence updated during the task gets the first-accessed and latest values.
	 * Example: a task starting at 10 that draws 11 and 12 ends with START_VALUE 11 and END_VALUE
	 * 12, and an untouched sequence keeps 10 and 10.
	 */
	protected void handleEndTask(ISessionTaskContext pTask) {
		try {
			updateSessTaskLsEndValuesWithStartValues(pTask);
		} catch (Exception e) {
			AgentLogger.log(Level.FINE, e.getMessage(), e);
			throw new OdiRuntimeException(e);
		}

		for (SeqValueInfo info : mSeqValueInfoMap.values()) {
			if (info.mTaskFirstAccessValue != null) {
				try {
					updateSessTaskLsStartEndValues(pTask, info);
				} catch (Exception e) {
					AgentLogger.log(Level.FINE, e.getMessage(), e);
					throw new OdiRuntimeException(e);
				}
			}
		}
	}

	/**
	 * Accepts a task or a step context; anything else raises IllegalArgumentException. For a task
	 * the delete is limited to its SCEN_TASK_NO; for a step it removes every row of that step run
	 * (SESS_NO, NNO, NB_RUN). Returns the deleted row count, and the query is closed even when it
	 * fails.
	 */
	private static int deleteSessTaskLs(Object pTaskOrStep)
			throws SnpsQueryException, SQLException {
		ISessionTaskContext task = null;
		ISessionStepContext step = null;

		if (pTaskOrStep instanceof ISessionTaskContext) {
			task = (ISessionTaskContext) pTaskOrStep;
		} else if (pTaskOrStep instanceof ISessionStepContext) {
			step = (ISessionStepContext) pTaskOrStep;
		} else {
			throw new IllegalArgumentException(
					"Argument must be either an ISessionTaskContext or ISessionStepContext.");
		}

		SnpsQuery query = new SnpsQuery();

		try {
			SnpSessTaskLog taskLog = task != null ? task
					.getCurrentSessTaskLog() : null;
			SnpStepLog stepLog = step != null ? step.getCurrentExecutionStepLog()
					: null;
			DwgConnectConnection dwgConnection = taskLog != null ? taskLog
					.getRepositoryConnection() : stepLog.getRepositoryConnection();
			DbInt sessNo = taskLog != null ? taskLog.getSessNo() : stepLog.getSessNo();
			DbInt nno = taskLog != null ? taskLog.getNno() : stepLog.getNno();
			DbInt nbRun = taskLog != null ? taskLog.getNbRun() : stepLog.getNbRun();

			query.setDbConnection(dwgConnection.getConnectConnection());
			String sql="delete from SNP_SESS_TASK_LS where SESS_NO=:SESS_NO and NNO=:NNO and NB_RUN=:NB_RUN";
			// The extra condition and its parameter are added under the same test so the SQL text
			// and the bound parameters stay in step.
			if (taskLog != null){
				sql+=" and SCEN_TASK_NO = :SCEN_TASK_NO";
			}
			query.setSqlTxt(sql);
			query.addParam(new SnpsParam(sessNo, Types.NUMERIC, "SESS_NO"));
			query.addParam(new SnpsParam(nno, Types.NUMERIC, "NNO"));
			query.addParam(new SnpsParam(nbRun, Types.NUMERIC, "NB_RUN"));
			if (taskLog != null){
				query.addParam(new SnpsParam(taskLog.getScenTaskNo(), Types.NUMERIC, "SCEN_TASK_NO"));
			}
			return query.executeUpdate();
		} finally {
			query.close();
		}
	}

	/**
	 * Builds the task's row from its current task log. In an Oozie execution the object is written
	 * to a file in the current log location instead of being inserted into the repository.
	 */
	private void insertSessTaskLs(ISessionTaskContext pTask, SeqValueInfo info)
			throws Exception {
		SnpSessTaskLs ls = new SnpSessTaskLs(pTask.getSecurityToken());

		ls.setRepositoryConnection(pTask.getRepositoryConnection());
		ls.setSecurityConnection(pTask.getSecurityConnection());

		SnpSessTaskLog taskLog = pTask.getCurrentSessTaskLog();
		ls.setSessNo(taskLog.getSessNo());
		ls.setNno(taskLog.getNno());
		ls.setNbRun(taskLog.getNbRun());
		ls.setSbNo(taskLog.getSbNo());
		ls.setScenTaskNo(taskLog.getScenTaskNo());

		ls.setSeqName(info.mSeqName);
		ls.setStartValue(new DbInt(info.mThreadCurrentValue.longValue()));
		// Replaces the SB_NO taken from the task log two lines above, so the value stored is the
		// task context's.
		ls.setSbNo(pTask.getSbNo());
		if (getSession().isOozieExecution()){
			String seqLogFileName =  getOozieLogFileUtil().buildOozieSeqLogFilenameCreate(taskLog);
			OdiOozieProperties.persistDwgObjectInHDFS(ls, OdiOozieProperties.getCurrentLogFileLocation() + "/" + seqLogFileName, true);
		}
		else{
			ls.insert();
		}
	}

	/**
	 * Applies to every sequence row of the task in a single statement; sequences updated during
	 * the task are then overwritten one by one by updateSessTaskLsStartEndValues.
	 */
	private int updateSessTaskLsEndValuesWithStartValues(ISessionTaskContext pTask)
		throws SnpsQueryException, SQLException
	{
		SnpsQuery query = new SnpsQuery();

		try
		{
			query.setDbConnection(pTask.getRepositoryConnection().getConnectConnection());

			String sql = "update SNP_SESS_TASK_LS"
					+ " set END_VALUE = START_VALUE"
					+ " where SESS_NO=:SESS_NO and NNO=:NNO and NB_RUN=:NB_RUN and SCEN_TASK_NO=:SCEN_TASK_NO";
			query.setSqlTxt(sql);

			SnpSessTaskLog taskLog = pTask.getCurrentSessTaskLog();
			query.addParam(new SnpsParam(taskLog.getSessNo(), Types.NUMERIC, "SESS_NO"));
			query.addParam(new SnpsParam(taskLog.getNno(), Types.NUMERIC, "NNO"));
			query.addParam(new SnpsParam(taskLog.getNbRun(), Types.NUMERIC, "NB_RUN"));
			query.addParam(new SnpsParam(taskLog.getScenTaskNo(), Types.NUMERIC, "SCEN_TASK_NO"));
			return  query.executeUpdate();
		}
		finally
		{
			query.close();
		}
	}

	/**
	 * Reached only when a first-access value exists. Oozie runs write an update file and return 0;
	 * otherwise the row matching the task and SEQ_NAME is updated and the count of changed rows is
	 * returned.
	 */
	private int updateSessTaskLsStartEndValues(ISessionTaskContext pTask, SeqValueInfo info) throws Exception {
		if (getSession().isOozieExecution()){
			updateSessTaskLsStartEndValuesForOozie(pTask, info);
			return 0;
		}
		SnpsQuery query = new SnpsQuery();

		try {
			query.setDbConnection(pTask.getRepositoryConnection().getConnectConnection());
			String sql = "update SNP_SESS_TASK_LS"
					+ " set END_VALUE=:END_VALUE , START_VALUE=:START_VALUE"
					+ " where SESS_NO=:SESS_NO and NNO=:NNO and NB_RUN=:NB_RUN and SCEN_TASK_NO=:SCEN_TASK_NO and SEQ_NAME=:SEQ_NAME";
			query.setSqlTxt(sql);

			SnpSessTaskLog taskLog = pTask.getCurrentSessTaskLog();
			query.addParam(new SnpsParam(new DbInt(info.mThreadCurrentValue.longValue()), Types.NUMERIC, "END_VALUE"));
			query.addParam(new SnpsParam(new DbInt(info.mTaskFirstAccessValue.longValue()), Types.NUMERIC, "START_VALUE"));
			query.addParam(new SnpsParam(taskLog.getSessNo(), Types.NUMERIC, "SESS_NO"));
			query.addParam(new SnpsParam(taskLog.getNno(), Types.NUMERIC, "NNO"));
			query.addParam(new SnpsParam(taskLog.getNbRun(), Types.NUMERIC, "NB_RUN"));
			query.addParam(new SnpsParam(taskLog.getScenTaskNo(), Types.NUMERIC, "SCEN_TASK_NO"));
			query.addParam(new SnpsParam(info.mSeqName, Types.VARCHAR, "SEQ_NAME"));

			return query.executeUpdate();
		} finally {
			query.close();
		}
	}

	/**
	 * Writes a full object carrying both the start and end values, with a file name from the
	 * update builder, so it can be told apart from the file written at insert time.
	 */
	private void updateSessTaskLsStartEndValuesForOozie(ISessionTaskContext pTask, SeqValueInfo info) throws Exception {
		SnpSessTaskLs ls = new SnpSessTaskLs(pTask.getSecurityToken());
		ls.setRepositoryConnection(pTask.getRepositoryConnection());
		ls.setSecurityConnection(pTask.getSecurityConnection());

		SnpSessTaskLog taskLog = pTask.getCurrentSessTaskLog();
		ls.setSessNo(taskLog.getSessNo());
		ls.setNno(taskLog.getNno());
		ls.setNbRun(taskLog.getNbRun());
		ls.setScenTaskNo(taskLog.getScenTaskNo());
		ls.setSbNo(taskLog.getSbNo());
		ls.setSeqName(info.mSeqName);
		ls.setEndValue(new DbInt(info.mThreadCurrentValue.longValue()));
		ls.setStartValue(new DbInt(info.mTaskFirstAccessValue.longValue()));

		String seqLogFileName =  getOozieLogFileUtil().buildOozieSeqLogFilenameUpdate(taskLog);
		OdiOozieProperties.persistDwgObjectInHDFS(ls, OdiOozieProperties.getCurrentLogFileLocation() + "/" + seqLogFileName, true);
	}

	/**
	 * Mirror of the outer class for step events: each task callback throws
	 * UnsupportedOperationException, so it must be registered only as a step callback.
	 */
	public static class SequenceTrackerInitializer extends
			AbstractExecutionEventTracker implements IStepEventCallback {

		public SequenceTrackerInitializer(
				ExecutionEventDispatcher pExecEventDispatcher) {
			super(pExecEventDispatcher);
		}

		private static final String UNSUPPORTED_STEP_EVENT_METHOD_ERROR = "Method not supported for IStepEventCallback.";

		public void onBeginFirstTask(ISessionTaskContext pTask) {
			throw new UnsupportedOperationException(
					UNSUPPORTED_STEP_EVENT_METHOD_ERROR);
		}

		protected void handleBeginFirstTask(ISessionTaskContext pTask) {
			throw new UnsupportedOperationException(
					UNSUPPORTED_STEP_EVENT_METHOD_ERROR);
		}

		public void onBeginTask(ISessionTaskContext pTask) {
			throw new UnsupportedOperationException(
					UNSUPPORTED_STEP_EVENT_METHOD_ERROR);
		}

		protected void handleBeginTask(ISessionTaskContext pTask) {
			throw new UnsupportedOperationException(
					UNSUPPORTED_STEP_EVENT_METHOD_ERROR);
		}

		public void onEndTask(ISessionTaskContext pTask) {
			throw new UnsupportedOperationException(
					UNSUPPORTED_STEP_EVENT_METHOD_ERROR);
		}

		protected void handleEndTask(ISessionTaskContext pTask) {
			throw new UnsupportedOperationException(
					UNSUPPORTED_STEP_EVENT_METHOD_ERROR);
		}

		protected void handleBeginFirstStep(ISessionStepContext pStep) {
			// Reading the current value of each sequence primes it before the first task runs
			for (ISequence seq : getSeqLst(getSession())) {
				((SequenceDwgBridgeImpl) seq).getCurrentValue();
			}
		}

		/**
		 * On a restarted execution this work runs before super.onBeginStep, so the step's rows are
		 * ready before its tasks begin. If all tasks of the failed step are rerun, every sequence
		 * row of the step is deleted; otherwise the task logs are changed, and each task's own
		 * rows are then removed in SequenceTracker.onBeginTask.
		 */
		public void onBeginStep(ISessionStepContext pStep)
		{
			if (!getSession().isLastExecutionRestarted())
			{
				super.onBeginStep(pStep);
				return;
			}
			try
			{
				if (getSession().isRestartAllTasksInFailedStep())
				{
					SequenceTracker.deleteSessTaskLs(pStep);
				}
				else
				{
					updateTaskLogsValueTrackModeForRestart(pStep);
				}
			}
			catch (Exception e)
			{
				AgentLogger.log(Level.FINE, e.getMessage(), e);
				throw new OdiRuntimeException(e);
			}
			super.onBeginStep(pStep);
		}

		/**
		 * Changes IND_VALUE_TRACK from "1" to "2" on every task log of this step run and returns
		 * the number of rows changed, despite the local variable's name.
		 */
		private int updateTaskLogsValueTrackModeForRestart(ISessionStepContext pStep)
			throws SnpsQueryException, SQLException
		{
			SnpsQuery tSqlAct = new SnpsQuery();
			try
			{
				tSqlAct.setDbConnection(pStep.getRepositoryConnection().getConnectConnection());
				String sql = "update SNP_SESS_TASK_LOG set IND_VALUE_TRACK = :IND_VALUE_TRACK_SEQ_ONLY where SESS_NO=:SESS_NO and NNO=:NNO and NB_RUN=:NB_RUN and IND_VALUE_TRACK=:IND_VALUE_TRACK";
				tSqlAct.setSqlTxt(sql);
				SnpStepLog lStepLog = pStep.getCurrentExecutionStepLog();
				tSqlAct.addParam(new SnpsParam("2", Types.VARCHAR, "IND_VALUE_TRACK_SEQ_ONLY"));
				tSqlAct.addParam(new SnpsParam(lStepLog.getSessNo(), Types.NUMERIC, "SESS_NO"));
				tSqlAct.addParam(new SnpsParam(lStepLog.getNno(), Types.NUMERIC, "NNO"));
				tSqlAct.addParam(new SnpsParam(lStepLog.getNbRun(), Types.NUMERIC, "NB_RUN"));
				tSqlAct.addParam(new SnpsParam("1", Types.VARCHAR, "IND_VALUE_TRACK"));

				int lNbLinesDeleted = tSqlAct.executeUpdate();
				return lNbLinesDeleted;
			}
			finally
			{
				tSqlAct.close();
			}
		}

	}

}
