/*
 * Builds the EclipseLink descriptor for OdiLogicalExtRtEngine, a subclass of OdiLogicalAgent
 * stored in the same SNP_LAGENT table under the same key.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.topology.OdiLogicalAgent;
import oracle.odi.domain.topology.OdiLogicalExtRtEngine;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiLogicalExtRtEngineDescriptorFactory extends AbstractClassDescriptorFactory
{
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(OdiLogicalExtRtEngine.class);
        descriptor.addTableName("SNP_LAGENT");
        descriptor.addPrimaryKeyFieldName("SNP_LAGENT.I_LAGENT");
        // Makes OdiLogicalAgent's descriptor the parent, and its indicator value ODI.OZ on
        // ENGINE_TYPE selects this class.
        descriptor.getInheritancePolicy().setParentClass(OdiLogicalAgent.class);
        descriptor.setAlias("OdiLogicalExtRtEngine");
        descriptor.getQueryManager().checkCacheForDoesExist();
        return descriptor;
    }
}
