/*
 * Builds the EclipseLink descriptor for OdiIKMLine rows in SNP_LINE_TRT as a subclass of
 * ComponentKMLine. Its only addition is the temporaryIndexLocation enum, stored in KIM_IDX as 1
 * for ON_SOURCE and 0 for NONE, with NONE passed as the default.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.ComponentKMLine;
import oracle.odi.domain.project.OdiIKMLine;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiIKMLineDescriptorFactory extends OdiComponentKMLineDescriptorFactory
{
	/**
	 * Overrides the inherited factory method and builds the descriptor from scratch without
	 * calling the superclass version.
	 */
	public ClassDescriptor createClassDescriptor() throws Exception
	{
		RelationalDescriptor descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(OdiIKMLine.class);
		descriptor.addTableName("SNP_LINE_TRT");
		descriptor.addPrimaryKeyFieldName("SNP_LINE_TRT.I_LINE_TRT");
		descriptor.getInheritancePolicy().setParentClass(ComponentKMLine.class);
		descriptor.useSoftCacheWeakIdentityMap();
		descriptor.setIdentityMapSize(100);
		descriptor.setAlias("OdiIKMLine");

		descriptor.getQueryManager().checkCacheForDoesExist();

		// Enum Attributes
		descriptor.addMapping(createEnumMapping("temporaryIndexLocation", "KIM_IDX", OdiIKMLine.TemporaryIndexLocation.NONE, new Object[][]
		{
			{ OdiIKMLine.TemporaryIndexLocation.ON_SOURCE, "1" },
			{ OdiIKMLine.TemporaryIndexLocation.NONE, "0" }
		} ));

		return descriptor;
	}
}
