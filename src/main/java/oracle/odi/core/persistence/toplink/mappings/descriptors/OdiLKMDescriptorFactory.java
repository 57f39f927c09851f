/*
 * Maps OdiLKM as a subclass of AbstractComponentKM in SNP_TRT and gives it a one-to-many list of
 * OdiLKMLine children. The key, alias, existence check and hasIndChange property are set here,
 * while the shared KM columns come from the parent descriptor.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.AbstractComponentKM;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.OdiLKMLine;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;

public class OdiLKMDescriptorFactory extends AbstractClassDescriptorFactory
{
  public OdiLKMDescriptorFactory()
  {
  }

  @Override
  public ClassDescriptor createClassDescriptor()
    throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiLKM.class);
    descriptor.addTableName("SNP_TRT");
    descriptor.addPrimaryKeyFieldName("SNP_TRT.I_TRT");
    descriptor.getInheritancePolicy().setParentClass(AbstractComponentKM.class);
    // With dontReadSubclassesOnQueries, a query for OdiLKM returns only OdiLKM instances and does
    // not include rows of any subclass.
    descriptor.getInheritancePolicy().dontReadSubclassesOnQueries();
    descriptor.setAlias("OdiLKM");
    descriptor.setProperty("hasIndChange",true);
    descriptor.getQueryManager().checkCacheForDoesExist();
    // Lines are matched through SNP_LINE_TRT.I_TRT to this row's I_TRT. They are held in an
    // IndirectList, so the collection is loaded on first access rather than with the LKM.
    descriptor.addMapping(
            createOneToManyMapping("lines", 
            OdiLKMLine.class, 
            true, true, IndirectList.class,
                                    new String[][] {{"SNP_LINE_TRT.I_TRT", "SNP_TRT.I_TRT"}},
                                    null, false));
    return descriptor;
  }
}
