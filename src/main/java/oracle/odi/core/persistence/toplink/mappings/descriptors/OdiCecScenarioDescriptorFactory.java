/*
 * Registers a minimal descriptor for OdiCecScenario over SNP_CEC_SCEN, keyed by SCEN_NO, with a
 * single attribute mapped to that same key column.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.scenario.OdiCecScenario;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiCecScenarioDescriptorFactory extends AbstractClassDescriptorFactory
{
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiCecScenario.class);
    descriptor.addTableName("SNP_CEC_SCEN");
    descriptor.addPrimaryKeyFieldName("SNP_CEC_SCEN.SCEN_NO");
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);
    descriptor.setAlias("OdiCecScenario");
    descriptor.getQueryManager().checkCacheForDoesExist();
    // scenarioId reads and writes SCEN_NO, the column EclipseLink also uses for the object's
    // identity, so the attribute and the cache key are one value.
    descriptor.addMapping(createDirectToFieldMapping("scenarioId", "SNP_CEC_SCEN.SCEN_NO"));
    return descriptor;
  }
}
