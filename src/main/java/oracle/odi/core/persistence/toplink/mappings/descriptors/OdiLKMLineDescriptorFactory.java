/*
 * Describes OdiLKMLine as a subclass of ComponentKMLine stored in SNP_LINE_TRT, with no mappings
 * of its own. createClassDescriptor replaces the parent factory's method without calling it, so
 * the descriptor is built from scratch here. Rows are reached from OdiLKM through its "lines"
 * mapping on SNP_LINE_TRT.I_TRT.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.ComponentKMLine;
import oracle.odi.domain.project.OdiLKMLine;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiLKMLineDescriptorFactory extends OdiComponentKMLineDescriptorFactory {
 
   public ClassDescriptor createClassDescriptor()
     throws Exception
   {
    RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiLKMLine.class);
        descriptor.addTableName("SNP_LINE_TRT");
        descriptor.addPrimaryKeyFieldName("SNP_LINE_TRT.I_LINE_TRT");
        descriptor.getInheritancePolicy().setParentClass(ComponentKMLine.class);
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiLKMLine");
        descriptor.getQueryManager().checkCacheForDoesExist();
    return descriptor;
   }
}
