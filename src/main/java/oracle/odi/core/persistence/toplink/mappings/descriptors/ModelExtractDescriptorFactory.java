/*
 * Maps the nested ModelExtract class of OdiModel onto SNP_MODEL_EXTRACT, where each row links a
 * model to an extract logical schema and records an initial-load flag. The nested class and its id
 * class are loaded by name with Class.forName. If either class cannot be found, the exception
 * propagates out of createClassDescriptor.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.topology.OdiLogicalSchema;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class ModelExtractDescriptorFactory extends AbstractClassDescriptorFactory
{
	@Override
	public ClassDescriptor createClassDescriptor() throws Exception
	{
		RelationalDescriptor descriptor = new RelationalDescriptor();

		descriptor.setJavaClass(Class.forName("oracle.odi.domain.model.OdiModel$ModelExtract"));

		descriptor.addTableName("SNP_MODEL_EXTRACT");
		// The two key fields are also the foreign keys of model and extractProcess, so one model
		// with two extract schemas yields two rows.
		descriptor.addPrimaryKeyFieldName("SNP_MODEL_EXTRACT.I_MOD");
		descriptor.addPrimaryKeyFieldName("SNP_MODEL_EXTRACT.GUID_EXTRACT_LS");

		descriptor.useSoftCacheWeakIdentityMap();
		descriptor.setIdentityMapSize(100);

		descriptor.setAlias("ModelExtract");

		descriptor.getQueryManager().checkCacheForDoesExist();

		MissingRefDeletionHandler handler = new MissingRefDeletionHandler();
		descriptor.getDescriptorEventManager().addListener(handler);

		addSecondClassMappings(descriptor);

		descriptor.addMapping(createOneToOneMapping("model", OdiModel.class, false,
                new String[][] { { "SNP_MODEL_EXTRACT.I_MOD", "SNP_MODEL.I_MOD" } }, false, false, (String[][]) null, null));

		// The logical schema is matched on its GLOBAL_ID rather than on a numeric id.
		descriptor.addMapping(createOneToOneMapping("extractProcess", OdiLogicalSchema.class, false,
                new String[][] { { "SNP_MODEL_EXTRACT.GUID_EXTRACT_LS", "SNP_LSCHEMA.GLOBAL_ID" } }, false, false, (String[][]) null, null));

		descriptor.addMapping(createBooleanMapping("initialLoadProcess", "SNP_MODEL_EXTRACT.IS_INITIAL_LOAD"));

		setCompositeKeyClass(descriptor, (Class) Class.forName("oracle.odi.domain.model.OdiModel$ModelExtract$ModelExtractId"));

		return descriptor;
	}
}
