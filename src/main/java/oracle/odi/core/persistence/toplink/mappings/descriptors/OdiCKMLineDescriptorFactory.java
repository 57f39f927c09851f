/*
 * Maps OdiCKMLine as a child of ComponentKMLine stored in SNP_LINE_TRT. It adds six boolean
 * attributes read from the KCM_ columns.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.ComponentKMLine;
import oracle.odi.domain.project.OdiCKMLine;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Descriptor factory for OdiCKMLine objects.
 */
public class OdiCKMLineDescriptorFactory extends OdiComponentKMLineDescriptorFactory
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
		
		descriptor.setJavaClass(OdiCKMLine.class);
		
		descriptor.addTableName("SNP_LINE_TRT");
		descriptor.addPrimaryKeyFieldName("SNP_LINE_TRT.I_LINE_TRT");
		
		// As a child descriptor it inherits the parent's mappings, so only the KCM flag columns
		// are added here.
		descriptor.getInheritancePolicy().setParentClass(ComponentKMLine.class);
		
		descriptor.useSoftCacheWeakIdentityMap();
		descriptor.setIdentityMapSize(100);
		
		descriptor.setAlias("OdiCKMLine");
		
		descriptor.getQueryManager().checkCacheForDoesExist();
		
		// These column names carry no table prefix, so they resolve against the descriptor's own
		// table, SNP_LINE_TRT.
		descriptor.addMapping(createBooleanMapping("alternativeKeyCheck", "KCM_AK"));
		
		descriptor.addMapping(createBooleanMapping("conditionCheck", "KCM_COND"));
		
		descriptor.addMapping(createBooleanMapping("deleteErrors", "KCM_ERR_DEL"));
		
		descriptor.addMapping(createBooleanMapping("mandatoryCheck", "KCM_NULL"));
		
		descriptor.addMapping(createBooleanMapping("primaryKeyCheck", "KCM_PK"));
		
		descriptor.addMapping(createBooleanMapping("referenceCheck", "KCM_JOIN"));
		
		return descriptor;
	}
	
}
