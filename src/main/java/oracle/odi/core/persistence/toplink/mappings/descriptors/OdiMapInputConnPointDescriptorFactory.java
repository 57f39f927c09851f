/*
 * Builds the descriptor for InputConnectorPoint as a subclass of MapConnectorPoint, stored in the
 * same SNP_MAP_CP table with the same key column. It adds no mappings of its own, so under
 * EclipseLink inheritance it takes the parent descriptor's mappings. The parent's inheritance
 * policy decides which SNP_MAP_CP rows load as input points.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.mapping.InputConnectorPoint;
import oracle.odi.domain.mapping.MapConnectorPoint;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiMapInputConnPointDescriptorFactory extends AbstractClassDescriptorFactory 
{
   public ClassDescriptor createClassDescriptor() throws Exception 
   {
      RelationalDescriptor descriptor = new RelationalDescriptor();
      
      descriptor.setJavaClass(InputConnectorPoint.class);
      descriptor.addTableName("SNP_MAP_CP");
      descriptor.addPrimaryKeyFieldName("SNP_MAP_CP.I_MAP_CP");
      descriptor.getInheritancePolicy().setParentClass(MapConnectorPoint.class);
      descriptor.setAlias("OdiMapInputCP");
      descriptor.getQueryManager().checkCacheForDoesExist();
      
      return descriptor;
   }
}
