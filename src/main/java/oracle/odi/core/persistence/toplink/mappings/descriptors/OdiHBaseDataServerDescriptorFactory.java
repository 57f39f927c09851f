/*
 * Builds the EclipseLink descriptor for OdiHBaseDataServer as a subclass of OdiDataServer in the
 * shared SNP_CONNECT table. It adds no mappings, so its columns come from the parent descriptor
 * through the inheritance policy.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiHBaseDataServer;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiHBaseDataServerDescriptorFactory extends AbstractClassDescriptorFactory
{
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiHBaseDataServer.class);
        descriptor.addTableName("SNP_CONNECT");
        // Same table and key column as the other data server subclasses in this package.
        descriptor.addPrimaryKeyFieldName("SNP_CONNECT.I_CONNECT");

        descriptor.getInheritancePolicy().setParentClass(OdiDataServer.class);

        descriptor.setAlias("OdiHBaseDataServer");
        descriptor.getQueryManager().checkCacheForDoesExist();

        return descriptor;
    }
}
