/*
 * Builds the EclipseLink descriptor for session blueprint breakpoints in SNP_RT_BRP, keyed by
 * BRP_ID. It maps an enabled flag, a hit count, a stop-after flag, and links to the blueprint step
 * or task that carries the breakpoint.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintBreakpoint;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintStep;
import oracle.odi.domain.runtime.session.blueprint.OdiSessionBlueprintTask;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiSessionBlueprintBreakpointDescriptorFactory extends AbstractClassDescriptorFactory
{
  @Override
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiSessionBlueprintBreakpoint.class);
    descriptor.addTableName("SNP_RT_BRP");
    descriptor.addPrimaryKeyFieldName("SNP_RT_BRP.BRP_ID");
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OdiSessionBlueprintBreakpoint");
    descriptor.getQueryManager().checkCacheForDoesExist();
    addSecondClassMappings(descriptor);
    // The key column is also exposed as the breakpointId attribute.
    descriptor.addMapping(createDirectToFieldMapping("breakpointId", "SNP_RT_BRP.BRP_ID"));
    descriptor.addMapping(createBooleanMapping("enabled", "SNP_RT_BRP.BRP_ENABLED", true));
    descriptor.addMapping(createDirectToFieldMapping("hitCount", "SNP_RT_BRP.BRP_HIT_CNT", false, Integer.valueOf(0), null));
    descriptor.addMapping(createBooleanMapping("stopAfter", "SNP_RT_BRP.BRP_STOP_AFTER", false));
    // The foreign key sits on the step and task tables. Each link joins this row's BRP_ID to a
    // BRP_ID column in SNP_SB_STEP or SNP_SB_TASK, so the breakpoint row itself stores no
    // reference to either.
    descriptor.addMapping(createOneToOneMapping("sessionBlueprintStep", OdiSessionBlueprintStep.class, false, new String[][] { { "SNP_RT_BRP.BRP_ID", "SNP_SB_STEP.BRP_ID" } }, false, true, (String[][])null, "breakpoint"));
    descriptor.addMapping(createOneToOneMapping("sessionBlueprintTask", OdiSessionBlueprintTask.class, false, new String[][] { { "SNP_RT_BRP.BRP_ID", "SNP_SB_TASK.BRP_ID" } }, false, true, (String[][])null, "breakpoint"));
    return descriptor;
  }
}
