package oracle.odi.domain.runtime.lpi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkRuntimeOdiEntity;
import oracle.odi.domain.flexfields.IFlexFieldUser;
import oracle.odi.domain.flexfields.IFlexFieldValue;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.runtime.common.CecBehavior;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.texts.ExpText;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiLogicalAgent;
import oracle.odi.domain.topology.finder.IOdiFlexFieldFinder;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Runtime instance of a load plan, with its settings, variables, exception definitions and runs.
 */
public class OdiLoadPlanInstance extends AbstractOdiEntity implements IWorkRuntimeOdiEntity, IExportable, IFlexFieldUser {
	   private Number loadPlanInstanceId;      
	    private String  name;                   
	    /**
	     * The log history is kept for 7 days unless a stored value replaces it.
	     */
	    private int logHistoryRetainedNbDays = 7; 
	    private OdiLoadPlan.SessionLogsBehavior sessionLogsDefaultBehaviorForScenarios =
	        OdiLoadPlan.SessionLogsBehavior.ALWAYS; 
	    private OdiLoadPlan.SessionStepLogsBehavior sessionLogsDefaultBehaviorForScenarioSteps =
	        OdiLoadPlan.SessionStepLogsBehavior.BY_SCENARIO_SETTINGS;       
	    /**
	     * The task log level defaults to 5.
	     */
	    private int taskLogLevel = 5;           
	    private String                          sessionKeywordsAsString;
	    /**
	     * These references are held in value holders so the persistence layer can fill them
	     * lazily.
	     */
	    private ValueHolderInterface            description = new ValueHolder();
	    private ValueHolderInterface context = new ValueHolder();
	    private ValueHolderInterface logicalAgent = new ValueHolder();
	    private ValueHolderInterface loadplan        = new ValueHolder();
	    private Number                          loadPlanId;
	    private ValueHolderInterface            rootStep = new ValueHolder();

	    private List<OdiLoadPlanInstanceException> exceptions = new ArrayList<OdiLoadPlanInstanceException>();

	    private List<OdiLoadPlanInstanceVariable> variables = new ArrayList<OdiLoadPlanInstanceVariable>();

	    private Collection<OdiLoadPlanInstanceRun> runs = new ArrayList<OdiLoadPlanInstanceRun>();
	    private Number maxCecLpr;
	    private CecBehavior cecLprBehavior;
	    private Number cecLprPollIntv;

	    protected OdiLoadPlanInstance() {

	    }
	    /**
	     * The ID for instance of the loadplan that is being executed in this instances
	     * @return Loadplan id
	     */
	    public Number getLoadPlanId() {
	        return loadPlanId;
	    }
	    
	    /**
	     * Returns the original loadplan that is being executed in this instances
	     */
	    public OdiLoadPlan getLoadPlan() {
	        // The cast fails if the holder carries anything other than an OdiLoadPlan.
	        return (OdiLoadPlan) loadplan.getValue();
	    }
	    
	    /**
	     * Sets a link to the original loadplan to be executed
	     */
	    protected void setLoadPlan(OdiLoadPlan loadPlan) {
	        loadplan.setValue(loadPlan);
	    }
	    
	    public Serializable getInternalId() {
	        return getLoadPlanInstanceId();
	    }

	    /**
	     * Flex field values are not kept for load plan instances.
	     * @return always <code>null</code>
	     */
		public Collection<IFlexFieldValue> getFlexFieldsValues() {
			return null;
		}
		/**
		 * Flex fields are not initialized for load plan instances.
		 * 
		 * @param odiFlexFieldFinder
		 *            Flex field finder.
		 */
		public void initFlexFields(IOdiFlexFieldFinder odiFlexFieldFinder) {
		}
	    private void initializeRootStep() {
	    }
	    public OdiLoadPlanInstanceStepSerial getRootStep() {
	    	// The root step may be held as a vector; its first element is the root
	    	Object o = rootStep.getValue();
	    	// Persistence may fill the holder with a Vector instead of the step itself; the first
	    	// element is then the root.
	    	if (o instanceof Vector) {
	    		Vector<?> v1 = (Vector<?>) o;

	    		if (v1.size() > 0) {
	    			return (OdiLoadPlanInstanceStepSerial) v1.get(0);

	    		} else {
	    			// An empty Vector means no root step is defined, so null is returned.
	    			return null;

	    		}
	    	} else {
	    		return (OdiLoadPlanInstanceStepSerial) rootStep.getValue();
	    	}
	    }
	    /**
	     * @return the loadPlanInstanceId
	     */
	    public Number getLoadPlanInstanceId() {
	        return loadPlanInstanceId;
	    }

	    public String getName() {
	        return name;
	    }

	    /**
	     * @return the sessionKeywordsAsString
	     */
	    public String getSessionKeywordsAsString() {
	        return sessionKeywordsAsString;
	    }

	    /**
	     * @return the sessionLogsDefaultBehaviorForScenarios
	     */
	    public OdiLoadPlan.SessionLogsBehavior getSessionLogsDefaultBehaviorForScenarios() {
	        return sessionLogsDefaultBehaviorForScenarios;
	    }
	    
	    /**
	     * @return the sessionLogsDefaultBehaviorForScenarioSteps
	     */
	    public OdiLoadPlan.SessionStepLogsBehavior getSessionLogsDefaultBehaviorForScenarioSteps() {
	        return sessionLogsDefaultBehaviorForScenarioSteps;
	    }
	    
	    /**
	     * @return the logHistoryRetainedNbDays
	     */
	    public int getLogHistoryRetainedNbDays() {
	        return logHistoryRetainedNbDays;
	    }

	    /**
	     * @return the taskLogLevel
	     */
	    public int getTaskLogLevel() {
	        return taskLogLevel;
	    }
	    
	    /**
	     * @return the description
	     */
	    public String getDescription() {
	        return ExpText.getText(description);
	    }

	    /**
	     * @return the exceptions
	     */
	    public List<OdiLoadPlanInstanceException> getExceptions() {
	        return exceptions;
	    }
	    
	    /**
	     * @return the context
	     */
	    public OdiContext getContext() {
	        return (OdiContext)context.getValue();
	    }
	    
	    /**
	     * @param context the context to set
	     */
	    public void setContext(OdiContext context) {
	        this.context.setValue(context);
	    }
	    
	    /**
	     * @return the logicalAgent
	     */
	    public OdiLogicalAgent getLogicalAgent() {
	        return (OdiLogicalAgent)logicalAgent.getValue();
	    }
	    
	    /**
	     * @param logicalAgent the logicalAgent to set
	     */
	    public void setLogicalAgent(OdiLogicalAgent logicalAgent) {
	        this.logicalAgent.setValue(logicalAgent);
	    }
	    
	    /**
	     * Returns the List of all Variables used in this instance
	     * @return Variables
	     */
	    public List<OdiLoadPlanInstanceVariable> getVariables() {
	        return variables;
	    }
	    
	    /**
	     * @return the runs
	     */
	    public Collection<OdiLoadPlanInstanceRun> getRuns() {
	        return runs;
	    }
	    
	    /**
	     * Returns the instance run given it's RunCount
	     * @param nbRun (RunCount)
	     * @return OdiLoadPlanInstanceRun
	     */
	    public OdiLoadPlanInstanceRun getInstanceRun(Long nbRun){
	    	OdiLoadPlanInstanceRun instanceRun = null;
	      	Iterator<OdiLoadPlanInstanceRun> instanceRuns  = getRuns().iterator();
	    	while (instanceRuns.hasNext()) {
	    		instanceRun = instanceRuns.next();
	    		// Run counts are compared by their string form, so a Long 3 matches a stored count
	    		// of any numeric type printed as "3". A null nbRun throws NullPointerException.
	    		if (instanceRun.getRunCount().toString().equalsIgnoreCase(nbRun.toString())){
	    			return instanceRun;
	    		}
	    	}
	      	// No run with that count, or no runs at all.
	      	return null;
	    }
	    /**
	     * Returns the max RunCount
	     * @return the highest run count, or <code>null</code> if there are no runs
	     */
	    public Long getLastRunCount(){
	    	OdiLoadPlanInstanceRun instanceRun = null;
	      	// -1 is a sentinel below any real run count; it is only safe while counts are never
	      	// negative.
	      	Long nbRun = new Long(-1);
	      	Iterator<OdiLoadPlanInstanceRun> instanceRuns  = getRuns().iterator();
	    	while (instanceRuns.hasNext()) {
	    		instanceRun = instanceRuns.next();
	    		// Auto-unboxing here throws NullPointerException if a run has a null count.
	    		if (instanceRun.getRunCount() > nbRun){
	    			nbRun = new Long(instanceRun.getRunCount().longValue());
	    		}
	    	}
	    	// The sentinel is left only when there are no runs, e.g. counts 1, 4, 2 give 4, and an
	    	// empty list gives null.
	    	if (nbRun.longValue() == -1){
	    		return null;
	    	}
	      	return nbRun;
	    }

	    /**
	     * @param step
	     * @return always <code>null</code>
	     */
	    public OdiLoadPlanInstanceStepLog getLastActualSuccessStepLog(OdiLoadPlanInstanceStep step){
	    	return null;
	    }

	    public IRepositoryEntity getSecurityContainer() {
	        return null;
	    }
	    
	    /**
	     * @return the maxCecLpr
	     */
	    public Number getMaxCecLpr() {
	        return maxCecLpr;
	    }

	    /**
	     * @param maxCecLpr the maxCecLpr to set
	     */
	    public void setMaxCecLpr(Number maxCecLpr) {
	        this.maxCecLpr = maxCecLpr;
	    }

	    /**
	     * @return the cecLprBehavior
	     */
	    public CecBehavior getCecLprBehavior() {
	        return cecLprBehavior;
	    }

	    /**
	     * @param cecLprBehavior the cecLprBehavior to set
	     */
	    public void setCecLprBehavior(CecBehavior cecLprBehavior) {
	        this.cecLprBehavior = cecLprBehavior;
	    }

	    /**
	     * @return the cecLprPollIntv
	     */
	    public Number getCecLprPollIntv() {
	        return cecLprPollIntv;
	    }

	    /**
	     * @param cecLprPollIntv the cecLprPollIntv to set
	     */
	    public void setCecLprPollIntv(Number cecLprPollIntv) {
	        this.cecLprPollIntv = cecLprPollIntv;
	    }
	}
