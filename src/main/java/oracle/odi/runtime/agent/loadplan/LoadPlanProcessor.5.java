package oracle.odi.runtime.agent.loadplan;
import com.torrorix.dwg.dbobj.SnpSession;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.dms.OdiDmsUtil;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.instrumentation.ILoadPlanInstrumenter;
import oracle.odi.runtime.agent.scheduler.AgentScheduleManager;
import oracle.odi.runtime.agent.support.OdiRepositoryUtil;

public class LoadPlanProcessor {
    /**
     * Created once when the class is loaded and shared by all processors.
     */
    private static ILoadPlanInstrumenter sloadPlanInstrumenter = getLoadPlanInstrumenter();
    private final RepositoryUtil r;
    private final OdiRepositoryUtil odiRepUtil;
    
    // When true, the parent step status is computed from its last child
    private boolean retry = false;
    // When true, the parent step status is computed from its last child
    private boolean continueLP;
    
    private final LoadPlanInstance lp;
    private final long lpId;
    private long exPathId;
    private final long runNo;
    private LoadPlanRun currentRun;
    private final AgentScheduleManager agentScheduler;
    private final OdiInstance odiInst;
    private final IAgentCredentialProvider agentCredProvider;

    private final ISessionInformation sessInfo;

    // Either the first dependent step to continue with, or the status of the root step
    private static final class CFDSResult {
        LoadPlanInstance.Step firstDependentStep;
        RootStepStatus rootStepStatus;

        CFDSResult(LoadPlanInstance.Step step) {
            firstDependentStep = step;
        }

        CFDSResult(RootStepStatus status) {
            rootStepStatus = status;
        }

        /**
         * Assumes at least one field is set; with both null this throws NullPointerException.
         */
        @Override
        public String toString(){
            return firstDependentStep == null ? rootStepStatus.toString() : firstDependentStep.toString();
        }
    }

    /**
     * Final status of the root step, returned up to StartAllScenariosFromStep when the walk
     * reaches the root.
     */
    private static class RootStepStatus {
        LoadPlanRun.Status status;
        String returnCode;
        String errorMessage;
        
        RootStepStatus(LoadPlanRun.Status status,
                       String returnCode, String errorMessage) {
            this.status = status;
            this.returnCode = returnCode;
            this.errorMessage = errorMessage;
        }

        @Override
        public String toString(){
            return status.toString();
        }
    }

    // Result of AddRunnableScenarios: whether something was added and the resulting step status
    private static class ARSR {
        boolean added;
        LoadPlanRun.Status status;

        public ARSR(boolean pAdded, LoadPlanRun.Status pStatus) {
            added = pAdded;
            status = pStatus;
        }

        /**
         * The no-argument form leaves added false and status null.
         */
        public ARSR() {}
    }

    static class VariableRefreshResult {
        public Timestamp startDate;
        public String value;
        public LoadPlanRun.Status status;
        public String varName;
        public String message;
        public int returnCode;
        public String transformedText;
        public Timestamp endDate;
        public boolean logValueFromPrevRun;
    }

    static class ParentStatus {
        LoadPlanRun.Status status;
        String returnCode;
        String errorMessage;
        int nextRunnableChild;
        LoadPlanInstance.Step firstErrorChild;
    }

    // Starts the scenarios runnable from the given step; invocation errors are handled
    // under the lock and the selection is repeated until no error is left.
    private RootStepStatus StartAllScenariosFromStep(LoadPlanInstance.Step mainStep) {
        // The log attribute is set only when a step is given.
        if(mainStep != null) {
            OdiDmsUtil.setLogAttribute(OdiDmsUtil.RuntimeLogAttribute.LoadPlanStep,
                                   mainStep.name);
        }
        List<ExecutableStep> runnableSteps = new ArrayList<ExecutableStep>();
        List<StepInvocationError> errors = new ArrayList<StepInvocationError>();
        RootStepStatus rootStatus = SelectNextRunnableScenarios(mainStep, runnableSteps, errors);
        // Loops until the root status is known or a round of starts produces no invocation error.
        while(rootStatus == null) {
            StartScenarioSteps(runnableSteps, errors);
            if(errors.size() == 0) {
                break;
            }
            // Committing releases the lock, so everything logged while starting scenarios is
            // persisted before the lock is taken again.
            r.releaseLockByCommit();
            // The steps in this list were already started; HandleInvocationErrors refills it with
            // whatever must be started in the next round.
            runnableSteps.clear();
            r.acquireLock(lpId);
            // This local variable shadows the field. The run reloaded under the new lock is passed
            // to setCurrentRun, and the following walks read that run rather than the one held
            // before the commit.
            LoadPlanRun currentRun = r.loadLPRunForUpdateInLock(lpId, runNo);
            setCurrentRun(currentRun);
            rootStatus = HandleInvocationErrors(errors, runnableSteps);
            // Errors are cleared after handling so that the next StartScenarioSteps call reports
            // only new failures.
            errors.clear();
        }
        return rootStatus;
    }

    // Walks from the given step to its dependent steps until runnable scenarios are found
    // or the root step status is known.
    private RootStepStatus SelectNextRunnableScenarios(LoadPlanInstance.Step step,
                                 List<ExecutableStep> runnableSteps,
                                 List<StepInvocationError> errors) {
        ARSR addRSResult = new ARSR();
        LoadPlanInstance.Step curStep = step;
        addRSResult = AddRunnableScenarios(curStep, runnableSteps, errors);
        while(!addRSResult.added) {
            CFDSResult result = ComputeFirstDependentStep(curStep, addRSResult.status, null, null);
            if(result != null) {
                if(result.rootStepStatus != null) {
                    return result.rootStepStatus;
                }
                // Checked only when assertions are enabled.
                assert result.firstDependentStep != null;
                curStep = result.firstDependentStep;
                addRSResult = AddRunnableScenarios(curStep, runnableSteps, errors);
                continue;
            }
            // A null result ends the walk with what has been collected; returning null tells the
            // caller to start the collected steps.
            addRSResult.added = true;
        }
        return null;
    }
    
    // Adds the runnable scenario steps found below the given step and returns
    // whether something was added together with the resulting step status.
    private ARSR AddRunnableScenarios(LoadPlanInstance.Step step, 
                                 List<ExecutableStep> runnableSteps,
                                 List<StepInvocationError> errors) {
        OdiDmsUtil.setLogAttribute(OdiDmsUtil.RuntimeLogAttribute.LoadPlanStep,
                               step.name);
        boolean added = false;
        LoadPlanRun.Status statusResult = LoadPlanRun.Status.R;
        ARSR addRSResult = new ARSR(added, statusResult);
        if(step.type == LoadPlanInstance.Step.Type.RS) {
            LoadPlanRun.Status status = currentRun.getStatus(step.id, exPathId);
            LoadPlanRun.Step.SessionInfo sessInfo = currentRun.getSessionInfo(step.id, exPathId);
            // No status on this execution path means the scenario has never been started.
            if(status == null) {
                runnableSteps.add(new ExecutableStep(step, exPathId));
                added = true;
            } else {
                if(status.equals(LoadPlanRun.Status.W)) {
                    // Reconcile with the session that may already have been launched for this step
                    String lpSummaryString = encodeLPSummaryString(step.id);
                    Long sessNo = r.getSessNoOfScenStepLaunched(step.scenarioName,
                                                                             step.scenarioVersion,
                                                                             lpSummaryString);
                    if(sessNo != null) {
                        SnpSession session = odiRepUtil.getSession(sessNo);
                        // A deleted session is given status "E". The session == null branch of the
                        // error case below is reached only when that string equals
                        // STATUS_ERROR_CODE; otherwise the step is treated as still running.
                        String sessStatus = session != null ? session.getSessStatus() : "E";
                        if(SnpSession.STATUS_DONE_CODE.equals(sessStatus) ||
                           SnpSession.STATUS_WARNING_CODE.equals(sessStatus)) {
                            // the session has terminated: the step is done
                            r.logScenStepCompleted(lpId, step.id, runNo, 
                                                                LoadPlanRun.Status.D,
                                                                exPathId, sessNo);
                            currentRun.updateStatus(step.id, exPathId, LoadPlanRun.Status.D);
                            //Notify the listener about the step end
                            notifyStepEnd(step, exPathId, LoadPlanRun.Status.D);
                            // A finished session lets the walk continue past this step with status
                            // D.
                            added = false;
                            statusResult = LoadPlanRun.Status.D;
                        } else if(SnpSession.STATUS_ERROR_CODE.equals(sessStatus)) {
                            // the session failed or was deleted: report an invocation error
                            String errorText = null;
                            String errorCode = null;
                            if(session != null) {
                                try {
                                    errorCode = session.getSessRc();
                                    errorText = session.getErrorMessage();
                                }  catch (Exception e) {
                                    // Failures reading the session are wrapped in an unchecked
                                    // exception and abort the walk.
                                    throw new OdiRuntimeException(e);
                                }
                            } else {
                                // The exception is built only to obtain an error code and a
                                // localized message; it is not thrown.
                                OdiAgentException ex = new OdiAgentException(AgentExceptionKey.LOADPLAN_SESS_DELETED_ERROR, 
                                                                             "" + sessNo, 
                                                                             "" + step, 
                                                                             "" + lpId, 
                                                                             "" + runNo);
                                errorCode = ex.getStringOdiErrorCode();
                                errorText = ex.getLocalizedMessage();
                            }
                            // Notify the listener about the step error
                            notifyStepError(step, errorText);
                            // The step is set to R rather than E; the failure is carried by the
                            // queued StepInvocationError.
                            currentRun.updateStatus(step.id, exPathId, LoadPlanRun.Status.R);
                            errors.add(new StepInvocationError(step, errorCode, errorText, exPathId, null, sessNo));
                            // added is true so the parent is not completed while the error is
                            // pending.
                            added = true;
                        } else { // session still running
                            notifyStepStart(step, exPathId);
                            r.logScenarioStepStarted(lpId, runNo, 
                                                                             step.id, exPathId, sessNo);
                            currentRun.updateStatus(step.id, exPathId, LoadPlanRun.Status.R);
                            added = true;
                        }
                    } else {
                        // no session found: run the step again, it is already logged
                        runnableSteps.add(new ExecutableStep(step, exPathId, true /*bStepLogged*/));
                        added = true;
                    }
                } else if(isCompleted(step, exPathId)) {
                    added = false;
                    statusResult = currentRun.getStatus(step.id, exPathId);
                } else if(status.equals(LoadPlanRun.Status.R) && sessInfo != null && sessInfo.sessNo > 0) {
                    SnpSession session = odiRepUtil.getSession(sessInfo.sessNo);
                    String sessStatus = session != null ? session.getSessStatus() : "E";
                    if(SnpSession.STATUS_DONE_CODE.equals(sessStatus) ||
                       SnpSession.STATUS_WARNING_CODE.equals(sessStatus)) {
                        // the session has terminated: the step is done
                        r.logScenStepCompleted(lpId, step.id, runNo, 
                                                            LoadPlanRun.Status.D,
                                                            exPathId, sessInfo.sessNo);
                        currentRun.updateStatus(step.id, exPathId, LoadPlanRun.Status.D);
                        //Notify the listener about the step end
                        notifyStepEnd(step, exPathId, LoadPlanRun.Status.D);
                        added = false;
                        statusResult = LoadPlanRun.Status.D;
                    } else if(SnpSession.STATUS_ERROR_CODE.equals(sessStatus)) {
                        // the session failed or was deleted: report an invocation error
                        String errorText = null;
                        String errorCode = null;
                        if(session != null) {
                            try {
                                errorCode = session.getSessRc();
                                errorText = session.getErrorMessage();
                            }  catch (Exception e) {
                                throw new OdiRuntimeException(e);
                            }
                        } else {
                            OdiAgentException ex = new OdiAgentException(AgentExceptionKey.LOADPLAN_SESS_DELETED_ERROR, 
                                                                         "" + sessInfo.sessNo, 
                                                                         "" + step, 
                                                                         "" + lpId, 
                                                                         "" + runNo);
                            
                            errorCode = ex.getStringOdiErrorCode();
                            errorText = ex.getLocalizedMessage();
                        }
                        // Notify the listener about the step error
                        notifyStepError(step, errorText);
                        errors.add(new StepInvocationError(step, errorCode, errorText, exPathId, null, sessInfo.sessNo));
                        added = true;
                    } else { // session still running
                        added = true;
                    }
                } else if(status.equals(LoadPlanRun.Status.R)) {
                    // running without a session: report the recorded error
                    String returnCode = currentRun.getReturnCode(step.id, exPathId);
                    String errorMsg = currentRun.getErrorMessage(step.id, exPathId);
                    errors.add(new StepInvocationError(step, returnCode, errorMsg, exPathId, 
                                                       null, true));
                    added = true;
                }
            }
        } else {
             // A root step that does not need to run counts as done without being logged.
             if(lp.rootStep == step && !needsToRunWithLogging(step, true)) {
                added = false;
                statusResult = LoadPlanRun.Status.D;
            } else {
                LoadPlanRun.Status status = currentRun.getStatus(step.id, exPathId);
                if(isCompleted(step, exPathId)) {
                    statusResult = currentRun.getStatus(step.id, exPathId);
                    addRSResult.added = false;
                    addRSResult.status = statusResult;
                    return addRSResult;
                }
                else if(status == LoadPlanRun.Status.R) {
                    String errorCode = currentRun.getReturnCode(step.id, exPathId);
                    String errorMessage = currentRun.getErrorMessage(step.id, exPathId);
                    if((errorCode != null && errorCode.length() > 0) ||
                       (errorMessage != null && errorMessage.length() > 0)) {
                        if (step.stepVar != null) {
                            // We have to retry variables and deal with them
                            List<VariableRefreshResult> variableUpdates = 
                                new ArrayList<VariableRefreshResult>();
                            // The step's own error is queued only when refreshVariables returns
                            // true.
                            if(refreshVariables(step, errors, variableUpdates)) {
                                errors.add(new StepInvocationError(step, errorCode, errorMessage, exPathId, variableUpdates));
                            }
                        } else {
                            errors.add(new StepInvocationError(step, errorCode, errorMessage, exPathId, null));
                        }
                        // statusResult is still R here, so the caller sees a pending running step.
                        addRSResult.added = true;
                        addRSResult.status = statusResult;
                        return addRSResult;
                    }
                } else if(status == null) {
                    notifyStepStart(step, exPathId);
                    String executedSessKeywords = findKeywords(step);
                    r.logContainerStepStarted(lpId, runNo, step.id, exPathId, 
                                                                  executedSessKeywords);
                    // record the executed keywords on the running step
                    currentRun.updateExecutedSessKeywords(step.id, exPathId, executedSessKeywords);
                }

                // Reached on the first visit and when resuming a running step with no recorded
                // error. Both leave the step marked R before its children are walked.
                currentRun.updateStatus(step.id, exPathId, LoadPlanRun.Status.R);
                if (step.stepVar != null) {
                    // We have to retry variables and deal with them
                    List<VariableRefreshResult> variableUpdates = new ArrayList<VariableRefreshResult>();
                    // When refreshVariables returns false the children are not walked and the step
                    // stays running with added true. The refreshed values are recorded in both
                    // cases.
                    if(!refreshVariables(step, errors, variableUpdates)) {
                        updateVariables(step.id, variableUpdates);
                        addRSResult.added = true;
                        return addRSResult;
                    } else {
                        updateVariables(step.id, variableUpdates);
                    }
                }
                
                LoadPlanInstance.Step lastChild = null;
                LoadPlanRun.Status lastChildStatus = null;
                ARSR result = null;
                // select the runnable children according to the step type
                switch(step.type) {
                    case SE:
                        for(LoadPlanInstance.Step child : step.children) {
                            if(needsToRunWithLogging(child, step.restart == LoadPlanInstance.Step.Restart.SF)) {
                                result = AddRunnableScenarios(child, runnableSteps, errors);
                                added = result.added;
                                // save this step to later test the status (field set in ARSR and returned in result.status)
                                lastChild = child;
                                lastChildStatus = result.status;
                                // Serial children stop at the first one that added work or ended
                                // in E. A child that finished in D lets the loop move on to the
                                // next sibling.
                                if(added || (!added && lastChildStatus == LoadPlanRun.Status.E)) {
                                    // child is runnable now
                                    // or has already returned an error, no need to continue the loop
                                    break;
                                }
                            } 
                        }
                        break;
                    case PA:
                        for(LoadPlanInstance.Step child : step.children) {
                            if(needsToRunWithLogging(child, step.restart == LoadPlanInstance.Step.Restart.PF)) {
                                result = AddRunnableScenarios(child, runnableSteps, errors);
                                // Parallel children are all visited. The step counts as added if
                                // any one of them added work, and lastChild ends up as the last
                                // child in list order that needed to run.
                                added |= result.added;
                                // save this step to later test the status (field set in ARSR and returned in result.status)
                                lastChild = child;
                                lastChildStatus = result.status;
                            } 
                        }
                        break;
                    case EX:
                        // Only the first child is visited, and needsToRunWithLogging is not
                        // checked; an empty child list throws IndexOutOfBoundsException.
                        LoadPlanInstance.Step firstchild = step.children.get(0);
                        result = AddRunnableScenarios(firstchild, runnableSteps, 
                                                                     errors);
                        added = result.added;
                        lastChild = firstchild;
                        lastChildStatus = result.status;
                        break;
                    case CS:
                        // Case-When-Else structure
                        // get a value for the variable if any
                        String varValue = getVariableValue(step, step.var);
                        for(LoadPlanInstance.Step child : step.children) {
                            boolean foundWhenChild = false;
                            try {
                                foundWhenChild = 
                                    (child.type == LoadPlanInstance.Step.Type.CW && 
                                        evaluateCondition(child, varValue, step.var));
                            }catch(RepositoryDataConsistencyException rdce) {
                                // A repository inconsistency while evaluating a condition is
                                // reported on the case step itself, with added true and status E.
                                errors.add(new StepInvocationError(step, rdce.getStringOdiErrorCode(), rdce.getLocalizedMessage(), exPathId, null));
                                addRSResult.added = true;
                                addRSResult.status = LoadPlanRun.Status.E;
                                return addRSResult;
                            }
                            if(!foundWhenChild && child.type != LoadPlanInstance.Step.Type.CE) {
                                continue;
                            }
                            if(needsToRunWithLogging(child, false)) {
                                result = AddRunnableScenarios(child, runnableSteps, errors);
                                added = result.added;
                                // save this step to later test the status (field set in ARSR and returned in result.status)
                                lastChild = child;
                                lastChildStatus = result.status;
                            }
                            // At most one branch is taken: the first CW whose condition holds, or
                            // the first CE met in list order, even if that child does not need to
                            // run.
                            break;
                        }
                        break;
                    case CW:
                    case CE:
                        firstchild = step.children.get(0);
                        if(needsToRunWithLogging(firstchild, true)) {
                            result = 
                                AddRunnableScenarios(firstchild, runnableSteps, errors);
                            added = result.added;
                            // save this step to later test the status (field set in ARSR and returned in result.status)
                            lastChild = firstchild;
                            lastChildStatus = result.status;
                        }
                        break;
                    case RS:
                        AgentLogger.getLogger().log(Level.SEVERE, 
                                                    "The parent step cannot be a RunScenario step");
                        throw new IllegalStateException();
                    default:
                        AgentLogger.getLogger().log(Level.SEVERE, 
                                                    "Unknown step type " + step.type.toString());
                        throw new IllegalStateException();
                  }

                  // when no child was added, compute and log the completion of this step
                  if(!added) {
                      LoadPlanRun.Status stepStatus = LoadPlanRun.Status.D;
                      String stepReturnCode = null;
                      // Without retry or continueLP, or when no child was visited, a completed
                      // container is logged as D whatever its children's statuses.
                      if((retry || continueLP) && step.children != null && step.children.size() >= 1
                              && lastChild != null && lastChildStatus != null) {
                          ParentStatus parStatus = computeParentStatus(step, lastChild, lastChildStatus);
                          stepStatus = parStatus.status;
                          stepReturnCode = parStatus.returnCode;
                      }
                      LoadPlanRun.Status statusToLog = stepStatus;
                      if (stepStatus == LoadPlanRun.Status.E) {
                          // Instrumentation runs only for a failing step without an exception
                          // step, and before the completion is logged.
                          if (step.exceptionStep == null) {
                              //instrument
                              step.keywords =
                                      
                                          sloadPlanInstrumenter.doInstrument(r.getConnection(),
                                                                             "INSTR_BEFORE_STEP_COMPLETE_LOGGED",
                                                                             step.keywords);
                          }
                          // a step with an exception step stays running
                          statusToLog = (step.exceptionStep == null) ? LoadPlanRun.Status.E : LoadPlanRun.Status.R;
                          
                      } 
                      r.logContainerStepCompleted(lpId, runNo, step.id, 
                                               statusToLog, exPathId, 
                                               stepReturnCode, null);
                      currentRun.updateStatus(step.id, exPathId, statusToLog);
                      //Notify the listener about the step end
                      notifyStepEnd(step, exPathId, statusToLog);
                      // This is stepStatus, not statusToLog, so a failing step with an exception
                      // step returns E while it is recorded as R.
                      statusResult = stepStatus;
                  } else {
                      // A timeout is scheduled only for a container that still has pending work.
                      // It runs under the name of the currently authenticated user.
                      if(step.timeout > 0) {
                          // schedule the timeout of this step
                          String odiUser = odiInst.getSecurityManager().getCurrentAuthentication().getUserName();
                          OdiRepositoryUtil.
                      addTimerForLPStep(agentScheduler,
                                        odiInst.getWorkRepository().getName(),
                                        new LoadPlanTimeoutTaskFactory(encodeLPSummaryString(step.id),
                                                                       odiUser,
                                                                       null,
                                                                       sessInfo,
                                                                       agentScheduler,
                                                                       odiInst,
                                                                       agentCredProvider),
                                        step.timeout);
                      }
                  }
            }
        }
        addRSResult.added = added;
        addRSResult.status = statusResult;
        return addRSResult;
    }
    
    /**
     * A scenario step queued for starting; stepLogged is true when its start has already been
     * logged.
     */
    private static class ExecutableStep {
        LoadPlanInstance.Step step;
        long handlerForStepId;
        boolean stepLogged = false;

        /**
         * Callers here pass the execution path id as handlerForStepId.
         */
        ExecutableStep(LoadPlanInstance.Step step, long handlerForStepId) {
            this.step = step;
            this.handlerForStepId = handlerForStepId;
        }

        ExecutableStep(LoadPlanInstance.Step step, long handlerForStepId, 
                       boolean bStepLogged) {
            this.step = step;
            this.handlerForStepId = handlerForStepId;
            this.stepLogged = bStepLogged;
        }

        public String toString() {
            return step.toString();
        }
    }
    
    // Orders steps by descending priority
    static class PriorityComparator implements Comparator<ExecutableStep> {
        public int compare(ExecutableStep s1, ExecutableStep s2) {
            // Higher priority sorts first, and equal priorities compare as 0. For priorities 5 and
            // 2, compare returns -1, so the step with priority 5 runs first.
            return (s1.step.priority == s2.step.priority) ? 0 :
                   ((s1.step.priority > s2.step.priority) ? -1 : 1);
       }        
    }  
}
