package oracle.odi.runtime.agent.loadplan;
import com.torrorix.dwg.dbobj.SnpSession;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiLoadplanMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.dms.OdiDmsUtil;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.instrumentation.ILoadPlanInstrumenter;
import oracle.odi.runtime.agent.invocation.InvocationException;
import oracle.odi.runtime.agent.invocation.StopType;
import oracle.odi.runtime.agent.scheduler.AgentScheduleManager;
import oracle.odi.runtime.agent.support.OdiRepositoryUtil;

/**
 * Processes a load plan.
 *
 */
public class LoadPlanProcessor
{
	/**
	 * Created once when the class loads and shared by all processors. Used to rewrite step
	 * keywords before a completed step is logged.
	 */
	private static ILoadPlanInstrumenter sloadPlanInstrumenter = getLoadPlanInstrumenter();

	/**
	 * Repository access helper
	 */
	private final RepositoryUtil r;

	//----------------- Load plan Internal Operations

	/**
	 * Load plan internal operations.
	 *
	 */
	private static enum LoadPlanOperation
	{
		/**
		 * Passed to handleException and cleanupAndThrow to identify which operation failed.
		 */
		LOADPLAN_PREPARE,
		LOADPLAN_EXECUTION,
		LOADPLAN_CONTINUE,
		LOADPLAN_STOP,
		LOADPLAN_ADVANCE_ON_SESS_COMPLETION,
		LOADPLAN_ADVANCE_ON_TIMEOUT,
	}


	private final LoadPlanInstance lp; // Referenced LP instance
	private final long lpId; // Instance id operated on
	private long  triggerStepId;
	/**
	 * Not final and may change during advancing. This is why advanceLPInstance copies it before
	 * sending notifications.
	 */
	private long exPathId;
	private final long runNo;  // Run on which operation is done

	/**
	 * Represents the outcome of CFDS operation
	 */
	private static final class CFDSResult
	{
		LoadPlanInstance.Step firstDependentStep; // If not null new step to start.
		RootStepStatus rootStepStatus;            // Root step status if root step that be completed.
		CFDSResult(LoadPlanInstance.Step firstDependentStep)
		{
			this.firstDependentStep = firstDependentStep;
		}
		CFDSResult(RootStepStatus rootStepStatus)
		{
			this.rootStepStatus = rootStepStatus;
		}

		/**
		 * Returns a string representation of this object. 
		 * 
		 * @return  a string representation of this object.
		 */
		public String toString()
		{
			// Each constructor sets one field. The step takes precedence when it is set, and
			// otherwise the root status is printed.
			return firstDependentStep == null ?
					rootStepStatus.toString() :
					firstDependentStep.toString();
		}

	}

	/**
	 * Store  root step status
	 */
	private static class RootStepStatus
	{
		LoadPlanRun.Status status;
		String returnCode;
		String errorMessage;
		/**
		 * @param status
		 * @param returnCode
		 * @param errorMessage
		 */
		RootStepStatus(LoadPlanRun.Status status, String returnCode, String errorMessage)
		{
			this.status = status;
			this.returnCode = returnCode;
			this.errorMessage = errorMessage;
		}

		/**
		 * Returns a string representation of this object. 
		 * 
		 * @return  a string representation of this object.
		 */
		public String toString()
		{
			return status.toString();
		}
	}

	/**
	 * Stop a list of sessions
	 * @param stopType Indicates how the sessions must be stopped
	 */
	private static void stopRunningSessions(StopType stopType,  OdiInstance odiInstance, IAgentCredentialProvider agentCredProvider, List<RepositoryUtil.SessionAndAgent> sessions)
	{
		for (RepositoryUtil.SessionAndAgent session: sessions)
		{
			// With no agent URL, nothing can be stopped. The session is only reported and left
			// running.
			if (session.agentUrl == null)
			{
				AgentTracker.notify(new OdiLoadplanMessage(odiInstance.getWorkRepository().getName(), 
						AgentEventKey.ODI_AGENT_LOADPLAN_STOP_SESS_AGENT_NOT_FOUND, session.executingAgent, String.valueOf(session.sessionId), 
						odiInstance.getWorkRepository().getName()));
			}
			else
			{
				try
				{
					OdiRepositoryUtil.invokeStopRequestOnAgent(session.sessionId, session.agentUrl, stopType, odiInstance.getWorkRepository().getName(),
							odiInstance, agentCredProvider, session.executingAgent);
				} catch (InvocationException ie)
				{
					// A failed stop request is reported, and the loop goes on with the remaining
					// sessions.
					AgentTracker.notify(new OdiLoadplanMessage(odiInstance.getWorkRepository().getName(), 
							AgentEventKey.ODI_AGENT_LOADPLAN_STOP_SESS_INVOCATION_ERROR, session.executingAgent, String.valueOf(session.sessionId), 
							odiInstance.getWorkRepository().getName(), ie.getMessage()));

				}
			}
		}
	}

	public static List<LPStatus> retrieveLoadPlanRunStatus(List<Long> lpInstanceIds, List<Long> lpRunNbs, OdiInstance odiInst)
	{
		RepositoryUtil r = new RepositoryUtil(odiInst, new OdiRepositoryUtil(odiInst.getWorkRepository().getName()));

		// Sized to the number of requested instances.
		ArrayList<LPStatus> result = new ArrayList<LPStatus>(lpInstanceIds.size());
		try
		{
			r.acquireAutoCommitConnections();

			r.getLoadPlanStatusList(lpInstanceIds, lpRunNbs, result);

		} finally
		{
			// Releases by commit even if the status query throws.
			r.releaseLockByCommit();
		}
		return result;
	}

	/**
	 * Represents a LP Status.
	 *
	 */
	public static class LPStatus
	{
		public long loadPlanInstanceId;
		public long loadPlanRunNumber;
		public String loadPlanStatus;
		public String returnCode;
		public String message;
		public long endDate;
		public long beginDate;
	}

	/**
	 * After a scenario execution is completed, this method must be called to advance the LP
	 * @param pSession The SnpSession entity
	 * @param pLPSummary Loadplan instance and run (LoadPlanInfo)
	 */
	public static void advanceLPInstanceOnSessComplete(final SnpSession pSession, String pLPSummary, final AgentScheduleManager agentScheduler,
			final ISessionInformation sessInfo, final String agentName, final OdiInstance odiInstance, final IAgentCredentialProvider agentCredProvider)
	{
		LoadPlanAdvancingRequest.submitForSessComplete(pSession, pLPSummary, agentScheduler, sessInfo, agentName,
				odiInstance, agentCredProvider);
	}

	/**
	 * Advances the LP instance after a session completed, retrying on runtime exceptions.
	 * The lp instance and its runs info are refreshed based on data from the repository
	 * @param pSession The session which state change triggered the LP advance
	 * @param pLPSummary The LP id and run number summary
	 * @param agentScheduler The agent's scheduler
	 * @param sessInfo The ISessionInformation object
	 */
	static void advanceLPInstanceOnSessCompleteImpl(SnpSession pSession, String pLPSummary, AgentScheduleManager agentScheduler,
			ISessionInformation sessInfo, String agentName, OdiInstance odiInstance, IAgentCredentialProvider agentCredProvider)
	{
		boolean success = false;
		boolean loadplanAdvanced = false;
		long retryNumber = 0;
		long sessNo = pSession.getSessNo().getLongValue();
		String status = pSession.getSessStatus();

		// The guard avoids building the message when FINE is off.
		if (AgentLogger.isLoggable(Level.FINE)) AgentLogger.fine("Preparing to acquire lock to advance LP for LP instance: " + 
				pLPSummary + "  session: " + sessNo + "  Thread: " + Thread.currentThread());
		LoadPlanInstance lp = null;

		OdiRepositoryUtil odiRepUtil = new OdiRepositoryUtil(odiInstance.getWorkRepository().getName());
		RepositoryUtil r = new RepositoryUtil(odiInstance, odiRepUtil, sessInfo);
		LPInfo lpInfo = null;
		LoadPlanProcessor p = null;

		try
		{
			lpInfo = new LPInfo(pLPSummary);
			while (!success)
			{

				try
				{
					// Acquire auto commit connections.
					r.acquireAutoCommitConnections();
					// Applied again on each attempt, because each attempt acquires fresh
					// connections.
					initConnnRetry(r.getConnection());

					//build the LoadPLanProcessor only if needed
					if (!loadplanAdvanced)
					{
						// The instance from an earlier attempt is passed back in, so
						// buildLoadPlanProcessor reloads it from the repository only when lp is
						// still null. The retry flag is true from the second attempt on.
						p = buildLoadPlanProcessor(lpInfo, lp, r, odiRepUtil, agentScheduler, odiInstance, agentCredProvider,
								sessInfo, (retryNumber>0), false);
						if (p == null)
						{
							//this means lp instance or lp run doesn't exist anymore ,
							// nothing to do
							r.releaseLockByCommit();
							return;
						}
						lp = p.getLPInstance();
						p.advanceLPInstance(status, sessNo, pSession.getSessRc(), pSession.getErrorMessage());
						r.releaseLockByCommit();
						if (AgentLogger.isLoggable(Level.FINE)) AgentLogger.fine("Released lock after advancing for LP instance: " + 
								pLPSummary + "  session: " + sessNo + "  Thread: " + Thread.currentThread());

						// Set only after the commit above, so a retry caused by the log deletion
						// below does not advance the load plan a second time.
						loadplanAdvanced = true;

					}

					//delete the log for the terminated step
					deleteSessionLogsIfNotRequired(pSession, r);

					success = true;
				} catch (RuntimeException ex)
				{
					//retry the execution
					handleException(LoadPlanOperation.LOADPLAN_ADVANCE_ON_SESS_COMPLETION, odiInstance, sessInfo, agentName, 
							null, pLPSummary, null, r, odiRepUtil.getMasterRepConnection(), odiRepUtil.getWorkRepConnection(), ex);
					// The loop ends only on success, on an early return, or when a throwable
					// escapes the inner catch blocks.
					retryNumber++;
				} catch (Error er)
				{
					//rethrow this error
					cleanupAndThrow(LoadPlanOperation.LOADPLAN_ADVANCE_ON_SESS_COMPLETION, agentName, er, r, null, pLPSummary);
				}
			}
		} catch (Throwable th)
		{
			// No other advance of loadplan instance is possible, the instance is stopped
			stopAndCloseLPOnExceptionWithRethrown(LoadPlanOperation.LOADPLAN_ADVANCE_ON_SESS_COMPLETION, agentName, lpInfo.lpInstId, lpInfo.runNo,
					sessInfo, odiInstance, agentCredProvider, p == null ? "" : p.lp.loadPlanName, th, p, r);
		} finally
		{
			// Runs on every exit, including the early returns that already released the lock.
			r.releaseLockByCommit();
		}
	}

	/**
	 * Advances the LP instance on timeout, retrying on runtime exceptions.
	 * The lp instance and its runs info are refreshed based on data from the repository
	 * @param loadPlanInfo The LP id and run number summary
	 * @param agentScheduler The agent's scheduler
	 * @param sessInfo The ISessionInformation object
	 */
	public static void advanceLPInstanceOnTimeOut(final String loadPlanInfo, final AgentScheduleManager agentScheduler,
			final ISessionInformation sessInfo, final String agentName, final OdiInstance odiInstance, final IAgentCredentialProvider agentCredProvider)
	{
		boolean success = false;
		long retryNumber = 0;
		LoadPlanInstance lp = null;
		List<RepositoryUtil.SessionAndAgent> sessions[] = new ArrayList[1];

		OdiRepositoryUtil odiRepUtil = new OdiRepositoryUtil(odiInstance.getWorkRepository().getName());
		RepositoryUtil r = new RepositoryUtil(odiInstance, odiRepUtil, sessInfo);
		LPInfo lpInfo = null;
		LoadPlanProcessor p = null;
		try
		{
			lpInfo = new LPInfo(loadPlanInfo);
			while (!success)
			{
				try
				{
					// Registered on each attempt, but removed only once in the finally block, and
					// only when lpInfo was created.
					sessInfo.addRunningLPExec(lpInfo, odiInstance.getWorkRepository().getName());

					// Acquire auto commit connections.
					r.acquireAutoCommitConnections();
					initConnnRetry(r.getConnection());

					// Unlike the session-completion path, the processor is rebuilt on every
					// attempt, because the advance and its commit are the last steps of the try.
					p = buildLoadPlanProcessor(lpInfo, lp, r, odiRepUtil, agentScheduler, odiInstance, agentCredProvider,
							sessInfo, (retryNumber>0), false);

					if (p == null)
					{
						//this means lp instance or lp run doesn't exist anymore ,
						// nothing to do
						r.releaseLockByCommit();
						return;
					}

					lp = p.getLPInstance();

					AgentLogger.finer("Advancing loadplan on timeout retry Number: " + retryNumber +
							"Step: " + lp.getStep(p.triggerStepId) + " Exc step " + lp.getStep(p.exPathId));

					p.advanceLPInstanceOnTimeout(odiInstance, sessions);
					r.releaseLockByCommit();
					success = true;
				} catch (RuntimeException e)
				{
					//retry on non fatal exception
					handleException(LoadPlanOperation.LOADPLAN_ADVANCE_ON_TIMEOUT,
							odiInstance, sessInfo, agentName, null, loadPlanInfo, null, r, odiRepUtil.getMasterRepConnection(),
							odiRepUtil.getWorkRepConnection(), e);
					retryNumber++;
				} catch (Error er)
				{
					//rethrow this error
					cleanupAndThrow(LoadPlanOperation.LOADPLAN_ADVANCE_ON_TIMEOUT, agentName, er, r, null, loadPlanInfo);
				}
			}
		} catch (Throwable th)
		{
			// No other advance of loadplan instance is possible, the instance is stopped
			stopAndCloseLPOnExceptionWithRethrown(LoadPlanOperation.LOADPLAN_ADVANCE_ON_TIMEOUT, agentName, lpInfo.lpInstId, lpInfo.runNo,
					sessInfo, odiInstance, agentCredProvider, p == null ? "" : p.lp.loadPlanName, th, p, r);
		}
		finally
		{
			r.releaseLockByCommit();
			if (lpInfo != null) sessInfo.removeRunningLPExec(lpInfo);
		}
	}
	/**
	 * This method only build the LoadPlanProcessor
	 * @param lpInfo loadplan info
	 * @param lp Optional lp, if null will be read from repo
	 * @param r RepositoryUtil
	 * @param odiRepUtil ODiRepositoryUtil
	 * @param agentScheduler AgentScheduler
	 * @param odiInstance OdiInstance
	 * @param agentCredProvider IAgentCredentialProvider
	 * @param sessionInformation ISessionInformation
	 * @param retry whether this is to construct LPProcessor for retry
	 * @param forContinue LP instance and run to load the LP for continue
	 * @return LoadPlanProcessor, or null if the LP instance no longer exists
	 */
	private static LoadPlanProcessor buildLoadPlanProcessor(final LPInfo lpInfo, LoadPlanInstance lp, final RepositoryUtil r,
			OdiRepositoryUtil odiRepUtil, final AgentScheduleManager agentScheduler, final OdiInstance odiInstance,
			final IAgentCredentialProvider agentCredProvider, ISessionInformation sessionInformation, boolean retry,
			boolean forContinue)
	{
		LoadPlanProcessor p = null;

		// the information for the lp instance might have changed
		// Hence the lp instance must be loaded from the repository again
		if (lp == null)
		{
			// load LP Instance
			LoadPlanInstance lpInst = r.loadLPInstance(lpInfo.lpInstId);
			if (lpInst == null)
			{
				// lp is always null inside this branch, so both plan-name fields are always empty
				// strings.
				AgentTracker.notify(new OdiLoadplanMessage(odiInstance.getWorkRepository().getName(), lp == null ? "" : lp.loadPlanName,
						String.valueOf(lpInfo.lpInstId), String.valueOf(lpInfo.runNo), AgentEventKey.ODI_AGENT_LOADPLAN_INSTANCE_DELETED,
						AgentTracker.getAgentName(), lp == null ? "" : lp.loadPlanName,
								String.valueOf(lpInfo.lpInstId), String.valueOf(lpInfo.runNo), odiInstance.getWorkRepository().getName()));
				return null;
			} else
				lp = lpInst;

		}

		LoadPlanRun previousRun = null;

		// Runs numbered 1 or less get no previous run, and previousRun stays null.
		if (lpInfo.runNo > 1) // Load Previousrun if exists
			previousRun = r.loadLPRun(lpInfo.lpInstId, lpInfo.runNo - 1, true, true);

		p = new LoadPlanProcessor(r, odiRepUtil, lp, lpInfo, previousRun, agentScheduler, odiInstance, agentCredProvider,
				sessionInformation, retry, forContinue);
		return p;
	}

	/**
	 *  This method may be called from a seperate timer thread. It must acquire a lock
	 *  before actually advancing the load plan instance.
	 * @param status status of the completed session
	 * @param sessNo number of the completed session
	 * @param returnCode return code of the completed session
	 * @param errorMessage error message of the completed session
	 */
	private void advanceLPInstance(String status, long sessNo, String returnCode, String errorMessage)
	{
		LoadPlanRun.Status currentStatus = LoadPlanRun.Status.forString(status);
		LoadPlanInstance.Step currentStep = lp.getStep(triggerStepId);

		// Checked only when assertions are enabled. Otherwise a non-RS step goes through
		// unchecked.
		assert (currentStep.type == LoadPlanInstance.Step.Type.RS);

		OdiDmsUtil.setLogAttribute(OdiDmsUtil.RuntimeLogAttribute.LoadPlanStep, currentStep.name);
		OdiDmsUtil.resetExecHierarchyAttribute(Long.toString(lpId));

		// Need to remember the exPathId of the step before it is changed.
		long exPathId_ofCurrentStep = this.exPathId;

		// Notify start of load plan advance
		notifyLoadPlanAdvancingStart(currentStep, exPathId_ofCurrentStep, sessNo);

		if (AgentLogger.isLoggable(Level.FINE)) AgentLogger.fine("Acquiring lock to advance LP for LP instance: " + lpId + "  session: " + sessNo + "  Thread: " + Thread.currentThread());

		// Lock the LP instance to prevent concurrent advances
		r.acquireLock(lpId);
		if (AgentLogger.isLoggable(Level.FINE)) AgentLogger.fine("Acquired lock to advance LP for LP instance: " + lpId + "  session: " + sessNo + "  Thread: " + Thread.currentThread());

		// Reload the current run under the lock
		LoadPlanRun currentRun = r.loadLPRunForUpdateInLock(lpId, runNo);

		// Set from the run reloaded under the lock, so every decision below uses the locked state
		// rather than the state read before locking.
		setCurrentRun(currentRun);
		if (AgentLogger.isLoggable(Level.FINE)) AgentLogger.fine("Loaded LPRun (" + runNo + ") of LP instance: " + lpId + "  session: " + sessNo + "  Thread: " + Thread.currentThread());

		// Check whether new sessions may be started for this step
		boolean startNewSessions = canStartNewSessions(currentStep);

		// this session could have been completed by timeout before it has completed, so ignore this session that is blocked	
		if ((!startNewSessions || isTimedOut(currentStep.id)) && sessNo > 0)
		{
			// update the session information on the step
			r.updateSessionInformation(lpId, triggerStepId, runNo, this.exPathId, sessNo);
			// terminate
			notifyLoadPlanAdvancingEnd(currentStep, exPathId_ofCurrentStep, sessNo);
			// The session is recorded on the step, but the step status is not changed and no
			// further steps are started. This early exit applies only to real sessions (sessNo >
			// 0); container completions go on even when blocked or timed out.
			return;
		}

		String causeMsg = errorMessage;
		// An error on a step that has an exception step is logged as R, not E. The run status is
		// not updated and no step end is notified here.
		if (currentStatus == LoadPlanRun.Status.E && currentStep.exceptionStep != null && startNewSessions)
		{
			//Order of update is important, log first then set status on instance
			if (sessNo > 0)
				r.logScenStepCompleted(lpId, triggerStepId, runNo, LoadPlanRun.Status.R, this.exPathId, sessNo, returnCode, errorMessage);
			else
				r.logContainerStepCompleted(lpId, runNo, triggerStepId, LoadPlanRun.Status.R, this.exPathId, returnCode, errorMessage);
		} else
		{
			// Runs before the ignore check and the log write, so both see the keywords it returns.
			currentStep.keywords = sloadPlanInstrumenter.doInstrument(r.getConnection(), "INSTR_BEFORE_STEP_COMPLETE_LOGGED", currentStep.keywords);
			if (shouldIgnoreError(currentStatus, currentStep, returnCode))
			{
				//Ignore this error
				currentStatus = LoadPlanRun.Status.D;
				// An ignored error counts as D for the dependency computation, with no cause
				// message. The original error message is still written to the step log.
				causeMsg = null;
			}

			// Order of update is important, log first then set status on instance
			if (sessNo > 0)
				r.logScenStepCompleted(lpId, triggerStepId, runNo, currentStatus, this.exPathId, sessNo, returnCode, errorMessage);
			else
				r.logContainerStepCompleted(lpId, runNo, triggerStepId, currentStatus, this.exPathId, returnCode, errorMessage);			
			currentRun.updateStatus(triggerStepId, this.exPathId, currentStatus);

			notifyStepEnd(currentStep, exPathId_ofCurrentStep, currentStatus);
		}
		if (AgentLogger.isLoggable(Level.FINE))
		{
			AgentLogger.fine("Completing step " + lp.getStep(triggerStepId));
			AgentLogger.finer("Current status: " + currentRun.toString());
		}

		// Compute next steps to be started
		CFDSResult dependentStep = ComputeFirstDependentStep(currentStep, currentStatus, returnCode, causeMsg);

		// A null result means there is nothing to start and the root is not complete. Another
		// advance will close the instance.
		if (dependentStep != null)
		{
			if (dependentStep.rootStepStatus != null)
			{
				// Root step is completed
				notifyLoadPlanAdvancingEnd(currentStep, exPathId_ofCurrentStep, sessNo);
				// The end notification is sent before the instance is closed, in the same order as
				// in the branch below.
				closeLPInstance(dependentStep.rootStepStatus);
			} else
			{
				assert (dependentStep.firstDependentStep != null);

				RootStepStatus rootStatus = null;
				// Start all the dependent scenarios starting at currentstep
				rootStatus = StartAllScenariosFromStep(dependentStep.firstDependentStep);

				notifyLoadPlanAdvancingEnd(currentStep, exPathId_ofCurrentStep, sessNo);

				// Starting the dependent steps can itself complete the root step, so the instance
				// may still be closed here.
				if (rootStatus != null) closeLPInstance(rootStatus);
			}
		} else 
			notifyLoadPlanAdvancingEnd(currentStep, exPathId_ofCurrentStep, sessNo);
		// Otherwise, nothing more to do. The LP will be closed from other sessions that advance

	}

	/**
	 * Notify beginning of load plan advancing processing
	 * @param step  current step.
	 * @param pExPathId
	 * @param sessNo
	 */
	private void notifyLoadPlanAdvancingStart(LoadPlanInstance.Step step, long pExPathId, long sessNo)
	{
		AgentTracker.notify(new OdiLoadplanMessage(r.getWorkRepositoryName(), lp.loadPlanName, String.valueOf(lpId),
				String.valueOf(runNo), AgentEventKey.ODI_AGENT_LOADPLAN_ADVANCING_START, AgentTracker.getAgentName(), lp.loadPlanName,
				String.valueOf(lpId), String.valueOf(runNo), r.getWorkRepositoryName(), 
				getStepNameWithCauseStep(step, pExPathId), String.valueOf(sessNo)));
	}

	/**
	 * Notify end of load plan advancing processing.
	 * @param step  current step.
	 * @param pExPathId
	 * @param sessNo
	 */
	private void notifyLoadPlanAdvancingEnd(LoadPlanInstance.Step step, long pExPathId, long sessNo)
	{
		AgentTracker.notify(new OdiLoadplanMessage(r.getWorkRepositoryName(), lp.loadPlanName, String.valueOf(lpId), 
				String.valueOf(runNo), AgentEventKey.ODI_AGENT_LOADPLAN_ADVANCING_END, AgentTracker.getAgentName(), lp.loadPlanName,
				String.valueOf(lpId), String.valueOf(runNo), r.getWorkRepositoryName(),
				getStepNameWithCauseStep(step, pExPathId), String.valueOf(sessNo)));
	}

	private void notifyExceptionHandlerStart(LoadPlanInstance.Step exStep, LoadPlanInstance.Step causeStep, String errorMessage)
	{
		AgentTracker.notify(new OdiLoadplanMessage (r.getWorkRepositoryName(), lp.loadPlanName, String.valueOf(lpId), 
				String.valueOf(runNo), AgentEventKey.ODI_AGENT_LOADPLAN_EXCEPTION_HANDLER_START, AgentTracker.getAgentName(), lp.loadPlanName,
				String.valueOf(lpId), String.valueOf(runNo), r.getWorkRepositoryName(), String.valueOf(exStep), String.valueOf(causeStep), errorMessage));
	}

	/**
	 * @param exStep  Step   Current exception handler step.
	 * @param causeStep Step   Step that caused the exception handler to be started.
	 */
	private void notifyExceptionHandlerEnd(LoadPlanInstance.Step exStep, LoadPlanInstance.Step causeStep)
	{
		AgentTracker.notify(new OdiLoadplanMessage(r.getWorkRepositoryName(), lp.loadPlanName, String.valueOf(lpId), 
				String.valueOf(runNo), AgentEventKey.ODI_AGENT_LOADPLAN_EXCEPTION_HANDLER_END, AgentTracker.getAgentName(), lp.loadPlanName,
				String.valueOf(lpId), String.valueOf(runNo), r.getWorkRepositoryName(),
				String.valueOf(exStep), String.valueOf(causeStep)));
	}

}
