/*
 * Builds the EclipseLink descriptor for OdiPhysicalExtRtEngine, a subclass that shares the
 * SNP_AGENT table and I_AGENT key with OdiPhysicalAgent. It declares only the extra Hadoop log
 * columns and a link to a Hadoop data server. The parent descriptor supplies the inherited
 * mappings and the ENGINE_TYPE indicator.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.topology.OdiHadoopDataServer;
import oracle.odi.domain.topology.OdiPhysicalAgent;
import oracle.odi.domain.topology.OdiPhysicalExtRtEngine;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiPhysicalExtRtEngineDescriptorFactory extends
		AbstractClassDescriptorFactory {

	@Override
	public ClassDescriptor createClassDescriptor() throws Exception {
		RelationalDescriptor rd = new RelationalDescriptor();
		rd.setJavaClass(OdiPhysicalExtRtEngine.class);
		rd.addTableName("SNP_AGENT");
		rd.addPrimaryKeyFieldName("SNP_AGENT" + ".I_AGENT");

		// Rows load as this class only when the parent's indicator column holds the value
		// registered for it in the parent descriptor.
		rd.getInheritancePolicy().setParentClass(
				OdiPhysicalAgent.class);

		rd.setAlias("OdiPhysicalExtRtEngine");
		rd.setProperty("hasIndChange", true);
		rd.getQueryManager().checkCacheForDoesExist();

		rd.addMapping(createDirectToFieldMapping("hadoopLogLifespan", "SNP_AGENT"
				+ ".HADOOP_LOG_LIFESPAN"));
		rd.addMapping(createDirectToFieldMapping("hadoopLogPollFrequency", "SNP_AGENT"
				+ ".HADOOP_LOG_POLL_FREQUENCY"));
		rd.addMapping(createDirectToFieldMapping("hadoopLogSchedFrequency", "SNP_AGENT"
				+ ".HADOOP_LOG_SCHED_FREQUENCY"));
		
		// The data server is the SNP_CONNECT row whose I_CONNECT matches this agent row's
		// I_CONNECT.
		rd.addMapping(createOneToOneMapping(
				"dataServer",
				OdiHadoopDataServer.class,
				false,
				new String[][] { { "SNP_AGENT" + ".I_CONNECT",
						"SNP_CONNECT" + ".I_CONNECT" } },
				false, false, (String[][]) null, null));
		
		return rd;
	}

}
