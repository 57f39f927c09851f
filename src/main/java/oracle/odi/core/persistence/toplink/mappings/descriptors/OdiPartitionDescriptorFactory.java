/*
 * Builds the EclipseLink descriptor for OdiPartition over SNP_PARTITION, keyed by I_PARTITION. A
 * method picks the concrete class of each loaded row, and each partition refers to one data store
 * through I_TABLE. Three listeners receive the descriptor's events.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.PartitionDeletionHandler;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiPartition;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiPartitionDescriptorFactory extends
		AbstractClassDescriptorFactory {

	@Override
	public ClassDescriptor createClassDescriptor() throws Exception {
		RelationalDescriptor rd = new RelationalDescriptor();
		rd.setJavaClass(OdiPartition.class);
		rd.addTableName("SNP_PARTITION");
		rd.addPrimaryKeyFieldName("SNP_PARTITION"
				+ ".I_PARTITION");
		// EclipseLink calls the static getClassFromRow method on OdiPartition with each fetched
		// row to decide which class to build, so that method must exist with a matching signature.
		rd.getInheritancePolicy().setClassExtractionMethodName("getClassFromRow");


		rd.useSoftCacheWeakIdentityMap();
		rd.setIdentityMapSize(100);
		rd.setAlias("OdiPartition");
		rd.getQueryManager().checkCacheForDoesExist();

		rd.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
		rd.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
		rd.getDescriptorEventManager().addListener(new PartitionDeletionHandler());

		// first level mappings
		addFirstClassMappings(rd);

		rd.addMapping(createDirectToFieldMapping("description","SNP_PARTITION" + ".PARTITION_DESC"));
		rd.addMapping(createDirectToFieldMapping("name","SNP_PARTITION" + ".PARTITION_NAME"));
		// The primary key column is also mapped to partitionId.
		rd.addMapping(createDirectToFieldMapping("partitionId",	"SNP_PARTITION" + ".I_PARTITION"));

		// The data store is the SNP_TABLE row whose I_TABLE matches this partition's I_TABLE.
		rd.addMapping(createOneToOneMapping("dataStore",OdiDataStore.class, false,
				new String[][]{{"SNP_PARTITION" + ".I_TABLE",
						"SNP_TABLE"+ ".I_TABLE"}},
						false, false, (String[][]) null, null));

		return rd;
	}
}
