/*
 * Maps OggMappingUsedInReplicationPath, a link row between one replication path and one mapping
 * with a POSITION order, onto OGG_MAPPING_IN_REP_PATH. The primary key is the pair of foreign-key
 * columns, so a given mapping can appear at most once per path.
 */
package oracle.ogg.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.mappings.descriptors.AbstractClassDescriptorFactory;
import oracle.ogg.domain.OggMapping;
import oracle.ogg.domain.OggMappingUsedInReplicationPath;
import oracle.ogg.domain.OggReplicationPath;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OggMappingUsedInReplicationPathDescriptorFactory extends AbstractClassDescriptorFactory {

	public OggMappingUsedInReplicationPathDescriptorFactory() {
	}

	public ClassDescriptor createClassDescriptor() throws Exception {
		final RelationalDescriptor descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(OggMappingUsedInReplicationPath.class);
		descriptor.addTableName("OGG_MAPPING_IN_REP_PATH");
		// Neither key column gets a direct field mapping; each appears only in a join pair below.
		// The replication-path factory matches its mappingsInRepPath collection on the
		// I_REPLICATION_PATH column.
		descriptor.addPrimaryKeyFieldName("OGG_MAPPING_IN_REP_PATH.I_REPLICATION_PATH");
		descriptor.addPrimaryKeyFieldName("OGG_MAPPING_IN_REP_PATH.I_MAPPING");
		
		descriptor.useSoftCacheWeakIdentityMap();
		descriptor.setIdentityMapSize(100);
		descriptor.setAlias("OggMappingUsedInReplicationPath");
		descriptor.getQueryManager().checkCacheForDoesExist();
		addSecondClassMappings(descriptor);
		descriptor.addMapping(createDirectToFieldMapping("order", "OGG_MAPPING_IN_REP_PATH.POSITION"));
		String targetFieldNames[][] = {
		{
			"OGG_MAPPING_IN_REP_PATH.I_MAPPING", "OGG_MAPPING.I_MAPPING"
		}
		};
		addOneToOneNonOwnedMapping(descriptor, "mapping", OggMapping.class, targetFieldNames);
		targetFieldNames = (new String[][] {
		{
			"OGG_MAPPING_IN_REP_PATH.I_REPLICATION_PATH", "OGG_REPLICATION_PATH.I_REPLICATION_PATH"
		}
		});
		addOneToOneNonOwnedMapping(descriptor, "replicationPath", OggReplicationPath.class, targetFieldNames);
		return descriptor;
	}
}
