/*
 * Builds the EclipseLink descriptor for OdiLogicalAgent rows in SNP_LAGENT, set up as the root of
 * an inheritance tree whose subclass OdiLogicalExtRtEngine uses the same table. ENGINE_TYPE picks
 * the Java class of each row. The agent's contextual mappings are loaded as a one-to-many
 * collection from SNP_ALLOC_AGENT. OdiLogicalExtRtEngineDescriptorFactory declares this class as
 * its parent.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.topology.OdiContextualAgentMapping;
import oracle.odi.domain.topology.OdiLogicalAgent;
import oracle.odi.domain.topology.OdiLogicalExtRtEngine;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DirectToFieldMapping;
import org.eclipse.persistence.mappings.OneToManyMapping;

public class OdiLogicalAgentDescriptorFactory extends AbstractClassDescriptorFactory
{
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        RelationalDescriptor descriptor = new RelationalDescriptor();

        descriptor.setJavaClass(OdiLogicalAgent.class);
        descriptor.addTableName("SNP_LAGENT");
        descriptor.addPrimaryKeyFieldName("SNP_LAGENT.I_LAGENT");
        // ENGINE_TYPE tells whether a row is a plain logical agent or an external runtime engine
        descriptor.getInheritancePolicy().setClassIndicatorFieldName("SNP_LAGENT.ENGINE_TYPE");
        // Indicator values: a row with ENGINE_TYPE ODI.OA is built as OdiLogicalAgent, and one
        // with ODI.OZ is built as OdiLogicalExtRtEngine.
        descriptor.getInheritancePolicy().addClassIndicator(OdiLogicalAgent.class, "ODI.OA");
        descriptor.getInheritancePolicy().addClassIndicator(OdiLogicalExtRtEngine.class, "ODI.OZ");
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiLogicalAgent");
        descriptor.getQueryManager().checkCacheForDoesExist();
        descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
        addFirstClassMappings(descriptor);
     
        DirectToFieldMapping logicalAgentId = createDirectToFieldMapping("logicalAgentId", "SNP_LAGENT.I_LAGENT");
        descriptor.addMapping(logicalAgentId);

        DirectToFieldMapping name = createDirectToFieldMapping("name", "SNP_LAGENT.LAGENT_NAME");
        descriptor.addMapping(name);

        // Reads the same column used as the class indicator above, so for an OdiLogicalExtRtEngine
        // row this field holds ODI.OZ.
        DirectToFieldMapping engineType = createDirectToFieldMapping("engineType", "SNP_LAGENT.ENGINE_TYPE");
        descriptor.addMapping(engineType);

        // Collects every SNP_ALLOC_AGENT row whose I_LAGENT equals this agent's I_LAGENT, held in
        // an OdiIndirectList.
        OneToManyMapping mapping = createOneToManyMapping("contextualAgentMappings", OdiContextualAgentMapping.class, false, true, OdiIndirectList.class,
            new String[][] {
                {"SNP_ALLOC_AGENT.I_LAGENT", "SNP_LAGENT.I_LAGENT"},
        }, null, false );
        descriptor.addMapping(mapping);
        
        return descriptor;
    }
}
