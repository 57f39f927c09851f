/*
 * Maps OdiRepositoryServer as a subclass of AbstractOdiDataServer over SNP_CONNECT rows keyed by
 * I_CONNECT. It adds a single one-to-one link to the work repository information that refers to
 * this server.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.topology.AbstractOdiDataServer;
import oracle.odi.domain.topology.OdiRepositoryServer;
import oracle.odi.domain.topology.OdiWorkRepositoryInfo;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiRepositoryServerDescriptorFactory
  extends AbstractClassDescriptorFactory
{
  public OdiRepositoryServerDescriptorFactory() {}
  
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    

    descriptor.setJavaClass(OdiRepositoryServer.class);
    

    descriptor.addTableName("SNP_CONNECT");
    

    descriptor.addPrimaryKeyFieldName("SNP_CONNECT.I_CONNECT");
    

    descriptor.getInheritancePolicy().setParentClass(AbstractOdiDataServer.class);
    

    descriptor.setAlias("OdiRepositoryServer");
    

    descriptor.getQueryManager().checkCacheForDoesExist();
    

    // Here the key sits in the target table. The source-side join pairs are null, and
    // SNP_REM_REP.I_CONNECT points back to this row's I_CONNECT, with dataServer passed as the
    // final argument.
    descriptor.addMapping(createOneToOneMapping("workRepositoryInfo", OdiWorkRepositoryInfo.class, false, (String[][]) null, false, false, new String[][] { { "SNP_REM_REP.I_CONNECT", "SNP_CONNECT.I_CONNECT" } }, "dataServer"));
    
    return descriptor;
  }
}
