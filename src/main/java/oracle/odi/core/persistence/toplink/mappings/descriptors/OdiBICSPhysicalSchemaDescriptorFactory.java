/*
 * Maps OdiBICSPhysicalSchema as a child of OdiRestPhysicalSchema in the shared SNP_PSCHEMA table.
 * It adds only the target type, stored in BICS_TARGET_TYPE as "T" for TABLE and "D" for DATASET.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.topology.OdiBICSPhysicalSchema;
import oracle.odi.domain.topology.OdiRestPhysicalSchema;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Descriptor factory for OdiBICSPhysicalSchema objects.
 */
public class OdiBICSPhysicalSchemaDescriptorFactory extends AbstractClassDescriptorFactory
{
	/**
	 * Creates descriptor.
	 * 
	 * @return the descriptor.
	 * 
	 * @throws Exception
	 *             if error occurs creating the descriptor.
	 */
	@Override
	public ClassDescriptor createClassDescriptor() throws Exception
	{
		RelationalDescriptor descriptor = new RelationalDescriptor();
		
		descriptor.setJavaClass(OdiBICSPhysicalSchema.class);
		
		descriptor.addTableName("SNP_PSCHEMA");
		descriptor.addPrimaryKeyFieldName("SNP_PSCHEMA.I_PSCHEMA");
		
		// As a child descriptor it takes its class indicator handling and identity cache from the
		// root of the hierarchy, so no cache settings or alias are set here.
		descriptor.getInheritancePolicy().setParentClass(OdiRestPhysicalSchema.class);
		
		descriptor.getQueryManager().checkCacheForDoesExist();
		
		descriptor.addMapping(createEnumMapping("targetType", "BICS_TARGET_TYPE", 
			OdiBICSPhysicalSchema.TargetType.TABLE, new Object[][] 
		{
			{OdiBICSPhysicalSchema.TargetType.TABLE, "T"},
			{OdiBICSPhysicalSchema.TargetType.DATASET, "D"}
		}));
		
		return descriptor;
	}
	
}
