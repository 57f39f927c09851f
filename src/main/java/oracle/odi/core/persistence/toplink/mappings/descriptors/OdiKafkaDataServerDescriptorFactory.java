/*
 * Registers OdiKafkaDataServer as a subclass of OdiDataServer stored in SNP_CONNECT. It adds no
 * mappings of its own, so every persisted attribute comes from the parent descriptor; this file
 * sets only the class, key, alias and cache existence check.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiKafkaDataServer;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiKafkaDataServerDescriptorFactory extends AbstractClassDescriptorFactory
{
  public OdiKafkaDataServerDescriptorFactory()
  {
  }

  public ClassDescriptor createClassDescriptor()
    throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiKafkaDataServer.class);
    descriptor.addTableName("SNP_CONNECT");
    descriptor.addPrimaryKeyFieldName("SNP_CONNECT.I_CONNECT");
    descriptor.getInheritancePolicy().setParentClass(OdiDataServer.class);
    descriptor.setAlias("OdiKafkaDataServer");
    descriptor.getQueryManager().checkCacheForDoesExist();
        
    return descriptor;
  }
}
