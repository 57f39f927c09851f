/*
 * Builds the EclipseLink descriptor for OdiHiveDataServer as a subclass of OdiDataServer in the
 * shared SNP_CONNECT table. It adds no mappings, so its columns come from the parent descriptor
 * through the inheritance policy.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiHiveDataServer;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiHiveDataServerDescriptorFactory extends AbstractClassDescriptorFactory
{
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiHiveDataServer.class);
        descriptor.addTableName("SNP_CONNECT");
        descriptor.addPrimaryKeyFieldName("SNP_CONNECT.I_CONNECT");

        // Without this parent link the descriptor would carry no column mappings at all, since
        // none are added here.
        descriptor.getInheritancePolicy().setParentClass(OdiDataServer.class);

        descriptor.setAlias("OdiHiveDataServer");
        descriptor.getQueryManager().checkCacheForDoesExist();

        return descriptor;
    }
}
