/*
 * Maps OdiCKM knowledge modules as a child of AbstractComponentKM in SNP_TRT and attaches their
 * CKM lines through an owned one-to-many lines mapping.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.AbstractComponentKM;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiCKMLine;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Descriptor factory for OdiCKM objects.
 */
public class OdiCKMDescriptorFactory extends AbstractClassDescriptorFactory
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
		
		descriptor.setJavaClass(OdiCKM.class);
		
		descriptor.addTableName("SNP_TRT");
		descriptor.addPrimaryKeyFieldName("SNP_TRT.I_TRT");
		
		descriptor.getInheritancePolicy().setParentClass(AbstractComponentKM.class);
		descriptor.getInheritancePolicy().dontReadSubclassesOnQueries();
		
		descriptor.setAlias("OdiCKM");
		
		// The hasIndChange flag is only stored among the descriptor's properties here; any code
		// that needs it reads it from there.
		descriptor.setProperty("hasIndChange", true);
		
		descriptor.getQueryManager().checkCacheForDoesExist();
		
		// The pair joins each SNP_LINE_TRT row to its parent through I_TRT, so a line belongs to
		// the CKM whose I_TRT it carries.
		addOneToManyOwnedMapping(descriptor, "lines", OdiCKMLine.class, 
			new String[][]{{"SNP_LINE_TRT.I_TRT","SNP_TRT.I_TRT"}});
		
		return descriptor;
	}
	
}
