/*
 * Maps the nested ModelReplicat class of OdiModel onto SNP_MODEL_REPLICAT, linking a model to an
 * extract and a replicat logical schema plus an initial-load flag. All three reference columns
 * together form the primary key, described by the nested ModelReplicatId class. Both nested
 * classes are loaded by name, so a missing class makes the descriptor build throw.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.topology.OdiLogicalSchema;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class ModelReplicatDescriptorFactory extends AbstractClassDescriptorFactory
{
	@Override
	public ClassDescriptor createClassDescriptor() throws Exception
	{
		RelationalDescriptor descriptor = new RelationalDescriptor();

		descriptor.setJavaClass(Class.forName("oracle.odi.domain.model.OdiModel$ModelReplicat"));

		descriptor.addTableName("SNP_MODEL_REPLICAT");
		// Since all three columns together identify a row, one model with one extract schema can
		// appear in several rows, one per replicat schema.
		descriptor.addPrimaryKeyFieldName("SNP_MODEL_REPLICAT.I_MOD");
		descriptor.addPrimaryKeyFieldName("SNP_MODEL_REPLICAT.GUID_EXTRACT_LS");
		descriptor.addPrimaryKeyFieldName("SNP_MODEL_REPLICAT.GUID_REPLICAT_LS");

		descriptor.useSoftCacheWeakIdentityMap();
		descriptor.setIdentityMapSize(100);

		descriptor.setAlias("ModelReplicat");

		descriptor.getQueryManager().checkCacheForDoesExist();

		MissingRefDeletionHandler handler = new MissingRefDeletionHandler();
		descriptor.getDescriptorEventManager().addListener(handler);

		addSecondClassMappings(descriptor);

		descriptor.addMapping(createOneToOneMapping("model", OdiModel.class, false,
                new String[][] { { "SNP_MODEL_REPLICAT.I_MOD", "SNP_MODEL.I_MOD" } }, false, false, (String[][]) null, null));

		// Both logical schema references target SNP_LSCHEMA.GLOBAL_ID and are told apart only by
		// their source columns, GUID_EXTRACT_LS and GUID_REPLICAT_LS.
		descriptor.addMapping(createOneToOneMapping("extractProcess", OdiLogicalSchema.class, false,
                new String[][] { { "SNP_MODEL_REPLICAT.GUID_EXTRACT_LS", "SNP_LSCHEMA.GLOBAL_ID" } }, false, false, (String[][]) null, null));

		descriptor.addMapping(createOneToOneMapping("replicatProcess", OdiLogicalSchema.class, false,
                new String[][] { { "SNP_MODEL_REPLICAT.GUID_REPLICAT_LS", "SNP_LSCHEMA.GLOBAL_ID" } }, false, false, (String[][]) null, null));

		descriptor.addMapping(createBooleanMapping("initialLoadProcess", "SNP_MODEL_REPLICAT.IS_INITIAL_LOAD"));

		setCompositeKeyClass(descriptor, (Class) Class.forName("oracle.odi.domain.model.OdiModel$ModelReplicat$ModelReplicatId"));

		return descriptor;
	}
}
