/*
 * Builds the EclipseLink relational descriptor that maps OdiDesigntimeBreakpoint onto table
 * SNP_DT_BRP, keyed by BRP_ID, with the enabled, hit count and stop-after columns plus two
 * one-to-one links. The links to Step and OdiUserProcedureLine join SNP_DT_BRP.BRP_ID to the
 * BRP_ID column of SNP_STEP and SNP_LINE_TRT, so the foreign key sits on the step or line row, and
 * each link names "breakpoint" as its counterpart attribute.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.OdiDesigntimeBreakpoint;
import oracle.odi.domain.project.OdiUserProcedureLine;
import oracle.odi.domain.project.Step;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiDesigntimeBreakpointDescriptorFactory  extends AbstractClassDescriptorFactory
{


  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor;
    descriptor = new RelationalDescriptor();

    descriptor.setJavaClass(OdiDesigntimeBreakpoint.class);
    descriptor.addTableName("SNP_DT_BRP");
    descriptor.addPrimaryKeyFieldName("SNP_DT_BRP.BRP_ID");
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OdiDesigntimeBreakpoint");
    // Does-exist checks consult only the cache, so a breakpoint that is stored in the database but
    // not yet cached is treated as new.
    descriptor.getQueryManager().checkCacheForDoesExist();

    // The shared mappings are added before the breakpoint's own column mappings.
    addSecondClassMappings(descriptor);

    // BRP_ID
    descriptor.addMapping(createDirectToFieldMapping("breakpointId", "SNP_DT_BRP.BRP_ID"));

    // BRP_ENABLED
    descriptor.addMapping(createBooleanMapping("enabled", "SNP_DT_BRP.BRP_ENABLED", true));

    // BRP_HIT_CNT
    descriptor.addMapping(createDirectToFieldMapping("hitCount", "SNP_DT_BRP.BRP_HIT_CNT" , false,  Integer.valueOf(0), null));

    // BRP_STOP_AFTER
    descriptor.addMapping(createBooleanMapping("stopAfter", "SNP_DT_BRP.BRP_STOP_AFTER", false));

    // Step mapping.
    descriptor.addMapping(createOneToOneMapping("step", Step.class, false,
        new String[][] {{"SNP_DT_BRP.BRP_ID", "SNP_STEP.BRP_ID"}}, false, true, (String[][]) null, "breakpoint"));

    // OdiUserProcedureLine mapping.
    descriptor.addMapping(createOneToOneMapping("userProcedureLine", OdiUserProcedureLine.class, false,
        new String[][] {{"SNP_DT_BRP.BRP_ID", "SNP_LINE_TRT.BRP_ID"}}, false, true, (String[][]) null, "breakpoint"));

    return descriptor;
  }
}
