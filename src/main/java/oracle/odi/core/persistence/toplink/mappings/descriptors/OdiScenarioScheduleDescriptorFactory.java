/*
 * Maps OdiScenarioSchedule as an EclipseLink inheritance child of OdiSchedule over the
 * SNP_PLAN_AGENT table, keyed by I_PLAN_AGENT. Only plan-agent rows that qualify as scenario jobs
 * are read as this class. Each schedule is linked back to its scenario through the scenario's name
 * and version.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import com.torrorix.dwg.dbobj.SnpPlanAgent;

import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.OdiScenarioSchedule;
import oracle.odi.domain.runtime.scheduling.OdiSchedule;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * This class is a descriptor factory for the OdiScenarioSchedule domain class.
 */
public class OdiScenarioScheduleDescriptorFactory extends
        AbstractClassDescriptorFactory
{
    /**
     * Creates the {@link ClassDescriptor} for {@link OdiScenarioSchedule} domain
     * class.
     * 
     * @return {@link ClassDescriptor}.
     */
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiScenarioSchedule.class);

        descriptor.addTableName("SNP_PLAN_AGENT");
        descriptor.addPrimaryKeyFieldName("SNP_PLAN_AGENT.I_PLAN_AGENT");

        // Schedules reuse OdiSchedule as their parent class, and only this subclass's rows are
        // narrowed by the expression below.
        descriptor.getInheritancePolicy().setParentClass(OdiSchedule.class);
        ExpressionBuilder builder = new ExpressionBuilder();
        // Scenario schedules are the rows with the scenario job type or no job type
        descriptor.getInheritancePolicy().setOnlyInstancesExpression(
        builder.getField("IND_JOB_TYPE").equal(SnpPlanAgent.SCENARIO_JOB).
        or(builder.getField("IND_JOB_TYPE").equal(null)));

        descriptor.setAlias("OdiScenarioSchedule");
        descriptor.getQueryManager().checkCacheForDoesExist();

        // The scenario is found by matching SCEN_VERSION and SCEN_NAME, mirroring the scenario
        // descriptor's scenarioSchedules join. The third flag is true (labelled read-only inline).
        descriptor.addMapping(this.createOneToOneMapping("scenario",
                              OdiScenario.class, 
                              false, //isPrivateOwned 
                              new String[][] { {
                                              "SNP_PLAN_AGENT.SCEN_VERSION",
                                              "SNP_SCEN.SCEN_VERSION" },
                                              {
                                      "SNP_PLAN_AGENT.SCEN_NAME",
                                      "SNP_SCEN.SCEN_NAME" } }, 
              true, //isReadonly
              false, //isForeignKeyOwned 
              (String[][])null, null));                                                   

        return descriptor;
    }

}
