/*
 * Builds the EclipseLink descriptor for OdiPhysicalAgentDataSource, where each SNP_DATASOURCE row
 * pairs one physical agent with one data server. The two link columns form the composite primary
 * key and also act as the foreign keys of the two one-to-one mappings, so a given agent and data
 * server pair can occur only once. The JNDI name and the JNDI_ENC flag are plain columns.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.domain.topology.AbstractOdiDataServer;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.topology.OdiPhysicalAgentDataSource;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiPhysicalAgentDataSourceDescriptorFactory extends
		AbstractClassDescriptorFactory {

	@Override
	public ClassDescriptor createClassDescriptor() throws Exception {
		RelationalDescriptor rd = new RelationalDescriptor();
		rd.setJavaClass(OdiPhysicalAgentDataSource.class);

		rd.addTableName("SNP_DATASOURCE");
		// I_AGENT and I_CONNECT together make up the key, so a row is identified only by both
		// values.
		rd.addPrimaryKeyFieldName("SNP_DATASOURCE" + ".I_AGENT");
		rd.addPrimaryKeyFieldName("SNP_DATASOURCE" + ".I_CONNECT");

		rd.useSoftCacheWeakIdentityMap();
		rd.setIdentityMapSize(100);
		rd.setAlias("OdiPhysicalAgentDataSource");
		rd.getQueryManager().checkCacheForDoesExist();


		rd.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());

		// first level mappings
		addFirstClassMappings(rd);


		rd.addMapping(createDirectToFieldMapping(
				"jndiName",
				"SNP_DATASOURCE" + ".JNDI_NAME"));

		rd.addMapping(createOneToOneMapping("dataServer",
				AbstractOdiDataServer.class, false,
				new String[][] { { "SNP_DATASOURCE" + ".I_CONNECT",
						"SNP_CONNECT" + ".I_CONNECT" } },
				true, false, (String[][]) null, null));

		rd.addMapping(createOneToOneMapping("physicalAgent",
				OdiPhysicalAgent.class, 
				false,
				new String[][] { { "SNP_DATASOURCE" + ".I_AGENT",
						"SNP_AGENT" + ".I_AGENT" } },
				true, false, (String[][]) null, null));

		// The column is given unqualified, as JNDI_ENC, and resolves against SNP_DATASOURCE, the
		// descriptor's only table.
		rd.addMapping(createBooleanMapping("lookupUsingJndiEncPrefix", "JNDI_ENC", true));

		// This runs after both key fields are declared and hands the nested Id class to the helper
		// together with the descriptor.
		setCompositeKeyClass(rd, OdiPhysicalAgentDataSource.OdiPhysicalAgentDataSourceId.class);
		return rd;
	}

}
