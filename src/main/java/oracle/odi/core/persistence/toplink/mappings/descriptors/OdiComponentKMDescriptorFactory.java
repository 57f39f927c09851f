/*
 * Maps ComponentKM onto SNP_TRT as a subclass of AbstractComponentKM, keyed by I_TRT, and attaches
 * its lines held in SNP_LINE_TRT.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.AbstractComponentKM;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.domain.project.ComponentKMLine;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;

public class OdiComponentKMDescriptorFactory extends AbstractClassDescriptorFactory
{
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(ComponentKM.class);
    descriptor.addTableName("SNP_TRT");
    descriptor.addPrimaryKeyFieldName("SNP_TRT.I_TRT");
    descriptor.getInheritancePolicy().setParentClass(AbstractComponentKM.class);
    // dontReadSubclassesOnQueries limits queries on this descriptor to ComponentKM instances and
    // leaves out any subclasses.
    descriptor.getInheritancePolicy().dontReadSubclassesOnQueries();
    descriptor.setAlias("OdiComponentKM");
    descriptor.getQueryManager().checkCacheForDoesExist();
    // Lines are the ComponentKMLine rows whose SNP_LINE_TRT.I_TRT equals this row's I_TRT. They
    // are held in an EclipseLink IndirectList, which can defer reading them until the list is
    // used.
    descriptor.addMapping(createOneToManyMapping("lines", ComponentKMLine.class, true, true, IndirectList.class, new String[][] {
            {"SNP_LINE_TRT.I_TRT", "SNP_TRT.I_TRT"}}, null, false));
    return descriptor;
  }
}
