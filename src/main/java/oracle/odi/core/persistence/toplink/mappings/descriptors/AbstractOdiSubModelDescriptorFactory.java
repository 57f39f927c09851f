/*
 * Builds the EclipseLink descriptor for the sub-model hierarchy on SNP_SUB_MODEL, keyed by the
 * model and sub-model ids together. SMOD_TYPE chooses between OdiSubModel and OdiGlobalSubModel
 * for each row. After inheritance, cache and listener setup, it maps the scalar columns and the
 * links to the owning model, the parent sub-model and the contained data stores.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.domain.model.AbstractOdiSubModel;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiGlobalSubModel;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiSubModel;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class AbstractOdiSubModelDescriptorFactory extends
		AbstractClassDescriptorFactory {

	@Override
	public ClassDescriptor createClassDescriptor() throws Exception {
		RelationalDescriptor lDescriptor = new RelationalDescriptor();
		lDescriptor.setJavaClass(AbstractOdiSubModel.class);
		lDescriptor.addTableName("SNP_SUB_MODEL");
		// The key is composite: I_MOD and I_SMOD together identify a row.
		lDescriptor.addPrimaryKeyFieldName("SNP_SUB_MODEL.I_MOD");
		lDescriptor.addPrimaryKeyFieldName("SNP_SUB_MODEL.I_SMOD");
		lDescriptor.getInheritancePolicy().setClassIndicatorFieldName(
				"SNP_SUB_MODEL.SMOD_TYPE");
		// Reading a row with SMOD_TYPE "U" builds an OdiSubModel, and "D" builds an
		// OdiGlobalSubModel; the abstract root gets its own "NEVER_ABSTRACT" code, so the
		// indicator map has an entry for it too.
		lDescriptor.getInheritancePolicy().addClassIndicator(OdiSubModel.class, "U");
		lDescriptor.getInheritancePolicy().addClassIndicator(AbstractOdiSubModel.class, "NEVER_ABSTRACT");
		lDescriptor.getInheritancePolicy().addClassIndicator(OdiGlobalSubModel.class, "D");
		lDescriptor.useSoftCacheWeakIdentityMap();
		lDescriptor.setIdentityMapSize(100);
		lDescriptor.setAlias("AbstractOdiSubModel");
		lDescriptor.setProperty("hasIndChange", true);
		lDescriptor.getQueryManager().checkCacheForDoesExist();
		lDescriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
		addFirstClassMappings(lDescriptor);

		lDescriptor.addMapping(createDirectToFieldMapping("code",
				"SNP_SUB_MODEL.COD_SMOD"));
		lDescriptor.addMapping(createDirectToFieldMapping("name",
				"SNP_SUB_MODEL.SMOD_NAME"));
		lDescriptor.addMapping(createDirectToFieldMapping("subModelId",
				"SNP_SUB_MODEL.I_SMOD"));
		// SMOD_TYPE serves both as the class indicator and as the column of the type attribute.
		lDescriptor.addMapping(createDirectToFieldMapping("type",
				"SNP_SUB_MODEL.SMOD_TYPE", true, null, null));

		addOneToOneNonOwnedMapping(
				lDescriptor,
				"model",
				OdiModel.class,
				new String[][] { { "SNP_SUB_MODEL.I_MOD", "SNP_MODEL.I_MOD" } });

		addOneToOneNonOwnedMapping(
				lDescriptor,
				"parentSubModel",
				OdiSubModel.class,
				new String[][] { {
						"SNP_SUB_MODEL.I_SMOD_PARENT",
						"SNP_SUB_MODEL.I_SMOD" } });

		// Data stores match on both halves of the composite key: I_SUB_MODEL against I_SMOD, and
		// I_MOD against I_MOD.
		addOneToManyNonOwnedMapping(lDescriptor, "dataStores",
				OdiDataStore.class, new String[][] {
						{ "SNP_TABLE.I_SUB_MODEL", "SNP_SUB_MODEL.I_SMOD" },
						{ "SNP_TABLE.I_MOD", "SNP_SUB_MODEL.I_MOD" } });
		return lDescriptor;
	}
}
