/*
 * Builds the persistence descriptor for OdiXKMLine on table SNP_LINE_TRT, keyed by I_LINE_TRT, as
 * a child of ComponentKMLine in its inheritance hierarchy, so it adds no mappings of its own.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.ComponentKMLine;
import oracle.odi.domain.project.OdiXKMLine;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Maps XKM lines, rows of SNP_LINE_TRT that inherit all their mappings from ComponentKMLine.
 */
public class OdiXKMLineDescriptorFactory extends OdiComponentKMLineDescriptorFactory {

   public ClassDescriptor createClassDescriptor()
     throws Exception
   {
    RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiXKMLine.class);
        descriptor.addTableName("SNP_LINE_TRT");
        descriptor.addPrimaryKeyFieldName("SNP_LINE_TRT.I_LINE_TRT");
        // Because ComponentKMLine is set as the parent class, the fields of this class are mapped
        // by the parent's descriptor.
        descriptor.getInheritancePolicy().setParentClass(ComponentKMLine.class);
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiXKMLine");
        // Existence checks look in the cache instead of querying the table.
        descriptor.getQueryManager().checkCacheForDoesExist();
    return descriptor;
   }
}
