package oracle.odi.runtime.agent.loadplan;
import com.torrorix.tools.core.SnpsStringTools;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.logFramework.OdiLoadplanMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.generation.IOdiVariableTextGenerator;
import oracle.odi.generation.OdiVariableTextGeneratorFactory;
import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.instrumentation.ILoadPlanInstrumenter;
import oracle.odi.runtime.agent.processor.impl.esscallback.EssCallback;
import oracle.odi.runtime.agent.scheduler.AgentScheduleManager;
import oracle.odi.runtime.agent.support.OdiRepositoryUtil;

/**
 * A processor which handles the entire lifecycle of a load plan executed by the ODI Agent
 */
public class LoadPlanProcessor
{

  private final RepositoryUtil r;

  private final OdiRepositoryUtil odiRepUtil;

  private final LoadPlanInstance lp;

  private final long lpId;

  private long triggerStepId;

  private long exPathId;

  // remember the latest step id and exception step id when restart load plan
  private long latestStepId;

  private long latestExPathId;

  private final long runNo;

  private final AgentScheduleManager agentScheduler;

  private LoadPlanRun currentRun;

  private final LoadPlanRun previousRun;

  private final OdiInstance odiInst;

  private final IAgentCredentialProvider agentCredProvider;

  private final ISessionInformation sessInfo;

  private final IOdiVariableTextGenerator generator;

  // attribute to handle restart scenario
  private boolean retry = false;

  // attribute to handle continue scenario
  private boolean continueLP;

  private static class ARSR
  {
    boolean added;

    LoadPlanRun.Status status;

    public ARSR(boolean pAdded, LoadPlanRun.Status pStatus)
    {
      added = pAdded;
      status = pStatus;
    }

    public ARSR()
    {
    }
  };

  private LoadPlanProcessor(RepositoryUtil repositoryUtil,
      OdiRepositoryUtil odiRepUtil, LoadPlanInstance lp,
      LPInfo lpInfo, LoadPlanRun previousRun,
      AgentScheduleManager agentScheduler, OdiInstance odiInst,
      IAgentCredentialProvider agentCredProvider,
      ISessionInformation sessInfo, boolean retry, boolean continueLP)
  {
    this.r = repositoryUtil;
    this.odiRepUtil = odiRepUtil;
    this.lp = lp;
    this.lpId = lpInfo.lpInstId;
    this.runNo = lpInfo.runNo;
    this.triggerStepId = lpInfo.stepId;
    this.exPathId = lpInfo.excStepId;
    this.previousRun = previousRun;
    this.agentScheduler = agentScheduler;
    this.odiInst = odiInst;
    this.agentCredProvider = agentCredProvider;
    this.sessInfo = sessInfo;
    this.generator = OdiVariableTextGeneratorFactory.getFactory()
        .getVariableTextGenerator(odiInst);
    this.retry = retry;
    this.continueLP = continueLP;
    this.latestStepId = lpInfo.stepId;
    this.latestExPathId = lpInfo.excStepId;
  }

  /**
   * Returns the LoadPlanInstance
   * 
   * @return The current LoadPlanInstance
   */
  public LoadPlanInstance getLPInstance()
  {
    return lp;
  }

  /**
   * A null run is treated as a repository inconsistency and throws instead of being stored.
   */
  private void setCurrentRun(LoadPlanRun currentRun)
  {
    if (currentRun == null)
      throw reportDataConsistencyException(
              AgentExceptionKey.AGENT_LOADPLAN_RUN_STATE, String.valueOf(
                  this.lpId), String.valueOf(this.runNo),
              ErrorMessageUtils.buildErrorMessageNoPrefix("oracle/odi/agent/logging/agent_logging",
                 "agent.lp.loadplan.run.not.found"));
    this.currentRun = currentRun;
  }

  /**
   * Keeps the "latest" ids in step with the trigger ids, which the constructor also does.
   */
  private void changeTriggerStep(long newTriggerStepId, long newExPathId)
  {
    this.triggerStepId = newTriggerStepId;
    this.exPathId = newExPathId;
    this.latestStepId = newTriggerStepId;
    this.latestExPathId = newExPathId;
  }

  private void closeLPInstance(RootStepStatus rootStepStatus)

  {
    if (currentRun.status != LoadPlanRun.Status.R)
      return; // the run is no longer running - nothing to close
    LoadPlanRun.Status status;
    String rc;
    String errMsg;
    // A stop request turns the run into E with the run's own return code, unless the root step
    // already finished D.
    if (this.currentRun.isStopped()
        && rootStepStatus.status != LoadPlanRun.Status.D)
    {
      status = LoadPlanRun.Status.E;
      rc = this.currentRun.returnCode;
      errMsg = AgentExceptionKey.LOADPLAN_STOPPED_ERROR
          .getLocalizedMessage();
    }
    else
    {
      status = rootStepStatus.status;
      rc = rootStepStatus.returnCode;
      errMsg = rootStepStatus.errorMessage;
    }

    // close LP instance
    closeLPInstance(this.odiInst, this.r,
        this.agentCredProvider, lp.loadPlanName, this.lpId, this.runNo,
        this.currentRun.startDate, status, rc, errMsg);
  }

  /**
   * The full stack trace of the cause is stored as the error message. The code comes from an
   * OdiAgentException, or the fatal-error code otherwise. Any failure while closing is logged and
   * not rethrown.
   */
  private static void closeLPInstanceOnException(OdiInstance odiInstance,
      RepositoryUtil repositoryUtil,
      IAgentCredentialProvider agentCredProvider, String loadplanName,
      long lpId, long run, Timestamp lprStartDate, Throwable cause)
  {

    StringWriter sw = new StringWriter();
    cause.printStackTrace(new PrintWriter(sw));
    String errorMsgStackTrace = sw.toString();
    try
    {
      // A run whose start date was never recorded uses the repository's current date.
      Timestamp startDate = ((lprStartDate == null) ? repositoryUtil
          .executeCurrentDateSql()
          : lprStartDate);
      String rc;
      if (cause instanceof OdiAgentException)
        rc = ((OdiAgentException) cause).getStringOdiErrorCode();
      else
        rc = AgentExceptionKey.LOADPLAN_OPERATION_FATAL_ERROR
            .getStringErrorCode();
      closeLPInstance(odiInstance, repositoryUtil, agentCredProvider,
          loadplanName, lpId, run, startDate, LoadPlanRun.Status.E, rc,
          errorMsgStackTrace);
    }
    catch (Throwable tt)
    {
      AgentLogger.severe(tt,
          AgentExceptionKey.LOADPLAN_UNKNOWN_EXCEPTION
              .getLocalizedMessage(String.valueOf(lpId),
                  String.valueOf(run)));
    }

  }

  /**
   * The repository is updated before ESS and the tracker are notified. A null status reaches ESS
   * as a null string.
   */
  private static void closeLPInstance(OdiInstance odiInstance,
      RepositoryUtil repositoryUtil,
      IAgentCredentialProvider agentCredProvider, String loadplanName,
      long lpId, long run, Timestamp lprStartDate, LoadPlanRun.Status status, String rc,
      String errMsg)
  {

    // update load plan instance
    repositoryUtil.logLoadPlanCompleted(lpId, run, lprStartDate, status, rc,
        errMsg);

    // update ess
    EssCallback.updateEssStatusLoadPlan(odiInstance, lpId, run,
        (status == null) ? null : status.toString(), errMsg,
        agentCredProvider);

    AgentTracker.notify(new OdiLoadplanMessage(repositoryUtil
        .getWorkRepositoryName(), loadplanName,
        String.valueOf(lpId), String.valueOf(run),
        AgentEventKey.ODI_AGENT_LOADPLAN_END, AgentTracker.getAgentName(),
        loadplanName, String.valueOf(lpId), String.valueOf(run),
        repositoryUtil.getWorkRepositoryName()));

  }

  /**
   * An error is ignored only for status E, on a step without an exception step, with exception
   * behavior I. Timeout-of-ancestor, stop and parallel-parent codes always propagate.
   */
  private boolean shouldIgnoreError(LoadPlanRun.Status status,
      LoadPlanInstance.Step step, String returncode)
  {
    return (status == LoadPlanRun.Status.E
        && step.exceptionStep == null

        // errors caused by a timed out ancestor, a stop or a parallel
        // step in error are never ignored
        && !AgentExceptionKey.LOADPLAN_TIMEOUT_PARENT_ERROR
            .getStringErrorCode().equals(returncode)

        && !AgentExceptionKey.LOADPLAN_STOPPED_ERROR
            .getStringErrorCode().equals(returncode)

        && !AgentExceptionKey.LOADPLAN_PARALLEL_STEP_PARENT_ERROR
            .getStringErrorCode().equals(returncode)

        && step.exceptionBehavior == LoadPlanInstance.Step.ExceptionBehavior.I);
  }

  /**
   * Walks up from a step that has just ended (status E, D or M, as the assert requires) and logs
   * each container it completes. It returns the next step to run (an exception step or the next
   * serial child), null while a parallel ancestor is still running, or the root status once the
   * walk passes the root.
   */
  private CFDSResult ComputeFirstDependentStep(LoadPlanInstance.Step currentStep,
      LoadPlanRun.Status currentStatus, String errorCode,
      String errorMessage)
  {

    LoadPlanRun.Status status = currentStatus;

    assert (status == LoadPlanRun.Status.E
        || status == LoadPlanRun.Status.D || status == LoadPlanRun.Status.M);

    boolean parentAllowsNewSessions = canStartNewSessions(currentStep);
    // The step's own exception handler takes precedence over any ancestor. exPathId records the
    // guarded step so that the handler's completion can find its way back to it.
    if (status == LoadPlanRun.Status.E
        && currentStep.exceptionStep != null
        && parentAllowsNewSessions)
    {
      notifyExceptionHandlerStart(currentStep.exceptionStep, currentStep,
          errorMessage);
      exPathId = currentStep.id; // remember id of step that has the "EXCEPTION" clause
      return new CFDSResult(currentStep.exceptionStep);
    }

    boolean exceptionStepComplete = false;
    LoadPlanInstance.Step parentStep, childStep = currentStep;
    parentStep = currentStep.parent;
    boolean exceptionStepAlreadyLogged = false;
    String eMessage;
    // A completed parent defaults to return code "0" with no message.
    String parentReturnCode = "0";
    String parentErrorMessage = null;
    String causeMsg = null;
    if (status == LoadPlanRun.Status.E)
    {
      causeMsg = errorMessage;
    }

    // When the failed step is itself an exception step, it becomes the first "parent", so the
    // exception-step branch of the loop runs for it. The flag stops that branch from logging the
    // exception step a second time.
    if (currentStep.type == LoadPlanInstance.Step.Type.EX)
    {
      // we arrive here when exception step has been running and has just failed.
      parentStep = currentStep;
      exceptionStepAlreadyLogged = true;
    }

    // The ended step is the root, so the loop never runs and its own code and message become the
    // root result.
    if (parentStep == null)
    {
      parentReturnCode = errorCode;
      parentErrorMessage = errorMessage;
    }

    while (parentStep != null)
    {
      ParentStatus parStatus = computeParentStatus(parentStep,
          childStep, status);
      LoadPlanRun.Status parentStatus = parStatus.status;
      parentReturnCode = parStatus.returnCode;
      parentErrorMessage = parStatus.errorMessage; 

      if (parentStep.type == LoadPlanInstance.Step.Type.PA)
      {
        if (parentStatus == LoadPlanRun.Status.R)
          return null; // silently ignore repeat notifications issued
                       // by sessions (or exception steps) sharing a common
                       // ancestor of type Parallel
        else if (parentStatus == LoadPlanRun.Status.E
            && parStatus.firstErrorChild != null)
        {
          // there may be more than one E, which? - let's take the
          // first
          causeMsg = r.getStepMessage(lpId, runNo,
              parStatus.firstErrorChild.id, this.exPathId);
        }
      }
      else if (parentStep.type == LoadPlanInstance.Step.Type.SE
          && parentStatus == LoadPlanRun.Status.R)
      {
        // the serial step has a next child to run
        if (parentAllowsNewSessions)
          return new CFDSResult(
              parentStep.children.get(parStatus.nextRunnableChild));
        else
          parentStatus = LoadPlanRun.Status.E; // no new child may be
                                               // started
      }
      else if (parentStep.type == LoadPlanInstance.Step.Type.EX)
      {
        // pop off - the exception step has terminated

        LoadPlanInstance.Step causeStep = lp.getStep(this.exPathId);
        if (!exceptionStepAlreadyLogged)
        {

          // the parent really is the exception step

          // now, the exception step which handled this
          // child will be completed
          // - thus, the child is completed and the child
          // for this
          // instance becomes the causeStep
          if (status == LoadPlanRun.Status.E)
          {
            // The handler failed. The code becomes the exception-step error, and the message names
            // the guarded step and the child, followed by the cause message.
            parentReturnCode = AgentExceptionKey.LOADPLAN_EXCEPTION_STEP_ERROR
                .getStringErrorCode();
            parentErrorMessage = AgentExceptionKey.LOADPLAN_EXCEPTION_STEP_ERROR
                .getLocalizedMessage(String
                    .valueOf(lp.getStep(this.exPathId)),
                    String.valueOf(childStep));
            if (!SnpsStringTools.isEmpty(causeMsg))
            {
              parentErrorMessage = parentErrorMessage + "\n"
                  + causeMsg;
            }
            causeMsg = parentErrorMessage;
          }
          else
          {
            // exception step succeeded - parent shall be
            // done ... so, clear out the error message
            parentReturnCode = "0";
            parentErrorMessage = null;
            causeMsg = null;
          }

          parentStep.keywords = sloadPlanInstrumenter.doInstrument(
              r.getConnection(),
              "INSTR_BEFORE_STEP_COMPLETE_LOGGED",
              parentStep.keywords);

          r.logContainerStepCompleted(lpId, runNo,
              parentStep.id, parentStatus, this.exPathId,
              parentReturnCode, parentErrorMessage);

          // The repository row is written first, then the in-memory run status, then the tracker
          // events.
          currentRun.updateStatus(parentStep.id, exPathId,
              parentStatus);

          notifyStepEnd(parentStep, exPathId, parentStatus);

          notifyExceptionHandlerEnd(parentStep, causeStep);
        }

        // The walk resumes at the step that owns the EXCEPTION clause. exceptionStepComplete keeps
        // that step from being offered its handler again and routes its update through
        // updateStepAfterExceptionHandler.
        parentStep = causeStep;
        assert (parentStep != null);

        exceptionStepComplete = true;

        this.exPathId = -1; // don't need exception path ID

        // recompute the status and the reason for
        // submitting (message, return code)
        parentStatus = (parentStep.exceptionBehavior == LoadPlanInstance.Step.ExceptionBehavior.I) ? status
            : LoadPlanRun.Status.E;
        // The guarded step takes the handler's outcome only when its exception behavior is I.
        // Otherwise it ends in E whatever the handler did.
        if (parentStatus != LoadPlanRun.Status.E)
        {
          // clear them for the case of normally
          // terminating
          // exception step ...
          parentReturnCode = "0";

          parentErrorMessage = null;
          causeMsg = null;
        }
        else
          parentErrorMessage = r.getStepMessage(lpId,
              runNo, parentStep.id, this.exPathId);

      }

      // New sessions are barred by a timeout, a stop or a parallel-step error. The reason is
      // attributed to the closest ancestor that explains it, and canStartNewSessions is
      // re-evaluated so that higher ancestors are judged again. Steps completing after an
      // exception handler keep their codes.
      if (!parentAllowsNewSessions)
      {
        if (isTimedOut(parentStep.id))
        // closest ancestor involved in (associated with) the error
        {
          parentAllowsNewSessions = canStartNewSessions(parentStep);

          if (parentStatus == LoadPlanRun.Status.E)

          {
            if (!exceptionStepComplete)
            {
              parentReturnCode = AgentExceptionKey.LOADPLAN_TIMEOUT_ERROR
                  .getStringErrorCode();
              parentErrorMessage = AgentExceptionKey.LOADPLAN_TIMEOUT_ERROR
                  .getLocalizedMessage(String.valueOf(parentStep));
              causeMsg = null;
            }
          }
        }
        else if ((eMessage = parallelStepError(parentStep.id)) != null)
        {
          parentAllowsNewSessions = canStartNewSessions(parentStep);

          if (parentStatus == LoadPlanRun.Status.E)
          {
            if (!exceptionStepComplete)
            {
              parentReturnCode = AgentExceptionKey.LOADPLAN_PARALLEL_STEP_ERROR.getStringErrorCode();
              parentErrorMessage = eMessage;
            }

          }
        }
        else
        // this step has neither timed out nor a parallel step error

        {
          // Fallback order: a timed-out ancestor, then a parallel ancestor in error, otherwise the
          // run was stopped.
          if (parentStatus == LoadPlanRun.Status.E)
          {
            if (!exceptionStepComplete)
            {
              LoadPlanInstance.Step ancestorStep = findTimedOutAncestor(parentStep);
              if (ancestorStep != null)
              {
                parentReturnCode = AgentExceptionKey.LOADPLAN_TIMEOUT_PARENT_ERROR
                    .getStringErrorCode();
                parentErrorMessage = AgentExceptionKey.LOADPLAN_TIMEOUT_PARENT_ERROR
                    .getLocalizedMessage(String
                        .valueOf(ancestorStep), String
                        .valueOf(parentStep));
              }
              else if((ancestorStep = findParallelStepInErrorAncestor(parentStep)) != null)
              {
                parentReturnCode = AgentExceptionKey.LOADPLAN_PARALLEL_STEP_PARENT_ERROR.getStringErrorCode();
                parentErrorMessage = AgentExceptionKey.LOADPLAN_PARALLEL_STEP_PARENT_ERROR.getLocalizedMessage(String.valueOf(ancestorStep), String.valueOf(parentStep));               
              }
              else
              {
                parentReturnCode = AgentExceptionKey.LOADPLAN_STOPPED_ERROR
                    .getStringErrorCode();
                parentErrorMessage = AgentExceptionKey.LOADPLAN_STOPPED_ERROR
                    .getLocalizedMessage();
              }

              causeMsg = null;
            }

          }
        }
      }

      // compute the message now
      // at this point, the parentStep errorMessage/ReturnCode have taken 
      // into account any exception/timeout/parallel_step_error

      if (!SnpsStringTools.isEmpty(parentErrorMessage))
      {
        // Messages chain up the tree. For example, "timeout on B" with cause "X" becomes "timeout
        // on B\nX". causeMsg is always replaced, even by null, before the next ancestor.
        if (!SnpsStringTools.isEmpty(causeMsg))
        {
          parentErrorMessage = parentErrorMessage + "\n" + causeMsg;
        }
      }
      causeMsg = parentErrorMessage; // remember this for the next parent!

      // 1. possible exception block that has to be handled.
      if (parentStatus == LoadPlanRun.Status.E
          && parentStep.exceptionStep != null
          && !exceptionStepComplete && parentAllowsNewSessions)
          
      {
        // The step with the EXCEPTION clause is logged as R because it stays running while its
        // handler executes.
        r.logContainerStepCompleted(lpId, runNo,
            parentStep.id, LoadPlanRun.Status.R, this.exPathId,
            parentReturnCode, parentErrorMessage);

        notifyExceptionHandlerStart(parentStep.exceptionStep, parentStep,
            parentErrorMessage);
        exPathId = parentStep.id; // remember id of step that has the "EXCEPTION" clause

        return new CFDSResult(parentStep.exceptionStep);

      }

      // 2. otherwise, possibly ignore the error and keep going
      if (shouldIgnoreError(parentStatus, parentStep, parentReturnCode))
      {
        // An ignored error lets the ancestor complete as D and stops the cause message from
        // propagating further.
        parentStatus = LoadPlanRun.Status.D;

        causeMsg = null; // the error is ignored, clearing out the causeMsg
      }

      parentStep.keywords = sloadPlanInstrumenter.doInstrument(
          r.getConnection(),
          "INSTR_BEFORE_STEP_COMPLETE_LOGGED", parentStep.keywords);
      
      if (exceptionStepComplete)
      {
    	  // update the given step after the exception handler finishes
          r.updateStepAfterExceptionHandler(lpId, parentStep.id, runNo, parentStatus);
      }
      else
      {
          r.logContainerStepCompleted(lpId, runNo,
                  parentStep.id, parentStatus, this.exPathId, parentReturnCode,
                  parentErrorMessage);
      }

      currentRun.updateStatus(parentStep.id, exPathId, parentStatus);

      notifyStepEnd(parentStep, this.exPathId, parentStatus);
      // The flag applies only to the guarded step itself, so it is reset before moving to the next
      // ancestor.
      exceptionStepComplete = false;

      status = parentStatus;
      childStep = parentStep;
      parentStep = parentStep.parent;
    }

    return new CFDSResult(new RootStepStatus(status, parentReturnCode,
        parentErrorMessage));

  }

  /**
   * Exactly one field is set: either the next step to run or the root status. toString uses
   * whichever is present.
   */
  private static final class CFDSResult
  {
    LoadPlanInstance.Step firstDependentStep;

    RootStepStatus rootStepStatus;

    CFDSResult(LoadPlanInstance.Step step)
    {
      this.firstDependentStep = step;
    }

    CFDSResult(RootStepStatus status)
    {
      this.rootStepStatus = status;
    }

    public String toString()
    {
      return ((firstDependentStep == null) ? rootStepStatus.toString()
          : firstDependentStep.toString());
    }
  }

  /**
   * nextRunnableChild indexes the children list of a serial step with status R. firstErrorChild is
   * read for a parallel step in E to fetch the cause message.
   */
  static class ParentStatus
  {
    LoadPlanRun.Status status;

    String returnCode;

    String errorMessage;

    int nextRunnableChild;

    LoadPlanInstance.Step firstErrorChild;
  }

  private static class RootStepStatus
  {
    LoadPlanRun.Status status;

    String returnCode;

    String errorMessage;

    RootStepStatus(LoadPlanRun.Status status, String returnCode,
        String errorMessage)
    {
      this.status = status;
      this.returnCode = returnCode;
      this.errorMessage = errorMessage;
    }

    public String toString()
    {
      return this.status.toString();
    }
  }


  /**
   * Shared by all processors and created when the class loads. It is applied to step keywords just
   * before a container completion is logged.
   */
  private static ILoadPlanInstrumenter sloadPlanInstrumenter = getLoadPlanInstrumenter();

  /**
   * Notify the start of a step
   * 
   * @param step
   *            The current Step for which an event is being sent.
   * @param pExPathId
   *            The exception handler ID, for chaining nested handlers
   */
  private void notifyStepStart(LoadPlanInstance.Step step, long pExPathId)
  {
    AgentTracker.notify(new OdiLoadplanMessage(r
        .getWorkRepositoryName(), lp.loadPlanName,
        String.valueOf(lpId), String.valueOf(runNo),
        AgentEventKey.ODI_AGENT_LOADPLAN_STEP_START, AgentTracker
            .getAgentName(), lp.loadPlanName, String.valueOf(lpId),
        String.valueOf(runNo), r.getWorkRepositoryName(),
        getStepNameWithCauseStep(step, pExPathId)));
  }

  /**
   * Notify an error to the Agent Tracker
   * 
   * @param step
   *            The current Load Plan step instance.
   * @param errorText
   *            The text of the error.
   */
  private void notifyStepError(LoadPlanInstance.Step step, String errorText)
  {
    AgentTracker.notify(new OdiLoadplanMessage(r
        .getWorkRepositoryName(), lp.loadPlanName,
        String.valueOf(lpId), String.valueOf(runNo),
        AgentEventKey.ODI_AGENT_SESSION_ERROR, AgentTracker
            .getAgentName(), errorText));
  }

  /**
   * Notify the end of a step
   * 
   * @param step
   *            The current Step for which an event is being sent.
   * @param pExPathId
   *            identifies the closest exception step handling above the step
   * @param status
   *            The status of the step
   */
  private void notifyStepEnd(LoadPlanInstance.Step step, long pExPathId,
      LoadPlanRun.Status status)
  {
    AgentTracker.notify(new OdiLoadplanMessage(r
        .getWorkRepositoryName(), lp.loadPlanName,
        String.valueOf(lpId), String.valueOf(runNo),
        AgentEventKey.ODI_AGENT_LOADPLAN_STEP_END, AgentTracker
            .getAgentName(), lp.loadPlanName, String.valueOf(lpId),
        String.valueOf(runNo), r.getWorkRepositoryName(),
        getStepNameWithCauseStep(step, pExPathId), status.toString()));
  }

  /**
   * A pExPathId of zero or less means no enclosing handler. For example, step B running under the
   * handler of step A is shown as "[A]...B".
   */
  private String getStepNameWithCauseStep(LoadPlanInstance.Step step, long pExPathId)
  {
    LoadPlanInstance.Step causeStep = (pExPathId <= 0) ? null : lp
        .getStep(pExPathId);

    return ((causeStep == null) ? ""
        : ("[" + String.valueOf(causeStep) + "]..."))
        + String.valueOf(step);
  }

}
