/*
 * Maps OdiContextualAgentMapping onto table SNP_ALLOC_AGENT, which ties a context and a logical
 * agent to a physical agent. The primary key has two columns, I_CONTEXT and I_LAGENT, and
 * setCompositeKeyClass sets OdiContextualAgentMappingId as the key class for that pair. The
 * context and logical-agent links join on those same key columns, so each pair maps to at most one
 * row. The physical agent comes from the non-key column I_AGENT.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiContextualAgentMapping;
import oracle.odi.domain.topology.OdiLogicalAgent;
import oracle.odi.domain.topology.OdiPhysicalAgent;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiContextualAgentMappingDescriptorFactory extends AbstractClassDescriptorFactory
{
    public ClassDescriptor createClassDescriptor() throws Exception {
        RelationalDescriptor descriptor = new RelationalDescriptor();
        
        descriptor.setJavaClass(OdiContextualAgentMapping.class);

        // Table setup
        descriptor.addTableName("SNP_ALLOC_AGENT");
        // The key is made of both columns, so the same logical agent can have a separate row in
        // each context.
        descriptor.addPrimaryKeyFieldName("SNP_ALLOC_AGENT.I_CONTEXT");
        descriptor.addPrimaryKeyFieldName("SNP_ALLOC_AGENT.I_LAGENT");

        // Indentity map configuration
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);

        // Other common configuration
        descriptor.setAlias("OdiContextualAgentMapping");
        descriptor.getQueryManager().checkCacheForDoesExist();
        descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
        addFirstClassMappings(descriptor);
        
        // This link and the logical-agent link below reuse the key columns as their foreign keys.
        descriptor.addMapping(createOneToOneMapping("context", OdiContext.class, false, new String[][] { { "SNP_ALLOC_AGENT.I_CONTEXT", "SNP_CONTEXT.I_CONTEXT" } }, false, false, null, null));
        descriptor.addMapping(createOneToOneMapping("logicalAgent", OdiLogicalAgent.class, false, new String[][] { { "SNP_ALLOC_AGENT.I_LAGENT", "SNP_LAGENT.I_LAGENT" } }, false, false, null, null));
        // The physical agent is the mapped value for the context and logical-agent pair.
        descriptor.addMapping(createOneToOneMapping("physicalAgent", OdiPhysicalAgent.class, false, new String[][] { { "SNP_ALLOC_AGENT.I_AGENT", "SNP_AGENT.I_AGENT" } }, false, false, null, null));

        // Sets the id class for the two-column key; it is called after the mappings are added.
        setCompositeKeyClass(descriptor, OdiContextualAgentMapping.OdiContextualAgentMappingId.class);
        
        return descriptor;
    }

}
