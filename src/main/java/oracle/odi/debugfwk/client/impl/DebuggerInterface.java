/*
 * Drives the client side of debugging one session. The constructor starts an event-handler thread.
 * Once a broker is set and connected, that thread takes events from the EventQueue and dispatches
 * them by type to handlers, which update the thread, stage and variable state held by
 * DebugStateManager. Requests travel the other way: the create*Request methods build a request for
 * an action id, or return null when the id or the thread's state does not fit. sendMessage then
 * sends it through the broker and folds data responses back into the same state. With the
 * one-argument constructor mBroker starts null, and checkState rejects requests until a connected
 * broker is present.
 */
package oracle.odi.debugfwk.client.impl;

import java.net.InetAddress;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import javax.management.Notification;

import oracle.odi.debugfwk.client.api.IDebuggerInterface;
import oracle.odi.debugfwk.client.api.IExecutionThread;
import oracle.odi.debugfwk.client.api.message.IClientMessageBroker;
import oracle.odi.debugfwk.client.api.request.IEventRequestManager;
import oracle.odi.debugfwk.client.api.request.IRequest;
import oracle.odi.debugfwk.client.api.response.IDataResponse;
import oracle.odi.debugfwk.client.api.response.IResponse;
import oracle.odi.debugfwk.client.impl.message.RemoteAgentMessageBroker;
import oracle.odi.debugfwk.client.impl.request.BreakpointRequest;
import oracle.odi.debugfwk.client.impl.request.CodeChangeRequest;
import oracle.odi.debugfwk.client.impl.request.GetExecutionStagesRequest;
import oracle.odi.debugfwk.client.impl.request.GetThreadsRequest;
import oracle.odi.debugfwk.client.impl.request.GetVariablesRequest;
import oracle.odi.debugfwk.client.impl.request.JDBCDataRequest;
import oracle.odi.debugfwk.client.impl.request.ResumeRequest;
import oracle.odi.debugfwk.client.impl.request.SetVariableRequest;
import oracle.odi.debugfwk.client.impl.request.StepRequest;
import oracle.odi.debugfwk.client.impl.request.SuspendRequest;
import oracle.odi.debugfwk.core.ILocation;
import oracle.odi.debugfwk.core.api.bean.IExecutionStageBean;
import oracle.odi.debugfwk.core.api.bean.IThreadBean;
import oracle.odi.debugfwk.core.api.bean.IVariableBean;
import oracle.odi.debugfwk.core.api.event.IBreakpointEvent;
import oracle.odi.debugfwk.core.api.event.IEvent;
import oracle.odi.debugfwk.core.api.event.ISessionEndEvent;
import oracle.odi.debugfwk.core.api.event.IStatefulEvent;
import oracle.odi.debugfwk.core.api.event.IThreadBeginEvent;
import oracle.odi.debugfwk.core.api.event.IThreadEndEvent;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;
import oracle.odi.debugfwk.core.api.event.impl.ChildSessionInitiatedEvent;
import oracle.odi.debugfwk.core.internal.ExecutionThreadKey;
import oracle.odi.debugfwk.core.internal.json.JSONDeserializer;
import oracle.odi.debugfwk.core.internal.response.ErrorResponse;
import oracle.odi.debugfwk.core.internal.response.GetCurrentExecutionStagesResponse;
import oracle.odi.debugfwk.core.internal.response.GetThreadsResponse;
import oracle.odi.debugfwk.core.internal.response.GetVariablesResponse;
import oracle.odi.debugfwk.core.internal.response.JDBCDataResponse;
import oracle.odi.debugfwk.core.internal.response.ResumeResponse;
import oracle.odi.debugfwk.core.internal.response.SetVariableResponse;
import oracle.odi.debugfwk.core.internal.state.IBreakpoint;
import oracle.odi.debugfwk.core.internal.state.ICode;
import oracle.odi.debugfwk.core.internal.state.IExecutionStage;
import oracle.odi.debugfwk.server.InternalAgentDebugService;
import oracle.odi.debugfwk.server.logging.AgentDebuggerLogger;

/**
 * Client-side debugger for a single session. Retrieves events from the
 * event queue on its own thread and sends requests through the message broker.
 **/

public abstract class DebuggerInterface implements IDebuggerInterface, Runnable {

    /**
     * The client's copy of the session's threads, their stages and the known variables. Both the
     * event handlers and sendMessage write to it, and createSetVariableRequest reads its
     * variables.
     */
    private DebugStateManager  mStateManager;

    /**
     * Drained only by run on the event-handler thread. Closed by sessionEnded, after which remove
     * throws.
     */
    private EventQueue   mEventQueue;

    /**
     * Holds the event-handler thread, so interrupting the group breaks that thread out of a
     * blocking remove.
     */
    private ThreadGroup mDebuggerInstanceThreadGroup;

    /**
     * Null until the JMX constructor or a subclass sets it. run, checkState and disconnect all
     * read it.
     */
    protected IClientMessageBroker mBroker;

    /**
     * Passed into every request built here and used as the argument of the log messages.
     */
    protected long      mSessId;

    /**
     * Set only by the JMX constructor, otherwise null, and handed as is to the broker's connect.
     */
    private String      mUser;

    private Thread      mEventHandlerThread;

    /**
     * Volatile so that a write from disconnect or sessionEnded is seen by the loop in run. Once it
     * is true, the inner loop exits and run returns.
     */
    private volatile boolean stopEventHandlerThread = false;

    /**
     * Static and created once per class load, so all debugger instances loaded by the same class
     * loader share one client id.
     */
    protected static final String CLIENT_ID = UUID.randomUUID().toString();

    /**
     * Physical agent name for the in-process agent. childInitiated treats it the same as a null or
     * empty name.
     */
    private static final String INTERNAL_AGENT_ID = "Internal";
    
      /*- Message Type Constants -*/
    /* RESUME_ID : Represents resuming execution */
    public static final int RESUME_ID = 1;

    /* SUSPEND_ID : Represents suspending execution */
    public static final int SUSPEND_ID = 2;

    /**
     * Action ids for the create*Request methods, matched by equality only. GET_THREADS_ID,
     * GET_STAGES_ID and GET_VARIABLES_ID are accepted by createThreadBasedRequestMessage.
     */
    public static final int GET_THREADS_ID = 5;

    public static final int GET_STAGES_ID = 6;

    public static final int GET_VARIABLES_ID = 7;

    /**
     * Accepted only by createSetVariableRequest.
     */
    public static final int SET_VARIABLE_ID = 8;
    
    /**
     * Accepted only by createJDBCDataRequest, and there only when the current stage is a session
     * task.
     */
    public static final int JDBC_DATA_ID = 9;

    /* STEP Ids */

    public static final int STEP_INTO_ID = 21;

    /**
     * Distinct from STEP_INTO_ID, so createStepRequest builds the 306 step request for this id.
     */
    public static final int STEP_NEXT_ID = 22;

    /**
     * Each of these ids is mapped by createStepRequest to the ProtocolIds step type of the
     * matching name. Any other id given there yields null.
     */
    public static final int STEP_TO_END_THIS_STEP_ID = 23;

    public static final int STEP_TO_END_THIS_TASK_ID = 24;

    public static final int STEP_TO_BEGIN_NEXT_STEP_ID = 25;

    public static final int STEP_TO_BEGIN_NEXT_TASK_ID = 26;
    
    /**
     * Accepted only by createBreakpointRequest.
     */
    public static final int SET_RUNTIME_BREAKPOINT = 31;

    /**
     * Accepted only by createCodeChangeRequest.
     */
    public static final int SET_CODE = 41;


    /**
     * The event thread is started before mBroker is set; until a broker is set and connected,
     * run() spins without taking events.
     */
    public DebuggerInterface(long pSessId) {
        this.mSessId = pSessId;
        // The state manager and queue are built before the thread starts, so run never sees either
        // of them null.
        mStateManager = new DebugStateManager(this);
        mEventQueue = new EventQueue(this);
        mEventQueue.init();
        mDebuggerInstanceThreadGroup = new ThreadGroup("ODI debugger instance");
        // Start the thread for retrieving events.
        mEventHandlerThread = new Thread(mDebuggerInstanceThreadGroup, this, "Client-side event retriever thread");
        // The thread holds a reference to this object and runs until the stop flag is set, so the
        // object stays reachable for as long as the loop runs.
        mEventHandlerThread.start();
    }

    /**
     * A debugger of the session pSessId run by the agent pAgentName, reached as pUser through the
     * agent's JMX connector (pProtocol, pJMXHost, pJMXPort and pUrlPath as the agent's JMXUtil
     * gives them).
     */
    public DebuggerInterface(long pSessId, String pAgentName, String pJMXHost, int pJMXPort, String pUser,
                             String pPassword, String pUrlPath, String pProtocol) {
        this(pSessId);
        mUser = pUser;
        // mUser is set before the broker exists, so connect can pass it on. The broker is also
        // given this instance along with the credentials.
        mBroker = new RemoteAgentMessageBroker(this, pAgentName, pJMXHost, pJMXPort, pUser, pPassword, pUrlPath, pProtocol);
    }

    /**
     * Attaches to the session through the broker; the agent is asked again every two seconds
     * until pTimeout seconds have passed. pInterval is not used: the broker keeps its own.
     */
    @Override
    public void connect(long pTimeout, long pInterval) {
        // The broker is initialised and started before it is asked to connect.
        mBroker.init();
        mBroker.start();
        try {
            // The local host name identifies the client machine to the agent, alongside clientId
            // and mUser.
            mBroker.connect(clientId(), InetAddress.getLocalHost().getHostName(), mUser, pTimeout);
        } catch (RuntimeException e) {
            // Unchecked exceptions pass through unchanged. Checked ones, such as
            // UnknownHostException from getLocalHost, are wrapped so that connect declares none.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Tells the agent when still connected (the broker then calls back here), then stops the event
     * thread.
     */
    @Override
    public void disconnect() {
        try {
            if (mBroker.isConnected()) {
                // This branch returns without touching the stop flag or the thread group, so the
                // event thread keeps running after this call returns.
                mBroker.disconnect(false);
                return;
            }
        } catch (Exception e) {
            // A failure while checking or disconnecting the broker is logged, and control falls
            // through to stop the event thread.
            AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.client.exception", e, Long.toString(mSessId));
        }
        // The flag is set before the interrupt. The interrupt breaks a blocking take with
        // InterruptedException, run logs it and re-enters the inner loop, and the loop then sees
        // the flag and returns.
        stopEventHandlerThread = true;
        mDebuggerInstanceThreadGroup.interrupt();
    }

    @Override
    public String clientId() {
        return CLIENT_ID;
    }

    public DebugStateManager stateManager() {
         return mStateManager;
    }

    @Override
    public String sessionId() {
        return Long.toString(mSessId);
    }

    @Override
    public EventQueue eventQueue() {
        return mEventQueue;
    }

    @Override
    public IEventRequestManager eventRequestManager() {
        checkState();
        return null;
    }

    public IClientMessageBroker getMessageBroker() {
        return mBroker;
    }
    
    @Override
    public ThreadGroup threadGroup() {
        return mDebuggerInstanceThreadGroup;
    }

    /**
     * When there is no broker or it is not connected, checkState throws RuntimeException instead
     * of returning an empty list.
     */
    @Override
    public List<IExecutionThread> threads() {
        checkState();
        return this.mStateManager.threads();
    }

    @Override
    public void run() {
        // The outer loop keeps a caught exception from ending the thread. After logging, control
        // re-enters the inner loop, which exits only when the stop flag is set.
        while (true) {
            try {
                while (!stopEventHandlerThread) {
                    // Only retrieve events once the client is connected.
                    if (mBroker != null && mBroker.isConnected()) {
                        // Blocks until an event arrives, because remove() waits with no time
                        // limit. A closed queue throws instead.
                        IEvent event = this.eventQueue().remove();
                        // Event type codes
                        switch (event.getEventType()) {
                            case ProtocolIds.EVENT_OR_REQ_TYPE_BREAKPOINT:
                                 breakPointHit(event);
                                 break;
                            case ProtocolIds.EVENT_OR_REQ_TYPE_SUSPEND:
                                 suspended(event);
                                 break;
                            case ProtocolIds.EVENT_OR_REQ_TYPE_STEP:
                                 stepped(event);
                                 break;
                            case ProtocolIds.EVENT_THREAD_BEGIN:
                                 // The casts rely on events of these types implementing the
                                 // matching interfaces. A mismatch raises ClassCastException,
                                 // which the outer catch logs.
                                 threadStarted((IThreadBeginEvent)event);
                                 break;
                            case ProtocolIds.EVENT_THREAD_END:
                                 threadEnded((IThreadEndEvent)event);
                                 break;
                            case ProtocolIds.EVENT_SESSION_END:
                                 sessionEnded((ISessionEndEvent)event);
                                 break;
                            case ProtocolIds.EVENT_CHILD_SESSION_INITIATED:
                                 childInitiated(event);
                                 break;
                            default:
                                 break;
                        }
                    }
                }
                // Reached only after the stop flag is set, and returning ends the thread.
                return;
            } catch (InterruptedException ie) {
                 AgentDebuggerLogger.log(Level.INFO, "agent.debugger.client.interruptedException", ie, Long.toString(mSessId));
            } catch (Exception e) {
                 AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.client.exception", e, Long.toString(mSessId));
            }
        }
    }

    @Override
    public void breakPointHit(IEvent pEvt) {
        try {
            // breakPointHit, stepped and suspended each take the thread bean from the event and
            // merge it into the stored thread map through updateThreadState. Breakpoint events are
            // cast to IBreakpointEvent, the other two to IStatefulEvent.
            IThreadBean threadBean = ((IBreakpointEvent)pEvt).getThreadBean();
            // Create the ODI Thread, if required, and update the state
            ClientObjectFactory.updateThreadState(this.eventQueue().debugger(), threadBean, this.stateManager().getThreads());
        } catch (Exception e) {
            // Errors are logged and swallowed, so a bad event does not end the event loop.
            AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.client.exception", e, Long.toString(mSessId));
        }
    }

    @Override
    public void sessionEnded(ISessionEndEvent pEvt) {
       try {
           // This handler is called from run on the event thread. After it returns, the inner loop
           // sees the stop flag and run returns.
           mDebuggerInstanceThreadGroup.interrupt();
           stopEventHandlerThread = true;
           // Closing clears pending events and makes later remove calls throw.
           this.mEventQueue.close();
           // disconnect(true) here contrasts with disconnect(), which passes false to the broker.
           this.mBroker.disconnect(true);
           this.mStateManager.close();
       } catch (InterruptedException ie) {
            // If any step throws, the steps after it are skipped and the failure is only logged.
            AgentDebuggerLogger.log(Level.INFO, "agent.debugger.client.interruptedException", ie, Long.toString(mSessId));
       } catch (Exception e) {
            AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.client.exception", e, Long.toString(mSessId));
      }
    }

    @Override
    public void stepped(IEvent pEvt) {
         try {
              IThreadBean threadBean = ((IStatefulEvent)pEvt).getThreadBean();
              // Create the ODI Thread, if required, and update the state
              ClientObjectFactory.updateThreadState(this.eventQueue().debugger(), threadBean, this.stateManager().getThreads());
         } catch (Exception e) {
          AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.client.exception", e, Long.toString(mSessId));
         }
    }

    @Override
    public void suspended(IEvent pEvt) {
         try {
              IThreadBean threadBean = ((IStatefulEvent)pEvt).getThreadBean();
              // Create the ODI Thread, if required, and update the state
              ClientObjectFactory.updateThreadState(this.eventQueue().debugger(), threadBean, this.stateManager().getThreads());
         } catch (Exception e) {
          AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.client.exception", e, Long.toString(mSessId));
         }
    }

    @Override
    public void threadStarted(IThreadBeginEvent pEvt) {
         try {
              IThreadBean threadBean [] = new IThreadBean[1];
              // The bean is wrapped in a one-element array because createThreadsState takes the
              // same array form that a threads response supplies.
              threadBean[0] = pEvt.getThreadBean();
              // Create the ODI Thread, if required, and update the state
              ClientObjectFactory.createThreadsState(this.eventQueue().debugger(), threadBean, this.stateManager().getThreads());
         } catch (Exception e) {
          AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.client.exception", e, Long.toString(mSessId));
         }
    }

    @Override
    public void threadEnded(IThreadEndEvent pEvt) {
        try {
            // The key is rebuilt from the event id, so it must equal the key the thread was stored
            // under. Clearing drops the thread's stages as well.
            stateManager().clearThreadAndStages(new ExecutionThreadKey(pEvt.getId()));
        } catch (Exception e) {
          AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.client.exception", e, Long.toString(mSessId));
         }
    }

    @Override
    public void childInitiated(IEvent pEvt) {
         // Three cases. If the id, URL and name are all null (or the name is empty or "Internal"),
         // a start listener is registered. If the id is null but a URL or another agent name is
         // given, nothing is done here. If the id is set, say "42", doConnectToChild runs at once
         // with the event's agent name, URL and "42".
         ChildSessionInitiatedEvent evt = (ChildSessionInitiatedEvent)pEvt;
         // There are a couple of cases to handle here.
         // One possibility is that for a remote agent, a new child session has been created that may or may not have started yet
         // or for the local agent, a new child session has been created that may or may not have started yet.
         // At this point, we don't really know if we are connecting to another remote agent,
         // starting an agent ourself (local agent) or we are just collocated with the parent session on the same agent
         if (evt.getChildSessionId() == null) {
             // The child session has not yet started.. we must be crossing an agent boundary, or it will be the same internal agent
             if (evt.getAgentURL() == null &&
                 (evt.getPhysicalAgentName() == null || "".equals(evt.getPhysicalAgentName()) || INTERNAL_AGENT_ID.equals(evt.getPhysicalAgentName()))) {
                 // The target agent parameters are null, denoting we are just going another level down in execution on the same agent
                 InternalAgentDebugService.getInstance().addChildSessionStartListener(sessionId(), clientId(), new ChildSessionStartNotificationListener() {
                         // Called when the internal agent reports that the child has started. The
                         // notification message carries the new session id.
                         @Override
                         public void handleNotification(Notification notification,
                                         Object handback) {
                             String sessId = notification.getMessage();
                             // Internal target agent
                             doConnectToChild(INTERNAL_AGENT_ID, null, sessId);
                         }
                 });
             }
         } else {
             // The child session id is already available, and we can just get the correct agent connection next
             doConnectToChild(evt.getPhysicalAgentName(), evt.getAgentURL(), evt.getChildSessionId());
         }
    }

    /**
     * Hook called from childInitiated. The base does nothing, so child sessions are followed only
     * when a subclass overrides it.
     */
    protected void doConnectToChild(String pPhysicalAgentName, String pAgentURL, String pSessionId) {
        // Can be overridden by subclasses
    }

    /**
     * Sends without step validation. The boolean result is discarded, so failures show only in the
     * log.
     */
    public void sendMessage(IRequest message, IExecutionStageBean pCurrExecStage) {
        sendMessage(message, pCurrExecStage, false);
    }

    /**
     * Returns false when a step transition is rejected or when sending throws. Otherwise it
     * returns true, even for an error reply, which only goes to handleErrorResponse.
     */
    public boolean sendMessage(IRequest message, IExecutionStageBean pCurrExecStage, boolean validate) {
        // checkState runs outside the try, so a missing or disconnected broker throws to the
        // caller instead of yielding false.
        checkState();
        try {
            if (message == null) {
              // Thrown inside the try, so a null message is logged and the method returns false.
              throw new RuntimeException(AgentDebuggerLogger.getLocalizedMessage("agent.debugger.null_request"));
            }
            // Only step requests are checked, and a request of step type must be a StepRequest for
            // the cast to succeed.
            if (validate && message.getRequestType() == ProtocolIds.EVENT_OR_REQ_TYPE_STEP) {
                if (! StepRequest.validateStepTransition(((StepRequest)message).getStepType(), pCurrExecStage)) {
                     AgentDebuggerLogger.log(Level.WARNING, "agent.debugger.client.send.invalid_step_transition",
                             new Object[]{Integer.valueOf(message.getRequestId()), Long.valueOf(message.getSessionId()),
                             Integer.valueOf(((StepRequest)message).getStepType()), pCurrExecStage.toString()});
                     return false;
                }
            }
            // The reply is dispatched first on its response type, then, for data replies, on the
            // data response type.
            IResponse response = getMessageBroker().send(message);
            // Response types: 1 = accepted, 2 = data, 3 = error
            if (response.getResponseType() == IResponse.Type.DATA_RESPONSE) {
                IDataResponse dataRes = (IDataResponse)response;
                // Each cast to a concrete response class relies on the data response type code
                // matching that class.
                if (dataRes.getDataResponseType() == ProtocolIds.THREADS_RESPONSE) {
                    GetThreadsResponse threadsResponse = (GetThreadsResponse) response;
                    IThreadBean receivedThreads[] = threadsResponse.getRunningThreads();

                    // update the current threads..
                    if (receivedThreads != null && receivedThreads.length > 0) {
                        ClientObjectFactory.createThreadsState(this.eventQueue().debugger(), receivedThreads, stateManager().getThreadsForUpdate());
                    }
                    // Logs every stored thread id at FINE after the update.
                    Iterator<IExecutionThread>  threadsItr = stateManager().threads().iterator();
                    while (threadsItr.hasNext()) {
                        IExecutionThread t = threadsItr.next();
                        AgentDebuggerLogger.log(Level.FINE, "ODI Thread : " + t.id());
                    }
                } else if (dataRes.getDataResponseType() == ProtocolIds.RESUME_RESPONSE) {
                    ResumeResponse resumeResponse = (ResumeResponse) response;
                    IThreadBean threadBean = resumeResponse.getThreadBean();
                    // Update the thread state with the resumed thread
                    ClientObjectFactory.updateThreadState(this.eventQueue().debugger(), threadBean, this.stateManager().getThreads());
                } else if (dataRes.getDataResponseType() == ProtocolIds.STAGES_RESPONSE) {
                    // Replace the stages held for the thread with the received ones
                    GetCurrentExecutionStagesResponse resp = (GetCurrentExecutionStagesResponse)response;
                    IExecutionStageBean [] stages = resp.getCurrentExecutionStages();
                    // A null stage array keeps the old stages. A non-null array, even an empty
                    // one, first clears the thread's stages, so an empty array leaves the thread
                    // with none.
                    if (stages != null) {
                        IThreadBean thread = resp.getThread();
                        // Stages are then added in array order, each wrapped as a client
                        // ExecutionStage tied to the response's thread.
                        stateManager().clearStagesForThread(thread.getThreadKey());
                        for (IExecutionStageBean stage : stages ){
                            stateManager().addStageForThread(thread.getThreadKey(), ClientObjectFactory.createExecutionFrame(this, stage, thread));
                        }
                    }
                } else if (dataRes.getDataResponseType() == ProtocolIds.JDBC_RESULT_RESPONSE) {
                    JDBCDataResponse resp = (JDBCDataResponse)dataRes;
                    // JDBC results are handed to dataReceived instead of being stored in the state
                    // manager.
                    dataReceived(resp);                
                } else if (dataRes.getDataResponseType() == ProtocolIds.VARIABLES_RESPONSE) {
                    GetVariablesResponse varsResponse = (GetVariablesResponse)response;
                    // Create any new ODI vars we need
                    ClientObjectFactory.createVariables(this.eventQueue().debugger(), varsResponse.getCurrentVariables());
                } else if (dataRes.getDataResponseType() == ProtocolIds.SET_VARIABLE_RESPONSE) {
                    SetVariableResponse setVarResponse = (SetVariableResponse) dataRes;
                    // Update the modified variable
                    ClientObjectFactory.updateVariable(this.eventQueue().debugger(), setVarResponse.getModifiedVar());
                }
            } else if (response.getResponseType() == IResponse.Type.ERROR_RESPONSE) {
                // The error goes to an overridable hook, and the method still returns true.
                handleErrorResponse(message, (ErrorResponse)response);
            }
            else if(response.getResponseType() == IResponse.Type.OK_RESPONSE)   {
                AgentDebuggerLogger.log(Level.FINE, "Server accepted request");
            }
            return true;
        } catch (Exception e){
           AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.client.message_error", e, Long.toString(mSessId));
           return false;
        }
    }

    /**
     * Builds a StepRequest carrying the thread, current stage and session. For example, actionId
     * 23 gives a STEP_TO_END_THIS_STEP request, while any id outside 21 to 26 returns null.
     */
    public IRequest createStepRequest(int actionId, IThreadBean pThread, IExecutionStageBean pCurrExecStage) {
        IRequest req = null;
        AgentDebuggerLogger.log(Level.FINE, (pThread != null ? "For thread with key: " + pThread.getThreadKey().getId() : "") + " ==> Creating step request message for actionId: " + actionId);
        if (actionId == STEP_INTO_ID) {
            req = new StepRequest(ProtocolIds.STEP_INTO, pThread, pCurrExecStage, mSessId);
        } else if (actionId == STEP_NEXT_ID) {
            req = new StepRequest(ProtocolIds.STEP_NEXT, pThread, pCurrExecStage, mSessId);
        } else if (actionId == STEP_TO_END_THIS_STEP_ID) {
            req = new StepRequest(ProtocolIds.STEP_TO_END_THIS_STEP, pThread, pCurrExecStage, mSessId);
        } else if (actionId == STEP_TO_END_THIS_TASK_ID) {
            req = new StepRequest(ProtocolIds.STEP_TO_END_THIS_TASK, pThread, pCurrExecStage, mSessId);
        } else if (actionId == STEP_TO_BEGIN_NEXT_STEP_ID) {
            req = new StepRequest(ProtocolIds.STEP_TO_BEGIN_NEXT_STEP, pThread, pCurrExecStage, mSessId);
        } else if (actionId == STEP_TO_BEGIN_NEXT_TASK_ID) {
            req = new StepRequest(ProtocolIds.STEP_TO_BEGIN_NEXT_TASK, pThread, pCurrExecStage, mSessId);
        }
        return req;
    }

    /**
     * Only SET_RUNTIME_BREAKPOINT yields a request. pThread is used only in the log line, and the
     * request is built from the session, location and breakpoint alone.
     */
    public IRequest createBreakpointRequest(int actionId, IThreadBean pThread, ILocation bPtSetLocation, IBreakpoint bPt){
        IRequest req = null;
        AgentDebuggerLogger.log(Level.FINE, (pThread != null ? "For thread with key: " + pThread.getThreadKey().getId() : "") + " ==> Creating breakpoint request message for actionId: " + actionId);
        if (actionId == SET_RUNTIME_BREAKPOINT) {
            req = new BreakpointRequest(mSessId, bPtSetLocation, bPt, null);
        }
        return req;
    }

    /**
     * Only SET_CODE yields a request. pThread is used only in the log line, and the request
     * carries the session, location and new code.
     */
    public IRequest createCodeChangeRequest(int actionId, IThreadBean pThread, ILocation codeChangeLocation, ICode code){
        IRequest req = null;
        AgentDebuggerLogger.log(Level.FINE, (pThread != null ? "For thread with key: " + pThread.getThreadKey().getId() : "") + " ==> Creating CodeChange request message for actionId: " + actionId);
        if (actionId == SET_CODE) {
            req = new CodeChangeRequest(mSessId, codeChangeLocation, code, null);
        }
        return req;
    }
    /**
     * The && stops at the id check, so pCurrExecStage is read only when actionId is JDBC_DATA_ID,
     * and then it must be non-null. A stage of any other type gives null.
     */
    protected IRequest createJDBCDataRequest(IThreadBean pThread, IExecutionStageBean pCurrExecStage, int actionId, String pSql, boolean pIsOnSource, long pStartOffset) {
        IRequest req = null;
        AgentDebuggerLogger.log(Level.FINE, (pThread != null ? "For thread with key: " + pThread.getThreadKey().getId() : "") + " ==> Creating JDBC Data request message for actionId: " + actionId);
        if (actionId == JDBC_DATA_ID && pCurrExecStage.getExecutionStageType() == IExecutionStage.Type.SESS_TASK){
            req = new JDBCDataRequest(mSessId, "My-ClientId", pSql, pThread, pCurrExecStage, pIsOnSource, pStartOffset);
        }
        return req;
    }

    /**
     * pThread and pVarToSet must be non-null when actionId is SET_VARIABLE_ID. For example, a
     * running thread, or a name that is not a key in stateManager().variables(), yields null.
     */
    protected IRequest createSetVariableRequest(IThreadBean pThread, int actionId, IVariableBean pVarToSet) {
        AgentDebuggerLogger.log(Level.FINE, (pThread != null ? "For thread with key: " + pThread.getThreadKey().getId() : "") + " ==> Creating set variable message for actionId: " + actionId);
        IRequest req = null;
        // Only known variables of a stopped thread can be set
        if (actionId == SET_VARIABLE_ID &&
            (pThread.getAtBreakPoint() || pThread.getPaused()) &&
            stateManager().variables().containsKey(pVarToSet.getVarName())) {
            req = new SetVariableRequest(pThread.getThreadKey(), mSessId, clientId(), pVarToSet);
        }
        return req;
    }

    /**
     * RESUME_ID and GET_THREADS_ID always build a request, and GET_STAGES_ID needs a non-null
     * thread. SUSPEND_ID builds one only for a thread neither at a breakpoint nor paused, and
     * GET_VARIABLES_ID only for a thread that is one of those. Any other id, including the step
     * ids, returns null.
     */
    public IRequest createThreadBasedRequestMessage(IThreadBean pThread, int actionId) {
        AgentDebuggerLogger.log(Level.FINE, (pThread != null ? "For thread with key: " + pThread.getThreadKey().getId() : "") + " ==> Creating message for actionId: " + actionId);
        IRequest req = null;
        if (actionId == RESUME_ID) {
            req = new ResumeRequest(pThread, mSessId);
        } else if (actionId == GET_THREADS_ID) {
            req = new GetThreadsRequest(mSessId);
        } else if (actionId == GET_STAGES_ID) {
            req = new GetExecutionStagesRequest(pThread.getThreadKey(), mSessId);
        } else if (actionId == SUSPEND_ID) {
            if ((pThread.getAtBreakPoint() || pThread.getPaused()) == false) {
                req = new SuspendRequest(mSessId, pThread);
            }
        } else if (actionId == GET_VARIABLES_ID) {
            if (pThread.getAtBreakPoint() || pThread.getPaused()) {
                req = new GetVariablesRequest(pThread.getThreadKey(), mSessId);
            }
        }
        return req;
    }

    /**
     * Gives two distinct messages. No broker means no session is attached. A broker that is not
     * connected reports the JMX host for a remote broker, or a local placeholder otherwise.
     */
    private void checkState() {
        if (mBroker == null) {
            throw new RuntimeException(AgentDebuggerLogger.getLocalizedMessage("agent.debugger.client.not_connected_to_session", Long.toString(mSessId)));
        }
        if (mBroker.isConnected() == false) {
            throw new RuntimeException(AgentDebuggerLogger.getLocalizedMessage("agent.debugger.client.not_connected", Long.toString(mSessId),
                                       mBroker instanceof RemoteAgentMessageBroker ? ((RemoteAgentMessageBroker)mBroker).getJMXHost() : "[Local(No Agent)]"));
        }
    }

    /**
     * Subclasses can override this to react to agent errors. The base only logs the session, the
     * request and the cause.
     */
    protected void handleErrorResponse(IRequest message, ErrorResponse response) {
         AgentDebuggerLogger.log(Level.SEVERE, "agent.debugger.client.message_error", new Object[]{Long.toString(mSessId), message, response.getCause()});
    }


    private JSONDeserializer deserializer = new JSONDeserializer();
}
