/*
 * Maps OdiRKM onto the SNP_TRT table, which the project descriptor also joins for the other
 * knowledge-module lists. It is declared as a child of OdiKM in an inheritance hierarchy and
 * attaches its own collection of lines.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.OdiKM;
import oracle.odi.domain.project.OdiRKM;
import oracle.odi.domain.project.OdiRKMLine;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;

public class OdiRKMDescriptorFactory
  extends AbstractClassDescriptorFactory
{
  public OdiRKMDescriptorFactory() {}
  
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    

    descriptor.setJavaClass(OdiRKM.class);
    

    descriptor.addTableName("SNP_TRT");
    

    descriptor.addPrimaryKeyFieldName("SNP_TRT.I_TRT");
    

    descriptor.getInheritancePolicy().setParentClass(OdiKM.class);
    // Queries against OdiRKM are set not to read subclasses of it.
    descriptor.getInheritancePolicy().dontReadSubclassesOnQueries();
    

    descriptor.setAlias("OdiRKM");
    

    descriptor.setProperty("hasIndChange", Boolean.valueOf(true));
    

    descriptor.getQueryManager().checkCacheForDoesExist();
    

    // Lines use the library's IndirectList rather than OdiIndirectList, and are joined by
    // SNP_LINE_TRT.I_TRT to this module's I_TRT key.
    descriptor.addMapping(createOneToManyMapping("lines", OdiRKMLine.class, true, true, IndirectList.class, new String[][] { { "SNP_LINE_TRT.I_TRT", "SNP_TRT.I_TRT" } }, null, false));
    
    return descriptor;
  }
}
