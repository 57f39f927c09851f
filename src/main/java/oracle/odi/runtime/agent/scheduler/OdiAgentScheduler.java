/*
 * Builds the full list of timed tasks this agent runs. It starts from the repository's plan agent
 * rows for each logical agent and context pair bound to this agent. It adds recovery schedules
 * rebuilt from pending schedule execution rows, then light tasks (locally added, or read from the
 * cluster cache when clustered), then two static tasks: a daily load plan purge and a one-time
 * stale session cleanup. createTaskScheduleDefinitionList signs in, reads rows in new
 * transactions, turns each row into a FilterBasedTaskScheduleDefinition (base schedule, filters
 * and a cyclical task factory), keeps a snapshot of the repository part and signs out.
 * getUpdateTaskScheduleDefinitionList reuses that snapshot, so it must run after a full build.
 */
package oracle.odi.runtime.agent.scheduler;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpAgent;
import com.torrorix.dwg.dbobj.SnpContext;
import com.torrorix.dwg.dbobj.SnpLagent;
import com.torrorix.dwg.dbobj.SnpPlanAgent;
import com.torrorix.dwg.dbobj.SnpScheduleExec;
import com.torrorix.dwg.dbobj.SnpVarPlanAgent;
import com.torrorix.security.DwgSecurityManager;
import com.torrorix.sql.DbInt;
import com.torrorix.sql.SnpsParam;
import com.torrorix.timer.IMigratableLightTaskFactory;
import com.torrorix.timer.ISnpsTask;
import com.torrorix.timer.ITaskFactory;
import com.torrorix.timer.ITaskScheduleDefinition;
import com.torrorix.timer.SnpsAbstractScheduler;
import com.torrorix.timer.TaskScheduleDefinitionList;
import com.torrorix.timer.filterbased.IBaseScheduleDefinition;
import com.torrorix.timer.filterbased.IScheduleFilter;
import com.torrorix.timer.filterbased.OnStartupSchedule;
import com.torrorix.timer.filterbased.SingleDateSchedule;
import com.torrorix.timer.filterbased.SnpsBaseScheduleDefinitionBuilder;
import com.torrorix.timer.filterbased.SnpsBetweenHoursFilter;
import com.torrorix.timer.filterbased.SnpsDayOfWeekFilter;
import com.torrorix.timer.filterbased.SnpsDayRankingFilter;
import com.torrorix.timer.filterbased.SnpsExcludeDayOfMonthFilter;
import com.torrorix.timer.filterbased.SnpsExcludeDayOfMonthRangeFilter;
import com.torrorix.timer.filterbased.SnpsIntervalFilter;
import com.torrorix.timer.filterbased.SnpsLastDaysOfMonthFilter;
import com.torrorix.timer.filterbased.SnpsRepetitionSchedule;
import com.torrorix.tools.core.exception.SnpsRuntimeException;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.odi.agent.logging.AgentTracker;
import oracle.odi.agent.logging.logFramework.OdiAgentException;
import oracle.odi.agent.logging.logFramework.OdiAgentMessage;
import oracle.odi.agent.logging.resources.AgentEventKey;
import oracle.odi.agent.logging.resources.AgentExceptionKey;
import oracle.odi.agent.scheduler.logging.AgentSchedulerLogger;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.dwgobject.IWorkRepositoryDwgObjectCallback;
import oracle.odi.core.persistence.dwgobject.TransactionalDwgObjectTemplate;
import oracle.odi.core.persistence.transaction.ITransactionDefinition;
import oracle.odi.core.persistence.transaction.support.DefaultTransactionDefinition;
import oracle.odi.core.security.Authentication;
import oracle.odi.core.security.BadCredentialsException;
import oracle.odi.logging.OdiLevels;
import oracle.odi.runtime.agent.IAgentCredential;
import oracle.odi.runtime.agent.IAgentCredentialProvider;
import oracle.odi.runtime.agent.coherence.OdiLightTaskSchedule;
import oracle.odi.runtime.agent.exec.ISessionInformation;
import oracle.odi.runtime.agent.loadplan.LoadPlanPurgeTaskFactory;
import oracle.odi.runtime.agent.loadplan.LoadPlanTimeoutTaskFactory;
import oracle.odi.runtime.agent.processor.impl.CleanStaleSessionsTaskFactory;
import oracle.odi.runtime.agent.processor.impl.QueuedSessionsExecutor;
import oracle.odi.runtime.agent.scheduler.repeatable.OdiRepeatableScheduleExecutionState;
import oracle.odi.runtime.agent.scheduler.repeatable.ScheduleExecPlanAgent;
import oracle.odi.runtime.agent.scheduler.timer.FilterBasedTaskScheduleDefinition;
import oracle.odi.runtime.agent.scheduler.timer.SnpsCyclicalTaskFactory;
import oracle.odi.runtime.agent.support.DefaultRuntimeAgent;

import org.springframework.util.Assert;

/**
 * The agent scheduler.
 */
public class OdiAgentScheduler extends SnpsAbstractScheduler {
    private static final String TIME_UNIT_SECOND = "S";

    private static final String TIME_UNIT_MINUTE = "M";

    private static final String TIME_UNIT_HOUR = "H";

    /**
     * Repository instance used for sign-in, for every transaction template and for the work
     * repository name given to tasks; connect returns this same object.
     */
    private OdiInstance mOdiInstance;
    
    /** The runtime agent. */
    private DefaultRuntimeAgent mRuntimeAgent;    

    /**
     * Supplies the ODI user and password used by connect, and is handed on to every task factory
     * built here.
     */
    private IAgentCredentialProvider mProvider;

    /**
     * When true, every read of the light task list rebuilds it from the cluster cache. Only the
     * six-argument constructor sets it, so it is false otherwise.
     */
    private boolean mAgentClustered;

    /**
     * Passed to each scenario and load plan task adapter; null when the four-argument constructor
     * is used.
     */
    private String mAgentUrl;

    /**
     * Light schedules added at runtime through addLightTaskScheduleDefinition; in clustered mode
     * it is replaced by a list rebuilt from the cache on each read.
     */
    private TaskScheduleDefinitionList lightTaskDefinitionList = new TaskScheduleDefinitionList();;
    /**
     * Null until getStaticLightTaskScheduleDefinition builds it, then the same list (purge plus
     * stale session cleanup) is reused for the scheduler's lifetime.
     */
    private TaskScheduleDefinitionList staticLightTaskDefinitionList;
    /**
     * Snapshot of the repository-derived definitions (plan agents plus recovery schedules) from
     * the last full build, taken before light tasks are appended.
     */
    private TaskScheduleDefinitionList persitedTaskDefinitionList = new TaskScheduleDefinitionList();
    /**
     * Set by setSessionInformationBean; the clustered light-list rebuild and several task
     * factories read it, so it must be set before those run.
     */
    private ISessionInformation sessionInformationBean;
    private QueuedSessionsExecutor mQueuedSessionsExecutor;
    /**
     * Handed to LoadPlanTimeoutTaskFactory instances built for clustered light schedules; null
     * until setScheduleManager is called.
     */
    private AgentScheduleManager mScheduleManager;

    /**
     * Creates the agent scheduler.
     * @param pRuntimeAgent The runtime agent.
     * @param pOdiInstance The OdiInstance.
     * @param pAccessProvider the credential access provider
     * @param pQueuedSessionsExecutor the executor which accepts session execution from the scheduler 
     */
    public OdiAgentScheduler(DefaultRuntimeAgent pRuntimeAgent,
	    OdiInstance pOdiInstance, IAgentCredentialProvider pAccessProvider,
	    QueuedSessionsExecutor pQueuedSessionsExecutor) {
        // Assert.notNull throws IllegalArgumentException with the given message, so a scheduler
        // can't be built without any of these four collaborators.
        Assert.notNull(pRuntimeAgent, "RuntimeAgent is required");
        Assert.notNull(pOdiInstance, "OdiInstance is required");
        Assert.notNull(pAccessProvider, "a credential access is required");
        Assert.notNull(pQueuedSessionsExecutor, "a queued session executer is required");
        
        mRuntimeAgent = pRuntimeAgent;
        mOdiInstance = pOdiInstance;
        mProvider = pAccessProvider;
        mQueuedSessionsExecutor = pQueuedSessionsExecutor;
    }

    /**
     * Delegates the required collaborators to the first constructor, then records the cluster flag
     * and the URL passed to task adapters.
     */
    public OdiAgentScheduler(DefaultRuntimeAgent pRuntimeAgent,
	    OdiInstance pOdiInstance, IAgentCredentialProvider pAccessProvider,
	    boolean pAgentClustered, String pAgentUrl, 
	    QueuedSessionsExecutor pQueuedSessionsExecutor) {
        this(pRuntimeAgent, pOdiInstance, pAccessProvider, pQueuedSessionsExecutor);
        mAgentClustered = pAgentClustered;
        mAgentUrl = pAgentUrl;
    }
        
    /**
     * Starting the scheduler.
     */
    public void run() {
        // Only logs around the inherited run loop; the sign-in and sign-out named in the messages
        // happen in connect and disconnect, which each list build calls itself.
        if (AgentSchedulerLogger.LOGGER.isLoggable(OdiLevels.FINER))
            AgentSchedulerLogger.LOGGER.log(
                            OdiLevels.FINER,
                            "ODI agent scheduler is started. Do login ODI user ''{0}''",
                            new Object[] { mProvider.getCredential()
                                    .getOdiUser() });
        
        super.run();
        
        
        // Written only after super.run() returns, and reads the credential again rather than
        // reusing the first one.
        if (AgentSchedulerLogger.LOGGER.isLoggable(OdiLevels.FINER))
            AgentSchedulerLogger.LOGGER.log(
                            OdiLevels.FINER,
                            "ODI agent scheduler stop. Do logout ODI user ''{0}''",
                            new Object[] { mProvider.getCredential()
                                    .getOdiUser() });          
    }
    
    /**
     * Sign in ODI.
     * @return OdiInstance
     */
    public OdiInstance connect() throws Exception{
        // Authenticates only when the current thread has no authentication, so a call on an
        // already signed-in thread reuses it. Bad credentials are stored through handleError,
        // which makes isFailed() true, and the same exception is rethrown.
        try{
            if (mOdiInstance.getSecurityManager().getCurrentAuthentication() == null) {
                IAgentCredential cred = mProvider.getCredential();
                Authentication auth = mOdiInstance.getSecurityManager().createAuthentication(cred.getOdiUser(), cred.getOdiPassword());
                mOdiInstance.getSecurityManager().setCurrentThreadAuthentication(auth);
            }
        }catch (BadCredentialsException e){
            OdiAgentException agentExcept = new OdiAgentException(AgentExceptionKey.AGENT_START_ODI_AUTHENTICATION_ERROR, getRuntimeAgent().getAgentName());
            handleError(agentExcept);
            throw agentExcept;
        }
        return mOdiInstance;
    }
    
    /**
     * Sign off ODI.
     */
    public void disconnect(){
        // Closes and clears the current thread's authentication if one exists; a null instance
        // makes this a no-op. Any failure while closing is wrapped in OdiRuntimeException.
        try{
            if(mOdiInstance == null)
                return;
            if (mOdiInstance.getSecurityManager().getCurrentAuthentication() != null) {
                mOdiInstance.getSecurityManager().getCurrentAuthentication().close();
                mOdiInstance.getSecurityManager().clearCurrentThreadAuthentication();
            }
        }catch (Exception e){
            throw new OdiRuntimeException(e);
        }
    }
    
    /**
     * Reports the exception to the agent tracker and stores it as the failure cause; later calls
     * overwrite it, and nothing in this class resets it.
     */
    private void handleError(Exception e) {
        AgentTracker.reportAgent(e);
        failureException = e;
    }

    private Exception failureException = null;

    /**
     * Set through setServiceMigrationState; the list-building methods copy it into same-named
     * locals at the start of each call.
     */
    private boolean mServiceMigrationState = false;

    /**
     * True once handleError has stored an exception, which here happens only on a bad-credential
     * sign-in.
     */
    public boolean isFailed() {
        return failureException != null;
    }

    public Exception getFailureException() {
        return failureException;
    }
    
    /**
     * Full rebuild, called with the scheduler's current time. It signs in, reads the plan agents
     * of each logical agent and context pair, appends recovery schedules, snapshots that
     * repository part, then appends light and static tasks. The finally block signs out whether or
     * not the build succeeds.
     */
    protected TaskScheduleDefinitionList createTaskScheduleDefinitionList(
	    final Calendar pCalendar) {
	try {
	    OdiInstance instance=connect();
	    boolean mServiceMigrationState = getServiceMigrationState();
	    final String FINAL_WHERE_CLAUSE;
	    // While migration is on, startup ('O') plan agents are left out of the regular query.
	    // Otherwise the startup execution rows of recovery schedules are deleted before the lists
	    // are read.
	    if(mServiceMigrationState){
		FINAL_WHERE_CLAUSE = WHERE_CLAUSE + " AND S_TYPE <> 'O' ";
	    }else{
		FINAL_WHERE_CLAUSE = WHERE_CLAUSE;
		deleteFailOverOnStartupSchExec(instance);
	    }
	    
	    // PROPAGATION_REQUIRES_NEW gives this read its own transaction, independent of any
	    // transaction the calling thread may hold.
	    TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(
		    instance, new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRES_NEW));
	    TaskScheduleDefinitionList taskList = (TaskScheduleDefinitionList) template
		    .execute(new IWorkRepositoryDwgObjectCallback() {
			public Object doAction(DwgSecurityManager pSecurityToken,
				DwgConnectConnection pMasterRepository,
				DwgConnectConnection pWorkRepository) {
			    try {
				// Each element is an Object[] whose slot 0 holds the SnpLagent and slot 1 its
				// SnpContext; both are read back by index in the loop below.
				Vector snpLagentLst = SnpLagent
					.getLogicalAgentLst(getRuntimeAgent()
						.getAgentName(),
						pMasterRepository,
						pMasterRepository,
						pSecurityToken);

				// preapare task scheduling definition list
				TaskScheduleDefinitionList definitionList = new TaskScheduleDefinitionList();
				List planAgents;
				SnpLagent currentLogicalAgent = null;
				SnpContext currentContext = null;
				// Cloned once so the definitions built here never modify the caller's calendar;
				// the same clone is shared by every pair.
				Calendar timestamp = (Calendar) pCalendar
					.clone();
				int n = snpLagentLst.size();
				for (int i = 0; i < n; i++) {
				    currentLogicalAgent = (SnpLagent) ((Object[]) snpLagentLst
					    .elementAt(i))[0];
				    currentContext = (SnpContext) ((Object[]) snpLagentLst
					    .elementAt(i))[1];
				    // Binds the logical agent name and context code to the :LAGENT_NAME and
				    // :CTX_CODE placeholders of the where clause, matched by the parameter names
				    // given here.
				    planAgents = SnpPlanAgent
					    .getObjectLst(
						    new SnpsParam[] {
							    new SnpsParam(
								    currentLogicalAgent
									    .getLagentName(),
								    Types.VARCHAR,
								    COL_NAME_LAGENT_NAME),
							    new SnpsParam(
								    currentContext
									    .getContextCode(),
								    Types.VARCHAR,
								    COL_NAME_CTX_CODE) },
						    pWorkRepository,
						    pMasterRepository,
						    pSecurityToken,
						    FINAL_WHERE_CLAUSE);
				    // Rows that are disabled or fail to convert are dropped inside
				    // createDefinitionList, so one bad schedule does not stop the others.
				    definitionList
					    .addAll(createDefinitionList(
						    planAgents, timestamp));
				}
				return definitionList;
			    } catch (Exception e) {
				throw new OdiRuntimeException(e);
			    }
			}
		    });
	    // Recovery schedules are added before the snapshot, so they are also kept by
	    // getUpdateTaskScheduleDefinitionList.
	    taskList.addAll(createFailOverRecurrenceScheduleDefList(pCalendar,instance));
	    // The clone is taken before light tasks are appended, so the snapshot holds only
	    // repository-derived entries and later appends don't reach it.
	    persitedTaskDefinitionList = (TaskScheduleDefinitionList) taskList.clone();
	    taskList.addAll(getLightTaskScheduleDefinitionList());
	    taskList.addAll(getStaticLightTaskScheduleDefinition(pCalendar));
	    return taskList;
	} catch (Exception e) {
	    throw new OdiRuntimeException(
		    "Unable to create TaskScheduleDefinitionList", e);
	} finally {
	    disconnect();
	}
    }

    /**
     * Named binds :LAGENT_NAME and :CTX_CODE pair with the SnpsParam names COL_NAME_LAGENT_NAME
     * and COL_NAME_CTX_CODE below; callers may append an S_TYPE condition.
     */
    private static final String WHERE_CLAUSE = "LAGENT_NAME=:LAGENT_NAME AND CONTEXT_CODE=:CTX_CODE";

    private static final String COL_NAME_CTX_CODE = "CTX_CODE";

    private static final String COL_NAME_LAGENT_NAME = "LAGENT_NAME";

    /**
     * Rebuilds schedules that were running when the agent last stopped. It reads this agent's plan
     * agents and every schedule execution row, and joins them where the plan agent id equals the
     * execution's schedule id. For each match it adds up to two copies of the plan agent: a retry
     * copy for failed attempts still allowed and a repeat copy for repetitions still due. Each
     * copy is tagged with the execution id.
     */
    private TaskScheduleDefinitionList createFailOverRecurrenceScheduleDefList(final Calendar pTimestamp,
	    OdiInstance pOdiInstance) {
	
	final List<ScheduleExecPlanAgent> pendingScheduleLst = new ArrayList<ScheduleExecPlanAgent>();
	
	List<SnpPlanAgent> planAgentLst = new ArrayList<SnpPlanAgent>();
	List<SnpScheduleExec> scheduleExecLst = new ArrayList<SnpScheduleExec>();
	TaskScheduleDefinitionList definitionList = new TaskScheduleDefinitionList();
	
	boolean mServiceMigrationState = getServiceMigrationState();
	final String FINAL_WHERE_CLAUSE;
	// The inverse of the filter in createTaskScheduleDefinitionList: startup ('O') plan agents are
	// included here only while migration is on.
	if(mServiceMigrationState){
	    FINAL_WHERE_CLAUSE = WHERE_CLAUSE;
	}else{
	    FINAL_WHERE_CLAUSE = WHERE_CLAUSE + " AND S_TYPE <> 'O' ";
	}
	
	TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(
		pOdiInstance, new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRES_NEW));
	// Same template as the second read below, so each execute call runs in its own new
	// transaction.
	planAgentLst = (List) template
		.execute(new IWorkRepositoryDwgObjectCallback() {
		    public Object doAction(DwgSecurityManager pSecurityToken,
			    DwgConnectConnection pMasterRepository,
			    DwgConnectConnection pWorkRepository) {
			try {
			    List planAgents = new ArrayList();
			    Vector snpLagentLst = SnpLagent.getLogicalAgentLst(getRuntimeAgent().getAgentName(), pMasterRepository, pMasterRepository, pSecurityToken);
			    SnpLagent currentLogicalAgent = null;
			    SnpContext currentContext = null;
				int n = snpLagentLst.size();
				for (int i = 0; i < n; i++) {
				    currentLogicalAgent = (SnpLagent) ((Object[]) snpLagentLst.elementAt(i))[0];
				    currentContext = (SnpContext) ((Object[]) snpLagentLst.elementAt(i))[1];
				    // Each pass adds the plan agents of one logical agent/context pair; with no
				    // pairs the result is empty.
				    planAgents.addAll(SnpPlanAgent.getObjectLst(new SnpsParam[] {
				            new SnpsParam(currentLogicalAgent.getLagentName(),
				    			    Types.VARCHAR,
				    			    COL_NAME_LAGENT_NAME),
				    		    new SnpsParam(
				    			   						    		    currentContext.getContextCode(),
				    			    Types.VARCHAR,
				    			    COL_NAME_CTX_CODE) },
				    		    pWorkRepository,
				    		    pMasterRepository,
				    		    pSecurityToken,
				    		    FINAL_WHERE_CLAUSE));
				}
			    return planAgents;
			} catch (Exception e) {
			    throw new OdiRuntimeException(e);
			}
		    }
		});
	// Null parameters and a null where clause read every schedule execution row; the join against
	// planAgentLst below keeps only those of this agent's plan agents.
	scheduleExecLst = (List) template
	.execute(new IWorkRepositoryDwgObjectCallback() {
	    public Object doAction(DwgSecurityManager pSecurityToken,
		    DwgConnectConnection pMasterRepository,
		    DwgConnectConnection pWorkRepository) {
		try {
		    List scheduleExecs = SnpScheduleExec
			    .getObjectLst(
				    null,
				    pWorkRepository,
				    pMasterRepository,
				    pSecurityToken,
				    null);
		    return scheduleExecs;
		} catch (Exception e) {
		    throw new OdiRuntimeException(e);
		}
	    }
	});

	
	SnpScheduleExec scheduleExec = null;
	SnpPlanAgent currentPlanAgent = null;
	// Nested scan: every execution row is compared with every plan agent, so one execution can
	// match several plan agents that share the same id.
	Iterator<SnpScheduleExec> i = scheduleExecLst.iterator();
	while (i.hasNext()) {
	    scheduleExec = i.next();
	    Iterator j = planAgentLst.iterator();
	    while (j.hasNext()) {
		currentPlanAgent = (SnpPlanAgent) j.next();
		if (currentPlanAgent.getIPlanAgent().getLongValue() == scheduleExec.getScheduleId().getLongValue()) {
		// Both copies take the execution id as their plan agent id. AbstractCmdTaskFactory uses
		// that id as its factory ID, so recovered tasks are identified by execution rather than by
		// plan agent.
		SnpPlanAgent retryPendingSch = new SnpPlanAgent(currentPlanAgent);
		SnpPlanAgent repeatPendingSch = new SnpPlanAgent(currentPlanAgent);
		retryPendingSch.setIPlanAgent(new DbInt(scheduleExec.getIScheduleExec().getLongValue()));
		repeatPendingSch.setIPlanAgent(new DbInt(scheduleExec.getIScheduleExec().getLongValue()));
		// Maps the repetition interval unit: 'H' to hours, 'S' to seconds, and 'M', null or any
		// other code to minutes.
		int rIntervalUnit = Calendar.MINUTE ;
		if (currentPlanAgent.getRIntervalUnit() != null) {
		    switch (currentPlanAgent.getRIntervalUnit()) {
			case "H":
			    rIntervalUnit = Calendar.HOUR;
			    break;
			case "M":
			    rIntervalUnit = Calendar.MINUTE;
			    break;
			case "S":
			    rIntervalUnit = Calendar.SECOND;
			    break;
			default:
			    rIntervalUnit = Calendar.MINUTE;
		    }
		}
		// Next repetition time is the execution's repetition begin date plus one interval. For
		// example, a 10:00 begin with a 15 'M' interval gives 10:15.
		Calendar repcal = Calendar.getInstance();
		repcal.setTime(scheduleExec.getRepBeginDate());
		repcal.add(rIntervalUnit,
			currentPlanAgent.getRDurInterval().getValue());
		Calendar currcal = Calendar.getInstance();
		// If the next repetition is still in the future (or a migration is running), the copy
		// becomes a simple schedule at that time; otherwise it is run on startup. Year, month,
		// day, hour, minute and second are copied.
		if (mServiceMigrationState || (!repcal.before(currcal))) {
		    repeatPendingSch.setSYear(String.valueOf(repcal
			    .get(Calendar.YEAR)));
		    // Calendar months are zero-based, so one is added to get the 1 to 12 value stored in
		    // the schedule fields.
		    repeatPendingSch.setSMonth(String.valueOf(repcal
			    .get(Calendar.MONTH) + 1));
		    repeatPendingSch.setSDay(String.valueOf(repcal
			    .get(Calendar.DAY_OF_MONTH)));
		    repeatPendingSch.setSHour(String.valueOf(repcal
			    .get(Calendar.HOUR_OF_DAY)));
		    repeatPendingSch.setSMinute(String.valueOf(repcal
			    .get(Calendar.MINUTE)));
		    repeatPendingSch.setSSecond(String.valueOf(repcal
			    .get(Calendar.SECOND)));
		} else {
		    repeatPendingSch.setSType("O");
		}
		long pendingRep;
		long pendingRetries ;
		// Repetitions still due are the plan's total minus the execution's current repetition; for
		// example 5 - 2 = 3. A null total gives 0.
		if (currentPlanAgent.getRTime()  !=null && !currentPlanAgent.getRTime().isIsNull()) { 
		    pendingRep = (currentPlanAgent.getRTime().getLongValue() - scheduleExec.getCurrentRep().getLongValue());
		}else{
		    pendingRep = 0;
		}
		
		// Retries remain only if the execution has already failed at least once; for example, a
		// budget of 3 with 1 failed attempt leaves 2. A budget smaller than the failures gives a
		// negative count, and no copy is added for it.
		if (currentPlanAgent.getRTimeError() != null  && !currentPlanAgent.getRTimeError().isIsNull()) { 
		    if (scheduleExec.getCurrentFailedAttempt().getLongValue() > 0) {
			pendingRetries = (currentPlanAgent.getRTimeError().getLongValue() - scheduleExec.getCurrentFailedAttempt().getLongValue());
		    }else{
			pendingRetries = 0 ;
		    }
		}else{
		    pendingRetries = 0 ;
		}
		// With retries pending, the retry copy runs once at startup with the remaining retries. If
		// repetitions also remain, the repeat copy gets one fewer repetition and the full retry
		// budget. For example, 3 reps and 2 retries pending give a retry copy of 1 rep and 2
		// retries, and a repeat copy of 2 reps and the plan's full retries.
		if (pendingRetries > 0) {
		    retryPendingSch.setRTime(new DbInt(1));
		    retryPendingSch.setRTimeError(new DbInt(pendingRetries));
		    retryPendingSch.setSType("O");
		    pendingScheduleLst
			    .add(new ScheduleExecPlanAgent(scheduleExec
				    .getIScheduleExec(), retryPendingSch));
		    if (pendingRep>0){
			pendingRep = pendingRep - 1;
			pendingRetries = currentPlanAgent.getRTimeError().getLongValue();
			repeatPendingSch.setRTime(new DbInt(pendingRep));
			repeatPendingSch.setRTimeError(new DbInt(pendingRetries));
			pendingScheduleLst
			.add(new ScheduleExecPlanAgent(scheduleExec
				.getIScheduleExec(), repeatPendingSch));
		    }
		}else {  
		    // With no retry pending, only repetitions matter: the repeat copy keeps all remaining
		    // repetitions and the plan's retry budget (0 if none). Zero or negative repetitions
		    // add nothing.
		    if (pendingRetries == 0 && pendingRep >0){ 
			if (currentPlanAgent.getRTimeError() != null  && !currentPlanAgent.getRTimeError().isIsNull())
			    pendingRetries = currentPlanAgent.getRTimeError().getLongValue();
			else
			    pendingRetries = 0;
				
			repeatPendingSch.setRTime(new DbInt(pendingRep));
			repeatPendingSch.setRTimeError(new DbInt(pendingRetries));
			pendingScheduleLst
			.add(new ScheduleExecPlanAgent(scheduleExec
				.getIScheduleExec(), repeatPendingSch));
		    }
		}
	    }
	}
}
	// createFailOverDefinitionList skips bad rows itself. An exception that escapes it is only
	// logged as a warning, and the returned list stays empty.
	try {
	    definitionList.addAll(createFailOverDefinitionList(pendingScheduleLst, pTimestamp));
	} catch (SecurityAccessException e) {
	    AgentSchedulerLogger.LOGGER.log(OdiLevels.WARNING, "Unable to create pending schedule definitionlist -"+e.getMessage());
	} catch (Exception e) {
	    AgentSchedulerLogger.LOGGER.log(OdiLevels.WARNING, "Unable to create pending schedule definitionlist -"+e.getMessage());
	}
	return definitionList;
    }
    
    /**
     * Runs only when migration is off. It reads this agent's plan agents with no type filter and
     * every schedule execution row, and deletes the stored execution state of each execution whose
     * matching plan agent has startup type 'O'. This clears startup recovery state before the
     * lists are rebuilt.
     */
    private void deleteFailOverOnStartupSchExec(OdiInstance pOdiInstance) {
	List<SnpPlanAgent> planAgentLst = new ArrayList<SnpPlanAgent>();
	List<SnpScheduleExec> scheduleExecLst = new ArrayList<SnpScheduleExec>();
	TaskScheduleDefinitionList definitionList = new TaskScheduleDefinitionList();
	boolean mServiceMigrationState = getServiceMigrationState();
	boolean deleted = false;
	TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(
		pOdiInstance, new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRES_NEW));
	
	planAgentLst = (List) template.execute(new IWorkRepositoryDwgObjectCallback() {
		public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
		    try {
			List planAgents = new ArrayList();
			Vector snpLagentLst = SnpLagent.getLogicalAgentLst(getRuntimeAgent().getAgentName(),
				pMasterRepository,
				pMasterRepository,
				pSecurityToken);
			SnpLagent currentLogicalAgent = null;
			SnpContext currentContext = null;
			// A null logical-agent list makes this read return an empty list.
			if (snpLagentLst != null) {
			    int n = snpLagentLst.size();
			    for (int i = 0; i < n; i++) {
				currentLogicalAgent = (SnpLagent) ((Object[]) snpLagentLst.elementAt(i))[0];
				currentContext = (SnpContext) ((Object[]) snpLagentLst.elementAt(i))[1];
				planAgents.addAll(SnpPlanAgent.getObjectLst(new SnpsParam[] {
			            new SnpsParam(currentLogicalAgent.getLagentName(),
			    			    Types.VARCHAR,
			    			    COL_NAME_LAGENT_NAME),
			    		    new SnpsParam(
			    			   						    		    currentContext.getContextCode(),
			    			    Types.VARCHAR,
			    			    COL_NAME_CTX_CODE) },
				pWorkRepository,
			    pMasterRepository,
			    pSecurityToken,WHERE_CLAUSE));
			    }
			}
			return planAgents;
		    } catch (Exception e) {
			throw new OdiRuntimeException(e);
		    }
		}
	    });
	scheduleExecLst = (List) template.execute(new IWorkRepositoryDwgObjectCallback() {
		public Object doAction(DwgSecurityManager pSecurityToken, DwgConnectConnection pMasterRepository, DwgConnectConnection pWorkRepository) {
		    try {
			List scheduleExecs = SnpScheduleExec.getObjectLst(null,
				pWorkRepository,
				pMasterRepository,
				pSecurityToken,
				null);
			return scheduleExecs;
		    } catch (Exception e) {
			throw new OdiRuntimeException(e);
		    }
		}
	    });
	// Either list being null skips the deletion pass entirely.
	if(scheduleExecLst != null && planAgentLst != null){
	    SnpScheduleExec scheduleExec = null;
	    SnpPlanAgent currentPlanAgent = null;
	    Iterator<SnpScheduleExec> i = scheduleExecLst.iterator();
		while (i.hasNext()) {
		    scheduleExec = i.next();
		    Iterator j = planAgentLst.iterator();
		    while (j.hasNext()) {
			currentPlanAgent = (SnpPlanAgent) j.next();
			if (currentPlanAgent.getIPlanAgent().getLongValue() == scheduleExec.getScheduleId().getLongValue()) {
			    String sType = currentPlanAgent.getSType();
			    SnpPlanAgent agent = currentPlanAgent;
			    if (sType.equals("O")){
				OdiRepeatableScheduleExecutionState schExecUpdState = new OdiRepeatableScheduleExecutionState();
				// One delete call per matching execution; each uses a new
				// OdiRepeatableScheduleExecutionState against the given instance.
				deleted = schExecUpdState.deleteExecutionState(
					scheduleExec.getIScheduleExec(),
					pOdiInstance);
			    }
			}
		    }
	    }
	}
    }

    /**
     * Returns an updated task scheduling definition list.
     * @return The updated task scheduling definition list.
     */
    protected TaskScheduleDefinitionList getUpdateTaskScheduleDefinitionList(Calendar pCalendar) {
    // Rebuilds without repository access: the snapshot is cloned so appending light tasks leaves
    // it intact. It relies on an earlier full build, because the static list is only assigned
    // there.
    TaskScheduleDefinitionList updatedList = (TaskScheduleDefinitionList) persitedTaskDefinitionList
    .clone();
    updatedList.addAll(staticLightTaskDefinitionList);
    updatedList.addAll(getLightTaskScheduleDefinitionList());
    return updatedList;
    }

    /**
     * Only schedules whose factory type equals the LoadPlanTimeoutTaskFactory class name, ignoring
     * case, get a factory; every other type yields null, which is passed on into the definition.
     */
    private IMigratableLightTaskFactory getTaskFactory(OdiLightTaskSchedule schDef) {
        if (LoadPlanTimeoutTaskFactory.class.getName().equalsIgnoreCase(schDef.getScheduleTaskFactoryType())){
            return new LoadPlanTimeoutTaskFactory(schDef.getAttributes(), getRuntimeAgent().getAgentName(),
                                                  sessionInformationBean, mScheduleManager, mOdiInstance,
                                                  mProvider);
        }
        return null;
    }
    
    
    /**
     * Prunes expired entries first so the list doesn't grow without bound, then adds and asks the
     * scheduler to reload. When clustered, the next list read replaces this local list with the
     * cache contents.
     */
    public void addLightTaskScheduleDefinition(ITaskScheduleDefinition scheduleDefinition){
        cleanUpExpiredLightSchedules();
        lightTaskDefinitionList.add(scheduleDefinition);
        requestLightScheduleUpdate();
    }

    /**
     * Removes the expired light schedules from the collection.
     */
    private void cleanUpExpiredLightSchedules(){
        // A filter-based definition counts as expired when its base schedule has no next execution
        // after now; definitions of any other type are always kept.
        Iterator iterator = lightTaskDefinitionList.iterator();
        while (iterator.hasNext()) {
            ITaskScheduleDefinition schDef =(ITaskScheduleDefinition)iterator.next();
            if (schDef instanceof FilterBasedTaskScheduleDefinition ){
                if(((FilterBasedTaskScheduleDefinition)schDef).getScheduleBase().getNextExecution(Calendar.getInstance())==null){
                    iterator.remove();
                }
            }
        }
    }

    
    /**
     * Sets the session information bean.
     * @param sessInfo
     */
    public void setSessionInformationBean(ISessionInformation sessInfo) {
        // Stores the bean and, only for a clustered bean, registers this scheduler with the agent
        // cache for light schedule update events.
        sessionInformationBean = sessInfo;
        if (sessInfo.isClustered()) {
            sessInfo.getAgentCoherenceCache()
                    .registerLightScheduleDefinitionUpdateEventListner(this);
        }
    }
   
    private TaskScheduleDefinitionList getLightTaskScheduleDefinitionList(){
        // Cloning and then clearing yields an empty list of the same runtime type, which is filled
        // from the cache entries for this work repository and then replaces the current list.
        if (mAgentClustered) {
            List<OdiLightTaskSchedule> list = sessionInformationBean
                    .getAgentCoherenceCache()
                    .getLightTaskScheduleDefinitionList()
                    .getLightScheduleDefList(
                            mOdiInstance.getWorkRepository().getName());
            TaskScheduleDefinitionList newList = (TaskScheduleDefinitionList)lightTaskDefinitionList.clone();
            newList.clear();
            for (OdiLightTaskSchedule schDef : list) {
                ITaskScheduleDefinition scheduleDefinition = new FilterBasedTaskScheduleDefinition(
                        schDef.getScheduleDefinition(), schDef.getFilters(),
                        getTaskFactory(schDef));
                newList.add(scheduleDefinition);
            }
            lightTaskDefinitionList = newList;
        }
        return lightTaskDefinitionList;

    }
    
    
    public TaskScheduleDefinitionList getStaticLightTaskScheduleDefinition(final Calendar pCalendar){
        // Built once, on the first call; later calls return the same list even when a different
        // calendar is passed.
        if (staticLightTaskDefinitionList == null) {
            staticLightTaskDefinitionList = new TaskScheduleDefinitionList();
            TransactionalDwgObjectTemplate template = new TransactionalDwgObjectTemplate(
                    mOdiInstance,
                    new DefaultTransactionDefinition(ITransactionDefinition.PROPAGATION_REQUIRES_NEW));
            // Reads this physical agent's configured cleanup hour and minute as strings; either
            // may be null.
            String[] purgeSchedHrsMins = (String[]) template
                    .execute(new IWorkRepositoryDwgObjectCallback() {
                        public Object doAction(
                                DwgSecurityManager pSecurityToken,
                                DwgConnectConnection pMasterRepository,
                                DwgConnectConnection pWorkRepository) {
                            try {
                                SnpAgent physicalAgent = SnpAgent
                                        .getAgentByName(
                                                getRuntimeAgent().getAgentName(),
                                                pMasterRepository,
                                                pMasterRepository,
                                                pSecurityToken);
                                String[] result = new String[2];
                                result[0] = physicalAgent.getSchedCleanupHh();
                                result[1] = physicalAgent.getSchedCleanupMm();
                                return result;
                            } catch (Exception e) {
                                throw new OdiRuntimeException(e);
                            }
                        }
                    });
            
            // The purge definition comes first, then the stale session cleanup.
            staticLightTaskDefinitionList.add(getLPPurgeTaskDefinition(pCalendar,
                    purgeSchedHrsMins[0], purgeSchedHrsMins[1], getRuntimeAgent().getAgentName()));
            staticLightTaskDefinitionList.add(getCleanStaleSesionTaskDefinition());
            
        }
        return staticLightTaskDefinitionList;
    }

    private ITaskScheduleDefinition getCleanStaleSesionTaskDefinition() {
        // A single run ten seconds after this definition is created; because the static list is
        // built once, the cleanup runs once per scheduler.
        int timeOutValue = 10;
        ITaskFactory taskFactory = new CleanStaleSessionsTaskFactory(
                mOdiInstance, mProvider, sessionInformationBean,
                mQueuedSessionsExecutor, mRuntimeAgent.getAgentName(),
                mOdiInstance.getWorkRepository().getName());

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, timeOutValue);
        return new FilterBasedTaskScheduleDefinition(new SingleDateSchedule(
                cal), Collections.EMPTY_LIST, taskFactory);
    }

    /**
     * Daily purge at a fixed hour and minute on the given day. With no configured time, the agent
     * name's hash picks one of 48 half-hour slots: slot = hash % 48, hour = slot / 2, minute =
     * (slot % 2) * 30. For example, a hash of 101 gives slot 5, so 02:30. A negative hash gives a
     * negative slot, so negative hour and minute values go to Calendar.set.
     */
    private ITaskScheduleDefinition getLPPurgeTaskDefinition(Calendar pCalendar, String hours, String mins, String agentName) {
        SnpsRepetitionSchedule schedule = new SnpsRepetitionSchedule();
        Calendar cal = (Calendar)pCalendar.clone();
        int hoursI = 0; 
        int minsI = 0;
        if (hours==null && mins==null){
            //purge agents round robin between 00:00 to 23:30 - 30 minute interval
            int agentNameHash = agentName.hashCode();
            int interval = (agentNameHash % 48); // 48 for 30 minutes
            hoursI = interval/2;
            minsI = (interval%2) * 30; //30 minutes
        }else{
            // If only one value is set, the other stays 0. If parsing fails, a warning is logged
            // and any value parsed before the failure is kept, with the rest left at 0.
            try {
                if (hours!=null)
                    hoursI = Integer.parseInt(hours);
                if (mins!=null)
                    minsI = Integer.parseInt(mins);
            }catch (NumberFormatException nfe){
                AgentSchedulerLogger.LOGGER.log(OdiLevels.WARNING, "Can not parse the agent cleanup schedule hour and time string ''{0}''", new Object[]{hours+':'+mins});
            }
        }
        // Only hour and minute are replaced; seconds and milliseconds stay as in the caller's
        // calendar.
        cal.set(Calendar.HOUR_OF_DAY, hoursI);
        cal.set(Calendar.MINUTE, minsI);
        schedule.setExecutionDate(cal);
        schedule.setExecutionFreq(Calendar.DATE);
        return new FilterBasedTaskScheduleDefinition(schedule, Collections.EMPTY_LIST, new LoadPlanPurgeTaskFactory(mOdiInstance, mProvider, mRuntimeAgent.getAgentName()));
    }
    
    /**
     * Creates a task scheduling definition list from the given plan agent list.
     * @param pPlanAgentLst The list of plan agent instances.
     * @param pTimestamp The current timestamp.
     * @return The task scheduling definition list.
     */
    private TaskScheduleDefinitionList createDefinitionList(List pPlanAgentLst, Calendar pTimestamp) throws SecurityAccessException, Exception {
        // prepare task scheduling definition list
        TaskScheduleDefinitionList defList = new TaskScheduleDefinitionList();
        // Converts each plan agent independently. A RuntimeException from one row, such as a
        // non-numeric schedule field or bad excluded days, is reported as a scenario or load plan
        // error and that row is skipped. Rows that checkPlanAgent rejects come back null and are
        // dropped. Checked exceptions propagate to the caller.
        for (Iterator i = pPlanAgentLst.iterator(); i.hasNext(); ) { 
            // create task schedule definition and add to list
            SnpPlanAgent currentPlanAgent = (SnpPlanAgent)i.next();
            
            //When one schedule is wrong new 
            //we need not spoil the existing other valid schedules. 
            try {
                ITaskScheduleDefinition entry = createScheduleDefinition(currentPlanAgent, pTimestamp);
                if (entry != null){
                    defList.add(entry);
                }
            } catch (RuntimeException re) {
                 if (currentPlanAgent.getIndJobType().equals(SnpPlanAgent.SCENARIO_JOB)){
                     AgentTracker.notify(new OdiAgentMessage(AgentEventKey.ODI_AGENT_SCHEDULE_START_SCEN_ERROR, 
                                                             currentPlanAgent.getScenName(), currentPlanAgent.getScenVersion(), re.getLocalizedMessage()));
                 }else{
                     AgentTracker.notify(new OdiAgentMessage(AgentEventKey.ODI_AGENT_SCHEDULE_START_LOADPLAN_ERROR, 
                                                             currentPlanAgent.getScenName(), re.getLocalizedMessage()));
                 }
                
            }
        }
        return defList;
    }
    /**
     * Creates a task scheduling definition list from the given pending schedule executions.
     * @param pScheduleExecPlanAgentLst The list of schedule execution / plan agent pairs.
     * @param pTimestamp The current timestamp.
     * @return The task scheduling definition list.
     */
    private TaskScheduleDefinitionList createFailOverDefinitionList(
	    List<ScheduleExecPlanAgent> pScheduleExecPlanAgentLst, Calendar pTimestamp)
	    throws SecurityAccessException, Exception {
	// prepare task scheduling definition list
	TaskScheduleDefinitionList defList = new TaskScheduleDefinitionList();
	// Same per-row handling as createDefinitionList, but each definition is built with its
	// execution id so the recovered task is tied to that execution.
	for (Iterator<ScheduleExecPlanAgent> i = pScheduleExecPlanAgentLst.iterator(); i.hasNext();) {
	    // create task schedule definition and add to list
	    ScheduleExecPlanAgent currentSchExecPA = i.next();
	    SnpPlanAgent currentPlanAgent = currentSchExecPA.getPlanAgent();
	    DbInt scheduleExecId = currentSchExecPA.getScheduleExecId();
	    try {
		ITaskScheduleDefinition entry = createFailOverScheduleDefinition(scheduleExecId, currentPlanAgent, pTimestamp);
		if (entry != null) {
		    defList.add(entry);
		}
	    } catch (RuntimeException re) {
		if (currentPlanAgent.getIndJobType().equals(SnpPlanAgent.SCENARIO_JOB)) {
		    AgentTracker.notify(new OdiAgentMessage(AgentEventKey.ODI_AGENT_SCHEDULE_START_SCEN_ERROR,
			    currentPlanAgent.getScenName(),
			    currentPlanAgent.getScenVersion(),
			    re.getLocalizedMessage()));
		} else {
		    AgentTracker.notify(new OdiAgentMessage(AgentEventKey.ODI_AGENT_SCHEDULE_START_LOADPLAN_ERROR,
			    currentPlanAgent.getScenName(),
			    re.getLocalizedMessage()));
		}

	    }
	}
	return defList;
    }
    
    /**
     * Creates a task scheduling definition from the given plan agent instance.
     * @param pPA The plan agent instance.
     * @return The resulting task scheduling definition.
     */
    private FilterBasedTaskScheduleDefinition createScheduleDefinition(
	    SnpPlanAgent pPA, Calendar pTimestamp) throws SecurityAccessException, Exception {
	// Regular schedules pass execution id 0 to the task factory; recovery schedules pass the real
	// execution id instead.
	if (!checkPlanAgent(pPA, pTimestamp))
	    return null;

	// create definition
	FilterBasedTaskScheduleDefinition def = new FilterBasedTaskScheduleDefinition(
		createBaseSchedule(pPA), createFilters(pPA),
		createTaskFactory(new DbInt(0), pPA));

	// Label is the scenario or plan name and version separated by a space.
	def.setLabel(pPA.getScenName() + " " + pPA.getScenVersion());

	return def;
    }

    /**
     * Identical to createScheduleDefinition except that the given execution id reaches the
     * cyclical task factory.
     */
    private FilterBasedTaskScheduleDefinition createFailOverScheduleDefinition(
	    DbInt pScheduleExecId, SnpPlanAgent pPA,
	    Calendar pTimestamp) throws SecurityAccessException, Exception {
	if (!checkPlanAgent(pPA, pTimestamp))
	    return null;

	// create definition
	FilterBasedTaskScheduleDefinition def = new FilterBasedTaskScheduleDefinition(
		createBaseSchedule(pPA), createFilters(pPA),
		createTaskFactory(pScheduleExecId, pPA));

	def.setLabel(pPA.getScenName() + " " + pPA.getScenVersion());

	return def;
    }
    
    /**
     * Rejects only plan status 'D'; every other status is accepted, and the timestamp is not
     * consulted.
     */
    private boolean checkPlanAgent(SnpPlanAgent pPA, Calendar pTimestamp) throws SecurityAccessException {
        // active
        if (pPA.getStatPlan().equals("D")) 
            return false;
        
        // ok
        return true;
    }
        
    /**
     * Maps the schedule type code to a base schedule. Numeric fields are parsed with
     * Integer.parseInt, so a non-numeric field throws NumberFormatException; createDefinitionList
     * catches it and skips the row. An unknown code returns null.
     */
    private IBaseScheduleDefinition createBaseSchedule(SnpPlanAgent pPA) throws SecurityAccessException {
        // simple schedule
        if (pPA.getSType().equals("S")) 
            return SnpsBaseScheduleDefinitionBuilder.createSimpleSchedule(
                Integer.parseInt(pPA.getSYear()),
                Integer.parseInt(pPA.getSMonth()),
                Integer.parseInt(pPA.getSDay()),
                Integer.parseInt(pPA.getSHour()),
                Integer.parseInt(pPA.getSMinute()),
                Integer.parseInt(pPA.getSSecond()));
        
        // startup schedule
        if (pPA.getSType().equals("O")) 
            return new OnStartupSchedule(); 
            
        // hourly schedule
        if (pPA.getSType().equals("H")) 
            return SnpsBaseScheduleDefinitionBuilder.createHourlySchedule(
                Integer.parseInt(pPA.getSMinute()),
                Integer.parseInt(pPA.getSSecond()));
            
        // daily schedule, weekly schedule, every N days schedule
        if (pPA.getSType().equals("D") || pPA.getSType().equals("W") || pPA.getSType().equals("N")) {
            
            // Daily, weekly and every-N-days share one daily base; the day restrictions for 'W'
            // and 'N' are added as filters in createFilters.
            return SnpsBaseScheduleDefinitionBuilder.createDailySchedule(
                Integer.parseInt(pPA.getSHour()),
                Integer.parseInt(pPA.getSMinute()),
                Integer.parseInt(pPA.getSSecond()));
        }

        // monthly schedule (day rule) or daily schedule (every day)
        if (pPA.getSType().equals("M")) {
             // there are two options - either it is a monthly or a daily  
             // one. they both use the same type so we differentiate by the 
             // assigned month day.
            
            // monthly
            int day = Integer.parseInt(pPA.getSMonthDay());
            // A positive month day gives a real monthly base. Zero or negative means "last days of
            // month", so it runs daily and createLastDayOfMonthFilter narrows it; for example, 0
            // keeps only the month's last day.
            if (day > 0)
                return SnpsBaseScheduleDefinitionBuilder.createMonthlySchedule(
                    Integer.parseInt(pPA.getSMonthDay()),
                    Integer.parseInt(pPA.getSHour()),
                    Integer.parseInt(pPA.getSMinute()),
                    Integer.parseInt(pPA.getSSecond()));
            else
                return SnpsBaseScheduleDefinitionBuilder.createDailySchedule(
                    Integer.parseInt(pPA.getSHour()),
                    Integer.parseInt(pPA.getSMinute()),
                    Integer.parseInt(pPA.getSSecond()));
        }
        
        // yearly schedule
        if (pPA.getSType().equals("Y"))
            return SnpsBaseScheduleDefinitionBuilder.createYearlySchedule(
                Integer.parseInt(pPA.getSMonth()),
                Integer.parseInt(pPA.getSDay()),
                Integer.parseInt(pPA.getSHour()),
                Integer.parseInt(pPA.getSMinute()),
                Integer.parseInt(pPA.getSSecond()));
        
        return null;
    }
      
    /**
     * Collects the filters that narrow the base schedule: date interval and hour window when
     * either bound is set, chosen weekdays for 'W', excluded month days and weekdays when given,
     * weekday rank for 'N', and last-days for 'M'.
     */
    private Collection createFilters(SnpPlanAgent pPA) throws SecurityAccessException {
        Collection filters = new ArrayList();
        
        // date interval filter
        if ((pPA.getSBeginDate() != null) || (pPA.getSEndDate() != null)) 
            filters.add(createIntervalFilter(pPA));
        
        // between hours filter
        if ((pPA.getSBeginHour() != null) || (pPA.getSEndHour() != null))
            filters.add(createBetweenHoursFilter(pPA));
                
        // day of week filter
        if (pPA.getSType().equals("W"))
            filters.add(createDayOfWeekFilter(pPA));
        
        // exclude month days filter
        if (pPA.getSExDaysMonth() != null)
            filters.addAll(this.createExcludeMonthDaysFilters(pPA.getSExDaysMonth()));
        
        // exclude week days filter
        if (pPA.getSExDaysWeek() != null)
            filters.add(this.createExcludeWeekDaysFilter(pPA.getSExDaysWeek()));

        // week day ranking filter
        if (pPA.getSType().equals("N"))
            filters.add(createDayRankingFilter(pPA));            
        else {            
            // last day of month filter
            if (pPA.getSType().equals("M")) {
                // Null when the month day is positive, since the monthly base already fixes the
                // day.
                IScheduleFilter f = createLastDayOfMonthFilter(pPA);
                if (f != null)
                    filters.add(f);
            }
        }
        
        // return the filters
        return filters;
    }

    /**
     * Derives the repetition limits from the plan agent. The defaults are unlimited runs and cycle
     * length, no interval, no retries and no timeout. A positive repetition count replaces the run
     * limit, e.g. 5 gives 5 runs. Durations go through convertToMilliSec; for example, a cycle of
     * 2 'H' becomes 7,200,000 ms. Any exception is wrapped in SnpsRuntimeException.
     */
    private ITaskFactory createTaskFactory(
            DbInt pScheduleExecId, SnpPlanAgent pPA) {
        try {
            // determine maximum repetition time
            int maxRepetTime = Integer.MAX_VALUE;
            if (pPA.getRTime() != null && !pPA.getRTime().isIsNull()) if (pPA.getRTime().getLongValue() > 0) maxRepetTime = (int)pPA.getRTime().getLongValue();
            
            // determine maximum cycle duration
            long maxCycleDuration = Long.MAX_VALUE;
            if (pPA.getRDurCycle() != null && !pPA.getRDurCycle().isIsNull()) 
                if (pPA.getRDurCycle().getLongValue() > 0)
                    maxCycleDuration = convertToMilliSec(pPA.getRDurCycle().getLongValue(), pPA.getRCycleUnit());
            
            // determine time interval between repetitions
            long repetitionInterval = 0;
            if (pPA.getRDurInterval() != null && !pPA.getRDurInterval().isIsNull()) {
                repetitionInterval = convertToMilliSec(pPA.getRDurInterval().getLongValue(), pPA.getRIntervalUnit());
                // A zero or negative interval after conversion is reported and limits the schedule
                // to a single run, so the task cannot repeat with no delay.
                if (repetitionInterval < 1) {
                    if (pPA.getIndJobType().equals(SnpPlanAgent.SCENARIO_JOB)){
                        AgentTracker.notify(new OdiAgentMessage(AgentEventKey.ODI_AGENT_SCEN_SCHEDULE_INVALID_REPETITION_INTERVAL, 
                                                                "" + repetitionInterval, pPA.getScenName(), pPA.getScenVersion()));                                               
                    }else{
                        AgentTracker.notify(new OdiAgentMessage(AgentEventKey.ODI_AGENT_LOADPLAN_SCHEDULE_INVALID_REPETITION_INTERVAL, 
                                                                "" + repetitionInterval, pPA.getScenName()));
                    }
                    maxRepetTime = 1;
                }
                

                    
            }
            
            // determine maximum number of retries after failure
            int maxRetryCount = 0;
            // The retry count is narrowed from long to int; a null value leaves no retries.
            if (pPA.getRTimeError() != null && !pPA.getRTimeError().isIsNull())
                maxRetryCount = (int)pPA.getRTimeError().getLongValue();
            
            //setExecution time outs
            long executionTimeout = 0L;
            if (pPA.getRDeadline() != null && !pPA.getRDeadline().isIsNull()) {
		executionTimeout = convertToMilliSec(
			pPA.getRDeadline().getLongValue(),
			pPA.getRDeadlineUnit());
	    }
	    
	    // create & return the cyclical task factory
            ITaskFactory subTaskFactory = null;
	    // Scenario jobs get a command factory for scenario requests; every other job type is
	    // treated as a load plan.
	    if (pPA.getIndJobType().equals(SnpPlanAgent.SCENARIO_JOB)) {
		subTaskFactory = new CmdTaskFactory(pPA);
	    } else {
		subTaskFactory = new LoadPlanCmdTaskFactory(pPA);
	    }
	    return new SnpsCyclicalTaskFactory(mOdiInstance, mProvider,
			pScheduleExecId, pPA ,subTaskFactory, maxRepetTime, maxCycleDuration,
		repetitionInterval, maxRetryCount, executionTimeout);
        }
        catch (Exception e) {
            throw new SnpsRuntimeException(e);
        }
    }

    /**
     * A date bound that isn't set is passed as null to SnpsIntervalFilter.
     */
    private IScheduleFilter createIntervalFilter(SnpPlanAgent pPA) throws SecurityAccessException {
        // read calendars
        Calendar begin = null;
        Calendar end = null;
        if (pPA.getSBeginDate() != null) {
            begin = Calendar.getInstance();
            begin.setTime(pPA.getSBeginDate());
        }
        if (pPA.getSEndDate() != null) {
            end = Calendar.getInstance();
            end.setTime(pPA.getSEndDate());
        }
        // return filter
        return new SnpsIntervalFilter(begin, end);
    }
    
    /**
     * Converts 'H', 'M' and 'S' amounts to milliseconds; any other or null unit returns the value
     * unchanged. For example, 15 'M' gives 15 * 60 * 1000 = 900000.
     */
    private long convertToMilliSec(long pValue, String pUnit) {
        if ( pUnit!=null ) {
            if ("H".equals(pUnit)) {
                return pValue * 60 * 60 * 1000;
            }
            else if ("M".equals(pUnit)) {
                return pValue * 60 * 1000;
            }
            else if ("S".equals(pUnit)) {
                return pValue * 1000;
            }
            else {
                return pValue;
            }
        }
        else {
            return pValue;
        }
    }

    private IScheduleFilter createBetweenHoursFilter(SnpPlanAgent pPA) throws SecurityAccessException {
        // read hours
        Date beginHour = pPA.getSBeginHour();
        Date endHour = pPA.getSEndHour();
        
        // return filter
        return new SnpsBetweenHoursFilter(beginHour, endHour);
    }
    
    /**
     * Starts with every day off and turns on each listed code; "1" to "7" follow Calendar
     * numbering from Sunday to Saturday, and any other string is ignored.
     */
    private IScheduleFilter createDayOfWeekFilter(SnpPlanAgent pPA) throws SecurityAccessException {
        // prepare filter
        SnpsDayOfWeekFilter filter = new SnpsDayOfWeekFilter(false, false, false, false, false, false, false);
        
        // for each week day add the filter
        for (Iterator i = pPA.getWeekDaysLst().iterator(); i.hasNext(); ) {
            String s = (String)i.next();
            if (s.equals(String.valueOf(2))) filter.set(Calendar.MONDAY, true);
            if (s.equals(String.valueOf(3))) filter.set(Calendar.TUESDAY, true);
            if (s.equals(String.valueOf(4))) filter.set(Calendar.WEDNESDAY, true);
            if (s.equals(String.valueOf(5))) filter.set(Calendar.THURSDAY, true);
            if (s.equals(String.valueOf(6))) filter.set(Calendar.FRIDAY, true);
            if (s.equals(String.valueOf(7))) filter.set(Calendar.SATURDAY, true);
            if (s.equals(String.valueOf(1))) filter.set(Calendar.SUNDAY, true);
        }
        
        // return filter
        return filter;
    }
    
    /**
     * Parses a semicolon-separated list of single days and "a-b" ranges, each day 1 to 31. For
     * example, "1; 15-20" gives an exclusion of day 1 and of days 15 through 20. Any bad token
     * rejects the whole string with one OdiAgentException.
     */
    private Collection createExcludeMonthDaysFilters(String pExDaysMonth) {
        try {
            ArrayList excludeFilters = new ArrayList();
            StringTokenizer tokenizer = new StringTokenizer(pExDaysMonth, ";");
            while (tokenizer.hasMoreElements()) {
                String token = (String) tokenizer.nextElement();
                token = token.trim();
                
                int hyphenIdx = token.indexOf('-');
                if (hyphenIdx != -1) {
                    String first = token.substring(0, hyphenIdx);
                    String second = token.substring(hyphenIdx + 1);
                    
                    int firstMonthDay = Integer.parseInt(first);
                    assertValidDay(firstMonthDay);
                    int secondMonthDay = Integer.parseInt(second);
                    assertValidDay(secondMonthDay);
                    excludeFilters.add(new SnpsExcludeDayOfMonthRangeFilter(firstMonthDay, secondMonthDay));
                } else {
                    int monthDay = Integer.parseInt(token);
                    assertValidDay(monthDay);
                    excludeFilters.add(new SnpsExcludeDayOfMonthFilter(monthDay));
                }
            }
            
            return excludeFilters;
        } catch (Exception e) {
            throw new OdiAgentException(AgentExceptionKey.SCHEDULE_INVALID_EXCLUDED_DAYS_OF_MONTH, pExDaysMonth);
        }
    }
    
    /**
     * Reads exactly the first seven characters, Sunday first: position i sets Calendar day i+1,
     * and '0' keeps the day allowed while any other character blocks it. For example, "0111110"
     * allows only Sunday and Saturday. A shorter string throws StringIndexOutOfBoundsException.
     */
    private IScheduleFilter createExcludeWeekDaysFilter(String pExDaysWeek) {
        // prepare filter
        SnpsDayOfWeekFilter dowFilter = new SnpsDayOfWeekFilter();
        for (int i=0; i<7; i++) {
            char c = pExDaysWeek.charAt(i);
            dowFilter.set(i+1, c=='0'?true:false);
        }
        // return filter
        return dowFilter;
    }
    
    /**
     * Only the first listed weekday is used, paired with the rank from SWeekDayRank. An empty
     * weekday list throws OdiAgentException.
     */
    private IScheduleFilter createDayRankingFilter(SnpPlanAgent pPA) throws SecurityAccessException {
        Iterator i = pPA.getWeekDaysLst().iterator();
        if (i.hasNext()) {
            int dayOfWeek = Integer.parseInt((String)i.next());
            int rank = Integer.parseInt(pPA.getSWeekDayRank());
            return new SnpsDayRankingFilter(dayOfWeek,rank);
        }
        else
            throw new OdiAgentException(AgentExceptionKey.SCHEDULE_WEEKDAY_NOT_DEFINED);
    }
    
    /**
     * Month day 0 allows only the last day, -1 only the second-to-last. A value below -1 leaves
     * both flags off, and a positive day returns null.
     */
    private IScheduleFilter createLastDayOfMonthFilter(SnpPlanAgent pPA) throws SecurityAccessException {
        int day = Integer.parseInt(pPA.getSMonthDay());
        if (day <= 0) {
            SnpsLastDaysOfMonthFilter filter = new SnpsLastDaysOfMonthFilter(false,false);
            if (day == 0)
                filter.setAllowLast(true);
            else if (day==-1)
                filter.setAllowSecondToLast(true);
            return filter;
        }
        else
            return null;
    }
    
    /*
     * thows an runtime exception if the day number range is invalid
     */
    private void assertValidDay(int pDayNumber) {
        // Valid month days are 1 to 31 inclusive; nothing here checks a day against the length of
        // a given month.
        if (pDayNumber < 1 || pDayNumber > 31)
            throw new SnpsRuntimeException(pDayNumber + " is an invalid month day number");
    }

    // ********************************************************************************************
    //   Inner Class
    // ********************************************************************************************

    private abstract class AbstractCmdTaskFactory implements ITaskFactory {

        /**
         * Values copied from the plan agent when the factory is built; every task created later
         * reuses them.
         */
        protected String mID;
        protected String mContextCode;
        protected String mScenName;
        protected String mScenVersion;
        protected Integer mLogLevel;
        protected Collection<SnpVarPlanAgent> mVars;

        public AbstractCmdTaskFactory(SnpPlanAgent pPlanAgent) throws Exception {
            // The plan agent id as a string; for recovery copies it is the execution id set in
            // createFailOverRecurrenceScheduleDefList.
            mID = String.valueOf(pPlanAgent.getIPlanAgent().getLongValue());
            mScenName = pPlanAgent.getScenName();
            mScenVersion = pPlanAgent.getScenVersion();
            mContextCode = pPlanAgent.getContextCode();
            // A null log level in the repository stays null here rather than becoming 0.
            mLogLevel = pPlanAgent.getLogLevel().isIsNull() ? null 
                                                            : (int)pPlanAgent.getLogLevel().getLongValue();
            mVars = pPlanAgent.getLinkPlanAgentVarPlanAgent().getInstanceLst();
        }

        /**
         * Each call builds a new adapter through the subclass and fills it with the captured job
         * fields and the current work repository name.
         */
        public ISnpsTask createTask() {
            AbstractAgentRequestTaskAdapter task = getTaskAdapter();
            task.setJobName(mScenName);
            task.setJobVersion(mScenVersion);
            task.setContextCode(mContextCode);
            task.setLogLevel(mLogLevel);
            task.setVars(mVars);
            task.setWorkRepName(mOdiInstance.getWorkRepository()
                    .getName());
            return task;
        }

        protected abstract AbstractAgentRequestTaskAdapter getTaskAdapter();

        public String getID() {
            return mID;
        }
        
        public String getJobName(){
            return mScenName;
        }
        
        public String getJobVersion(){
            return mScenVersion;
        }
        
        public String getContextCode(){
            return mContextCode;
        }

        public Integer getLogLevel(){
            return mLogLevel;
        }
        
        public Collection<SnpVarPlanAgent> getVars(){
            return mVars;
        }
        
        /**
         * The field checks can only return false early; a full field match still falls through to
         * the ID test, so equality finally rests on mID against any ITaskFactory. A null name or
         * context on this side skips that check, and the variable check only tests that this side
         * contains all of the other's variables.
         */
        public boolean equals(Object pObj) {
            if (pObj instanceof AbstractCmdTaskFactory) {
                AbstractCmdTaskFactory other = (AbstractCmdTaskFactory) pObj;
                if (mScenName!=null && !mScenName.equals(other.getJobName())) {
                    return false;
                }
                if (mScenVersion==null && other.getJobVersion()!=null || (mScenVersion!=null && !mScenVersion.equals(other.getJobVersion()))) {
                    return false;
                }

                if (mContextCode!=null && !mContextCode.equals(other.getContextCode())) {
                    return false;
                }
                if (mLogLevel==null && other.getLogLevel() != null || (mLogLevel!=null && !mLogLevel.equals(other.getLogLevel()))) {
                    return false;
                }

                if (!mVars.containsAll(other.getVars())) {
                    return false;
                }
            }
            if (pObj instanceof ITaskFactory){
                ITaskFactory aTF = (ITaskFactory) pObj;
                return mID.equals(aTF.getID());
            }
            return false;
        }
    }

    /**
     * Scenario variant: tasks are scenario request adapters carrying this factory's ID, the agent
     * URL, the work repository and the agent name.
     */
    private class CmdTaskFactory extends AbstractCmdTaskFactory {

        public CmdTaskFactory(SnpPlanAgent pPlanAgent) throws Exception {
            super(pPlanAgent);
        }

        protected AbstractAgentRequestTaskAdapter getTaskAdapter() {
            return new AgentRequestTaskAdapter(mID, mProvider, mAgentUrl,
                    mOdiInstance.getWorkRepository().getName(),
                    mRuntimeAgent.getAgentName(), mOdiInstance);
        }

    }

    /**
     * Load plan variant of the same factory, building load plan request adapters with the same
     * arguments.
     */
    private class LoadPlanCmdTaskFactory extends AbstractCmdTaskFactory {

        public LoadPlanCmdTaskFactory(SnpPlanAgent pPlanAgent) throws Exception {
            super(pPlanAgent);
        }

        protected AbstractAgentRequestTaskAdapter getTaskAdapter() {
            return new AgentRequestLoadPlanTaskAdapter(mID, mProvider, 
                    mAgentUrl, mOdiInstance.getWorkRepository().getName(),
                    mRuntimeAgent.getAgentName(), mOdiInstance);
        }
    }

    /**
     * Returns the runtime agent.
     * @return The runtime agent.
     */
    public DefaultRuntimeAgent getRuntimeAgent() {
        return mRuntimeAgent;
    }
    
    /**
     * Returns the OdiInstance.
     * @return The OdiInstance.
     */
    public OdiInstance getOdiInstance() {
        return mOdiInstance;
    }

    /**
     * @return the scheduleManager.
     */
    public AgentScheduleManager getScheduleManager() {
        return mScheduleManager;
    }

    /**
     * @param pScheduleManager the scheduleManager to set.
     */
    public void setScheduleManager(AgentScheduleManager pScheduleManager) {
        // Must be set before clustered light schedules with a timeout factory type are converted,
        // since getTaskFactory passes it on.
        this.mScheduleManager = pScheduleManager;
    }
    
    /**
     * Read at the start of the next list build. It decides which startup ('O') rows each query
     * includes and whether startup recovery state is deleted first.
     */
    public void setServiceMigrationState(boolean serviceMigrationState){
	this.mServiceMigrationState = serviceMigrationState;
    }
    
    public boolean getServiceMigrationState(){
	return this.mServiceMigrationState;
    }
    
}
