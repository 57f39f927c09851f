/*
 * Maps flex field values stored in SNP_FF_VALUEM, keyed by flex field code and owning instance id.
 * Besides three value columns, each row carries a reference to its flex field definition and a
 * polymorphic reference to the object that owns the value. The owner's concrete class is chosen
 * from the I_OBJECTS column through class indicators registered for each class in
 * sMasterFlexFieldUsers.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import java.util.Iterator;

import oracle.odi.domain.adapter.flexfields.IFlexFieldUser;
import oracle.odi.domain.flexfields.MasterOverridenFlexFieldValue;
import oracle.odi.domain.support.OdiEntityClassToIObjects;
import oracle.odi.domain.topology.OdiFlexField;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.VariableOneToOneMapping;

/**
 * Descriptor factory for MasterOverridenFlexFieldValue.
 */
public class MasterOverridenFlexFieldValueDescriptorFactory extends AbstractClassDescriptorFactory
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
		
		descriptor.setJavaClass(MasterOverridenFlexFieldValue.class);
		
		descriptor.addTableName("SNP_FF_VALUEM");
		descriptor.addPrimaryKeyFieldName("SNP_FF_VALUEM.FF_CODE");
		descriptor.addPrimaryKeyFieldName("SNP_FF_VALUEM.I_INSTANCE");
		
		descriptor.useSoftCacheWeakIdentityMap();
		descriptor.setIdentityMapSize(100);
		
		descriptor.setAlias("MasterOverridenFlexFieldValue");
		
		descriptor.getQueryManager().checkCacheForDoesExist();
		
		addSecondClassMappings(descriptor);
		
		descriptor.addMapping(createDirectToFieldMapping("numericValue", "SNP_FF_VALUEM.NUM_VALUE"));
		
		descriptor.addMapping(createDirectToFieldMapping("shortTextValue", "SNP_FF_VALUEM.SHORT_TXT_VALUE"));
		
		descriptor.addMapping(createDirectToFieldMapping("longTextValue", "SNP_FF_VALUEM.LONG_TXT_VALUE"));
		
		descriptor.addMapping(createOneToOneMapping("flexField", OdiFlexField.class, 
				false, new String[][]{{"SNP_FF_VALUEM.FF_CODE", "SNP_FLEX_FIELD.FF_CODE"}}, 
				true, true, (String[][]) null, null));
		
		// FF_CODE serves three roles: it is part of the primary key, the foreign key of flexField,
		// and here the plain flexFieldCode attribute.
		descriptor.addMapping(createDirectToFieldMapping("flexFieldCode", "SNP_FF_VALUEM.FF_CODE"));
		
		// Polymorphic reference to the flex field user, discriminated by I_OBJECTS
		VariableOneToOneMapping flexFieldUserMapping = new VariableOneToOneMapping();
		flexFieldUserMapping.setAttributeName("flexFieldUser");
		flexFieldUserMapping.setReferenceClass(IFlexFieldUser.class);
		// I_OBJECTS holds the class indicator, while I_INSTANCE is matched against the
		// I_INSTANCE_QUERY_KEY query key, which each target class registered below must define for
		// the join to resolve.
		flexFieldUserMapping.setTypeFieldName("SNP_FF_VALUEM.I_OBJECTS");
		// With indirection off, the owner is read together with the value rather than on first
		// access.
		flexFieldUserMapping.setUsesIndirection(false);
		flexFieldUserMapping.addForeignQueryKeyName("SNP_FF_VALUEM.I_INSTANCE", "I_INSTANCE_QUERY_KEY");
		
		descriptor.addMapping(flexFieldUserMapping); 
		
		// Register a class indicator for each master flex field user
		Iterator<Class<?>> iter = sMasterFlexFieldUsers.iterator();
		while (iter.hasNext())
		{
			// Each class is paired with the value getIObjects returns for it, so a row whose
			// I_OBJECTS equals that value resolves its owner as an instance of that class.
			Class procedureUserClass = iter.next();
			flexFieldUserMapping.addClassIndicator(procedureUserClass, 
				OdiEntityClassToIObjects.getIObjects(procedureUserClass));
		}
		
		return descriptor;
	}
	
}
