/*
 * Builds the descriptor for OutputConnectorPoint as a subclass of MapConnectorPoint, sharing the
 * SNP_MAP_CP table and key with the input connector point descriptor. It adds no mappings of its
 * own, so it inherits the parent descriptor's mappings. The parent's inheritance policy tells
 * output rows apart from input rows.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.OutputConnectorPoint;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiMapOutputConnPointDescriptorFactory extends AbstractClassDescriptorFactory 
{
   public ClassDescriptor createClassDescriptor() throws Exception 
   {
      RelationalDescriptor descriptor = new RelationalDescriptor();
      
      descriptor.setJavaClass(OutputConnectorPoint.class);
      descriptor.addTableName("SNP_MAP_CP");
      descriptor.addPrimaryKeyFieldName("SNP_MAP_CP.I_MAP_CP");
      descriptor.getInheritancePolicy().setParentClass(MapConnectorPoint.class);
      descriptor.setAlias("OdiMapOutputCP");
      descriptor.getQueryManager().checkCacheForDoesExist();
      
      return descriptor;
   }
}
