/*
 * Builds the EclipseLink descriptor for OdiPigDataServer as a subclass of OdiDataServer, sharing
 * the SNP_CONNECT table and its I_CONNECT key. Only the Pig execution type column is mapped here;
 * the remaining attributes come from the parent descriptor through the inheritance policy.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiPigDataServer;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiPigDataServerDescriptorFactory extends AbstractClassDescriptorFactory
{

  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiPigDataServer.class);
    descriptor.addTableName("SNP_CONNECT");
    descriptor.addPrimaryKeyFieldName("SNP_CONNECT.I_CONNECT");
    // No caching or listeners are set here; as a child descriptor it takes the identity map
    // settings of the OdiDataServer hierarchy's root.
    descriptor.getInheritancePolicy().setParentClass(OdiDataServer.class);
    descriptor.setAlias("OdiPigDataServer");
    descriptor.getQueryManager().checkCacheForDoesExist();
    // PIG_EXEC_TYPE stores "L" for LOCAL or "M" for MAPREDUCE, and LOCAL is also passed as the
    // third argument.
    descriptor.addMapping(createEnumMapping("pigExecType",
                                            "SNP_CONNECT.PIG_EXEC_TYPE",
                                            OdiPigDataServer.PigExecutionType.LOCAL,
                                            new Object[][] {
                                                {
                                                    OdiPigDataServer.PigExecutionType.LOCAL,
                                                    "L"
                                                },
                                                {
                                                    OdiPigDataServer.PigExecutionType.MAPREDUCE,
                                                    "M"
                                                }
                                            }));
    return descriptor;
  }

}
