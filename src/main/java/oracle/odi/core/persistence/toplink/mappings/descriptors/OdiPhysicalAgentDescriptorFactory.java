/*
 * Builds the EclipseLink descriptor for the root of the physical agent hierarchy stored in
 * SNP_AGENT. The ENGINE_TYPE column decides whether a row loads as OdiPhysicalAgent or as
 * OdiPhysicalExtRtEngine; the second class has its own descriptor, which names this class as its
 * parent and adds its own columns. Besides plain settings columns, the descriptor maps both sides
 * of the SNP_LB_AGENT link rows and the agent's data source rows, which are removed along with the
 * agent.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.domain.topology.OdiLoadBalancingAgent;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.topology.OdiPhysicalAgentDataSource;
import oracle.odi.domain.topology.OdiPhysicalExtRtEngine;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.indirection.IndirectList;
import org.eclipse.persistence.mappings.OneToManyMapping;

public class OdiPhysicalAgentDescriptorFactory extends
		AbstractClassDescriptorFactory {
	@Override
	public ClassDescriptor createClassDescriptor() throws Exception {
		RelationalDescriptor rd = new RelationalDescriptor();
		rd.setJavaClass(OdiPhysicalAgent.class);

		rd.addTableName("SNP_AGENT");
		rd.addPrimaryKeyFieldName("SNP_AGENT"
				+ ".I_AGENT");
		// A row with ENGINE_TYPE "ODI.OA" loads as OdiPhysicalAgent and a row with "ODI.OZ" loads
		// as OdiPhysicalExtRtEngine; writing either class stores its value in that column.
		rd.getInheritancePolicy().setClassIndicatorFieldName("SNP_AGENT" + ".ENGINE_TYPE");
		rd.getInheritancePolicy().addClassIndicator(OdiPhysicalAgent.class, "ODI.OA");
		rd.getInheritancePolicy().addClassIndicator(OdiPhysicalExtRtEngine.class, "ODI.OZ");

		rd.useSoftCacheWeakIdentityMap();
		rd.setIdentityMapSize(100);
		rd.setAlias("OdiPhysicalAgent");

		rd.setProperty("hasIndChange", true);

		rd.getQueryManager().checkCacheForDoesExist();

		rd.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());

		// first level mappings
		addFirstClassMappings(rd);

		rd.addMapping(createDirectToFieldMapping("applicationName","SNP_AGENT" + ".APPLICATION_NAME"));
		rd.addMapping(createDirectToFieldMapping("hostName","SNP_AGENT" + ".HOST_NAME"));
		rd.addMapping(createDirectToFieldMapping("hostPort","SNP_AGENT" + ".HOST_PORT"));
		rd.addMapping(createDirectToFieldMapping("maxConcurrentSessionCount", "SNP_AGENT"
				+ ".MAX_SESS"));
		rd.addMapping(createDirectToFieldMapping("maxConcurrentThreadCount", "SNP_AGENT"
				+ ".MAX_THREAD"));
		rd.addMapping(createDirectToFieldMapping("maxThreadPerSessionCount", "SNP_AGENT"
				+ ".MAX_THREADS_SESS"));
		rd.addMapping(createDirectToFieldMapping("maxCachedSessionBlueprintCount", "SNP_AGENT"
				+ ".SB_CACHE_MAX_ENTRIES"));
		rd.addMapping(createDirectToFieldMapping("maxCachedSessionBlueprintIdleTime", "SNP_AGENT"
				+ ".SB_CACHE_MAX_IDLE_TIME"));		
		rd.addMapping(createDirectToFieldMapping("name", "SNP_AGENT"
				+ ".AGENT_NAME"));
		rd.addMapping(createDirectToFieldMapping("physicalAgentId", "SNP_AGENT"
				+ ".I_AGENT"));
		rd.addMapping(createDirectToFieldMapping("protocol", "SNP_AGENT"
				+ ".PROTOCOL"));
		// engineType maps the same ENGINE_TYPE column that the inheritance policy reads as its
		// class indicator.
		rd.addMapping(createDirectToFieldMapping("engineType", "SNP_AGENT"
				+ ".ENGINE_TYPE"));


		// loadBalancingAgents finds SNP_LB_AGENT rows whose I_MASTER is this agent, and
		// masterAgents below finds rows whose I_SLAVE is this agent. One link row therefore shows
		// up in the master's list and in the slave's list.
		addOneToManyOwnedMapping(rd,
				"loadBalancingAgents",
				OdiLoadBalancingAgent.class,
				new String[][] { { "SNP_LB_AGENT" + ".I_MASTER",
						"SNP_AGENT" + ".I_AGENT" } });

		addOneToManyNonOwnedMapping(rd,
				"masterAgents",
				OdiLoadBalancingAgent.class,
				new String[][] { { "SNP_LB_AGENT" + ".I_SLAVE",
						"SNP_AGENT" + ".I_AGENT" } });

		// The mapping is built directly, not through an add helper, so that cascade remove can be
		// set on it before rd.addMapping; the collection is an EclipseLink IndirectList.
		OneToManyMapping mapping = createOneToManyMapping("datasources",
				OdiPhysicalAgentDataSource.class,
				false,
				true,
				IndirectList.class,
				new String[][] { { "SNP_DATASOURCE" + ".I_AGENT",
						"SNP_AGENT" + ".I_AGENT" } }, null,
				false);
		// Removing an agent in a unit of work also removes its SNP_DATASOURCE rows.
		mapping.setCascadeRemove(true);
		rd.addMapping(mapping);


		return rd;
	}
}
