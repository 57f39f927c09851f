/*
 * Maps OdiLoadPlanSchedule as a subclass of OdiSchedule stored in SNP_PLAN_AGENT, a table whose
 * rows are told apart by IND_JOB_TYPE. The descriptor restricts reads to load plan job rows and
 * links each schedule to its load plan by name.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import com.torrorix.dwg.dbobj.SnpPlanAgent;

import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanSchedule;
import oracle.odi.domain.runtime.scheduling.OdiSchedule;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.expressions.ExpressionBuilder;

@SuppressWarnings({"MagicNumber"})
public class OdiLoadPlanScheduleDescriptorFactory extends AbstractClassDescriptorFactory
{
    /**
     * The default constructor.
     */
    public OdiLoadPlanScheduleDescriptorFactory()
    {
        super();
    }
    
    /**
     * {@inheritDoc}
     */
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiLoadPlanSchedule.class);
        descriptor.addTableName("SNP_PLAN_AGENT");
        // I_PLAN_AGENT alone is the key, so identity and caching for schedules rest on that one
        // column.
        descriptor.addPrimaryKeyFieldName("SNP_PLAN_AGENT.I_PLAN_AGENT");

        descriptor.getInheritancePolicy().setParentClass(OdiSchedule.class);
        // Instead of a class indicator column, this expression adds IND_JOB_TYPE =
        // SnpPlanAgent.LOAD_PLAN_JOB to queries for this class. Rows of other job types are not
        // built as load plan schedules.
        descriptor.getInheritancePolicy().setOnlyInstancesExpression(
                new ExpressionBuilder().getField("IND_JOB_TYPE").equal(SnpPlanAgent.LOAD_PLAN_JOB));
        descriptor.setAlias("OdiLoadPlanSchedule");
        descriptor.getQueryManager().checkCacheForDoesExist();
        
        // The link pairs SCEN_NAME with LOAD_PLAN_NAME, so a schedule finds its load plan by name
        // rather than by numeric key.
        descriptor.addMapping(createOneToOneMapping("loadPlan", OdiLoadPlan.class, false,
                new String[][] { {"SNP_PLAN_AGENT.SCEN_NAME", "SNP_LOAD_PLAN.LOAD_PLAN_NAME"} }, // $NON-NLS-1$ $NON-NLS-2$
                true, false, (String[][]) null, null));
        
        return descriptor;
    }

}
