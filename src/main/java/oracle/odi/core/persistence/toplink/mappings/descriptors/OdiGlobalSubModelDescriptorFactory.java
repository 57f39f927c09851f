/*
 * Builds the EclipseLink descriptor for OdiGlobalSubModel as a subclass of AbstractOdiSubModel
 * sharing table SNP_SUB_MODEL. It adds only a diagrams list and a listener for missing-reference
 * deletion.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.diagram.OdiDiagramInfo;
import oracle.odi.domain.model.AbstractOdiSubModel;
import oracle.odi.domain.model.OdiGlobalSubModel;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiGlobalSubModelDescriptorFactory extends AbstractClassDescriptorFactory
{
	public ClassDescriptor createClassDescriptor() throws Exception
	{
		RelationalDescriptor descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(OdiGlobalSubModel.class);
		descriptor.addTableName("SNP_SUB_MODEL");

		// The key is composite: a row is identified by I_MOD and I_SMOD together.
		descriptor.addPrimaryKeyFieldName("SNP_SUB_MODEL.I_MOD");
		descriptor.addPrimaryKeyFieldName("SNP_SUB_MODEL.I_SMOD");
		
        // The parent class is recorded both as a descriptor property and in the inheritance
        // policy; changing one without the other lets them disagree.
        descriptor.setProperty("parentClass", AbstractOdiSubModel.class);
		descriptor.getInheritancePolicy().setParentClass(AbstractOdiSubModel.class);
		
        descriptor.setAlias("OdiGlobalSubModel");

		final String[][] DIAGRAMS_JOIN = { { "SNP_DIAGRAM.I_SMOD", "SNP_SUB_MODEL.I_SMOD" }, };
		// The diagrams join matches on I_SMOD alone, not on the full composite key.
		descriptor.addMapping(createOneToManyMapping("diagrams", OdiDiagramInfo.class, true, true, OdiIndirectList.class, DIAGRAMS_JOIN, null, false));

		
		
		descriptor.getQueryManager().checkCacheForDoesExist();
		
		descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
		return descriptor;
	}
}
