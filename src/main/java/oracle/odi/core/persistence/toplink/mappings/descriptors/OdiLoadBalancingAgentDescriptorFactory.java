/*
 * Describes to EclipseLink how each SNP_LB_AGENT row becomes an OdiLoadBalancingAgent. The row is
 * a link keyed by a master id and a slave id, and each id is resolved to an OdiPhysicalAgent
 * through SNP_AGENT.I_AGENT. createClassDescriptor builds and returns a new RelationalDescriptor
 * on every call.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.topology.OdiLoadBalancingAgent;
import oracle.odi.domain.topology.OdiPhysicalAgent;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/** 
 * <b>
 * Db object mapping for the OdiLoadBalancingAgent entity.
 * </b>
 *  
 * 
 * @hidden 
 */


public class OdiLoadBalancingAgentDescriptorFactory extends AbstractClassDescriptorFactory 
{
	/*  (non-Javadoc)
	 * @see oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory#createClassDescriptor()
	 */
	@Override
	public ClassDescriptor createClassDescriptor() throws Exception 
	{
		    final RelationalDescriptor descriptor = new RelationalDescriptor();

		    descriptor.setJavaClass(OdiLoadBalancingAgent.class);
		    descriptor.addTableName("SNP_LB_AGENT");
		    descriptor.addPrimaryKeyFieldName("SNP_LB_AGENT.I_MASTER");
		    // The key is the pair of ids, so one master can appear with many slaves, but a given
		    // master/slave pair occurs only once.
		    descriptor.addPrimaryKeyFieldName("SNP_LB_AGENT.I_SLAVE");
		    descriptor.useSoftCacheWeakIdentityMap();
		    descriptor.setIdentityMapSize(100);
		    descriptor.setAlias("OdiLoadBalancingAgent");
		    // Existence checks done before a write consult the identity map instead of the
		    // database.
		    descriptor.getQueryManager().checkCacheForDoesExist();
		    addSecondClassMappings(descriptor);

		    addOneToOneNonOwnedMapping(descriptor, 
		    				"master", 
		    				OdiPhysicalAgent.class, 
		    				new String [][]{new String[] {"SNP_LB_AGENT.I_MASTER", "SNP_AGENT.I_AGENT"}});

		    addOneToOneNonOwnedMapping(descriptor, 
		    				"slave", 
		    				OdiPhysicalAgent.class, 
		    				new String [][]{new String[] {"SNP_LB_AGENT.I_SLAVE", "SNP_AGENT.I_AGENT"}});

		    return descriptor;
	}

}
