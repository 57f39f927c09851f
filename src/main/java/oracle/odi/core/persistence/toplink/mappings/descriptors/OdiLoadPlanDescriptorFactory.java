/*
 * Builds the EclipseLink descriptor for OdiLoadPlan, the top-level row of SNP_LOAD_PLAN keyed by
 * I_LOAD_PLAN. Plain columns map straight to attributes and coded columns map to enums. The steps,
 * exceptions, variables and instances are lists joined back on I_LOAD_PLAN, while schedules join
 * on the plan name. Two descriptor event listeners are attached, and the single root step is
 * selected through a hand-extended join. Mappings are looked up by attribute name after they are
 * added, so the weights can be set only once the variables and exceptions mappings exist.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.LoadPlanChangeHandler;
import oracle.odi.domain.runtime.common.CecBehavior;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanException;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanSchedule;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStep;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepSerial;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanVariable;
import oracle.odi.domain.runtime.lpi.OdiLoadPlanInstance;
import oracle.odi.domain.runtime.scenario.OdiScenarioFolder;
import oracle.odi.domain.texts.ExpText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.indirection.IndirectList;
import org.eclipse.persistence.mappings.OneToManyMapping;
import org.eclipse.persistence.mappings.OneToOneMapping;

/** 
 * <b>
 * Db object mapping for the OdiLoadPlan entity.
 * </b>
 *  
 * 
 * @hidden 
 */


@SuppressWarnings("deprecation")
public class OdiLoadPlanDescriptorFactory extends AbstractClassDescriptorFactory 
{
	/* (non-Javadoc)
	 * @see oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory#createClassDescriptor()
	 */
	@Override
	@SuppressWarnings({ "unchecked" })
  public ClassDescriptor createClassDescriptor() throws Exception 
	{
		
		  final String tablePrefix = "SNP_LOAD_PLAN";
		  final String alias = "OdiLoadPlan";
		  final RelationalDescriptor descriptor = new RelationalDescriptor();
		  //
		  // set the description properties
		  //
		  descriptor.setJavaClass(OdiLoadPlan.class);
		  descriptor.addTableName(tablePrefix);
		  descriptor.addPrimaryKeyFieldName(tablePrefix + ".I_LOAD_PLAN");
		  // The most recently used plans, up to the size set next, are held by soft references and
		  // the rest only weakly, so unused plans can be collected.
		  descriptor.useSoftCacheWeakIdentityMap();
		  descriptor.setIdentityMapSize(100);
		  descriptor.setAlias(alias);
		  // These are free-form descriptor properties; nothing in this method reads them back.
		  descriptor.setProperty(
		        "hasIndChange",
		        Boolean.TRUE);
		  descriptor.setProperty("parentName", "scenarioFolder");
		  descriptor.getQueryManager().checkCacheForDoesExist();
		  descriptor.getDescriptorEventManager().addListener(new LoadPlanChangeHandler());
		  descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());		  
		  addFirstClassMappings(descriptor);
		  //
		  descriptor.addMapping(createDirectToFieldMapping("loadPlanId",
		    tablePrefix + ".I_LOAD_PLAN"));
		  descriptor.addMapping(createDirectToFieldMapping("logHistoryRetainedNbDays",
		    tablePrefix + ".KEEP_LOG_HDAYS"));
		  descriptor.addMapping(createDirectToFieldMapping("name",
		    tablePrefix + ".LOAD_PLAN_NAME"));
		  descriptor.addMapping(createDirectToFieldMapping("sessionKeywordsAsString",
		    tablePrefix + ".SESS_KEYWORDS"));
		  descriptor.addMapping(createDirectToFieldMapping("taskLogLevel",
		    tablePrefix + ".TASK_LOG_LEVEL"));
		  //
		  descriptor.addMapping(createOneToOneMapping("description",
		    ExpText.class, true,
		    new String[][]{new String[] { tablePrefix + ".I_TXT_DESC", "SNP_EXP_TXT_HEADER.I_TXT"}}, false,false, (String[][])null, null));
		  // This is the attribute named by the parentName property set above, so the two must be
		  // renamed together.
		  descriptor.addMapping(createOneToOneMapping("scenarioFolder", 
		    OdiScenarioFolder.class, false, 
		    new String[][]{
		      new String[] { 
		        tablePrefix + ".I_SCEN_FOLDER", 
		        "SNP_SCEN_FOLDER.I_SCEN_FOLDER" } 
		      },false,false, (String[][])null, null));
		  // Exceptions and steps both join SNP_LP_STEP on I_LOAD_PLAN, so both lists are drawn
		  // from the same step rows. Which rows land in each list depends on the type indicator of
		  // the target class.
		  descriptor.addMapping(createOneToManyMapping("exceptions", OdiLoadPlanException.class, 
		  true, true, IndirectList.class, new String[][]{
		    new String[] { "SNP_LP_STEP.I_LOAD_PLAN",
		              tablePrefix + ".I_LOAD_PLAN"}},new String[]{"name"},false));
		  descriptor.addMapping(createOneToManyMapping("instances", OdiLoadPlanInstance.class, 
		    true, true, IndirectList.class, 
		    new String[][]{
		      new String[] { 
		        "SNP_LP_INST.I_LOAD_PLAN",
		        tablePrefix + ".I_LOAD_PLAN" } },null,false));
		  //
		  descriptor.addMapping(createOneToManyMapping("steps", OdiLoadPlanStep.class, 
		    true, true, IndirectList.class, 
		    new String[][]{new String[] { "SNP_LP_STEP.I_LOAD_PLAN",
				tablePrefix + ".I_LOAD_PLAN"}},null,false));
   
		  //
		  OneToOneMapping  oneToOneMapping = createOneToOneMapping("rootStep", 
		      OdiLoadPlanStepSerial.class, true, 
		      new String[][]{new String[] { tablePrefix + ".I_LOAD_PLAN",
		    	                            "SNP_LP_STEP.I_LOAD_PLAN"}}, false,true, (String[][])null, null);
		    // Overriding the default selection criteria to add an additional requirement that the parent step id is null
		  Expression expression = oneToOneMapping.buildSelectionCriteria();
		  // The builder of the generated criteria is reused so that the added field refers to the
		  // same SNP_LP_STEP table as the join.
		  ExpressionBuilder expressionBuilder = expression.getBuilder();
		 
		  // The generated join alone, SNP_LOAD_PLAN.I_LOAD_PLAN = SNP_LP_STEP.I_LOAD_PLAN, matches
		  // every step of the plan. Adding PAR_I_LP_STEP IS NULL keeps only the step without a
		  // parent. For plan 3 with step 1 (no parent) and steps 2 and 4 (parent 1), only step 1
		  // is returned as rootStep.
		  Expression parExpr = expressionBuilder.getField("SNP_LP_STEP.PAR_I_LP_STEP").equal(null);
		  expression = expression.and(parExpr);
		  
		  oneToOneMapping.setSelectionCriteria(expression);
		  descriptor.addMapping(oneToOneMapping);
		  descriptor.addMapping(createOneToManyMapping("variables", 
		    OdiLoadPlanVariable.class, true, true, IndirectList.class, 
		    new String[][]{new String[] { "SNP_LP_VAR.I_LOAD_PLAN", tablePrefix + ".I_LOAD_PLAN"} },null,false));
		  //
		  descriptor.addMapping(createEnumMapping("sessionLogsDefaultBehaviorForScenarios", 
		    "IND_SESS_LOG",OdiLoadPlan.SessionLogsBehavior.ALWAYS, new Object[][]{
		      {OdiLoadPlan.SessionLogsBehavior.ALWAYS,"AK"},
		      {OdiLoadPlan.SessionLogsBehavior.ERROR,"RS"},
		      {OdiLoadPlan.SessionLogsBehavior.NEVER,"AR"}
		  }));
		  //
		  descriptor.addMapping(createEnumMapping("sessionLogsDefaultBehaviorForScenarioSteps", "IND_STEP_LOG",
		    OdiLoadPlan.SessionStepLogsBehavior.BY_SCENARIO_SETTINGS, new Object[][]{
		      {OdiLoadPlan.SessionStepLogsBehavior.BY_SCENARIO_SETTINGS,"AK"},
		      {OdiLoadPlan.SessionStepLogsBehavior.ERROR,"RS"},
		      {OdiLoadPlan.SessionStepLogsBehavior.NEVER,"AR"}
		  }));
		  //
		  ((OneToManyMapping)descriptor.getMappingForAttributeName("variables")).setWeight(2);
		  ((OneToManyMapping)descriptor.getMappingForAttributeName("exceptions")).setWeight(3);
		  //
		  descriptor.addMapping(createDirectToFieldMapping("maxCecLpr",
		    tablePrefix + ".MAX_CEC_LPR"));
		  // Two rows map to CecBehavior.ERROR. The null row gives a NULL column an entry that maps
		  // to ERROR, which is also the default argument, and the code row covers an explicitly
		  // stored value.
		  descriptor.addMapping(createEnumMapping("cecLprBehavior",
		      "CEC_LPR_BEHAVIOR",CecBehavior.ERROR, new Object[][]{
		        {CecBehavior.ERROR, null},
		        {CecBehavior.ERROR, CecBehavior.ERROR.toCode()},
		        {CecBehavior.WAIT, CecBehavior.WAIT.toCode()}
		  }));
		  descriptor.addMapping(createDirectToFieldMapping("cecLprPollIntv",
		      tablePrefix + ".CEC_LPR_POLL_INTV"));		
	
		// create OdiLoadPlanSchedule owned mappings
		  addOneToManyOwnedMapping(descriptor, "loadPlanSchedules", OdiLoadPlanSchedule.class,
		      new String [][]{ 
		            new String[] { "SNP_PLAN_AGENT.SCEN_NAME",
		                           tablePrefix + ".LOAD_PLAN_NAME"}
		  });	
	
		// create the overriden flex field values mapping
		addWorkRuntimeOverridenFlexFieldValuesMapping(descriptor, "overridenFlexFieldValues");
	
		// Schedules join SNP_PLAN_AGENT.SCEN_NAME to LOAD_PLAN_NAME, so they match by plan name
		// rather than by id. A renamed plan therefore no longer matches schedule rows stored under
		// its old name.
		return descriptor;	
	}
}
