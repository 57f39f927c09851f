package oracle.odi.domain.runtime.loadplan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.generation.IOdiScenarioGenerator;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Base class for all load plan step types.
 * <p>
 * A load plan step is an element of a load plan that carries out an individual task.
 */
public abstract class OdiLoadPlanStep extends OdiLoadPlanElement {

    /**
     * Base for executable steps. It holds the enable flag, order, timeout, variable overrides and
     * a link to an exception handler.
     */
    public static final int SESSION_KEYWORDS_MAX_LENGTH = 250;

    public static final int MIN_PRIORITY = 0;
    /**
     * Bounds of the priority range: 0 to 100.
     */
    public static final int MAX_PRIORITY = 100;

 /**
	  * 	Enum for the regeneration mode. 
	  *
	*/
   public enum RegenerationMode {			        	  				
	   OVERWRITE_EXISTING_SCENARIOS 	   
	      , GENERATE_NEW_VERSIONS_OF_SCENARIOS; 
	   	   
 }
   

 /**
  * 	Enum for the exception Handling. 
  *
 */
  public enum ExceptionBehavior {			        	  				
	  RUN_EXCEPTION_AND_IGNORE_ERROR 	   
      , RUN_EXCEPTION_AND_RAISE_ERROR; 

 }

                	
   /**
    * The parent can be a step container, a case branch or an exception, depending on where the
    * step sits.
    */
   private ValueHolderInterface parentLoadPlanElement  = new ValueHolder();
   
   
   /**
    * Specifies whether the OdiLoadPlanStep is to be executed or ignored. If false, ignored.
    */
   private boolean enabled = true;
      
   /**
    * Session keywords as a String row.
    */
   private String sessionKeywordsAsString;
   
   /**
    * Order of this step in the LoadPlan Step sequence
    */
   private int order;
   
   /**
    * Maximum length in time that this load plan step should be allowed to run.
    */
   private int timeout = 0;
         
   
   /**
    * When a handler is attached, the default runs the handler and still raises the error.
    */
   private ExceptionBehavior exceptionBehavior = ExceptionBehavior.RUN_EXCEPTION_AND_RAISE_ERROR;
   
   /**
    *   Container of step variable values.  
    */
   private Collection<OdiLoadPlanStepVariable> stepVariables = new ArrayList<OdiLoadPlanStepVariable>();

   /**
    * Removed step variables, keyed by variable name. A later removal under the same name replaces
    * the earlier parked entry.
    */
   private HashMap<String, OdiLoadPlanStepVariable> garbageStepVariables = new LinkedHashMap<String, OdiLoadPlanStepVariable>();
   
   private ValueHolderInterface exception  = new ValueHolder();
   
   
   private Collection<OdiLoadPlanException> stepExceptions = new ArrayList<OdiLoadPlanException>();
      
   
   /**
    * Default Constructor for OdiLoadPlanStep. 
    */
   protected OdiLoadPlanStep() {
		// Do nothing
	}
   
	
	/**
	 * Method to add a local interest in an OdiLoadPlanVariable.  
	 * @param pOdiLoadPlanVariable OdiLoadPlanVariable instance of interest for this OdiLoadPlanStep
	 * @return OdiLoadPlanStepVariable 
	 */
	public OdiLoadPlanStepVariable addVariable(OdiLoadPlanVariable pOdiLoadPlanVariable) {
		OdiLoadPlanStepVariable stepVar ;
		
		// Reuse a previously removed step variable of the same name, if any.

		if (garbageStepVariables.containsKey(pOdiLoadPlanVariable.getName()))
			stepVar = garbageStepVariables.remove(pOdiLoadPlanVariable.getName());						

		else stepVar = new OdiLoadPlanStepVariable(this, pOdiLoadPlanVariable);
		// There is no duplicate check, so adding the same variable twice gives two entries.
		stepVariables.add(stepVar);
		return stepVar;
	}

	
	/**
	 * Method to add a local interest in an OdiLoadPlanVariable accompanied by a change in 
	 * value for this OdiLoadPlanStep.  
	 * @param pOdiLoadPlanVariable OdiLoadPlanVariable instance of interest for this OdiLoadPlanStep
	 * @param pValue specifies what value to set for the LoadPlan Variable
	 * @return OdiLoadPlanStepVariable 
	 */
	public OdiLoadPlanStepVariable addVariable(OdiLoadPlanVariable pOdiLoadPlanVariable,
			Object pValue) {
		OdiLoadPlanStepVariable stepVar = addVariable(pOdiLoadPlanVariable);
		stepVar.setValue(pValue);
		return stepVar;
	}

	/**
	 * Get the list of values for this LoadPlanStep
	 * @return OdiLoadPlanStepVariable list of values 
	 */
	public Collection<OdiLoadPlanStepVariable> getLoadPlanStepVariables() {
		return stepVariables;
	}
	
	/**
	 * Remove a variable from the list of variables for this Step
	 * @param pOdiLoadPlanStepVariable
	 */
	public void removeVariable(OdiLoadPlanStepVariable pOdiLoadPlanStepVariable) {
		stepVariables.remove(pOdiLoadPlanStepVariable);

		// The variable is parked here so that addVariable can bring back the same object later.
		garbageStepVariables.put(pOdiLoadPlanStepVariable.getLoadPlanVariable().getName(), 
					pOdiLoadPlanStepVariable);
	}
	
	
	public String getSessionKeywordsAsString() {
		return sessionKeywordsAsString;
	}

	public void setSessionKeywordsAsString(String sessionKeywordsAsString) {
		this.sessionKeywordsAsString = sessionKeywordsAsString;
	}

	public ExceptionBehavior getExceptionBehavior() {
		return exceptionBehavior;
	}

	/**
	 * Set the exception handling behavior for this step
	 * @param exceptionBehavior
	 */
	public void setExceptionBehavior(ExceptionBehavior exceptionBehavior) {
		this.exceptionBehavior = exceptionBehavior;
	}
	

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getOrder() {
		return order;
	}

	protected void setOrder(int pOrder) {
		this.order = pOrder;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	
	/**
	 * Return the exception sub step of this step
	 * @return null if not defined
	 */
	public OdiLoadPlanException getException() {
		return (OdiLoadPlanException) exception.getValue();
	}

	
	/**
	 * set the exception handling step
	 * @param pException
	 */
	public void setException(OdiLoadPlanException pException) {
		// The new exception records this step as a referrer. A previously set exception's referrer
		// list is left as it is, and null just clears the link.
		if ((pException != null)) {
			pException.addReferringStep(this);
		}
		this.exception.setValue(pException);
	}

   @Override
	public Serializable getInternalId() {
		return null;
	}
	
	
	@Override
	public OdiLoadPlanElement getParentElement() {
		return (OdiLoadPlanElement) parentLoadPlanElement.getValue();
	}

	protected void setParentElement(OdiLoadPlanElement pParentElement) {
		parentLoadPlanElement.setValue(pParentElement);
	}

	
	/**
	 * Does nothing in this class.
	 */
	public void regenerate(RegenerationMode pRegenerationMode,
			IOdiScenarioGenerator pScenarioGenerator) {

	}

	
	protected abstract void regenerate(RegenerationMode pRegenerationMode,
			IOdiScenarioGenerator pScenarioGenerator, Collection<Tag> pTags);
	
	
	public OdiLoadPlanStep copy(boolean generateName) {
		// Returns null in this class. duplicate() uses whatever a subclass's copy returns.
		return null;
	}
	
		
	/**
	 * Copy the variable overrides of this step to the given step; refreshed variables are added without a value
	 * @param stepToBeCopied
	 */
	protected void copyVariableOverride(OdiLoadPlanStep stepToBeCopied) {
		for (OdiLoadPlanStepVariable lpstepVar : this.getLoadPlanStepVariables()) {
			// Refresh variables are copied without a value; all others keep their current value.
			if (lpstepVar.isRefresh())
				stepToBeCopied.addVariable(lpstepVar.getLoadPlanVariable());
			else
				stepToBeCopied.addVariable(lpstepVar.getLoadPlanVariable(), lpstepVar.getValue());
		}
		
	}
	
	  /**
	    * Create a duplicate of the step and place it right after this step in the parent step. 
	    */
		public OdiLoadPlanStep duplicate() {
			return duplicate(null);
		}	   

			
		public OdiLoadPlanStep duplicate(OdiLoadPlanStep parentElement) {
			// copy(false) keeps the original name.
			OdiLoadPlanStep copiedElement = copy(false);
			
			// add to the end of the given parent if it differs from the current one
			if (parentElement!=null && getParentElement() != parentElement) {
				((OdiLoadPlanStepContainer) parentElement).addStepToEnd(copiedElement);
			}else {		
			((OdiLoadPlanStepContainer) getParentElement()).addStepToEnd(copiedElement);
				((OdiLoadPlanStepContainer) getParentElement()).moveAfter(copiedElement, this);
			}
			return copiedElement;
			
		}

	
	  /**
	   * add a step to its Load Plan step list and set its Load Plan
	   * @param loadPlan
	   */
	  @Override
	  protected void setLoadPlan(OdiLoadPlan loadPlan) {
		  super.setLoadPlan(loadPlan);
		  
		 	// A non-null plan also records this step in its step list. setLoadPlanNotOwn skips
		 	// that registration.
		 	if (loadPlan!= null) {
		 		loadPlan.addStep(this);
		 	}
	  }
	  

	  /**
	   * set the step's Load Plan; the step is not added to the Load Plan's step list.
	   * @param loadPlan
	   */
	  protected void setLoadPlanNotOwn(OdiLoadPlan loadPlan) {
		  // Sets the plan reference only, bypassing the registration in setLoadPlan.
		  super.setLoadPlan(loadPlan);
	  }
}
