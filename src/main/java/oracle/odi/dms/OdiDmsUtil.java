package oracle.odi.dms;

import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpSession;
import com.torrorix.tools.core.SnpsStringTools;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.dms.context.ContextParameterDescriptor;
import oracle.dms.context.ContextParameterDescriptor.Scope;
import oracle.dms.context.DMSContextManager;
import oracle.dms.context.ExecutionContext;
import oracle.odi.agent.logging.AgentLogger;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.security.Authentication;
import oracle.odi.runtime.agent.exec.ExecutionContextManager;
import oracle.odi.runtime.agent.execution.IExecNode;
import oracle.odi.runtime.agent.execution.StepNode;
import oracle.odi.runtime.agent.execution.TaskNode;
import oracle.odi.runtime.agent.processor.task.AgentTask;

public class OdiDmsUtil
{
  private static boolean ecAttrsRegistered = false;
  private static final String HIER_SEP = "/";
  
  //---------------------------------------------------------
  // Runtime Attributes
  //---------------------------------------------------------
  
  /**
   * Registers a set of Execution Context attributes (parameters) with DMS. 
   * It is synchronized, and once registration has succeeded,
   * subsequent calls will simply return without doing any effective work.
   * One way or the other, the returned boolean value reflects 
   * the effective outcome of registration activity.
   *   
   * @return true, if the DMS Context parameters were registered with success, false otherwise;
   */
  public synchronized static boolean registerLogAttributes()
  {
    // Registration is done at most once per class load; after one success, later calls return
    // immediately.
    if (ecAttrsRegistered) return true; // Already registered
   
    try
    {
      boolean dmsInitd = DMSContextManager.isInitialized();
      if (!dmsInitd)
      {
        // DMS is initialized here only when no other caller has done it yet; if init fails, the
        // registration flag stays false.
        dmsInitd = DMSContextManager.init();
      }
      
      if (dmsInitd)
      {
        for (RuntimeLogAttribute attr : RuntimeLogAttribute.values())
        {
          attr.createParameterDescriptor();
        }
        // Set only after every descriptor has been created, so a failure part way leaves the flag
        // false and the next call retries all of them.
        ecAttrsRegistered = true;
        AgentLogger.log(Level.FINE, "ODI Agent log attributes have been registered successfully."); 
      }
      else
      {
        ecAttrsRegistered = false;
        AgentLogger.log(Level.WARNING, "agent.log.attr.regerror");  
      }
    }
    catch (Exception e)
    {
      ecAttrsRegistered = false;
      AgentLogger.log(Level.WARNING, "agent.log.attr.regerror", e);      
    }
    
    return ecAttrsRegistered;
  }
  
  
  /**
   * Set the current ExecPhase log attribute.
   * 
   */
  public static void setLogAttribute(ExecPhase ph)
  {
    if (ph != null)
    {
      setLogAttribute(RuntimeLogAttribute.ExecPhase, ph.toString());
    }
  }
  
  /**
   * Clear the current ExecPhase log attribute.
   * 
   */
  public static void clearExecPhaseAttribute()
  {
    clearLogAttribute(RuntimeLogAttribute.ExecPhase);
  }
  
  /**
   * Set/change a DMS-based Context Parameter value conveying the given log attribute. If the given 
   * doesn't fit the parameter descriptor constraints, the trimmed value is used.
   * 
   * @param attr - the runtime log attribute (RuntimeLogAttribute) to be set
   * @param value - the target log attribute value
   */
  public static void setLogAttribute(RuntimeLogAttribute attr, String value)
  {
    if (attr == null || SnpsStringTools.isEmpty(value))
    {
      AgentLogger.log(Level.FINE, "Cannot set log attribute - illegal arguments, attr={0}, value={1}", attr, value);
      return;
    }
    else if (ecAttrsRegistered)
    {
      ExecutionContext ec = ExecutionContextManager.getCurrentExecutionContext();
      // Values longer than the attribute's maxValueLen are cut to that length; e.g. a
      // 300-character step string is stored as its first 250 characters.
      ec.setValue(attr.getContextParamDescriptor(), attr.getTrimmedValue(value));
    }
    else
    {
      AgentLogger.log(Level.FINE, "agent.log.attr.seterror"); 
    }
  }
  
  /**
   * Unset/Clear a DMS-based Context Parameter conveying the given log attribute.
   * 
   * @param attr - the runtime log attribute (RuntimeLogAttribute) to be cleared
   */
  public static void clearLogAttribute(RuntimeLogAttribute attr)
  {
    if (attr == null) return;
    else if (ecAttrsRegistered)
    {
      ExecutionContext ec = ExecutionContextManager.getCurrentExecutionContext();
      // Setting null clears the parameter in the current execution context.
      ec.setValue(attr.getContextParamDescriptor(), null);
    }
    else
    {
      AgentLogger.log(Level.FINE, "agent.log.attr.unseterror"); 
    }
  }
  
  /**
   * Batch set/change a group of DMS-based Context Parameter values. The parameter values
   * convey the given set of log attributes.
   * 
   * @param ecAttrMap - an enum map containing RuntimeLogAttributes (keys) and their respective value strings conveyed by DMS context parameters
   */
  public static void setLogAttributes(EnumMap<RuntimeLogAttribute, String> ecAttrMap)
  {
    if (ecAttrMap == null || ecAttrMap.isEmpty())
    {
      AgentLogger.fine("Cannot set log attributes - ecAttrMap argument is null/empty."); 
    }
    else if (!ecAttrsRegistered)
    {
      AgentLogger.log(Level.FINE, "agent.log.attr.seterror"); 
    }
    else
    {
      String value = null;
      for (RuntimeLogAttribute attr : ecAttrMap.keySet())
      {
        value = ecAttrMap.get(attr);
        // Entries with a null or empty value are rejected inside setLogAttribute with a FINE log,
        // so they never clear an existing context value.
        setLogAttribute(attr, value);
      }
    }
  }
  
  // Private map of odi request params to odi runtime exec context attributes.
  private static final Map<String, RuntimeLogAttribute> EC_ATTR_MAP_BY_REQ_PARAM = 
    new HashMap<String, RuntimeLogAttribute>(); 
  
  static
  {
    EC_ATTR_MAP_BY_REQ_PARAM.put("Message", RuntimeLogAttribute.Command); 
    EC_ATTR_MAP_BY_REQ_PARAM.put("WorkRepository", RuntimeLogAttribute.WrepName);
    EC_ATTR_MAP_BY_REQ_PARAM.put("ParentSession", RuntimeLogAttribute.ParentSess);
    EC_ATTR_MAP_BY_REQ_PARAM.put("SessionName", RuntimeLogAttribute.SessName);
    EC_ATTR_MAP_BY_REQ_PARAM.put("Session", RuntimeLogAttribute.SessId);
    // Both "Session" and "SessionId" map to SessId; when both are present, the one iterated last
    // wins.
    EC_ATTR_MAP_BY_REQ_PARAM.put("SessionId", RuntimeLogAttribute.SessId);
    EC_ATTR_MAP_BY_REQ_PARAM.put("ScenName", RuntimeLogAttribute.ScenarioName);
    EC_ATTR_MAP_BY_REQ_PARAM.put("ScenVersion", RuntimeLogAttribute.ScenarioVer);
    EC_ATTR_MAP_BY_REQ_PARAM.put("LoadPlanName", RuntimeLogAttribute.LoadPlanName);
    EC_ATTR_MAP_BY_REQ_PARAM.put("LoadPlanInstanceId", RuntimeLogAttribute.LoadPlanExec);
  }

  /**
   * Batch set/change a group of DMS-based Context Parameter values. The parameter values
   * convey log attributes extracted from a given ODI request parameters map.
   * 
   * @param paramMap - a map of request parameter names to their (String[]) values
   * @param mRepExtId - the ODI master repository timestamp
   * @param agentName - the execution agent name
   */
  public static void setLogAttributes(Map paramMap, String mRepExtId, String agentName)
  {
    if (paramMap == null || paramMap.isEmpty())
    {
      AgentLogger.fine("Cannot set log attributes - paramMap argument is null/empty."); 
    }
    else if (!ecAttrsRegistered)
    {
      AgentLogger.log(Level.FINE, "agent.log.attr.seterror"); 
    }
    else
    {
      EnumMap<RuntimeLogAttribute, String> ecAttrMap =
          new EnumMap<RuntimeLogAttribute, String>(RuntimeLogAttribute.class);
      
      ecAttrMap.put(RuntimeLogAttribute.MrepExtId, mRepExtId); // master repository timestamp (external id)
      ecAttrMap.put(RuntimeLogAttribute.AgentName, agentName);
      
      String value = null; // "cursor" string holding the currently traversed param value
      RuntimeLogAttribute attr = null; // "cursor" object referring the current log attribute used for ec param conveyance
      String paramKey = null; // representing the current param name key 
      
      for (Object param : paramMap.keySet())
      {
        // Request parameter names are assumed to be Strings; any other key type raises
        // ClassCastException.
        paramKey = (String) param; 
        attr = EC_ATTR_MAP_BY_REQ_PARAM.get(paramKey);
        if (attr != null)
        {
          value = getParameter(paramMap, paramKey);
          // Blank or empty request values are skipped so they do not overwrite the map entries.
          if (!SnpsStringTools.isEmptyOrBlank(value)) ecAttrMap.put(attr, value);
        }
      }
      
      // handle user name
      String userName = getParameter(paramMap, "RunAsUser");
      // RunAsUser takes priority over OdiUser; a blank RunAsUser falls back to OdiUser, which may
      // itself be null.
      if (SnpsStringTools.isEmptyOrBlank(userName))
      {
        userName = getParameter(paramMap, "OdiUser");
      }
      ecAttrMap.put(RuntimeLogAttribute.OdiUser, userName);      
      
      setLogAttributes(ecAttrMap);
    }
  }

  /**
   * Batch set/change a group of DMS-based Context Parameter values. The parameter values
   * convey log attributes extracted from a given ODI agent task. As such, an AgentTask invocation
   * implies an ExecPhase.ExecuteSession execution phase.
   * 
   * @param agentTask - AgentTask
   */
  public static void setLogAttributes(AgentTask agentTask)
  {
    if (agentTask == null)
    {
      AgentLogger.log(Level.FINE, "Cannot set log attributes - agentTask argument is null."); 
      return;
    }
    else if (!ecAttrsRegistered)
    {
      AgentLogger.log(Level.FINE, "agent.log.attr.seterror"); 
      return;
    }
    
    // don't allow runtime problems to abort standard processing 
    EnumMap<RuntimeLogAttribute, String> ecAttrMap =
        new EnumMap<RuntimeLogAttribute, String>(RuntimeLogAttribute.class);
    
    try
    {
      OdiInstance odiInst = agentTask.getOdiInstance();
      ecAttrMap.put(RuntimeLogAttribute.MrepExtId, odiInst.getMasterRepository().getRepositoryTimestamp()); // the timestamp of the "master rep"
      String agentName = null;
      SnpAgent agent = agentTask.getExecutionAgent();
      if (agent == null)
      {
        agent = agentTask.getFrontalAgent();
        // With neither an execution agent nor a frontal agent, the fixed name "Internal Agent" is
        // reported.
        if (agent == null) agentName = "Internal Agent";
        else agentName = agent.getAgentName();
      }
      else
      {
        agentName = agent.getAgentName();
      }
      ecAttrMap.put(RuntimeLogAttribute.AgentName, agentName); // the name of the agent that handles the request
      
      Authentication auth = agentTask.getOdiInstance().getSecurityManager().getCurrentAuthentication();
      String userName = auth.getRunAsUserName();
      // The run-as user takes priority; the authenticated user name is used only when the run-as
      // name is empty.
      if (SnpsStringTools.isEmpty(userName))
      {
        userName = auth.getUserName();
      }
      ecAttrMap.put(RuntimeLogAttribute.OdiUser, userName);  // the user on behalf of which the execution is being done

      ecAttrMap.put(RuntimeLogAttribute.WrepName, agentTask.getWorkRepositoryName());
      SnpSession sess = agentTask.getSessTotreat();
      ecAttrMap.put(RuntimeLogAttribute.ScenarioName, sess.getScenName());
      ecAttrMap.put(RuntimeLogAttribute.ScenarioVer, sess.getScenVersion());

      ecAttrMap.put(RuntimeLogAttribute.EntityGuid, sess.getGlobalIdToDisplay());

      // ParentSess is put only for child sessions; a null parent leaves it out of the map rather
      // than storing the text "null".
      Object parentSess = sess.getParentSessNo();
      if (parentSess != null)
      {
        ecAttrMap.put(RuntimeLogAttribute.ParentSess, parentSess.toString());
      }
      ecAttrMap.put(RuntimeLogAttribute.SessName, agentTask.getSessTotreat().getSessName());
      ecAttrMap.put(RuntimeLogAttribute.SessId, Long.toString(agentTask.getSessionId()));
      
      ecAttrMap.put(RuntimeLogAttribute.ExecPhase, ExecPhase.ExecuteSession.toString());
    }
    catch (Exception e)
    {
      // A null exception message is replaced by an empty string so the log message argument is
      // never null.
      String msg = e.getMessage(); if (msg == null) msg = ""; 
      AgentLogger.log(Level.WARNING, e, "agent.error.unexpected", msg); 
    }
    finally
    {
      // Runs in finally so that the attributes gathered before a failure are still published; a
      // failed lookup must not abort session processing.
      setLogAttributes(ecAttrMap);
    }
  }

  public static void setLogAttributes(IExecNode execNode)
  {
    if (execNode == null)
    {
      AgentLogger.log(Level.FINE, "Cannot set log attributes - execNode argument is null."); 
      return;
    }
    else if (!ecAttrsRegistered)
    {
      AgentLogger.log(Level.FINE, "agent.log.attr.seterror"); 
      return;
    }
    
    // Don't allow runtime problems to abort execution 
    EnumMap<RuntimeLogAttribute, String> ecAttrMap =
        new EnumMap<RuntimeLogAttribute, String>(RuntimeLogAttribute.class);
    
    try
    {
      if (execNode.isStep())
      {
        ecAttrMap.put(RuntimeLogAttribute.ExecPhase, ExecPhase.ExecuteStep.toString());
        StepNode sn = (StepNode) execNode;
        String stepString = generateSessStepAttrValue(sn.getFQId(), sn.getStepName(), sn.getSnpSessStep().getNbRun().toString());
        ecAttrMap.put(RuntimeLogAttribute.EntityGuid, sn.getGlobalId());
        ecAttrMap.put(RuntimeLogAttribute.SessStep, stepString); 
      }
      else
      {
        ecAttrMap.put(RuntimeLogAttribute.ExecPhase, ExecPhase.ExecuteTask.toString());
        TaskNode tn = (TaskNode) execNode;
        String taskString = generateSessTaskAttrValue(tn.getFQId(), tn.getTaskName1(), tn.getTaskName2(), tn.getTaskName3()); 
        ecAttrMap.put(RuntimeLogAttribute.SessTask, taskString);
      }
    }
    catch (Exception e)
    {
      AgentLogger.log(Level.WARNING, e.getMessage(), e);
    }
    finally
    {
      // Runs in finally so that a failing step or task lookup still publishes the ExecPhase
      // already put into the map.
      setLogAttributes(ecAttrMap);
    }
  }

  public static void setLoadPlanLogAttribute(Map<String, String> attrMap)
  {
    if (attrMap == null || attrMap.isEmpty()) 
    {
      AgentLogger.log(Level.FINE, "Cannot set log attributes, attrMap argument is null/empty.");
    }
    else if (!ecAttrsRegistered) 
    {
      AgentLogger.log(Level.FINE, "agent.log.attr.seterror"); 
    }
    else
    {
      RuntimeLogAttribute[] loadPlanAttrArr = {
          RuntimeLogAttribute.MrepExtId,
          RuntimeLogAttribute.AgentName,
          RuntimeLogAttribute.OdiUser,
          RuntimeLogAttribute.WrepName,
          RuntimeLogAttribute.LoadPlanName
      };
      
      EnumMap<RuntimeLogAttribute, String> ecAttrMap =
          new EnumMap<RuntimeLogAttribute, String>(RuntimeLogAttribute.class);
      for (RuntimeLogAttribute attr : loadPlanAttrArr)
      {
        // Values are looked up by qualified name, e.g. "oracle.odi.runtime.AgentName", not by the
        // enum constant name.
        ecAttrMap.put(attr, attrMap.get(attr.getQName()));
      }
      
      setLogAttributes(ecAttrMap);
    }
  }

  public static String generateSessStepAttrValue(String fqid, String name, String runNb)
  {
    // Produces "fqid/name/runNb", e.g. "3.1/Load/2".
    return fqid + HIER_SEP + name + HIER_SEP + runNb;
  }

  public static String generateSessTaskAttrValue(String fqid, String name1, String name2, String name3)
  {
    // Produces "fqid/name1,name2,name3"; null parts appear as the text "null".
    return fqid + HIER_SEP + name1 + "," + name2 + "," + name3;
  }
  
  /**
   * Appends/renews the current execution hierarchy with the given execId. 
   * Keeps the execution hierarchy on no more than four segments:
   * top level exec id, "...", parent step/parent session, current step/session;
   * 
   * @param execId - the execution id to be appended (i.e., "sessionId", "step.sessionId", "step.loadPlanInstanceId", etc.)
   */
  public static void updateExecHierarchyAttr(String execId)
  {
    if (SnpsStringTools.isEmpty(execId)) return;
    else if (!ecAttrsRegistered)
    {
      AgentLogger.log(Level.FINE, "agent.log.attr.seterror"); 
      return;
    }
    
    ExecutionContext ec = ExecutionContextManager.getCurrentExecutionContext();
    String currExecHier = ec.getValue(RuntimeLogAttribute.ExecHierarchy.getContextParamDescriptor());
    
    // process the end-to-end execution hierarchy
    if (SnpsStringTools.isEmpty(currExecHier))
    {
      // The first execId on an empty hierarchy becomes the whole value, with no separator.
      currExecHier = execId; // transient stage
    }
    else // stable stage, appending the exec Id
    {
      // An execId that itself contains "/" adds extra segments here, which shifts the segment
      // count used to choose between appending and collapsing.
      String[] execIdArr = currExecHier.split(HIER_SEP);
      int arrLength = execIdArr.length;
      // Segment counts above four are not matched by any case, so such a value is stored again
      // unchanged, without the new execId.
      switch (arrLength)
      {
        case 1:
        case 2:
          // simply append the exec ID
          currExecHier = currExecHier + HIER_SEP + execId; break;
        case 3:
        case 4:
          // With three or four segments the first and last are kept and the middle collapses to
          // "...", so the hierarchy never exceeds four segments; e.g. "A/B/C" plus "D" gives
          // "A/.../C/D", and "A/.../C/D" plus "E" gives "A/.../D/E".
          currExecHier = execIdArr[0] + HIER_SEP + "..." + HIER_SEP + execIdArr[arrLength-1] + HIER_SEP + execId; break; // keep the top level exec id, but "..." the intermediary ones
      }
    }
    
    setLogAttribute(RuntimeLogAttribute.ExecHierarchy, currExecHier);
  }
  
  /**
   * Resets the current execution hierarchy to the given execId. 
   * 
   * @param execId - the execution id (i.e., "sessionId", "step.sessionId", "step.loadPlanInstanceId"))
   */
  public static void resetExecHierarchyAttribute(String execId) 
  {
    // Replaces the whole hierarchy; an empty execId leaves the current value in place, because
    // setLogAttribute ignores empty values.
    setLogAttribute(RuntimeLogAttribute.ExecHierarchy, execId);
  }
  
  /**
   * Updates the the current entity ID attribute 
   * @param entityId
   */
  public static void updateEntityIdAttribute(String entityId) {   
    setLogAttribute(RuntimeLogAttribute.EntityGuid, entityId);
  }
  
  /**
   * Updates the "LoadPlanExec" attribute, consisting of the LoadPlan instanceId and a "TBD" run nb placeholder. 
   * 
   * @param lpInstId - the instance Id of the treated load plan
   */
  public static void setLoadPlanExecAttribute(Long lpInstId)
  {
    // "TBD" stands in for the run number until the two-argument overload sets it.
    if (lpInstId != null) setLogAttribute(RuntimeLogAttribute.LoadPlanExec,
        lpInstId.toString() + HIER_SEP + "TBD");
  }

  /**
   * Updates the "LoadPlanExec" attribute, consisting of the LoadPlan instanceId and its run nb.
   * 
   * @param lpInstId - the instance Id of the treated load plan
   * @param lpRunNb - the run nb
   */
  public static void setLoadPlanExecAttribute(Long lpInstId, Long lpRunNb)
  {
    // Nothing is set unless both the instance id and the run number are non-null.
    if (lpInstId != null && lpRunNb != null) setLogAttribute(RuntimeLogAttribute.LoadPlanExec,
        lpInstId.toString() + HIER_SEP + lpRunNb.toString());
  }

  private static String getParameter(Map paramMap, String param)
  { 
    // Request parameter values are expected as String arrays; only the first element is used, and
    // a missing or empty array yields null.
    String[] valueArr = ((String[]) paramMap.get(param)); 
    String value = null; 
    
    if (valueArr != null && valueArr.length > 0 ) value = valueArr[0];
    
    return value;
  }
  
  //-----------------------------------------------------------------------------------------------
  // ODI-related ENUMS used to drive the registration of (DMS-based) Execution Context attributes
  //-----------------------------------------------------------------------------------------------
  
  /**
   * This enum represents an extensible set of ODI-specific log attributes, conveyed by means of 
   * Diagnostic Monitoring System (DMS) specified Execution Context Parameters. 
   */
  public static enum RuntimeLogAttribute 
  {
    // global execution constraints/parameters
    MrepExtId(64, Integer.MIN_VALUE, true, Scope.LOCAL_CONTEXT_FAMILY_PLUS_DB), 
    AgentName(100, Integer.MIN_VALUE, true, Scope.LOCAL_CONTEXT_FAMILY_PLUS_DB),
    ExecPhase(30, Integer.MIN_VALUE, true, Scope.LOCAL_CONTEXT_FAMILY_PLUS_DB), // Agent-specific life cycle sub-phases
    Command(100, Integer.MIN_VALUE, true, Scope.LOCAL_CONTEXT_FAMILY_PLUS_DB),  // the most recent agent command
    OdiUser(100, Integer.MIN_VALUE, true, Scope.LOCAL_CONTEXT_FAMILY_PLUS_DB),
    
    // design items
    WrepName(150, Integer.MIN_VALUE, true, Scope.LOCAL_CONTEXT_FAMILY_PLUS_DB), // (WorkRepository name)
    ScenarioName(250, Integer.MIN_VALUE, true, Scope.LOCAL_CONTEXT_FAMILY_PLUS_DB),
    ScenarioVer(250, Integer.MIN_VALUE, true, Scope.LOCAL_CONTEXT_FAMILY_PLUS_DB),
    LoadPlanName(250, Integer.MIN_VALUE, true, Scope.LOCAL_CONTEXT_FAMILY_PLUS_CHILDREN_AND_DB), // parent LoadPlan design name
    
    // scenario/load plan design items (static attributes)
    EntityGuid(50, Integer.MIN_VALUE, true, Scope.LOCAL_CONTEXT_FAMILY_PLUS_DB),
    ParentSess(100, Integer.MIN_VALUE, true, Scope.LOCAL_CONTEXT_FAMILY_PLUS_DB),
    SessName(250, Integer.MIN_VALUE, true, Scope.LOCAL_CONTEXT_FAMILY_PLUS_DB),
    SessId(30, Integer.MIN_VALUE, true, Scope.LOCAL_CONTEXT_FAMILY_PLUS_DB),
   
    // runtime exec items (dynamic attributes)
    LoadPlanExec(70, Integer.MIN_VALUE, true, Scope.LOCAL_CONTEXT_FAMILY_PLUS_CHILDREN_AND_DB),
    SessStep(250, Integer.MIN_VALUE, true, Scope.LOCAL_CONTEXT_FAMILY_PLUS_DB), // fqid, name and run number of the current step
    SessTask(250, Integer.MIN_VALUE, true, Scope.LOCAL_CONTEXT_FAMILY_PLUS_DB), // fqid and names of the current task (fqid/name1,name2,name3)
    LoadPlanStep(250, Integer.MIN_VALUE, true, Scope.LOCAL_CONTEXT_FAMILY_PLUS_CHILDREN_AND_DB), // the parent load plan step (name)
    ExecHierarchy(200, Integer.MIN_VALUE, true, Scope.LOCAL_CONTEXT_FAMILY_PLUS_CHILDREN_AND_DB); // execution hierarchy (top level, intermediary and current step/session)
    
    
    private static final String PKG_PREFIX = "oracle.odi.runtime."; // used to qualify the context parm used by ODI runtime
    
    private String qName; // qualified name on the form (i.e., oracle.odi.runtime.WrepName)
    private int maxValueLen;
    private int ecidCardinality;
    private  boolean updateable;
    private Scope scope;
    private ContextParameterDescriptor ctxParamDesc;
    
    private RuntimeLogAttribute(int maxValueLen, int ecidCardinality, 
                                boolean updateable, Scope scope)
    {
      // Qualified names are "oracle.odi.runtime." plus the constant name, e.g.
      // "oracle.odi.runtime.WrepName"; renaming a constant changes its DMS key.
      this.qName = PKG_PREFIX + this.toString();
      this.maxValueLen = maxValueLen;
      this.ecidCardinality = ecidCardinality;
      this.updateable = updateable;
      this.scope = scope;
    }

    public void createParameterDescriptor()
    {
      // The descriptor is created lazily here or during registration; the first argument is the
      // DMS registration key and "SA_" is passed as the prefix into the supplemental attribute
      // bundle.
      ctxParamDesc = DMSContextManager.getContextParameterFactory()
        .createDescriptor(qName, SupplementalAttributeBundle.class, "SA_", 
                          maxValueLen, ecidCardinality, updateable, scope, null,
                          Integer.MIN_VALUE); 
    }
    
    /**
     * Gets the qualified parameter name used as DMS registration key.
     * 
     * @return - the qualified parameter name (i.e., oracle.odi.runtime.WrepName);
     */
    public String getQName()
    {
      return qName;
    }
    
    /**
     * Gets the DMS context parameter descriptor matching this ODI's runtime attribute,
     * creating it if not yet done.
     * 
     * @return the DMS context parameter descriptor
     */
    public ContextParameterDescriptor getContextParamDescriptor()
    {
      // Creates the descriptor on first use if registration has not yet created it.
      if (ctxParamDesc == null) this.createParameterDescriptor();
      return ctxParamDesc;
    }
    
    /**
     * Gets a trimmed version of the original string value, allowing a fit into
     * in the related DMS execution context parameter. 
     * 
     * @param value - the target value (string)
     * @return - the same or truncated string value, suitable for parameter registries
     */
    public String getTrimmedValue(String value)
    {
      // Empty or short values are returned unchanged; longer ones are cut to exactly maxValueLen
      // characters.
      if (!SnpsStringTools.isEmpty(value) && value.length() > this.maxValueLen)
      {
        return value.substring(0, maxValueLen);
      }
      return value;
    }
  }

  /**
   * This enum represents the internal ODI agent lifecycle.
   */
  public enum ExecPhase
  {
    AgentStartup,
    AgentShutdown,
    ProcessRequest,
    PrepareSession,
    ExecuteSession,
    ExecuteLoadPlan,
    ExecuteStep,
    ExecuteTask;
  }
}
