/*
 * Maps MasterText entries in SNP_MTXT, keyed by I_TXT, holding the full text and an I_TXT_ORIG
 * value.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.texts.MasterText;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Descriptor factory for MasterText objects.
 */
public class MasterTextDescriptorFactory extends AbstractClassDescriptorFactory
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
		
		descriptor.setJavaClass(MasterText.class);
		
		descriptor.addTableName("SNP_MTXT");
		descriptor.addPrimaryKeyFieldName("SNP_MTXT.I_TXT");
		
		descriptor.useSoftCacheWeakIdentityMap();
		descriptor.setIdentityMapSize(100);
		
		descriptor.setAlias("MasterText");
		
		descriptor.getQueryManager().checkCacheForDoesExist();
		
		addSecondClassMappings(descriptor);
		
		// I_TXT is both the primary key and the id attribute, so after a read the cached identity
		// and the id field carry the same value.
		descriptor.addMapping(createDirectToFieldMapping("id", "SNP_MTXT.I_TXT"));
		
		descriptor.addMapping(createDirectToFieldMapping("iMasterOrigTxt", "SNP_MTXT.I_TXT_ORIG"));
		
		descriptor.addMapping(createDirectToFieldMapping("text", "SNP_MTXT.FULL_TXT"));
		
		return descriptor;
	}
	
}
