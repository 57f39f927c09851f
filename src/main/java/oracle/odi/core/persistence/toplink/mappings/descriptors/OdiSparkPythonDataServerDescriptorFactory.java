/*
 * Declares OdiSparkPythonDataServer as a subclass of OdiDataServer on the shared SNP_CONNECT table
 * keyed by I_CONNECT. It adds no mappings of its own, so its persisted attributes come from the
 * parent descriptor through the inheritance policy.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiSparkPythonDataServer;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * This class is used to describe the OdiSparkPythonDataServer class.
 */
public class OdiSparkPythonDataServerDescriptorFactory extends
    AbstractClassDescriptorFactory
{
  @Override
  public ClassDescriptor createClassDescriptor() throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiSparkPythonDataServer.class);
    descriptor.addTableName("SNP_CONNECT");
    descriptor.addPrimaryKeyFieldName("SNP_CONNECT.I_CONNECT");
    descriptor.getInheritancePolicy().setParentClass(OdiDataServer.class);

    // The alias is the simple class name, so renaming the class also renames the alias used in
    // queries.
    descriptor.setAlias(OdiSparkPythonDataServer.class.getSimpleName());

    descriptor.getQueryManager().checkCacheForDoesExist();

    return descriptor;
  }
}
