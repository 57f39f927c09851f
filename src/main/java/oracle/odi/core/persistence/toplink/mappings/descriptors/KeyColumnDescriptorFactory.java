/*
 * Maps KeyColumn entries, each tying one column to one key, onto SNP_KEY_COL. The pair I_COL and
 * I_KEY forms the primary key and also serves as the foreign keys of the column and key
 * references.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.model.KeyColumn;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiKey;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Descriptor factory for KeyColumn objects.
 */
public class KeyColumnDescriptorFactory extends AbstractClassDescriptorFactory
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
		
		descriptor.setJavaClass(KeyColumn.class);
		
		descriptor.addTableName("SNP_KEY_COL");
		// Both fields make up the key, so a key over two columns is stored as two rows that share
		// I_KEY and differ in I_COL, each with its own POS; KeyColumnId is registered below as the
		// matching composite key class.
		descriptor.addPrimaryKeyFieldName("SNP_KEY_COL.I_COL");
		descriptor.addPrimaryKeyFieldName("SNP_KEY_COL.I_KEY");
		
		// The 100 most recently used instances are held through soft references and the rest
		// through weak ones, so unreferenced entries can be collected.
		descriptor.useSoftCacheWeakIdentityMap();
		descriptor.setIdentityMapSize(100);
		
		descriptor.setAlias("KeyColumn");
		
		descriptor.getQueryManager().checkCacheForDoesExist();
		
		addSecondClassMappings(descriptor);
		
		descriptor.addMapping(createDirectToFieldMapping("position", "SNP_KEY_COL.POS"));
		
		descriptor.addMapping(createOneToOneMapping("column", OdiColumn.class, 
			false, new String[][]{{"SNP_KEY_COL.I_COL","SNP_COL.I_COL"}}, 
				false, false, (String[][]) null, null));
		
		descriptor.addMapping(createOneToOneMapping("key", OdiKey.class, 
			false, new String[][]{{"SNP_KEY_COL.I_KEY","SNP_KEY.I_KEY"}}, 
				false, false, (String[][]) null, null));
		
		setCompositeKeyClass(descriptor, KeyColumn.KeyColumnId.class);
		
		return descriptor;
	}
	
}
