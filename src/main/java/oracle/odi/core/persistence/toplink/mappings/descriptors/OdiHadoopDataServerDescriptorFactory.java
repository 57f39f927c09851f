/*
 * Builds the EclipseLink descriptor for OdiHadoopDataServer as a subclass of OdiDataServer in the
 * shared SNP_CONNECT table, adding three direct column mappings on top of those it inherits.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiHadoopDataServer;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiHadoopDataServerDescriptorFactory extends AbstractClassDescriptorFactory
{
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        descriptor.setJavaClass(OdiHadoopDataServer.class);
        descriptor.addTableName("SNP_CONNECT");
        descriptor.addPrimaryKeyFieldName("SNP_CONNECT.I_CONNECT");

        // Makes the mappings of OdiDataServer apply to this class; the mappings added below only
        // extend them.
        descriptor.getInheritancePolicy().setParentClass(OdiDataServer.class);

        descriptor.setAlias("OdiHadoopDataServer");
        descriptor.getQueryManager().checkCacheForDoesExist();

        // Attributes
        descriptor.addMapping(createDirectToFieldMapping("hadoopNameNodeUri", "SNP_CONNECT.HADOOP_NAME_NODE_URI"));
        // Each attribute maps to a column of the same shared SNP_CONNECT table, so no extra table
        // or join is needed.
        descriptor.addMapping(createDirectToFieldMapping("hadoopJobTrackerUri", "SNP_CONNECT.HADOOP_JOB_TRACKER_URI"));
        descriptor.addMapping(createDirectToFieldMapping("hadoopOdiRoot", "SNP_CONNECT.HADOOP_ODI_ROOT"));

        return descriptor;
    }
}
