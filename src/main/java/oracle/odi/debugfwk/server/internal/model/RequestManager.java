/*
 * Holds one debug session's client requests and answers them from the live execution state.
 * messageReceived drops requests for other sessions, stores breakpoint, step, suspend and
 * code-change requests in per-type lists, then puts the raw JSON on a static queue that every
 * instance shares. RequestMonitor's thread takes each message back and calls handle. handle builds
 * a response from DebugStateManager's threads, sends it through the broker and, for an accepted
 * step or resume, resumes the thread. match and getCodeChange test the stored requests against a
 * thread's current frame, and init must run first to set the broker, the state manager and the
 * registration.
 */
package oracle.odi.debugfwk.server.internal.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

import oracle.odi.debugfwk.client.api.request.IBreakpointRequest;
import oracle.odi.debugfwk.client.api.request.ICodeChangeRequest;
import oracle.odi.debugfwk.client.api.request.IEventRequest;
import oracle.odi.debugfwk.client.api.request.IRequest;
import oracle.odi.debugfwk.client.api.request.ISessionRuntimeContainer;
import oracle.odi.debugfwk.client.api.request.IStepRequest;
import oracle.odi.debugfwk.client.api.request.IThreadBasedEventRequest;
import oracle.odi.debugfwk.client.api.response.IResponse;
import oracle.odi.debugfwk.client.impl.request.BreakpointRequest;
import oracle.odi.debugfwk.client.impl.request.GetExecutionStagesRequest;
import oracle.odi.debugfwk.client.impl.request.GetVariablesRequest;
import oracle.odi.debugfwk.client.impl.request.JDBCDataRequest;
import oracle.odi.debugfwk.client.impl.request.SetVariableRequest;
import oracle.odi.debugfwk.core.CommonUtils;
import oracle.odi.debugfwk.core.ILocatable;
import oracle.odi.debugfwk.core.ILocation;
import oracle.odi.debugfwk.core.api.bean.IExecutionStageBean;
import oracle.odi.debugfwk.core.api.bean.IThreadBean;
import oracle.odi.debugfwk.core.api.bean.IVariableBean;
import oracle.odi.debugfwk.core.api.event.IEvent;
import oracle.odi.debugfwk.core.api.event.ProtocolIds;
import oracle.odi.debugfwk.core.debugdata.DebugDataContainer;
import oracle.odi.debugfwk.core.internal.ExecutionThreadKey;
import oracle.odi.debugfwk.core.internal.bean.BeanFactory;
import oracle.odi.debugfwk.core.internal.json.JSONDeserializer;
import oracle.odi.debugfwk.core.internal.json.JSONSerializer;
import oracle.odi.debugfwk.core.internal.message.IMessageListener;
import oracle.odi.debugfwk.core.internal.response.DefaultResponse;
import oracle.odi.debugfwk.core.internal.response.ErrorResponse;
import oracle.odi.debugfwk.core.internal.response.GetCurrentExecutionStagesResponse;
import oracle.odi.debugfwk.core.internal.response.GetThreadsResponse;
import oracle.odi.debugfwk.core.internal.response.GetVariablesResponse;
import oracle.odi.debugfwk.core.internal.response.JDBCDataResponse;
import oracle.odi.debugfwk.core.internal.response.ResumeResponse;
import oracle.odi.debugfwk.core.internal.response.SetVariableResponse;
import oracle.odi.debugfwk.core.internal.state.ICode;
import oracle.odi.debugfwk.core.internal.state.IDebugDataProvider;
import oracle.odi.debugfwk.core.internal.state.IExecutionStage;
import oracle.odi.debugfwk.core.internal.state.IExecutionThread;
import oracle.odi.debugfwk.core.internal.state.IVariable;
import oracle.odi.debugfwk.core.internal.state.impl.AbstractExecutionThread;
import oracle.odi.debugfwk.core.internal.state.impl.SessionExecutionStage;
import oracle.odi.debugfwk.server.IDisconnectListener;
import oracle.odi.debugfwk.server.api.message.IServerMessageBroker;
import oracle.odi.debugfwk.server.logging.AgentDebuggerLogger;

public class RequestManager
  implements IDisconnectListener, IMessageListener
{
  /**
   * Set by init; it both delivers incoming messages to this listener and carries out responses and
   * events.
   */
  private IServerMessageBroker broker;
  /**
   * Static, so the messages of every session share one queue in arrival order; RequestMonitor
   * drains it and routes each message by its session id.
   */
  private static LinkedBlockingQueue<String> mMessages = new LinkedBlockingQueue<>();
  /**
   * Keyed by request type, holding exactly the four types added in the constructor; the lists are
   * synchronized because messageReceived adds and removes entries while match and getCodeChange
   * read them.
   */
  private Map<Short, List<IEventRequest>> clientRequests;
  private DebugStateManager mStateManager;
  private JSONDeserializer deserializer = new JSONDeserializer();
  /**
   * Lets terminate skip unregistering when disconnected already did it.
   */
  private boolean mIsDisconnected = false;
  /**
   * Compared with Long.toString of each request's session id, so it must be that number's plain
   * decimal form, for example "42" and not "042".
   */
  private String sessionID;
  /**
   * Set through setSessionRuntimeContainer; messageReceived asks it to expand every step request,
   * so it has to be set before the first step arrives.
   */
  private ISessionRuntimeContainer sessionRTContainer = null;
  
  public RequestManager(String sessId)
  {
    this.sessionID = sessId;
    this.clientRequests = new ConcurrentHashMap<>();
    this.clientRequests.put(ProtocolIds.EVENT_OR_REQ_TYPE_BREAKPOINT, Collections.synchronizedList(new ArrayList<>()));
    this.clientRequests.put(ProtocolIds.EVENT_OR_REQ_TYPE_STEP, Collections.synchronizedList(new ArrayList<>()));
    this.clientRequests.put(ProtocolIds.EVENT_OR_REQ_TYPE_SUSPEND, Collections.synchronizedList(new ArrayList<>()));
    this.clientRequests.put(ProtocolIds.EVENT_OR_REQ_TYPE_CODECHANGE, Collections.synchronizedList(new ArrayList<>()));
  }
  
  protected static LinkedBlockingQueue<String> getMessageQueue()
  {
    return mMessages;
  }
  
  /**
   * Registers this manager with RequestMonitor under sessionID so queued messages for the session
   * reach handle; a later register for the same id replaces it.
   */
  public void init(IServerMessageBroker messageBroker, DebugStateManager stateManager)
  {
    this.broker = messageBroker;
    this.broker.addMessageListener(this);
    this.mStateManager = stateManager;
    RequestMonitor.register(this.sessionID, this);
  }
  
  /**
   * Only clears the flag; unlike connected it does not register with RequestMonitor again.
   */
  void restart()
  {
    this.mIsDisconnected = false;
  }
  
  /**
   * Without the registration, RequestMonitor logs and skips this session's queued messages instead
   * of handling them.
   */
  public void disconnected()
  {
    RequestMonitor.unregister(this.sessionID);
    this.mIsDisconnected = true;
  }
  
  public void connected()
  {
    RequestMonitor.register(this.sessionID, this);
    this.mIsDisconnected = false;
  }
  
  /**
   * Unregisters only if still connected, then empties every request list so nothing matches
   * afterwards; the four lists stay in the map for reuse.
   */
  public void terminate()
  {
    if (!this.mIsDisconnected) {
      disconnected();
    }
    for (List<IEventRequest> map : this.clientRequests.values()) {
      map.clear();
    }
  }
  
  /**
   * Deserializes only to filter and record; the raw string is what gets queued, so handle
   * deserializes it again. Null, unparsable or non-request messages are logged or dropped and
   * never queued.
   */
  public void messageReceived(String message)
  {
    if (message == null) {
      return;
    }
    Object msg = null;
    try
    {
      msg = this.deserializer.deserialize(message);
    }
    catch (Exception e)
    {
      AgentDebuggerLogger.log(Level.WARNING, "agent.debugger.default_exception", e, this.sessionID, getClass().getName());
    }
    if (msg == null) {
      return;
    }
    if ((msg instanceof IRequest))
    {
      IRequest req = (IRequest)msg;
      // A request carrying another session id is ignored here and never queued.
      if (!Long.toString(req.getSessionId()).equals(this.sessionID))
      {
        AgentDebuggerLogger.log(Level.FINE, "Server says : Received request for another session");
        return;
      }
      // Resume and JDBC-data requests are never stored. Event requests are recorded at receipt,
      // before RequestMonitor handles the message, so match can see them already.
      if ((req.getRequestType() != ProtocolIds.REQ_TYPE_RESUME) && (req.getRequestType() != ProtocolIds.REQ_TYPE_JDBC_DATA) && ((req instanceof IEventRequest)))
      {
        Collection<IEventRequest> requests = this.clientRequests.get(req.getRequestType());
        // A new breakpoint or code change at the same step and task supersedes the older one
        // rather than adding a duplicate.
        removePreExistingRequest(requests, req);
        if (req.getRequestType() != ProtocolIds.EVENT_OR_REQ_TYPE_STEP)
        {
          requests.add((IEventRequest)req);
        }
        else
        {
          // A step request is not stored itself; the runtime container expands it into the
          // requests that are matched later, and if it yields none, nothing is stored but the
          // message is still queued.
          List<IEventRequest> effectiveRequests = this.sessionRTContainer.getEffectiveRequest(req);
          if ((effectiveRequests != null) && (effectiveRequests.size() > 0)) {
            requests.addAll(effectiveRequests);
          } else {
            AgentDebuggerLogger.log(Level.FINE, "Server says : not a valid step request");
          }
        }
      }
      // Every request for this session, stored or not, is queued so handle can send its response.
      mMessages.add(message);
    }
    else
    {
      AgentDebuggerLogger.log(Level.FINE, "Server says : Received unknown message");
    }
  }
  
  /**
   * Removes at most one earlier request: the first whose ODI-StepNo and ODI-TaskNo attributes
   * equal the new one's, where two null task numbers count as equal. Example: an old breakpoint at
   * step "3", task null is dropped by a new one at step "3", task null, but kept for step "3",
   * task "1". Step and suspend lists are untouched, and returning right after remove stops
   * iteration over the changed list.
   */
  private void removePreExistingRequest(Collection<IEventRequest> requests, IRequest req)
  {
    if ((req.getRequestType() == ProtocolIds.EVENT_OR_REQ_TYPE_BREAKPOINT) || (req.getRequestType() == ProtocolIds.EVENT_OR_REQ_TYPE_CODECHANGE))
    {
      for (IEventRequest qReq : requests)
      {
        String qStep = ((ILocatable)qReq).getLocation().getAttributes().get("ODI-StepNo");
        String qTask = ((ILocatable)qReq).getLocation().getAttributes().get("ODI-TaskNo");
        String sStep = ((ILocatable)req).getLocation().getAttributes().get("ODI-StepNo");
        String sTask = ((ILocatable)req).getLocation().getAttributes().get("ODI-TaskNo");
        if ((qStep.equals(sStep)) && (((qTask != null) && (qTask.equals(sTask))) || ((qTask == null) && (sTask == null)))) {
          requests.remove(qReq);
          return;
        }
      }
    }
  }
  
  /**
   * Runs on RequestMonitor's thread. Each request type yields one response; a lookup that finds no
   * thread can leave response null, and then nothing is sent. After sending, an accepted step or
   * resume resumes the server thread and a disconnect closes the broker.
   */
  protected void handle(String message)
  {
    IRequest req = null;
    try
    {
      req = (IRequest)this.deserializer.deserialize(message);
    }
    catch (Exception e)
    {
      AgentDebuggerLogger.log(Level.WARNING, "agent.debugger.default_exception", e, this.sessionID, getClass().getName());
    }
    IResponse response = null;
    AbstractExecutionThread serversideThread = null;
    if (req == null)
    {
      // -1 serves as correlation id because no request id can be read.
      response = new ErrorResponse(-1, AgentDebuggerLogger.getLocalizedMessage("agent.debugger.null_request"));
    }
    else
    {
      switch (req.getRequestType())
      {
      // These were already recorded in messageReceived, so here they are only acknowledged.
      case ProtocolIds.EVENT_OR_REQ_TYPE_BREAKPOINT: 
      case ProtocolIds.EVENT_OR_REQ_TYPE_SUSPEND: 
      case ProtocolIds.EVENT_OR_REQ_TYPE_DISCONNECT: 
      case ProtocolIds.EVENT_OR_REQ_TYPE_CODECHANGE: 
        AgentDebuggerLogger.log(Level.FINE, "Server handling breakPt/suspend/codechange/disconnect request");
        
        response = new DefaultResponse(req.getRequestId());
        break;
      // Both need a known, suspended server thread. Resume then succeeds; step succeeds only when
      // the thread's current location equals the location in the client's execution stage bean,
      // and a mismatch yields an error naming both locations.
      case ProtocolIds.REQ_TYPE_RESUME: 
      case ProtocolIds.EVENT_OR_REQ_TYPE_STEP: 
        AgentDebuggerLogger.log(Level.FINE, "Server handling step/resume request");
        
        IThreadBean thread1 = ((IThreadBasedEventRequest)req).getThread();
        ExecutionThreadKey tKey = null;
        ILocation serverSideLocation = null;
        if (thread1 != null)
        {
          tKey = thread1.getThreadKey();
          if (tKey != null)
          {
            serversideThread = this.mStateManager.threads().get(tKey);
            if ((serversideThread != null) && (serversideThread.getSuspended()))
            {
              serverSideLocation = serversideThread.getCurrentLocation();
              if (req.getRequestType() == ProtocolIds.REQ_TYPE_RESUME)
              {
                response = new ResumeResponse(req.getRequestId(), 
                  BeanFactory.createBeanFromThread(serversideThread, false, false));
              }
              else if (req.getRequestType() == ProtocolIds.EVENT_OR_REQ_TYPE_STEP)
              {
                boolean locationMatched = false;
                ILocation clientLocation = ((IStepRequest)req).getExecutionStageBean().getLocation();
                if (serverSideLocation.equals(clientLocation)) {
                  locationMatched = true;
                }
                if (locationMatched) {
                  response = new DefaultResponse(req.getRequestId());
                } else {
                  response = new ErrorResponse(req.getRequestId(), 
                    AgentDebuggerLogger.getLocalizedMessage("agent.debugger.server_client_thread_location_not_matched", Integer.valueOf(req.getRequestId()), tKey, serverSideLocation.toStringFormat(), clientLocation.toStringFormat()));
                }
              }
            }
          }
        }
        // These checks overwrite the response for a null thread, an unknown key or a running
        // thread, so success survives only when the thread was found suspended.
        if (serversideThread == null)
        {
          response = new ErrorResponse(req.getRequestId(), AgentDebuggerLogger.getLocalizedMessage("agent.debugger.thread_key_not_found", tKey));
        }
        else if (!serversideThread.getSuspended())
        {
          // the location is only captured for suspended threads, so read it here
          ILocation currentLocation = serversideThread.getCurrentLocation();
          response = new ErrorResponse(req.getRequestId(), AgentDebuggerLogger.getLocalizedMessage("agent.debugger.thread_not_in_suspended_state", tKey, currentLocation != null ? currentLocation.toStringFormat() : ""));
        }
        break;
      // Includes every thread known to the state manager, not only suspended ones.
      case ProtocolIds.REQ_GET_THREADS: 
        AgentDebuggerLogger.log(Level.FINE, "Server handling threads request");
        
        List<IThreadBean> threads = new ArrayList<>();
        for (ExecutionThreadKey key : this.mStateManager.threads().keySet()) {
          threads.add(BeanFactory.createBeanFromThread((IExecutionThread)this.mStateManager.threads().get(key), false));
        }
        response = new GetThreadsResponse(req.getRequestId(), threads.toArray(new IThreadBean[threads.size()]));
        break;
      // When the key names no thread, no response is sent. Otherwise the frames go out in the
      // thread's order, each marked with the about-to-start state.
      case ProtocolIds.REQ_GET_STAGES: 
        GetExecutionStagesRequest req01 = (GetExecutionStagesRequest)req;
        AbstractExecutionThread thread01 = this.mStateManager.threads().get(req01.getKey());
        if (thread01 != null)
        {
          IThreadBean threadbean = BeanFactory.createBeanFromThread(thread01, false);
          
          List<IExecutionStage> stages = thread01.getFrames();
          List<IExecutionStageBean> stageBeans = new ArrayList<>(stages.size());
          for (IExecutionStage stage : stages) {
            stageBeans.add(BeanFactory.createBeanFromExecutionStage(stage, ProtocolIds.STAGE_ABOUT_TO_START_STATE));
          }
          response = new GetCurrentExecutionStagesResponse(threadbean, 
            stageBeans.toArray(new IExecutionStageBean[stages.size()]), req.getRequestId());
        }
        break;
      // Only the first frame's variables are read; an unknown thread gets no response and a
      // running one gets an error.
      case ProtocolIds.REQ_GET_VARIABLES: 
        GetVariablesRequest req02 = (GetVariablesRequest)req;
        AbstractExecutionThread thread02 = this.mStateManager.threads().get(req02.getKey());
        if ((thread02 != null) && (thread02.getSuspended()))
        {
          IExecutionStage rootStage = thread02.getFrames().get(0);
          List<IVariableBean> vars = new ArrayList<>();
          for (String key : rootStage.getVariables().keySet()) {
            vars.add(BeanFactory.createBeanFromVariable(rootStage.getVariables().get(key)));
          }
          response = new GetVariablesResponse(req02.getRequestId(), vars.toArray(new IVariableBean[vars.size()]));
        }
        else if ((thread02 != null) && (!thread02.getSuspended()))
        {
          response = new ErrorResponse(req.getRequestId(), AgentDebuggerLogger.getLocalizedMessage("agent.debugger.variable_not_fetched"));
        }
        break;
      // The value is set on the first frame of the top-most ancestor thread, cast to
      // SessionExecutionStage; a failed cast or set comes back as an error response carrying the
      // exception text.
      case ProtocolIds.REQ_SET_VARIABLE: 
        SetVariableRequest req04 = (SetVariableRequest)req;
        IExecutionThread thread04 = (IExecutionThread)this.mStateManager.threads().get(req04.getKey());
        if (thread04 != null) {
          if (thread04.getSuspended())
          {
            while (thread04.getParentThread() != null) {
              thread04 = thread04.getParentThread();
            }
            try
            {
              SessionExecutionStage sessionStage = (SessionExecutionStage)thread04.getFrames().get(0);
              IVariable result = sessionStage.setVariableValue(req04.getVarToSet().getVarName(), req04.getVarToSet().getVarValue());
              response = new SetVariableResponse(req.getRequestId(), BeanFactory.createBeanFromVariable(result));
            }
            catch (Exception e)
            {
              response = new ErrorResponse(req.getRequestId(), CommonUtils.convertExceptionToString(e));
            }
          }
          else
          {
            response = new ErrorResponse(req.getRequestId(), AgentDebuggerLogger.getLocalizedMessage("agent.debugger.variable_can_not_be_set"));
          }
        }
        else {
          response = new ErrorResponse(req.getRequestId(), AgentDebuggerLogger.getLocalizedMessage("agent.debugger.root_thread_not_found"));
        }
        break;
      // Hands the SQL query to the frame whose id matches the client's execution stage, resumes
      // the thread, then reads the result back from that provider.
      case ProtocolIds.REQ_TYPE_JDBC_DATA: 
        JDBCDataRequest req03 = (JDBCDataRequest)req;
        AbstractExecutionThread thread03 = this.mStateManager.threads().get(req03.getThread().getThreadKey());
        if (thread03 != null) {
          if (!thread03.getSuspended())
          {
            response = new ErrorResponse(req.getRequestId(), AgentDebuggerLogger.getLocalizedMessage("agent.debugger.thread_not_suspended"));
          }
          else
          {
            List<IExecutionStage> stages = thread03.getFrames();
            boolean stageFound = false;
            for (IExecutionStage currStage : stages) {
              if (currStage.getId().equals(req03.getExecutionStageBean().getExecutionStageId()))
              {
                if ((currStage instanceof IDebugDataProvider))
                {
                  IDebugDataProvider provider = (IDebugDataProvider)currStage;
                  // A frame that provides no data is skipped, leaving stageFound false.
                  if (provider.getDebugDataProvidingMode() == ProtocolIds.DEBUG_DATA_PROVIDER_NONE) {
                    continue;
                  }
                  // The requested side must be one the frame serves: source requests need SRC or
                  // BOTH, target requests TGT or BOTH. Example: isOnSourceDataServer true with
                  // mode TGT falls through to the error below.
                  if (((req03.isOnSourceDataServer()) && ((provider.getDebugDataProvidingMode() == ProtocolIds.DEBUG_DATA_PROVIDER_BOTH) || (provider.getDebugDataProvidingMode() == ProtocolIds.DEBUG_DATA_PROVIDER_SRC))) || (!req03.isOnSourceDataServer()) && ((provider.getDebugDataProvidingMode() == ProtocolIds.DEBUG_DATA_PROVIDER_BOTH) || (provider.getDebugDataProvidingMode() == ProtocolIds.DEBUG_DATA_PROVIDER_TGT)))
                  {
                    provider.setDataDebugParams(
                      req03.getSQLQuery(), req03.isOnSourceDataServer(), req03.getStartOffset());
                    
                    thread03.resume();
                    DebugDataContainer result = provider.getResult();
                    response = 
                      new JDBCDataResponse(req.getRequestId(), result, req03.getSQLQuery());
                    stageFound = true;
                    break;
                  }
                  response = new ErrorResponse(req.getRequestId(), 
                    AgentDebuggerLogger.getLocalizedMessage("agent.debugger.jdbc_source_or_targer_not_exit"));
                  
                  break;
                }
                // The loop continues after this error, and since stageFound stays false the check
                // after the loop replaces it.
                response = new ErrorResponse(req.getRequestId(), AgentDebuggerLogger.getLocalizedMessage("agent.debugger.current_exe_point_can_not_provide_data"));
              }
            }
            // stageFound is true only on success, so every other path ends with this error, which
            // reports the last frame's location as the server position.
            if (!stageFound)
            {
              String serverLocation = (stages != null) && (stages.size() > 0) ? stages.get(stages.size() - 1).getLocation().toStringFormat() : "";
              
              response = new ErrorResponse(req.getRequestId(), AgentDebuggerLogger.getLocalizedMessage("agent.debugger.execution_engine_invalid_execution_point", Integer.valueOf(req.getRequestId()), thread03.getKey(), serverLocation, req03.getExecutionStageBean().getLocation().toStringFormat(), req03.getSQLQuery()));
            }
          }
        }
        break;
      }
    }
    if (response != null)
    {
      AgentDebuggerLogger.log(Level.FINE, "Sending response:" + response);
      if ((response instanceof ErrorResponse)) {
        AgentDebuggerLogger.log(Level.INFO, "agent.debugger.request-manager-error-response", new Object[] { Integer.valueOf(response.getCorrelatingRequestId()), this.sessionID, ((ErrorResponse)response).getCause() });
      }
      // A disconnect's response goes out through the immediate send, before broker.disconnect
      // below closes the connection.
      if (req.getRequestType() == ProtocolIds.EVENT_OR_REQ_TYPE_DISCONNECT) {
        sendResponse(response, true);
      } else {
        sendResponse(response);
      }
    }
    // Resuming comes after the response is sent and only when it is not an error, so a location
    // mismatch or a running thread leaves the thread untouched.
    if ((req.getRequestType() == ProtocolIds.EVENT_OR_REQ_TYPE_STEP) || (req.getRequestType() == ProtocolIds.REQ_TYPE_RESUME))
    {
      if (!(response instanceof ErrorResponse)) {
        this.mStateManager.resume(serversideThread, true);
      }
    }
    else if (req.getRequestType() == ProtocolIds.EVENT_OR_REQ_TYPE_DISCONNECT) {
      this.broker.disconnect();
    }
  }
  
  /**
   * Serialization or send failures are logged; the caller gets no exception.
   */
  void sendEvent(IEvent event)
  {
    try
    {
      this.broker.send(new JSONSerializer().serialize(event));
    }
    catch (Exception e)
    {
      AgentDebuggerLogger.log(Level.WARNING, "agent.debugger.default_exception", e, this.sessionID, getClass().getName());
    }
  }
  
  private void sendResponse(IResponse response)
  {
    try
    {
      this.broker.send(new JSONSerializer().serialize(response));
    }
    catch (Exception e)
    {
      AgentDebuggerLogger.log(Level.WARNING, "agent.debugger.default_exception", e, this.sessionID, getClass().getName());
    }
  }
  
  /**
   * Calls the broker's two-argument send with true; only disconnect responses use this form.
   */
  private void sendResponse(IResponse response, boolean immediate)
  {
    try
    {
      this.broker.send(new JSONSerializer().serialize(response), true);
    }
    catch (Exception e)
    {
      AgentDebuggerLogger.log(Level.WARNING, "agent.debugger.default_exception", e, this.sessionID, getClass().getName());
    }
  }
  
  boolean isMessageBrokerConnected() {
    return this.broker.isConnected();
  }
  
  public void setSessionRuntimeContainer(ISessionRuntimeContainer sbpc)
  {
    this.sessionRTContainer = sbpc;
  }
  
  /**
   * Acquires the thread before matching and releases it in finally even if matching throws;
   * returns the code of the matching code-change request, or null when none matches.
   */
  public ICode getCodeChange(IExecutionThread thread, IExecutionStage frame)
  {
    ICode code = null;
    thread.acquire();
    try
    {
      List<IEventRequest> codeChanges = this.clientRequests.get(ProtocolIds.EVENT_OR_REQ_TYPE_CODECHANGE);
      IEventRequest matchingRequest = EventRequestMatcher.matchingRequest(thread, frame, codeChanges, ProtocolIds.EVENT_OR_REQ_TYPE_CODECHANGE);
      if (matchingRequest != null) {
        code = ((ICodeChangeRequest)matchingRequest).getCode();
      }
    }
    finally
    {
      thread.release();
    }
    return code;
  }
  
  /**
   * Picks the request that applies to this frame in priority order suspend, step, breakpoint,
   * returning null when none does. The thread is acquired for the whole check and released in
   * finally.
   */
  IEventRequest match(IExecutionThread thread, IExecutionStage frame)
  {
    thread.acquire();
    try
    {
      IEventRequest matchingRequest = null;
      List<IEventRequest> suspends = this.clientRequests.get(ProtocolIds.EVENT_OR_REQ_TYPE_SUSPEND);
      matchingRequest = EventRequestMatcher.matchingRequest(thread, frame, suspends, ProtocolIds.EVENT_OR_REQ_TYPE_SUSPEND);
      
      List<IEventRequest> steps = this.clientRequests.get(ProtocolIds.EVENT_OR_REQ_TYPE_STEP);
      if (matchingRequest == null) {
        matchingRequest = EventRequestMatcher.matchingRequest(thread, frame, steps, ProtocolIds.EVENT_OR_REQ_TYPE_STEP);
      } else {
        // step requests are still evaluated even when a suspend request matched
        EventRequestMatcher.matchingRequest(thread, frame, steps, ProtocolIds.EVENT_OR_REQ_TYPE_STEP);
      }
      // Breakpoints are consulted only when neither a suspend nor a step matched.
      if (matchingRequest == null)
      {
        List<IEventRequest> breakpoints = this.clientRequests.get(ProtocolIds.EVENT_OR_REQ_TYPE_BREAKPOINT);
        
        matchingRequest = EventRequestMatcher.matchingRequest(thread, frame, breakpoints, ProtocolIds.EVENT_OR_REQ_TYPE_BREAKPOINT);
        // With no client breakpoint matching, a design-time breakpoint on the frame is wrapped in
        // a new BreakpointRequest for this session so it passes the same owner check.
        if (matchingRequest == null && (frame.getDesignTimeBreakpoint() != null)) {
          matchingRequest = new BreakpointRequest(Long.parseLong(this.sessionID), frame.getLocation(), frame.getDesignTimeBreakpoint(), null);
        }
        // Any breakpoint candidate, client or design-time, is dropped unless
        // ownerBreakpointRequest accepts it for this frame.
        if ((matchingRequest != null) && 
          (!EventRequestMatcher.ownerBreakpointRequest(frame, (IBreakpointRequest)matchingRequest)))
        {
          matchingRequest = null;
        }
      }
      return matchingRequest;
    }
    finally
    {
      thread.release();
    }
  }
}
